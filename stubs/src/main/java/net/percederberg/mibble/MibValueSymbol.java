/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble;

/**
 * A value definition: an object identifier (with the object's type when it is an object), or a
 * named number of an enumeration.
 */
public class MibValueSymbol extends MibSymbol
{
	private MibType m_type;
	private MibValue m_value;

	public MibValueSymbol(Mib mib, String szName, MibType type, MibValue value)
	{
		super(mib, szName);
		m_type = type;
		m_value = value;
	}

	public MibType getType()
	{
		return m_type;
	}

	public MibValue getValue()
	{
		return m_value;
	}
}
