/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.type;

import java.util.ArrayList;

/**
 * A SIZE constraint; its values are ValueConstraints and ValueRangeConstraints.
 */
public class SizeConstraint implements Constraint
{
	private ArrayList m_values;

	public SizeConstraint(ArrayList values)
	{
		m_values = values;
	}

	public ArrayList getValues()
	{
		return m_values;
	}
}
