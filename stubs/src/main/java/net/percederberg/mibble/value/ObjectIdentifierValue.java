/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.value;

import net.percederberg.mibble.MibValue;

/**
 * One arc of an object identifier, linked to the arc above it.
 */
public class ObjectIdentifierValue extends MibValue
{
	private ObjectIdentifierValue m_parent;
	private int m_nValue;

	public ObjectIdentifierValue(ObjectIdentifierValue parent, int nValue)
	{
		m_parent = parent;
		m_nValue = nValue;
	}

	public ObjectIdentifierValue getParent()
	{
		return m_parent;
	}

	public int getValue()
	{
		return m_nValue;
	}

	public String toString()
	{
		return (m_parent == null ? "" : m_parent.toString() + ".") + m_nValue;
	}
}
