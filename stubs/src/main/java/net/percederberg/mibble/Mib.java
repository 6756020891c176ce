/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A loaded MIB module: its name and the symbols it defines itself.
 */
public class Mib
{
	private String m_szName;
	private ArrayList m_symbols = new ArrayList();

	Mib(String szName)
	{
		m_szName = szName;
	}

	void addSymbol(MibSymbol symbol)
	{
		m_symbols.add(symbol);
	}

	public String getName()
	{
		return m_szName;
	}

	public Collection getAllSymbols()
	{
		return Collections.unmodifiableList(m_symbols);
	}

	public String toString()
	{
		return m_szName;
	}
}
