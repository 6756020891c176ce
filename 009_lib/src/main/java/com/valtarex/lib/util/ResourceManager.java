package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The ResourceManager Class is responsible for managing Resource Bundle loading of properties
 * files.<br><br>
 *
 * A ResourceManager instance is created for each ResourceBundle it manages and provides access
 * to configuration resources (property files) for an application.<br><br>
 *
 * ResourceManager instances are cached using the bundle's name as the cache key. Subsequent
 * requests to getString will return the string associated to the specified key for the
 * currently configured default Locale. (The resource bundle used by the manager performs this
 * logic and therefore the locale used by the resource bundle is used to retrieve ALL strings
 * from the manager.)<br><br>
 *
 * If either the manager's resource bundle or the specified resource key are not available the
 * ResourceManager will return the resource key wrapped in "&gt;&gt;&gt;&gt; &lt;&lt;&lt;&lt;"
 * markup.<br><br>
 *
 * Exceptions are handled internally and not propagated to the caller (e.g. calling program)
 * - instead they are written to the system log appropriately.
 */
public class ResourceManager
{
	// class properties
	private static HashMap managerCache = new HashMap();
	/**
	 * Used only when the requested locale has no variant. Managers are cached, so a new value
	 * affects only managers created afterward.
	 */
	private static String defaultVariant = "avct";

	/**
	 * Switches read by other lib.util classes; non-zero values change their branches. Both stay
	 * 0, which leaves that code behaving as written.
	 */
	public static int faultFlag = 0;
	public static int loopBreakFlag = 0;

	// instance properties
	private String bundleName;
	private ResourceBundle bundle;

	/**
	 * Get a ResourceManager by resource bundle name. If one already exists for the
	 * specified bundle it is returned, otherwise one is created.
	 *
	 * @param bundleName
	 *
	 * @return ResourceManager for bundleName
	 */
	public static ResourceManager getManager(String bundleName)
	{
		return getManager(bundleName, Locale.getDefault());
	}

	/**
	 * get ResourceManager for specified bundle and locale
	 * @param bundleName
	 * @param locale
	 * @return manager for bundleName using locale
	 */
	public static ResourceManager getManager(String bundleName, Locale locale)
	{
		// The cache is keyed by bundle name alone. Once a manager exists, the locale passed on
		// later calls is ignored.
		ResourceManager manager = (ResourceManager) managerCache.get(bundleName);
		if( manager == null )
		{
			manager = new ResourceManager(bundleName, locale);
			managerCache.put(bundleName, manager);
		}
		return manager;
	}

	/**
	 * ResourceManager Constructor. Responsible for initializing a valid locale for
	 * the Resource Bundle.
	 *
	 * @param bundleName Name of the Resource Bundle
	 */
	private ResourceManager(String bundleName, Locale locale)
	{
		this.bundleName = bundleName;
		// if the variant is not set, then set a default variant
		if((locale.getVariant()).equals(""))
		{
			// For example, en_US becomes en_US_avct with the default variant.
			locale = new Locale(locale.getLanguage(), locale.getCountry(), defaultVariant);
		}

		try
		{
			// first try: , looking for specific locale, variant
			bundle = loadResources(bundleName, locale);
			// if the bundle found, use it
			if((bundle instanceof EmptyResourceBundle) || !bundle.getLocale().equals(locale))
			{
				// second try: looking for the bundle without the country
				locale = new Locale(locale.getLanguage(), "", locale.getVariant());
				// The country is dropped and the variant kept, so en_US_avct is retried as
				// en__avct.
				bundle = loadResources(bundleName, locale);
				if((bundle instanceof EmptyResourceBundle) || !bundle.getLocale().equals(locale))
				{
					// third try: falling back to English
					locale = new Locale(Locale.ENGLISH.getLanguage(), "", locale.getVariant());
					// The English result is kept whether or not it matches, and may be an empty
					// bundle.
					bundle = loadResources(bundleName, locale);
				}
			}
		}
		finally
		{
			// This runs even if loading throws, and it logs the locale the manager ended up with.
			Trace.logInfo("ResourceManager", "ResourceManager for " + bundleName + " will use " + bundle.getLocale());
		}
	}

	/**
	 * Redefine Default Variant from class constants
	 * @param variant new variant
	 */
	public static void setDefaultVariant(String variant)
	{
		ResourceManager.defaultVariant = variant;
	}

	/**
	 * @param bundleName
	 * @param locale
	 * @return bundle, or an empty bundle if none is found
	 */
	private ResourceBundle loadResources(String bundleName, Locale locale)
	{
		try
		{
			return ResourceBundle.getBundle(bundleName, locale);
		}
		catch(MissingResourceException ex)
		{
			// A missing bundle becomes an empty one, so construction never fails on it and every
			// later lookup falls through to the marker string.
			return new EmptyResourceBundle(bundleName, locale);
		}
	}

	/**
	 * Get a string resource as a String. If an error occurs looking for or getting the string
	 * the key is returned wrapped in ">>>>> <<<<<" markers as a possible identifier for
	 * developers.
	 *
	 * @param key Resource key
	 *
	 * @return Value for key, key wrapped in markers if error occurred
	 */
	public String getString(String key)
	{
		try
		{
			return bundle.getString(key);
		}
		catch(MissingResourceException ex)
		{
			Trace.logError("ResourceManager", bundleName + "{" + key + "}", ex);
		}
		// Reached only when the key lookup failed; the key is wrapped in five-character markers.
		return ">>>>> " + key + " <<<<<";
	}

	// private class to represent a bundle with no resources.
	private class EmptyResourceBundle extends ListResourceBundle
	{
		private String baseName;
		private Locale locale;

		public EmptyResourceBundle(String baseName, Locale locale)
		{
			this.baseName = baseName;
			this.locale = locale;
		}

		/**
		 * The requested locale is reported even though no resources exist, so the log line shows
		 * what was asked for.
		 */
		public Locale getLocale()
		{
			return this.locale;
		}

		public Object[][] getContents()
		{
			// No entries, so every getString on this bundle throws MissingResourceException.
			return new Object[][] {};
		}
	}

	/**
	 * Test harness for ResourceManager.
	 * @param args args[0] == bundle name, subsequent args are resource keys (please make sure the bundle is in the path before running)
	 */
	public static void main(String[] args)
	{
		if( args.length == 0 )
		{
			// usage exits with status 1, so args[0] is never read when no arguments are given.
			usage();
		}
		String bundleName = args[0];
		ResourceManager manager = ResourceManager.getManager(bundleName);

		System.out.println("\n");
		System.out.println("ResourceManager("+bundleName+")");
		System.out.println("Default Locale:  "+Locale.getDefault());
		System.out.println("Supported Locale:"+manager.bundle.getLocale());
		System.out.println("----------------------------");

		// Index 0 is the bundle name; keys start at 1.
		for(int ii = 1; ii < args.length; ++ii)
		{
			System.out.println(args[ii] + " = \"" + manager.getString(args[ii]) +"\"");
		}
		System.out.println("\n");
		System.exit(0);
	}

	private static void usage()
	{
		System.out.println("\njava [jvmargs] " + ResourceManager.class.getName() + " bundlename [resource,...]\n");
		System.exit(1);
	}
}
