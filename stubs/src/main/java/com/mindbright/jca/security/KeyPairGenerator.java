/*
 * Stand-in for the SSH library's KeyPairGenerator (com.mindbright.jca.security), which is not here.
 * Hands the work to java.security.KeyPairGenerator.
 */
package com.mindbright.jca.security;

import java.security.NoSuchAlgorithmException;

public class KeyPairGenerator
{
	private final java.security.KeyPairGenerator m_kpg;

	private KeyPairGenerator(java.security.KeyPairGenerator kpg)
	{
		m_kpg = kpg;
	}

	public static KeyPairGenerator getInstance(String szAlgorithm) throws NoSuchAlgorithmException
	{
		return new KeyPairGenerator(java.security.KeyPairGenerator.getInstance(szAlgorithm));
	}

	public void initialize(int nBits, SecureRandom random)
	{
		m_kpg.initialize(nBits, random);
	}

	public KeyPair generateKeyPair()
	{
		java.security.KeyPair kp = m_kpg.generateKeyPair();
		return new KeyPair(Keys.wrap(kp.getPublic()), Keys.wrap(kp.getPrivate()));
	}
}
