/*
 * Shows the license manager dialog centred on the explorer, inside a beginAction/endAction pair
 * whose finally block ends the action even when the dialog constructor fails.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

class LicenseManagerTask implements Runnable
{
	private final JFrameExplorer explorer;

	LicenseManagerTask(JFrameExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void run() {
		try {
			explorer.beginAction();
			JDialogLicenseManager licenseDialog;
			licenseDialog = new JDialogLicenseManager(explorer, "", true);
			licenseDialog.setLocationRelativeTo(explorer);
			licenseDialog.setVisible(true);
		} catch (ExceptionConstructorFailed e)
		{
			// A failed construction is only logged, and no message reaches the user.
			Trace.logError("JFrameExplorer", "failed to launch JDialogLicenseManager");
		} finally
		{
			explorer.endAction();
		}
	}

}
