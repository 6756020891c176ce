package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.ResourceManager;
import java.awt.Color;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Properties;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Session window that loads telnet/SCV preferences, macros and session properties. It reads either
 * from m_ito or from m_iv and the Properties sets, chosen per method as described below.
 */
public class JFrameTelnet
    extends JFrame
    implements InterfaceWindowManager, ComponentListener
{
    static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

    InterfaceTelnetOptions m_ito = null;
    public InterfaceViewer3 m_iv = null;
    public AbstractTableModelMacroGroups m_atmmMacroGroupDataStore = null;
    AbstractTableModelMacroDatastore m_atmmd = null;
    public String m_szMacroGroup = res.getString("JFrameTelnet_All");
    public TelnetSessionPropertiesTerminal m_tspTerminal = null;
    public TelnetSessionPropertiesLogging m_tspLogging = null;

    /**
     * This is static, so every frame in the JVM shares the device id that was last set.
     */
    public static String m_szDeviceId;
    // true: Telnet session preferences, false: SCV session preferences
    public boolean m_bTelnet = false;
    
    /**
     * This is a substring marker, so any key that contains it is treated as the active-group
     * setting.
     */
    String ACTIVE_MACRO_GROUP = "ACTIVE_MACRO_GROUP";
    
    public Properties m_propertiesGlobal;
    Properties m_propertiesUser;
    public Properties m_propertiesUserDevice;

    boolean m_bDsview3_x = false;

    public JScrollPane JScrollPaneVT = new JScrollPane();
    
	public TelnetOptions readTelnetOptionsFromDB() throws
    	ExceptionRequestFailed,
    	ExceptionNotSupported
	{
	    Trace.logInfo("JFrameTelnet", "Reading telnet preferences");

	    // In DSView 3.x mode the options come from m_propertiesUser. Any failure there, including
	    // a missing key (parseInt(null) throws) or a null m_propertiesUser, discards the user
	    // properties and rebuilds them from getDefaultUserPreferences().
	    if(m_bDsview3_x)
	    {
	        TelnetOptions telnetOptions = null;
        	
            try
    	    {
                String szNormalBackgrndColor = m_propertiesUser.getProperty("NormalBackgroundColor");
                Color cNormalBackgrndColor = new Color(Integer.parseInt(szNormalBackgrndColor));

                String szNormalTextColor = m_propertiesUser.getProperty("NormalTextColor");
                Color cNormalTextColor = new Color(Integer.parseInt(szNormalTextColor));

                String szHistoryBackgrndColor = m_propertiesUser.getProperty("HistoryBackgroundColor");
                Color cHistoryBackgrndColor = new Color(Integer.parseInt(szHistoryBackgrndColor));

                String szHistoryTextColor = m_propertiesUser.getProperty("HistoryTextColor");
                Color cHistoryTextColor = new Color(Integer.parseInt(szHistoryTextColor));

                String szCaretType = m_propertiesUser.getProperty("CaretType");

                String szPromptOnExit = m_propertiesUser.getProperty("PromptOnExit");
                
                String szAutoScale = m_propertiesUser.getProperty("AutoScale");
                        
                // new Boolean(String) is true only for "true", ignoring case. A missing or other
                // value gives false, not an error.
                telnetOptions = new TelnetOptions(new Boolean(szPromptOnExit), cNormalBackgrndColor, 
                		  cNormalTextColor, Integer.parseInt(szCaretType), new Boolean(szAutoScale));
            }
            catch (Exception e)
            {
                // Fall back to the default user preferences
                m_propertiesUser = getDefaultUserPreferences();
                
                telnetOptions = new TelnetOptions(new Boolean(m_propertiesUser.getProperty("PromptOnExit")),
                        new Color(Integer.parseInt(m_propertiesUser.getProperty("NormalBackgroundColor"))),
                        new Color(Integer.parseInt(m_propertiesUser.getProperty("NormalTextColor"))),
                        Integer.parseInt(m_propertiesUser.getProperty("CaretType")),
                        new Boolean(m_propertiesUser.getProperty("AutoScale")));
                        
            }
            
    	    return telnetOptions;
    		
	    }	
		
    	// Used when m_bDsview3_x is false. Each preference comes from m_ito when it is set,
    	// otherwise from m_iv, which is then required to be non-null. A null or empty value from
    	// m_iv is replaced by the same default that m_ito is given, so both sources agree on the
    	// defaults.
    	try
	    {
            String szPromptOnExit = "";
    	    if(m_ito != null)
    	    {
                szPromptOnExit = m_ito.getApplicationPreference("PromptOnExit", "true");
    	    }
    	    else
    	    {
                szPromptOnExit = m_iv.getGlobalPreference("PromptOnExit");
                if(szPromptOnExit == null || szPromptOnExit.length() == 0)
                {
                    szPromptOnExit = "true";
                }
    	    }

            // The default colour is stored as its packed ARGB int in decimal text. Color.getRGB()
            // sets the alpha byte, so opaque blue (0,0,255) becomes 0xFF0000FF, which is
            // -16776961. The result is negative, so it must be read back with Integer.parseInt,
            // not as an unsigned value.
            Color cDefNormBackgrndColor = new Color(0,0,255);
    	    int nDefNormalBackgrndColor = cDefNormBackgrndColor.getRGB();
    	    String szNormalBackgrndColor= "";
    	    if(m_ito != null)
    	    {
                szNormalBackgrndColor = m_ito.getApplicationPreference("NormalBackgroundColor", Integer.toString(nDefNormalBackgrndColor));
        	}
    	    else
    	    {
                szNormalBackgrndColor = m_iv.getGlobalPreference("NormalBackgroundColor");
                if(szNormalBackgrndColor == null || szNormalBackgrndColor.length() == 0)
                {
                    szNormalBackgrndColor = Integer.toString(nDefNormalBackgrndColor);
                }                
    	    }
                // new Color(int) ignores the alpha byte, so stored values with or without alpha
                // give the same opaque colour. A non-numeric value throws NumberFormatException,
                // which the catch at the end turns into ExceptionRequestFailed.
                Color cNormalBackgrndColor = new Color(Integer.parseInt(szNormalBackgrndColor));

            Color cDefNormTextColor = new Color(255,255,255);
            int nDefNormalTextColor = cDefNormTextColor.getRGB();
            String szNormalTextColor = "";
            if(m_ito != null)
    	    {
                szNormalTextColor = m_ito.getApplicationPreference("NormalTextColor", Integer.toString(nDefNormalTextColor));
    	    }
    	    else
    	    {
                szNormalTextColor = m_iv.getGlobalPreference("NormalTextColor");
                if(szNormalTextColor == null || szNormalTextColor.length() == 0)
                {
                    szNormalTextColor = Integer.toString(nDefNormalTextColor);
                }
    	    }
                Color cNormalTextColor = new Color(Integer.parseInt(szNormalTextColor));
            
            // The history colours are read and parsed here only for validation. A bad value still
            // fails the whole read, but TelnetOptions never receives these colours.
            Color cDefHistoryBackgrndColor = new Color(0,0,255);
            int nDefHistoryBackgrndColor = cDefHistoryBackgrndColor.getRGB();
            String szHistoryBackgrndColor = "";
            if(m_ito != null)
    	    {
                szHistoryBackgrndColor = m_ito.getApplicationPreference("HistoryBackgroundColor", Integer.toString(nDefHistoryBackgrndColor));
            }
            else
            {
                szHistoryBackgrndColor = m_iv.getGlobalPreference("HistoryBackgroundColor");
                if(szHistoryBackgrndColor == null || szHistoryBackgrndColor.length() == 0)
                {
                    szHistoryBackgrndColor = Integer.toString(nDefHistoryBackgrndColor);
                }
            }
                Color cHistoryBackgrndColor = new Color(Integer.parseInt(szHistoryBackgrndColor));

		    Color cDefHistoryTextColor = new Color(255,255,255);
            int nDefHistoryTextColor = cDefHistoryTextColor.getRGB();
            String szHistoryTextColor = "";
            if(m_ito != null)
    	    {
                szHistoryTextColor = m_ito.getApplicationPreference("HistoryTextColor", Integer.toString(nDefHistoryTextColor));
            }
            else
            {
                szHistoryTextColor = m_iv.getGlobalPreference("HistoryTextColor");
                if(szHistoryTextColor == null || szHistoryTextColor.length() == 0)
                {
                    szHistoryTextColor = Integer.toString(nDefHistoryTextColor);
                }
            }
                Color cHistoryTextColor = new Color(Integer.parseInt(szHistoryTextColor));
            
            String szCaretType = "";
            if(m_ito != null)
    	    {
                // Caret type 1 is the default used when no caret type is stored.
                szCaretType = m_ito.getApplicationPreference("CaretType", Integer.toString(1));
            }
            else
            {
                szCaretType = m_iv.getGlobalPreference("CaretType");
                if(szCaretType == null || szCaretType.length() == 0)
                {
                    szCaretType = Integer.toString(1);
                }
            }

            String szAutoscale = "";
            if(m_ito != null)
            {
                szAutoscale = m_ito.getApplicationPreference("AutoScale", "true");
            }
            else
            {
                szAutoscale = m_iv.getGlobalPreference("AutoScale");
                if(szAutoscale == null || szAutoscale.length() == 0)
                {
                    szAutoscale = "true";
                }
            }

            TelnetOptions telnetOptions = 
    			new TelnetOptions(	
    						new Boolean(szPromptOnExit), 
    						cNormalBackgrndColor, 
    						cNormalTextColor, 
    						Integer.parseInt(szCaretType),
    						new Boolean(szAutoscale));

    		return telnetOptions;
	    }
	    catch (ExceptionRequestFailed ex)
	    {
	        Trace.logError("JFrameTelnet", " ****** readTelnetOptions() failed - ExceptionRequestFailed\n");
	        throw new ExceptionRequestFailed("Unable to read telnet options - request failed.");
	    }
	    catch (java.lang.NumberFormatException ex)
	    {
	        Trace.logError("JFrameTelnet", " ****** readTelnetOptions() failed - NumberFormatException\n");
	        throw new ExceptionRequestFailed("Unable to read telnet options - number format error.");
	    }
	}

	/**
	 * Builds the macro-group list as one comma-separated string and passes it to the macro-group
	 * table model. Keys are matched by substring, not equality, so any key that contains the
	 * marker text counts. Enumeration order of Properties is unspecified, so if several keys match
	 * ACTIVE_MACRO_GROUP, whichever comes last wins.
	 */
	public void readMacroGroupsFromDB()
    	throws ExceptionRequestFailed
	{
    	StringBuffer szbMacros = new StringBuffer();

        // Get Global Macro instances
        Enumeration enumGlobalKeyNames = m_propertiesGlobal.propertyNames();

        while ( enumGlobalKeyNames.hasMoreElements() )
        {
            String szPropertyKey = ( String )enumGlobalKeyNames.nextElement();

            // The global marker ends in "GROUPs" and the user marker ends in "GROUPS". The match
            // is case-sensitive, so each spelling must match its stored keys exactly.
            if( szPropertyKey.indexOf("AV_GLOBAL MACRO GROUPs") != -1 )
            {
                szbMacros.append(m_propertiesGlobal.getProperty(szPropertyKey) + ",");
            }
        }
          
        // In 3.x mode the active group may come from both the user-device and the user properties.
        // The user properties are read second, so their value overrides the device value.
        if( m_bDsview3_x )
        {
		    Enumeration enumUserDeviceKeyNames = m_propertiesUserDevice.propertyNames();
	        while ( enumUserDeviceKeyNames.hasMoreElements() )
		    {
		        String szPropertyKey = ( String )enumUserDeviceKeyNames.nextElement();
		        if( szPropertyKey.indexOf(ACTIVE_MACRO_GROUP) != -1 )
		        {
                    // The model is created lazily at every point where it is used, so it exists
                    // before setActiveMacroGroup or the build call, whichever happens first.
                    if (m_atmmMacroGroupDataStore == null)
                    {
                        m_atmmMacroGroupDataStore = new AbstractTableModelMacroGroups(this);
                    }
		            m_atmmMacroGroupDataStore.setActiveMacroGroup( m_propertiesUserDevice.getProperty( szPropertyKey ) );
	        	}
		    }
		    
		    Enumeration enumUserKeyNames = m_propertiesUser.propertyNames();
		    while ( enumUserKeyNames.hasMoreElements() )
		    {
		        String szPropertyKey = ( String )enumUserKeyNames.nextElement();
		        if( szPropertyKey.indexOf("AV_USER MACRO GROUPS") != -1 )
		        {
	            szbMacros.append(m_propertiesUser.getProperty(szPropertyKey) + ",");
		        }		
		        if( szPropertyKey.indexOf(ACTIVE_MACRO_GROUP) != -1 )
		        {
                    if (m_atmmMacroGroupDataStore == null)
                    {
                        m_atmmMacroGroupDataStore = new AbstractTableModelMacroGroups(this);
                    }
                    m_atmmMacroGroupDataStore.setActiveMacroGroup( m_propertiesUser.getProperty( szPropertyKey ) );
		        }
		    }
		    
            // A build failure only warns the user and logs the error. The method still returns
            // normally, and the model keeps whatever state the build left.
            try
            {
                if (m_atmmMacroGroupDataStore == null)
                {
                    m_atmmMacroGroupDataStore = new AbstractTableModelMacroGroups(this);
                }

            	 m_atmmMacroGroupDataStore.buildMacroGroupDatastoreFromDB(szbMacros.toString());
			}
            catch (Exception ex)
            {
                Message.showReasonMessage(this, res.getString("JFrameTelnet_Warning"), res.getString("JFrameTelnet_Unable_to_read_Macro") + res.getString("JFrameTelnet_Reason_An_error2") );
                Trace.logError("JFrameTelnet", "readMacroGroupsFromDB() failure", ex);
			}		
        }
        else
        {
            Enumeration enumUserKeyNames = m_propertiesUserDevice.propertyNames();
	        while ( enumUserKeyNames.hasMoreElements() )
		    {
		        String szPropertyKey = ( String )enumUserKeyNames.nextElement();

	        	// Outside 3.x mode, the value of the active-group key is also appended to the
	        	// group list, so the active group is the only user group added beside the global
	        	// ones.
	        	if( szPropertyKey.indexOf(ACTIVE_MACRO_GROUP) != -1 )
		        {
	            szbMacros.append(m_propertiesUserDevice.getProperty(szPropertyKey) + ",");
		        }		
		        if( szPropertyKey.indexOf(ACTIVE_MACRO_GROUP) != -1 )
		        {
                    if (m_atmmMacroGroupDataStore == null)
                    {
                        m_atmmMacroGroupDataStore = new AbstractTableModelMacroGroups(this);
                    }
		            m_atmmMacroGroupDataStore.setActiveMacroGroup( m_propertiesUserDevice.getProperty( szPropertyKey ) );
		        }
		    }
			
		    try
			{
		        if(m_atmmMacroGroupDataStore==null)
		        {
		            m_atmmMacroGroupDataStore = new AbstractTableModelMacroGroups(this);
		        }
			    m_atmmMacroGroupDataStore.buildMacroGroupDatastoreFromDB(szbMacros.toString());
			}
		    catch (Exception ex)
		    {
                Message.showReasonMessage(this, res.getString("JFrameTelnet_Warning"), res.getString("JFrameTelnet_Unable_to_read_Macro") );
                Trace.logError("JFrameTelnet", "readMacroGroupsFromDB() failure", ex);
		    }	
        }
	}

    /**
     * true removes both scrollbars completely. false shows each one only when the view overflows.
     */
    void hideScrollbars(boolean bState)
    {
        if (bState == true)
        {
            JScrollPaneVT.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            JScrollPaneVT.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }
        else
        {
            JScrollPaneVT.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            JScrollPaneVT.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
    }

	/**
	 * Collects global and user macro definitions into one string for the macro datastore. Either
	 * properties object may be null and is then skipped.
	 */
	public void readMacrosFromDB()
    	throws ExceptionRequestFailed
	{

    	Trace.logInfo("JFrameTelnet","Reading macros from DB");
    	
    	StringBuffer szbMacros = new StringBuffer();

        // Get Global Macro instances
        if( m_propertiesGlobal != null )
        {
            Enumeration enumGlobalKeyNames = m_propertiesGlobal.propertyNames();

            while ( enumGlobalKeyNames.hasMoreElements() )
            {
                String szPropertyKey = ( String )enumGlobalKeyNames.nextElement();

                Trace.logInfo("JFrameTelnet","Read Global Property = " + szPropertyKey);
                if( szPropertyKey.indexOf("AV_GLOBALMACRO_") != -1 )
                {
                    // Global entries are each followed by a comma, but user entries are appended
                    // with nothing between them. Each stored user value must therefore carry its
                    // own separator. Only the lookup key is trimmed; the key used for matching is
                    // not.
                    szbMacros.append(m_propertiesGlobal.getProperty(szPropertyKey.trim() ) + ",");
                }
            }
        }
        
	    // Get my UserMacro instances
	    if( m_propertiesUser != null )
        {
            Enumeration enumUserKeyNames = m_propertiesUser.propertyNames();
            while ( enumUserKeyNames.hasMoreElements() )
            {
                String szPropertyKey = ( String )enumUserKeyNames.nextElement();

                if( szPropertyKey.indexOf("AV_USERMACRO_") != -1 )
                {
                    szbMacros.append(m_propertiesUser.getProperty(szPropertyKey.trim()));
                }
            }
        }

	    Trace.logInfo("JFrameTelnet","readMacrosFromDB(): Global and User Macros Read from DB\n" + szbMacros.toString());
		try
		{
		    if(m_atmmd == null)
            {
                m_atmmd = new AbstractTableModelMacroDatastore(this);
            }

		    // Only NumberFormatException is converted to ExceptionRequestFailed. Any other runtime
		    // exception from the build passes straight through to the caller.
		    m_atmmd.buildMacroDatastoreFromDB(szbMacros.toString());
	    }
	    catch (java.lang.NumberFormatException ex)
	    {
	        Trace.logError("JFrameTelnet", " ****** readMacrosFromDB() failed - NumberFormatException\n");
	        throw new ExceptionRequestFailed("Unable to read Macros - Encountered a number format error.");
	    }
    }

	/**
	 * The property names differ by session kind: "Telnet ..." is used when m_bTelnet is true, "SCV
	 * ..." otherwise. The m_iv path keys on the static m_szDeviceId, not on szNodeID. A missing
	 * preference becomes an empty string, so the properties object is built from "" rather than
	 * failing.
	 */
	public TelnetSessionPropertiesTerminal readTerminalSessionPropertiesFromDB(String szNodeID) 
    	throws ExceptionRequestFailed
    {

	    Trace.logInfo("JFrameTelnet","Reading telnet terminal session properties");

        String szTerminalProperties = new String("");

        try
	    {
    	    if(m_ito != null)
    	    {
                szTerminalProperties = m_ito.getNodeProperty(szNodeID, "Telnet Terminal Session Properties", "");
    	    }
            else 
    	    {
                if(m_bTelnet)
                {
                    szTerminalProperties = m_iv.getUserDevicePreference(m_szDeviceId,"Telnet Terminal Session Properties");
                    if(szTerminalProperties == null)
                    {
                        szTerminalProperties = "";
                    }
                }
                else
                {
                    szTerminalProperties = m_iv.getUserDevicePreference(m_szDeviceId,"SCV Terminal Session Properties");
                    if(szTerminalProperties == null)
                    {
                        szTerminalProperties = "";
                    }
                }
    	    }
	    }
        catch (ExceptionRequestFailed ex)
        {
	        Trace.logError("JFrameTelnet", " ****** readTerminalSessionPropertiesFromDB() failed - ExceptionRequestFailed\n");
	        throw new ExceptionRequestFailed("Unable to read terminal properties - request failed.");
        }

	    // Only the m_ito path can reach this with null, if getNodeProperty returns null despite
	    // the "" default.
	    if (szTerminalProperties == null)
	    {
	        Trace.logError("JFrameTelnet", "****** readTerminalSessionPropertiesFromDB() failed\n");
	        throw new ExceptionRequestFailed("Unable to read terminal properties - request returned null.");
	    }
	    
		m_tspTerminal = new TelnetSessionPropertiesTerminal(szTerminalProperties);

        // m_szMacroGroup is public, so it is restored to the localized "All" group in case it was
        // cleared elsewhere.
        if(m_szMacroGroup == null)
        {
    	    m_szMacroGroup = res.getString("JFrameTelnet_All");
        }

        return m_tspTerminal;
    }

    /**
     * This mirrors the terminal read: the same source choice, the Telnet/SCV naming, the
     * empty-string fallback, and the null check. Its result is cached in m_tspLogging.
     */
    public TelnetSessionPropertiesLogging readLoggingSessionPropertiesFromDB(String szNodeID) 
    	throws ExceptionRequestFailed
    {

	    Trace.logInfo("JFrameTelnet","Reading telnet logging session properties");

        String szLoggingProperties = new String("");

        try
	    {
    	    if(m_ito != null)
    	    {
                szLoggingProperties = m_ito.getNodeProperty(szNodeID, "Telnet Logging Session Properties", "");
    	    }
    	    else
    	    {
                if(m_bTelnet)
                {
                    szLoggingProperties = m_iv.getUserDevicePreference(m_szDeviceId,"Telnet Logging Session Properties");
                    if(szLoggingProperties == null)
                    {
                        szLoggingProperties = "";
                    }
                }
                else
                {
                    szLoggingProperties = m_iv.getUserDevicePreference(m_szDeviceId,"SCV Logging Session Properties");
                    if(szLoggingProperties == null)
                    {
                        szLoggingProperties = "";
                    }
                }
    	    }
	    }
        catch (ExceptionRequestFailed ex)
	    {
	        Trace.logError("JFrameTelnet", " ****** readLoggingSessionPropertiesFromDB() failed - ExceptionRequestFailed\n");
	        throw new ExceptionRequestFailed("Unable to read logging properties - request failed.");
	    }

	    if (szLoggingProperties == null)
	    {
	        Trace.logError("JFrameTelnet", " ****** readLoggingSessionPropertiesFromDB() failed - returned null\n");
	        throw new ExceptionRequestFailed("Unable to read logging properties - request returned null.");
	    }

        m_tspLogging = new TelnetSessionPropertiesLogging(szLoggingProperties);
        
        return m_tspLogging;
    }    

}
