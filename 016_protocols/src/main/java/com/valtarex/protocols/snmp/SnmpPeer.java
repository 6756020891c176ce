package com.valtarex.protocols.snmp;

import java.net.InetAddress;

/**
 * This class contains information including the default values for messages
 * sent using Snmp. The member variables may be changed on an instance of this
 * class to send Snmp messages to different settings. The defaults for timeout,
 * retries and community are read from the system properties
 * SnmpPeer.DEFAULT_TIMEOUT (8000), SnmpPeer.DEFAULT_RETRIES (2) and
 * SnmpPeer.DEFAULT_COMMUNITY (public).
 * 
 */
public class SnmpPeer
{
	/////////////////////////////////////////////////////////////////////////
	// Static Member Variables

	private static final int DEFAULT_TIMEOUT = Integer
		.parseInt(System.getProperty("SnmpPeer.DEFAULT_TIMEOUT", Integer
			.toString(8000)));
	/**
	 * Read once at class load; a value that is not a number makes class initialization fail.
	 */
	public static final int DEFAULT_RETRIES = Integer
		.parseInt(System.getProperty("SnmpPeer.DEFAULT_RETRIES", Integer
			.toString(2)));
	public static final String DEFAULT_COMMUNITY = System.getProperty(
		"SnmpPeer.DEFAULT_COMMUNITY", "public");

	/////////////////////////////////////////////////////////////////////////
	// Member Variables

	/**
	 * The read timeout value. This value is specified in milliseconds, and
	 * denotes the total number of milliseconds baseline the origination of the
	 * request to wait for a response to be received.
	 */
	private int m_nTimeout = DEFAULT_TIMEOUT;

	/**
	 * The retry count or number of attempts baseline the origination of the
	 * request. Default value is two (two retries for a total of three times the
	 * request is transmitted).
	 */
	private int m_nRetryCount = DEFAULT_RETRIES;

	/**
	 * The community string for this transaction. It may be of any value, but is
	 * typically "public" or "private". The default value is public.
	 */
	private String m_szCommunity = DEFAULT_COMMUNITY;

	/**
	 * The address of the peer (agent device) to contact.
	 */
	private InetAddress m_address;

	/////////////////////////////////////////////////////////////////////////
	// Public Methods

	/**
	 * Constructor for the SnmpPeer class. Should see jdoc on attributes for
	 * details.
	 * 
	 * @param address
	 *            the IP address of the peer (agent device)
	 */
	public SnmpPeer(InetAddress address)
	{
		m_address = address;
	}

	/**
	 * Returns the timeout value for peer transactions. This value is specified
	 * in milliseconds, and denotes the total number of milliseconds baseline the
	 * origination of the request to wait for a response to be received.
	 * 
	 * @return nTimeout the timeout value in milliseconds for peer transactions.
	 */
	public int getTimeout()
	{
		return m_nTimeout;
	}

	/**
	 * Sets the timeout value for peer transactions. This value is specified in
	 * milliseconds, and denotes the total number of milliseconds baseline the
	 * origination of the request to wait for a response to be received.
	 * 
	 * @param nTimeout
	 *            the timeout value in milliseconds for peer transactions.
	 */
	public void setTimeout(int nTimeout)
	{
		m_nTimeout = nTimeout;
	}

	/**
	 * Returns the retry count for the transaction. The retry count is the number
	 * of attempts baseline the origination of the request.
	 * 
	 * @return nRetryCount the retry count for this transaction.
	 */
	public int getRetryCount()
	{
		return m_nRetryCount;
	}

	/**
	 * Sets the retry count for transaction. The retry count is the number of
	 * attempts baseline the origination of the request.
	 * 
	 * @param nRetryCount
	 *            the retry count for this transaction.
	 */
	public void setRetryCount(int nRetryCount)
	{
		m_nRetryCount = nRetryCount;
	}

	/**
	 * Returns the community string for this transaction. It may be of any value,
	 * but is typically "public" or "private".
	 * 
	 * @return szCommunity the community string for this transaction
	 */
	public String getCommunity()
	{
		return m_szCommunity;
	}

	/**
	 * Sets the community string for this transaction. It may be of any value, but
	 * is typically "public" or "private".
	 * 
	 * @param szCommunity
	 *            the community string for this transaction
	 */
	public void setCommunity(String szCommunity)
	{
		m_szCommunity = szCommunity;
	}

	/**
	 * Returns the IP address portion of the transaction endpoint.
	 * 
	 * @return address the IP address portion of the transaction endpoint
	 */
	public InetAddress getAddress()
	{
		return m_address;
	}

	/**
	 * Sets the IP address portion of the transaction endpoint.
	 * 
	 * @param address
	 *            the IP address portion of the transaction endpoint
	 */
	public void setAddress(InetAddress address)
	{
		m_address = address;
	}
}
