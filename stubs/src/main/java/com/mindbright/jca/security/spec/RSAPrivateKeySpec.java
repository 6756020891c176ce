/*
 * Stand-in for the SSH library's RSAPrivateKeySpec (com.mindbright.jca.security.spec), which is
 * not here. The JDK's RSAPrivateKeySpec (modulus and private exponent).
 */
package com.mindbright.jca.security.spec;

import java.math.BigInteger;

public class RSAPrivateKeySpec extends java.security.spec.RSAPrivateKeySpec
{
	public RSAPrivateKeySpec(BigInteger modulus, BigInteger privateExponent)
	{
		super(modulus, privateExponent);
	}
}
