/*
 * Relative-mode counterpart: after the bunching delay, the accumulated mouse deltas go out as one
 * relative packet and are then zeroed.
 */
package com.valtarex.video;

import java.io.IOException;

class ApplianceSessionAVSP$3 implements Runnable {

	private final ApplianceSessionAVSP session;

	ApplianceSessionAVSP$3(ApplianceSessionAVSP session) {
		this.session = session;
	}

	public void run() {
		try {
			Thread.sleep(session.mouseBunchingDelay);
		}
		catch (InterruptedException e) {}
		// mouseX and mouseY hold deltas here, so zero on both means no movement and nothing is
		// sent. Zeroing them after sending starts the next accumulation.
		if (session.mouseX != 0 || session.mouseY != 0) {
			try {
				DSData data = session.keyboardMouseProcessed.getData();
				PacketProtocolAVSP mouse = new PacketProtocolAVSP(data);
				mouse.setCmdMouseDataRelative(data, false, false, false, false,
						false, (short) 0, (short) session.mouseX,
						(short) session.mouseY);
				session.dsqInput.put(mouse.getData());
				session.updateSessionActivity();
			}
			catch (IOException e) {}
			session.lastMouseXYTime = System.currentTimeMillis();
			session.mouseX = 0;
			session.mouseY = 0;
		}
		session.mouseBunchingThread = null;
	}
}
