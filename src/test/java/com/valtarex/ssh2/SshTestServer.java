package com.valtarex.ssh2;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;

/**
 * Loopback SSH server (Apache MINA SSHD) for the tests: user "admin" logs in with password
 * "secret", with the given user key or with a key listed in the authorized keys file (OpenSSH
 * form, read at each login); the old algorithms the client asks for are on. The shell
 * greets with "Welcome", echoes what it gets and keeps the terminal type, size and input; given
 * telnet commands to send before its greeting, it echoes nothing.
 */
public class SshTestServer implements AutoCloseable
{
	public final SshServer sshd = SshServer.setUpDefaultServer();
	public final KeyPair hostKey;
	public volatile String term;
	public volatile int columns, lines;
	public final StringBuffer input = new StringBuffer();
	/** "password:user" for each password tried, "publickey:user" for each accepted key */
	public final List<String> users = new CopyOnWriteArrayList<String>();
	public volatile File authorizedKeys;
	public volatile byte[] telnet = new byte[0];

	public SshTestServer(KeyPair hostKey, PublicKey userKey) throws Exception
	{
		if(hostKey == null)
		{
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			hostKey = kpg.generateKeyPair();
		}
		this.hostKey = hostKey;
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
		sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false, BuiltinDHFactories.VALUES, ServerBuilder.DH2KEX));
		sshd.setCipherFactories(new ArrayList<NamedFactory<org.apache.sshd.common.cipher.Cipher>>(NamedFactory.setUpBuiltinFactories(false, BuiltinCiphers.VALUES)));
		sshd.setMacFactories(new ArrayList<NamedFactory<org.apache.sshd.common.mac.Mac>>(NamedFactory.setUpBuiltinFactories(false, BuiltinMacs.VALUES)));
		sshd.setSignatureFactories(new ArrayList<NamedFactory<org.apache.sshd.common.signature.Signature>>(NamedFactory.setUpBuiltinFactories(false, BuiltinSignatures.VALUES)));
		sshd.setPasswordAuthenticator((user, password, session) -> users.add("password:" + user + ":" + password) && "admin".equals(user) && "secret".equals(password));
		sshd.setPublickeyAuthenticator((user, key, session) -> (userKey != null && KeyUtils.compareKeys(key, userKey) || isAuthorized(key)) && users.add("publickey:" + user));
		sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		sshd.setShellFactory(channel -> new EchoShell());
		sshd.start();
	}

	private boolean isAuthorized(PublicKey key)
	{
		try
		{
			for(AuthorizedKeyEntry e : authorizedKeys != null && authorizedKeys.exists() ? AuthorizedKeyEntry.readAuthorizedKeys(authorizedKeys.toPath()) : new ArrayList<AuthorizedKeyEntry>())
				if(KeyUtils.compareKeys(key, e.resolvePublicKey(null, null, PublicKeyEntryResolver.IGNORING))) return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs a server for trying the programs by hand: {@code SshTestServer <authorized keys file>
	 * <host key file>} writes its new host public key (OpenSSH form) to the second file, prints
	 * its port and waits.
	 */
	public static void main(String[] args) throws Exception
	{
		SshTestServer s = new SshTestServer(null, null);
		s.authorizedKeys = new File(args[0]);
		java.nio.file.Files.write(new File(args[1]).toPath(), (PublicKeyEntry.toString(s.hostKey.getPublic()) + "\n").getBytes());
		System.out.println("ssh test server on 127.0.0.1:" + s.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}

	public int getPort()
	{
		return sshd.getPort();
	}

	public void close() throws Exception
	{
		sshd.stop(true);
	}

	private class EchoShell implements Command, Runnable
	{
		private InputStream in;
		private OutputStream out;
		private ExitCallback exit;

		public void setInputStream(InputStream in)
		{
			this.in = in;
		}

		public void setOutputStream(OutputStream out)
		{
			this.out = out;
		}

		public void setErrorStream(OutputStream err)
		{
		}

		public void setExitCallback(ExitCallback exit)
		{
			this.exit = exit;
		}

		public void start(ChannelSession channel, Environment env)
		{
			Map<String, String> e = env.getEnv();
			term = e.get(Environment.ENV_TERM);
			columns = Integer.parseInt(e.getOrDefault(Environment.ENV_COLUMNS, "0"));
			lines = Integer.parseInt(e.getOrDefault(Environment.ENV_LINES, "0"));
			env.addSignalListener((ch, signal) -> {
				columns = Integer.parseInt(env.getEnv().get(Environment.ENV_COLUMNS));
				lines = Integer.parseInt(env.getEnv().get(Environment.ENV_LINES));
			});
			new Thread(this, "EchoShell").start();
		}

		public void run()
		{
			try
			{
				byte[] abyTelnet = telnet;
				out.write(abyTelnet);
				out.write("Welcome\r\n$ ".getBytes());
				out.flush();
				for(int c; (c = in.read()) >= 0;)
				{
					input.append((char)c);
					if(abyTelnet.length == 0) out.write(c == '\r' ? "\r\n$ ".getBytes() : new byte[] {(byte)c});
					out.flush();
				}
			}
			catch(Exception ex)
			{
				// channel closed
			}
			exit.onExit(0);
		}

		public void destroy(ChannelSession channel)
		{
		}
	}
}
