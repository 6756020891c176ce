/*
 * Runs at the lowest priority and checks every 100 ms whether more than 10 seconds have passed
 * since the last send time. If they have, it builds a 12-byte packet with message type 1024 and
 * puts it on session.h. An IOException is logged and the loop goes on; only isRunning turning
 * false ends it.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;

class ApplianceSession$ThreadDSSendHeartbeat extends Thread {

    private final ApplianceSession session;

    ApplianceSession$ThreadDSSendHeartbeat(ApplianceSession applianceSession) {
        super("ThreadDSSendHeartbeat");
        session = applianceSession;
        setPriority(1);
        start();
    }

    public void run() {
        while (ApplianceSession.isRunning(session)) {
            // The comparison is strict: with the last send at 0 ms, a check at 10000 ms sends
            // nothing and one at 10050 ms sends.
            if (System.currentTimeMillis() - ApplianceSession.getLastSendTime(session) > 10000L) {
                try {
                    DSData dsdata = session.d.getData();
                    dsdata.setUsedLength(12);
                    PacketAVMP packetavmp = new PacketAVMP(dsdata);
                    packetavmp.setMessageType(1024, 12);
                    session.h.put(packetavmp.getData());
                    Trace.logInfo("VirtualMedia",
                            "(ThreadDSSendHeartbeat run) heartbeat sent");
                } catch (IOException ioexception) {
                    Trace
                            .logError("VirtualMedia",
                                    (new StringBuffer())
                                            .append(
                                                    "(ThreadDSSendHeartbeat run) ")
                                            .append(ioexception.getMessage())
                                            .toString(), ioexception);
                }
            }
            try {
                // The 100 ms sleep keeps the loop from spinning and bounds how late a heartbeat or
                // a stop is noticed.
                sleep(100L);
                if (!JFrameVirtualMedia.H)
                    continue;
            } catch (InterruptedException e) {
                if (!JFrameVirtualMedia.H)
                    continue;
            }
            break;
        }
    }
}
