/*
 * Sends one absolute mouse-position packet after the bunching delay, so every move that arrives
 * during the sleep collapses into the latest position.
 */
package com.valtarex.video;

import java.io.IOException;

class ApplianceSessionAVSP$2 implements Runnable {

	private final ApplianceSessionAVSP session;

	ApplianceSessionAVSP$2(ApplianceSessionAVSP session) {
		this.session = session;
	}

	public void run() {
		try {
			Thread.sleep(session.mouseBunchingDelay);
		}
		catch (InterruptedException e) {}
		// A packet is sent only if the position differs from the last one sent. The last-sent
		// coordinates are then updated so the same position is not sent again.
		if (session.lastMouseX != session.mouseX
				|| session.lastMouseY != session.mouseY) {
			try {
				DSData data = session.keyboardMouseProcessed.getData();
				PacketProtocolAVSP mouse = new PacketProtocolAVSP(data);
				mouse.setCmdMouseData(data, false, false, false, false, false,
						(short) 0, (short) session.mouseX,
						(short) session.mouseY);
				session.dsqInput.put(mouse.getData());
				session.updateSessionActivity();
			}
			catch (IOException e) {}
			session.lastMouseXYTime = System.currentTimeMillis();
			session.lastMouseX = session.mouseX;
			session.lastMouseY = session.mouseY;
		}
		session.mouseBunchingThread = null;
	}
}
