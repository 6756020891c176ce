/*
 * Builds a non-focusable combo box and places it at absolute coordinates. Its items are key
 * strokes parsed from one comma-separated layout string, which also gives the position and size.
 * The constructor walks the tokens once: it fills the position and size fields and appends one
 * KeyStroke per recognised sunkey entry to keyModel, then installs that model and the bounds. A
 * popup listener calls PopupMenuWillBecomeVisible each time the list opens, so the dropdown takes
 * the combo's preferred width.
 */
package com.valtarex.video;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.Dimension;

import javax.accessibility.Accessible;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class JDialogCreateEditMacro$JComboBoxSunKeys extends JComboBox
		{
		/**
		 * Defaults used when the string omits a key: "x:10,y:5,width:90" gives bounds (10, 5, 90,
		 * 20), because height keeps its 20. A repeated key overwrites the earlier value.
		 */
		int boxX=0, boxY=0, boxWidth=70,boxHeight=20;
		/**
		 * Filled in token order and only then set as the model, so items appear in the order of
		 * their entries in the string, and duplicate entries give duplicate items.
		 */
		DefaultComboBoxModel keyModel = new DefaultComboBoxModel();
		private JDialogCreateEditMacro owner;
					
		private JDialogCreateEditMacro$JComboBoxSunKeys(JDialogCreateEditMacro owner, String theValue) throws ExceptionRequestFailed
			{
			super();
			this.owner = owner;
				// Tokens are tested with untrimmed startsWith, so a token with a leading space
				// such as " x:10" matches no prefix and is skipped, like any unknown token. No
				// prefix is a prefix of another, so a token matches at most one branch.
				for(int i=0; i<theValue.split(",").length; i++)
					{
					if(theValue.split(",")[i].startsWith("x:"))
						{
						String xStr = theValue.split(",")[i].substring(2);
						try
							{
							// The text after the prefix is not trimmed, so "x: 10" raises
							// NumberFormatException. That becomes ExceptionRequestFailed and
							// aborts the whole construction.
							boxX=Integer.valueOf(xStr).intValue();
							}
						catch(NumberFormatException nfe)
							{
							throw new ExceptionRequestFailed("Incorrect X value");
							}
						}
					if(theValue.split(",")[i].startsWith("y:"))
						{
						String yStr = theValue.split(",")[i].substring(2);
						try
							{
							boxY=Integer.valueOf(yStr).intValue();
							}
						catch(NumberFormatException nfe)
							{
							throw new ExceptionRequestFailed("Incorrect Y value");
							}
						}
					if(theValue.split(",")[i].startsWith("width:"))
						{
						String widthStr = theValue.split(",")[i].substring(6);
						try
							{
							boxWidth=Integer.valueOf(widthStr).intValue();
							}
						catch(NumberFormatException nfe)
							{
							throw new ExceptionRequestFailed("Incorrect Width value");
							}
						}
					if(theValue.split(",")[i].startsWith("height:"))
						{
						String heightStr = theValue.split(",")[i].substring(7);
						try
							{
							boxHeight=Integer.valueOf(heightStr).intValue();
							}
						catch(NumberFormatException nfe)
							{
							throw new ExceptionRequestFailed("Incorrect Height value");
							}
						}
					if(theValue.split(",")[i].startsWith("sunkeyExecute:"))
						{
						// Labels, unlike numbers, are trimmed. A label starting with KEY_ is
						// replaced by the matching entry of the dialog's keyboard localization;
						// other text is used as it stands. Every sunkey branch below repeats this
						// pattern.
						String keyStr = theValue.split(",")[i].substring(14).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						// Each sunkey kind passes its own fixed second number. The first argument
						// is 2 for every kind except stop press and stop release.
						KeyStroke key = new KeyStroke(2, 116, keyStr);
						keyModel.addElement(key);	
						}
					if(theValue.split(",")[i].startsWith("sunkeyHelp:"))
						{
						String keyStr = theValue.split(",")[i].substring(11).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 117, keyStr);
						keyModel.addElement(key);	
						}
					if(theValue.split(",")[i].startsWith("sunkeyMenu:"))
						{
						String keyStr = theValue.split(",")[i].substring(11).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 118, keyStr);
						keyModel.addElement(key);	
						}
					if(theValue.split(",")[i].startsWith("sunkeySelect:"))
						{
						String keyStr = theValue.split(",")[i].substring(13).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 119, keyStr);
						keyModel.addElement(key);	
						}
					if(theValue.split(",")[i].startsWith("sunkeyStopPress:"))
						{
						String keyStr = theValue.split(",")[i].substring(16).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						// Press and release share the second value 120 and differ only in the
						// first argument, 0 here and 1 for release, so they become two separate
						// items.
						KeyStroke key = new KeyStroke(0, 120, keyStr);
						keyModel.addElement(key);
						}
					if(theValue.split(",")[i].startsWith("sunkeyStopRelease:"))
						{
						String keyStr = theValue.split(",")[i].substring(18).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(1, 120, keyStr);
						keyModel.addElement(key);
						}
					if(theValue.split(",")[i].startsWith("sunkeyAgain:"))
						{
						String keyStr = theValue.split(",")[i].substring(12).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 121, keyStr);
						keyModel.addElement(key);
						}
					if(theValue.split(",")[i].startsWith("sunkeyUndo:"))
						{
						String keyStr = theValue.split(",")[i].substring(11).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 122, keyStr);
						keyModel.addElement(key);
						}
					if(theValue.split(",")[i].startsWith("sunkeyCut:"))
						{
						String keyStr = theValue.split(",")[i].substring(10).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 123, keyStr);
						keyModel.addElement(key);
						}
					if(theValue.split(",")[i].startsWith("sunkeyCopy:"))
						{
						String keyStr = theValue.split(",")[i].substring(11).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 124, keyStr);
						keyModel.addElement(key);
						}
					if(theValue.split(",")[i].startsWith("sunkeyPaste:"))
						{
						String keyStr = theValue.split(",")[i].substring(12).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 125, keyStr);
						keyModel.addElement(key);
						}
					if(theValue.split(",")[i].startsWith("sunkeyFind:"))
						{
						String keyStr = theValue.split(",")[i].substring(11).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 126, keyStr);
						keyModel.addElement(key);
						}
					if(theValue.split(",")[i].startsWith("sunkeyMute:"))
						{
						String keyStr = theValue.split(",")[i].substring(11).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 127, keyStr);
						keyModel.addElement(key);
						}
					if(theValue.split(",")[i].startsWith("sunkeyVolumeUp:"))
						{
						String keyStr = theValue.split(",")[i].substring(15).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 128, keyStr);
						keyModel.addElement(key);
						}
					if(theValue.split(",")[i].startsWith("sunkeyVolumeDown:"))
						{
						String keyStr = theValue.split(",")[i].substring(17).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 129, keyStr);
						keyModel.addElement(key);
						}
					if(theValue.split(",")[i].startsWith("sunkeyPower:"))
						{
						String keyStr = theValue.split(",")[i].substring(12).trim();
						if(keyStr.startsWith("KEY_"))
							{
							keyStr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(keyStr);
							}
						KeyStroke key = new KeyStroke(2, 102, keyStr);
						keyModel.addElement(key);
						}
					// Checked after each token: a nonzero PanelToolbar.abortFlag ends parsing, but
					// the keys gathered so far are still installed below.
					if(PanelToolbar.abortFlag != 0) break;
					}
				this.setModel(keyModel);
				// Absolute bounds hold only while the parent has no layout manager.
				// JPanelMacroKeyboard, which adds this combo, sets a null layout.
				this.setBounds(boxX, boxY, boxWidth, boxHeight);
				this.setVisible(true);
				this.setFocusable(false);
				this.repaint();
				// Only the will-become-visible event does work; the resize is redone on every
				// opening, so hiding and cancelling need nothing.
				this.addPopupMenuListener(
						new PopupMenuListener()
							{
							public void popupMenuWillBecomeVisible(PopupMenuEvent evt)
								{
								PopupMenuWillBecomeVisible(evt);
								}
				
							public void popupMenuWillBecomeInvisible(PopupMenuEvent evt)
								{
								}
				
							public void popupMenuCanceled(PopupMenuEvent evt)
								{
								}
				
						}
					);
			}

		/**
		 * In the basic Swing combo UIs the first accessible child is the popup; any other UI
		 * returns early and keeps its default popup. Component 0 of that popup is the scroll pane
		 * around the list. It gets the combo's preferred width and keeps its own preferred height.
		 */
		public void PopupMenuWillBecomeVisible(PopupMenuEvent evt)
			{
			// size the combo's dropdown menu to the combo box,
			// accounting for scroll bars
			JComboBox b = (JComboBox)evt.getSource();
			Accessible child = b.getUI().getAccessibleChild(b, 0);
			if(!(child instanceof JPopupMenu)) return ;
			JComponent comp = (JComponent)((JPopupMenu)child).getComponent(0);
			Dimension d = new Dimension();
			// Taken from the combo's preferred size, not from the bounds width set from boxWidth.
			d.width = b.getPreferredSize().width;
			d.height = comp.getPreferredSize().height;
			// keep popup menu the same size as the combo box
			comp.setPreferredSize(d);	
			// Equal minimum and maximum pin the scroll pane, so the popup layout cannot stretch or
			// shrink it.
			comp.setMinimumSize(d);
			comp.setMaximumSize(d);
			
			// show scroll bars if the popup items exceed max size
			if(comp instanceof JScrollPane) 
				{
				((JScrollPane)comp).setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
				((JScrollPane)comp).setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
				}
			}

		// lets the enclosing dialog reach the private constructor
		JDialogCreateEditMacro$JComboBoxSunKeys(JDialogCreateEditMacro owner, String theValue, JDialogCreateEditMacro$1 marker) throws ExceptionRequestFailed
			{
			this(owner, theValue);
			}
		} // JComboBoxSunKeys
