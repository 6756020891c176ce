/*
 * Stand-in for the SSH library's NetworkConnection (com.mindbright.nio), which is not here.
 * A connected socket to an SSH server, handed to SSH2Transport.
 */
package com.mindbright.nio;

import java.net.Socket;

public class NetworkConnection
{
	private final Socket m_socket;

	public NetworkConnection(Socket socket)
	{
		m_socket = socket;
	}

	public Socket getSocket()
	{
		return m_socket;
	}
}
