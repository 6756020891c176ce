package com.valtarex.avworks.explorer;

import static com.valtarex.avworks.nmm.NmmTesting.find;
import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.avworks.nmm.NmmTesting;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.OptionsDb;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.protocols.socket.SelfSignedKey;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The Explorer's jobs, run through the window as JFrameExplorer.main builds it, on a data folder
 * made for the test (user.home). The tests run in order on one window.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JFrameExplorerTest
{
	static File home;
	static JFrameExplorer explorer;

	// ------------------------------------------------------------------ helpers

	/**
	 * Waits for the condition, read on the event thread, as long as the program itself may wait
	 * for its database: 30 s for it to stop (AVWorksService.shutdownDBase) and 10 s a request.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; Thread.sleep(50))
		{
			if (onEdt(condition))
				return;
		}
		fail("condition not met; list " + names() + ", node " + onEdt(() -> explorer.getSelectedNodeInfo()));
	}

	static <T> T onEdt(final Callable<T> c) throws Exception
	{
		if (SwingUtilities.isEventDispatchThread())
			return c.call();
		final Object[] r = new Object[1];
		final Exception[] e = new Exception[1];
		SwingUtilities.invokeAndWait(() -> { try { r[0] = c.call(); } catch (Exception x) { e[0] = x; } });
		if (e[0] != null)
			throw e[0];
		@SuppressWarnings("unchecked") T t = (T) r[0];
		return t;
	}

	static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** the showing window of the given class */
	static <T extends Window> T window(final Class<T> type) throws Exception
	{
		return window(type, null);
	}

	/** the showing window of the given class and title (any title when null) */
	static <T extends Window> T window(final Class<T> type, final String title) throws Exception
	{
		final Object[] found = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && (title == null || w instanceof java.awt.Frame && title.equals(((java.awt.Frame) w).getTitle())))
					found[0] = w;
			return found[0] != null && NmmTesting.modalDialogsWait();
		});
		@SuppressWarnings("unchecked") T t = (T) found[0];
		return t;
	}

	/** closes the message box that shows, returning its text */
	static String message() throws Exception
	{
		final Object[] text = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
			{
				JOptionPane pane = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JOptionPane.class) : null;
				if (pane != null && NmmTesting.modalDialogsWait())
				{
					text[0] = String.valueOf(pane.getMessage());
					pane.setValue(JOptionPane.OK_OPTION);
					w.dispose();
					return true;
				}
			}
			return false;
		});
		return (String) text[0];
	}

	/** answers the confirm box that shows */
	static void confirm(final int answer) throws Exception
	{
		waitFor(() -> {
			for (Window w : Window.getWindows())
			{
				JOptionPane pane = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JOptionPane.class) : null;
				if (pane != null && NmmTesting.modalDialogsWait())
				{
					pane.setValue(Integer.valueOf(answer));
					w.dispose();
					return true;
				}
			}
			return false;
		});
	}

	static AbstractButton button(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container)
			{
				AbstractButton b = button((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** clicks the menu item of the given menu path, e.g. "Edit", "Rename...", once it is enabled */
	static void menu(final String... path) throws Exception
	{
		final JMenuItem[] item = new JMenuItem[1];
		waitFor(() -> {
			item[0] = null;
			for (int i = 0; i < explorer.menuBar.getMenuCount() && item[0] == null; i++)
				if (explorer.menuBar.getMenu(i).getText().equals(path[0]))
					item[0] = explorer.menuBar.getMenu(i);
			for (int p = 1; p < path.length && item[0] != null; p++)
			{
				JMenu m = (JMenu) item[0];
				item[0] = null;
				for (int i = 0; i < m.getItemCount(); i++)
					if (m.getItem(i) != null && path[p].equals(m.getItem(i).getText()))
						item[0] = m.getItem(i);
			}
			return item[0] != null && item[0].isEnabled();
		});
		click(item[0]);
	}

	/** clicks without waiting, since the click may open a modal box */
	static void click(final AbstractButton b) throws Exception
	{
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	static void view(int type) throws Exception
	{
		final javax.swing.Action[] views = { explorer.actionViewGroupAppliances, explorer.actionViewGroupServers,
			explorer.actionViewGroupCustomField1, explorer.actionViewGroupFolders };
		edt(() -> views[type - 1].actionPerformed(null));
		waitFor(() -> explorer.viewType == type && explorer.groupTree.isEnabled() && explorer.groupTree.getSelectionCount() == 1);
	}

	/**
	 * clicks the tree node of the given name with the mouse, once the events have settled and the
	 * last click is past the double-click interval (500 ms), so that no click makes a double click
	 */
	static void selectNode(final String name) throws Exception
	{
		Thread.sleep(600);
		clickAt(explorer.groupTree, () -> {
			java.util.Enumeration<?> e = explorer.rootNode.breadthFirstEnumeration();
			while (e.hasMoreElements())
			{
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				if (n.getUserObject() != null && name.equals(n.getUserObject().toString()))
					return explorer.groupTree.getPathBounds(new TreePath(n.getPath()));
			}
			return null;
		}, () -> explorer.groupTree.isFocusOwner() && explorer.getSelectedNodeInfo() != null && name.equals(explorer.getSelectedNodeInfo().getName()));
	}

	/** clicks the list row of the given unit with the mouse, as selectNode does */
	static void selectUnit(final String name) throws Exception
	{
		Thread.sleep(600);
		clickAt(explorer.unitTable, () -> {
			for (int i = 0; i < explorer.unitListModel.getRowCount(); i++)
				if (explorer.unitListModel.getRow(i).getName().equals(name))
					return explorer.unitTable.getCellRect(i, 0, true);
			return null;
		}, () -> explorer.unitTable.isFocusOwner() && explorer.unitTable.getSelectedRowCount() == 1
			&& name.equals(explorer.unitListModel.getRow(explorer.unitTable.getSelectedRow()).getName()));
	}

	/**
	 * clicks the middle of the place (in the component) with the mouse until done holds, bringing
	 * the window to the front first as a window manager does (the test display has none)
	 */
	static void clickAt(final Component c, final Callable<java.awt.Rectangle> place, final Callable<Boolean> done) throws Exception
	{
		java.awt.Robot robot = new java.awt.Robot();
		for (int i = 0; i < 5 && !onEdt(done); i++)
		{
			waitFor(() -> place.call() != null);
			edt(() -> { if (!SwingUtilities.getWindowAncestor(c).isFocused()) SwingUtilities.getWindowAncestor(c).toFront(); });
			java.awt.Rectangle r = onEdt(place);
			java.awt.Point p = onEdt(() -> c.getLocationOnScreen());
			robot.mouseMove(p.x + r.x + Math.min(r.width / 2, 30), p.y + r.y + r.height / 2);
			robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			for (int j = 0; j < 40 && !onEdt(done); j++)
				Thread.sleep(50);
		}
		waitFor(done);
	}

	static String names() throws Exception
	{
		return onEdt(() -> {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < explorer.unitListModel.getRowCount(); i++)
				b.append(i == 0 ? "" : ",").append(explorer.unitListModel.getRow(i).getName());
			return b.toString();
		});
	}

	static void addServer(String name, String type, String site, String department) throws Exception
	{
		ServerInfo s = new ServerInfo(0, name, type, "127.0.1.1", 0);
		s.setCustomField1(site);
		s.setCustomField2(department);
		s.setID(ServersDb.add(s));
		AVWorksEventBroadcaster.fireDatabaseServersAddedEvent(new UnitInfo[] { s });
	}

	/** picks the file in the file chooser that shows */
	static void chooseFile(final File file) throws Exception
	{
		final javax.swing.JFileChooser[] chooser = new javax.swing.JFileChooser[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && (chooser[0] = find((JDialog) w, javax.swing.JFileChooser.class)) != null)
					return NmmTesting.modalDialogsWait();
			return false;
		});
		SwingUtilities.invokeLater(() -> { chooser[0].setSelectedFile(file); chooser[0].approveSelection(); });
	}

	static final java.util.List<File> copied = new java.util.ArrayList<File>();

	@AfterAll
	static void stop()
	{
		AVWorksService.shutdown();
		for (File f : copied)
			f.delete();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	@Order(1)
	void startsOnEmptyDataFolder() throws Exception
	{
		AVWorksService.shutdown();
		home = Files.createTempDirectory("explorer").toFile();
		// the database, preferences and the video viewer's single-instance port file go to a folder of
		// the test's own, so a viewer of another run on this machine is not handed the launch
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.io.tmpdir", home.getPath());
		// the Explorer installs its products and NMMs from the data files of its working folder
		for (String name : new String[] { "nmm.dat", "products.dat", "config.dat" })
			if (!new File(name).exists())
			{
				Files.copy(new File("007_services/src/main/dist", name).toPath(), new File(name).toPath());
				copied.add(new File(name));
			}
		JFrameExplorer.main(new String[0]);
		explorer = JFrameExplorer.getMainFrame();
		waitFor(() -> explorer.isShowing() && explorer.groupTree.getRowCount() == 2);
		assertEquals("All Appliances", onEdt(() -> explorer.getSelectedNodeInfo().getName()));
		assertEquals(0, (int) onEdt(() -> explorer.unitTable.getRowCount()));
		assertTrue(new File(AVWorksService.getDBasePath(), "vpdbase.script").exists());

		// units added while it runs reach the list through the broadcaster
		addServer("web01", "Linux", "Boston", "IT");
		addServer("web02", "Linux", "Boston", "Ops");
		addServer("db01", "Windows", "Denver", "Lab");
		addServer("mail", "Windows", "", "");
		view(2);
		waitFor(() -> explorer.unitTable.getRowCount() == 4);

		// a new database holds the default custom field labels, so the export only succeeds
		menu("File", "Database", "Export...");
		chooseFile(new File(home, "new.csv"));
		assertEquals("The database has been successfully exported.", message());
	}

	@Test
	@Order(2)
	void treeViewsFilterTheList() throws Exception
	{
		view(2);
		selectNode("Linux");
		waitFor(() -> names().equals("web01,web02") && explorer.unitListModel.getColumnCount() == 4);
		view(3);
		selectNode("Boston");
		waitFor(() -> names().equals("web01,web02"));
		// its departments show once it is opened, as a double click on it does
		edt(() -> explorer.groupTree.expandPath(explorer.groupTree.getSelectionPath()));
		selectNode("IT");
		waitFor(() -> names().equals("web01") && explorer.unitListModel.getColumnCount() == 3);
		view(4);
		waitFor(() -> explorer.unitTable.getRowCount() == 4 && "4 Object(s)".equals(explorer.statusLabel.getText()));
	}

	@Test
	@Order(3)
	void searchAndTypeAhead() throws Exception
	{
		view(2);
		edt(() -> explorer.searchField.setText("WEB"));
		assertTrue(onEdt(() -> explorer.searchButton.isEnabled()));
		click(explorer.searchButton);
		waitFor(() -> names().equals("web01,web02"));
		edt(() -> explorer.searchField.setText(""));
		assertFalse(onEdt(() -> explorer.searchButton.isEnabled()));

		selectNode("Windows"); // another node ends the search
		selectNode("All Servers");
		waitFor(() -> explorer.unitTable.getRowCount() == 4);
		selectUnit("db01");
		edt(() -> {
			for (char c : "ma".toCharArray())
				explorer.unitTable.dispatchEvent(new java.awt.event.KeyEvent(explorer.unitTable,
					java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_UNDEFINED, c));
		});
		waitFor(() -> "mail".equals(explorer.unitListModel.getRow(explorer.unitTable.getSelectedRow()).getName()));
	}

	@Test
	@Order(4)
	void newFolder() throws Exception
	{
		view(4);
		selectNode("Folders");
		menu("Edit", "New Folder...");
		JDialogNewFolder dialog = window(JDialogNewFolder.class);
		click(dialog.okButton); // an empty name is refused
		assertEquals("The folder name cannot be empty.", message());
		waitFor(() -> !dialog.isShowing());
		assertEquals(2, (int) onEdt(() -> explorer.groupTree.getRowCount()));

		menu("Edit", "New Folder...");
		JDialogNewFolder second = window(JDialogNewFolder.class);
		edt(() -> second.nameField.setText("Production"));
		click(second.okButton);
		waitFor(() -> explorer.groupTree.getRowCount() == 3);
		assertEquals("Production", onEdt(() -> explorer.groupTree.getPathForRow(2).getLastPathComponent().toString()));
	}

	@Test
	@Order(5)
	void renameUnitAndTreeNode() throws Exception
	{
		view(2);
		selectUnit("mail");
		menu("Edit", "Rename...");
		JDialogRename dialog = window(JDialogRename.class);
		edt(() -> dialog.nameField.setText("web01"));
		click(dialog.okButton); // a name in use is refused
		assertTrue(message().length() > 0);
		edt(() -> dialog.nameField.setText("mail2"));
		click(dialog.okButton);
		waitFor(() -> names().contains("mail2"));
		assertEquals("mail2", ServersDb.getServerName(ServersDb.getServerId("mail2")));

		selectNode("Windows");
		menu("Edit", "Rename...");
		JDialogRename nodeDialog = window(JDialogRename.class);
		edt(() -> nodeDialog.nameField.setText("Win"));
		synchronized (explorer.getGroupTreeLock()) // the tree is busy a moment as OK is pressed
		{
			click(nodeDialog.okButton);
			Thread.sleep(500);
		}
		waitFor(() -> explorer.getSelectedNodeInfo() != null && "Win".equals(explorer.getSelectedNodeInfo().getName()) && names().equals("db01,mail2"));
		selectNode("Linux"); // the tree still filters the list
		waitFor(() -> names().equals("web01,web02"));
	}

	@Test
	@Order(6)
	void deleteFromListAndTree() throws Exception
	{
		view(2);
		selectNode("All Servers");
		selectUnit("db01");
		menu("Edit", "Delete");
		JDialogDeleteUnitsWarning warning = window(JDialogDeleteUnitsWarning.class);
		click(warning.noButton);
		waitFor(() -> !warning.isShowing());
		assertTrue(names().contains("db01"));
		selectUnit("db01");
		menu("Edit", "Delete");
		click(window(JDialogDeleteUnitsWarning.class).yesButton);
		waitFor(() -> !names().contains("db01"));

		selectNode("Win");
		menu("Edit", "Delete");
		confirm(JOptionPane.YES_OPTION);
		waitFor(() -> explorer.groupTree.getRowCount() == 3 && "".equals(ServersDb.getServerInfo(ServersDb.getServerId("mail2")).getType()));
	}

	@Test
	@Order(7)
	void properties() throws Exception
	{
		view(2);
		selectNode("All Servers");
		selectUnit("web01");
		menu("Edit", "Properties...");
		com.valtarex.lib.gui.propsheet.JDialogPropertySheet sheet = window(com.valtarex.lib.gui.propsheet.JDialogPropertySheet.class);
		javax.swing.JTabbedPane tabs = find(sheet.getContentPane(), javax.swing.JTabbedPane.class);
		assertEquals("General", tabs.getTitleAt(0));
		assertEquals("Information", tabs.getTitleAt(2));
		assertEquals("Connections", tabs.getTitleAt(3));
		assertSame(explorer, sheet.getValue("Parent Frame"));
		edt(() -> sheet.dispose());
	}

	@Test
	@Order(8)
	void assignToByMenuAndDragAndDrop() throws Exception
	{
		view(4);
		selectNode("All Units");
		selectUnit("mail2");
		menu("Edit", "Assign To...");
		JDialogAssignTo dialog = window(JDialogAssignTo.class);
		assertEquals(2, (int) onEdt(() -> dialog.categoryComboBox.getSelectedIndex()));
		edt(() -> dialog.tree.setSelectionRow(0)); // Production
		click(dialog.okButton);
		waitFor(() -> !dialog.isShowing());
		selectNode("Production");
		waitFor(() -> names().equals("mail2"));

		// the same folder again is refused
		selectUnit("mail2");
		menu("Edit", "Assign To...");
		JDialogAssignTo again = window(JDialogAssignTo.class);
		edt(() -> again.tree.setSelectionRow(0));
		click(again.okButton);
		assertTrue(message().contains("already contains"));
		click(again.cancelButton);

		// drag web01 from All Units onto the Production folder
		selectNode("All Units");
		waitFor(() -> explorer.unitTable.getRowCount() == 3);
		int row = onEdt(() -> { for (int i = 0; i < explorer.unitListModel.getRowCount(); i++)
			if (explorer.unitListModel.getRow(i).getName().equals("web01")) return i; return -1; });
		java.awt.Rectangle cell = onEdt(() -> explorer.unitTable.getCellRect(row, 0, true));
		java.awt.Point from = onEdt(() -> explorer.unitTable.getLocationOnScreen());
		java.awt.Rectangle node = onEdt(() -> explorer.groupTree.getRowBounds(2));
		java.awt.Point to = onEdt(() -> explorer.groupTree.getLocationOnScreen());
		edt(() -> explorer.unitTable.setRowSelectionInterval(row, row));
		java.awt.Robot robot = new java.awt.Robot();
		robot.setAutoDelay(40);
		robot.mouseMove(from.x + cell.x + 10, from.y + cell.y + cell.height / 2);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++)
			robot.mouseMove(from.x + cell.x + 10 + ((to.x + node.x + 20) - (from.x + cell.x + 10)) * i / 10,
				from.y + cell.y + cell.height / 2 + ((to.y + node.y + node.height / 2) - (from.y + cell.y + cell.height / 2)) * i / 10);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> com.valtarex.avworks.services.CustomFoldersDb.isServerMapDefined(1, ServersDb.getServerId("web01")));
	}

	@Test
	@Order(9)
	void optionsChangeACustomFieldLabel() throws Exception
	{
		menu("Tools", "Options...");
		com.valtarex.lib.gui.propsheet.JDialogPropertySheet sheet = window(com.valtarex.lib.gui.propsheet.JDialogPropertySheet.class);
		JPanelOptionsGeneral general = find(sheet.getContentPane(), JPanelOptionsGeneral.class);
		edt(() -> general.customFieldTable.setRowSelectionInterval(0, 0));
		click(general.modifyButton);
		JDialogModifyCustomField modify = window(JDialogModifyCustomField.class);
		edt(() -> modify.singularField.setText(" "));
		click(modify.okButton); // an empty label is refused
		assertEquals("The label cannot be empty.", message());
		edt(() -> { modify.singularField.setText("Campus"); modify.pluralField.setText("Campuses"); });
		click(modify.okButton);
		waitFor(() -> !modify.isShowing());
		click(button(sheet.getContentPane(), "OK"));
		waitFor(() -> "Campus".equals(explorer.getActualVisibleLabelCustomField(0, true))
			&& "Campuses".equals(explorer.actionViewGroupCustomField1.getValue(javax.swing.Action.NAME)));
		assertEquals("Campus", com.valtarex.avworks.services.CustomFieldLabelsDb.getSingular(1));
	}

	@Test
	@Order(10)
	void optionsResetCachedCredentials() throws Exception
	{
		// web01 caches its own credentials (Default on its General tab); a login is cached
		view(2);
		selectNode("All Servers");
		selectUnit("web01");
		menu("Edit", "Properties...");
		JDialogPropertySheet unitSheet = window(JDialogPropertySheet.class);
		JPanelPropertiesGeneralTab tab = find(unitSheet.getContentPane(), JPanelPropertiesGeneralTab.class);
		click(tab.useGlobalCacheCheckBox);
		click(tab.defaultCacheCheckBox);
		click(button(unitSheet.getContentPane(), "OK"));
		waitFor(() -> !unitSheet.isShowing());
		CachedCredentials.getCredentials().setUsernamePassword("Admin", "secret");

		// Reset puts every unit back on the global option
		menu("Tools", "Options...");
		JDialogPropertySheet sheet = window(JDialogPropertySheet.class);
		click(button(sheet.getContentPane(), "Reset"));
		click(window(JDialogResetCacheWarning.class).yesButton);

		// turning caching off clears the cached login on OK
		click(find(sheet.getContentPane(), JPanelOptionsGeneral.class).cacheCredentialsCheckBox);
		click(button(sheet.getContentPane(), "OK"));
		waitFor(() -> !sheet.isShowing() && CachedCredentials.getUsername().isEmpty());
		assertFalse(OptionsDb.getBooleanValue("CREDENTIALS_CACHED"));

		// the still selected web01 shows the global option
		menu("Edit", "Properties...");
		JDialogPropertySheet again = window(JDialogPropertySheet.class);
		assertTrue(onEdt(() -> find(again.getContentPane(), JPanelPropertiesGeneralTab.class).useGlobalCacheCheckBox.isSelected()));
		edt(() -> again.dispose());
	}

	@Test
	@Order(11)
	void licenseManagerKeepsItsCheck() throws Exception
	{
		menu("Tools", "License Manager...");
		JDialogLicenseManager manager = window(JDialogLicenseManager.class);
		click(manager.addButton);
		JDialogAddLicense add = window(JDialogAddLicense.class);
		edt(() -> { add.productCodeField.setText("1.1.1"); add.keyField.setText("0123456789"); });
		click(add.okButton);
		assertEquals("The key code does not match the product code.", message());
		assertTrue(add.isShowing());
		click(add.cancelButton);
		click(manager.closeButton);
		waitFor(() -> !manager.isShowing());
	}

	@Test
	@Order(12)
	void databaseSaveExportAndLoad() throws Exception
	{
		File zip = new File(home, "saved.zip");
		File csv = new File(home, "units.csv");
		menu("File", "Database", "Save...");
		chooseFile(zip);
		assertEquals("The database has been successfully saved.", message());
		waitFor(() -> zip.length() > 0);
		// Save starts the database again only once its message is closed; until then a request is refused
		waitFor(() -> { try { return AVWorksService.getConnection() != null; } catch (com.valtarex.lib.exceptions.ExceptionRequestFailed e) { return false; } });

		// a name with the delimiter in it (added after the save, so the load below drops it)
		addServer("web, 01", "Linux", "Boston", "IT");
		menu("File", "Database", "Export...");
		chooseFile(csv);
		assertEquals("The database has been successfully exported.", message());
		String exported = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
		assertTrue(exported.contains("web01") && exported.contains("Linux"), exported);
		String plain = null, comma = null;
		for (String line : exported.split("\r?\n"))
		{
			if (line.contains(",web01,"))
				plain = line;
			if (line.contains("web, 01"))
				comma = line;
		}
		// the name is one quoted field, and the row has as many fields as any other server's
		assertTrue(comma != null && comma.contains(",\"web, 01\","), exported);
		String field = ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"; // a comma outside quotes
		assertEquals(plain.split(field, -1).length, comma.split(field, -1).length, exported);

		view(2);
		addServer("temp", "Linux", "", "");
		waitFor(() -> names().contains("temp"));
		menu("File", "Database", "Load...");
		chooseFile(zip);
		assertEquals("The database has been successfully loaded.", message());
		waitFor(() -> explorer.menuBar.getMenu(0).isEnabled() && explorer.viewType == 1);
		view(2);
		waitFor(() -> names().equals("mail2,web01,web02"));
		selectUnit("web01"); // the window takes the mouse again
	}

	@Test
	@Order(13)
	void wizardsOpenUpToTheNmms() throws Exception
	{
		// discover: the address range page offers this machine's address; the test sends nothing
		// past loopback, so it stops at the page's refusals
		menu("Tools", "Discover...");
		com.valtarex.lib.gui.wizards.JDialogWizard discover = window(com.valtarex.lib.gui.wizards.JDialogWizard.class);
		click(button(discover.getContentPane(), "Next >"));
		JPanelDiscoverWizardAddressRange range = find(discover.getContentPane(), JPanelDiscoverWizardAddressRange.class);
		waitFor(() -> range.isShowing() && range.fromField.getText().length() > 0);
		edt(() -> { range.fromField.setText("192.0.2.2"); range.toField.setText("192.0.2.1"); });
		click(button(discover.getContentPane(), "Next >")); // a range that runs backwards is refused
		assertEquals("The To Address must not be lower than the From Address.", message());
		edt(() -> { range.fromField.setText("127.0.0.1"); range.toField.setText("127.0.0.1"); });
		click(button(discover.getContentPane(), "Next >"));
		assertEquals("The Address field must not be the loopback address.", message());
		edt(() -> discover.dispose());

		// new appliance: the product page lists the vendors of the installed products, whose NMM
		// wizard it starts; without installed products it says so
		menu("Tools", "New Appliance...");
		com.valtarex.lib.gui.wizards.JDialogWizard added = window(com.valtarex.lib.gui.wizards.JDialogWizard.class);
		click(button(added.getContentPane(), "Next >"));
		JPanelNewWizardProductSel products = find(added.getContentPane(), JPanelNewWizardProductSel.class);
		if (com.valtarex.avworks.services.ProductsDb.getCount() == 0)
			assertEquals("Unable to retrieve the list of vendors.", message());
		else
			waitFor(() -> products.vendorList.getModel().getSize() > 0);
		// closes the wizard and any NMM wizard it handed over to
		edt(() -> { for (Window w : Window.getWindows()) if (w instanceof JDialog) w.dispose(); });

		// migrate: the appliances to migrate
		menu("Tools", "Migrate...");
		com.valtarex.lib.gui.wizards.JDialogWizard migrate = window(com.valtarex.lib.gui.wizards.JDialogWizard.class);
		click(button(migrate.getContentPane(), "Next >"));
		JPanelMigrateWizardSelectAppliances select = find(migrate.getContentPane(), JPanelMigrateWizardSelectAppliances.class);
		waitFor(() -> select.isShowing());
		edt(() -> migrate.dispose());
	}

	@Test
	@Order(14)
	void discoverAddsTheStandInAppliance() throws Exception
	{
		// the wizard refuses loopback: the stand-in DS appliance runs as its README step runs it, in
		// a network namespace of its own
		com.valtarex.avworks.nmm.NmmTesting.StandIn appliance = new com.valtarex.avworks.nmm.NmmTesting.StandIn();
		final String own = appliance.address;
		File values = new File(home, "dsr.properties");
		Files.write(values.toPath(), (new String(Files.readAllBytes(new File("stubs/src/main/resources/com/valtarex/stubs/appliance/appliance-example.properties").toPath()), "UTF-8")
			.replace("web01", "rack-a").replace("db01", "rack-b") // its servers, which Delete takes with it
			+ "valtarex.ds.dsManagement.dsServer.dsLanIPAddress.0 = " + own + "\nappliance.keystore = " + new SelfSignedKey("appliance").file.getPath()
			+ "\nappliance.keystore.password = " + SelfSignedKey.PASSWORD + "\n").getBytes("UTF-8"));
		try
		{
			appliance.start(values);
			menu("Tools", "Discover...");
			com.valtarex.lib.gui.wizards.JDialogWizard discover = window(com.valtarex.lib.gui.wizards.JDialogWizard.class);
			click(button(discover.getContentPane(), "Next >"));
			JPanelDiscoverWizardAddressRange range = find(discover.getContentPane(), JPanelDiscoverWizardAddressRange.class);
			waitFor(() -> range.isShowing() && range.fromField.getText().length() > 0); // this side's address
			edt(() -> { range.fromField.setText(own); range.toField.setText(own); });
			click(button(discover.getContentPane(), "Next >")); // searches the range through the NMMs
			JPanelDiscoverWizardSelectAppliances select = find(discover.getContentPane(), JPanelDiscoverWizardSelectAppliances.class);
			waitFor(() -> select.isShowing() && select.availableList.getModel().getSize() == 1 && select.availableList.getSelectedIndex() == 0);
			String[] shown = new String[1]; // what the list shows of the found appliance
			edt(() -> shown[0] = ((javax.swing.JLabel)select.availableList.getCellRenderer().getListCellRendererComponent(select.availableList, select.availableList.getModel().getElementAt(0), 0, false, false)).getText());
			assertEquals("dsr-lab", shown[0]);
			// Back to the range page, whose Next and Cancel work again; a second search lists it once
			click(button(discover.getContentPane(), "< Back"));
			waitFor(() -> range.isShowing() && button(discover.getContentPane(), "Next >").isEnabled() && button(discover.getContentPane(), "Cancel").isEnabled());
			click(button(discover.getContentPane(), "Next >"));
			waitFor(() -> select.isShowing() && select.availableList.getSelectedIndex() == 0);
			assertEquals(1, (int) onEdt(() -> select.availableList.getModel().getSize()));
			click(select.addButton);
			waitFor(() -> select.selectedList.getModel().getSize() == 1);
			click(button(discover.getContentPane(), "Next >")); // the NMM adds it
			waitFor(() -> button(discover.getContentPane(), "Finish") != null && button(discover.getContentPane(), "Finish").isShowing());
			click(button(discover.getContentPane(), "Finish"));
			view(2);
			waitFor(() -> names().equals("mail2,rack-a,rack-b,web01,web02") && !discover.isShowing());
			view(1);
			waitFor(() -> names().equals("dsr-lab"));

			// its action opens the NMM's management panel, once the user has logged in at the prompt;
			// Delete hands the appliance to the NMM
			selectUnit("dsr-lab");
			menu("Actions", "Manage Appliance");
			waitFor(() -> com.valtarex.avworks.nmm.NmmTesting.answerLogin("Admin", "secret"));
			javax.swing.JFrame panel = window(javax.swing.JFrame.class, "dsr-lab - Appliance Management Panel");
			click(button(panel.getContentPane(), "Cancel"));
			waitFor(() -> !panel.isShowing());
			// a server's video action opens the viewer, logged in with what the user typed
			view(2);
			selectUnit("rack-a");
			menu("Actions", "Connect Video");
			com.valtarex.video.JFrameViewer viewer = window(com.valtarex.video.JFrameViewer.class);
			assertTrue(viewer.getTitle().contains("rack-a"), viewer.getTitle());
			edt(() -> viewer.dispose());
			view(1);
			selectUnit("dsr-lab");
			menu("Edit", "Delete");
			click(window(JDialogDeleteUnitsWarning.class).yesButton);
			waitFor(() -> names().isEmpty());
			assertFalse(com.valtarex.avworks.services.AppliancesDb.isAddressDefined(own));
		}
		finally
		{
			appliance.stop();
		}
	}

	@Test
	@Order(15)
	void productUpdateOpensTheBrandedAddress() throws Exception
	{
		// the page the branding names goes to the browser the options name
		File urls = new File(home, "urls.txt"), browser = new File(home, "browser.sh");
		Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" >> " + urls + "\n").getBytes("UTF-8"));
		browser.setExecutable(true);
		OptionsDb.setValue("BROWSER_USE_DEFAULT", false);
		OptionsDb.setValue("BROWSER_APPLICATION", browser.getPath());
		menu("Tools", "Product Update");
		waitFor(() -> urls.exists() && new String(Files.readAllBytes(urls.toPath()), "UTF-8").equals("http://www.vendor.example/product-upgrades/AVWorks/\n"));
	}

	@Test
	@Order(16)
	void startsAgainOnTheFolderItLeft() throws Exception
	{
		edt(() -> explorer.dispose());
		AVWorksEventBroadcaster.removeListener(explorer.getEventListener());
		AVWorksService.shutdown();
		JFrameExplorer.main(new String[0]);
		assertNotSame(explorer, JFrameExplorer.getMainFrame());
		explorer = JFrameExplorer.getMainFrame();
		waitFor(() -> explorer.isShowing() && explorer.groupTree.getRowCount() == 2 && explorer.getSelectedNodeInfo() != null);
		view(2);
		waitFor(() -> names().equals("mail2,web01,web02") && "Campus".equals(explorer.getActualVisibleLabelCustomField(0, true)));
	}

	@Test
	@Order(17)
	void exitClosesWindowAndServices() throws Exception
	{
		final int[] status = { -1 };
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(java.security.Permission p) { }
			public void checkExit(int code) { status[0] = code; throw new SecurityException("exit " + code); }
		});
		try
		{
			menu("File", "Exit");
			waitFor(() -> status[0] == 0 && !explorer.isDisplayable());
			assertThrows(com.valtarex.lib.exceptions.ExceptionRequestFailed.class, () -> AVWorksService.getConnection());
		}
		finally
		{
			System.setSecurityManager(null);
		}
	}
}
