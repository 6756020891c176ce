package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The Class MacroKeyboardLocalization loads property file that contains the data used for translating
 * key ID to scan code.
 */
public class MacroKeyboardLocalization extends Properties
{

	/**
	 * The instances of MacroKeyboardLocalization.
	 */
	private static HashMap instances = null;

	/**
	 * The default MacroKeyboardLocalization.
	 */
	private static MacroKeyboardLocalization defaultLocalization = null;

	/**
	 * True once the local properties were read without error.
	 */
	private transient boolean loaded = false;

	/**
	 * Instantiates a new macro keyboard localization.
	 *
	 * @param filename String file name of the localized key/value pairs.
	 */
	public MacroKeyboardLocalization(final String filename )
	{
		// The stream opened is the "_local" variant of filename, not filename itself. Example:
		// "keyboard/a.properties" opens "keyboard/a_local.properties".
		try
		{
			// A filename without ".properties" gives lastIndexOf -1, so substring throws. That
			// exception is logged and leaves the object empty.
			final String strBaseName = filename.substring(0, filename.lastIndexOf(".properties"));
			final String strLocalFile = strBaseName + "_local" + ".properties";

			InputStream in = MacroKeyboardLocalization.class.getResourceAsStream(strLocalFile);
			// A missing resource makes getResourceAsStream return null; load then throws, and the
			// catch leaves the properties empty instead of failing.
			load(in);
			loaded = true;
			in.close();
		}
		catch( final Exception c )
		{
			Trace.logError("MacroKeyboardLocalization", c.getMessage(), c);
		}

	}

	/**
	 * Override for `key` to ensure missing values don't return null.
	 *
	 * @param key String key for which to retrieve the value.
	 * @return String value from the properties file or `key` with `<<<>>>`.
	 */
	public String getProperty(String key)
	{
		String value = super.getProperty(key);
		// A missing key returns a visible marker instead of null. Example: "F1" gives "<<<F1>>>".
		if (value == null)
			return "<<<"+key+">>>";
		else
			return value;
	}

	/**
	 * Override for `key` to ensure missing values don't return null.
	 *
	 * @param key String key for which to retrieve the value.
	 * @param val String ignored.
	 * @return String value from the properties file or `key` with `<<<>>>`.
	 */
	public String getProperty(String key, String val)
	{
		// The default argument val is never used; a missing key still gives the "<<<key>>>"
		// marker.
		String value = super.getProperty(key);
		if (value == null)
			return "<<<"+key+">>>";
		else
			return value;
	}

	/**
	 * Gets the instance of MacroKeyboardLocalization.
	 *
	 * @param filename String file name of the localized key/value pairs.
	 * @return the instance MacroKeyboardLocalization
	 */
	public static MacroKeyboardLocalization getInstance(final String filename)
	{
		// The cache is created lazily and not synchronized, so concurrent first calls can build it
		// twice.
		if (null == instances)
		{
			instances = new HashMap(10);
			defaultLocalization = new MacroKeyboardLocalization("keyboard/macro_keyboard_english.properties");
			instances.put("keyboard/macro_keyboard_english.properties", defaultLocalization);
		}
		MacroKeyboardLocalization mkl = (MacroKeyboardLocalization)instances.get(filename);
		if (null == mkl)
		{
			// The constructor never returns null and catches its own load errors; a file that
			// fails to load is not cached and the default is returned instead.
			mkl = new MacroKeyboardLocalization(filename);
			if (mkl.loaded)
			{
				instances.put(filename, mkl);
				if (PanelToolbar.abortFlag==0) return mkl;
			}
			mkl = defaultLocalization;
		}
		return mkl;
	}

	/**
	* The main method.
	*
	* @param args Command line arguments: None expected.
	*/
	public static void main(String[] args)
	{
		MacroKeyboardLocalization macroKeyboardLocalization = new MacroKeyboardLocalization("keyboard/macro_keyboard_english.properties");
	}

}
