package com.valtarex.avworks.nmm.common.model;

import com.valtarex.avworks.nmm.common.BadFieldValueException;

/**
 * The SNMP settings of an appliance as appliance values.
 */
public interface SnmpSupport
{
	void loadValues() throws Exception;

	boolean applyValues(ApplianceRequest request) throws BadFieldValueException, Exception;

	String getFieldResourceKey(Object key);
}
