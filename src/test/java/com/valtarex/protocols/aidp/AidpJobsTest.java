package com.valtarex.protocols.aidp;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.stubs.appliance.Appliance;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/** AIDP discover and IP set against the stand-in appliance at 127.0.0.1. */
class AidpJobsTest
{
	@Test
	void discoverAndSetIp() throws Exception
	{
		File values = File.createTempFile("appliance", ".properties");
		values.deleteOnExit();
		FileWriter w = new FileWriter(values);
		w.write("appliance.model = 4\nmib-2.interfaces.ifTable.ifEntry.ifPhysAddress.1 = 00:e0:86:01:02:03\n"
			+ "valtarex.ds.dsManagement.dsServer.dsLanIPAddress.0 = 127.0.0.1\n"
			+ "valtarex.ds.dsManagement.dsServer.dsLanSubnetMask.0 = 255.0.0.0\n"
			+ "valtarex.ds.dsManagement.dsServer.dsLanGateway.0 = 127.0.0.254\n");
		w.close();
		Appliance appliance = new Appliance(values);
		appliance.start(InetAddress.getByName("127.0.0.1"));
		try
		{
			AidpSession session = new AidpSession(InetAddress.getByName("127.0.0.1"));
			AidpDiscoverInfo[] found = session.discover();
			assertEquals(1, found.length);
			assertEquals(AidpModelType.VALTAREX_DSR1161, found[0].getModel());
			assertEquals("00:e0:86:01:02:03", found[0].getMacAddress().getString());
			assertEquals("127.0.0.1", found[0].getIpAddress().getString());

			AidpDiscoverInfo change = new AidpDiscoverInfo(0, found[0].getMacAddress(), new IpAddress("127.0.0.2"),
				found[0].getSubnetMask(), found[0].getGateway());
			assertEquals(0, session.setIpConfiguration(change));
			assertEquals("127.0.0.2", appliance.getValue("valtarex.ds.dsManagement.dsServer.dsLanIPAddress.0"));
		}
		finally
		{
			appliance.stop();
		}
	}
}
