package com.valtarex.lib.win32;

/**
 * Holds no state; the constructor does nothing.
 */
public class SpecialFolder
{
	/**
	 * Creates a new instance of SpecialFolder
	 */
	public SpecialFolder()
	{
		
	}
}
