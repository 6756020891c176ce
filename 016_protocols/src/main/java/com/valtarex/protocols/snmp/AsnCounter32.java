package com.valtarex.protocols.snmp;

/**
 * The Counter32 ASN object (SNMP application tag 65), an unsigned 32-bit value.
 */
public class AsnCounter32 extends AsnUnsigned32
{
	public AsnCounter32()
	{
		super(65, 0L);
	}

	public AsnCounter32(long lValue)
	{
		super(65, lValue);
	}

	public AsnCounter32(String szValue) throws ExceptionAsnBadValue
	{
		super(65, szValue);
	}
}
