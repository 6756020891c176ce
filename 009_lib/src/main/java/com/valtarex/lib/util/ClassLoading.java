package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

/**
 * You should use this method any time you are dealing with "Class.forName"
 * because it assures you are loading the class properly under frequent
 * class loading rules/case. 
 */
public class ClassLoading {

    /**
     * Usually used as "Class.forName" would be used.
     */
    public static Class forName(String className) throws ClassNotFoundException {

        //Try to get it with the default method
        Class c = null;
        // The plain lookup uses the loader of this class; any failure falls through to the context
        // loader.
        try{
            c = Class.forName(className);
        }catch(Exception e){
            Trace.logInfo("ClassLoading", "Class not found thrown for " + className + ", trying alternative loader.");
        }

        //If not found then try the alternative way.
        if(c == null){
            try{
                // The context class loader can see classes that this library's own loader cannot,
                // for example in plug-in or web containers.
                c = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            }catch(Exception e){
                //Give up and throw the usual/calling method failure exception.
                Trace.logInfo("ClassLoading", "Class not found thrown for " + className);
                // The cause from the second attempt is dropped; only the class name is reported.
                throw new ClassNotFoundException(className);
            }
        }
        return c;
	}

}
