/*
 * Loads the CCM MIB definitions into the SNMP loader once, at class initialization, and logs the
 * start, success or failure; errors are logged rather than thrown.
 */
package com.valtarex.mibs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the CCM MIB definitions from CCM-MIB.xml when the class is
 * initialized.
 */
public final class MibValtarexCcm {
    static {
        try {
            Trace.logInfo(
                "MibValtarexCcm:<clinit>",
                "Loading MIB CCM-MIB.xml");
            // This returns null if the resource is missing. The qualified name lets this block
            // read the constant that is declared below it.
            final InputStream is = MibValtarexCcm.class.getResourceAsStream(MibValtarexCcm.MIB_FILE);
            MibXmlLoader.loadMib(is);
            Trace.logInfo(
                "MibValtarexCcm:<clinit>",
                "Loaded MIB CCM-MIB.xml");
        }
        catch (IOException ioe) {
            Trace.logError(
                "MibValtarexCcm:<clinit>",
                "Could Not Load Mib: CCM-MIB.xml",
                ioe);
        }
        catch (NullPointerException npe) {
            Trace.logError(
                "MibValtarexCcm:<clinit>",
                "Could Not Load Mib: CCM-MIB.xml",
                npe);
        }
    }

    /**
     * The leading slash resolves the path from the classpath root.
     */
    private static final String MIB_FILE = "/CCM-MIB.xml";
}
