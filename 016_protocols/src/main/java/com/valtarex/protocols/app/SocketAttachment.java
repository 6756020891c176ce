package com.valtarex.protocols.app;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * A non-blocking socket channel registered with the proxy's selector, with its two buffers: the
 * in-buffer holds bytes read from this channel that wait to go to the other side, the out-buffer
 * bytes that wait to be written to this channel. The two ends of a tunnel share buffers crosswise
 * (one end's in-buffer is the other end's out-buffer), so relaying needs no copying.
 * <p>
 * Buffers are always kept ready for reading: the pending bytes lie between position and limit.
 * Registrations change under the selection lock, after waking the selector, so that the selector
 * thread does not enter select while they change.
 */
public class SocketAttachment
{
	SocketChannel m_sc;
	private Selector m_selector;
	private Object m_selectionLock;
	private ByteBuffer m_bbIn;
	private ByteBuffer m_bbOut;
	private SelectionKey m_key;

	public SocketAttachment(SocketChannel sc, Selector selector, Object selectionLock, ByteBuffer bbIn, ByteBuffer bbOut)
		throws IOException
	{
		m_sc = sc;
		m_selector = selector;
		m_selectionLock = selectionLock;
		m_bbIn = bbIn;
		m_bbOut = bbOut;
		sc.configureBlocking(false);
		synchronized (m_selectionLock)
		{
			m_selector.wakeup();
			m_key = sc.register(m_selector, SelectionKey.OP_READ, this);
		}
		updateInterest();
	}

	public ByteBuffer getInBuffer()
	{
		return m_bbIn;
	}

	public ByteBuffer getOutBuffer()
	{
		return m_bbOut;
	}

	SelectionKey getKey()
	{
		return m_key;
	}

	/**
	 * Queues bytes to be written to this channel; the selector thread writes them.
	 */
	public void write(byte[] abyData) throws IOException
	{
		synchronized (m_bbOut)
		{
			if (m_bbOut.capacity() - m_bbOut.remaining() < abyData.length)
			{
				throw new IOException("Proxy buffer full");
			}
			m_bbOut.compact();
			m_bbOut.put(abyData);
			m_bbOut.flip();
		}
		updateInterest();
	}

	/**
	 * Writes as much of the out-buffer as the channel takes now.
	 */
	public void handleWrites() throws IOException
	{
		if (m_sc == null)
		{
			return;
		}
		synchronized (m_bbOut)
		{
			if (m_bbOut.hasRemaining())
			{
				m_sc.write(m_bbOut);
			}
		}
		updateInterest();
	}

	/**
	 * Reads what the channel has into the in-buffer, as far as there is room.
	 * @return the number of bytes read, -1 at the end of the stream
	 */
	int read() throws IOException
	{
		int nRead;
		synchronized (m_bbIn)
		{
			if (m_bbIn.remaining() == m_bbIn.capacity())
			{
				return 0;
			}
			m_bbIn.compact();
			try
			{
				nRead = m_sc.read(m_bbIn);
			}
			finally
			{
				m_bbIn.flip();
			}
		}
		return nRead;
	}

	/**
	 * Asks to be selected for reading while the in-buffer has room, and for writing while the
	 * out-buffer has bytes.
	 */
	void updateInterest()
	{
		int nOps = 0;
		synchronized (m_bbIn)
		{
			if (m_bbIn.remaining() < m_bbIn.capacity())
			{
				nOps |= SelectionKey.OP_READ;
			}
		}
		synchronized (m_bbOut)
		{
			if (m_bbOut.hasRemaining())
			{
				nOps |= SelectionKey.OP_WRITE;
			}
		}
		// the key is read under the selection lock, which setSelector also holds while it moves
		// the registration, so a key it has cancelled is never changed
		synchronized (m_selectionLock)
		{
			SelectionKey key = m_key;
			if (key != null && key.isValid() && key.interestOps() != nOps)
			{
				m_selector.wakeup();
				key.interestOps(nOps);
			}
		}
	}

	/**
	 * Moves the registration to another selector, keeping what it waits for.
	 */
	public void setSelector(Selector selector) throws IOException
	{
		synchronized (m_selectionLock)
		{
			int nOps = m_key.interestOps();
			m_key.cancel();
			m_selector = selector;
			m_key = m_sc.register(selector, nOps, this);
		}
	}

	/**
	 * Drops the registration and closes the channel. A channel taken away beforehand (m_sc set to
	 * null) stays open, and its registration is cleared at once so it can go back to blocking
	 * mode.
	 */
	public void close() throws IOException
	{
		SelectionKey key = m_key;
		m_key = null;
		if (key != null)
		{
			key.cancel();
			if (m_sc == null && m_selector.isOpen())
			{
				m_selector.selectNow();
			}
		}
		if (m_sc != null)
		{
			m_sc.close();
		}
	}
}
