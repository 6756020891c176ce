package com.valtarex.protocols.snmp;

import java.net.InetAddress;

/**
 * What a request to one SNMP agent needs: protocol version, whether the request is
 * authenticated (SNMPv3), the agent's address, the v3 username, the community, the timeout in
 * milliseconds and the retry count.
 */
public class SnmpSessionInfo
{
	private int m_nVersion;
	private boolean m_bAuthenticated;
	private InetAddress m_address;
	private String m_szUsername;
	private String m_szCommunity;
	private int m_nTimeout;
	private int m_nRetries;

	public SnmpSessionInfo(int nVersion, boolean bAuthenticated, InetAddress address, String szUsername,
		String szCommunity, int nTimeout, int nRetries)
	{
		m_nVersion = nVersion;
		m_bAuthenticated = bAuthenticated;
		m_address = address;
		m_szUsername = szUsername;
		m_szCommunity = szCommunity;
		m_nTimeout = nTimeout;
		m_nRetries = nRetries;
	}

	public int getVersion()
	{
		return m_nVersion;
	}

	public boolean isAuthenticated()
	{
		return m_bAuthenticated;
	}

	public InetAddress getAddress()
	{
		return m_address;
	}

	public String getUsername()
	{
		return m_szUsername;
	}

	public String getCommunity()
	{
		return m_szCommunity;
	}

	public int getTimeout()
	{
		return m_nTimeout;
	}

	public int getRetries()
	{
		return m_nRetries;
	}
}
