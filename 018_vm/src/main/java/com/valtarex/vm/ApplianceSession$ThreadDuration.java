/*
 * About once a second (10 sleeps of 100 ms), while the session is running, adds one to the element
 * of session.A indexed by the mapping of each local drive that reports isMapped. Each increment
 * happens under the session's duration lock. A NullPointerException for a drive is swallowed.
 */
package com.valtarex.vm;

class ApplianceSession$ThreadDuration extends Thread {

    private final ApplianceSession session;

    private ApplianceSession$ThreadDuration(ApplianceSession session) {
        this.session = session;
    }

    public void run() {

        boolean skip = JFrameVirtualMedia.H;
        while (session.isSessionRunning()) {
            for (int i = 10; session.isSessionRunning() && i-- > 0;)
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    if (skip)
                        break;
                }

            if (session.isSessionRunning()) {
                // The drive count is read on each pass, so the loop follows drives added or
                // removed during the scan.
                for (int n = 0; n < ApplianceSession.getLocalDrives(session)
                        .getNumberLocalDrives();) {
                    try {
                        if (ApplianceSession.getLocalDrives(session).getLocalDrive(n).isMapped())
                            synchronized (ApplianceSession.getDurationLock(session)) {
                                int mapping = ApplianceSession.getLocalDrives(session).getLocalDrive(n)
                                        .getMapping();
                                session.A[mapping]++;
                            }
                    } catch (NullPointerException e) {
                    }
                    // The index advances after the try, so a drive that throws is skipped rather
                    // than retried forever.
                    n++;
                    if (skip)
                        break;
                }
            }
            if (skip)
                break;
        }
    }

    ApplianceSession$ThreadDuration(ApplianceSession applianceSession,
            ApplianceSession$1 applianceSession$1) {
        this(applianceSession);
    }
}
