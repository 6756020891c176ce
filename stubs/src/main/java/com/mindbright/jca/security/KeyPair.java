/*
 * Stand-in for the SSH library's KeyPair (com.mindbright.jca.security), which is not here.
 */
package com.mindbright.jca.security;

public final class KeyPair
{
	private final PublicKey m_public;
	private final PrivateKey m_private;

	public KeyPair(PublicKey publicKey, PrivateKey privateKey)
	{
		m_public = publicKey;
		m_private = privateKey;
	}

	public PublicKey getPublic()
	{
		return m_public;
	}

	public PrivateKey getPrivate()
	{
		return m_private;
	}
}
