package com.valtarex.protocols.snmp.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.MibNode;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** AsnToMibXml on a small ASN.1 MIB: the XML it writes loads through MibXmlLoader. */
class AsnToMibXmlTest
{
	static final String MIB = "TEST-MIB DEFINITIONS ::= BEGIN\n"
		+ "IMPORTS MODULE-IDENTITY, OBJECT-TYPE, Counter32, enterprises FROM SNMPv2-SMI\n"
		+ "        DisplayString FROM SNMPv2-TC;\n"
		+ "testMib MODULE-IDENTITY LAST-UPDATED \"202401010000Z\" ORGANIZATION \"t\" CONTACT-INFO \"t\"\n"
		+ "    DESCRIPTION \"Test MIB.\" ::= { enterprises 99999 }\n"
		+ "testName OBJECT-TYPE SYNTAX DisplayString (SIZE (0..32)) MAX-ACCESS read-write STATUS current\n"
		+ "    DESCRIPTION \"Name.\" ::= { testMib 1 }\n"
		+ "testMode OBJECT-TYPE SYNTAX INTEGER { off(1), on(2) } MAX-ACCESS read-write STATUS current\n"
		+ "    DESCRIPTION \"Mode.\" ::= { testMib 2 }\n"
		+ "testCount OBJECT-TYPE SYNTAX Counter32 MAX-ACCESS read-only STATUS current\n"
		+ "    DESCRIPTION \"Count.\" ::= { testMib 3 }\n"
		+ "END\n";

	@Test
	void convertsAndLoads() throws Exception
	{
		File dir = new File(System.getProperty("java.io.tmpdir"), "asn2mibxml" + System.nanoTime());
		dir.mkdirs();
		File mibFile = new File(dir, "TEST-MIB.txt");
		FileWriter w = new FileWriter(mibFile);
		w.write(MIB);
		w.close();
		// The tool writes NAME.xml for every MIB it knows into the working directory.
		Set before = new HashSet(Arrays.asList(new File(".").list()));
		AsnToMibXml.main(new String[] { mibFile.getPath() });
		File xml = new File("TEST-MIB.xml");
		try
		{
			assertTrue(xml.isFile());
			MibXmlLoader.loadMib(new FileInputStream(xml));
			assertEquals("1.3.6.1.4.1.99999.1.0", Mib.NameToOid("testMib.testName.0").getStringValue());
			MibNode mode = MibNode.getNode(Mib.NameToOid("testMib.testMode"));
			assertEquals(MibNode.TYPE_INTEGER, mode.getType());
			assertEquals("2", mode.getSymbols().get("on"));
			assertTrue(mode.isWriteable());
			assertEquals("Counter32", MibNode.getNode(Mib.NameToOid("testMib.testCount")).getTypeSymbol());
		}
		finally
		{
			for (String name : new File(".").list())
				if (name.endsWith(".xml") && !before.contains(name))
					new File(name).delete();
			mibFile.delete();
			dir.delete();
		}
	}
}
