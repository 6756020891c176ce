package com.valtarex.protocols.snmp;

/**
 * This class provides as helper for SNMP GET, GET-NEXT, and SET requests. This
 * class serves as a wrapper to the ThreadSnmpService singleton class and
 * provides synchronous versions of the GET, GET-NEXT, and SET methods.
 */

public class SnmpHelper
{
	/**
	 * Private constructor to prevent instantiation.
	 */
	private SnmpHelper()
	{
	}

	/**
	 * Synchronous get request.
	 */
	static public SnmpResponse get(VarBindList vbList, SnmpPeer peer)
	{
		// PDU type codes sent: 160 get, 161 get-next, 163 set.
		return sendRequest(vbList, peer, 160);
	}

	/**
	 * Synchronous get request.
	 */
	static public SnmpResponse get(VarBind vb, SnmpPeer peer)
	{
		VarBindList vbList;
		SnmpResponse response;

		vbList = new VarBindList();
		vbList.addVarBind(vb);
		response = get(vbList, peer);

		return (response);
	}

	/**
	 * Synchronous get next request.
	 */
	static public SnmpResponse getNext(VarBindList vbList, SnmpPeer peer)
	{
		return sendRequest(vbList, peer, 161);
	}

	/**
	 * Synchronous get next request (with one VarBind).
	 */
	static public SnmpResponse getNext(VarBind vb, SnmpPeer peer)
	{
		VarBindList vbList;
		SnmpResponse response;

		vbList = new VarBindList();
		vbList.addVarBind(vb);
		response = getNext(vbList, peer);

		return (response);
	}

	/**
	 * Synchronous set request.
	 */
	static public SnmpResponse set(VarBindList vbList, SnmpPeer peer)
	{
		return sendRequest(vbList, peer, 163);
	}

	/**
	 * Synchronous set request (with one VarBind).
	 */
	static public SnmpResponse set(VarBind vb, SnmpPeer peer)
	{
		VarBindList vbList;
		SnmpResponse response;

		vbList = new VarBindList();
		vbList.addVarBind(vb);
		response = set(vbList, peer);

		return (response);
	}

	/**
	 * Generic, synchronous request method.
	 */
	static private SnmpResponse sendRequest(VarBindList vbList, SnmpPeer peer,
		int nRequestType)
	{
		SnmpRequest request;
		SnmpResponse response;
		boolean bResult;
		VarBindList vbListReturned = null;

		request = new SnmpRequest(vbList, peer.getAddress(), peer.getCommunity(),
			nRequestType, peer.getTimeout(), peer.getRetryCount());
		bResult = ThreadSnmpService.getInstance().request(request);
		if (bResult)
		{
			vbListReturned = request.getVarBindList();
		}
		response = new SnmpResponse(vbListReturned, request.getErrorStatus(), request
			.getErrorIndex());

		return (response);
	}
}
