package com.valtarex.lib.util;

/**
 * Character class tests.
 */
public class CharTests
{
	/**
	 * True for the control codes 0-31 and 127-159.
	 */
	public static boolean isControlChar(int c)
	{
		return Character.isISOControl(c);
	}
}
