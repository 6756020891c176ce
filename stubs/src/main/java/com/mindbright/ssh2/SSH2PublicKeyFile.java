/*
 * Stand-in for the SSH library's SSH2PublicKeyFile (com.mindbright.ssh2), which is not here.
 * A public key file, read and written either as one OpenSSH line ("ssh-rsa AAAA... comment") or
 * in the SECSH format (---- BEGIN SSH2 PUBLIC KEY ----, Subject/Comment headers, base64 body).
 */
package com.mindbright.ssh2;

import com.mindbright.jca.security.Keys;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;

public class SSH2PublicKeyFile
{
	private java.security.PublicKey m_key;
	private String m_szSubject;
	private String m_szComment;

	public SSH2PublicKeyFile()
	{
	}

	public SSH2PublicKeyFile(java.security.PublicKey key, String szSubject, String szComment)
	{
		m_key = Keys.unwrap(key);
		m_szSubject = szSubject;
		m_szComment = szComment;
	}

	public void load(String szFileName) throws IOException, SSH2Exception
	{
		List<String> lines = Files.readAllLines(Paths.get(szFileName), StandardCharsets.UTF_8);
		StringBuffer sbBody = new StringBuffer();
		boolean bSecsh = false;
		boolean bHeader = false;
		for(String szLine : lines)
		{
			String sz = szLine.trim();
			if(sz.startsWith("---- BEGIN SSH2 PUBLIC KEY"))
				bSecsh = true;
			else if(sz.startsWith("---- END SSH2 PUBLIC KEY"))
				break;
			else if(!bSecsh && sz.length() > 0 && !sz.startsWith("#"))
			{
				try
				{
					m_key = PublicKeyEntry.parsePublicKeyEntry(sz).resolvePublicKey(null, null, null);
					return;
				}
				catch(Exception ex)
				{
					throw new SSH2Exception("bad public key line in " + szFileName, ex);
				}
			}
			else if(bSecsh)
			{
				// header lines have ':' and may go on after a trailing backslash
				if(bHeader || sz.indexOf(':') != -1)
					bHeader = sz.endsWith("\\");
				else
					sbBody.append(sz);
			}
		}
		if(sbBody.length() == 0) throw new SSH2Exception("no public key in " + szFileName);
		try
		{
			m_key = new ByteArrayBuffer(java.util.Base64.getMimeDecoder().decode(sbBody.toString())).getRawPublicKey();
		}
		catch(IOException ex)
		{
			throw new SSH2Exception("bad public key in " + szFileName, ex);
		}
	}

	public boolean sameAs(java.security.PublicKey key)
	{
		return m_key != null && key != null && KeyUtils.compareKeys(m_key, Keys.unwrap(key));
	}

	/** Writes the SECSH format. */
	public void store(String szFileName) throws IOException
	{
		store(szFileName, false);
	}

	/**
	 * @param bOpenSSH true for one OpenSSH line, false for the SECSH format
	 * @return the text written
	 */
	public String store(String szFileName, boolean bOpenSSH) throws IOException
	{
		String szText = bOpenSSH ? toOpenSSH() : toSecsh();
		try(Writer w = new OutputStreamWriter(new FileOutputStream(szFileName), StandardCharsets.UTF_8))
		{
			w.write(szText);
		}
		return szText;
	}

	private String toOpenSSH()
	{
		String sz = PublicKeyEntry.toString(m_key);
		return (m_szComment == null || m_szComment.length() == 0 ? sz : sz + " " + m_szComment) + "\n";
	}

	private String toSecsh()
	{
		ByteArrayBuffer buf = new ByteArrayBuffer();
		buf.putRawPublicKey(m_key);
		String szBody = java.util.Base64.getEncoder().encodeToString(buf.getCompactData());
		StringBuffer sb = new StringBuffer("---- BEGIN SSH2 PUBLIC KEY ----\n");
		for(String[] header : Arrays.asList(new String[] {"Subject", m_szSubject}, new String[] {"Comment", m_szComment}))
		{
			if(header[1] != null && header[1].length() > 0) sb.append(header[0]).append(": ").append(header[1]).append('\n');
		}
		for(int i = 0; i < szBody.length(); i += 70) sb.append(szBody, i, Math.min(szBody.length(), i + 70)).append('\n');
		return sb.append("---- END SSH2 PUBLIC KEY ----\n").toString();
	}
}
