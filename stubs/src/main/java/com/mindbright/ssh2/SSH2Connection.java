/*
 * Stand-in for the SSH library's SSH2Connection (com.mindbright.ssh2), which is not here.
 * The connection layer of a logged-in SSH2Transport: session channels and local port forwards.
 */
package com.mindbright.ssh2;

import java.io.IOException;

import org.apache.sshd.common.util.net.SshdSocketAddress;

public class SSH2Connection
{
	private final SSH2Transport m_transport;

	public SSH2Connection(SSH2UserAuth userAuth, SSH2Transport transport)
	{
		m_transport = transport;
	}

	/** Opens a session channel; openStatus() of the result tells whether the server opened it. */
	public SSH2SessionChannel newSession()
	{
		return new SSH2SessionChannel(m_transport.getSession());
	}

	/** Listens on szLocalAddress:nLocalPort and forwards each connection to szRemoteHost:nRemotePort through the server. */
	public void newLocalForward(String szLocalAddress, int nLocalPort, String szRemoteHost, int nRemotePort) throws IOException
	{
		m_transport.getSession().startLocalPortForwarding(new SshdSocketAddress(szLocalAddress, nLocalPort), new SshdSocketAddress(szRemoteHost, nRemotePort));
	}

	public void deleteLocalForward(String szLocalAddress, int nLocalPort)
	{
		try
		{
			m_transport.getSession().stopLocalPortForwarding(new SshdSocketAddress(szLocalAddress, nLocalPort));
		}
		catch(IOException ex)
		{
			// the forward is gone with its session
		}
	}
}
