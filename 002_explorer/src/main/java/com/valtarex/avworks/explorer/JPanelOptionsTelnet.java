package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.CommonDatabasePropertyKeys;
import com.valtarex.avworks.services.OptionsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.propsheet.InterfacePropertySheetPanel;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Options tab for the telnet launcher: loads the TELNET_* option values into the widget on
 * activation and writes all five back on OK or Apply, but only after the widget has reported a
 * change.
 */
public class JPanelOptionsTelnet extends JPanel
    implements InterfacePropertySheetPanel,CommonDatabasePropertyKeys
{
    /**
     * Resource manager for end user display
     * strings.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

    /**
     * Group box for telnet builtin or local external app
     */
    private TitledBorder border;

    /**
     * Telnet settings widget
     */
    private JPanelTelnetWidget telnetWidget = new JPanelTelnetWidget();

    /**
     * Group box layout
     */
    private GridBagLayout layout = new GridBagLayout();

    /**
     * Flag that is true when dialog has changed thus enabling Apply button
     */
    private boolean dialogChanged = false;

    /**
     * JDialog that is holding this panel
     */
    private JDialogPropertySheet propertySheet;

    /**
     * Rejects a null property sheet before building anything, because the change callback and help
     * both go through it.
     */
    public JPanelOptionsTelnet(JDialogPropertySheet propertySheet) throws ExceptionConstructorFailed
    {
        Trace.logInfo("JPanelOptionsTelnet.constructor", "entered" );

        // verify parameters
        if( propertySheet == null )
        {
            Trace.logError( "JPanelPropertySheetPageTemplate", "invalid argument" );
            throw new ExceptionConstructorFailed();
        }

        this.propertySheet = propertySheet;

        // build the panel and hand the property sheet to the widget
        jbInit();
        // Runs after jbInit so the widget is fully built and bordered before it gets the sheet
        // reference.
        telnetWidget.setPropertySheet(propertySheet);
        Trace.logInfo("JPanelOptionsTelnet.constructor", "exited" );
    }

    private void jbInit()
    {
        Trace.logInfo("JPanelOptionsGeneral.jbInit", "entered" );
        border = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),resources.getString("JPanelOptionsTelnet_Telnet_Application"));

        telnetWidget.setBorder(border);
        // Every widget change marks this page dirty and enables Apply; without this listener OK
        // and Apply would never save.
        telnetWidget.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    jPanelTelnet_stateChanged(e);
                }
            });

        this.setLayout(layout);
        // Weights of 1.0 with BOTH fill let the widget take all the spare space in the tab.
        this.add(telnetWidget, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 6, 6), 0, 0));
    }

    // gets notified that dialog will come up, can do last minute initialization
    public boolean onInit()
    {
        Trace.logInfo("JPanelOptionsTelnet.onInit", "");
        // nothing
        return true;
    }

    // gets notified that this panel will come up
    public void onSetActive()
    {
        Trace.logInfo("JPanelOptionsTelnet.onSetActive", "entered" );
        try
        {
            boolean useBuiltIn        = OptionsDb.getBooleanValue("TELNET_USE_BUILTIN",true);
            boolean showLoginWindow   = OptionsDb.getBooleanValue("TELNET_SHOW_LOGIN_WINDOW",false);

            // With the built-in client only the login-window flag is shown, and the method returns
            // before reading the external application keys unless singleIteration is set.
            if(useBuiltIn)
            {
                telnetWidget.setInfo(new TelnetInfo(showLoginWindow));
                if(!AbstractTableModelUnitList.singleIteration)
                    return;
            }

            // -- external telnet app is selected, push data to widget

            // safely try to get telnet application
            String application = null;
            // A failed read leaves the application null instead of abandoning the whole load.
            try { application = OptionsDb.getStringValue("TELNET_APPLICATION",null); }
            catch(ExceptionRequestFailed ex)
            { Trace.logInfo("JPanelOptionsTelnet.onSetActive","DB Request failed: using null by default"); }

            // safely try to get telnet arguments
            String applicationArgs = null;
            try { applicationArgs = OptionsDb.getStringValue("TELNET_APPLICATION_ARGS",null); }
            catch(ExceptionRequestFailed ex)
            { Trace.logInfo("JPanelOptionsTelnet.onSetActive","DB Request failed: using null by default"); }

            // is this app to be launched in window? (default to false)
            boolean launchInWindow    = OptionsDb.getBooleanValue("TELNET_LAUNCH_IN_WINDOW",false);

            // Either argument may be null when the database has no value or the read failed.
            telnetWidget.setInfo(new TelnetInfo(application, applicationArgs, launchInWindow));
        }
        catch( ExceptionRequestFailed ex )
        {
            Trace.logError( "JPanelOptionsTelnet.saveToDatabase", ex.getMessage(), ex );
        }
    }

    // gets notified that dialog was OK'd
    public boolean onOk()
    {
        Trace.logInfo("JPanelOptionsTelnet.onOk", "entered" );
        // An unchanged page writes nothing, so defaults stay unstored until the user edits
        // something.
        if(isDialogChanged())
            saveToDatabase();
        return true;
    }

    // gets notified container dialog is being destroyed
    public void onDestroy()
    {
        Trace.logInfo("JPanelOptionsTelnet.onDestroy", "entered" );
        // nothing
    }

    // gets notified in response to an Apply button click
    public boolean onApply()
    {
        Trace.logInfo("JPanelOptionsTelnet.onApply", "entered" );
        if(isDialogChanged())
            saveToDatabase();
        return true;
    }

    /**
     * If the help bundle fails to load, help stays null and the getString call below throws.
     */
    public void onHelp()
    {
        Trace.logInfo("JPanelOptionsTelnet.onHelp", "entered" );
        ResourceBundle help = null;

        try
        {
            Trace.logInfo("Help", "Loading Help.properties resource bundle");
            help = ResourceBundle.getBundle(
                "com.valtarex.avworks.explorer.Help");
            Trace.logInfo("Help", "Successfully loaoded Help.properties");
        }
        catch(Exception ex)
        {
            Trace.logError(
                "Help",
                "FAILED TO LOAD com.valtarex.avworks.explorer.Help",
                ex);
        }

        BrowserHelper.showHelpPage(
            (JFrame)propertySheet.getOwner(),
            help.getString("IDH_TOOLS_OPTIONS_TELNET_TAB"));
    }

    // called by controlling dialog to validate page: will reject any invalid input
    public boolean isPageValid()
    {
        Trace.logInfo("JPanelOptionsTelnet.isPageValid", "entered" );
        // The widget alone decides validity; the dialog keeps the page open while this returns
        // false.
        return telnetWidget.isDataValid();
    }

    // description to use in tab
    public String getTitle() { return resources.getString("JPanelOptionsTelnet_Telnet"); }

    // -- feedback for when user hovers over tab
    public String getTooltip() { return resources.getString("JPanelOptionsTelnet_Telnet"); }

    // -- gets the panel icon
    public ImageIcon getIcon() { return null; }

    // ---------- Begin callbacks

    // called when widget state changes
    private void jPanelTelnet_stateChanged(ChangeEvent e)
    {
        Trace.logInfo("JPanelOptionsTelnet.jPanelTelnet_stateChanged", "entered" );
        // The flag is never reset after a save, so every later OK or Apply writes all five keys
        // again.
        setDialogHasChanged(true);
        // make sure the Apply button is enabled
        propertySheet.setApplyButtonEnabled(true);
    }

    // ---------- Begin GUI private helper functions

    private boolean isDialogChanged()
    {
        Trace.logInfo("JPanelOptionsTelnet.isDialogChanged", "entered" );
        return dialogChanged;
    }

    private void setDialogHasChanged(boolean changed)
    {
        Trace.logInfo("JPanelOptionsTelnet.setDialogHasChanged", "entered" );
        dialogChanged = changed;
    }

    //--------------- Begin database helper functions

    // store data in database, returns true on success
    private boolean saveToDatabase()
    {
        // Always writes all five keys from the widget's current info, whichever launcher mode is
        // selected. Any failure shows a message and returns false, but onOk and onApply ignore
        // that result.
        Trace.logInfo("JPanelOptionsTelnet.saveToDatabase", "entered" );
        try
        {
            TelnetInfo telnetInfo = telnetWidget.getInfo();

            OptionsDb.setValue("TELNET_USE_BUILTIN",     telnetInfo.builtIn);
            OptionsDb.setValue("TELNET_SHOW_LOGIN_WINDOW", telnetInfo.openWindowBeforeLogin);
            OptionsDb.setValue("TELNET_APPLICATION",     telnetInfo.appPath);
            OptionsDb.setValue("TELNET_APPLICATION_ARGS",telnetInfo.args);
            OptionsDb.setValue("TELNET_LAUNCH_IN_WINDOW",telnetInfo.inWindow);
        }
        catch(Exception ex)
        {
            Trace.logError("JPanelOptionsTelnet",
                           new StringBuffer()
                               .append("Exception Occurred in saveToDatabase with the following message\n").append(ex.getMessage())
                               .toString(),
                           ex);
            Message.show( JPanelOptionsTelnet.this,
                          resources.getString("JPanelOptionsTelnet_Could_not_save1"));
            return false;
        }

        return true;
    }

}
