/*
 * Part of the stand-in for the SSH library's com.mindbright.jca.security classes: wraps
 * java.security keys as this package's PublicKey / PrivateKey and gives back the java.security key
 * for the JDK and for Apache MINA SSHD, which do the work.
 */
package com.mindbright.jca.security;

import com.mindbright.security.publickey.RSAPublicKey;

public final class Keys
{
	private Keys()
	{
	}

	/** A key of this package that holds a java.security key. */
	public interface Wrapped
	{
		java.security.Key getJcaKey();
	}

	public static PublicKey wrap(java.security.PublicKey key)
	{
		if(key == null || key instanceof PublicKey) return (PublicKey)key;
		if(key instanceof java.security.interfaces.RSAPublicKey) return new RSAPublicKey((java.security.interfaces.RSAPublicKey)key);
		return new WrappedPublic(key);
	}

	public static PrivateKey wrap(java.security.PrivateKey key)
	{
		if(key == null || key instanceof PrivateKey) return (PrivateKey)key;
		return new WrappedPrivate(key);
	}

	public static java.security.PublicKey unwrap(java.security.PublicKey key)
	{
		return key instanceof Wrapped ? (java.security.PublicKey)((Wrapped)key).getJcaKey() : key;
	}

	public static java.security.PrivateKey unwrap(java.security.PrivateKey key)
	{
		return key instanceof Wrapped ? (java.security.PrivateKey)((Wrapped)key).getJcaKey() : key;
	}

	private static class WrappedKey implements Wrapped
	{
		final java.security.Key m_key;

		WrappedKey(java.security.Key key)
		{
			m_key = key;
		}

		public java.security.Key getJcaKey()
		{
			return m_key;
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
	}

	private static final class WrappedPublic extends WrappedKey implements PublicKey
	{
		WrappedPublic(java.security.PublicKey key)
		{
			super(key);
		}
	}

	private static final class WrappedPrivate extends WrappedKey implements PrivateKey
	{
		WrappedPrivate(java.security.PrivateKey key)
		{
			super(key);
		}
	}
}
