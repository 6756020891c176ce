package com.valtarex.protocols.snmp;

import java.net.InetAddress;

/**
 * The SnmpRequest class is the base class used to represent a Snmp request.
 * Variables available in this class represent the essential data for a Snmp GET or
 * SET request.
 */

public class SnmpRequest
{
	/////////////////////////////////////////////////////////////////////////
	// Member Variables

	/** The next request Id to be generated. */
	private static int m_nNextRequestId = 0;

	/** The IP address of the target device (node). */
	protected InetAddress m_addr;

	/** The community string for SNMP access. */
	protected String m_szCommunity;

	/** SNMP timeout value. */
	protected int m_nTimeout;

	/** SNMP retry count. */
	protected int m_nRetries;

	/** The list of variable bindings to retrieve. */
	protected VarBindList m_vblist;

	/** Denotes the type of request (GET_REQUEST, GET_NEXT_REQUEST, SET_REQUEST, etc). */
	protected int m_nRequestType;

	/**
	 * Snmp Request Id (used to detect duplicates or temporal ordering of requests)
	 */
	protected int m_nRequestId;

	/**
	 * Error status returned by the agent for this request.
	 */
	protected int m_nErrorStatus;

	/**
	 * Error index returned by the agent for this request.
	 */
	protected int m_nErrorIndex;

	/**
	 * Set once a response has been received.
	 */
	protected boolean m_bResponse;

	/**
	 * v3 Snmp username
	 */
	protected String m_szUsername = null;

	/////////////////////////////////////////////////////////////////////////
	// Public Methods

	/**
	 * Constructor. Interface requires key list of data be supplied at construction.
	 */
	public SnmpRequest(VarBindList vblist, InetAddress addr, String szCommunity,
		int nRequestType, int nTimeout, int nRetries)
	{
		m_addr = addr;
		m_vblist = vblist;
		m_szCommunity = szCommunity;
		m_nTimeout = nTimeout;
		m_nRetries = nRetries;
		m_nRequestType = nRequestType;
		// Each new request takes a fresh id, so a reply can be matched to the request that caused
		// it.
		m_nRequestId = getNextRequestId();
		m_nErrorStatus = 0;
		m_nErrorIndex = 0;
		m_bResponse = false;
	}

	/**
	 * Access method to return the Snmp error status associated with an SNMP response.
	 * <B>NOTE:</B> This value is only valid after a response or time out has occurred.
	 * Otherwise, it has no meaning. Possible values are:
	 * <pre>
	 * 		success (0),		
	 * 		too big (1),		
	 * 		no such name (2),	
	 * 		bad value (3),		
	 * 		read only (4),
	 * 		general error (5),
	 * 		timed out (100),
	 * 		no resources (101)
	 * </pre>
	 * 
	 * @return nErrorStatus the Snmp error status
	 */
	public int getErrorStatus()
	{
		return m_nErrorStatus;
	}

	/**
	 * Access method to return the Snmp error status message associated with the status
	 * (as defined by getErrorStatus).
	 * 
	 * @return szMessage the Snmp error status message describing the error status
	 */
	public String getErrorStatusMessage()
	{
		String szMessage;

		// For codes that name a bad VarBind, the message shows its index. The closing parenthesis
		// is not added.
		switch (m_nErrorStatus)
		{
			case 0:
				szMessage = "Success";
				break;
			case 1:
				szMessage = "SNMP packet is too big";
				break;
			case 2:
				szMessage = "SNMP No Such Name (Index=" + m_nErrorIndex;
				break;
			case 3:
				szMessage = "SNMP bad value (Index=" + m_nErrorIndex;
				break;
			case 4:
				szMessage = "SNMP read only error (Index=" + m_nErrorIndex;
				break;
			case 5:
				szMessage = "SNMP general error (Index=" + m_nErrorIndex;
				break;
			case 100:
				szMessage = "SNMP request timed out";
				break;
			case 101:
				szMessage = "Insufficient resources to complete request";
				break;
			default:
				szMessage = "SNMP Unknown Error (Index=" + m_nErrorIndex;
				break;
		}
		return (szMessage);
	}

	/**
	 * Sets the Snmp error status associated with this request. Possible values are
	 * those listed for getErrorStatus.
	 * 
	 * @param nErrorStatus the Snmp error status
	 */
	public void setErrorStatus(int nErrorStatus)
	{
		m_nErrorStatus = nErrorStatus;
	}

	/**
	 * Access method to return the Snmp error index associated with the status (as
	 * defined by getErrorStatus). A positive value indicates a specific variable
	 * supplied in the request (from a multiple record request) is in error.
	 * 
	 * @return nErrorIndex the Snmp error index
	 */
	public int getErrorIndex()
	{
		return m_nErrorIndex;
	}

	/**
	 * Sets the Snmp error index associated with the status. A positive value indicates
	 * a specific variable supplied in the request (from a multiple record request) is in
	 * error.
	 * 
	 * @param nErrorIndex the Snmp error index
	 */
	public void setErrorIndex(int nErrorIndex)
	{
		m_nErrorIndex = nErrorIndex;
	}

	/**
	 * Access method to return the VarBindList.
	 * 
	 * @return vblist the VarBindList
	 */
	public VarBindList getVarBindList()
	{
		return m_vblist;
	}


	/**
	 * Access method to return the community string.
	 * 
	 * @return szCommunity the community string.
	 */
	public String getCommunity()
	{
		return m_szCommunity;
	}

	/**
	 * Access method to return the IP address of the target system.
	 * 
	 * @return addr the IP address of the target system
	 */
	public InetAddress getAddress()
	{
		return m_addr;
	}


	/**
	 * Access method to return the request Id for this request.
	 * 
	 * @return nRequestId the Snmp request Id
	 */
	public int getRequestId()
	{
		return m_nRequestId;
	}


	/**
	 * Access method to return the Snmp request type.
	 * 
	 * @return nRequestType a value identifying the specific SNMP command.
	 */
	public int getRequestType()
	{
		return m_nRequestType;
	}

	/**
	 * Set access method to change the Snmp GET/SET packet type.
	 */
	public void setRequestType(int nRequestType)
	{
		m_nRequestType = nRequestType;
	}

	/**
	 * Access method to return the request timeout value.
	 */
	public int getTimeout()
	{
		return m_nTimeout;
	}

	/**
	 * Access method to return the retry count.
	 */
	public int getRetries()
	{
		return m_nRetries;
	}

	/**
	 * Set access method to resubmit with ALL new information. i.e:
	 * new request Id, new vblist, clear error status/index, clear response flag.
	 */
	public void setNewVarBindList(VarBindList vblist)
	{
		// A new id keeps late replies to the previous send from being matched to this one.
		m_nRequestId = getNextRequestId();
		m_nErrorStatus = 0;
		m_nErrorIndex = 0;
		m_bResponse = false;
		m_vblist = vblist;
	}

	/**
	 * Set access method to support Snmp. This sets the error status/index, the
	 * returned VarBindList, and flag to denote the request is completed.
	 */
	public void setResponse(GetResponse resp)
	{
		m_nErrorStatus = resp.getErrorStatus();
		m_nErrorIndex = resp.getErrorIndex();
		// The response's bindings replace the request's, so after a reply getVarBindList returns
		// the agent's values.
		m_vblist = resp.getVarBindList();
		m_bResponse = true;
	}

	/**
	 * Access method for the local response variable for internal object usage.
	 */
	public boolean isResponseAvailable()
	{
		return m_bResponse;
	}

	/**
	 * Access method to get the USM username in a v3 request.
	 */
	public String getUsername()
	{
		return m_szUsername;
	}

	/**
	 * Set access method to set the USM username in a v3 request.
	 */
	public void setUsername(String szUsername)
	{
		m_szUsername = szUsername;
	}

	/**
	 * Static method to return the next sequential request Id. This value is used to
	 * assign unique Ids to SnmpRequest objects.
	 */
	private static synchronized int getNextRequestId()
	{
		return m_nNextRequestId++;
	}
}
