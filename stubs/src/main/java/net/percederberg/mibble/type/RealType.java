/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;

/**
 * The REAL type; SNMP MIB modules do not use it, so the loader never makes one.
 */
public class RealType extends MibType
{
	public RealType(MibTypeSymbol reference)
	{
		super(reference);
	}
}
