/*
 * Reads typed settings from the Options resource bundle, which a static initializer loads once
 * when the class is first used; each getter falls back to the caller's default whenever the lookup
 * or conversion throws, and logs a note.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.util.ResourceBundle;

public class OptionsFile
{
	/**
	 * Stays null if loading fails, so every lookup then throws and returns its default.
	 */
	static ResourceBundle bundle = null;
	
	public OptionsFile()
	{
	}
	
	static public String getString(String key, String value)
	{
		try
		{
			return bundle.getString(key);
						
		} catch (Exception e) { 
			Trace.logInfo("OptionsFile", "NOTE: Default string returned");
			return value; 
		}	
	}
	
	static public boolean getBoolean(String key, boolean value)
	{
		try
		{
			// Boolean parsing never throws: any value other than "true" (in any case) gives false
			// rather than the default.
			return (new Boolean(bundle.getString(key))).booleanValue();

		} catch (Exception e) { 
			Trace.logInfo("OptionsFile", "NOTE: Default boolean returned");
			return value; 
		}	
	}	
	
	static public int getInteger(String key, int value)
	{
		try
		{
			// A value that is not a decimal integer throws NumberFormatException and yields the
			// default.
			return Integer.parseInt(bundle.getString(key));
						
		} catch (Exception e) { 
			Trace.logInfo("OptionsFile", "NOTE: Default value returned");
			return value; 
		}	
	}
	
	static 
	{
		try
		{
			Trace.logInfo("OptionsFile", "Loading Options.properties resource bundle");
			bundle = ResourceBundle.getBundle("com.valtarex.vm.Options");
			Trace.logInfo("OptionsFile", "Successfully loaoded options.properties");
		} catch (Exception e) {
			Trace.logError("OptionsFile", "FAILED TO LOAD options.properties");

		}		
	}	
	
	
}
