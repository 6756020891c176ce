/*
 * Part of the stand-in appliance: see Appliance.
 */
package com.valtarex.stubs.appliance;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * ASMP on TCP: frames of 01 "ASMP" sequence(2) command(1) length(4) record 0D, each answered by
 * a frame with the same sequence and command. Commands: 48 session setup (connection type 1 is
 * followed by SSL on the same socket, when the appliance has a key), 49 version, 1 login,
 * 2 logout, 16/17/18 SNMP get/get-next/set, 32-34 file write (open, block, close), 35-37 file
 * read, 38 keep-alive. A session must log in before SNMP and file requests: a plain session with
 * the empty login (the anonymous one), an SSL session (the program's logged-in session) as a user
 * with an account; a login refused is answered with 259.
 */
public class AsmpServer implements Runnable
{
	public static final int UNAUTHORIZED = 259;
	public static final int NOT_SUPPORTED = 256;
	public static final int UNAVAILABLE = 261;
	/** Size of the blocks a file is read in. */
	public static final int BLOCK_SIZE = 1024;

	private Appliance m_appliance;
	private ServerSocket m_server;

	public AsmpServer(Appliance appliance, InetAddress address, int nPort) throws IOException
	{
		m_appliance = appliance;
		m_server = new ServerSocket(nPort, 10, address);
		Thread t = new Thread(this, "Appliance ASMP server");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException
	{
		m_server.close();
	}

	public void run()
	{
		while (!m_server.isClosed())
		{
			try
			{
				final Socket socket = m_server.accept();
				Thread t = new Thread(new Runnable()
				{
					public void run()
					{
						new Session(socket).serve();
					}
				}, "Appliance ASMP session " + socket.getPort());
				t.setDaemon(true);
				t.start();
			}
			catch (IOException ioe)
			{
				if (!m_server.isClosed())
					Appliance.log("ASMP: " + ioe);
			}
		}
	}

	/** One client connection. */
	class Session
	{
		private Socket m_socket;
		private DataInputStream m_in;
		private OutputStream m_out;
		private String m_szUser = null;
		private String m_szWriteName;
		private ByteArrayOutputStream m_writeData;
		private byte[] m_abyRead;

		Session(Socket socket)
		{
			m_socket = socket;
		}

		void serve()
		{
			try
			{
				m_in = new DataInputStream(m_socket.getInputStream());
				m_out = m_socket.getOutputStream();
				while (true)
				{
					if (m_in.readUnsignedByte() != 0x01)
						continue;
					byte[] abySig = new byte[4];
					m_in.readFully(abySig);
					int nSequence = m_in.readUnsignedShort();
					int nCommand = m_in.readUnsignedByte();
					byte[] abyData = new byte[m_in.readInt()];
					m_in.readFully(abyData);
					if (m_in.readUnsignedByte() != 0x0D || !Arrays.equals(abySig, "ASMP".getBytes("ISO-8859-1")))
						continue;
					Record reply = handle(nCommand, Record.parse(abyData));
					send(nSequence, nCommand, reply);
					if (nCommand == 48 && reply.number(1) == 0 && Record.parse(abyData).number(1) == 1)
						startSsl();
				}
			}
			catch (EOFException eof)
			{
			}
			catch (IOException ioe)
			{
				Appliance.log("ASMP session: " + ioe);
			}
			finally
			{
				try
				{
					m_socket.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}

		private void send(int nSequence, int nCommand, Record reply) throws IOException
		{
			byte[] abyData = reply.toByteArray();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(1);
			dos.writeBytes("ASMP");
			dos.writeShort(nSequence);
			dos.writeByte(nCommand);
			dos.writeInt(abyData.length);
			dos.write(abyData);
			dos.writeByte(0x0D);
			m_out.write(baos.toByteArray());
			m_out.flush();
		}

		private void startSsl() throws IOException
		{
			SSLContext context = m_appliance.getSslContext();
			SSLSocket ssl = (SSLSocket)context.getSocketFactory().createSocket(m_socket, null, m_socket.getPort(), true);
			ssl.setUseClientMode(false);
			ssl.startHandshake();
			m_socket = ssl;
			m_in = new DataInputStream(ssl.getInputStream());
			m_out = ssl.getOutputStream();
		}

		private Record status(int nStatus)
		{
			return new Record().addShort(1, nStatus);
		}

		Record handle(int nCommand, Record request) throws IOException
		{
			Appliance.log("ASMP command " + nCommand + (m_szUser == null ? "" : " (" + m_szUser + ")"));
			switch (nCommand)
			{
				case 48:
				{
					long lType = request.number(1);
					if (lType == 1 && m_appliance.getSslContext() == null)
						return status(NOT_SUPPORTED);
					return status(0);
				}
				case 49:
					return status(0).add(2, "3.0".getBytes("ISO-8859-1"));
				case 1:
				{
					String szUser = Appliance.latin1(nonNull(request.get(1)));
					String szPassword = Appliance.latin1(nonNull(request.get(2)));
					if (!m_appliance.checkLogin(szUser, szPassword, !(m_socket instanceof SSLSocket)))
						return status(UNAUTHORIZED);
					m_szUser = szUser;
					return status(0);
				}
				case 2:
					m_szUser = null;
					return status(0);
				case 38:
					return status(0);
			}
			if (m_szUser == null)
				return status(UNAUTHORIZED);
			switch (nCommand)
			{
				case 16:
				case 17:
				case 18:
					return Record.snmp(m_appliance.getStore(), nCommand, request);
				case 32:
					m_szWriteName = Appliance.latin1(nonNull(request.get(1)));
					m_writeData = new ByteArrayOutputStream();
					return status(0);
				case 33:
					if (m_writeData == null)
						return status(NOT_SUPPORTED);
					byte[] abyBlock = nonNull(request.get(2));
					m_writeData.write(abyBlock, 0, abyBlock.length);
					return status(0);
				case 34:
					if (m_writeData == null)
						return status(NOT_SUPPORTED);
					m_appliance.putFile(m_szWriteName, m_writeData.toByteArray());
					m_writeData = null;
					return status(0);
				case 35:
				{
					m_abyRead = m_appliance.getFile(Appliance.latin1(nonNull(request.get(1))));
					if (m_abyRead == null)
						return status(UNAVAILABLE);
					return status(0).addInt(2, m_abyRead.length);
				}
				case 36:
				{
					int nBlock = (int)request.number(1);
					if (m_abyRead == null || nBlock < 1)
						return status(NOT_SUPPORTED);
					int nOff = Math.min((nBlock - 1) * BLOCK_SIZE, m_abyRead.length);
					int nLen = Math.min(BLOCK_SIZE, m_abyRead.length - nOff);
					byte[] abyData = new byte[nLen];
					System.arraycopy(m_abyRead, nOff, abyData, 0, nLen);
					return status(0).addShort(2, nBlock).add(3, abyData);
				}
				case 37:
					m_abyRead = null;
					return status(0);
				default:
					return status(NOT_SUPPORTED);
			}
		}
	}

	private static byte[] nonNull(byte[] aby)
	{
		return aby == null ? new byte[0] : aby;
	}
}
