/*
 * Holds the DS-specific view of one appliance reached through an ASMP connection, and caches
 * queried values in the inherited value store under string keys. The MIB version getters and the
 * admin check read their cache first and, on a miss, run a loader that sends SNMP queries and
 * stores the results. The security-lockout check depends on those version numbers. The LDAP,
 * local-auth, SNMP and virtual-media support objects are each created on first request and reused
 * after that. SNMP access goes through the AVR SNMP helper singleton.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.avr.model.AvrLdapSupport;
import com.valtarex.avworks.nmm.avr.model.AvrLocalAuthSupport;
import com.valtarex.avworks.nmm.avr.model.AvrSnmpSupport;
import com.valtarex.avworks.nmm.avr.virtualmedia.VirtualMediaSupport;
import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.AsmpConnection;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceSnmpConstants;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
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

/**
 * DS-specific appliance-related methods.
 */
public class AvrAppliance
  extends Appliance
  implements InterfaceSnmpConstants, InterfaceDsSnmpConstants
{
  //  Used to suppress repeated attempts to query FILE_CREATION_STATUS.
  protected boolean userLevelDetermined = false;

  /**
   * Each support object is created lazily by its getter and then shared by every later caller of
   * that getter on this appliance.
   */
  protected AvrLdapSupport ldapSupport;
  protected SnmpSupport snmpSupport;
  protected AuthSupport localAuthSupport;
  protected VirtualMediaSupport virtualMediaSupport;

  public AvrAppliance(AsmpConnection connection)
  {
    super(connection);
  }

  /**
   * On a cache miss, both the major and minor versions are loaded in one query. Checked failures
   * are rethrown as RuntimeException, so callers do not declare them.
   */
  public Integer getMibMajorVersion()
  {
    try
    {
      Object value = null;

      if (!mibValuesLoaded || (value = getValue("MIB_MAJOR_VERSION")) == null)
      {
        loadMibValues();
        return getIntValue("MIB_MAJOR_VERSION");
      }

      return (Integer)value;
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public Integer getMibMinorVersion()
  {
    try
    {
      Object value = null;

      if (!mibValuesLoaded || (value = getValue("MIB_MINOR_VERSION")) == null)
      {
        loadMibValues();
        return getIntValue("MIB_MINOR_VERSION");
      }

      return (Integer)value;
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Both OIDs go in one request, and the returned values are matched by position: vos[0] is the
   * major version and vos[1] the minor. The loaded flag is set only after both values are stored.
   */
  public void loadMibValues() throws Exception
  {
    Object[] oids =
      {
        "valtarex.ds.dsManagement.dsServer.dsMibMajorVersion.0",
        "valtarex.ds.dsManagement.dsServer.dsMibMinorVersion.0" };
    InterfaceValueObject[] vos = getSnmpValues(oids);

    setValue("MIB_MAJOR_VERSION", vos[0].getValue());
    setValue("MIB_MINOR_VERSION", vos[1].getValue());

    mibValuesLoaded = true;
  }

  /**
   * With force false, a cached name is returned without a query. With force true, or when nothing
   * is cached, sysName.0 is fetched and the cache is overwritten.
   */
  public String getSysName(boolean force)
  throws Exception
  {
    Object value = null;
    
    if (!force  && ((value = getValue("SNMP_SYS_NAME")) != null)) {
      return value.toString();
    }
    else
    {
      // not cached or refresh forced, so fetch it via snmp
      value = getStringSnmpAttribute("mib-2.system.sysName.0", AvrSnmpHelper.getInstance());
      setValue("SNMP_SYS_NAME", value);
      
      return (String) value;
    }
  }

  public UserAccessLevel[] getAccessLevelArray() throws Exception
  {
    return null;
  }

  public int mapToApplicationAccessLevel(int accessLevelType)
  {
    return 0;
  }

  public UserAccessLevel getUserAccessLevel(int level) throws Exception
  {
    return null;
  }

  public String getApplianceAdministratorLabel()
  {
    return null;
  }

  public Port[] loadPortTable() throws Exception
  {
    return null;
  }

  /**
   * Worked cases: MIB version 1.0 gives false, 1.1 gives true, and 2.0 gives true whatever the
   * minor number. The first version call may trigger loadMibValues.
   */
  public boolean isSecurityLockoutSupported()
  {
    // Supported from version 1.1 onwards; the major and minor parts are compared as a pair.
    return getMibMajorVersion().intValue() > 1
           || (getMibMajorVersion().intValue() == 1
               && getMibMinorVersion().intValue() >= 1);
  }

  public int getSecurityLockoutDuration() throws Exception
  {
    return 0;
  }

  public void setSecurityLockoutDuration(int minutes) throws Exception
  {
  }

  public void unlockUser(String username) throws Exception
  {
  }

  public User[] loadUserTable() throws Exception
  {
    return null;
  }

  public void deleteUser(User user) throws Exception
  {
  }

  public void modifyUser(User user) throws Exception
  {
  }

  public void addUser(User user) throws Exception
  {
  }

  public void clearPortAccessList(User user) throws Exception
  {
  }

  public void setPortAccess(User user, Port port) throws Exception
  {
  }

  public User newUser() throws ExceptionConstructorFailed
  {
    return null;
  }

  /**
   * The MAC address is looked up through the ASMP helper on every call and is not cached.
   */
  public String getMacAddress()
  {
    return AvrAsmpHelper.getMacAddress(connection);
  }

  public LdapSupport getLdapSupport()
  {
    if (this.ldapSupport == null)
    {
      this.ldapSupport = new AvrLdapSupport(this);
    }
    return this.ldapSupport;
  }

  public RadiusSupport getRadiusSupport()
  {
    return null;
  }

  public SSHSupport getSSHSupport()
  {
    return null;
  }

  public AuthSupport getLocalAuthSupport()
  {
    if (this.localAuthSupport == null)
    {
      this.localAuthSupport = new AvrLocalAuthSupport(this);
    }
    return localAuthSupport;
  }

  public SnmpSupport getSnmpSupport()
  {
    if (this.snmpSupport == null)
    {
      this.snmpSupport = new AvrSnmpSupport(this);
    }
    return this.snmpSupport;
  }

  public com.valtarex.avworks.nmm.avr.virtualmedia.VirtualMediaSupport getVirtualMediaSupport()
  {
    if (this.virtualMediaSupport == null)
    {
      this.virtualMediaSupport = new com.valtarex.avworks.nmm.avr.virtualmedia.VirtualMediaSupport(
          this);
    }
    return this.virtualMediaSupport;
  }

  /**
   * Every appliance of this type shares the same SNMP helper instance.
   */
  public SnmpHelper getSnmpHelper()
  {
    return AvrSnmpHelper.getInstance();
  }

  /**
   * Determine if user has admin privileges.
   * 
   * @throws Exception 
   */
  private void determineUserLevel() throws Exception
  {

    Object[] oids =
      {
        "valtarex.ds.dsManagement.dsServer.dsFileCreationStatus.0" };
    // Admin is set when the query succeeds and cleared when the query is rejected; other
    // exceptions propagate without the level being marked as determined.
    try
    {
      getSnmpValues(oids);
      setValue("IS_USER_APPLIANCE_ADMIN", Boolean.TRUE);
    }
    catch (ExceptionAsmpRequestFailed e)
    {
      // FILE_CREATION_STATUS can only be accessed by an administrator
      setValue("IS_USER_APPLIANCE_ADMIN", Boolean.FALSE);
    }
    userLevelDetermined = true;
  }

  /**
   * The first call, or any call after the cached flag is missing, runs the probe. Later calls
   * return the stored Boolean. Failures other than a rejected request become a RuntimeException.
   */
  public boolean isUserApplianceAdmin()
  {
    try
    {
      Object value = null;

      if (userLevelDetermined == false
          || (value = getValue("IS_USER_APPLIANCE_ADMIN")) == null)
      {
        determineUserLevel();
        return getBooleanValue("IS_USER_APPLIANCE_ADMIN");
      }

      return ((Boolean)value).booleanValue();
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }
}
