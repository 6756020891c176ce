/*
 * Stand-in for the SSH library's SSH2Preferences (com.mindbright.ssh2), which is not here.
 * Named settings of an SSH2Transport; the stand-in reads the algorithm lists ("kex-algorithms",
 * "server-host-key-algorithms", "enc-algorithms-cli2srv", "mac-algorithms-cli2srv") and
 * "package-version", "username".
 */
package com.mindbright.ssh2;

import java.util.Properties;

public class SSH2Preferences
{
	private final Properties m_properties;

	public SSH2Preferences()
	{
		this(new Properties());
	}

	public SSH2Preferences(Properties properties)
	{
		m_properties = properties;
	}

	public void setPreference(String szName, String szValue)
	{
		m_properties.setProperty(szName, szValue);
	}

	public String getPreference(String szName)
	{
		return m_properties.getProperty(szName);
	}
}
