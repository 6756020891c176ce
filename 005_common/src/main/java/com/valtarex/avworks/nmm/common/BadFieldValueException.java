package com.valtarex.avworks.nmm.common;

/**
 * Thrown when a field value to be written to an appliance is rejected; the field token names the
 * value key, so a panel can move the focus to the field it came from.
 */
public class BadFieldValueException extends Exception
{
	private Object fieldToken;

	public BadFieldValueException(Object fieldToken)
	{
		super(String.valueOf(fieldToken));
		this.fieldToken = fieldToken;
	}

	public BadFieldValueException(Object fieldToken, String message)
	{
		super(message);
		this.fieldToken = fieldToken;
	}

	public Object getFieldToken()
	{
		return fieldToken;
	}
}
