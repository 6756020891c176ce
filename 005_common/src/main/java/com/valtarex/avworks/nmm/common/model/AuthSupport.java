package com.valtarex.avworks.nmm.common.model;

import com.valtarex.avworks.nmm.common.BadFieldValueException;

/**
 * An authentication method of an appliance: whether it is licensed and enabled, and its place
 * (priority) in the order the appliance tries the methods in; 0 means not used.
 */
public interface AuthSupport
{
	void loadValues() throws Exception;

	boolean applyValues(ApplianceRequest request) throws BadFieldValueException, Exception;

	String getFieldResourceKey(Object key);

	boolean getIsLicensed();

	boolean getIsLicensed(boolean refresh) throws Exception;

	int getPriority();

	int getPriority(boolean refresh) throws Exception;

	void setPriority(int priority);

	boolean getIsEnabled();

	boolean getIsEnabled(boolean refresh) throws Exception;

	void setIsEnabled(boolean enabled);
}
