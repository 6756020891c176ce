package com.valtarex.avworks.nmm.common;

import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registry of the labels of enumerated MIB values, filled by each NMM for its MIB prefix and
 * looked up by MIB object name (with or without an instance suffix).
 */
public class MibEnum
{
	// object name -> List of MibEnumObject, each with the object name filled in
	private static HashMap enumerations = new HashMap();

	// MIB prefix -> registered list
	private static HashMap prefixes = new HashMap();

	private MibEnum()
	{
	}

	/**
	 * Registers the enumerations of a MIB. Entries with a null name attach to the last named
	 * entry above them.
	 */
	public static synchronized void registerEnumerationList(String prefix, MibEnumObject[] list)
	{
		prefixes.put(prefix, list);
		String currentName = null;
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].getObjectName() != null)
			{
				currentName = list[i].getObjectName();
			}
			if (currentName == null)
			{
				Trace.logError("MibEnum", "Enumeration value without object name in " + prefix);
				continue;
			}
			List values = (List)enumerations.get(currentName);
			if (values == null)
			{
				values = new ArrayList();
				enumerations.put(currentName, values);
			}
			values.add(new MibEnumObject(currentName, list[i].getValue(), list[i].getLabel()));
		}
		Trace.logInfo("MibEnum", "Registered " + list.length + " enumeration values for " + prefix);
	}

	/**
	 * Returns the enumeration values of the named object; an instance suffix (".0", ".3") is
	 * ignored. An object without enumerations gives an empty array.
	 */
	public static synchronized MibEnumObject[] getEnumObjectsForOID(String oid)
	{
		List values = findValues(oid);
		if (values == null)
		{
			return new MibEnumObject[0];
		}
		return (MibEnumObject[])values.toArray(new MibEnumObject[values.size()]);
	}

	/**
	 * Returns the label of a value of the named object, or the number itself when the value has
	 * no label.
	 */
	public static synchronized String getEnumForValue(String oid, int value)
	{
		List values = findValues(oid);
		if (values != null)
		{
			for (int i = 0; i < values.size(); i++)
			{
				MibEnumObject enumObject = (MibEnumObject)values.get(i);
				if (enumObject.getValue() == value)
				{
					return enumObject.getLabel();
				}
			}
		}
		return String.valueOf(value);
	}

	/**
	 * True if the named object has registered enumerations.
	 */
	public static synchronized boolean isEnumerated(String oid)
	{
		return findValues(oid) != null;
	}

	private static List findValues(String oid)
	{
		if (oid == null)
		{
			return null;
		}
		String name = oid;
		while (true)
		{
			List values = (List)enumerations.get(name);
			if (values != null)
			{
				return values;
			}
			// drop one trailing instance component, e.g. "dsLanSpeed.0" -> "dsLanSpeed"
			int dot = name.lastIndexOf('.');
			if (dot < 0 || !isNumber(name.substring(dot + 1)))
			{
				return null;
			}
			name = name.substring(0, dot);
		}
	}

	/** True for a non-empty run of digits: an instance component of a MIB name. */
	static boolean isNumber(String text)
	{
		if (text.length() == 0)
		{
			return false;
		}
		for (int i = 0; i < text.length(); i++)
		{
			if (!Character.isDigit(text.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}
}
