/*
 * Routes each action event to the static JDialogCreateEditMacro.callJButtonMoveUp_actionPerformed,
 * handing it the dialog stored at construction along with the event.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogCreateEditMacro$4 implements ActionListener {
	private final JDialogCreateEditMacro dialog;

	JDialogCreateEditMacro$4(JDialogCreateEditMacro jDialogCreateEditMacro) {
		dialog = jDialogCreateEditMacro;
	}

	public void actionPerformed(ActionEvent e) {
		JDialogCreateEditMacro.callJButtonMoveUp_actionPerformed(dialog, e);
	}
}
