package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds SSL socket factories from client credentials and trusted certificates, and layers SSL
 * over an already connected socket.
 * <p>
 * Trust: when trusted certificates are given, the peer's chain must lead to one of them; when
 * none are given, any peer certificate is taken (the peer is identified some other way, as ASXR
 * does). Client credentials, when given, are presented to a server that asks for them.
 */
public class SSLHelper
{
	private static final String TRACE_CONTEXT = "SSLHelper";
	private static final char[] KEY_PASSWORD = "key".toCharArray();

	private SSLHelper()
	{
	}

	/**
	 * Factory with no client credentials that takes any server certificate.
	 */
	public static SSLSocketFactory getSSLSocketFactory() throws IOException
	{
		return getSSLSocketFactory(null, null, null);
	}

	/**
	 * Factory presenting the given client credentials and taking any peer certificate.
	 */
	public static SSLSocketFactory getSSLSocketFactory(PrivateKey privateKey, X509Certificate[] ax509certChain)
		throws IOException
	{
		return getSSLSocketFactory(privateKey, ax509certChain, null);
	}

	/**
	 * @param privateKey client (or server) key; null for none
	 * @param ax509certChain the certificate chain of the key
	 * @param ax509certTrusted certificates the peer's chain must lead to; null or empty takes any peer
	 */
	public static SSLSocketFactory getSSLSocketFactory(PrivateKey privateKey, X509Certificate[] ax509certChain,
		X509Certificate[] ax509certTrusted) throws IOException
	{
		try
		{
			KeyManager[] akm = null;
			if (privateKey != null && ax509certChain != null && ax509certChain.length > 0)
			{
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				ks.load(null, null);
				ks.setKeyEntry("key", privateKey, KEY_PASSWORD, ax509certChain);
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, KEY_PASSWORD);
				akm = kmf.getKeyManagers();
			}
			return createContext(akm, ax509certTrusted).getSocketFactory();
		}
		catch (GeneralSecurityException gse)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to create SSL socket factory", gse);
			throw (SSLException)new SSLException(gse.toString()).initCause(gse);
		}
	}

	private static SSLContext createContext(KeyManager[] akm, X509Certificate[] ax509certTrusted)
		throws GeneralSecurityException, IOException
	{
		TrustManager[] atm;
		if (ax509certTrusted == null || ax509certTrusted.length == 0)
		{
			atm = new TrustManager[] { new AcceptAllTrustManager() };
		}
		else
		{
			KeyStore ksTrust = KeyStore.getInstance(KeyStore.getDefaultType());
			ksTrust.load(null, null);
			for (int n = 0; n < ax509certTrusted.length; n++)
			{
				if (ax509certTrusted[n] != null)
				{
					ksTrust.setCertificateEntry("trusted" + n, ax509certTrusted[n]);
				}
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ksTrust);
			atm = tmf.getTrustManagers();
		}
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(akm, atm, new SecureRandom());
		return context;
	}

	/**
	 * SSL over a connected socket, with the client credentials of a PKCS#12 file and the CA
	 * certificate of a PEM or DER file; each may be null.
	 */
	public static SSLSocket createSSLSocket(Socket socket, String szHost, int nPort, int nTimeout,
		String szClientCertificateFile, String szClientFilePassphrase, String szCertAuthCertificateFile,
		boolean bVerifyServerIpAddress) throws IOException
	{
		PrivateKey privateKey = null;
		X509Certificate[] ax509certChain = null;
		if (szClientCertificateFile != null)
		{
			KeyStore ks = loadPkcs12(new FileInputStream(szClientCertificateFile), szClientFilePassphrase);
			privateKey = getKey(ks, szClientFilePassphrase);
			ax509certChain = getChain(ks);
		}
		X509Certificate[] ax509certTrusted = null;
		if (szCertAuthCertificateFile != null)
		{
			ax509certTrusted = readCertificates(new FileInputStream(szCertAuthCertificateFile));
		}
		return createSSLSocket(socket, szHost, nPort, nTimeout, null,
			getSSLSocketFactory(privateKey, ax509certChain, ax509certTrusted), bVerifyServerIpAddress);
	}

	/**
	 * SSL over a connected socket with a client key and certificate; the server must present
	 * x509certServer when it is given.
	 */
	public static SSLSocket createSSLSocket(Socket socket, String szHost, int nPort, int nTimeout,
		PrivateKey privateKey, X509Certificate x509certClient, X509Certificate x509certServer,
		boolean bVerifyServerIpAddress) throws IOException
	{
		X509Certificate[] ax509certChain = (x509certClient == null) ? null : new X509Certificate[] { x509certClient };
		X509Certificate[] ax509certTrusted = (x509certServer == null) ? null : new X509Certificate[] { x509certServer };
		return createSSLSocket(socket, szHost, nPort, nTimeout, null,
			getSSLSocketFactory(privateKey, ax509certChain, ax509certTrusted), bVerifyServerIpAddress);
	}

	/**
	 * SSL over a connected socket with the client credentials of PKCS#12 data.
	 */
	public static SSLSocket createSSLSocket(Socket socket, String szHost, int nPort, int nTimeout,
		String szClientPassphrase, byte[] abyClientCertificate, X509Certificate x509certServer,
		boolean bVerifyServerIpAddress) throws IOException
	{
		PrivateKey privateKey = null;
		X509Certificate[] ax509certChain = null;
		if (abyClientCertificate != null)
		{
			KeyStore ks = loadPkcs12(new ByteArrayInputStream(abyClientCertificate), szClientPassphrase);
			privateKey = getKey(ks, szClientPassphrase);
			ax509certChain = getChain(ks);
		}
		X509Certificate[] ax509certTrusted = (x509certServer == null) ? null : new X509Certificate[] { x509certServer };
		return createSSLSocket(socket, szHost, nPort, nTimeout, null,
			getSSLSocketFactory(privateKey, ax509certChain, ax509certTrusted), bVerifyServerIpAddress);
	}

	/**
	 * SSL over a connected socket through the given factory, asking for the given cipher suites.
	 * Suites this Java runtime does not offer any more are left out; when none of them is
	 * offered, the runtime's default suites are used.
	 */
	public static SSLSocket createSSLSocket(Socket socket, String szHost, int nPort, int nTimeout,
		String[] aszCipherSuites, SSLSocketFactory factory) throws IOException
	{
		return createSSLSocket(socket, szHost, nPort, nTimeout, aszCipherSuites, factory, false);
	}

	private static SSLSocket createSSLSocket(Socket socket, String szHost, int nPort, int nTimeout,
		String[] aszCipherSuites, SSLSocketFactory factory, boolean bVerifyServerIpAddress) throws IOException
	{
		SSLSocket sslSocket = (SSLSocket)factory.createSocket(socket, szHost, nPort, true);
		sslSocket.setUseClientMode(true);
		if (aszCipherSuites != null)
		{
			List supported = Arrays.asList(sslSocket.getSupportedCipherSuites());
			List wanted = new ArrayList();
			for (int n = 0; n < aszCipherSuites.length; n++)
			{
				if (supported.contains(aszCipherSuites[n]))
				{
					wanted.add(aszCipherSuites[n]);
				}
			}
			if (wanted.size() > 0)
			{
				sslSocket.setEnabledCipherSuites((String[])wanted.toArray(new String[wanted.size()]));
			}
			else
			{
				Trace.logInfo(TRACE_CONTEXT, "None of the requested cipher suites is available, using the defaults");
			}
		}

		SSLHandshakeCompletedListener listener = new SSLHandshakeCompletedListener();
		sslSocket.addHandshakeCompletedListener(listener);
		int nOldTimeout = sslSocket.getSoTimeout();
		sslSocket.setSoTimeout(nTimeout);
		long lEnd = System.currentTimeMillis() + nTimeout;
		try
		{
			sslSocket.startHandshake();
			// The listener is told on a thread of its own once the handshake is done.
			while (!listener.isHandshakeCompleted() && System.currentTimeMillis() < lEnd)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException ie)
				{
					break;
				}
			}
			if (!listener.isHandshakeCompleted())
			{
				throw new SSLException("SSL handshake did not complete within " + nTimeout + " ms");
			}
			sslSocket.setSoTimeout(nOldTimeout);
			if (bVerifyServerIpAddress)
			{
				verifyServerIpAddress(sslSocket, szHost);
			}
		}
		catch (IOException ioe)
		{
			try
			{
				sslSocket.close();
			}
			catch (IOException ignored)
			{
			}
			throw ioe;
		}
		Trace.logInfo(TRACE_CONTEXT, "SSL connected to " + szHost + ":" + nPort + " using "
			+ sslSocket.getSession().getCipherSuite());
		return sslSocket;
	}

	/**
	 * The server certificate must name the address connected to, as an IP subject alternative
	 * name or as its common name.
	 */
	private static void verifyServerIpAddress(SSLSocket sslSocket, String szHost) throws IOException
	{
		Certificate[] acert = sslSocket.getSession().getPeerCertificates();
		X509Certificate x509cert = (X509Certificate)acert[0];
		String szAddress = InetAddress.getByName(szHost).getHostAddress();
		try
		{
			Collection altNames = x509cert.getSubjectAlternativeNames();
			if (altNames != null)
			{
				for (Iterator iter = altNames.iterator(); iter.hasNext();)
				{
					List entry = (List)iter.next();
					// type 7 is iPAddress
					if (((Integer)entry.get(0)).intValue() == 7 && szAddress.equals(entry.get(1)))
					{
						return;
					}
				}
			}
		}
		catch (GeneralSecurityException gse)
		{
		}
		String szSubject = x509cert.getSubjectX500Principal().getName();
		if (szSubject.indexOf("CN=" + szAddress + ",") >= 0 || szSubject.endsWith("CN=" + szAddress))
		{
			return;
		}
		throw new SSLPeerUnverifiedException("Server certificate does not name " + szAddress);
	}

	private static KeyStore loadPkcs12(InputStream is, String szPassphrase) throws IOException
	{
		try
		{
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(is, szPassphrase == null ? new char[0] : szPassphrase.toCharArray());
			return ks;
		}
		catch (GeneralSecurityException gse)
		{
			throw (SSLException)new SSLException(gse.toString()).initCause(gse);
		}
		finally
		{
			is.close();
		}
	}

	private static PrivateKey getKey(KeyStore ks, String szPassphrase) throws IOException
	{
		try
		{
			String szAlias = findKeyAlias(ks);
			return (PrivateKey)ks.getKey(szAlias, szPassphrase == null ? new char[0] : szPassphrase.toCharArray());
		}
		catch (GeneralSecurityException gse)
		{
			throw (SSLException)new SSLException(gse.toString()).initCause(gse);
		}
	}

	private static X509Certificate[] getChain(KeyStore ks) throws IOException
	{
		try
		{
			Certificate[] acert = ks.getCertificateChain(findKeyAlias(ks));
			X509Certificate[] ax509cert = new X509Certificate[acert.length];
			System.arraycopy(acert, 0, ax509cert, 0, acert.length);
			return ax509cert;
		}
		catch (GeneralSecurityException gse)
		{
			throw (SSLException)new SSLException(gse.toString()).initCause(gse);
		}
	}

	private static String findKeyAlias(KeyStore ks) throws GeneralSecurityException, SSLException
	{
		for (java.util.Enumeration e = ks.aliases(); e.hasMoreElements();)
		{
			String szAlias = (String)e.nextElement();
			if (ks.isKeyEntry(szAlias))
			{
				return szAlias;
			}
		}
		throw new SSLException("No private key in the client certificate file");
	}

	private static X509Certificate[] readCertificates(InputStream is) throws IOException
	{
		try
		{
			Collection certs = CertificateFactory.getInstance("X.509").generateCertificates(is);
			return (X509Certificate[])certs.toArray(new X509Certificate[certs.size()]);
		}
		catch (GeneralSecurityException gse)
		{
			throw (SSLException)new SSLException(gse.toString()).initCause(gse);
		}
		finally
		{
			is.close();
		}
	}

	/**
	 * Takes every peer certificate; used when no trusted certificates are configured.
	 */
	private static class AcceptAllTrustManager implements X509TrustManager
	{
		public void checkClientTrusted(X509Certificate[] chain, String authType)
		{
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
		{
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return new X509Certificate[0];
		}
	}
}
