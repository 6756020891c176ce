package com.valtarex.avworks.nmm.common;

/**
 * Thrown when an ASMP request to an appliance fails; the error code is the ASMP status the
 * appliance (or the session) reported.
 */
public class ExceptionAsmpRequestFailed extends Exception
{
	private int errorCode = 0;

	public ExceptionAsmpRequestFailed()
	{
		super();
	}

	public ExceptionAsmpRequestFailed(String message)
	{
		super(message);
	}

	public ExceptionAsmpRequestFailed(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
