package com.valtarex.avworks.nmm.common;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.stubs.appliance.DiscoveryXmlServer;

import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * discovery.xml read over HTTPS from the stand-in appliance's web interface (127.0.0.1:443,
 * icons on port 80), as the aggregator NMM reads it.
 */
class DiscoveryXmlHandlerTest
{
	static DiscoveryXmlServer appliance;

	@BeforeAll
	static void start() throws Exception
	{
		appliance = new DiscoveryXmlServer("127.0.0.1");
		appliance.addSampleConfiguration();
		appliance.start(443, 80);
		AvctTrustAllProvider.install();
	}

	@AfterAll
	static void stop()
	{
		appliance.stop();
	}

	static XmlDiscoveryInfo read(String language) throws Exception
	{
		HashMap params = new HashMap();
		DiscoveryXmlHandler.getXmlDiscoverProperties(params);
		params.put("IncludeOfflineRips", Boolean.TRUE);
		String saved = System.getProperty("user.language");
		System.setProperty("user.language", language);
		try
		{
			return DiscoveryXmlHandler.readDiscoveryXml("127.0.0.1", params);
		}
		finally
		{
			System.setProperty("user.language", saved);
		}
	}

	@Test
	void readsTheApplianceWithItsUnitsAndActions() throws Exception
	{
		XmlDiscoveryInfo info = read("en");
		assertEquals("agg1", info.getName());
		assertEquals("AGG-0001", info.getDefaultName());
		assertEquals("valtarex", info.getVendor());
		assertEquals(101, info.getProductID()); // the vendor's aggregate product
		assertEquals(3, info.getNmmID());
		assertEquals(4, info.devices.size());
		assertEquals(1, info.switches.size());
		assertEquals(3, info.actions.size());

		// the adapters tie the units together: two servers on ports, a switch, two channels
		XmlDeviceInfo web01 = (XmlDeviceInfo)info.devices.get(0);
		XmlDiscoveryInfo sw = (XmlDiscoveryInfo)info.switches.get(0);
		assertEquals(-1, sw.getProductID());
		int onServers = 0, onSwitch = 0, channels = 0;
		for (Object o : info.adapters)
		{
			InterfaceInfo a = (InterfaceInfo)o;
			if (a.getApplianceID() == info.getID() && a.getConnType() == 1)
				onServers++;
			if (a.getApplianceID() == info.getID() && a.getConnType() == 2 && a.getConnID() == sw.getID())
				onSwitch++;
			if (a.getApplianceID() == sw.getID() && a.getConnType() == 1)
				channels++;
			if ("ARI-1".equals(a.getName()))
				assertEquals(web01.getID(), a.getConnID());
		}
		assertEquals(2, onServers);
		assertEquals(1, onSwitch);
		assertEquals(2, channels);

		XmlActionInfo web = (XmlActionInfo)info.actions.get(0);
		assertEquals("WEB", web.getTag());
		assertEquals("Web Interface", web.getText());
		assertEquals("ipAddress", web.getArguments().get("addr"));
		assertNotNull(web.getIcon()); // downloaded from the appliance
		// the stored form gives the same action back
		assertTrue(web.equalsValues(new XmlActionInfo(web.toString())));
	}

	@Test
	void takesTheTextOfTheUsersLanguageWithEnglishAsFallback() throws Exception
	{
		XmlDiscoveryInfo info = read("de");
		assertEquals("Weboberfl\u00e4che", ((XmlActionInfo)info.actions.get(0)).getText());
		assertEquals("Log in", ((XmlActionInfo)info.actions.get(1)).getText());
	}

	@Test
	void refusesAWrongDiscoveryPassword()
	{
		HashMap params = new HashMap();
		params.put("HttpUsername", DiscoveryXmlServer.DISCOVERY_USER);
		params.put("HttpPassword", "wrong");
		assertThrows(ExceptionRequestFailed.class, () -> DiscoveryXmlHandler.readDiscoveryXml("127.0.0.1", params));
	}
}
