package com.valtarex.telnet;

import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/**
 * Where a telnet session keeps its per-node session properties and application preferences, and
 * sends its audit events (TelnetOptionsDS; TelnetOptionsVC for the SSL mode).
 */
public interface InterfaceTelnetOptions
{
	public String getNodeProperty(String szNodeID, String szKey, String szDefault) throws ExceptionRequestFailed;

	public void setNodeProperty(String szNodeID, String szKey, String szValue) throws ExceptionRequestFailed;

	public String getApplicationPreference(String szKey, String szDefault) throws ExceptionRequestFailed;

	public void setApplicationPreference(String szKey, String szValue) throws ExceptionRequestFailed;

	public void auditLogRequest(String szEventType, String szUsername, String szDevicePort, String szDescription)
		throws ExceptionRequestFailed, ExceptionNotSupported;
}
