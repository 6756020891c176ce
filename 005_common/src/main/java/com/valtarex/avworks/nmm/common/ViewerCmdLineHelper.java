package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.avworks.services.Products;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

/**
 * Builds the command line of the video viewer: the command that starts it and the "path="
 * arguments for the servers to view.
 */
public class ViewerCmdLineHelper
{
	/** The class whose main starts the video viewer. */
	public static final String VIEWER_MAIN_CLASS = "com.valtarex.avworks.services.InterfaceViewer";

	private ViewerCmdLineHelper()
	{
	}

	/**
	 * Returns one path for each connection of the server: the appliance it is connected to, the
	 * port and interface (RIP) there and, for a server behind a switch, the switch channel.
	 *
	 * @throws ExceptionRequestFailed if the database cannot be read
	 */
	public static ViewerCmdLinePathInfo[] getCmdLinePathInfo(int serverID) throws ExceptionRequestFailed
	{
		Vector paths = new Vector();
		try
		{
			ServerInfo server = ServersDb.getServerInfo(serverID);
			InterfaceInfo[] interfaces = connectedTo(serverID, 1);
			for (int i = 0; i < interfaces.length; i++)
			{
				InterfaceInfo iface = interfaces[i];
				String channel = "";
				// a server behind a switch: the path leads through the interface the switch hangs on
				InterfaceInfo[] upstream = connectedTo(iface.getApplianceID(), 2);
				if (upstream.length > 0)
				{
					channel = iface.getName();
					iface = upstream[0];
				}
				ApplianceInfo appliance = AppliancesDb.getApplianceInfo(iface.getApplianceID());
				boolean cached = (server.getCredentialsCacheMode() == 1) ? appliance.isCredentialsCached()
					: server.isCredentialsCached();
				// the viewer takes the interface (RIP) by its name or, without one, by its port
				String port = iface.getName().length() > 0 ? "" : String.valueOf(iface.getPortNum());
				paths.add(new ViewerCmdLinePathInfo(appliance.getID(), appliance.getAddress(), port, iface.getName(), channel, serverID,
					server.getName(), cached, Products.isNautilusFamily(appliance.getProductID())));
			}
		}
		catch (ExceptionNoValue e)
		{
			Trace.logError("ViewerCmdLineHelper", "No record for server " + serverID, e);
			throw new ExceptionRequestFailed(e);
		}
		ViewerCmdLinePathInfo[] result = new ViewerCmdLinePathInfo[paths.size()];
		paths.copyInto(result);
		return result;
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
	 * @return the path arguments, or null when there is no path
	 */
	public static String[] createPathArguments(ViewerCmdLinePathInfo[] paths)
	{
		if (paths == null || paths.length == 0)
		{
			return null;
		}
		String[] arguments = new String[paths.length];
		for (int i = 0; i < paths.length; i++)
		{
			arguments[i] = paths[i].createPathArgument();
		}
		return arguments;
	}

	/**
	 * @return the command that starts the video viewer in a process of its own, with the class
	 *         path of this program
	 */
	public static String getStartViewerCmd()
	{
		return "java -cp " + System.getProperty("java.class.path") + " " + VIEWER_MAIN_CLASS;
	}
}
