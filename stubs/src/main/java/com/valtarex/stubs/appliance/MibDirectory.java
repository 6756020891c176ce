/*
 * Part of the stand-in appliance (the KVM/serial appliances this program manages are devices
 * that are not here): see Appliance.
 */
package com.valtarex.stubs.appliance;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The MIB objects the appliance knows, read from the same MIB XML files the program loads
 * (/RFC1213-MIB.xml, /DS-MIB.xml, /CCM-MIB.xml). Names are the dotted paths of the node names
 * in a file, such as "mib-2.system.sysName" or "valtarex.ds.dsManagement.dsServer.dsLanIPAddress".
 */
public class MibDirectory
{
	/** What the appliance needs of one object. */
	public static class Node
	{
		public final String name;
		public final int[] oid;
		public final String type;
		public final String typeSymbol;
		public final boolean writable;

		Node(String name, int[] oid, String type, String typeSymbol, boolean writable)
		{
			this.name = name;
			this.oid = oid;
			this.type = type;
			this.typeSymbol = typeSymbol;
			this.writable = writable;
		}

		/** The SNMP tag values of this object have. */
		public int tag()
		{
			if ("int".equals(type))
			{
				if ("Counter".equals(typeSymbol) || "Counter32".equals(typeSymbol))
					return 65;
				if ("Gauge".equals(typeSymbol) || "Gauge32".equals(typeSymbol) || "Unsigned32".equals(typeSymbol))
					return 66;
				if ("TimeTicks".equals(typeSymbol))
					return 67;
				return 2;
			}
			if ("ipAddress".equals(type))
				return 64;
			if ("other".equals(type) && "OBJECT IDENTIFIER".equals(typeSymbol))
				return 6;
			return 4;
		}
	}

	private Map m_byName = new HashMap();
	private Map m_byOid = new HashMap();

	public void load(InputStream is) throws Exception
	{
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler()
			{
				private List m_path = new ArrayList();
				private List m_oid = new ArrayList();

				public void startElement(String uri, String localName, String qName, Attributes a)
				{
					if (qName.equals("mib"))
					{
						for (String s : a.getValue("rootOid").split("\\."))
							m_oid.add(Integer.valueOf(s));
					}
					else if (qName.equals("node"))
					{
						m_path.add(a.getValue("name"));
						m_oid.add(Integer.valueOf(a.getValue("id")));
						StringBuffer sb = new StringBuffer();
						for (int n = 0; n < m_path.size(); n++)
							sb.append(n == 0 ? "" : ".").append(m_path.get(n));
						int[] anOid = new int[m_oid.size()];
						for (int n = 0; n < anOid.length; n++)
							anOid[n] = ((Integer)m_oid.get(n)).intValue();
						String acc = a.getValue("accessibility");
						Node node = new Node(sb.toString(), anOid, a.getValue("type"), a.getValue("typeSymbol"),
							"rw".equals(acc) || "wo".equals(acc));
						m_byName.put(node.name, node);
						m_byOid.put(oidString(anOid), node);
					}
				}

				public void endElement(String uri, String localName, String qName)
				{
					if (qName.equals("node"))
					{
						m_path.remove(m_path.size() - 1);
						m_oid.remove(m_oid.size() - 1);
					}
				}
			});
		}
		finally
		{
			is.close();
		}
	}

	/**
	 * Resolves a name with its instance suffix ("mib-2.system.sysName.0"), a full name
	 * ("iso.org.dod.internet.mgmt.mib-2..."), or a dotted OID.
	 * @return the OID, or null when a part of the name is unknown
	 */
	public int[] resolve(String szName)
	{
		szName = szName.trim();
		if (szName.startsWith("iso.org.dod.internet.mgmt."))
			szName = szName.substring("iso.org.dod.internet.mgmt.".length());
		else if (szName.startsWith("iso.org.dod.internet.private.enterprises."))
			szName = szName.substring("iso.org.dod.internet.private.enterprises.".length());
		String[] parts = szName.split("\\.");
		int nKnown = 0;
		Node node = null;
		StringBuffer sb = new StringBuffer();
		for (int n = 0; n < parts.length; n++)
		{
			sb.append(n == 0 ? "" : ".").append(parts[n]);
			Node found = (Node)m_byName.get(sb.toString());
			if (found != null)
			{
				node = found;
				nKnown = n + 1;
			}
		}
		int nBase = (node == null) ? 0 : node.oid.length;
		int[] anOid = new int[nBase + parts.length - nKnown];
		if (node != null)
			System.arraycopy(node.oid, 0, anOid, 0, nBase);
		try
		{
			for (int n = nKnown; n < parts.length; n++)
				anOid[nBase + n - nKnown] = Integer.parseInt(parts[n]);
		}
		catch (NumberFormatException nfe)
		{
			return null;
		}
		return anOid;
	}

	/**
	 * The object an instance OID belongs to: the longest known prefix; null if none.
	 */
	public Node nodeOf(int[] anOid)
	{
		for (int nLen = anOid.length; nLen > 0; nLen--)
		{
			int[] prefix = new int[nLen];
			System.arraycopy(anOid, 0, prefix, 0, nLen);
			Node node = (Node)m_byOid.get(oidString(prefix));
			if (node != null)
				return node;
		}
		return null;
	}

	public static String oidString(int[] anOid)
	{
		StringBuffer sb = new StringBuffer();
		for (int n = 0; n < anOid.length; n++)
			sb.append(n == 0 ? "" : ".").append(anOid[n] & 0xFFFFFFFFL);
		return sb.toString();
	}
}
