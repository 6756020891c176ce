/*
 * Opens sockets to an ASXR appliance from its credentials, either SSL sockets on
 * AsxrConstants.PORT or, when the DEBUG property is set, plain sockets on port 80. A single
 * instance, built when the class loads, runs a low-priority thread that takes credentials off a
 * queue and keeps one connected socket for each in a cache keyed by those credentials, so lookups
 * depend on AsxrCredentials.equals and hashCode. The thread holds the map's lock only while it
 * reads or updates the cache, never while it connects.
 */
package com.valtarex.protocols.asxr;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocket;

/**
 * Creates sockets to ASXR appliances and keeps a cache of preconnected ones.
 * 
 */
class AsxrSocketFactory implements Runnable
{

	/**
	 * Read from a system property with a default of 10. Once an insertion pushes the cache past
	 * this size, the oldest entry is dropped; with the default, storing an eleventh socket evicts
	 * the first.
	 */
	private static final int MAX_PRECONNECTIONS = Integer.getInteger("AsxrSocketFactory.MAX_PRECONNECTIONS", 10);
	private static final boolean DEBUG = Boolean.getBoolean("AsxrSocketFactory.DEBUG");

	@SuppressWarnings("serial")
	private LinkedHashMap m_socketCache = new LinkedHashMap()
	{
		public boolean removeEldestEntry(Map.Entry eldest)
		{
			return size() > MAX_PRECONNECTIONS;
		}
	};

	/**
	 * Built during class initialization, so the preconnection thread starts the first time the
	 * class is used.
	 */
	private static AsxrSocketFactory m_instance = new AsxrSocketFactory();
	private BlockingQueue m_queue;

	private AsxrSocketFactory()
	{
		m_queue = new BlockingQueue();
		Thread thr = new Thread(this, "AsxrSocketFactory:Preconnection");
		thr.setPriority(Thread.MIN_PRIORITY);
		thr.start();
	}

	public void run()
	{
		Socket sock;
		AsxrCredentials cred;
		while (true)
		{
			try
			{
				// Takes the next queued credentials; a null result is skipped and the loop asks
				// again.
				cred = (AsxrCredentials) m_queue.remove();
				if (cred != null)
				{
					synchronized (m_socketCache)
					{
						// Removing a live socket and putting it back moves it to the newest
						// position in insertion order, so recently requested sockets are the last
						// to be evicted.
						sock = (Socket) m_socketCache.remove(cred);
						if (sock != null)
						{
							// A cached socket that is unbound, closed or not connected is
							// discarded, and a fresh one is opened below.
							if (!sock.isBound() || sock.isClosed() || !sock.isConnected())
							{
								sock = null;
							}
							else
							{
								m_socketCache.put(cred, sock);
								continue;
							}
						}
					}
					if (DEBUG)
					{
						sock = new Socket(cred.getHost(), 80);
					}
					else
					{
						try
						{
							// Passing the host together with its parsed address bytes avoids a
							// name lookup. If IpAddress.getBytes rejects the host, the catch
							// connects by host name instead.
							sock = SSLHelper
								.getSSLSocketFactory(cred.getClientKey(), cred.getClientCertificateChain(),
									cred.getTrustedCertificates())
								.createSocket(InetAddress.getByAddress(cred.getHost(), IpAddress.getBytes(cred.getHost())),
									AsxrConstants.PORT);
						}
						catch (ExceptionInvalidArgument eia)
						{
							sock = SSLHelper.getSSLSocketFactory(cred.getClientKey(), cred.getClientCertificateChain(),
								cred.getTrustedCertificates()).createSocket(cred.getHost(), AsxrConstants.PORT);
						}
						((SSLSocket) sock).startHandshake();
					}
					synchronized (m_socketCache)
					{
						m_socketCache.put(cred, sock);
					}
				}
			}
			catch (InterruptedException ie)
			{
				// Failures are printed and the loop moves on to the next queued credentials, so
				// one unreachable host does not stop the thread.
				ie.printStackTrace();
			}
			catch (IOException ie)
			{
				ie.printStackTrace();
			}
		}
	}

	/**
	 * Opens a new socket directly, without reading or filling the cache. No handshake is started
	 * here, so an SSL socket handshakes on its first use.
	 */
	static Socket createSocket(AsxrCredentials cred) throws IOException
	{
		Socket sock = null;
		if (DEBUG)
		{
			sock = new Socket(cred.getHost(), 80);
		}
		else
		{
			try
			{
				sock = SSLHelper
					.getSSLSocketFactory(cred.getClientKey(), cred.getClientCertificateChain(),
						cred.getTrustedCertificates())
					.createSocket(InetAddress.getByAddress(cred.getHost(), IpAddress.getBytes(cred.getHost())),
						AsxrConstants.PORT);
			}
			catch (ExceptionInvalidArgument eia)
			{
				sock = SSLHelper.getSSLSocketFactory(cred.getClientKey(), cred.getClientCertificateChain(),
					cred.getTrustedCertificates()).createSocket(cred.getHost(), AsxrConstants.PORT);
			}
		}
		return sock;
	}

	static void precreateSocket(AsxrCredentials cred)
	{

	}

}
