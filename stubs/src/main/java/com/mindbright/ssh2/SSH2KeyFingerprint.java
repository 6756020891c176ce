/*
 * Stand-in for the SSH library's SSH2KeyFingerprint (com.mindbright.ssh2), which is not here.
 * Key fingerprints as OpenSSH shows them: MD5 in colon-separated hex, and the bubble-babble
 * encoding (Antti Huima's) of the SHA-1 digest.
 */
package com.mindbright.ssh2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SSH2KeyFingerprint
{
	private static final String VOWELS = "aeiouy";
	private static final String CONSONANTS = "bcdfghklmnprstvzx";

	private SSH2KeyFingerprint()
	{
	}

	public static String md5Hex(byte[] aby)
	{
		StringBuffer sb = new StringBuffer();
		byte[] abyDigest = digest("MD5", aby);
		for(int i = 0; i < abyDigest.length; i++)
		{
			if(i > 0) sb.append(':');
			sb.append(Character.forDigit((abyDigest[i] >> 4) & 0xf, 16)).append(Character.forDigit(abyDigest[i] & 0xf, 16));
		}
		return sb.toString();
	}

	public static String bubbleBabble(byte[] aby)
	{
		return bubbleBabbleEncode(digest("SHA-1", aby));
	}

	/** The bubble-babble encoding of the bytes themselves. */
	static String bubbleBabbleEncode(byte[] aby)
	{
		StringBuffer sb = new StringBuffer("x");
		int nSeed = 1;
		int nRounds = aby.length / 2 + 1;
		for(int i = 0; i < nRounds; i++)
		{
			if(i + 1 < nRounds || aby.length % 2 != 0)
			{
				int b1 = aby[2 * i] & 0xff;
				sb.append(VOWELS.charAt((((b1 >> 6) & 3) + nSeed) % 6));
				sb.append(CONSONANTS.charAt((b1 >> 2) & 15));
				sb.append(VOWELS.charAt(((b1 & 3) + nSeed / 6) % 6));
				if(i + 1 < nRounds)
				{
					int b2 = aby[2 * i + 1] & 0xff;
					sb.append(CONSONANTS.charAt((b2 >> 4) & 15)).append('-').append(CONSONANTS.charAt(b2 & 15));
					nSeed = (nSeed * 5 + b1 * 7 + b2) % 36;
				}
			}
			else
			{
				sb.append(VOWELS.charAt(nSeed % 6)).append(CONSONANTS.charAt(16)).append(VOWELS.charAt(nSeed / 6));
			}
		}
		return sb.append('x').toString();
	}

	private static byte[] digest(String szAlgorithm, byte[] aby)
	{
		try
		{
			return MessageDigest.getInstance(szAlgorithm).digest(aby);
		}
		catch(NoSuchAlgorithmException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
