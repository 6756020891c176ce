/*
 * Holds session setup fields and returns them, packing the two version bytes into one int.
 */
package com.valtarex.video;

public class ApcpSessionSetup {
    byte majorVersion;
    byte minorVersion;
    int connectionCapabilities;
    short tcpPort;
    byte[] randomAuth;

    /**
     * Major 2, minor 1 gives 0x0201.
     */
    public int getVersion() {
	return (((majorVersion << 8) & 0xff00) | (minorVersion & 0xff));
    }

    public int getConnectionCapabilities() {
	return connectionCapabilities;
    }

    public short getTcpPort() {
	return tcpPort;
    }

    public byte[] getRandomAuth() {
	return randomAuth;
    }
}
