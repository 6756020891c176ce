/*
 * RMI socket factory whose client sockets time out on reads; ShowDuplicateApp passes one set to 5
 * seconds when it creates or locates the registry.
 */
package com.valtarex.lib.gui;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 *
 * RMISocketFactory with timeout
 * Used to set timeout for RMI call
 */
class TimeoutFactory extends RMISocketFactory {

    private int timeoutSeconds;

    public TimeoutFactory(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public Socket createSocket(String host, int port) throws IOException {
        Socket s = getDefaultSocketFactory().createSocket(host, port);
        // Seconds become milliseconds for setSoTimeout, e.g. 5 gives 5000 ms; 0 means reads wait
        // indefinitely.
        s.setSoTimeout(timeoutSeconds * 1000);
        return s;
    }

    /**
     * Server sockets get no timeout, so only outgoing calls are limited.
     */
    public ServerSocket createServerSocket(int port) throws IOException {
        return getDefaultSocketFactory().createServerSocket(port);
    }

}
