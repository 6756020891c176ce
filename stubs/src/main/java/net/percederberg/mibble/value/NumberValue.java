/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.value;

import net.percederberg.mibble.MibValue;

/**
 * A number.
 */
public class NumberValue extends MibValue
{
	private Number m_number;

	public NumberValue(Number number)
	{
		m_number = number;
	}

	public String toString()
	{
		return m_number.toString();
	}
}
