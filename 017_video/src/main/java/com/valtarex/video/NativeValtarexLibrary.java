package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;

public abstract class NativeValtarexLibrary
{
    //  Platform spscific library.
    private static NativeValtarexLibrary library = null;
    
    //  Try to load the library, in order of preference.
    static
    {
        // Candidates are tried in this order, and the first one that loads wins.
        String [] libraryClassNames =
        {
            "com.valtarex.video.LinuxLibrary",           
            "com.valtarex.video.SolarisLibrary",
        };

        int nIndex = 0;

        // Stops at the first success. If all fail, library is left null and every static helper
        // becomes a no-op or returns null/false.
        while (nIndex < libraryClassNames.length  &&
               !loadLibrary(libraryClassNames[nIndex]))
        {
            nIndex++;
        }
    }
    
    /** Attempts to load the class with libraryClassName and see if the
     * isLibraryLoadedImpl() method returns true. This is the only place we
     * instantiate one of these libraries.
     * 
     * @param libraryClassName a fully qualified class name in a String
     * @return true if we're able to load the class, false otherwise
    **/
    private static boolean loadLibrary(String libraryClassName)
    {
        // Clears the previous attempt so that the return value reflects only this class name.
        library = null;
        
        try
        {
            // initialize the library class
            Object tempLibrary = Class.forName(libraryClassName).newInstance();
            
            // we're expecting a NativeValtarexLibrary
            if (tempLibrary instanceof NativeValtarexLibrary)
            {
                // go ahead and cast the object
                NativeValtarexLibrary lib = (NativeValtarexLibrary)tempLibrary;
                
                // if we can load it, then use it
                if (lib.isLibraryLoadedImpl())
                {
                    library = lib;
                    
                    // output an info message so we know which library we found
                    Trace.logInfo("NativeValtarexLibrary", "Successfully loaded the shared library: " + libraryClassName);
                }
            } 
            else
            {
                // if it's not of type NativeValtarexLibrary, fall back to a StubLibrary
                library = new StubLibrary();
            }
        }
        catch (LinkageError le)
        {
            // Catching an error here is bad, but we gotta keep going
            Trace.logError("NativeValtarexLibrary", "LinkageError while loading (" + libraryClassName + "), ", le);
        }
        catch (SecurityException se)
        {
            // We may not load this library.
            Trace.logError("NativeValtarexLibrary", "Security exception while loading (" + libraryClassName + ")", se);
        }
        catch (Throwable t)
        {
            // any other failure just means this library can't be used
            Trace.logError("NativeValtarexLibrary", " FAILED to load (" +
                           libraryClassName + ").dll", t);
        }
        // return the current status
        return (library != null);
    }

    /**
     * Enables or disables logging in the loaded library, if there is one.
     **/
    public static void setEnableLogging(boolean loggingEnabled)
    {
        if (library != null)
        {
            library.setEnableLoggingImpl(loggingEnabled);
        }
    }

    /**
     * Returns true if this library wrapper is correctly installed.
     */
    public static boolean isLibraryLoaded()
    {
        // Asks the instance again on each call rather than caching the load result.
        boolean loaded = false;
        
        if (library != null)
        {
            loaded = library.isLibraryLoadedImpl();
        }

        return loaded;
    }

    /**
     * Returns a key translator to allow conversion between key node ids and
     * characters.
     */
    public static NativeKeyTranslator getKeyTranslator()
    {
        NativeKeyTranslator keyTranslator = null;
        
        if (library != null)
        {
            keyTranslator = library.getKeyTranslatorImpl();
        }
        
        return keyTranslator;
    }

    /** Returns the single loaded library instance.
     * Should be used to interact with the native libary.
     * 
     * @return The reference to to the single object.
     */
    public static NativeValtarexLibrary getInstance()
    {
        return library;
    }
    
    /** Adds a key callback object that will be called
     * whenever there is a key entered or removed.
     * 
     * It is up to the user to make sure they remove
     * their references.
     * 
     * If there is no current java component to capture
     * data from, sender should be null. 
     * 
     * @param keyListener The callback interface to notify.
     * @param component the component to obtain focus on.
     */
    public static void registerNativeKeyListener(InterfaceNativeKeyEventListener keyListener,
                                                 Component component)
    {
        // With StubLibrary loaded this check passes, and the call then throws
        // UnsupportedOperationException.
        if (isLibraryLoaded())
        {
            getInstance().registerNativeKeyListenerImpl(keyListener, component);
        }
    }

    /** Remove a previously registered 'keyListener'
     * from receiving callback events.
     *
     * @param keyListener The callback listener to remove.
     */
    public static void unregisterNativeKeyListener(InterfaceNativeKeyEventListener keyListener,
                                                   Component component)
    {
        if (isLibraryLoaded())
        {
            getInstance().unregisterNativeKeyListenerImpl(keyListener, component);
        }
    }

    /** Convenience function for simply setting whether the keys are 
     * passed through or not, if a library is loaded.
     * 
     * If there is no current java component to capture
     * data from, sender should be null.
     * 
     * @param passThru <code>boolean</code> value to indicate whether the
     * keyboard events should be passed through or not.
     */
    public static void setKeyboardPassThru(boolean passThru, Component component)
    {
        if (isLibraryLoaded())
        {
            getInstance().setNativeKeyboardPassThru(passThru, component);
        }
    }

    /**
     * Sets whether the key events should be passed through to
     * any local receiving process.
     * 
     * If there is no current java component to capture
     * data from, sender should be null.
     * 
     * @param bEnabled true if the events should be passed through.
     */
    public abstract void setNativeKeyboardPassThru(boolean bEnabled, Component component);

    /**
     * Unregister a key listener callback for this java object.
     * 
     * @param listener The callback interface to notify.
     * @param component The java component we're associating with.
     * 
     * @see NativeValtarexLibrary#registerNativeKeyListenerImpl(InterfaceNativeKeyEventListener, java.awt.Component)
     * 
     */
    public abstract void unregisterNativeKeyListenerImpl(InterfaceNativeKeyEventListener listener,
                                                         java.awt.Component component);

    /**
     * Register a key listener callback for this java object.
     * 
     * @param listener The callback interface to notify.
     * @param component The java component we're associating with.
     * 
     * @see NativeValtarexLibrary#unregisterNativeKeyListenerImpl(InterfaceNativeKeyEventListener, java.awt.Component)
     * 
     */
    protected abstract void registerNativeKeyListenerImpl(InterfaceNativeKeyEventListener listener,
                                                          java.awt.Component component);
    
    /**
     * Returns a reference to the class capable of doing key translation.
     */
    public abstract NativeKeyTranslator getKeyTranslatorImpl();

    /**
     * Sets whether logging should be enabled in the driver.
     */
    protected abstract void setEnableLoggingImpl(boolean enableLogging);

    /**
     * Returns true if this library wrapper is correctly installed.
     */
    public abstract boolean isLibraryLoadedImpl();
    
    /**
     * This class acts like the native library is installed,
     * but really doesn't do anything.
     */
    private static class StubLibrary extends NativeValtarexLibrary
    {

        /** This object implements the methods but no actual
         * native implementation
         * 
         * @see NativeValtarexLibrary#unregisterNativeKeyListenerImpl(InterfaceNativeKeyEventListener, java.awt.Component)
         */
        public void unregisterNativeKeyListenerImpl(InterfaceNativeKeyEventListener nativeKeyEventListener,
                                                    Component component)
        {
            throw new UnsupportedOperationException("Native Library Does NOT Implement NativeValtarexLibrary");
        }

        /** This object implements the methods but no actual
         * native implementation
         * 
         * @see NativeValtarexLibrary#getKeyTranslatorImpl()
         */
        public NativeKeyTranslator getKeyTranslatorImpl()
        {
            throw new UnsupportedOperationException("Native Library Does NOT Implement NativeValtarexLibrary");
        }

        /** This object implements the methods but no actual
         * native implementation
         * 
         * @see NativeValtarexLibrary#registerNativeKeyListenerImpl(InterfaceNativeKeyEventListener, java.awt.Component)
         */
        protected void registerNativeKeyListenerImpl(InterfaceNativeKeyEventListener nativeKeyEventListener,
                                                     Component component)
        {
            throw new UnsupportedOperationException("Native Library Does NOT Implement NativeValtarexLibrary");
        }

        /** This object implements the methods but no actual
         * native implementation
         * 
         * @see NativeValtarexLibrary#setNativeKeyboardPassThru(boolean, java.awt.Component)
         */
        public void setNativeKeyboardPassThru(boolean pass, Component component)
        {
            throw new UnsupportedOperationException("Native Library Does NOT Implement NativeValtarexLibrary");
        }

        /** This object implements the methods but no actual
         * native implementation
         * 
         * @see NativeValtarexLibrary#setEnableLoggingImpl(boolean)
         */
        protected void setEnableLoggingImpl(boolean enableLogging)
        {
            throw new UnsupportedOperationException("Native Library Does NOT Implement NativeValtarexLibrary");
        }

        /** This object implements the methods but no actual
         * native implementation return true anyway.
         * 
         * @see NativeValtarexLibrary#isLibraryLoadedImpl()
         */
        public boolean isLibraryLoadedImpl()
        {
            // Reports loaded so that loadLibrary accepts it, although every other method throws.
            return true;
        }    
    }
}
