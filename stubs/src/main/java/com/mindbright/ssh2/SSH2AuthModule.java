/*
 * Stand-in for the SSH library's SSH2AuthModule (com.mindbright.ssh2), which is not here.
 * One way of logging in, added to an SSH2Authenticator under its method name.
 */
package com.mindbright.ssh2;

import org.apache.sshd.client.session.ClientSession;

public interface SSH2AuthModule
{
	/** Gives this module's identity to the session before it authenticates. */
	void addIdentity(ClientSession session) throws SSH2Exception;

	/** Takes it back after the attempt. */
	void removeIdentity(ClientSession session);
}
