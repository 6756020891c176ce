package com.valtarex.protocols.snmp;

/**
 * A decoded SNMP GetResponse PDU: the varbinds with the request id, error status and error index
 * the agent sent.
 */
public class GetResponse
{
	private VarBindList m_vblist;
	private int m_nRequestId;
	private int m_nErrorStatus;
	private int m_nErrorIndex;

	public GetResponse(VarBindList vblist, int nRequestId, int nErrorStatus, int nErrorIndex)
	{
		m_vblist = vblist;
		m_nRequestId = nRequestId;
		m_nErrorStatus = nErrorStatus;
		m_nErrorIndex = nErrorIndex;
	}

	public VarBindList getVarBindList()
	{
		return m_vblist;
	}

	public int getRequestId()
	{
		return m_nRequestId;
	}

	public int getErrorStatus()
	{
		return m_nErrorStatus;
	}

	public int getErrorIndex()
	{
		return m_nErrorIndex;
	}
}
