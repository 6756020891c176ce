/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble;

/**
 * A type definition, such as DisplayString.
 */
public class MibTypeSymbol extends MibSymbol
{
	public MibTypeSymbol(Mib mib, String szName)
	{
		super(mib, szName);
	}
}
