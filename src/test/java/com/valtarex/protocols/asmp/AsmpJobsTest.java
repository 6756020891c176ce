package com.valtarex.protocols.asmp;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.socket.SelfSignedKey;
import com.valtarex.stubs.appliance.Appliance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ASMP sessions against the stand-in appliance: login, SNMP by MIB name, file write and read back, SSL. */
class AsmpJobsTest
{
	static final String TIMEOUT = "valtarex.ds.dsManagement.dsServer.dsLoginTimeout";
	static Appliance appliance;
	static SelfSignedKey pki;

	@BeforeAll
	static void start() throws Exception
	{
		pki = new SelfSignedKey("appliance");
		File values = File.createTempFile("appliance", ".properties");
		values.deleteOnExit();
		FileWriter w = new FileWriter(values);
		w.write("appliance.user.admin = secret\n" + TIMEOUT + ".0 = 30\n"
			+ "appliance.keystore = " + pki.file.getPath() + "\nappliance.keystore.password = " + SelfSignedKey.PASSWORD + "\n");
		w.close();
		appliance = new Appliance(values);
		appliance.start(InetAddress.getByName("127.0.0.1"));
		Mib.register("com.valtarex.mibs.MibValtarexDs");
	}

	@AfterAll
	static void stop() throws Exception
	{
		appliance.stop();
	}

	@Test
	void sessionLoginMibAccessAndFiles() throws Exception
	{
		ThreadAsmpSession session = new ThreadAsmpSession(InetAddress.getByName("127.0.0.1"));
		assertTrue(session.startSession());
		assertEquals(ThreadAsmpSession.SESSION_OPERATIONAL, session.getSessionStatus());
		assertEquals("3.0", session.getVersion());
		assertEquals(0, session.login("admin", "secret"));

		AsmpMibAccess access = new AsmpMibAccess(session);
		assertEquals(Integer.valueOf(30), access.get(TIMEOUT));
		access.set(TIMEOUT, Integer.valueOf(45));
		assertEquals("45", appliance.getValue(TIMEOUT + ".0"));

		byte[] data = new byte[2500];
		for (int n = 0; n < data.length; n++)
			data[n] = (byte)n;
		assertEquals(0, session.openWrite(new AsmpFileInfo("config.bin", 2, data.length)));
		for (int block = 0; block * 1000 < data.length; block++)
		{
			AsmpFileData afd = new AsmpFileData(block + 1);
			afd.setData(Arrays.copyOfRange(data, block * 1000, Math.min(data.length, block * 1000 + 1000)));
			assertEquals(0, session.write(afd));
		}
		assertEquals(0, session.closeWrite());

		AsmpFileInfo info = new AsmpFileInfo("config.bin");
		assertEquals(0, session.openRead(info));
		assertEquals(data.length, info.getFileSize());
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		for (int block = 1; read.size() < info.getFileSize(); block++)
		{
			AsmpFileData afd = new AsmpFileData(block);
			assertEquals(0, session.read(afd));
			read.write(afd.getData());
		}
		assertEquals(0, session.closeRead());
		assertArrayEquals(data, read.toByteArray());
		assertEquals(0, session.logout());
		session.stopThreadAndWait(5000);
	}

	@Test
	void wrongPasswordIsRefused() throws Exception
	{
		ThreadAsmpSession session = new ThreadAsmpSession(InetAddress.getByName("127.0.0.1"));
		assertTrue(session.startSession());
		assertEquals(AsmpErrorStatus.UNAUTHORIZED, session.login("admin", "wrong"));
		session.stopThreadAndWait(5000);
	}

	@Test
	void sslSessionTrustsTheApplianceCertificate() throws Exception
	{
		ThreadAsmpSession session = new ThreadAsmpSession(InetAddress.getByName("127.0.0.1"), true, true, 5000, 5000,
			10000, (java.security.PrivateKey)null, null, pki.cert, 0, 500, true);
		assertTrue(session.startSession());
		assertTrue(session.isSslConnection());
		assertEquals(0, session.login("admin", "secret"));
		session.stopThreadAndWait(5000);
	}
}
