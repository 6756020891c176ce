package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServerPropertiesDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/**
 * A server (device) as described by an appliance's discovery.xml.
 */
public class XmlDeviceInfo extends ServerInfo
{
	private String defaultName;
	private String connectionType = "";
	private String supportedActions = "";
	private boolean online = true;

	public XmlDeviceInfo(String defaultName)
	{
		super(XmlDiscoveryInfo.nextTemporaryID(), defaultName, AVWorksBranding.getServerName(true), "", -1);
		this.defaultName = defaultName;
	}

	/**
	 * A server of the database with the discovery properties stored for it.
	 */
	public XmlDeviceInfo(ServerInfo info)
	{
		super(info);
		int id = info.getID();
		try
		{
			defaultName = ServerPropertiesDb.getStringValue(id, "defaultName", info.getName());
			connectionType = ServerPropertiesDb.getStringValue(id, "connectiontype", "");
			supportedActions = ServerPropertiesDb.getStringValue(id, "supportedActions", "");
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError("XmlDeviceInfo", "Cannot read the properties of server " + id, e);
			if (defaultName == null)
			{
				defaultName = info.getName();
			}
		}
	}

	public String getDefaultName()
	{
		return defaultName;
	}

	public String getConnectionType()
	{
		return connectionType;
	}

	public void setConnectionType(String connectionType)
	{
		this.connectionType = connectionType;
	}

	public String getSupportedActions()
	{
		return supportedActions;
	}

	public void setSupportedActions(String supportedActions)
	{
		this.supportedActions = supportedActions;
	}

	public boolean isOnline()
	{
		return online;
	}

	public void setOnline(boolean online)
	{
		this.online = online;
	}

	/**
	 * An empty list of supported actions supports every action.
	 */
	public boolean isActionSupported(String tag)
	{
		return XmlDiscoveryInfo.isActionSupported(supportedActions, tag);
	}

	public String toString()
	{
		return getName() + " [id=" + getID() + ", connection=" + connectionType + "]";
	}
}
