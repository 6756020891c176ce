package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

/**
 * Client end of an ADSAP2 connection: an SSL session to port 3871 of the server, presenting the
 * client's certificate chain and trusting the given certificates, over which requests are sent
 * one at a time.
 */
public class Adsap2Client implements InterfaceAdsap2
{
	private static final String TRACE_CONTEXT = "Adsap2Client";

	private InetAddress m_iaServer;
	private PrivateKey m_privateKey;
	private X509Certificate[] m_x509certChain;
	private X509Certificate[] m_x509certTrusted;
	private int m_nPort = ADSAP2_PORT;
	private SSLSocket m_sslSocket = null;
	private Adsap2Session m_session = null;

	public Adsap2Client(InetAddress iaServer, PrivateKey privateKey, X509Certificate[] x509certChain,
		X509Certificate[] x509certTrusted)
	{
		m_iaServer = iaServer;
		m_privateKey = privateKey;
		m_x509certChain = x509certChain;
		m_x509certTrusted = x509certTrusted;
	}

	/**
	 * Connects, runs the SSL handshake with the ADSAP2 cipher suites and starts the session.
	 */
	public synchronized void establishSession() throws IOException, ExceptionRequestFailed
	{
		if (isSessionActive())
		{
			throw new ExceptionRequestFailed();
		}
		Trace.logInfo(TRACE_CONTEXT, "Connecting to " + m_iaServer.getHostAddress() + ":" + m_nPort);
		SSLSocket sslSocket = (SSLSocket)SSLHelper.getSSLSocketFactory(m_privateKey, m_x509certChain, m_x509certTrusted)
			.createSocket(m_iaServer, m_nPort);
		try
		{
			sslSocket.setEnabledCipherSuites(ADSAP2_CIPHERS);
			sslSocket.startHandshake();
			Adsap2Session session = new Adsap2Session(sslSocket);
			session.startSession();
			m_sslSocket = sslSocket;
			m_session = session;
		}
		catch (IOException ioe)
		{
			sslSocket.close();
			throw ioe;
		}
	}

	/**
	 * Sends one request and returns the server's reply.
	 */
	public Adsap2Message performRequest(Adsap2Message request) throws IOException, ExceptionRequestFailed
	{
		Adsap2Session session = m_session;
		if (session == null)
		{
			throw new ExceptionRequestFailed();
		}
		return session.performRequest(request);
	}

	public synchronized void stopSession() throws IOException, ExceptionRequestFailed
	{
		SSLSocket sslSocket = m_sslSocket;
		m_sslSocket = null;
		m_session = null;
		if (sslSocket == null)
		{
			throw new ExceptionRequestFailed();
		}
		sslSocket.close();
	}

	public synchronized boolean isSessionActive()
	{
		return m_sslSocket != null && m_session != null && m_session.isSessionStarted()
			&& !m_sslSocket.isClosed() && m_sslSocket.isConnected();
	}
}
