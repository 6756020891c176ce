/*
 * Stand-in for the SSH library's SSH2KeyPairFile (com.mindbright.ssh2), which is not here.
 * A private key file: read in the formats Apache MINA SSHD reads (OpenSSH, PEM; with a
 * passphrase if encrypted), written in the OpenSSH format (aes256-ctr when a passphrase is given).
 */
package com.mindbright.ssh2;

import com.mindbright.jca.security.KeyPair;
import com.mindbright.jca.security.Keys;
import com.mindbright.jca.security.SecureRandom;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Iterator;

import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyEncryptionContext;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.util.security.SecurityUtils;

public class SSH2KeyPairFile
{
	private KeyPair m_keyPair;
	private String m_szComment;

	public SSH2KeyPairFile()
	{
	}

	/** szSubject is not kept in the OpenSSH format; szComment is. */
	public SSH2KeyPairFile(KeyPair keyPair, String szSubject, String szComment)
	{
		m_keyPair = keyPair;
		m_szComment = szComment;
	}

	public void load(String szFileName, String szPassphrase) throws IOException, SSH2Exception
	{
		try(InputStream in = new FileInputStream(szFileName))
		{
			Iterable<java.security.KeyPair> keys = SecurityUtils.loadKeyPairIdentities(null, NamedResource.ofName(szFileName), in,
				szPassphrase == null || szPassphrase.length() == 0 ? FilePasswordProvider.EMPTY : FilePasswordProvider.of(szPassphrase));
			Iterator<java.security.KeyPair> it = keys == null ? null : keys.iterator();
			if(it == null || !it.hasNext()) throw new SSH2Exception("no key pair in " + szFileName);
			java.security.KeyPair kp = it.next();
			m_keyPair = new KeyPair(Keys.wrap(kp.getPublic()), Keys.wrap(kp.getPrivate()));
		}
		catch(GeneralSecurityException ex)
		{
			throw new SSH2Exception("cannot read key file " + szFileName + ": " + ex.getMessage(), ex);
		}
	}

	/** The SSH name of the key's algorithm, e.g. "ssh-rsa". */
	public String getAlgorithmName()
	{
		return KeyUtils.getKeyType(m_keyPair.getPublic());
	}

	public KeyPair getKeyPair()
	{
		return m_keyPair;
	}

	/** Writes the key pair; an empty passphrase leaves it unencrypted. */
	public void store(String szFileName, SecureRandom random, String szPassphrase) throws IOException, SSH2Exception
	{
		java.security.KeyPair kp = new java.security.KeyPair(Keys.unwrap(m_keyPair.getPublic()), Keys.unwrap(m_keyPair.getPrivate()));
		OpenSSHKeyEncryptionContext options = null;
		if(szPassphrase != null && szPassphrase.length() > 0)
		{
			options = new OpenSSHKeyEncryptionContext();
			options.setPassword(szPassphrase);
			options.setCipherType("256"); // aes256-ctr, as ssh-keygen writes it
		}
		try(OutputStream out = new FileOutputStream(szFileName))
		{
			OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(kp, m_szComment, options, out);
		}
		catch(GeneralSecurityException ex)
		{
			throw new SSH2Exception("cannot write key file " + szFileName + ": " + ex.getMessage(), ex);
		}
	}
}
