/*
 * Drains the queue to packetIO on a priority-10 thread that the constructor starts itself, so
 * constructing the object begins the work. Each pass writes every queued DSData through
 * callWriteDSData and stamps the session's last send time. It then calls queue.waitForData before
 * rechecking isRunning. A failed write is logged, sets running to false for the session, and ends
 * the thread.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

class ApplianceSession$ThreadDSDataOutput extends Thread {

    ApplianceSession$DSQueue queue;
    ApplianceSession$DSPacketIO packetIO;
    private final ApplianceSession session;

    ApplianceSession$ThreadDSDataOutput(ApplianceSession applianceSession,
            ApplianceSession$DSQueue dsqueue,
            ApplianceSession$DSPacketIO dspacketio) {
        super("ThreadDSDataOutput");
        session = applianceSession;
        queue = dsqueue;
        packetIO = dspacketio;
        setPriority(10);
        // start() comes after the fields are assigned, so run never sees a null queue or packetIO.
        start();
    }

    public void run() {
        int count = 0;
        while (ApplianceSession.isRunning(session)) {
            try {
                // The inner loop empties the queue before waiting, so a burst of packets goes out
                // back to back.
                while (queue.hasData()) {
                    DSData dsdata = queue.getData();
                    ApplianceSession$DSPacketIO.callWriteDSData(packetIO, dsdata);
                    // Stores the time of the last send, which the heartbeat thread checks through
                    // getLastSendTime to see whether the link has been idle.
                    ApplianceSession.setLastSendTime(session, System.currentTimeMillis());
                    if (JFrameVirtualMedia.H)
                        break;
                }
                queue.waitForData();
                continue;
            } catch (Exception exception) {
                Trace
                        .logError("VirtualMedia",
                                (new StringBuffer())
                                        .append("(ThreadDSDataOutput run) ")
                                        .append(exception.getMessage())
                                        .toString(), exception);
                // A write error ends this thread and passes false through setRunning.
                ApplianceSession.setRunning(session, false);
            }
            break;
        }
    }

}
