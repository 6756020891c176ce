package com.valtarex.lib.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Trace logging to a file with a filter, the trace settings dialog, and VersionInfo. */
class TraceJobsTest
{
	@TempDir
	Path tmp;

	@Test
	void startLoggingWritesFileAndAppliesExclusiveFilter() throws Exception
	{
		Path log = tmp.resolve("t.log");
		Properties p = new Properties();
		p.setProperty("LogToFile", "true");
		p.setProperty("LogInfo", "true");
		p.setProperty("LogError", "true");
		p.setProperty("OutputFields", "CONTEXT");
		p.setProperty("FilterType", "Exclusive");
		p.setProperty("FilterContextContains", "noisy");
		Trace.startLogging(log.toString(), p);
		Trace.logInfo("NoisyPoller", "tick");
		Trace.logInfo("Session", "connected");
		Trace.logError("Session", "lost");
		Trace.stopLogging();
		String text = new String(Files.readAllBytes(log), "UTF-8");
		assertTrue(text.contains("(Session) > connected"), text);
		assertTrue(text.contains("(Session) # ### LOST ###"), text);
		assertFalse(text.contains("tick"), text);
	}

	@Test
	void settingsDialogOkStartsLoggingWithItsSettings() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				JDialogTraceSettings dlg = new JDialogTraceSettings();
				dlg.setVisible(true);
				dlg.consoleCheckBox.setSelected(true);
				dlg.infoCheckBox.setSelected(true);
				dlg.dateCheckBox.setSelected(false);
				dlg.timeCheckBox.setSelected(false);
				dlg.contextCheckBox.setSelected(true);
				dlg.filterCombo.setSelectedIndex(1);
				dlg.contextField.setText("Keep");
				dlg.okButton.doClick();
				assertFalse(dlg.isDisplayable());
			});
			Trace.logInfo("KeepMe", "kept");
			Trace.logInfo("Other", "dropped");
			Trace.stopLogging();
		}
		finally
		{
			System.setOut(old);
		}
		String out = buf.toString();
		assertTrue(out.contains("(KeepMe) > kept"), out);
		assertFalse(out.contains("dropped"), out);
		assertEquals("inclusive", JDialogTraceSettings.settings.getProperty("FilterType"));
	}

	@Test
	void versionInfoReadsVersionTxtFromJar() throws Exception
	{
		Path jar = tmp.resolve("avutil.jar");
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar.toFile()));
		jos.putNextEntry(new JarEntry("version.txt"));
		jos.write("Company Name: Example\nno colon\nVersion: 1.2 : beta\n".getBytes("UTF-8"));
		jos.close();
		VersionInfo vi = new VersionInfo(jar.toString());
		assertEquals("Example", vi.getCompanyName());
		assertEquals("1.2 : beta", vi.getVersion());
		assertEquals("None", vi.getDateBuilt());
	}
}
