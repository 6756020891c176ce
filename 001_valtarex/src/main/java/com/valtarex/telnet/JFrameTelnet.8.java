package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.telnet.gui.JDialogPropertySheet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.io.FileWriter;
import java.util.Properties;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class JFrameTelnet extends JFrame implements InterfaceWindowManager, ComponentListener
{
  static ResourceManager res=ResourceManager.getManager("com.valtarex.telnet.Res");
  public VideoTerminal videoTerminal1 = null;
  boolean m_bFrameSizeAdjusted = false;
  public String m_szDefaultLoginScriptKey  = ""; // Default String Value for Property key

  InterfaceTelnetOptions m_ito = null;
  public InterfaceViewer3 m_iv = null;

  static int m_nOperatingMode = -1;

  public TelnetSessionPropertiesTerminal m_tspTerminal = null;
  public TelnetSessionPropertiesLogging m_tspLogging = null;
  public TelnetSessionPropertiesLogin m_tspLogin = null;
  public boolean m_bDLogging = false; // Logging is turned off by default
  public boolean m_bPauseLogging = false;
  public FileWriter m_fw; // Used for logging
  public static String m_szDeviceId ;
  public boolean m_bTelnet = false ; // Is Telnet Client
  DefaultLoginScript m_dlsScript;

  int m_nFrameWidth = 0;
  int m_nFrameHeight = 0;

  public Properties m_propertiesUserDevice ;

  int m_nInitialVTWHeight = 0;
  int m_nInitialVTWWidth = 0;

  boolean m_bAutoScale = false;
  boolean m_bDisplayResized = false;

  public JPanel JPanelLogging = new JPanel();
  public JLabel JLabelLogging = new JLabel();
  public JMenuBar JMenuBar = new JMenuBar();
  public JCheckBoxMenuItem JCheckBoxMenuItemHistory = new JCheckBoxMenuItem();
  public JMenuItem JMenuItemStartStopLogging = new JMenuItem();
  public JMenuItem JMenuItemPauseResumeLogging = new JMenuItem();

  /**
   * Reads the login properties for a node, preferring the Default Login Script values when the
   * stored ones were never customised. Throws ExceptionRequestFailed if the default script cannot
   * be loaded or the read fails.
   */
  public TelnetSessionPropertiesLogin readLoginSessionPropertiesFromDB(String szNodeID)
    throws ExceptionRequestFailed
  {
    Trace.logInfo("JFrameTelnet", "Reading telnet login session properties");

    TelnetSessionPropertiesLogin tspLogin = null;
    String szLoginProperties = new String("");
    // The Default Login Script must be loaded before the DB string is parsed, because the login
    // properties are built with it and compared against it below.
    if((m_szDefaultLoginScriptKey != null) && (m_szDefaultLoginScriptKey.length() != 0))
    {
      // Populate the Default Login Script member variables for the configured key.
      try
      {
        Trace.logInfo("JFrameTelnet", "readLoginSessionPropertiesFromDB: Loading Default Login Script");
        m_dlsScript.initDefaultLoginScript(this, m_szDefaultLoginScriptKey);
      }
      catch (Exception ex)
      {
        Trace.logError("JFrameTelnet", " ****** readLoginSessionPropertiesFromDB() failed - unable to initialize the Default Login Script\n");
        // Any failure while loading the default script aborts the whole read rather than falling
        // back to the DB values alone.
        throw new ExceptionRequestFailed("Unable to initialize Default Login Script");

      }
    }
    try
    {

        // The options interface, when present, takes precedence; otherwise the preference key
        // depends on whether this frame is a telnet client or the serial console viewer.
        if (m_ito != null)
        {
          szLoginProperties = m_ito.getNodeProperty(szNodeID, "Telnet Login Session Properties", "");
        }
        else
        {
            if (m_bTelnet) // Telnet Mode
            {

                szLoginProperties = m_iv.getUserDevicePreference(m_szDeviceId,
                                                                        "Telnet Login Session Properties");
                if (szLoginProperties == null)
                    szLoginProperties = "" ; // If it is null make it empty string.
            }
            else // SCV Mode
            {
                szLoginProperties = m_iv.getUserDevicePreference(m_szDeviceId,
                                                                      "SCV Login Session Properties");
                if (szLoginProperties == null)
                    szLoginProperties = "" ; // If it is null make it empty string.
            }


        }



    }
    catch (ExceptionRequestFailed ex)
    {
      Trace.logError("JFrameTelnet", " ****** readLoginSessionPropertiesFromDB() failed - ExceptionRequestFailed\n");
      throw new ExceptionRequestFailed("Unable to read login properties - request failed.");
    }

    // This can only trigger on the m_ito path, since both m_iv paths above turn null into an empty
    // string.
    if (szLoginProperties == null)
    {
      Trace.logError("JFrameTelnet", " ****** readLoginSessionPropertiesFromDB() failed - returned null\n");
      throw new ExceptionRequestFailed("Unable to read login properties - request failed. Returned null");
    }

    tspLogin = new TelnetSessionPropertiesLogin(szLoginProperties, m_dlsScript);

    Trace.logInfo("JFrameTelnet", "readLoginSessionPropertiesFromDB: read the following Login properties from the DB "
                    + szLoginProperties);

    // Without auto login the script fields are not used, so the default-script comparison is
    // skipped.
    if (tspLogin.m_bAutoLogin == false)
    {
      return tspLogin;
    }
    int nLoginScriptChanged = 0;
    int anDBInitialChar[] = tspLogin.getAutoLoginInitialCharacter();
    int anDlsInitialChar[] = {-1, -1, -1, -1, -1};
    String aszDlsExpected[] = {"", "", "", ""};
    String aszDlsSend[] = {"", "", "", ""};
    String szDlsSuccess = "";
    String szDlsFailure = "";
    // With no default script key the comparison runs against empty strings and -1 characters, so
    // the fourteen-match replacement happens only when the DB values are empty or "null" too.
    if((m_szDefaultLoginScriptKey != null) && (m_szDefaultLoginScriptKey.length() != 0))
    {
      anDlsInitialChar = m_dlsScript.getInitialCharacter();
      aszDlsExpected = m_dlsScript.getExpectedStrings();
      aszDlsSend = m_dlsScript.getSendStrings();
      szDlsSuccess = m_dlsScript.getSuccessString();
      szDlsFailure = m_dlsScript.getFailureString();
    }
    String[] aszDbExpected = tspLogin.getAutoLoginExpected();
    String[] aszDbSend = tspLogin.getAutoLoginSend();
    String szDbSuccess = tspLogin.getSuccessString();
    String szDbFailure = tspLogin.getFailureString();
    // If all of the DB properties are the same as the properties found in the
    //   Default Login Script, then set the properties from the DefaultLoginScript
    for (int nIndex = 0; nIndex < 4; nIndex++)
    {
      if(anDBInitialChar[nIndex] == anDlsInitialChar[nIndex])
        nLoginScriptChanged++;
    }
    // A stored value of the literal text "null" counts as a match, so an unset DB field never
    // marks the script as changed.
    if((aszDbExpected[0].compareTo(aszDlsExpected[0]) == 0) || (aszDbExpected[0].compareTo("null") == 0))
      nLoginScriptChanged++;
    if((aszDbExpected[1].compareTo(aszDlsExpected[1]) == 0) || (aszDbExpected[1].compareTo("null") == 0))
      nLoginScriptChanged++;
    if((aszDbExpected[2].compareTo(aszDlsExpected[2]) == 0) || (aszDbExpected[2].compareTo("null") == 0))
      nLoginScriptChanged++;
    if((aszDbExpected[3].compareTo(aszDlsExpected[3]) == 0) || (aszDbExpected[3].compareTo("null") == 0))
      nLoginScriptChanged++;

    if((aszDbSend[0].compareTo(aszDlsSend[0]) == 0) || (aszDbSend[0].compareTo("null") == 0))
      nLoginScriptChanged++;
    if((aszDbSend[1].compareTo(aszDlsSend[1]) == 0) || (aszDbSend[1].compareTo("null") == 0))
      nLoginScriptChanged++;
    if((aszDbSend[2].compareTo(aszDlsSend[2]) == 0) || (aszDbSend[2].compareTo("null") == 0))
      nLoginScriptChanged++;
    if((aszDbSend[3].compareTo(aszDlsSend[3]) == 0) || (aszDbSend[3].compareTo("null") == 0))
      nLoginScriptChanged++;

    if((szDbSuccess.compareTo(szDlsSuccess) == 0) || (szDbSuccess.compareTo("null") == 0))
      nLoginScriptChanged++;
    if((szDbFailure.compareTo(szDlsFailure) == 0) || (szDbFailure.compareTo("null") == 0))
      nLoginScriptChanged++;

    // Fourteen matches (4 initial characters, 4 expected, 4 send, success, failure) means the
    // stored script is unchanged, so the current Default Login Script replaces it and later edits
    // to that script reach this device.
    if(nLoginScriptChanged == 14)
    {
      // All of the DB Properties are the same as the Default Login Script Properties,
      //    so set them to the current Default Login Script Properties.
      tspLogin.setInitialCharacters(m_dlsScript.getInitialCharacter());
      tspLogin.setExpectedStrings(m_dlsScript.getExpectedStrings());
      tspLogin.setSendStrings(m_dlsScript.getSendStrings());
      tspLogin.setSuccessString(m_dlsScript.getSuccessString());
      tspLogin.setFailureString(m_dlsScript.getFailureString());
    }


    return tspLogin;
  }

  /**
   * Loads the terminal, logging and login settings for a node; a null or empty preference set
   * falls back to the built-in defaults.
   */
  void readUserDevicePreferences(String szNodeId)
  {
      // Starts with an empty set so the field is never null, even if getUserDevicePreferences
      // throws.
      m_propertiesUserDevice = new Properties();

      try
      {
          m_propertiesUserDevice = m_iv.getUserDevicePreferences(szNodeId);
          if (m_propertiesUserDevice == null) // If null use the defaults.
              m_propertiesUserDevice = getDefaultUserDevicePreferences() ;
          else if (m_propertiesUserDevice.isEmpty()) // If empty use the defaults.
              m_propertiesUserDevice = getDefaultUserDevicePreferences() ;

          Trace.logInfo("JFrameTelnet", "readUserDevicePreferences(): UserDevice Preferences Read from DB Contain\n" +
                  m_propertiesUserDevice.toString()) ;

          String szTerminalProperties = m_propertiesUserDevice.getProperty("Telnet Session Properties");
           m_tspTerminal = new TelnetSessionPropertiesTerminal(szTerminalProperties);

           String szLoggingProperties = m_propertiesUserDevice.getProperty("Logging Properties");
           m_tspLogging = new TelnetSessionPropertiesLogging(szLoggingProperties);

           String szLoginProperties = m_propertiesUserDevice.getProperty("Login Properties");
           m_tspLogin = new TelnetSessionPropertiesLogin(szLoginProperties);
      }
      catch (Exception e)
      {
          Trace.logError("JAppletSSHTelnet", "Exception occurred in readUserDevicePreferences method", e);
          String szError = res.getString("JFrameTelnet_Warning_Properties_not_found");
          Message.showReasonMessage(JFrameTelnet.this, res.getString("JFrameTelnet_Warning"), szError);
          m_propertiesUserDevice = getDefaultUserDevicePreferences() ;
      }

  }



  /**
   * Colors are saved as the signed ARGB int from getRGB, so opaque blue (0,0,255) is stored as
   * "-16776961".
   */
  Properties getDefaultUserPreferences()
  {
      Properties properties = new Properties();

      Color cDefNormBackgrndColor = new Color(0, 0, 255);
        int nDefNormalBackgrndColor = cDefNormBackgrndColor.getRGB();
        properties.put("NormalBackgroundColor", Integer.toString(nDefNormalBackgrndColor));

        Color cDefNormTextColor = new Color(255, 255, 255);
        int nDefNormalTextColor = cDefNormTextColor.getRGB();
        properties.put("NormalTextColor", Integer.toString(nDefNormalTextColor));

        Color cDefHistoryBackgrndColor = new Color(0, 128, 128);
        int nDefHistoryBackgrndColor = cDefHistoryBackgrndColor.getRGB();
        properties.put("HistoryBackgroundColor", Integer.toString(nDefHistoryBackgrndColor));

        Color cDefHistoryTextColor = new Color(255, 255, 255);
        int nDefHistoryTextColor = cDefHistoryTextColor.getRGB();
        properties.put("HistoryTextColor", Integer.toString(nDefHistoryTextColor));

        properties.put("CaretType", Integer.toString(1));
        properties.put("PromptOnExit","true");
        properties.put("AutoScale","true");



      return properties ;
  }

  /**
   * Each section's default string comes from parsing an empty string, so the defaults are whatever
   * those classes produce for no input.
   */
  Properties getDefaultUserDevicePreferences()
  {
      Properties properties = new Properties();

      TelnetSessionPropertiesTerminal t = new TelnetSessionPropertiesTerminal(new String());
        properties.put("Telnet Session Properties", t.getFormattedStringForDB());

        TelnetSessionPropertiesLogging tl = new TelnetSessionPropertiesLogging(new String());
        properties.put("Logging Properties", tl.getFormattedStringForDB());

        TelnetSessionPropertiesLogin ti = new TelnetSessionPropertiesLogin(new String());
        properties.put("Login Properties", ti.getFormattedStringForDB());

      return properties ;
  }

  /**
   * The frame size is adjusted only on the first addNotify; later calls return after the peer is
   * created.
   */
  public void addNotify ()
  {
    getSize ();

    super.addNotify ();

    if ( m_bFrameSizeAdjusted )
    return;
    m_bFrameSizeAdjusted = true;

    getInsets ();
    JMenuBar jmb = getRootPane ().getJMenuBar ();
    int menuHeight = 0 ;
    if (jmb != null)
    menuHeight = jmb.getPreferredSize ().height;

  }

  void JButtonCopy_actionPerformed()
  {
    if (videoTerminal1 != null)
      videoTerminal1.copy();
  }


  /**
   * History mode is switched on so the history buffer is filled before it is copied, and switched
   * off again afterwards.
   */
  void JButtonCopyBuffer_actionPerformed()
  {
    performHistoryModeChange(true);

    if (videoTerminal1 != null)
    {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // the contents of the clipboard are replaced by using setContents ( ).
      // hence, referencing the local clipboard variable need not be explicitly set to null.
      StringBuffer szbScreenContents = new StringBuffer();
      // Each buffer row becomes one line using the platform default charset.
      for (int ii=0; ii<videoTerminal1.m_nHistoryDisplayBufferSize; ii++)
        szbScreenContents.append(new String(videoTerminal1.m_abyHistoryDisplayBuffer[ii]) + "\n");
      StringSelection szsSelection = new StringSelection(szbScreenContents.toString());
      clipboard.setContents(szsSelection, null);
    }
    else
    {
      String szMessage = res.getString("JFrameTelnet_Unable_to_capture");
      Message.showReasonMessage(JFrameTelnet.this, res.getString("JFrameTelnet_Warning"), szMessage);
    }

    performHistoryModeChange(false);
    // Runs even when videoTerminal1 is null, after the warning has been shown.
    videoTerminal1.requestFocus();
  }

  void JMenuItemPower_actionPerformed(ActionEvent e)
  {
    Trace.logInfo("JFrameTelnet", "Displaying Power Dialog Options to " + m_szDeviceId);
    JDialogPowerControl dlg;

    try
    {
      dlg = new JDialogPowerControl(this, res.getString("JFrameTelnet_Power_Control"), false);
      setGlassControl(dlg);
      dlg.setVisible(true);
    }
    catch(ExceptionConstructorFailed ex)
    {
      ex.printStackTrace();
      Message.showReasonMessage(JFrameTelnet.this, res.getString("JFrameTelnet_Warning"),
                               res.getString("JFrameTelnet_Unable_to_display_Macro_Dialog") +
                               res.getString("JFrameTelnet_Reason_Error_occurred"));
      Trace.logError("JFrameTelnet", "failed to launch power dialog" + ex.getMessage());
    }
  }


  void JButtonRestore_actionPerformed()
  {
      restoreDimensions();
  }


  /**
   * Copies only the visible rows of the terminal buffer, one line per row.
   */
  void JButtonCopyScreen_actionPerformed(ActionEvent e)
  {
    if (videoTerminal1 != null)
    {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // the contents of the clipboard are replaced by using setContents ( ).
      // hence, referencing the local clipboard variable need not be explicitly set to null.
      StringBuffer szbScreenContents = new StringBuffer();
      for (int ii=0; ii<videoTerminal1.m_nNumRows; ii++)
        szbScreenContents.append(new String(videoTerminal1.m_abyTerminalBuffer[ii]) + "\n");
      StringSelection szsSelection = new StringSelection(szbScreenContents.toString());
      clipboard.setContents(szsSelection, null);
    }
    else
    {
      String szMessage = res.getString("JFrameTelnet_Unable_to_capture");
      Message.showReasonMessage(JFrameTelnet.this, res.getString("JFrameTelnet_Warning"), szMessage);
    }

    videoTerminal1.requestFocus();
  }

  /**
   * Printing runs on its own thread so the print dialog and the job do not block the event thread.
   */
  void JButtonPrintScreen_actionPerformed(ActionEvent e)
  {
  Thread printThread = new Thread(new Runnable()
    {
      public void run()
      {
        PrinterJob printJob = PrinterJob.getPrinterJob ();
        printJob.setPrintable(videoTerminal1);
        if (printJob.printDialog())
        {
          try
          {
            printJob.print();
          }
          catch(Exception ex)
          {
            Trace.logError("JFrameTelnet.constructor()", "failed to execute print screen " + ex.getMessage());
            return;
          }
        }
      } //end of run method
    }, "PrintThread");

  printThread.start();
  videoTerminal1.requestFocus();
  }

  void JButtonPasteScreen_actionPerformed(ActionEvent e)
  {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    Transferable contents = clipboard.getContents(this);
    String szClipboardContents;

    if (contents == null)
      return; // Nothing on the clipboard

    // The result of this check is ignored; an unsupported flavor is caught below as an exception.
    contents.isDataFlavorSupported(DataFlavor.stringFlavor);

    try
    {
      szClipboardContents = (String)contents.getTransferData(DataFlavor.stringFlavor);
      // After getting the clipboard data we must convert the string into byte array
      videoTerminal1.m_abyClipBoard = szClipboardContents.getBytes();

          // The bytes are set first and the flag after, so the terminal never sees the flag
          // without data.
          videoTerminal1.m_bClipBoard = true; // Signal the terminal that clipboard data is ready
    }
    catch(Exception ex)
    {
          Trace.logError("JFrameTelnet.constructor()", "Unsupported DataFlavor during Clipboard Paste");
          String szMessage = res.getString("JFrameTelnet_Unable_to_paste_from");
          Message.show(null, szMessage);
    }

    videoTerminal1.requestFocus();
  }

  void JCheckBoxMenuItemHistory_actionPerformed(ActionEvent e)
  {
    performHistoryModeChange(JCheckBoxMenuItemHistory.isSelected());
  }

  /**
   * Copy Screen is disabled while history mode is on.
   */
  void performHistoryModeChange(boolean bFlag)
  {
    videoTerminal1.setHistoryMode(bFlag);
    videoTerminal1.requestFocus();
    enableCopyScreen(!bFlag);
  }

  void JMenuItemHelpAbout_actionPerformed(ActionEvent e)
  {
    JDialogAbout jda = new JDialogAbout(this, getProductName());
    setGlassControl(jda);
    jda.setVisible(true);
  }

  /**
   * Records the frame size when the window first opens.
   */
  void JFrameTelnet_windowOpened(WindowEvent e)
  {
    Dimension dJFrame = getSize();
    m_nFrameWidth = dJFrame.width;
    m_nFrameHeight = dJFrame.height;

    videoTerminal1.requestFocus();
  }

  /**
   * When prompting is enabled the prompt is shown only if the frame is enabled; with no telnet
   * options nothing happens on close.
   */
  void JFrameTelnet_windowClosing(WindowEvent e)
  {
    if (videoTerminal1.getTelnetOptions() != null)
    {
      if (videoTerminal1.getTelnetOptions().getPromptOnExit())
      {
              if (isEnabled())
        promptUserToExit(res.getString("JFrameTelnet_Are_you_sure_you_want_to_exit"), false);
      }
          else
              stopSerialConsoleViewer();
    }
  }

  /**
   * Resets the terminal scale to 1:1 and repacks the frame. Returns early only when auto scale is
   * on and no initial terminal size has been recorded.
   */
  public void restoreDimensions ()
  {
  if ( (m_nInitialVTWHeight == 0) || (m_nInitialVTWWidth == 0) )
  {
    if ( m_bAutoScale )
    return;
  }

  if (videoTerminal1 == null)
  return;

  videoTerminal1.m_dScaleX = 1.0;
  videoTerminal1.m_dScaleY = 1.0;

  videoTerminal1.invalidate();

  pack();
  repaint();
  m_bDisplayResized = false;
  }

  void JMenuItemPreferences_actionPerformed(ActionEvent e)
  {
    JDialogPropertySheet sheet = null;
    boolean             bHelpButton = true;

  // Modes 3 and 0 get no help button on the preferences sheet.
  if (m_nOperatingMode == 3 || m_nOperatingMode == 0)
    bHelpButton = false;

    try
    {
      sheet = new JDialogPropertySheet(this, res.getString("JFrameTelnet_Preferences"));
      this.setGlassControl(sheet);
    }
    catch (Exception ex)
    {
      Trace.logError("JFrameTelnet.JMenuItemPreferences_actionPerformed()", "failed to create Preferences Property Sheet");
      ex.printStackTrace();
      return;
    }

    if (!bHelpButton)
      hideHelpButton(sheet);

    try
    {

         JPropertySheetPagePreferencesGeneral pageGeneral = new JPropertySheetPagePreferencesGeneral(
                      this, sheet, videoTerminal1, m_ito);
        sheet.addPage(pageGeneral);
    }
    catch (Exception ex)
    {
      Trace.logError("JFrameTelnet.JMenuItemPreferences_actionPerformed", "failed to add General Property Sheet");
      ex.printStackTrace();
      return;
    }

    // The sheet is shown only if its pages initialise; either way focus goes back to the terminal.
    if (sheet.onInit())
    {
      sheet.pack();
      sheet.setLocationRelativeTo(this);
      sheet.setVisible(true);
    }
    else
     Trace.logError("JFrameTelnet", "JPropertySheet initialization failed");

    videoTerminal1.requestFocus();
  }

  /**
   * Stops and closes the log file and resets the logging menu texts; the logging label and panel
   * are hidden only when bLoggingLabelState is true.
   */
  void closeLog(boolean bLoggingLabelState)
  {
    // Logging is always turned off here
    m_bDLogging = false;
    m_bPauseLogging = false;
    // Flush and close errors are only logged, so the menu state is reset even if the file could
    // not be closed.
    if (m_fw != null)
    {
      try
      {
        m_fw.flush();
        m_fw.close();
      }
      catch(Exception ex)
      {
        Trace.logError("JFrameTelnet", "*** Exception processing in JMenuItemStartStopLogging_actionPerformed.");
        Trace.logError("JFrameTelnet", ex.getMessage());
      }

    }
    JMenuItemStartStopLogging.setText(res.getString("JFrameTelnet_Start"));
      JMenuItemPauseResumeLogging.setText(res.getString("JFrameTelnet_Pause"));
      JLabelLogging.setText(res.getString("JFrameTelnet_Logging"));
    if(bLoggingLabelState){
        JPanelLogging.setVisible(false);
        JLabelLogging.setVisible(false);
      }
    JMenuItemPauseResumeLogging.setVisible(false);
  }

}
