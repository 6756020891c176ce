package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.net.SocketException;

/**
 * <p>
 * An SNMP-based MIB access class. This class includes a static code block that
 * initializes the SNMP service.
 * </p>
 * 
 */
public class SnmpMibAccess extends AbstractMibAccess
{
	/////////////////////////////////////////////////////////////////////////
	// Private Member Variables

	private SnmpPeer m_peer;

	/////////////////////////////////////////////////////////////////////////
	// Static Initialization
	static
	{
		// Startup failure is only logged, so the class still loads; later requests then depend on
		// the service state.
		try
		{
			ThreadSnmpService.startup();
		}
		catch (SocketException se)
		{
			Trace.logError("SnmpMibAccess:<clinit", "Exception Starting Snmp", se);
		}
	}
	/////////////////////////////////////////////////////////////////////////
	// Constructor

	/**
	 * Creates an access object that sends its requests to the given peer.
	 * 
	 */
	public SnmpMibAccess(SnmpPeer peer)
	{
		m_peer = peer;
	}

	/////////////////////////////////////////////////////////////////////////
	// AbstractMibAccess Implementation

	/**
	 * @see AbstractMibAccess#get
	 */
	protected SnmpResponse get(VarBindList vbl)
	{
		return SnmpHelper.get(vbl, m_peer);
	}

	/**
	 * @see AbstractMibAccess#getNext
	 */
	protected SnmpResponse getNext(VarBindList vbl)
	{
		return SnmpHelper.getNext(vbl, m_peer);
	}

	/**
	 * @see AbstractMibAccess#set
	 */
	protected SnmpResponse set(VarBindList vbl)
	{
		return SnmpHelper.set(vbl, m_peer);
	}
}
