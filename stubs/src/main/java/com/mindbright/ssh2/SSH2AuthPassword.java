/*
 * Stand-in for the SSH library's SSH2AuthPassword (com.mindbright.ssh2), which is not here.
 * "password" login with a fixed password; an empty one is not offered (SSHD takes no empty
 * password), so the server is asked by the other modules only.
 */
package com.mindbright.ssh2;

import org.apache.sshd.client.session.ClientSession;

public class SSH2AuthPassword implements SSH2AuthModule
{
	private final String m_szPassword;

	public SSH2AuthPassword(String szPassword)
	{
		m_szPassword = szPassword == null ? "" : szPassword;
	}

	public void addIdentity(ClientSession session)
	{
		if(m_szPassword.length() > 0) session.addPasswordIdentity(m_szPassword);
	}

	public void removeIdentity(ClientSession session)
	{
		if(m_szPassword.length() > 0) session.removePasswordIdentity(m_szPassword);
	}
}
