/*
 * Runs on the Swing event thread once per poll of the file-loading monitor thread, and applies the
 * load status that thread stored to the progress dialog. It sets monitor.finished when polling
 * should end and, in finally, notifies itself so the monitor thread waiting on this object
 * resumes. Status 3 fills the progress bar, hides it and asks the controller to invalidate the
 * user settings panel. Status 2 refreshes the status text only when the status changed, and 4 or
 * any other value reports a failure and hides the progress dialog. Unlike the creation runnable,
 * this one shows a message on cancel.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.gui.dialogs.Message;

import java.text.MessageFormat;

class JDialogFileSelection$ThreadLoadingMonitor$RunnableLoadingMonitorUpdate implements Runnable {

	private final JDialogFileSelection$ThreadLoadingMonitor monitor;

	JDialogFileSelection$ThreadLoadingMonitor$RunnableLoadingMonitorUpdate(JDialogFileSelection$ThreadLoadingMonitor tlm) {
		monitor = tlm;
	}

	public void run() {

		boolean debug = AmpControllerAvr.interactiveMode;
		try {

			// A pressed cancel button ends polling; the cancel message is shown with the progress
			// dialog as its parent before that dialog is hidden.
			if (JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog.checkCancelButton()) {
				if (JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).isShowing()) {
					JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).fileNameField.requestFocus();
					Message.show(JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog, JDialogFileSelection.resources
							.getString("JDialogFileSelection_File_loading_canceled"));
				}
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog.reEnableParent();
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog.setVisible(false);
				monitor.finished = true;
				if (!debug)
					return;
			}

			switch (monitor.status) {
			case 3: // file loaded
				monitor.finished = true;
				// Jumping to the upper limit shows a full bar, whatever range the transfer left
				// set.
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog
						.setValue(JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog.getUpperLimit());
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog.reEnableParent();
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog.setVisible(false);
				// The success message and the dispose are left to the monitor thread, which checks
				// for status 3 after this runnable returns.
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).controller.invalidateUsersSettingsPanel();
				if (!debug)
					break;
			case 2: // pending
				// Same rule as for creation: lastStatus starts at -1, so only the first 2 and any
				// 2 that follows a different status update the text.
				if (monitor.status == monitor.lastStatus)
					break;
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog
						.setStatusMessage(JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).getFileStatusMessage());
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog.pack();
				if (!debug)
					break;
			case 4: // file load failed
				monitor.finished = true;
				if (JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).isShowing()) {
					JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).fileNameField.requestFocus();
					Object[] oA = { AVWorksBranding.getApplianceName(true) };
					// The Loading_of_file template takes the appliance name as {0}; the failure
					// reason fetched by the monitor thread is appended after a space.
					String msg = MessageFormat.format(JDialogFileSelection.resources.getString("JDialogFileSelection_Loading_of_file"), oA);
					Message.show(JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog, msg + " " + monitor.reason);
				}
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog.reEnableParent();
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog.setVisible(false);
				if (!debug)
					break;
			default:
				monitor.finished = true;
				if (JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).isShowing()) {
					JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).fileNameField.requestFocus();
					Message.show(JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog, JDialogFileSelection.resources
							.getString("JDialogFileSelection_File_loading_monitor"));
				}
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog.reEnableParent();
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).progressDialog.setVisible(false);
			} // switch (status)
			// Stored for the next run's check for a repeated pending status.
			monitor.lastStatus = monitor.status;
		} catch (Exception x) {
			// Any exception ends polling; it is reported against the file dialog with the
			// Error_while_0 text.
			monitor.finished = true; // just in case
			if (JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).isShowing()) {
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).fileNameField.requestFocus();
				String errmsg = JDialogFileSelection.resources.getString("JDialogFileSelection_Error_while_0");
				JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor).controller.showException(
						JDialogFileSelection$ThreadLoadingMonitor.dialogOf(monitor), null, "File Selection Dialog", errmsg, x);
			}
		} finally {
			//notify the polling thread so it will continue
			synchronized (this) {
				// The monitor thread holds this lock from invokeLater until its wait, so this
				// notify cannot fire before that thread is waiting. Releasing the lock also makes
				// the finished and lastStatus writes visible to that thread.
				notify();
			}
		}
	}
}
