package com.valtarex.avworks.explorer;

/**
 * The telnet launch settings edited by JPanelTelnetWidget: either the built-in client (with or
 * without its login window) or a user application with arguments.
 */
public class TelnetInfo
{
	public boolean builtIn;
	public boolean openWindowBeforeLogin;
	public String appPath = "";
	public String args = "";
	public boolean inWindow;

	/**
	 * The built-in client.
	 */
	public TelnetInfo(boolean openWindowBeforeLogin)
	{
		this.builtIn = true;
		this.openWindowBeforeLogin = openWindowBeforeLogin;
	}

	/**
	 * A user application.
	 */
	public TelnetInfo(String appPath, String args, boolean inWindow)
	{
		this.builtIn = false;
		this.appPath = appPath;
		this.args = args;
		this.inWindow = inWindow;
	}
}
