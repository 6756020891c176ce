package com.valtarex.protocols.asxr;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Host, client key and certificates for an ASXR connection.
 */

public class AsxrCredentials
{

	private String m_szHost;
	private PrivateKey m_clientKey;
	private X509Certificate[] m_clientCertChain;
	private X509Certificate[] m_trustedCerts;

	/**
	 * Creates new AsxrCredentials
	 * 
	 * @param szHost
	 *            Host associated with these credentials
	 * @param clientKey
	 *            Private Key for AsxrClient
	 * @param clientCertChain
	 *            Certificate chain for AsxrClient
	 * @param trustedCerts
	 *            Trusted certs for AsxrServer
	 */
	public AsxrCredentials(String szHost, PrivateKey clientKey, X509Certificate[] clientCertChain,
		X509Certificate[] trustedCerts)
	{
		m_szHost = szHost;
		m_clientKey = clientKey;
		m_clientCertChain = clientCertChain;
		m_trustedCerts = trustedCerts;
	}

	/** {@inheritDoc} */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof AsxrCredentials))
			return false;
		AsxrCredentials ac = (AsxrCredentials) obj;
		// gotta love this overly abbreviated code
		return (ac.m_szHost == null ? m_szHost == null : m_szHost != null && m_szHost.equals(ac.m_szHost))
			&& Arrays.equals(m_clientCertChain, ac.m_clientCertChain)
			&& Arrays.equals(m_trustedCerts, ac.m_trustedCerts)
			&& (ac.m_clientKey == null ? m_clientKey == null : m_clientKey != null && m_clientKey.equals(ac.m_clientKey));
	}

	/** {@inheritDoc} */
	public int hashCode()
	{
		int i;
		// Seed value for the XOR mix; null fields and null array entries add nothing.
		int code = 1126793331;
		if (m_szHost != null)
			code ^= m_szHost.hashCode();
		if (m_clientKey != null)
			code ^= m_clientKey.hashCode();
		if (m_clientCertChain != null)
		{
			// XOR ignores order, so chains with the same certificates in different order hash
			// equally, consistent with equals since equal objects still hash equally.
			for (i = 0; i < m_clientCertChain.length; i++)
			{
				if (m_clientCertChain[i] != null)
				{
					// A certificate listed twice cancels itself out of the hash.
					code ^= m_clientCertChain[i].hashCode();
				}
			}
		}
		if (m_trustedCerts != null)
		{
			for (i = 0; i < m_trustedCerts.length; i++)
			{
				if (m_trustedCerts[i] != null)
				{
					code ^= m_trustedCerts[i].hashCode();
				}
			}
		}
		return code;
	}

	/**
	 * Get Host
	 * 
	 * @return Host name for the SSL connection
	 */
	public String getHost()
	{
		return m_szHost;
	}

	/**
	 * Get Client Key
	 * 
	 * @return Private Key for AsxrClient
	 */
	public PrivateKey getClientKey()
	{
		return m_clientKey;
	}

	/**
	 * Get Client Certificate Chain
	 * 
	 * @return Certificate chain for AsxrClient
	 */
	public X509Certificate[] getClientCertificateChain()
	{
		return m_clientCertChain;
	}

	/**
	 * Get Trusted certificates
	 * 
	 * @return Trusted certs for AsxrServer
	 */
	public X509Certificate[] getTrustedCertificates()
	{
		return m_trustedCerts;
	}

}
