package com.valtarex.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The lib.util jobs (ResourceManager, PropertiesCompare, PropertiesReport) and the rules they rest on. */
class LibUtilJobsTest
{
	@TempDir
	Path tmp;

	private static String captureOut(Runnable r)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try
		{
			r.run();
		}
		finally
		{
			System.setOut(old);
		}
		return buf.toString();
	}

	private Path write(String name, String text) throws Exception
	{
		Path p = tmp.resolve(name);
		Files.createDirectories(p.getParent());
		Files.write(p, text.getBytes("ISO-8859-1"));
		return p;
	}

	@Test
	void resourceManagerGivesValueOrMarkup()
	{
		ResourceManager rm = ResourceManager.getManager("com.valtarex.lib.debug.Res");
		assertEquals("OK", rm.getString("JDialogTraceSettings_OK"));
		assertEquals(">>>>> No_Such_Key <<<<<", rm.getString("No_Such_Key"));
		assertEquals(">>>>> k <<<<<", ResourceManager.getManager("no.such.Bundle").getString("k"));
	}

	@Test
	void propertiesCompareMainReportsChangedAddedDeleted() throws Exception
	{
		final Path n = write("new.properties", "a=1\nb=two\nc=3\n");
		final Path o = write("old.properties", "a=1\nb=2\nd=4\n");
		String out = captureOut(new Runnable() { public void run() {
			PropertiesCompare.main(new String[] { n.toString(), o.toString() }); } });
		assertTrue(out.contains("** Changed ** b"), out);
		assertTrue(out.contains("** Added ** c=3"), out);
		assertTrue(out.contains("** Deleted ** d=4"), out);
		assertTrue(out.contains("** Differences Found=3"), out);
	}

	@Test
	void propertiesReportMainWalksNewAgainstOld() throws Exception
	{
		write("rep/new/de/b.properties", "x=neu\n");
		write("rep/old/de/b.properties", "x=alt\n");
		final String base = tmp.resolve("rep").toString();
		String out = captureOut(new Runnable() { public void run() {
			PropertiesReport.main(new String[] { base }); } });
		String sep = File.separator;
		assertTrue(out.contains("Old Property File=" + base + sep + "old" + sep + "de" + sep + "b.properties"), out);
		assertTrue(out.contains("** Changed ** x"), out);
	}

	@Test
	void threadContinuousRunsHooksInOrderWakesOnInterruptAndStopsDuringSleep() throws Exception
	{
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		ThreadContinuous t = new ThreadContinuous("t", 60000L) {
			protected void startUp() { calls.add("startUp"); }
			protected void performTask() { calls.add("task"); }
			protected void cleanup() { calls.add("cleanup"); }
		};
		t.start();
		while (calls.size() < 2) Thread.sleep(5);
		t.interrupt(); // as the AVR pages wake their pollers: the next task runs at once
		while (calls.size() < 3) Thread.sleep(5);
		long start = System.currentTimeMillis();
		t.stopThreadAndWait(5000);
		assertTrue(System.currentTimeMillis() - start < 2000);
		assertEquals("[startUp, task, task, cleanup]", calls.toString());
		assertThrows(ExceptionInvalidArgument.class, () -> t.stopThreadAndWait(-1));
	}

	@Test
	void cachedCredentialsShareTheCachedObjects()
	{
		Credentials all = new Credentials("joe", "pw");
		all.setAttribute("Domain", "lab");
		CachedCredentials.setCredentials(all);
		CachedCredentials.getCredentials().setUsernamePassword("Admin", "secret");
		assertEquals("Admin", CachedCredentials.getUsername());
		assertEquals("secret", all.getPassword());

		UsernamePassword saved = new UsernamePassword(CachedCredentials.getCredentials());
		CachedCredentials.setCredentials(new UsernamePassword("other", "x"));
		assertEquals("lab", CachedCredentials.getAllCredentials().getAttribute("Domain"));
		CachedCredentials.setCredentials(saved);
		assertSame(saved, CachedCredentials.getCredentials());

		CachedCredentials.clearCredentials();
		assertEquals("", CachedCredentials.getUsername());
		assertEquals(null, CachedCredentials.getAllCredentials().getAttribute("Domain"));
	}
}
