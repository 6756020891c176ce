/*
 * Starts another video viewer by logging the start and then passing the stored argument array to
 * VirtualMedia.main.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

// Starts a new video viewer session
class ApplianceSession$SessionRunningCommunicator$VideoViewerTask implements Runnable {
	private final String[] args;
	private final ApplianceSession$SessionRunningCommunicator communicator;
    ApplianceSession$SessionRunningCommunicator$VideoViewerTask(ApplianceSession$SessionRunningCommunicator comm, String[] a) {
        communicator = comm;
    	// Keeps the caller's array reference, so run() passes the same array.
    	args = a;
    }

    public void run() {
		Trace.logInfo("VirtualMedia", "(ApplianceSessionAVSP.SessionRunningCommunicator) starting a new video viewer session");
        VirtualMedia.main(args);
    }
}
