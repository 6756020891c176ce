/*
 * Links the standard MIB-2 sysName.0 object to the SNMP_SYS_NAME key and its form field, with
 * loading and applying inherited unchanged from DefaultFeatureSupport.
 */
package com.valtarex.avworks.nmm.avr.model;

import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.model.DefaultFeatureSupport;
import com.valtarex.avworks.nmm.common.model.SnmpSupport;

public class AvrSnmpSupport extends DefaultFeatureSupport implements SnmpSupport
{
	/** Read by AvrLdapSupport; 0 leaves its code as written. */
	public static int gateCount = 0;

	public AvrSnmpSupport(Appliance appliance)
	{
		super(appliance);
		
        add("mib-2.system.sysName.0", "SNMP_SYS_NAME", "_sys_name_field", null);

	}	
}
