package com.valtarex.stubs.station;

import com.mindbright.ssh2.SSH2KeyFingerprint;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.interfaces.SessionStatus;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for the management station (not here) that starts the serial console viewer
 * (com.valtarex.ssh2.SerialConsoleViewer) and hands itself to the video viewer
 * (com.valtarex.video.videoViewer) as their InterfaceViewer3, named by their ifaceviewer3=
 * argument. It answers the session of a device from its settings, makes at start the station
 * certificate and the user's certificate and key that an encrypted (SSH) session logs in with,
 * keeps power requests per device and reports the power state they lead to, logs the viewers'
 * events and keeps their preferences in files.
 * <p>
 * Settings: the system properties station.* below, or the same keys in a properties file named by
 * -Dstation.settings=FILE (system properties win):
 * <ul>
 * <li>station.address, station.port: where the device's session goes (serial console: its telnet
 * or SSH port, default 23; video: the appliance's 2068). Without an address no session is
 * answered (startSession gives null: the serial console viewer reports it, the video viewer then
 * connects by its own path).</li>
 * <li>station.mode: telnet (default) or ssh, the connection mode of the session.</li>
 * <li>station.user, station.password: the user the station knows (default admin, no password).
 * When a password is set, a viewer started with another user= or password= is refused (init
 * answers 1). The user is the CN of the user certificate, so the SSH login name.</li>
 * <li>station.rights: the user's special rights, 1 administrator + 2 power (default 3).</li>
 * <li>station.power: on (default) or off, the devices' power state at start.</li>
 * <li>station.hostkey: the device's SSH host public key file (OpenSSH .pub); its fingerprint goes
 * into the station certificate, which the viewer checks the host key against.</li>
 * <li>station.dir: the station's folder (default ~/.station): USER.p12 and USER.pub (the user's
 * key, for the device's authorized_keys), station.p12, events.log, the preference files.</li>
 * </ul>
 */
public class ManagementStation implements InterfaceViewer3
{
	/** Extension of the station certificate holding the bubble babble of the device host key. */
	static final String BUBBLEBABBLE_OID = "1.3.6.1.4.1.10418.2.2.8.3";

	/** How long a power cycle reports "cycling" before the device is on again. */
	static final long CYCLE_MILLIS = 3000;

	static final String PASS = "changeit";

	/** Power state per device (1 on, 2 off), and the end of a cycle in progress, for every station in the JVM. */
	private static final Map<String, Integer> powerStates = new HashMap<String, Integer>();
	private static final Map<String, Long> cycleEnds = new HashMap<String, Long>();

	private final Properties settings = new Properties();
	private File dir;
	private X509Certificate stationCert, userCert;
	private PrivateKey userKey;

	public ManagementStation()
	{
		String szFile = System.getProperty("station.settings");
		if (szFile != null)
		{
			try
			{
				InputStream in = new FileInputStream(szFile);
				try
				{
					settings.load(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				System.err.println("ManagementStation: cannot read " + szFile + ": " + e);
			}
		}
		for (String szKey : System.getProperties().stringPropertyNames())
		{
			if (szKey.startsWith("station."))
			{
				settings.setProperty(szKey, System.getProperty(szKey));
			}
		}
		dir = new File(setting("dir", new File(System.getProperty("user.home"), ".station").getPath()));
	}

	String setting(String szName, String szDefault)
	{
		return settings.getProperty("station." + szName, szDefault);
	}

	/**
	 * Checks the viewer's user and password against the station's (1 when they differ) and makes
	 * the certificates and keys; 2 when they cannot be made.
	 */
	public int init(Properties configParams)
	{
		String szUser = setting("user", "admin");
		String szPassword = setting("password", null);
		if (szPassword != null && (!szUser.equals(configParams.getProperty("user")) || !szPassword.equals(configParams.getProperty("password"))))
		{
			log("login refused for user " + configParams.getProperty("user"));
			return 1;
		}
		try
		{
			dir.mkdirs();
			makeCertificates(szUser);
		}
		catch (Exception e)
		{
			log("cannot make the certificates: " + e);
			return 2;
		}
		log("viewer started by " + configParams.getProperty("user", szUser));
		return 0;
	}

	/**
	 * The user's key and certificate (CN=user) are made once and kept; the station certificate is
	 * made at each start, carrying the fingerprint of the device host key when one is set.
	 */
	private void makeCertificates(String szUser) throws Exception
	{
		File userStore = new File(dir, szUser + ".p12");
		if (!userStore.exists())
		{
			keytool(userStore, "user", "CN=" + szUser);
		}
		KeyStore ks = load(userStore);
		userCert = (X509Certificate)ks.getCertificate("user");
		userKey = (PrivateKey)ks.getKey("user", PASS.toCharArray());
		OutputStream out = new FileOutputStream(new File(dir, szUser + ".pub"));
		out.write(("ssh-rsa " + java.util.Base64.getEncoder().encodeToString(rsaBlob((RSAPublicKey)userCert.getPublicKey())) + " " + szUser + "@station\n").getBytes("US-ASCII"));
		out.close();

		File stationStore = new File(dir, "station.p12");
		stationStore.delete();
		String szHostKey = setting("hostkey", null);
		if (szHostKey == null)
		{
			keytool(stationStore, "station", "CN=station");
		}
		else
		{
			String[] asz = new String(java.nio.file.Files.readAllBytes(new File(szHostKey).toPath()), "US-ASCII").trim().split("\\s+");
			String szFingerprint = SSH2KeyFingerprint.bubbleBabble(java.util.Base64.getDecoder().decode(asz[1]));
			StringBuilder sbHex = new StringBuilder();
			for (byte b : szFingerprint.getBytes("US-ASCII"))
			{
				sbHex.append(String.format("%02x", b));
			}
			keytool(stationStore, "station", "CN=station", "-ext", BUBBLEBABBLE_OID + "=" + sbHex);
		}
		stationCert = (X509Certificate)load(stationStore).getCertificate("station");
	}

	/** An RSA key pair with a self-signed certificate, made with the JDK's keytool. */
	private static void keytool(File store, String szAlias, String szName, String... aszMore) throws Exception
	{
		String[] asz = { System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool", "-genkeypair", "-alias", szAlias,
			"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", szName, "-storetype", "PKCS12", "-keystore",
			store.getPath(), "-storepass", PASS, "-keypass", PASS };
		String[] aszCommand = Arrays.copyOf(asz, asz.length + aszMore.length);
		System.arraycopy(aszMore, 0, aszCommand, asz.length, aszMore.length);
		Process p = new ProcessBuilder(aszCommand).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		while (in.read() >= 0)
		{
		}
		if (p.waitFor() != 0)
		{
			throw new IOException("keytool failed for " + store);
		}
	}

	private static KeyStore load(File store) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(store);
		try
		{
			ks.load(in, PASS.toCharArray());
		}
		finally
		{
			in.close();
		}
		return ks;
	}

	/** The SSH wire form of an RSA public key ("ssh-rsa", e, n). */
	private static byte[] rsaBlob(RSAPublicKey key) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		byte[][] aab = { "ssh-rsa".getBytes("US-ASCII"), key.getPublicExponent().toByteArray(), key.getModulus().toByteArray() };
		for (byte[] ab : aab)
		{
			out.writeInt(ab.length);
			out.write(ab);
		}
		return b.toByteArray();
	}

	public void destroy()
	{
		log("viewer ended");
	}

	/**
	 * The session of the device from the settings; null when the station has no address for it.
	 * Mode 0 shared, 1 exclusive (serial console), 2 video.
	 */
	public SessionStatus startSession(String device, int sessionType)
	{
		String szAddress = setting("address", null);
		if (szAddress == null)
		{
			log("session " + sessionType + " for " + device + ": no address set");
			return null;
		}
		try
		{
			Session session = new Session(InetAddress.getByName(szAddress), Integer.parseInt(setting("port", "23")),
				"ssh".equalsIgnoreCase(setting("mode", "telnet")), (byte)Integer.parseInt(setting("rights", "3")));
			log("session " + sessionType + " for " + device + " to " + szAddress + ":" + session.port + (sessionType == 2 ? " video" : session.encrypted ? " ssh" : " telnet"));
			return session;
		}
		catch (Exception e)
		{
			log("session for " + device + " failed: " + e);
			return null;
		}
	}

	/** The power state of the device: 1 on, 2 off, 3 while a cycle lasts. */
	public int getPowerState(String power)
	{
		synchronized (powerStates)
		{
			Long end = cycleEnds.get(power);
			if (end != null && System.currentTimeMillis() < end.longValue())
			{
				return 3;
			}
			Integer state = powerStates.get(power);
			return state != null ? state.intValue() : "off".equalsIgnoreCase(setting("power", "on")) ? 2 : 1;
		}
	}

	private int setPower(String power, int nState, String szRequest)
	{
		synchronized (powerStates)
		{
			powerStates.put(power, Integer.valueOf(nState));
			cycleEnds.put(power, Long.valueOf(szRequest.equals("cycle") ? System.currentTimeMillis() + CYCLE_MILLIS : 0));
		}
		log("power " + szRequest + " " + power);
		return 0;
	}

	public int powerOn(String power)
	{
		return setPower(power, 1, "on");
	}

	public int powerOff(String power)
	{
		return setPower(power, 2, "off");
	}

	public int powerCycle(String power)
	{
		return setPower(power, 1, "cycle");
	}

	public int logEvent(int type, String[] eventParams)
	{
		log("event " + type + " " + (eventParams != null && eventParams.length > 0 ? eventParams[0] : ""));
		return 0;
	}

	/** A line to the standard output and to events.log in the station's folder. */
	synchronized void log(String szLine)
	{
		String sz = new Date() + " " + szLine;
		System.out.println("ManagementStation: " + szLine);
		try
		{
			dir.mkdirs();
			FileWriter w = new FileWriter(new File(dir, "events.log"), true);
			w.write(sz + "\n");
			w.close();
		}
		catch (IOException e)
		{
			System.err.println("ManagementStation: cannot log: " + e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Preferences: global.properties, user-USER.properties and device-ID.properties in the folder
	// ------------------------------------------------------------------------------------------

	private File preferenceFile(String szName)
	{
		return new File(dir, szName.replaceAll("[^A-Za-z0-9._-]", "_") + ".properties");
	}

	private synchronized Properties read(String szName)
	{
		Properties p = new Properties();
		File f = preferenceFile(szName);
		if (f.exists())
		{
			try
			{
				InputStream in = new FileInputStream(f);
				try
				{
					p.load(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				log("cannot read " + f + ": " + e);
			}
		}
		return p;
	}

	/** The given values are put into the file's. */
	private synchronized int write(String szName, Properties values)
	{
		Properties p = read(szName);
		for (Enumeration e = values.propertyNames(); e.hasMoreElements();)
		{
			String szKey = (String)e.nextElement();
			p.setProperty(szKey, values.getProperty(szKey));
		}
		return store(szName, p);
	}

	/** A null value removes the key. */
	private synchronized int write(String szName, String szKey, String szValue)
	{
		Properties p = read(szName);
		if (szValue == null)
		{
			p.remove(szKey);
		}
		else
		{
			p.setProperty(szKey, szValue);
		}
		return store(szName, p);
	}

	private int store(String szName, Properties p)
	{
		try
		{
			dir.mkdirs();
			OutputStream out = new FileOutputStream(preferenceFile(szName));
			try
			{
				p.store(out, "ManagementStation preferences");
			}
			finally
			{
				out.close();
			}
			return 0;
		}
		catch (IOException e)
		{
			log("cannot write " + szName + ": " + e);
			return 1;
		}
	}

	private String userFile()
	{
		return "user-" + setting("user", "admin");
	}

	public Properties getGlobalPreferences()
	{
		return read("global");
	}

	public String getGlobalPreference(String key)
	{
		return read("global").getProperty(key);
	}

	public int setGlobalPreferences(Properties prefs)
	{
		return write("global", prefs);
	}

	public int setGlobalPreference(String key, String value)
	{
		return write("global", key, value);
	}

	public Properties getUserPreferences()
	{
		return read(userFile());
	}

	public String getUserPreference(String key)
	{
		return read(userFile()).getProperty(key);
	}

	public int setUserPreferences(Properties prefs)
	{
		return write(userFile(), prefs);
	}

	public int setUserPreference(String key, String value)
	{
		return write(userFile(), key, value);
	}

	public Properties getUserDevicePreferences(String key)
	{
		return read(userFile() + "-device-" + key);
	}

	public String getUserDevicePreference(String key, String value)
	{
		return read(userFile() + "-device-" + key).getProperty(value);
	}

	public int setUserDevicePreferences(String key, Properties prefs)
	{
		return write(userFile() + "-device-" + key, prefs);
	}

	public int setUserDevicePreference(String key, String name, String value)
	{
		return write(userFile() + "-device-" + key, name, value);
	}

	public void registerWindow(Window wind, String name, int type)
	{
		log("window " + name);
	}

	/** The session the station answers: its device address and port, and the certificates of an encrypted session. */
	class Session implements SessionStatus
	{
		final InetAddress address;
		final int port;
		final boolean encrypted;
		final byte rights;

		Session(InetAddress address, int port, boolean encrypted, byte rights)
		{
			this.address = address;
			this.port = port;
			this.encrypted = encrypted;
			this.rights = rights;
		}

		public int getSessionStatusCode()
		{
			return 0;
		}

		public byte getConnectPossibilities()
		{
			return 0;
		}

		public InetAddress getIpAddress()
		{
			return address;
		}

		public int getPort()
		{
			return port;
		}

		public int getPortVideo()
		{
			return port;
		}

		public boolean isEncrypted()
		{
			return encrypted;
		}

		public boolean isVideoEncrypted()
		{
			return false;
		}

		public boolean isProxied()
		{
			return false;
		}

		public long getProxySessionId()
		{
			return 0;
		}

		public long getProxySessionIdVideo()
		{
			return 0;
		}

		public byte getSpecialRights()
		{
			return rights;
		}

		public X509Certificate getAdsapCert()
		{
			return userCert;
		}

		public PrivateKey getAdsapKey()
		{
			return userKey;
		}

		public X509Certificate getMACert()
		{
			return stationCert;
		}

		public String getConnectedUserName()
		{
			return setting("user", "admin");
		}

		public boolean hasApcp()
		{
			return false;
		}
	}
}
