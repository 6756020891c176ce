package com.valtarex.lib.security;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * An RSA public key given in its PKCS#1 DER encoding, SEQUENCE { modulus INTEGER,
 * publicExponent INTEGER }. getKeySpec gives the key spec that KeyFactory("RSA") accepts.
 */
public class RSAEncodedPublicKeySpec
{
	private RSAPublicKeySpec keySpec;

	/**
	 * @throws InvalidKeySpecException if the data is not a PKCS#1 RSA public key
	 */
	public RSAEncodedPublicKeySpec(byte[] encodedKey) throws InvalidKeySpecException
	{
		try
		{
			int[] sequence = PKIHelper.readHeader(encodedKey, 0);
			if (sequence[0] != 0x30)
			{
				throw new InvalidKeySpecException("RSA public key is not a DER SEQUENCE");
			}
			int[] modulus = PKIHelper.readHeader(encodedKey, sequence[1]);
			int[] exponent = PKIHelper.readHeader(encodedKey, modulus[1] + modulus[2]);
			if (modulus[0] != 0x02 || exponent[0] != 0x02)
			{
				throw new InvalidKeySpecException("RSA public key does not hold two INTEGERs");
			}
			keySpec = new RSAPublicKeySpec(toInteger(encodedKey, modulus), toInteger(encodedKey, exponent));
		}
		catch (IOException e)
		{
			throw new InvalidKeySpecException(e.getMessage());
		}
	}

	private static BigInteger toInteger(byte[] data, int[] header)
	{
		byte[] value = new byte[header[2]];
		System.arraycopy(data, header[1], value, 0, header[2]);
		return new BigInteger(value);
	}

	public KeySpec getKeySpec()
	{
		return keySpec;
	}
}
