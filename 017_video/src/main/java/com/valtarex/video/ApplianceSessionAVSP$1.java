/*
 * Shows a network-error termination message that names the session's title.
 * networkErrorAcknowledged is false while the message is up and becomes true once Message.show
 * returns.
 */
package com.valtarex.video;

import com.valtarex.lib.gui.dialogs.Message;

import java.text.MessageFormat;

class ApplianceSessionAVSP$1 implements Runnable {

	private final ApplianceSessionAVSP session;

	ApplianceSessionAVSP$1(ApplianceSessionAVSP session) {
		this.session = session;
	}

	public void run() {
		final String buf = MessageFormat.format(ApplianceSessionAVSP.R.getString("ApplianceSessionAVSP_Network_Error_Termination_Message"), //$NON-NLS-1$
				new Object[] { session.getTitle() });
		session.networkErrorAcknowledged = false;
		Message.show(null, buf);
		session.networkErrorAcknowledged = true;
	}
}
