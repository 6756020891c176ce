package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.List;

/**
 * Database work shared by the NMMs: removing an appliance with what hangs below it, and the
 * servers and switch channels it is connected to.
 */
public class DatabaseHelper
{
	protected DatabaseHelper()
	{
	}

	/**
	 * Deletes an appliance of the given NMM, its interfaces, the switches connected below it and
	 * the servers connected only to it, and reports the deleted servers.
	 *
	 * @param applianceID the appliance
	 * @param isManaged true for an appliance managed through its own connection; passed on for
	 *            the switches below it
	 * @param nmmID the NMM the appliance must belong to
	 * @throws ExceptionNoValue if the appliance does not exist
	 * @throws ExceptionNotSupported if it belongs to another NMM
	 */
	public static void deleteAppliance(int applianceID, boolean isManaged, int nmmID)
		throws ExceptionNotSupported, ExceptionNoValue, ExceptionRequestFailed
	{
		ApplianceInfo appliance = AppliancesDb.getApplianceInfo(applianceID);
		if (appliance.getNmmID() != nmmID)
		{
			Trace.logError("DatabaseHelper", "Appliance " + applianceID + " is not managed by NMM " + nmmID);
			throw new ExceptionNotSupported();
		}
		Trace.logInfo("DatabaseHelper", "deleteAppliance(" + applianceID + ", " + isManaged + ")");
		List deletedServers = new ArrayList();
		deleteConnections(applianceID, nmmID, deletedServers);

		// interfaces of other appliances that led to this one are disconnected
		InterfaceInfo[] upstream = connectedTo(applianceID, 2);
		for (int i = 0; i < upstream.length; i++)
		{
			upstream[i].setConnID(0);
			upstream[i].setConnType(0);
			InterfacesDb.modify(upstream[i]);
		}

		if (!AppliancesDb.delete(new int[] { applianceID }))
		{
			throw new ExceptionRequestFailed("Unable to delete appliance " + applianceID);
		}
		if (deletedServers.size() > 0)
		{
			AVWorksEventBroadcaster.appendDeletedServers((UnitInfo[])deletedServers.toArray(new UnitInfo[deletedServers.size()]));
			AVWorksEventBroadcaster.fireDatabaseServersDeletedEvent();
		}
	}

	/**
	 * Deletes the interfaces of an appliance with the switches and servers they lead to.
	 */
	private static void deleteConnections(int applianceID, int nmmID, List deletedServers) throws ExceptionRequestFailed
	{
		InterfaceInfo[] interfaces;
		try
		{
			interfaces = InterfacesDb.getInterfaceInfoList("WHERE (APPLIANCE_ID=" + applianceID + ")");
		}
		catch (ExceptionNoValue e)
		{
			return;
		}
		int[] interfaceIDs = new int[interfaces.length];
		for (int i = 0; i < interfaces.length; i++)
		{
			InterfaceInfo iface = interfaces[i];
			interfaceIDs[i] = iface.getID();
			if (iface.getConnType() == 1 && iface.getConnID() > 0)
			{
				try
				{
					ServerInfo server = ServersDb.getServerInfo(iface.getConnID());
					if (deleteServer(iface.getConnID()))
					{
						deletedServers.add(server);
					}
				}
				catch (ExceptionNoValue e)
				{
					Trace.logInfo("DatabaseHelper", "Server " + iface.getConnID() + " is already gone");
				}
			}
			else if (iface.getConnType() == 2 && iface.getConnID() > 0)
			{
				// a switch below this appliance goes with it
				deleteConnections(iface.getConnID(), nmmID, deletedServers);
				AppliancesDb.delete(new int[] { iface.getConnID() });
			}
		}
		if (interfaceIDs.length > 0)
		{
			InterfacesDb.delete(interfaceIDs);
		}
	}

	/**
	 * Deletes a server unless it is still connected through more than one interface.
	 *
	 * @return true if the server was deleted
	 */
	public static boolean deleteServer(int serverID) throws ExceptionRequestFailed
	{
		if (InterfacesDb.getNumConnectedTo(serverID, 1) > 1)
		{
			Trace.logInfo("DatabaseHelper", "Server " + serverID + " has other connections, kept");
			return false;
		}
		boolean deleted = ServersDb.delete(new int[] { serverID });
		Trace.logInfo("DatabaseHelper", "Server " + serverID + (deleted ? " deleted" : " not deleted"));
		return deleted;
	}

	/**
	 * Returns the server of the given name, or a new one (ID 0) of the given connection rule to be
	 * added by the caller.
	 *
	 * @param serverName the name the appliance reports
	 * @param serverPort the port the server is connected to
	 * @param connRule the connection rule, the type of the new server
	 * @param applianceID the appliance (or switch) the server is connected to
	 * @param serverIndex the index of the server in the appliance's server table
	 */
	public static ServerInfo createServerInfoConnRules(String serverName, int serverPort, String connRule,
		int applianceID, int serverIndex) throws ExceptionRequestFailed
	{
		int serverID = ServersDb.getServerId(serverName);
		if (serverID != 0)
		{
			try
			{
				return ServersDb.getServerInfo(serverID);
			}
			catch (ExceptionNoValue e)
			{
				Trace.logInfo("DatabaseHelper", "Server " + serverName + " vanished");
			}
		}
		Trace.logInfo("DatabaseHelper", "New server " + serverName + " on appliance " + applianceID + " port " + serverPort);
		return new ServerInfo(0, serverName, connRule, "", serverIndex);
	}

	private static InterfaceInfo[] connectedTo(int id, int connType) throws ExceptionRequestFailed
	{
		try
		{
			return InterfacesDb.getInterfaceInfoList("WHERE (CONN_ID=" + id + ") AND (CONN_TYPE=" + connType + ")");
		}
		catch (ExceptionNoValue e)
		{
			return new InterfaceInfo[0];
		}
	}

	/**
	 * Returns the name of a switch channel, e.g. "CH3".
	 */
	public static String formatChannelName(int value)
	{
		return "CH" + value;
	}

	/**
	 * Returns the number of a channel name, or 0 for a name that is not "CH" and a number.
	 */
	public static int getChannelId(String channelName)
	{
		try
		{
			return Integer.parseInt(channelName.substring("CH".length()));
		}
		catch (Exception e)
		{
			Trace.logInfo("DatabaseHelper", "Unable to parse channel ID " + channelName);
			return 0;
		}
	}
}
