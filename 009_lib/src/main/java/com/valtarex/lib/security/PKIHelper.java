package com.valtarex.lib.security;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Reads values out of X.509 certificates.
 */
public class PKIHelper
{
	/**
	 * @return the CN of the certificate subject, or null when the subject has none
	 */
	public static String getCertificateSubjectCommonName(X509Certificate cert)
	{
		try
		{
			LdapName name = new LdapName(cert.getSubjectX500Principal().getName(X500Principal.RFC2253));
			List rdns = name.getRdns();
			// RFC 2253 lists the most specific RDN first; LdapName stores them in reverse.
			for (int i = rdns.size() - 1; i >= 0; i--)
			{
				Rdn rdn = (Rdn) rdns.get(i);
				if (rdn.getType().equalsIgnoreCase("CN"))
				{
					return rdn.getValue().toString();
				}
			}
		}
		catch (InvalidNameException e)
		{
		}
		return null;
	}

	/**
	 * Reads a certificate extension whose value is a DER string (UTF8String, PrintableString,
	 * IA5String, ...).
	 * @param oid the extension OID in dotted form
	 * @return the string, or null when the certificate has no such extension
	 * @throws IOException if the extension value is not a DER string
	 */
	public static String getCertificateExtensionUTFValue(X509Certificate cert, String oid) throws IOException
	{
		byte[] extension = cert.getExtensionValue(oid);
		if (extension == null)
		{
			return null;
		}
		// getExtensionValue returns the extnValue OCTET STRING, which wraps the DER value.
		byte[] value = readTlv(extension, 0, 0x04);
		int[] header = readHeader(value, 0);
		int tag = header[0];
		if (tag != 0x0C && tag != 0x13 && tag != 0x16 && tag != 0x14 && tag != 0x1A)
		{
			throw new IOException("Extension " + oid + " is not a string (tag " + tag + ")");
		}
		return new String(value, header[1], header[2], "UTF-8");
	}

	/**
	 * @return the contents of the TLV at offset, which must have the given tag
	 */
	private static byte[] readTlv(byte[] data, int offset, int expectedTag) throws IOException
	{
		int[] header = readHeader(data, offset);
		if (header[0] != expectedTag)
		{
			throw new IOException("Unexpected DER tag " + header[0]);
		}
		byte[] contents = new byte[header[2]];
		System.arraycopy(data, header[1], contents, 0, header[2]);
		return contents;
	}

	/**
	 * @return { tag, offset of contents, length of contents }
	 */
	static int[] readHeader(byte[] data, int offset) throws IOException
	{
		if (offset + 2 > data.length)
		{
			throw new IOException("Truncated DER data");
		}
		int tag = data[offset] & 0xFF;
		int length = data[offset + 1] & 0xFF;
		int pos = offset + 2;
		if (length > 0x80)
		{
			int count = length & 0x7F;
			if (count > 4 || pos + count > data.length)
			{
				throw new IOException("Bad DER length");
			}
			length = 0;
			for (int i = 0; i < count; i++)
			{
				length = (length << 8) | (data[pos++] & 0xFF);
			}
		}
		else if (length == 0x80)
		{
			throw new IOException("Indefinite DER length");
		}
		if (length < 0 || pos + length > data.length)
		{
			throw new IOException("Truncated DER data");
		}
		return new int[] { tag, pos, length };
	}
}
