package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/**
 * Implements InterfaceTelnetOptions by delegating each call to a native method, passing through
 * only inputs that pass the checks here and turning any failure into ExceptionRequestFailed.
 */
public class TelnetOptionsDS extends Object 
implements InterfaceTelnetOptions
    {

    /**
     * Native entry points backed by the DsProp library; callers go through the checked public
     * wrappers below.
     */
    public native String getNodePropertyDS( String szNodeID, 
                                            String szKey, 
                                            String szDefault );
    public native boolean setNodePropertyDS( String szNodeID, 
                                             String szKey, 
                                             String szValue );
    public native String getApplicationPreferenceDS( String szApplication, 
                                                     String szKey, 
                                                     String szDefault );
    public native boolean setApplicationPreferenceDS( String szApplication, 
                                                      String szKey, 
                                                      String szValue );
    public native void auditLogRequestDS( String szEventType, 
                                          String szUsername, 
                                          String szDevicePort, 
                                          String szDescription );

    /**
     * Runs once when the class is initialized. A failed load is only logged, so the class still
     * comes up and any later native call fails instead.
     */
    static
        {
        Trace.logInfo( "(TelnetOptionsDS)", "Loading DsProp.dll" );
        try
            {
            // An UnsatisfiedLinkError is an Error, not an Exception, so the catch below does not
            // handle it and class initialization fails.
            System.loadLibrary( "DsProp" );
            Trace.logInfo( "(TelnetOptionsDS)", "DsProp.dll Loaded successfully" );
            }
        catch( Exception ex )
            {
            Trace.logError( "(TelnetOptionsDS)", 
                            "*** FAILED load of DsProp.dll. Reason=" + ex.getMessage() );
            }
        }

    /**
    * Get the specified node property.
    *
    * @param szNodeID       The value of the attribute that uniquely identifies this
    *                       node.
    *
    * @param szKey          The resource key specifying which value to return.
    *
    * @param szDefault      The fallback string value to be returned in the event
    *                       that the key does not refer to an existing preference.
    *
    * @return               The requested node property, or szDefault
    *
    * @exception            ExceptionRequestFailed Exception thrown when this request
    *                       to get a property is unsuccessful.
    */
    public String getNodeProperty( String szNodeID, 
                                   String szKey, 
                                   String szDefault ) 
                            throws ExceptionRequestFailed 
        {
        /* Check inputs */
        if( szNodeID == null || szNodeID.length() == 0 )
            {
            Trace.logInfo( "TelnetOptionsDS.getNodeProperty()", "invalid szNodeID parameter" );
            throw new ExceptionRequestFailed( "Invalid szNodeID parameter" );
            }

        if( szKey == null || szKey.length() == 0 )
            {
            Trace.logInfo( "TelnetOptionsDS.getNodeProperty()", "invalid szKey parameter" );
            throw new ExceptionRequestFailed( "Invalid szKey parameter" );
            }

        // An empty default is accepted; only null is rejected, so the native side always receives
        // a non-null fallback.
        if( szDefault == null )
            {
            Trace.logInfo( "TelnetOptionsDS.getNodeProperty()", "invalid szDefault parameter" );
            throw new ExceptionRequestFailed( "Invalid szDefault parameter" );
            }

        // Any exception from the native call is logged and rethrown as ExceptionRequestFailed
        // carrying only the key, so the original cause is not kept.
        try
            {
            Trace.logInfo( "(TelnetOptionsDS.getNodeProperty)", 
                            "getNodeProperty( " + szNodeID + ", " + szKey + ", " + szDefault + ")" );
            String szReturn = null;
            // The returned string is passed back unchecked, so a null from the native side reaches
            // the caller as null.
            szReturn = getNodePropertyDS( szNodeID, szKey, szDefault );
            Trace.logInfo( "(TelnetOptionsDS.getNodeProperty)", "Successful. Return=" + szReturn );
            return( szReturn );
            }
        catch( Exception ex )
            {
            Trace.logError( "(TelnetOptionsDS.getNodeProperty)", "*** FAILED getNodeProperty. Reason=" 
                             + ex.getMessage() );
            throw new ExceptionRequestFailed( "Unable to obtain node property " + szKey );
            }
        }

    /**
    * Set the specified node property.
    *
    * @param szNodeID       The value of the attribute that uniquely identifies this
    *                       node.
    *
    * @param szKey          The resource key for the value to be stored.
    * 
    * @param szValue        The new value to be stored.
    *
    * @exception            ExceptionRequestFailed Exception thrown when this request
    *                       to set a property is unsuccessful.
    */
    public void setNodeProperty( String szNodeID, 
                                 String szKey, 
                                 String szValue ) 
                        throws ExceptionRequestFailed 
        {
        /* Check inputs */
        if( szNodeID == null || szNodeID.length() == 0 )
            {
            Trace.logInfo( "TelnetOptionsDS.setNodeProperty()", "invalid szNodeID parameter" );
            throw new ExceptionRequestFailed( "Invalid szNodeID parameter" );
            }

        if( szKey == null || szKey.length() == 0 )
            {
            Trace.logInfo( "TelnetOptionsDS.setNodeProperty()", "invalid szKey parameter" );
            throw new ExceptionRequestFailed( "Invalid szKey parameter" );
            }

        // An empty value is allowed and stored; only null is rejected.
        if( szValue == null )
            {
            Trace.logInfo( "TelnetOptionsDS.setNodeProperty()", "invalid szValue parameter" );
            throw new ExceptionRequestFailed( "Invalid szValue parameter" );
            }

        try
            {
            Trace.logInfo( "(TelnetOptionsDS.setNodeProperty)", 
                            "getNodeProperty( " + szNodeID + ", " + szKey + ", " + szValue + ")" );
            // A false result is reported through the same exception type as an exception thrown by
            // the native call.
            boolean bReturn = setNodePropertyDS( szNodeID, szKey, szValue );
            if( !bReturn )
                {
                Trace.logInfo( "(TelnetOptionsDS.setNodeProperty)", "FAILED." );
                // This throw is caught by the catch below and rethrown with the same message, so
                // it is logged a second time as an error.
                throw new ExceptionRequestFailed( "Unable to set node property " + szKey );
                }
            else
                {
                Trace.logInfo( "(TelnetOptionsDS.setNodeProperty)", "Successful." );
                }
            }
        catch( Exception ex )
            {
            Trace.logError( "(TelnetOptionsDS.setNodeProperty)", "*** FAILED setNodeProperty. Reason=" 
                             + ex.getMessage() );
            throw new ExceptionRequestFailed( "Unable to set node property " + szKey );
            }
        }

    /**
    * Get the specified application-specific preference.
    *
    * @param szKey          The resource key specifying which value to return.
    *
    * @param szDefault      The fallback string value to be returned in the event
    *                       that the key does not refer to an existing preference.
    *
    * @return               The requested application preference, or szDefault
    *
    * @exception            ExceptionRequestFailed Exception thrown when this request
    *                       to get a preference is unsuccessful.
    */
    public String getApplicationPreference( String szKey, String szDefault ) 
                                        throws ExceptionRequestFailed 
        {
        /* Check inputs */
        if( szKey == null || szKey.length() == 0 )
            {
            Trace.logInfo( "TelnetOptionsDS.getApplicationPreference()", "invalid szKey parameter" );
            throw new ExceptionRequestFailed( "Invalid szKey parameter" );
            }

        if( szDefault == null )
            {
            Trace.logInfo( "TelnetOptionsDS.getApplicationPreference()", "invalid szDefault parameter" );
            throw new ExceptionRequestFailed( "Invalid szDefault parameter" );
            }

        try
            {
            Trace.logInfo( "(TelnetOptionsDS.getApplicationPreference)", 
                            "getApplicationPreference( " + szKey + ", " + szDefault + ")" );
            String szReturn = null;
            // Application preferences are always read under the fixed application name "Telnet".
            szReturn = getApplicationPreferenceDS( "Telnet", szKey, szDefault );
            Trace.logInfo( "(TelnetOptionsDS.getApplicationPreference)", "Successful. Return=" + szReturn );
            return( szReturn );
            }
        catch( Exception ex )
            {
            Trace.logError( "(TelnetOptionsDS.getApplicationPreference)", "*** FAILED getNodeProperty. Reason=" 
                             + ex.getMessage() );
            throw new ExceptionRequestFailed( "Unable to obtain application preference " + szKey );
            }
        }

    /**
    * Set the specified application-specific preference.
    *
    * @param szKey          The resource key for the value to be stored.
    * 
    * @param szValue        The new value to be stored.
    *
    * @exception            ExceptionRequestFailed Exception thrown when this request
    *                       to set a preference is unsuccessful.
    */
    public void setApplicationPreference( String szKey, 
                                          String szValue ) 
                                throws ExceptionRequestFailed 
        {
        /* Check inputs */
        if( szKey == null || szKey.length() == 0 )
            {
            Trace.logInfo( "TelnetOptionsDS.setApplicationPreference()", "invalid szKey parameter" );
            throw new ExceptionRequestFailed( "Invalid szKey parameter" );
            }

        if( szValue == null )
            {
            Trace.logInfo( "TelnetOptionsDS.setApplicationPreference()", "invalid szValue parameter" );
            throw new ExceptionRequestFailed( "Invalid szValue parameter" );
            }

        try
            {
            Trace.logInfo( "(TelnetOptionsDS.setApplicationPreference)", 
                            "setApplicationPreference( " + szKey + ", " + szValue + ")" );
            // Writes go under the same fixed "Telnet" application name that reads use.
            boolean bReturn = setApplicationPreferenceDS( "Telnet", szKey, szValue );
            if( !bReturn )
                {
                Trace.logInfo( "(TelnetOptionsDS.setApplicationPreference)", "FAILED." );
                throw new ExceptionRequestFailed( "Unable to set application preference " + szKey );
                }
            else
                {
                Trace.logInfo( "(TelnetOptionsDS.setApplicationPreference)", "Successful." );
                }
            }
        catch( Exception ex )
            {
            Trace.logError( "(TelnetOptionsDS.setApplicationPreference)", "*** FAILED setNodeProperty. Reason=" 
                             + ex.getMessage() );
            throw new ExceptionRequestFailed( "Unable to set application preference " + szKey );
            }
        }

    /**
    * Logs an AdsapRequest to the audit log.
    *
    * @param szEventType            The event name.
    *
    * @param szUsername             The user name.
    *
    * @param szDevicePort           The device port.
    *
    * @param szDescription          A description/comment about the event.
    *
    * @exception                    ExceptionRequestFailed exception.
    */
    public void auditLogRequest( String szEventType, 
                                 String szUsername, 
                                 String szDevicePort, 
                                 String szDescription )
                        throws ExceptionRequestFailed, ExceptionNotSupported 
        {
        /* Checks inputs */
        if( szEventType == null || szEventType.length() == 0 )
            {
            Trace.logInfo( "TelnetOptionsDS.auditLogRequest()", "invalid szEventType parameter" );
            throw new ExceptionRequestFailed( "Invalid szEventType parameter" );
            }

        if( szUsername == null || szUsername.length() == 0 )
            {
            Trace.logInfo( "TelnetOptionsDS.auditLogRequest()", "invalid szUsername parameter" );
            throw new ExceptionRequestFailed( "Invalid szUsername parameter" );
            }

        if( szDevicePort == null || szDevicePort.length() == 0 )
            {
            Trace.logInfo( "TelnetOptionsDS.auditLogRequest()", "invalid szDevicePort parameter" );
            throw new ExceptionRequestFailed( "Invalid szDevicePort parameter" );
            }

        // Unlike the preference setters, every audit field must be non-empty, description
        // included.
        if( szDescription == null || szDescription.length() == 0 )
            {
            Trace.logInfo( "TelnetOptionsDS.auditLogRequest()", "invalid szDescription parameter" );
            throw new ExceptionRequestFailed( "Invalid szDescription parameter" );
            }

        try
            {
            Trace.logInfo( "TelnetOptionsDS.auditLogRequest()", 
                            "auditLogRequest( " + szEventType + ", " + szUsername + ", " 
                            + szDevicePort + ", " + szDescription + " )" );
            // Any result of the native call is ignored; only an exception makes this method fail.
            auditLogRequestDS( szEventType, szUsername, szDevicePort, szDescription );
            }
        catch( Exception ex )
            {
            Trace.logError( "(TelnetOptionsDS.auditLogRequest)", "*** FAILED auditLogRequest. Reason=" 
                             + ex.getMessage() );
            throw new ExceptionRequestFailed( "Unable to log the request" );
            }
        }
    }
