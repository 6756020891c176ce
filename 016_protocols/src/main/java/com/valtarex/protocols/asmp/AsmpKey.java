/*
 * Holds the server address and credentials that key one pooled ASMP connection: either a private
 * key with client and trusted certificates, or a user name and password. The constructor that is
 * used decides isCertificateBased. Two keys are equal only when every field matches, so one
 * address used with different credentials gets separate pooled sessions.
 */
package com.valtarex.protocols.asmp;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class AsmpKey
{
	private static final String TRACE_CONTEXT = "AsmpKey";
	
	private String m_szServerAddress = null;
	private boolean m_bCertificateBased = false;
	private PrivateKey m_privateKey = null;
	private X509Certificate m_x509cClient = null;
	private X509Certificate m_x509cTrusted = null;
	private String m_szUsername = null;
	private String m_szPassword = null;
	
	public AsmpKey(String szAddress, PrivateKey privateKey,
		X509Certificate x509cClient, X509Certificate x509cTrusted)
	{
		m_szServerAddress = szAddress;
		m_privateKey = privateKey;
		m_x509cClient = x509cClient;
		m_x509cTrusted = x509cTrusted;
		m_bCertificateBased = true;
	}
	
	public AsmpKey(String szAddress, String szUsername, String szPassword)
	{
		m_szServerAddress = szAddress;
		m_szUsername = szUsername;
		m_szPassword = szPassword;
		m_bCertificateBased = false;
	}
	
	public String getAddress()
	{
		return m_szServerAddress;
	}
	
	public boolean isCertificateBased()
	{
		return m_bCertificateBased;
	}
	
	public PrivateKey getPrivateKey()
	{
		return m_privateKey;
	}

	public X509Certificate getClientCertificate()
	{
		return m_x509cClient;
	}
	
	public X509Certificate getTrustedCertificate()
	{
		return m_x509cTrusted;
	}
	
	public String getUsername()
	{
		return m_szUsername;
	}
	
	public String getPassword()
	{
		return m_szPassword;
	}
	
	// Comparators
	public int hashCode()
	{
		// Hashes on the address alone, which stays consistent with equals because equal keys share
		// an address; a null address throws NullPointerException here.
		return m_szServerAddress.hashCode();
	}
	
	public boolean equals(Object o)
	{
		if (!(o instanceof AsmpKey))
		{
			return false;
		}
		AsmpKey asmpKey = (AsmpKey)o;
		return (
			(checkEquals(m_szServerAddress, asmpKey.m_szServerAddress)) &&
			(m_bCertificateBased == asmpKey.m_bCertificateBased) &&
			(checkEquals(m_privateKey, asmpKey.m_privateKey)) &&
			(checkEquals(m_x509cClient, asmpKey.m_x509cClient)) &&
			(checkEquals(m_x509cTrusted, asmpKey.m_x509cTrusted)) &&
			(checkEquals(m_szUsername, asmpKey.m_szUsername)) &&
			(checkEquals(m_szPassword, asmpKey.m_szPassword))
		);
	}
	
	/**
	 * Null-safe comparison in which two nulls are equal and a single null is not.
	 */
	private boolean checkEquals(Object obj1, Object obj2)
	{
		if (obj1 ==  null) return (obj2 == null);
		if (obj2 ==  null) return false;
		return (obj1.equals(obj2));
	}
}
