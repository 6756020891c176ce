package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.Products;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;

/**
 * What a discovery learned about an appliance: its identity (the sysObjectID read over ASMP or
 * the model type reported by AIDP), its name and its network settings.
 */
public class DiscoverInfo
{
	private String sysObjectId;
	private int modelType = -1;
	private String name;
	private MacAddress macAddress;
	private IpAddress ipAddress;
	private IpAddress subnetMask;
	private IpAddress gateway;

	/**
	 * From values read over SNMP.
	 */
	public DiscoverInfo(String sysObjectId, String name, MacAddress macAddress, IpAddress ipAddress,
		IpAddress subnetMask, IpAddress gateway)
	{
		this.sysObjectId = sysObjectId;
		this.name = name;
		this.macAddress = macAddress;
		this.ipAddress = ipAddress;
		this.subnetMask = subnetMask;
		this.gateway = gateway;
	}

	/**
	 * From an AIDP discover reply and the system name read separately.
	 */
	public DiscoverInfo(AidpDiscoverInfo aidpInfo, String name)
	{
		this.modelType = aidpInfo.getModel();
		this.name = name;
		this.macAddress = aidpInfo.getMacAddress();
		this.ipAddress = aidpInfo.getIpAddress();
		this.subnetMask = aidpInfo.getSubnetMask();
		this.gateway = aidpInfo.getGateway();
	}

	/**
	 * @return the product the appliance identifies as; Integer.MAX_VALUE for an unknown one
	 */
	public int getProductID()
	{
		if (sysObjectId != null)
		{
			return Products.getProductIDForSysObjectId(sysObjectId);
		}
		try
		{
			return Products.getProductIDForModelType(modelType);
		}
		catch (ExceptionNoValue e)
		{
			return Integer.MAX_VALUE;
		}
	}

	public String getSysObjectId()
	{
		return sysObjectId;
	}

	public String getName()
	{
		return name;
	}

	public MacAddress getMacAddress()
	{
		return macAddress;
	}

	public IpAddress getIpAddress()
	{
		return ipAddress;
	}

	public IpAddress getSubnetMask()
	{
		return subnetMask;
	}

	public IpAddress getGateway()
	{
		return gateway;
	}

	public String toString()
	{
		return name + " (" + ipAddress + ", product " + getProductID() + ")";
	}
}
