/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble;

/**
 * A named definition in a MIB module.
 */
public abstract class MibSymbol
{
	private Mib m_mib;
	private String m_szName;

	MibSymbol(Mib mib, String szName)
	{
		m_mib = mib;
		m_szName = szName;
	}

	public Mib getMib()
	{
		return m_mib;
	}

	public String getName()
	{
		return m_szName;
	}

	public String toString()
	{
		return m_szName;
	}
}
