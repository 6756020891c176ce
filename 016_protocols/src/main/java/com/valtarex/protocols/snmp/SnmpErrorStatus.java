package com.valtarex.protocols.snmp;

/**
 * SNMP error status codes: the SNMPv1 codes an agent returns, and the two codes the SNMP service
 * sets itself.
 */
public class SnmpErrorStatus
{
	public static final int NO_ERROR = 0;
	public static final int TOO_BIG = 1;
	public static final int NO_SUCH_NAME = 2;
	public static final int BAD_VALUE = 3;
	public static final int READ_ONLY = 4;
	public static final int GEN_ERR = 5;
	public static final int TIMED_OUT = 100;
	public static final int NO_RESOURCES = 101;

	private SnmpErrorStatus()
	{
	}

	public static String getErrorStatusMessage(int nErrorStatus)
	{
		switch (nErrorStatus)
		{
			case NO_ERROR:
				return "Success";
			case TOO_BIG:
				return "SNMP packet is too big";
			case NO_SUCH_NAME:
				return "SNMP No Such Name";
			case BAD_VALUE:
				return "SNMP bad value";
			case READ_ONLY:
				return "SNMP read only error";
			case GEN_ERR:
				return "SNMP general error";
			case TIMED_OUT:
				return "SNMP request timed out";
			case NO_RESOURCES:
				return "Insufficient resources to complete request";
			default:
				return "SNMP Unknown Error (" + nErrorStatus + ")";
		}
	}
}
