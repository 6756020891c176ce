/*
 * Part of the stand-in appliance: see Appliance.
 */
package com.valtarex.stubs.appliance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The BER tag-length-value coding SNMPv1 messages use.
 */
public class Ber
{
	/** Reads TLVs from a byte array. */
	public static class Reader
	{
		private byte[] m_aby;
		private int m_nPos;
		private int m_nEnd;

		public Reader(byte[] aby, int nOff, int nLen)
		{
			m_aby = aby;
			m_nPos = nOff;
			m_nEnd = nOff + nLen;
		}

		public boolean hasMore()
		{
			return m_nPos < m_nEnd;
		}

		/** Reads one TLV: returns its tag, and a reader over its content in content[0]. */
		public int next(Reader[] content) throws IOException
		{
			if (m_nPos + 2 > m_nEnd)
				throw new IOException("truncated");
			int nTag = m_aby[m_nPos++] & 0xFF;
			int nLen = m_aby[m_nPos++] & 0xFF;
			if ((nLen & 0x80) != 0)
			{
				int nOctets = nLen & 0x7F;
				if (nOctets == 0 || nOctets > 4 || m_nPos + nOctets > m_nEnd)
					throw new IOException("bad length");
				nLen = 0;
				for (int n = 0; n < nOctets; n++)
					nLen = (nLen << 8) | (m_aby[m_nPos++] & 0xFF);
			}
			if (nLen < 0 || m_nPos + nLen > m_nEnd)
				throw new IOException("truncated");
			content[0] = new Reader(m_aby, m_nPos, nLen);
			m_nPos += nLen;
			return nTag;
		}

		public byte[] bytes()
		{
			byte[] aby = new byte[m_nEnd - m_nPos];
			System.arraycopy(m_aby, m_nPos, aby, 0, aby.length);
			return aby;
		}

		/** The content as a signed integer. */
		public long integer()
		{
			byte[] aby = bytes();
			long l = (aby.length > 0 && aby[0] < 0) ? -1 : 0;
			for (int n = 0; n < aby.length; n++)
				l = (l << 8) | (aby[n] & 0xFF);
			return l;
		}

		/** The content as object identifier arcs. */
		public int[] oid()
		{
			byte[] aby = bytes();
			int[] tmp = new int[aby.length + 1];
			int nArcs = 0;
			long lSub = 0;
			for (int n = 0; n < aby.length; n++)
			{
				lSub = (lSub << 7) | (aby[n] & 0x7F);
				if ((aby[n] & 0x80) == 0)
				{
					if (nArcs == 0)
					{
						int nFirst = (int)(lSub < 80 ? lSub / 40 : 2);
						tmp[nArcs++] = nFirst;
						tmp[nArcs++] = (int)(lSub - 40L * nFirst);
					}
					else
						tmp[nArcs++] = (int)lSub;
					lSub = 0;
				}
			}
			int[] oid = new int[nArcs];
			System.arraycopy(tmp, 0, oid, 0, nArcs);
			return oid;
		}
	}

	public static byte[] tlv(int nTag, byte[] content)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(nTag);
		int nLen = content.length;
		if (nLen < 0x80)
			baos.write(nLen);
		else if (nLen < 0x100)
		{
			baos.write(0x81);
			baos.write(nLen);
		}
		else
		{
			baos.write(0x82);
			baos.write(nLen >> 8);
			baos.write(nLen);
		}
		baos.write(content, 0, content.length);
		return baos.toByteArray();
	}

	public static byte[] seq(int nTag, byte[][] parts)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int n = 0; n < parts.length; n++)
			baos.write(parts[n], 0, parts[n].length);
		return tlv(nTag, baos.toByteArray());
	}

	/** A signed integer as the minimal two's-complement content, under the given tag. */
	public static byte[] integer(int nTag, long lValue)
	{
		byte[] aby = java.math.BigInteger.valueOf(lValue).toByteArray();
		return tlv(nTag, aby);
	}

	public static byte[] oid(int[] anOid)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (anOid.length > 0)
		{
			long[] subs = new long[Math.max(1, anOid.length - 1)];
			subs[0] = 40L * (anOid[0] & 0xFFFFFFFFL) + (anOid.length > 1 ? (anOid[1] & 0xFFFFFFFFL) : 0);
			for (int n = 2; n < anOid.length; n++)
				subs[n - 1] = anOid[n] & 0xFFFFFFFFL;
			for (int n = 0; n < subs.length; n++)
			{
				int nGroups = 1;
				while ((subs[n] >>> (7 * nGroups)) != 0)
					nGroups++;
				for (int g = nGroups - 1; g >= 0; g--)
				{
					int nOctet = (int)((subs[n] >>> (7 * g)) & 0x7F);
					baos.write(g == 0 ? nOctet : nOctet | 0x80);
				}
			}
		}
		return tlv(6, baos.toByteArray());
	}

	/** A stored value as a TLV. */
	public static byte[] value(ValueStore.Value value)
	{
		if (value == null)
			return tlv(5, new byte[0]);
		switch (value.tag)
		{
			case 2:
			case 65:
			case 66:
			case 67:
				return integer(value.tag, value.number);
			case 6:
				return oid(value.oid);
			case 5:
				return tlv(5, new byte[0]);
			default:
				return tlv(value.tag, value.octets);
		}
	}

	/** A received value TLV as a stored value. */
	public static ValueStore.Value value(int nTag, Reader content)
	{
		switch (nTag)
		{
			case 2:
				return ValueStore.Value.ofNumber(nTag, content.integer());
			case 65:
			case 66:
			case 67:
				return ValueStore.Value.ofNumber(nTag, content.integer() & 0xFFFFFFFFL);
			case 6:
				return ValueStore.Value.ofOid(content.oid());
			default:
				return ValueStore.Value.ofOctets(nTag, content.bytes());
		}
	}
}
