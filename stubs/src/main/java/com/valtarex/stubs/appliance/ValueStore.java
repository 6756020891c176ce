/*
 * Part of the stand-in appliance: see Appliance.
 */
package com.valtarex.stubs.appliance;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The appliance's object values, by OID, with SNMP get / get-next / set semantics. A value is
 * an SNMP tag with its content: a number for the integer tags (2, 65, 66, 67), octets for
 * OCTET STRING (4) and IpAddress (64), the arcs for OBJECT IDENTIFIER (6).
 */
public class ValueStore
{
	public static final int NO_ERROR = 0;
	public static final int NO_SUCH_NAME = 2;
	public static final int BAD_VALUE = 3;
	public static final int READ_ONLY = 4;

	/** A typed value. */
	public static class Value
	{
		public final int tag;
		public final long number;
		public final byte[] octets;
		public final int[] oid;

		public Value(int tag, long number, byte[] octets, int[] oid)
		{
			this.tag = tag;
			this.number = number;
			this.octets = octets;
			this.oid = oid;
		}

		public static Value ofNumber(int tag, long number)
		{
			return new Value(tag, number, null, null);
		}

		public static Value ofOctets(int tag, byte[] octets)
		{
			return new Value(tag, 0, octets, null);
		}

		public static Value ofOid(int[] oid)
		{
			return new Value(6, 0, null, oid);
		}

		public String toString()
		{
			if (octets != null)
			{
				if (tag == 64 && octets.length == 4)
					return (octets[0] & 0xFF) + "." + (octets[1] & 0xFF) + "." + (octets[2] & 0xFF) + "." + (octets[3] & 0xFF);
				return Appliance.latin1(octets);
			}
			if (oid != null)
				return MibDirectory.oidString(oid);
			return Long.toString(number);
		}
	}

	/** One varbind of a request or a response. */
	public static class VarBind
	{
		public int[] oid;
		public Value value;

		public VarBind(int[] oid, Value value)
		{
			this.oid = oid;
			this.value = value;
		}
	}

	private static final java.util.Comparator OID_ORDER = new java.util.Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			int[] a = (int[])o1;
			int[] b = (int[])o2;
			for (int n = 0; n < a.length && n < b.length; n++)
			{
				long d = (a[n] & 0xFFFFFFFFL) - (b[n] & 0xFFFFFFFFL);
				if (d != 0)
					return d < 0 ? -1 : 1;
			}
			return a.length - b.length;
		}
	};

	private TreeMap m_values = new TreeMap(OID_ORDER);
	private MibDirectory m_mib;

	public ValueStore(MibDirectory mib)
	{
		m_mib = mib;
	}

	public synchronized void put(int[] oid, Value value)
	{
		m_values.put(oid, value);
	}

	public synchronized Value get(int[] oid)
	{
		return (Value)m_values.get(oid);
	}

	/**
	 * Answers a GET (bNext false) or GET-NEXT in place: each varbind gets the value (and for
	 * GET-NEXT the OID) of the answer.
	 * @return {error status, error index}
	 */
	public synchronized int[] read(VarBind[] avb, boolean bNext)
	{
		VarBind[] answers = new VarBind[avb.length];
		for (int n = 0; n < avb.length; n++)
		{
			int[] oid = avb[n].oid;
			if (bNext)
			{
				Map tail = m_values.tailMap(oid);
				Iterator iter = tail.entrySet().iterator();
				Map.Entry next = null;
				while (iter.hasNext())
				{
					Map.Entry e = (Map.Entry)iter.next();
					if (OID_ORDER.compare(e.getKey(), oid) > 0)
					{
						next = e;
						break;
					}
				}
				if (next == null)
					return new int[] { NO_SUCH_NAME, n + 1 };
				answers[n] = new VarBind((int[])next.getKey(), (Value)next.getValue());
			}
			else
			{
				Value value = (Value)m_values.get(oid);
				if (value == null)
					return new int[] { NO_SUCH_NAME, n + 1 };
				answers[n] = new VarBind(oid, value);
			}
		}
		for (int n = 0; n < avb.length; n++)
			avb[n] = answers[n];
		return new int[] { NO_ERROR, 0 };
	}

	/**
	 * Answers a SET: every varbind is checked first (the object must exist in the MIB and be
	 * writable, the value must have the object's type), then all are stored.
	 * @return {error status, error index}
	 */
	public synchronized int[] write(VarBind[] avb)
	{
		for (int n = 0; n < avb.length; n++)
		{
			MibDirectory.Node node = m_mib.nodeOf(avb[n].oid);
			Value old = (Value)m_values.get(avb[n].oid);
			if (node == null || node.oid.length == avb[n].oid.length)
			{
				if (old == null)
					return new int[] { NO_SUCH_NAME, n + 1 };
			}
			else if (!node.writable)
				return new int[] { READ_ONLY, n + 1 };
			int nTag = (node != null && node.oid.length < avb[n].oid.length) ? node.tag() : old.tag;
			if (avb[n].value.tag != nTag)
				return new int[] { BAD_VALUE, n + 1 };
		}
		for (int n = 0; n < avb.length; n++)
			m_values.put(avb[n].oid, avb[n].value);
		return new int[] { NO_ERROR, 0 };
	}
}
