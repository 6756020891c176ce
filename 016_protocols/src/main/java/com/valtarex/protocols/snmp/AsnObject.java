package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base class of the ASN.1 objects carried in SNMP messages. Each object knows its tag (the
 * syntax) and encodes and decodes its value field in BER; the static helpers read and write the
 * tag and length fields that surround every value.
 */
public abstract class AsnObject
{
	/**
	 * The ASN.1 tag of this object, for example 2 for INTEGER or 48 for SEQUENCE.
	 */
	private int m_nSyntax;

	/**
	 * Creates an ASN object with the given tag.
	 * @param nSyntax the ASN.1 tag (syntax) of the object.
	 */
	protected AsnObject(int nSyntax)
	{
		m_nSyntax = nSyntax;
	}

	/**
	 * Gets the ASN.1 tag of this object.
	 * @return the tag, for example 4 for OCTET STRING.
	 */
	public int getSyntax()
	{
		return m_nSyntax;
	}

	/**
	 * Gets the value as a string. Constructed objects have no string form and give "".
	 * @return the value as a string.
	 */
	public String getStringValue()
	{
		return "";
	}

	/**
	 * Writes the value field (no tag, no length).
	 */
	public abstract void encodeValue(DataOutputStream dout) throws ExceptionSnmpInvalidMessage;

	/**
	 * Gets the length in octets of the value field that encodeValue writes.
	 */
	public abstract int getSizeOfValueField();

	/**
	 * Reads the value field of nLength octets.
	 */
	public abstract void decodeValue(DataInputStream din, int nLength) throws ExceptionSnmpInvalidMessage;

	/**
	 * Writes the tag field. Tags used by SNMP all fit in one octet.
	 */
	public void encodeTag(DataOutputStream dout) throws ExceptionSnmpInvalidMessage
	{
		try
		{
			dout.writeByte(m_nSyntax);
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}

	/**
	 * Gets the length in octets of the tag field.
	 */
	public int getSizeOfTagField()
	{
		return 1;
	}

	/**
	 * Writes a BER length field: the short form below 128, otherwise 0x80 plus the number of
	 * length octets, followed by the length big-endian. For example 300 is written 82 01 2C.
	 */
	public static void encodeLength(DataOutputStream dout, int nLength) throws ExceptionSnmpInvalidMessage
	{
		try
		{
			int nSize = getSizeOfLengthField(nLength);
			if (nSize == 1)
			{
				dout.writeByte(nLength);
				return;
			}
			dout.writeByte(0x80 | (nSize - 1));
			for (int n = nSize - 2; n >= 0; n--)
			{
				dout.writeByte((nLength >> (8 * n)) & 0xFF);
			}
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}

	/**
	 * Gets the number of octets encodeLength writes for the given length.
	 */
	public static int getSizeOfLengthField(int nLength)
	{
		if (nLength < 0x80)
		{
			return 1;
		}
		int nSize = 1;
		while (nLength != 0)
		{
			nSize++;
			nLength >>>= 8;
		}
		return nSize;
	}

	/**
	 * Reads a tag field.
	 * @return the tag, or -1 at the end of the stream.
	 */
	public static int decodeTag(DataInputStream din) throws ExceptionSnmpInvalidMessage
	{
		try
		{
			return din.read();
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}

	/**
	 * Reads a BER length field in the short or the long form. Lengths of more than four octets,
	 * the indefinite form and a missing length are invalid.
	 */
	public static int decodeLength(DataInputStream din) throws ExceptionSnmpInvalidMessage
	{
		try
		{
			int nFirst = din.readUnsignedByte();
			if ((nFirst & 0x80) == 0)
			{
				return nFirst;
			}
			int nOctets = nFirst & 0x7F;
			if (nOctets == 0 || nOctets > 4)
			{
				throw new ExceptionSnmpInvalidMessage();
			}
			int nLength = 0;
			for (int n = 0; n < nOctets; n++)
			{
				nLength = (nLength << 8) | din.readUnsignedByte();
			}
			return nLength;
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}
}
