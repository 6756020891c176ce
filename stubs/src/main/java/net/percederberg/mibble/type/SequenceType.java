/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;

/**
 * The SEQUENCE type of a table entry.
 */
public class SequenceType extends MibType
{
	public SequenceType(MibTypeSymbol reference)
	{
		super(reference);
	}
}
