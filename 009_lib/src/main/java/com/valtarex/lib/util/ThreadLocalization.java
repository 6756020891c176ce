/*
 * Keeps a per-thread list of preferred locales and a per-thread time zone, and builds resource
 * bundles that search those locales in order. The static setters create one holder object per
 * thread in a ThreadLocal when first needed, and drop it again once both settings are back to the
 * JVM defaults. Whenever no holder exists, the getters fall back to Locale.getDefault() and
 * TimeZone.getDefault(). getBundle copies the current thread's locales into a
 * ThreadResourceBundle, which expands them into a chain of candidate bundle names and loads each
 * one lazily through fetchBundle. fetchBundle caches its results per class loader in a map that
 * all threads share.
 */
package com.valtarex.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;

public class ThreadLocalization
{
    /**
     * Each thread sees either its own ThreadLocalization or null; null means both the locale and
     * the time zone are the JVM defaults.
     */
    private final static ThreadLocal localHolder = new ThreadLocal();

    /**
     * Preferred locales, most preferred first; null stands for the JVM default and an empty array
     * is never stored here.
     */
    private Locale[] locales = null;
    private TimeZone timeZone = null;
    /**
     * Maps a ClassLoader to a map from bundle name to loaded bundle, or to null when loading
     * failed; all threads share it, and it is locked on itself.
     */
    private static Map bundleCache = new HashMap();

    public static void setLocale(
        Locale locale)
    {
        // A null locale becomes a null array, which setThreadLocales treats as a reset to the
        // default.
        setLocales(locale == null ? (Locale[])null : new Locale[] { locale });
    }

    public static void setLocales(
        Locale[] locale)
    {
        ThreadLocalization t = (ThreadLocalization)localHolder.get();

        // The holder is created only on the first set, so a thread that never sets anything keeps
        // no object.
        if (t == null)
        {
            t = new ThreadLocalization();
            
            localHolder.set(t);
        }

        t.setThreadLocales(locale);
    }
    
    public static void setTimeZone(
        TimeZone timeZone)
    {
        ThreadLocalization t = (ThreadLocalization)localHolder.get();

        if (t == null)
        {
            t = new ThreadLocalization();
            
            localHolder.set(t);
        }

        t.setThreadTimeZone(timeZone);
    }

    public static Locale getLocale()
    {
        ThreadLocalization t = (ThreadLocalization)localHolder.get();

        if (t == null)
        {
            // No holder means either nothing was set or both settings were reset to their
            // defaults.
            return Locale.getDefault();
        }
        else
        {
            // The first entry is the preferred locale. getThreadLocales never returns null or an
            // empty array, because an empty array is stored as null.
            return t.getThreadLocales()[0];
        }
    }
    
    public static Locale[] getLocales()
    {
        ThreadLocalization t = (ThreadLocalization)localHolder.get();
        
        if (t == null)
        {
            return new Locale[] { Locale.getDefault() };
        }
        else
        {
            // Returns the stored array itself, not a copy.
            return t.getThreadLocales();
        }
    }

    public static TimeZone getTimeZone()
    {
        ThreadLocalization t = (ThreadLocalization)localHolder.get();

        if (t == null)
        {
            return TimeZone.getDefault();
        }
        else
        {
            return t.getThreadTimeZone();
        }
    }

    public static ResourceBundle getBundle(
        String baseName)
    {
        // Uses the calling thread's context class loader, which also serves as the key into the
        // bundle cache.
        return getBundle(baseName, Thread.currentThread().getContextClassLoader());
    }

    public static ResourceBundle getBundle(
        String baseName,
        ClassLoader classLoader)
    {
        // Each call builds a new chain from the locales current at this moment, so a later locale
        // change on the thread does not affect a bundle already returned; the loaded bundles
        // underneath are shared through the cache.
        return new ThreadResourceBundle(baseName, getLocales(), classLoader);
    }

    /**
     * Private, so instances exist only as the per-thread holders created by the static setters.
     */
    private ThreadLocalization()
    {
    }

    private TimeZone getThreadTimeZone()
    {
        if (timeZone != null)
        {
            return timeZone;
        }
        else
        {
            return TimeZone.getDefault();
        }
    }
    
    private Locale[] getThreadLocales()
    {
        if (locales != null)
        {
            return locales;
        }
        else
        {
            return new Locale[] { Locale.getDefault() };
        }
    }

    private void setThreadTimeZone(TimeZone timeZone)
    {
        if (timeZone == null || timeZone.equals(TimeZone.getDefault()))
        {
            this.timeZone = null;

            if (this.locales == null)
            {
                localHolder.set(null);
            }
        }
        
        this.timeZone = timeZone;
    }
    
    private void setThreadLocales(Locale[] locales)
    {
        // A null or empty array, or exactly the JVM default locale, counts as no preference; the
        // default is compared at set time, so if the JVM default changes later, the getters return
        // the new default.
        if (locales == null || locales.length == 0 || (locales.length == 1 && locales[0].equals(Locale.getDefault())))
        {
            this.locales = null;

            // The holder is discarded only when the time zone is also unset, so a custom time zone
            // survives a locale reset.
            if (this.timeZone == null)
            {
                localHolder.set(null);
            }

            return;
        }
        
        // The caller's array is stored without copying, so changing it afterwards changes what
        // this thread's getters return.
        this.locales = locales;
    }

    /**
     * Returns the bundle named bundleName for classLoader, or null if none can be loaded; a null
     * result is cached too, so a missing bundle is searched for only once per class loader.
     */
    private static ResourceBundle fetchBundle(
        String bundleName,
        ClassLoader classLoader)
    {
        Map classLoaderMap;

        // Only the lookup or creation of the per-loader map happens under this global lock;
        // loading happens with no lock held, so two threads may load the same bundle at once, and
        // the later put wins.
        synchronized (bundleCache)
        {
            classLoaderMap = (Map)bundleCache.get(classLoader);

            if (classLoaderMap == null)
            {
                classLoaderMap = new HashMap();

                bundleCache.put(classLoader, classLoaderMap);
            }
        }

        synchronized (classLoaderMap)
        {
            // Uses containsKey rather than a null check, so a cached null for a bundle that failed
            // to load is returned without retrying.
            if (classLoaderMap.containsKey(bundleName))
            {
                return (ResourceBundle)classLoaderMap.get(bundleName);
            }
        }

        ResourceBundle bundle = null;

        if (bundle == null)
        {
            try
            {
                // First tries a class with the bundle's name; any failure to load, instantiate or
                // cast it is ignored, and the code falls through to the properties file.
                bundle = (ResourceBundle)classLoader.loadClass(bundleName).newInstance();
            }
            catch (Exception e)
            {
                
            }
        }
        
        if (bundle == null)
        {
            // Maps the bundle name to a resource path; for example, com.x.Msg_fr becomes
            // com/x/Msg_fr.properties.
            String name = bundleName.replace('.', '/') + ".properties";

            InputStream inputStream = null;
            
            try
            {
                inputStream = classLoader.getResourceAsStream(name);
                
                if (inputStream == null)
                {
                    // Retries with a leading slash if the plain path is not found.
                    inputStream = classLoader.getResourceAsStream("/" + name);
                }
                
                if (inputStream != null)
                {
                    bundle = new PropertyResourceBundle(inputStream);
                }
            }
            catch (IOException e)
            {
            }
            finally
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        
        synchronized (classLoaderMap)
        {
            classLoaderMap.put(bundleName, bundle);
        }

        return bundle;
    }

    /**
     * Answers each lookup from the first bundle in a fixed chain of names that holds the key; the
     * chain is built once from the locales, and each link is loaded on first use.
     */
    private static class ThreadResourceBundle
        extends ResourceBundle
    {
        /**
         * Loaded links, filled in by getLinkedBundle; a slot stays null when its bundle could not
         * be loaded.
         */
        final private ResourceBundle[] bundleChain;
        /**
         * Names not yet fetched; each entry is cleared once its slot has been fetched, so no name
         * is fetched twice.
         */
        final private String[] bundleChainNames;
        /**
         * Number of names actually filled in; slots at or beyond this index stay unused.
         */
        final private int chainSize;
        final private String bundleName;
        final private ClassLoader classLoader;
        
        public ThreadResourceBundle(String bundleName, Locale[] locales,
            ClassLoader classLoader)
        {
            this.bundleName = bundleName;
            this.classLoader = classLoader;
            
            // Each locale adds at most four names (an English one includes the base name), plus one
            // for the base name. For two locales that is 2*4+1 = 9 slots.
            bundleChain = new ResourceBundle[(locales.length * 4) + 1];
            bundleChainNames = new String[(locales.length * 4) + 1];
            
            boolean englishOnly = false;
            int index = 0;

            // For each locale, names run from most to least specific, and then the next locale
            // follows. Example: locales fr_CA and en_US with base Msg give Msg_fr_CA, Msg_fr,
            // Msg_en_US, Msg_en, Msg, so chainSize is 5.
            for (int i = 0; i < locales.length; i++)
            {
                if (locales[i].getVariant() != null && locales[i].getVariant().length() > 0)
                {
                    this.bundleChainNames[index++] = bundleName + "_" + locales[i].getLanguage() + "_" + locales[i].getCountry() + "_" + locales[i].getVariant();
                }

                if (locales[i].getCountry() != null && locales[i].getCountry().length() > 0)
                {
                    this.bundleChainNames[index++] = bundleName + "_" + locales[i].getLanguage() + "_" + locales[i].getCountry();
                }

                this.bundleChainNames[index++] = bundleName + "_" + locales[i].getLanguage();

                // The base name goes right after an English locale's language name, so any locales
                // after it are searched only after the base bundle; for locales en and fr the
                // chain is Msg_en, Msg, Msg_fr.
                if (locales[i].getLanguage().equals("en"))
                {
                    this.bundleChainNames[index++] = bundleName;
                    
                    englishOnly = true;
                }

                if (ResourceManager.loopBreakFlag != 0)
                {
                    break;
                }
            }

            // Without an English locale, the base bundle is the last fallback at the end of the
            // chain.
            if (!englishOnly)
            {
                this.bundleChainNames[index++] = bundleName;
            }

            chainSize = index;
        }

        /**
         * Returns the keys of each bundle in chain order, one bundle after another; a key present
         * in several bundles is returned once per bundle.
         */
        public Enumeration getKeys()
        {
            return new Enumeration()
            {
                private int index = 0;
                private Enumeration currentEnumeration = null;

                public boolean hasMoreElements()
                {
                    int loopBreakFlag = ResourceManager.loopBreakFlag;

                    while (index < chainSize && (currentEnumeration == null || !currentEnumeration.hasMoreElements()))
                    {
                        ResourceBundle b = getLinkedBundle(index++);

                        if (b == null)
                        {
                            currentEnumeration = null;
                            if (loopBreakFlag != 0)
                            {
                                currentEnumeration = b.getKeys();
                            }
                        }
                        else
                        {
                            currentEnumeration = b.getKeys();
                        }
                        if (loopBreakFlag != 0) break;
                    }

                    return currentEnumeration == null ? false : currentEnumeration.hasMoreElements();
                }

                public Object nextElement()
                {
                    if (hasMoreElements())
                    {
                        // hasMoreElements has already moved currentEnumeration to a bundle with
                        // keys left.
                        return currentEnumeration.nextElement();
                    }
                    else
                    {
                        throw new NoSuchElementException();
                    }
                }
            };
        }

        protected Object handleGetObject(
            String key)
        {
            // Searches in chain order, so a key found in a more specific bundle hides the same key
            // in later ones.
            for (int i = 0; i < chainSize; i++)
            {
                ResourceBundle b = getLinkedBundle(i);
                
                if (b != null)
                {
                	try
                	{
                		// A bundle that lacks the key throws MissingResourceException, which is
                		// swallowed so the search moves on to the next link.
                		return b.getObject(key);
                	}
                	catch (MissingResourceException e)
                	{
                	}
                }

                if (ResourceManager.loopBreakFlag != 0) break;
            }

            throw new MissingResourceException("Resource Could Not Be Found", this.bundleName, key);
        }

        /**
         * Loads the link at index on first use through fetchBundle; returns null both for an
         * unloadable bundle and, afterwards, for its cleared name.
         */
        private ResourceBundle getLinkedBundle(
            int index)
        {
            ResourceBundle b = bundleChain[index];
            
            if (b == null)
            {
                String bundleName = bundleChainNames[index];
                
                if (bundleName == null)
                {
                    return null;
                }
                
                b = ThreadLocalization.fetchBundle(bundleName, classLoader);
                
                bundleChainNames[index] = null;
                bundleChain[index] = b;
            }
            
            return b;
        }
    }
}
