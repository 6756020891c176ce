/*
 * Stand-in for the SSH library's X509Certificate (com.mindbright.security.x509), which is not
 * here. Parses the DER bytes with the JDK's CertificateFactory.
 */
package com.mindbright.security.x509;

import com.mindbright.jca.security.Keys;
import com.mindbright.jca.security.PublicKey;
import com.mindbright.jca.security.cert.CertificateEncodingException;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class X509Certificate
{
	private final java.security.cert.X509Certificate m_cert;

	/**
	 * @throws IllegalArgumentException when the bytes are not a DER X.509 certificate
	 */
	public X509Certificate(byte[] abyEncoded)
	{
		try
		{
			m_cert = (java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(abyEncoded));
		}
		catch(CertificateException ex)
		{
			throw new IllegalArgumentException("not an X.509 certificate: " + ex.getMessage(), ex);
		}
	}

	public String getSubjectDN()
	{
		return m_cert.getSubjectX500Principal().getName();
	}

	public String getIssuerDN()
	{
		return m_cert.getIssuerX500Principal().getName();
	}

	public BigInteger getSerialNumber()
	{
		return m_cert.getSerialNumber();
	}

	public PublicKey getPublicKey()
	{
		return Keys.wrap(m_cert.getPublicKey());
	}

	public byte[] getEncoded() throws CertificateEncodingException
	{
		try
		{
			return m_cert.getEncoded();
		}
		catch(java.security.cert.CertificateEncodingException ex)
		{
			throw new CertificateEncodingException(ex.getMessage());
		}
	}

	public String toString()
	{
		return m_cert.getSubjectX500Principal().getName();
	}
}
