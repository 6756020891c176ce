/*
 * Passes each item state change straight to jComboBoxIcons_itemStateChanged on the dialog given to
 * the constructor, adding no logic of its own.
 */
package com.valtarex.video;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class JDialogCreateEditMacro$11 implements ItemListener {
	private final JDialogCreateEditMacro dialog;

	JDialogCreateEditMacro$11(JDialogCreateEditMacro jDialogCreateEditMacro) {
		dialog = jDialogCreateEditMacro;
	}

	public void itemStateChanged(ItemEvent e) {
		dialog.jComboBoxIcons_itemStateChanged(e);
	}
}
