/*
 * Runs on the Swing event thread once per poll of the file-creation monitor thread, and turns the
 * status that thread stored into changes to the progress dialog. It reads monitor.status and
 * monitor.lastStatus, and sets monitor.finished when polling should stop. In its finally block it
 * always notifies itself, so the monitor thread blocked in wait on this object resumes. A status
 * of 3 hands off to a JDialogFileSelection$ThreadRetrieveFile thread, 2 refreshes the status text
 * only when the status changed, and 4 or any other value reports a failure and hides the progress
 * dialog.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.gui.dialogs.Message;

class JDialogFileSelection$ThreadCreateMonitor$CreateMonitorUpdateRunnable implements Runnable {

	private final JDialogFileSelection$ThreadCreateMonitor monitor;

	JDialogFileSelection$ThreadCreateMonitor$CreateMonitorUpdateRunnable(JDialogFileSelection$ThreadCreateMonitor tcm) {
		monitor = tcm;
	}

	public void run() {

		boolean debugCMU = AmpControllerAvr.interactiveMode;
		try {
			// When checkCancelButton returns true the run ends: focus returns to the file name
			// field, the parent dialog is re-enabled and the progress dialog is hidden, with no
			// message shown for a cancelled creation.
			if (JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog.checkCancelButton()) {
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).fileNameField.requestFocus();
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog.reEnableParent();
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog.setVisible(false);
				monitor.finished = true;
				if (!debugCMU)
					return;
			}

			// Status values polled from the appliance are 2 pending, 3 created and 4 failed; any
			// other value is reported with the File_creation_monitor message.
			switch (monitor.status) {
			case 3: // file created
				monitor.finished = true;
				// The value 1 sits in the middle of the 0..2 range that performAction set before
				// sending the create request, so the bar shows creation as done before the
				// transfer starts.
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog.setValue(1); // just past 0
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog
						.setStatusMessage(JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).getFileTransferMessage());
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog.pack();
				// The retrieval thread is given the dialog, not this monitor; finished is already
				// set, so the monitor loop ends once this run returns.
				Thread readThread = new JDialogFileSelection$ThreadRetrieveFile(
						JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor));
				readThread.start();
				if (!debugCMU)
					break;
			case 2: // pending
				// lastStatus starts at -1, so the first pending poll always sets the status text,
				// and later polls that still read 2 leave it alone. Example: polls 2, 2, 3 set the
				// text once, skip once, then start retrieval.
				if (monitor.status == monitor.lastStatus)
					break;
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog
						.setStatusMessage(JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).getFileStatusMessage());
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog.pack();
				if (!debugCMU)
					break;
			case 4: // file creation failed
				monitor.finished = true;
				// The failure text is shown only while the file dialog is on screen, but the
				// progress dialog is hidden either way; monitor.reason was fetched by the monitor
				// thread when it read status 4.
				if (JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).isShowing()) {
					JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).fileNameField.requestFocus();
					Message.show(JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog, JDialogFileSelection.resources
							.getString("JDialogFileSelection_File_creation_failed")
							+ monitor.reason);
				}
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog.reEnableParent();
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog.setVisible(false);
				if (!debugCMU)
					break;
			default:
				monitor.finished = true;
				if (JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).isShowing()) {
					JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).fileNameField.requestFocus();
					Message.show(JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog, JDialogFileSelection.resources
							.getString("JDialogFileSelection_File_creation_monitor"));
				}
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog.reEnableParent();
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).progressDialog.setVisible(false);
			} // switch (status)
			// Recorded after the switch so that the next run can tell a repeated pending status
			// from a new one.
			monitor.lastStatus = monitor.status;
		} catch (Exception x) {
			// Any exception stops polling; it is reported against the file dialog with the
			// Error_while1 text.
			monitor.finished = true; // just in case
			if (JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).isShowing()) {
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).fileNameField.requestFocus();
				String errmsg = JDialogFileSelection.resources.getString("JDialogFileSelection_Error_while1");
				JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor).controller.showException(
						JDialogFileSelection$ThreadCreateMonitor.dialogOf(monitor), null, "File Selection Dialog", errmsg, x);
			}
		} finally {
			//notify the polling thread so it will continue
			synchronized (this) {
				// The monitor thread holds this object's lock from invokeLater until it calls
				// wait, so this block cannot run, and the notify cannot be missed, before the
				// monitor is waiting. Releasing the lock here also makes the finished and
				// lastStatus writes above visible to the monitor when it wakes.
				notify();
			}
		}
	}
}
