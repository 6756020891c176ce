/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibValue;

/**
 * A range of allowed values, bounds included.
 */
public class ValueRangeConstraint implements Constraint
{
	private MibValue m_lower;
	private MibValue m_upper;

	public ValueRangeConstraint(MibValue lower, MibValue upper)
	{
		m_lower = lower;
		m_upper = upper;
	}

	public MibValue getLowerBound()
	{
		return m_lower;
	}

	public MibValue getUpperBound()
	{
		return m_upper;
	}
}
