package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The OCTET STRING ASN object. Strings are turned into octets one char to one octet
 * (ISO-8859-1), so any octet string, text or binary, survives the trip through getStringValue
 * and back.
 */
public class AsnOctetString extends AsnObject
{
	private static final String CHARSET = "ISO-8859-1";

	private byte[] m_abyValue = new byte[0];

	/**
	 * Creates an empty OCTET STRING.
	 */
	public AsnOctetString()
	{
		// 4 is the ASN.1 universal tag for OCTET STRING.
		super(4);
	}

	/**
	 * Creates an OCTET STRING holding the given octets.
	 */
	public AsnOctetString(byte[] abyValue)
	{
		super(4);
		setOctetStringValue(abyValue);
	}

	/**
	 * Creates an OCTET STRING from a string, one octet per char.
	 */
	public AsnOctetString(String szValue)
	{
		super(4);
		try
		{
			setStringValue(szValue);
		}
		catch (ExceptionAsnBadValue ex)
		{
			// ISO-8859-1 is always present, so this is not reached.
		}
	}

	/**
	 * For types that are octet strings under another tag, such as IpAddress (64).
	 */
	protected AsnOctetString(int nTag)
	{
		super(nTag);
	}

	public byte[] getOctetStringValue()
	{
		return m_abyValue;
	}

	/**
	 * A null array is stored as an empty one.
	 */
	public void setOctetStringValue(byte[] abyValue)
	{
		m_abyValue = (abyValue == null) ? new byte[0] : abyValue;
	}

	public String getStringValue()
	{
		try
		{
			return new String(m_abyValue, CHARSET);
		}
		catch (UnsupportedEncodingException ex)
		{
			return new String(m_abyValue);
		}
	}

	public void setStringValue(String szValue) throws ExceptionAsnBadValue
	{
		try
		{
			setOctetStringValue(szValue == null ? null : szValue.getBytes(CHARSET));
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new ExceptionAsnBadValue();
		}
	}

	public void encodeValue(DataOutputStream dout) throws ExceptionSnmpInvalidMessage
	{
		try
		{
			dout.write(m_abyValue);
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}

	public int getSizeOfValueField()
	{
		return m_abyValue.length;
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
			m_abyValue = abyValue;
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}
}
