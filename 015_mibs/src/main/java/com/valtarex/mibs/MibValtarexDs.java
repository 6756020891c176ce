/*
 * Loading this class runs its static initializer, which reads DS-MIB.xml from the classpath root
 * and passes the stream to MibXmlLoader.loadMib, logging failures instead of rethrowing them.
 */
package com.valtarex.mibs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;
import java.io.InputStream;

public final class MibValtarexDs {

    /**
     * Holds this class's Class object; starts null and is filled by the ternary on first use.
     */
    static Class mibValtarexDsClass;

    static {
        try {
            Trace.logInfo("MibValtarexDs:<clinit>",
                          "Loading MIB DS-MIB.xml");
            // getResourceAsStream returns null when /DS-MIB.xml is not on the classpath; the
            // leading slash makes the path absolute, not relative to com/valtarex/mibs.
            InputStream inStream = (mibValtarexDsClass == null ? (mibValtarexDsClass =
                classForName("com.valtarex.mibs.MibValtarexDs"))
                : mibValtarexDsClass).getResourceAsStream("/DS-MIB.xml");
            MibXmlLoader.loadMib(inStream);

            Trace.logInfo("MibValtarexDs:<clinit>",
                          "Loaded MIB DS-MIB.xml");
        } catch (IOException ioe) {
            Trace.logError("MibValtarexDs:<clinit>",
                           "Could Not Load Mib: DS-MIB.xml", ioe);
        } catch (NullPointerException npe) {
            // Catching this stops it from escaping the initializer as an
            // ExceptionInInitializerError, so the class still loads.
            Trace.logError("MibValtarexDs:<clinit>",
                           "Could Not Load Mib: DS-MIB.xml", npe);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, keeping the original as
     * its cause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            // initCause returns Throwable, so the cast is needed to throw the specific error type.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
