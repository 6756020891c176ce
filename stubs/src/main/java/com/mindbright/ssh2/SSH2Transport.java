/*
 * Stand-in for the SSH library's SSH2Transport (com.mindbright.ssh2), which is not here.
 * The SSH transport over a socket the caller has connected: an Apache MINA SSHD client session
 * does the protocol. SSHD connects by itself, so the stand-in relays a loopback connection of SSHD
 * to the caller's socket. The algorithm lists of the SSH2Preferences are offered as given.
 */
package com.mindbright.ssh2;

import com.mindbright.nio.NetworkConnection;
import com.mindbright.util.SecureRandomAndPad;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.client.ClientBuilder;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.config.hosts.HostConfigEntryResolver;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.client.session.ClientSession.ClientSessionEvent;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.OptionalFeature;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.random.Random;
import org.apache.sshd.common.random.RandomFactory;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.core.CoreModuleProperties;

public class SSH2Transport
{
	private static final long KEX_WAIT_MILLIS = TimeUnit.MINUTES.toMillis(10);

	private final Socket m_socket;
	private final SSH2Preferences m_prefs;
	private final SecureRandomAndPad m_random;
	private volatile SSH2TransportEventAdapter m_eventHandler = new SSH2TransportEventAdapter();
	private SshClient m_client;
	private volatile ClientSession m_session;
	private SSH2Connection m_connection;

	public SSH2Transport(Socket socket, SSH2Preferences prefs, SecureRandomAndPad random)
	{
		m_socket = socket;
		m_prefs = prefs;
		m_random = random;
	}

	public SSH2Transport(NetworkConnection connection, SSH2Preferences prefs, SecureRandomAndPad random)
	{
		this(connection.getSocket(), prefs, random);
	}

	public void setEventHandler(SSH2TransportEventAdapter eventHandler)
	{
		m_eventHandler = eventHandler;
	}

	/** Starts the protocol on the socket; key exchange goes on in the background. */
	public void boot() throws SSH2Exception
	{
		m_client = SshClient.setUpDefaultClient();
		m_client.setHostConfigEntryResolver(HostConfigEntryResolver.EMPTY);
		m_client.setKeyIdentityProvider(KeyIdentityProvider.EMPTY_KEYS_PROVIDER);
		m_client.setServerKeyVerifier((session, address, key) -> m_eventHandler.kexAuthenticateHost(this, SSH2Signature.forHostKey(key)));
		configure();
		m_client.start();
		try(ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			String szUser = m_prefs.getPreference("username");
			if(szUser == null || szUser.length() == 0) szUser = System.getProperty("user.name", "user");
			relay.setSoTimeout(30000);
			org.apache.sshd.client.future.ConnectFuture cf = m_client.connect(szUser, relay.getInetAddress().getHostAddress(), relay.getLocalPort());
			Socket local = relay.accept();
			pump(local, m_socket);
			pump(m_socket, local);
			m_session = cf.verify(KEX_WAIT_MILLIS).getSession();
		}
		catch(IOException ex)
		{
			close();
			throw new SSH2Exception("transport boot failed: " + ex.getMessage(), ex);
		}
	}

	/** Waits until key exchange is over (or the connection is gone). */
	public void waitForKEXComplete()
	{
		if(m_session != null) m_session.waitFor(EnumSet.of(ClientSessionEvent.WAIT_AUTH, ClientSessionEvent.AUTHED, ClientSessionEvent.CLOSED), KEX_WAIT_MILLIS);
	}

	public boolean isConnected()
	{
		ClientSession session = m_session;
		return session != null && session.isOpen() && !session.isClosing() && !m_socket.isClosed();
	}

	public void setConnection(SSH2Connection connection)
	{
		m_connection = connection;
	}

	public void normalDisconnect(String szDescription)
	{
		fatalDisconnect(SshConstants.SSH2_DISCONNECT_BY_APPLICATION, szDescription);
	}

	public void fatalDisconnect(int nReason, String szDescription)
	{
		try
		{
			if(isConnected()) m_session.disconnect(nReason, szDescription);
		}
		catch(IOException ex)
		{
			// the connection is closed below anyway
		}
		close();
	}

	ClientSession getSession()
	{
		return m_session;
	}

	private void close()
	{
		if(m_session != null) m_session.close(true);
		if(m_client != null) m_client.stop();
		try
		{
			m_socket.close();
		}
		catch(IOException ex)
		{
			// already closed
		}
	}

	private void configure()
	{
		List<BuiltinDHFactories> kex = factories(m_prefs.getPreference("kex-algorithms"), BuiltinDHFactories.VALUES, BuiltinDHFactories::fromFactoryName);
		if(!kex.isEmpty()) m_client.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false, kex, ClientBuilder.DH2KEX));
		List<BuiltinSignatures> sigs = factories(m_prefs.getPreference("server-host-key-algorithms"), BuiltinSignatures.VALUES, BuiltinSignatures::fromFactoryName);
		if(!sigs.isEmpty()) m_client.setSignatureFactories(new ArrayList<NamedFactory<org.apache.sshd.common.signature.Signature>>(sigs));
		List<BuiltinCiphers> ciphers = factories(m_prefs.getPreference("enc-algorithms-cli2srv"), BuiltinCiphers.VALUES, BuiltinCiphers::fromFactoryName);
		if(!ciphers.isEmpty()) m_client.setCipherFactories(new ArrayList<NamedFactory<org.apache.sshd.common.cipher.Cipher>>(ciphers));
		List<BuiltinMacs> macs = factories(m_prefs.getPreference("mac-algorithms-cli2srv"), BuiltinMacs.VALUES, BuiltinMacs::fromFactoryName);
		if(!macs.isEmpty()) m_client.setMacFactories(new ArrayList<NamedFactory<org.apache.sshd.common.mac.Mac>>(macs));
		String szVersion = m_prefs.getPreference("package-version");
		if(szVersion != null && szVersion.length() > 0) CoreModuleProperties.CLIENT_IDENTIFICATION.set(m_client, szVersion);
		if(m_random != null) m_client.setRandomFactory(new CallerRandom(m_random));
		// the login methods of SSH2AuthPublicKey and SSH2AuthPassword; each is tried when its module gave an identity
		CoreModuleProperties.PREFERRED_AUTHS.set(m_client, "publickey,password");
	}

	/** The supported algorithms named in a comma list, in its order. */
	private static <T extends NamedResource & OptionalFeature> List<T> factories(String szList, java.util.Collection<T> all, java.util.function.Function<String, T> byName)
	{
		List<T> list = new ArrayList<T>();
		if(szList == null) return list;
		for(String szName : szList.split(","))
		{
			T t = byName.apply(szName.trim());
			if(t != null && t.isSupported() && !list.contains(t)) list.add(t);
		}
		return list;
	}

	/** Copies one socket's input to the other's output until either closes. */
	private static void pump(final Socket from, final Socket to)
	{
		Thread t = new Thread("SSH2Transport relay")
		{
			public void run()
			{
				byte[] aby = new byte[8192];
				try
				{
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					for(int n; (n = in.read(aby)) >= 0;)
					{
						out.write(aby, 0, n);
						out.flush();
					}
				}
				catch(IOException ex)
				{
					// connection closed
				}
				try
				{
					from.close();
					to.close();
				}
				catch(IOException ex)
				{
					// already closed
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Lets SSHD take its random bytes from the caller's SecureRandomAndPad. */
	private static final class CallerRandom implements RandomFactory, Random
	{
		private final SecureRandomAndPad m_rand;

		CallerRandom(SecureRandomAndPad rand)
		{
			m_rand = rand;
		}

		public String getName()
		{
			return "SecureRandomAndPad";
		}

		public boolean isSupported()
		{
			return true;
		}

		public Random create()
		{
			return this;
		}

		public void fill(byte[] aby, int nOff, int nLen)
		{
			byte[] abyTmp = new byte[nLen];
			m_rand.nextBytes(abyTmp);
			System.arraycopy(abyTmp, 0, aby, nOff, nLen);
		}

		public int random(int n)
		{
			return m_rand.nextInt(n);
		}
	}
}
