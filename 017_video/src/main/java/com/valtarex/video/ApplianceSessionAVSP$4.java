/*
 * Tells the user that a preemption request was cancelled, after logging a trace line.
 * connectionListener is cast to Component as the dialog parent, so it must be a Component or null,
 * or the cast throws ClassCastException.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;

import javax.swing.JOptionPane;

class ApplianceSessionAVSP$4 implements Runnable {

	private final ApplianceSessionAVSP session;

	ApplianceSessionAVSP$4(ApplianceSessionAVSP session) {
		this.session = session;
	}

	public void run() {
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "(responseUserCancelDisconnect) about to show message box for Preemption Request Cancelled"); //$NON-NLS-1$ //$NON-NLS-2$
		JOptionPane.showMessageDialog(
				(Component) session.connectionListener, ApplianceSessionAVSP.R
						.getString("ApplianceSessionAVSP_PREEMPTION_REQUEST_CANCELED")); //$NON-NLS-1$
	}
}
