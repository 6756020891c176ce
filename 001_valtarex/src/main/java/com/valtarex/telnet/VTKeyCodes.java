/*
 * Declares an empty public class with no members of its own.
 */
package com.valtarex.telnet;

public class VTKeyCodes 
{
}
