package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancePropertiesDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.List;

/**
 * An appliance (or a switch below it) as described by the appliance's discovery.xml, with the
 * adapters, switches, servers (devices) and actions found under it. Units that are not yet in the
 * database get a temporary negative ID, unique within the program, so adapters can refer to them
 * until the database assigns the real IDs.
 */
public class XmlDiscoveryInfo extends ApplianceInfo
{
	private static int nextTemporaryID = -1;

	public List adapters = new ArrayList();
	public List switches = new ArrayList();
	public List devices = new ArrayList();
	public List actions = new ArrayList();
	public List serverApplianceIndex = new ArrayList();

	private String defaultName;
	private String vendor = "";
	private String macAddr = "";
	private String subnetMask = "";
	private String gateway = "";
	private String supportedActions = "";

	static synchronized int nextTemporaryID()
	{
		return nextTemporaryID--;
	}

	/**
	 * @param defaultName the name the appliance reports as its default
	 * @param isAppliance true for the appliance itself, false for a switch below it (product -1)
	 */
	public XmlDiscoveryInfo(String defaultName, boolean isAppliance)
	{
		super(nextTemporaryID(), defaultName, "", isAppliance ? 0 : -1, "", "", "", "", 3, false);
		this.defaultName = defaultName;
	}

	/**
	 * An appliance of the database with the discovery properties stored for it.
	 */
	public XmlDiscoveryInfo(ApplianceInfo info)
	{
		super(info);
		int id = info.getID();
		try
		{
			defaultName = AppliancePropertiesDb.getStringValue(id, "defaultName", info.getName());
			vendor = AppliancePropertiesDb.getStringValue(id, "vendor", "");
			macAddr = AppliancePropertiesDb.getStringValue(id, "macAddress", "");
			subnetMask = AppliancePropertiesDb.getStringValue(id, "ipSubnet", "");
			gateway = AppliancePropertiesDb.getStringValue(id, "ipGateway", "");
			supportedActions = AppliancePropertiesDb.getStringValue(id, "supportedActions", "");
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError("XmlDiscoveryInfo", "Cannot read the properties of appliance " + id, e);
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

	public String getVendor()
	{
		return vendor;
	}

	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}

	public String getMacAddr()
	{
		return macAddr;
	}

	public void setMacAddr(String macAddr)
	{
		this.macAddr = macAddr;
	}

	public String getSubnetMask()
	{
		return subnetMask;
	}

	public void setSubnetMask(String subnetMask)
	{
		this.subnetMask = subnetMask;
	}

	public String getGateway()
	{
		return gateway;
	}

	public void setGateway(String gateway)
	{
		this.gateway = gateway;
	}

	public String getSupportedActions()
	{
		return supportedActions;
	}

	public void setSupportedActions(String supportedActions)
	{
		this.supportedActions = supportedActions;
	}

	/**
	 * An empty list of supported actions supports every action.
	 */
	public boolean isActionSupported(String tag)
	{
		return isActionSupported(supportedActions, tag);
	}

	/**
	 * True if the tag is in the comma or blank separated list, or if the list is empty.
	 */
	static boolean isActionSupported(String supportedActions, String tag)
	{
		if (supportedActions == null || supportedActions.trim().length() == 0)
		{
			return true;
		}
		String[] tags = supportedActions.trim().split("[,;\\s]+");
		for (int i = 0; i < tags.length; i++)
		{
			if (tags[i].equalsIgnoreCase(tag))
			{
				return true;
			}
		}
		return false;
	}

	public String toString()
	{
		return getName() + " [id=" + getID() + ", type=" + getType() + ", product=" + getProductID()
			+ ", address=" + getAddress() + ", adapters=" + adapters.size() + ", switches="
			+ switches.size() + ", devices=" + devices.size() + ", actions=" + actions.size() + "]";
	}
}
