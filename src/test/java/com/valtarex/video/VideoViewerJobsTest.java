package com.valtarex.video;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.avworks.nmm.NmmTesting;
import com.valtarex.avworks.services.InterfaceViewer;
import com.valtarex.lib.gui.dialogs.JDialogLogin;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.stubs.appliance.VideoSessionServer;
import com.valtarex.stubs.appliance.VmSessionServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The viewer's jobs against the appliance stand-in on 127.0.0.1 (video port 2068, virtual media
 * passed on to 2069), started as the AVR plug-in starts it (InterfaceViewer.main), driven through
 * its toolbar's menu items.
 */
class VideoViewerJobsTest
{
	static VideoSessionServer server;

	static VmSessionServer vm;

	static JFrameViewer window;

	static File home;

	static final String[] SAVED = { System.getProperty("user.home"), System.getProperty("java.io.tmpdir") };

	@BeforeAll
	static void start() throws Exception
	{
		// preferences and the single-instance port file go to a folder of the test's own
		home = Files.createTempDirectory("video").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.io.tmpdir", home.getPath());
		Map values = new HashMap();
		values.put("appliance.user.admin", "secret");
		values.put("appliance.vm.port", "2069");
		vm = VmSessionServer.fromValues(values);
		vm.start(InetAddress.getByName("127.0.0.1"));
		server = VideoSessionServer.fromValues(values, null);
		server.start();
		InterfaceViewer.main(args("Srv1", 1, "secret"));
		window = (JFrameViewer) poll(() -> find(JFrameViewer.class, "Srv1"));
		poll(() -> server.getFramesSent() > 0 && server.getPaneSize()[0] == 1024);
	}

	@AfterAll
	static void stop()
	{
		for (Window w : Window.getWindows())
			w.dispose();
		server.stop();
		vm.stop();
		System.setProperty("user.home", SAVED[0]);
		System.setProperty("java.io.tmpdir", SAVED[1]);
	}

	static String[] args(String title, int port, String password)
	{
		return new String[] { "title=" + title, "user=admin", "password=" + password, "conn=AVSP",
				"path=a:127.0.0.1,p:" + port + ",d:" + port + ",s:\"" + title + "\",l:30" };
	}

	@Test
	void sessionDrawsTheServerScreen() throws Exception
	{
		// the screen comes in pieces: wait until both ends of the row are drawn
		poll(() -> {
			BufferedImage shot = paint(window.getPanelAppliance());
			if (shot.getWidth() <= 6 * 128 + 64)
				return false;
			Color blue = new Color(shot.getRGB(6 * 128 + 64, 100));
			return isYellow(shot.getRGB(192, 100)) && blue.getBlue() > 200 && blue.getRed() < 60 && blue.getGreen() < 60;
		});
	}

	@Test
	void keysAndMouseReachTheServer() throws Exception
	{
		final Component panel = (Component) window.getPanelAppliance();
		SwingUtilities.invokeAndWait(() -> {
			long now = System.currentTimeMillis();
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_A, 'a'));
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_A, 'a'));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, now, 0, 300, 200, 0, false));
		});
		poll(() -> server.getKeysReceived().contains("-4"));
		assertTrue(server.getKeysReceived().contains("+4"));
		poll(() -> server.getLastMousePosition()[0] == 300 && server.getLastMousePosition()[1] == 200);
	}

	@Test
	void scalingSetsThePaneAndWindowSize() throws Exception
	{
		click(item(toolbar(window), "viewMenu", "640 x 480"));
		poll(() -> server.getPaneSize()[0] == 640 && window.getWidth() == 640);
		click(item(toolbar(window), "viewMenu", "1024 x 768"));
		poll(() -> server.getPaneSize()[0] == 1024 && window.getWidth() == 1024);
	}

	@Test
	void refreshAsksForTheWholeScreen() throws Exception
	{
		final int nBefore = server.getRefreshRequests();
		click(item(toolbar(window), "viewMenu", "Refresh"));
		poll(() -> server.getRefreshRequests() > nBefore);
	}

	@Test
	void macroSendsItsKeys() throws Exception
	{
		final JPopupMenu macros = (JPopupMenu) field(toolbar(window), "macrosMenu");
		openMenu(macros);
		click(find(macros, "Ctrl-Alt-Del"));
		poll(() -> server.getKeysReceived().containsAll(java.util.Arrays.asList("+224", "+226", "+76", "-76")));
	}

	@Test
	void sessionOptionsAreStoredAndSent() throws Exception
	{
		final int nBefore = server.getCommandCount(1027);
		click(item(toolbar(window), "toolsMenu", "Session Options..."));
		JDialogSessionOptions dialog = (JDialogSessionOptions) poll(() -> find(JDialogSessionOptions.class, null));
		click(find(dialog, "Background Refresh"));
		poll(() -> ((JCheckBox) find(dialog, "Background Refresh")).isSelected());
		click(find(dialog, "OK"));
		poll(() -> server.getCommandCount(1027) > nBefore);
		assertTrue(window.getPanelAppliance().getApplianceSession().getPersistentDataReference().isBackgroundRefresh());
	}

	@Test
	void captureToFileWritesTheScreen() throws Exception
	{
		click(item(toolbar(window), "fileMenu", "Capture To File"));
		final JFileChooser chooser = (JFileChooser) poll(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && findClass(w, JFileChooser.class) != null)
					return findClass(w, JFileChooser.class);
			return null;
		});
		final File file = new File(home, "capture.png");
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// read once the viewer has written the whole file
		BufferedImage image = (BufferedImage) poll(() -> {
			try
			{
				return ImageIO.read(file);
			}
			catch (java.io.IOException e)
			{
				return null;
			}
		});
		assertEquals(1024, image.getWidth());
		assertTrue(isYellow(image.getRGB(192, 100)));
	}

	@Test
	void fullScreenSwapsTheWindow() throws Exception
	{
		final ApplianceSession session = window.getPanelAppliance().getApplianceSession();
		click(item(toolbar(window), "viewMenu", "Full Screen"));
		final JFrameFullScreen full = (JFrameFullScreen) poll(() -> session.getApplianceWindow() instanceof JFrameFullScreen
				&& ((Window) session.getApplianceWindow()).isShowing() ? session.getApplianceWindow() : null);
		assertEquals(full.getGraphicsConfiguration().getBounds().getSize(), full.getSize());
		click(item(toolbar(full), "viewMenu", "Full Screen"));
		window = (JFrameViewer) poll(() -> !(session.getApplianceWindow() instanceof JFrameFullScreen)
				&& ((Window) session.getApplianceWindow()).isShowing() ? session.getApplianceWindow() : null);
	}

	@Test
	void scanShowsTheServersInThumbnails() throws Exception
	{
		String[] one = args("Srv2", 2, "secret");
		String[] two = args("Srv3", 3, "secret");
		videoViewer.launch(new String[] { "mode=scan", one[1], one[2], one[3], one[4], two[4] }, null);
		JFrameThumbnail frame = (JFrameThumbnail) poll(() -> find(JFrameThumbnail.class, null));
		final JPanelApplianceThumbnailTitle first = (JPanelApplianceThumbnailTitle) findClass(frame, JPanelApplianceThumbnailTitle.class);
		assertEquals("Srv2", first.getServerName());
		poll(() -> isYellow(paint(findClass(first, JPanelAppliance.class)).getRGB(30, 20)));
		SwingUtilities.invokeAndWait(() -> frame.close());
	}

	@Test
	void virtualMediaStartsFromTheToolbar() throws Exception
	{
		click(item(toolbar(window), "toolsMenu", "Virtual Media"));
		poll(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getName().equals("com.valtarex.vm.JFrameVirtualMedia"))
					return w;
			return null;
		});
	}

	/** A refused login is reported and asked for again, as scan mode does, until the right one opens the session. */
	@Test
	void refusedLoginIsAskedAgainAndAnotherLaunchIsHandedOver() throws Exception
	{
		new Thread(() -> videoViewer.launch(args("Srv5", 5, "wrong"), null)).start();
		for (final String password : new String[] { "wrong too", "secret" })
		{
			JOptionPane message = (JOptionPane) poll(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && findClass(w, JOptionPane.class) != null)
						return findClass(w, JOptionPane.class);
				return null;
			});
			assertEquals("The user name or password for Srv5 was refused.", message.getMessage());
			SwingUtilities.invokeAndWait(() -> message.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
			assertEquals(null, find(JFrameViewer.class, "Srv5"));
			final JDialogLogin login = (JDialogLogin) poll(() -> find(JDialogLogin.class, null));
			SwingUtilities.invokeAndWait(() -> ((JPasswordField) findClass(login, JPasswordField.class)).setText(password));
			click(find(login, "OK"));
		}
		click(item(toolbar((JFrameViewer) poll(() -> find(JFrameViewer.class, "Srv5"))), "fileMenu", "Exit"));
		assertEquals("secret", CachedCredentials.getPassword());

		// a start in another process hands its arguments to this viewer through SessionManager
		java.io.DataInputStream portFile = new java.io.DataInputStream(new java.io.FileInputStream(videoViewer.getTcpPortFile()));
		Socket socket = new Socket("127.0.0.1", portFile.readInt());
		portFile.close();
		StringBuffer request = new StringBuffer(videoViewer.getSessionID() + "DSVIEW LAUNCH SESSION ");
		for (String arg : args("Srv4", 4, "secret"))
			request.append(arg).append('\n');
		socket.getOutputStream().write(request.toString().getBytes());
		InputStream in = socket.getInputStream();
		byte[] reply = new byte[200];
		String szReply = new String(reply, 0, in.read(reply));
		socket.close();
		assertTrue(szReply.startsWith(videoViewer.getSessionID() + "DSVIEW SESSION LAUNCHING"), szReply);
		poll(() -> find(JFrameViewer.class, "Srv4"));
	}

	/**
	 * Started by a management station (ifaceviewer3= the station stand-in, which answers the
	 * session to the appliance), Tools > Power Control shows the power state the station reports
	 * and sends off, on and cycle to it; closing it with the window's close control stops its
	 * polling.
	 */
	@Test
	void powerControlReachesTheManagementStation() throws Exception
	{
		File station = Files.createTempDirectory(home.toPath(), "station").toFile();
		System.setProperty("station.dir", station.getPath());
		System.setProperty("station.address", "127.0.0.1");
		System.setProperty("station.port", String.valueOf(server.getPort()));
		final String[] a = args("Srv6", 6, "secret");
		new Thread(() -> videoViewer.launch(new String[] { "ifaceviewer3=com.valtarex.stubs.station.ManagementStation", a[0], a[1], a[2], a[3], a[4] }, null)).start();
		JFrameViewer viewer = (JFrameViewer) poll(() -> find(JFrameViewer.class, "Srv6"));
		click(item(toolbar(viewer), "toolsMenu", "Power Control"));
		final JDialogPowerControl dialog = (JDialogPowerControl) poll(() -> find(JDialogPowerControl.class, null));
		poll(() -> !dialog.powerOnButton.isEnabled() && dialog.powerOffButton.isEnabled());
		click(dialog.powerOffButton);
		poll(() -> dialog.powerOnButton.isEnabled() && !dialog.powerOffButton.isEnabled());
		click(dialog.powerOnButton);
		poll(() -> !dialog.powerOnButton.isEnabled() && dialog.powerCycleButton.isEnabled());
		click(dialog.powerCycleButton);
		poll(() -> !dialog.powerOnButton.isEnabled() && !dialog.powerOffButton.isEnabled() && !dialog.powerCycleButton.isEnabled());
		poll(() -> dialog.powerCycleButton.isEnabled());
		String log = new String(Files.readAllBytes(new File(station, "events.log").toPath()));
		assertTrue(log.contains("power off 6") && log.contains("power on 6") && log.contains("power cycle 6") && log.contains("to 127.0.0.1:" + server.getPort()), log);
		// closed with the window's close control, as the window manager does it: polling stops
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		poll(() -> !dialog.isShowing() && !dialog.statusThread.isAlive());
		click(item(toolbar(viewer), "fileMenu", "Exit"));
		poll(() -> !viewer.isShowing());
	}

	/**
	 * A macro saved with the icon "None" (the dialog's default) and put in a new group through
	 * Macro Groups is listed in the Macros menu once that group is ticked "Display On Menu", in
	 * place of the macros of the group ticked before, and sends its keys.
	 */
	@Test
	void macroWithoutIconIsListedAndSent() throws Exception
	{
		final JPopupMenu macros = (JPopupMenu) field(toolbar(window), "macrosMenu");
		openMenu(macros);
		click(find(macros, "Macros"));
		final JDialogMacros list = (JDialogMacros) poll(() -> find(JDialogMacros.class, null));
		click(find(list, "Create..."));
		final JDialogCreateEditMacro create = (JDialogCreateEditMacro) poll(() -> find(JDialogCreateEditMacro.class, null));
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JTextField) findClass(create, javax.swing.JTextField.class)).setText("No icon"));
		click(find(create, "q"));
		click(find(create, "OK"));
		poll(() -> !create.isShowing());
		click(find(list, "Close"));
		poll(() -> !list.isShowing());

		final String before = window.getPanelAppliance().getApplianceSession().getPersistentDataReference().getSelectedMacroGroup().getName();
		openMenu(macros);
		click(find(macros, "Macro Groups"));
		JDialogMacroGroups groups = (JDialogMacroGroups) poll(() -> find(JDialogMacroGroups.class, null));
		click(find(groups, "Create"));
		final JDialogCreateEditMacroGroup group = (JDialogCreateEditMacroGroup) poll(() -> find(JDialogCreateEditMacroGroup.class, null));
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JTextField) findClass(group, javax.swing.JTextField.class)).setText("Lab"));
		select((JList) findClass(group, JList.class), "No icon");
		click(find(group, "Add"));
		click(find(group, "OK"));
		poll(() -> !group.isShowing());
		displayOnMenu(groups, "Lab");
		openMenu(macros);
		assertEquals(null, find(macros, "Ctrl-Alt-Del"));
		final int nBefore = server.getKeysReceived().size();
		click(find(macros, "No icon"));
		poll(() -> server.getKeysReceived().subList(nBefore, server.getKeysReceived().size()).contains("-20"));

		openMenu(macros);
		click(find(macros, "Macro Groups"));
		groups = (JDialogMacroGroups) poll(() -> find(JDialogMacroGroups.class, null));
		displayOnMenu(groups, before);
		openMenu(macros);
		assertEquals(null, find(macros, "No icon"));
	}

	/** Ticks Display On Menu for the named group, then closes the Macro Groups dialog. */
	static void displayOnMenu(final JDialogMacroGroups groups, String name) throws Exception
	{
		select(groups.groupList, name);
		poll(() -> groups.defaultCheckBox.isEnabled());
		click(groups.defaultCheckBox);
		poll(() -> groups.defaultCheckBox.isSelected());
		click(find(groups, "Close"));
		poll(() -> !groups.isShowing());
	}

	/**
	 * A macro group name with a comma (the separator of the stored group) is refused with a
	 * message, so no group with the name cut at the comma is stored.
	 */
	@Test
	void groupNameWithCommaIsRefused() throws Exception
	{
		final JPopupMenu macros = (JPopupMenu) field(toolbar(window), "macrosMenu");
		openMenu(macros);
		click(find(macros, "Macro Groups"));
		final JDialogMacroGroups groups = (JDialogMacroGroups) poll(() -> find(JDialogMacroGroups.class, null));
		click(find(groups, "Create"));
		final JDialogCreateEditMacroGroup group = (JDialogCreateEditMacroGroup) poll(() -> find(JDialogCreateEditMacroGroup.class, null));
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JTextField) findClass(group, javax.swing.JTextField.class)).setText("Rack, 3"));
		click(find(group, "OK"));
		final JOptionPane message = (JOptionPane) poll(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && findClass(w, JOptionPane.class) != null)
					return findClass(w, JOptionPane.class);
			return null;
		});
		assertEquals("The name of a macro group may not contain a comma.", message.getMessage());
		SwingUtilities.invokeAndWait(() -> message.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
		click(find(group, "Cancel"));
		poll(() -> !group.isShowing());
		click(find(groups, "Close"));
		poll(() -> !groups.isShowing());
		assertEquals(false, window.getPanelAppliance().getApplianceSession().getPersistentDataReference().doesMacroGroupNameExist("Rack"));
	}

	/** A second user of Srv1 who chooses to watch unseen (stealth) sees the session's screen. */
	@Test
	void stealthSessionShowsTheScreen() throws Exception
	{
		new Thread(() -> videoViewer.launch(new String[] { "title=Watcher", "user=admin", "password=secret", "conn=AVSP",
				"path=a:127.0.0.1,p:1,d:watcher,s:\"Srv1\",l:30" }, null)).start();
		final JDialogConnectionMode mode = (JDialogConnectionMode) poll(() -> find(JDialogConnectionMode.class, null));
		click(find(mode, "Watch unseen (stealth)"));
		poll(() -> find(mode, "Watch unseen (stealth)").isSelected());
		click(find(mode, "OK"));
		final JFrameViewer watcher = (JFrameViewer) poll(() -> find(JFrameViewer.class, "Watcher"));
		poll(() -> {
			BufferedImage shot = paint(watcher.getPanelAppliance());
			return shot.getWidth() > 100 && isYellow(shot.getRGB(shot.getWidth() * 3 / 16, 100));
		});
		click(item(toolbar(watcher), "fileMenu", "Exit"));
		poll(() -> !watcher.isShowing());
	}

	/** Started on its own as the README does (videoViewer.main), the viewer's process ends after File > Exit. */
	@Test
	void ownProcessEndsAfterExit() throws Exception
	{
		File folder = Files.createTempDirectory(home.toPath(), "own").toFile();
		File output = new File(folder, "output.txt");
		List command = new java.util.ArrayList(java.util.Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + folder, "-Djava.io.tmpdir=" + folder, ExitAfterStart.class.getName()));
		command.addAll(java.util.Arrays.asList(args("Srv7", 7, "secret")));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		boolean bEnded = process.waitFor(30, java.util.concurrent.TimeUnit.SECONDS);
		process.destroyForcibly();
		assertTrue(bEnded, "the process runs on after Exit");
		assertEquals(0, process.exitValue(), new String(Files.readAllBytes(output.toPath())));
	}

	/** The process of ownProcessEndsAfterExit: the README's start, then File > Exit. */
	static class ExitAfterStart
	{
		public static void main(String[] args)
		{
			try
			{
				videoViewer.main(args);
				click(item(toolbar((JFrameViewer) poll(() -> find(JFrameViewer.class, "Srv7"))), "fileMenu", "Exit"));
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				System.exit(1);
			}
		}
	}

	// ====================================================================================

	static PanelToolbarNormal toolbar(JFrameViewer frame)
	{
		return JFrameViewer.getToolbar(frame);
	}

	/** A menu of the toolbar, once its first paint has made them. */
	static Object field(final Object owner, String name) throws Exception
	{
		final Field f = PanelToolbarNormal.class.getDeclaredField(name);
		f.setAccessible(true);
		return poll(() -> f.get(owner));
	}

	/** What opening a menu does before it shows (the Macros menu fills itself then). */
	static void openMenu(final JPopupMenu menu) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			for (PopupMenuListener l : menu.getPopupMenuListeners())
				l.popupMenuWillBecomeVisible(new PopupMenuEvent(menu));
		});
	}

	/**
	 * The item with the given text in one of the toolbar's menus (or their sub-menus), once it is
	 * there: the toolbar's paint sets the menu field before it adds the items, so the menu is read
	 * on the event thread, after that paint.
	 */
	static AbstractButton item(PanelToolbarNormal toolbar, String menu, final String text) throws Exception
	{
		final Container items = (Container) field(toolbar, menu);
		final AbstractButton[] found = new AbstractButton[1];
		return (AbstractButton) poll(() -> {
			SwingUtilities.invokeAndWait(() -> found[0] = find(items, text));
			return found[0];
		});
	}

	/** Selects the list's macro or macro group of the given name, as a click on it does. */
	static void select(final JList list, final String name) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			list.clearSelection();
			for (int i = 0; i < list.getModel().getSize(); i++)
			{
				Object o = list.getModel().getElementAt(i);
				if (name.equals(o instanceof KeyboardMacro ? ((KeyboardMacro) o).getName() : ((KeyboardMacroGroup) o).getName()))
					list.setSelectedIndex(i);
			}
		});
		assertTrue(list.getSelectedIndex() >= 0, "no such list entry: " + name);
	}

	static AbstractButton find(Container parent, String text)
	{
		Component[] children = parent instanceof JMenu ? ((JMenu) parent).getMenuComponents() : parent.getComponents();
		for (Component c : children)
		{
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText().trim()))
				return (AbstractButton) c;
			if (c instanceof Container && find((Container) c, text) != null)
				return find((Container) c, text);
		}
		return null;
	}

	static Component findClass(Container parent, Class type)
	{
		for (Component c : parent.getComponents())
		{
			if (type.isInstance(c))
				return c;
			if (c instanceof Container && findClass((Container) c, type) != null)
				return findClass((Container) c, type);
		}
		return null;
	}

	static Window find(Class type, String title)
	{
		for (Window w : Window.getWindows())
			if (w.getClass() == type && w.isShowing() && (title == null || ((java.awt.Frame) w).getTitle().equals(title)))
				return w;
		return null;
	}

	static void click(final AbstractButton button)
	{
		assertTrue(button != null, "no such menu item");
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	static BufferedImage paint(Object panel) throws Exception
	{
		final Component c = (Component) panel;
		final BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> c.paint(image.getGraphics()));
		return image;
	}

	static boolean isYellow(int rgb)
	{
		Color color = new Color(rgb);
		return color.getRed() > 200 && color.getGreen() > 200 && color.getBlue() < 60;
	}

	/**
	 * Waits up to 20 seconds for a value that is true or not null, given once every modal box that
	 * shows waits for its answer (NmmTesting.modalDialogsWait).
	 */
	static Object poll(Callable check) throws Exception
	{
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100))
		{
			Object value = check.call();
			if (value != null && !Boolean.FALSE.equals(value) && NmmTesting.modalDialogsWait())
				return value;
		}
		throw new AssertionError("timed out");
	}
}
