/*
 * Reader thread, started by its own constructor at half the maximum priority. While session.run
 * holds, it reads packets through packetIO and puts each one on the queue, sleeping 10 ms when no
 * packet comes back. Any exception ends the loop after the connection is terminated and the
 * properties GUI is updated.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

class ApplianceSessionAVSP$ThreadDSDataInput extends Thread {

	ApplianceSession$DSQueue queue;
	ApplianceSessionAVSP$DSPacketIO packetIO;
	private final ApplianceSessionAVSP session;

	ApplianceSessionAVSP$ThreadDSDataInput(ApplianceSessionAVSP session,
			ApplianceSession$DSQueue queue, ApplianceSessionAVSP$DSPacketIO packetIO) {
		super("ThreadDSDataInput"); //$NON-NLS-1$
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
				DSData data = packetIO.readDSData();

				if (data != null) {
					queue.put(data);
					if (PanelToolbar.abortFlag == 0)
						continue;
				}

				try {
					sleep(10L);
				}
				catch (InterruptedException e) {}
			}
			catch (Exception e) {
				// The error is logged only while session.run is true, so failures after it is
				// cleared are not logged.
				if (session.run) {
					Trace
							.logError(
									"VideoViewerTrace.ApplianceSessionAVSP", "(ThreadDSDataInput run) " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// With a listener, termination goes through it, and terminateSession is also
				// called only when PanelToolbar.abortFlag is nonzero. Without one,
				// terminateSession(false) is called directly.
				if (session.connectionListener != null) {
					session.connectionListener.terminate();
					if (PanelToolbar.abortFlag != 0)
						session.terminateSession(false);
				}
				else
					session.terminateSession(false);
				session.updatePropertiesGUIForAVSP();
				break;
			}
		} while (true);
	}
}
