package com.valtarex.lib.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import org.junit.jupiter.api.Test;

class IpAddressTest
{
	@Test
	void parsesOnlyDottedQuads() throws Exception
	{
		IpAddress ip = new IpAddress("192.168.1.20");
		assertEquals(0xC0A80114L, ip.getLong());
		assertEquals("192.168.1.20", IpAddress.getString(ip.getLong()));
		assertEquals(ip, new IpAddress(new byte[] { (byte) 192, (byte) 168, 1, 20 }));
		assertTrue(new IpAddress("127.0.0.1").isLoopbackAddress());
		assertTrue(new IpAddress("0.0.0.0").isZeroAddress());
		for (String bad : new String[] { "host.example.com", "1.2.3", "1.2.3.256", "1.2.3.4.5", "1..3.4" })
		{
			assertThrows(ExceptionInvalidArgument.class, () -> new IpAddress(bad), bad);
		}
	}

	@Test
	void networkAndBroadcastFollowTheMask() throws Exception
	{
		IpAddress ip = new IpAddress("10.1.2.77");
		IpAddress mask = new IpAddress("255.255.255.192");
		assertEquals("10.1.2.64", ip.getNetworkAddress(mask).getString());
		assertEquals("10.1.2.127", ip.getBroadcastAddress(mask).getString());
		assertThrows(ExceptionInvalidArgument.class, () -> ip.getNetworkAddress(new IpAddress("255.0.255.0")));
	}

	@Test
	void macAddressFormatsWithColons() throws Exception
	{
		MacAddress mac = new MacAddress("00-1A-2b-3C-4d-5E");
		assertEquals("00:1a:2b:3c:4d:5e", mac.getString());
		assertEquals("3c:4d:5e", mac.getString().substring(9));
		assertThrows(ExceptionInvalidArgument.class, () -> new MacAddress("00:11:22"));
	}
}
