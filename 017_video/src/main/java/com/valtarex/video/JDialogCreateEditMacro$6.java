/*
 * Routes each action event to the static JDialogCreateEditMacro.callJButtonOK_actionPerformed,
 * handing it the dialog stored at construction along with the event.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogCreateEditMacro$6 implements ActionListener {
	private final JDialogCreateEditMacro dialog;

	JDialogCreateEditMacro$6(JDialogCreateEditMacro jDialogCreateEditMacro) {
		dialog = jDialogCreateEditMacro;
	}

	public void actionPerformed(ActionEvent e) {
		JDialogCreateEditMacro.callJButtonOK_actionPerformed(dialog, e);
	}
}
