package com.valtarex.avworks.nmm.common.model;

import com.valtarex.lib.gui.renderers.NameValue;

/**
 * Converts an integer enumeration of the appliance (e.g. yes(2) / no(1)) to a Boolean and back.
 */
public class BooleanToYesNo
{
	private int trueValue;
	private int falseValue;
	private boolean defaultValue;

	/**
	 * @param trueValue the number that means true
	 * @param falseValue the number that means false
	 * @param defaultValue the value of any other number
	 */
	public BooleanToYesNo(int trueValue, int falseValue, boolean defaultValue)
	{
		this.trueValue = trueValue;
		this.falseValue = falseValue;
		this.defaultValue = defaultValue;
	}

	public Boolean toBoolean(Object value)
	{
		if (value instanceof NameValue)
		{
			value = ((NameValue)value).getValue();
		}
		if (value instanceof Number)
		{
			int number = ((Number)value).intValue();
			if (number == trueValue)
			{
				return Boolean.TRUE;
			}
			if (number == falseValue)
			{
				return Boolean.FALSE;
			}
		}
		return Boolean.valueOf(defaultValue);
	}

	public Integer toInteger(Object value)
	{
		boolean flag = (value instanceof Boolean) ? ((Boolean)value).booleanValue() : defaultValue;
		return new Integer(flag ? trueValue : falseValue);
	}
}
