/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.type;

import java.util.ArrayList;

/**
 * Several alternative constraints, such as (1..5 | 10).
 */
public class CompoundConstraint implements Constraint
{
	private ArrayList m_list;

	public CompoundConstraint(ArrayList list)
	{
		m_list = list;
	}

	public ArrayList getConstraintList()
	{
		return m_list;
	}
}
