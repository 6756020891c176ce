/*
 * Debug assertion helpers that report a failed condition, or a call made on the wrong Swing
 * thread, to Trace.logError with a new Throwable created at the failure point, but only while the
 * static enabled flag is set. When the flag is off every check returns at once, though callers
 * still evaluate the test they pass in.
 */
package com.valtarex.lib.debug;

import javax.swing.SwingUtilities;

public class Assert
{
    protected static boolean enabled = false;

    /**
     * String.valueOf turns a null message into the text "null"; assertion(boolean) always passes
     * null.
     */
    private static void fail(Object errorMsg)
    {
        Trace.logError("Assert", String.valueOf(errorMsg), new Throwable());
    }

    public static void assertion(boolean test)
    {
        if (enabled && !test)
        {
            fail(null);
        }
    }

    public static void assertion(boolean test, Object errorMsg)
    {
        if (enabled && !test)
        {
            fail(errorMsg);
        }
    }

    public static void isNotEventDispatchThread()
    {
        if (enabled && SwingUtilities.isEventDispatchThread())
        {
            fail("Illegal code execution from within event dispatch thread.");
        }
    }

    public static void isEventDispatchThread()
    {
        if (enabled && !SwingUtilities.isEventDispatchThread())
        {
            fail("Illegal code execution from outside event dispatch thread.");
        }
    }

    /**
     * Setter for Assert logging.
     *
     * @param enabled true, enable logging; false, disable logging.
     */
    public static void setEnabled(boolean enabled)
    {
        Assert.enabled = enabled;
    }
}
