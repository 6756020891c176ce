package com.valtarex.avworks.nmm.common;

/**
 * Thrown when an SNMP request is answered with an error status; the error index is the one-based
 * position of the variable the agent rejected.
 */
public class ExceptionSnmpRequestFailed extends Exception
{
	private int errorCode = 0;
	private int errorIndex = 0;

	public ExceptionSnmpRequestFailed()
	{
		super();
	}

	public ExceptionSnmpRequestFailed(String message)
	{
		super(message);
	}

	public ExceptionSnmpRequestFailed(String message, int errorCode, int errorIndex)
	{
		super(message);
		this.errorCode = errorCode;
		this.errorIndex = errorIndex;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public int getErrorIndex()
	{
		return errorIndex;
	}
}
