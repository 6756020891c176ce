/*
 * Wraps an SNMP response built from ASMP data and reports an error whenever the error status is
 * nonzero.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBindList;

public class AsmpSnmpResponse extends SnmpResponse
{
	public AsmpSnmpResponse(VarBindList vbList, int nErrorStatus, int nErrorIndex)
	{
		super(vbList, nErrorStatus, nErrorIndex);
	}

	public boolean hasError()
	{
		return (getErrorStatus() != 0);
	}
}
