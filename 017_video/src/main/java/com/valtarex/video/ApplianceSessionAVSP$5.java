/*
 * Shows the message for a preemption request cancelled by the primary user. connectionListener is
 * cast to Component to parent the dialog, so it must be a Component or null, or ClassCastException
 * is thrown.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;

import javax.swing.JOptionPane;

class ApplianceSessionAVSP$5 implements Runnable {

	private final ApplianceSessionAVSP session;

	ApplianceSessionAVSP$5(ApplianceSessionAVSP session) {
		this.session = session;
	}

	public void run() {
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "(responseUserCancelDisconnect) about to show message box for Preemption Request Cancelled"); //$NON-NLS-1$ //$NON-NLS-2$
		JOptionPane
				.showMessageDialog(
						(Component) session.connectionListener,
						ApplianceSessionAVSP.R
								.getString("ApplianceSessionAVSP_PREEMPTION_REQUEST_CANCELED_BY_PRIMARY")); //$NON-NLS-1$
	}
}
