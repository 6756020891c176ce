package com.valtarex.avworks.explorer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * A text document model which can limit the length of the text to a specified number of characters 
 */
public class JDialogModifyCustomField$DefaultStyledDocumentModifyCustomLabel extends DefaultStyledDocument
{	
	/**
	 * Maximum number of characters the whole document may hold.
	 */
	int maxLength;
    private final JDialogModifyCustomField customFieldDialog;
    
	public JDialogModifyCustomField$DefaultStyledDocumentModifyCustomLabel( JDialogModifyCustomField dialog, int limit )
	{        
        super();
        customFieldDialog = dialog;
        maxLength = limit;
	}	
	
	/**
	 * An insert that would push the total length past maxLength is rejected entirely and a beep
	 * sounds; a 5-character paste into 8 of 10 characters is not cut down to 2. Edits that shorten
	 * the text are not affected.
	 */
	public void insertString( int offset, String str, AttributeSet as )
                                   throws BadLocationException { 
         // Check the length of the string to be inserted.  
         // If the new  string will be too long, do not insert it, but  
         // create a beep to notify the user. 
        if( (getLength() + str.length()) <= maxLength ) 
       { 
             super.insertString( offset, str, as ); 
        }
        else
        {
            java.awt.Toolkit.getDefaultToolkit().beep();
        }
    }
}
