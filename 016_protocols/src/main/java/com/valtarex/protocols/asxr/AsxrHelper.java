package com.valtarex.protocols.asxr;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.rpc.Stub;

import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.BasicClientConfig;

/**
 * Helper methods for locating ASXR services and identifying appliances.
 * 
 */
public class AsxrHelper implements AsxrConstants
{

	private static AsxrCredentialFactory m_credFactory;

	// disable public constructor
	private AsxrHelper()
	{
	}

	/**
	 * Gets the stub for the service.
	 * 
	 * @param key
	 *            key passed to credential factory
	 * @param szSvc
	 *            name of the remote service
	 * @param stubClass
	 *            Class of the service stub
	 * 
	 * @return stub for the service
	 * 
	 * @throws RemoteException
	 */
	public static Stub locateService(Object key, String szSvc, Class stubClass) throws RemoteException
	{
		try
		{
			// Throws NullPointerException if no credential factory is set or it returns null for
			// the key.
			AsxrCredentials cred = m_credFactory.getCredentials(key);
			URL url = new URL("https", cred.getHost(), PORT, CONTEXT_PATH + szSvc);
			BasicClientConfig bcc = new BasicClientConfig();
			// Axis deploys the sender under the "http" transport name; the https URL is still
			// routed through AsxrSender.
			bcc.deployTransport("http", new SimpleTargetedChain(new AsxrSender(cred)));
			Service service = new Service(bcc);
			// Looks for a public stub constructor taking (URL, javax.xml.rpc.Service); the Class
			// objects are cached lazily in static fields.
			Constructor constructor = stubClass.getConstructor(new Class[] { urlClass == null ? (urlClass = loadClass("java.net.URL"))
				: urlClass,
				serviceClass == null ? (serviceClass = loadClass("javax.xml.rpc.Service")) : serviceClass });
			return (Stub) constructor.newInstance(new Object[] { url, service });
		}
		catch (MalformedURLException mue)
		{
			Trace.logError("AsxrHelper.locateService", "Could Not Build Service URL", mue);
			throw new IllegalArgumentException("Invalid host or service name");
		}
		catch (NoSuchMethodException nsme)
		{
			Trace.logError("AsxrHelper.locateService", "Could Not Find Required Stub Constructor", nsme);
			throw new IllegalArgumentException("Could Not Find Required Axis Stub Constructor");
		}
		catch (InstantiationException ie)
		{
			Trace.logError("AsxrHelper.locateService", "Could Not Execute Required Stub Constructor", ie);
			throw new IllegalArgumentException("Could Not Execute Required Axis Stub Constructor");
		}
		catch (IllegalAccessException iae)
		{
			Trace.logError("AsxrHelper.locateService", "Axis Cosntruct is not publically accessible", iae);
			throw new IllegalArgumentException("Axis Constructor is not publically accessible!");
		}
		catch (InvocationTargetException ite)
		{
			Trace.logError("AsxrHelper.locateService", "Axis Stub threw an exception", ite);
			// The stub's own exception is unwrapped so callers see the real cause.
			throw new RemoteException("Error Instantiating Axis Stub", ite.getTargetException());
		}
	}

	/**
	 * Get the credential factory
	 * 
	 * @return credential factory
	 */
	public static synchronized AsxrCredentialFactory getCredentialFactory()
	{
		return m_credFactory;
	}

	/**
	 * Set the credential factory
	 * 
	 * @param credFactory
	 *            new credential factory
	 */
	public static synchronized void setCredentialFactory(AsxrCredentialFactory credFactory)
	{
		m_credFactory = credFactory;
	}

	/**
	 * Attempts to retrieve the appliance name and anti-spoofing id of
	 * the remote host without actually authenticating to it
	 * 
	 * @param key
	 *            key passed to credential factory
	 * @return id object representing the remote appliance or null
	 * @throws IOException
	 */
	public static AsxrId getId(Object key) throws IOException
	{
		String szId = null;
		String szName = null;
		boolean bSecure = false;
		AsxrCredentialFactory acf = getCredentialFactory();
		AsxrCredentials cred = null;
		// The factory may be unset here; the fallback below still dereferences m_credFactory
		// directly.
		if (acf != null)
			cred = acf.getCredentials(key); // try to get cert based creds for
		// key
		if (cred == null)
		// if the key didn't work
		{
			// Default credentials are looked up by the key's string form, so key must not be null.
			cred = m_credFactory.getDefaultCredentials(key.toString()); // try
			// default creds
		}
		String szHost = cred.getHost();
		// try to retrieve the certificate and name of the remote host without
		// actually authenticating to it
		SSLSocketFactory ssf = SSLHelper.getSSLSocketFactory(cred.getClientKey(), cred.getClientCertificateChain());
		Socket sock = null;

		try
		{
			try
			{
				// A literal IP address is used without a name lookup; otherwise IpAddress throws
				// and the host name is resolved instead.
				sock = ssf.createSocket(InetAddress.getByAddress(szHost, IpAddress.getBytes(szHost)), PORT);
			}
			catch (ExceptionInvalidArgument eia)
			{
				sock = ssf.createSocket(szHost, PORT);
			}
			sock.setSoTimeout(ID_TIMEOUT); // set the read timeout
			// getSession runs the handshake; a failed handshake returns a session without peer
			// certificates and this throws.
			Certificate[] cert = ((SSLSocket) sock).getSession().getPeerCertificates();
			// we have a problem here - we cannot tell if the cert was
			// self-signed of one of our trusted certs without an extensive
			// comparison
			// we are cheating by just seeing if it is against our list
			bSecure = !Arrays.asList(cred.getTrustedCertificates()).contains(cert[0]);
			// get the values from a HTTP GET
			OutputStream os = sock.getOutputStream();
			os.write(("GET " + CONTEXT_PATH + " HTTP/1.0\r\n\r\n").getBytes("utf-8"));
			InputStream is = sock.getInputStream();
			// UTF-8 this is a quasi HTTP request so we want to use Unicode chars
			// if it arises
			InputStreamReader ise = new InputStreamReader(is, "utf-8"); // buffered
			// reading of strings is a lot easier
			BufferedReader br = new BufferedReader(ise);
			String szData = br.readLine();
			// Headers end at the first empty line or end of stream; the body is never read.
			while (szData != null && szData.length() > 0)
			{
				// Splits at the first colon only, so values may themselves contain colons.
				String[] aszHeader = szData.split(":", 2);
				if (aszHeader.length == 2)
				{
					String szHeader = aszHeader[0].trim();
					// see if we have found one of our headers and
					// set the appropriate value
					if (szHeader.equalsIgnoreCase(HTTP_HEADER_NAME))
					{
						szName = aszHeader[1].trim();
					}
					else if (szHeader.equalsIgnoreCase(HTTP_HEADER_ID))
					{
						szId = aszHeader[1].trim();
					}
				}
				szData = br.readLine();
			}
		}
		finally
		{
			try
			{
				// If socket creation failed, sock is null and the exception from close is
				// swallowed.
				sock.close();
			}
			catch (Exception e)
			{
			}
		}

		// Both headers are required; a missing one gives null rather than a partial id.
		if (szName != null && szId != null)
		{ // if name and id are valid
			return new AsxrId(szName, szId, bSecure); // return an Appliance ID
		}
		return null;
	}

	static Class urlClass;
	static Class serviceClass;

	static Class loadClass(String className)
	{
		try
		{
			try
			{
				return Class.forName(className);
			}
			catch (java.lang.ClassNotFoundException ex)
			{
				// Turns the checked ClassNotFoundException into an Error carrying the original
				// cause.
				throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
			}
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		// The cast is erased at runtime, so any Throwable is rethrown unchanged without being
		// declared.
		throw (T) t;
	}
}
