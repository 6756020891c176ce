/*
 * Stand-in for the SSH library's SSH2SessionChannel (com.mindbright.ssh2), which is not here.
 * An SSH "session" channel (Apache MINA SSHD's client channel), opened at once; a terminal, the
 * environment and the shell are asked for with channel requests.
 */
package com.mindbright.ssh2;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.client.channel.PtyCapableChannelSession;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.channel.PtyMode;
import org.apache.sshd.common.session.ConnectionService;
import org.apache.sshd.common.util.buffer.Buffer;

public class SSH2SessionChannel
{
	/** openStatus() values */
	public static final int STATUS_FAILED = 0;
	public static final int STATUS_OPEN = 1;
	public static final int STATUS_CLOSED = 2;

	private static final long OPEN_WAIT_MILLIS = TimeUnit.SECONDS.toMillis(30);

	private final Channel m_channel = new Channel();
	private boolean m_bOpened = false;
	private final OutputStream m_stdin = new FilterOutputStream(null)
	{
		public void write(byte[] aby, int nOff, int nLen) throws IOException
		{
			stdinWriteNoLatency(aby, nOff, nLen);
		}

		public void write(int b) throws IOException
		{
			write(new byte[] {(byte)b}, 0, 1);
		}

		public void close()
		{
			SSH2SessionChannel.this.close();
		}
	};

	SSH2SessionChannel(ClientSession session)
	{
		try
		{
			session.getService(ConnectionService.class).registerChannel(m_channel);
			m_bOpened = m_channel.open().verify(OPEN_WAIT_MILLIS).isOpened();
		}
		catch(IOException ex)
		{
			m_bOpened = false;
		}
	}

	public int openStatus()
	{
		if(!m_bOpened) return STATUS_FAILED;
		return m_channel.isOpen() && !m_channel.isClosing() ? STATUS_OPEN : STATUS_CLOSED;
	}

	/**
	 * @param abyModes encoded terminal modes (opcode byte, uint32 value; ended by 0), or null
	 */
	public boolean requestPTY(String szTermType, int nRows, int nCols, byte[] abyModes)
	{
		m_channel.setUsePty(true);
		m_channel.setPtyType(szTermType);
		m_channel.setPtyLines(nRows);
		m_channel.setPtyColumns(nCols);
		if(abyModes != null)
		{
			for(int i = 0; i + 4 < abyModes.length && abyModes[i] != 0; i += 5)
			{
				PtyMode mode = PtyMode.fromInt(abyModes[i] & 0xff);
				int nValue = ((abyModes[i + 1] & 0xff) << 24) | ((abyModes[i + 2] & 0xff) << 16) | ((abyModes[i + 3] & 0xff) << 8) | (abyModes[i + 4] & 0xff);
				if(mode != null) m_channel.getPtyModes().put(mode, nValue);
			}
		}
		try
		{
			m_channel.requestPty();
			return true;
		}
		catch(IOException ex)
		{
			return false;
		}
	}

	public boolean doShell()
	{
		return m_channel.request("shell", null, null);
	}

	public boolean setEnvironment(String szName, String szValue)
	{
		return m_channel.request("env", szName, szValue);
	}

	public void sendWindowChange(int nRows, int nCols)
	{
		try
		{
			m_channel.sendWindowChange(nCols, nRows);
		}
		catch(IOException ex)
		{
			// the channel is closed
		}
	}

	/** Output to the server (the remote stdin); each write is sent at once. */
	public OutputStream getStdIn()
	{
		return m_stdin;
	}

	/** Input from the server (the remote stdout). */
	public InputStream getStdOut()
	{
		return m_channel.getInvertedOut();
	}

	public void stdinWriteNoLatency(byte[] aby, int nOff, int nLen) throws IOException
	{
		OutputStream os = m_channel.getInvertedIn();
		os.write(aby, nOff, nLen);
		os.flush();
	}

	public void close()
	{
		m_channel.close(false);
	}

	/** Session channel that sends its requests when asked, not all on opening. */
	private static final class Channel extends PtyCapableChannelSession
	{
		Channel()
		{
			super(false, null, null);
		}

		void requestPty() throws IOException
		{
			doOpenPty();
		}

		boolean request(String szType, String szArg1, String szArg2)
		{
			try
			{
				Buffer buf = getSession().createBuffer(SshConstants.SSH_MSG_CHANNEL_REQUEST);
				buf.putInt(getRecipient());
				buf.putString(szType);
				buf.putBoolean(false);
				if(szArg1 != null) buf.putString(szArg1);
				if(szArg2 != null) buf.putString(szArg2);
				writePacket(buf);
				return true;
			}
			catch(IOException ex)
			{
				return false;
			}
		}
	}
}
