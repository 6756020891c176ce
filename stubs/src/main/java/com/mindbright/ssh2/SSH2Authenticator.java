/*
 * Stand-in for the SSH library's SSH2Authenticator (com.mindbright.ssh2), which is not here.
 * The user name and the login methods to try, in the order added.
 */
package com.mindbright.ssh2;

import java.util.LinkedHashMap;
import java.util.Map;

public class SSH2Authenticator
{
	private final String m_szUsername;
	private final Map<String, SSH2AuthModule> m_modules = new LinkedHashMap<String, SSH2AuthModule>();

	public SSH2Authenticator(String szUsername)
	{
		m_szUsername = szUsername;
	}

	public void addModule(String szMethod, SSH2AuthModule module)
	{
		m_modules.put(szMethod, module);
	}

	String getUsername()
	{
		return m_szUsername;
	}

	Map<String, SSH2AuthModule> getModules()
	{
		return m_modules;
	}
}
