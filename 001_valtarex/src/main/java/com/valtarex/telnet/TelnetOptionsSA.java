/*
 * Keeps Telnet preferences in two in-memory string tables, each mirrored to a local file. Device
 * preferences go to a file named from the host address and port number, and application
 * preferences go to avTelnet.dat. The constructors fill the tables by reading serialized String
 * objects as key, value pairs until a read fails; the write paths serialize the same pairs back,
 * replacing the whole file. Global and user preferences share the application table and its file,
 * while device preferences ignore the target id and use whichever address and port are current.
 * The other viewer operations are stubs returning fixed values, and audit logging throws
 * ExceptionNotSupported.
 */
package com.valtarex.telnet;

import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.ResourceManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class TelnetOptionsSA implements InterfaceViewer3
    {
    public static final String CNAME = "TelnetOptionsSA";

    /**
     * Supplies the localized text used in the device-file write failure message.
     */
    static ResourceManager res = ResourceManager.getManager( "com.valtarex.telnet.Res" );
    private String m_szIpAddress;
    private int m_nPortNumber;
    private Hashtable m_htDevice;
    private Hashtable m_htApp;

    /**
    * Constructor - loads the device and application preferences.
    *
    * @param    szIPAddress     The device address.
    *
    * @param    nPortNumber     The telnet port number.
    */
    public TelnetOptionsSA( String szIPAddress, int nPortNumber )
        {
        m_szIpAddress = szIPAddress;
        m_nPortNumber = nPortNumber;
        ObjectInputStream ois = null;
        try
            {
            m_htDevice = new Hashtable( 1 );
            ois = new ObjectInputStream(new FileInputStream(m_szIpAddress + m_nPortNumber + ".dat"));
            // The loop has no exit test: it ends when readObject throws at end of file, which the
            // catch treats like any other failure. A missing or truncated file therefore leaves
            // the table with the pairs read so far, and a key whose value is missing is dropped
            // because put runs only after both reads.
            while( true )
                {
                String szKey = (String)ois.readObject();   
                m_htDevice.put( szKey, (String)ois.readObject() );
                }
            }
        catch( Exception ex )
            { 
            // If the file could not be opened, ois is still null, and the NullPointerException
            // from close is swallowed here.
            try
                {
                ois.close();
                }
            catch( Exception ex2 )
                {
                }
            }
        catch( Error err )
            {
            try
                {
                ois.close();
                }
            catch( Exception ex2 )
                {
                }
            // Unlike exceptions, errors are rethrown after the stream is closed, so construction
            // fails.
            throw err;
            }
            
        try
            {
            m_htApp = new Hashtable( 1 );
            // Application preferences use the same alternating key, value format, from a fixed
            // file name shared by every address and port.
            ois = new ObjectInputStream(new FileInputStream("avTelnet.dat"));
            while( true )
                {
                String szKey = (String)ois.readObject();   
                String szValue = (String)ois.readObject();
                m_htApp.put( szKey, szValue );
                }
            }
        catch( Exception ex )
            {
            }
        finally
            {
            try
                {
                ois.close();
                }
            catch( Exception ex2 )
                {
                }
            }


        }

        /**
         * With an empty address and port 0, device preferences start empty and would be written to
         * a file named 0.dat until setHostAddress and setTelnetPort change them.
         */
        public TelnetOptionsSA()
        {
        m_szIpAddress = "";
        m_nPortNumber = 0;
        ObjectInputStream ois = null;            
        try
            {
            m_htDevice = new Hashtable( 1 );
            m_htApp = new Hashtable( 1 );
            ois = new ObjectInputStream(new FileInputStream("avTelnet.dat"));
            while( true )
                {
                String szKey = (String)ois.readObject();   
                String szValue = (String)ois.readObject();
                m_htApp.put( szKey, szValue );
                }
            }
        catch( Exception ex )
            {
            }
        finally
            {
            try
                {
                ois.close();
                }
            catch( Exception ex2 )
                {
                }
            }
        }

    /**
    * Audit logging is not supported here; always throws ExceptionNotSupported.
    */
    public void auditLogRequest( String szEventType, 
                                 String szUsername, 
                                 String szDevicePort, 
                                 String szDescription )
                        throws ExceptionRequestFailed, ExceptionNotSupported
        {
        throw new ExceptionNotSupported();
        }

    /**
     * Replaces the device file with every pair in m_htDevice, using the address and port current
     * at call time. On failure it throws ExceptionRequestFailed whose message is the resource text
     * followed by the file name.
     */
    private void writeDevicePreferences() throws ExceptionRequestFailed
        {
        ObjectOutputStream oos = null;
        try
            {
            oos = new ObjectOutputStream(new FileOutputStream( m_szIpAddress + m_nPortNumber + ".dat"));
            Enumeration enumDevice = m_htDevice.keys();
            while( enumDevice.hasMoreElements() )
                {
                String szKey = (String)enumDevice.nextElement();
                oos.writeObject( szKey );
                oos.writeObject( (String)m_htDevice.get(szKey) );
                }
            }
        catch( Exception ex )
            { 
            Object[] aoString = { m_szIpAddress, 
                                  String.valueOf( m_nPortNumber ) };
            MessageFormat.format( res.getString( "TelnetOptionsSA_Failure_to_write" ), aoString );
            
            throw new ExceptionRequestFailed( res.getString( "TelnetOptionsSA_Failure_to_write" ) 
                                       + m_szIpAddress + m_nPortNumber + ".dat" );
            }
        finally
            {
            // oos is null if the file could not be created; the resulting exception is swallowed,
            // so the ExceptionRequestFailed from the catch still propagates.
            try
                {
                oos.reset();
                oos.close();
                }
            catch( Exception ex2 )
                {
                }
            }
        }

    /**
     * Same pattern as writeDevicePreferences, but for m_htApp and avTelnet.dat, with a fixed
     * failure message.
     */
    private void writeAppPreferences() throws ExceptionRequestFailed
        {
        ObjectOutputStream oos = null;
        try
            {
            oos = new ObjectOutputStream(new FileOutputStream("avTelnet.dat"));
            Enumeration enumApp = m_htApp.keys();
            while( enumApp.hasMoreElements() )
                {
                String szKey = (String)enumApp.nextElement();
                oos.writeObject( szKey );
                oos.writeObject( (String)m_htApp.get(szKey) );
                }
            }
        catch( Exception ex )
            { 
            throw new ExceptionRequestFailed( "Failure to write to avTelnet.dat" );
            }
        finally
            {
            try
                {
                oos.reset();
                oos.close();
                }
            catch( Exception ex2 )
                {
                }
            }
        }

    /**
     * Changes only the file name used by later device writes; the device table is not reloaded, so
     * its current entries will be written under the new name.
     */
    void setHostAddress( String szIpAddress )
        {
        m_szIpAddress = szIpAddress;
        }

    void setTelnetPort( int nPortNumber )
        {
        m_nPortNumber = nPortNumber;
        }
    /** InterfaceViewer method (unused) */
    public void logEvent( String szEventType, 
                          String szUserName, 
                          String szDevice, 
                          String szDescription )
        {
        ;
        }

    /**
     * From here the viewer operations are stubs: init returns 0, destroy does nothing,
     * startSession returns null, the power calls return 1, and getPowerState and the numeric
     * logEvent return 0.
     */
    public int init( Properties configProperties ) { return( 0 ); }

    public void destroy( ) { }

    public com.valtarex.lib.interfaces.SessionStatus startSession( String szTargetDeviceId, int nAdsapConnectionMode ) { return( null ); }

    public com.valtarex.lib.interfaces.SessionStatus startSession( String szTargetId, int nAdsapConnectionMode, String subToolType ) { return( null ); }

    public int powerOn( String szTargetId ) { return( 1 ); }    

    public int powerOff( String szTargetId ) { return( 1 ); }

    public int powerCycle( String szTargetId ) { return( 1 ); }
    
    public int getPowerState( String szTargetId ) { return( 0 ); }    
                            
    public int logEvent( int nEventId, String[] aszParams ) { return( 0 ); }

    /**
     * Returns a copy of the application table, so changing the result does not change the stored
     * preferences.
     */
    public java.util.Properties getGlobalPreferences()
        {
        Properties propGlobal = new Properties();
        Enumeration enumApp = m_htApp.keys();
        while( enumApp.hasMoreElements() )
            {
            String szKey = (String)enumApp.nextElement();
            propGlobal.put( szKey, (String)m_htApp.get(szKey) );
            }
        return( propGlobal );
        }

    /**
     * Returns null when the key is absent; a null key makes Hashtable throw NullPointerException.
     */
    public String getGlobalPreference( String szKey )
        {
        return( (String)m_htApp.get( szKey ) );
        }

    /**
     * Writes the given preferences to the file and makes them the in-memory application table.
     */
    public int setGlobalPreferences( java.util.Properties preferences )
        {
        ObjectOutputStream oos = null;
        try
            {
            // The file is opened, and so truncated, before the table is cleared. If opening fails,
            // the table keeps its old contents and 1 is returned; a failure later in the loop
            // leaves both the file and the table holding only the pairs handled so far.
            oos = new ObjectOutputStream(new FileOutputStream("avTelnet.dat"));
            m_htApp.clear();
            Enumeration enumApp = preferences.propertyNames();
            while( enumApp.hasMoreElements() )
                {
                String szKey = (String)enumApp.nextElement();
                oos.writeObject( szKey );
                oos.writeObject( preferences.getProperty(szKey) );
                m_htApp.put( szKey, preferences.getProperty(szKey) );
                }
            }
        catch( Exception ex )
            { 
            ex.printStackTrace();
            return( 1 );
            }
        finally
            {
            // A return inside finally replaces the normal return, so a failure to close also
            // reports 1.
            try
                {
                oos.reset();
                oos.close();
                }
            catch( Exception ex2 )
                {
                ex2.printStackTrace();
                return( 1 );
                }
            }
        return( 0 );
        }

    /**
     * A null value deletes the key. The table changes before the file is written, so when the
     * write fails the in-memory change stays and 1 is returned; 0 means avTelnet.dat was
     * rewritten.
     */
    public int setGlobalPreference( String szKey, String szValue )
        {
        if( szValue == null )
            {
            m_htApp.remove( szKey );
            }
        else
            {
            m_htApp.put( szKey, szValue );
            }
        try
            {
            writeAppPreferences();
            }
        catch( ExceptionRequestFailed erf )
            {
            erf.printStackTrace();
            return( 1 );
            }
        return( 0 );
        }

    /**
     * User preferences are the same as global ones: all four user methods read and write the
     * application table and avTelnet.dat.
     */
    public java.util.Properties getUserPreferences()
        {
        return( getGlobalPreferences() );
        }

    public String getUserPreference( String szKey ) { return( getGlobalPreference( szKey ) ); }

    public int setUserPreferences( java.util.Properties preferences ) { return( setGlobalPreferences( preferences ) ); }

    public int setUserPreference( String szKey, String szValue ) { return( setGlobalPreference( szKey, szValue ) ); }


    /**
     * szTargetId is ignored; the result is a copy of the device table, which only holds entries
     * for the current address and port.
     */
    public java.util.Properties getUserDevicePreferences( String szTargetId )
        {
        Properties propGlobal = new Properties();
        Enumeration enumDevice = m_htDevice.keys();
        while( enumDevice.hasMoreElements() )
            {
            String szKey = (String)enumDevice.nextElement();
            propGlobal.put( szKey, (String)m_htDevice.get(szKey) );
            }
        return( propGlobal );
        }

    public String getUserDevicePreference( String szTargetId, String szKey )
        {
        return( (String)m_htDevice.get( szKey ) );
        }

    /**
     * The target id is ignored; the given preferences are put into the device table, so the keys
     * that setUserDevicePreference stored (the session properties pages) stay, and the whole table
     * is written to the file for the current address and port.
     */
    public int setUserDevicePreferences( String szTargetId, 
                                         java.util.Properties preferences )
        {
        m_htDevice.putAll( preferences );
        // Reading back the merged table makes the loop write old and new keys together, and a key
        // present in preferences replaces the value already stored under it.
        preferences = getUserDevicePreferences( szTargetId );
        ObjectOutputStream oos = null;
        try
            {
            oos = new ObjectOutputStream(new FileOutputStream(m_szIpAddress + m_nPortNumber + ".dat"));
            Enumeration enumApp = preferences.propertyNames();
            while( enumApp.hasMoreElements() )
                {
                String szKey = (String)enumApp.nextElement();
                oos.writeObject( szKey );
                oos.writeObject( preferences.getProperty(szKey) );
                }
            }
        catch( Exception ex )
            { 
            ex.printStackTrace();
            return( 1 );
            }
        finally
            {
            try
                {
                oos.reset();
                oos.close();
                }
            catch( Exception ex2 )
                {
                ex2.printStackTrace();
                return( 1 );
                }
            }
        return( 0 );
        }

    /**
     * Works like setGlobalPreference but on the device table, writing through
     * writeDevicePreferences to the file for the current address and port; szTargetId is ignored.
     */
    public int setUserDevicePreference( String szTargetId, 
                                        String szKey, 
                                        String szValue )
        {
        if( szValue == null )
            {
            m_htDevice.remove( szKey );
            }
        else
            {
            m_htDevice.put( szKey, szValue );
            }
        try
            {
            writeDevicePreferences();
            }
        catch( ExceptionRequestFailed erf )
            {
            erf.printStackTrace();
            return( 1 );
            }
        return( 0 );
        }

    /**
     * Window registrations are not kept.
     */
    public void registerWindow( java.awt.Window window, String szTitle, int nType ) { }
    }
