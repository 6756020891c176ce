/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValueSymbol;

/**
 * An integer type (INTEGER, Integer32, Counter32, Gauge32, TimeTicks ...), with its named
 * numbers and its value constraint.
 */
public class IntegerType extends MibType
{
	private MibValueSymbol[] m_symbols;
	private Constraint m_constraint;

	public IntegerType(MibTypeSymbol reference, MibValueSymbol[] symbols, Constraint constraint)
	{
		super(reference);
		m_symbols = symbols;
		m_constraint = constraint;
	}

	public MibValueSymbol[] getAllSymbols()
	{
		return m_symbols == null ? new MibValueSymbol[0] : m_symbols;
	}

	public Constraint getConstraint()
	{
		return m_constraint;
	}
}
