/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.snmp;

import java.util.ArrayList;

import net.percederberg.mibble.MibType;

/**
 * The OBJECT-TYPE of an object: its syntax, access, status, description and, for a table
 * entry, the index columns (as their object identifiers).
 */
public class SnmpObjectType extends MibType
{
	private MibType m_syntax;
	private SnmpAccess m_access;
	private SnmpStatus m_status;
	private String m_szDescription;
	private ArrayList m_index;

	public SnmpObjectType(MibType syntax, SnmpAccess access, SnmpStatus status, String szDescription, ArrayList index)
	{
		super(null);
		m_syntax = syntax;
		m_access = access;
		m_status = status;
		m_szDescription = szDescription;
		m_index = index;
	}

	public MibType getSyntax()
	{
		return m_syntax;
	}

	public SnmpAccess getAccess()
	{
		return m_access;
	}

	public SnmpStatus getStatus()
	{
		return m_status;
	}

	public String getDescription()
	{
		return m_szDescription;
	}

	public ArrayList getIndex()
	{
		return m_index;
	}
}
