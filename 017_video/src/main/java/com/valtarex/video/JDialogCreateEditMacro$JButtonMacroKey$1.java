/*
 * Turns a click on an on-screen macro key button into keystroke entries appended to the dialog's
 * list, chosen by the clicked button's keyType. Every click first marks the dialog dirty. Type 0
 * keys append one stroke whose text follows the button's modifierState. Types 1, 2, 5, 6 and 8
 * alternate between a press and a release. A press records stroke type 0, recolors the button and
 * sets modifierState. A release records type 1 and clears modifierState to 0. Both are reported to
 * the keyboard panel through callKeyStateChange. Types 3, 4 and 9 latch without that report, and
 * type 10 copies the stroke selected in a combo box.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.UIManager;

class JDialogCreateEditMacro$JButtonMacroKey$1 implements ActionListener {
	/**
	 * The button this listener was registered with; its modifierState and colors carry the latch
	 * between clicks, while key data such as usbCode and the text variants is read from the event
	 * source.
	 */
	private final JDialogCreateEditMacro$JButtonMacroKey buttonMacroKey;
	private final JDialogCreateEditMacro dialog;

	JDialogCreateEditMacro$JButtonMacroKey$1(JDialogCreateEditMacro$JButtonMacroKey jDialogCreateEditMacro$JButtonMacroKey, JDialogCreateEditMacro jDialogCreateEditMacro) {
		buttonMacroKey = jDialogCreateEditMacro$JButtonMacroKey;
		dialog = jDialogCreateEditMacro;
	}

	public void actionPerformed(ActionEvent e) {
		// Copied once per click so every branch tests the same value of PanelToolbar.abortFlag;
		// each branch below returns early only when this copy is zero.
		int IBMicrosoftKeyboard = PanelToolbar.abortFlag;
		// The cast is unchecked, so this listener must only be attached to
		// JDialogCreateEditMacro$JButtonMacroKey instances; any other event source throws
		// ClassCastException before anything is recorded.
		JDialogCreateEditMacro$JButtonMacroKey button = (JDialogCreateEditMacro$JButtonMacroKey)e.getSource();

		// Set before any branch runs, so even a click that appends nothing still flags the dialog
		// as changed, such as an empty textShift or a type 10 click with no selection.
		JDialogCreateEditMacro.setDirty(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey), true);
		// Latching keys record a press (0) on the first click and a release (1) on the second;
		// other keys record a single stroke of type 2.
		switch (button.keyType) {
			case 0 :
				// Plain key: pick the text that matches the current modifier state
				if (button.modifierState == 0) {
					// A non-empty extended text takes precedence over textNormal; with an empty
					// textNormalExt and textNormal "a" the list gets KeyStroke(2, usbCode, "a").
					if (button.textNormalExt.length() > 0) {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(2, button.usbCode, button.textNormalExt));
					} else {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(2, button.usbCode, button.textNormal));
					}
					if (IBMicrosoftKeyboard == 0) {
						return;
					}
				}
				// States 1 and 2 are the values the type 1 and type 2 branches below assign when
				// they latch; here both select textShift, and an empty textShift ends the click
				// with nothing recorded.
				if (button.modifierState == 1 || button.modifierState == 2) {
					if (button.textShift.length() > 0) {
						if (button.textShiftExt.length() > 0) {
							JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
									new KeyStroke(2, button.usbCode, button.textShift));
						} else {
							JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
									new KeyStroke(2, button.usbCode, button.textShift));
						}
						if (IBMicrosoftKeyboard == 0) {
							return;
						}
					} else {
						return;
					}
				}
				// State 4 uses textCapsLockExt when present, otherwise textCapsLock. When
				// textCapsLock is empty it falls back to textShift: with textCapsLock empty and
				// textShift "A", KeyStroke(2, usbCode, "A") is recorded.
				if (button.modifierState == 4) {
					if (button.textCapsLock.length() > 0) {
						if (button.textCapsLockExt.length() > 0) {
							JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
									new KeyStroke(2, button.usbCode, button.textCapsLockExt));
						} else {
							JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
									new KeyStroke(2, button.usbCode, button.textCapsLock));
						}
						if (IBMicrosoftKeyboard == 0) {
							return;
						}
					}
					if (button.textShift.length() > 0) {
						if (button.textShiftExt.length() > 0) {
							JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
									new KeyStroke(2, button.usbCode, button.textShift));
						} else {
							JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
									new KeyStroke(2, button.usbCode, button.textShift));
						}
						if (IBMicrosoftKeyboard == 0) {
							return;
						}
					} else {
						return;
					}
				}
				// States 8, 16 and 9 each map to a single field (textNumLock, textAltGr,
				// textHanZen) with no extended variant, and return without recording when that
				// field is empty.
				if (button.modifierState == 8) {
					if (button.textNumLock.length() > 0) {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(2, button.usbCode, button.textNumLock));
						if (IBMicrosoftKeyboard == 0) {
							return;
						}
					} else {
						return;
					}
				}
				if (button.modifierState == 16) {
					if (button.textAltGr.length() > 0) {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(2, button.usbCode, button.textAltGr));
						if (IBMicrosoftKeyboard == 0) {
							return;
						}
					} else {
						return;
					}
				}
				if (button.modifierState == 9) {
					if (button.textHanZen.length() > 0) {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(2, button.usbCode, button
										.textHanZen));
						if (IBMicrosoftKeyboard == 0) {
							return;
						}
					} else {
						return;
					}
				} else {
					return;
				}
			// Types 1 and 2 share one latch; keyType only selects the pair of values sent to the
			// panel and the state stored on the button.
			case 1 :
			case 2 :
				// First click, button unlatched: record a press and latch. The ints passed to
				// callKeyStateChange are the state then stored and the keyType, so keyType 2 sends
				// (true, 2, 2) and stores 2. The later cases keep this pattern, e.g. type 5 sends
				// (4, 5) and stores 4.
				if (buttonMacroKey.modifierState == 0) {
					if (button.keyType == 1) {
						JDialogCreateEditMacro$JPanelMacroKeyboard.callKeyStateChange(JDialogCreateEditMacro.getMacroKeyboardPanel(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey)),
								true, 1, 1);
					} else {
						JDialogCreateEditMacro$JPanelMacroKeyboard.callKeyStateChange(JDialogCreateEditMacro.getMacroKeyboardPanel(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey)),
								true, 2, 2);
					}

					if (button.textNormalExt.length() > 0) {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(0, button.usbCode, button.textNormalExt));
					} else {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(0, button.usbCode, button.textNormal));
					}

					// Shadow background with highlight text marks the key as held until the next
					// click releases it.
					buttonMacroKey.setBackground(UIManager
							.getColor("Button.shadow"));
					buttonMacroKey.setForeground(UIManager
							.getColor("Button.highlight"));

					if (button.keyType == 1) {
						buttonMacroKey.modifierState = 1;
					} else {

						buttonMacroKey.modifierState = 2;
					}
					if (IBMicrosoftKeyboard == 0) {
						return;
					}
				}

				// Second click, modifierState non-zero: report the release to the panel with the
				// same values used on press, then record a type 1 stroke.
				if (button.keyType == 1) {
					JDialogCreateEditMacro$JPanelMacroKeyboard.callKeyStateChange(JDialogCreateEditMacro.getMacroKeyboardPanel(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey)),
							false, 1, 1);

				} else {

					JDialogCreateEditMacro$JPanelMacroKeyboard.callKeyStateChange(JDialogCreateEditMacro.getMacroKeyboardPanel(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey)),
							false, 2, 2);
				}

				if (button.textNormalExt.length() > 0) {
					JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
							new KeyStroke(1, button.usbCode, button.textNormalExt));
				} else {
					JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
							new KeyStroke(1, button.usbCode, button.textNormal));
				}
				// Passing null clears the explicit colors set on press so the button falls back to
				// its look-and-feel defaults; resetting modifierState to 0 makes the next click a
				// press again.
				buttonMacroKey.setBackground(null);
				buttonMacroKey.setForeground(null);
				buttonMacroKey.modifierState = 0;
				if (IBMicrosoftKeyboard == 0) {
					return;
				}
			// Same press/release cycle as types 1 and 2, but the panel receives (4, 5) and the
			// latched state is 4, the value that makes the type 0 branch use textCapsLock.
			case 5 :
				if (buttonMacroKey.modifierState == 0) {
					JDialogCreateEditMacro$JPanelMacroKeyboard.callKeyStateChange(JDialogCreateEditMacro.getMacroKeyboardPanel(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey)),
							true, 4, 5);

					if (button.textNormalExt.length() > 0) {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(0, button.usbCode, button.textNormalExt));
					} else {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(0, button.usbCode, button.textNormal));
					}
					buttonMacroKey.setBackground(UIManager
							.getColor("Button.shadow"));
					buttonMacroKey.setForeground(UIManager
							.getColor("Button.highlight"));
					buttonMacroKey.modifierState = 4;
					if (IBMicrosoftKeyboard == 0) {
						return;
					}
				}

				JDialogCreateEditMacro$JPanelMacroKeyboard.callKeyStateChange(JDialogCreateEditMacro.getMacroKeyboardPanel(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey)),
						false, 4, 5);

				if (button.textNormalExt.length() > 0) {
					JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
							new KeyStroke(1, button.usbCode, button.textNormalExt));
				} else {
					JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
							new KeyStroke(1, button.usbCode, button.textNormal));
				}
				buttonMacroKey.setBackground(null);
				buttonMacroKey.setForeground(null);
				buttonMacroKey.modifierState = 0;
				if (IBMicrosoftKeyboard == 0) {
					return;
				}
			// Type 6 latches with state 64 and reports (64, 6); the type 0 branch names no case
			// for 64, so a plain key in that state reaches its final else.
			case 6 :
				if (buttonMacroKey.modifierState == 0) {
					JDialogCreateEditMacro$JPanelMacroKeyboard.callKeyStateChange(JDialogCreateEditMacro.getMacroKeyboardPanel(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey)),
							true, 64, 6);

					if (button.textNormalExt.length() > 0) {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(0, button.usbCode, button.textNormalExt));
					} else {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(0, button.usbCode, button.textNormal));
					}

					buttonMacroKey.setBackground(UIManager
							.getColor("Button.shadow"));
					buttonMacroKey.setForeground(UIManager
							.getColor("Button.highlight"));
					buttonMacroKey.modifierState = 64;
					if (IBMicrosoftKeyboard == 0) {
						return;
					}
				}

				JDialogCreateEditMacro$JPanelMacroKeyboard.callKeyStateChange(JDialogCreateEditMacro.getMacroKeyboardPanel(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey)),
						false, 64, 6);

				if (button.textNormalExt.length() > 0) {
					JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
							new KeyStroke(1, button.usbCode, button.textNormalExt));
				} else {
					JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
							new KeyStroke(1, button.usbCode, button.textNormal));
				}
				buttonMacroKey.setBackground(null);
				buttonMacroKey.setForeground(null);
				buttonMacroKey.modifierState = 0;
				if (IBMicrosoftKeyboard == 0) {
					return;
				}
			// Type 7 never latches or recolors. With state 0 it records textNormalExt or
			// textNormal as a single stroke; otherwise it records textHanZen.
			case 7 :
				if (buttonMacroKey.modifierState == 0) {
					if (button.textNormalExt.length() > 0) {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(2, button.usbCode, button.textNormalExt));
					} else {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(2, button.usbCode, button.textNormal));
					}
					if (IBMicrosoftKeyboard == 0) {
						return;
					}
				}
				if (button.textHanZen.length() > 0) {
					JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
							new KeyStroke(2, button.usbCode, button.textHanZen));
				} else {
					JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
							new KeyStroke(2, button.usbCode, button.textHanZen));
				}
				if (IBMicrosoftKeyboard == 0) {
					return;
				}
			// Type 8 latches with state 8 and reports (8, 8); state 8 is the value the type 0
			// branch maps to textNumLock.
			case 8 :
				if (buttonMacroKey.modifierState == 0) {
					JDialogCreateEditMacro$JPanelMacroKeyboard.callKeyStateChange(JDialogCreateEditMacro.getMacroKeyboardPanel(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey)),
							true, 8, 8);

					if (button.textNormalExt.length() > 0) {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(0, button.usbCode, button.textNormalExt));
					} else {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(0, button.usbCode, button.textNormal));
					}
					buttonMacroKey.setBackground(UIManager
							.getColor("Button.shadow"));
					buttonMacroKey.setForeground(UIManager
							.getColor("Button.highlight"));
					buttonMacroKey.modifierState = 8;
					if (IBMicrosoftKeyboard == 0) {
						return;
					}
				}

				JDialogCreateEditMacro$JPanelMacroKeyboard.callKeyStateChange(JDialogCreateEditMacro.getMacroKeyboardPanel(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey)),
						false, 8, 8);

				if (button.textNormalExt.length() > 0) {
					JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
							new KeyStroke(1, button.usbCode, button.textNormalExt));
				} else {
					JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
							new KeyStroke(1, button.usbCode, button.textNormal));
				}
				buttonMacroKey.setBackground(null);
				buttonMacroKey.setForeground(null);
				buttonMacroKey.modifierState = 0;
				if (IBMicrosoftKeyboard == 0) {
					return;
				}
			// Types 3, 4 and 9 share one latch that stores 32 and never calls callKeyStateChange,
			// so the keyboard panel is not told about these keys.
			case 3 :
			case 4 :
			case 9 :
				if (buttonMacroKey.modifierState == 0) {
					if (button.textNormalExt.length() > 0) {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(0, button.usbCode, button.textNormalExt));
					} else {
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
								new KeyStroke(0, button.usbCode, button.textNormal));
					}
					buttonMacroKey.setBackground(UIManager
							.getColor("Button.shadow"));
					buttonMacroKey.setForeground(UIManager
							.getColor("Button.highlight"));
					buttonMacroKey.modifierState = 32;
					if (IBMicrosoftKeyboard == 0) {
						return;
					}
				}
				if (button.textNormalExt.length() > 0) {
					JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
							new KeyStroke(1, button.usbCode, button.textNormalExt));
				} else {
					JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey),
							new KeyStroke(1, button.usbCode, button.textNormal));
				}
				buttonMacroKey.setBackground(null);
				buttonMacroKey.setForeground(null);
				buttonMacroKey.modifierState = 0;
				if (IBMicrosoftKeyboard == 0) {
					return;
				}

			case 10 :
				// Dynamic key: record the stroke selected in the dialog's list
				if (buttonMacroKey.modifierState == 0) {
					// Acts only while the button is unlatched; getSelectedIndex returns -1 when
					// nothing is selected, and the check below then adds no stroke.
					int index = JDialogCreateEditMacro.getSunKeysComboBox(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey))
							.getSelectedIndex();
					if (index >= 0) {
						// The element taken from the combo box model is appended as the stroke
						// itself, rather than a new KeyStroke built from the button's usbCode and
						// texts.
						KeyStroke ks = (KeyStroke)JDialogCreateEditMacro.getSunKeysComboBox(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey))
								.getModel().getElementAt(index);
						JDialogCreateEditMacro.callAddKeyStrokeToList(JDialogCreateEditMacro$JButtonMacroKey.getDialog(buttonMacroKey), ks);
					}
				}
		}
	}
}
