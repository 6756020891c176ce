package com.valtarex.ssh2;

import static com.valtarex.telnet.JFrameTelnetTest.find;
import static com.valtarex.telnet.JFrameTelnetTest.log;
import static com.valtarex.telnet.JFrameTelnetTest.screen;
import static com.valtarex.telnet.JFrameTelnetTest.station;
import static com.valtarex.telnet.JFrameTelnetTest.type;
import static com.valtarex.telnet.JFrameTelnetTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mindbright.jca.security.Keys;
import com.mindbright.ssh2.SSH2KeyPairFile;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancePropertiesDb;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.InterfaceViewerAVWorks;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServerPropertiesDb;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.TelnetHelper;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.Credentials;
import com.valtarex.telnet.JFrameTelnet;
import com.valtarex.telnet.TelnetTestServer;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SSH sessions (JFrameSSH) and SerialConsoleViewer.main (with the management station) against loopback servers. */
public class SshSessionTest
{
	static String szHome;
	static File dir;
	static final List<String> dialogs = new CopyOnWriteArrayList<String>();
	static volatile boolean bAnswering = true;

	/** Stands in for the user: OK/Yes on messages, password "secret" in the login dialog. */
	@BeforeAll
	static void setUp() throws Exception
	{
		dir = Files.createTempDirectory("sshhome").toFile();
		szHome = System.setProperty("user.home", dir.getPath());
		Thread t = new Thread(() -> {
			while(bAnswering)
			{
				for(Window w : Window.getWindows())
				{
					if(!w.isShowing() || !(w instanceof JDialog)) continue;
					JOptionPane op = (JOptionPane)find(w, JOptionPane.class, c -> true);
					if(w instanceof JDialogAuthentication)
					{
						JDialogAuthentication da = (JDialogAuthentication)w;
						dialogs.add("login");
						SwingUtilities.invokeLater(() -> {
							da.m_jpfPassword.setText("secret");
							da.m_jbOk.doClick();
						});
					}
					else if(op != null)
					{
						dialogs.add(String.valueOf(find(op, javax.swing.JLabel.class, c -> true) == null ? op.getMessage() : ((javax.swing.JLabel)find(op, javax.swing.JLabel.class, c -> true)).getText()));
						SwingUtilities.invokeLater(((JButton)find(op, JButton.class, c -> true))::doClick);
					}
				}
				try
				{
					Thread.sleep(300);
				}
				catch(InterruptedException ex)
				{
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@AfterAll
	static void tearDown()
	{
		bAnswering = false;
		System.setProperty("user.home", szHome);
	}

	@Test
	public void sshWithPasswordRefusedPasswordAndKey() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair user = kpg.generateKeyPair();
		File keyFile = new File(dir, "id_rsa");
		new SSH2KeyPairFile(new com.mindbright.jca.security.KeyPair(Keys.wrap(user.getPublic()), Keys.wrap(user.getPrivate())), null, "test key")
			.store(keyFile.getPath(), null, "phrase");
		try(SshTestServer server = new SshTestServer(null, user.getPublic()))
		{
			// a wrong password is refused; the user is asked again and gives the right one
			CachedCredentials.setCredentials(new Credentials("admin", "wrong"));
			JFrameSSH f = openSSH(server);
			assertTrue(dialogs.contains("login"));
			assertEquals("[password:admin:wrong, password:admin:secret]", server.users.toString());
			type(f.videoTerminal1, "ls\r");
			waitFor(() -> screen(f.videoTerminal1).contains("$ ls\n$"));
			assertEquals("ls\r", server.input.toString());
			f.stopSSH2Shell();
			waitFor(() -> !f.isShowing());

			// key login from an encrypted key file, to a shell that first sends IAC WILL NAWS: its
			// greeting still shows, and the window answers IAC DO NAWS and its size (80 x 24)
			Credentials c = new Credentials("admin", "");
			c.setAttribute("Ssh2PrivateKey", keyFile.getPath());
			c.setAttribute("Ssh2PassPhrase", "phrase");
			CachedCredentials.setCredentials(c);
			server.telnet = new byte[] {(byte)0xff, (byte)0xfb, 0x1f};
			JFrameSSH f2 = openSSH(server);
			assertTrue(server.users.contains("publickey:admin"));
			waitFor(() -> server.input.toString().endsWith("\u00ff\u00fd\u001f\u00ff\u00fa\u001f\u0000\u0050\u0000\u0018\u00ff\u00f0"));
			f2.stopSSH2Shell();
		}
	}

	static JFrameSSH openSSH(SshTestServer server) throws Exception
	{
		JDialogElapsedTime jdet = new JDialogElapsedTime(null, "Launch SSH2 Client", "Launching...");
		JFrameSSH f = new JFrameSSH(new JFrame(), "127.0.0.1", server.getPort(), "srv", "dev1", "unit", "com.valtarex.telnet.TelnetOptionsSA", null, "", false, true, jdet);
		assertEquals(1, f.startSSH2Shell(true));
		waitFor(() -> screen(f.videoTerminal1).contains("Welcome"));
		return f;
	}

	/**
	 * Encrypted session, started with the management station: the user logs in with the key of
	 * the certificate the station made (its CN is the user name, its public key is in the
	 * station's admin.pub); the host key is checked against the fingerprint the station put in its
	 * own certificate from the device's host key file.
	 */
	@Test
	public void serialConsoleViewerMainSsh() throws Exception
	{
		try(SshTestServer server = new SshTestServer(null, null))
		{
			File station = station(server.getPort(), "ssh");
			File hostKey = new File(dir, "device.pub");
			Files.write(hostKey.toPath(), PublicKeyEntry.toString(server.hostKey.getPublic()).getBytes());
			System.setProperty("station.hostkey", hostKey.getPath());
			server.authorizedKeys = new File(station, "admin.pub");
			SerialConsoleViewer.main(new String[] {"ifaceviewer3=com.valtarex.stubs.station.ManagementStation", "tdid=dev3", "sessionType=EXCLUSIVE", "title=SCV", "name=web01"});
			JFrameSSH f = showing(JFrameSSH.class);
			waitFor(() -> screen(f.videoTerminal1).contains("Welcome"));
			assertTrue(server.users.contains("publickey:admin"));
			assertTrue(log(station).contains("event 0 dev3") && log(station).contains("window web01 - Serial Console Viewer"));
			f.dispose();
		}
	}

	/**
	 * The station refuses the login, then the device's host key: once the viewer's message is
	 * answered, no window it made stays displayable and no elapsed-time counter runs on, either
	 * of which keeps the viewer's process from ending.
	 */
	@Test
	public void refusedStartsLeaveNothingBehind() throws Exception
	{
		try(SshTestServer server = new SshTestServer(null, null))
		{
			File station = station(server.getPort(), "ssh");
			File hostKey = new File(dir, "other.pub");
			Files.write(hostKey.toPath(), PublicKeyEntry.toString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic()).getBytes());
			System.setProperty("station.hostkey", hostKey.getPath());
			List<Window> windows = Arrays.asList(Window.getWindows());
			Set<Thread> threads = Thread.getAllStackTraces().keySet();
			System.setProperty("station.password", "secret");
			SerialConsoleViewer.main(new String[] {"ifaceviewer3=com.valtarex.stubs.station.ManagementStation", "tdid=dev5", "user=admin", "password=wrong"});
			System.clearProperty("station.password");
			SerialConsoleViewer.main(new String[] {"ifaceviewer3=com.valtarex.stubs.station.ManagementStation", "tdid=dev5"});
			assertTrue(log(station).contains("login refused") && log(station).contains("event 1 dev5"));
			waitFor(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w.isDisplayable() && !windows.contains(w))
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Elapsed Time Dialog Counter") && !threads.contains(t)));
		}
	}

	/**
	 * The Explorer side: services.TelnetHelper opens the built-in telnet window on an appliance
	 * (its TELNET_PORT) and an SSH window on a server (TELNET_PORT + 100), read from the
	 * management station's database, with its InterfaceViewerAVWorks as the viewer's station.
	 */
	@Test
	public void telnetHelperOpensTelnetAndSsh() throws Exception
	{
		AVWorksService.start();
		TelnetTestServer telnet = new TelnetTestServer();
		try(SshTestServer ssh = new SshTestServer(null, null))
		{
			int amp = AppliancesDb.add(new ApplianceInfo(0, "rack-1", "AVR Appliance 4", 4, "", "127.0.0.1", "public", "private", 1, true));
			AppliancePropertiesDb.setValue(amp, "TELNET_PORT", telnet.getPort());
			int srv = ServersDb.add(new ServerInfo(0, "web-1", "Server", "", 0));
			ServerPropertiesDb.setValue(srv, "TELNET_IP", "127.0.0.1");
			ServerPropertiesDb.setValue(srv, "TELNET_PORT", ssh.getPort() - 100);
			CachedCredentials.setCredentials(new Credentials("admin", "secret"));

			List<Integer> rc = new CopyOnWriteArrayList<Integer>();
			Thread t = new Thread(() -> { try { rc.add(new TelnetHelper(null, String.valueOf(amp), "Appliance", null).launchViewer(true)); } catch(Exception ex) { ex.printStackTrace(); } });
			t.start();
			JFrameTelnet f = showing(JFrameTelnet.class, fr -> fr.m_iv instanceof InterfaceViewerAVWorks);
			waitFor(() -> screen(f.videoTerminal1).contains("Username:") && "Connected".equals(f.JLabelStatus.getText()));
			f.stopSerialConsoleViewer();
			t.join(10000);

			// the SSH window needs a progress dialog (it reports the SSH launch in it)
			JDialogElapsedTime progress = new JDialogElapsedTime(null, "Launch", "Launching...");
			Thread t2 = new Thread(() -> { try { rc.add(new TelnetHelper(null, String.valueOf(srv), "Device", progress).launchViewer(true, 1)); } catch(Exception ex) { ex.printStackTrace(); } });
			t2.start();
			JFrameSSH g = showing(JFrameSSH.class, fr -> fr.m_iv instanceof InterfaceViewerAVWorks);
			waitFor(() -> screen(g.videoTerminal1).contains("Welcome"));
			assertTrue(ssh.users.contains("password:admin:secret"));
			g.stopSSH2Shell();
			t2.join(10000);
			assertEquals("[0, 0]", rc.toString());
		}
		finally
		{
			telnet.server.close();
			AVWorksService.shutdown();
		}
	}

	static <T extends Frame> T showing(Class<T> type, Predicate<T> test) throws Exception
	{
		for(int i = 0; i < 100; i++, Thread.sleep(100))
			for(Frame fr : Frame.getFrames())
				if(fr.getClass() == type && fr.isShowing() && test.test(type.cast(fr))) return type.cast(fr);
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	static <T extends Frame> T showing(Class<T> type) throws Exception
	{
		return showing(type, fr -> "SCV".equals(fr.getTitle()));
	}
}
