/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.snmp;

/**
 * The STATUS of a definition.
 */
public class SnmpStatus
{
	public static final SnmpStatus MANDATORY = new SnmpStatus("mandatory");
	public static final SnmpStatus OPTIONAL = new SnmpStatus("optional");
	public static final SnmpStatus CURRENT = new SnmpStatus("current");
	public static final SnmpStatus DEPRECATED = new SnmpStatus("deprecated");
	public static final SnmpStatus OBSOLETE = new SnmpStatus("obsolete");

	private static final SnmpStatus[] ALL = { MANDATORY, OPTIONAL, CURRENT, DEPRECATED, OBSOLETE };

	private String m_szName;

	private SnmpStatus(String szName)
	{
		m_szName = szName;
	}

	/**
	 * @param szName the keyword as written in the MIB, such as "current"; null if unknown
	 */
	public static SnmpStatus fromName(String szName)
	{
		for (int n = 0; n < ALL.length; n++)
		{
			if (ALL[n].m_szName.equalsIgnoreCase(szName))
			{
				return ALL[n];
			}
		}
		return null;
	}

	public String toString()
	{
		return m_szName;
	}
}
