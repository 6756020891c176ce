package com.valtarex.lib.util;

/**
 * The argument passed to Observer.update: a hint code and the object it concerns.
 */
public class ObserverHint
{
	private int hint;

	private Object hintObject;

	public ObserverHint(int hint, Object hintObject)
	{
		this.hint = hint;
		this.hintObject = hintObject;
	}

	public int getHint()
	{
		return hint;
	}

	public Object getHintObject()
	{
		return hintObject;
	}
}
