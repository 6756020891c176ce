/*
 * Background thread that polls the appliance every 2 seconds for the status of a file-creation
 * request and hands each reading to the Swing event thread. On each pass it stores status, and
 * reason when the status is 4, in fields. It then posts a
 * JDialogFileSelection$ThreadCreateMonitor$CreateMonitorUpdateRunnable and blocks until that
 * runnable notifies it. The runnable decides when polling stops by setting finished, and dialogOf
 * gives it access to the private dialog field.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;

import javax.swing.SwingUtilities;

class JDialogFileSelection$ThreadCreateMonitor extends Thread {

	/**
	 * Status seen on the previous update, written by the update runnable; it starts at -1 so that
	 * the first pending status is always shown.
	 */
	int lastStatus;

	int status;

	/**
	 * Set by the update runnable on the event thread and read here after each wait returns.
	 */
	boolean finished;

	String reason;

	private final JDialogFileSelection dialog;

	JDialogFileSelection$ThreadCreateMonitor(JDialogFileSelection jfs) {
		super("DS-AMP File Create Monitor");
		dialog = jfs;
		lastStatus = -1;
		finished = false;
	}

	public void run() {

		try {
			while (!finished) {
				// An ExceptionAsmpRequestFailed from this query or from getCreateReason lands in
				// the first catch below and ends polling.
				status = dialog.getCreateStatus();

				if (status == 4) {
					reason = dialog.getCreateReason();
				}

				//use a runnable to update the progress dialog
				Runnable updateDialog = new JDialogFileSelection$ThreadCreateMonitor$CreateMonitorUpdateRunnable(this);

				synchronized (updateDialog) {
					SwingUtilities.invokeLater(updateDialog);
					// Only one update runs per poll: this thread sleeps here until the runnable's
					// finally block notifies it.
					updateDialog.wait();
				}

				if (finished) {
					return;
				}

				// wait 2 seconds before polling the status again
				Thread.sleep(2000);

				if (AmpControllerAvr.interactiveMode)
					break;
			}
		} catch (ExceptionAsmpRequestFailed x) {
			// A request failure during creation is reported with the Unable_to_Read_File texts,
			// because in this dialog the create request is sent only on the path that reads a file
			// from the appliance.
			if (dialog.isShowing()) {
				dialog.fileNameField.requestFocus();
				String msg = null;
				if (dialog.fileTypeDescription.equals(JDialogFileSelection.resources.getString("JDialogFileSelection_configuration"))) {
					msg = JDialogFileSelection.resources.getString("JDialogFileSelection_Unable_to_Read_File_1");
				} else {
					msg = JDialogFileSelection.resources.getString("JDialogFileSelection_Unable_to_Read_File_2");
				}
				Message.show(dialog.progressDialog, msg + " " + x.getMessage());
			}
			dialog.progressDialog.reEnableParent();
			dialog.progressDialog.setVisible(false);
		} catch (Exception x) {
			if (dialog.isShowing()) {
				dialog.fileNameField.requestFocus();
				String errmsg = null;
				errmsg = JDialogFileSelection.resources.getString("JDialogFileSelection_Error_while1");
				dialog.controller.showException(dialog.progressDialog, null, "File Selection Dialog", errmsg, x);

			}
			dialog.progressDialog.reEnableParent();
			dialog.progressDialog.setVisible(false);
		}
	}

	/**
	 * Static accessor for the update runnable, which cannot see the private dialog field.
	 */
	static JDialogFileSelection dialogOf(JDialogFileSelection$ThreadCreateMonitor monitor) {
		return monitor.dialog;
	}
}
