package com.valtarex.protocols.asxr;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.protocols.socket.SSLHelper;
import com.valtarex.protocols.socket.SelfSignedKey;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.jupiter.api.Test;

/** ASXR getId against a loopback TLS server that answers with the two appliance headers. */
class AsxrJobsTest
{
	@Test
	void getIdReadsNameAndId() throws Exception
	{
		final SelfSignedKey server = new SelfSignedKey("asxr");
		SelfSignedKey client = new SelfSignedKey("client");
		SSLContext context = SSLContext.getInstance("TLS");
		javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
		java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
		ks.load(new java.io.FileInputStream(server.file), SelfSignedKey.PASSWORD.toCharArray());
		kmf.init(ks, SelfSignedKey.PASSWORD.toCharArray());
		context.init(kmf.getKeyManagers(), null, null);
		final SSLServerSocket ss = (SSLServerSocket)context.getServerSocketFactory().createServerSocket(
			AsxrConstants.PORT, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try (Socket s = ss.accept())
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream(), "utf-8"));
				String line = br.readLine();
				while (line != null && line.length() > 0)
					line = br.readLine();
				OutputStream os = s.getOutputStream();
				os.write(("HTTP/1.0 200 OK\r\n" + AsxrConstants.HTTP_HEADER_NAME + ": dsr-1\r\n"
					+ AsxrConstants.HTTP_HEADER_ID + ": 0A1B2C\r\n\r\n").getBytes("utf-8"));
				os.flush();
			}
			catch (Exception e)
			{
			}
		});
		t.start();
		final AsxrCredentials cred = new AsxrCredentials("127.0.0.1", client.key, client.chain(),
			new X509Certificate[] { server.cert });
		AsxrHelper.setCredentialFactory(new AsxrCredentialFactory()
		{
			public AsxrCredentials getCredentials(Object key)
			{
				return cred;
			}

			public AsxrCredentials getDefaultCredentials(String szHost)
			{
				return cred;
			}
		});
		try
		{
			AsxrId id = AsxrHelper.getId("127.0.0.1");
			assertEquals("dsr-1", id.getName());
			assertEquals("0A1B2C", id.getId());
			assertFalse(id.isSecure());
		}
		finally
		{
			ss.close();
			t.join(5000);
		}
	}
}
