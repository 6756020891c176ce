/*
 * Stand-in for the SSH library's SSH2Signature (com.mindbright.ssh2), which is not here.
 * An SSH key algorithm with its keys: the server's host key during key exchange, or the user's
 * key pair for "publickey" login (SSH2AuthPublicKey); Apache MINA SSHD does the signing.
 */
package com.mindbright.ssh2;

import com.mindbright.jca.security.Keys;
import com.mindbright.jca.security.PublicKey;

import java.security.KeyPair;
import java.security.PrivateKey;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;

public class SSH2Signature
{
	private final String m_szAlgorithm;
	private java.security.PublicKey m_publicKey;
	private PrivateKey m_privateKey;

	private SSH2Signature(String szAlgorithm)
	{
		m_szAlgorithm = szAlgorithm;
	}

	public static SSH2Signature getInstance(String szAlgorithm) throws SSH2Exception
	{
		BuiltinSignatures sig = BuiltinSignatures.fromFactoryName(szAlgorithm);
		if(sig == null || !sig.isSupported()) throw new SSH2Exception("unknown signature algorithm " + szAlgorithm);
		return new SSH2Signature(szAlgorithm);
	}

	/** The host key the server showed during key exchange. */
	static SSH2Signature forHostKey(java.security.PublicKey hostKey)
	{
		SSH2Signature sig = new SSH2Signature(KeyUtils.getKeyType(hostKey));
		sig.m_publicKey = hostKey;
		return sig;
	}

	public void initSign(PrivateKey privateKey) throws SSH2Exception
	{
		if(privateKey == null) throw new SSH2Exception("no private key");
		m_privateKey = Keys.unwrap(privateKey);
	}

	public void setPublicKey(java.security.PublicKey publicKey)
	{
		m_publicKey = Keys.unwrap(publicKey);
	}

	public PublicKey getPublicKey() throws SSH2Exception
	{
		if(m_publicKey == null) throw new SSH2Exception("no public key");
		return Keys.wrap(m_publicKey);
	}

	/** The key in SSH wire form (algorithm name and key data). */
	public byte[] getPublicKeyBlob() throws SSH2SignatureException
	{
		if(m_publicKey == null) throw new SSH2SignatureException("no public key");
		ByteArrayBuffer buf = new ByteArrayBuffer();
		buf.putRawPublicKey(m_publicKey);
		return buf.getCompactData();
	}

	KeyPair getKeyPair() throws SSH2Exception
	{
		if(m_privateKey == null || m_publicKey == null) throw new SSH2Exception("signature has no key pair");
		return new KeyPair(m_publicKey, m_privateKey);
	}

	public String toString()
	{
		return m_szAlgorithm + (m_publicKey == null ? "" : " " + KeyUtils.getFingerPrint(m_publicKey));
	}
}
