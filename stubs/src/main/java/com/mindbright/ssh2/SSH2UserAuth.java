/*
 * Stand-in for the SSH library's SSH2UserAuth (com.mindbright.ssh2), which is not here.
 * Logs the user of an SSH2Authenticator in on an SSH2Transport (Apache MINA SSHD does the work).
 */
package com.mindbright.ssh2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.client.session.ClientSession;

public class SSH2UserAuth
{
	private static final long AUTH_WAIT_MILLIS = TimeUnit.MINUTES.toMillis(2);

	private final SSH2Transport m_transport;
	private final SSH2Authenticator m_authenticator;

	public SSH2UserAuth(SSH2Transport transport, SSH2Authenticator authenticator)
	{
		m_transport = transport;
		m_authenticator = authenticator;
	}

	/**
	 * Tries the identities of the authenticator's modules ("publickey" before "password", see
	 * SSH2Transport). SSHD asks only for the "ssh-connection" service, the one callers name.
	 *
	 * @return true when the server accepted one of them
	 */
	public boolean authenticateUser(String szService)
	{
		ClientSession session = m_transport.getSession();
		if(session == null || !m_transport.isConnected()) return false;
		session.setUsername(m_authenticator.getUsername());
		try
		{
			for(SSH2AuthModule module : m_authenticator.getModules().values()) module.addIdentity(session);
			return session.auth().verify(AUTH_WAIT_MILLIS).isSuccess();
		}
		catch(IOException | SSH2Exception ex)
		{
			return false;
		}
		finally
		{
			for(SSH2AuthModule module : m_authenticator.getModules().values()) module.removeIdentity(session);
		}
	}
}
