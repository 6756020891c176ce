/*
 * Stand-in for the SSH library's KeyFactory (com.mindbright.jca.security), which is not here.
 * Hands the work to java.security.KeyFactory.
 */
package com.mindbright.jca.security;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class KeyFactory
{
	private final java.security.KeyFactory m_kf;

	private KeyFactory(java.security.KeyFactory kf)
	{
		m_kf = kf;
	}

	public static KeyFactory getInstance(String szAlgorithm) throws NoSuchAlgorithmException
	{
		return new KeyFactory(java.security.KeyFactory.getInstance(szAlgorithm));
	}

	public PrivateKey generatePrivate(KeySpec keySpec) throws InvalidKeySpecException
	{
		return Keys.wrap(m_kf.generatePrivate(keySpec));
	}
}
