package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.nmm.common.model.AuthSupport;
import com.valtarex.avworks.nmm.common.model.LdapSupport;
import com.valtarex.avworks.nmm.common.model.RadiusSupport;
import com.valtarex.avworks.nmm.common.model.SSHSupport;
import com.valtarex.avworks.nmm.common.model.SnmpSupport;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * An appliance reached over an ASMP connection, with a cache of its values. Values read from the
 * appliance are cached with setValue; values the user changes in the management panels are set
 * with setAmpValue, which marks them modified until they are applied. Listeners are told of
 * every change of a value, under the value's key.
 */
public abstract class Appliance
{
	/** Key of the value that tells whether the SNMP configuration may be read. */
	public static final String ATTRIBUTE_CONFIG_STATUS_SNMP_PORT = "CONFIG_STATUS_SNMP_PORT";

	protected AsmpConnection connection;
	protected boolean mibValuesLoaded = false;

	private HashMap values = new HashMap();
	private Set modifiedKeys = new HashSet();
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private SnmpHelper defaultHelper = null;

	public Appliance(AsmpConnection connection)
	{
		this.connection = connection;
	}

	public AsmpConnection getConnection()
	{
		return connection;
	}

	// ---------------------------------------------------------------- value cache

	public synchronized Object getValue(Object key)
	{
		return values.get(key);
	}

	/**
	 * Caches a value as the appliance holds it.
	 */
	public void setValue(Object key, Object value)
	{
		Object old;
		synchronized (this)
		{
			old = values.put(key, value);
			modifiedKeys.remove(key);
		}
		changeSupport.firePropertyChange(String.valueOf(key), old, value);
	}

	public Integer getIntValue(Object key)
	{
		Object value = getValue(key);
		if (value instanceof Integer)
		{
			return (Integer)value;
		}
		if (value instanceof Number)
		{
			return new Integer(((Number)value).intValue());
		}
		if (value instanceof InterfaceValueObject)
		{
			return ((InterfaceValueObject)value).getInteger();
		}
		if (value != null)
		{
			try
			{
				return Integer.valueOf(value.toString().trim());
			}
			catch (NumberFormatException e)
			{
				Trace.logError("Appliance", "Value " + key + " is not a number: " + value);
			}
		}
		return null;
	}

	public Boolean getBooleanValue(Object key)
	{
		Object value = getValue(key);
		if (value instanceof Boolean)
		{
			return (Boolean)value;
		}
		if (value != null)
		{
			return Boolean.valueOf(value.toString());
		}
		return null;
	}

	/**
	 * Sets a value the user changed; it is kept as modified until it is applied.
	 *
	 * @return true if the value differs from the one held before
	 */
	public boolean setAmpValue(Object key, Object value)
	{
		Object old;
		synchronized (this)
		{
			old = values.get(key);
			if (old == null ? value == null : old.equals(value))
			{
				return false;
			}
			values.put(key, value);
			modifiedKeys.add(key);
		}
		changeSupport.firePropertyChange(String.valueOf(key), old, value);
		return true;
	}

	public Object getAmpValue(Object key)
	{
		return getValue(key);
	}

	public synchronized boolean isModified(Object key)
	{
		return modifiedKeys.contains(key);
	}

	/**
	 * Marks a modified value as applied.
	 */
	public synchronized void clearModified(Object key)
	{
		modifiedKeys.remove(key);
	}

	/**
	 * Forgets the cached values, so they are read from the appliance again.
	 */
	public synchronized void setReloadData()
	{
		values.clear();
		modifiedKeys.clear();
		mibValuesLoaded = false;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Features are switched on by branding.
	 */
	public boolean isFeatureSupported(String feature)
	{
		return AVWorksBranding.getBoolean(feature, false);
	}

	/**
	 * True if the appliance's MIB is at least the given version.
	 */
	public boolean hasMinMibVersion(int major, int minor)
	{
		int actualMajor = getMibMajorVersion().intValue();
		return actualMajor > major || (actualMajor == major && getMibMinorVersion().intValue() >= minor);
	}

	// ---------------------------------------------------------------- SNMP

	private SnmpHelper helper()
	{
		SnmpHelper helper = getSnmpHelper();
		if (helper != null)
		{
			return helper;
		}
		if (defaultHelper == null)
		{
			defaultHelper = new SnmpHelper();
		}
		return defaultHelper;
	}

	public InterfaceValueObject[] getSnmpValues(Object[] names) throws Exception
	{
		return helper().getMibValues(connection, names, "");
	}

	public InterfaceValueObject[][] getSnmpTableValues(Object[] columns) throws Exception
	{
		return helper().getMibTableValues(connection, columns);
	}

	public void setSnmpValues(Object[] names, Object[] newValues) throws Exception
	{
		helper().setMibValues(connection, names, newValues, "");
	}

	public String getStringSnmpAttribute(String name, SnmpHelper snmpHelper) throws Exception
	{
		SnmpHelper used = (snmpHelper != null) ? snmpHelper : helper();
		InterfaceValueObject[] result = used.getMibValues(connection, new Object[] { name }, "");
		return result[0].toString();
	}

	public String getSysObjectId() throws Exception
	{
		return getStringSnmpAttribute("mib-2.system.sysObjectID.0", helper());
	}

	/**
	 * Reads the identity and network settings of the appliance.
	 */
	public DiscoverInfo discover() throws ExceptionRequestFailed
	{
		try
		{
			Object[] names = { "mib-2.system.sysObjectID.0", "mib-2.system.sysName.0",
				"valtarex.ds.dsManagement.dsServer.dsLanIPAddress.0",
				"valtarex.ds.dsManagement.dsServer.dsLanSubnetMask.0",
				"valtarex.ds.dsManagement.dsServer.dsLanGateway.0" };
			InterfaceValueObject[] result = getSnmpValues(names);
			String mac = getMacAddress();
			return new DiscoverInfo(result[0].toString(), result[1].toString(),
				(mac == null) ? null : new MacAddress(mac), new IpAddress(result[2].toString()),
				new IpAddress(result[3].toString()), new IpAddress(result[4].toString()));
		}
		catch (ExceptionRequestFailed e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Trace.logError("Appliance", "discover failed", e);
			throw new ExceptionRequestFailed(e);
		}
	}

	// ---------------------------------------------------------------- per appliance model

	public abstract Integer getMibMajorVersion();

	public abstract Integer getMibMinorVersion();

	public abstract void loadMibValues() throws Exception;

	public abstract String getSysName(boolean force) throws Exception;

	public abstract UserAccessLevel[] getAccessLevelArray() throws Exception;

	public abstract int mapToApplicationAccessLevel(int nativeAccessLevel);

	public abstract UserAccessLevel getUserAccessLevel(int level) throws Exception;

	public abstract String getApplianceAdministratorLabel();

	public abstract Port[] loadPortTable() throws Exception;

	public abstract boolean isSecurityLockoutSupported();

	public abstract int getSecurityLockoutDuration() throws Exception;

	public abstract void setSecurityLockoutDuration(int minutes) throws Exception;

	public abstract void unlockUser(String userName) throws Exception;

	public abstract User[] loadUserTable() throws Exception;

	public abstract void deleteUser(User user) throws Exception;

	public abstract void modifyUser(User user) throws Exception;

	public abstract void addUser(User user) throws Exception;

	public abstract void clearPortAccessList(User user) throws Exception;

	public abstract void setPortAccess(User user, Port port) throws Exception;

	public abstract User newUser() throws ExceptionConstructorFailed;

	public abstract String getMacAddress();

	public abstract LdapSupport getLdapSupport();

	public abstract RadiusSupport getRadiusSupport();

	public abstract SSHSupport getSSHSupport();

	public abstract AuthSupport getLocalAuthSupport();

	public abstract SnmpSupport getSnmpSupport();

	/**
	 * @return the virtual media model of the appliance
	 */
	public abstract Object getVirtualMediaSupport();

	/**
	 * @return the helper of the appliance's MIB, or null for the plain MIB-II one
	 */
	public abstract SnmpHelper getSnmpHelper();

	public abstract boolean isUserApplianceAdmin();
}
