/*
 * Low-priority thread, started by its constructor, that wakes about every 100 ms while session.run
 * holds. If more than 1000 ms have passed since the last video time and packets have been counted,
 * it queues a video confirm carrying that count on dsqConfirm and resets the count and time. After
 * 5000 ms with no keyboard/mouse packet, it queues a 16-byte command 1024 on dsqInput.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;

class ApplianceSessionAVSP$ThreadDSSendHeartbeat extends Thread {

	private final ApplianceSessionAVSP session;

	ApplianceSessionAVSP$ThreadDSSendHeartbeat(ApplianceSessionAVSP session) {
		super("ThreadDSSendHeartbeat");
		this.session = session;
		setPriority(Thread.MIN_PRIORITY);
		start();
		return;
	}

	public void run() {
		do {
			if (!session.run)
				break;
			long currentTime = System.currentTimeMillis();
			// If the clock reads earlier than either timestamp, both are moved back just past
			// their thresholds (1001 and 5001 ms), so both intervals count as passed instead of
			// waiting for the clock to catch up.
			if (currentTime < session.lastVideoPacketReceivedTime
					|| currentTime < session.lastKMPacketSentTime) {
				Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", "SYSTEM TIME BUG HAS OCCURRED CurrentSystemTime:" //$NON-NLS-1$ //$NON-NLS-2$
						+ currentTime + " LastVideoPacketReceivedTime:" //$NON-NLS-1$
						+ session.lastVideoPacketReceivedTime
						+ " LastKMPacketSentTime:" + session.lastKMPacketSentTime); //$NON-NLS-1$
				session.setLastVideoPacketReceivedTime(currentTime - 1001L);
				session.setLastKMPacketSentTime(currentTime - 5001L);
			}
			if (currentTime - session.lastVideoPacketReceivedTime > 1000L) {
				if (session.getTotalVideoPacketsReceivedSinceLastConfirm() > 0) {
					try {
						DSData data = session.keyboardMouseRaw.getData();
						session.confirmDataReceived
								.setCmdVideoConfirm(
										data,
										(byte) session
												.getTotalVideoPacketsReceivedSinceLastConfirm());
						session.dsqConfirm.put(session.confirmDataReceived
								.getData());
						session
								.clearTotalVideoPacketsReceivedSinceLastConfirm();
						session.setLastVideoPacketReceivedTime(currentTime);
					}
					catch (IOException e) {
						Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", "(ThreadDSSendHeartbeat run) " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			if (currentTime - session.lastKMPacketSentTime > 5000L) {
				try {
					DSData data = session.keyboardMouseProcessed.getData();
					data.setUsedLength(16);
					PacketProtocolAVSP avspData = new PacketProtocolAVSP();
					avspData.setCommand(data, (short) 1024);
					session.dsqInput.put(avspData.getData());
				}
				catch (IOException e) {
					Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", "(ThreadDSSendHeartbeat run) " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			try {
				sleep(100L);
			}
			catch (InterruptedException e) {}
		} while (PanelToolbar.abortFlag == 0);
	}
}
