package com.valtarex.protocols.snmp;

/**
 * The Gauge32 ASN object (SNMP application tag 66), an unsigned 32-bit value.
 */
public class AsnGauge32 extends AsnUnsigned32
{
	public AsnGauge32()
	{
		super(66, 0L);
	}

	public AsnGauge32(long lValue)
	{
		super(66, lValue);
	}

	public AsnGauge32(String szValue) throws ExceptionAsnBadValue
	{
		super(66, szValue);
	}
}
