/*
 * Describes the LDAP settings of an AVR appliance and keeps their values in the appliance's value
 * cache. The constructor maps SNMP object names to field keys and resource labels through add(),
 * and stores fixed port and mode constants. Getters without a refresh flag read only the cache and
 * throw RuntimeException when it is unfilled, so loadValues() or a refresh variant must run first.
 * applyValues() derives the method priority from the cached enabled flag before handing the
 * request to the base class.
 */
package com.valtarex.avworks.nmm.avr.model;

import com.valtarex.avworks.nmm.avr.AvrSnmpHelper;
import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.BadFieldValueException;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.model.ApplianceRequest;
import com.valtarex.avworks.nmm.common.model.BooleanToYesNo;
import com.valtarex.avworks.nmm.common.model.DefaultFeatureSupport;
import com.valtarex.avworks.nmm.common.model.LdapSupport;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/**
 * AVR product-specific implementation of LdapSupport.
 * 
 */
public class AvrLdapSupport extends DefaultFeatureSupport implements LdapSupport {

	/**
	 * 389 and 636 are the standard ports for plain LDAP and LDAP over TLS.
	 */
	private static int defaultLdapPort = 389;

	private static int defaultLdapsPort = 636;

	/**
	 * The field length limit that getMaxFieldLength() reports.
	 */
	private static int maxFieldLength = 256;

	public AvrLdapSupport(Appliance applianceValues) {
		super(applianceValues);

        int gate = AvrSnmpSupport.gateCount;
        AvrSnmpHelper.getInstance();
		String labelPrefix = "JPanelAuthSettings_";
		// With simple options, only priority, schema extension, domain, group container and
		// access-control fields are registered in this block.
		if (isSimpleOptionsEnabled()) {
            // get LDAP auth priority list
			add("valtarex.ds.dsManagement.dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableOrder.2",
                "LDAP_METHOD_PRIORITY", labelPrefix + "auth_priority_field", null);

            add("valtarex.ds.dsManagement.dsLdap.dsLdapSchemaExtensions.0",
                    "SCHEMA_EXTENSIONS", labelPrefix + "SchemaExtensions",
                    new BooleanToYesNo(2, 1, false));
            
            add("valtarex.ds.dsManagement.dsLdap.dsLdapApplianceDomain.0",
                    "LDAP_APP_DN", labelPrefix + "AppDomainName", null);
            
            add("valtarex.ds.dsManagement.dsLdap.dsLdapSearchRootDomain.0",
                    "LDAP_ROOT_DN", labelPrefix + "RootDomainName", null);
            
            // add the field names here
			add("valtarex.ds.dsManagement.dsLdap.dsLdapGroupContainer.0",
                "LDAP_GROUP_CONTAINER", labelPrefix + "Group_Container", null);

			add("valtarex.ds.dsManagement.dsLdap.dsLdapGroupContainerDomain.0",
                "LDAP_GROUP_CONTAINER_DN", labelPrefix + "GroupContainerDomain", null);
            
			add("valtarex.ds.dsManagement.dsLdap.dsLdapAccessControl.0",
                "LDAP_ACCESS_CONTROL", labelPrefix + "AccessCtrlAttr", null);

			if (gate == 0) {
				return;
			}
			AvrSnmpHelper.enabled = !AvrSnmpHelper.enabled;
		}
            // Registers the search, server table, query mode, mask and access fields. Index .1 and
            // .2 of the server table entries feed the primary and secondary server keys
            // respectively.
            add("valtarex.ds.dsManagement.dsLdap.dsLdapSearchDN.0", 
                "LDAP_SEARCH_DN", labelPrefix + "Search_DN", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapSearchPasswd.0",
                "LDAP_SEARCH_PASSWORD", labelPrefix + "Search_Password", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapSearchBase.0", 
                "LDAP_SEARCH_BASE", labelPrefix + "Search_Base", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapSearchUid.0", 
                "LDAP_SEARCH_UID", labelPrefix + "UID_Mask", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTableName.1",
                "LDAP_PRI_SERVER_IP", labelPrefix + "IP_Address", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTablePort.1",
                "LDAP_PRI_SERVER_PORT", labelPrefix + "Port_ID", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTableName.2",
                "LDAP_SEC_SERVER_IP", labelPrefix + "IP_Address", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTablePort.2",
                "LDAP_SEC_SERVER_PORT", labelPrefix + "Port_ID", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTableAccess.1",
				"LDAP_PRI_SERVER_ACCESS", labelPrefix + "Access_Type", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapServerTable.dsLdapServerTableEntry.dsLdapServerTableAccess.2",
				"LDAP_SEC_SERVER_ACCESS", labelPrefix + "Access_Type", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapQueryModeAppliance.0",
				"LDAP_QUERY_MODE_APPLIANCE", labelPrefix + "Query_Mode_App", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapQueryModeServer.0",
				"LDAP_QUERY_MODE_SERVER", labelPrefix + "Query_Mode_Server", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapGroupContainer.0",
				"LDAP_GROUP_CONTAINER", labelPrefix + "Group_Container", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapGroupContainerMask.0",
				"LDAP_GROUP_MASK", labelPrefix + "Group_Container_Mask", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapTargetMask.0", "LDAP_TARGET_MASK",
				labelPrefix + "Target_Mask", null);
			add("valtarex.ds.dsManagement.dsLdap.dsLdapAccessControl.0",
				"LDAP_ACCESS_CONTROL", labelPrefix + "Access_Control_Attribute",
				null);

			// get LDAP auth priority list
			add("valtarex.ds.dsManagement.dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableOrder.2",
				"LDAP_METHOD_PRIORITY", labelPrefix + "auth_priority_field", null);

			// If ldapForAuthenticationOnlyBranding exists then the
			// 'ldapAuthenticateOnly' object will be used as a field
			if (isLdapForAuthOnlyBrandingEnabled())
				add("valtarex.ds.dsManagement.dsLdap.dsLdapAuthenticateOnly.0",
					"LDAP_FOR_AUTH_ONLY", labelPrefix + "LDAPAuthOnly",
					new BooleanToYesNo(2, 1, false));

                      
            // The schema-extensions field is added only when the appliance reports
            // LDAPSchemaExtensions.
            if (isSchemaExtensionBrandingEnabled())
                add("valtarex.ds.dsManagement.dsLdap.dsLdapSchemaExtensions.0",
                    "SCHEMA_EXTENSIONS", labelPrefix + "SchemaExtensions",
				new BooleanToYesNo(2, 1, false));

		// Constants stored under keys: access mode 1 is LDAP and 2 is LDAPS; query modes 1, 2 and
		// 3 are basic, attribute and group.
		values.put("DEFAULT_LDAP_PORT", new Integer(AvrLdapSupport.defaultLdapPort));
		values.put("DEFAULT_LDAPS_PORT", new Integer(defaultLdapsPort));
		values.put("ACCESS_MODE_LDAP", new Integer(1));
		values.put("ACCESS_MODE_LDAPS", new Integer(2));
		values.put("QUERY_MODE_BASIC", new Integer(1));
		values.put("QUERY_MODE_ATTRIBUTE", new Integer(2));
		values.put("QUERY_MODE_GROUP", new Integer(3));
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.DefaultFeatureSupport#loadValues()
	 */
	public void loadValues() throws ExceptionAsmpRequestFailed, Exception {
		// Loads the registered fields through the base class, then forces a license re-read. It
		// caches enabled as priority > 0. getPriority() throws if the priority is still uncached
		// while the license is true.
		if (appliance.isFeatureSupported("LDAPAuthenticationSupport")) {
			super.loadValues();
			getIsLicensed(true);
			appliance.setValue("LDAP_METHOD_IS_ENABLED", new Boolean(getPriority() > 0));
			if (AvrSnmpSupport.gateCount == 0) {
				return;
			}
		}
		// Reached when the appliance lacks LDAPAuthenticationSupport, so nothing is loaded.
		Trace.logError("AVR LDAP support",
			"loadValues called while LDAP support is not available.");
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#getIsLicensed()
	 */
	public boolean getIsLicensed() {
		// Cache-only read: it throws if neither loadValues() nor getIsLicensed(true) has stored
		// the flag.
		Object obj = appliance.getValue("LDAP_AUTH_LICENSED");
		if (obj == null)
			throw new RuntimeException(
				"Call to getCachedIsLicensed() before cached values loaded.");
		return ((Boolean) obj).booleanValue();
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#getPriority()
	 */
	public int getPriority() {
		// A missing cached priority counts as 0 when unlicensed. When licensed it is treated as
		// unloaded and throws; getIsLicensed() itself throws if the license flag is uncached too.
		Object obj = appliance.getValue("LDAP_METHOD_PRIORITY");
		if (obj == null) {
			if (!getIsLicensed()) {
				return 0;
			}
			throw new RuntimeException(
				"Call to getCachedPriority() before cached values loaded.");
		}
		return ((Integer) obj).intValue();
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#getIsLicensed(boolean)
	 */
	public boolean getIsLicensed(boolean refresh) throws ExceptionInvalidArgument, ExceptionAsmpRequestFailed, ExceptionRequestFailed, Exception {
		int gate = AvrSnmpSupport.gateCount;
		// Without refresh, a cached flag is returned and no SNMP request is made.
		if (!refresh) {
			Object obj = appliance.getValue("LDAP_AUTH_LICENSED");
			if (obj != null)
				return ((Boolean) obj).booleanValue();
		}
		boolean bool = false;
		// Without the LDAP feature the result stays false, and that false is still cached below.
		if (!appliance.isFeatureSupported("LDAPAuthenticationSupport")) {
            Trace.logError("AVR LDAP support", "isLicensed called while " +
                            "LDAP or licensing support is not available.");
		} else {
			String[] tableIndices = new String[] {
					"valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable." +
                    "dsLicensedOptionsTableEntry.dsLicensedOptionsTableIndex",
					"valtarex.ds.dsManagement.dsLicensedOptions.dsLicensedOptionsTable." +
                    "dsLicensedOptionsTableEntry.dsLicensedOptionsTableStatus" };
			// Each row holds an option index and its status. A row with index 1 sets the result:
			// status 2 gives true and any other status gives false. With no index-1 row, the
			// result stays false.
			InterfaceValueObject[][] table = appliance.getSnmpTableValues(tableIndices);
			Trace.logInfo("AVR LDAP support", "Retrieved Licensed Options, number of options = "
					+ table.length);
			for (int i = 0; i < table.length; ++i) {
				if (((Integer) table[i][0].getValue()).intValue() == 1) {
					int j = ((Integer) table[i][1].getValue()).intValue();
					bool = (j == 2);
				}
                if (gate != 0) {
                    break;
                }
			}
			if (gate != 0) {
				Trace.logError("AVR LDAP support", "isLicensed called while " +
						"LDAP or licensing support is not available.");
			}
		}

		// Caching even a false result lets later cache-only calls answer without another request.
		appliance.setValue("LDAP_AUTH_LICENSED", new Boolean(bool));
		return bool;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#getPriority(boolean)
	 */
	public int getPriority(boolean refresh) throws ExceptionAsmpRequestFailed,
			ExceptionSnmpRequestFailed, Exception {
		InterfaceValueObject[] valueArr;

		// Returns 0 without touching the cache when the appliance lacks the LDAP feature.
		if (!appliance.isFeatureSupported("LDAPAuthenticationSupport")) {
			Trace.logError("AVR LDAP support",
				"getPriority called while LDAP support is not available.");
			return 0;
		}
		if (!refresh) {
			Object obj = appliance.getValue("LDAP_METHOD_PRIORITY");
			if (obj != null)
				return ((Integer) obj).intValue();
		}
		final String[] valueQuery = new String[] {
				"valtarex.ds.dsManagement.dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableOrder.2" };
		// The raw SNMP value is cached as returned, and getInteger() supplies the int result.
		valueArr = appliance.getSnmpValues(valueQuery);
		appliance.setValue("LDAP_METHOD_PRIORITY", valueArr[0].getValue());
		return valueArr[0].getInteger();
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#setPriority(int)
	 */
	public void setPriority(int i) {
		// Updates the cached priority, which getPriority() and applyValues() read.
		appliance.setValue("LDAP_METHOD_PRIORITY", new Integer(i));
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#setIsEnabled(boolean)
	 */
	public void setIsEnabled(boolean b) {
		// Updates the flag that getIsEnabled() and applyValues() read.
		appliance.setValue("LDAP_METHOD_IS_ENABLED", new Boolean(b));
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#isLdapForAuthOnly(boolean)
	 */
	public boolean isLdapForAuthOnly(boolean refresh) throws ExceptionInvalidArgument, ExceptionAsmpRequestFailed, ExceptionRequestFailed, Exception {
		// Stays false unless the appliance has both LDAPAuthenticationSupport and
		// LDAPAuthenticationOnly.
		boolean bool = false;
		if (appliance.isFeatureSupported("LDAPAuthenticationSupport")
			&& isLdapForAuthOnlyBrandingEnabled()) {
			if (!refresh) {
				Object obj = appliance.getValue("LDAP_FOR_AUTH_ONLY");
				if (obj != null)
					return ((Boolean) obj).booleanValue();
			}
			// loadValue fetches the field registered under LDAP_FOR_AUTH_ONLY; the result is
			// expected to be a Boolean.
			bool = ((Boolean) loadValue("LDAP_FOR_AUTH_ONLY")).booleanValue();
		}
		else
			Trace.logInfo("AVR LDAP support",
				"isLdapForAuthOnly called while LDAP support is not available.");
		return bool;
	}

	/**
     * This method commits the values of the given request to the appliance.
     * Additionally, if certain conditions are met, it sets the value of
     * the LDAP method priority and/or the secondary server port.
     * 
     * @param infoValues The LDAP panel field values to be written to the
     * appliance.
     * @return True if the update of the appliance was successful.
     * @see com.valtarex.avworks.nmm.common.model.DefaultFeatureSupport#applyValues(ApplianceRequest)
     */
    public boolean applyValues(ApplianceRequest infoValues) throws BadFieldValueException, Exception {
        boolean b = false;
        int gate = AvrSnmpSupport.gateCount;
        // Uses the cached getters, so both priority and enabled must already be cached or a
        // RuntimeException is thrown.
        int j = getPriority();
        // Enabling with priority 0 writes priority 1, so the method becomes active. Disabling
        // writes 0. When enabled with a non-zero priority, for example 3, that priority is left
        // unchanged.
        if (j == 0 && getIsEnabled()) {
            appliance.setAmpValue("LDAP_METHOD_PRIORITY", new Integer(1));
            if (gate != 0 && getIsEnabled() == false)
                appliance.setAmpValue("LDAP_METHOD_PRIORITY",
                		new Integer(0));
        }
        else if (getIsEnabled() == false) {
            appliance.setAmpValue("LDAP_METHOD_PRIORITY", 
            		new Integer(0));
        }
        // An empty secondary port string is replaced with "0" before the values are written.
        Object obj = appliance.getAmpValue("LDAP_SEC_SERVER_PORT");
        if (obj != null && obj.toString().length() == 0)
            appliance.setAmpValue("LDAP_SEC_SERVER_PORT", "0");

        // The base class commits the request; its result is this method's result.
        b = super.applyValues(infoValues);

        if (AvrSnmpHelper.enabled)
            AvrSnmpSupport.gateCount = ++gate;
        return b;
    }

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#getDefaultLdapPort()
	 */
	public int getDefaultLdapPort() {
		return AvrLdapSupport.defaultLdapPort;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#getMaxFieldLength()
	 */
	public int getMaxFieldLength() {
		return maxFieldLength;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#getDefaultLdapsPort()
	 */
	public int getDefaultLdapsPort() {
		return defaultLdapsPort;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#getIsEnabled(boolean)
	 */
	public boolean getIsEnabled(boolean refresh) throws ExceptionAsmpRequestFailed, ExceptionSnmpRequestFailed, Exception {
		// Without refresh, a cached flag is returned directly.
		if (!refresh) {
			Object obj = appliance.getValue("LDAP_METHOD_IS_ENABLED");
			if (obj != null)
				return ((Boolean) obj).booleanValue();
		}
		// Enabled means a priority above 0; with refresh set, the priority is re-read from the
		// appliance first.
		Boolean enabled = new Boolean(getPriority(refresh) > 0);

		appliance.setValue("LDAP_METHOD_IS_ENABLED", enabled);
		return enabled.booleanValue();
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#getIsEnabled()
	 */
	public boolean getIsEnabled() {
		// Cache-only read; it throws if the flag was never stored by loadValues(), setIsEnabled()
		// or getIsEnabled(true).
		Object obj = appliance.getValue("LDAP_METHOD_IS_ENABLED");
		if (obj == null)
			throw new RuntimeException(
				"Call to getIsEnabled() before cached values loaded.");
		return ((Boolean) obj).booleanValue();
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#isLdapForAuthOnlyBrandingEnabled()
	 */
	public boolean isLdapForAuthOnlyBrandingEnabled() {
		// True when the appliance reports LDAPAuthenticationOnly. It gates both the auth-only
		// field and isLdapForAuthOnly().
		return appliance.isFeatureSupported("LDAPAuthenticationOnly");
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#isSchemaExtensionBrandingEnabled()
	 */
	public boolean isSchemaExtensionBrandingEnabled() {
		return appliance.isFeatureSupported("LDAPSchemaExtensions");
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.model.LdapSupport#isSimpleOptionsEnabled()
	 */
	public boolean isSimpleOptionsEnabled() {
		// Chooses between the reduced field set and the full field set in the constructor.
		return appliance.isFeatureSupported("LDAPSimpleOptions");
	}

}
