package com.valtarex.video;

/**
 * Container for translated virtual key / scan code to windows virtual key / scan code.
 */
public class WindowsKey
{
    /**
     * Both fields default to 0 until a translation fills them.
     */
    public int virtualKey = 0;
    public int scanCode = 0;
}
