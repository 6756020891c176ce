/*
 * Stand-in for the SSH library's SSH2AuthPublicKey (com.mindbright.ssh2), which is not here.
 * "publickey" login with the key pair of an SSH2Signature (initSign and setPublicKey done).
 */
package com.mindbright.ssh2;

import java.security.KeyPair;

import org.apache.sshd.client.session.ClientSession;

public class SSH2AuthPublicKey implements SSH2AuthModule
{
	private final SSH2Signature m_signature;
	private KeyPair m_keyPair;

	public SSH2AuthPublicKey(SSH2Signature signature)
	{
		m_signature = signature;
	}

	public void addIdentity(ClientSession session) throws SSH2Exception
	{
		m_keyPair = m_signature.getKeyPair();
		session.addPublicKeyIdentity(m_keyPair);
	}

	public void removeIdentity(ClientSession session)
	{
		if(m_keyPair != null) session.removePublicKeyIdentity(m_keyPair);
	}
}
