package com.valtarex.protocols.asmp;

/**
 * One ASMP message: command id, sequence number and record data (the fields). A request waits
 * in the session's queue until the reply with the same sequence arrives; setResponse then puts
 * the reply's record data in place of the request's and moves the state to STATE_RESPONSE.
 */
public class AsmpRequest
{
	public static final int STATE_CREATED = 0;
	public static final int STATE_RESPONSE = 2;

	private byte[] m_abyData;
	private int m_nCommandID;
	private int m_nSequence;
	private int m_nState = STATE_CREATED;

	/**
	 * @param abyData record data: the fields, ended by 255
	 * @param nCommandID ASMP command, for example 1 for login
	 * @param nSequence sequence number, 1 to 65535
	 */
	public AsmpRequest(byte[] abyData, int nCommandID, int nSequence)
	{
		m_abyData = abyData;
		m_nCommandID = nCommandID;
		m_nSequence = nSequence;
	}

	public byte[] getData()
	{
		return m_abyData;
	}

	public int getCommandID()
	{
		return m_nCommandID;
	}

	public int getSequence()
	{
		return m_nSequence;
	}

	public synchronized int getState()
	{
		return m_nState;
	}

	/**
	 * Takes over the record data of the reply.
	 */
	public synchronized void setResponse(AsmpRequest arResponse)
	{
		m_abyData = arResponse.getData();
		m_nState = STATE_RESPONSE;
	}
}
