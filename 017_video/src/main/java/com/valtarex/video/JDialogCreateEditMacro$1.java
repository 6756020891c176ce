/*
 * Forwards every list selection event to the static
 * JDialogCreateEditMacro.callJListKeyStrokes_valueChanged, together with the dialog captured when
 * this listener was constructed.
 */
package com.valtarex.video;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class JDialogCreateEditMacro$1 implements ListSelectionListener {
	private final JDialogCreateEditMacro dialog;

	JDialogCreateEditMacro$1(JDialogCreateEditMacro jDialogCreateEditMacro) {
		dialog = jDialogCreateEditMacro;
	}

	public void valueChanged(ListSelectionEvent e) {
		JDialogCreateEditMacro.callJListKeyStrokes_valueChanged(dialog, e);
	}
}
