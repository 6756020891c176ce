package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

/**
 * Reads DSData from packetIO and queues it, stopping when isRunning turns false or a read fails.
 */
class ApplianceSession$ThreadDSDataInput extends Thread {

    ApplianceSession$DSQueue queue;
    ApplianceSession$DSPacketIO packetIO;
    private final ApplianceSession session;

    ApplianceSession$ThreadDSDataInput(ApplianceSession applianceSession,
            ApplianceSession$DSQueue dsqueue,
            ApplianceSession$DSPacketIO dspacketio) {
        super("ThreadDSDataInput");
        session = applianceSession;
        queue = dsqueue;
        packetIO = dspacketio;
        // Maximum thread priority keeps incoming data from waiting behind other threads.
        setPriority(10);
        // The thread starts inside the constructor, so every field must be assigned before this
        // call.
        start();
    }

    public void run() {
        while (ApplianceSession.isRunning(session)) {
            try {
                DSData dsdata = packetIO.readDSData();
                if (dsdata != null) {
                    queue.put(dsdata);
                    if (!JFrameVirtualMedia.H)
                        continue;
                }
                // A null read means no data yet. The 10 ms pause stops the loop from spinning.
                try {
                    sleep(10L);
                    continue;
                } catch (InterruptedException e) {
                    continue;
                }
            } catch (Exception exception) {
                Trace
                        .logError("VirtualMedia",
                                (new StringBuffer())
                                        .append("(ThreadDSDataInput run) ")
                                        .append(exception.getMessage())
                                        .toString(), exception);
                // Any read error ends this thread and passes false through setRunning, which the
                // other threads check through isRunning.
                ApplianceSession.setRunning(session, false);
            }
            break;
        }
    }
}
