package com.valtarex.protocols.snmp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The OBJECT IDENTIFIER ASN object. The value is held as its arcs, for example {1, 3, 6, 1}; in
 * BER the first two arcs share one sub-identifier (40 * first + second) and every sub-identifier
 * is written in base 128 with the high bit set on all but its last octet.
 */
public class AsnObjectIdentifier extends AsnObject
{
	private int[] m_anOid = new int[0];

	/**
	 * Creates an empty OID.
	 */
	public AsnObjectIdentifier()
	{
		// 6 is the ASN.1 universal tag for OBJECT IDENTIFIER.
		super(6);
	}

	public AsnObjectIdentifier(int[] anOid)
	{
		super(6);
		m_anOid = (anOid == null) ? new int[0] : anOid;
	}

	public int[] getOidValue()
	{
		return m_anOid;
	}

	/**
	 * Gets the dotted form, for example "1.3.6.1"; an empty OID gives "".
	 */
	public String getStringValue()
	{
		StringBuffer sb = new StringBuffer();
		for (int n = 0; n < m_anOid.length; n++)
		{
			if (n > 0)
			{
				sb.append('.');
			}
			// Arcs are unsigned 32-bit numbers.
			sb.append(m_anOid[n] & 0xFFFFFFFFL);
		}
		return sb.toString();
	}

	public String toString()
	{
		return getStringValue();
	}

	private byte[] encodeArcs()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (m_anOid.length == 0)
		{
			return new byte[0];
		}
		long[] alSubIds;
		if (m_anOid.length == 1)
		{
			alSubIds = new long[] { 40L * (m_anOid[0] & 0xFFFFFFFFL) };
		}
		else
		{
			alSubIds = new long[m_anOid.length - 1];
			alSubIds[0] = 40L * (m_anOid[0] & 0xFFFFFFFFL) + (m_anOid[1] & 0xFFFFFFFFL);
			for (int n = 2; n < m_anOid.length; n++)
			{
				alSubIds[n - 1] = m_anOid[n] & 0xFFFFFFFFL;
			}
		}
		for (int n = 0; n < alSubIds.length; n++)
		{
			long lSubId = alSubIds[n];
			int nGroups = 1;
			while ((lSubId >>> (7 * nGroups)) != 0)
			{
				nGroups++;
			}
			for (int g = nGroups - 1; g >= 0; g--)
			{
				int nOctet = (int)((lSubId >>> (7 * g)) & 0x7F);
				baos.write(g == 0 ? nOctet : (nOctet | 0x80));
			}
		}
		return baos.toByteArray();
	}

	public void encodeValue(DataOutputStream dout) throws ExceptionSnmpInvalidMessage
	{
		try
		{
			dout.write(encodeArcs());
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}

	public int getSizeOfValueField()
	{
		return encodeArcs().length;
	}

	public void decodeValue(DataInputStream din, int nLength) throws ExceptionSnmpInvalidMessage
	{
		if (nLength < 0)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
		try
		{
			byte[] abyValue = new byte[nLength];
			din.readFully(abyValue);
			int nCount = 0;
			for (int n = 0; n < nLength; n++)
			{
				if ((abyValue[n] & 0x80) == 0)
				{
					nCount++;
				}
			}
			if (nLength > 0 && (abyValue[nLength - 1] & 0x80) != 0)
			{
				// the last sub-identifier is not terminated
				throw new ExceptionSnmpInvalidMessage();
			}
			int[] anOid = new int[nCount == 0 ? 0 : nCount + 1];
			long lSubId = 0;
			int nArc = 0;
			for (int n = 0; n < nLength; n++)
			{
				lSubId = (lSubId << 7) | (abyValue[n] & 0x7F);
				if ((abyValue[n] & 0x80) == 0)
				{
					if (nArc == 0)
					{
						int nFirst = (int)(lSubId < 80 ? lSubId / 40 : 2);
						anOid[0] = nFirst;
						anOid[1] = (int)(lSubId - 40L * nFirst);
						nArc = 2;
					}
					else
					{
						anOid[nArc++] = (int)lSubId;
					}
					lSubId = 0;
				}
			}
			m_anOid = anOid;
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}
}
