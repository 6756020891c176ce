package com.valtarex.avworks.nmm.avr;

/**
 * Sends the local file to the appliance under the target name, then has the appliance load it
 * (the loading is followed by ThreadLoadingMonitor).
 */
class JDialogFileSelection$WriteThread extends Thread {

	private final JDialogFileSelection dialog;

	JDialogFileSelection$WriteThread(JDialogFileSelection jfs) {
		super("DS-AMP File Write");
		dialog = jfs;
	}

	public void run() {
		try {
			if (dialog.writeFile(dialog.targetFileName)) {
				dialog.loadFile(dialog.targetFileName);
			}
		} catch (Exception x) {
			dialog.controller.showException(dialog, null, "File Selection Dialog", x.getMessage(), x);
			if (dialog.progressDialog != null) {
				dialog.progressDialog.reEnableParent();
				dialog.progressDialog.setVisible(false);
			}
		}
	}
}
