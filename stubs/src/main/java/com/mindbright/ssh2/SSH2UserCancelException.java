/*
 * Stand-in for the SSH library's SSH2UserCancelException (com.mindbright.ssh2), which is not here.
 * Thrown by an SSH2Interactor whose user cancelled a prompt.
 */
package com.mindbright.ssh2;

public class SSH2UserCancelException extends SSH2Exception
{
	public SSH2UserCancelException(String szMessage)
	{
		super(szMessage);
	}
}
