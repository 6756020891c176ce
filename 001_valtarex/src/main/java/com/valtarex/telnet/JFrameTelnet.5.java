package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.ResourceManager;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.Properties;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JFrameTelnet extends JFrame implements InterfaceWindowManager, ComponentListener
{
    static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

    // Instance Stuff
    public VideoTerminal videoTerminal1 = null;
    protected static boolean m_bStartedFromCommandLine = false;
    String m_szNodeID = "";
    static String m_szAddress = "";
    String m_szUnitType = "";
    public String m_szDefaultLoginScriptKey = "";
    private String m_szDSSSLModeUsername = "";
    private int m_nDSSSLModeNodePhysicalPort = -1;
    InterfaceTelnetOptions m_ito = null;
    public InterfaceViewer3 m_iv = null;
    static int m_nOperatingMode = -1;
    public static String LOG_FILENAME_PREFIX = "scvTelnet";
    public TelnetSessionPropertiesTerminal m_tspTerminal = null;
    public TelnetSessionPropertiesLogging m_tspLogging = null;
    public TelnetSessionPropertiesLogin m_tspLogin = null;

    // Log Properties
    public boolean m_bLogging = false;
    public boolean m_bDLogging = false;
    public String m_szLogDirectory = "";
    public File m_fLog = new File("default.log");
    public FileWriter m_fw;

    public static String m_szDeviceId;

    public String m_szFont = "Monospaced";
    public String m_szFontSize = "12";

    public Properties m_propertiesGlobal;
    Properties m_propertiesUser;
    public Properties m_propertiesUserDevice;

    boolean m_bFontOrPointSizeChange = false;

    boolean m_bAutoScale = false;
    boolean m_bDsview3_x = false;
    String m_szEncodedMACert = "An error occurred prior to processing ADSAP Certificate.";

    // Form and Menu Stuff
    public JButton JButtonHelp = new JButton();
    public JScrollPane JScrollPaneVT = new JScrollPane();
    public JPanel JPanelLogging = new JPanel();
    public JLabel JLabelLogging = new JLabel();
    public JLabel JLabelConsoleIcon = new JLabel();
    public JMenuItem JMenuItemStartStopLogging = new JMenuItem();
    public JMenuItem JMenuItemPauseResumeLogging = new JMenuItem();
    public JMenu JMenuHelp = new JMenu();

    public JComboBox jComboBoxFonts = new JComboBox();
    public JComboBox jComboBoxSize = new JComboBox();
    
    // Managed Appliance (DSSSL) Startup
    public JFrameTelnet(String szNodeID, String szNodename, String szAddress, int nTcpPort, int nNodePhysicalPort, int nClientRandomNumber, int nDeviceRandomNumber, String szUsername) throws ExceptionConstructorFailed {
        this(false);

        // m_nOperatingMode and m_szAddress are static, so setting them here changes them for every
        // JFrameTelnet in this JVM.
        m_nOperatingMode = 3;

        if (m_bStartedFromCommandLine)
        {
            m_szUnitType = "appliance";
        }

        if (szNodeID == null || szNodeID.length() == 0)
        {
            Trace.logError("JFrameTelnet", "Serial Console Viewer DSSSL mode constructor invalid node ID parameter");
            Object[] oaArgs = {getTaskName()};
            String szErrorMsg = MessageFormat.format(res.getString("JFrameTelnet_Unable_to_start8"), oaArgs);
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid node ID parameter");
        }

        if (szAddress == null || szAddress.length() == 0)
        {
            Trace.logError("JFrameTelnet", "Serial Console Viewer DSSSL mode constructor invalid address paramater");
            String szErrorMsg = res.getString("JFrameTelnet_Unable_to_start1");
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid address parameter");
        }

        if (szUsername == null || szUsername.length() == 0)
        {
            Trace.logError("JFrameTelnet", "Serial Console Viewer DSSSL mode constructor invalid username paramater");
            Object[] oaArgs = {getTaskName()};
            String szErrorMsg = MessageFormat.format(res.getString("JFrameTelnet_Unable_to_start10"), oaArgs);
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid username parameter");
        }

        // Save off NodeID
        m_szNodeID = szNodeID;
        m_szDSSSLModeUsername = szUsername;
        m_nDSSSLModeNodePhysicalPort = nNodePhysicalPort;
        m_szAddress = szAddress;

        // Dynamically get the TelnetOptionsDS class
        try
        {
            Trace.logInfo("JFrameTelnet", "Serial Console Viewer DSSSL mode constructor about to dynamically get the TelnetOptionsDS class");

            // TelnetOptionsDS is loaded by name at run time. If it cannot be found or built, the
            // user sees a message and construction fails.
            Class classTelnetOptions = Class.forName("com.valtarex.telnet.TelnetOptionsDS");
            Constructor constructor = classTelnetOptions.getConstructor();
            m_ito = (InterfaceTelnetOptions) constructor.newInstance();
        }
        catch (Exception ex)
        {
            Trace.logError("JFrameTelnet", "failed to instantiate " + ex.getMessage());
            Object[] oaArgs = {getTaskName()};
            String szErrorMsg = MessageFormat.format(res.getString("JFrameTelnet_Unable_to_start12"), oaArgs);
            Message.show(this, szErrorMsg);

            throw new ExceptionConstructorFailed(ex.getMessage());
        }

        String szTitle = "";
        // The node name is used in the title when one is given; otherwise the address is used.
        if ((szNodename != null) && (szNodename.length()!=0) ) 
           {
           szTitle = szNodename + " - " + getProductName() + " " + res.getString("JFrameTelnet_Telnet");
           }
        else {
           szTitle = szAddress + " - " + getProductName() + " " + res.getString("JFrameTelnet_Telnet");
           }

        setTitle(szTitle);
        JMenuHelp.setVisible(false);
        JButtonHelp.setVisible(false);
        JLabelConsoleIcon.setVisible(false);

        try
        {
            initializeVideoTerminal(szNodeID);
        }
        catch (ExceptionRequestFailed ex)
        {
            // error messages already shown
            throw new ExceptionConstructorFailed(ex.getMessage());
        }

        // Show the screen
        setVisible(true);

        // Connect to the CPS slot
        SecureCpsConnection scc = new SecureCpsConnection(this, szAddress, nTcpPort, nNodePhysicalPort, nClientRandomNumber, nDeviceRandomNumber);

        startSecureCpsConnection(scc);
    }
    
    /**
     * Builds the terminal, loads preferences and session settings through m_iv, and may open a log
     * file. In the DSView branch a failure reading telnet options closes the window and returns
     * early, so initializeTerminal is never called. In the other branch, failing to read terminal,
     * logging or login settings throws ExceptionRequestFailed after its message has been shown.
     */
    public void initializeVideoTerminal(String szDeviceID) throws ExceptionRequestFailed
    {
        videoTerminal1 = new VideoTerminal();

        // Initialize the Video Terminal looking for mouse motion
        videoTerminal1.addMouseMotionListener(new MouseMotionAdapter()
                                      {
                                         public void mouseMoved(MouseEvent mme)
                                         {
                                            checkClipboard();
                                         }
                                      });

        JScrollPaneVT.getViewport().add(videoTerminal1);

        TelnetOptions telnetOptions = null;

        // Build Font with scaling based on font size property
        videoTerminal1.setFont(new java.awt.Font(m_szFont, Font.PLAIN, Integer.parseInt(m_szFontSize)));

        Trace.logInfo("JFrameTelnet", "initializeVideoTerminal using IFACEVIEW " + m_iv);
        // m_iv must be set before this method runs; both branches call into it.
        if (m_bDsview3_x)
        {
            try
            {
                m_propertiesUser = m_iv.getUserPreferences();
                Trace.logInfo("JFrameTelnet", "initializeVideoTerminal(): User Properties Read From Database Contain " + m_propertiesUser.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // A failed read leaves m_propertiesUser null. That case shows a warning before falling
            // back to defaults, while an empty result falls back without one.
            if (m_propertiesUser == null)
            {
                String szErrorMsg = res.getString("JFrameTelnet_Warning_Properties_not_found");
                Message.showReasonMessage(this, res.getString("JFrameTelnet_Warning"), szErrorMsg);
                m_propertiesUser = getDefaultUserPreferences();
            }
            else if (m_propertiesUser.isEmpty())
            {
                m_propertiesUser = getDefaultUserPreferences();
            }

            try
            {
                m_propertiesGlobal = m_iv.getGlobalPreferences();
            }
            catch (Exception ex1)
            {
               ex1.printStackTrace();
            }
            // There is no fallback for missing global preferences; the warning is shown and the
            // method carries on with the field still null.
            if (m_propertiesGlobal == null)
            {
                String szErrorMsg = res.getString("JFrameTelnet_Warning_Properties_not_found");
                Message.showReasonMessage(this, res.getString("JFrameTelnet_Warning"), szErrorMsg);
            }

            try
            {
                telnetOptions = readTelnetOptionsFromDB();

                m_bAutoScale = telnetOptions.getAutoScale();
                hideScrollbars(m_bAutoScale);
            }
            catch (ExceptionRequestFailed ex)
            {
                String szErrorMsg = res.getString("JFrameTelnet_Unable_to_read_the") + res.getString("JFrameTelnet_Reason_An_error2");
                String aszEvent[] = new String[2];
                aszEvent[0] = m_szDeviceId;
                aszEvent[1] = m_szEncodedMACert;
                m_iv.logEvent(4, aszEvent);
                fireWindowClosingEvent(szErrorMsg);
                return;
            }
            catch (ExceptionNotSupported exns)
            {
                String szErrorMsg = res.getString("JFrameTelnet_Unable_to_read_the") + res.getString("JFrameTelnet_Reason_An_error2");
                String aszEvent[] = new String[2];
                aszEvent[0] = m_szDeviceId;
                aszEvent[1] = m_szEncodedMACert;
                m_iv.logEvent(4, aszEvent);
                fireWindowClosingEvent(szErrorMsg);
                return;
            }

            // After this call m_tspLogging is read without a null check, so it must leave
            // m_tspLogging set.
            readUserDevicePreferences(m_szDeviceId);
            if (m_tspLogging.getLogging())
            {
                m_szLogDirectory = m_tspLogging.getLogFileDirectory();

                // we need to have something in the log directory.
                if (m_szLogDirectory.length() == 0)
                {
                    m_szLogDirectory = System.getProperty("user.home");
                }

                // set log file
                boolean bAbleToCreateLogFile = true;
                try
                {
                    String szDateTime = getDateString();
                    // The DSView branch names the log file with the literal prefix "scvtelnet",
                    // while the other branch uses LOG_FILENAME_PREFIX.
                    m_fLog = new File(m_szLogDirectory + System.getProperty("file.separator") + "scvtelnet" + szDateTime + ".log");
                    m_fw = new FileWriter(m_fLog);
                }
                catch (Exception ex)
                {
                    String szMessage = res.getString("JFrameTelnet_Error_Unable_to");
                    Message.showReasonMessage(this, res.getString("JFrameTelnet_Warning"), szMessage);
                    Trace.logError("JFrameTelnet", "*** Exception processing in Initializing Video Terminal Log File .");
                    Trace.logError("JAppletSSHTelnet", ex.getMessage());
                    bAbleToCreateLogFile = false;
                }

                // Logging flags and controls are switched on only once the FileWriter has opened.
                // If opening fails, the warning is shown and logging stays off.
                if (bAbleToCreateLogFile)
                {
                    m_bLogging = true;
                    m_bDLogging = m_bLogging;

                    JPanelLogging.setVisible(true);
                    JLabelLogging.setVisible(true);

                    JMenuItemStartStopLogging.setText(res.getString("JFrameTelnet_Stop"));
                    JMenuItemPauseResumeLogging.setVisible(true);
                }
            }
        }

        // Non-DSView
        else
        {
            m_propertiesGlobal = m_iv.getGlobalPreferences();

            m_propertiesUserDevice = m_iv.getUserDevicePreferences(szDeviceID);

            m_propertiesUser = m_iv.getUserPreferences();
            if (m_propertiesGlobal == null)
            {
                String szErrorMsg = res.getString("JFrameTelnet_Warning_Properties_not_found");
                Message.showReasonMessage(this, res.getString("JFrameTelnet_Warning"), szErrorMsg);
            }

            // In this branch a failure reading telnet options is reported and the method
            // continues; telnetOptions then stays null and is passed to initializeTerminal as
            // null.
            try
            {
                telnetOptions = readTelnetOptionsFromDB();
                m_bAutoScale = telnetOptions.getAutoScale();
                hideScrollbars(m_bAutoScale);
            }
            catch (Exception ex)
            {
                Trace.logError("JFrameTelnet", ex.getMessage());
                ex.printStackTrace();
                String szErrorMsg = res.getString("JFrameTelnet_Unable_to_read_the");
                Message.show(this, szErrorMsg);
            }

            try
            {
                m_tspTerminal = readTerminalSessionPropertiesFromDB(szDeviceID);
            }
            catch (ExceptionRequestFailed ex)
            {
                Trace.logError("JFrameTelnet", ex.getMessage());
                ex.printStackTrace();
                String szErrorMsg = res.getString("JFrameTelnet_Unable_to_read_the1");
                Message.show(this, szErrorMsg);
                throw new ExceptionRequestFailed(ex.getMessage());
            }

            try
            {
                m_tspLogging = readLoggingSessionPropertiesFromDB(szDeviceID);
            }
            catch (ExceptionRequestFailed ex)
            {
                Trace.logError("JFrameTelnet", ex.getMessage());
                ex.printStackTrace();
                String szErrorMsg = res.getString("JFrameTelnet_Unable_to_read_the2");
                Message.show(this, szErrorMsg);
                throw new ExceptionRequestFailed(ex.getMessage());
            }

            // Called first so that m_szLogDirectory always names an existing default directory,
            // even when logging is off.
            createDefaultLogDirectory();

            if (m_tspLogging.getLogging())
            {
                // A configured directory replaces the default. An empty one is rebuilt as the
                // default by the call below.
                m_szLogDirectory = m_tspLogging.getLogFileDirectory();

                // we need to have something in the log directory.
                if (m_szLogDirectory.length() == 0)
                {
                    createDefaultLogDirectory();
                }

                // set log file
                boolean bAbleToCreateLogFile = true;
                try
                {
                    String szDateTime = getDateString();
                    m_fLog = new File(m_szLogDirectory + System.getProperty("file.separator") + LOG_FILENAME_PREFIX + szDateTime + ".log");
                    m_fw = new FileWriter(m_fLog);
                }
                catch (Exception ex)
                {
                    String szMessage = res.getString("JFrameTelnet_Error_Unable_to");
                    ex.printStackTrace();
                    Message.show(this, szMessage);
                    Trace.logError("JFrameTelnet", "*** Exception processing in Initializing Video Terminal Log File .");
                    Trace.logError("JFrameTelnet", ex.getMessage());
                    bAbleToCreateLogFile = false;
                }

                if (bAbleToCreateLogFile)
                {
                    m_bLogging = true;
                    m_bDLogging = m_bLogging;

                    JPanelLogging.setVisible(true);
                    JLabelLogging.setVisible(true);

                    JMenuItemStartStopLogging.setText(res.getString("JFrameTelnet_Stop"));
                    JMenuItemPauseResumeLogging.setVisible(true);
                }
            }

            try
            {
                m_tspLogin = readLoginSessionPropertiesFromDB(szDeviceID);
            }
            catch (ExceptionRequestFailed ex)
            {
                Trace.logError("JFrameTelnet", ex.getMessage());
                ex.printStackTrace();
                String szErrorMsg = res.getString("JFrameTelnet_Unable_to_read_the3");
                Message.show(this, szErrorMsg);
                throw new ExceptionRequestFailed(ex.getMessage());

            }

            // With no default login script key, auto-login is turned off before the terminal
            // starts.
            if (m_szDefaultLoginScriptKey == null || m_szDefaultLoginScriptKey.length() == 0)
            {
                videoTerminal1.m_bAutoLoginInProgress = false;
            }

        }

       // Must come after the user properties are loaded, since it reads the font settings from
       // them.
       getAllSupportedFonts();

       // Read Macro Groups and Macros for the device
       readMacroGroupsFromDB();
       readMacrosFromDB();

       // This is the last step, so the terminal starts with whatever options, session settings and
       // log state the steps above produced.
       videoTerminal1.initializeTerminal(this, JScrollPaneVT, telnetOptions, m_tspTerminal, m_tspLogin);
    }

    /**
     * Appends a newline and carriage return so each message ends on its own line. The bytes use
     * the platform default charset.
     */
    public void writeToScreen( String szBuffer )
    {
        szBuffer = szBuffer + "\n\r";
        videoTerminal1.write(szBuffer.getBytes());
    }

    /**
     * Reads the saved font and point size from the user properties, fills the font list and
     * selects the saved values, then hooks up the listeners that save each new choice.
     * m_propertiesUser must already be loaded by initializeVideoTerminal.
     */
    public void getAllSupportedFonts()
    {
        // A missing property comes back as null, so calling length() on it throws
        // NullPointerException. The catch below turns that into the default values; an empty
        // string gets the same defaults here.
        try
        {
            m_szFont = (String) m_propertiesUser.getProperty("TelnetFont");
            m_szFontSize  = (String) m_propertiesUser.getProperty("TelnetFontSize");

            if( m_szFont.length() == 0)
            {
                m_szFont = "Monospaced";
            }
            
            if( m_szFontSize.length() == 0 )
            {
                m_szFontSize  = "12";
            }
            
            Trace.logInfo("JFrameTelnet","The Font is " + m_szFont + " and the Point Size is " + m_szFontSize );
        } 
        catch (NullPointerException npe)
        {
            if( m_szFont == null)
            {
                m_szFont = "Monospaced";
            }
            
            if( m_szFontSize == null )
            {
                m_szFontSize  = "12";
            }

            Trace.logInfo("JFrameTelnet","Defaulting to Font " + m_szFont + " and the Point Size" + m_szFontSize );
        }

        SupportedFonts sf = SupportedFonts.getInstance();

       // If no fonts are available, the list gets only the current font so the selection below
       // still has a match.
       if ( sf.aszFonts.length == 0)
       {
          // Just display our current setting
          jComboBoxFonts.addItem(m_szFont);
       }
       else
       {
          for (int i = 0; i < sf.aszFonts.length; i++)
             {
                jComboBoxFonts.addItem(sf.aszFonts[i]);
             }
       }

       jComboBoxFonts.setSelectedItem(m_szFont);
       // The combo box has to be filled by initFontSize before this call, or setSelectedIndex gets
       // an index outside the list.
       jComboBoxSize.setSelectedIndex(getFontSizeFromString(m_szFontSize));

       // Both listeners are added after the initial selection is set, so restoring the saved font
       // and size does not itself count as a user change or get written back to the preferences.
       jComboBoxFonts.addItemListener
       (
           new ItemListener()
           {
               public void itemStateChanged(ItemEvent e)
               {
                  m_bFontOrPointSizeChange = true;

                  m_szFont = (String) jComboBoxFonts.getSelectedItem();
                  m_szFontSize = (String) jComboBoxSize.getSelectedItem();

                  videoTerminal1.performTerminalSizeChanged(false);

                  m_propertiesUser.put("TelnetFont",m_szFont);
                  m_propertiesUser.put("TelnetFontSize",m_szFontSize);

                  m_iv.setUserPreferences(m_propertiesUser);
                  videoTerminal1.requestFocus();

                  // The flag stays set for two seconds after a font or size change and is then
                  // cleared on a separate thread. Another change inside that window starts a
                  // second timer, and the first timer to finish clears the flag early.
                  Thread thread = new Thread
                      (new Runnable()
                          {
                              public void run()
                              {
                                  try
                                  {
                                      Thread.sleep(2000);
                                      m_bFontOrPointSizeChange = false;
                                  }
                                  catch (InterruptedException ie)
                                  {
                                      ie.printStackTrace();
                                  }
                              }
                          }
                );
                thread.start();
            }
        }
       );

       // Works the same way as the font listener. Each change reads both combo boxes, so the saved
       // font and size always stay in step with each other.
       jComboBoxSize.addItemListener
       (
           new ItemListener()
           {
               public void itemStateChanged(ItemEvent e)
               {
                   m_bFontOrPointSizeChange = true;

                   m_szFont = (String) jComboBoxFonts.getSelectedItem();
                   m_szFontSize = (String) jComboBoxSize.getSelectedItem();

                   videoTerminal1.performTerminalSizeChanged(false);

                   m_propertiesUser.put("TelnetFont",m_szFont);
                   m_propertiesUser.put("TelnetFontSize",m_szFontSize);

                   m_iv.setUserPreferences(m_propertiesUser);
                   videoTerminal1.requestFocus();

                   Thread thread = new Thread
                       (new Runnable()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        Thread.sleep(2000);
                                        m_bFontOrPointSizeChange = false;
                                    }
                                    catch (InterruptedException ie)
                                    {
                                        ie.printStackTrace();
                                    }
                                }
                            }
                 );
                 thread.start();
             }  
         }
       );
    }
    
    /**
     * Maps a point size string to its index in jComboBoxSize, so the cases must stay in the same
     * order as the items added in initFontSize. Example: "12" is the eighth item, index 7. Any
     * size not listed, or text that is not a number, falls through to 7, which selects 12.
     */
    int getFontSizeFromString(String szFontSize)
    {
        try
        {
            int nValue = Integer.parseInt(szFontSize);
            switch (nValue)
            {
                case 2:
                    return 0;
                case 4:
                    return 1;
                case 6:
                    return 2;
                case 8:
                    return 3;
                case 9:
                    return 4;
                case 10:
                    return 5;
                case 11:
                    return 6;
                case 12:
                    return 7;
                case 13:
                    return 8;
                case 14:
                    return 9;
                case 16:
                    return 10;
                case 18:
                    return 11;
                case 20:
                    return 12;
                case 24:
                    return 13;
            }
        }
        catch (NumberFormatException ex)
        {
            Trace.logError("JFrameTelnet", "Unable to process point size - default to 12", ex);
        }
            
        // Index 7 is "12" in the list built by initFontSize; if that list changes, this default
        // changes with it.
        return 7;   // default to 12
    }
    
    /**
     * The order of these items is the index table used by getFontSizeFromString; adding or
     * removing a size here means renumbering every case there.
     */
    void initFontSize()
    {
        jComboBoxSize.addItem("2");
        jComboBoxSize.addItem("4");
        jComboBoxSize.addItem("6");
        jComboBoxSize.addItem("8");
        jComboBoxSize.addItem("9");
        jComboBoxSize.addItem("10");
        jComboBoxSize.addItem("11");
        jComboBoxSize.addItem("12");
        jComboBoxSize.addItem("13");
        jComboBoxSize.addItem("14");
        jComboBoxSize.addItem("16");
        jComboBoxSize.addItem("18");
        jComboBoxSize.addItem("20");
        jComboBoxSize.addItem("24");
        
        jComboBoxSize.setPreferredSize(new Dimension(40,24));
    }

    /**
     * Sets m_szLogDirectory to the home directory, then the product folder, then "logs", and
     * creates any of these folders that are missing. The mkdirs result is not checked, so the
     * folder may still be missing afterwards.
     */
    void createDefaultLogDirectory()
    {
        m_szLogDirectory = System.getProperty("user.home");

        m_szLogDirectory = m_szLogDirectory + System.getProperty("file.separator") + getProductNameDirectory();
        m_szLogDirectory = m_szLogDirectory + System.getProperty("file.separator") + "logs";

        File fLogDirectory = new File(m_szLogDirectory);
        // make sure we create the default directories for the logs
        if (!fLogDirectory.exists())
        {
           fLogDirectory.mkdirs();
        }
    }    
}
