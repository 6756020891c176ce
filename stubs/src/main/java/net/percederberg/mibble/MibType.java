/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble;

/**
 * A type; other types than those of the type package (object identifiers, bit sets) are plain
 * MibTypes.
 */
public class MibType
{
	private MibTypeSymbol m_reference;

	public MibType(MibTypeSymbol reference)
	{
		m_reference = reference;
	}

	/**
	 * The named type this type refers to, or null for a built-in type.
	 */
	public MibTypeSymbol getReferenceSymbol()
	{
		return m_reference;
	}
}
