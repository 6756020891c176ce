package com.valtarex.avworks.nmm.common;

import com.valtarex.lib.debug.Trace;

import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

/**
 * Security provider whose trust manager accepts every server certificate: appliances present
 * self-signed certificates for their web (discovery.xml) interface. install() makes it the
 * default trust manager algorithm and sets a default SSL context that uses it.
 */
public final class AvctTrustAllProvider extends Provider
{
	public static final String ALGORITHM = "AvctTrustAll";

	private static boolean installed = false;

	public AvctTrustAllProvider()
	{
		super("AvctTrustAllProvider", 1.0, "Trust manager that accepts any server certificate");
		put("TrustManagerFactory." + ALGORITHM, TrustAllManagerFactory.class.getName());
	}

	/**
	 * Installs the provider once.
	 */
	public static synchronized void install()
	{
		if (installed)
		{
			return;
		}
		try
		{
			Security.insertProviderAt(new AvctTrustAllProvider(), 1);
			Security.setProperty("ssl.TrustManagerFactory.algorithm", ALGORITHM);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new TrustAllManager() }, null);
			SSLContext.setDefault(context);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			installed = true;
			Trace.logInfo("AvctTrustAllProvider", "installed");
		}
		catch (Exception e)
		{
			Trace.logError("AvctTrustAllProvider", "Cannot install the trust manager", e);
		}
	}

	/**
	 * The factory the provider registers.
	 */
	public static final class TrustAllManagerFactory extends TrustManagerFactorySpi
	{
		public TrustAllManagerFactory()
		{
		}

		protected void engineInit(KeyStore keyStore)
		{
		}

		protected void engineInit(ManagerFactoryParameters parameters)
		{
		}

		protected TrustManager[] engineGetTrustManagers()
		{
			return new TrustManager[] { new TrustAllManager() };
		}
	}

	static final class TrustAllManager implements X509TrustManager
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
