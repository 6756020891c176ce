/*
 * Stand-in for the SSH library's CertificateEncodingException (com.mindbright.jca.security.cert),
 * which is not here. Thrown by com.mindbright.security.x509.X509Certificate.getEncoded().
 */
package com.mindbright.jca.security.cert;

public class CertificateEncodingException extends java.security.cert.CertificateEncodingException
{
	public CertificateEncodingException(String szMessage)
	{
		super(szMessage);
	}
}
