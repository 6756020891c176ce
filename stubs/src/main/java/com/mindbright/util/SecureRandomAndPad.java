/*
 * Stand-in for the SSH library's SecureRandomAndPad (com.mindbright.util), which is not here.
 * The random source of an SSH2Transport (key exchange and packet padding); in this stand-in the
 * padding bytes come from the same generator, so setPadSeed seeds it too.
 */
package com.mindbright.util;

import com.mindbright.jca.security.SecureRandom;

public class SecureRandomAndPad extends SecureRandom
{
	private final java.security.SecureRandom m_random;

	public SecureRandomAndPad()
	{
		this(new java.security.SecureRandom());
	}

	public SecureRandomAndPad(java.security.SecureRandom random)
	{
		m_random = random;
	}

	public void setPadSeed(byte[] seed)
	{
		setSeed(seed);
	}

	public synchronized void setSeed(byte[] seed)
	{
		// Called by the superclass constructor before m_random is set
		if(m_random != null) m_random.setSeed(seed);
	}

	public synchronized void nextBytes(byte[] aby)
	{
		m_random.nextBytes(aby);
	}
}
