/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibValue;

/**
 * A single allowed value.
 */
public class ValueConstraint implements Constraint
{
	private MibValue m_value;

	public ValueConstraint(MibValue value)
	{
		m_value = value;
	}

	public MibValue getValue()
	{
		return m_value;
	}
}
