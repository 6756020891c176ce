/*
 * Background thread started by loadFile that polls the appliance every 2 seconds for the load
 * status of a file that was sent to it. Each reading goes to a
 * JDialogFileSelection$ThreadLoadingMonitor$RunnableLoadingMonitorUpdate on the Swing event
 * thread, and this thread blocks until that runnable notifies it. When the status reaches 3, this
 * thread itself reports that the write succeeded and disposes the file dialog. It then calls
 * closeAmp if the main frame is showing and the controller reports that a reboot is required.
 * Request failures are reported with the write texts, since loading is the last step of the write
 * path.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;

import javax.swing.SwingUtilities;

// polls the loading status of the file on the AMP
class JDialogFileSelection$ThreadLoadingMonitor extends Thread {

	int lastStatus;

	int status;

	boolean finished;

	String reason;

	private final JDialogFileSelection dialog;

	JDialogFileSelection$ThreadLoadingMonitor(JDialogFileSelection jfs) {
		super("DS-AMP File Loading Monitor");
		dialog = jfs;
		lastStatus = -1;
		finished = false;
	}

	public void run() {

		boolean debugThread = AmpControllerAvr.interactiveMode;
		try {

			while (!finished) {
				// Fetched on each pass; reason is read only for status 4, so that the runnable has
				// text to show.
				status = dialog.getLoadingStatus();

				if (status == 4) {
					reason = dialog.getLoadingReason();
				}

				//use a runnable to update the progress dialog
				Runnable updateDialog = new JDialogFileSelection$ThreadLoadingMonitor$RunnableLoadingMonitorUpdate(this);

				synchronized (updateDialog) {
					SwingUtilities.invokeLater(updateDialog);
					// Blocks until the runnable's finally block notifies; once wait returns
					// holding the lock again, the runnable's write to finished is visible here.
					updateDialog.wait();
				}

				// Status 3 is handled after the event-thread update, so the progress dialog is
				// already hidden before the success message appears.
				if (status == 3) { // file loaded

					if (dialog.isShowing()) {
						String msg = null;
						if (dialog.fileTypeDescription.equals(JDialogFileSelection.resources.getString("JDialogFileSelection_configuration"))) {
							msg = JDialogFileSelection.resources.getString("JDialogFileSelection_file_write_succeeded_1");
						} else {
							msg = JDialogFileSelection.resources.getString("JDialogFileSelection_file_write_succeeded_2");
						}

						Message.show(dialog, msg);
					}

					// Disposing ends the modal showDialog call, which returns the selection result
					// recorded when the action button was pressed.
					dialog.dispose();

					if (dialog.controller.getMainFrame().isShowing()) {
						// Returning after closeAmp skips the finished check; the runnable has
						// already set finished for status 3, so the loop would end anyway.
						if (dialog.controller.checkIfRebootRequired()) {
							dialog.controller.closeAmp();
							if (!debugThread)
								return;
						}
					}
				}

				// The runnable sets finished for statuses 3 and 4, for any unknown status, on
				// cancel and when it catches an exception.
				if (finished) {
					return;
				}

				// wait 2 seconds before polling the status again
				Thread.sleep(2000);

				if (AmpControllerAvr.interactiveMode)
					break;
			}
		} catch (ExceptionAsmpRequestFailed x) {
			if (dialog.isShowing()) {
				dialog.fileNameField.requestFocus();
				String msg = null;
				if (dialog.fileTypeDescription.equals(JDialogFileSelection.resources.getString("JDialogFileSelection_configuration"))) {
					msg = JDialogFileSelection.resources.getString("JDialogFileSelection_Unable_to_Write_File_1");
				} else {
					msg = JDialogFileSelection.resources.getString("JDialogFileSelection_Unable_to_Write_File_2");
				}
				Message.show(dialog, msg + " " + x.getMessage());
			}
		} catch (Exception x) {
			if (dialog.isShowing()) {
				dialog.fileNameField.requestFocus();
				String errmsg = JDialogFileSelection.resources.getString("JDialogFileSelection_Error_while_0");
				dialog.controller.showException(dialog, null, "File Selection Dialog", errmsg, x);

			}
		}
	}

	/**
	 * Static accessor for the update runnable, which cannot see the private dialog field.
	 */
	static JDialogFileSelection dialogOf(JDialogFileSelection$ThreadLoadingMonitor monitor) {
		return monitor.dialog;
	}
}
