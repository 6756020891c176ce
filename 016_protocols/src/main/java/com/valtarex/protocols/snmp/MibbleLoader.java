/*
 * Loads SMI MIB modules through one shared Mibble MibLoader and copies each object-identifier
 * symbol into the MibNode tree. loadMib either walks a directory for .asn files or loads a single
 * file. processMib then turns each OID value into an AsnObjectIdentifier and records the MIB name
 * and version on its node. While the node has no MIB recorded yet, it also fills in access flags,
 * description, status, indexes, syntax type, named values and constraints. Load and parse failures
 * are logged and rethrown as IOException.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.snmp.SnmpAccess;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpStatus;
import net.percederberg.mibble.type.CompoundConstraint;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.RealType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.SequenceType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.type.ValueRangeConstraint;
import net.percederberg.mibble.value.ObjectIdentifierValue;

/**
 * This class initializes and manages a Mibble MibLoader.
 */

public class MibbleLoader
{
	/**
	 * All calls share this loader. It must be declared before the static block below so that the
	 * block finds it already created, and directories added to it stay for the life of the class.
	 */
	static private MibLoader m_mibLoader = new MibLoader();

	/**
	 * Runs once at class load, so the bundled IETF and IANA directories are on the search path
	 * before any loadMib call has to resolve imports.
	 */
	static
	{
		MibbleLoader.addResourceReferencePath("/mibs/ietf");
		MibbleLoader.addResourceReferencePath("/mibs/iana");
	}

	/**
	 * Adds a file-system directory to the shared loader's search path, so later loads can resolve
	 * imports from it.
	 */
	public static void addReferencePath(File file)
	{
		m_mibLoader.addDir(file);
	}

	/**
	 * Adds a classpath resource directory to the same search path, as the static block does.
	 */
	public static void addResourceReferencePath(String szPath)
	{
		m_mibLoader.addResourceDir(szPath);
	}

	public static void loadMib(File file) throws IOException
	{
		loadMib(file, false);
	}

	/**
	 * A directory is scanned one level deep, and only entries whose names end in .asn are loaded,
	 * each through this method. A failure in one of them throws at once and leaves the later files
	 * unloaded.
	 */
	public static void loadMib(File file, boolean bEchoErrorStdErr)
		throws IOException
	{
		File[] files;
		int x = 0;

		if (file.isDirectory())
		{
			files = file.listFiles();
			for (x = 0; x < files.length; x++)
			{
				if (files[x].getName().endsWith(".asn"))
				{
					MibbleLoader.loadMib(files[x], bEchoErrorStdErr);
				}
			}
		}
		else
		{
			try
			{
				Mib mib = m_mibLoader.load(file);

				MibbleLoader.processMib(mib);
			}
			catch (MibLoaderException mle)
			{
				// Mibble's error log is printed into a string so the full parse report goes to the
				// trace and, when asked, to stderr.
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);

				mle.getLog().printTo(pw);
				pw.flush();

				Trace.logError("MibbleLoader:loadMib", "Could Not Load Mib: "
					+ file.getName() + " Log: " + sw.getBuffer().toString(), mle);
				if (bEchoErrorStdErr)
				{
					System.err.println("Could Not Load Mib: " + file.getName() + " Log: "
						+ sw.getBuffer().toString());
				}
				throw new IOException(mle.toString());
			}
			catch (Exception e)
			{
				// Any other failure, including the duplicate-OID exception thrown by processMib,
				// is reported with its message and rethrown as IOException.
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);

				pw.print(e.getMessage());
				pw.flush();

				Trace.logError("MibbleLoader:loadMib", "Invalid Mib: " + file.getName()
					+ " Message: " + sw.getBuffer().toString(), e);
				if (bEchoErrorStdErr)
				{
					System.err.println("Invalid Mib: " + file.getName() + " Message: "
						+ sw.getBuffer().toString());
				}
				throw new IOException(e.toString());
			}
		}
	}

	/**
	 * Builds the id array in two passes over the parent chain: the first counts the depth, and the
	 * second fills from the end so the root lands at index 0. For 1.3.6 the chain is 6, 3, 1, so
	 * cnt is 3 and the fill sets anIds[2]=6, anIds[1]=3, anIds[0]=1.
	 */
	private static AsnObjectIdentifier toAsnObjectIdentifier(ObjectIdentifierValue oiv)
	{
		ObjectIdentifierValue tmp;
		int[] anIds;
		int cnt = 0;

		tmp = oiv;
		while (tmp != null)
		{
			cnt++;
			tmp = tmp.getParent();
		}
		anIds = new int[cnt];

		// Walk up to the root again, filling the ids from the end
		tmp = oiv;
		while (tmp != null)
		{
			cnt--;
			anIds[cnt] = tmp.getValue();
			tmp = tmp.getParent();
		}

		return (new AsnObjectIdentifier(anIds));
	}

	/**
	 * Only value symbols whose value is an OID reach the tree; value symbols with other values are
	 * logged. The duplicate set is local to this call, so it catches only an OID repeated inside
	 * this one MIB, and a duplicate stops processing with an exception.
	 */
	private static void processMib(Mib mib) throws Exception
	{
		Iterator iter;
		Iterator iter2;
		HashSet hsAsnOids = new HashSet();

		iter = mib.getAllSymbols().iterator();
		while (iter.hasNext())
		{
			AsnObjectIdentifier aoi;
			String szVer;
			String szAsnOid;
			MibSymbol ms = (MibSymbol) iter.next();

			if (ms instanceof MibValueSymbol)
			{
				MibValueSymbol mvs = (MibValueSymbol) ms;

				if (mvs.getValue() instanceof ObjectIdentifierValue)
				{
					aoi = toAsnObjectIdentifier((ObjectIdentifierValue) mvs.getValue());
					szAsnOid = aoi.getStringValue();

					if (!hsAsnOids.add(szAsnOid))
					{
						Trace.logError("MibbleLoader:processMib", "Duplicate OID "
							+ szAsnOid);
						throw new Exception("Duplicate OID [" + szAsnOid + "] Name["
							+ mvs.getName() + "]");
					}

					MibNode mn = MibNode.createNode(aoi);
					// Captured before addMib below. Details are parsed only when no MIB had
					// described this node yet, so a later MIB with the same OID adds its name but
					// leaves the first description, type and constraints as they are.
					boolean bNew = mn.getMibs().size() == 0;

					// The version comes from the mib.version system property, empty when unset,
					// and is read again for each symbol.
					szVer = System.getProperties().getProperty("mib.version", "");
					mn.addMib(mvs.getMib().getName(), szVer);
					// Replaces the name only while it still equals the node's numeric id as text,
					// so a name set by an earlier MIB is kept.
					if (mvs.getName() != null
						&& mn.getName().equals("" + mn.getId()))
					{
						// The node still carries only its numeric id as name
						mn.setName(mvs.getName());
					}

					// Have a valid MibNode now so parse the data for it.
					if (bNew)
					{
						MibType mt = mvs.getType();

						if (mt instanceof SnmpObjectType)
						{
							SnmpObjectType type = (SnmpObjectType) mt;
							SnmpAccess access = type.getAccess();

							// set the read/writeable flags from the access
							if ((access == SnmpAccess.READ_ONLY)
								|| (access == SnmpAccess.READ_CREATE)
								|| (access == SnmpAccess.READ_WRITE))
							{
								mn.setReadable(true);
							}

							if ((access == SnmpAccess.WRITE_ONLY)
								|| (access == SnmpAccess.READ_CREATE)
								|| (access == SnmpAccess.READ_WRITE))
							{
								mn.setWriteable(true);
							}

							String szDesc = type.getDescription();

							if (szDesc != null)
							{
								mn.setDescription(szDesc);
							}

							SnmpStatus status = type.getStatus();

							// The status becomes a number: OPTIONAL 1, MANDATORY 2, CURRENT 3,
							// DEPRECATED 4, OBSOLETE 5. Any other status sets nothing.
							if (status == SnmpStatus.CURRENT)
							{
								mn.setStatus(3);
							}
							else if (status == SnmpStatus.DEPRECATED)
							{
								mn.setStatus(4);
							}
							else if (status == SnmpStatus.MANDATORY)
							{
								mn.setStatus(2);
							}
							else if (status == SnmpStatus.OBSOLETE)
							{
								mn.setStatus(5);
							}
							else if (status == SnmpStatus.OPTIONAL)
							{
								mn.setStatus(1);
							}

							// Each index entry that is an OID is added as the node created for it;
							// other entries are only logged.
							iter2 = type.getIndex().iterator();
							while (iter2.hasNext())
							{
								Object o = iter2.next();

								if (o instanceof ObjectIdentifierValue)
								{
									aoi = toAsnObjectIdentifier((ObjectIdentifierValue) o);
									mn.addIndex(MibNode.createNode(aoi));
								}
								else
								{
									Trace
										.logError("MibbleLoader",
											"Could NOT Resolve Index");
								}
							}

							MibType syntax = type.getSyntax();

							if (syntax != null)
							{
								MibTypeSymbol mts = syntax.getReferenceSymbol();

								if (mts != null)
								{
									mn.setTypeSymbol(mts.getName());
								}
							}

							// The type code must be set before processConstraint runs, because
							// that method chooses a string or byte-array length constraint from
							// it.
							if (syntax instanceof IntegerType)
							{
								mn.setType(1);
								processSymbols(mn, ((IntegerType) syntax).getAllSymbols());
								processConstraint(mn, ((IntegerType) syntax)
									.getConstraint());
							}
							else if (syntax instanceof RealType)
							{
								mn.setType(2);
							}
							else if (syntax instanceof StringType)
							{
								mn.setType(3);
								// A string syntax starts as 3 and is narrowed by its referenced
								// type name, compared without case. For example, a DisplayString
								// syntax ends as 6, and its size limits then become
								// character-length constraints.
								if (mn.getTypeSymbol() != null)
								{
									if (mn.getTypeSymbol().equalsIgnoreCase("UTF8String"))
										mn.setType(7);
									else if (mn.getTypeSymbol().equalsIgnoreCase(
										"DisplayString"))
										mn.setType(6);
									else if (mn.getTypeSymbol().equalsIgnoreCase(
										"IpAddress"))
										mn.setType(8);
									else if (mn.getTypeSymbol().equalsIgnoreCase(
										"PhysAddress"))
										mn.setType(9);
								}
								processConstraint(mn, ((StringType) syntax)
									.getConstraint());
							}
							else if (syntax instanceof SequenceType)
							{
								mn.setType(4);
							}
							else if (syntax instanceof SequenceOfType)
							{
								mn.setType(5);
								processConstraint(mn, ((SequenceOfType) syntax)
									.getConstraint());
							}
							else
							{
								mn.setType(255);
							}
						}// else let it exist in the tree but we don't care about it.
					}
				}
				else
				{
					Trace.logError("MibbleLoader:processMib", "No OID "
						+ mvs.getValue().getClass().getName() + " -> " + mvs.getValue());
				}
			}
		}
	}

	/**
	 * Recurses through compound constraints and adds one MibConstraint per leaf. A null constraint
	 * adds nothing, and unknown kinds are only logged.
	 */
	private static void processConstraint(MibNode node, Constraint constraint)
	{
		if (constraint == null)
		{
			return;
		}
		else if (constraint instanceof CompoundConstraint)
		{
			// Just iterate and call self with inner ones.
			Iterator iter = ((CompoundConstraint) constraint).getConstraintList()
				.iterator();

			while (iter.hasNext())
			{
				processConstraint(node, (Constraint) iter.next());
			}
		}
		else if (constraint instanceof SizeConstraint)
		{
			// Inside a SIZE, a single value v becomes the length range v..v, and a range keeps its
			// own bounds. Bounds are parsed with Integer.parseInt, so a value that does not fit an
			// int throws NumberFormatException out to loadMib's general catch.
			ArrayList al = ((SizeConstraint) constraint).getValues();
			Iterator iter = al.iterator();
			Constraint innerConstraint;

			while (iter.hasNext())
			{
				innerConstraint = (Constraint) iter.next();
				if (innerConstraint instanceof ValueConstraint)
				{
					int nVal;

					nVal = Integer.parseInt(((ValueConstraint) innerConstraint)
						.getValue().toString());

					// Types 6 and 7, which processMib sets for DisplayString and UTF8String, limit
					// character length; every other type limits byte length.
					if (node.getType() == 6
						|| node.getType() == 7)
					{
						node.addConstraint(new StringLengthMibConstraint(nVal, nVal));
					}
					else
					{
						node.addConstraint(new ByteArrayLengthMibConstraint(nVal, nVal));
					}
				}
				else if (innerConstraint instanceof ValueRangeConstraint)
				{
					int nMin;
					int nMax;

					nMin = Integer
						.parseInt(((ValueRangeConstraint) innerConstraint)
							.getLowerBound().toString());
					nMax = Integer
						.parseInt(((ValueRangeConstraint) innerConstraint)
							.getUpperBound().toString());

					if (node.getType() == 6
						|| node.getType() == 7)
					{
						node.addConstraint(new StringLengthMibConstraint(nMin, nMax));
					}
					else
					{
						// Not a display or UTF8 string, so limit the byte length
						node.addConstraint(new ByteArrayLengthMibConstraint(nMin, nMax));
					}
				}
			}
		}
		else if (constraint instanceof ValueConstraint)
		{
			int nVal;

			nVal = Integer.parseInt(((ValueConstraint) constraint).getValue().toString());

			node.addConstraint(new IntMibConstraint(nVal));
		}
		else if (constraint instanceof ValueRangeConstraint)
		{
			// Integer ranges default to the full int range. A bound that Long.parseLong rejects
			// keeps its default, and a bound beyond int is clamped. For an upper bound of
			// 4294967295, lMax parses as a long and is then clamped to Integer.MAX_VALUE before
			// the cast.
			long lMin = Integer.MIN_VALUE;
			long lMax = Integer.MAX_VALUE;

			try
			{
				lMin = Long.parseLong(((ValueRangeConstraint) constraint)
					.getLowerBound().toString());
			}
			catch (NumberFormatException nfe)
			{
			}
			try
			{
				lMax = Long.parseLong(((ValueRangeConstraint) constraint)
					.getUpperBound().toString());
			}
			catch (NumberFormatException nfe)
			{
			}

			// Clamp the bounds to the int range
			if (lMin < Integer.MIN_VALUE)
			{
				lMin = Integer.MIN_VALUE;
			}
			if (lMax > Integer.MAX_VALUE)
			{
				lMax = Integer.MAX_VALUE;
			}

			node
				.addConstraint(new IntRangeMibConstraint((int) lMin, (int) lMax));
		}
		else
		{
			Trace.logError("MibbleLoader:processConstraint", "Unknown Constraint Type");
		}
	}

	/**
	 * Copies the named values of an integer syntax onto the node as pairs of name and value text;
	 * a null array adds nothing.
	 */
	private static void processSymbols(MibNode node, MibValueSymbol[] symbols)
	{
		if (symbols == null)
		{
			return;
		}
		for (int x = 0; x < symbols.length; x++)
		{
			node.addSymbol(symbols[x].getName(), symbols[x].getValue().toString());
		}
	}
}
