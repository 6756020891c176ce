package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.InterfaceInfo;

/**
 * An adapter (interface) of an appliance or switch as described by discovery.xml: connection
 * type 1 connects it to a server, type 2 to a switch.
 */
public class XmlAdapterInfo extends InterfaceInfo
{
	private String type = "";
	private boolean online = true;

	/**
	 * An adapter of the appliance or switch with the given ID, not yet connected.
	 */
	public XmlAdapterInfo(int parentId)
	{
		super(0, parentId, 0, "", 0, 0);
	}

	/**
	 * The channel of a switch that a server is connected to.
	 */
	public XmlAdapterInfo(int switchId, int port, int deviceId)
	{
		super(0, switchId, port, "", 1, deviceId);
	}

	/**
	 * An interface of the database.
	 */
	public XmlAdapterInfo(InterfaceInfo info)
	{
		super(info);
	}

	public void setName(String name)
	{
		super.setName(name);
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = (type != null) ? type : "";
	}

	public boolean isOnline()
	{
		return online;
	}

	public void setOnline(boolean online)
	{
		this.online = online;
	}

	public String toString()
	{
		return getName() + " [appliance=" + getApplianceID() + ", port=" + getPortNum() + ", conn="
			+ getConnType() + "/" + getConnID() + "]";
	}
}
