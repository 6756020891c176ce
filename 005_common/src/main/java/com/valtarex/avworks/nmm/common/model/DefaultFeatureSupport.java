package com.valtarex.avworks.nmm.common.model;

import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.BadFieldValueException;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.lib.gui.renderers.NameValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A group of appliance settings, each an SNMP object held as an appliance value under a key,
 * with the resource key of the field it is edited in. loadValues reads them all; applyValues
 * puts the modified ones into a set request.
 */
public class DefaultFeatureSupport
{
	protected Appliance appliance;

	/** Fixed values the feature offers its panel (ports, modes ...). */
	protected HashMap values = new HashMap();

	private List fields = new ArrayList();

	private static class Field
	{
		String name;
		String key;
		String fieldKey;
		BooleanToYesNo converter;
	}

	public DefaultFeatureSupport(Appliance appliance)
	{
		this.appliance = appliance;
	}

	/**
	 * Registers a setting; a later registration of the same key replaces the earlier one.
	 *
	 * @param name the SNMP object, with its instance
	 * @param key the appliance value key
	 * @param fieldKey resource key of the field the value is edited in
	 * @param converter converts an enumeration to a Boolean, or null
	 */
	protected void add(String name, String key, String fieldKey, BooleanToYesNo converter)
	{
		Field field = find(key);
		if (field == null)
		{
			field = new Field();
			fields.add(field);
		}
		field.name = name;
		field.key = key;
		field.fieldKey = fieldKey;
		field.converter = converter;
	}

	private Field find(Object key)
	{
		for (int i = 0; i < fields.size(); i++)
		{
			Field field = (Field)fields.get(i);
			if (field.key.equals(key))
			{
				return field;
			}
		}
		return null;
	}

	/**
	 * @return the value keys of the settings, in the order they were registered
	 */
	public String[] getKeys()
	{
		String[] keys = new String[fields.size()];
		for (int i = 0; i < keys.length; i++)
		{
			keys[i] = ((Field)fields.get(i)).key;
		}
		return keys;
	}

	/**
	 * @return true if the setting is a yes/no value
	 */
	public boolean isBoolean(Object key)
	{
		Field field = find(key);
		return (field != null) && (field.converter != null);
	}

	public Object getValue(Object key)
	{
		return values.containsKey(key) ? values.get(key) : appliance.getValue(key);
	}

	/**
	 * Reads every setting from the appliance.
	 */
	public void loadValues() throws Exception
	{
		if (fields.size() == 0)
		{
			return;
		}
		Object[] names = new Object[fields.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = ((Field)fields.get(i)).name;
		}
		InterfaceValueObject[] result = appliance.getSnmpValues(names);
		for (int i = 0; i < result.length; i++)
		{
			Field field = (Field)fields.get(i);
			appliance.setValue(field.key, convert(field, result[i]));
		}
	}

	/**
	 * Reads one setting from the appliance.
	 */
	protected Object loadValue(String key) throws Exception
	{
		Field field = find(key);
		if (field == null)
		{
			throw new IllegalArgumentException("No setting " + key);
		}
		InterfaceValueObject[] result = appliance.getSnmpValues(new Object[] { field.name });
		Object value = convert(field, result[0]);
		appliance.setValue(key, value);
		return value;
	}

	private static Object convert(Field field, InterfaceValueObject value)
	{
		Object plain = value.getValue();
		if (field.converter != null)
		{
			return field.converter.toBoolean(plain);
		}
		if (plain instanceof NameValue)
		{
			return ((NameValue)plain).getValue();
		}
		return plain;
	}

	/**
	 * Adds the modified settings to the request.
	 *
	 * @return true if a setting was added
	 */
	public boolean applyValues(ApplianceRequest request) throws BadFieldValueException, Exception
	{
		boolean added = false;
		for (int i = 0; i < fields.size(); i++)
		{
			Field field = (Field)fields.get(i);
			if (!appliance.isModified(field.key))
			{
				continue;
			}
			Object value = appliance.getValue(field.key);
			if (value == null)
			{
				throw new BadFieldValueException(field.key);
			}
			if (field.converter != null)
			{
				value = field.converter.toInteger(value);
			}
			request.add(field.name, value, field.key);
			added = true;
		}
		return added;
	}

	/**
	 * @return the resource key of the field a setting is edited in, or null
	 */
	public String getFieldResourceKey(Object key)
	{
		Field field = find(key);
		return (field == null) ? null : field.fieldKey;
	}
}
