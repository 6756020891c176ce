/*
 * Plain holder of connection settings with defaults: empty strings, null paths and addresses,
 * auto-connect and enabled on, other flags off, port and timeout 0.
 */
package com.valtarex.vm;

public class SessionParameters {

	String server = "";
	String user = "";
	String password = "";
	String domain = "";
	DSPath [] paths = null;
	String mountPoint = "";
	String label = "";
	String [] addresses = null;
	String[] serverNames = { "SERVER NAME GOES HERE" };
	boolean secure = false;
	boolean autoConnect = true;
	boolean readOnly = false;
	boolean verbose = false;
	boolean enabled = true;
	int port = 0;
	int timeout = 0;
	String name = "";
	String description = "";
	String path = "";

	
	
	
}
