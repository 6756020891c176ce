/*
 * Stand-in for the SSH library's SSH2 (com.mindbright.ssh2), which is not here.
 * Version strings of this client.
 */
package com.mindbright.ssh2;

public final class SSH2
{
	private SSH2()
	{
	}

	/** Name of the SSH implementation behind this stand-in, used as the key file subject. */
	public static String getVersionId()
	{
		return "SSH2-stand-in(Apache MINA SSHD)";
	}

	/**
	 * Software version for the SSH identification line ("SSH-2.0-" + this): the name with '_' for
	 * blanks, the version, and the comment after a blank.
	 */
	public static String getPackageVersion(String szName, int nMajor, int nMinor, String szComment)
	{
		String sz = szName.trim().replace(' ', '_') + "_" + nMajor + "." + nMinor;
		if(szComment != null && szComment.length() > 0) sz += " " + szComment;
		return sz;
	}
}
