package com.valtarex.telnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** JFrameTelnet.main as a standalone telnet window on a loopback telnet server. */
public class JFrameTelnetTest
{
	@Test
	public void telnetSessionFromMain() throws Exception
	{
		TelnetTestServer server = new TelnetTestServer();
		File dat = new File("127.0.0.1" + server.getPort() + ".dat"), app = new File("avTelnet.dat");
		boolean bAppExisted = app.exists();
		JFrameTelnet.main(new String[] {"127.0.0.1", String.valueOf(server.getPort())});
		JFrameTelnet f = null;
		for(int i = 0; i < 100 && f == null; i++, Thread.sleep(100))
			for(Frame fr : Frame.getFrames()) if(fr instanceof JFrameTelnet && fr.isShowing()) f = (JFrameTelnet)fr;
		VideoTerminal vt = f.videoTerminal1;
		try
		{
			// log in by typing, and see the echo
			waitFor(() -> screen(vt).contains("Username:"));
			type(vt, "admin\r");
			waitFor(() -> screen(vt).contains("Password:"));
			type(vt, "secret\r");
			waitFor(() -> screen(vt).contains("Welcome"));
			assertEquals("admin", server.username);
			assertEquals("secret", server.password);
			assertEquals(80, server.nawsWidth);
			assertEquals(24, server.nawsHeight);
			type(vt, "hello\r");
			waitFor(() -> screen(vt).contains("$ hello"));

			// VT100: clear screen, bold text at home, cursor addressing
			type(vt, "vt\r");
			waitFor(() -> screen(vt).startsWith("BOLD"));
			assertEquals("         AT5", row(vt, 4));

			// copy screen, paste
			JFrameTelnet ff = f;
			SwingUtilities.invokeAndWait(() -> ff.JMenuItemCopyScreen.doClick());
			assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor).toString().contains("AT5"));
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("pasted\r"), null);
			// a mouse move over the window runs checkClipboard, which enables Paste
			SwingUtilities.invokeAndWait(() -> {
				ff.checkClipboard();
				ff.JMenuItemPaste.doClick();
			});
			waitFor(() -> server.lines.contains("pasted"));

			// logging to a file chosen in the file chooser
			File log = new File(Files.createTempDirectory("telnetlog").toFile(), "session.log");
			SwingUtilities.invokeLater(() -> ff.JMenuItemStartStopLogging.doClick());
			JFileChooser fc = (JFileChooser)waitForComponent(JFileChooser.class);
			SwingUtilities.invokeAndWait(() -> {
				fc.setSelectedFile(log);
				fc.approveSelection();
			});
			type(vt, "logged\r");
			waitFor(() -> server.lines.contains("logged"));
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> ff.JMenuItemStartStopLogging.doClick());
			String szLog = new String(Files.readAllBytes(log.toPath()));
			assertTrue(szLog.startsWith("logged"), szLog);

			// session properties: 48 rows, sent to the server by NAWS
			SwingUtilities.invokeLater(() -> ff.JMenuItemSessionProperties.doClick());
			JComboBox rows = (JComboBox)waitForComponent(JComboBox.class, c -> ((JComboBox)c).getItemCount() == 2 && Integer.valueOf(48).equals(((JComboBox)c).getItemAt(1)));
			SwingUtilities.invokeAndWait(() -> {
				rows.setSelectedIndex(1);
				((AbstractButton)find(SwingUtilities.getWindowAncestor(rows), AbstractButton.class, c -> "OK".equals(((AbstractButton)c).getText()))).doClick();
			});
			waitFor(() -> server.nawsHeight == 48);
		}
		finally
		{
			f.dispose();
			JFrameTelnet.m_bStartedFromCommandLine = false; // closing a window would end the test JVM
			server.server.close();
			dat.delete();
			if(!bAppExisted) app.delete();
		}
	}

	public static void type(Component c, String text) throws Exception
	{
		for(char ch : text.toCharArray())
		{
			KeyEvent e = new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch);
			SwingUtilities.invokeAndWait(() -> c.dispatchEvent(e));
		}
	}

	public static String row(VideoTerminal vt, int n)
	{
		return new String(vt.m_abyTerminalBuffer[n]).replace('\0', ' ').replaceAll(" +$", "");
	}

	public static String screen(VideoTerminal vt)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < vt.m_abyTerminalBuffer.length; i++) sb.append(row(vt, i)).append('\n');
		return sb.toString().trim();
	}

	public static void waitFor(BooleanSupplier condition) throws Exception
	{
		for(int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	public static Component waitForComponent(Class<?> type) throws Exception
	{
		return waitForComponent(type, c -> true);
	}

	public static Component waitForComponent(Class<?> type, java.util.function.Predicate<Component> test) throws Exception
	{
		for(int i = 0; i < 100; i++, Thread.sleep(100))
			for(Window w : Window.getWindows())
			{
				Component c = w.isShowing() ? find(w, type, test) : null;
				if(c != null) return c;
			}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	public static Component find(Container parent, Class<?> type, java.util.function.Predicate<Component> test)
	{
		for(Component c : parent.getComponents())
		{
			if(type.isInstance(c) && test.test(c)) return c;
			Component r = c instanceof Container ? find((Container)c, type, test) : null;
			if(r != null) return r;
		}
		return null;
	}
}
