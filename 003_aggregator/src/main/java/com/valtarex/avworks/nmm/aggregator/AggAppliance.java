/*
 * Models an aggregator appliance on top of Appliance. The MIB version getters and the admin check
 * read an entry from the inherited value store when it is marked loaded and the entry is present,
 * and otherwise call a load hook and read the entry again, wrapping any exception in
 * RuntimeException. The LDAP, local-auth, SNMP and virtual-media helpers are created on first
 * request, bound to this appliance, and kept in protected fields for reuse;
 * isSecurityLockoutSupported builds on the two version getters.
 */
package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.avworks.nmm.avr.model.AvrLdapSupport;
import com.valtarex.avworks.nmm.avr.model.AvrLocalAuthSupport;
import com.valtarex.avworks.nmm.avr.model.AvrSnmpSupport;
import com.valtarex.avworks.nmm.avr.virtualmedia.VirtualMediaSupport;
import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.AsmpConnection;
import com.valtarex.avworks.nmm.common.Port;
import com.valtarex.avworks.nmm.common.SnmpHelper;
import com.valtarex.avworks.nmm.common.User;
import com.valtarex.avworks.nmm.common.UserAccessLevel;
import com.valtarex.avworks.nmm.common.model.AuthSupport;
import com.valtarex.avworks.nmm.common.model.LdapSupport;
import com.valtarex.avworks.nmm.common.model.RadiusSupport;
import com.valtarex.avworks.nmm.common.model.SSHSupport;
import com.valtarex.avworks.nmm.common.model.SnmpSupport;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

public class AggAppliance extends Appliance

{
	public AggAppliance(AsmpConnection connection)
	{
		super(connection);
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getAccessLevelArray()
	 */
	public UserAccessLevel[] getAccessLevelArray() throws Exception
	{
		return null;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getApplianceAdministratorLabel()
	 */
	public String getApplianceAdministratorLabel()
	{
		return null;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getMibMajorVersion()
	 */
	public Integer getMibMajorVersion()
	{
		try
		{
			// The cached value is used only when the inherited mibValuesLoaded flag is set and the
			// key holds a value; a missing entry goes through the same reload as the not-loaded
			// case.
			if(mibValuesLoaded)
			{
				Object value = getValue("MIB_MAJOR_VERSION");
				if(value != null)
					return (Integer)value;
				else
				{
					loadMibValues();
					return getIntValue("MIB_MAJOR_VERSION");
				}
			}
			else
			{
				loadMibValues();
				return getIntValue("MIB_MAJOR_VERSION");
			}
		}
		catch(Exception e)
		{
			// Checked exceptions from loadMibValues or the lookups surface unchecked because this
			// method declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getMibMinorVersion()
	 */
	public Integer getMibMinorVersion()
	{
		try
		{
			// Same lookup as getMibMajorVersion for the minor key; a change to the caching rule
			// belongs in both.
			if(mibValuesLoaded)
			{
				Object value = getValue("MIB_MINOR_VERSION");
				if(value != null)
					return (Integer)value;
				else
				{
					loadMibValues();
					return getIntValue("MIB_MINOR_VERSION");
				}
			}
			else
			{
				loadMibValues();
				return getIntValue("MIB_MINOR_VERSION");
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#loadMibValues()
	 */
	public void loadMibValues() throws Exception
	{
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#isUserApplianceAdmin()
	 */
	public boolean isUserApplianceAdmin()
	{
		try
		{
			// Same cache-then-reload pattern, gated by userLevelDetermined, which starts false, so
			// a call before anything sets it goes through determineUserLevel.
			if(userLevelDetermined)
			{
				Object value = getValue("IS_USER_APPLIANCE_ADMIN");
				if(value != null)
					return ((Boolean)value).booleanValue();
				else
				{
					determineUserLevel();
					return getBooleanValue("IS_USER_APPLIANCE_ADMIN");
				}
			}
			else
			{
				determineUserLevel();
				return getBooleanValue("IS_USER_APPLIANCE_ADMIN");
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private void determineUserLevel() throws Exception
	{
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getMacAddress()
	 */
	public String getMacAddress()
	{
		return null;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#mapToApplicationAccessLevel(int)
	 */
	public int mapToApplicationAccessLevel(int nativeAccessLevel)
	{
		return 0;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getUserAccessLevel(int)
	 */
	public UserAccessLevel getUserAccessLevel(int level) throws Exception
	{
		return null;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#loadPortTable()
	 */
	public Port[] loadPortTable() throws Exception
	{
		return null;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#isSecurityLockoutSupported()
	 */
	public boolean isSecurityLockoutSupported()
	{
		// Requires MIB version 1.1 or later, so 2.0 reports true. Either
		// getter can throw RuntimeException or NullPointerException if no version is cached.
		int minorVersion = 0;
		int majorVersion = getMibMajorVersion().intValue();
		// Short-circuit: the minor version is read only when the major is exactly 1, so major 0
		// returns false after one getter call, 1.0 gives false, and 1.1 or 1.5 gives true.
		return majorVersion > 1 || (majorVersion == 1 && getMibMinorVersion().intValue() >= 1);
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getSecurityLockoutDuration()
	 */
	public int getSecurityLockoutDuration() throws Exception
	{
		return 0;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#setSecurityLockoutDuration(int)
	 */
	public void setSecurityLockoutDuration(int minutes) throws Exception
	{
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#unlockUser(java.lang.String)
	 */
	public void unlockUser(String userName) throws Exception
	{
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#loadUserTable()
	 */
	public User[] loadUserTable() throws Exception
	{
		return null;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#deleteUser(com.valtarex.avworks.nmm.common.User)
	 */
	public void deleteUser(User user) throws Exception
	{
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#modifyUser(com.valtarex.avworks.nmm.common.User)
	 */
	public void modifyUser(User user) throws Exception
	{
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#addUser(com.valtarex.avworks.nmm.common.User)
	 */
	public void addUser(User user) throws Exception
	{
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#clearPortAccessList(com.valtarex.avworks.nmm.common.User)
	 */
	public void clearPortAccessList(User user) throws Exception
	{
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#setPortAccess(com.valtarex.avworks.nmm.common.User,
	 *      com.valtarex.avworks.nmm.common.Port)
	 */
	public void setPortAccess(User user, Port port) throws Exception
	{
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#newUser()
	 */
	public User newUser() throws ExceptionConstructorFailed
	{
		return null;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getSysName(boolean)
	 */
	public String getSysName(boolean force) throws Exception
	{
		return "";
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getLdapSupport()
	 */
	public LdapSupport getLdapSupport()
	{
		// Created once and cached in the field; later calls return the same instance as long as
		// the field stays set.
		if(ldapSupport == null)
			ldapSupport = new AvrLdapSupport(this);
		return ldapSupport;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getRadiusSupport()
	 */
	public RadiusSupport getRadiusSupport()
	{
		return null;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getSSHSupport()
	 */
	public SSHSupport getSSHSupport()
	{
		return null;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getLocalAuthSupport()
	 */
	public AuthSupport getLocalAuthSupport()
	{
		// Same lazy creation; the field is protected and typed AuthSupport, so a subclass can
		// store another implementation there before the first call.
		if(authSupport == null)
			authSupport = new AvrLocalAuthSupport(this);
		return authSupport;
	}

	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getSnmpSupport()
	 */
	public SnmpSupport getSnmpSupport()
	{
		if(snmpSupport == null)
			snmpSupport = new AvrSnmpSupport(this);
		return snmpSupport;
	}
	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getVirtualMediaSupport()
	 */
	public VirtualMediaSupport getVirtualMediaSupport()
	{
		if(virtualMediaSupport == null)
			virtualMediaSupport = new VirtualMediaSupport(this);
		return virtualMediaSupport;
	}
	/**
	 * @see com.valtarex.avworks.nmm.common.Appliance#getSnmpHelper()
	 */
	public SnmpHelper getSnmpHelper()
	{
		return null;
	}

	/**
	 * Protected so subclasses can mark the admin entry as ready; while false, isUserApplianceAdmin
	 * runs determineUserLevel on every call.
	 */
	protected boolean userLevelDetermined = false;
	/**
	 * Declared as the concrete AvrLdapSupport, unlike the other helper fields; getLdapSupport
	 * hands it out as LdapSupport.
	 */
	protected AvrLdapSupport ldapSupport;
	protected SnmpSupport snmpSupport;
	protected AuthSupport authSupport;
	protected VirtualMediaSupport virtualMediaSupport;

}
