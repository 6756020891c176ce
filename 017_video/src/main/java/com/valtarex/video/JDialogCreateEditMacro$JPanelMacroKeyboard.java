/*
 * Builds a fixed-size keyboard panel from a Properties layout. Each entry whose key starts with
 * "key" becomes a JButtonMacroKey, and an SUNKEYSCOMBO entry becomes a sun-keys combo stored on
 * the owning dialog. A language entry is recorded. Key events are later passed to every button
 * through keyStateChange, and children keep their own bounds because the layout is null.
 */
package com.valtarex.video;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

class JDialogCreateEditMacro$JPanelMacroKeyboard extends JPanel
		{
		private String language = "";
		private Vector keyButtons = new Vector();
		private JDialogCreateEditMacro owner;
			
		private JDialogCreateEditMacro$JPanelMacroKeyboard(JDialogCreateEditMacro owner, Properties keyboardLayout) throws ExceptionRequestFailed
			{
			super();
			this.owner = owner;
			// Properties enumeration order is unspecified, so buttons are added in no fixed order.
			// If several keys start with SUNKEYSCOMBO, all their combos are added, but the owner
			// keeps the last one created.
			Enumeration tokenEnum = keyboardLayout.keys();
			while( tokenEnum.hasMoreElements() )
				{
				String token = (String)tokenEnum.nextElement();
				String value = keyboardLayout.getProperty(token);
				
				if(token.compareToIgnoreCase("language") == 0)
					{
					language = value.trim();
					}
					
				if( token.startsWith("key") )
					{
					JDialogCreateEditMacro$JButtonMacroKey button = new JDialogCreateEditMacro$JButtonMacroKey(owner, value, null);
					keyButtons.add( button );
					add(button);
					}
				
				if( token.startsWith("SUNKEYSCOMBO") )
				{
				JDialogCreateEditMacro.setSunKeysComboBox(owner, new JDialogCreateEditMacro$JComboBoxSunKeys(owner, value, null));
				add(JDialogCreateEditMacro.getSunKeysComboBox(owner));
				}
				if( PanelToolbar.abortFlag != 0 ) break;
				} // while
			
			setLayout(null);
			setVisible( true );
			setBounds( 0, 0, 577, 143 );
			setBorder( new EtchedBorder() );
			
			// Empties the caller's Properties object, so the layout cannot be read from it again
			// after construction.
			keyboardLayout.clear();
			}
		
		private void keyStateChange(boolean down, int keyCode, int location)
			{
			// Each button receives every event and decides for itself what to do; a nonzero abort
			// flag stops the loop early.
			int i=0;
			while(i < keyButtons.size())
				{
				JDialogCreateEditMacro$JButtonMacroKey.callSetState((JDialogCreateEditMacro$JButtonMacroKey)keyButtons.get(i), down, keyCode, location);
				if( PanelToolbar.abortFlag!=0 ) break;
				i++;
				}
			} // keyStateChange

		// lets the enclosing dialog reach the private keyStateChange
		static void callKeyStateChange(JDialogCreateEditMacro$JPanelMacroKeyboard keyboard, boolean down, int keyCode, int location)
			{
			keyboard.keyStateChange(down, keyCode, location);
			}

		// lets the enclosing dialog reach the private constructor
		JDialogCreateEditMacro$JPanelMacroKeyboard(JDialogCreateEditMacro owner, Properties keyboardLayout, JDialogCreateEditMacro$1 marker) throws ExceptionRequestFailed
			{
			this(owner, keyboardLayout);
			}
		}
