package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ActionItem;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.TelnetHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.Frame;
import java.util.Vector;

/**
 * Base of the NMM plug-ins: the NMM ID, the main window, the list of product types to ignore,
 * and the actions every unit offers (browse, telnet, scan of several servers).
 */
public abstract class AbstractNmmInterface implements InterfaceAVWorksNMM
{
	/** Unit types the Explorer passes. */
	public static final String APPLIANCE_TYPE = "Appliance";
	public static final String DEVICE_TYPE = "Device";

	/** Common action IDs. */
	public static final int ACTION_BROWSE = -2;
	public static final int ACTION_TELNET = -3;
	public static final int ACTION_SCAN = -4;

	/** Message arguments for a request that timed out: the branded appliance name. */
	protected static Object[] requestTimedOutArgs = { AVWorksBranding.getApplianceName(true) };

	/** The ID of this NMM, passed on to the action items it creates. */
	protected int nmmContext;

	/** The main window, parent of the windows the NMM opens; may be null. */
	protected Frame appFrame;

	private String[] ignoredProductTypes = new String[0];

	public AbstractNmmInterface(int id, Frame frame)
	{
		this.nmmContext = id;
		this.appFrame = frame;
	}

	public int getID()
	{
		return nmmContext;
	}

	/**
	 * Sets the product types (as numbers in text) whose appliances are neither discovered nor
	 * added.
	 */
	public void setIgnoredApplianceList(String[] productTypes) throws ExceptionNotSupported
	{
		ignoredProductTypes = (productTypes == null) ? new String[0] : productTypes.clone();
	}

	public boolean isProductTypeIgnored(String productType)
	{
		for (int i = 0; i < ignoredProductTypes.length; i++)
		{
			if (ignoredProductTypes[i].equals(productType))
			{
				return true;
			}
		}
		return false;
	}

	protected boolean isExplorerUnitType(String unitType)
	{
		return APPLIANCE_TYPE.equals(unitType) || DEVICE_TYPE.equals(unitType);
	}

	protected boolean isApplianceType(String unitType)
	{
		return APPLIANCE_TYPE.equals(unitType);
	}

	/**
	 * Adds the common actions of an appliance: browse if it has a browser URL, telnet if the
	 * telnet feature is branded in.
	 *
	 * @param primaryActionID the action that is the appliance's default action
	 */
	protected void getCommonActionItems(ApplianceInfo info, int nmmID, int primaryActionID, Vector items)
		throws ExceptionRequestFailed
	{
		addCommonActionItems(AppliancesDb.getBrowserUrl(info.getID()), nmmID, primaryActionID, items);
	}

	/**
	 * Adds the common actions of a unit.
	 */
	protected void getCommonActionItems(int unitID, String unitType, int nmmID, int primaryActionID, Vector items)
		throws ExceptionRequestFailed, ExceptionNoValue
	{
		String browserURL;
		if (isApplianceType(unitType))
		{
			browserURL = AppliancesDb.getBrowserUrl(unitID);
		}
		else
		{
			browserURL = ServersDb.getBrowserUrl(unitID);
		}
		addCommonActionItems(browserURL, nmmID, primaryActionID, items);
	}

	private void addCommonActionItems(String browserURL, int nmmID, int primaryActionID, Vector items)
		throws ExceptionRequestFailed
	{
		try
		{
			if (browserURL != null && browserURL.length() > 0)
			{
				items.add(new ActionItem(ACTION_BROWSE, nmmID, primaryActionID == ACTION_BROWSE));
			}
			if (AVWorksBranding.getBoolean("TelnetFeature", false))
			{
				items.add(new ActionItem(ACTION_TELNET, nmmID, primaryActionID == ACTION_TELNET));
			}
		}
		catch (ExceptionConstructorFailed e)
		{
			Trace.logError("AbstractNmmInterface", "Unable to construct action item", e);
			throw new ExceptionRequestFailed(e);
		}
	}

	/**
	 * Actions for several selected units: scan, when every selected server is connected to an
	 * appliance of this NMM; none for appliances.
	 */
	protected ActionItem[] getScanActionsItems(int[] unitIDs, String unitType, int nmmID)
		throws ExceptionNotSupported, ExceptionNoValue, ExceptionRequestFailed
	{
		if (!isExplorerUnitType(unitType))
		{
			Trace.logInfo("AbstractNmmInterface", "ERROR : Invalid Unit Type passed [" + unitType + "]");
			throw new ExceptionRequestFailed();
		}
		if (isApplianceType(unitType))
		{
			return new ActionItem[0];
		}
		for (int i = 0; i < unitIDs.length; i++)
		{
			ViewerCmdLinePathInfo[] paths = ViewerCmdLineHelper.getCmdLinePathInfo(unitIDs[i]);
			boolean connected = false;
			for (int j = 0; j < paths.length && !connected; j++)
			{
				connected = AppliancesDb.getApplianceInfo(paths[j].getApplianceID()).getNmmID() == nmmID;
			}
			if (!connected)
			{
				return new ActionItem[0];
			}
		}
		try
		{
			return new ActionItem[] { new ActionItem(ACTION_SCAN, nmmID, true) };
		}
		catch (ExceptionConstructorFailed e)
		{
			throw new ExceptionRequestFailed(e);
		}
	}

	/**
	 * Performs a common action.
	 *
	 * @return false if the action is not a common one
	 */
	protected boolean performCommonAction(int unitID, String unitType, int actionID) throws ExceptionRequestFailed
	{
		try
		{
			switch (actionID)
			{
				case ACTION_BROWSE:
					new BrowserHelper(appFrame, unitID, unitType).launchBrowser();
					return true;
				case ACTION_TELNET:
					new TelnetHelper(appFrame, String.valueOf(unitID), unitType, null).launchViewer(true);
					return true;
				default:
					return false;
			}
		}
		catch (ExceptionConstructorFailed e)
		{
			Trace.logError("AbstractNmmInterface", "Unable to perform action " + actionID + " on " + unitType + " " + unitID, e);
			throw new ExceptionRequestFailed(e);
		}
	}
}
