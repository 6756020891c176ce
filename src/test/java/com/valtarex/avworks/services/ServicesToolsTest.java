package com.valtarex.avworks.services;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The data-file tools, the OEM key tool, product lookup, branding and the event broadcaster. */
class ServicesToolsTest
{
	static final File SRC = new File("007_services/src/main/java/com/valtarex/avworks/services");
	static final File DIST = new File("007_services/src/main/dist");

	/** Runs a main in its own JVM in the given working directory, as the tools are run. */
	static String runMain(File dir, String... args) throws Exception
	{
		String[] cmd = new String[args.length + 3];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		// The class path of this run, plus where the services and the library were loaded from
		// (a test launcher may hide them behind its own jar).
		cmd[2] = System.getProperty("java.class.path") + File.pathSeparator
			+ new File(Nmm.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
			+ new File(Trace.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		System.arraycopy(args, 0, cmd, 3, args.length);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		for (int b; (b = in.read()) != -1;)
			out.write(b);
		assertEquals(0, p.waitFor());
		return out.toString();
	}

	static Properties load(File f) throws Exception
	{
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(f);
		p.load(in);
		in.close();
		return p;
	}

	@Test
	void nmmAndProductsMainsWriteTheShippedDataFiles() throws Exception
	{
		File dir = Files.createTempDirectory("avworks-dat").toFile();
		Files.copy(new File(SRC, "Nmm.java").toPath(), new File(dir, "Nmm.java").toPath());
		Files.copy(new File(SRC, "Products.java").toPath(), new File(dir, "Products.java").toPath());
		runMain(dir, "com.valtarex.avworks.services.Nmm");
		runMain(dir, "com.valtarex.avworks.services.Products");
		for (String name : new String[] {"nmm.dat", "products.dat"})
			assertArrayEquals(Files.readAllBytes(new File(DIST, name).toPath()), Files.readAllBytes(new File(dir, name).toPath()), name);

		// The installer's forms: id=name, jar, class, priority and productId=nmmId, vendor, name.
		assertEquals("AVR, avworks.jar, com.valtarex.avworks.nmm.avr.AvrNmmInterface, 10", load(new File(dir, "nmm.dat")).getProperty("1"));
		Properties products = load(new File(dir, "products.dat"));
		assertTrue(products.getProperty("2147483647").startsWith("1000000,"));
		for (String id : load(new File(DIST, "config.dat")).getProperty("Enable").split(","))
			assertNotNull(products.getProperty(id), id);
		// Given a file, Products shows it with the vendor decoded.
		assertTrue(runMain(dir, "com.valtarex.avworks.services.Products", "products.dat").contains("103=3,Dell,Aggregated Device"));
	}

	@Test
	void oemKeyGeneratorMainPrintsTheModelsKey() throws Exception
	{
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			OemKeyGenerator.main(new String[] {"TESTMODEL", "12"});
		}
		finally
		{
			System.setOut(saved);
		}
		String key = OemKeyGenerator.generateKey("TESTMODEL", 12);
		assertTrue(key.matches("[0-9A-Z]{12}"), key);
		assertTrue(out.toString().endsWith("Key: " + key));
		assertNotEquals(key, OemKeyGenerator.generateKey("OTHERMODEL", 12));
	}

	@Test
	void productIdForSysObjectId()
	{
		assertEquals(1, Products.getProductIDForSysObjectId("1.3.6.1.4.1.10418.3.1.5"));
		assertEquals(23, Products.getProductIDForSysObjectId("1.3.6.1.4.1.544.8.1.1"));
		// Unknown, empty and missing ids all give the generic product.
		assertEquals(Integer.MAX_VALUE, Products.getProductIDForSysObjectId("1.3.6.1.4.1.99999.1"));
		assertEquals(Integer.MAX_VALUE, Products.getProductIDForSysObjectId(""));
		assertEquals(Integer.MAX_VALUE, Products.getProductIDForSysObjectId(null));
	}

	@Test
	void brandingReadsTheBrandBundleAndFallsBackToDefaults()
	{
		assertEquals("Valtarex AVWorks", AVWorksBranding.getDBaseDirectoryName());
		assertEquals("Appliances", AVWorksBranding.getApplianceName(false));
		assertTrue(AVWorksBranding.getBoolean("TelnetFeature", false));
		assertEquals("fallback", AVWorksBranding.getString("NoSuchBrandKey", "fallback"));
		// A value that does not parse gives the default too.
		assertEquals(7, AVWorksBranding.getInteger("ProductName", 7));
		assertNull(AVWorksBranding.getCascadeSwitchFilterClass());
		assertArrayEquals(new String[] {"Windows", "Sun"}, AVWorksBranding.getDefaultMacroGroups(true));
		assertEquals(0, AVWorksBranding.getBrandableVideoMacros().length);
		assertEquals(16, AVWorksBranding.getApplicationIcon().getIconWidth());
	}

	@Test
	void broadcasterDeliversAnEventToTheListenersRegisteredForIt() throws Exception
	{
		final BlockingQueue<String> got = new LinkedBlockingQueue<String>();
		InterfaceAVWorksEventBroadcasterListener loaded = (sender, id) -> got.add("loaded " + id + " " + sender);
		InterfaceAVWorksEventBroadcasterListener folder = (sender, id) -> got.add("folder " + id + " " + sender);
		AVWorksEventBroadcaster.addListener(loaded, new int[] {5});
		AVWorksEventBroadcaster.addListener(folder, 12);
		try
		{
			AVWorksEventBroadcaster.fireDatabaseLoadedEvent();
			assertEquals("loaded 5 null", got.poll(5, TimeUnit.SECONDS));
			AVWorksEventBroadcaster.fireDatabaseFolderModifiedEvent("7");
			assertEquals("folder 12 7", got.poll(5, TimeUnit.SECONDS));
			AVWorksEventBroadcaster.removeListener(loaded);
			AVWorksEventBroadcaster.fireDatabaseLoadedEvent();
			assertNull(got.poll(300, TimeUnit.MILLISECONDS));
		}
		finally
		{
			AVWorksEventBroadcaster.removeListener(loaded);
			AVWorksEventBroadcaster.removeListener(folder);
		}
		assertThrows(ExceptionInvalidArgument.class, () -> AVWorksEventBroadcaster.addListener(null, 5));
	}
}
