package com.valtarex.protocols.snmp;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.stubs.appliance.Appliance;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SNMPv1 get, get-next walk and set through SnmpHelper / SnmpMibAccess against the stand-in appliance. */
class SnmpJobsTest
{
	static Appliance appliance;
	static SnmpPeer peer;

	@BeforeAll
	static void start() throws Exception
	{
		File values = File.createTempFile("appliance", ".properties");
		values.deleteOnExit();
		FileWriter w = new FileWriter(values);
		w.write("mib-2.system.sysDescr.0 = DSR stand-in\nmib-2.system.sysName.0 = dsr-1\n"
			+ "mib-2.interfaces.ifTable.ifEntry.ifDescr.1 = eth0\nmib-2.interfaces.ifTable.ifEntry.ifDescr.2 = eth1\n"
			+ "mib-2.interfaces.ifTable.ifEntry.ifMtu.1 = 1500\nmib-2.interfaces.ifTable.ifEntry.ifMtu.2 = 9000\n"
			+ "valtarex.ds.dsManagement.dsServer.dsLanIPAddress.0 = 127.0.0.1\n");
		w.close();
		appliance = new Appliance(values);
		appliance.start(InetAddress.getByName("127.0.0.1"));
		Mib.register("com.valtarex.mibs.MibII");
		Mib.register("com.valtarex.mibs.MibValtarexDs");
		peer = new SnmpPeer(InetAddress.getByName("127.0.0.1"));
		peer.setTimeout(3000);
		peer.setRetryCount(0);
	}

	@AfterAll
	static void stop() throws Exception
	{
		appliance.stop();
	}

	@Test
	void getWalkAndSet() throws Exception
	{
		SnmpMibAccess access = new SnmpMibAccess(peer);
		SnmpResponse response = SnmpHelper.get(new VarBind("mib-2.system.sysName.0"), peer);
		assertFalse(response.hasError());
		assertEquals("dsr-1", response.getVarBindList().varbindAt(0).getStringValue());
		assertEquals("127.0.0.1", access.get("valtarex.ds.dsManagement.dsServer.dsLanIPAddress").toString());

		Map walk = access.get(Collections.singleton("mib-2.interfaces.ifTable.ifEntry.ifDescr[]"));
		assertEquals(2, walk.size());
		assertEquals("eth1", walk.get("mib-2.interfaces.ifTable.ifEntry.ifDescr[2]"));

		access.set("mib-2.system.sysName", "dsr-renamed");
		assertEquals("dsr-renamed", access.get("mib-2.system.sysName"));
		assertEquals("dsr-renamed", appliance.getValue("mib-2.system.sysName.0"));
	}

	@Test
	void agentErrorStatusComesBack() throws Exception
	{
		SnmpOperationException e = assertThrows(SnmpOperationException.class,
			() -> new SnmpMibAccess(peer).set("mib-2.system.sysDescr", "changed"));
		assertEquals(4, e.getSnmpResponse().getErrorStatus());
		assertEquals(1, e.getSnmpResponse().getErrorIndex());

		SnmpResponse response = SnmpHelper.get(new VarBind("mib-2.system.sysContact.0"), peer);
		assertTrue(response.hasError());
		assertEquals(2, response.getErrorStatus());
	}

	@Test
	void tooBigReplySplitsTheWalk() throws Exception
	{
		// Answers tooBig whenever a GET-NEXT carries more than one varbind.
		SnmpMibAccess access = new SnmpMibAccess(peer)
		{
			protected SnmpResponse getNext(VarBindList vbl)
			{
				return vbl.size() > 1 ? new SnmpResponse(vbl, 1, 0) : super.getNext(vbl);
			}
		};
		Map walk = access.get(new HashSet(Arrays.asList(new String[] {
			"mib-2.interfaces.ifTable.ifEntry.ifDescr[]", "mib-2.interfaces.ifTable.ifEntry.ifMtu[]" })));
		assertEquals(4, walk.size());
		assertEquals("eth1", walk.get("mib-2.interfaces.ifTable.ifEntry.ifDescr[2]"));
		assertEquals("9000", String.valueOf(walk.get("mib-2.interfaces.ifTable.ifEntry.ifMtu[2]")));
	}
}
