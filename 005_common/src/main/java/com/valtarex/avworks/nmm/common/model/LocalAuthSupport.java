package com.valtarex.avworks.nmm.common.model;

/**
 * Authentication against the appliance's own user database.
 */
public interface LocalAuthSupport extends AuthSupport
{
	/**
	 * @return true if the appliance uses its local user database
	 */
	boolean isActive(boolean loadValues) throws Exception;
}
