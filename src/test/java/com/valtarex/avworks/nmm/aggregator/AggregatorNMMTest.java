package com.valtarex.avworks.nmm.aggregator;

import static com.valtarex.avworks.nmm.NmmTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.avworks.nmm.NmmTesting;
import com.valtarex.avworks.nmm.common.XmlActionInfo;
import com.valtarex.avworks.services.ActionItem;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancePropertiesDb;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.avworks.services.OptionsDb;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.stubs.appliance.DiscoveryXmlServer;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The aggregator NMM as the Explorer loads it, against the stand-in appliance's web interface
 * (discovery.xml over HTTPS on 127.0.0.1). The "browser" is a script that records the URLs it
 * is given.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AggregatorNMMTest
{
	static DiscoveryXmlServer appliance;
	static InterfaceAVWorksNMM nmm;
	static JFrame frame;
	static Path urls;
	static int applianceID;

	@BeforeAll
	static void start() throws Exception
	{
		Path home = Files.createTempDirectory("aggregator");
		System.setProperty("user.home", home.toString());
		appliance = new DiscoveryXmlServer("127.0.0.1");
		appliance.addSampleConfiguration();
		appliance.start(443, 80);
		frame = new JFrame();
		NmmTesting.loadNmms(frame);
		nmm = NmmDb.getNmm(3);

		urls = home.resolve("urls.txt");
		Path browser = home.resolve("browser.sh");
		Files.write(browser, ("#!/bin/sh\necho \"$1\" >> " + urls + "\n").getBytes("UTF-8"));
		browser.toFile().setExecutable(true);
		OptionsDb.setValue("BROWSER_USE_DEFAULT", false);
		OptionsDb.setValue("BROWSER_APPLICATION", browser.toString());
	}

	@AfterAll
	static void stop()
	{
		appliance.stop();
		NmmTesting.shutdown();
		frame.dispose();
	}

	@Test
	@Order(1)
	void discoversAndAddsTheApplianceWithItsUnitsAndActions() throws Exception
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("SnmpCommunity", "public");
		assertThrows(ExceptionNoValue.class, () -> nmm.discover(new IpAddress("127.0.0.9"), params));

		ApplianceInfo info = nmm.discover(new IpAddress("127.0.0.1"), params);
		assertEquals("agg1", info.getName());
		nmm.addAppliance(info);
		applianceID = info.getID();

		assertEquals("agg1", AppliancesDb.getApplianceInfo(applianceID).getName());
		assertEquals(2, AppliancesDb.getAllAppliances().length); // with the switch
		for (String server : new String[] { "web01", "db01", "app01", "app02" })
			assertTrue(ServersDb.getServerId(server) > 0, server);
		assertEquals(3, InterfacesDb.getInterfaceInfoList("WHERE (APPLIANCE_ID=" + applianceID + ")").length);
		assertEquals(3, AppliancePropertiesDb.getPropertyList(applianceID, "Action:").length);
		assertEquals("valtarex", AppliancePropertiesDb.getStringValue(applianceID, "vendor"));
	}

	@Test
	@Order(2)
	void performsTheApplianceDefinedActions() throws Exception
	{
		int web01 = ServersDb.getServerId("web01");
		ActionItem[] serverActions = nmm.getActionItems(web01, "Device");
		assertEquals(2, serverActions.length); // scan is offered for several servers only
		XmlActionInfo web = (XmlActionInfo)serverActions[0];
		nmm.performAction(web01, "Device", web);
		waitFor(() -> Files.exists(urls) && Files.readAllLines(urls).size() == 1);
		assertEquals("https://127.0.0.1:443/index.html?unit=web01&addr=127.0.0.1&sid=", Files.readAllLines(urls).get(0));

		// the web-login action carries the user's credentials
		CachedCredentials.getCredentials().setUsernamePassword("admin", "secret");
		ActionItem[] applianceActions = nmm.getActionItems(applianceID, "Appliance");
		assertEquals(3001, applianceActions[0].getActionID()); // resync first
		XmlActionInfo login = (XmlActionInfo)applianceActions[2];
		assertEquals("weblogin", login.getTag());
		nmm.performAction(applianceID, "Appliance", login);
		waitFor(() -> Files.readAllLines(urls).size() == 2);
		assertEquals("https://127.0.0.1:443/login?user=admin&pass=secret&session=", Files.readAllLines(urls).get(1));
	}

	@Test
	@Order(3)
	void resyncWizardTakesOverTheAppliancesChanges() throws Exception
	{
		// the appliance now has a server less on its switch and one more on a new port
		synchronized (appliance)
		{
			DiscoveryXmlServer.Adapter a3 = (DiscoveryXmlServer.Adapter)appliance.adapters.get(2);
			a3.cascade.servers.remove(1);
			DiscoveryXmlServer.Adapter a4 = new DiscoveryXmlServer.Adapter("ARI-4", "ARI", 4);
			a4.server = new DiscoveryXmlServer.Server("mail01", "SRV-0104");
			appliance.adapters.add(a4);
		}
		ActionItem resync = nmm.getActionItems(applianceID, "Appliance")[0];
		Thread wizard = new Thread(() -> {
			try
			{
				nmm.performAction(applianceID, "Appliance", resync);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		wizard.start();
		click("Next >"); // welcome
		click("Next >"); // warning: poll
		waitFor(() -> find(JPanelResyncWizardDetectedChanges.class) != null
			&& find(JPanelResyncWizardDetectedChanges.class).isShowing());
		click("Next >"); // update the database
		click("Finish");
		wizard.join(10000);
		assertTrue(ServersDb.getServerId("mail01") > 0);
		assertEquals(0, ServersDb.getServerId("app02"));
		assertTrue(ServersDb.getServerId("web01") > 0);
	}

	@Test
	@Order(4)
	void scanShowsTheViewerWithoutThePasswordInAnyCommandLine() throws Exception
	{
		CachedCredentials.getCredentials().setUsernamePassword("admin", "scan-7ecret");
		int[] servers = { ServersDb.getServerId("web01"), ServersDb.getServerId("db01") };
		ActionItem[] scan = nmm.getActionItems(servers, "Device");
		assertEquals(1, scan.length);
		nmm.performAction(servers, "Device", scan[0]);
		waitFor(() -> scanView() != null || commandLineWith("password=scan-7ecret"));
		assertFalse(commandLineWith("password=scan-7ecret"));
		JFrame view = scanView();
		SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new WindowEvent(view, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> scanView() == null);
	}

	// ------------------------------------------------------------------ helpers

	static JFrame scanView()
	{
		for (Window w : Window.getWindows())
			if (w instanceof JFrame && w.isShowing() && "Scan View 1".equals(((JFrame)w).getTitle()))
				return (JFrame)w;
		return null;
	}

	/** Whether a process of this machine has the text in its command line. */
	static boolean commandLineWith(String text) throws Exception
	{
		for (File process : new File("/proc").listFiles())
		{
			try
			{
				if (process.getName().matches("\\d+")
					&& new String(Files.readAllBytes(new File(process, "cmdline").toPath()), "UTF-8").contains(text))
					return true;
			}
			catch (IOException e)
			{
				// the process has ended
			}
		}
		return false;
	}

	static JDialog wizardDialog()
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				return (JDialog)w;
		return null;
	}

	static <T> T find(Class<T> type)
	{
		JDialog d = wizardDialog();
		return d == null ? null : NmmTesting.find(d, type);
	}

	static void click(String text) throws Exception
	{
		waitFor(() -> wizardDialog() != null && button(wizardDialog(), text) != null
			&& button(wizardDialog(), text).isEnabled());
		SwingUtilities.invokeAndWait(() -> button(wizardDialog(), text).doClick());
	}
}
