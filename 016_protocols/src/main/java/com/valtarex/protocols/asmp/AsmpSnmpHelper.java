package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBindList;

/**
 * Synchronous SNMP GET, GET-NEXT and SET through an ASMP session. The status of the response is
 * the one ThreadAsmpSession.snmpRequest returns: an SNMP error status below 256, or an ASMP
 * status (4096 for no reply).
 */
public class AsmpSnmpHelper
{
	private AsmpSnmpHelper()
	{
	}

	public static SnmpResponse get(VarBindList vbl, ThreadAsmpSession session)
	{
		return sendRequest(vbl, session, 160);
	}

	public static SnmpResponse getNext(VarBindList vbl, ThreadAsmpSession session)
	{
		return sendRequest(vbl, session, 161);
	}

	public static SnmpResponse set(VarBindList vbl, ThreadAsmpSession session)
	{
		return sendRequest(vbl, session, 163);
	}

	private static SnmpResponse sendRequest(VarBindList vbl, ThreadAsmpSession session, int nRequestType)
	{
		SnmpRequest request = new SnmpRequest(vbl, session.getTargetAddress(), "", nRequestType, 0, 0);
		int nStatus;
		try
		{
			nStatus = session.snmpRequest(request);
		}
		catch (ExceptionRequestFailed erf)
		{
			Trace.logError("AsmpSnmpHelper", "ASMP SNMP request failed", erf);
			nStatus = AsmpErrorStatus.IO_ERROR;
		}
		VarBindList vblReturned = request.isResponseAvailable() ? request.getVarBindList() : null;
		return new AsmpSnmpResponse(vblReturned, nStatus, request.getErrorIndex());
	}
}
