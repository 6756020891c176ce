/*
 * Stand-in for the SSH library's RSAPublicKey (com.mindbright.security.publickey), which is not
 * here. An RSA public key holding the JDK's key (see com.mindbright.jca.security.Keys).
 */
package com.mindbright.security.publickey;

import com.mindbright.jca.security.Keys;
import com.mindbright.jca.security.PublicKey;

import java.math.BigInteger;

public class RSAPublicKey implements PublicKey, java.security.interfaces.RSAPublicKey, Keys.Wrapped
{
	private final java.security.interfaces.RSAPublicKey m_key;

	public RSAPublicKey(java.security.interfaces.RSAPublicKey key)
	{
		m_key = key;
	}

	public BigInteger getModulus()
	{
		return m_key.getModulus();
	}

	public BigInteger getPublicExponent()
	{
		return m_key.getPublicExponent();
	}

	public String getAlgorithm()
	{
		return m_key.getAlgorithm();
	}

	public String getFormat()
	{
		return m_key.getFormat();
	}

	public byte[] getEncoded()
	{
		return m_key.getEncoded();
	}

	public java.security.Key getJcaKey()
	{
		return m_key;
	}
}
