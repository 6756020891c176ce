package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * Listens on a loopback UDP port for launch requests and answers each one before starting a worker
 * thread for it. The loop runs only while the collection returned by getSessions is non-empty.
 */
class ApplianceSession$SessionRunningCommunicator extends Thread {

    private final ApplianceSession session;

    /**
     * Does not start the thread; the caller must call start() for run to execute.
     */
    ApplianceSession$SessionRunningCommunicator(ApplianceSession session) {
        this.session = session;
    }

    public void run() {

        boolean skip = JFrameVirtualMedia.H;
        try {
            InetAddress inetaddress = InetAddress.getByName("127.0.0.1");
            InetSocketAddress inetsocketaddress = new InetSocketAddress(
                    inetaddress, 63501);
            DatagramSocket datagramsocket = new DatagramSocket(
                    inetsocketaddress);
            Trace
                    .logInfo(
                            "VirtualMedia",
                            (new StringBuffer())
                                    .append(
                                            "(ApplianceSession.SessionRunningCommunicator) socket receive buffer size=")
                                    .append(
                                            datagramsocket
                                                    .getReceiveBufferSize())
                                    .toString());
            datagramsocket.setReuseAddress(true);
            // Without this timeout, receive would block until a datagram came, and the loop would
            // never see the session collection become empty; each timeout lands in the
            // SocketTimeoutException handler and the loop tries again.
            datagramsocket.setSoTimeout(100);
            // A datagram longer than 1000 bytes is cut to the buffer size, and this one packet
            // object is reused for every receive.
            byte abyte0[] = new byte[1000];
            DatagramPacket datagrampacket = new DatagramPacket(abyte0,
                    abyte0.length);
            while (ApplianceSession.getSessions().size() > 0) {
                try {
                    datagramsocket.receive(datagrampacket);
                    // Only the received byte count is decoded, using the platform default charset,
                    // so bytes left over from a longer earlier datagram are not read.
                    String s = new String(abyte0, 0, datagrampacket.getLength());
                    Trace
                            .logInfo(
                                    "VirtualMedia",
                                    (new StringBuffer())
                                            .append(
                                                    "(ApplianceSession.SessionRunningCommunicator) socket received data szRecv=")
                                            .append(s).toString());
                    if (s.startsWith("VIRTUALMEDIA LAUNCH SESSION ")) {
                        Trace
                                .logInfo(
                                        "VirtualMedia",
                                        (new StringBuffer())
                                                .append(
                                                        "(ApplianceSession.SessionRunningCommunicator) szRecv == SESSION_RUNNING_LAUNCH_SESSION + deviceID szRecv=")
                                                .append(s).toString());
                        // The prefix is 28 characters, so "VIRTUALMEDIA LAUNCH SESSION a\nb"
                        // leaves "a\nb", which the split below turns into {"a", "b"}.
                        String s1 = s
                                .substring("VIRTUALMEDIA LAUNCH SESSION "
                                        .length());
                        Trace
                                .logInfo(
                                        "VirtualMedia",
                                        (new StringBuffer())
                                                .append(
                                                        "(ApplianceSession.SessionRunningCommunicator) szCommandLine=")
                                                .append(s1).toString());
                        String as[] = s1.split(new String(new char[] { '\n' }));
                        String s4 = "tdid=";
                        for (int i = 0; i < as.length; i++) {
                            if (as[i].startsWith(s4))
                                as[i].substring(s4.length());
                            if (skip)
                                break;
                        }

                        String s3 = "VIRTUALMEDIA SESSION LAUNCHING";
                        // The reply goes to the socket address the request came from; its length
                        // is the character count, which matches the byte count only while the text
                        // stays single-byte in the default charset.
                        DatagramPacket datagrampacket1 = new DatagramPacket(s3
                                .getBytes(), s3.length(), datagrampacket
                                .getSocketAddress());
                        datagramsocket.send(datagrampacket1);
                        boolean flag = true;
                        if (flag) {
                            // Each launch request gets its own thread, so a slow task does not
                            // hold up later datagrams.
                            Thread t = new Thread(
                                    new ApplianceSession$SessionRunningCommunicator$VideoViewerTask(
                                            this, as));
                            t.start();
                        }
                        if (!skip)
                            continue;
                    }
                    Trace
                            .logInfo("VirtualMedia",
                                    "(ApplianceSessionAVSP.SessionRunningCommunicator) unknown szRecv");
                } catch (SocketTimeoutException e) {
                    if (skip)
                        break;
                }
            }
            datagramsocket.close();
        } catch (Exception exception) {
            // Any other failure, such as the port already being bound, is logged and ends the
            // thread.
            Trace
                    .logError("VirtualMedia", exception.getMessage(), exception);
        }
    }
}
