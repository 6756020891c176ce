package com.valtarex.avworks.nmm.common.model;

/**
 * Authentication against LDAP servers, with the LDAP settings as appliance values.
 */
public interface LdapSupport extends AuthSupport
{
	boolean isLdapForAuthOnly(boolean refresh) throws Exception;

	int getDefaultLdapPort();

	int getDefaultLdapsPort();

	int getMaxFieldLength();

	boolean isLdapForAuthOnlyBrandingEnabled();

	boolean isSchemaExtensionBrandingEnabled();

	boolean isSimpleOptionsEnabled();
}
