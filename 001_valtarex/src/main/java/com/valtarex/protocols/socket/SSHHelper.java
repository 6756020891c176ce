package com.valtarex.protocols.socket;

import com.valtarex.ssh2.util.RandomSeed;

/**
 * Holds what the SSH sessions of this program share.
 */
public class SSHHelper
{
	/**
	 * The one random seed all SSH clients use; created on first use by the client that needs it.
	 */
	public static RandomSeed m_randomSeed;

	private SSHHelper()
	{
	}
}
