/*
 * Stand-in for the SSH library's SSH2Exception (com.mindbright.ssh2), which is not here.
 */
package com.mindbright.ssh2;

public class SSH2Exception extends Exception
{
	public SSH2Exception(String szMessage)
	{
		super(szMessage);
	}

	public SSH2Exception(String szMessage, Throwable cause)
	{
		super(szMessage, cause);
	}
}
