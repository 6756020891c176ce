/*
 * Stand-in for the SSH library's SSH2TransportEventAdapter (com.mindbright.ssh2), which is not
 * here. Callbacks of an SSH2Transport; the default accepts every host key.
 */
package com.mindbright.ssh2;

public class SSH2TransportEventAdapter
{
	/** Called during key exchange with the server's host key; false drops the connection. */
	public boolean kexAuthenticateHost(SSH2Transport tp, SSH2Signature serverHostKey)
	{
		return true;
	}
}
