package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The NULL ASN object; it has an empty value field. Requests carry it as the value of each
 * varbind whose value is asked for.
 */
public class AsnNull extends AsnObject
{
	public AsnNull()
	{
		// 5 is the ASN.1 universal tag for NULL.
		super(5);
	}

	public String getStringValue()
	{
		return "";
	}

	public void encodeValue(DataOutputStream dout)
	{
	}

	public int getSizeOfValueField()
	{
		return 0;
	}

	/**
	 * Any octets a peer puts in a NULL are skipped.
	 */
	public void decodeValue(DataInputStream din, int nLength) throws ExceptionSnmpInvalidMessage
	{
		try
		{
			if (nLength > 0)
			{
				din.readFully(new byte[nLength]);
			}
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}
}
