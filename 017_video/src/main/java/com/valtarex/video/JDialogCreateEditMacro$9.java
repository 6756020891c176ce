/*
 * Overrides only keyTyped, forwarding it to jTextFieldMacroName_keyTyped on the dialog; key
 * presses and releases use KeyAdapter's empty defaults.
 */
package com.valtarex.video;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JDialogCreateEditMacro$9 extends KeyAdapter {
	private final JDialogCreateEditMacro dialog;

	JDialogCreateEditMacro$9(JDialogCreateEditMacro jDialogCreateEditMacro) {
		super();
		dialog = jDialogCreateEditMacro;
	}

	public void keyTyped(KeyEvent e) {
		dialog.jTextFieldMacroName_keyTyped(e);
	}
}
