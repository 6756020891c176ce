package com.valtarex.lib.util;

/**
 * Implemented by table values that sort by their toString text (with the locale collator) when
 * isStringComparable returns true.
 */
public interface InterfaceStringComparable
{
	public boolean isStringComparable();
}
