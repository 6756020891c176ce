/*
 * Loads the RFC1213 MIB definition into the XML MIB loader once, when this class is first
 * initialized, and logs success or failure.
 */
package com.valtarex.mibs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;
import java.io.InputStream;

public final class MibII
{
    // classpath location of the RFC1213 MIB definition
    private final static String MIB_XML = "/RFC1213-MIB.xml";

    static {
        // Both catches only log the error, so class initialization still completes even when the
        // MIB fails to load.
        try {
            // extract the MIB's xml resource file
            Trace.logInfo( "MibII:<clinit>", "Loading MIB RFC1213-MIB.xml" );
            // getResourceAsStream returns null when the resource is absent from the classpath.
            InputStream is 
                = MibII.class.getResourceAsStream( MIB_XML );
            MibXmlLoader.loadMib( is );
            Trace.logInfo( "MibII:<clinit>", "Loaded MIB RFC1213-MIB.xml" );
        } catch ( IOException ioe ) {
            Trace.logError( "MibII:<clinit>", 
                "Could Not Load Mib: RFC1213-MIB.xml", ioe );
        } catch ( java.lang.NullPointerException npe ) {
            Trace.logError( "MibII:<clinit>", 
                "Could Not Load Mib: RFC1213-MIB.xml", npe );
        }
    }
}
