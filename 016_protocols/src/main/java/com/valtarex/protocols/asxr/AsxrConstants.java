package com.valtarex.protocols.asxr;

/**
 * Constants used by the AsxrServlet and CLIENT classes
 * 
 */
public interface AsxrConstants
{
	/**
	 * The TCP/IP port on the remote host.
	 */
	public static final int PORT = 3502;

	/**
	 * The path to the AsxrServlet
	 */
	public static final String CONTEXT_PATH = "/asxr/";

	/**
	 * HTTP header that contains the appliance name.
	 */
	public static final String HTTP_HEADER_NAME = "Valtarex-Appliance-Name";

	/**
	 * HTTP header that contains the appliance id.
	 */
	public static final String HTTP_HEADER_ID = "Valtarex-Appliance-Id";

	/**
	 * Timeout when trying to retrieve an appliance id or name.
	 */
	public static final int ID_TIMEOUT = Integer.getInteger("AsxrConstants.ID_TIMEOUT", 5000);

	/**
	 * Timeout when waiting for a remote service call to return.
	 */
	public static final int REQUEST_TIMEOUT = Integer.getInteger("AsxrConstants.REQUEST_TIMEOUT", 30000);

}
