/*
 * Stand-in for the SSH library's SSH2HostKeyVerifier (com.mindbright.ssh2), which is not here.
 */
package com.mindbright.ssh2;

public final class SSH2HostKeyVerifier
{
	private SSH2HostKeyVerifier()
	{
	}

	/**
	 * True when the fingerprint (MD5 hex or bubble babble, see SSH2KeyFingerprint) is the one of
	 * the host key.
	 */
	public static boolean compareFingerprints(String szFingerprint, SSH2Signature hostKey)
	{
		byte[] abyBlob;
		try
		{
			abyBlob = hostKey.getPublicKeyBlob();
		}
		catch(SSH2SignatureException ex)
		{
			return false;
		}
		String sz = szFingerprint.trim();
		return sz.equalsIgnoreCase(SSH2KeyFingerprint.md5Hex(abyBlob)) || sz.equals(SSH2KeyFingerprint.bubbleBabble(abyBlob));
	}
}
