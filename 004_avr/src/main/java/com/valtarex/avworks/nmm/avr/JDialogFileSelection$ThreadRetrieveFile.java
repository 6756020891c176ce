package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.gui.dialogs.Message;

/**
 * Once the appliance has created the file, reads its name (dsCreatedFileName) and downloads it to
 * the local file the user chose.
 */
class JDialogFileSelection$ThreadRetrieveFile extends Thread {

	private final JDialogFileSelection dialog;

	JDialogFileSelection$ThreadRetrieveFile(JDialogFileSelection jfs) {
		super("DS-AMP File Retrieve");
		dialog = jfs;
	}

	public void run() {
		try {
			Object oids[] = { "valtarex.ds.dsManagement.dsServer.dsCreatedFileName.0" };
			String remotePath = AvrSnmpHelper.getValues(dialog.controller.getAsmpConnection(), oids)[0].getString();
			dialog.readFile(remotePath);
		} catch (Exception x) {
			if (dialog.isShowing()) {
				dialog.fileNameField.requestFocus();
				Message.show(dialog.progressDialog, JDialogFileSelection.resources.getString("JDialogFileSelection_An_error_has_occured")
						+ x.getMessage());
			}
			dialog.progressDialog.reEnableParent();
			dialog.progressDialog.setVisible(false);
		}
	}
}
