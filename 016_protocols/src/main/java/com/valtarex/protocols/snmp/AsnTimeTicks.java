package com.valtarex.protocols.snmp;

/**
 * The TimeTicks ASN object (SNMP application tag 67), an unsigned 32-bit value.
 */
public class AsnTimeTicks extends AsnUnsigned32
{
	public AsnTimeTicks()
	{
		super(67, 0L);
	}

	public AsnTimeTicks(long lValue)
	{
		super(67, lValue);
	}

	public AsnTimeTicks(String szValue) throws ExceptionAsnBadValue
	{
		super(67, szValue);
	}
}
