package com.valtarex.avworks.nmm.common;

/**
 * A window that sends SNMP values entered in its fields: when the appliance rejects a value, the
 * focus is moved to the field of the rejected value.
 */
public interface InterfaceSnmpClient
{
	/**
	 * @param errorField zero-based position of the rejected value in the request
	 */
	void setErrorFieldFocus(int errorField);

	/**
	 * @return the context its messages are traced under
	 */
	String getTraceContext();
}
