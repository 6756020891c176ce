package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionNoValue;

/**
 * This exception could be thrown by any method that performs agent access and
 * fails, or whose SNMP response message contains an error status.
 */

public class SnmpOperationException extends Exception
{
	/////////////////////////////////////////////////////////////////////////
	// Member Variables

	/**
	 * The SNMP response that generated this exception. This member may be null if
	 * no SNMP response was given.
	 */
	private SnmpResponse m_response;

	/////////////////////////////////////////////////////////////////////////
	// Public Constructors

	/**
	 * Creates a new instance with the given information.
	 * 
	 * @param szOp
	 *            the string describing the operation that was attempted when this
	 *            exception occurred.
	 * @param cause
	 *            the Throwable that was thrown when this exception occurred
	 */
	public SnmpOperationException(String szOp, Throwable cause)
	{
		super(generateMessage(szOp, null, cause), cause);
	}

	/**
	 * Creates a new instance with the given information.
	 * 
	 * @param szOp
	 *            the string describing the operation that was attempted when this
	 *            exception occurred.
	 * @param response
	 *            the response from an Snmp request that cause this exception.
	 * @param cause
	 *            the Throwable that was thrown when this exception occurred
	 */
	public SnmpOperationException(String szOp, SnmpResponse response, Throwable cause)
	{
		super(generateMessage(szOp, response, cause), cause);
		m_response = response;
	}

	/**
	 * Creates a new instance with the given information.
	 * 
	 * @param szOp
	 *            the string describing the operator that was attempted when this
	 *            exception occurred.
	 * @param response
	 *            the response from an Snmp request that cause this exception.
	 */
	public SnmpOperationException(String szOp, SnmpResponse response)
	{
		super(generateMessage(szOp, response, null));
		m_response = response;
	}

	/**
	 * Access method to allow others to look at the SnmpResponse that caused this
	 * exception.
	 * 
	 * @return the SnmpResponse that caused this exception.
	 */
	public SnmpResponse getSnmpResponse()
	{
		return m_response;
	}

	/**
	 * Generates an exception message based on the given parameters.
	 * 
	 * @param szOp
	 *            the description of the operator the user was doing that caused
	 *            the exception.
	 * @param response
	 *            the response from an Snmp request that cause this exception.
	 * @param cause
	 *            the Throwable that was thrown when this exception occurred.
	 */
	private static String generateMessage(String szOp, SnmpResponse response,
		Throwable cause)
	{
		// Error index is 1-based, as in SNMP, so index 1 refers to the first VarBind; index 0 or
		// an index out of range gives "[No Such VarBind]".
		String szCause = "";
		String szResponse = "";
		String szName = "";
		VarBindList vbl;
		VarBind vb = null;
		int nIdx;
		AsnObjectIdentifier aoi;

		if (cause != null)
		{
			szCause = "  Throwable: " + cause.getClass().getName() + "  Message: "
				+ cause.getMessage();
		}
		// Without a response, the message holds only the operation and the cause.
		if (response != null)
		{
			szName = "[Unknown]";
			nIdx = response.getErrorIndex();
			vbl = response.getVarBindList();
			if (vbl == null)
			{
				szName = "[No VarBindList]";
			}
			else
			{
				try
				{
					vb = vbl.varbindAt(nIdx - 1);
				}
				catch (ExceptionInvalidIndex eii)
				{
				}
				if (vb == null)
				{
					szName = "[No Such VarBind]";
				}
				else
				{
					szName = vb.getName();
					try
					{
						aoi = vb.getOidName();
						szName += "[" + aoi.getStringValue() + "]";
					}
					catch (ExceptionNoValue env)
					{
						szName += "[Unknown OID]";
					}
				}
			}
			szResponse = "  Status: " + response.getErrorStatus() + "  Index: " + nIdx
				+ "  VarBind: " + szName;
		}
		return ("The Snmp " + szOp
			+ " Operation Failed Due To An Error.  " + szCause + szResponse);
	}
}
