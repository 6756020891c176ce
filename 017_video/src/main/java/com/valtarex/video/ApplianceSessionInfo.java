package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.ResourceManager;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Provides interfaces to access the appliance-specific user properties
 * and cached values of various state variables.
 * <p>
 * There are three kinds of user properties:
 *
 * 		1) Global: the value is global to all users
 * 		2) User: the value is private to the logged in user
 * 		3) User Device :  the value is private to the logged in user and device
 *
 * Values are kept in memory and are written to the server through the
 * viewer interface in background threads.
 * <p>
 * Access to each of the three property sets is synchronized on its own
 * lock object. Callers that combine several operations (for example,
 * retrieving a macro group and then updating it) still need their own
 * synchronization.
 */
public class ApplianceSessionInfo
    implements Serializable
{

    /**
     * Container reference to InterfaceViewer, from which preferences are
     * obtained.
     */
    private InterfaceViewer3 interfaceViewer;
    /**
     * Device ID of the device whose preferences will be used
     */
    private String deviceId;
    /**
     * Global preferences obtained from the viewer.
     */
    private Properties globalPreferences;
    /**
     * User preferences obtained from the viewer that are specific to the
     * currently logged in user and the current device.
     */
    private Properties userDevicePreferences;
    /**
     * User preferences obtained from the viewer that are specific to the
     * currently logged in user.
     */
    private Properties userPreferences;
    /**
     * Synchronization object for global preferences
     */
    private Object globalLock;
    /**
     * Synchronization object for global user preferences
     */
    private Object userLock;
    /**
     * Synchronization object for global user device preferences
     */
    private Object userDeviceLock;

    /**
     * Localized string resources.
     */
    static final ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.video.Res");
    /**
     * Manual video adjustment parameters.
     */
    private ManualVideoParameters videoParameters;
    /**
     * Appliance type
     */
    private int applianceType = 0;

    /**
     * All three property sets start null and no viewer is attached. setAll(ApplianceSessionInfo)
     * handles the null sets by adopting the other instance's sets.
     */
    public ApplianceSessionInfo()
    {
        this.globalPreferences = null;
        this.userDevicePreferences = null;
        this.userPreferences = null;
        this.globalLock = new Object();
        this.userLock = new Object();
        this.userDeviceLock = new Object();
        this.applianceType = 0;
    }

    /**
     * Constructs ApplianceSessionInfo object.
     * Retrieves global, user and user device preferences and creates the
     * standard macros, macro groups and toolbar functions if they were not
     * saved before.
     */
    public ApplianceSessionInfo( InterfaceViewer3 interfaceViewer, String deviceId, int applianceType )
    {
        this.globalPreferences = null;
        this.userDevicePreferences = null;
        this.userPreferences = null;
        this.globalLock = new Object();
        this.userLock = new Object();
        this.userDeviceLock = new Object();
        this.applianceType = 0;

        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo constructor" );
        this.interfaceViewer = interfaceViewer;
        this.deviceId = deviceId;
        this.applianceType = applianceType;

        getGlobalPreferences();
        getUserDevicePreferences();
        getUserPreferences();

        // The flag lives in the global set, so the standard macros and groups are written once per
        // server for all users. Later sessions see MacrosPreviouslySaved=1 and skip this block.
        if ( ! wereMacrosPreviouslySaved() )
        {
            // If not previously saved, save standard group and default keyboard macros
            Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo constructor macros not previously saved, creating them" );
            // Group IDs are built as "GROUP_" + localized name + current milliseconds. For
            // example, name N at time T gives "GROUP_NT". The four calls can land on the same or
            // different milliseconds, so the suffixes need not match.
            KeyboardMacroGroup macgrpWin = new KeyboardMacroGroup( "GROUP_" + resourceManager.getString( "ApplianceSessionInfo_Macro_Group_Windows" ) + System.currentTimeMillis(), resourceManager.getString( "ApplianceSessionInfo_Macro_Group_Windows" ), 0 );
            KeyboardMacroGroup macgrpSun = new KeyboardMacroGroup( "GROUP_" + resourceManager.getString( "ApplianceSessionInfo_Macro_Group_Sun" ) + System.currentTimeMillis(), resourceManager.getString( "ApplianceSessionInfo_Macro_Group_Sun" ), 0 );
            KeyboardMacroGroup macgrpNovell = new KeyboardMacroGroup( "GROUP_" + resourceManager.getString( "ApplianceSessionInfo_Macro_Group_Novell" ) + System.currentTimeMillis(), resourceManager.getString( "ApplianceSessionInfo_Macro_Group_Novell" ), 0 );
            KeyboardMacroGroup macgrpMac = new KeyboardMacroGroup( "GROUP_" + resourceManager.getString( "ApplianceSessionInfo_Macro_Group_MacIntosh" ) + System.currentTimeMillis(), resourceManager.getString( "ApplianceSessionInfo_Macro_Group_MacIntosh" ), 0 );

            // The standard macros are created against these four group objects, so the groups must
            // exist before this call.
            KeyboardMacro[] macros = KeyboardMacro.createStandardMacros( macgrpWin, macgrpSun, macgrpNovell, macgrpMac );

            // Write macros to the global properties
            for ( int i = 0;i < macros.length;i++ )
            {
                // Each macro is stored under its own try, so one failing macro is logged and the
                // rest are still written.
                try
                {
                    setGlobalProperty( macros[i].getID(), macros[i].getStorageString() );
                }
                catch ( Exception ex )
                {
                    Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
                }
            }

            // Write the Windows and Sun macro groups to the global properties
            setGlobalProperty( macgrpWin.getID(), macgrpWin.getStorageString() );
            // Only the Windows and Sun groups are stored as properties. The Novell and Macintosh
            // groups are used only while the standard macros are created.
            setGlobalProperty( macgrpSun.getID(), macgrpSun.getStorageString() );

            // save as default group and flush to persistent storage
            this.globalPreferences.setProperty( "DEFAULTMACROGROUP", macgrpWin.getID() );
            // The flag is set in memory before the send, so the single background write of the
            // whole global set carries both the macros and the flag.
            this.setMacrosPreviouslySaved( true );
            // The whole global set is sent on a new thread. The constructor continues without
            // waiting for the server.
            this.setGlobalPreferences( this.globalPreferences );
        }

        // if the major functions haven't been set, set them to default;
        // otherwise add the 3.1 functions if they haven't been set yet.
        if ( ! wereFunctionsPreviouslySaved() )
        {
            try
            {
                // The default functions are stored first and both flags are set afterwards, so one
                // user-preference send carries functions and flags together. Setting the 3.1 flag
                // here too means the 3.1 branch below never runs for a user who got the defaults.
                setToolbarMajorFunctions( MajorFunction.getDefaultMajorFunctions( applianceType ) );
                setFunctionsPreviouslySaved( true );
                set31FunctionsPreviouslySaved( true );
                setUserPreferences( this.userPreferences );
            }
            catch ( ExceptionRequestFailed ex )
            {
                // On failure the flags stay unset, so the next construction tries the defaults
                // again.
                Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
            }
        }
        else if ( ! were31FunctionsPreviouslySaved() )
        {
            try
            {
                // This branch runs only for users whose base functions were saved earlier but who
                // lack the 3.1 additions. It adds those without replacing existing functions,
                // because functions are keyed by ID.
                setToolbarMajorFunctions( MajorFunction.get31MajorFunctions() );
                set31FunctionsPreviouslySaved( true );
                setUserPreferences( this.userPreferences );
            }
            catch ( ExceptionRequestFailed ex )
            {
                Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
            }
        }

        // Initialize video parameters
        videoParameters = new ManualVideoParameters( this.getUserDeviceProperty( "ManualVideoAdjustments" ) );

        // Resolution is taken from the stored paned dimensions
        videoParameters.setHorzResolution( getUserDeviceValue( "VideoWidth", 1024 ) );
        videoParameters.setVertResolution( getUserDeviceValue( "VideoHeight", 768 ) );

        try
        {
            // Select the first available group if none is selected
            if ( getSelectedMacroGroup() == null )
            {
                // "First" follows Hashtable key order, which is unordered, so which group is
                // chosen is not predictable. Only the device-level selection is set, in memory.
                KeyboardMacroGroup[] macrogrups = getMacroGroups( true, true );
                if ( macrogrups != null && macrogrups.length > 0 )
                {
                    // Stored locally only. It reaches the server with the next full user-device
                    // send.
                    setSelectedMacroGroup( macrogrups[0] );
                }
            }
        }
        catch ( ExceptionRequestFailed ex )
        {
            Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
        }
    }

    /**
     * Updates the user preferences on server.
     * @param properties user preferences to send to the server.
     */
    private void setUserPreferences( final Properties properties )
    {
        // The server call runs on its own thread, so callers return before it completes. The
        // thread locks on the passed Properties object itself, not on userLock, so it only waits
        // for other holders of that same object.
        new Thread( new Runnable()
        {

            public void run()
            {
                synchronized ( properties )
                {
                    Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo m_interfaceViewer.setUserPreferences" );
                    interfaceViewer.setUserPreferences( properties );
                }
            }
        } ).start();
    }

    /**
     * Retrieves the user preferences from server.
     */
    private void getUserPreferences()
    {
        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo m_interfaceViewer.getUserPreferences" );
        userPreferences = interfaceViewer.getUserPreferences();
    }

    /**
     * Sets user preference in local storage, but not on server.  These
     * values are not persisted until the associated setUserPreferences
     * method is called.
     * @param szKey - name of user preference.
     * @param szPreference - value of user preference.
     */
    private void setUserProperty( String szKey, String szPreference )
    {
        synchronized ( this.userLock )
        {
            // Write value to local storage
            this.userPreferences.setProperty( szKey, szPreference );
        }
    }

    /**
     * Sets a single user preference on the server in a background thread.
     * A null value deletes the preference.
     * @param szKey - name of user preference.
     * @param szPreference - value of user preference.
     */
    private void setUserPreference( final String szKey, final String szPreference )
    {
        // A null value asks the viewer to delete the key on the server. The in-memory set is not
        // changed here; callers remove or set the local copy themselves.
        new Thread( new Runnable()
        {

            public void run()
            {
                synchronized ( userLock )
                {
                    if ( szPreference == null )
                    {
                        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo m_interfaceViewer.setUserPreference szKey=" + szKey + " szPreference=null, deleting object from database" );
                    }
                    else
                    {
                        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo m_interfaceViewer.setUserPreference szKey=" + szKey + " szPreference=" + szPreference );
                    }
                    interfaceViewer.setUserPreference( szKey, szPreference );
                    userPreferences.notifyAll();
                }
            }
        } ).start();
    }

    /**
     * Retrieves a string property from the local in-memory copy of the
     * user preferences retrieved from the server when this
     * instance of ApplianceSessionInfo was constructed.
     * @param szKey - name of user property.
     */
    private String getUserProperty( String szKey )
    {
        // The initial "" is always overwritten. Properties.getProperty returns null for a missing
        // key, so callers must handle null.
        String szUserPreference = "";
        synchronized ( this.userLock )
        {
            szUserPreference = this.userPreferences.getProperty( szKey );
        }
        return szUserPreference;
    }

    /**
     * Removes a string property from the local in-memory copy of the
     * user preferences retrieved from the server when this instance of
     * ApplianceSessionInfo was constructed.
     * @param szKey - name of user preference.
     */
    private boolean removeUserProperty( String szKey )
    {
        // Returns true only when the key was present. Callers use this to decide whether a server
        // delete is needed.
        boolean fRemoved = false;
        synchronized ( this.userLock )
        {
            if ( this.userPreferences.containsKey( szKey ) )
            {
                Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo removeUserProperty szKey=" + szKey );
                this.userPreferences.remove( szKey );
                fRemoved = true;
            }
            else
            {
                Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo removeUserProperty m_propUser does not contain szKey=" + szKey );
            }
        }
        return fRemoved;
    }

    /**
     * Updates the user device preferences on server.
     * @param properties user device preferences to send to the server.
     */
    private void setUserDevicePreferences( final Properties properties )
    {
        // Sends to the server on its own thread for the device given at construction. The thread
        // locks on the passed set, not on userDeviceLock.
        new Thread( new Runnable()
        {

            public void run()
            {
                synchronized ( properties )
                {
                    Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo m_interfaceViewer.setUserDevicePreferences" );
                    interfaceViewer.setUserDevicePreferences( deviceId, properties );
                }
            }
        } ).start();
    }

    /**
     * Sets a single user device preference on the server in a background thread.
     */
    private void setUserDevicePreference( final String szKey, final String szPreference )
    {
        // Sends one key to the server on its own thread. The local copy must be set separately, as
        // the setPaned and setMax methods do.
        new Thread( new Runnable()
        {

            public void run()
            {
                synchronized ( userDeviceLock )
                {
                    Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo.setUserDevicePreference szKey=" + szKey + " szPreference=" + szPreference );
                    interfaceViewer.setUserDevicePreference( deviceId, szKey, szPreference );
                }
            }
        } ).start();
    }

    /**
     * Retrieves the user device preferences from server.
     */
    private void getUserDevicePreferences()
    {
        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo m_interfaceViewer.getUserDevicePreferences" );
        // Fetches the set for deviceId. The constructor that takes only the viewer never calls
        // this, which leaves the device set null.
        userDevicePreferences = interfaceViewer.getUserDevicePreferences( deviceId );
    }

    /**
     * Sets user device preference in local storage, but not on server.
     * These values are not persisted until the associated setUserDevicePreferences
     * method is called.
     * @param szKey - name of user preference.
     * @param szPreference - value of user preference.
     */
    private void setUserDeviceProperty( String szKey, String szPreference )
    {
        synchronized ( this.userDeviceLock )
        {
            // Write value to local storage
            this.userDevicePreferences.setProperty( szKey, szPreference );
        }
    }

    /**
     * Retrieves a string property from the local in-memory copy of the
     * user device preferences retrieved from the server when this
     * instance of ApplianceSessionInfo was constructed.
     * @param szKey - name of user device property.
     */
    private String getUserDeviceProperty( String szKey )
    {
        // The initial "" is always overwritten. A missing key yields null.
        String szUserDevicePreference = "";
        synchronized ( this.userDeviceLock )
        {
            szUserDevicePreference = this.userDevicePreferences.getProperty( szKey );
        }
        return szUserDevicePreference;
    }

    /**
     * Removes a property from the in-memory copy of the
     * user device preferences.
     * @param szKey - name of user device property.
     */
    private boolean removeGlobalDeviceProperty( String szKey )
    {
        // Despite its name, this removes the key from the user device set, under userDeviceLock.
        // Nothing is sent to the server.
        boolean fRemoved = false;
        synchronized ( this.userDeviceLock )
        {
            if ( this.userDevicePreferences.containsKey( szKey ) )
            {
                this.userDevicePreferences.remove( szKey );
                fRemoved = true;
            }
        }
        return fRemoved;
    }

    /**
     * Updates the global preferences on server.
     * @param globalPreferences global preferences to send to the server.
     */
    private void setGlobalPreferences( final Properties globalPreferences )
    {
        // The parameter shadows the field. The thread sends and locks on whatever set is passed,
        // which in setAll can be a set holding only the changed keys.
        new Thread( new Runnable()
        {

            public void run()
            {
                synchronized ( globalPreferences )
                {
                    Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo m_interfaceViewer.setGlobalPreferences" );
                    interfaceViewer.setGlobalPreferences( globalPreferences );
                }
            }
        } ).start();
    }

    /**
     * Retrieves the global preferences from server.
     */
    private void getGlobalPreferences()
    {
        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo m_interfaceViewer.getGlobalPreferences" );
        this.globalPreferences = interfaceViewer.getGlobalPreferences();
    }

    /**
     * Sets a global preference in the in-memory copy of the global
     * preferences, but not on the server.
     * @param szKey - name of global preference.
     * @param szPreference - value of global preference.
     */
    private void setGlobalProperty( String szKey, String szPreference )
    {
        synchronized ( this.globalLock )
        {
            this.globalPreferences.setProperty( szKey, szPreference );
        }
    }

    /**
     * Removes a preference from the in-memory copy of the
     * global preferences applicable to the current session.
     * Does not remove the value on the server.
     * @param szKey - name of global property.
     */
    private boolean removeGlobalProperty( String szKey )
    {
        // Removes the key only from memory and reports whether it was present. removeMacro and
        // removeMacroGroup then send a null to delete it on the server.
        boolean fRemoved = false;
        synchronized ( this.globalLock )
        {
            if ( this.globalPreferences.containsKey( szKey ) )
            {
                Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo removeGlobalProperty szKey=" + szKey );
                this.globalPreferences.remove( szKey );
                fRemoved = true;
            }
            else
            {
                Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo removeGlobalProperty m_propGlobal does not contain szKey=" + szKey );
            }
        }
        return fRemoved;
    }

    /**
     * Sets a single global preference on the server in a background thread.
     * A null value deletes the preference.
     */
    private void setGlobalPreference( final String szKey, final String szPreference )
    {
        // A null value deletes the key on the server. This runs on its own thread, so the delete
        // can finish after the caller returns.
        new Thread( new Runnable()
        {

            public void run()
            {
                synchronized ( globalLock )
                {
                    if ( szPreference == null )
                    {
                        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo m_interfaceViewer.setGlobalPreference szKey=" + szKey + " szPreference==null, deleting object from database" );
                    }
                    else
                    {
                        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo m_interfaceViewer.setGlobalPreference szKey=" + szKey + " szPreference=" + szPreference );
                    }
                    interfaceViewer.setGlobalPreference( szKey, szPreference );
                    globalPreferences.notifyAll();
                }
            }
        } ).start();
    }

    /**
     * Retrieves a string property from the local in-memory copy of the
     * global preferences retrieved from the server when this
     * instance of ApplianceSessionInfo was constructed.
     * @param szKey - name of global property.
     */
    private String getGlobalProperty( String szKey )
    {
        // The initial "" is always overwritten. A missing key returns null.
        String szGlobalPreference = "";
        synchronized ( this.globalLock )
        {
            szGlobalPreference = this.globalPreferences.getProperty( szKey );
        }
        return szGlobalPreference;
    }

    /**
     * Retrieves only the global and user preferences.
     * @param interfaceViewer Viewer object, in whose context the session data
     * is persisted.
     */
    public ApplianceSessionInfo( InterfaceViewer3 interfaceViewer )
    {
        // This constructor sets no device and no appliance type. The user device set stays null,
        // so device-level getters and setters need one of the other constructors.
        this.globalPreferences = null;
        this.userDevicePreferences = null;
        this.userPreferences = null;
        this.globalLock = new Object();
        this.userLock = new Object();
        this.userDeviceLock = new Object();

        this.interfaceViewer = interfaceViewer;
        this.deviceId = "";
        this.getGlobalPreferences();
        this.getUserPreferences();
    }

    /**
     * Each property set is cloned, so later key changes on either instance do not affect the
     * other. The video parameters object is shared, so adjusting it on one instance changes both.
     */
    public ApplianceSessionInfo( ApplianceSessionInfo appSessionInfo )
    {
        this.globalPreferences = null;
        this.userDevicePreferences = null;
        this.userPreferences = null;
        this.globalLock = new Object();
        this.userLock = new Object();
        this.userDeviceLock = new Object();
        this.applianceType = 0;

        this.interfaceViewer = appSessionInfo.interfaceViewer;
        this.deviceId = appSessionInfo.deviceId;
        this.applianceType = appSessionInfo.applianceType;

        if ( this.globalPreferences != null )
        {
            this.globalPreferences.clear();
        }
        this.globalPreferences = ( Properties )appSessionInfo.globalPreferences.clone();
        if ( this.userDevicePreferences != null )
        {
            this.userDevicePreferences.clear();
        }
        this.userDevicePreferences = ( Properties )appSessionInfo.userDevicePreferences.clone();
        if ( this.userPreferences != null )
        {
            this.userPreferences.clear();
        }
        this.userPreferences = ( Properties )appSessionInfo.userPreferences.clone();
        this.videoParameters = appSessionInfo.videoParameters;
    }

    /**
     * Empties the in-memory sets only; nothing is sent to the server. A background send still
     * holding one of these sets will see it empty.
     */
    public void terminate()
    {
        this.globalPreferences.clear();
        this.userDevicePreferences.clear();
        this.userPreferences.clear();
    }

    /**
     * Writes all preferences to the global, user and device
     * preferences on the app server.
     */
    void setAll()
            throws ExceptionRequestFailed
    {
        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo.setAll enter" );
        // The global set is sent before the device set is updated. The manual video adjustments
        // are folded into the device set just before that set is sent.
        this.setGlobalPreferences( this.globalPreferences );
        // Set current video parameters
        setUserDeviceProperty( "ManualVideoAdjustments", videoParameters.getStorageString() );
        this.setUserDevicePreferences( this.userDevicePreferences );
        this.setUserPreferences( this.userPreferences );
        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo.setAll exit" );
    }

    /**
     * Merges the preferences of another instance into this one and sends
     * the changed values to the server.
     * @param appSessionInfo - instance whose preferences are merged.
     */
    void setAll( ApplianceSessionInfo appSessionInfo )
            throws ExceptionRequestFailed
    {
        // Only keys present in the other instance are added or changed. Keys present here and
        // missing there are kept. Values are compared case-insensitively, so "True" over "true"
        // counts as unchanged and is neither copied nor sent.
        Enumeration enumProperties;
        String szIndex;

        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo.setAll enter" );

        // Group settings
        synchronized ( this.globalLock )
        {
            if ( this.globalPreferences == null )
            {
                // When this set is null, the other instance's set object is adopted, not copied,
                // and then sent whole. From then on both instances share that set.
                this.globalPreferences = appSessionInfo.globalPreferences;
                this.setGlobalPreferences( this.globalPreferences );
            }
            else
            {
                Properties diffProperties = new Properties();
                enumProperties = appSessionInfo.globalPreferences.keys();
                // Synchronize hash tables for the current instance of the class
                while ( enumProperties.hasMoreElements() )
                {
                    szIndex = ( String )enumProperties.nextElement();
                    String szOldProperty = this.globalPreferences.getProperty( szIndex );
                    String szNewProperty = appSessionInfo.globalPreferences.getProperty( szIndex );
                    if ( szOldProperty == null || ! szOldProperty.equalsIgnoreCase( szNewProperty ) )

                    {
                        this.globalPreferences.setProperty( szIndex, szNewProperty );
                        diffProperties.setProperty( szIndex, szNewProperty );
                    }
                }
                // Only the changed keys are sent. For example, if 2 of 40 keys differ, the server
                // receives a set of 2.
                if ( diffProperties.size() > 0 )
                {
                    this.setGlobalPreferences( diffProperties );
                }
            }
        }

        // User settings
        synchronized ( this.userLock )
        {
            if ( this.userPreferences == null )
            {
                this.userPreferences = appSessionInfo.userPreferences;
                this.setUserPreferences( this.userPreferences );
            }
            else
            {
                Properties diffProperties = new Properties();
                enumProperties = appSessionInfo.userPreferences.keys();
                // Synchronize hash tables for the current instance of the class
                while ( enumProperties.hasMoreElements() )
                {
                    szIndex = ( String )enumProperties.nextElement();
                    String szOldProperty = this.userPreferences.getProperty( szIndex );
                    String szNewProperty = appSessionInfo.userPreferences.getProperty( szIndex );
                    if ( szOldProperty == null || ! szOldProperty.equalsIgnoreCase( szNewProperty ) )

                    {
                        this.userPreferences.setProperty( szIndex, szNewProperty );
                        diffProperties.setProperty( szIndex, szNewProperty );
                    }
                }
                if ( diffProperties.size() > 0 )
                {
                    this.setUserPreferences( diffProperties );
                }
            }
        }
        // User device settings
        synchronized ( this.userDeviceLock )
        {
            if ( this.userDevicePreferences == null )
            {
                this.userDevicePreferences = appSessionInfo.userDevicePreferences;
                this.setUserDevicePreferences( this.userDevicePreferences );
            }
            else
            {
                Properties diffProperties = new Properties();
                enumProperties = appSessionInfo.userDevicePreferences.keys();
                // Synchronize hash tables for the current instance of the class
                while ( enumProperties.hasMoreElements() )
                {
                    szIndex = ( String )enumProperties.nextElement();
                    String szOldProperty = this.userDevicePreferences.getProperty( szIndex );
                    String szNewProperty = appSessionInfo.userDevicePreferences.getProperty( szIndex );
                    if ( szOldProperty == null || ! szOldProperty.equalsIgnoreCase( szNewProperty ) )

                    {
                        this.userDevicePreferences.setProperty( szIndex, szNewProperty );
                        diffProperties.setProperty( szIndex, szNewProperty );
                    }
                }
                if ( diffProperties.size() > 0 )
                {
                    this.setUserDevicePreferences( diffProperties );
                }
            }
        }
    }

    /**
     * Returns the byte value of the user device property szProperty, or
     * default_value if the property is missing or not a byte.
     */
    private byte getUserDeviceValue( String szProperty, byte default_value )
    {
        // Byte.valueOf on null or on a number outside -128..127 throws. For example, "300" yields
        // default_value.
        byte nValue;
        try
        {
            nValue = Byte.valueOf( getUserDeviceProperty( szProperty ) ).byteValue();
        }
        catch ( Exception ex )
        {
            nValue = default_value;
        }
        return nValue;
    }

    /**
     * Returns the integer value of the user device property szProperty, or
     * default_value if the property is missing or not an integer.
     */
    private int getUserDeviceValue( String szProperty, int default_value )
    {
        int nValue;
        try
        {
            // Integer.valueOf(null) throws NumberFormatException, so a missing key falls back to
            // default_value, as does text such as "1.5".
            nValue = Integer.valueOf( getUserDeviceProperty( szProperty ) ).intValue();
        }
        catch ( Exception ex )
        {
            nValue = default_value;
        }
        return nValue;
    }

    /**
     * Returns the short value of the user device property szProperty, or
     * default_value if the property is missing or not a short.
     */
    private short getUserDeviceValue( String szProperty, short default_value )
    {
        short nValue;
        try
        {
            nValue = Short.valueOf( getUserDeviceProperty( szProperty ) ).shortValue();
        }
        catch ( Exception ex )
        {
            nValue = default_value;
        }
        return nValue;
    }

    /**
     * Returns the double value of the user device property szProperty, or
     * default_value if the property is missing or not a double.
     */
    private double getUserDeviceValue( String szProperty, double default_value )
    {
        double dValue;
        try
        {
            // Double.valueOf(null) throws NullPointerException rather than NumberFormatException.
            // Catching Exception covers both.
            dValue = Double.valueOf( getUserDeviceProperty( szProperty ) ).doubleValue();
        }
        catch ( Exception ex )
        {
            dValue = default_value;
        }
        return dValue;
    }

    /**
     * Returns the string value of the user device property szProperty, or
     * default_value if the property is missing.
     */
    private String getUserDeviceValue( String szProperty, String default_value )
    {
        String szValue;
        try
        {
            // An empty stored string is returned as is. Only a missing key gives default_value.
            szValue = getUserDeviceProperty( szProperty );
            if ( szValue == null )
            {
                szValue = default_value;
            }
        }
        catch ( Exception ex )
        {
            szValue = default_value;
        }
        return szValue;
    }

    /**
     * Returns the integer value of the user property szProperty, or
     * default_value if the property is missing or not an integer.
     */
    private int getUserValue( String szProperty, int default_value )
    {
        int nValue;
        try
        {
            nValue = Integer.valueOf( getUserProperty( szProperty ) ).intValue();
        }
        catch ( Exception ex )
        {
            nValue = default_value;
        }

        return nValue;
    }

    /**
     * Returns the string value of the user property szProperty, or
     * default_value if the property is missing.
     */
    private String getUserValue( String szProperty, String default_value )
    {
        String szValue;
        try
        {
            szValue = getUserProperty( szProperty );
            if ( szValue == null )
            {
                szValue = default_value;
            }

        }
        catch ( Exception ex )
        {
            szValue = default_value;
        }
        return szValue;
    }

    /**
     * Returns the integer value of the global property szProperty, or
     * default_value if the property is missing or not an integer.
     */
    private int getGlobalValue( String szProperty, int default_value )
    {
        // The default is assigned before parsing, so a missing or malformed value leaves it
        // unchanged.
        int nValue = default_value;

        try
        {
            nValue = Integer.valueOf( this.getGlobalProperty( szProperty ) ).intValue();
        }
        catch ( Exception ex )
        {
            // tolerate parsing exception, keep the default value
        }

        return nValue;
    }

    /**
     * Returns the string value of the global property szProperty, or
     * default_value if the property is missing.
     */
    private String getGlobalValue( String szProperty, String default_value )
    {
        String szValue = default_value;

        try
        {
            szValue = getGlobalProperty( szProperty );
            if ( szValue == null )
            {
                szValue = default_value;
            }

        }
        catch ( Exception ex )
        {
            szValue = default_value;
        }

        return szValue;
    }

    /**
     * Determines whether the standard macros were previously
     * saved. If they were previously saved, default data will not be written.
     */
    final boolean wereMacrosPreviouslySaved()
    {
        // Only the exact integer 1 counts as saved. A missing key, "0" or non-numeric text all
        // mean the macros are written again.
        int nValue = this.getGlobalValue( "MacrosPreviouslySaved", 0 );
        Trace.logInfo( "VideoViewerTrace", "wereMacrosPreviouslySaved value=" + nValue );
        return ( nValue == 1 );
    }

    /**
     * Sets whether macros were previously saved.
     */
    final void setMacrosPreviouslySaved( boolean fSaved )
    {
        // Stored in memory only. The constructor's setGlobalPreferences call carries it to the
        // server.
        this.setGlobalProperty( "MacrosPreviouslySaved", Integer.toString( fSaved ? 1 : 0 ) );
    }

    /**
     * Determines whether the major functions were previously
     * saved. If they were previously saved, default data will not be written.
     */
    final boolean wereFunctionsPreviouslySaved()
    {
        // This flag is per user, unlike the macros flag, which is global.
        int nValue = this.getUserValue( "FunctionsPreviouslySaved", 0 );
        return ( nValue == 1 );
    }

    /**
     * Determines whether the 3.1 major functions were previously
     * saved. If they were previously saved, default data will not be written.
     */
    final boolean were31FunctionsPreviouslySaved()
    {
        int nValue = this.getUserValue( "3_1_FunctionsPreviouslySaved", 0 );
        return ( nValue == 1 );
    }

    /**
     * Sets whether the functions were previously saved for this user.
     */
    final void setFunctionsPreviouslySaved( boolean fSaved )
    {
        this.setUserProperty( "FunctionsPreviouslySaved", Integer.toString( fSaved ? 1 : 0 ) );
    }

    /**
     * Sets whether the 3.1 functions were previously saved for this user.
     */
    final void set31FunctionsPreviouslySaved( boolean fSaved )
    {
        this.setUserProperty( "3_1_FunctionsPreviouslySaved", Integer.toString( fSaved ? 1 : 0 ) );
    }

    /**
     * Gets the channel associated with the device upon last connect.
     */
    final byte getKvmChannel()
    {
        // A missing or unparsable channel reads as 0.
        return getUserDeviceValue( "KvmChannel", (byte)0x00 );
    }

    /**
     * Sets the channel associated with the current device.
     */
    void setKvmChannel( byte bChannel )
    {
        setUserDeviceProperty( "KvmChannel", Byte.toString( bChannel ) );
    }

    /**
     * Gets the second level channel associated with the device upon last connect.
     */
    final byte getCascadeChannel1()
    {
        return getUserDeviceValue( "Cascade1", (byte)0x00 );
    }

    /**
     * Sets the second level channel associated with the current device.
     */
    void setCascadeChannel1( byte bChannel )
    {
        setUserDeviceProperty( "Cascade1", Byte.toString( bChannel ) );
    }

    /**
     * Gets the individual appliance port number associated with the device upon last connect.
     */
    final byte getAppliancePort()
    {
        return getUserDeviceValue( "AppliancePort", (byte)0x00 );
    }

    /**
     * Sets the individual appliance port number associated with the current device.
     */
    void setAppliancePort( byte bChannel )
    {
        setUserDeviceProperty( "AppliancePort", Byte.toString( bChannel ) );
    }

    /**
     * Gets the local cursor type upon last connect.
     */
    final int getLocalCursorType()
    {
        // A missing or unparsable cursor type reads as 2.
        return getUserDeviceValue( "LocalCursorType", 2 );
    }

    /**
     * Sets the local cursor type associated with the current device.
     */
    void setLocalCursorType( int nCursorType )
    {
        setUserDeviceProperty( "LocalCursorType", Integer.toString( nCursorType ) );
    }

    /**
     * Gets the key that terminates single cursor mode
     */
    final KeyStroke getSingleCursorTerminateKey()
            throws ExceptionRequestFailed
    {
        // Stored as an integer scan code and converted back to a KeyStroke. The default scan code
        // is 0x79.
        int nValue = getUserValue( "SingleCursorTerminateKey", 0x79 );
        return KeyStroke.getStandardSelectionKeyStrokeFromScanCode( nValue );
    }

    /**
     * Sets the key that terminates single cursor mode
     */
    void setSingleCursorTerminateKey( KeyStroke keySingleCursorTerminate )
    {
        int nValue = KeyStroke.getScanCodeForStandardSelectionKeyStroke( keySingleCursorTerminate );
        // Stored as a decimal string of the scan code, matching the integer parse in the getter.
        setUserProperty( "SingleCursorTerminateKey", "" + nValue );
    }

    /**
     * Gets the delay before the toolbar automatically hides when the mouse moves away
     * from the toolbar.
     */
    final int getToolbarHideDelay()
    {
        int nValue = getUserValue( "ToolbarHideDelay", 3 );
        return nValue;
    }

    /**
     * Sets the toolbar hide delay.
     */
    void setToolbarHideDelay( int nToolbarHideDelay )
    {
        setUserProperty( "ToolbarHideDelay", "" + nToolbarHideDelay );
    }

    /**
     * Gets the locking of toolbar when single cursor mode entered in full screen mode.
     */
    final boolean isLockToolbarSingleCursorFullScreen()
    {
        // Missing means locked, because the default is 1.
        int nValue = getUserValue( "LockToolbarSingleCursorFullScreen", 1 ); // locked by default
        return ( nValue == 1 );
    }

    /**
     * Sets the locking of toolbar when single cursor mode entered in full screen mode.
     */
    void setLockToolbarSingleCursorFullScreen( boolean fLock )
    {
        setUserProperty( "LockToolbarSingleCursorFullScreen", "" + ( fLock ? "1" : "0" ) );
    }

    /**
     * Gets the don't show this dialog again for entering single cursor in full screen mode.
     */
    final boolean isDontShowDlgSingleCursorFullScreen()
    {
        int nValue = getUserValue( "DontShowDlgSingleCursorFullScreen", 0 );
        return ( nValue == 1 );
    }

    /**
     * Sets the don't show this dialog again for entering single cursor in full screen mode.
     */
    void setDontShowDlgSingleCursorFullScreen( boolean fDontShowAgain )
    {
        setUserProperty( "DontShowDlgSingleCursorFullScreen", "" + ( fDontShowAgain ? "1" : "0" ) );
    }

    /**
     * Gets the menu activation key
     */
    final KeyStroke getMenuActivationKey()
            throws ExceptionRequestFailed
    {
        // Stored as an integer scan code. The default scan code is 0x2C.
        int nValue = getUserValue( "MenuActivationKey", 0x2C );
        return KeyStroke.getStandardSelectionKeyStrokeFromScanCode( nValue );
    }

    /**
     * Sets the menu activation key
     */
    void setMenuActivationKey( KeyStroke keyMenuActivation )
    {
        int nValue = KeyStroke.getScanCodeForStandardSelectionKeyStroke( keyMenuActivation );
        setUserProperty( "MenuActivationKey", "" + nValue );
    }

    /**
     * Gets an array of toolbar functions
     */
    final MajorFunction[] getMajorFunctions( boolean bIsOnToolbar )
    {
        synchronized ( this.userLock )
        {
            Vector vecMajorFunctions = new Vector();
            Enumeration enumProperties = this.userPreferences.keys();
            while ( enumProperties.hasMoreElements() )
            {
                String szKey = ( String )enumProperties.nextElement();
                // User keys with the FUNCTION_ prefix are functions. Other prefixes in the same
                // set, such as MACRO_ and GROUP_, are skipped.
                if ( szKey.startsWith( "FUNCTION_" ) )
                {
                    // This parses each function from its stored string. Result order follows
                    // Hashtable key order, not toolbar position.
                    MajorFunction majorFunction = new MajorFunction( szKey, this.userPreferences.getProperty( szKey ) );
                    // For appliance type 6, also pass the stored string as the Nautilus OBWI string.
                    if ( this.applianceType == 6 )
                    {
                        // For appliance type 6 the same stored string is also given to
                        // setNautilusObwi.
                        majorFunction.setNautilusObwi( this.userPreferences.getProperty( szKey ) );
                    }
                    if ( bIsOnToolbar )
                    {
                        // if on toolbar only, filter non-toolbar functions
                        if ( majorFunction.isOnToolbar() ) vecMajorFunctions.add( majorFunction );
                    }
                    else
                    {
                        // save all functions
                        vecMajorFunctions.add( majorFunction );
                    }
                }
            }
            // Copy result to an array
            MajorFunction mmajorfunctions[] = new MajorFunction[vecMajorFunctions.size()];
            vecMajorFunctions.toArray( mmajorfunctions );
            return mmajorfunctions;
        }
    }

    /**
     * Set only the toolbar functions
     */
    void setToolbarMajorFunctions( MajorFunction[] majorFunctions )
            throws ExceptionRequestFailed

    {
        // Throws NullPointerException for a null array. An empty array stores nothing.
        int nSize = majorFunctions.length;
        for ( int pos = 0;pos < nSize;pos++ )
        {
            setToolbarMajorFunction( majorFunctions[pos] );
        }
    }

    /**
     * Stores a major function in the user properties.
     */
    void setToolbarMajorFunction( MajorFunction majorFunction )
            throws ExceptionRequestFailed
    {
        // The function ID is the key, so storing a function with an existing ID replaces it rather
        // than adding a duplicate.
        setUserProperty( majorFunction.getID(), majorFunction.getStorageString() );

    }

    /**
     * Gets the linear overall mouse adjustment factor in X, used for mouse synchronization based on
     * mouse scaling types Fixed, Relative, Custom and None.
     */
    final double getMouseXGain()
    {
        // A missing or unparsable gain reads as 1.0.
        double dbMouseXGain = getUserDeviceValue( "MouseXGain", 1.0 );
        return dbMouseXGain;
    }

    /**
     * Sets the linear overall mouse adjustment factor in X, used for mouse synchronization based on
     * mouse scaling types Fixed, Relative, Custom and None.
     */
    void setMouseXGain( double dbMouseXGain )
    {
        setUserDeviceProperty( "MouseXGain", Double.toString( dbMouseXGain ) );
    }

    /**
     * Gets the linear overall mouse adjustment factor in Y, used for mouse synchronization based on
     * mouse scaling types Fixed, Relative, Custom and None.
     */
    final double getMouseYGain()
    {
        double dbMouseYGain = getUserDeviceValue( "MouseYGain", 1.0 );
        return dbMouseYGain;
    }

    /**
     * Sets the linear overall mouse adjustment factor in Y, used for mouse synchronization based on
     * mouse scaling types Fixed, Relative, Custom and None.
     */
    void setMouseYGain( double dbMouseXGain )
    {
        setUserDeviceProperty( "MouseYGain", Double.toString( dbMouseXGain ) );
    }

    /**
     * Gets the custom mouse adjustment factor in X.
     */
    final double getMouseCustomXGain()
    {
        double dbMouseCustomXGain = getUserDeviceValue( "MouseCustomXGain", 1.0 );
        return dbMouseCustomXGain;
    }

    /**
     * Sets the custom mouse adjustment factor in X.
     */
    void setMouseCustomXGain( double dbMouseCustomXGain )
    {
        setUserDeviceProperty( "MouseCustomXGain", Double.toString( dbMouseCustomXGain ) );
    }

    /**
     * Gets the custom mouse adjustment factor in Y.
     */
    final double getMouseCustomYGain()
    {
        double dfMouseCustomYGain = getUserDeviceValue( "MouseCustomYGain", 1.0 );
        return dfMouseCustomYGain;
    }

    /**
     * Sets the custom mouse adjustment factor in Y.
     */
    void setMouseCustomYGain( double dfMouseCustomYGain )
    {
        setUserDeviceProperty( "MouseCustomYGain", Double.toString( dfMouseCustomYGain ) );
    }

    /**
     * Gets the scaling type Fixed, Relative, Custom or None currently used.
     */
    final int getMouseScaleType()
    {
        int nMouseScaleType = getUserDeviceValue( "MouseScaleType", 0 );
        return nMouseScaleType;
    }

    /**
     * Sets the scaling type Fixed, Relative, Custom or None currently used.
     */
    void setMouseScaleType( int nMouseScaleType )
    {
        setUserDeviceProperty( "MouseScaleType", Integer.toString( nMouseScaleType ) );

    }

    /**
     * Gets the current numeric video mode.
     */
    final short getVideoMode()
    {
        short nVideoMode = getUserDeviceValue( "VideoMode", (short)0 );
        return nVideoMode;
    }

    /**
     * Sets the current numeric video mode.
     */
    void setVideoMode( short sMode )
    {
        setUserDeviceProperty( "VideoMode", Short.toString( sMode ) );
    }

    /**
     * Gets the horizontal resolution of the video parameters.
     */
    final short getVideoWidth()
    {
        // The cast keeps the low 16 bits, so resolutions above 32767 would wrap to negative
        // values.
        short sVideoWidth = (short)videoParameters.getHorzResolution();
        return sVideoWidth;
    }

    /**
     * Sets the horizontal resolution of the video parameters.
     */
    void setVideoWidth( short sVideoWidth )
    {
        videoParameters.setHorzResolution( sVideoWidth );
    }

    /**
     * Gets the vertical resolution of the video parameters.
     */
    final short getVideoHeight()
    {
        short sVideoHeight = (short)videoParameters.getVertResolution();
        return sVideoHeight;
    }

    /**
     * Sets the vertical resolution of the video parameters.
     */
    void setVideoHeight( short sVideoHeight )
    {
        videoParameters.setVertResolution( sVideoHeight );
    }

    /**
     * Gets the stored paned width.
     */
    final short getPanedWidth()
    {
        // Reads the same VideoWidth key the constructor used to seed the horizontal resolution.
        // Later changes here do not update videoParameters.
        short sPanedWidth = getUserDeviceValue( "VideoWidth", (short)1024 );
        return sPanedWidth;
    }

    /**
     * Sets the paned width locally.
     */
    void setPanedWidth( short sPanedWidth )
    {
        setPanedWidth( sPanedWidth, false );
    }

    /**
     * Sets the horizontal pixel width of the image capture.
     * @param bPersist boolean true to persist to server, false to set locally
     */
    void setPanedWidth( short sPanedWidth, boolean bPersist )
    {
        Trace.logInfo( "VideoViewerTrace", "setPanedHeight:setPanedWidth=" + sPanedWidth );
        setUserDeviceProperty( "VideoWidth", Short.toString( sPanedWidth ) );
        // With bPersist set, the value is stored locally and also sent alone on a background
        // thread, without waiting for a full device send.
        if ( bPersist ) setUserDevicePreference( "VideoWidth", Short.toString( sPanedWidth ) );
    }

    /**
     * Gets the stored paned height.
     */
    final short getPanedHeight()
    {
        // Reads the same VideoHeight key the constructor used to seed the vertical resolution.
        short sPanedHeight = getUserDeviceValue( "VideoHeight", (short)768 );
        return sPanedHeight;
    }

    /**
     * Sets the paned height locally.
     */
    void setPanedHeight( short sPanedHeight )
    {
        setPanedHeight( sPanedHeight, false );
    }

    /**
     * Sets the vertical pixel height of the image capture.
     * @param bPersist boolean true to persist to server, false to set locally
     */
    void setPanedHeight( short sPanedHeight, boolean bPersist )
    {
        Trace.logInfo( "VideoViewerTrace", "setPanedHeight:sPanedHeight=" + sPanedHeight );
        setUserDeviceProperty( "VideoHeight", Short.toString( sPanedHeight ) );
        // With bPersist set, the value is sent alone on a background thread in addition to the
        // local store.
        if ( bPersist ) setUserDevicePreference( "VideoHeight", Short.toString( sPanedHeight ) );
    }

    /**
    * Gets the decimation factor for performance.
    */
    final int getDecimationFactor()
    {
        // A missing or unparsable factor reads as 1.
        return getUserDeviceValue( "DecimationFactor", 1 );
    }

    /**
    * Sets the decimation factor for performance.
    */
    void setDecimationFactor( int nDecimationFactor )
    {
        setDecimationFactor( nDecimationFactor, false );
    }

    /**
     * Sets the decimation factor for performance.
     * @param bPersist boolean true to persist to server, false to set locally
     */
    void setDecimationFactor( int nDecimationFactor, boolean bPersist )
    {
        Trace.logInfo( "VideoViewerTrace", "setDecimationFactor:nDecimationFactor=" + nDecimationFactor );
        setUserDeviceProperty( "DecimationFactor", Integer.toString( nDecimationFactor ) );
        // With bPersist set, the value is also sent alone to the server.
        if ( bPersist ) setUserDevicePreference( "DecimationFactor", Integer.toString( nDecimationFactor ) );
    }

    /**
     * Gets whether the pane has been scaled by using the Full or Auto Scale or Slider menu selection.
     */
    final boolean isPaneScaled()
    {
        return ( getUserDeviceValue( "PaneScaled", 0 ) == 1 );
    }

    /**
     * Sets whether the pane has been scaled by using the Full or Auto Scale or Slider menu selection.
     */
    void setPaneScaled( boolean fPaneScaled )
    {
        setUserDeviceProperty( "PaneScaled", fPaneScaled ? "1" : "0" );
    }

    /**
     * Gets whether the Auto Scale menu item selected or not.
     * Appliance types 1 and 6 default to true, all others to false.
     */
    final boolean isAutoScale()
    {
        boolean fAutoScale;
        // Only the default depends on the appliance type. A stored value wins in every case.
        if ( ( applianceType == 1 ) || ( applianceType == 6 ) )
            fAutoScale = getUserDeviceValue( "AutoScale", "true" ).equalsIgnoreCase( "true" );
        else
            fAutoScale = getUserDeviceValue( "AutoScale", "false" ).equalsIgnoreCase( "true" );
        return fAutoScale;
    }

    /**
     * Sets whether the Auto Scale menu item selected or not.
     */
    void setAutoScale( boolean fAutoScale )
    {
        setUserDeviceProperty( "AutoScale", fAutoScale ? "true" : "false" );
    }

    /**
     * Gets whether the Full Scale menu item selected or not.
     */
    final boolean isFullScale()
    {
        // Any stored text other than "true", ignoring case, reads as false.
        boolean fFullScale = getUserDeviceValue( "FullScale", "false" ).equalsIgnoreCase( "true" );
        return fFullScale;
    }

    /**
     * Sets whether the Full Scale menu item selected or not.
     */
    void setFullScale( boolean fFullScale )
    {
        setUserDeviceProperty( "FullScale", fFullScale ? "true" : "false" );
    }

    /**
     * Gets whether keyboard passthrough non-full screen in effect.
     */
    final boolean isKeyboardPassthroughNonFullScreen()
    {
        return ( getUserDeviceValue( "KeyboardPassthroughMode", 0 ) == 1 );
    }

    /**
     * Sets whether the keyboard passthrough non-full screen in effect.
     */
    void setKeyboardPassthroughNonFullScreen( boolean fKeyboardPassthroughNonFullScreen )
    {
        setUserDeviceProperty( "KeyboardPassthroughMode", fKeyboardPassthroughNonFullScreen ? "1" : "0" );
    }

    /**
     * Gets whether background refresh is in effect.
     */
    final boolean isBackgroundRefresh()
    {
        return ( getUserDeviceValue( "BackgroundRefresh", 0 ) == 1 );
    }

    /**
     * Sets whether background refresh is in effect.
     */
    void setBackgroundRefresh( boolean fBackgroundRefresh )
    {
        setUserDeviceProperty( "BackgroundRefresh", fBackgroundRefresh ? "1" : "0" );
    }

    /**
     * Access to the Pin state
     */
    final boolean isPinPushed()
    {
        return ( getUserDeviceValue( "PushPinState", 0 ) == 1 );
    }

    /**
     * Set the pin state
     */
    void setPinPushed( boolean fPinPushed )
    {
        setUserDeviceProperty( "PushPinState", fPinPushed ? "1" : "0" );
    }

    /**
     * Determines whether the server session will display mouse synchronization/scaling notification.
     */
    final boolean isDontShowMouseSyncNotification()
    {
        return ( getUserDeviceValue( "DontShowMouseSyncNotification", 0 ) == 1 );
    }

    /**
     * Sets whether the server session will display mouse synchronization/scaling notification
     */
    void setDontShowMouseSyncNotification( boolean fDontShowMouseSyncNotification )
    {
        setUserDeviceProperty( "DontShowMouseSyncNotification", fDontShowMouseSyncNotification ? "1" : "0" );
    }

    /**
     * Gets the throttling mode.
     */
    final int getThrottleType()
    {
        return getUserDeviceValue( "ThrottleType", 0 );
    }

    /**
     * Sets the throttling mode.
     */
    void setThrottleType( int nThrottleType )
            throws ExceptionRequestFailed, ExceptionNotSupported
    {
        // Stored in memory only. The declared exceptions are not thrown by this body.
        setUserDeviceProperty( "ThrottleType", Integer.toString( nThrottleType ) );
    }

    /**
     * Gets the maximum output height.
     */
    final short getMaxOutputHeight()
    {
        short sMaxOutputHeight = getUserDeviceValue( "MaxOutputHeight", (short)768 );
        return sMaxOutputHeight;
    }

    /**
     * Sets the maximum output height locally.
     */
    void setMaxOutputHeight( short sMaxOutputHeight )
            throws ExceptionRequestFailed, ExceptionNotSupported
    {
        setUserDeviceProperty( "MaxOutputHeight", Short.toString( sMaxOutputHeight ) );
    }

    /**
     * Sets the maximum output height.
     * @param bPersist boolean true to persist to server, false to set locally
     */
    void setMaxOutputHeight( short sMaxOutputHeight, boolean bPersist )
            throws ExceptionRequestFailed, ExceptionNotSupported
    {
        setUserDeviceProperty( "MaxOutputHeight", Short.toString( sMaxOutputHeight ) );
        // With bPersist set, the value is also sent alone to the server.
        if ( bPersist ) setUserDevicePreference( "MaxOutputHeight", Short.toString( sMaxOutputHeight ) );
    }

    /**
     * Gets the maximum output width.
     */
    final short getMaxOutputWidth()
    {
        short sMaxOutputWidth = getUserDeviceValue( "MaxOutputWidth", (short)1024 );

        return sMaxOutputWidth;
    }

    /**
     * Sets the maximum output width locally.
     */
    void setMaxOutputWidth( short sMaxOutputWidth )
            throws ExceptionRequestFailed, ExceptionNotSupported
    {
        setUserDeviceProperty( "MaxOutputWidth", Short.toString( sMaxOutputWidth ) );
    }

    /**
     * Sets the maximum output width.
     * @param bPersist boolean true to persist to server, false to set locally
     */

    void setMaxOutputWidth( short sMaxOutputWidth, boolean bPersist )
            throws ExceptionRequestFailed, ExceptionNotSupported
    {
        setUserDeviceProperty( "MaxOutputWidth", Short.toString( sMaxOutputWidth ) );
        // With bPersist set, the value is also sent alone to the server.
        if ( bPersist ) setUserDevicePreference( "MaxOutputWidth", Short.toString( sMaxOutputWidth ) );
    }

    /**
     * Gets the time to remain on each server in Thumbnail View.
     */
    final int getThumbnailViewTimePerServer()
    {
        int nTime = getUserValue( "ViewTimePerServer", 10 );
        return nTime;
    }

    /**
     * Sets the time to remain on each server in Thumbnail View.
     */
    void setThumbnailViewTimePerServer( int nTime )
    {
        setUserProperty( "ViewTimePerServer", Integer.toString( nTime ) );
        // Thumbnail timing is written both locally and to the server at once, so it persists
        // without a full send.
        setUserPreference( "ViewTimePerServer", Integer.toString( nTime ) );
    }

    /**
     * Gets the time delay before moving to a new server in Thumbnail View.
     */
    final int getThumbnailTimeBetweenServers()
    {
        int nTime = getUserValue( "TimeBetweenServers", 30 );
        return nTime;
    }

    /**
     * Sets the time delay before moving to a new server in Thumbnail View.
     */
    void setThumbnailTimeBetweenServers( int nTime )
            throws ExceptionRequestFailed
    {
        setUserProperty( "TimeBetweenServers", Integer.toString( nTime ) );
        // Written both locally and to the server at once.
        setUserPreference( "TimeBetweenServers", Integer.toString( nTime ) );
    }

    /**
     * Determines whether the color depth was saved.
     */
    final boolean wasColorDepthSaved()
    {
        return ( getUserDeviceValue( "ColorDepthSaved", 0 ) == 1 );
    }

    /**
     * Sets whether the color depth was saved.
     */
    void setColorDepthSaved( boolean fColorDepthSaved )
    {
        setUserDeviceProperty( "ColorDepthSaved", fColorDepthSaved ? "1" : "0" );
    }

    /**
     * Gets the stored color depth.
     */
    final byte getColorDepth()
    {
        // A missing or unparsable depth reads as 9.
        return getUserDeviceValue( "DvcColorDepth", (byte)9 );
    }

    /**
     * Sets the stored color depth.
     */
    void setColorDepth( byte bColorDepth )
    {
        setUserDeviceProperty( "DvcColorDepth", Byte.toString( bColorDepth ) );
    }

    /**
     * Determines whether the video parameters were saved.
     */
    final boolean wereVideoParametersSaved()
    {
        return ( getUserDeviceValue( "VideoParametersSaved", 0 ) == 1 );
    }

    /**
     * Sets whether the video parameters were saved; when true, also stores
     * the current video parameters.
     */
    void setVideoParametersSaved( boolean fVideoParametersSaved )
    {
        // The current adjustments are stored before the flag, so a later send never carries the
        // flag set to 1 without the matching adjustment string. Clearing the flag leaves the last
        // stored adjustments in place.
        if ( fVideoParametersSaved )
            setUserDeviceProperty( "ManualVideoAdjustments", videoParameters.getStorageString() );
        setUserDeviceProperty( "VideoParametersSaved", fVideoParametersSaved ? "1" : "0" );
    }

    /**
     * Gets brightness of the image display.
     */
    final short getBrightness()
    {
        short sBrightness = (short)videoParameters.getBrightness();
        return sBrightness;
    }

    /**
     * Sets brightness of the image display.
     */
    void setBrightness( short sBrightness )
    {
        // Changes only the shared parameters object. The value reaches the preferences when setAll
        // or setVideoParametersSaved(true) stores the adjustment string.
        videoParameters.setBrightness( sBrightness );
    }

    /**
     * Gets contrast of the image display.
     */
    final short getContrast()
    {
        short sContrast = (short)videoParameters.getContrast();
        return sContrast;
    }

    /**
     * Sets contrast of the image display.
     */
    void setContrast( short sContrast )
    {
        videoParameters.setContrast( sContrast );
    }

    /**
     * Gets the horizontal capture position of the image capture.
     */
    final short getCaptureHorzPosition()
    {
        short sCaptureHorzPosition = (short)videoParameters.getCaptureHorzPosition();
        return sCaptureHorzPosition;
    }

    /**
     * Sets the horizontal capture position of the image capture.
     */
    void setCaptureHorzPosition( short sCaptureHorzPosition )
    {
        videoParameters.setCaptureHorzPosition( sCaptureHorzPosition );
    }

    /**
     * Gets the vertical capture position of the image capture.
     */
    final short getCaptureVertPosition()
    {
        short sCaptureVertPosition = (short)videoParameters.getCaptureVertPosition();
        return sCaptureVertPosition;
    }

    /**
     * Sets the vertical capture position of the image capture.
     */
    void setCaptureVertPosition( short sCaptureVertPosition )
    {
        videoParameters.setCaptureVertPosition( sCaptureVertPosition );
    }

    /**
     * Gets the horizontal width of the image capture.
     */
    final short getCaptureWidth()
    {
        short sCaptureWidth = (short)videoParameters.getCaptureWidth();
        return sCaptureWidth;
    }

    /**
     * Sets the horizontal width of the image capture.
     */
    void setCaptureWidth( short sCaptureWidth )
    {
        videoParameters.setCaptureWidth( sCaptureWidth );
    }

    /**
     * Gets the pixel fine adjust.
     */
    final short getPixelFineAdjust()
    {
        short sPixelFineAdjust = (short)videoParameters.getPixelFineAdjust();
        return sPixelFineAdjust;
    }

    /**
     * Sets the pixel fine adjust.
     */
    void setPixelFineAdjust( short sPixelFineAdjust )
    {
        videoParameters.setPixelFineAdjust( sPixelFineAdjust );
    }

    /**
     * Gets the pixel noise threshold.
     */
    final short getNoiseThreshold()
    {
        short sGreenNoiseThreshold = (short)videoParameters.getNoiseThreshold();
        return sGreenNoiseThreshold;
    }

    /**
     * Sets the pixel noise threshold.
     */
    void setNoiseThreshold( short sGreenNoiseThreshold )
    {
        videoParameters.setNoiseThreshold( sGreenNoiseThreshold );
    }

    /**
     * Gets the pixel priority threshold.
     */
    final short getPriorityPixelThreshold()
    {
        short sPriorityPixelThreshold = (short)videoParameters.getPriorityThreshold();
        return sPriorityPixelThreshold;
    }

    void setPriorityPixelThreshold( short sPriorityPixelThreshold )
    {
        videoParameters.setPriorityThreshold( sPriorityPixelThreshold );
    }

    /**
     * Gets the currently selected macro group. The selection stored in the
     * user device preferences is used if present, otherwise the global default.
     */
    final KeyboardMacroGroup getSelectedMacroGroup()
    {
        KeyboardMacroGroup defaultMacroGroup = null;
        // The selection is stored without its GROUP_ prefix, and the prefix is added back before
        // the lookup.
        String szID = getUserDeviceValue( "DEFAULTMACROGROUP", "" );
        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo.getSelectedMacroGroup from UserDevice szID=" + szID );
        if ( szID != null && szID.length() > 0 )
        {
            // Construct key to global database
            if ( szID.indexOf( "GROUP_" ) < 0 ) szID = "GROUP_" + szID;
            // Retrieve string from appropriate database
            String szValue = getGlobalValue( szID, "" );
            // The global set is searched first, then the user set, so a global group shadows a
            // user group with the same key.
            if ( szValue == null || szValue.length() == 0 )
            {
                szValue = getUserValue( szID, "" );
            }

            if ( szValue != null && szValue.length() > 0 )
            {
                // Return group if it exists in one of the databases
                try
                {
                    defaultMacroGroup = new KeyboardMacroGroup( szID, szValue, true );
                }
                catch ( ExceptionRequestFailed ex )
                {
                    Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
                }
                return defaultMacroGroup;
            }
            // When a device-level selection exists but its group is gone, this returns null
            // without falling back to the global default.
            return null;
        }
        // Fall back to the global default group
        szID = getGlobalValue( "DEFAULTMACROGROUP", "" );
        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo.getSelectedMacroGroup from Global szID=" + szID );
        if ( szID != null && szID.length() > 0 )
        {
            // Construct key to global database
            if ( szID.indexOf( "GROUP_" ) < 0 ) szID = "GROUP_" + szID;
            // Retrieve string from appropriate database
            String szValue = getGlobalValue( szID, "" );
            if ( szValue == null || szValue.length() == 0 )
            {
                szValue = getUserValue( szID, "" );
            }

            if ( szValue != null && szValue.length() > 0 )
            {
                // Return group if it exists in one of the databases
                try
                {
                    defaultMacroGroup = new KeyboardMacroGroup( szID, szValue, true );
                }
                catch ( ExceptionRequestFailed ex )
                {
                    Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
                }
                // If parsing fails, the error is logged and null is returned.
                return defaultMacroGroup;
            }
        }
        return null;
    }

    /**
     * Stores the ID of the selected macro group, without its GROUP_ prefix,
     * in the user device properties.
     */
    void setSelectedMacroGroup( KeyboardMacroGroup macrogroup )
            throws ExceptionRequestFailed
    {
        // Strips everything up to and including the prefix. For example, "GROUP_Win123" is stored
        // as "Win123".
        String szID_NoPrefix = macrogroup.getID();
        int nIndex = szID_NoPrefix.indexOf( "GROUP_" );
        if ( nIndex >= 0 )
        {
            szID_NoPrefix = szID_NoPrefix.substring( nIndex + "GROUP_".length() );
        }
        setUserDeviceProperty( "DEFAULTMACROGROUP", szID_NoPrefix );
    }

    /**
     * Saves the group to the user or global preferences depending
     * on whether it is a global group.
     */
    void saveMacroGroup( KeyboardMacroGroup macrogroup )
            throws ExceptionRequestFailed
    {
        // The group's own global flag decides which set and which server call are used. The local
        // copy and the server copy are both written.
        if ( macrogroup.isGlobalGroup() )
        {
            setGlobalProperty( macrogroup.getID(), macrogroup.getStorageString() );
            setGlobalPreference( macrogroup.getID(), macrogroup.getStorageString() );
        }
        else
        {
            setUserProperty( macrogroup.getID(), macrogroup.getStorageString() );
            setUserPreference( macrogroup.getID(), macrogroup.getStorageString() );
        }
    }

    /**
     * Retrieves a macro group definition from the local user properties.
     */
    KeyboardMacroGroup retrieveMacroGroup( String szID )
            throws ExceptionRequestFailed
    {
        String szValue = "";
        synchronized ( this.userLock )
        {
            szValue = this.userPreferences.getProperty( szID );
        }

        // Looks only in the user set. For a global group ID, szValue is null, and the group is
        // built as non-global from that null value.
        KeyboardMacroGroup macrogroup = new KeyboardMacroGroup( szID, szValue, false );
        return macrogroup;
    }

    /**
     * Removes this macro group from the list.
     */
    void removeMacroGroup( KeyboardMacroGroup macrogroup )
    {
        // It might exist in either place
        if ( removeUserProperty( macrogroup.getID() ) )
        {
            // if it was removed from local store, save.
            setUserPreference( macrogroup.getID(), null );
        }
        else if ( removeGlobalProperty( macrogroup.getID() ) )
        {
            // if it was removed from local store, save.
            setGlobalPreference( macrogroup.getID(), null );

        }
    }

    /**
     * Renames a macrogroup. Doesn't affect macro associated with the group.
     */
    void renameMacroGroup( String szID, String szNewName )
            throws ExceptionRequestFailed
    {
        // Retrieve copy of macro group
        KeyboardMacroGroup macrogroup = retrieveMacroGroup( szID );
        // Rename
        macrogroup.setName( szNewName );
        // The group retrieved above is always non-global, so the renamed group is saved to the
        // user set and the server user preferences.
        saveMacroGroup( macrogroup );

    }

    /**
     * Gets all macros of the specified global and non-global types.
     */
    public KeyboardMacro[] getMacros( boolean fNonGlobalOnly, boolean fGlobalOnly )
    {
        Trace.logInfo( "VideoViewerTrace", "ApplianceSessionInfo.getMacros" );
        String szKey;

        Vector vecMacros = new Vector();
        // Each flag adds one source, so passing both returns user and global macros together.
        // Passing neither returns an empty array.
        if ( fNonGlobalOnly )
        {
            synchronized ( this.userLock )
            {
                Enumeration enumProperties = this.userPreferences.keys();
                while ( enumProperties.hasMoreElements() )
                {
                    szKey = ( String )enumProperties.nextElement();
                    if ( szKey.startsWith( "MACRO_" ) )
                    {
                        KeyboardMacro macro = null;
                        String szValue = this.userPreferences.getProperty( szKey );
                        try
                        {
                            // A macro that fails to parse is logged and left out, so the result
                            // can be shorter than the number of MACRO_ keys.
                            macro = new KeyboardMacro( szKey, szValue, false );
                            vecMacros.add( macro );
                        }
                        catch ( ExceptionRequestFailed ex )
                        {
                            Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
                        }
                    }
                }
            }
        }
        if ( fGlobalOnly )
        {
            synchronized ( this.globalLock )
            {
                Enumeration enumProperties = this.globalPreferences.keys();
                while ( enumProperties.hasMoreElements() )
                {
                    szKey = ( String )enumProperties.nextElement();
                    if ( szKey.startsWith( "MACRO_" ) )
                    {
                        KeyboardMacro macro = null;
                        String szValue = this.globalPreferences.getProperty( szKey );
                        {
                            try
                            {
                                macro = new KeyboardMacro( szKey, szValue, true );
                                vecMacros.add( macro );
                            }
                            catch ( ExceptionRequestFailed ex )
                            {
                                Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
                            }
                        }
                    }
                }
            }
        }

        // Copy result to an array
        KeyboardMacro macros[] = new KeyboardMacro[vecMacros.size()];
        vecMacros.toArray( macros );

        return macros;
    }

    /**
     * Gets all macros with keys matching szMacroIDs.
     */
    KeyboardMacro[] getMacros( String szMacroIDs[] )
    {
        String szKey;

        // Vector only accepts non-primitive types
        Vector vecMacros = new Vector();
        synchronized ( this.userLock )
        {
            Enumeration enumProperties = this.userPreferences.keys();
            while ( enumProperties.hasMoreElements() )
            {
                szKey = ( String )enumProperties.nextElement();
                if ( szKey.startsWith( "MACRO_" ) )
                {
                    // Each key is compared against every requested ID, so the cost is keys times
                    // IDs. A null ID array throws NullPointerException.
                    for ( int nIndexValidID = 0;nIndexValidID < szMacroIDs.length;nIndexValidID++ )
                    {
                        // See if key matches one of the valid ids
                        if ( szKey.compareTo( szMacroIDs[nIndexValidID] ) == 0 )
                        {
                            KeyboardMacro macro = null;
                            String szValue = this.userPreferences.getProperty( szKey );
                            try
                            {
                                macro = new KeyboardMacro( szKey, szValue, false );
                                vecMacros.add( macro );
                            }
                            catch ( ExceptionRequestFailed ex )
                            {
                                Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
                            }
                            // One match is enough to add the macro, so duplicate IDs in the
                            // request do not duplicate results.
                            break;
                        }
                    }
                }
            }
        }
        // Do the same thing for global macros
        synchronized ( this.globalLock )
        {
            Enumeration enumProperties = this.globalPreferences.keys();
            while ( enumProperties.hasMoreElements() )
            {
                szKey = ( String )enumProperties.nextElement();
                if ( szKey.startsWith( "MACRO_" ) )
                {
                    for ( int nIndexValidID = 0;nIndexValidID < szMacroIDs.length;nIndexValidID++ )
                    {
                        // See if key matches one of the valid ids
                        if ( szKey.compareTo( szMacroIDs[nIndexValidID] ) == 0 )
                        {
                            KeyboardMacro macro = null;
                            String szValue = this.globalPreferences.getProperty( szKey );
                            try
                            {
                                macro = new KeyboardMacro( szKey, szValue, true );
                                vecMacros.add( macro );
                            }
                            catch ( ExceptionRequestFailed ex )
                            {
                                Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Copy result to an array
        KeyboardMacro macros[] = new KeyboardMacro[vecMacros.size()];
        vecMacros.toArray( macros );
        vecMacros = null;

        return macros;
    }

    /**
     * Gets all macros whose keys are not in the szMacroGroupID array.
     */
    KeyboardMacro[] getMacrosNotInGroup( String szMacroGroupID[], boolean fNonGlobalOnly, boolean fGlobalOnly )
    {
        String szKey;
        Vector vecMacros = new Vector();
        if ( fNonGlobalOnly )
        {
            synchronized ( this.userLock )
            {
                Enumeration enumProperties = this.userPreferences.keys();

                while ( enumProperties.hasMoreElements() )
                {
                    // See if the key starts with the macro identifier prefix
                    szKey = ( String )enumProperties.nextElement();
                    if ( szKey.startsWith( "MACRO_" ) )
                    {
                        boolean fAddMacroToResult;
                        fAddMacroToResult = true;
                        // A null exclusion array excludes nothing, so every macro of the selected
                        // kinds is returned.
                        if ( szMacroGroupID != null )
                        {
                            for ( int nIndexValidID = 0;nIndexValidID < szMacroGroupID.length;nIndexValidID++ )
                            {
                                // See if key matches one of the valid ids
                                if ( szKey.compareTo( szMacroGroupID[nIndexValidID] ) == 0 )
                                {
                                    // found one, don't save and go to next
                                    fAddMacroToResult = false;
                                    // One matching ID is enough to exclude the key.
                                    break;
                                }
                            }
                        }
                        // Add to result if matches no ids
                        if ( fAddMacroToResult )
                        {
                            KeyboardMacro macro = null;
                            String szValue = this.userPreferences.getProperty( szKey );
                            try
                            {
                                macro = new KeyboardMacro( szKey, szValue, false );
                                vecMacros.add( macro );
                            }
                            catch ( ExceptionRequestFailed ex )
                            {
                                Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
                            }
                        }
                    }
                }
            }
        }
        if ( fGlobalOnly )
        {
            synchronized ( this.globalLock )
            {
                Enumeration enumProperties = this.globalPreferences.keys();

                while ( enumProperties.hasMoreElements() )
                {
                    // See if the key starts with the macro identifier prefix
                    szKey = ( String )enumProperties.nextElement();
                    if ( szKey.startsWith( "MACRO_" ) )
                    {
                        boolean fAddMacroToResult;
                        fAddMacroToResult = true;
                        if ( szMacroGroupID != null )
                        {
                            for ( int nIndexValidID = 0;nIndexValidID < szMacroGroupID.length;nIndexValidID++ )
                            {
                                // See if key matches one of the valid ids
                                if ( szKey.compareTo( szMacroGroupID[nIndexValidID] ) == 0 )
                                {
                                    // found one, don't save and go to next
                                    fAddMacroToResult = false;
                                    break;
                                }
                            }
                        }
                        if ( fAddMacroToResult )
                        {
                            KeyboardMacro macro = null;
                            String szValue = this.globalPreferences.getProperty( szKey );
                            try
                            {
                                macro = new KeyboardMacro( szKey, szValue, true );
                                vecMacros.add( macro );
                            }
                            catch ( ExceptionRequestFailed ex )
                            {
                                Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
                            }
                        }
                    }
                }
            }
        }
        // Copy result to an array
        KeyboardMacro macros[] = new KeyboardMacro[vecMacros.size()];
        vecMacros.toArray( macros );
        vecMacros = null;

        return macros;
    }

    /**
     * Gets all macro groups of the specified global and non-global types.
     */
    KeyboardMacroGroup[] getMacroGroups( boolean fNonGlobalOnly, boolean fGlobalOnly )
    {
        String szKey;

        Vector vecMacrogroups = new Vector();
        if ( fNonGlobalOnly )
        {
            synchronized ( this.userLock )
            {
                Enumeration enumProperties = this.userPreferences.keys();
                while ( enumProperties.hasMoreElements() )
                {
                    szKey = ( String )enumProperties.nextElement();
                    // Only keys with the GROUP_ prefix count as groups. Groups that fail to parse
                    // are logged and skipped.
                    if ( szKey.startsWith( "GROUP_" ) )
                    {
                        KeyboardMacroGroup macrogroup = null;
                        String szValue = this.userPreferences.getProperty( szKey );
                        try
                        {
                            macrogroup = new KeyboardMacroGroup( szKey, szValue, false );
                            vecMacrogroups.add( macrogroup );
                        }
                        catch ( ExceptionRequestFailed ex )
                        {
                            Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
                        }
                    }
                }
            }
        }
        if ( fGlobalOnly )
        {
            synchronized ( this.globalLock )
            {
                Enumeration enumProperties = this.globalPreferences.keys();
                while ( enumProperties.hasMoreElements() )
                {
                    szKey = ( String )enumProperties.nextElement();
                    if ( szKey.startsWith( "GROUP_" ) )
                    {
                        KeyboardMacroGroup macrogroup = null;
                        String szValue = this.globalPreferences.getProperty( szKey );
                        try
                        {
                            macrogroup = new KeyboardMacroGroup( szKey, szValue, true );
                            vecMacrogroups.add( macrogroup );
                        }
                        catch ( ExceptionRequestFailed ex )
                        {
                            Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
                        }

                    }
                }
            }
        }
        // Copy result to an array
        KeyboardMacroGroup macrogroups[] = new KeyboardMacroGroup[vecMacrogroups.size()];
        vecMacrogroups.toArray( macrogroups );
        vecMacrogroups = null;
        return macrogroups;
    }

    /**
     * Gets a macro with the specified key.
     */
    KeyboardMacro getMacro( String szID )
    {
        KeyboardMacro macroReturn = null;

        // Find it first in the non-global list.
        String szValue = getUserValue( szID, "" );
        // An empty user value is treated as missing, so lookup falls through to the global set.
        // The user set wins when both hold the key.
        if ( szValue.length() == 0 )
        {
            szValue = this.getGlobalValue( szID, "" );
            if ( szValue.length() > 0 )
            {
                try
                {
                    macroReturn = new KeyboardMacro( szID, szValue, true );
                }
                catch ( ExceptionRequestFailed ex )
                {
                    Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
                }
            }
        }
        else if ( szValue.length() > 0 )
        {
            try
            {
                macroReturn = new KeyboardMacro( szID, szValue, false );
            }
            catch ( ExceptionRequestFailed ex )
            {
                Trace.logError( "VideoViewerTrace", ex.getMessage(), ex );
            }
        }
        return macroReturn;
    }

    /**
     * Determines whether the specified name exists in any local or global
     * macro.
     */
    public boolean doesMacroNameExist( String name )
    {
        KeyboardMacro[] macros = this.getMacros( true, true );
        boolean fFound = false;

        // Names are compared after trimming and ignoring case. For example, " Copy " matches
        // "copy".
        name = name.trim();
        for ( int nIndex = 0;nIndex < macros.length;nIndex++ )
        {
            if ( name.equalsIgnoreCase( macros[nIndex].getName().trim() ) )
            {
                fFound = true;
                break;
            }
        }
        return fFound;
    }

    /**
     * Determines whether the specified name exists in any local or global
     * macrogroup.
     */
    public boolean doesMacroGroupNameExist( String name )
    {
        // Checks both user and global groups, so a new name must be unique across both.
        KeyboardMacroGroup[] macrogroups = this.getMacroGroups( true, true );
        boolean fFound = false;
        name = name.trim();

        for ( int nIndex = 0;nIndex < macrogroups.length;nIndex++ )
        {
            if ( name.equalsIgnoreCase( macrogroups[nIndex].getName().trim() ) )
            {
                fFound = true;
                break;
            }

        }
        return fFound;
    }

    /**
     * Stores a macro in memory. Global macros go to the global properties,
     * user macros to the user properties.
     */
    public void setMacro( KeyboardMacro macro )
    {
        if ( macro.isGlobalMacro() )
        {
            // Global macros are written directly, without globalLock, and neither branch sends to
            // the server. Persistence happens on a later full send.
            this.globalPreferences.setProperty( macro.getID(), macro.getStorageString() );
        }
        else
        {
            this.setUserProperty( macro.getID(), macro.getStorageString() );
        }
    }

    /**
     * Removes a macro from its corresponding local or global database.
     */
    void removeMacro( KeyboardMacro macro )
    {
        // It might exist in either place and need to be removed.
        if ( removeUserProperty( macro.getID() ) )
        {
            // A null value deletes the key on the server in the background.
            setUserPreference( macro.getID(), null );
        }
        else if ( removeGlobalProperty( macro.getID() ) )
        {
            setGlobalPreference( macro.getID(), null );
        }

        // For each group, call RemoveMacroFromGroup.
        KeyboardMacroGroup macrogroups[] = this.getMacroGroups( true, true );
        for ( int nIndex = 0;nIndex < macrogroups.length;nIndex++ )
        {
            // Each group is a fresh object built from stored strings. Changes made here are not
            // saved back by this method.
            macrogroups[nIndex].removeMacroFromGroup( macro );
        }

    }

    /**
     * Convenience function to determine the total number of local and global
     * macros.
     */
    int getNumberOfMacros()
    {
        // This counts keys by prefix without parsing them, so it can exceed the length getMacros
        // returns when some stored macros fail to parse.
        int nNumberOfMacros = 0;
        String szKey;
        synchronized ( this.userLock )
        {
            Enumeration enumProperties = this.userPreferences.keys();
            while ( enumProperties.hasMoreElements() )
            {
                szKey = ( String )enumProperties.nextElement();
                if ( szKey.startsWith( "MACRO_" ) ) nNumberOfMacros++;
            }
        }
        // A key present in both sets is counted twice.
        synchronized ( this.globalLock )
        {
            Enumeration enumProperties = this.globalPreferences.keys();
            while ( enumProperties.hasMoreElements() )
            {
                szKey = ( String )enumProperties.nextElement();
                if ( szKey.startsWith( "MACRO_" ) ) nNumberOfMacros++;
            }
        }

        return nNumberOfMacros;
    }
}
