/*
 * Waits up to about 2 seconds (20 sleeps of 100 ms) for the session to report running. While it
 * stays running, it calls findDriveChanges on the session's local drives, with its change
 * listeners, about every 10 seconds (100 sleeps of 100 ms). Sleeping in 100 ms steps lets the
 * thread notice a stopped session within one step instead of after the whole wait.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

class ApplianceSession$ThreadCheckLocalDrives extends Thread {

    private final ApplianceSession session;

    private ApplianceSession$ThreadCheckLocalDrives(ApplianceSession session) {
        this.session = session;
    }

    public void run() {

        boolean skip = JFrameVirtualMedia.H;
        for (int i = 20; !session.isSessionRunning() && i-- > 0;)
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                if (skip)
                    break;
            }

        Trace
                .logInfo("VirtualMedia",
                        "VirtualMedia.ApplianceSession.ThreadCheckLocalDrives starting");
        while (session.isSessionRunning()) {
            for (int j = 100; session.isSessionRunning() && j-- > 0;)
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    if (skip)
                        break;
                }

            // Checked again because the session may have stopped during the wait.
            if (session.isSessionRunning()) {
                Trace
                        .logInfo("VirtualMedia",
                                "VirtualMedia.ApplianceSession.ThreadCheckLocalDrives calling findDriveChanges");
                ApplianceSession.getLocalDrives(session).findDriveChanges(ApplianceSession.getLocalDriveChangeListeners(session));
            }
            if (skip)
                break;
        }
        Trace
                .logInfo("VirtualMedia",
                        "VirtualMedia.ApplianceSession.ThreadCheckLocalDrives leaving thread while loop");
    }

    /**
     * The second argument is not used; this constructor only forwards to the private one.
     */
    ApplianceSession$ThreadCheckLocalDrives(ApplianceSession applianceSession,
            ApplianceSession$1 applianceSession$1) {
        this(applianceSession);
    }
}
