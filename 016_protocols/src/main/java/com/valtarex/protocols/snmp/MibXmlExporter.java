/*
 * Writes the in-memory MibNode tree as indented XML, either the whole tree or only the part that
 * carries one named MIB. export picks a start node through findRoot and findCommon, steps up to
 * its parent, and writes a mib element. outputChildren and outputNode then recurse, printing each
 * node's attributes, description, constraints, indexes, symbols and children. hasChild prunes
 * subtrees that hold no node tagged with the MIB. The element and attribute names match what
 * MibXmlLoader parses, and xmlEscape reuses the shared StringBuffer field across calls.
 */
package com.valtarex.protocols.snmp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

public class MibXmlExporter
{
	/**
	 * When true, outputNode writes each node's trimmed description if it is not blank; it starts
	 * out on.
	 */
	private boolean m_bDesc = true;

	/**
	 * Scratch buffer for every xmlEscape call; each call returns a new String from toString, so
	 * clearing the buffer later leaves earlier results intact.
	 */
	private final StringBuffer sb = new StringBuffer();

	public void setExportDescriptions(boolean bDesc)
	{
		m_bDesc = bDesc;
	}

	public boolean getExportDescriptions()
	{
		return m_bDesc;
	}

	/**
	 * Replaces the five XML special characters with entity references, so a<b&'c' becomes
	 * a&lt;b&amp;&apos;c&apos;; all other characters are copied unchanged.
	 */
	private String xmlEscape(String szEscape)
	{
		sb.setLength(0);

		for (int x = 0; x < szEscape.length(); x++)
		{
			char ch = szEscape.charAt(x);

			switch (ch)
			{
			case '&':
			{
				sb.append("&amp;");
			}
				break;
			case '>':
			{
				sb.append("&gt;");
			}
				break;
			case '<':
			{
				sb.append("&lt;");
			}
				break;
			case '"':
			{
				sb.append("&quot;");
			}
				break;
			case '\'':
			{
				sb.append("&apos;");
			}
				break;
			default:
			{
				sb.append(ch);
			}
				break;
			}

		}

		return sb.toString();
	}

	public void export(OutputStream os) throws IOException
	{
		export(null, os);
	}

	/**
	 * Synchronized, so exports on one instance run one at a time and never interleave use of the
	 * shared escape buffer; if no node carries szMib, nothing is written.
	 */
	public synchronized void export(String szMib, OutputStream os) throws IOException
	{
		MibNode mn = MibNode.getRoot();

		if (szMib != null)
		{
			mn = findRoot(mn, szMib);
		}

		if (mn == null)
		{
			return;
		}

		// Looked up on the start node before it is replaced by its parent below.
		String szVersion = (String)mn.getMibs().get(szMib);

		if (mn.getId() != Integer.MIN_VALUE)
		{
			mn = mn.getParent();
		}

		String szOid = "";

		// A node with id Integer.MIN_VALUE leaves rootOid empty.
		if (mn.getId() != Integer.MIN_VALUE)
		{
			szOid = mn.getOid().getStringValue();
		}

		PrintStream ps = new PrintStream(os);

		ps.println("<mib name=\"" + (szMib == null ? "GLOBAL" : xmlEscape(szMib)) + "\" rootOid=\"" + xmlEscape(szOid) + "\" version=\"" + szVersion + "\">");

		// Top-level nodes are indented two spaces, and each nesting level adds two more.
		outputChildren("  ", szMib, mn, ps);

		ps.println("</mib>");
		ps.flush();
	}

	private void outputNode(String szPrefix, String szMib, MibNode mn, PrintStream ps) throws IOException
	{
		String szType = "other";

		// These are the code-to-name pairs MibXmlLoader.startElement uses; any other code, such as
		// its 255 for an unrecognised type, is written as "other".
		switch (mn.getType())
		{
			case 0:
			{
				szType = "node";
			}
				break;
			case 1:
			{
				szType = "int";
			}
				break;
			case 2:
			{
				szType = "float";
			}
				break;
			case 3:
			{
				szType = "byte[]";
			}
				break;
			case 4:
			{
				szType = "sequence";
			}
				break;
			case 5:
			{
				szType = "sequenceOfType";
			}
				break;
			case 6:
			{
				szType = "ascii";
			}
				break;
			case 7:
			{
				szType = "utf8";
			}
				break;
			case 8:
			{
				szType = "ipAddress";
			}
				break;
			case 9:
			{
				szType = "macAddress";
			}
				break;
		}

		String szAccess = "na";

		if (mn.isReadable() && mn.isWriteable())
		{
			szAccess = "rw";
		}
		else if (mn.isReadable())
		{
			szAccess = "ro";
		}
		else if (mn.isWriteable())
		{
			szAccess = "wo";
		}

		// Status 0 or any unlisted code is written as "unknown", which the loader ignores.
		String szStatus = "unknown";

		if (mn.getStatus() == 2)
		{
			szStatus = "mandatory";
		}
		else if (mn.getStatus() == 1)
		{
			szStatus = "optional";
		}
		else if (mn.getStatus() == 3)
		{
			szStatus = "current";
		}
		else if (mn.getStatus() == 4)
		{
			szStatus = "deprecated";
		}
		else if (mn.getStatus() == 5)
		{
			szStatus = "obsolete";
		}

		// A null type symbol omits the attribute entirely rather than writing it empty.
		String szTypeSymbol = mn.getTypeSymbol();

		if (szTypeSymbol == null)
		{
			szTypeSymbol = "";
		}
		else
		{
			szTypeSymbol = " typeSymbol=\"" + xmlEscape(szTypeSymbol) + "\"";
		}

		ps.println(szPrefix + "<node id=\"" + mn.getId() + "\" name=\"" + xmlEscape(mn.getName()) + "\" type=\"" + szType + "\" accessibility=\"" + szAccess + "\" status=\"" + szStatus + "\"" + szTypeSymbol + ">");
		ps.println();

		if (getExportDescriptions() == true)
		{
			String szDesc = mn.getDescription();

			if (szDesc != null && szDesc.trim().length() > 0)
			{
				ps.println(szPrefix + "  <description>");
				ps.println(szPrefix + "    " + xmlEscape(szDesc.trim()));
				ps.println(szPrefix + "  </description>");
				ps.println();
			}
		}

		for (Iterator iter = mn.getConstraints().iterator(); iter.hasNext();)
		{
			Object o = iter.next();

			// Objects of other classes are skipped, but the check for the last item still adds the
			// closing blank line.
			if (o instanceof IntMibConstraint)
			{
				ps.println(szPrefix + "  <valueConstraint value=\"" + ((IntMibConstraint)o).getValue() + "\" />");
			}
			else if (o instanceof IntRangeMibConstraint)
			{
				ps.println(szPrefix + "  <rangeConstraint min=\"" + ((IntRangeMibConstraint)o).getLow() + "\" max=\"" + ((IntRangeMibConstraint)o).getHigh() + "\" />");
			}
			else if (o instanceof StringLengthMibConstraint)
			{
				// String and byte-array length limits both become sizeConstraint; the loader
				// chooses the class again from the node type.
				ps.println(szPrefix + "  <sizeConstraint min=\"" + ((StringLengthMibConstraint)o).getMinLength() + "\" max=\"" + ((StringLengthMibConstraint)o).getMaxLength() + "\" />");
			}
			else if (o instanceof ByteArrayLengthMibConstraint)
			{
				ps.println(szPrefix + "  <sizeConstraint min=\"" + ((ByteArrayLengthMibConstraint)o).getMinLength() + "\" max=\"" + ((ByteArrayLengthMibConstraint)o).getMaxLength() + "\" />");
			}

			// A blank line follows only the last item of each group, so an empty group adds no
			// blank line.
			if (!iter.hasNext())
			{
				ps.println();
			}
		}

		for (Iterator iter = mn.getIndicies().iterator(); iter.hasNext();)
		{
			MibNode mnIndex = (MibNode)iter.next();

			ps.println(szPrefix + "  <index oid=\"" + mnIndex.getOid().getStringValue() + "\" />");

			if (!iter.hasNext())
			{
				ps.println();
			}
		}

		for (Iterator iter = mn.getSymbols().entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry me = (Map.Entry)iter.next();

			// Keys and values are turned into text by concatenation, so a null key or value is
			// written as the text null.
			ps.println(szPrefix + "  <symbol name=\"" + xmlEscape(me.getKey() + "") + "\" value=\"" + xmlEscape(me.getValue() + "") + "\" />");

			if (!iter.hasNext())
			{
				ps.println();
			}
		}

		outputChildren(szPrefix + "  ", szMib, mn, ps);

		ps.println();
		ps.println(szPrefix + "</node>");
	}

	/**
	 * Writes each child in getChildren order, skipping any child whose subtree holds no node
	 * tagged with szMib.
	 */
	private void outputChildren(String szPrefix, String szMib, MibNode mn, PrintStream ps) throws IOException
	{
		for (Iterator iter = mn.getChildren().iterator(); iter.hasNext();)
		{
			MibNode child = (MibNode)iter.next();

			if (hasChild(child, szMib) == true)
			{
				outputNode(szPrefix, szMib, child, ps);
			}
		}
	}

	/**
	 * True when there is no MIB filter, or when this node or any descendant carries szMib; the
	 * depth-first search stops at the first match.
	 */
	private boolean hasChild(MibNode mn, String szMib)
	{
		if (szMib == null)
		{
			return true;
		}

		if (mn.getMibs().containsKey(szMib))
		{
			return true;
		}

		for (Iterator iter = mn.getChildren().iterator(); iter.hasNext();)
		{
			if (hasChild((MibNode)iter.next(), szMib) == true)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns this node if it carries szMib. Otherwise it merges the children's results: the first
	 * match is kept, and each later match is merged with it through findCommon. Matches under
	 * 1.3.6.1.2 and 1.3.6.1.4 therefore give 1.3.6.1. Returns null if no node in the subtree
	 * carries szMib.
	 */
	private MibNode findRoot(MibNode mn, String szMib)
	{
		if (szMib == null)
		{
			return mn;
		}

		if (mn.getMibs().containsKey(szMib))
		{
			return mn;
		}

		MibNode root = null;

		for (Iterator iter = mn.getChildren().iterator(); iter.hasNext();)
		{
			MibNode child = (MibNode)iter.next();

			MibNode newRoot = findRoot(child, szMib);

			if (root == null)
			{
				root = newRoot;
			}
			else if (newRoot != null)
			{
				root = findCommon(root, newRoot);
			}
		}

		return root;
	}

	private MibNode findCommon(MibNode node1, MibNode node2)
	{
		if (node1 == node2)
		{
			return node1;
		}

		// The appended dot makes the common prefix end on whole components. For 1.3 and 1.3.6 the
		// shared text is "1.3.", which trims to 1.3; without the dot it would trim to 1. For
		// 1.3.12 and 1.3.13 the shared text "1.3.1" trims to 1.3.
		char[] acOid1 = (node1.getOid().getStringValue() + ".").toCharArray();
		char[] acOid2 = (node2.getOid().getStringValue() + ".").toCharArray();

		int x;

		for (x = 0; x < acOid1.length && x < acOid2.length && acOid1[x] == acOid2[x]; x++)
		{
		}

		String szOid = new String(acOid1, 0, x);

		int nIdx = szOid.lastIndexOf('.');

		// No dot in the shared text means even the first components differ, so only the tree root
		// is common.
		if (nIdx == -1)
		{
			return MibNode.getRoot();
		}

		szOid = szOid.substring(0, nIdx);

		// walk up from node1 to the ancestor whose OID is the shared prefix
		MibNode common = node1;

		for (; common.getOid().getStringValue().equals(szOid) == false; common = common.getParent())
		{
		}

		return common;
	}
}
