/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.snmp;

/**
 * The MAX-ACCESS (or ACCESS) of an object.
 */
public class SnmpAccess
{
	public static final SnmpAccess NOT_ACCESSIBLE = new SnmpAccess("not-accessible");
	public static final SnmpAccess ACCESSIBLE_FOR_NOTIFY = new SnmpAccess("accessible-for-notify");
	public static final SnmpAccess READ_ONLY = new SnmpAccess("read-only");
	public static final SnmpAccess READ_WRITE = new SnmpAccess("read-write");
	public static final SnmpAccess READ_CREATE = new SnmpAccess("read-create");
	public static final SnmpAccess WRITE_ONLY = new SnmpAccess("write-only");

	private static final SnmpAccess[] ALL = { NOT_ACCESSIBLE, ACCESSIBLE_FOR_NOTIFY, READ_ONLY, READ_WRITE,
		READ_CREATE, WRITE_ONLY };

	private String m_szName;

	private SnmpAccess(String szName)
	{
		m_szName = szName;
	}

	/**
	 * @param szName the keyword as written in the MIB, such as "read-only"; null if unknown
	 */
	public static SnmpAccess fromName(String szName)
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
