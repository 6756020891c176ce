/*
 * One tick of the inactivity timeout, sharing its counters with ThreadInactivityTimeout. A pending
 * reset from the session zeroes the counters and ends the tick. Otherwise seconds count up and
 * roll into minutes at 60. When minutes reach timeoutMinutes, single-cursor mode is turned off,
 * the window is raised and a modal JDialogInactivityTimeout is shown. Unless OK is pressed the
 * session is terminated, through the listener if one exists, and the counters and reset flag are
 * then cleared.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.Frame;

class ApplianceSessionAVSP$ThreadInactivityTimeout$1 implements Runnable {

	private final ApplianceSessionAVSP$ThreadInactivityTimeout timeout;

	ApplianceSessionAVSP$ThreadInactivityTimeout$1(ApplianceSessionAVSP$ThreadInactivityTimeout timeout) {
		this.timeout = timeout;
	}

	public void run() {
		try {
			if (timeout.session.resetInactivityTimeout) {
				timeout.minutesInactive = 0;
				timeout.secondsInactive = 0;
				timeout.session.resetInactivityTimeout = false;
				if (PanelToolbar.abortFlag == 0) {
					return;
				}
			}
			// For example, with timeoutMinutes 30 and no reset, the dialog appears on the 1800th
			// tick.
			if (++timeout.secondsInactive >= 60) {
				timeout.minutesInactive++;
				timeout.secondsInactive = 0;
				if (timeout.minutesInactive >= timeout.timeoutMinutes) {
					timeout.session.getApplianceWindow()
							.activateSingleCursorMode(false);
					timeout.session.getApplianceWindow().bringWindowToTop();
					Frame parent = null;
					// The dialog gets a parent only when the appliance window is a Frame;
					// otherwise null is passed.
					if (timeout.session.getApplianceWindow() instanceof Frame) {
						parent = (Frame) timeout.session.getApplianceWindow();
					}
					JDialogInactivityTimeout dialog = new JDialogInactivityTimeout(
							parent, timeout.session.getTitle(), timeout.timeoutMinutes);
					dialog.setModal(true);
					dialog.setVisible(true);
					if (!dialog.wasOKButtonPressed()) {
						Trace
								.logInfo(
										"VideoViewerTrace.ApplianceSessionAVSP", "(ThreadInactivityTimeout) sesson timed out, calling terminateSession"); //$NON-NLS-1$ //$NON-NLS-2$
						if (timeout.session.connectionListener != null) {
							timeout.session.connectionListener.terminate();
						}
						else
							timeout.session.terminateSession(false);
					}
					timeout.minutesInactive = 0;
					timeout.secondsInactive = 0;
					timeout.session.resetInactivityTimeout = false;
				}
			}
		}
		catch (Exception e) {}
	}
}
