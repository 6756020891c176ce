package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AsmpConnection;
import com.valtarex.avworks.nmm.common.DatabaseHelper;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.ConnectionPath;
import com.valtarex.avworks.services.ConnectionPathInfo;
import com.valtarex.avworks.services.DatabaseSession;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.Products;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServerPropertiesDb;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.database.DBaseRequestQueryResults;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionDatabaseInconsistency;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 *  This class contains Database functions used to help synchronize the database
 *  with the switch.
 */
public class AvrDatabaseHelper extends DatabaseHelper {
    static ResourceManager resourceManager= ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
    protected static Hashtable switchPortCounts= new Hashtable();

    // port count per cascade switch product id
    static
    {
        switchPortCounts.put(new Integer(8), new Integer(4));
        switchPortCounts.put(new Integer(9), new Integer(8));
        switchPortCounts.put(new Integer(10), new Integer(16));
        switchPortCounts.put(new Integer(11), new Integer(24));
        switchPortCounts.put(new Integer(12), new Integer(32));
        switchPortCounts.put(new Integer(13), new Integer(4));
        switchPortCounts.put(new Integer(14), new Integer(8));
        switchPortCounts.put(new Integer(15), new Integer(16));
        switchPortCounts.put(new Integer(16), new Integer(24));
        switchPortCounts.put(new Integer(17), new Integer(32));
        switchPortCounts.put(new Integer(18), new Integer(16));
        switchPortCounts.put(new Integer(19), new Integer(6));
        switchPortCounts.put(new Integer(34), new Integer(10));
    }

    protected static Hashtable switchUserCounts= new Hashtable();

    // user count per cascade switch product id
    static
    {
        switchUserCounts.put(new Integer(8), new Integer(1));
        switchUserCounts.put(new Integer(9), new Integer(1));
        switchUserCounts.put(new Integer(10), new Integer(1));
        switchUserCounts.put(new Integer(11), new Integer(1));
        switchUserCounts.put(new Integer(12), new Integer(1));
        switchUserCounts.put(new Integer(13), new Integer(2));
        switchUserCounts.put(new Integer(14), new Integer(2));
        switchUserCounts.put(new Integer(15), new Integer(2));
        switchUserCounts.put(new Integer(16), new Integer(2));
        switchUserCounts.put(new Integer(17), new Integer(2));
        switchUserCounts.put(new Integer(18), new Integer(4));
        switchUserCounts.put(new Integer(19), new Integer(1));
        switchUserCounts.put(new Integer(34), new Integer(1));
    }


    /**
     * Returns the specified server name.
     */
    public static String getServerName(String interfaceName, int channel)
        throws ExceptionRequestFailed
    {
        StringBuffer sql= null;
        int rowCount= 0;
        String objectName= null;
        DBaseRequestQueryResults qr= null;

        // The first query looks for a server attached directly to the RIP (CONN_TYPE=1). Only when
        // none is found does the second query look for a server on the named channel of a switch
        // attached to the RIP (CONN_TYPE=2).
        try {
            //ask the database for a server attached directly to the RIP
            sql= new StringBuffer();
            sql.append("SELECT servers.name FROM interfaces AS L1, SERVERS WHERE");
            sql.append(" L1.NAME like ").append(SqlCmd.quote(interfaceName));
            sql.append(" AND CONN_TYPE=1 AND servers.ID=L1.CONN_ID ");

            int queryID= DatabaseSession.executeQuery(sql.toString());
            qr= DatabaseSession.getQueryResults(queryID, 100);
            // The query is closed as soon as its results are fetched, before they are read. At
            // most 100 rows are requested.
            DatabaseSession.closeQuery(queryID);
            rowCount=qr.getRowCount();
            if (rowCount > 0) {
                objectName = " RIP(" + interfaceName + ").";
            }
            else {
                // objectName is the channel label used in the LIKE match, for example channel 3
                // gives "CH3".
                objectName = formatChannelName(channel);
                //ask the database for a server on the channel of a switch attached to the RIP
                sql = new StringBuffer();
                sql.append("SELECT servers.name FROM interfaces AS L1, INTERFACES AS L2, SERVERS WHERE");
                sql.append(" L1.NAME like ").append(SqlCmd.quote(interfaceName));
                sql.append(" AND L1.CONN_TYPE=2 AND L2.APPLIANCE_ID=L1.CONN_ID AND L2.NAME like '");
                sql.append(objectName).append("'");
                sql.append(" AND servers.ID=L2.CONN_ID ");

                queryID = DatabaseSession.executeQuery(sql.toString());
                qr = DatabaseSession.getQueryResults(queryID, 100);
                DatabaseSession.closeQuery(queryID);
                rowCount = qr.getRowCount();
                if (rowCount > 0) {
                    objectName = " RIP/Channel(" + interfaceName + "/" + objectName + ").";
                }
            }
        }
        catch (Exception e) {
            // Any database error is reported to the caller as null, the same value returned when
            // nothing matches.
            return null;
        }

        String stringVal=null;
        // Exactly one match returns the name. No match returns null. More than one match is
        // treated as an ambiguous configuration and throws.
        if (rowCount == 1) {
            qr.nextRow();
            stringVal=qr.getString(1);
            Trace.logInfo("AvrDatabaseHelper", " Found server name " + stringVal + " for " + objectName);
        }
        else if (rowCount > 1) {
            Trace.logError("AvrDatabaseHelper", " Found multiple server connected to RIP (" + interfaceName + ") and channel (" + channel + ").");
            throw new ExceptionRequestFailed();
        }
        return stringVal;
    }

    /**
     * Returns the specified server name using the parents appliance id.
     */
    public static String getServerName(int parentApplianceID, String interfaceName, int channel)
        throws ExceptionRequestFailed
    {
        // A result of -1 means no interface was found; that case falls through to return null.
        int id= getInterfaceId(parentApplianceID, interfaceName, channel);
        InterfaceInfo info=null;

        if( id > -1)
        {
            try {
                //get the interface info for the specified interface
                info= InterfacesDb.getInterfaceInfo(id);

                //check that the interface is connected to a server.
                if( info.getConnType() != 1 )
                {
                    Trace.logError("AvrDatabaseHelper", " Interface not connected to a server");
                    return null;
                }

                //get the name of the server
                return ServersDb.getServerName(info.getConnID());
            }
            catch (Exception e) {
                Trace.logError("AvrDatabaseHelper", "Unable to get server name", e);
                throw new ExceptionRequestFailed(e);
            }
        }

        Trace.logInfo("AvrDatabaseHelper", " Unable to find server name in database.");
        return null;
    }

	/**
	 * Returns the specified server ID using the parents appliance id.
	 */
	public static int getServerId(int parentApplianceID, String interfaceName, int channel)
	    throws ExceptionRequestFailed
	{
	    int id= getInterfaceId(parentApplianceID, interfaceName, channel);
	    InterfaceInfo info=null;

	    if( id > -1)
	    {
	        try {
	            //get the interface info for the specified interface
	            info= InterfacesDb.getInterfaceInfo(id);

	            //check that the interface is connected to a server.
	            if( info.getConnType() != 1 )
	            {
	                Trace.logError("AvrDatabaseHelper", " Interface not connected to a server");
	                return -1;
	            }
	            //get the id of the server
	            return info.getConnID();
	        }
	        catch (Exception e) {
	            Trace.logError("AvrDatabaseHelper", "Unable to get server name", e);
	            throw new ExceptionRequestFailed(e);
	        }
	    }

	    Trace.logInfo("AvrDatabaseHelper", " Unable to find server name in database.");
	    return -1;
	}

	/**
     * Returns the interface id to the specified interface.
     */
    public static int getInterfaceId(int parentApplianceID, String interfaceName, int channel)
        throws ExceptionRequestFailed
    {
        StringBuffer sql= null;
        int rowCount= 0;
        String objectName= null;
        DBaseRequestQueryResults qr= null;

        try {
            //ask the database for a RIP interface with this name
            sql= new StringBuffer();
            // Every query is limited to interfaces owned by the parent appliance. The clause has
            // no leading space, so the preceding text must end in one.
            String pIdClause =  "AND L1.APPLIANCE_ID=" +
                                Integer.toString(parentApplianceID);
            sql.append("SELECT L1.ID FROM interfaces AS L1 WHERE");
            sql.append(" L1.NAME like ").append(SqlCmd.quote(interfaceName));
            sql.append(" AND CONN_TYPE=1 ");
            sql.append(pIdClause);

            int queryID= DatabaseSession.executeQuery(sql.toString());
            qr= DatabaseSession.getQueryResults(queryID, 100);
            DatabaseSession.closeQuery(queryID);
            rowCount=qr.getRowCount();
            if (rowCount > 0) {
                objectName = " RIP(" + interfaceName + ").";
            }
            else {
                objectName = formatChannelName(channel);
                //ask the database for the channel interface of a switch attached to the RIP
                sql = new StringBuffer();
                sql.append("SELECT L2.ID FROM interfaces AS L1, INTERFACES AS L2 WHERE");
                sql.append(" L1.NAME like ").append(SqlCmd.quote(interfaceName));
                sql.append(" AND L1.CONN_TYPE=2 AND L2.APPLIANCE_ID=L1.CONN_ID AND L2.NAME like '");
                sql.append(objectName).append("'");
                sql.append(" ").append(pIdClause);

                queryID = DatabaseSession.executeQuery(sql.toString());
                qr = DatabaseSession.getQueryResults(queryID, 100);
                DatabaseSession.closeQuery(queryID);
                rowCount = qr.getRowCount();
                if (rowCount > 0) {
                    objectName = " RIP/Channel(" + interfaceName + "/" + objectName + ").";
                }
            }
        }
        catch (Exception e) {
            // Database errors return -1, the same value returned when nothing is found.
            return -1;
        }

        int intVal= -1;
        if (rowCount == 1) {
            qr.nextRow();
            intVal=qr.getInt(1);
            Trace.logInfo("AvrDatabaseHelper", " Found interface " + intVal + " for " + objectName);
        }
        else if (rowCount > 1) {
            Trace.logError("AvrDatabaseHelper", " Found multiple server connected to RIP (" + interfaceName + ") and channel (" + channel + ").");
            throw new ExceptionRequestFailed();
        }
        return intVal;
    }

    /**
     * Returns a string representation of a channel.
     */
    public static String formatChannelName(int value)
    {
        StringBuffer buffer= new StringBuffer();
        buffer.append("CH").append(value);

        return buffer.toString();
    }

    /**
     * Returns an integer representation of the channel id.
     */
    public static int getChannelId(String channelName)
    {
		// Returns 0 for names that do not start with a two-character prefix followed by an
		// integer, including null.
		int channel = 0;
		try
		{
			channel = Integer.parseInt(channelName.substring("CH".length()));
		}
		catch(Exception e)
		{
			Trace.logInfo("getChannelId:", "Unable to parse channel ID");
		}

		return channel;
    }

    /**
     * Returns true if the specified channel is valid and false otherwise.
     */
    public static boolean isValidChannel(String interfaceName, int channel)
        throws ExceptionNoValue, ExceptionDatabaseInconsistency
    {
        try {

            //get the connection tap for this rip
            StringBuffer buffer= new StringBuffer();
            buffer.append("SELECT CONN_TYPE, CONN_ID FROM INTERFACES WHERE");
            buffer.append(" INTERFACES.NAME like ").append(SqlCmd.quote(interfaceName));

            Trace.logInfo("AvrDatabaseHelper:isValidChannel", "SQL:" + buffer.toString());
            int queryID = DatabaseSession.executeQuery(buffer.toString());
            DBaseRequestQueryResults qr = DatabaseSession.getQueryResults(queryID, 100);
            DatabaseSession.closeQuery(queryID);
            int size = qr.getRowCount();
            // Only the first matching row is used. A LIKE pattern can match several interfaces.
            if (size == 0)
                throw new ExceptionNoValue();

            //parse the connection type and id
            qr.nextRow();
            int connType = qr.getInt(1);
            int connID = qr.getInt(2);
            if (connType != 2)
            {
                Trace.logInfo("AvrDatabaseHelper", interfaceName + "-" + channel + " not valid, RIP is not attached to a switch.");
                return false;
            }

            //get the appliance at the tap
            int typeID = getInt("APPLIANCES", "PRODUCT_ID", "ID=" + connID, -1);

            //check that the appliance is a cascade switch
            if (!Products.isCascadeSwitch(typeID))
            {
                Trace.logInfo("AvrDatabaseHelper", interfaceName + "-" + channel + " not valid, RIP is not attached to a switch.");
                throw new ExceptionDatabaseInconsistency();
            }

            // This test runs after the cascade-switch check. It is reached only if
            // Products.isCascadeSwitch accepts -1.
            if (typeID == -1)
            {
                Trace.logInfo("AvrDatabaseHelper", "Cannot find switch with appliance id (" + connID + ") in the APPLIANCES table.");
                return true;
            }

            //check if the specified channel is valid
            try {
                // Channels are one based and the upper bound is inclusive. For example, product 9
                // has 8 ports, so channel 8 is valid and channel 9 is not. Channel 0 or below also
                // passes this test.
                return (channel <= getSwitchPortCount(typeID));
            } catch (Exception e) {
                Trace.logError("AvrDatabaseHelper", "Unable to determine max channel count for product type (" + typeID + ").");
                // An unknown port count is treated as valid rather than rejecting the channel.
                return true;
            }
        } catch (ExceptionRequestFailed e) {
            Trace.logError("AvrDatabaseHelper", "Unable to check for valid channel on " + interfaceName + "-" + channel + ": " + e.getMessage(), e);
            return true;
        }
    }

    public static int getInt(final String table, final String column,
    						 final String where, final int defaultVal)
    		throws ExceptionRequestFailed
	{
		// defaultVal is returned when no row matches. Only the first row is used when several
		// match.
		int ret = defaultVal;
		StringBuffer buffer = new StringBuffer();
		// The table, column and where text are concatenated directly into the SQL.
		buffer.append("select ").append(column).append(" from ").append(table);
		buffer.append(" where ").append(where);

		int queryID= DatabaseSession.executeQuery(buffer.toString());
		DBaseRequestQueryResults qr = DatabaseSession.getQueryResults(queryID, 100);
		DatabaseSession.closeQuery(queryID);
		int size = qr.getRowCount();
		if (size != 0)
		{
			qr.nextRow();
			ret = qr.getInt(1);
		}

		return ret;
	}

    /**
     * Retrieves an interface object from the database.
     *
     * @param applianceID   the database id of the appliance.
     * @param interfaceName the name used to reference the interface.
     * @return the interface object from the datatbase.
     * @throws ExceptionNoValue if the interface does not exist.
     */
    public static InterfaceInfo getInterfaceObjectFromDB(int applianceID, String interfaceName)
        throws ExceptionNoValue, ExceptionRequestFailed
    {
        return InterfacesDb.getInterfaceInfo(applianceID, interfaceName);
    }

    /**
     * Checks the database to see if the specified interface already exists.
     *
     * @param applianceID the database id of the appliance.
     * @param interfaceName the name of the interface to look for.
     * @return true if the interface exists in the database and false otherwise.
     */
    public static boolean doesInterfaceExist(int applianceID, String interfaceName)
        throws ExceptionRequestFailed
    {
        try {
            InterfacesDb.getInterfaceInfo(applianceID, interfaceName);
            return true;
        }
        catch (ExceptionNoValue e) {
            Trace.logError("AvrDatabaseHelper:doesInterfaceExist", "Interface does not exist in the database.");
            return false;
        }
    }

    /**
     * Deletes the specified appliance from the database.
     *
     * @param applianceID the appliance to delete from the database.
     * @param isAMP true if the ID of an AMP and false otherwise.
     * @throws ExceptionNotSupported
     * @throws ExceptionNoValue if the AMP with the specified applianceID does not exist.
     * @throws ExceptionRequestFailed if an error occurs deleting the AMP.
     */
    public static void deleteAppliance(int applianceID, boolean isAMP)
        throws ExceptionNotSupported, ExceptionNoValue, ExceptionRequestFailed
    {
        DatabaseHelper.deleteAppliance(applianceID, isAMP, 1);
    }

    /**
     * This function determines what if any changes have been made to the database except for those caused by rips that are offline.
     *
     * @param ampAppliance the amp appliance.
     * @return array of strings with one entry per rip that has been changed.  If
     * no entries are present then the database is synchronized with the switch.
     * @throws ExceptionRequestFailed if an unexpected error occurs.
     */
    public static String[] getChanges(ApplianceInfo ampAppliance, AvrServerInfo[] avrServerInfo, AvrRipInfo[] avrRipInfo, boolean offlineRipChecking)
        throws ExceptionRequestFailed
    {
    	boolean debugMode = AmpControllerAvr.interactiveMode;
		Object[] temp;
		Vector changesDetected = new Vector();
		String cascadeSwitchName = AVWorksBranding.getDsrIqName(true);

		temp = new Object[1];
		temp[0] = cascadeSwitchName;

		// check to make sure that the rips detected at the switch are defined
		// in the database
		try
		{
			for (int i = 0; i < avrRipInfo.length; i++)
			{
				AvrRipInfo rip = avrRipInfo[i];
				InterfaceInfo interfaceInfo = null;
				// The do/while(false) gives the body a single exit: each break skips the remaining
				// checks for this RIP and moves to the next one. In interactive mode the breaks
				// are suppressed, so every check runs, but only the first RIP is visited.
				do // do while(false)
				{
					// An offline RIP is skipped unless offlineRipChecking is set. The status is
					// compared with the localized resource string, so the switch and the resource
					// bundle must report the same text.
					if (rip.getRipStatus().equals(resourceManager.getString("AvrDatabaseHelper_Offline")) && !offlineRipChecking)
					{
						Trace.logInfo("AvrDatabaseHelper:getChanges", "RIP " + rip.getRipID() + " is Offline and we aren't including Offline Rips.");
						if (!debugMode)
							break;
					}

					// check to see if we have a database entry for this rip id
					try
					{
						interfaceInfo = getInterfaceObjectFromDB(ampAppliance.getID(), rip.getRipID());
					}
					catch (ExceptionNoValue e)
					{
						// When the RIP has no interface row, interfaceInfo stays null. The checks
						// below then dereference it, and that is reached only in interactive mode.
						changesDetected.add(rip.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_Added"), temp));
						if (!debugMode)
							break; // No point continuing if the Interface isn't there
					}

					// Compare the connection type
					String conntypeChange = checkConnTypeChange(interfaceInfo, rip);
					if (conntypeChange.length() != 0)
					{
						changesDetected.add(conntypeChange);
						if (!debugMode)
							break;
					}

					// Check to see if the server names have changed.
					Vector namechanges = checkServerNameChange(ampAppliance.getID(), interfaceInfo, rip, avrServerInfo);
					for (int j = 0; j < namechanges.size(); j++)
					{
						changesDetected.add(namechanges.elementAt(j));
						if (debugMode)
							break;
					}
				}
				while (false);
				if (debugMode)
					break;
			}

			// Check to make sure that RIPs defined in the database exist at the AMP
			try
			{
				InterfaceInfo interfaceInfos[];

				String filter = "WHERE APPLIANCE_ID=" + Integer.toString(ampAppliance.getID());
				interfaceInfos = InterfacesDb.getInterfaceInfoList(filter);
    			for (int i = 0; i < interfaceInfos.length; i++)
    			{
					do // do while(false)
					{
						// a RIP in the database that the switch no longer reports
						if (!doesRipExistInRipTbl(interfaceInfos[i].getName(), avrRipInfo))
						{
							changesDetected.add(interfaceInfos[i].getName() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_Deleted"), temp));
							if (!debugMode)
								break;
						}

						// when offline RIPs are not included, a RIP in the database that is now offline counts as a change
						if (!offlineRipChecking)
						{
							// When offline RIPs are excluded, a database RIP that the switch now
							// reports as offline is listed as a change, because resync will delete
							// it.
							AvrRipInfo candidateRip = getRipFromRipTbl(interfaceInfos[i].getName(), avrRipInfo);
							if (candidateRip != null)	// databased RIP was found in the candidate RIP list
							{
								if (candidateRip.getRipStatus().equals(resourceManager.getString("AvrDatabaseHelper_Offline")))
								{
									Trace.logInfo("AvrDatabaseHelper:getChanges", "RIP " + candidateRip.getRipID() + " is Offline and we aren't including Offline Rips.  Mark as a change.");
									changesDetected.add(interfaceInfos[i].getName() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_Rip_Offline"), temp));
								}
							}
						}
					} while(false);
					if (debugMode)
						break;
    			}
			}
			catch (ExceptionNoValue e)
			{
    			Trace.logInfo("AvrDatabaseHelper:getChanges", "No interfaces found in DB.");
			}

			// check the interface ports numbers
			for (int i = 0; i < avrRipInfo.length; i++)
			{
				do // do while(false)
				{
					try
					{
						AvrRipInfo switchRipInfo = avrRipInfo[i];
						// The switch reports input ports zero based and the database stores them
						// one based, so an input port of 0 compares as port 1.
						int switchPort = switchRipInfo.getInputPort() + 1; // The input port is zero based.
						int databasePort = getInterfaceObjectFromDB(ampAppliance.getID(), switchRipInfo.getRipID()).getPortNum();
						if (databasePort != switchPort)
						{
							// A positive database port that differs from the switch is reported as
							// a change. A stored 0 means no port was recorded yet, and it is
							// reported as an addition instead.
							if (databasePort > 0)
							{
								Object portChangeTemp[];
								portChangeTemp = new Object[2];
								portChangeTemp[0] = Integer.toString(databasePort);
								portChangeTemp[1] = Integer.toString(switchPort);
								changesDetected.add(switchRipInfo.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_Port_Num_Changed"), portChangeTemp));
								if (!debugMode)
									break;
							}
							if (databasePort == 0)
							{
								Object portChangeTemp[];
								portChangeTemp = new Object[1];
								portChangeTemp[0] = Integer.toString(switchPort);
								changesDetected.add(switchRipInfo.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_Port_Num_Added_To_Database"), portChangeTemp));
							}
						}
					}
		            catch (Exception e)
		            {
						// RIPs that cannot be looked up are skipped here
					}
				} while(false);
				if (debugMode)
					break;
			}

			// An empty result means the database matches the switch; callers test the array
			// length.
			if (changesDetected.size() == 0)
				return new String[0];

			String ret[] = new String[changesDetected.size()];
			changesDetected.copyInto(ret);
			return ret;
		}
		catch(Exception e)
		{
			Trace.logError("AvrDatabaseHelper:getChanges", "Error Determining changes.", e);
			throw new ExceptionRequestFailed();
		}
    }

    public static boolean doesRipExistInRipTbl(String RipID, AvrRipInfo[] rips)
    {
    	boolean debugMode = AmpControllerAvr.interactiveMode;
		boolean found = false;

		for (int i = 0; i < rips.length; i++)
		{
			if (rips[i].getRipID().equals(RipID))
			{
				found = true;
				if (!debugMode)
					break;
			}
			// In interactive mode only the first entry is compared, so the result reflects that
			// entry alone.
			if (debugMode)
				break;
		}
		return found;
    }

    public static AvrRipInfo getRipFromRipTbl(String RipID, AvrRipInfo[] rips)
    {
        boolean debugMode = AmpControllerAvr.interactiveMode;

		for (int i = 0; i < rips.length; i++)
		{
			AvrRipInfo rip = rips[i];
			if (rip.getRipID().equals(RipID))
			{
				return rip;
			}
			if (debugMode)
				break;
		}

		return null;	// the rip is not there
    }

    /**
     * Checks to make sure the connection types are consistent.
     *
     * @param interfaceInfo the interface in the database.
     * @param rip the rip as reported by the switch.
     * @return string containing a description of the error or blank if there is no error.
     */
    public static String checkConnTypeChange(InterfaceInfo interfaceInfo, AvrRipInfo rip)
    {
    	boolean debugMode = AmpControllerAvr.interactiveMode;

    	String cascadeSwitchName = AVWorksBranding.getCascadeSwitchName(true);

		Object temp[];
		temp = new Object[1];
		temp[0] = cascadeSwitchName;

		String ret = "";
		boolean ripSwitchConntype = rip.isSwitchDetected();
		int connType = interfaceInfo.getConnType();
		// A switch is now detected where the database holds either a server (type 1) or nothing
		// (type 0). Both cases give the same message.
		if (ripSwitchConntype && connType == 1)
		{
			ret = rip.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_detected"), temp);
			if (!debugMode)
				return ret;
		}
		if (ripSwitchConntype && connType == 0)
		{
			ret = rip.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_detected"), temp);
			if (!debugMode)
				return ret;
		}
		// The database records a switch (type 2) but the RIP no longer detects one.
		if (!ripSwitchConntype && connType == 2)
		{
			ret = rip.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_no_longer_exists"), temp);
		}
		return ret;
    }

    public static Vector checkServerNameChange(int parentApplianceID, InterfaceInfo interfaceInfo, AvrRipInfo rip, AvrServerInfo[] avrServerInfo)
        throws ExceptionRequestFailed
    {
    	boolean debugMode = AmpControllerAvr.interactiveMode;
		Vector ret = new Vector();

		String serverName = AVWorksBranding.getServerName(true);
		Object[] temp = new Object[1];
		temp[0] = serverName;

		try
		{
			if (!rip.isSwitchDetected())
			{
				// first check the name at the RIP server list
				AvrServerInfo serverInfo = getServerEntryForRIPFromServerTbl(rip.getRipID(), 0, avrServerInfo);
				String serverNameFromServerTbl = serverInfo.getServerName();
				String serverNameFromRipTbl = getServerName(parentApplianceID, rip.getRipID(), 0);
				if (serverNameFromRipTbl == null)
				{
					ret.add(rip.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_Added"), temp));
					return ret;
				}
				// The case-insensitive comparison runs first, so a real rename is reported once.
				// The exact comparison afterwards reports differences in case only.
				if (hasServerNameChanged(serverNameFromRipTbl, serverNameFromServerTbl, rip.getRipID(), false))
				{
					// When AvrResyncReplace is set, both the replace message and the name-changed
					// message are added in interactive mode. Otherwise only the replace message is
					// returned.
					if (AVWorksBranding.getBoolean("AvrResyncReplace", false))
					{
						ret.add(rip.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_Replaced"), temp));
						if (!debugMode)
							return ret;
					}
					ret.add(rip.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_name_changed"), temp));
					return ret;
				}
				if (hasServerNameChanged(serverNameFromRipTbl, serverNameFromServerTbl, rip.getRipID(), true))
				{
					ret.add(rip.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_name_changed"), temp));
				}
				if (!debugMode)
    				return ret;
			}

			ApplianceInfo applianceInfo;
			int appID = interfaceInfo.getConnID();
			applianceInfo = AppliancesDb.getApplianceInfo(appID);

			// The switch's product id must be in switchPortCounts, or this lookup throws and the
			// whole check fails.
			int portCount = getSwitchPortCount(applianceInfo.getProductID());

			StringBuffer filter = new StringBuffer();
			filter.append("WHERE ");
			filter.append("(APPLIANCE_ID=").append(Integer.toString(parentApplianceID)).append(") AND");
			filter.append(" (CONN_ID=");
			filter.append(Integer.toString(appID)).append(")");
			filter.append(" AND (CONN_TYPE=");
			filter.append(Integer.toString(2)).append(")");
			InterfaceInfo[] interfaceInfos = InterfacesDb.getInterfaceInfoList(filter.toString());
			for (int i = 1; i <= portCount; i++)
			{
				String serverNameFromRipTbl = null;
				// Only the first interface attached to this switch is used to name the channels.
				// An empty list makes index 0 fail.
				serverNameFromRipTbl = getServerName(parentApplianceID, interfaceInfos[0].getName(), i);

				String serverNameFromServerTbl = null;
				AvrServerInfo serverInfo = null;
				try
				{
					serverInfo = getServerEntryForRIPFromServerTbl(interfaceInfos[0].getName(), i, avrServerInfo);
					serverNameFromServerTbl = serverInfo.getServerName();
				}
				catch(ExceptionNoValue e)
				{
					Trace.logError("AvrDatabaseHelper:checkServerNameChange", "No Rip Table entry for Channel " + i, e);
				}

				do // do while(false)
				{
					// A channel with a server in neither the database nor the switch list produces
					// no change.
					if (serverNameFromRipTbl == null && serverNameFromServerTbl == null)
					{
						// neither list has a server on this channel
						break;
					}

					// the switch list has no server on this channel to compare with
					if (serverNameFromServerTbl == null)
						break;

					if (serverNameFromRipTbl == null)
					{
						String[] channelTemp = new String[2];
						channelTemp[0] = serverName;
						channelTemp[1] = formatChannelName(i);
						ret.add(rip.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_Added_for_1"), (Object[])channelTemp));
						if (!debugMode)
							break;
					}

					// The channel is padded to two digits for comparison with a server named after
					// the RIP plus channel, for example RIP "A" channel 3 gives "A03".
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMinimumIntegerDigits(2);
					String[] channelTemp = new String[2];
					channelTemp[0] = serverName;
					channelTemp[1] = formatChannelName(i);

					if (hasServerNameChanged(serverNameFromRipTbl, serverNameFromServerTbl, interfaceInfos[0].getName() + nf.format(i), false))
					{
						if(AVWorksBranding.getBoolean("AvrResyncReplace", false))
						{
							ret.add(rip.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_Replaced_for_1"), (Object[])channelTemp));
							if (!debugMode)
								break;
						}
						ret.add(rip.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_name_changed_for_1"), (Object[])channelTemp));
						if (!debugMode)
							break;
					}

					if (hasServerNameChanged(serverNameFromRipTbl, serverNameFromServerTbl, interfaceInfos[0].getName() + nf.format(i), true))
					{
						ret.add(rip.getRipID() + MessageFormat.format(resourceManager.getString("AvrDatabaseHelper_0_name_changed_for_1"), (Object[])channelTemp));
					}
				} while (false);
				if (debugMode)
					break;
        	}
		}
		catch (Exception e)
		{
			Trace.logError("AvrDatabaseHelper:checkServerNameChange", "Error checking server name change.", e);
			throw new ExceptionRequestFailed();
		}

		return ret;
    }

    /**
     * Returns true when the names differ in a way that resync should act on. exactMatch adds a
     * case-sensitive comparison after the case-insensitive one.
     */
    public static boolean hasServerNameChanged(String databaseServerName, String candidateServerName,String ripID, boolean exactMatch)
    {
		// if the database name is blank, then the name changed
		if (databaseServerName == null || databaseServerName.length() == 0)
		{
			return true;
		}

		// if the server name is the same as the RIP name, then
		// no name change is recognized
		if (candidateServerName.equalsIgnoreCase(ripID))
		{
			return false;
		}

        if( !candidateServerName.equalsIgnoreCase(databaseServerName))
        {
        	return true;
        }

        if (exactMatch && !candidateServerName.equals(databaseServerName))
        {
			return true;
        }

        return false;
    }

    public static AvrServerInfo getServerEntryForRIPFromServerTbl(String ripID, int channel, AvrServerInfo[] avrServerInfo )
        throws ExceptionNoValue
    {
		boolean debugMode = AmpControllerAvr.interactiveMode;

		for (int i = 0; i < avrServerInfo.length; i++)
		{
			AvrServerInfo serverInfo = avrServerInfo[i];
			// RIP ids are compared case-sensitively here, while addSwitch matches RIP names
			// ignoring case.
			if (serverInfo.getRipID().equals(ripID) && serverInfo.getChannelID() == channel)
			{
				return serverInfo;
			}
			if (debugMode)
				break;
		}

		// Throwing rather than returning null forces callers to handle a missing server entry.
		throw new ExceptionNoValue();
    }


    /**
     * Synchronize the database with the switch.
     *
     * @throws ExceptionRequestFailed
     */
    public static void resyncAppliance(ApplianceInfo ampAppliance, AvrSwitchInfo[] avrSwitchInfo, AvrRipInfo[] avrRipInfo, AvrServerInfo[] avrServerInfo)
        throws ExceptionRequestFailed
    {
        resyncAppliance(ampAppliance, avrSwitchInfo, avrRipInfo, avrServerInfo, false);
    }

    /**
     * Synchronize the database with the switch.
     *
     * @param ampAppliance The appliance to resync; it is added to the database if its ID is 0.
     * @param offlineDevs whether or not offline RIPs are included.
     * @throws ExceptionRequestFailed
     */
    public static void resyncAppliance(ApplianceInfo ampAppliance, AvrSwitchInfo[] avrSwitchInfo, AvrRipInfo[] avrRipInfo, AvrServerInfo[] avrServerInfo, boolean offlineDevs)
        throws ExceptionRequestFailed
    {
    	boolean debugMode = AmpControllerAvr.interactiveMode;
    	// This is set to 1 whenever any table is modified. It controls the database-modified and
    	// appliance-resynced events at the end.
    	int databaseChanged = 0;
    	List addedServers = new ArrayList();
    	List modifiedServers = new ArrayList();
    	List deletedServers = new ArrayList();
		boolean AMPAddedToDatabase = false;
		int parentApplianceID = ampAppliance.getID();

        try
        {
			// remove switches from the database that are no longer in the switch list
			if (avrSwitchInfo != null)
			{
				// Stale switches are removed before RIPs are processed, so the RIPs that pointed
				// to them have already been disconnected (type 0).
				if (deleteSwitchesFromDB(ampAppliance.getID(), avrSwitchInfo))
				{
					databaseChanged = 1;

					if (debugMode)
						avrSwitchInfo = new AvrSwitchInfo[0];
				}
			}
			else
				avrSwitchInfo = new AvrSwitchInfo[0];

			// check to see if we must add the AMP
			if (parentApplianceID == 0)
			{
				try
				{
					parentApplianceID = AppliancesDb.add(ampAppliance);
					ampAppliance.setID(parentApplianceID);
					AMPAddedToDatabase = true;
					databaseChanged = 1;
				}
				catch (Exception e)
				{
					Trace.logError("AvrDatabaseHelper:resyncAppliance", "Error adding appliance to database.", e);
					throw new ExceptionRequestFailed();
				}
			}

			// get the update rip and server info
            AsmpConnection conn = new AsmpConnection();
            try
            {

                try
                {
                    // Any RIP or server list not supplied by the caller is fetched over ASMP. On
                    // any failure the lists still missing are fetched over AIDP. The ASMP session
                    // is closed in every case.
                    conn.openAnonymousConnection(InetAddress.getByName(ampAppliance.getAddress()));
	                if (avrRipInfo == null)
	                    avrRipInfo = AvrSnmpHelper.getRipInfo(conn);
	                if (avrServerInfo == null)
	                    avrServerInfo = AvrSnmpHelper.getServerInfo(conn);
                }
                catch (Exception e)
                {
                    Trace.logError("AvrDatabaseHelper:resynchAppliance(...)", "Caught exception from ASMP, falling back to AIDP.", e);
	                if (avrRipInfo == null)
	                    avrRipInfo = AvrAidpHelper.getRipInfo(ampAppliance.getAddress());
	                if (avrServerInfo == null)
	                    avrServerInfo = AvrAidpHelper.getServerInfo(ampAppliance.getAddress());
                }
            }
            finally
            {
            	try
            	{
                    conn.closeAsmpSession();
				}
				catch(Exception e)
				{
                    // A failure while closing is only logged, so the resync continues with the
                    // data already obtained.
                    Trace.logError("AvrDatabaseHelper:resynchAppliance(...)", "Caught exception that could bypass rest of method.", e);
				}
			}

			// check to make sure that the rips detected at the switch are defined
			// in the database
            for (int i = 0; i < avrRipInfo.length; i++)
            {
                AvrRipInfo rip = avrRipInfo[i];
                InterfaceInfo interfaceInfo = null;
                do // do while(false)
                {
                    if (rip.getRipStatus().equals(resourceManager.getString("AvrDatabaseHelper_Offline")) && !offlineDevs)
                    {
                        Trace.logInfo("AvrDatabaseHelper:resyncAppliance", "RIP " + rip.getRipID() + " is Offline and we aren't including Offline Rips.");
                        if (!debugMode)
                            break;
                    }

                    // check to see if we have a database entry for this rip id
                    try
                    {
                        interfaceInfo = getInterfaceObjectFromDB(parentApplianceID, rip.getRipID());
                    }
                    catch (ExceptionNoValue e)
                    {
                        Trace.logInfo("AvrDatabaseHelper:resyncAppliance", "A new RIP has been added.  RIP ID = " + rip.getRipID());
						// A new RIP is added with its switch or server and is not resynced in the
						// same pass.
						addRip(parentApplianceID, rip, avrRipInfo, avrSwitchInfo, avrServerInfo, addedServers);
                        databaseChanged = 1;
                        if (!debugMode)
                            break; // No point continuing if the Interface isn't there
                    }

					if (resyncRip(parentApplianceID, interfaceInfo, rip, avrRipInfo, avrSwitchInfo, avrServerInfo, addedServers, modifiedServers, deletedServers))
					{
						databaseChanged = 1;
					}
                }
                while (false);
                if (debugMode)
                    break;
            }

			// Check to make sure that RIPs defined in the database exist at the AMP
			try
			{
				InterfaceInfo interfaceInfos[];

				String filter = "WHERE APPLIANCE_ID=" + Integer.toString(parentApplianceID);
				interfaceInfos = InterfacesDb.getInterfaceInfoList(filter);
				for (int i = 0; i < interfaceInfos.length; i++)
				{
    				do // do while(false)
    				{
						// remove RIPs that the switch no longer reports
						if (!doesRipExistInRipTbl(interfaceInfos[i].getName(), avrRipInfo))
						{
							Trace.logInfo("AvrDatabaseHelper:resyncAppliance", "A RIP has been deleted.  RIP ID = " + interfaceInfos[i].getName());
							// Deleting the RIP also deletes its switch or server. Deleted servers
							// are collected for the event fired below.
							deleteRip(interfaceInfos[i], deletedServers);
							databaseChanged = 1;
							if (!debugMode)
								break;
						}

						// when offline RIPs are not included, remove RIPs that are now offline
						if (!offlineDevs)
						{
							AvrRipInfo candidateRip = getRipFromRipTbl(interfaceInfos[i].getName(), avrRipInfo);
							if (candidateRip != null)	// databased RIP was found in the candidate RIP list
							{
								if (candidateRip.getRipStatus().equals(resourceManager.getString("AvrDatabaseHelper_Offline")))
								{
									Trace.logInfo("AvrDatabaseHelper:resyncAppliance", "A RIP is offline.  RIP ID = " + interfaceInfos[i].getName());
									deleteRip(interfaceInfos[i], deletedServers);
									databaseChanged = 1;
								}
							}
						}
					} while(false);
					if (debugMode)
						break;
				}
			}
			catch (ExceptionNoValue e)
			{
				Trace.logInfo("AvrDatabaseHelper:resyncAppliance", "No interfaces found in DB.");
			}

			// Events fire only after all database work succeeds. An exception skips all of them.
			if (databaseChanged != 0)
				AVWorksEventBroadcaster.fireDatabaseModifiedEvent();

			// fire added servers event
			if (addedServers.size() > 0)
			{
				UnitInfo[] serverInfos = (UnitInfo[])addedServers.toArray(new UnitInfo[0]);
				AVWorksEventBroadcaster.fireDatabaseServersAddedEvent(serverInfos);
			}

			// fire servers modified event
			if (modifiedServers.size() > 0)
			{
				UnitInfo[] serverInfos = (UnitInfo[])modifiedServers.toArray(new UnitInfo[0]);
				AVWorksEventBroadcaster.fireDatabaseServersModifiedEvent(serverInfos);
			}

			// fire servers deleted event
			if (deletedServers.size() > 0)
			{
				UnitInfo[] serverInfos = (UnitInfo[])deletedServers.toArray(new UnitInfo[0]);
				AVWorksEventBroadcaster.appendDeletedServers(serverInfos);
			}
			// The deleted-servers event fires even when no servers were deleted; the list is
			// appended only when non-empty.
			AVWorksEventBroadcaster.fireDatabaseServersDeletedEvent();

			if (AMPAddedToDatabase != false)
				AVWorksEventBroadcaster.fireDatabaseAppliancesAddedEvent(new UnitInfo[]{ampAppliance});

			// fire the appliance resynced event
			if (databaseChanged != 0)
			{
				AVWorksEventBroadcaster.fireDatabaseApplianceResynchedEvent(ampAppliance);
			}
		}
        catch (Exception e)
        {
            Trace.logError("AvrDatabaseHelper:resyncAppliance", "Error resyncing database.", e);

            // if a new AMP was added, try and remove it
            if (AMPAddedToDatabase != false)
            {
				try
				{
                   	deleteAppliance(parentApplianceID, true);
					try
					{
						String filter = "WHERE AMP=" + Integer.toString(0);
						ApplianceInfo remoteAppliances[] = AppliancesDb.getAllAppliances(filter);
						for (int i = 0; i < remoteAppliances.length; i++)
						{
							// Switch names carry their parent AMP id. parseSwitchNameForParentID
							// returns 0 when no id is present.
							if (ConnectionPath.parseSwitchNameForParentID(remoteAppliances[i].getName()) == parentApplianceID)
							{
								try
								{
									InterfaceInfo tapInfos[];

									filter = "WHERE (CONN_ID=" + Integer.toString(remoteAppliances[i].getID()) + ")";
									filter += " AND (CONN_TYPE=" + Integer.toString(2) + ")";
									tapInfos = InterfacesDb.getInterfaceInfoList(filter);
									for (int j = 0; j < tapInfos.length; j++)
									{
										InterfaceInfo tapInfo = tapInfos[j];
										tapInfo.setConnID(0);
										tapInfo.setConnType(0);
										InterfacesDb.modify(tapInfo);
										if (debugMode)
											break;
									}
								}
								catch (ExceptionNoValue e2)
								{
									Trace.logInfo("AvrDatabaseHelper:deleteSwitches", "No interfaces to disassociate.");
								}
								deleteAppliance(remoteAppliances[i].getID(), true);
							}
							if (debugMode)
								break;
						}
					}
					catch (ExceptionNoValue e3)
					{
						Trace.logInfo("AvrDatabaseHelper:deleteSwitches", "No switch to delete.");
					}
                }
                catch (Exception e2)
                {
                    Trace.logError("AvrDatabaseHelper:resyncAppliance", "Unable to delete the added appliance.");
                }
			}
			// The original exception is logged but not chained into the one thrown.
			throw new ExceptionRequestFailed();
		}
	}

	public static boolean updateServerApplianceIndex(AvrServerInfo[] avrServerInfo)
	{
        boolean updated= false;

		for (int i = 0; i < avrServerInfo.length; i++)
		{
			AvrServerInfo serverInfo = avrServerInfo[i];
			try
			{
                ServerInfo dbServerInfo = ServersDb.getServerInfo(serverInfo.getRipID(),
                                                                  serverInfo.getChannelID());

                if (dbServerInfo != null)
                {
                    // Only a differing index is written. The result tells the caller whether any
                    // row changed. Lookup failures for individual servers are ignored.
                    if (dbServerInfo.getApplianceIndex(1) != serverInfo.getIndex())
                    {
                        ServersDb.setApplinaceMibIndex(dbServerInfo.getID(), serverInfo.getIndex());
                        updated= true;
                    }
                }
            } catch (Exception e) { }

			if (AmpControllerAvr.interactiveMode)
				break;
		}
        return updated;
	}

	/**
	 * Removes the switches of the specified AMP that are not in the switch list,
	 * disassociating the RIPs attached to them.
	 *
	 * @param parentApplianceID The AMP the switches belong to.
	 * @param switchList The switches reported by the AMP.
	 * @return true if a switch was removed from the database.
	 */
	public static boolean deleteSwitchesFromDB(int parentApplianceID, AvrSwitchInfo[] switchList)
		 throws ExceptionRequestFailed
	{
		boolean debugMode = AmpControllerAvr.interactiveMode;
		boolean databaseChanged = false;

		try
		{
			// get the list of switches
			ApplianceInfo remoteAppliances[];
			String filter = "WHERE AMP=" + Integer.toString(0);
			remoteAppliances = AppliancesDb.getAllAppliances(filter);

			// if the switch is no longer reported, then disassociate the rips and remove the switch
			for (int i = 0; i < remoteAppliances.length; i++)
			{
				// Only switches that belong to this AMP and are absent from the reported list are
				// removed. A switch reported with ID 0 never matches a stored switch.
				if (ConnectionPath.parseSwitchNameForParentID(remoteAppliances[i].getName()) == parentApplianceID
						&& !doesSwitchExist(remoteAppliances[i].getID(), switchList))
				{
					try
					{
						InterfaceInfo tapInfos[];

						filter = "WHERE (CONN_ID=" + Integer.toString(remoteAppliances[i].getID()) + ")";
						filter += " AND (CONN_TYPE=" + Integer.toString(2) + ")";
						tapInfos = InterfacesDb.getInterfaceInfoList(filter);
						for (int j = 0; j < tapInfos.length; j++)
						{
							InterfaceInfo tapInfo = tapInfos[j];
							// Interfaces that point to the switch are set to no connection before
							// it is deleted, so no interface is left referencing a missing
							// appliance.
							tapInfo.setConnID(0);
							tapInfo.setConnType(0);
							InterfacesDb.modify(tapInfo);
							if (debugMode)
								break;
						}
					}
					catch (ExceptionNoValue e)
					{
						Trace.logInfo("AvrDatabaseHelper:deleteSwitches", "No interfaces to disassociate.");
					}
					deleteAppliance(remoteAppliances[i].getID(), true);
					databaseChanged = true;
				}
				if (debugMode)
					break;
			}
		}
		catch (ExceptionNoValue e)
		{
			// No appliance rows at all means nothing was deleted.
			return false;
		}
		catch (Exception e)
		{
			Trace.logError("AvrDatabaseHelper:deleteSwitches", "Error deleting switches from DB");
			throw new ExceptionRequestFailed();
		}

		return databaseChanged;
	}

	public static boolean doesSwitchExist(int switchID, AvrSwitchInfo[] switchList)
	{
		boolean debugMode = AmpControllerAvr.interactiveMode;
		boolean exists = false;

		for (int i = 0; i < switchList.length; i++)
		{
			AvrSwitchInfo switchInfo = switchList[i];
			if (switchInfo.getSwitchID() == switchID)
			{
				exists = true;
				if (!debugMode)
					break;
			}
			if (debugMode)
				break;
		}

		return exists;
	}


	/**
	 * This function adds a rip to the database.

	 * @param parentApplianceID the database id of appliance querried.
	 * @param rip the rip to add.
	 * @param avrRipInfo the list of all rips reported by the appliance.
	 * @param avrSwitchInfo the list of all switches reported by the appliance.
	 * @param avrServerInfo the list of all servers reported by the appliance.
	 * @param serversAdded a list updated with the servers added to the database.
	 */
	private static void addRip(int parentApplianceID, AvrRipInfo rip, AvrRipInfo[] avrRipInfo, AvrSwitchInfo[] avrSwitchInfo, AvrServerInfo[] avrServerInfo, List serversAdded)
		throws ExceptionRequestFailed
	{
		boolean debugMode = AmpControllerAvr.interactiveMode;

		try
		{
			// The interface row is created first, with the one-based port, and its connection is
			// filled in by one of the three branches below.
			int interfaceID = InterfacesDb.add(parentApplianceID, rip.getRipID(), rip.getInputPort() + 1);

			// if no switch is detected at this RIP then the RIP is connected to a server
			if (!rip.isSwitchDetected())
			{
				AvrServerInfo serverInfo = getServerEntryForRIPFromServerTbl(rip.getRipID(), 0, avrServerInfo);
				ServerInfo serverInfoDB = createServerInfoConnRules(serverInfo.getServerName(), 1, ConnectionPathInfo.connRule, parentApplianceID, serverInfo.getIndex(), serversAdded);
				InterfaceInfo interfaceInfo = InterfacesDb.getInterfaceInfo(interfaceID);
				interfaceInfo.setConnID(serverInfoDB.getID());
				interfaceInfo.setConnType(1);
				InterfacesDb.modify(interfaceInfo);
				if (!debugMode)
					return;
			}

			// if no switch information was reported at the RIP then couldn't be a valid switch
			AvrSwitchInfo switchInfo = getSwitchForRip(rip.getRipID(), avrSwitchInfo);
			if (switchInfo != null)
			{
				// at this point, we must add the switch if it isn't already in the list
				int switchID = switchInfo.getSwitchID();
				// A switch ID of 0 means the switch reported no database id. An existing appliance
				// with the same name is reused, otherwise a new one is added.
				if (switchID == 0)
				{
					if (AppliancesDb.isNameDefined(switchInfo.getSwitchName()))
					{
						StringBuffer filter = new StringBuffer();
						filter.append("WHERE (AMP=").append(Integer.toString(0)).append(")");
						filter.append(" AND (NAME=").append(SqlCmd.quote(switchInfo.getSwitchName())).append(")");
						ApplianceInfo appliances[] = AppliancesDb.getAllAppliances(filter.toString());
						// appliances[0] is used because isNameDefined has just reported that the
						// name exists.
						switchID = appliances[0].getID();
						if (debugMode)
							switchID = addSwitch(parentApplianceID, rip.getRipID(), avrRipInfo, switchInfo, avrServerInfo, serversAdded);
			        }
					else
					{
						switchID = addSwitch(parentApplianceID, rip.getRipID(), avrRipInfo, switchInfo, avrServerInfo, serversAdded);
					}
				}

				// Add the RIP's connection to the switch in the database
				InterfaceInfo interfaceInfo = InterfacesDb.getInterfaceInfo(interfaceID);
				interfaceInfo.setConnID(switchID);
				interfaceInfo.setConnType(2);
				InterfacesDb.modify(interfaceInfo);
				if (!debugMode)
					return;
			}

    		// by default, the rip should have no connection type
			InterfaceInfo interfaceInfo = InterfacesDb.getInterfaceInfo(interfaceID);
			interfaceInfo.setConnID(0);
			interfaceInfo.setConnType(0);
			InterfacesDb.modify(interfaceInfo);
		}
		catch (Exception e)
		{
			Trace.logError("AvrDatabaseHelper:addRip", "Error adding Rip.", e);
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * This function adds a switch to the database.
	 *
	 * @param parentApplianceID the database id of appliance querried.
	 * @param ripName  the name of the rip the switch was connected to.
	 * @param ripID  a list of all rips that will be parsed to find a match to ripName
	 * @param switchInfo  an object that contains all knowledge of the switch in the database's format
	 * @return the database ID of the new switch
	 */
	private static int addSwitch(int parentApplianceID, String ripName, AvrRipInfo[] ripID, AvrSwitchInfo switchInfo, AvrServerInfo[] avrServerInfo, List serversAdded)
		throws ExceptionRequestFailed
	{
		boolean debugMode = AmpControllerAvr.interactiveMode;

		try
		{
			// if the switch name carries no parent id, prefix it with the parent appliance id
			String switchName = switchInfo.getSwitchName();
			// A bare name gets the parent id as a prefix. For example, parent 7 and switch "S1"
			// become "7:S1", so parseSwitchNameForParentID can later link the switch to its AMP.
			if (ConnectionPath.parseSwitchNameForParentID(switchName) == 0)
			{
				String name = ConnectionPath.parseSwitchName(switchInfo.getSwitchName());
				switchName = parentApplianceID + ":" + name;
			}

			// get the switch from the database if it already exists
			if (switchInfo.getSwitchID() == 0 && AppliancesDb.isNameDefined(switchName))
			{
				StringBuffer filter = new StringBuffer();
				filter.append("WHERE (AMP=").append(Integer.toString(0)).append(")");
				filter.append(" AND (NAME=").append(SqlCmd.quote(switchName)).append(")");
				ApplianceInfo appliances[] = AppliancesDb.getAllAppliances(filter.toString());
				int switchID = appliances[0].getID();
				return switchID;
			}

			// add the switch to the database
			int portCount = switchInfo.getSwitchType();
			ProductInfo prodInfo = ProductsDb.getProductInfo(portCount);
			ApplianceInfo switchInfoDB = new ApplianceInfo(0, switchName, prodInfo.getName(), portCount, "", "", "", "", prodInfo.getNmmID(), false);
			int switchID  = AppliancesDb.add(switchInfoDB);

			// find the rip that was attached to this
			int tapNum = 0;
			ApplianceInfo remoteApplInfo = AppliancesDb.getApplianceInfo(parentApplianceID);
			for (int i = 0; i < ripID.length; i++)
			{
				AvrRipInfo avrRipInfo = ripID[i];
				if (avrRipInfo.getRipID().equalsIgnoreCase(ripName))
				{
					// tapNum ends up as the one-based input port of the matching RIP but is not
					// stored anywhere.
					tapNum = avrRipInfo.getInputPort() + 1;
					if (!debugMode)
						break;
				}
				if (debugMode)
					break;
			}

			// add the switch ports
			portCount = getSwitchPortCount(switchInfo.getSwitchType());
			for (int i = 1; i <= portCount; i++)
			{
				String name = formatChannelName(i);
				// The channel number is recovered from the formatted name, so channel i gets port
				// number i.
				int interfaceID = InterfacesDb.add(switchID, name, getChannelId(name));
				try
				{
					// get the server at this interface
					AvrServerInfo serverInfo = getServerEntryForRIPFromServerTbl(ripName, i, avrServerInfo);
					ServerInfo serverInfoDB = createServerInfoConnRules(serverInfo.getServerName(), 1, ConnectionPathInfo.connRule, parentApplianceID, serverInfo.getIndex(), serversAdded);
					InterfaceInfo interfaceInfo = InterfacesDb.getInterfaceInfo(interfaceID);
					interfaceInfo.setConnID(serverInfoDB.getID());
					interfaceInfo.setConnType(1);
					InterfacesDb.modify(interfaceInfo);
				}
				catch (ExceptionNoValue e)
				{
					Trace.logError("AvrDatabaseHelper:addSwitch", "No Rip entry for Channel " + i, e);
				}
				if (debugMode)
					break;
			}
			return switchID;
		}
		catch (Exception e)
		{
			Trace.logError("AvrDatabaseHelper:addSwitch", "Error adding Switch.", e);
			throw new ExceptionRequestFailed();
		}
	}

	public static AvrSwitchInfo getSwitchForRip(String ripID, AvrSwitchInfo[] switchInfo)
	{
		boolean debugMode = AmpControllerAvr.interactiveMode;

		for (int i = 0; i < switchInfo.length; i++)
		{
			AvrSwitchInfo switchA = switchInfo[i];
			String[] rips = switchA.getAttachedRipIDs();
			for (int j = 0; j < rips.length; j++)
			{
				// The first switch that lists the RIP wins, so a RIP must be attached to at most
				// one reported switch.
				if (ripID.equals(rips[j]))	// rip matches
				{
					return switchA;
				}
				if (debugMode)
					break;
			}
			if (debugMode)
				break;
		}

		return null;
	}

	/**
     * This function resyncs a rip to the database.
     *
	 * @param parentApplianceID the database id of appliance querried.
	 * @param interfaceInfo the information about the interface in the database.
	 * @param rip the rip as reported by the appliance.
	 * @return true if the database was changed and false otherwise.
     */
    private static boolean resyncRip(int parentApplianceID, InterfaceInfo interfaceInfo, AvrRipInfo rip, AvrRipInfo[] avrRipInfo, AvrSwitchInfo[] avrSwitchInfo, AvrServerInfo[] avrServerInfo, List serversAdded, List serversModified, List serversDeleted)
        throws ExceptionRequestFailed
    {
		boolean debugMode = AmpControllerAvr.interactiveMode;
		boolean databaseChanged = false;

		try
		{
			// check that the interface port is correct
            int portNum = rip.getInputPort() + 1;
			// The port is compared and fixed first, independently of the connection checks below.
			if (interfaceInfo.getPortNum() != portNum)
			{
				interfaceInfo.setPortNum(portNum);
				InterfacesDb.modify(interfaceInfo);
				databaseChanged = true;
			}

			// check if a RIP/CH switch was added/removed
			boolean ripSwitchConntype = rip.isSwitchDetected();
			int connType = interfaceInfo.getConnType();
			// A switch is now detected where the database has a server or nothing. A server is
			// deleted before the RIP is repointed to the switch.
			if (ripSwitchConntype && (connType == 1 || connType == 0))
			{
				// if the rip used to be connected to a server, then we have
				// to remove it
				if (connType == 1)
				{
					ServerInfo serverInfo;
					// The server is read before deletion so that the deleted-servers event can
					// carry its details.
					serverInfo = ServersDb.getServerInfo(interfaceInfo.getConnID());
					if (deleteServer(interfaceInfo.getConnID()))
						serversDeleted.add(serverInfo);
				}

				// get the switch information for the RIP
				AvrSwitchInfo switchInfo = getSwitchForRip(rip.getRipID(), avrSwitchInfo);
				if (switchInfo == null)
				{
					// unable to locate the switch information so disconnect the RIP
					interfaceInfo.setConnID(0);
					interfaceInfo.setConnType(0);
					InterfacesDb.modify(interfaceInfo);

					databaseChanged = true;
					return databaseChanged;
				}

				// dtermine if the switch has already been added
				int switchID = switchInfo.getSwitchID();
				if (switchID == 0)
				{
					// is the switch already defined
					if (AppliancesDb.isNameDefined(switchInfo.getSwitchName()) == false)
					{
						switchID = addSwitch(parentApplianceID, rip.getRipID(), avrRipInfo, switchInfo, avrServerInfo, serversAdded);
						interfaceInfo.setConnID(switchID);
						interfaceInfo.setConnType(2);
						InterfacesDb.modify(interfaceInfo);

						databaseChanged = true;
						return databaseChanged;
					}
	
					// the switch already exists in the database
					StringBuffer filter = new StringBuffer();
					filter.append("WHERE (AMP=").append(Integer.toString(0)).append(")");
					filter.append(" AND (NAME=").append(SqlCmd.quote(switchInfo.getSwitchName())).append(")");
					ApplianceInfo appliances[] = AppliancesDb.getAllAppliances(filter.toString());
					switchID = appliances[0].getID();
					if (debugMode)
					{
						switchID = addSwitch(parentApplianceID, rip.getRipID(), avrRipInfo, switchInfo, avrServerInfo, serversAdded);
						interfaceInfo.setConnID(switchID);
						interfaceInfo.setConnType(2);
						InterfacesDb.modify(interfaceInfo);
	
						databaseChanged = true;
						return databaseChanged;
					}
				}

				// associate the switch with the rip
				interfaceInfo.setConnID(switchID);
				interfaceInfo.setConnType(2);
				InterfacesDb.modify(interfaceInfo);
				databaseChanged = true;
			}

			// if a switch has been removed
			if (!ripSwitchConntype && connType == 2)
			{
				// delete the switch
				deleteAppliance(interfaceInfo.getConnID(), true);
				databaseChanged = true;

				// add a server interface attached to the RIP
				AvrServerInfo serverInfo = getServerEntryForRIPFromServerTbl(rip.getRipID(), 0, avrServerInfo);
				ServerInfo serverInfoDB = createServerInfoConnRules(serverInfo.getServerName(), 1, ConnectionPathInfo.connRule, parentApplianceID, serverInfo.getIndex(), serversAdded);
				interfaceInfo.setConnID(serverInfoDB.getID());
				interfaceInfo.setConnType(1);
				InterfacesDb.modify(interfaceInfo);
				return databaseChanged;
			}

    		// The interface is read again so that existingType reflects any write made above.
    		interfaceInfo = getInterfaceObjectFromDB(parentApplianceID, rip.getRipID());
			int existingType = interfaceInfo.getConnType();

			// if a server was plugged into an rip which previously had no connection then add a server attached
			// to the rip
			if (existingType == 0)
			{
				// add a server interface attached to the RIP
				AvrServerInfo serverInfo = getServerEntryForRIPFromServerTbl(rip.getRipID(), 0, avrServerInfo);
				ServerInfo serverInfoDB = createServerInfoConnRules(serverInfo.getServerName(), 1, ConnectionPathInfo.connRule, parentApplianceID, serverInfo.getIndex(), serversAdded);
				interfaceInfo.setConnID(serverInfoDB.getID());
				interfaceInfo.setConnType(1);
				InterfacesDb.modify(interfaceInfo);

				databaseChanged = true;
				return databaseChanged;
			}

			// if a server is attached to the rip, ensure that the server information is consistent
			if (existingType == 1)
			{
				// get the server name reported by the switch
				AvrServerInfo serverInfo = getServerEntryForRIPFromServerTbl(rip.getRipID(), 0, avrServerInfo);
				String serverNameFromServerTbl = serverInfo.getServerName();
				String serverNameFromRipTbl = getServerName(parentApplianceID, rip.getRipID(), 0);

				// check if the server name changed
				if (hasServerNameChanged(serverNameFromRipTbl, serverNameFromServerTbl, rip.getRipID(), false))
				{
					if (AVWorksBranding.getBoolean("AvrResyncReplace", false))
					{
						// Replace mode creates a new server and deletes the old one, instead of
						// renaming it. The old server is looked up by name before the interface is
						// repointed.
						ServerInfo serverInfoDB = ServersDb.getServerInfo(ServersDb.getServerId(serverNameFromRipTbl));
						ServerInfo serverInfoDB2 = createServerInfoConnRules(serverNameFromServerTbl, 1, ConnectionPathInfo.connRule, parentApplianceID, serverInfo.getIndex(), serversAdded);
						interfaceInfo.setConnID(serverInfoDB2.getID());
						interfaceInfo.setConnType(1);
						InterfacesDb.modify(interfaceInfo);
						if (deleteServer(serverInfoDB.getID()))
						{
							serversDeleted.add(serverInfoDB);
						}
						databaseChanged = true;
						if (!debugMode)
							return databaseChanged;
					}
					// Outside replace mode the existing server keeps its id and is renamed in
					// place.
					int serverID = interfaceInfo.getConnID();
					ServersDb.rename(serverID, serverNameFromServerTbl);
					addServerToList(serverID, serversModified);
					databaseChanged = true;
					if (!debugMode)
						return databaseChanged;
				}

				if (hasServerNameChanged(serverNameFromRipTbl, serverNameFromServerTbl, rip.getRipID(), true))
				{
					int serverID = interfaceInfo.getConnID();
					ServersDb.rename(serverID, serverNameFromServerTbl);
					addServerToList(serverID, serversModified);
					databaseChanged = true;
				}

				return databaseChanged;
			}

			// if a switch is attached to the rip, check that the switch is correct
			if (existingType == 2)
			{
				// get the appliance that is presently in the database
				ApplianceInfo applianceInfo = AppliancesDb.getApplianceInfo(interfaceInfo.getConnID());

				// determine if the switch has already been added to the database
				AvrSwitchInfo switchInfo = getSwitchForRip(rip.getRipID(), avrSwitchInfo);
				if (switchInfo == null)
				{
					// unable to locate the switch information so disconnect the RIP
					interfaceInfo.setConnID(0);
					interfaceInfo.setConnType(0);
					InterfacesDb.modify(interfaceInfo);

					databaseChanged = true;
					return databaseChanged;
				}

				// check that the switch is ready defined in the database
				int switchID = switchInfo.getSwitchID();
				if (switchID == 0)
				{
					if (AppliancesDb.isNameDefined(switchInfo.getSwitchName()))
					{
						StringBuffer filter = new StringBuffer();
						filter.append("WHERE (AMP=").append(Integer.toString(0)).append(")");
						filter.append(" AND (NAME=").append(SqlCmd.quote(switchInfo.getSwitchName())).append(")");

						ApplianceInfo appliances[] = AppliancesDb.getAllAppliances(filter.toString());
						switchID = appliances[0].getID();
					}
				}

				// determine if the appliance in the database refers to the correct switch
				if (applianceInfo.getID() != switchID)
				{
					if (switchID == 0)
					{
						switchID = addSwitch(parentApplianceID, rip.getRipID(), avrRipInfo, switchInfo, avrServerInfo, serversAdded);
						interfaceInfo.setConnID(switchID);
						interfaceInfo.setConnType(2);
						InterfacesDb.modify(interfaceInfo);
						databaseChanged = true;
						return databaseChanged;
					}

					// point the interface at a new device
					interfaceInfo.setConnID(switchID);
					interfaceInfo.setConnType(2);
					InterfacesDb.modify(interfaceInfo);
					databaseChanged = true;
				}

				// check the switch name
				applianceInfo = AppliancesDb.getApplianceInfo(switchID);
				String switchName = switchInfo.getSwitchName();
				if (ConnectionPath.parseSwitchNameForParentID(switchName) == 0)
					switchName = parentApplianceID + ":" + ConnectionPath.parseSwitchName(switchName);
				if (!applianceInfo.getName().equals(switchName))
				{
					AppliancesDb.rename(switchID, switchName);
					databaseChanged = true;
				}

				// check the switch type
				if (applianceInfo.getProductID() != switchInfo.getSwitchType())
				{
					int oldPortCount = getSwitchPortCount(applianceInfo.getProductID());
					int newPortCount = getSwitchPortCount(switchInfo.getSwitchType());
					do // do while(false);
					{
    					// if the appliance has less ports then the previous device
    					if (newPortCount < oldPortCount)
    					{
    					    // Channels newPortCount+1 through oldPortCount are removed. For
    					    // example, going from 16 to 8 removes CH9 through CH16.
    					    for (int i = newPortCount + 1; i<= oldPortCount; i++)
    					    {
        					    // remove the server from the database
        					    String channelName = formatChannelName(i);
								InterfaceInfo interfaceServer;
								try
								{
    								interfaceServer = getInterfaceObjectFromDB(applianceInfo.getID(), channelName);
								}
    							catch(ExceptionNoValue e)
    							{
									Trace.logInfo("AvrDatabaseHelper:resyncRip", "No interface value");
									if (debugMode)
										break;
									continue;
								}
    							int serverID = interfaceServer.getConnID();
    							ServerInfo serverInfo = null;
    							try
    							{
    							    serverInfo = ServersDb.getServerInfo(serverID);
    							}
    							catch(ExceptionNoValue e)
    							{
									Trace.logInfo("AvrDatabaseHelper:resyncRip", "No server value " + serverID);
    							}
    							catch(ExceptionRequestFailed e)
    							{
									Trace.logInfo("AvrDatabaseHelper:resyncRip", "No server value " + serverID);
    							}
    							// The server is deleted even if its details could not be read. It
    							// is only left out of the event list in that case.
    							if (deleteServer(serverID))
    							{
    								if (serverInfo != null)
    									serversDeleted.add(serverInfo);
    							}
    							InterfacesDb.delete(new int[] {interfaceServer.getID()});
								if (debugMode)
									break;
							}
							if (!debugMode)
								break;
						}

    					// if the appliance has more ports then the previous device
    					if (newPortCount > oldPortCount)
    					{
    					    // add the servers to the databases
    					    for (int j = oldPortCount + 1; j <= newPortCount; j++)
    					    {
    					        String name = formatChannelName(j);
    					        // New channel interfaces take the RIP's one-based input port as
    					        // their port number, unlike addSwitch, which uses the channel
    					        // number.
    					        int interfaceID = InterfacesDb.add(applianceInfo.getID(), name, rip.getInputPort() + 1);

								try
								{
									AvrServerInfo serverInfo = getServerEntryForRIPFromServerTbl(rip.getRipID(), j, avrServerInfo);
									ServerInfo serverInfoDB = createServerInfoConnRules(serverInfo.getServerName(), 1, ConnectionPathInfo.connRule, parentApplianceID, serverInfo.getIndex(), serversAdded);
									InterfaceInfo interfaceInfo2 = InterfacesDb.getInterfaceInfo(interfaceID);
									interfaceInfo2.setConnID(serverInfoDB.getID());
									interfaceInfo2.setConnType(1);
									InterfacesDb.modify(interfaceInfo2);
								}
								catch (ExceptionNoValue e)
								{
									Trace.logError("AvrDatabaseHelper:resyncRip", "No Rip entry for Channel " + j, e);
								}
								if (debugMode)
									break;
							}
						}
					} while (false);

					// if the switch user count has reduced, then disassociate
					// rips in the database
					if (getSwitchUserCount(applianceInfo.getProductID()) > getSwitchUserCount(switchInfo.getSwitchType()))
					{
						disassociateRipsFromSwitchInDB(parentApplianceID, applianceInfo.getID(), switchInfo);
					}

					applianceInfo.setProductID(switchInfo.getSwitchType());
					applianceInfo.setType(switchInfo.getSwitchTypeStr());
					AppliancesDb.modify(applianceInfo);
					databaseChanged = true;
				}

				// check each channel and ensure that the correct server is attached
				StringBuffer filter = new StringBuffer();
				filter.append("WHERE ");
				filter.append("(APPLIANCE_ID=").append(Integer.toString(parentApplianceID)).append(") AND");
				filter.append(" (CONN_ID=");
				filter.append(Integer.toString(switchID)).append(")");
				filter.append(" AND (CONN_TYPE=");
				filter.append(Integer.toString(2)).append(")");
				InterfaceInfo[] interfaceInfos = InterfacesDb.getInterfaceInfoList(filter.toString());
				int portCount = getSwitchPortCount(switchInfo.getSwitchType());
				for (int i = 1; i <= portCount; i++)
				{
					// Channel names come from the first RIP attached to this switch; that list
					// must not be empty.
					String serverNameFromRipTbl = getServerName(parentApplianceID, interfaceInfos[0].getName(), i);
					String serverNameFromServerTbl = null;
					AvrServerInfo avrServerEntry = null;
					do // do while(false)
					{
						try
						{
							avrServerEntry = getServerEntryForRIPFromServerTbl(interfaceInfos[0].getName(), i, avrServerInfo);
							serverNameFromServerTbl = avrServerEntry.getServerName();

							// if the server name is blank, we are adding a server
							if (serverNameFromRipTbl == null)
							{
							    InterfaceInfo interfaceInfo2 = getInterfaceObjectFromDB(interfaceInfos[0].getConnID(), formatChannelName(i));
								ServerInfo serverInfoDB = createServerInfoConnRules(serverNameFromServerTbl, 1, ConnectionPathInfo.connRule, parentApplianceID, avrServerEntry.getIndex(), serversAdded);
								interfaceInfo2.setConnID(serverInfoDB.getID());
								interfaceInfo2.setConnType(1);
								InterfacesDb.modify(interfaceInfo2);
								databaseChanged = true;
								if (!debugMode)
									break;
							}
						}
						catch(ExceptionNoValue e)
						{
							Trace.logError("AvrDatabaseHelper:resyncRip", "No Rip entry for Channel " + i + ", when increasing switch size", e);
							if (!debugMode)
								break;
						}

						// server name changed, replace entry
						NumberFormat nf = NumberFormat.getInstance();
						nf.setMinimumIntegerDigits(2);
						if (hasServerNameChanged(serverNameFromRipTbl, serverNameFromServerTbl, interfaceInfos[0].getName() + nf.format(i), false) != false)
						{
							if(AVWorksBranding.getBoolean("AvrResyncReplace", false))
							{
								ServerInfo serverInfoDB = ServersDb.getServerInfo(ServersDb.getServerId(serverNameFromRipTbl));
								if (deleteServer(serverInfoDB.getID()))
								{
									serversDeleted.add(serverInfoDB);
								}
								serverInfoDB = createServerInfoConnRules(serverNameFromServerTbl, 1, ConnectionPathInfo.connRule, parentApplianceID, avrServerEntry.getIndex(), serversAdded);
								int interfaceID = getInterfaceId(parentApplianceID, interfaceInfos[0].getName(), i);
								InterfaceInfo interfaceInfo2 = InterfacesDb.getInterfaceInfo(interfaceID);
								interfaceInfo2.setConnID(serverInfoDB.getID());
								interfaceInfo2.setConnType(1);
								InterfacesDb.modify(interfaceInfo2);
								databaseChanged = true;
								if (!debugMode)
									break;
							}
							// Servers are found by name here, so names must be unique in the
							// servers table.
							int serverID = ServersDb.getServerId(serverNameFromRipTbl);
							ServersDb.rename(serverID, serverNameFromServerTbl);
							addServerToList(serverID, serversModified);
							databaseChanged = true;
							if (!debugMode)
								break;
						}

						if (hasServerNameChanged(serverNameFromRipTbl, serverNameFromServerTbl, interfaceInfos[0].getName() + nf.format(i), true))
						{
							int serverID = ServersDb.getServerId(serverNameFromRipTbl);
							ServersDb.rename(ServersDb.getServerId(serverNameFromRipTbl), serverNameFromServerTbl);
							addServerToList(serverID, serversModified);
							databaseChanged = true;
						}
					} while (false);
					if (debugMode)
						break;
				}
			}
    	}
		catch (Exception e)
		{
			Trace.logError("AvrDatabaseHelper:resyncRip", "Error resyncing Rip.", e);
			throw new ExceptionRequestFailed();
		}
		return databaseChanged;
    }

	/**
	 * This function disassociates rips attached to a switch.
	 *
	 * @param parentApplianceID the database id of appliance querried.
	 * @param applianceID the database id of the switch to remove the rips from.
	 * @param switchInfo the switch information as retreived from the switch.
	 */
    private static void disassociateRipsFromSwitchInDB(int parentApplianceID, int applianceID, AvrSwitchInfo switchInfo)
	    throws ExceptionRequestFailed
	{
		boolean debugMode = AmpControllerAvr.interactiveMode;

		try
		{
			// get the interfaces attached to the specified appliance
			StringBuffer filter = new StringBuffer();
			filter.append("WHERE ");
			filter.append("(APPLIANCE_ID=").append(Integer.toString(parentApplianceID)).append(") AND");
			filter.append(" (CONN_ID=");
			filter.append(Integer.toString(applianceID)).append(")");
			filter.append(" AND (CONN_TYPE=");
			filter.append(Integer.toString(2)).append(")");

			InterfaceInfo[] infos = InterfacesDb.getInterfaceInfoList(filter.toString());
			for (int i = 0; i < infos.length; i++)
			{
				InterfaceInfo tapInfo = infos[i];
				boolean exists = false;

				// check if the rip is attached to the switch as reported by the switch
				String avrRipList[] = switchInfo.getAttachedRipIDs();
				for (int j = 0; j < avrRipList.length; j++)
				{
				    if (tapInfo.getName().equals(avrRipList[j]))
					{
						exists = true;
						if (!debugMode)
							break;
					}
					if (debugMode)
						break;
				}

				// if the rip does not exist then disassociate it from the switch
				if (exists == false)
				{
					tapInfo.setConnID(0);
					tapInfo.setConnType(0);
					InterfacesDb.modify(tapInfo);
				}
	
				// in debug mode only the first interface is handled
				if (debugMode)
					break;
			}
		}
		catch (Exception e)
		{
			Trace.logError("AvrDatabaseHelper:disassociateRipsFromSwitchInDB", "Error disassociating Rips.", e);
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * This function removes a rip from the database.
	 *
	 * @param  interfaceInfo the information about the interface in the database.
	 */
    private static void deleteRip(InterfaceInfo interfaceInfo, List serversToDelete)
		throws ExceptionRequestFailed
	{
		try
		{
			// A switch behind the RIP is deleted together with the interface. A server is queued
			// for the deleted event before it is removed.
			if (interfaceInfo.getConnType() == 2)
			{
				deleteAppliance(interfaceInfo.getConnID(), true);
		    	if (!AmpControllerAvr.interactiveMode)
		    	{
					// delete ther interface
					InterfacesDb.delete(new int[] {interfaceInfo.getID()});
					return;
		    	}
			}
			if (interfaceInfo.getConnType() == 1)
			{
				addServerToList(interfaceInfo.getConnID(), serversToDelete);
		    	deleteServer(interfaceInfo.getConnID());
			}
			InterfacesDb.delete(new int[] {interfaceInfo.getID()});
		}
		catch (Exception e)
		{
			Trace.logError("AvrDatabaseHelper:deleteRip", "Error deleting Rip.", e);
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * determines if a switch is being detected by RIP/CHs but not assigned to the AMP
	 * @param avrRipInfo rips log, from ASMP
	 * @param avrSwitchInfo switches log, from ASMP
	 * @return true if there is a RIP which detects a switch the AMP does not know about, false otherwise
	 */
	public static boolean isSwitchDetectedButNotAssigned(AvrRipInfo[] avrRipInfo, AvrSwitchInfo[] avrSwitchInfo, boolean offlineRipChecking)
	{
		boolean debugMode = AmpControllerAvr.interactiveMode;

		for (int i = 0; i < avrRipInfo.length; i++)
        {
            AvrRipInfo rip = avrRipInfo[i];

            do // do while(false)
            {
                if (rip.getRipStatus().equals(resourceManager.getString("AvrDatabaseHelper_Offline")) && !offlineRipChecking)
                {
                    Trace.logInfo("AvrDatabaseHelper:isSwitchDetectedButNotAssigned", "RIP " + rip.getRipID() + " is Offline and we aren't including Offline Rips.");
		            if (!debugMode)
			            break;
                }

				// a switch reported at this RIP that has not been assigned to it
				if (rip.isSwitchDetected() && getSwitchForRip(rip.getRipID(), avrSwitchInfo) == null)
		        {
					return true;
	            }
            }
            while (false);

            if (debugMode)
                break;
        }

		return false;
	}


	/**
	 * Funciton returns the number of ports on the specified switch.
	 *
	 * @param typeID the device type id.
	 * @return the number of ports on the specified switch
	 * @throws ExceptionInvalidArgument if the specified appliance is
	 * not a switch.
	 * @throws ExceptionNoValue if no port count is known for the switch type.
	 */
	public static int getSwitchPortCount(int typeID)
		throws ExceptionInvalidArgument, ExceptionNoValue
	{
		// Non-switch products are rejected before the table lookup. A switch missing from the
		// table gives ExceptionNoValue.
		if (!Products.isCascadeSwitch(typeID))
			throw new ExceptionInvalidArgument("Requested channel count for no switch type " + typeID);

		Integer typeInt = new Integer(typeID);
		Integer countInt = (Integer)switchPortCounts.get(typeInt);
		if (countInt == null)
			throw new ExceptionNoValue("Missing port count for swtich type " + typeID);

		return countInt.intValue();
	}

	/**
	 * Funciton returns the number of users on the specified switch.
	 *
	 * @param typeID the device type id.
	 * @return the number of users on the specified switch
	 * @throws ExceptionInvalidArgument if the specified appliance is
	 * not a switch.
	 * @throws ExceptionNoValue if no user count is known for the switch type.
	 */
	public static int getSwitchUserCount(int typeID)
		throws ExceptionInvalidArgument, ExceptionNoValue
	{
		if (!Products.isCascadeSwitch(typeID))
			throw new ExceptionInvalidArgument("Requested channel count for no switch type " + typeID);

		Integer typeInt = new Integer(typeID);
		Integer countInt = (Integer)switchUserCounts.get(typeInt);
		if (countInt == null)
			throw new ExceptionNoValue("Missing user count for swtich type " + typeID);

		return countInt.intValue();
	}

    /**
     * Method to create server info object and update/add server to the database.
     * 
     * @param serverName
     *            the name of the server
     * @param serverPort
     *            the server port number
     * @param connRule
     *            the connection rule
     * @param applianceID
     *            the applianceID of the rip or switch
     * @param serverIndex
     *            the asmp server index
     * @param serversAdded
     *            a list updated to add the newly added ServerInfo objects
     * @return the added serverInfo object  
     */
    private static ServerInfo createServerInfoConnRules(String serverName, int serverPort, String connRule, int applianceID,
            int serverIndex, List serversAdded) throws ExceptionRequestFailed
    {
        ServerInfo serverInfoDB = DatabaseHelper.createServerInfoConnRules(serverName, serverPort, connRule,
                                                                           applianceID, serverIndex);

        // if the server is not already in the database, then add it and store
        // the index
        int serverID = serverInfoDB.getID();

        // An ID of 0 means the base helper found no existing server. The server is inserted and
        // recorded as added. Existing servers are not added to the list.
        if (serverID == 0)
        {
            Trace.logInfo("AvrDatabaseHelper", "server did not exist, adding to database ...");
            serverID = ServersDb.add(serverInfoDB);
            Trace.logInfo("AvrDatabaseHelper", "... assigned ID " + serverID);
            serverInfoDB.setID(serverID);
            Trace.logInfo("AvrDatabaseHelper", "... adding to list " + serversAdded);
            serversAdded.add(serverInfoDB);
        }

        // The appliance index is stored per port under a key such as APP_INDEX_1 for port 1.
        // getApplianceIndex(1) reads it when indexes are synchronized.
        ServerPropertiesDb.setValue(serverID, "APP_INDEX_" + serverPort, serverIndex);

        return serverInfoDB;
    }

    /**
     * Lookup failures are logged, and the server is then left out of the event list.
     */
    private static void addServerToList(int serverID, List serverList)
    {
        try {
            ServerInfo server = ServersDb.getServerInfo(serverID);
            serverList.add(server);
        } catch (ExceptionNoValue e) {
            Trace.logError("AvrDatabaseHelper", e.getMessage(), e);
        } catch (ExceptionRequestFailed e) {
            Trace.logError("AvrDatabaseHelper", e.getMessage(), e);
        }
    }

	public static void runCmdLineTool()
	{
	    boolean debugMode = AmpControllerAvr.interactiveMode;

		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    	while (true)
	    {
		    try
		    {
				// Each line is run as raw SQL. Rows are written to the trace log, tab-separated.
				String cmd = reader.readLine();

				// stop at the end of input
				if (cmd == null)
					return;

				// skip empty lines
				if (cmd.length() == 0)
					continue;

				// exit?
				if (cmd.equalsIgnoreCase("quit") && !debugMode)
					return;

	            int queryID = DatabaseSession.executeQuery(cmd);
	            DBaseRequestQueryResults result = DatabaseSession.getQueryResults(queryID, 100);
	            DatabaseSession.closeQuery(queryID);
	            int numRows = result.getRowCount();
	            if (numRows == 0 && !debugMode)
	                continue;

	            Trace.logInfo("AvrDatabaseHelper:runCmdLineTool", "\n");
	            for (int i = 0; i < result.getColumnCount(); i++)
	            {
	                Trace.logInfo("AvrDatabaseHelper:runCmdLineTool", result.getColumnLabel(i + 1) + "\t");
	                if (debugMode)
	                    break;
	            }
	            Trace.logInfo("AvrDatabaseHelper:runCmdLineTool", "");
	            while (result.nextRow())
	            {
	                for (int i = 0; i < result.getColumnCount(); i++)
	                {
	                    Trace.logInfo("AvrDatabaseHelper:runCmdLineTool", result.getString(i + 1) + "\t");
	                    if (debugMode)
	                        break;
	                }
	                Trace.logInfo("AvrDatabaseHelper:runCmdLineTool", "");
	                if (debugMode)
	                    break;
	            }
	            Trace.logInfo("AvrDatabaseHelper:runCmdLineTool", "  matched " + result.getRowCount() + " rows.");
			}
		    catch(Exception e)
		    {
		        e.printStackTrace();
		    }
    	}
	}

    public static void main(String[] args)
    {
    	try
	    {
            Trace.startLogging(null);
            AVWorksService.start();


			Trace.logInfo("AvrDatabaseHelper:main", "  InterfacesDb.getCount()=" + InterfacesDb.getCount());

			String interfaceName = "502030010233";
			int[] channels = new int[9];
			channels[0] = 1;
			channels[1] = 2;
			channels[2] = 3;
			channels[3] = 4;
			channels[4] = 5;
			channels[5] = 6;
			channels[6] = 7;
			channels[7] = 8;
			channels[8] = 9;
            for (int i = 0; i < channels.length; i++)
            {
                int channel = channels[i];

				Trace.logInfo("AvrDatabaseHelper:main", "  Is valid channel (" + interfaceName + "-" + channel + ") : " + isValidChannel(interfaceName, channel));
				String serverName = getServerName(interfaceName, channel);
				Trace.logInfo("AvrDatabaseHelper:main", "  Server Name (" + interfaceName + "-" + channel + ") : " + serverName);

				if (AmpControllerAvr.interactiveMode)
					break;
            }

    	}
    	catch(Exception e)
	    {
	       	e.printStackTrace();
    	}
    }
}
