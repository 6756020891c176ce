/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;

/**
 * An octet string type (OCTET STRING, DisplayString, IpAddress ...) with its size constraint.
 */
public class StringType extends MibType
{
	private Constraint m_constraint;

	public StringType(MibTypeSymbol reference, Constraint constraint)
	{
		super(reference);
		m_constraint = constraint;
	}

	public Constraint getConstraint()
	{
		return m_constraint;
	}
}
