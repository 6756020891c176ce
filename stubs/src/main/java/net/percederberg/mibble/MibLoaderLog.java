/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The error messages of one load.
 */
public class MibLoaderLog
{
	private ArrayList m_messages = new ArrayList();

	void add(String szMessage)
	{
		m_messages.add(szMessage);
	}

	public int errorCount()
	{
		return m_messages.size();
	}

	public void printTo(PrintWriter pw)
	{
		for (Iterator iter = m_messages.iterator(); iter.hasNext();)
		{
			pw.println("Error: " + iter.next());
		}
		pw.flush();
	}
}
