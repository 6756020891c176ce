/*
 * Implements the viewer interface mainly as a preference store, with session, power and window
 * calls reduced to stubs, trace lines or a pass-through. Global and user preferences share one
 * static cache, loaded lazily from GLOBAL_OPTIONS. The only difference between them is a
 * key-prefix filter: MACRO, GROUP, MacrosPreviouslySaved and AV_GLOBAL keys count as global, and
 * every other key counts as user. Device preferences are cached per device name after a
 * SERVER_PROPERTIES query. Reads check the cache first, then fall back to OptionsDb or
 * ServerPropertiesDb and store what they find. Writes skip unchanged values and otherwise update
 * both cache and database, while unit preferences go straight to the property tables.
 */
package com.valtarex.avworks.services;

import com.valtarex.lib.database.DBaseRequestQueryResults;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.interfaces.SessionStatus;

import java.awt.Window;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class InterfaceViewerAVWorks implements InterfaceViewer3
{
  /**
   * Static, so every instance shares one set of application preferences; null means not yet
   * loaded, and no code here sets it back to null, so it is filled from the database at most once
   * per class load.
   */
  private static Properties globalPreferenceCache = null;
  /**
   * Maps a device name to its Properties; the same string is used as SERVER_ID in SQL and parsed
   * as an int for ServerPropertiesDb, so in practice it holds a numeric id.
   */
  private static HashMap devicePreferenceCache = new HashMap();
  
  /**
   * This does nothing here.
   */
  public int init( Properties p )
  {
    // Returns 0 whatever the properties contain; nothing is read from them.
    return 0;
  }

  public void destroy()
  {
  }

  /**
   * Returns a new session status object immediately; no connection is made here.
   */
  public SessionStatus startSession( String ip, int appHint )
  {
    // The returned status object is not kept by this class, so each call yields an independent
    // one.
    return( new AVWorksSessionStatus() );
  }

  /*
   * Power is not managed by this viewer.
   */
  public int powerOn( String ip )
  {
      return 0;
  }

  /*
   * Power is not managed by this viewer.
   */
  public int powerOff( String ip )
  {
      return  0;
  }

  /*
   * Power is not managed by this viewer.
   */
  public int powerCycle( String ip )
  {
      return 0;
  }

  /*
   * Power is not managed by this viewer.
   */
  public int getPowerState( String ip )
  {
      return 0;
  }

  /*
   * Log the event category through the string form; the other arguments are ignored.
   */
  public int logEvent( int category, String[] arguments )
  {
    try
    {
    	// Delegates with empty event, device and description, so category 5 produces the trace
    	// text "5:::"; any exception is swallowed and 0 is returned.
    	logEvent( Integer.toString(category), 
                      "", "", "" );
    }
    catch ( Exception e )
    {
    }
    return 0;
  }

  /*
   *  Load the GLOBAL_OPTIONS table into the cache and return the global
   *  (macro/group) entries as a set of properties.
   */
  public Properties getGlobalPreferences()
  {
    // When this flag is true, each loop below ends after its first item, so only one row is cached
    // and one entry returned.
    boolean _stop =  AVWorksBranding.debugBreak;

    // Loads only on the first call; if the query fails, the empty cache is still non-null, so no
    // later call retries the load.
    if( globalPreferenceCache == null )
    {
      globalPreferenceCache = new Properties();

      String cmd = "SELECT * FROM GLOBAL_OPTIONS;";
      int queryid = 0;

      try
      {
        // Rows arrive in pages of up to 10, and paging stops on an empty page or one shorter than
        // 10: 23 rows come as 10, 10 and 3, while 20 rows need a third, empty page to end the
        // loop.
        queryid = DatabaseSession.executeQuery( cmd );

        for(;;)
        {
          DBaseRequestQueryResults qr = DatabaseSession.getQueryResults( queryid, 10 );
          int rows = qr.getRowCount();

          if( rows == 0 )
            break;

          for( int row = 1; row <= rows; row++ )
          {
            qr.nextRow();
            // The ID column is read but its value is discarded; only KEY and VALUE are cached.
            qr.getInt( "ID" );
            String key   = qr.getString( "KEY" );
            String value = qr.getString( "VALUE" );

            // If two rows share a KEY, the later row's VALUE overwrites the earlier one.
            globalPreferenceCache.setProperty(key, value);                
            if( _stop ) break;
          }

          if( qr.getRowCount() < 10 || _stop )
            break;
        }

        DatabaseSession.closeQuery( queryid );
      }
      catch( ExceptionRequestFailed e )
      {
        Trace.logError( "InterfaceViewerAVWorks",
                        "getGlobalPreferences: failed" + e );
      }
    }

    // Now return stored properties excluding user ones.
    Enumeration   keys;
    // A fresh Properties is returned, so changes made by the caller do not reach the cache.
    Properties props = new Properties();

    for(keys=globalPreferenceCache.propertyNames(); keys.hasMoreElements();)
    {
      String key = (String)keys.nextElement();
      String value = globalPreferenceCache.getProperty(key);
                                                                                                                     
      // startsWith is case-sensitive, so "MACRO_1" is returned here, while "Macro_1" appears only
      // in getUserPreferences, whose filter is the exact complement of this one.
      if ((key.startsWith("MACRO")) ||
          (key.startsWith("GROUP")) ||
          (key.startsWith("MacrosPreviouslySaved")) ||
          (key.startsWith("AV_GLOBAL")))
      {
        if (value != null)
        {
          props.setProperty(key,value);
        }
      }
      if( _stop ) break;
    }


    return( props );
  }

  /*
   *  Get a single named property.
   */
  public String getGlobalPreference( String name )
  {
    String value = null;

    try
    {
      // Passes "" as the default, so a missing key yields an empty string here, whereas
      // getUserPreference passes null.
      value = getApplicationPreference( name, "" );
    }
    catch( Exception e )
    {
      Trace.logError( "InterfaceViewerAVWorks",
                      "getGlobalPreferences: failed" + e );
    }

    return( value );
  }

  /*
   *  Set the global preferences specifed.
   */
  public int setGlobalPreferences( Properties preferences )
  {
    Enumeration keys, elements;
    String element, key;
    boolean _stop =  AVWorksBranding.debugBreak;

    // Relies on elements() and keys() of the same unmodified Hashtable running in the same order,
    // so the nth value pairs with the nth key; only the key enumeration is tested for more items.
    for( elements = preferences.elements(), keys = preferences.keys();
    	   keys.hasMoreElements(); )
    {
    	element = (String)elements.nextElement();
      key = (String)keys.nextElement();

      // Each key is written on its own, so one failing key is logged and the remaining keys are
      // still attempted; the result is 0 either way.
      try
      {
  	    setApplicationPreference( key, element );
      }
      catch( Exception e )
      {
        Trace.logError( "InterfaceViewerAVWorks",
                        "setGlobalPreferences: failed" + e );
      }
      if( _stop ) break;
    }

    return 0;
  }

  /*
   *  Set named preference.
   */
  public int setGlobalPreference( String key, String value )
  {
    try
    {
      setApplicationPreference( key, value );
    }
    catch( Exception e )
    {
      Trace.logError( "InterfaceViewerAVWorks", "setGlobalPreference: failed" + e );
    }

    return 0;
  }

  /*
   *  Read user-specific properties return as a set.
   */
  public Properties getUserPreferences()
  {
    // Makes sure the shared cache is loaded, because the loop below reads it directly.
    if( globalPreferenceCache == null )
    {
      getGlobalPreferences();
    }

    // Return everything from the globalPreferenceCache except the global (macro/group) entries.
    Enumeration keys;
    boolean _stop =  AVWorksBranding.debugBreak;

    Properties userPreferenceCache = new Properties();

    for(keys=globalPreferenceCache.propertyNames(); keys.hasMoreElements();)
    {
      String key   = (String)keys.nextElement();
      String value = globalPreferenceCache.getProperty(key);

      // Keeps exactly the keys that getGlobalPreferences filters out, so each cached key appears
      // in only one of the two returned sets.
      if( ( !key.startsWith("MACRO")) &&
	        ( !key.startsWith("GROUP")) &&
	        ( !key.startsWith("MacrosPreviouslySaved")) &&
	        ( !key.startsWith("AV_GLOBAL")) )
      {
	      if( value != null )
	      {
	        userPreferenceCache.setProperty(key,value);
	      }
      }

      if( _stop ) break;
    }

    return( userPreferenceCache );
  }

  public String getUserPreference( String key )
  {
    String value = null;

    try
    {
      // A null default means a key found neither in the cache nor in OptionsDb comes back as null.
      value = getApplicationPreference( key, null );
    }
    catch( Exception e )
    {
      Trace.logError( "InterfaceViewerAVWorks",
                      "getUserPreference: failed" + e );
    }

    return( value );
  }

  /*
   *  Set multiple user preferences.
   */
  public int setUserPreferences( Properties preferences )
  {
    // User and global writes end in the same setApplicationPreference call and the same shared
    // cache; there is no separate per-user store here.
    setGlobalPreferences( preferences );
    return 0;
  }

  /*
   *  Set a single named preference.
   */
  public int setUserPreference( String name, String value )
  {
	setGlobalPreference( name, value );
  	return 0;
  }

  /*
   * Get User Device Preferences for specific device specified in string
   * Return the preferences - key/value for each FIELD in the SERVER_PROPERTIES
   * table - with specificed device (string)
   * Save the retrieved preferences in the HashMap -> deviceName (String)
   * & devicePreferences (Properties).
   */
  public Properties getUserDevicePreferences( String deviceName )
  {
    boolean _stop =  AVWorksBranding.debugBreak;
     
    // A device is loaded from the database only when it has no cache entry; the entry is added
    // only after the query finishes, so a failed load is retried on the next call.
    Properties  devicePreferences = ( Properties )devicePreferenceCache.get( deviceName );

    if( devicePreferences == null )
    {
      devicePreferences = new Properties();

      String cmd = "SELECT KEY, VALUE FROM SERVER_PROPERTIES" +
      							" WHERE ( SERVER_ID=" +
      							SqlCmd.quote( deviceName ) + ");";			
      Trace.logInfo( "InterfaceViewerAVWorks", "SQL QUERY=" + cmd );

      try
      {
        int queryid = DatabaseSession.executeQuery( cmd );

        for(;;)
        {
          // Uses the same 10-row paging as the global query; a page shorter than 10 ends the loop.
          DBaseRequestQueryResults qr = DatabaseSession.getQueryResults( queryid, 10 );
          int rows = qr.getRowCount();

          if( rows == 0 )
            break;

          for( int row = 1; row <= rows; row++ )
          {
            qr.nextRow();
            String    KEY    = qr.getString( "KEY"       );
            String    VALUE  = qr.getString( "VALUE"     );
      
      	    devicePreferences.setProperty(KEY, VALUE);
            if( _stop ) break;		  	
          }

          if( qr.getRowCount() < 10 || _stop )
            break;
        }

        DatabaseSession.closeQuery( queryid );
        // Caching happens only on success, after the query is closed, so an exception part way
        // through leaves no cache entry for this device.
        devicePreferenceCache.put( deviceName, devicePreferences );
      }
      catch( Exception e )
      {
        Trace.logError( "InterfaceViewerAVWorks", "getUserDevicePreferences: failed" + e );
      }
    }

    // Uses current list of stored properties as base
    Enumeration keys;
    // Returns a copy; if the query failed part way, the rows read so far are still returned even
    // though they were not cached.
    Properties props = new Properties();

    for( keys = devicePreferences.propertyNames(); keys.hasMoreElements(); )
    {
      String key = ( String )keys.nextElement();
      String value = devicePreferences.getProperty( key );

   		if( value != null )
      {
      	props.setProperty( key, value );
      }
    	   
      if( _stop ) break;		  	
    }

    return( props );
  }

  public String getUserDevicePreference( String deviceName, String name )
  {
    String value = null;

    try
    {
      // A null default, so an unknown device key gives null unless ServerPropertiesDb has it.
      value = getDevicePreference( deviceName, name, null );
    }
    catch( Exception e )
    {
      Trace.logError( "InterfaceViewerAVWorks",
                      "getUserDevicePreference: failed" + e );
    }

    return( value );
  }

  public int setUserDevicePreferences( String deviceName, Properties deviceMacroSets )
  {
    boolean _stop =  AVWorksBranding.debugBreak;
    Enumeration keys, elements;
    String element, key;

    // The same key and value pairing as setGlobalPreferences, walking both enumerations in step.
    for( elements = deviceMacroSets.elements(), keys = deviceMacroSets.keys();
    	   keys.hasMoreElements(); )
    {
      element = ( String )elements.nextElement();
      key = ( String )keys.nextElement();

      try
      {
  	    // A failure on one key is logged and the loop moves on to the next key.
  	    setDevicePreference( deviceName, key, element );
      }
      catch( Exception e )
      {
        Trace.logError( "InterfaceViewerAVWorks",
                        "setUserDevicePreferences: failed" + e );
      }
      if( _stop ) break;
    }

  	return 0;
  }

  public int setUserDevicePreference( String deviceName, String name, String value )
  {
    try
    {
      setDevicePreference( deviceName, name, value );
    }
    catch( Exception e )
    {
      Trace.logError( "InterfaceViewerAVWorks",
                      "setUserDevicePreferences: failed" + e );
    }

  	return 0;
  }

  /*
   * Read a single application preference.  Allow a default to be specified.
   **/
  public String getApplicationPreference( String key, String defaultValue )
      throws ExceptionRequestFailed, ExceptionNotSupported
  {
    Trace.logInfo( "InterfaceViewerAVWorks", "getApplicationPrefernece " +
                   "Key:" + key + " " + "Default:" + defaultValue );

    if( globalPreferenceCache == null )
    {
      getGlobalPreferences();
    }

    // An empty cached string counts as a miss: with "X" cached as "", the lookup falls through to
    // OptionsDb.
    String value = globalPreferenceCache.getProperty(key);
    if( ( value != null ) && ( value.length() > 0 ) )
    {
      return( value );
    }
    else
    {
      try
      {
        // A value found in OptionsDb is copied into the cache, so the next read of the same key is
        // served from memory; ExceptionNoValue leaves the cache untouched and returns the default.
        value = OptionsDb.getStringValue(key);
        globalPreferenceCache.setProperty(key, value);
        return( value );
      }
      catch( ExceptionNoValue e )
      {
      }

      return( defaultValue );
    }
  }

  /*
   *  Write a single application preference; a null value removes it.
   */
  public void setApplicationPreference( String key, String value )
      throws ExceptionRequestFailed, ExceptionNotSupported
  {
    Trace.logInfo( "InterfaceViewerAVWorks",
    								"setApplicationPreference - " +
                    "Key: " + key +
                    " Value: " + value);


    if( globalPreferenceCache == null )
    {
      getGlobalPreferences();
    }

    String valueCache = globalPreferenceCache.getProperty( key );

    // Writing the value already cached is a no-op, so it causes no database write; a null on
    // either side skips this check.
    if( ( valueCache != null) && ( value !=null) && ( value.compareTo( valueCache ) == 0 ) )
    {
      Trace.logInfo( "InterfaceViewerAVWorks", "setApplicationPreference - Key: " + key +
                                               " - No Change" );
      return;
    }

    // A null value for a key absent from the cache is removed from OptionsDb here, and control
    // still continues through the steps below.
    if( valueCache == null && value == null )
    {
      Trace.logInfo( "InterfaceViewerAVWorks", "setApplicationPreference - Key: " + key +
                                               " - Did not exist in either" );
      OptionsDb.removeValue(key);
    }

    // A non-null value is written to the cache and to OptionsDb together.
    if( value != null )
    {
      Trace.logInfo( "InterfaceViewerAVWorks", "setApplicationPreference - Key: " + key +
                                               " - Update cache & DB" );

      globalPreferenceCache.setProperty(key, value);
      OptionsDb.setValue(key, value);
  	  if(!AVWorksBranding.debugBreak) return;
    }

    Trace.logInfo( "InterfaceViewerAVWorks", "setApplicationPreference - Key: " + key +
                                             " - Removed from both" );

    // Reached with a null value, which removes the key from both the shared cache and OptionsDb.
    globalPreferenceCache.remove(key);
    OptionsDb.removeValue(key);
  }

  public void setApplicationPreference( String key, int value )
      throws ExceptionRequestFailed, ExceptionNotSupported
  {
    // The int is stored as its decimal text, so 42 becomes "42".
    setApplicationPreference(key, Integer.toString(value));
  }

  public void setApplicationPreference( String key, double value )
      throws ExceptionRequestFailed, ExceptionNotSupported
  {
    // The double is stored through Double.toString, so 1.5 becomes "1.5".
    setApplicationPreference(key, Double.toString(value));
  }

  public void setApplicationPreference( String key, boolean value )
      throws ExceptionRequestFailed, ExceptionNotSupported
  {
    // The boolean is stored as "true" or "false".
    setApplicationPreference(key, (new Boolean(value)).toString());
  }

  /*
   *  Read a single device preference.  Allow a default to be specified.
   */
  public String getDevicePreference( String server_id,String key, String defaultValue)
      throws ExceptionRequestFailed, ExceptionNotSupported
  {
    Trace.logInfo( "InterfaceViewerAVWorks", "Dev:" + server_id + " Key:" + key + " " + "Default:" +
                   defaultValue);

    // On a cache miss, the whole device is loaded through getUserDevicePreferences, which stores
    // its entry in the map, and the entry is then fetched again.
    Properties curServer = ( Properties )devicePreferenceCache.get( server_id );
    
    if( curServer == null )
    {
    	getUserDevicePreferences( server_id );
    	curServer = ( Properties )devicePreferenceCache.get( server_id );
    }
    
    String value = curServer.getProperty( key );
    
    // Unlike getApplicationPreference, an empty cached string counts as a hit here and is returned
    // as is.
    if( value != null)
    {
      return (value);
    }
    else
    {
      try
      {
        // server_id must parse as a decimal int; otherwise NumberFormatException leaves this
        // method, since only ExceptionNoValue is caught.
        value = ServerPropertiesDb.getStringValue( Integer.parseInt( server_id ), key );
        curServer.setProperty( key, value );
        return( value );
      }
      catch( ExceptionNoValue e )
      {
      }

      return( defaultValue );
    }
  }

  public void setDevicePreference( String server_id, String key, String value )
      throws ExceptionRequestFailed, ExceptionNotSupported
  {
    Trace.logInfo( "InterfaceViewerAVWorks",
    								"setDevicePreference - " +
    								"Dev: " + server_id + ", Key: " + key + " Value: " + value);


    Properties curServer = (Properties)devicePreferenceCache.get( server_id );
    
    if( curServer == null)
    {
    	getUserDevicePreferences( server_id );
    	curServer = ( Properties )devicePreferenceCache.get( server_id );
    }

    String valueCache = curServer.getProperty( key );

    // Skips the database when the new value equals the cached one.
    if( ( valueCache != null ) && ( value != null ) && ( value.compareTo( valueCache ) == 0 ) )
    {
      Trace.logInfo( "InterfaceViewerAVWorks", "setDevicePreference - Dev: " + server_id +
      							 ", Key: " + key + " - No Change" );
      return;
    } 
    
    try
    {
    	// The database is written before the cache, so if the write throws, the cache keeps its
    	// old value and the error is only logged, not thrown.
    	ServerPropertiesDb.setValue( Integer.parseInt( server_id ), key, value );
    	curServer.setProperty( key, value );

    	Trace.logInfo( "InterfaceViewerAVWorks", "setDevicePreference - Dev: " + server_id +
    	    							 ", Key: " + key + " - Changed both DB & Cache" );
    }
    catch( Exception e )
    {
        Trace.logError( "InterfaceViewerAVWorks", "Unable to save preference", e );
    }
  }

  public void setDevicePreference( String server_id, String key, int value )
      throws ExceptionRequestFailed, ExceptionNotSupported
  {
    setDevicePreference( server_id, key, Integer.toString( value ) );
  }

  public void setDevicePreference( String server_id, String key, double value )
      throws ExceptionRequestFailed, ExceptionNotSupported
  {
    setDevicePreference( server_id, key, Double.toString( value ) );
  }

  public void setDevicePreference( String server_id, String key, boolean value )
      throws ExceptionRequestFailed, ExceptionNotSupported
  {
    setDevicePreference( server_id, key, (new Boolean(value)).toString() );
  }

  /*
   *  Log an event.
   */
  public void logEvent( String category,
                        String event,
                        String device,
                        String description )
    throws ExceptionRequestFailed, ExceptionNotSupported
  {
    // Events are only written to the trace log; nothing is stored.
    Trace.logInfo( "InterfaceViewerAVWorks", category+":"+event+":"+device+
                   ":"+description);
  }

  public void registerWindow( Window w,String name, int classHint )
  {
    Trace.logInfo( "InterfaceViewerAVWorks", "Registering Window:"+w.toString());

    // The window is registered under its toString() text as the identifier, alongside the given
    // name and class hint.
    AVWorksWindowManager.registerWindow( w.toString(), name, classHint, w );
  }

  public String getUnitPreference( String id, String unitType, String prefName, String prefDefault ) throws ExceptionRequestFailed 
  {
    String prefValue;
    
    try
    {
      // unitType is matched ignoring case, so "appliance", "DEVICE" and "Port" all select a
      // branch; Appliance and Device ids are parsed as int, while a Port id is passed on as a
      // string.
      if( unitType.equalsIgnoreCase( "Appliance" ) )
      {
        // Appliance Preferences all relate to a table, so determine which table they are in and passthru to the database utility class.
        prefValue = com.valtarex.avworks.services.AppliancePropertiesDb.getStringValue( Integer.parseInt( id ), prefName, prefDefault );
        return (prefValue);
      }
      else if( unitType.equalsIgnoreCase( "Device" ) )
      {
        // Device Preferences all relate to a table, so determine which table they are in and passthru to the database utility class.
        prefValue = com.valtarex.avworks.services.ServerPropertiesDb.getStringValue( Integer.parseInt( id ), prefName, prefDefault );
        return (prefValue);
      }
      else if( unitType.equalsIgnoreCase( "PORT" ) )
      {
        // Port Preferences all relate to a table, so determine which table they are in and passthru to the database utility class.
        prefValue = com.valtarex.avworks.services.AppliancePropertiesDb.getPortStringValue( id, prefName, prefDefault );
        return (prefValue);
      }
    }
    catch (Exception e)
    {
      // Any exception from parsing or from the property classes is logged and rethrown wrapped in
      // ExceptionRequestFailed, with the original exception as its cause.
      Trace.logError( "InterfaceViewerAVWorks", "Unable to retrieve property for type (" + unitType + ") with id (" + id + ")." );
      throw new ExceptionRequestFailed( "Unable to parse unit id.", e );
    }

    // Reached only when unitType matches none of the three types, so the method has no default.
    throw new ExceptionRequestFailed("Unknown unit type:" + unitType);
  }

  public void setUnitPreference( String id, String unitType, String prefName, String prefValue ) throws ExceptionRequestFailed 
  {
    try
    {
      if( unitType.equalsIgnoreCase( "Appliance" ) )
      {
        // Appliance Preferences all relate to a table, so determine which table they are in and passthru to the database utility class.
        com.valtarex.avworks.services.AppliancePropertiesDb.setValue(Integer.parseInt(id),prefName,prefValue);
        return;
      }
      else if (unitType.equalsIgnoreCase("Device"))
      {
        // Device Preferences all relate to a table, so determine which table they are in and passthru to the database utility class.
        com.valtarex.avworks.services.ServerPropertiesDb.setValue(Integer.parseInt(id),prefName,prefValue);
        return;
      }
      else if (unitType.equalsIgnoreCase("PORT")) 
      {
        // Port Preferences all relate to a table, so determine which table they are in and passthru to the database utility class.
        com.valtarex.avworks.services.AppliancePropertiesDb.setPortValue(id,prefName,prefValue);
        return;
      }
      else
      {
        // Thrown inside the try, but the catch below handles only NumberFormatException, so it
        // reaches the caller unwrapped.
        throw new ExceptionRequestFailed("Unknown unit type:" + unitType);
      }
    }
    catch (NumberFormatException e) 
    {
      // Only a failure to parse the id is wrapped here; other exceptions from the property classes
      // are not caught by this method.
      Trace.logError("InterfaceViewerAVWorks", "Unable to parse unit id as an integer: " + id);
      throw new ExceptionRequestFailed("Unable to parse unit id.", e);
    }
  }
}
