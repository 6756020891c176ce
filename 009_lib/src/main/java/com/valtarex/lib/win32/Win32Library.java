/*
 * Wraps a native library that reports the desktop work area, the default browser and special
 * folder paths. A static initializer tries once to load the library and records success in the
 * loaded flag, logging a failure instead of throwing it. Each public wrapper checks that flag,
 * calls the matching native method and logs the result. It turns any exception into
 * ExceptionRequestFailed, so callers handle one exception type whether the library is absent or
 * the call fails.
 */
package com.valtarex.lib.win32;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.Rectangle;

public class Win32Library
{
    static
    {
        loaded = false;
        /* 
         * Load the DLL manually so that loading is logged and a
         * failure to load does not propagate as an exception.
         */
        Trace.logInfo("Win32Library", "Loading avctUtil.dll");
        try
        {
            // Looks the library up by its base name; the platform adds the file prefix and suffix,
            // so on Windows this searches java.library.path for avctUtil.dll.
            System.loadLibrary("avctUtil");
            loaded = true;
            Trace.logInfo("Win32Library", "avctUtil.dll Loaded successfully");
        }
        catch (LinkageError le)
        {
            // A missing library or an unresolvable dependency shows up as UnsatisfiedLinkError, a
            // LinkageError, and loaded stays false.
            Trace.logError("Win32Library", "LinkageError");
        }          
        catch (SecurityException se)
        {
            Trace.logError("Win32Library", "SecurityException");
        }          
        catch (Exception e)
        {
            Trace.logError("Win32Library", " FAILED to load avctUtil.dll", e);
        }          
    }

    /**
     * Calling these native methods directly when the library is not loaded throws
     * UnsatisfiedLinkError instead of ExceptionRequestFailed.
     */
    public native String GetDesktopWorkArea();
    
    public native String GetDefaultBrowser();
    
    public native String GetSpecialFolderPath(int csidl);
    
	/**
	 * Parses the native result as four comma-separated integers, left,top,right,bottom, and
	 * converts those corners into a Rectangle given by origin and size.
	 */
	public Rectangle getDesktopWorkArea() throws ExceptionRequestFailed
	{
		Rectangle rect = null;

        int calls = callCount;

        if (!loaded)
		{
		    Trace.logError("Win32Library", "GetWorkArea Failed - DLL Not Loaded");
		    throw(new ExceptionRequestFailed());
		}
		
		try
		{
			Trace.logInfo("Win32Library", "Calling avctUtil.dll to get Work Area");
			// Call native code
			String area = this.GetDesktopWorkArea();
			Trace.logInfo("Win32Library", ("Successful. WorkArea=" + area));
			
			// Separate out return string
			int commaIndex = area.indexOf(",");
			// A missing comma means too few fields, and the whole parse fails instead of returning
			// a partial rectangle.
			if (commaIndex == -1)
			{
				throw(new ExceptionRequestFailed());
			}
					
			String xStr = area.substring(0, commaIndex);
			String xStrEnd = area.substring(commaIndex + 1);
			Trace.logInfo("Win32Library", ("Left=" + xStr));
			int x = Integer.parseInt(xStr);
			
			commaIndex = xStrEnd.indexOf(",");
			if (commaIndex == -1)
			{
				throw(new ExceptionRequestFailed());
			}
			
			String yStr = xStrEnd.substring(0, commaIndex);
			String yStrEnd = xStrEnd.substring(commaIndex + 1);
			Trace.logInfo("Win32Library", ("Top=" + yStr));
			int y = Integer.parseInt(yStr);
			
			commaIndex = yStrEnd.indexOf(",");
			if (commaIndex == -1)
			{
				throw(new ExceptionRequestFailed());
			}
			
			String rightStr = yStrEnd.substring(0, commaIndex);
			// Everything after the third comma is taken as bottom, so a fifth field makes parseInt
			// fail.
			String bottomStr = yStrEnd.substring(commaIndex + 1);
			Trace.logInfo("Win32Library", ("Right=" + rightStr));
			int right = Integer.parseInt(rightStr);
			
			Trace.logInfo("Win32Library", ("Bottom=" + bottomStr));
			int bottom = Integer.parseInt(bottomStr);
			
			// Create return value
            rect = new Rectangle(x, y, right - x, bottom - y);
			Trace.logInfo("Win32Library", ("Returning Work Area " + rect.toString()));
		}
		catch (Exception x)
		{
			// Any exception in the parse, such as a NumberFormatException or a
			// NullPointerException from a null native result, is logged with its cause and
			// replaced by ExceptionRequestFailed.
			Trace.logError("Win32Library", "GetWorkArea Failed", x);
			throw(new ExceptionRequestFailed());
		}
		
        if (calls != 0) ++Trace.traceCount;

        return(rect);
	}

    /**
     * Like the other wrappers, this checks loaded first, so an absent library gives
     * ExceptionRequestFailed instead of an Error from the native call.
     */
    public String getSpecialFolderPath(int folder) throws ExceptionRequestFailed
    {
        String s = null;
        
        if (!loaded)
        {
            Trace.logError("Win32Library", "FolderPath Failed - DLL Not Loaded");
            throw(new ExceptionRequestFailed());
        }
        
        try
        {
            Trace.logInfo("Win32Library", "Calling avctUtil.dll to get FolderPath");
            // Call Native code
            s = GetSpecialFolderPath(folder);
            Trace.logInfo("Win32Library", ("Successful. FolderPath=" + s));
        }
        
        catch (Exception x)
        {
            Trace.logError("Win32Library", "FolderPath Failed", x);
            throw(new ExceptionRequestFailed());
        }
        
        return(s);
    }
	
	public String getDefaultBrowser() throws ExceptionRequestFailed
	{
		String browser = null;

        int calls = callCount;

        if (!loaded)
		{
		    Trace.logError("Win32Library", "GetDefaultBrowser Failed - DLL Not Loaded");
            throw(new ExceptionRequestFailed());
		}
		
		try
		{
			Trace.logInfo("Win32Library", "Calling avctUtil.dll to get Default Browser");
			// Call Native code
			browser = GetDefaultBrowser();
			Trace.logInfo("Win32Library", ("GetDefaultBrowser Successful. Return=" + browser));
		}
		
		catch (Exception x)
		{
			Trace.logError("Win32Library", "GetDefaultBrowser Failed", x);
			throw(new ExceptionRequestFailed());
		}
		
        if (Trace.traceCount != 0) callCount = calls + 1;

		return(browser);
	}
    
    /**
     * Lets callers test for the native library before calling a wrapper that would throw.
     */
    public static boolean isWin32LibLoaded()
    {
        return loaded;
    }
    
    /**
     * This field has no initializer, so it does not reset the value the static block assigns
     * earlier in textual order; an initializer here would run after that block and overwrite
     * loaded.
     */
    private static boolean loaded;

    public static int callCount;

    /**
     * Creates a new instance of Win32Library
     */
    public Win32Library()
    {
    }
}
