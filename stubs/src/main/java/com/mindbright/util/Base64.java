/*
 * Stand-in for the SSH library's Base64 (com.mindbright.util), which is not here.
 * Hands the work to java.util.Base64 (decoding skips line breaks).
 */
package com.mindbright.util;

public final class Base64
{
	private Base64()
	{
	}

	public static byte[] encode(byte[] aby)
	{
		return java.util.Base64.getEncoder().encode(aby);
	}

	public static byte[] decode(byte[] aby)
	{
		return java.util.Base64.getMimeDecoder().decode(aby);
	}
}
