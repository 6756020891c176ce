/*
 * An empty type with only a public no-argument constructor.
 */
package com.valtarex.lib.util;

public class WindowType
{
    public WindowType()
    {
        
    }
}
