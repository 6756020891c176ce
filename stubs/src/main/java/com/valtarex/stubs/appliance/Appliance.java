/*
 * Stand-in for the appliances this program manages (KVM-over-IP and serial appliances), which
 * are devices that are not here. It is one plain program that listens on one address (127.0.0.1,
 * or the one -Dappliance.address names, e.g. in a network namespace made for it) and answers
 * from the values it keeps; nothing in it answers a fixed request with a fixed reply.
 */
package com.valtarex.stubs.appliance;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in appliance: SNMPv1 on UDP 161, ASMP on TCP 3211 and AIDP on UDP 3211 (also on the
 * broadcast address of its network), all on its one address.
 * <p>
 * Its state comes from a values file of lines "name-or-OID = value" ('#' starts a comment).
 * Names are MIB names as the program writes them (mib-2.system.sysName.0,
 * valtarex.ds.dsManagement.dsServer.dsLanIPAddress.0), resolved through the MIB XML files on the
 * classpath; values are read by the object's type (numbers, text, a.b.c.d, aa:bb:cc:dd:ee:ff for
 * MAC addresses, dotted OIDs). Keys beginning with "appliance." are settings of the appliance
 * itself: appliance.model (the AIDP model number), appliance.user.NAME = PASSWORD (an account),
 * appliance.keystore and appliance.keystore.password (a PKCS#12 key for SSL sessions).
 * <p>
 * Run: java [-Dappliance.address=A.B.C.D] -cp avworks.jar com.valtarex.stubs.appliance.Appliance values.properties
 * <p>
 * Later stand-in services add themselves next to the three started in start().
 */
public class Appliance
{
	public static final String MAC_ADDRESS = "mib-2.interfaces.ifTable.ifEntry.ifPhysAddress.1";
	public static final String IP_ADDRESS = "valtarex.ds.dsManagement.dsServer.dsLanIPAddress.0";
	public static final String SUBNET_MASK = "valtarex.ds.dsManagement.dsServer.dsLanSubnetMask.0";
	public static final String GATEWAY = "valtarex.ds.dsManagement.dsServer.dsLanGateway.0";
	private static final String[] MIB_FILES = { "/RFC1213-MIB.xml", "/DS-MIB.xml", "/CCM-MIB.xml" };

	static boolean s_bVerbose = Boolean.getBoolean("appliance.verbose");

	private MibDirectory m_mib = new MibDirectory();
	private ValueStore m_store = new DsValueStore(m_mib, this);
	private Map m_settings = new HashMap();
	private Map m_files = new HashMap();
	private SSLContext m_sslContext;
	private SnmpAgent m_snmp;
	private AsmpServer m_asmp;
	private AidpResponder m_aidp;
	private VmSessionServer m_vm;
	private VideoSessionServer m_video;

	public Appliance(File valuesFile) throws Exception
	{
		for (int n = 0; n < MIB_FILES.length; n++)
		{
			InputStream is = Appliance.class.getResourceAsStream(MIB_FILES[n]);
			if (is == null)
				throw new IOException(MIB_FILES[n] + " is not on the classpath");
			m_mib.load(is);
		}
		BufferedReader br = new BufferedReader(new FileReader(valuesFile));
		try
		{
			int nLine = 0;
			for (String szLine = br.readLine(); szLine != null; szLine = br.readLine())
			{
				nLine++;
				szLine = szLine.trim();
				int nEq = szLine.indexOf('=');
				if (szLine.length() == 0 || szLine.startsWith("#"))
					continue;
				if (nEq < 0)
					throw new IllegalArgumentException(valuesFile + ":" + nLine + ": no '='");
				String szKey = szLine.substring(0, nEq).trim();
				String szValue = szLine.substring(nEq + 1).trim();
				if (szKey.startsWith("appliance."))
					m_settings.put(szKey, szValue);
				else
					setValue(szKey, szValue);
			}
		}
		finally
		{
			br.close();
		}
		String szKeystore = (String)m_settings.get("appliance.keystore");
		if (szKeystore != null)
		{
			char[] acPassword = ((String)m_settings.get("appliance.keystore.password")).toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream is = new FileInputStream(szKeystore);
			try
			{
				ks.load(is, acPassword);
			}
			finally
			{
				is.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, acPassword);
			m_sslContext = SSLContext.getInstance("TLS");
			m_sslContext.init(kmf.getKeyManagers(), null, null);
		}
	}

	/** Starts the services on the given address. */
	public void start(InetAddress address) throws IOException
	{
		m_snmp = new SnmpAgent(address, 161, m_store);
		m_asmp = new AsmpServer(this, address, 3211);
		m_aidp = new AidpResponder(this, address, 3211);
		// The video session takes 2068 and hands virtual-media connections on to the VM session.
		if (!m_settings.containsKey("appliance.vm.port"))
			m_settings.put("appliance.vm.port", "2069");
		m_vm = VmSessionServer.fromValues(m_settings);
		m_vm.start(address);
		m_video = VideoSessionServer.fromValues(m_settings, m_sslContext);
		m_video.start(address);
	}

	public void stop() throws IOException
	{
		if (m_snmp != null)
			m_snmp.close();
		if (m_asmp != null)
			m_asmp.close();
		if (m_aidp != null)
			m_aidp.close();
		if (m_vm != null)
			m_vm.stop();
		if (m_video != null)
			m_video.stop();
	}

	/** Sets a value from its text, read by the type of the named object. */
	public void setValue(String szName, String szValue)
	{
		int[] oid = m_mib.resolve(szName);
		if (oid == null)
			throw new IllegalArgumentException("unknown name " + szName);
		MibDirectory.Node node = m_mib.nodeOf(oid);
		String szType = (node == null) ? null : node.type;
		ValueStore.Value value;
		if (node == null)
		{
			try
			{
				value = ValueStore.Value.ofNumber(2, Long.parseLong(szValue));
			}
			catch (NumberFormatException nfe)
			{
				value = ValueStore.Value.ofOctets(4, latin1Bytes(szValue));
			}
		}
		else if (node.tag() == 64)
			value = ValueStore.Value.ofOctets(64, parseBytes(szValue, "\\.", 10));
		else if ("macAddress".equals(szType))
			value = ValueStore.Value.ofOctets(4, parseBytes(szValue, "[:-]", 16));
		else if (node.tag() == 6)
			value = ValueStore.Value.ofOid(m_mib.resolve(szValue));
		else if (node.tag() == 4)
			value = ValueStore.Value.ofOctets(4, latin1Bytes(szValue));
		else
			value = ValueStore.Value.ofNumber(node.tag(), Long.parseLong(szValue));
		m_store.put(oid, value);
	}

	private static byte[] parseBytes(String szValue, String szSeparator, int nRadix)
	{
		String[] parts = szValue.split(szSeparator);
		byte[] aby = new byte[parts.length];
		for (int n = 0; n < parts.length; n++)
			aby[n] = (byte)Integer.parseInt(parts[n], nRadix);
		return aby;
	}

	public ValueStore getStore()
	{
		return m_store;
	}

	public MibDirectory getMib()
	{
		return m_mib;
	}

	/** The current value of a named object as text; null when it has none. */
	public String getValue(String szName)
	{
		int[] oid = m_mib.resolve(szName);
		ValueStore.Value value = (oid == null) ? null : m_store.get(oid);
		return value == null ? null : value.toString();
	}

	byte[] octets(String szName)
	{
		ValueStore.Value value = m_store.get(m_mib.resolve(szName));
		return value == null ? null : value.octets;
	}

	void setOctets(String szName, byte[] aby)
	{
		int[] oid = m_mib.resolve(szName);
		ValueStore.Value old = m_store.get(oid);
		m_store.put(oid, ValueStore.Value.ofOctets(old == null ? 64 : old.tag, aby));
	}

	int getModel()
	{
		String szModel = (String)m_settings.get("appliance.model");
		return szModel == null ? 0 : Integer.parseInt(szModel);
	}

	/**
	 * The empty user name is the anonymous login, taken only where the session allows it; other
	 * users need their account's password.
	 */
	boolean checkLogin(String szUser, String szPassword, boolean bAnonymousAllowed)
	{
		if (szUser.length() == 0)
			return bAnonymousAllowed && szPassword.length() == 0;
		return szPassword.equals(m_settings.get("appliance.user." + szUser));
	}

	SSLContext getSslContext()
	{
		return m_sslContext;
	}

	public synchronized void putFile(String szName, byte[] aby)
	{
		m_files.put(szName, aby);
	}

	public synchronized byte[] getFile(String szName)
	{
		return (byte[])m_files.get(szName);
	}

	static String latin1(byte[] aby)
	{
		try
		{
			return new String(aby, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException uee)
		{
			throw new IllegalStateException(uee);
		}
	}

	static byte[] latin1Bytes(String sz)
	{
		try
		{
			return sz.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException uee)
		{
			throw new IllegalStateException(uee);
		}
	}

	static void log(String szMessage)
	{
		if (s_bVerbose)
			System.out.println("[appliance] " + szMessage);
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length != 1)
		{
			System.err.println("Usage: java " + Appliance.class.getName() + " VALUES-FILE");
			System.exit(1);
		}
		s_bVerbose = true;
		Appliance appliance = new Appliance(new File(args[0]));
		InetAddress address = InetAddress.getByName(System.getProperty("appliance.address", "127.0.0.1"));
		appliance.start(address);
		System.out.println("Appliance stand-in listening on " + address.getHostAddress() + ": SNMP udp/161, ASMP tcp/3211, AIDP udp/3211");
		// The service threads are daemons; the program runs until it is stopped.
		new java.util.concurrent.CountDownLatch(1).await();
	}
}
