/*
 * Tells the user that a share request was cancelled. The dialog is parented on connectionListener
 * cast to Component, which must therefore be a Component or null.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;

import javax.swing.JOptionPane;

class ApplianceSessionAVSP$6 implements Runnable {

	private final ApplianceSessionAVSP session;

	ApplianceSessionAVSP$6(ApplianceSessionAVSP session) {
		this.session = session;
	}

	public void run() {
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "(responseUserCancelDisconnect) about to show message box for Share Request Cancelled"); //$NON-NLS-1$ //$NON-NLS-2$
		JOptionPane.showMessageDialog(
				(Component) session.connectionListener, ApplianceSessionAVSP.R
						.getString("ApplianceSessionAVSP_SHARE_REQUEST_CANCELED")); //$NON-NLS-1$
	}
}
