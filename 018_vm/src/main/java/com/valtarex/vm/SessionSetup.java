/*
 * Holds session setup values in package-private fields that have no setters and are read through
 * getters.
 */
package com.valtarex.vm;

/**
	The session setup message from the server.
*/
public class SessionSetup {
	
	public SessionSetup() {
	}

	public int getVersion() {
		// Major goes to the high byte and minor to the low byte, e.g. 2 and 5 give 0x0205.
		return (((versionMajor << 8) & 0xFF00) | (versionMinor & 0x00FF));
	}

	public int getConnectionCapabilities() {
		return (connectionCapabilities);
	}

	public short getTcpPort() {
		return (tcpPort);
	}

	public byte[] getRandomAuth() {
		return (randomAuth);
	}

	byte versionMajor;
	byte versionMinor;
	int connectionCapabilities;
	short tcpPort;
	byte[] randomAuth;
};
