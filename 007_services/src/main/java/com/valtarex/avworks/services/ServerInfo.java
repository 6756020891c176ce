/*
 * Describes a server unit on top of UnitInfo, keeping its telnet settings and appliance index as
 * rows in ServerPropertiesDb keyed by the unit's ID rather than in fields. Each getter reads one
 * key and catches ExceptionRequestFailed. It logs the failure and returns a fixed default, so
 * callers never see database failures on reads. Each setter passes its value straight through and
 * lets ExceptionRequestFailed propagate. Property support is decided by asking the NMMs from NmmDb
 * in turn. The appliance index is the one value also held in memory, cached after the first
 * non-negative read or write.
 */
package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Iterator;

/****************************************************************************/
/****************************************************************************/

/**
 *
 * <P><PRE>
 *
 *  The ServerInfo class provides information about a Server unit.
 *
 ****************************************************************************
 <p>
 *
 *
 *   Constructor Summary
 *
 *  public ServerInfo(int ID, String name, String type, String address, int applianceID)
 *
 *  public ServerInfo(ServerInfo sourceServerInfo)
 *
 *
 ****************************************************************************
 <p>
 *
 *
 *   Methods Summary
 *
 *  public boolean isAppliance()
 *
 *  protected String getDefaultIcon()
 *
 *  public void setType(String type)
 *
 *  public boolean isPropertySupported(String property)
 *
 *  public String getAddress()
 *  public void setAddress(String address)
 *
 *  public int getTelnetPort()
 *  public void setTelnetPort(int port)
 *
 *  public boolean getUseDefaultTelnet()
 *  public void setUseDefaultTelnet(boolean)
 *
 *  public boolean getUseBuiltinTelnet()
 *  public void setUseBuiltinTelnet(boolean)
 *
 *  public boolean getTelnetLoginWindow()
 *  public void setTelnetLoginWindow(boolean)
 *
 *  public String getTelnetApplicationPath()
 *  public void setTelnetApplicationPath(String)
 *
 *  public String getTelnetCommandLineArgs()
 *  public void setTelnetCommandLineArgs(String)
 *
 *  public boolean getTelnetLaunchCommandWindow()
 *  public void setTelnetLaunchCommandWindow(boolean)
*/

public class ServerInfo extends UnitInfo implements CommonDatabasePropertyKeys
{
	// Cached appliance index, -1 while unknown
	private int applianceIndex = -1;

	/*******************************************************************************/
	/*******************************************************************************/

	/**
	 * Constructs a ServerInfo object.
	 *
	 * @param id The unit's ID in the Database.
	 * @param name The name of the unit
	 * @param type The type of unit
	 * @param address The IP address or URL or the unit
	 * @param applianceID	The appliance index of this server
	 */
	public ServerInfo(int id, final String name, final String type, final String address, int applianceID)
	{
		// The address goes to UnitInfo here, but getAddress below reads the TELNET_IP property
		// instead, so the two only agree after setAddress has written both.
		super(id, name, type, address,  "");
		// A negative applianceID leaves the cache marked unknown, so getApplianceIndex will look
		// the index up in the database.
		applianceIndex = applianceID;
	}

	/*******************************************************************************/
	/*******************************************************************************/
	/*   Constructor                                                               */
	/*                                                                             */
	/*******************************************************************************/
	/* Create a ServerInfo object with the characteristic values of the source I/P */
	/*******************************************************************************/
	public ServerInfo(ServerInfo sourceServerInfo)
	{
		// The copy starts with applianceIndex at -1, so its first getApplianceIndex call reads
		// from the database instead of reusing the source's cached value.
		super(sourceServerInfo, "/com/valtarex/avworks/explorer/defaultserver16.gif");

	}

	public boolean isAppliance()
	{
		return false;
	}


	/*******************************************************************************/
	/*   getDefaultIcon                                                            */
	/*                                                                             */
	/*******************************************************************************/

	protected String getDefaultIcon()
	{
		// Same resource path the copy constructor hands to UnitInfo; keep the two in step if the
		// icon changes.
		return "/com/valtarex/avworks/explorer/defaultserver16.gif";
	}

	/*******************************************************************************/
	/*   setType                                                                   */
	/*                                                                             */
	/*******************************************************************************/

	public void setType(String strType)
	{
		doSetType(strType);
	}

	/*******************************************************************************/
	/*   isPropertySupported                                                       */
	/*                                                                             */
	/*******************************************************************************/
	public boolean isPropertySupported(String property)
	{

		// Returns true as soon as one NMM reports the property for this unit's ID in the "Device"
		// category. Returns false when none does, when there are no NMMs, or when the iterator is
		// null.
		Iterator iterator = NmmDb.iterateNmms();
		if ( iterator == null )
		{
			Trace.logError("ServerInfo.isPropertySupported", "Null Iterator of NMMs returned");
			return false;
		}

		while (iterator.hasNext())
		{
			InterfaceAVWorksNMM nmm = (InterfaceAVWorksNMM)iterator.next();

			// A failing NMM is logged and the search moves on to the next one instead of aborting
			// the whole check.
			try {
				if ((nmm.isPropertySupported( this.getID(), "Device", property))) return true;
			}
			catch(Exception e) {Trace.logInfo("ServerInfo.isPropertySupported", "Exception " + e.toString()); }

			if (AVWorksBranding.debugBreak) break;
		}
		return false;
	}


	/*******************************************************************************/
	/*  getAddress                                                                 */
	/*                                                                             */
	/*******************************************************************************/
	public String getAddress()
	{
		// An absent TELNET_IP property yields the empty string, and a failed request is logged and
		// also yields the empty string.
		String address = "";
		try {
			address = ServerPropertiesDb.getStringValue(this.getID(), "TELNET_IP", "");
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo("ServerInfo.getAddress", e.getMessage() + ": returning ''");
		}
		return address;
	}

	/*******************************************************************************/
	/*setAddress                                                                   */
	/*                                                                             */
	/*******************************************************************************/
	public void setAddress(String strAddress) throws ExceptionRequestFailed
	{

		// super.setAddress has already run when the TELNET_IP write happens, so a database failure
		// here leaves the two addresses different.
		super.setAddress(strAddress);

		// store the address as the server's TELNET_IP property
		ServerPropertiesDb.setValue(this.getID(), "TELNET_IP", strAddress);
	}

	/*******************************************************************************/
	/*  getTelnetPort                                                              */
	/*                                                                             */
	/*******************************************************************************/
	public int getTelnetPort()
	{
		// 0 serves as the no-port value: it is returned when TELNET_PORT is absent, when it is not
		// a number, or when the request fails.
		int port = 0;
		try {
			port = ServerPropertiesDb.getIntegerValue(this.getID(), "TELNET_PORT", 0);
		}
		catch (NumberFormatException e) {
			Trace.logInfo("ServerInfo.getTelnetPort", "found bogus port# " + e.getMessage() + ": returning 0");
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo("ServerInfo.getTelnetPort", e.getMessage() + ": returning 0");
		}
		return port;
	}

	/*******************************************************************************/
	/*  setTelnetPort                                                              */
	/*                                                                             */
	/*******************************************************************************/

	public void setTelnetPort(int port) throws ExceptionRequestFailed
	{
		// A port of 0 deletes the TELNET_PORT row instead of storing "0", matching the 0 default
		// in getTelnetPort. removeValue throws when no row was deleted, so clearing a port that
		// was never set raises ExceptionRequestFailed.
		if (port==0)
		{
			ServerPropertiesDb.removeValue(this.getID(), "TELNET_PORT");
			if (!AVWorksBranding.debugBreak) return;
		}

		ServerPropertiesDb.setValue(this.getID(), "TELNET_PORT", port);
	}

	/*******************************************************************************/
	/*******************************************************************************/

	public boolean getUseDefaultTelnet()
	{
		// A missing property and a failed request both mean true, so a new server uses the default
		// telnet setting until false is stored.
		boolean useDefault = true;
		try { useDefault = ServerPropertiesDb.getBooleanValue(this.getID(), "TELNET_USE_DEFAULT", true); }
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo("ServerInfo.getUseDefaultTelnet", "DB Request failed: returning true by default");
		}

		return useDefault;
	}
	/*******************************************************************************/
	/*******************************************************************************/

	public void setUseDefaultTelnet(boolean bDefault) throws ExceptionRequestFailed
	{
		ServerPropertiesDb.setValue(this.getID(), "TELNET_USE_DEFAULT", bDefault);
	}
	/*******************************************************************************/
	/*******************************************************************************/

	public boolean getUseBuiltinTelnet()
	{
		// Defaults to true on absence or failure, the same as getUseDefaultTelnet.
		boolean builtin = true;
		try { builtin= ServerPropertiesDb.getBooleanValue(this.getID(), "TELNET_USE_BUILTIN", true); }
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo("ServerInfo.getUseBuiltintTelnet", "DB Request failed: returning true by default");
		}

		return builtin;
	}
	/*******************************************************************************/
	/*******************************************************************************/

	public void setUseBuiltinTelnet(boolean builtin) throws ExceptionRequestFailed
	{
		ServerPropertiesDb.setValue(this.getID(), "TELNET_USE_BUILTIN", builtin);
	}

	/*******************************************************************************/
	/*******************************************************************************/

	public boolean getTelnetLoginWindow()
	{
		// Absent or failed reads give false, so the login window is off unless true has been
		// stored.
		boolean loginwindow = false;
		try { loginwindow= ServerPropertiesDb.getBooleanValue(this.getID(), "TELNET_SHOW_LOGIN_WINDOW", false); }
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo("ServerInfo.getUseBuiltintTelnet", "DB Request failed: returning false by default");
		}

		return loginwindow;
	}

	/*******************************************************************************/
	/*******************************************************************************/

	public void setTelnetLoginWindow(boolean loginwindow) throws ExceptionRequestFailed
	{
		ServerPropertiesDb.setValue(this.getID(), "TELNET_SHOW_LOGIN_WINDOW", loginwindow);
	}

	/*******************************************************************************/
	/*******************************************************************************/

	public String getTelnetApplicationPath()
	{
		// null means no application path is stored; callers must handle it, since a failed request
		// also leaves null.
		String applicationPath = null;
		try { applicationPath= ServerPropertiesDb.getStringValue(this.getID(), "TELNET_APPLICATION", null); }
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo("ServerInfo.getTelnetApplicationPath", "DB Request failed: returning null by default");
		}

		return applicationPath;
	}

	/*******************************************************************************/
	/*******************************************************************************/

	public void setTelnetApplicationPath(String ApplicationPath) throws ExceptionRequestFailed
	{
		// setValue validates only the key, so any path string, including an empty one, is written
		// as the value.
		ServerPropertiesDb.setValue(this.getID(), "TELNET_APPLICATION", ApplicationPath);
	}

	/*******************************************************************************/
	/*******************************************************************************/

	public String getTelnetCommandLineArgs()
	{
		// Returns null both when no arguments are stored and when the request fails.
		String cmdLineArgs = null;
		try { cmdLineArgs= ServerPropertiesDb.getStringValue(this.getID(), "TELNET_APPLICATION_ARGS", null); }
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo("ServerInfo.getTelnetCommandLineArgs", "DB Request failed: returning null by default");
		}

		return cmdLineArgs;
	}
	/*******************************************************************************/
	/*******************************************************************************/

	public void setTelnetCommandLineArgs(String cmdLineArgs) throws ExceptionRequestFailed
	{
		ServerPropertiesDb.setValue(this.getID(), "TELNET_APPLICATION_ARGS", cmdLineArgs);
	}

	/*******************************************************************************/
	/*******************************************************************************/

	public boolean getTelnetLaunchCommandWindow()
	{
		// False on absence or failure, so launching in a window has to be stored as true to take
		// effect.
		boolean launchWindow = false;
		try { launchWindow= ServerPropertiesDb.getBooleanValue(this.getID(), "TELNET_LAUNCH_IN_WINDOW", false); }
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo("ServerInfo.getTelnetLaunchCommandWindow", "DB Request failed: returning false by default");
		}

		return launchWindow;
	}

	/*******************************************************************************/
	/*******************************************************************************/

	public void setTelnetLaunchCommandWindow(boolean bWin) throws ExceptionRequestFailed
	{
		ServerPropertiesDb.setValue(this.getID(), "TELNET_LAUNCH_IN_WINDOW", bWin);
	}

	/*******************************************************************************/
	/*******************************************************************************/

	public int getApplianceIndex(int ID)
	{
		// Once a non-negative index is cached it is returned for any ID argument. The ID only
		// shapes the database key on a cache miss, e.g. ID 3 reads "APP_INDEX_3".
		if (applianceIndex >= 0)
			return  applianceIndex;
		else
		{
			// A missing row stores -1 in the cache, which keeps it unknown, so the next call
			// queries again. A non-numeric stored value throws NumberFormatException out of this
			// method.
			try { applianceIndex = ServerPropertiesDb.getIntegerValue(this.getID(), ("APP_INDEX_")+ID, -1);}
			catch (ExceptionRequestFailed e)
			{
				Trace.logInfo("ServerInfo.getApplianceIndex", "DB Request failed: returning -1 by default");
				// On failure the cache is left as it was, still -1.
				return -1;
			}

			return  applianceIndex;
		}
	}

	/*******************************************************************************/
	/*******************************************************************************/

	public final void setApplianceIndex(int ID,int value) throws ExceptionRequestFailed
	{

		// Negative values are ignored: nothing is written and the cache keeps its old value. The
		// cache is set only after the database write has succeeded.
		if (value >= 0)
		{
			ServerPropertiesDb.setValue(this.getID(), "APP_INDEX_"+ID, value);
			applianceIndex= value;
		}
	}

}
