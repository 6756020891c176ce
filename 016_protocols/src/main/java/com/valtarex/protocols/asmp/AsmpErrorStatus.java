package com.valtarex.protocols.asmp;

/**
 * Status codes of ASMP replies. Values below 256 are SNMP error statuses carried through ASMP;
 * 256 and up are appliance errors; 4096 and up are set on this side when no usable reply came.
 */
public class AsmpErrorStatus
{
	public static final int NO_ERROR = 0;
	public static final int ERROR = 256;
	public static final int RESOURCE_BUSY = 257;
	public static final int RESOURCE_BLOCKED = 258;
	public static final int UNAUTHORIZED = 259;
	public static final int RESOURCE_UNAVAILABLE = 261;
	public static final int TIMEOUT = 4096;
	public static final int INVALID_REPLY = 4097;
	public static final int IO_ERROR = 4098;

	private AsmpErrorStatus()
	{
	}

	public static String getErrorStatusMessage(int nErrorStatus)
	{
		switch (nErrorStatus)
		{
			case NO_ERROR:
				return "Success";
			case ERROR:
				return "Request failed or not supported";
			case RESOURCE_BUSY:
				return "Resource busy";
			case RESOURCE_BLOCKED:
				return "Resource blocked";
			case UNAUTHORIZED:
				return "Not authorized";
			case RESOURCE_UNAVAILABLE:
				return "Resource unavailable";
			case TIMEOUT:
				return "No reply from the appliance";
			case INVALID_REPLY:
				return "Invalid reply from the appliance";
			case IO_ERROR:
				return "Communication error";
			default:
				if (nErrorStatus > 0 && nErrorStatus < 256)
				{
					return com.valtarex.protocols.snmp.SnmpErrorStatus.getErrorStatusMessage(nErrorStatus);
				}
				return "Unknown ASMP error (" + nErrorStatus + ")";
		}
	}
}
