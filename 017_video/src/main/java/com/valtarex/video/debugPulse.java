/*
 * Provides a static parallel-port write whose body is empty.
 */
package com.valtarex.video;

public class debugPulse
{
    private static Win32Library library = null;

    public static void writeParallelPort(byte offset)
    {
    }
}
