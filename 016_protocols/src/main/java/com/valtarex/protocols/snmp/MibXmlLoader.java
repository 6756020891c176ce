/*
 * Rebuilds MibNodes by parsing with SAX the XML that MibXmlExporter writes. loadMib takes a file,
 * a directory or a stream, and closes the stream after parsing; parser errors are printed and
 * rethrown as IOException. While parsing, m_curOid holds the OID of the innermost open node
 * element: the mib element sets it from rootOid, each node start appends its id, and each node end
 * drops that id. m_nodes acts as a stack of open nodes, and constraint, index, symbol and
 * description elements attach to its top node. Every node is tagged with the document's MIB name
 * and version.
 */
package com.valtarex.protocols.snmp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MibXmlLoader extends DefaultHandler
{
	/**
	 * Name from the mib element; it is added to every node in the same document.
	 */
	private String m_szMib = null;
	private String m_szVersion = null;
	private AsnObjectIdentifier m_curOid = null;
	/**
	 * Stack of open node elements; nested elements apply to the last entry.
	 */
	private ArrayList m_nodes = new ArrayList();
	/**
	 * Non-null only between the start and end of a description element, where it gathers text
	 * chunks.
	 */
	private String m_szDescription = null;

	/**
	 * A plain file is loaded whatever its name; in a directory, only the direct entries whose
	 * names end in .mibxml are read.
	 */
	public static void loadMib(File file) throws IOException
	{
		if (file.isDirectory())
		{
			File[] files = file.listFiles();

			for (int x = 0; x < files.length; x++)
			{
				if (files[x].getName().endsWith(".mibxml"))
				{
					loadMib(new FileInputStream(files[x]));
				}
			}
		}
		else
		{
			loadMib(new FileInputStream(file));
		}
	}

	public static void loadMib(InputStream is) throws IOException
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();

			// no external entities or DTDs are resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// A new handler for each parse means MIB name, version, OID and the node stack never
			// carry over between documents.
			factory.newSAXParser().parse(is, new MibXmlLoader());
		}
		catch (ParserConfigurationException pce)
		{
			pce.printStackTrace();

			throw new IOException(pce.toString());
		}
		catch (SAXException pce)
		{
			pce.printStackTrace();

			throw new IOException(pce.toString());
		}
		finally
		{
			is.close();
		}
	}

	/**
	 * Private, so handlers are created only by loadMib.
	 */
	private MibXmlLoader()
	{
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (qName.equals("mib"))
		{
			// The SAX Attributes interface returns null from getValue for the -1 index that
			// getIndex gives for a missing attribute, so missing attributes come back as null here
			// and below.
			m_szMib = attributes.getValue(attributes.getIndex("name"));

			String szBaseOid = attributes.getValue(attributes.getIndex("rootOid"));

			m_szVersion = attributes.getValue(attributes.getIndex("version"));

			String[] aszIds = szBaseOid.split("\\.");

			int[] anOid = new int[aszIds.length];

			for (int x = 0; x < aszIds.length; x++)
			{
				anOid[x] = Integer.parseInt(aszIds[x]);
			}

			m_curOid = new AsnObjectIdentifier(anOid);
		}
		else if (qName.equals("node"))
		{
			String szId = attributes.getValue(attributes.getIndex("id"));

			int nId = Integer.parseInt(szId);

			int[] anOldOid = m_curOid.getOidValue();

			int[] anNewOid = new int[anOldOid.length + 1];

			System.arraycopy(anOldOid, 0, anNewOid, 0, anOldOid.length);

			anNewOid[anNewOid.length - 1] = nId;

			m_curOid = new AsnObjectIdentifier(anNewOid);

			m_nodes.add(MibNode.createNode(m_curOid));

			MibNode curNode = (MibNode)m_nodes.get(m_nodes.size() - 1);

			curNode.addMib(m_szMib, m_szVersion);

			String szName = attributes.getValue(attributes.getIndex("name"));

			if (szName != null)
			{
				curNode.setName(szName);
			}

			// An unrecognised type name is stored as 255, which the exporter writes as "other"; a
			// missing type attribute leaves the type as it is.
			String szType = attributes.getValue(attributes.getIndex("type"));

			if (szType != null)
			{
				if (szType.equals("node"))
				{
					curNode.setType(0);
				}
				else if (szType.equals("int"))
				{
					curNode.setType(1);
				}
				else if (szType.equals("float"))
				{
					curNode.setType(2);
				}
				else if (szType.equals("byte[]"))
				{
					curNode.setType(3);
				}
				else if (szType.equals("ipAddress"))
				{
					curNode.setType(8);
				}
				else if (szType.equals("macAddress"))
				{
					curNode.setType(9);
				}
				else if (szType.equals("ascii"))
				{
					curNode.setType(6);
				}
				else if (szType.equals("utf8"))
				{
					curNode.setType(7);
				}
				else if (szType.equals("sequence"))
				{
					curNode.setType(4);
				}
				else if (szType.equals("sequenceOfType"))
				{
					curNode.setType(5);
				}
				else
				{
					curNode.setType(255);
				}
			}

			String szAccessibility = attributes.getValue(attributes.getIndex("accessibility"));

			// Flags are only ever set to true here, so "na" or any other value leaves them
			// unchanged.
			if (szAccessibility != null)
			{
				if (szAccessibility.equals("ro"))
				{
					curNode.setReadable(true);
				}
				else if (szAccessibility.equals("wo"))
				{
					curNode.setWriteable(true);
				}
				else if (szAccessibility.equals("rw"))
				{
					curNode.setReadable(true);
					curNode.setWriteable(true);
				}
			}

			String szTypeSymbol = attributes.getValue(attributes.getIndex("typeSymbol"));

			if (szTypeSymbol != null)
			{
				curNode.setTypeSymbol(szTypeSymbol);
			}

			String szStatus = attributes.getValue(attributes.getIndex("status"));

			// "unknown" or any unlisted value leaves the status unchanged.
			if (szStatus != null)
			{
				if (szStatus.equals("mandatory"))
				{
					curNode.setStatus(2);
				}
				else if (szStatus.equals("optional"))
				{
					curNode.setStatus(1);
				}
				else if (szStatus.equals("obsolete"))
				{
					curNode.setStatus(5);
				}
				else if (szStatus.equals("deprecated"))
				{
					curNode.setStatus(4);
				}
				else if (szStatus.equals("current"))
				{
					curNode.setStatus(3);
				}
			}

		}
		else if (qName.equals("description"))
		{
			// A non-null value switches on text collection in characters().
			m_szDescription = "";
		}
		else if (qName.equals("valueConstraint"))
		{
			MibNode curNode = (MibNode)m_nodes.get(m_nodes.size() - 1);

			String szValue = attributes.getValue(attributes.getIndex("value"));

			// A missing value is stored as Integer.MIN_VALUE.
			int nValue = Integer.MIN_VALUE;

			if (szValue != null)
			{
				nValue = Integer.parseInt(szValue);
			}

			curNode.addConstraint(new IntMibConstraint(nValue));
		}
		else if (qName.equals("rangeConstraint"))
		{
			MibNode curNode = (MibNode)m_nodes.get(m_nodes.size() - 1);

			String szMin = attributes.getValue(attributes.getIndex("min"));

			// A missing min becomes Integer.MIN_VALUE and a missing max becomes Integer.MAX_VALUE,
			// leaving that side open.
			int nMin = Integer.MIN_VALUE;

			if (szMin != null)
			{
				nMin = Integer.parseInt(szMin);
			}

			String szMax = attributes.getValue(attributes.getIndex("max"));

			int nMax = Integer.MAX_VALUE;

			if (szMax != null)
			{
				nMax = Integer.parseInt(szMax);
			}

			curNode.addConstraint(new IntRangeMibConstraint(nMin, nMax));
		}
		else if (qName.equals("sizeConstraint"))
		{
			MibNode curNode = (MibNode)m_nodes.get(m_nodes.size() - 1);

			String szMin = attributes.getValue(attributes.getIndex("min"));

			int nMin = Integer.MIN_VALUE;

			if (szMin != null)
			{
				nMin = Integer.parseInt(szMin);
			}

			String szMax = attributes.getValue(attributes.getIndex("max"));

			int nMax = Integer.MAX_VALUE;

			if (szMax != null)
			{
				nMax = Integer.parseInt(szMax);
			}

			// The choice depends on the type already set from the enclosing node element: ascii
			// (6) and utf8 (7) get a string-length constraint, and every other type gets a
			// byte-array one.
			if (curNode.getType() == 6 || curNode.getType() == 7)
			{
				curNode.addConstraint(new StringLengthMibConstraint(nMin, nMax));
			}
			else
			{
				curNode.addConstraint(new ByteArrayLengthMibConstraint(nMin, nMax));
			}
		}
		else if (qName.equals("index"))
		{
			MibNode curNode = (MibNode)m_nodes.get(m_nodes.size() - 1);

			String szOid = attributes.getValue(attributes.getIndex("oid"));

			String[] aszIds = szOid.split("\\.");

			int[] anOid = new int[aszIds.length];

			for (int x = 0; x < aszIds.length; x++)
			{
				anOid[x] = Integer.parseInt(aszIds[x]);
			}

			// The index is parsed like rootOid, and the node created for that OID is linked as an
			// index of the current node.
			curNode.addIndex(MibNode.createNode(new AsnObjectIdentifier(anOid)));
		}
		else if (qName.equals("symbol"))
		{
			MibNode curNode = (MibNode)m_nodes.get(m_nodes.size() - 1);

			String szName = attributes.getValue(attributes.getIndex("name"));
			String szValue = attributes.getValue(attributes.getIndex("value"));

			curNode.addSymbol(szName, szValue);
		}
	}

	public void endElement(String uri, String localName, String qName)
	{
		if (qName.equals("node"))
		{
			// Pops the finished node and drops its id from the OID, so that sibling elements build
			// on the parent's OID.
			m_nodes.remove(m_nodes.size() - 1);

			int[] anOid = m_curOid.getOidValue();

			int[] anNewOid = new int[anOid.length - 1];

			System.arraycopy(anOid, 0, anNewOid, 0, anNewOid.length);

			m_curOid = new AsnObjectIdentifier(anNewOid);
		}
		else if (qName.equals("description"))
		{
			((MibNode)m_nodes.get(m_nodes.size() - 1)).setDescription(m_szDescription);

			// The gathered text has already been stored on the top node; resetting to null stops
			// characters() from collecting text outside description elements.
			m_szDescription = null;
		}
	}

	/**
	 * SAX may deliver one text run in several chunks, so they are concatenated. The text is not
	 * trimmed, so the exporter's newlines and indentation become part of the stored description,
	 * and the exporter trims them again on output.
	 */
	public void characters(char[] ch, int start, int length)
	{
		if (m_szDescription != null)
		{
			m_szDescription += new String(ch, start, length);
		}
	}
}
