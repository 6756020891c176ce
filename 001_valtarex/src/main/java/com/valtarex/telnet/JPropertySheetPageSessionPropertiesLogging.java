package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.propsheet.InterfacePropertySheetPanel;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class JPropertySheetPageSessionPropertiesLogging extends JPanel implements InterfacePropertySheetPanel {
    static ResourceBundle res = ResourceBundle.getBundle("com.valtarex.telnet.Res");

    /**
     * Component name
     */
    public static final String CNAME = "JPropertySheetPageSessionPropertiesLogging";

    /**
     * The telnet frame that owns this page
     */
    JFrameTelnet m_jft;

    /**
     * directory where the log file will go by default
     */
    String m_szLogFileDirectory = "";

    /**
     * The video terminal
     */
    private VideoTerminal m_videoTerminal;

    /**
     * reference to the property sheet so we can change the status of the apply button when change to the panel occurs
     */
    JDialogPropertySheet m_jdPropertySheet;

    /**
     * the ID of the node
     */
    String m_szNodeID;

    /**
     * Telnet options interface used to store node properties
     */
    private InterfaceTelnetOptions m_ito = null;

    //Used to create a directory browser.
    private JFileChooser m_jfc;

    /**
     * The Trace Context for this class
     */
    public static final String TRACE_CONTEXT = "JPropertySheetPageSessionPropertiesLogging";

    /**
     * Component initialization
     */
    protected void jbInit() {
        this.setLayout(new GridBagLayout());
        this.setMinimumSize(new Dimension(0, 0));
        this.setPreferredSize(new Dimension(0, 0));
        this.setForeground(Color.black);
        this.setFont(new Font("Dialog", 0, 12));
        JPanelComponents.setLayout(new GridBagLayout());

        this.add(JPanelComponents, new GridBagConstraints(
            0,
            0,
            1,
            1,
            1.0,
            1.0,
            GridBagConstraints.NORTH,
            GridBagConstraints.HORIZONTAL,
            new Insets(12, 12, 11, 11),
            0,
            0));
        JPanelComponents.setFont(new Font("Dialog", 0, 12));
        JCheckBoxLogging.setText(res.getString("JPropertySheetPageSessionPropertiesLogging_Logging"));
        JPanelComponents.add(JCheckBoxLogging, new GridBagConstraints(
            0,
            0,
            1,
            1,
            1.0,
            1.0,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0),
            0,
            0));

        JLabel1.setText(res.getString("JPropertySheetPageSessionPropertiesLogging_Default_Directory"));
        JPanelComponents.add(JLabel1, new GridBagConstraints(
            0,
            1,
            1,
            1,
            0.0,
            0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(11, 4, 5, 0),
            0,
            0));

        JTextFieldDirectory.setEditable(false);
        JPanelComponents.add(JTextFieldDirectory, new GridBagConstraints(
            0,
            2,
            1,
            1,
            0.0,
            0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(0, 4, 0, 11),
            0,
            0));
        JButtonBrowse.setText(res.getString("JPropertySheetPageSessionPropertiesLogging_Browse"));
        JButtonBrowse.setEnabled(false);
        JPanelComponents.add(JButtonBrowse, new GridBagConstraints(
            1,
            2,
            1,
            1,
            0.0,
            0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE,
            new Insets(0, 0, 0, 11),
            0,
            0));
    }

    /**
     * Creates the logging page and initializes its gui components.
     *
     * @param jft the telnet frame
     * @param propertySheet property sheet whose Apply button is enabled on changes
     * @param videoTerminal the video terminal
     * @param szNodeID String of the nodeID
     * @param ito telnet options interface, may be null
     * @throws ExceptionConstructorFailed
     */
    public JPropertySheetPageSessionPropertiesLogging(JFrameTelnet jft, JDialogPropertySheet propertySheet, VideoTerminal videoTerminal, String szNodeID, InterfaceTelnetOptions ito) throws ExceptionConstructorFailed {
        // The frame and property sheet are stored before jbInit and the listeners, because the
        // listeners registered below dereference m_jdPropertySheet on the first event.
        m_jft=jft;
        m_jdPropertySheet = propertySheet;
        m_videoTerminal = videoTerminal;
        jbInit();
        m_szNodeID=szNodeID;
        m_ito=ito;
        // Toggling logging marks the sheet as changed and makes the directory field and Browse
        // button follow the check box.
        JCheckBoxLogging.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                m_jdPropertySheet.setApplyButtonEnabled(true);
                if (JCheckBoxLogging.isSelected()){
                    JTextFieldDirectory.setEditable(true);
                    JButtonBrowse.setEnabled(true);
                }
                else {
                    JTextFieldDirectory.setEditable(false);
                    JButtonBrowse.setEnabled(false);
                }
            }
        });

        // SymAction only forwards events whose source is JButtonBrowse, so it is attached to that
        // button alone.
        SymAction lSymAction = new SymAction();
        JButtonBrowse.addActionListener(lSymAction);

        //Thread to create a JFileChooser which will show system directories.
        //The thread is started so that the propertySheet doesn't seem to hang
        //while this is occuring
        Thread createFileChooserThread=new Thread("Create File Chooser Thread")
        {
            // This runs off the event thread, so m_jfc stays null until it finishes; pressing
            // Browse earlier makes JButtonBrowse_actionPerformed fail, and that failure is caught
            // and logged. The button is disabled while building to narrow that window.
            public void run(){
                JButtonBrowse.setEnabled(false);
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // m_szLogFileDirectory is read here, and it may still be the empty initial value
                // if onInit has not yet run; the browse handler sets the current directory again
                // before every dialog.
                m_jfc = new JFileChooser(m_szLogFileDirectory);

                m_jfc.setFileHidingEnabled(true);
                m_jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                m_jfc.setAcceptAllFileFilterUsed(false);
                m_jfc.addChoosableFileFilter(new LogDirectoryFilter());

                // Browse is re-enabled only when logging is checked, so the button state again
                // matches the check box after the build.
                if (JCheckBoxLogging.isSelected()){
                    JButtonBrowse.setEnabled(true);
                }
                else {
                    JButtonBrowse.setEnabled(false);
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            }
        };
        createFileChooserThread.start();
    }


    /**
     * onInit(), called when the panel has been constructed.
     *
     * @return boolean always true
     *
     */
    public boolean onInit() {
        try {
            // logging section of the property sheet
            JCheckBoxLogging.setSelected(m_jft.m_bLogging);    // enabled/disabled
            // A directory already held by the frame takes precedence over the one stored in the
            // terminal's logging properties.
            if (m_jft.m_szLogDirectory.length()==0){
                m_szLogFileDirectory=m_videoTerminal.getTelnetSessionPropertiesLogging().getLogFileDirectory();
            }
            else {
                m_szLogFileDirectory=m_jft.m_szLogDirectory;
            }

            // An empty string from both sources falls back to the user's home directory, so the
            // field never starts blank.
            if (m_szLogFileDirectory.length()==0){
                // no directory configured, fall back to the user's home directory
                m_szLogFileDirectory=System.getProperty("user.home");
            }
            JTextFieldDirectory.setText(m_szLogFileDirectory);

            if (JCheckBoxLogging.isSelected()) {
                JTextFieldDirectory.setEditable(true);  // log directory path
                JButtonBrowse.setEnabled(true);
                // The key listener is added only when logging is on at init time. If logging is
                // switched on later, typing in the field does not enable Apply; only the check box
                // or Browse does.
                JTextFieldDirectory.addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent ke){
                        m_jdPropertySheet.setApplyButtonEnabled(true);
                    }
                });
            }
            else {
                JTextFieldDirectory.setEditable(false);
                JButtonBrowse.setEnabled(false);
            }
        }
        catch (Exception e) {
            Trace.logError("JPropertySheetPageSessionProperitesLogging.onInit()", "failed to initialize Logging Properties " + e.getMessage());
        }

        return true;
    }


    /**
     * Called when the property sheet containing this panel has been set to active.
     * This method is intentionally empty.
     */
    public void onSetActive () {


    }

    /**
     * Called when the ok button on the property sheet is pressed
     * @return true if panel is okay with seeing itself destroyed false otherwise
     */
    public boolean onOk() {
        try {
            TelnetSessionPropertiesLogging tspTerminalNew = null;
            // The new properties are built from the widgets and compared with the terminal's
            // current ones; if they are equal, nothing is written.
            tspTerminalNew = new TelnetSessionPropertiesLogging(JCheckBoxLogging.isSelected(), JTextFieldDirectory.getText());
            if (m_videoTerminal.getTelnetSessionPropertiesLogging().equals(tspTerminalNew) == true) {
                // if the new terminal properties (settings to be committed) equals what is already in the terminal object,
                // then there is no reason to do anything
                return true;
            }
            try {
                // The frame fields are updated before the write, so they keep the new values even
                // if the write throws.
                m_jft.m_bLogging = JCheckBoxLogging.isSelected();
                m_jft.m_szLogDirectory = JTextFieldDirectory.getText();
                writeLoggingPropertiesToDB(tspTerminalNew);
                return true;
            }
            catch(ExceptionRequestFailed ex) {
                Trace.logError(TRACE_CONTEXT, ex.getMessage());
                String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLogging_Could_not_update_logging_writing_db");
                // A failed database write closes the telnet window with an error message, rather
                // than just rejecting the OK.
                m_jft.fireWindowClosingEvent(szErrorMsg);
            }
            return false;
        }
        catch(Exception ex) {
            Trace.logError(TRACE_CONTEXT, ex.getMessage());
            String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLogging_Could_not_update_the_logging_properties");
            Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLogging_Invalid_Data"),szErrorMsg);
            return false;
        }
    }


    /**
     * Writes the logging settings to the database for the user and device
     * and applies them to the terminal
     * @param tspTerminalNew the newest TelnetSessionPropertiesLogging object
     * @throws ExceptionRequestFailed
     */
    private void writeLoggingPropertiesToDB(TelnetSessionPropertiesLogging tspTerminalNew) throws ExceptionRequestFailed{
        String szProperties= tspTerminalNew.getFormattedStringForDB();
        // On the m_bDsview3_x path, the whole user-device property set is saved, and a non-zero
        // return code counts as failure. The terminal is updated only after a zero return.
        if (m_jft.m_bDsview3_x) {
            m_jft.m_propertiesUserDevice.put("Logging Properties", szProperties);
            int nRvalue=this.m_jft.m_iv.setUserDevicePreferences(JFrameTelnet.m_szDeviceId, this.m_jft.m_propertiesUserDevice);
            Trace.logInfo("JPropertySheetPageSessionPropertiesLogging", "writeLoggingPropertiesToDB: return code on database save = " + nRvalue);
            if (nRvalue!=0){
                throw new ExceptionRequestFailed(res.getString("JPropertySheetPageSessionPropertiesLogging_Could_not_update_logging_writing_db"));
            }
            // send new properties to the terminal to be applied
            m_videoTerminal.setTelnetSessionPropertiesLogging(tspTerminalNew);
        }
        else {
            try {
                // Without an options interface, the preference key depends on whether the frame is
                // in telnet mode. In both branches the terminal receives the new properties only
                // after a successful write.
                if (m_ito != null)
                    m_ito.setNodeProperty(m_szNodeID, res.getString("JPropertySheetPageSessionPropertiesLogging_Logging_Properties"), szProperties);
                else {
                    if (m_jft.m_bTelnet)
                        m_jft.m_iv.setUserDevicePreference(JFrameTelnet.m_szDeviceId, "Telnet Logging Session Properties", szProperties);
                    else
                        m_jft.m_iv.setUserDevicePreference(JFrameTelnet.m_szDeviceId, "SCV Logging Session Properties", szProperties);
                }
                // send new properties to the terminal to be applied
                m_videoTerminal.setTelnetSessionPropertiesLogging(tspTerminalNew);
            }
            catch(ExceptionRequestFailed ex) {
                Trace.logError("JFrameTelnet", " ****** writeLoggingPropertiesToDB() failed - ExceptionRequestFailed\n");
                // The failure is rethrown with the same message, so callers see one exception type
                // whichever storage path failed.
                throw new ExceptionRequestFailed(ex.getMessage());
            }
        }
    }

    /**
     * onDestroy(), called when the panel is being destroyed.
     * This method is intentionally empty.
     */
    public void onDestroy () {


    }

    /**
     * Called when the user hits the help button. Shows the help page for logging properties.
     */
    public void onHelp() {
        ResourceBundle rbHelpRes = null;
        try {
            Trace.logInfo("Help","Loading Help.properties resource bundle");
            // If the bundle fails to load, rbHelpRes stays null and the next line throws a
            // NullPointerException; the catch does not stop that.
            rbHelpRes = ResourceBundle.getBundle("com.valtarex.telnet.Help");
            Trace.logInfo("Help","Successfully loaded Help.properties");
        } catch (Exception ex) {
            Trace.logError("Help","FAILED TO LOAD com.valtarex.telnet.Help");
        }
        LaunchBrowserHelp.showPage(rbHelpRes.getString("JPropertySheetPageSessionPropertiesLogging_IDH_TELNET_LOGGING_PROPERTIES"));
    }

    /**
     * getTitle() returns the title for the tab
     * @return String The title displayed for the property sheet
     */
    public String getTitle () {
        return res.getString("JPropertySheetPageSessionPropertiesLogging_Logging");
    }

    /**
     * This method returns the description for the Property Sheet panel.
     * @return String the tooltip
     */
    public String getTooltip () {
        return res.getString("JPropertySheetPageSessionPropertiesLogging_Session_Properties_Logging");
    }

    /**
     * returns true if the panel is in a valid state to go away
     * @return false if the log is enabled and the directory does not exist
     */
    public boolean isPageValid() {
        // The directory is checked only when logging is enabled. A disabled log may keep any path,
        // including an empty one.
        if (JCheckBoxLogging.isSelected()){
            File f=new File(JTextFieldDirectory.getText());
            // exists() is true for a regular file as well as a directory, so a file path passes
            // this check.
            if (!f.exists()){
                Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLogging_Invalid_Directory"), res.getString("JPropertySheetPageSessionPropertiesLogging_Unable_to_store_Log"));
                JTextFieldDirectory.requestFocus();
                return false;
            }
        }

        // if it gets here then it must be ok to let the property sheet go away
        return true;
    }

    /**
     * Needed to implement InterfacePropertySheetPanel, however an icon is never used in the context of this class
     * @return returns null
     */
    public ImageIcon getIcon() {
        return null;
    }

    JPanel JPanelComponents = new JPanel();
    JCheckBox JCheckBoxLogging = new JCheckBox();
    JLabel JLabel1 = new JLabel();
    JTextFieldValtarex JTextFieldDirectory = new JTextFieldValtarex();
    JButton JButtonBrowse = new JButton();
    /**
     * Class containing the implementation of all action events this container object is registered as
     */
    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if (object == JButtonBrowse) {
                JButtonBrowse_actionPerformed(event);
            }
        }
    }

    /**
     * JButtonBrowse_actionPerformed(java.awt.event.ActionEvent event) gets invoked when the user presses the JButtonBrowse Button
     * @param event the action event
     */
    void JButtonBrowse_actionPerformed(java.awt.event.ActionEvent event) {

        try {
            // The chooser is reset to the last chosen or initial directory on every open, because
            // it may have been navigated elsewhere.
            m_jfc.setCurrentDirectory(new File(m_szLogFileDirectory));

            int nReturnValue = m_jfc.showDialog(this, res.getString("JPropertySheetPageSessionPropertiesLogging_Set_Directory"));
            if (nReturnValue==JFileChooser.APPROVE_OPTION){
                File fLog = m_jfc.getSelectedFile();
                //Set directory field to be new directory selected
                JTextFieldDirectory.setText(fLog.getPath());
                //This is the path to the new directory. Store this as the new m_szLogFileDirectory
                m_szLogFileDirectory=fLog.getPath();
                m_jdPropertySheet.setApplyButtonEnabled(true);
            }
        }
        catch (Exception e) {
            Trace.logError(TRACE_CONTEXT + ".JButtonBrowse_actionPerformed()" , "failed to execute browse operation " + e.getMessage());
        }
    }

    /**
     * File filter for only viewing directories in the
     * JFileChooser
     */
     public class LogDirectoryFilter extends FileFilter {
        /**
         * accept all directories
         * @param f This is the file or directory in the object location
         * @return true if this path is a directory, false otherwise
         */
        public boolean accept(File f) {
            // Plain files are hidden, so the chooser lists only directories for navigation.
            if (f.isDirectory()){
                return true;
            }
            return false;
        }

        /**
         * returns a description of this FileFilter
         * @return directory description
         */
        public String getDescription() {
            return res.getString("JPropertySheetPageSessionPropertiesLogging_Directories");
        }
     }


     /**
     * Called when the apply button is pressed. Validates the directory and writes the settings.
     * @return true if the settings were written false otherwise
     */
    public boolean onApply()
    {
        try {
            TelnetSessionPropertiesLogging tspTerminalNew = null;
            // Unlike onOk, Apply does not skip writing when nothing has changed. It also validates
            // the directory itself instead of relying on isPageValid.
            tspTerminalNew = new TelnetSessionPropertiesLogging(JCheckBoxLogging.isSelected(), JTextFieldDirectory.getText());
            try {
                // The frame fields are assigned before validation, so a rejected directory is
                // still kept in m_jft.m_szLogDirectory.
                m_jft.m_bLogging = JCheckBoxLogging.isSelected();
                m_jft.m_szLogDirectory = JTextFieldDirectory.getText();

                //Check the directory against the file system to see if it is a valid directory
                File fLog = new File(m_jft.m_szLogDirectory);
                // This is the same rule as isPageValid: a missing path blocks the write only while
                // logging is enabled.
                if (!fLog.exists() && JCheckBoxLogging.isSelected()){

                    //Log directory doesn't exist - inform the user
                    Message.showReasonMessage(m_jft, res.getString("JPropertySheetPageSessionPropertiesLogging_Invalid_Directory"), res.getString("JPropertySheetPageSessionPropertiesLogging_Unable_to_store_Log"));
                    JTextFieldDirectory.requestFocus();
                    return false;
                }
                writeLoggingPropertiesToDB(tspTerminalNew);
                return true;
            }
            catch(ExceptionRequestFailed ex) {
                Trace.logError(TRACE_CONTEXT, ex.getMessage());
                String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLogging_Could_not_update_logging_writing_db");
                m_jft.fireWindowClosingEvent(szErrorMsg);
                return false;
            }
        }
        catch(Exception ex) {
            Trace.logError(TRACE_CONTEXT, ex.getMessage());
            String szErrorMsg = res.getString("JPropertySheetPageSessionPropertiesLogging_Could_not_update_the_logging_properties");
            // Unlike onOk, an unexpected failure here closes the window instead of showing a
            // message.
            m_jft.fireWindowClosingEvent(szErrorMsg);
            return false;
        }
    }
}
