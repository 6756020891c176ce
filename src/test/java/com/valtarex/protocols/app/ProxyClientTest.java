package com.valtarex.protocols.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.jupiter.api.Test;

/** APP tunnel through a loopback proxy server that answers the open request and then echoes bytes. */
class ProxyClientTest
{
	/** Accepts one client, answers its open request with the given status, then echoes. */
	static int serve(final int nStatus) throws Exception
	{
		final ServerSocketChannel ssc = ServerSocketChannel.open();
		ssc.socket().bind(new InetSocketAddress("127.0.0.1", 0));
		Thread t = new Thread(() -> {
			try (SocketChannel sc = ssc.accept())
			{
				ProxyPacket open = new ProxyPacket();
				while (!open.isComplete())
					open.read(sc);
				ProxyPacket reply = new ProxyPacket(open.getCmd() | 0x80);
				reply.addField(1, new byte[] { (byte)(nStatus >> 8), (byte)nStatus });
				sc.write(ByteBuffer.wrap(reply.toByteArray()));
				ByteBuffer bb = ByteBuffer.allocate(1024);
				while (sc.read(bb) > 0)
				{
					bb.flip();
					sc.write(bb);
					bb.clear();
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					ssc.close();
				}
				catch (Exception e)
				{
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return ssc.socket().getLocalPort();
	}

	@Test
	void tunnelRelaysBytes() throws Exception
	{
		ProxyClient pc = new ProxyClient("127.0.0.1", serve(0), 5000);
		int nPort = pc.openServerSocket(0x0102L);
		assertTrue(nPort > 0);
		try (Socket s = new Socket("127.0.0.1", nPort))
		{
			s.setSoTimeout(5000);
			byte[] data = new byte[5000];
			for (int n = 0; n < data.length; n++)
				data[n] = (byte)(n * 7);
			s.getOutputStream().write(data);
			byte[] echo = new byte[data.length];
			new DataInputStream(s.getInputStream()).readFully(echo);
			assertArrayEquals(data, echo);
		}
		pc.stop();
	}

	@Test
	void refusedOpenGivesStatus() throws Exception
	{
		ProxyClient pc = new ProxyClient("127.0.0.1", serve(300), 5000);
		assertEquals(-1, pc.openServerSocket(7L));
		assertEquals(300, pc.getLastStatusCode());
		pc.stop();
	}
}
