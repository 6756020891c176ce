/*
 * Keeps the local-authentication enabled flag and priority in the appliance's value cache under
 * LOCAL_METHOD_IS_ENABLED and LOCAL_METHOD_PRIORITY, reading the priority from the order column of
 * row 1 of the SNMP authentication table. loadValues fills both keys, and the no-argument
 * getPriority() and getIsEnabled() only read that cache, throwing RuntimeException if it is empty,
 * so loading must come first. The boolean-argument overloads return the cached value unless asked
 * to reload or the key is absent, then query the appliance and refresh the cache. applyValues
 * turns the enabled flag into a priority of 1 or 0 before the inherited apply runs.
 */
package com.valtarex.avworks.nmm.avr.model;

import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.BadFieldValueException;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.model.ApplianceRequest;
import com.valtarex.avworks.nmm.common.model.DefaultFeatureSupport;
import com.valtarex.avworks.nmm.common.model.LocalAuthSupport;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;

public class AvrLocalAuthSupport extends DefaultFeatureSupport implements LocalAuthSupport
{
	public AvrLocalAuthSupport(Appliance appliance)
	{
		super(appliance);
		
        // Associates the order value of authentication table row 1 with the LOCAL_METHOD_PRIORITY
        // key; getPriority(boolean) reads this same OID directly.
        add("valtarex.ds.dsManagement.dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableOrder.1",    "LOCAL_METHOD_PRIORITY", "_local_auth_field",  null);

	}	

	public void loadValues() throws ExceptionAsmpRequestFailed, Exception
	{
		if (appliance.isFeatureSupported("LDAPAuthenticationSupport"))
		{
			super.loadValues();
			
			// With the localAuthAlwaysOn branding flag set, the method counts as enabled whatever
			// its priority. Otherwise it is enabled only for a priority above 0, read through
			// getPriority(), which throws if super.loadValues() left the priority key unset.
			if (AVWorksBranding.getBoolean("localAuthAlwaysOn", false))
			{
				appliance.setValue("LOCAL_METHOD_IS_ENABLED", new Boolean(true));
			}
			else
			{
				appliance.setValue("LOCAL_METHOD_IS_ENABLED", new Boolean(getPriority() > 0));
			}
		}
		else
		{
			// Without LDAP support, local authentication is always enabled.
			appliance.setValue("LOCAL_METHOD_IS_ENABLED", Boolean.TRUE);
			appliance.setValue("LOCAL_METHOD_PRIORITY", new Integer(1));
		}
	}
	
	/**
	 * Licensing is not checked; both overloads report licensed.
	 */
	public boolean getIsLicensed(boolean loadValues) throws ExceptionInvalidArgument, ExceptionAsmpRequestFailed, ExceptionRequestFailed, Exception
	{
		return true;
	}

	public boolean getIsLicensed()
	{
		return true;
	}
	
	// Reads the local method's order from the authentication table when the MIB version allows it.
	public boolean isActive (boolean loadValues) throws Exception
	{ 

		// Unless a reload is asked for, a cached flag answers without any SNMP traffic.
		if (loadValues == false)
		{
			Object localMethodIsEnabled = appliance.getValue("LOCAL_METHOD_IS_ENABLED");
			if (localMethodIsEnabled != null)
			{
				return ((Boolean)localMethodIsEnabled).booleanValue();
			}
		}
		boolean isActive = true;
		// For any major version of 1 or more the table is read; a MIB such as 0.9 skips it and the
		// method is reported active.
		if (appliance.getMibMajorVersion().intValue() >= 1 || (appliance.getMibMajorVersion().intValue() > 1 && appliance.getMibMinorVersion().intValue() >= 5)) 
		{
			Object[] snmpNames = {
				"valtarex.ds.dsManagement.dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableIndex",
				"valtarex.ds.dsManagement.dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableOrder",
			};
			InterfaceValueObject[][] values = appliance.getSnmpTableValues(snmpNames);
			// An order value above 0 counts as active, 0 as inactive.
			isActive = (values[0][1].getInteger().intValue() > 0);
		}

		// Caching the result lets the later no-argument getIsEnabled() succeed.
		appliance.setValue("LOCAL_METHOD_IS_ENABLED", new Boolean(isActive));
		return isActive;
	}
    
    /**
     * Both getters read the cache and throw if it was never loaded. Enabled with priority 0
     * becomes priority 1, disabled becomes 0, and enabled with an existing priority such as 3
     * keeps 3.
     */
    @Override
    public boolean applyValues(ApplianceRequest request) throws BadFieldValueException, Exception
    {
        // If priority == 0, we must set it to 1 if the local auth checkbox is selected.
        if (getPriority() == 0 && getIsEnabled())
        {
            appliance.setAmpValue("LOCAL_METHOD_PRIORITY", new Integer(1));
        }
        else if (getIsEnabled() == false)
        {
        	// priority = 0 is valid, it means that local auth is disabled.
        	appliance.setAmpValue("LOCAL_METHOD_PRIORITY", new Integer(0));
        }
        
        return super.applyValues(request);
    }
    
	public int getPriority(boolean loadValues) throws IOException, Exception
	{
		// Without the LDAP feature there is no table order to read, so 1 is returned, matching
		// what loadValues caches in that case.
		if (!appliance.isFeatureSupported("LDAPAuthenticationSupport"))
		{
			Trace.logError("AVR local auth support", "getPriority called while LDAP support is not available.");
			return 1;
		}
		
		if (loadValues == false)
		{
			Object priority = appliance.getValue("LOCAL_METHOD_PRIORITY");
			if (priority != null)
			{
				return ((Integer)priority).intValue();
			}
		}
		
        Object[] snmpNames = {
            "valtarex.ds.dsManagement.dsServer.dsAuthenticationTable.dsAuthenticationTableEntry.dsAuthenticationTableOrder.1",
        };

        // Caches the raw value as read and returns it as an int.
        InterfaceValueObject values[] = appliance.getSnmpValues(snmpNames);
        appliance.setValue("LOCAL_METHOD_PRIORITY", values[0].getValue());
        return values[0].getInteger().intValue();
	}

	/**
	 * Reads the cache only; it never triggers an SNMP read.
	 */
	public int getPriority()
	{
		Object priority = appliance.getValue("LOCAL_METHOD_PRIORITY");
		if (priority == null)
			throw new RuntimeException("Call to getCachedPriority() before cached values loaded.");
		
		return ((Integer)priority).intValue();
	}

	public boolean getIsEnabled()
	{
		Object isEnabled = appliance.getValue("LOCAL_METHOD_IS_ENABLED");
	
		if (isEnabled == null)
			throw new RuntimeException("Call to getIsEnabled() before cached values loaded.");
		
		return ((Boolean)isEnabled).booleanValue();
	}

	/**
	 * Derives the flag from the priority, so priority 2 gives true and 0 gives false; unlike
	 * loadValues, this path does not apply the localAuthAlwaysOn override.
	 */
	public boolean getIsEnabled(boolean loadValues) throws IOException, Exception
	{
		if (loadValues == false)
		{
			Object isEnabled = appliance.getValue("LOCAL_METHOD_IS_ENABLED");
			if (isEnabled != null)
			{
				return ((Boolean)isEnabled).booleanValue();
			}
		}
		
		int priority = getPriority(loadValues);
		Boolean isEnabled = new Boolean(priority > 0);
		appliance.setValue("LOCAL_METHOD_IS_ENABLED", isEnabled);
		
		return isEnabled.booleanValue();
	}

	/**
	 * Changes only the cached value; nothing is written to the device here.
	 */
	public void setPriority(int priority)
	{
		appliance.setValue("LOCAL_METHOD_PRIORITY", new Integer(priority));
	}

	/**
	 * The branding override wins over the caller, so false is stored as true when
	 * localAuthAlwaysOn is set.
	 */
	public void setIsEnabled(boolean isEnabled)
	{
		if (AVWorksBranding.getBoolean("localAuthAlwaysOn", false))
		{
			isEnabled = true;
		}
		
		appliance.setValue("LOCAL_METHOD_IS_ENABLED", new Boolean(isEnabled));
	}
}
