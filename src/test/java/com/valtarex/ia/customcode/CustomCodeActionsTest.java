package com.valtarex.ia.customcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.stubs.installer.InstallerHost;
import com.valtarex.stubs.installer.VersionFtpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each action of 008 run through the example installer host. */
class CustomCodeActionsTest
{
	@TempDir
	Path tmp;

	private static Map<String, Object> run(String... args) throws Exception
	{
		return InstallerHost.run(args);
	}

	@Test
	void userHomeAndDatabaseExist() throws Exception
	{
		String home = System.getProperty("user.home");
		File h = tmp.resolve("home").toFile();
		System.setProperty("user.home", h.getPath());
		try
		{
			Map<String, Object> v = run(GetIBMLinuxUserHomeDirAction.class.getName());
			assertEquals(h.getPath(), v.get("USER_HOME"));
			assertEquals("FALSE", v.get("DB_EXIST"));
			new File(h, "IBM_Virtual_Console_Software").mkdirs();
			new File(h, "IBM_Virtual_Console_Software/vpdbase.script").createNewFile();
			assertEquals("TRUE", run(GetIBMLinuxUserHomeDirAction.class.getName()).get("DB_EXIST"));
			// The Win32 path "<home>\Valtarex AVWorks\vpdbase.script" is one file name on Linux.
			assertEquals("FALSE", run(GetValtarexWin32UserHomeDirAction.class.getName()).get("DB_EXIST"));
			new File(h.getPath() + "\\Valtarex AVWorks\\vpdbase.script").createNewFile();
			assertEquals("TRUE", run(GetValtarexWin32UserHomeDirAction.class.getName()).get("DB_EXIST"));
		}
		finally
		{
			System.setProperty("user.home", home);
		}
	}

	@Test
	void doesFolderExist() throws Exception
	{
		String action = DoesFolderExist.class.getName();
		assertEquals("TRUE", run(action, "DOES_FOLDER_EXIST_PATH=" + tmp).get("DOES_FOLDER_EXIST"));
		assertEquals("FALSE", run(action, "DOES_FOLDER_EXIST_PATH=" + tmp.resolve("missing")).get("DOES_FOLDER_EXIST"));
	}

	@Test
	void environmentVariables() throws Exception
	{
		assertEquals(System.getenv("PATH"), run(GetNetBAYPathEnvironmentVariable.class.getName(),
			"NETBAY_PATH_ENV_VAR_NAME=PATH").get("NETBAY_PATH_ENV_VAR_VALUE"));
		assertEquals(System.getenv("PATH"), run(GetNetBAYVersionEnvironmentVariable.class.getName(),
			"NETBAY_ENV_VAR_NAME=PATH").get("NETBAY_ENV_VAR_VALUE"));
	}

	/** Runs the example in a JVM whose hosts file points the version site's name at 127.0.0.1. */
	private String checkWebVersion(File hosts, String fullVersion) throws Exception
	{
		String cp = new File(InstallerHost.class.getProtectionDomain().getCodeSource().getLocation().toURI())
			+ File.pathSeparator
			+ new File(DSView3xCheckWebVersion.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"-Djdk.net.hosts.file=" + hosts, "-cp", cp, InstallerHost.class.getName(),
			DSView3xCheckWebVersion.class.getName(), "FULL_VERSION=" + fullVersion).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for ( int c; (c = in.read()) >= 0; ) out.write(c);
		p.waitFor();
		return out.toString("UTF-8");
	}

	@Test
	void webVersionCheck() throws Exception
	{
		File hosts = tmp.resolve("hosts").toFile();
		Files.write(hosts.toPath(), "127.0.0.1 ftp.vendor.example\n".getBytes("US-ASCII"));
		Path dir = Files.createDirectories(tmp.resolve("site/public/product-upgrades/DSView"));
		Files.write(dir.resolve("version.txt"), "3.2.0.20\n".getBytes("US-ASCII"));
		VersionFtpServer server = new VersionFtpServer(tmp.resolve("site").toFile(), 21);
		new Thread(server).start();
		try
		{
			assertTrue(checkWebVersion(hosts, "3.2.0.19").contains("WEBUPDATE_VERSION=3.2.0.20\nUPDATE_AVAIL=NEWER"));
			assertTrue(checkWebVersion(hosts, "3.10.0.0").contains("UPDATE_AVAIL=OLDER"));
			assertTrue(checkWebVersion(hosts, "3.2.0.20").contains("UPDATE_AVAIL=SAME"));
		}
		finally
		{
			server.close();
		}
		String out = checkWebVersion(hosts, "3.2.0.19");
		assertTrue(out.contains("UPDATE_AVAIL=WebVersionCompareFailed\nCHECK_WEB_ERROR=Error: java.net.ConnectException"), out);
	}

	@Test
	void versionFieldErrors()
	{
		Version v = new Version("3.2.0.19");
		assertEquals(2, new Version("3.2").numOfFields());
		assertEquals(100, new Version("x.2.0.19").compareMajorTo(new Version("y.2.0.19")));
		assertEquals(103, v.compareMinorTo(new Version("3.b.0.19")));
		assertEquals(112, new Version("3.2..19").compareReleaseTo(v));
		assertEquals(105, v.compareReleaseTo(new Version("3.2.a.19")));
		assertEquals(114, new Version("3.2.0.19b").compareBuildTo(v));
	}
}
