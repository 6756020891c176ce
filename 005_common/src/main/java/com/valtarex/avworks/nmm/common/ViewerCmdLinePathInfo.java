package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.AVWorksBranding;

/**
 * Holds the target of a video viewer session and builds the "path=" command-line argument from it.
 */
public class ViewerCmdLinePathInfo
{
	private String serverName;
	private boolean usingCacheCred = false;
	private boolean encrypted = false;
	private int applianceID;
	private String ipAddress;
	private String port;
	private String ripID;
	private String channel;
	private int deviceID;
	private int loginTimeout = 0;

	public ViewerCmdLinePathInfo(int newApplianceID, String newIpAddress, String newPort, String newRipID,
		String newChannel, int newDeviceID, String newServerName, boolean newUsingCacheCred, boolean newEncrypted)
	{
		applianceID = newApplianceID;
		ipAddress = newIpAddress;
		port = newPort;
		ripID = newRipID;
		channel = newChannel;
		deviceID = newDeviceID;
		serverName = newServerName;
		usingCacheCred = newUsingCacheCred;
		encrypted = newEncrypted;
	}

	public int getApplianceID()
	{
		return applianceID;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public String getPort()
	{
		return port;
	}

	public String getRipID()
	{
		return ripID;
	}

	public String getChannel()
	{
		return channel;
	}

	public void setChannel(String newChannel)
	{
		channel = newChannel;
	}

	public int getDeviceID()
	{
		return deviceID;
	}

	public void setDeviceID(int newDeviceID)
	{
		deviceID = newDeviceID;
	}

	public int getLoginTimeout()
	{
		return loginTimeout;
	}

	public void setLoginTimeout(int newTimeout)
	{
		loginTimeout = newTimeout;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String newServerName)
	{
		serverName = newServerName;
	}

	public boolean isUsingCacheCred()
	{
		return usingCacheCred;
	}

	/**
	 * Builds "path=a:ip[,p:port][,r:rip][,c:channel],d:device[,s:"name"],e:0|1[,ucc:0|1],l:timeout".
	 * Non-digit prefixes of the port and channel are dropped; a port or channel without digits
	 * is left out.
	 */
	public String createPathArgument()
	{
		String newArgString = "path=a:" + ipAddress;
		for (int j = 0; j < port.length(); j++)
		{
			if (Character.isDigit(port.charAt(j)))
			{
				newArgString += ",p:" + port.substring(j);
				break;
			}
		}

		if (ripID.length() > 0)
		{
			newArgString += ",r:" + ripID;
		}

		for (int j = 0; j < channel.length(); j++)
		{
			if (Character.isDigit(channel.charAt(j)))
			{
				newArgString += ",c:" + channel.substring(j);
				break;
			}
		}

		// the device id
		newArgString += ",d:" + deviceID;

		// the server name (KVM name)
		if (serverName.length() > 0)
		{
			newArgString += ",s:" + "\"" + serverName + "\"";
		}

		// encrypted or not
		newArgString += encrypted ? ",e:1" : ",e:0";

		// cache credential
		if (AVWorksBranding.isCacheCredSupported())
		{
			newArgString += usingCacheCred ? ",ucc:1" : ",ucc:0";
		}

		// timeout
		newArgString += ",l:" + String.valueOf(loginTimeout);
		return newArgString;
	}
}
