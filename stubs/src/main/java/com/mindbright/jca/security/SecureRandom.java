/*
 * Stand-in for the SSH library's SecureRandom (com.mindbright.jca.security), which is not here.
 * The JDK's SecureRandom, seeded with the given bytes as well.
 */
package com.mindbright.jca.security;

public class SecureRandom extends java.security.SecureRandom
{
	public SecureRandom()
	{
		super();
	}

	public SecureRandom(byte[] seed)
	{
		super(seed);
	}
}
