/*
 * Routes each action event to the static
 * JDialogCreateEditMacro.callJButtonMoveDown_actionPerformed, handing it the dialog stored at
 * construction along with the event.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogCreateEditMacro$5 implements ActionListener {
	private final JDialogCreateEditMacro dialog;

	JDialogCreateEditMacro$5(JDialogCreateEditMacro jDialogCreateEditMacro) {
		dialog = jDialogCreateEditMacro;
	}

	public void actionPerformed(ActionEvent e) {
		JDialogCreateEditMacro.callJButtonMoveDown_actionPerformed(dialog, e);
	}
}
