/*
 * Stand-in for the SSH library's SSH2SignatureException (com.mindbright.ssh2), which is not here.
 */
package com.mindbright.ssh2;

public class SSH2SignatureException extends SSH2Exception
{
	public SSH2SignatureException(String szMessage)
	{
		super(szMessage);
	}
}
