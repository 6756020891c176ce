package com.valtarex.avworks.nmm.avr;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.avworks.nmm.NmmTesting;
import com.valtarex.avworks.nmm.common.AbstractNmmInterface;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.nmm.common.PanelTreePathPair;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.socket.SelfSignedKey;
import com.valtarex.stubs.appliance.AidpResponder;
import com.valtarex.stubs.appliance.Appliance;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The AVR NMM as the Explorer loads it (NMMs and products installed from the shipped data files,
 * NmmDb.loadNmms) against stand-in DS appliances in network namespaces of their own (NmmTesting.StandIn),
 * as the user is asked to log in: discovery, the add and resync
 * wizards, the management panel's settings pages, status and tools, delete, the video action.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AvrNmmInterfaceTest
{
	static final String DS = "valtarex.ds.dsManagement.";
	static Path home;
	static SelfSignedKey key;
	/** The stand-in DS appliance in a network namespace of its own, and its address. */
	static NmmTesting.StandIn dsr;
	static String DSR;
	/** The address the add wizard gave the new appliance. */
	static String fresh;
	static InterfaceAVWorksNMM nmm;
	static List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/** The button the answering thread presses in messages; null for the first (Yes / OK). */
	static volatile String answer = null;
	/** How often the program asked the user to log in. */
	static volatile int logins = 0;
	static AmpControllerAvr amp;

	@BeforeAll
	static void start() throws Exception
	{
		home = Files.createTempDirectory("avr");
		System.setProperty("user.home", home.toString());
		key = new SelfSignedKey("appliance");
		// and a third RIP, on input port 2 with no server, that reports a cascade switch
		StringBuilder rip3 = new StringBuilder();
		for (String line : Files.readAllLines(Paths.get("stubs/src/main/resources/com/valtarex/stubs/appliance/appliance-example.properties")))
			if (line.startsWith(DS + "dsPort.dsPortRipTable.") && line.contains(".2 ="))
				rip3.append(line.replace(".2 =", ".3 =").replace("000002", "000003").replace("db01", "")).append('\n');
		String table = DS + "dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTable";
		dsr = standIn(rip3 + table + "InputPort.3 = 2\n" + table + "SwitchDetected.3 = 2\n");
		DSR = dsr.address;
		NmmTesting.loadNmms(new javax.swing.JFrame("AVWorks")); // the Explorer's window
		nmm = NmmDb.getNmm(1);
		answerMessages();
	}

	@AfterAll
	static void stop() throws Exception
	{
		if (amp != null)
			amp.closeAmp();
		dsr.stop();
		NmmTesting.shutdown();
	}

	/**
	 * A stand-in DS appliance from the shipped example values and the extra lines, run in a
	 * network namespace of its own, at its address there.
	 */
	static NmmTesting.StandIn standIn(String extra) throws Exception
	{
		NmmTesting.StandIn appliance = new NmmTesting.StandIn();
		Path values = Files.createTempFile(home, "dsr", ".properties");
		Files.write(values, (new String(Files.readAllBytes(Paths.get("stubs/src/main/resources/com/valtarex/stubs/appliance/appliance-example.properties")), "UTF-8")
			+ "appliance.keystore = " + key.file.getPath() + "\nappliance.keystore.password = " + SelfSignedKey.PASSWORD + "\n"
			+ DS + "dsServer.dsLanIPAddress.0 = " + appliance.address + "\n" + extra).getBytes("UTF-8"));
		appliance.start(values.toFile());
		return appliance;
	}

	/**
	 * Answers every message and confirmation with its first button (Yes / OK), noting its text,
	 * and the login prompt as the appliance's administrator.
	 */
	static void answerMessages()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				while (true)
				{
					try
					{
						Thread.sleep(200);
						SwingUtilities.invokeAndWait(new Runnable()
						{
							public void run()
							{
								try
								{
									if (NmmTesting.answerLogin("Admin", "secret"))
										logins++;
								}
								catch (Exception e)
								{
									throw new RuntimeException(e);
								}
								for (Window w : Window.getWindows())
								{
									JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class, null) : null;
									if (pane != null)
									{
										messages.add(String.valueOf(pane.getMessage()));
										AbstractButton b = (answer == null) ? null : find(pane, AbstractButton.class, answer);
										(b != null ? b : find(pane, AbstractButton.class, null)).doClick();
									}
								}
							}
						});
					}
					catch (Exception e)
					{
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** The first showing component of the class (with the text, if given) in the container. */
	static <T extends Component> T find(Container c, Class<T> cls, String text)
	{
		for (Component k : c.getComponents())
		{
			if (cls.isInstance(k) && k.isShowing() && (text == null
				|| (k instanceof AbstractButton && ((AbstractButton)k).getText().startsWith(text))))
				return cls.cast(k);
			if (k instanceof Container)
			{
				T found = find((Container)k, cls, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static <T> T edt(final Callable<T> c) throws Exception
	{
		final Object[] r = new Object[1];
		final Exception[] x = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					r[0] = c.call();
				}
				catch (Exception e)
				{
					x[0] = e;
				}
			}
		});
		if (x[0] != null)
			throw x[0];
		@SuppressWarnings("unchecked") T t = (T)r[0];
		return t;
	}

	/** Waits for a showing window of the class. */
	static <T extends Window> T await(Class<T> cls) throws Exception
	{
		for (int n = 0; n < 300; n++)
		{
			for (Window w : Window.getWindows())
				if (cls.isInstance(w) && w.isShowing())
					return cls.cast(w);
			Thread.sleep(100);
		}
		throw new AssertionError("no " + cls.getSimpleName() + " messages " + messages);
	}

	/** Waits until the container shows a button with the text, then clicks it. */
	static void click(final Container c, final String text) throws Exception
	{
		for (int n = 0; n < 300; n++)
		{
			AbstractButton b = edt(() -> find(c, AbstractButton.class, text));
			if (b != null && b.isEnabled())
			{
				SwingUtilities.invokeLater(() -> b.doClick()); // it may open a modal dialog
				edt(() -> null);
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no button " + text + " in " + texts(c) + " messages " + messages);
	}

	/** Waits until the wizard shows the page. */
	static void awaitPage(JDialogWizard w, int id) throws Exception
	{
		java.lang.reflect.Field current = JDialogWizard.class.getDeclaredField("currentPageID");
		current.setAccessible(true);
		for (int n = 0; n < 300 && current.getInt(w) != id; n++)
			Thread.sleep(100);
		assertEquals(id, current.getInt(w), texts(w) + messages);
		edt(() -> null); // the page's own updates are done
	}

	/** Types into the n-th showing text field of the container. */
	static void type(Container c, int n, String text) throws Exception
	{
		edt(() -> {
			List<JTextComponent> fields = new ArrayList<JTextComponent>();
			collect(c, fields);
			fields.get(n).setText(text);
			return null;
		});
	}

	static String texts(Container c)
	{
		StringBuilder sb = new StringBuilder();
		for (Component k : c.getComponents())
		{
			if (!k.isShowing())
				continue;
			if (k instanceof javax.swing.JLabel)
				sb.append(((javax.swing.JLabel)k).getText()).append(" | ");
			else if (k instanceof JTextComponent && !((JTextComponent)k).isEditable())
				sb.append(((JTextComponent)k).getText()).append(" | ");
			else if (k instanceof AbstractButton)
				sb.append("[").append(((AbstractButton)k).getText()).append(k.isEnabled() ? "" : " off").append("] ");
			else if (k instanceof Container)
				sb.append(texts((Container)k));
		}
		return sb.toString();
	}

	static void collect(Container c, List<JTextComponent> fields)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof JTextComponent && k.isShowing() && ((JTextComponent)k).isEditable())
				fields.add((JTextComponent)k);
			else if (k instanceof Container)
				collect((Container)k, fields);
		}
	}

	/** The value of a DS object once the appliance has acted on the last request (within 3 s). */
	static String value(NmmTesting.StandIn a, String name, String expected) throws Exception
	{
		for (int n = 0; n < 30 && !java.util.Objects.equals(expected, a.getValue(DS + name)); n++)
			Thread.sleep(100);
		return a.getValue(DS + name);
	}

	static String value(NmmTesting.StandIn a, String name) throws Exception
	{
		return a.getValue(DS + name);
	}

	static ApplianceInfo stored(String address) throws Exception
	{
		for (ApplianceInfo a : AppliancesDb.getAllAppliances("WHERE AMP=1"))
			if (a.getAddress().equals(address))
				return a;
		return null;
	}

	static Thread runWizard(final Callable<?> show)
	{
		Thread t = new Thread(() -> {
			try
			{
				show.call();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		t.start();
		return t;
	}

	@Test
	@Order(1)
	void discoversOverAsmpThenAidp() throws Exception
	{
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("SnmpCommunity", "public");
		ApplianceInfo found = nmm.discover(new IpAddress(DSR), user);
		assertEquals("dsr-lab", found.getName());
		assertEquals(30, found.getProductID());
		assertEquals(1, found.getNmmID());

		// an appliance answering AIDP only (no ASMP): found through AIDP
		Path values = Files.createTempFile(home, "aidp", ".properties");
		Files.write(values, ("appliance.model = 57\nmib-2.system.sysName.0 = aidp-only\n"
			+ "mib-2.interfaces.ifTable.ifEntry.ifPhysAddress.1 = 00:e0:86:09:09:09\n" + DS + "dsServer.dsLanIPAddress.0 = 127.0.0.29\n"
			+ DS + "dsServer.dsLanSubnetMask.0 = 255.0.0.0\n" + DS + "dsServer.dsLanGateway.0 = 0.0.0.0\n").getBytes("UTF-8"));
		AidpResponder aidp = new AidpResponder(new Appliance(values.toFile()), InetAddress.getByName("127.0.0.29"), 3211);
		try
		{
			found = nmm.discover(new IpAddress("127.0.0.29"), user);
			assertEquals("aidp-only", found.getName());
			assertEquals(30, found.getProductID());
		}
		finally
		{
			aidp.close();
		}
		// nothing at the address
		assertThrows(ExceptionNoValue.class, () -> nmm.discover(new IpAddress("127.0.0.30"), user));
	}

	@Test
	@Order(2)
	void addWizardForConfiguredAndNewAppliances() throws Exception
	{
		// an appliance that has its address
		Thread t = runWizard(() -> AvrAddApplianceWizard.showWizard(null, 30));
		JDialogWizard w = await(JDialogWizard.class);
		awaitPage(w, 2);
		edt(() -> { find(w, JRadioButton.class, "Yes").doClick(); return null; });
		click(w, "Next");
		awaitPage(w, 8);
		type(w, 0, "999.1.1");
		click(w, "Next"); // not an address: the page stays
		for (int n = 0; n < 50 && messages.isEmpty(); n++)
			Thread.sleep(100);
		type(w, 0, DSR);
		click(w, "Next");
		awaitPage(w, 11);
		assertTrue(edt(() -> texts(w)).contains("Name: | dsr-lab | "), texts(w));
		click(w, "Next"); // found; the cascade switch detected is left unassigned: added
		awaitPage(w, 12);
		click(w, "Next");
		awaitPage(w, 13);
		click(w, "Finish");
		t.join(10000);
		assertFalse(t.isAlive());
		ApplianceInfo added = stored(DSR);
		assertEquals("dsr-lab", added.getName());
		assertEquals(2, ServersDb.getServerList("WHERE ID>0").length);

		// a new appliance without an address: found by AIDP at its subnet's broadcast address, given its address
		String table = DS + "dsServer.dsServerTable.dsServerTableEntry.dsServerTable";
		NmmTesting.StandIn unconfigured = standIn(DS + "dsServer.dsLanIPAddress.0 = 0.0.0.0\nmib-2.system.sysName.0 = dsr-new\n"
			+ "mib-2.interfaces.ifTable.ifEntry.ifPhysAddress.1 = 00:e0:86:02:02:02\n" + table + "ServerName.1 = web11\n"
			+ table + "ServerName.2 = db11\n");
		fresh = unconfigured.address;
		try
		{
			t = runWizard(() -> AvrAddApplianceWizard.showWizard(null, 30));
			JDialogWizard w2 = await(JDialogWizard.class);
			assertNotSame(w, w2);
			awaitPage(w2, 2);
			edt(() -> { find(w2, JRadioButton.class, "No").doClick(); return null; });
			click(w2, "Next");
			awaitPage(w2, 3);
			type(w2, 0, fresh);
			type(w2, 1, "255.255.255.252");
			type(w2, 2, "0.0.0.0");
			click(w2, "Next");
			awaitPage(w2, 5);
			click(w2, "Next"); // the one new appliance found is selected
			awaitPage(w2, 7);
			click(w2, "Next"); // its address was set
			awaitPage(w2, 11);
			click(w2, "Next");
			awaitPage(w2, 13);
			click(w2, "Finish");
			t.join(10000);
			assertEquals(fresh, value(unconfigured, "dsServer.dsLanIPAddress.0"));
			assertEquals("dsr-new", stored(fresh).getName());
		}
		finally
		{
			unconfigured.stop();
		}
	}

	/** Picks the page in the panel's tree. */
	static <T extends JPanelAmpPanel> T page(Class<T> cls) throws Exception
	{
		javax.swing.JTree tree = find(amp.getMainFrame(), javax.swing.JTree.class, null);
		for (Object pair : amp.getPanelList())
		{
			JPanelAmpPanel p = ((PanelTreePathPair)pair).getAmpPanel();
			if (cls.isInstance(p))
			{
				edt(() -> { tree.setSelectionPath(((PanelTreePathPair)pair).getTreePath()); return null; });
				return cls.cast(p);
			}
		}
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	/** Presses the panel's Apply button; true once the page's changes are applied, false if refused. */
	static boolean apply(JPanelAmpPanel p) throws Exception
	{
		int shown = messages.size();
		click(amp.getMainFrame(), "Apply");
		for (int n = 0; n < 100 && edt(() -> p.isModified()) && messages.size() == shown; n++)
			Thread.sleep(100);
		return !edt(() -> p.isModified());
	}

	/** Clicks a button that opens a modal dialog, and waits for the dialog. */
	static <T extends Window> T open(AbstractButton b, Class<T> dialog) throws Exception
	{
		SwingUtilities.invokeLater(() -> b.doClick());
		return await(dialog);
	}

	@Test
	@Order(3)
	void managementPanelSettings() throws Exception
	{
		amp = new AmpControllerAvr((AbstractNmmInterface)nmm, stored(DSR).getID(), null, null);

		JPanelNetworkSettings network = page(JPanelNetworkSettings.class);
		assertEquals("198.51.100.254", edt(() -> network.gatewayField.getText()));
		edt(() -> { network.gatewayField.setText("127.0.0.250"); return null; });
		assertTrue(apply(network));
		assertEquals("127.0.0.250", value(dsr, "dsServer.dsLanGateway.0"));
		// typed again, OK: written and closed; reopened, the page reads it back
		edt(() -> { network.gatewayField.setText("127.0.0.249"); return null; });
		click(amp.getMainFrame(), "OK");
		for (int n = 0; n < 100 && edt(() -> amp.getMainFrame().isShowing()); n++)
			Thread.sleep(100);
		assertFalse(edt(() -> amp.getMainFrame().isShowing()), messages.toString());
		amp = new AmpControllerAvr((AbstractNmmInterface)nmm, stored(DSR).getID(), null, null);
		JPanelNetworkSettings reopened = page(JPanelNetworkSettings.class);
		assertEquals("127.0.0.249", edt(() -> reopened.gatewayField.getText()));

		JPanelSessionsSettings sessions = page(JPanelSessionsSettings.class);
		edt(() -> { sessions.sessionTimeoutCombo.setSelectedItem("20"); return null; });
		assertTrue(apply(sessions));
		assertEquals("20", value(dsr, "dsSession.dsSessionTimeout.0"));

		JPanelNTPSettings ntp = page(JPanelNTPSettings.class);
		edt(() -> { ntp.enableCheckBox.doClick(); ntp.primaryAddressField.setText("127.0.0.5"); return null; });
		assertFalse(apply(ntp)); // an NTP server on the loopback address is refused
		edt(() -> { ntp.primaryAddressField.setText("10.0.0.5"); ntp.updateIntervalField.setText("12"); return null; });
		assertTrue(apply(ntp));
		assertEquals("2", value(dsr, "dsNtp.dsNtpControl.0"));
		assertEquals("10.0.0.5", value(dsr, "dsNtp.dsNtpServerTable.dsNtpServerTableEntry.dsNtpServerTableAddress.1"));

		com.valtarex.avworks.nmm.avr.virtualmedia.VirtualMediaPanelController media = page(com.valtarex.avworks.nmm.avr.virtualmedia.VirtualMediaPanelController.class);
		edt(() -> { find(media, javax.swing.JCheckBox.class, "Read").doClick(); return null; });
		assertTrue(apply(media));
		assertEquals("2", value(dsr, "dsVirtualMedia.dsVirtualMediaAccessMode.0"));

		// LDAP (fields: search DN, password, base, UID mask, primary server, its port ...) turned on
		com.valtarex.avworks.nmm.avr.authentication.AvrAuthSettingsPanelController auth = page(com.valtarex.avworks.nmm.avr.authentication.AvrAuthSettingsPanelController.class);
		List<JTextComponent> ldap = new ArrayList<JTextComponent>();
		edt(() -> { collect(auth, ldap); find(auth, javax.swing.JCheckBox.class, "Use LDAP").doClick(); return null; });
		assertEquals("sAMAccountName", edt(() -> ldap.get(3).getText()));
		type(auth, 5, "ldap"); // not a port: the apply is refused with a message
		assertFalse(apply(auth));
		for (int n = 0; n < 50 && !messages.toString().contains("whole number, not \"ldap\""); n++)
			Thread.sleep(100);
		assertTrue(messages.toString().contains("whole number, not \"ldap\""), messages.toString());
		edt(() -> { ldap.get(4).setText("10.0.0.9"); ldap.get(5).setText("636"); return null; });
		assertTrue(apply(auth));
		assertEquals("10.0.0.9", value(dsr, "dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTableName.1"));
		assertEquals("1", value(dsr, "dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableOrder.2"));

		JPanelUsersSettings users = page(JPanelUsersSettings.class);
		JDialogAddUser add = open(users.addButton, JDialogAddUser.class);
		edt(() -> { add.usernameField.setText("auditor"); add.passwordField.setText("Audit123"); add.verifyPasswordField.setText("Audit123"); return null; });
		click(add, "OK");
		assertTrue(apply(users));
		assertEquals("auditor", value(dsr, "dsUser.dsUserTable.dsUserTableEntry.dsUserTableName.3", "auditor"), messages.toString());

		JPanelLocalUserSettings local = page(JPanelLocalUserSettings.class);
		edt(() -> { local.usernameField.setText("rescue"); local.passwordField.setText("rescue1"); local.verifyPasswordField.setText("rescue1"); return null; });
		assertFalse(apply(local)); // no capital letter
		edt(() -> { local.passwordField.setText("Rescue12"); local.verifyPasswordField.setText("Rescue12"); return null; });
		assertTrue(apply(local));
		assertEquals("rescue", value(dsr, "dsServer.dsOverrideUserName.0"));

		JPanelRipsSettings rips = page(JPanelRipsSettings.class);
		// as the keyboard dialog does; the page's updater may be replacing the value it read just then
		for (int n = 0; n < 100 && rips.languageValue == null; n++)
			Thread.sleep(100);
		final com.valtarex.avworks.nmm.common.InterfaceValueObject layout = rips.languageValue;
		rips.languageLocked = true;
		for (int n = 0; n < 5 && !"3".equals(value(dsr, "dsPort.dsRipKeyboardLanguage.0")); n++)
		{
			edt(() -> { layout.setValue(new Integer(3)); rips.languageValue = layout; rips.layoutModified = true; rips.setIsModified(true); return null; });
			apply(rips); // refused when the updater emptied the value meanwhile: set again
		}
		assertEquals("3", value(dsr, "dsPort.dsRipKeyboardLanguage.0"));

		JPanelSnmpSettings snmp = page(JPanelSnmpSettings.class);
		edt(() -> { snmp.nameField.setText("dsr-rack4"); return null; });
		assertTrue(apply(snmp));
		assertEquals("dsr-rack4", dsr.getValue("mib-2.system.sysName.0"));

		JPanelTrapsSettings traps = page(JPanelTrapsSettings.class);
		edt(() -> { traps.enableAllButton.doClick(); return null; });
		assertTrue(apply(traps));
		assertEquals("2", value(dsr, "dsSnmp.dsTrapCfgTable.dsTrapCfgTableEntry.dsTrapCfgTableControl.7"));

		JPanelSettingsServers servers = page(JPanelSettingsServers.class);
		edt(() -> { servers.serversTable.setRowSelectionInterval(0, 0); return null; });
		JDialogModifyServerName rename = open(servers.modifyButton, JDialogModifyServerName.class);
		String old = edt(() -> rename.appNameField.getText());
		edt(() -> { rename.newNameField.setText(old + "-new"); return null; });
		click(rename, "OK");
		assertTrue(apply(servers));
		assertTrue(ServersDb.getServerId(old + "-new") > 0);

		JPanelVersionsSettings versions = page(JPanelVersionsSettings.class);
		assertEquals("2.1.0.12", edt(() -> versions.tableModel.getValueAt(1, 1)));
		JPanelHardwareSettings hardware = page(JPanelHardwareSettings.class);
		assertEquals("B", edt(() -> hardware._tableModel.getValueAt(0, 1)));

		JPanelLicensedOptions licences = page(JPanelLicensedOptions.class);
		JDialogAddLicense licence = open(licences.addButton, JDialogAddLicense.class);
		edt(() -> { for (javax.swing.JTextField f : licence.keyFields) f.setText("AB12"); return null; });
		click(licence, "OK");
		// the appliance refuses every key: the option stays unlicensed
		for (int n = 0; n < 50 && !messages.toString().contains("did not accept the license key"); n++)
			Thread.sleep(100);
		assertTrue(messages.toString().contains("did not accept the license key"), messages.toString());
		click(licence, "Cancel");
		assertEquals("", value(dsr, "dsLicensedOptions.dsLicensedOptionsKey.0"));
		assertEquals("1", value(dsr, "dsLicensedOptions.dsLicensedOptionsTable.dsLicensedOptionsTableEntry.dsLicensedOptionsTableStatus.1"));

		// the switch RIP 3 reports, recorded as the resync wizard's switch page does; the page renames it
		ApplianceInfo appliance = stored(DSR);
		AvrDatabaseHelper.resyncAppliance(appliance, new AvrSwitchInfo[] { new AvrSwitchInfo(appliance.getID() + ":rack-sw", "", 8, 0,
			new String[] { "520394-000003" }) }, AvrSnmpHelper.getRipInfo(amp.getAsmpConnection()), AvrSnmpHelper.getServerInfo(amp.getAsmpConnection()));
		JPanelSettingsCascadeSwitches cascade = page(JPanelSettingsCascadeSwitches.class);
		assertEquals("3", edt(() -> cascade.assignTable.getValueAt(0, 0))); // its input port, read from the appliance
		// the RIP assigned to no switch, then back: it leaves and rejoins the switch's RIPs
		for (String choice : new String[] { "None", "rack-sw" })
			assertEquals(choice.equals("rack-sw"), (boolean)edt(() -> { cascade.assignTable.editCellAt(0, 2);
				cascade.assignComboEditor.setSelectedItem(choice); return cascade.existingSwitchesModel.getSwitch(0).isRipAttached("520394-000003"); }));
		edt(() -> { cascade.existingTable.setRowSelectionInterval(0, 0); return null; });
		JDialogCascadeSwitch sw = open(cascade.modifyButton, JDialogCascadeSwitch.class);
		edt(() -> { sw.nameField.setText(" "); sw.okButton.doClick(); return null; }); // no name: refused
		assertTrue(messages.toString().contains("Enter a name of 1 to 32 characters"), messages.toString());
		edt(() -> { sw.nameField.setText("rack-sw2"); return null; });
		click(sw, "OK");
		assertTrue(apply(cascade));
		assertTrue(AppliancesDb.isNameDefined(appliance.getID() + ":rack-sw2"), messages.toString());
	}

	/** Runs a tool action of the tools page (it opens a modal dialog) on its own thread. */
	static Thread tool(Runnable action)
	{
		Thread t = new Thread(action);
		t.start();
		return t;
	}

	/** Reads or writes a configuration or user file through the file dialog. */
	static void fileTool(Runnable action, String path, boolean read) throws Exception
	{
		Thread t = tool(action);
		JDialogFileSelection files = await(JDialogFileSelection.class);
		edt(() -> { files.fileNameField.setText(path); return null; });
		click(files, read ? "Read" : "Write");
		com.valtarex.lib.gui.dialogs.JDialogPassword password = await(com.valtarex.lib.gui.dialogs.JDialogPassword.class);
		edt(() -> {
			List<JTextComponent> fields = new ArrayList<JTextComponent>();
			collect(password, fields);
			for (JTextComponent f : fields)
				f.setText("Secret12");
			return null; });
		click(password, "OK");
		t.join(30000);
		assertFalse(t.isAlive(), messages.toString());
	}

	@Test
	@Order(4)
	void statusShowsAndEndsSessions() throws Exception
	{
		// the status tab of the management window
		javax.swing.JTabbedPane tabs = find(amp.getMainFrame(), javax.swing.JTabbedPane.class, null);
		JPanelStatusAvr status = edt(() -> {
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (tabs.getComponentAt(i) instanceof JPanelStatusAvr)
					tabs.setSelectedIndex(i);
			return (JPanelStatusAvr)tabs.getSelectedComponent(); });
		for (int n = 0; n < 150 && edt(() -> status.sessionTable.getRowCount()) == 0; n++)
			Thread.sleep(100);
		String session = "dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTable";
		assertEquals(value(dsr, session + "UserName.1"), cell(status, "JPanelStatusAvr_User"));
		assertEquals(value(dsr, session + "RemoteIPAddress.1"), cell(status, "JPanelStatusAvr_Client_Address"));
		assertTrue(cell(status, "JPanelStatusAvr_Connected_To").startsWith(value(dsr, session + "ServerName.1")));
		edt(() -> { status.sessionTable.setRowSelectionInterval(0, 0); return null; });
		click(status, "Disconnect");
		assertNull(value(dsr, "dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableUserName.1", null), messages.toString());
		edt(() -> { tabs.setSelectedIndex(0); return null; });
	}

	/** The first row's text in the status table's column whose header is the bundle's text. */
	static String cell(JPanelStatusAvr status, String header) throws Exception
	{
		String name = ResourceBundle.getBundle("com.valtarex.avworks.nmm.avr.Res").getString(header);
		return edt(() -> {
			for (int c = 0; c < status.sessionTable.getColumnCount(); c++)
				if (status.sessionTable.getColumnName(c).equals(name))
					return String.valueOf(status.sessionTable.getValueAt(0, c));
			throw new AssertionError("no column " + name); });
	}

	@Test
	@Order(5)
	void toolsFilesFirmwareAndCertificate() throws Exception
	{
		// the configuration read to a file, changed on the appliance, written back
		File config = home.resolve("dsr-config.cfg").toFile();
		fileTool(() -> amp.readConfigFileAction(null), config.getPath(), true);
		assertTrue(config.length() > 0, messages.toString());
		dsr.setValue(DS + "dsSession.dsSessionTimeout.0", "45");
		fileTool(() -> amp.writeConfigFileAction(null), config.getPath(), false);
		assertEquals("20", value(dsr, "dsSession.dsSessionTimeout.0", "20"), messages.toString());
		// the user database read to a file
		File users = home.resolve("dsr-users.udf").toFile();
		fileTool(() -> amp.readUserDatabaseAction(null), users.getPath(), true);
		assertTrue(users.length() > 0);

		// appliance firmware sent over ASMP (a header of the product's family), no reboot now
		byte[] image = new byte[1024];
		System.arraycopy("3.1.0.7".getBytes("US-ASCII"), 0, image, 0x78, 7);
		image[0x9B] = (byte)0xA0; // the extension record follows the header
		image[0x9F] = 0x16;
		image[0xA1] = 1; // record type 1: OEM code 2, then family code 25
		image[0xA3] = 2;
		image[0xA5] = 2;
		image[0xAB] = 25;
		File firmware = home.resolve("dsr.fl").toFile();
		Files.write(firmware.toPath(), image);
		answer = "No";
		tool(() -> amp.upgradeApplianceFirmwareAction(null));
		JDialogUpgradeApplianceFirmware upgrade = await(JDialogUpgradeApplianceFirmware.class);
		edt(() -> { upgrade.asmpFilenameField.setText(home.resolve("missing.fl").toString()); return null; });
		click(upgrade, "Upgrade"); // no such file: refused
		for (int n = 0; n < 50 && !messages.toString().contains("was not found"); n++)
			Thread.sleep(100);
		edt(() -> { upgrade.asmpFilenameField.setText(firmware.getPath()); return null; });
		click(upgrade, "Upgrade");
		assertEquals("3.1.0.7", value(dsr, "dsServer.dsImageFileComponentTable.dsImageFileComponentTableEntry.dsImageFileComponentTableVersion.2", "3.1.0.7"), messages.toString());
		for (int n = 0; n < 50 && !messages.toString().contains("Reboot now"); n++)
			Thread.sleep(100);
		answer = null;
		edt(() -> { upgrade.closeDialog(); return null; });

		// RIP firmware: the USB type is upgraded on every RIP of the type
		Thread t = tool(() -> amp.jButtonRipFirmware_actionPerformed(null));
		JDialogToolsUpgradeRipFirmware rip = await(JDialogToolsUpgradeRipFirmware.class);
		edt(() -> {
			java.awt.Rectangle cell = rip.ripTable.getCellRect(0, 0, true);
			rip.ripTable.dispatchEvent(new java.awt.event.MouseEvent(rip.ripTable, java.awt.event.MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false));
			return null; });
		click(rip, "Upgrade");
		assertEquals("3.5.0.0", value(dsr, "dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipAppImageVersion.1", "3.5.0.0"));
		assertEquals("0", value(dsr, "dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableVersionMismatches.3", "0"));
		click(rip, "Close");
		t.join(10000);

		// a certificate sent to the appliance
		File pem = home.resolve("ca.pem").toFile();
		Files.write(pem.toPath(), ("-----BEGIN CERTIFICATE-----\n" + java.util.Base64.getMimeEncoder().encodeToString(key.cert.getEncoded())
			+ "\n-----END CERTIFICATE-----\n").getBytes("US-ASCII"));
		t = tool(() -> amp.SendCertificate(null));
		JDialogSendCert send = await(JDialogSendCert.class);
		SwingUtilities.invokeLater(() -> find(send, AbstractButton.class, "Browse").doClick());
		javax.swing.JFileChooser chooser = null;
		for (int n = 0; n < 100 && chooser == null; n++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, javax.swing.JFileChooser.class, null) != null)
					chooser = find(w, javax.swing.JFileChooser.class, null);
		javax.swing.JFileChooser files = chooser;
		edt(() -> { files.setSelectedFile(pem); files.approveSelection(); return null; });
		click(send, "Send");
		for (int n = 0; n < 100 && !messages.toString().contains("certificate was loaded"); n++)
			Thread.sleep(100);
		assertTrue(messages.toString().contains("certificate was loaded"), messages.toString());
		click(send, "Close");
		t.join(10000);
	}

	@Test
	@Order(6)
	void resyncAfterTheApplianceChanged() throws Exception
	{
		dsr.setValue(DS + "dsServer.dsServerTable.dsServerTableEntry.dsServerTableServerName.2", "db77");
		JPanelSettingsServers servers = page(JPanelSettingsServers.class);
		click(servers, "Resync");
		JDialogWizard w = await(JDialogWizard.class);
		awaitPage(w, 1);
		click(w, "Next");
		awaitPage(w, 4); // polled: the changes are listed
		assertTrue(texts(w).contains("Detected Changes"), texts(w));
		click(w, "Next");
		awaitPage(w, 5); // the cascade switch, assigned on the cascade page
		click(w, "Next");
		awaitPage(w, 6);
		click(w, "Finish");
		for (int n = 0; n < 50 && ServersDb.getServerId("db77") == 0; n++)
			Thread.sleep(100);
		assertTrue(ServersDb.getServerId("db77") > 0);
	}

	@Test
	@Order(7)
	void actionsVideoDeleteAndReboot() throws Exception
	{
		// the video action of a server hands over to the video viewer, with the login the user typed when asked
		assertTrue(logins > 0);
		int server = ServersDb.getServerId("db77");
		com.valtarex.avworks.services.ActionItem video = null;
		for (com.valtarex.avworks.services.ActionItem item : nmm.getActionItems(server, "Device"))
			if (item.getActionID() == 1001)
				video = item;
		nmm.performAction(server, "Device", video);
		com.valtarex.video.JFrameViewer viewer = null;
		for (int t = 0; t < 300 && viewer == null; t++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof com.valtarex.video.JFrameViewer && w.isShowing())
					viewer = (com.valtarex.video.JFrameViewer)w;
		assertNotNull(viewer, messages.toString());
		final com.valtarex.video.JFrameViewer shownViewer = viewer;
		assertTrue(viewer.getTitle().contains("db77"), viewer.getTitle());
		edt(() -> { shownViewer.dispose(); return null; });

		// the appliance action opens (another) management panel
		int id = stored(DSR).getID();
		nmm.performAction(id, "Appliance", nmm.getActionItems(id, "Appliance")[0]);
		for (int n = 0; n < 100 && edt(() -> otherAmp()) == null; n++)
			Thread.sleep(100);
		Window second = edt(() -> otherAmp());
		assertNotNull(second);
		click(second, "Cancel");

		int added = stored(fresh).getID();
		// delete
		nmm.deleteAppliance(added, false);
		assertNull(stored(fresh));

		// reboot from the tools page: the appliance is told, the panel closes
		SwingUtilities.invokeLater(() -> amp.rebootAction(null));
		for (int n = 0; n < 100 && edt(() -> amp.getMainFrame().isShowing()); n++)
			Thread.sleep(100);
		assertTrue(messages.toString().contains("is rebooting"), messages.toString());
		assertFalse(edt(() -> amp.getMainFrame().isShowing()));
		amp = null;
	}

	static Window otherAmp()
	{
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof com.valtarex.avworks.nmm.common.AmpController.AmpFrame && w != amp.getMainFrame())
				return w;
		return null;
	}
}
