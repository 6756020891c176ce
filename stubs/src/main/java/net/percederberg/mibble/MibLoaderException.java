/*
 * Stand-in for the mibble MIB parser library (net.percederberg.mibble), which is not served by
 * any registry. Only the members MibbleLoader calls are here; the parsing itself is done by the
 * served jsmiparser (org.jsmiparser:jsmiparser-api), see MibLoader.
 */
package net.percederberg.mibble;

import java.io.File;

/**
 * A MIB file could not be loaded; the log holds the parser's errors.
 */
public class MibLoaderException extends Exception
{
	private MibLoaderLog m_log;

	public MibLoaderException(File file, MibLoaderLog log)
	{
		super("could not load " + file + ": " + log.errorCount() + " error(s)");
		m_log = log;
	}

	public MibLoaderLog getLog()
	{
		return m_log;
	}
}
