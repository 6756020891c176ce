/*
 * Holds one keyboard layout choice: a language code, a display name and a layout filename, all
 * fixed at construction. toString returns the display name, so default Swing list and combo
 * renderers show the language. The dialog reads the code and filename through the static helpers.
 */
package com.valtarex.video;

class JDialogCreateEditMacro$KeyboardType
		{
		private String languageCode="";
		private String filename="";
		private String language="";
		private JDialogCreateEditMacro owner;
		
		private JDialogCreateEditMacro$KeyboardType(JDialogCreateEditMacro owner, String languageCode, String language, String filename)
			{
			this.owner = owner;
			this.languageCode = languageCode;
			this.language = language;
			this.filename = filename;
			}
		
		private String getLanguageCode()
			{
			return languageCode;
			}
		
		private String getFilename()
			{
			return filename;
			}
		
		private String getLanguage()
			{
			return language;
			}
		
		public String toString()
			{
			return language;
			}

		// lets the enclosing dialog reach the private getters
		static String callGetLanguageCode(JDialogCreateEditMacro$KeyboardType type)
			{
			return type.getLanguageCode();
			}

		static String callGetFilename(JDialogCreateEditMacro$KeyboardType type)
			{
			return type.getFilename();
			}

		// lets the enclosing dialog reach the private constructor
		JDialogCreateEditMacro$KeyboardType(JDialogCreateEditMacro owner, String languageCode, String language, String filename, JDialogCreateEditMacro$1 marker)
			{
			this(owner, languageCode, language, filename);
			}
		} // KeyboardType
