/*
 * NMM plugin for generic SNMP appliances owned by NMM id 1000000. newApplianceWizard opens
 * GenericAddApplianceWizard with this instance. discover reads sysObjectID and sysName over SNMP,
 * maps them to a product, filters the product and builds an unsaved ApplianceInfo. addAppliance
 * stores that info and broadcasts events. Creation, discovery and adding are gated by one static
 * flag shared by all instances, computed on first use and never recomputed. Actions and properties
 * go to helpers in AbstractNmmInterface and AppliancesDb, and connection paths are not supported.
 */
package com.valtarex.avworks.nmm.generic;

import com.valtarex.avworks.nmm.common.AbstractNmmInterface;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.SnmpHelper;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ActionItem;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.ConnectionPathInfo;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.Products;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.avworks.services.Unit;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.SnmpSessionInfo;
import com.valtarex.protocols.snmp.ThreadSnmpService;

import java.awt.Frame;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Vector;

public class GenericNmmInterface extends AbstractNmmInterface
{

	// cached result of genericAppliancesSupported()
	private static Boolean genericSupported = null;
	/**
	 * Registers the MIB-II definitions by class name so the "mib-2.system..." names used in
	 * discover can be resolved. If the class is missing, loading continues and the problem shows
	 * only in the log.
	 */
	static
	{
		try
		{
			// Load the generic mib
			Mib.register("com.valtarex.mibs.MibII");
		}
		catch ( ClassNotFoundException e )
		{
			Trace.logInfo("GenericNmmInterface:static initializer",
				"got ClassNotFoundException when trying to register Generic MIB");
			Trace
				.logInfo("GenericNmmInterface:static initializer",
					"Make sure the jar file for the MIB you are trying to register is in the CLASSPATH");
		}
	}

	/**
	 * Generic constructor.
	 * 
	 * @param nmmId
	 *                the NMM identifier
	 * @param parent
	 *                the parent for modal dialogs initiated
	 */
	public GenericNmmInterface(int nmmId, Frame parent)
	{
		// The parent frame is kept by the superclass; newApplianceWizard uses appFrame as the
		// wizard's owner.
		super(nmmId, parent);
		Trace.logInfo("Generic NMM", "GenericNmmInterface constructor");
	}

	/**
	 * {@inheritDoc}
	 */
	public void initialize()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean newApplianceWizard(int cmdFlags) throws ExceptionNotSupported,
		ExceptionRequestFailed
	{
		// cmdFlags is passed on as the wizard's productType, which selects the ProductsDb entry
		// the wizard shows.
		if ( !genericAppliancesSupported() )
		{
			Trace.logInfo("GenericNmmInterface",
				"Generic Appliances not supported, newApplianceWizard()");
			throw new ExceptionNotSupported();
		}
		return GenericAddApplianceWizard.showWizard(appFrame, cmdFlags, this);
	}

	/**
	 * {@inheritDoc}
	 */
	public ApplianceInfo discover(IpAddress address, HashMap values)
		throws ExceptionNoValue, ExceptionNotSupported
	{
		// Declared outside the try so the finally block can tell whether the SNMP service was
		// reached and must be shut down.
		ThreadSnmpService service = null;
		// A missing "SnmpCommunity" entry gives null, and that null is passed on to the session
		// unchanged.
		String community = (String) values.get("SnmpCommunity");
		Trace.logInfo("GenericNmmInterface", "discover(" + address.getString()
			+ ", " + community + ") Called");
		// Checked before the try, so ExceptionNotSupported reaches the caller rather than being
		// turned into ExceptionNoValue by the catch-all below.
		if ( !genericAppliancesSupported() )
		{
			Trace.logInfo("GenericNmmInterface",
				"Generic Appliances not supported, discover()");
			throw new ExceptionNotSupported();
		}
		try
		{
			InetAddress ip = InetAddress.getByName(address.getString());
			SnmpSessionInfo session = new SnmpSessionInfo(1,
				false, ip, null, community, 4000, 0);
			SnmpHelper helper = new SnmpHelper();
			service = ThreadSnmpService.getInstance();
			ThreadSnmpService.startup();
			// data[0] and data[1] are read by position, so this order must match the order of the
			// results. The length check below stops short replies.
			Object[] oids = new Object[] { "mib-2.system.sysObjectID.0",
				"mib-2.system.sysName.0" };
			InterfaceValueObject[] data = helper
				.getMibValues(service, session, oids, "");
			if ( data.length != oids.length )
			{
				Trace.logError("GenericNmmInterface", "Invalid data set returned");
				throw new ExceptionNoValue();
			}
			String sysObjectId = data[0].toString();
			String sysName = data[1].toString();
			Trace.logInfo("GenericNmmInterface", "sysObjectId[" + sysObjectId
				+ "]");
			Trace.logInfo("GenericNmmInterface", "sysName[" + sysName + "]");
			// check if device should be ignored.
			int productId = Products.getProductIDForSysObjectId(sysObjectId);
			if ( isProductTypeIgnored(String.valueOf(productId)) )
			{
				Trace.logInfo("GenericNmmInterface",
					"Unit found, but is of a type to be ignored");
				throw new ExceptionNoValue();
			}
			ProductInfo info = ProductsDb.getProductInfo(productId);
			//check for supported NMM
			if ( info.getNmmID() != 1000000 )
			{
				Trace.logInfo("GenericNmmInterface", "Product ID " + productId
					+ " not supported by " + "NMM ID#" + 1000000);
				throw new ExceptionNoValue();
			}
			//check to see if it can be added
			if ( !info.isAddAllowed() )
			{
				Trace.logInfo("GenericNmmInterface", "Product Type " + productId
					+ " does not support ADD.");
				throw new ExceptionNoValue();
			}
			//check to see if it's enabled
			if ( !info.isEnabled() )
			{
				Trace.logInfo("GenericNmmInterface", "Product Type " + productId
					+ " is not enabled.");
				throw new ExceptionNoValue();
			}
			// perform fall back naming
			if ( sysName == null || sysName.length() <= 0 )
			{
				Trace.logInfo("GenericNmmInterface", "SysName was blank");
				MacAddress mac = null;
				try
				{
					mac = helper.getMacAddress(service, session);
				}
				catch ( Exception e )
				{
					// no MAC address; fall back to the IP address below
				}
				if ( mac == null )
				{
					sysName = address.getString();
					// When flowCheck is nonzero, the default-name builder is called even though
					// mac is null here.
					if ( GenericAddApplianceWizard.flowCheck != 0 )
					{
						sysName = Unit.createDefaultApplianceName(info.getName(),
							mac);
					}
				}
				else
				{
					sysName = Unit.createDefaultApplianceName(info.getName(), mac);
				}
				Trace.logInfo("GenericNmmInterface", "Default SysName=" + sysName);
			}
			// Every path, including a non-blank sysName, goes through Unit.getUniqueName before
			// the ApplianceInfo is built.
			sysName = Unit.getUniqueName(sysName);
			Trace.logInfo("GenericNmmInterface", "Unique Name=" + sysName);
			// ID 0 marks an appliance that is not stored yet; addAppliance replaces it with the ID
			// from AppliancesDb.add.
			ApplianceInfo applianceInfo = new ApplianceInfo(0, sysName, info
				.getName(), productId, "", address.getString(), "", "", info
				.getNmmID(), true);
			return applianceInfo;
		}
		catch ( UnknownHostException e )
		{
			Trace.logError("GenericNmmInterface", "UnknownHost="
				+ address.getString());
			throw new ExceptionNoValue();
		}
		catch ( Exception e )
		{
			Trace.logInfo("GenericNmmInterface",
				"Unable to discover appliance[" + address.getString() + "]");
			throw new ExceptionNoValue();
		}
		finally {
			Trace.logInfo("GenericNmmInterface", "Finally Processing of discover()");
			if ( service != null ) {
				ThreadSnmpService.shutdown();
				service = null;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addAppliance(ApplianceInfo appliance)
		throws ExceptionNotSupported, ExceptionRequestFailed
	{
		if ( !genericAppliancesSupported() )
		{
			Trace.logInfo("GenericNmmInterface",
				"Generic Appliances not supported, addAppliance()");
			throw new ExceptionNotSupported();
		}
		// The stored ID is written back into the same object before the events fire, so listeners
		// receive the saved ID.
		int applianceID = AppliancesDb.add(appliance);
		appliance.setID(applianceID);
		AVWorksEventBroadcaster.fireDatabaseAppliancesAddedEvent(new UnitInfo[] { appliance });
		AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteAppliance(int applianceID, boolean deleteOffLine)
		throws ExceptionNotSupported, ExceptionNoValue, ExceptionRequestFailed
	{
		// The info is read before the delete so it can be passed to appendDeletedAppliances.
		int[] applianceIDs = { applianceID };
		ApplianceInfo info = AppliancesDb.getApplianceInfo(applianceID);
		AppliancesDb.delete(applianceIDs);
		AVWorksEventBroadcaster.appendDeletedAppliances(new UnitInfo[] { info });
	}

	/**
	 * {@inheritDoc}
	 */
	public ConnectionPathInfo[] getConnectionPaths(int unitID)
	{
		// Both overloads report no connection paths; setting or removing a path is refused with
		// ExceptionNotSupported.
		return new ConnectionPathInfo[0];
	}

	public ConnectionPathInfo[] getConnectionPaths(int unitID, boolean sync)
	{
		return new ConnectionPathInfo[0];
	}

	public void setConnectionPath(ConnectionPathInfo info, int unitID)
		throws ExceptionNotSupported
	{
		throw new ExceptionNotSupported();
	}

	public void removeConnectionPath(ConnectionPathInfo info, int unitID)
		throws ExceptionNotSupported
	{
		throw new ExceptionNotSupported();
	}

	/**
	 * {@inheritDoc}
	 */
	public ActionItem[] getActionItems(int unitID, String unitType)
		throws ExceptionNotSupported, ExceptionNoValue, ExceptionRequestFailed

	{
		// Unit types other than explorer types are rejected. Appliance types get appliance items,
		// plus device items when flowCheck is nonzero; other types get only device items.
		Vector actionItems = new Vector();
		if ( !isExplorerUnitType(unitType) )
		{
			Trace.logInfo("GenericNmmInterface",
				"ERROR : Invalid Unit Type passed [" + unitType + "]");
			throw new ExceptionRequestFailed();
		}
		Trace.logInfo("GenericNmmInterface", "getActionItems(" + unitID + ","
			+ unitType + ") Called");
		if ( isApplianceType(unitType) )
		{
			getActionItemsForAppliance(unitID, actionItems);
			if ( GenericAddApplianceWizard.flowCheck != 0 )
				getActionItemsForDevice(unitID, actionItems);
		}
		else
			getActionItemsForDevice(unitID, actionItems);
		// An empty result is reported as ExceptionNoValue, while the multi-unit overload returns
		// an empty array instead.
		if ( actionItems.size() == 0 )
		{
			Trace.logInfo("GenericNmmInterface",
				"NOTE : No actions found for specified unit");
			throw new ExceptionNoValue();
		}
		ActionItem[] items = new ActionItem[actionItems.size()];
		actionItems.copyInto(items);
		return items;
	}

	private void getActionItemsForAppliance(int applianceID, Vector actionItems)
		throws ExceptionRequestFailed
	{
		ApplianceInfo info = null;
		try
		{
			info = AppliancesDb.getApplianceInfo(applianceID);
			// Appliances owned by another NMM add nothing here, so getActionItems then throws
			// ExceptionNoValue for them. A lookup ExceptionNoValue becomes ExceptionRequestFailed.
			if ( info.getNmmID() == 1000000 )
				getCommonActionItems(info, nmmContext, -3, actionItems);
		}
		catch ( ExceptionRequestFailed failed )
		{
			Trace.logError("GenericNmmInterface",
				"Unable to get Appliance Information", failed);
			throw failed;
		}
		catch ( ExceptionNoValue noValue )
		{
			Trace.logError("GenericNmmInterface",
				"Unable to get Appliance Information", noValue);
			throw new ExceptionRequestFailed();
		}
	}

	private void getActionItemsForDevice(int unitID, Vector actionItems)
		throws ExceptionRequestFailed, ExceptionNoValue

	{
		// Device units use the "Device" type string with 0, while appliances use -3 in the
		// overload that takes the ApplianceInfo.
		getCommonActionItems(unitID, "Device", nmmContext, 0, actionItems);
	}

	/**
	 * {@inheritDoc}
	 * <P>
	 * Only a single unit is supported; for multiple units no actions are returned.
	 */
	public ActionItem[] getActionItems(int[] unitID, String unitType)
		throws ExceptionRequestFailed, ExceptionNoValue, ExceptionNotSupported
	{

		// Exactly one id is handled; an empty or longer array gives no actions rather than an
		// error.
		if ( unitID.length == 1 ) { return getActionItems(unitID[0], unitType); }
		Trace.logInfo("GenericNmmInterface",
			"NOTE :No actions supported for multiple units");
		return new ActionItem[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public void performAction(int unitID, String unitType, ActionItem actionItem)
		throws ExceptionNotSupported, ExceptionRequestFailed
	{
		Trace.logInfo("GenericNmmInterface", "performAction(" + unitID + ","
			+ unitType + "," + actionItem.getActionID() + ") Called");
		// performCommonAction decides whether the action ID is known; false becomes
		// ExceptionNotSupported.
		if ( !performCommonAction(unitID, unitType, actionItem.getActionID()) )
		{
			Trace.logInfo("GenericNmmInterface",
				"ERROR : Invalid action for generic appliance ["
					+ actionItem.getActionID() + "]");
			throw new ExceptionNotSupported();
		}
	}

	/**
	 * {@inheritDoc}
	 * <P>
	 * Only a single unit is supported.
	 */
	public void performAction(int[] unitID, String unitType, ActionItem actionItem)
		throws ExceptionNotSupported, ExceptionRequestFailed
	{
		// Multiple units, or none, are refused with ExceptionNotSupported, unlike getActionItems,
		// which returns an empty array.
		if ( unitID.length == 1 )
		{
			performAction(unitID[0], unitType, actionItem);
			return;
		}
		Trace.logInfo("GenericNmmInterface",
			"NOTE :No actions supported for multiple units");
		throw new ExceptionNotSupported();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isPropertySupported(int unitID, String unitType, String property)
		throws ExceptionNotSupported, ExceptionRequestFailed
	{
		// When check is 0, device properties resolve as: null is false, "Browser" is true, and
		// "Telnet" follows the TelnetFeature branding flag. When check is nonzero, the early
		// returns are skipped and every non-null device property falls through to false.
		int check = GenericAddApplianceWizard.flowCheck;
		if ( !isExplorerUnitType(unitType) )
		{
			Trace.logInfo("GenericNmmInterface",
				"ERROR : Invalid Unit Type passed [" + unitType + "]");
			throw new ExceptionRequestFailed();
		}
		Trace.logInfo("GenericNmmInterface", "isPropertySupported(" + unitID + ","
			+ unitType + "," + property + ") Called");
		if ( isApplianceType(unitType) )
			return isPropertySupportedByAppliance(unitID, property);
		else
		{
			if ( property == null )
			{
				Trace.logInfo("GenericNmmInterface",
					"Property Name is null, not supported");
				if ( check == 0 )
					return false;
			}
			if ( property.equals("Browser") )
			{
				Trace.logInfo("GenericNmmInterface", "Browser Property, supported");
				if ( check == 0 )
					return true;
			}
			if ( property.equals("Telnet") )
			{
				if ( AVWorksBranding.getBoolean("TelnetFeature", false) )
				{
					Trace.logInfo("GenericNmmInterface",
						"Telnet Property, supported");
					if ( check == 0 )
						return true;
				}
				Trace
					.logInfo("GenericNmmInterface",
						"Telnet Property, not supported, telnet feature not enabled");
				if ( check == 0 )
					return false;
			}
			Trace.logInfo("GenericNmmInterface", "Unknown property, not supported");
			return false;
		}
	}

	/**
	 * Only "Telnet", "TelnetRemovePort" and "Browser" are considered, and only for appliances
	 * owned by NMM 1000000. "Telnet" also needs the TelnetFeature flag. Example: a "Browser" query
	 * on such an appliance returns true, while the same query on another NMM's appliance returns
	 * false.
	 */
	private boolean isPropertySupportedByAppliance(int applianceID,
		String property) throws ExceptionNotSupported, ExceptionRequestFailed
	{
		if ( property.equals("Telnet")
			|| property.equals("TelnetRemovePort")
			|| property.equals("Browser") )
		{
			ApplianceInfo info = null;
			try
			{
				info = AppliancesDb.getApplianceInfo(applianceID);
				if ( info.getNmmID() == 1000000 )
				{
					if ( (!AVWorksBranding.getBoolean("TelnetFeature", false))
						&& property.equals("Telnet") )
					{
						Trace.logInfo("GenericNmmInterface", "Property ["
							+ property + "] not supported by Generic");
						return false;
					}
					Trace.logInfo("GenericNmmInterface", "Property [" + property
						+ "] supported by Generic");
					return true;
				}
			}
			catch ( ExceptionRequestFailed e )
			{
				Trace.logError("GenericNmmInterface",
					"Unable to get Appliance Information", e);
				throw e;
			}
			catch ( ExceptionNoValue e )
			{
				Trace.logError("GenericNmmInterface",
					"Unable to get Appliance Information", e);
				throw new ExceptionRequestFailed();
			}
		}
		Trace.logInfo("GenericNmmInterface", "Property [" + property
			+ "] not supported by Generic");
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isPropertySupported(String property)
	{
		// Unit-independent version of the same rule: "Telnet" follows the branding flag,
		// "TelnetRemovePort" and "Browser" are always supported, and anything else is not.
		if ( property.equals("Telnet") )
			return AVWorksBranding.getBoolean("TelnetFeature", false);
		else
			return property.equals("TelnetRemovePort")
				|| property.equals("Browser");
	}

	/**
	 * Support is taken from the enabled flag of the product entry looked up with
	 * Integer.MAX_VALUE. Any lookup failure counts as unsupported, and because the result is
	 * cached in a static field, that false stays in place for all instances until the class is
	 * reloaded.
	 */
	private boolean genericAppliancesSupported()
	{
		boolean holdVal = false;
		if ( genericSupported != null ) { return genericSupported.booleanValue(); }
		try
		{
			holdVal = ProductsDb.getProductInfo(Integer.MAX_VALUE)
				.isEnabled();
		}
		catch ( Exception e )
		{
			holdVal = false;
		}
		genericSupported = new Boolean(holdVal);
		return genericSupported.booleanValue();
	}
}
