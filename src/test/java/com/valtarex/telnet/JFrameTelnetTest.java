package com.valtarex.telnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.valtarex.ssh2.SerialConsoleViewer;

/**
 * JFrameTelnet.main as a standalone telnet window on a loopback telnet server, and a serial
 * console session (SerialConsoleViewer.main) started with the management-station stand-in.
 */
public class JFrameTelnetTest
{
	static final boolean APP_DAT_EXISTED = new File("avTelnet.dat").exists();

	@Test
	public void telnetSessionFromMain() throws Exception
	{
		TelnetTestServer server = new TelnetTestServer();
		JFrameTelnet f = openMain(server, "127.0.0.1", String.valueOf(server.getPort()));
		VideoTerminal vt = f.videoTerminal1;
		try
		{
			// log in by typing, and see the echo
			logIn(f);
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
			close(f, server);
		}
	}

	/**
	 * Bytes from the host: an escaped 0xFF (IAC IAC) is one data byte, and a Telnet command after
	 * it (IAC NOP) is not shown; ESC ) 0 only designates G1, so plain letters stay letters.
	 */
	@Test
	public void hostBytesOnTheScreen() throws Exception
	{
		TelnetTestServer server = new TelnetTestServer();
		server.replies.put("iac", new byte[] {'A', (byte)0xFF, (byte)0xFF, 'B', (byte)0xFF, (byte)0xF1, 'C'});
		server.replies.put("g1", "\033)0quick jump".getBytes());
		JFrameTelnet f = openMain(server);
		VideoTerminal vt = f.videoTerminal1;
		try
		{
			logIn(f);
			type(vt, "iac\r");
			waitFor(() -> screen(vt).matches("(?s).*\\$ iac\n.*\n\\$"));
			String szA = new String(new byte[] {'A', (byte)0xFF, 'B', 'C'});
			assertTrue(screen(vt).endsWith("$ iac\n" + szA + "\n$"), screen(vt));
			type(vt, "g1\r");
			waitFor(() -> screen(vt).matches("(?s).*\\$ g1\n.*\n\\$"));
			assertTrue(screen(vt).endsWith("$ g1\nquick jump\n$"), screen(vt));
		}
		finally
		{
			close(f, server);
		}
	}

	/** Standalone on a port nobody listens on: the user is told, and OK ends the viewer. */
	@Test
	public void refusedPortEndsTheViewer() throws Exception
	{
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			AcknowledgingUser.class.getName(), "127.0.0.1", String.valueOf(closed.getLocalPort()))
			.directory(Files.createTempDirectory("telnetrefused").toFile()).redirectErrorStream(true).start();
		StringBuffer out = new StringBuffer();
		Thread reader = new Thread(() -> {
			try
			{
				for(int c; (c = p.getInputStream().read()) >= 0;) out.append((char)c);
			}
			catch(java.io.IOException ex)
			{
				// ended
			}
		});
		reader.start();
		boolean bEnded = p.waitFor(30, TimeUnit.SECONDS);
		p.destroyForcibly();
		reader.join(5000);
		assertTrue(bEnded && out.toString().contains("message: Unable to connect to Telnet."), out.toString());
	}

	/** JFrameTelnet.main with a user who answers every message with its button (and prints it). */
	public static class AcknowledgingUser
	{
		public static void main(String[] args) throws Exception
		{
			Thread t = new Thread(() -> {
				while(true)
				{
					for(Window w : Window.getWindows())
					{
						JOptionPane op = w.isShowing() ? (JOptionPane)find(w, JOptionPane.class, c -> true) : null;
						if(op == null) continue;
						System.out.println("message: " + op.getMessage());
						SwingUtilities.invokeLater(((JButton)find(op, JButton.class, c -> true))::doClick);
					}
					try
					{
						Thread.sleep(500);
					}
					catch(InterruptedException ex)
					{
						return;
					}
				}
			});
			t.setDaemon(true);
			t.start();
			JFrameTelnet.main(args);
		}
	}

	/**
	 * Standalone, the session properties (48 rows) are kept in the device file when an active
	 * macro group is saved after them: the next start has 48 rows again. The new group shows in the
	 * dialog's table once created.
	 */
	@Test
	public void macroGroupsKeepSessionProperties() throws Exception
	{
		TelnetTestServer server = new TelnetTestServer();
		JFrameTelnet f = openMain(server);
		try
		{
			SwingUtilities.invokeLater(() -> f.JMenuItemSessionProperties.doClick());
			JComboBox rows = (JComboBox)waitForComponent(JComboBox.class, c -> ((JComboBox)c).getItemCount() == 2 && Integer.valueOf(48).equals(((JComboBox)c).getItemAt(1)));
			SwingUtilities.invokeAndWait(() -> {
				rows.setSelectedIndex(1);
				((AbstractButton)find(SwingUtilities.getWindowAncestor(rows), AbstractButton.class, c -> "OK".equals(((AbstractButton)c).getText()))).doClick();
			});
			waitFor(() -> server.nawsHeight == 48);
			SwingUtilities.invokeLater(() -> f.JMenuItemGroups.doClick());
			JDialogMacroGroups dg = (JDialogMacroGroups)showing(JDialogMacroGroups.class);
			SwingUtilities.invokeAndWait(() -> {
				dg.jButtonCreate.doClick();
				dg.jTextFieldMacroGroupName.setText("main");
				dg.jCheckBoxActiveGroup.doClick();
				dg.jButtonOk.doClick();
			});
			// the new group's row shows in the dialog's table
			waitFor(() -> dg.jTableMacroGroups.getRowCount() == 1 && dg.jTableMacroGroups.getHeight() == dg.jTableMacroGroups.getRowHeight());
			SwingUtilities.invokeAndWait(() -> dg.jButtonOk.doClick());
			waitFor(() -> !dg.isShowing());
			f.dispose();
			server.nawsHeight = 0;
			JFrameTelnet f2 = openMain(server);
			try
			{
				waitFor(() -> server.nawsHeight == 48);
			}
			finally
			{
				f2.dispose();
			}
		}
		finally
		{
			close(f, server);
		}
	}

	/**
	 * Print Screen to the JDK's own "Print to file" of the print dialog, on a printer that only
	 * offers that: the file gets the screen as PostScript.
	 */
	@Test
	public void printScreenToFile() throws Exception
	{
		TelnetTestServer server = new TelnetTestServer();
		JFrameTelnet f = openMain(server);
		try
		{
			logIn(f);
			type(f.videoTerminal1, "vt\r");
			waitFor(() -> screen(f.videoTerminal1).startsWith("BOLD"));
			// a printer that prints only to a file: the job is handed to the JDK's PostScript stream service
			PrintServiceLookup.registerService((PrintService)Proxy.newProxyInstance(PrintService.class.getClassLoader(), new Class[] {PrintService.class},
				(proxy, m, a) -> m.getName().equals("getName") || m.getName().equals("toString") ? "File printer"
					: m.getName().equals("equals") ? (Object)(proxy == a[0]) : m.getName().equals("hashCode") ? (Object)System.identityHashCode(proxy)
					: m.getName().equals("getSupportedDocFlavors") ? new DocFlavor[] {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE}
					: m.getName().equals("isDocFlavorSupported") ? (Object)true
					: m.getName().equals("isAttributeCategorySupported") ? (Object)(a[0] == Destination.class)
					: m.getName().equals("isAttributeValueSupported") ? (Object)(a[0] instanceof Destination)
					: m.getName().equals("getSupportedAttributeCategories") ? new Class[] {Destination.class}
					: m.getName().equals("getAttributes") ? new HashPrintServiceAttributeSet()
					: m.getName().equals("createPrintJob") ? Proxy.newProxyInstance(DocPrintJob.class.getClassLoader(), new Class[] {DocPrintJob.class}, (job, jm, ja) -> {
						if(!jm.getName().equals("print")) return null;
						PrintRequestAttributeSet as = new HashPrintRequestAttributeSet((PrintRequestAttributeSet)ja[1]);
						Destination d = (Destination)as.get(Destination.class);
						as.remove(Destination.class);
						try(FileOutputStream out = new FileOutputStream(new File(d.getURI())))
						{
							StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0]
								.getPrintService(out).createPrintJob().print((Doc)ja[0], as);
						}
						return null;
					})
					: m.getReturnType() == boolean.class ? (Object)false : null));
			File ps = new File(Files.createTempDirectory("telnetprint").toFile(), "screen.ps");
			SwingUtilities.invokeLater(() -> f.JMenuItemPrintScreen.doClick());
			AbstractButton toFile = (AbstractButton)waitForComponent(JCheckBox.class, c -> ((JCheckBox)c).getText().contains("File"));
			SwingUtilities.invokeLater(() -> {
				toFile.doClick();
				((AbstractButton)find(SwingUtilities.getWindowAncestor(toFile), JButton.class, c -> "Print".equals(((JButton)c).getText()))).doClick();
			});
			JFileChooser fc = (JFileChooser)waitForComponent(JFileChooser.class);
			SwingUtilities.invokeAndWait(() -> {
				fc.setSelectedFile(ps);
				fc.approveSelection();
			});
			waitFor(() -> ps.length() > 0 && new String(readAll(ps)).contains("%%EOF"));
			String szPs = new String(readAll(ps));
			// one page holding the terminal as an image, whose rows are not all alike (text on the background)
			assertTrue(szPs.startsWith("%!PS-Adobe") && szPs.contains("%%Page: 1 1") && !szPs.contains("%%Page: 2"));
			java.util.Set<String> rows = new java.util.HashSet<String>();
			for(String l : szPs.split("\n")) if(l.endsWith("~>")) rows.add(l);
			assertTrue(rows.size() > 2);
		}
		finally
		{
			close(f, server);
		}
	}

	/** History: scrolling back shows the lines that left the screen; Copy Buffer copies them with the screen. */
	@Test
	public void historyAndCopyBuffer() throws Exception
	{
		TelnetTestServer server = new TelnetTestServer();
		JFrameTelnet f = openMain(server);
		VideoTerminal vt = f.videoTerminal1;
		try
		{
			logIn(f);
			type(vt, "seq\r");
			waitFor(() -> screen(vt).contains("line 40"));
			assertFalse(screen(vt).contains("line 1\n"));
			// scrolled back to the start, the window shows the lines that left the screen: a row
			// selected there with the mouse is copied
			SwingUtilities.invokeAndWait(() -> vt.m_scroll.setValue(0));
			waitFor(() -> !f.JMenuItemCopyScreen.isEnabled());
			FontMetrics fm = vt.getFontMetrics(vt.getFont());
			int w = (int)(fm.charWidth('w') * vt.m_dScaleX), h = (int)(fm.getHeight() * vt.m_dScaleY);
			mouse(vt, MouseEvent.MOUSE_PRESSED, 0, 3, 4 * h + 3);
			mouse(vt, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1_DOWN_MASK, 10 * w + 3, 4 * h + 3);
			waitFor(() -> f.JMenuItemCopy.isEnabled());
			SwingUtilities.invokeAndWait(() -> f.JMenuItemCopy.doClick());
			assertEquals("line 1", clipboard());

			// back at the bottom, the live screen; Copy Buffer copies the history and the screen
			SwingUtilities.invokeAndWait(() -> vt.m_scroll.setValue(vt.m_scroll.getMaximum()));
			waitFor(() -> f.JMenuItemCopyScreen.isEnabled());
			SwingUtilities.invokeAndWait(() -> f.JMenuItemCopyBuffer.doClick());
			String szBuffer = clipboard().replaceAll("[ \\x00]+\n", "\n");
			assertTrue(szBuffer.contains("Welcome\n$ seq\nline 1\nline 2\n") && szBuffer.contains("line 40\n$"), szBuffer);
		}
		finally
		{
			close(f, server);
		}
	}

	/**
	 * A macro is created and edited, put in an active group, and sent from the Macros menu. A
	 * group created later and cancelled leaves only that group, still active.
	 */
	@Test
	public void macrosAndGroups() throws Exception
	{
		TelnetTestServer server = new TelnetTestServer();
		JFrameTelnet f = openMain(server);
		try
		{
			logIn(f);
			// Macros > Configure > Macros: create "greet", then edit its keystrokes
			SwingUtilities.invokeLater(() -> f.JMenuItemMacros.doClick());
			JDialogMacros dm = (JDialogMacros)showing(JDialogMacros.class);
			SwingUtilities.invokeAndWait(() -> {
				dm.jButtonCreate.doClick();
				dm.jTextFieldMacroName.setText("greet");
				dm.jTextAreaKeystrokes.setText("hi\\r");
				dm.jButtonOk.doClick();
			});
			click(dm.jTableMacros, dm.jTableMacros.getCellRect(0, 0, true));
			SwingUtilities.invokeAndWait(() -> {
				dm.jButtonEdit.doClick();
				dm.jTextAreaKeystrokes.setText("hello macro\\r");
				dm.jButtonOk.doClick();
				dm.jButtonOk.doClick();
			});
			waitFor(() -> !dm.isShowing());
			// the macro is saved in the viewer's global preferences (standalone: ./avTelnet.dat)
			assertEquals("greet,None,false,false,false,true,hello macro/AVr,G,", new TelnetOptionsSA("127.0.0.1", server.getPort()).getGlobalPreference("AV_GLOBALMACRO_greet"));

			// Groups: an active group holding the macro puts it on the Macros menu
			SwingUtilities.invokeLater(() -> f.JMenuItemGroups.doClick());
			JDialogMacroGroups dg = (JDialogMacroGroups)showing(JDialogMacroGroups.class);
			SwingUtilities.invokeAndWait(() -> {
				dg.jButtonCreate.doClick();
				dg.jTextFieldMacroGroupName.setText("main");
				dg.jCheckBoxActiveGroup.doClick();
				dg.jListMacrosAvailable.setSelectedIndex(0);
				dg.jButtonAdd.doClick();
				dg.jButtonOk.doClick();
				dg.jButtonOk.doClick();
			});
			waitFor(() -> !dg.isShowing());
			SwingUtilities.invokeAndWait(() -> f.JMenuMacros.doClick());
			JMenuItem item = (JMenuItem)waitForComponent(JMenuItem.class, c -> "greet".equals(((JMenuItem)c).getText()));
			SwingUtilities.invokeAndWait(() -> item.doClick());
			waitFor(() -> server.lines.contains("hello macro"));

			// a group created (and made active) in the dialog is dropped again by its Cancel
			SwingUtilities.invokeLater(() -> f.JMenuItemGroups.doClick());
			JDialogMacroGroups dc = (JDialogMacroGroups)showing(JDialogMacroGroups.class);
			SwingUtilities.invokeAndWait(() -> {
				dc.jButtonCreate.doClick();
				dc.jTextFieldMacroGroupName.setText("spare");
				dc.jCheckBoxActiveGroup.doClick();
				dc.jButtonOk.doClick();
				dc.jButtonCancel.doClick();
			});
			waitFor(() -> !dc.isShowing());
			SwingUtilities.invokeLater(() -> f.JMenuItemGroups.doClick());
			JDialogMacroGroups dr = (JDialogMacroGroups)showing(JDialogMacroGroups.class);
			waitFor(() -> dr.jTableMacroGroups.getRowCount() == 1 && Boolean.TRUE.equals(dr.jTableMacroGroups.getValueAt(0, 1)));
			SwingUtilities.invokeAndWait(() -> dr.jButtonCancel.doClick());
		}
		finally
		{
			close(f, server);
		}
	}

	/** Help > About; a shift-click shows the advanced tabs, whose memory figures are polled. */
	@Test
	public void aboutDialog() throws Exception
	{
		TelnetTestServer server = new TelnetTestServer();
		JFrameTelnet f = openMain(server);
		try
		{
			SwingUtilities.invokeLater(() -> f.JMenuItemHelpAbout.doClick());
			JDialogAbout about = (JDialogAbout)showing(JDialogAbout.class);
			assertTrue(f.m_jpGlass.isVisible());
			// no ./brand.jar beside a standalone viewer
			assertEquals("Version: Unknown", about.jLabelProductVersion.getText());
			mouse(about.panelComponents, MouseEvent.MOUSE_PRESSED, MouseEvent.SHIFT_DOWN_MASK, 5, 5);
			waitFor(() -> about.jPanelAdvanced.isShowing() && about.jTextFieldUsed.getText().length() > 0);
			assertTrue(about.jTableSystemProperties.getRowCount() > 0);
			SwingUtilities.invokeAndWait(() -> about.jButtonOK.doClick());
			waitFor(() -> !about.isShowing() && !f.m_jpGlass.isVisible());
		}
		finally
		{
			close(f, server);
		}
	}

	/**
	 * A serial console session over telnet, started with the management station, whose user has
	 * the power right: Options > Power shows the state the station reports and sends off, on and
	 * cycle to it; File > Exit asks first, and Yes ends the session and the station is told.
	 */
	@Test
	public void serialConsolePowerAndExit() throws Exception
	{
		TelnetTestServer server = new TelnetTestServer();
		File station = station(server.getPort(), "telnet");
		Thread t = new Thread(() -> SerialConsoleViewer.main(new String[] {"ifaceviewer3=com.valtarex.stubs.station.ManagementStation", "tdid=dev4", "sessionType=EXCLUSIVE", "title=Power"}));
		t.setDaemon(true);
		t.start();
		JFrameTelnet ff = (JFrameTelnet)showing(JFrameTelnet.class);
		try
		{
			assertEquals("Power", ff.getTitle());
			waitFor(() -> screen(ff.videoTerminal1).contains("Username:"));
			SwingUtilities.invokeLater(() -> ff.JMenuItemPower.doClick());
			JDialogPowerControl pc = (JDialogPowerControl)showing(JDialogPowerControl.class);
			waitFor(() -> "On".equals(pc.jLabelPowerStatus.getText()) && !pc.jButtonPowerOn.isEnabled());
			SwingUtilities.invokeAndWait(() -> pc.jButtonPowerOff.doClick());
			waitFor(() -> "Off".equals(pc.jLabelPowerStatus.getText()) && pc.jButtonPowerOn.isEnabled() && !pc.jButtonPowerCycle.isEnabled());
			SwingUtilities.invokeAndWait(() -> pc.jButtonPowerOn.doClick());
			waitFor(() -> "On".equals(pc.jLabelPowerStatus.getText()) && pc.jButtonPowerCycle.isEnabled());
			SwingUtilities.invokeAndWait(() -> pc.jButtonPowerCycle.doClick());
			waitFor(() -> "Cycling".equals(pc.jLabelPowerStatus.getText()));
			waitFor(() -> "On".equals(pc.jLabelPowerStatus.getText()));
			SwingUtilities.invokeAndWait(() -> pc.jButtonClose.doClick());
			waitFor(() -> !pc.isShowing());
			// nothing of it is left displayable, which would keep the viewer's process running
			assertFalse(pc.getOwner().isDisplayable());

			// Exit: No keeps the session, Yes closes it and the station is told
			SwingUtilities.invokeLater(() -> ff.JMenuItemExit.doClick());
			JDialogExit exit = (JDialogExit)showing(JDialogExit.class);
			SwingUtilities.invokeAndWait(() -> exit.jButtonNo.doClick());
			waitFor(() -> ff.isShowing() && !exit.isShowing());
			SwingUtilities.invokeLater(() -> ff.JMenuItemExit.doClick());
			JDialogExit exit2 = (JDialogExit)showing(JDialogExit.class);
			SwingUtilities.invokeAndWait(() -> exit2.jButtonYes.doClick());
			waitFor(() -> !ff.isShowing() && log(station).contains("event 1 dev4"));
			t.join(10000);
			assertFalse(t.isAlive());
		}
		finally
		{
			SwingUtilities.invokeLater(ff::dispose);
			server.server.close();
		}
	}

	/** Settings of the management-station stand-in: a session to 127.0.0.1:port, a new folder. */
	public static File station(int port, String mode) throws Exception
	{
		File dir = Files.createTempDirectory("station").toFile();
		System.setProperty("station.dir", dir.getPath());
		System.setProperty("station.address", "127.0.0.1");
		System.setProperty("station.port", String.valueOf(port));
		System.setProperty("station.mode", mode);
		return dir;
	}

	/** The station's event log. */
	public static String log(File station)
	{
		return new String(readAll(new File(station, "events.log")));
	}

	static void mouse(Component c, int id, int modifiers, int x, int y) throws Exception
	{
		MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1);
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(e));
	}

	static void click(Component c, java.awt.Rectangle r) throws Exception
	{
		for(int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
			mouse(c, id, 0, r.x + r.width / 2, r.y + r.height / 2);
	}

	static Window showing(Class<?> type) throws Exception
	{
		for(int i = 0; i < 100; i++, Thread.sleep(100))
			for(Window w : Window.getWindows()) if(type.isInstance(w) && w.isShowing()) return w;
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	static String clipboard() throws Exception
	{
		return Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor).toString();
	}

	static byte[] readAll(File f)
	{
		try
		{
			return Files.readAllBytes(f.toPath());
		}
		catch(java.io.IOException ex)
		{
			return new byte[0];
		}
	}

	/** JFrameTelnet.main on the server; the arguments default to address= and port=. */
	static JFrameTelnet openMain(TelnetTestServer server, String... args) throws Exception
	{
		JFrameTelnet.main(args.length > 0 ? args : new String[] {"address=127.0.0.1", "port=" + server.getPort()});
		for(int i = 0; i < 100; i++, Thread.sleep(100))
			for(Frame fr : Frame.getFrames()) if(fr instanceof JFrameTelnet && fr.isShowing()) return (JFrameTelnet)fr;
		throw new AssertionError("no window");
	}

	static void logIn(JFrameTelnet f) throws Exception
	{
		VideoTerminal vt = f.videoTerminal1;
		waitFor(() -> screen(vt).contains("Username:"));
		type(vt, "admin\r");
		waitFor(() -> screen(vt).contains("Password:"));
		type(vt, "secret\r");
		waitFor(() -> screen(vt).contains("Welcome"));
	}

	/** Disposes the window (closing it would end the test JVM) and the files main left. */
	static void close(JFrameTelnet f, TelnetTestServer server) throws Exception
	{
		f.dispose();
		JFrameTelnet.m_bStartedFromCommandLine = false;
		server.server.close();
		new File("127.0.0.1" + server.getPort() + ".dat").delete();
		if(!APP_DAT_EXISTED) new File("avTelnet.dat").delete();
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
