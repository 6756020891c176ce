/*
 * Links the SNMP MIB access base class to an ASMP session: get, getNext and set each pass their
 * variable bindings and the stored session to AsmpSnmpHelper and return its response.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBindList;

public class AsmpMibAccess extends AbstractMibAccess
{
	private ThreadAsmpSession m_session;

	public AsmpMibAccess(ThreadAsmpSession session)
	{
		m_session = session;
	}
	
	protected SnmpResponse get(VarBindList vbl)
	{
		return AsmpSnmpHelper.get(vbl, m_session);
	}

	protected SnmpResponse getNext(VarBindList vbl)
	{
		return AsmpSnmpHelper.getNext(vbl, m_session);
	}

	protected SnmpResponse set(VarBindList vbl)
	{
		return AsmpSnmpHelper.set(vbl, m_session);
	}
	
	/**
	 * Returns the associated ASMP session used to communicate with SNMP
	 */
	public ThreadAsmpSession getSession()
	{
		return m_session;
	}
}
