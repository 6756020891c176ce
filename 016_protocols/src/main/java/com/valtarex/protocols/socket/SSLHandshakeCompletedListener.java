/*
 * Records whether an SSL handshake-completed event has arrived, using synchronized accessors so
 * another thread can poll isHandshakeCompleted after this listener is registered on an SSL socket.
 */
package com.valtarex.protocols.socket;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

public class SSLHandshakeCompletedListener implements HandshakeCompletedListener
{
	boolean m_bHandshakeCompleted = false;
	
	public void handshakeCompleted( HandshakeCompletedEvent e )
	{
		setHandshakeCompleted( true );
	}
	
	synchronized void setHandshakeCompleted( boolean bCompleted )
	{
		m_bHandshakeCompleted = bCompleted;
	}
	
	public synchronized boolean isHandshakeCompleted()
	{
		return m_bHandshakeCompleted;
	}
}
