package com.valtarex.protocols.app;

import java.io.IOException;
import java.nio.channels.SelectionKey;

/**
 * Relays bytes between the two ends of an open tunnel.
 */
class ProxyHelper
{
	private ProxyHelper()
	{
	}

	/**
	 * Handles a selected end: writes out what waits for it, reads what it has and passes that on
	 * to the other end (which may not be connected yet; the bytes then wait). The end of either
	 * stream ends the tunnel with an IOException.
	 */
	static void handle(SocketAttachment from, SocketAttachment to) throws IOException
	{
		SelectionKey key = from.getKey();
		if (key == null || !key.isValid())
		{
			return;
		}
		if (key.isWritable())
		{
			from.handleWrites();
		}
		if (key.isValid() && key.isReadable())
		{
			if (from.read() < 0)
			{
				throw new IOException("Proxy connection closed");
			}
			if (to != null)
			{
				to.handleWrites();
			}
		}
		from.updateInterest();
		if (to != null)
		{
			to.updateInterest();
		}
	}
}
