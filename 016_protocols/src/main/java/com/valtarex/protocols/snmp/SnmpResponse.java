package com.valtarex.protocols.snmp;

/**
 * The outcome of a synchronous SNMP request: the returned varbinds (null when no response came)
 * with the error status and error index, as listed by SnmpRequest.getErrorStatus.
 */
public class SnmpResponse
{
	private VarBindList m_vblist;
	private int m_nErrorStatus;
	private int m_nErrorIndex;

	public SnmpResponse(VarBindList vblist, int nErrorStatus, int nErrorIndex)
	{
		m_vblist = vblist;
		m_nErrorStatus = nErrorStatus;
		m_nErrorIndex = nErrorIndex;
	}

	public VarBindList getVarBindList()
	{
		return m_vblist;
	}

	public int getErrorStatus()
	{
		return m_nErrorStatus;
	}

	public int getErrorIndex()
	{
		return m_nErrorIndex;
	}

	/**
	 * An error status other than 0, or no varbind list at all, is an error.
	 */
	public boolean hasError()
	{
		return (m_nErrorStatus != 0) || (m_vblist == null);
	}
}
