package com.valtarex.avworks.nmm.common;

/**
 * One labelled value of an enumerated MIB object. In a registration list an entry with a null
 * object name belongs to the last named object before it.
 */
public class MibEnumObject
{
	private String objectName;
	private int value;
	private String label;

	public MibEnumObject(String objectName, int value, String label)
	{
		this.objectName = objectName;
		this.value = value;
		this.label = label;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public int getValue()
	{
		return value;
	}

	public String getLabel()
	{
		return label;
	}

	public String toString()
	{
		return label;
	}
}
