package com.valtarex.avworks.services;

import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A ConnectionPath utility class for use by the NMM
 *
 */
public class ConnectionPath
{
	/**
	 * Build an array of strings describing the connection paths for the next hop out.
	 * NOTE: If there is a next hop switch above, then it's NAME is returned. For example:
	 * switch-1(203.0.113.10)→P2→port-2→server-1
	 * @return The array of strings containing the connection paths
	 */
	public static String[] getConnectionPaths(int serverID, int nmmID) throws ExceptionNoValue
	{
		// Debugging variable
		boolean done = AVWorksBranding.debugBreak;

		try
		{
			// To hold the paths
			Vector paths = new Vector();

			// Get the server
			ServerInfo server = ServersDb.getServerInfo(serverID);

			// Get all of the interfaces connected to the server (connection type 1)
			InterfaceInfo[] interfaces = InterfacesDb.getInterfaceInfoList(
					"WHERE "+ "(CONN_ID="+ Integer.toString(serverID) +")"+
					" AND"+ " (CONN_TYPE="+Integer.toString(1)+")"
			);

			// Iterate through it's interfaces
			for(int i = 0; i<interfaces.length; i++)
			{
				// Get the interface
				InterfaceInfo ifAc = interfaces[i];

				// Get the appliance
				int applianceID = ifAc.getApplianceID();
				ApplianceInfo appliance = AppliancesDb.getApplianceInfo(applianceID);

				// Do the appliances match?
				if(appliance.getNmmID() == nmmID)
				{
					// Get any upstream paths
					Vector upstreamPaths = getUpstreamConnectionPaths(applianceID);

					// Are there any upstream paths?
					if(upstreamPaths.size() > 0)
					{
						// Iterate through the upstream paths
						for(int j =0; j<upstreamPaths.size(); j++)
						{
							// Get the path
							String path = (String) upstreamPaths.elementAt(j);

							// Get the name of the switch
							String swName = parseSwitchName(appliance.getName());

							// MOdify the path
							path = path + swName +
								tr + ifAc.getName() + tr + server.getName();

							// Add it to our array
							paths.add(path);

							// Done?
							if(done) {break;}
						}
					}

					// No upstream path
					if((upstreamPaths.size() == 0) || done)
					{
						// NMM 2 appliances leave out the "P<n>" port prefix; other NMMs include it
						// when the port number is positive.
						String path = null;
						// Appliances of NMM 2 have no port number in the path
						if (appliance.getNmmID() != 2)
						{
							path = appliance.getName() +"("+ appliance.getAddress() +")" + tr +
								   getPortNumForConnPath(ifAc) + ifAc.getName() + tr + server.getName();
						}
						else
						{
							path = appliance.getName() +"("+ appliance.getAddress() +")" + tr +
								   ifAc.getName() + tr + server.getName();
						}

						// Add it to our array
						paths.add(path);
					}
				}

				// Done?
				if(done) {break;}
			}

			// Did we come up with anything?
			if(paths.size() == 0)
			{
				// No
				throw new ExceptionNoValue();
			}

			// Convert the vector to an array
			String[] strPaths = new String[paths.size()];
			paths.copyInto(strPaths);

			// Return them
			return strPaths;
		}

		// Error
		catch(Exception e)
		{
			Trace.logError("ConnectionPath:getConnectionPaths","Unable to get connection paths.");
			throw new ExceptionNoValue();
		}
	}

	public static String[] getConnectionPaths(int serverID) throws ExceptionRequestFailed
	{
		try
		{
			// Get the server
			ServerInfo server = ServersDb.getServerInfo(serverID);
			
			// get the appliances connected to the server
			Set applianceSet = getUpstreamAppliances(server);
			// The set from getUpstreamAppliances has no order, so it is copied to a list to get a
			// stable, address-sorted order of names.
			List applianceList = new ArrayList(applianceSet);
			
			// sort the list if it contains more than one
			if (applianceList.size() > 1)
			{				
				Collections.sort(applianceList, new Comparator()
				{
					public int compare(Object obj1, Object obj2)
					{
						ApplianceInfo appliance1 = (ApplianceInfo)obj1;
						ApplianceInfo appliance2 = (ApplianceInfo)obj2;
						// Appliances sort by address first, then by ID; equal IDs still return 1,
						// so the comparator never reports two appliances as equal.
						int compare = appliance1.getAddress().compareTo(appliance2.getAddress());
						if (compare < 0)
						{
							return -1;
						}
						else if (compare > 0)
						{
							return 1;
						}
						else
						{
							if (appliance1.getID() < appliance2.getID())
							{
								return -1;
							}
							else
							{
								return 1;
							}
						}						
					}
				});
			}
			
			List nameList = new ArrayList(applianceList.size());
			Iterator iterator = applianceList.iterator();
			while(iterator.hasNext())
			{
				ApplianceInfo info = (ApplianceInfo)iterator.next();
				nameList.add(info.getName());	
				if (AVWorksBranding.debugBreak)
				{
					break;	
				}
			}
			return (String[])nameList.toArray(new String[nameList.size()]);
		}

		// Error
		catch(ExceptionNoValue e)
		{
			// the server was not found, so there are no connection paths
		}
		
		// A server that is not found yields an empty array rather than an exception.
		return new String[0];
	}

	private static Set getUpstreamAppliances(UnitInfo unit) throws ExceptionRequestFailed
	{
		// Debugging variable
		boolean done = AVWorksBranding.debugBreak;

		Set upstreamAppliances = new HashSet(); 
		try
		{
			// Is this unit an appliance (connection type 2) or a server (connection type 1)
			int connType = 1;
			if (unit.isAppliance())
			{
				connType = 2;
			}
			
			// Get the unit's interfaces
			InterfaceInfo[] ifs = InterfacesDb.getInterfaceInfoList(
					"WHERE"+ " (CONN_ID="+ Integer.toString(unit.getID()) +")"+
					" AND"+ " (CONN_TYPE="+ Integer.toString(connType) +")"
				);

			// Look at each of the connected interfaces
			for(int i =0; i<ifs.length; i++)
			{
				// Get the appliance
				InterfaceInfo ifAc = ifs[i];
				ApplianceInfo ai = AppliancesDb.getApplianceInfo(ifAc.getApplianceID());
				
				// Get any upstream connections from that
				Set moreUpstreamAppliances = getUpstreamAppliances(ai);

				// Did we get anything back?
				if(moreUpstreamAppliances.size() > 0)
				{
					// Only the farthest upstream appliances are collected; an intermediate
					// appliance is added only when it has nothing further upstream (or in the
					// debug-break case).
					upstreamAppliances.addAll(moreUpstreamAppliances);
					
					if (done)
					{
						upstreamAppliances.add(ai);
					}
				}
				else
				// No Upstream connection
				{
					upstreamAppliances.add(ai);
				}
				
				// Done?
				if(done) 
				{
					break;
				}
			}
		}
		catch(ExceptionNoValue e)
		{
			// nothing more to check upstream
		}
		// Lookups that raise ExceptionNoValue end the search quietly and return what was gathered
		// so far, possibly an empty set.
		return upstreamAppliances;
	}

	/**
	 * Build a path with the following format:
	 * First available switch + connection port + connection port
	 * If an appliance maps to a switch mapped to a switch mapped to a server, then we need
	 * the parent switch and it's port. If the server maps are at the appliance level then we need
	 * the server connpath and the switch connpath
	 *
	 * ex:
	 * appliance1(1234)→P1→port1→
	 */
	protected static Vector getUpstreamConnectionPaths(int applianceID) throws ExceptionRequestFailed
	{
		// Debugging variable
		boolean done = AVWorksBranding.debugBreak;

		// To hold the paths
		Vector paths = new Vector();

		try
		{
			// Get the interfaces connected to the appliance (connection type 2) n iterate through it
			InterfaceInfo[] interfaces = InterfacesDb.getInterfaceInfoList(
					"WHERE "+ "(CONN_ID="+ Integer.toString(applianceID) +")"+
					" AND"+ " (CONN_TYPE="+Integer.toString(2)+")"
			);
			for(int i = 0; i<interfaces.length; i++)
			{
				// Get the interface
				InterfaceInfo ifAc = interfaces[i];

				// Get the appliance
				int parentApplianceID = ifAc.getApplianceID();
				ApplianceInfo appliance = AppliancesDb.getApplianceInfo(parentApplianceID);

				// Get the parent connection path
				Vector upstreamPaths = getUpstreamConnectionPaths(parentApplianceID);

				// Are there any upstream paths?
				if(upstreamPaths.size() > 0)
				{
					// Iterate through the upstream paths
					for(int j =0; j<upstreamPaths.size(); j++)
					{
						// Get the path
						String path = (String) upstreamPaths.elementAt(j);

						// Get the name of the switch
						String swName = parseSwitchName(appliance.getName());

						// MOdify the path
						path = path + swName + tr;

						// Several interfaces can lead to the same parent chain, so duplicate path
						// prefixes are dropped.
						if(doesPathExist(paths,path) == false)
						{
							// Add it to our array
							paths.add(path);
						}

						// Done?
						if(done) {break;}
					}
				}

				// The parent has no path; therefor we are first available switch
				if((upstreamPaths.size() == 0) || done)
				{
					// This appliance has no parent, so it starts the path with its name and
					// address, then the port and interface.
					String path = appliance.getName() +"("+ appliance.getAddress() +")" + tr
						+ getPortNumForConnPath(ifAc) + ifAc.getName() + tr;

					if(doesPathExist(paths,path) == false)
					{
						// Add it to our array
						paths.add(path);
					}
				}

				// Done?
				if(done) {break;}
			}
		}

		// Appliance has not parent
		catch(ExceptionNoValue e)
		{
		}

		// Return them
		return paths;
	}

	/**
	 * Build an array of strings describing the connection paths for a selected appliance.
	 * ex:
	 * NMAC500-1(1234)→P4→qa-test
	 * myswitch-1(1233)→myswitch-1-port1→My LInux Server
	 * myswitch-1(1234)→mySwitch-1-port2→My Other LInux Server
	 * @return The array of strings containing the connection paths
	 */
	public static String[] getConnectionPaths(int applianceID, boolean serversOnly, int nmmID) throws ExceptionNoValue
	{
		boolean done = AVWorksBranding.debugBreak;

		try
		{
			// To hold the paths
			Vector paths = new Vector();

			// Get the appliance
			ApplianceInfo appliance = AppliancesDb.getApplianceInfo(applianceID);
			// An appliance belonging to a different NMM gives no paths; the exception is caught
			// below and rethrown as ExceptionNoValue after logging.
			if(appliance.getNmmID() != nmmID)
			{
				Trace.logError("ConnectionPath:getConnectionPaths", "Appliance not supported by NMM.");

				throw new ExceptionNoValue();
			}

			// Iterate through it's interfaces
			InterfaceInfo[] interfaces = InterfacesDb.getInterfaceInfoList(
					"WHERE APPLIANCE_ID="+ Integer.toString(applianceID)
					);
			for(int i = 0; i<interfaces.length; i++)
			{
				// Get the interface
				InterfaceInfo ifAc = interfaces[i];

				//
				// Interface not connected (connection type 0)?
				//
				if(ifAc.getConnType() == 0)
				{
					String path = null;
					// Appliances of NMM 2 have no port number in the path
					if (appliance.getNmmID() != 2)
					{
						path = appliance.getName() +"("+ appliance.getAddress() +")" + 
							   tr + getPortNumForConnPath(ifAc) + ifAc.getName();
					}
					else
					{
						path = appliance.getName() +"("+ appliance.getAddress() +")" + tr +
						       ifAc.getName();						
					}

					// Add it to our array
					paths.add(path);

					// Done?
					if(done) {break;}
				}

				//
				// Direct server connection (connection type 1)?
				//
				if((ifAc.getConnType() == 1) && (serversOnly == true))
				{
					// Get the server
					ServerInfo server = ServersDb.getServerInfo(ifAc.getConnID());

					String path;
					// The debug-break flag also forces the no-port form here, unlike the
					// unconnected branch above.
					if ((appliance.getNmmID() != 2) && !done)
					{
						path = appliance.getName() +"("+ appliance.getAddress() +")" + tr 
							+ getPortNumForConnPath(ifAc) + ifAc.getName() + tr + server.getName();
					}
					else
					{
						path = appliance.getName() +"("+ appliance.getAddress() +")" + tr +
						       ifAc.getName() + tr + server.getName();
					}

					// Add it to our array
					paths.add(path);

					// Done?
					if(done) {break;}
				}

				//
				// Does the interface go to a switch (connection type 2)?
				//
				if (ifAc.getConnType() == 2)
				{
					// Get any sub paths the port has
					Vector subPaths = getDownstreamConnectionPaths(ifAc.getConnID(), serversOnly);

					// Are there any sub paths?
					if(subPaths.size() > 0)
					{
						// Iterate through the subnet paths
						for(int j =0; j<subPaths.size(); j++)
						{
							// Get the path
							String path = (String) subPaths.elementAt(j);

							// Slap our source on it
							path = appliance.getName() +"("+ appliance.getAddress() +")" + tr
								+ getPortNumForConnPath(ifAc) + path;

							// Make it does not already exist
							if(doesPathExist(paths,path) == false)
							{
								// Add it to our array
								paths.add(path);
							}

							// Done?
							if(done) {break;}
						}
					}
				}

				// Done?
				if(done) {break;}
			}

			// Did we come up with anything?
			if(paths.size() == 0)
			{
				// No
				throw new ExceptionNoValue();
			}

			// Convert the vector to an array
			String[] strPaths = new String[paths.size()];
			paths.copyInto(strPaths);

			// Return them
			return strPaths;
		}

		// Error
		catch(Exception e)
		{
			Trace.logError("ConnectionPath:getConnectionPaths","Unable to get connection paths.");
			throw new ExceptionNoValue();
		}
	}

	protected static Vector getDownstreamConnectionPaths(int applianceID, boolean serversOnly)
	throws ExceptionRequestFailed
	{
		// Debugging variable
		boolean done = AVWorksBranding.debugBreak;

		// To hold the paths
		Vector paths = new Vector();

		try
		{
			// Get the appliance
			ApplianceInfo appliance = AppliancesDb.getApplianceInfo(applianceID);

			// Iterate through it's interfaces
			InterfaceInfo[] interfaces = InterfacesDb.getInterfaceInfoList(
				"WHERE APPLIANCE_ID="+ Integer.toString(applianceID)
			);
			for(int i = 0; i<interfaces.length; i++)
			{
				// Get the interface
				InterfaceInfo ifAc = interfaces[i];

				// Interface not connected (connection type 0)?
				if(ifAc.getConnType() == 0)
				{
					String smallName = parseSwitchName(appliance.getName());
					String path2 = smallName +tr+ ifAc.getName();

					// Add it to our array
					paths.add(path2);

					// Done?
					if(done) {break;}
				}

				// Direct server connection (connection type 1)?
				if((ifAc.getConnType() == 1) && (serversOnly == true))
				{
					// Get the server
					ServerInfo server = ServersDb.getServerInfo(ifAc.getConnID());

					String smallName = parseSwitchName(appliance.getName());
					String path2 = smallName +tr+ ifAc.getName() + tr + server.getName();

					// Add it to our array
					paths.add(path2);

					// Done?
					if(done) {break;}
				}

				// Does the interface go to a switch (connection type 2)?
				if (ifAc.getConnType() == 2)
				{
					// Get any sub paths the port has
					Vector subPaths = getDownstreamConnectionPaths(ifAc.getConnID(), serversOnly);

					// Are there any sub paths?
					if(subPaths.size() > 0)
					{
						// Iterate through the subnet paths
						for(int j =0; j<subPaths.size(); j++)
						{
							// Get the path
							String path2 = (String) subPaths.elementAt(j);

							String smallName = parseSwitchName(appliance.getName());
							path2 = smallName +tr+ path2;

							// Make it does not already exist
							if(doesPathExist(paths,path2) == false)
							{
								// Add it to our array
								paths.add(path2);
							}

							// Done?
							if(done) {break;}
						}
					}
				}

				// Done?
				if(done) {break;}
			}
		}

		// Appliance has not parent
		catch(ExceptionNoValue e)
		{
			// A missing appliance is logged, and whatever paths were gathered before it are still
			// returned.
			Trace.logError("ConnectionPath:getDownstreamConnectionPaths","Unable to get connection paths.");
		}

		// Return them
		return paths;
	}

	/**
	 * Set a connection path
	 */
	public static void setConnectionPath(String connPath, int serverID)
	throws ExceptionRequestFailed
	{
		// Break the path
		ApplianceInterface ai = getApplianceInterface(connPath);

		try
		{
			// Get the applianceID for our name
			ApplianceInfo[] appliances = AppliancesDb.getAllAppliances(
					"WHERE NAME="+ SqlCmd.quote(ai.getApplianceName())
			);
			// The appliance name must match exactly one row; zero or several matches fail the
			// request.
			if(appliances.length != 1)
			{
				throw new ExceptionRequestFailed();
			}
			int applianceID = appliances[0].getID();

			// Get the intersaces that match our name
			InterfaceInfo[] ifs = InterfacesDb.getInterfaceInfoList(
					"WHERE"+ " (APPLIANCE_ID="+ Integer.toString(applianceID) +")"+
					" AND"+ " (NAME="+ SqlCmd.quote(ai.getInterfaceName()) +")"
				);
			if(ifs.length != 1)
			{
				throw new ExceptionRequestFailed();
			}

			// Get the server for ensure it's out there
			ServersDb.getServerInfo(serverID);

			// Modify the interface to a server connection (connection type 1)
			ifs[0].setConnType(1);
			ifs[0].setConnID(serverID);
			InterfacesDb.modify(ifs[0]);
		}

		// Error
		catch(Exception e)
		{
			Trace.logError("ConnectionPath:setConnectionPath","Unable to set connection path");
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Remove a connection path
	 */
	public static void removeConnectionPath(String connPath, int serverID)
	throws ExceptionRequestFailed
	{
		// Break the path
		ApplianceInterface ai = getApplianceInterface(connPath);

		try
		{
			// Get the applianceID for our name
			ApplianceInfo[] appliances = AppliancesDb.getAllAppliances(
					"WHERE NAME="+ SqlCmd.quote(ai.getApplianceName())
			);
			// Unlike setConnectionPath, the match count is not checked; an empty result throws,
			// which the catch turns into ExceptionRequestFailed.
			int applianceID = appliances[0].getID();

			// Get the interface that matches our name
			String command = 
				"WHERE (APPLIANCE_ID="+ Integer.toString(applianceID) +")"+
				" AND (NAME="+ SqlCmd.quote(ai.getInterfaceName()) +")"+
				" AND (CONN_ID="+ Integer.toString(serverID) +")";
			InterfaceInfo[] ifs = InterfacesDb.getInterfaceInfoList(command);
			
			// Modify the interface to not connected (connection type 0)
			ifs[0].setConnType(0);
			ifs[0].setConnID(0);
			InterfacesDb.modify(ifs[0]);
		}

		// Error
		catch(Exception e)
		{
			Trace.logError("ConnectionPath:removeConnectionPath","Unable to remove connection path");
			throw new ExceptionRequestFailed();
		}
	}

	protected static boolean doesPathExist(Vector paths, String path)
	{
		// Debugging variable
		boolean done = AVWorksBranding.debugBreak;

		boolean result = false;

		for(int i =0; i<paths.size(); i++)
		{
			String current = (String) paths.elementAt(i);

			// No early exit on a match unless the debug flag is set, so the whole list is always
			// scanned.
			if(current.equals(path) == true)
			{
				result = true;

				// Done?
				if(done) {break;}
			}

			// Done?
			if(done) {break;}
		}

		return result;
	}

	/**
	 * Break up a connPath into usable applianceID and interface name
	 */
	public static ApplianceInterface getApplianceInterface(String connPath)
	throws ExceptionRequestFailed
	{
		String appName 	= "";
		String ifName 	= "";

		try
		{
			// Break dup the source from the destination
			int index1 = connPath.lastIndexOf(tr);
			// A path with no arrow cannot name both an appliance and an interface, so it is
			// rejected before any substring is taken.
			if(index1 == -1)
			{
				Trace.logError("ConnectionPath:getApplianceInterface","Error parsing path.");
				throw new ExceptionRequestFailed();
			}
			String src  = connPath.substring(0,index1).trim();
			// Adding 1 skips the single-character arrow; the text after the last arrow is the
			// interface name and everything before it is the appliance part.
			String dest = connPath.substring(index1+1).trim();
			if((src.length() == 0) || (dest.length() == 0))
			{
				Trace.logError("ConnectionPath:getApplianceInterface","Empty Names.");
				throw new ExceptionRequestFailed();
			}

			// The destination is the interface name, the source the appliance name
			ifName = dest;
			appName = src;

			// Have appliance, does it contain another connpath, getting it's applianceID?
			index1 = src.lastIndexOf(tr);
			if(index1 != -1)
			{
				// Break the name up into the switch and its port
				String switchName = src.substring(0,index1).trim();
				String portName = src.substring(index1+1).trim();

				// Break dup the switch from the port
				int index2 = switchName.lastIndexOf(tr, switchName.lastIndexOf("("));
				if(index2 != -1)
				{
					// Keep only the hop that carries the appliance address, so a longer upstream
					// chain still yields just that appliance segment.
					switchName = switchName.substring(index2+1).trim();
				}

				// Redip the port section from the name section
				String name = switchName.substring(0,switchName.indexOf("("));

				// Look for the name
				ApplianceInfo[] appliance = AppliancesDb.getAllAppliances("WHERE NAME="+ SqlCmd.quote(name));
				if(appliance.length != 1)
				{
					throw new ExceptionRequestFailed();
				}

				int applianceID = appliance[0].getID();

				// Setup the appName to literally be <APPID>:<PORTNAME>
				appName = applianceID +":"+ portName;
			}
		}

		// Error
		catch(Exception e)
		{
			Trace.logError("ConnectionPath:getApplianceInterface","Error parsing path.");
			throw new ExceptionRequestFailed();
		}

		// Create the appInterface
		ApplianceInterface ifa = new ApplianceInterface(appName, ifName);

		// Return it
		return ifa;
	}

	protected static String getPortNumForConnPath(InterfaceInfo interfac)
	{
		String result = "";
		int portNum = interfac.getPortNum();

		// Port numbers of zero or below produce an empty prefix, so the path goes straight from
		// the appliance to the interface name.
		if(portNum > 0) {
			result = "P"+ portNum + tr;
		}

		return result;
	}

	/**
	 * Parse a switch name as form <applicanceID>:<switch name>
	 */
	public static String parseSwitchName(String hwPort)
	{
		String result;
		// Only the first colon splits the ID from the name, so "7:a:b" yields "a:b"; text without
		// a colon is returned unchanged.
		int index = hwPort.indexOf(':');
		if (index == -1)
		{
			result = hwPort;
		}
		else
		{
			result = hwPort.substring(index+1).trim();
		}

		return result;
	}

	/**
	 * Parse a parent ID from a switch name as form <applicanceID>:<switch name>
	 */
	public static int parseSwitchNameForParentID(String psuedoName)
	{
		int parentID;
		// Names without a colon give parent ID 0; a non-numeric prefix makes Integer.parseInt
		// throw NumberFormatException to the caller.
		int index = psuedoName.indexOf(':');
		if (index == -1)
		{
			parentID = 0;
		}
		else
		{
			String strParentID = psuedoName.substring(0, index).trim();
			parentID = Integer.parseInt(strParentID);
		}

		return parentID;
	}

	/**
	 * The arrow separator placed between every hop of a path; every builder and
	 * getApplianceInterface split on this one character, so changing it breaks parsing of
	 * previously built paths.
	 */
	private static final String tr = "\u27a1";
}
