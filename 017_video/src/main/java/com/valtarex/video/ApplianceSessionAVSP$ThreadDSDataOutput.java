/*
 * Writer thread, started by its constructor at half the maximum priority. It drains every queued
 * buffer through packetIO.writeDSData, which recycles each one, then blocks in waitForData until
 * more arrive. On any exception it logs, notifies the listener if present, terminates the session
 * and updates the properties GUI.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

class ApplianceSessionAVSP$ThreadDSDataOutput extends Thread {

	ApplianceSession$DSQueue queue;
	ApplianceSessionAVSP$DSPacketIO packetIO;
	private final ApplianceSessionAVSP session;

	ApplianceSessionAVSP$ThreadDSDataOutput(ApplianceSessionAVSP session,
			ApplianceSession$DSQueue queue, ApplianceSessionAVSP$DSPacketIO packetIO) {
		super("ThreadDSDataOutput"); //$NON-NLS-1$
		this.session = session;
		this.queue = queue;
		this.packetIO = packetIO;
		setPriority(Thread.MAX_PRIORITY / 2);
		start();
		return;
	}

	public void run() {
		do {
			if (!session.run)
				break;

			try {
				// If PanelToolbar.abortFlag is nonzero, draining stops after one write.
				do {
					if (!queue.hasData())
						break;
					DSData data = queue.getData();
					packetIO.writeDSData(data);
				} while (PanelToolbar.abortFlag == 0);

				queue.waitForData();
			}
			catch (Exception e) {
				Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", "(ThreadDSDataOutput run) " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
				if (session.connectionListener != null)
					session.connectionListener.terminate();
				session.terminateSession(false);
				session.updatePropertiesGUIForAVSP();
				break;
			}
		} while (true);
	}
}
