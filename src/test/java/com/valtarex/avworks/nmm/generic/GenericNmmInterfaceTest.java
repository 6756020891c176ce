package com.valtarex.avworks.nmm.generic;

import static com.valtarex.avworks.nmm.NmmTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.avworks.nmm.NmmTesting;
import com.valtarex.avworks.services.ActionItem;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.stubs.appliance.Appliance;

import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The generic (SNMP) NMM as the Explorer loads it (products and NMMs installed from the shipped
 * data files, NmmDb.loadNmms), against the stand-in appliance answering SNMP on 127.0.0.7.
 */
class GenericNmmInterfaceTest
{
	static final String ADDRESS = "127.0.0.1";
	static Path values;
	static Appliance standIn;
	static InterfaceAVWorksNMM nmm;

	@BeforeAll
	static void start() throws Exception
	{
		Path home = Files.createTempDirectory("generic");
		System.setProperty("user.home", home.toString());
		values = home.resolve("generic.properties");
		Files.write(values, ("mib-2.system.sysObjectID.0 = 1.3.6.1.4.1.4242.1.1\n"
			+ "mib-2.system.sysName.0 = snmp-box\n"
			+ "mib-2.interfaces.ifTable.ifEntry.ifIndex.1 = 1\n"
			+ "mib-2.interfaces.ifTable.ifEntry.ifType.1 = 6\n"
			+ "mib-2.interfaces.ifTable.ifEntry.ifPhysAddress.1 = 00:e0:86:42:00:07\n").getBytes("UTF-8"));
		startStandIn();

		// the Explorer installs its products and NMMs from the data files of its working folder
		NmmTesting.loadNmms(null);
		nmm = NmmDb.getNmm(1000000);
	}

	static void startStandIn() throws Exception
	{
		standIn = new Appliance(values.toFile());
		standIn.start(InetAddress.getByName(ADDRESS));
	}

	@AfterAll
	static void stop() throws Exception
	{
		standIn.stop();
		NmmTesting.shutdown();
	}

	static HashMap<String, String> community(String name)
	{
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("SnmpCommunity", name);
		return values;
	}

	@Test
	void discoversAddsAndDeletesTheStandIn() throws Exception
	{
		ApplianceInfo found = nmm.discover(new IpAddress(ADDRESS), community("public"));
		assertEquals("snmp-box", found.getName());
		assertEquals(Integer.MAX_VALUE, found.getProductID());
		assertEquals(1000000, found.getNmmID());

		nmm.addAppliance(found);
		ApplianceInfo stored = AppliancesDb.getApplianceInfo(found.getID());
		assertEquals(ADDRESS, stored.getAddress());

		// common actions: browse once the unit has a browser URL
		AppliancesDb.setBrowserUrl(stored.getID(), "http://" + ADDRESS + "/");
		ActionItem[] actions = nmm.getActionItems(stored.getID(), "Appliance");
		assertEquals(-2, actions[0].getActionID());
		assertTrue(nmm.isPropertySupported(stored.getID(), "Appliance", "Browser"));

		nmm.deleteAppliance(stored.getID(), false);
		assertThrows(ExceptionNoValue.class, () -> AppliancesDb.getApplianceInfo(stored.getID()));
	}

	@Test
	void noApplianceAtAWrongAddress()
	{
		assertThrows(ExceptionNoValue.class, () -> nmm.discover(new IpAddress("127.0.0.9"), community("public")));
	}

	@Test
	void addWizardFindsTheStandIn() throws Exception
	{
		Thread wizard = new Thread(() -> {
			try
			{
				nmm.newApplianceWizard(Integer.MAX_VALUE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		wizard.start();
		JDialog dialog = waitForWizard();
		JPanelAddWizardEnterApplianceIP ipPage = find(dialog, JPanelAddWizardEnterApplianceIP.class);
		// the address field refuses the loopback address typed as a number...
		SwingUtilities.invokeAndWait(() -> ipPage.ipField.setText(ADDRESS));
		click(dialog, "Next >");
		assertEquals("The Address field must not be the loopback address.", message());
		// ...this machine is reached by its name
		SwingUtilities.invokeAndWait(() -> ipPage.ipField.setText("localhost"));
		click(dialog, "Next >");
		// the search page adds the appliance and shows the completion page
		waitFor(() -> AppliancesDb.isAddressDefined(ADDRESS) && button(dialog, "Finish") != null
			&& button(dialog, "Finish").isEnabled());
		click(dialog, "Finish");
		wizard.join(10000);
		assertFalse(wizard.isAlive());
		ApplianceInfo[] all = AppliancesDb.getAllAppliances();
		ApplianceInfo added = null;
		for (ApplianceInfo a : all)
			if (ADDRESS.equals(a.getAddress()))
				added = a;
		assertEquals("snmp-box", added.getName());
		nmm.deleteAppliance(added.getID(), false);
	}

	@Test
	void addWizardRefusesAnEmptyNameForAnApplianceNotFound() throws Exception
	{
		Thread wizard = new Thread(() -> {
			try
			{
				nmm.newApplianceWizard(Integer.MAX_VALUE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		// no appliance answers while the stand-in is stopped
		standIn.stop();
		try
		{
		wizard.start();
		JDialog dialog = waitForWizard();
		JPanelAddWizardEnterApplianceIP ipPage = find(dialog, JPanelAddWizardEnterApplianceIP.class);
		SwingUtilities.invokeAndWait(() -> ipPage.ipField.setText("localhost"));
		click(dialog, "Next >");
		waitFor(() -> find(dialog, JPanelAddWizardApplianceNotFound.class) != null
			&& find(dialog, JPanelAddWizardApplianceNotFound.class).isShowing());
		JPanelAddWizardApplianceNotFound notFound = find(dialog, JPanelAddWizardApplianceNotFound.class);
		SwingUtilities.invokeAndWait(() -> notFound.yesRadio.setSelected(true));
		click(dialog, "Next >");
		assertEquals("The Name field is empty. Enter a name.", message());
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
		wizard.join(10000);
		}
		finally
		{
			startStandIn();
		}
	}

	// ------------------------------------------------------------------ helpers

	static JDialog waitForWizard() throws Exception
	{
		final JDialog[] found = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && find((JDialog)w, JPanelAddWizardEnterApplianceIP.class) != null)
					found[0] = (JDialog)w;
			return found[0] != null;
		});
		return found[0];
	}

	static String message() throws Exception
	{
		final String[] text = new String[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
			{
				JOptionPane pane = w.isShowing() && w instanceof JDialog ? find((JDialog)w, JOptionPane.class) : null;
				if (pane != null)
				{
					text[0] = String.valueOf(pane.getMessage());
					w.dispose();
					return true;
				}
			}
			return false;
		});
		return text[0];
	}

	static void click(Container c, String text) throws Exception
	{
		waitFor(() -> button(c, text) != null && button(c, text).isEnabled());
		SwingUtilities.invokeAndWait(() -> button(c, text).doClick());
	}
}
