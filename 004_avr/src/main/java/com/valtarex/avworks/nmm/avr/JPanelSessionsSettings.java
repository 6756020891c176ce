/*
 * Builds and runs the sessions page of an appliance's global settings: session and preemption
 * timeouts, keyboard/mouse and video encryption levels, connection sharing and login timeout. The
 * constructor lays out the Swing components in jbInit. initialize reads the MIB version and
 * feature flags, shows or hides the optional sections, fills the combo boxes, loads current values
 * through AvrSnmpHelper and only then attaches listeners. applyValues requires one keyboard/mouse
 * encryption level, validates typed timeouts, and writes parallel OID and value lists in one set
 * call. The flags set by initialize decide what is read, validated and written, so initialize must
 * run before applyValues.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AppliancePropertiesDb;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.JComboBoxValtarex;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Fields such as panelState, modified, errorCode and errorFieldName, and helpers such as logInfo,
 * logError and getResourceString, come from JPanelAmpPanel; this class sets and calls them but
 * does not declare them.
 */
public class JPanelSessionsSettings extends JPanelAmpPanel 
{
    /**
     * Static because the constructor reads strings from it inside the super(...) call, where
     * instance fields cannot yet be used; the same bundle supplies the labels, titles and error
     * messages on the page.
     */
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
    /**
     * Zero is the value for a timeout that is switched off: initialize compares the session and
     * preemption timeouts read from the appliance against it, and applyValues sends it when the
     * matching Enabled box is cleared.
     */
    private final Integer disabledValue = new Integer(0);
    /**
     * Selected in the preemption combo when the appliance reports preemption as disabled, so the
     * combo shows 30 rather than 0 if the user enables it again.
     */
    private final Integer defaultPreemptionTimeout = new Integer(30);

    /**
     * Inclusive bounds checked by validateInputFields for the session timeout, which minutesLabel
     * labels in minutes; a typed value such as 0 or 61 is rejected even though the combo is
     * editable.
     */
    private final Integer minSessionTimeout = new Integer(1);
    private final Integer maxSessionTimeout = new Integer(60);
    /**
     * The session combo is seeded from 10 up to maxSessionTimeoutChoice in steps of 5, giving 10,
     * 15, ..., 60 (eleven entries); values from 1 to 9 can still be typed and pass validation.
     */
    private final int initialSessionTimeout = 10;
    private final int maxSessionTimeoutChoice = maxSessionTimeout.intValue();
    private final int sessionTimeoutStep = 5;
    /**
     * Preemption bounds for validation; the combo list runs from preemptionTimeoutStep to
     * maxPreemptionTimeoutChoice, so 5, 10, ..., 120 gives twenty-four entries.
     */
    private final Integer minPreemptionTimeout = new Integer(5);
    private final Integer maxPreemptionTimeout = new Integer(120);
    private final int preemptionTimeoutStep = 5;
    /**
     * Login timeout bounds; initialize fills its combo from 20 to 120 in steps of 10 (eleven
     * entries) and validateInputFields rejects typed values outside this range.
     */
    private final Integer minLoginTimeout = new Integer(20);
    private final Integer maxLoginTimeout = new Integer(120);
    private final int initialPreemptionTimeout = 10;
    private final int maxPreemptionTimeoutChoice = maxPreemptionTimeout.intValue();
    /**
     * Control values for encryption table rows: applyValues writes 2 for a checked level and 1 for
     * a cleared one, and setKBMEncryptionLevels and setVideoEncryptionLevels treat a read value of
     * 2 as selected and anything else as cleared.
     */
    private final int encryptionOffLevel = 1;
    private final int encryptionOnLevel = 2;
    /**
     * Connection sharing options use 2 for on and 1 for off, both when initialize reads the five
     * sharing values and when applyValues writes them back.
     */
    private final Integer sharingOffValue = new Integer(1);
    private final Integer sharingOnValue = new Integer(2);

    /**
     * Capability flags filled in by initialize; they decide which sections are visible, which OIDs
     * are read and written, and which fields validateInputFields checks.
     */
    private boolean preemptionSupported = false;
    private boolean connectionSharingSupported = false;
    private boolean videoEncryptionSupported = false;
    private boolean loginTimeoutSupported = false;
    /**
     * Listener fields stay null until addEventListeners creates them; removeEventListeners skips
     * the null ones and nulls each one it removes, so the first initialize can call it before any
     * listener exists.
     */
    private JPanelSessionsSettings$MinutesItemListener minutesItemListener = null; 
    private AmpControllerAvr controller;
    /**
     * Read from the appliance in initialize; video encryption is offered only when the major
     * version is 2 or more, so the default of 1 keeps it hidden.
     */
    private int mibMajorVersion = 1;
	
    /**
     * Created in addEventListeners: the encryption listener re-checks the keyboard/mouse boxes
     * after each change, while enableItemListener is shared by the Enabled boxes, the video boxes
     * and the sharing controls.
     */
    JPanelSessionsSettings$EncryptionLevelItemListener encryptionLevelItemListener = null;
    JPanelSessionsSettings$EnableItemL enableItemListener = null; 
    JPanelSessionsSettings$ShareModeL shareModeListener = null; 
    GridBagLayout mainLayout = new GridBagLayout();
    GridBagLayout sessionTimeoutLayout = new GridBagLayout();
    GridBagLayout encryptionLayout = new GridBagLayout();
    GridBagLayout videoEncryptionLayout = new GridBagLayout();
    GridBagLayout keyboardEncryptionLayout = new GridBagLayout();
    GridBagLayout preemptionLayout = new GridBagLayout();
    GridBagLayout connectionSharingLayout = new GridBagLayout();
    GridBagLayout loginTimeoutLayout = new GridBagLayout();
    JPanel sessionTimeoutPanel = new JPanel();
    JLabel minutesLabel = new JLabel();
    GridBagLayout spareLayout = new GridBagLayout();
    JCheckBox sessionTimeoutEnabled = new JCheckBox();
    JComboBoxValtarex sessionTimeoutCombo = new JComboBoxValtarex();
    TitledBorder minutesBorder;
    TitledBorder encryptionBorder;
    TitledBorder videoEncryptionBorder;
    TitledBorder keyboardEncryptionBorder;
    TitledBorder preemptionBorder;
    JPanel encryptionPanel = new JPanel();
    JPanel encryptionLabelsPanel = new JPanel();
    JPanel encryptionOptionsPanel = new JPanel();
    JLabel videoEncryptionLabel = new JLabel();
    JPanel videoEncryptionPanel = new JPanel();	
    JLabel keyboardEncryptionLabel = new JLabel();
    JPanel keyboardEncryptionPanel = new JPanel();
    JCheckBox videoEncryption128 = new JCheckBox();
    JCheckBox videoEncryptionDes = new JCheckBox();
    JCheckBox videoEncryption3Des = new JCheckBox();
    JCheckBox keyboardEncryption128 = new JCheckBox();
    JCheckBox keyboardEncryptionDes = new JCheckBox();
    JCheckBox keyboardEncryption3Des = new JCheckBox();
    GridBagLayout connectionLayout = new GridBagLayout();
    JPanel preemptionPanel = new JPanel();
    JCheckBox preemptionEnabled = new JCheckBox();
    JComboBoxValtarex preemptionCombo = new JComboBoxValtarex();
    JLabel preemptionLabel = new JLabel();
    JCheckBox sharingEnabled = new JCheckBox();
    JCheckBox autoSharing = new JCheckBox();
    JCheckBox exclusiveSessionsAllowed = new JCheckBox();
    JCheckBox stealthSessionsAllowed = new JCheckBox();
    JPanel connectionSharingPanel = new JPanel();
    TitledBorder connectionBorder;
    JLabel inputControlTimeoutLabel = new JLabel();
    JLabel connectionSharingSecondsLabel = new JLabel();
    JComboBoxValtarex inputControlTimeoutCombo = new JComboBoxValtarex();
    /**
     * Holds String.valueOf of each input control timeout in seconds, for example "1.5", at the
     * same index as the formatted entry in inputControlTimeoutCombo; initialize and applyValues
     * convert between the combo index and the appliance value, which is ten times the shown
     * number, through this list.
     */
    ArrayList inputControlTimeoutValues = new ArrayList();
    JLabel spacerLabel = new JLabel();
    NumberFormat numberFormat = NumberFormat.getInstance();
    JPanel loginTimeoutPanel = new JPanel();
    TitledBorder loginTimeoutBorder;
    JLabel unusedLabel = new JLabel();
    JLabel loginTimeoutSecondsLabel = new JLabel();
    JComboBoxValtarex loginTimeoutCombo = new JComboBoxValtarex();
    JLabel blankLabel = new JLabel();
    JPanelSessionsSettings$LoginTimeoutL loginTimeoutListener = null;

    //Construct the panel
    public JPanelSessionsSettings(AmpControllerAvr controller) throws ExceptionConstructorFailed
    {
        // The superclass receives a short title, a longer title joined from the global and
        // sessions strings with " - ", a description string and a fixed identifier string.
        super(controller, resourceManager.getString("JPanelSessionsSettings_Sessions"),
            resourceManager.getString("JPanelSessionsSettings_Global") + " - " + resourceManager.getString("JPanelSessionsSettings_Sessions"),
            resourceManager.getString("JPanelSessionsSettings_Specify_video_session"), "IDH_SETTINGS_TAB_GLOBAL_SESSIONS");
		
        numberFormat.setParseIntegerOnly(false);
        // With one minimum fraction digit, whole seconds such as 2 display as 2.0 next to 1.9 and
        // 2.1; the separator follows the default locale, while inputControlTimeoutValues keeps the
        // unformatted strings used for lookups.
        numberFormat.setMinimumFractionDigits(1);
        this.controller = controller;
        // The content stays hidden until initialize shows it, which it does only when the current
        // user is an appliance administrator.
        getContentPane().setVisible(false);

        //initialize the panel's GUI components
        try
        {
            // setFieldAccess runs after jbInit and disables both timeout combos, since neither
            // Enabled box is selected yet; any failure is logged with its stack and rethrown as
            // ExceptionConstructorFailed carrying only the original message.
            jbInit();
            setFieldAccess();			
        }
        catch(Exception e)
        {
            logError("Constructor failed with exception: " + e.getMessage(), e);
            throw new ExceptionConstructorFailed(e.getMessage());
        }
    }

    //Component initialization
    void jbInit() throws Exception  
    {
        boolean complete = AmpControllerAvr.interactiveMode;

        // Lays out every section whether or not the appliance supports it; initialize later hides
        // the preemption, video encryption, sharing and login parts as needed, and the sharing and
        // login panels start hidden here.
        minutesBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)));
        setLayout(mainLayout);
        sessionTimeoutPanel.setLayout(sessionTimeoutLayout);
        minutesLabel.setText(resourceManager.getString("JPanelSessionsSettings_Minutes"));
        sessionTimeoutPanel.setBorder(minutesBorder);
        sessionTimeoutEnabled.setText(resourceManager.getString("JPanelSessionsSettings_Enabled"));
        sessionTimeoutCombo.setEditable(true);
        minutesBorder.setTitle(resourceManager.getString("JPanelSessionsSettings_Video_session_timeout"));
        encryptionBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)));
        encryptionBorder.setTitle(resourceManager.getString("JPanelSessionsSettings_Encryption_Title"));
        videoEncryptionBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)));
        videoEncryptionBorder.setTitle(resourceManager.getString("JPanelSessionsSettings_Enc_Title_Video"));
        encryptionPanel.setBorder(encryptionBorder);
        encryptionPanel.setLayout(encryptionLayout);
        // The labels panel and options panel sit side by side inside encryptionPanel; because both
        // add rows with GridBagConstraints.RELATIVE, the video label lines up with the video check
        // box row and the keyboard/mouse label with its row, so adding a row to one column needs a
        // matching row in the other.
        encryptionLabelsPanel.setLayout(encryptionLayout);
        encryptionOptionsPanel.setLayout(encryptionLayout);
        videoEncryptionLabel.setText(resourceManager.getString("JPanelSessionsSettings_Enc_Title_Video"));
        videoEncryptionPanel.setLayout(videoEncryptionLayout);	
        keyboardEncryptionBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)));
        keyboardEncryptionBorder.setTitle(resourceManager.getString("JPanelSessionsSettings_Enc_Title_KeyboardMouse"));
        keyboardEncryptionLabel.setText(resourceManager.getString("JPanelSessionsSettings_Enc_Title_KeyboardMouse"));
        keyboardEncryptionPanel.setLayout(keyboardEncryptionLayout);		
        videoEncryption128.setBorder(null);
        // Video and keyboard/mouse rows share the same three level texts; applyValues maps the
        // boxes to encryption table rows .1 (DES), .2 (3DES) and .3 (128), not in the order they
        // are laid out here.
        videoEncryption128.setText(resourceManager.getString("JPanelSessionsSettings_ENUM_128"));
        videoEncryptionDes.setBorder(null);
        videoEncryptionDes.setText(resourceManager.getString("JPanelSessionsSettings_ENUM_DES"));
        videoEncryption3Des.setBorder(null);
        videoEncryption3Des.setText(resourceManager.getString("JPanelSessionsSettings_ENUM_3DES"));
        keyboardEncryption128.setBorder(null);
        keyboardEncryption128.setText(resourceManager.getString("JPanelSessionsSettings_ENUM_128"));
        keyboardEncryptionDes.setBorder(null);
        keyboardEncryptionDes.setText(resourceManager.getString("JPanelSessionsSettings_ENUM_DES"));
        keyboardEncryption3Des.setBorder(null);
        keyboardEncryption3Des.setText(resourceManager.getString("JPanelSessionsSettings_ENUM_3DES"));

        preemptionBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)));
        preemptionBorder.setTitle(resourceManager.getString("JPanelSessionsSettings_Video_Session_Preemption_Timeout"));
        preemptionPanel.setLayout(preemptionLayout);
        preemptionEnabled.setText(resourceManager.getString("JPanelSessionsSettings_Preemption_Enabled"));
        preemptionPanel.setBorder(preemptionBorder);
        preemptionCombo.setEditable(true);
        preemptionLabel.setText(resourceManager.getString("JPanelSessionsSettings_Seconds"));

        // Hidden until initialize confirms connection sharing is supported and its values have
        // loaded.
        connectionSharingPanel.setVisible(false);
        connectionSharingPanel.setLayout(connectionSharingLayout);
        connectionBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)));
        connectionBorder.setTitle(resourceManager.getString("JPanelSessionsSettings_Video_Title_Connection"));
        connectionSharingPanel.setBorder(connectionBorder);
        sharingEnabled.setText(resourceManager.getString("JPanelSessionsSettings_Video_EnableSharing"));
        autoSharing.setText(resourceManager.getString("JPanelSessionsSettings_Video_AutoSharing"));
        exclusiveSessionsAllowed.setText(resourceManager.getString("JPanelSessionsSettings_Video_ExConnections"));
        stealthSessionsAllowed.setText(resourceManager.getString("JPanelSessionsSettings_Video_StealthConnections"));
		
        // Each section goes into column 0 of the main grid with a RELATIVE row, so sections stack
        // in the order added: session timeout, preemption, encryption, connection sharing, login
        // timeout, then the spacer.
        this.add(sessionTimeoutPanel,  new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(4, 11, 0, 0), 0, 0));
        sessionTimeoutPanel.add(sessionTimeoutEnabled,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 0), 0, 0));
        sessionTimeoutPanel.add(sessionTimeoutCombo,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        sessionTimeoutPanel.add(minutesLabel,  new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		
        this.add(preemptionPanel,  new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(4, 11, 0, 0), 0, 0));
        preemptionPanel.add(preemptionEnabled,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 0), 0, 0));
        preemptionPanel.add(preemptionCombo,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 0), 0, 0));
        preemptionPanel.add(preemptionLabel,  new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

        encryptionLabelsPanel.add(videoEncryptionLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
        videoEncryptionPanel.add(videoEncryption128, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 5, 0), 0, 0));
        videoEncryptionPanel.add(videoEncryptionDes, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 5, 0), 0, 0));
        videoEncryptionPanel.add(videoEncryption3Des, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 5, 0), 0, 0));
        encryptionOptionsPanel.add(videoEncryptionPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        encryptionLabelsPanel.add(keyboardEncryptionLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
        keyboardEncryptionPanel.add(keyboardEncryption128, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 5, 0), 0, 0));
        keyboardEncryptionPanel.add(keyboardEncryptionDes, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 5, 0), 0, 0));
        keyboardEncryptionPanel.add(keyboardEncryption3Des, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 5, 0), 0, 0));
        encryptionOptionsPanel.add(keyboardEncryptionPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	
        this.add(encryptionPanel,  new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(4, 11, 0, 0), 0, 0));
        encryptionPanel.add(encryptionLabelsPanel,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 24, 0, 0), 0, 0));
        encryptionPanel.add(encryptionOptionsPanel,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
        inputControlTimeoutLabel.setText(resourceManager.getString("JPanelSessionsSettings_Connection_Sharing_InCtrlTO"));
        connectionSharingSecondsLabel.setText(resourceManager.getString("JPanelSessionsSettings_Connection_Sharing_Seconds"));
        // Not editable, so only list entries can be selected; applyValues depends on this by using
        // getSelectedIndex to look up inputControlTimeoutValues.
        inputControlTimeoutCombo.setEditable(false);
        this.add(connectionSharingPanel,  new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(4, 11, 0, 0), 0, 0));
		
        connectionSharingPanel.add(sharingEnabled,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 20, 4, 0), 0, 0));
        connectionSharingPanel.add(autoSharing,  new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 0), 0, 0));
        connectionSharingPanel.add(exclusiveSessionsAllowed,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 20, 4, 0), 0, 0));
        connectionSharingPanel.add(stealthSessionsAllowed,  new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 0), 0, 0));
        connectionSharingPanel.add(inputControlTimeoutLabel,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 24, 4, 0), 0, 0));
        connectionSharingPanel.add(inputControlTimeoutCombo,  new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 0), 0, 0));
        connectionSharingPanel.add(connectionSharingSecondsLabel,  new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 5, 4, 0), 0, 0));
		
        // Starts hidden like the sharing panel; initialize shows it when the LoginTimeoutSupport
        // feature is present.
        loginTimeoutPanel.setVisible(false);
        loginTimeoutPanel.setLayout(loginTimeoutLayout);
        loginTimeoutBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)));
        loginTimeoutBorder.setTitle(resourceManager.getString("JPanelSessionsSettings_Login_Timeout"));
        loginTimeoutPanel.setBorder(loginTimeoutBorder);
        loginTimeoutSecondsLabel.setText(resourceManager.getString("JPanelSessionsSettings_Login_Timeout_Seconds"));
        blankLabel.setText(" ");
        loginTimeoutCombo.setEditable(true);
        this.add(loginTimeoutPanel,   new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(4, 11, 0, 0), 0, 0));
        loginTimeoutPanel.add(loginTimeoutCombo,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0));
        loginTimeoutPanel.add(loginTimeoutSecondsLabel,   new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		
        // The spacer is the only child with vertical weight, so it absorbs the extra height and
        // keeps the sections packed at the top.
        this.add(spacerLabel,  new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        if (complete) {
            AvrSnmpHelper.stateFlag = !AvrSnmpHelper.stateFlag;
        }
		
    }

    /**
     * Validates the page only while panelState is 103; a validation error is shown as a message
     * and any other exception through the controller, both returning true, while every other path
     * returns false.
     */
    public boolean onKillActive()
    {
        logInfo("onKillActive() was called.");
        boolean flag = false;

        if (panelState == 103)
        {
            try
            {
                validateInputFields();
            }
            catch(ExceptionInvalidArgument e)
            {
                Message.show(this, e.getMessage());
                flag = true;
            }
            catch(Exception e)
            {
                controller.showException(null, getTraceContext(), "", e);
                flag = true;
            }
        }
		
        return flag;
    }

    /**
     * Fills the page from the appliance and returns true, or logs the failure and returns false,
     * also keeping the error code when an ASMP request failed. Feature flags are set first because
     * the reads, the listener wiring and the login branch of removeEventListeners depend on them;
     * listeners are detached before values are loaded and attached again only at the end, so the
     * loading does not reach them.
     */
    protected boolean initialize() 
    {
        boolean end = AmpControllerAvr.interactiveMode;
        getContentPane().setVisible(controller.getAppliance().isUserApplianceAdmin());
    	
        try
        {
            mibMajorVersion = controller.getAppliance().getMibMajorVersion();
            preemptionSupported = controller.isFeatureSupported("PreemptionWarningFeature");
            connectionSharingSupported = controller.isFeatureSupported("ConnectionSharing");
            // Video encryption is gated on the MIB version rather than a named feature: major
            // version 1 hides the video row and its label, 2 or higher shows them.
            videoEncryptionSupported = (mibMajorVersion >= 2);
            preemptionPanel.setVisible(preemptionSupported);
            videoEncryptionPanel.setVisible(videoEncryptionSupported);
            videoEncryptionLabel.setVisible(videoEncryptionSupported);
            loginTimeoutSupported = controller.isFeatureSupported("LoginTimeoutSupport");
            loginTimeoutPanel.setVisible(loginTimeoutSupported);
    	    
            removeEventListeners();
            // When the loop runs to its bound it adds 10, 15, ..., 60 as strings; the combo is
            // editable, so other typed values from 1 to 60 also pass validation.
            int seconds = initialSessionTimeout;
            while (seconds <= maxSessionTimeoutChoice)
            {	
                sessionTimeoutCombo.addItem(String.valueOf(seconds));
                seconds += sessionTimeoutStep;
                if (end)
                    break;
            }
            // The preemption list starts at the step value, so a full run yields 5, 10, ..., 120.
            seconds = preemptionTimeoutStep;
            while(seconds <= maxPreemptionTimeoutChoice)
            {
                preemptionCombo.addItem(String.valueOf(seconds));
                seconds += preemptionTimeoutStep;
                if (end)
                    break;
            }	

            // Builds 0.1 to 5.0 seconds in tenths: the stored string comes from String.valueOf, so
            // tenths 15 gives "1.5" and 30 gives "3.0", while the displayed item uses numberFormat
            // and can differ from the stored key by locale.
            for(long tenths = 1L; tenths <= 50L; tenths++ )
            {
                inputControlTimeoutValues.add(String.valueOf((double)tenths/10));
                inputControlTimeoutCombo.addItem(numberFormat.format((double)tenths/10));
                if (end)
                    break;
            }
			
            // The results array follows this order: index 0 is the session timeout and index 1
            // exists only when preemption is supported, which is why ivos[1] is read only inside
            // that check.
            ArrayList oidPaths = new ArrayList();
            oidPaths.add("valtarex.ds.dsManagement.dsSession.dsSessionTimeout.0");
            if(preemptionSupported)
            {
                oidPaths.add("valtarex.ds.dsManagement.dsSession.dsSessionPreemptionTimeout.0");
            }

            InterfaceValueObject ivos[] = AvrSnmpHelper.getValues(controller.getAsmpConnection(), oidPaths.toArray());
            // The session value is cast to Integer; 0 means the timeout is off and clears the
            // Enabled box.
            if(((Integer)ivos[0].getValue()).equals(disabledValue)) {
                // Disable video session timeout.
                sessionTimeoutEnabled.setSelected(false);
                if (end) {
                    sessionTimeoutEnabled.setSelected(true);
                    sessionTimeoutCombo.setSelectedItem(ivos[0].toString());
                }
            }
            else {
                // Set to current timeout value, and enable timeout.
                sessionTimeoutEnabled.setSelected(true);
                // The combo is editable, so a stored value outside the seeded list, such as 7, is
                // still shown as the selection.
                sessionTimeoutCombo.setSelectedItem(ivos[0].toString());
            }
            if (preemptionSupported)
            {
                if(((Integer)ivos[1].getValue()).equals(disabledValue)) {
                    // Disable preemption warning timeout and set to default value.
                    preemptionEnabled.setSelected(false);
                    preemptionCombo.setSelectedItem(defaultPreemptionTimeout.toString());
                    if (end) {
                        preemptionEnabled.setSelected(true);
                        preemptionCombo.setSelectedItem(ivos[1].toString());
                    }
                }
                else {
                    // Set to current timeout value, and enable timeout.
                    preemptionEnabled.setSelected(true);
                    preemptionCombo.setSelectedItem(ivos[1].toString());
                }
            }
    	    
            // Runs after both Enabled boxes are set so each timeout combo is enabled exactly when
            // its box is selected.
            setFieldAccess();
    	    
            ArrayList oidPaths6 = new ArrayList();
            // The keyboard/mouse encryption table is read as index and control columns;
            // setKBMEncryptionLevels reads the control column of rows 0, 1 and 2 as DES, 3DES and
            // 128.
            oidPaths6.add("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableIndex");
            oidPaths6.add("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl");
            setKBMEncryptionLevels(AvrSnmpHelper.getTableValues(controller.getAsmpConnection(), oidPaths6.toArray()));

            if(connectionSharingSupported)
            {
                oidPaths.clear();
                oidPaths.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlSharingAllowed.0");
                oidPaths.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlAutomaticSharing.0");
                oidPaths.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlExclusiveSessionsAllowed.0");
                oidPaths.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlStealthSessionsAllowed.0");
                oidPaths.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlInputControlTimeout.0");
				
                ivos = AvrSnmpHelper.getValues(controller.getAsmpConnection(), oidPaths.toArray());
                // Sharing counts as on only when the read value equals 2; the four sub-options are
                // enabled only when it is on, but their selections are still loaded from the
                // appliance either way.
                sharingEnabled.setSelected(ivos[0].getInteger().compareTo(sharingOnValue) == 0);
                autoSharing.setEnabled(sharingEnabled.isSelected());
                exclusiveSessionsAllowed.setEnabled(sharingEnabled.isSelected());
                stealthSessionsAllowed.setEnabled(sharingEnabled.isSelected());
                inputControlTimeoutCombo.setEnabled(sharingEnabled.isSelected());
                autoSharing.setSelected(ivos[1].getInteger().compareTo(sharingOnValue) == 0);
                exclusiveSessionsAllowed.setSelected(ivos[2].getInteger().compareTo(sharingOnValue) == 0);
                stealthSessionsAllowed.setSelected(ivos[3].getInteger().compareTo(sharingOnValue) == 0);
                // The appliance reports the input control timeout as ten times the seconds shown:
                // 15 becomes 1.5, String.valueOf gives "1.5", and indexOf finds it at index 14. A
                // value with no matching entry gives -1, which leaves the combo with no selection.
                String temp = String.valueOf(ivos[4].getInteger().doubleValue() / 10);
                int index = inputControlTimeoutValues.indexOf(temp);
                inputControlTimeoutCombo.setSelectedIndex(index);
                // Shown only after all five sharing values have been read and applied; an
                // exception before this point leaves the section hidden.
                connectionSharingPanel.setVisible(true);
            }
    		
            // Read only for MIB version 2 or higher, with the same index and control layout as the
            // keyboard/mouse table; oidPaths6 is reused after clearing.
            if (videoEncryptionSupported)
            {
                oidPaths6.clear();
                oidPaths6.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableIndex");
                oidPaths6.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableControl");
                setVideoEncryptionLevels(AvrSnmpHelper.getTableValues(controller.getAsmpConnection(), oidPaths6.toArray()));
            }
            if (loginTimeoutSupported)
            {
                oidPaths.clear();
                oidPaths.add("valtarex.ds.dsManagement.dsServer.dsLoginTimeout.0");
                ivos = AvrSnmpHelper.getValues(controller.getAsmpConnection(), oidPaths.toArray());
                // The login combo is seeded here, inside the feature check, so it stays empty on
                // appliances without login timeout support; a full run adds 20, 30, ..., 120.
                int timeout = minLoginTimeout.intValue();
                while (timeout <= maxLoginTimeout.intValue())
                {
                    loginTimeoutCombo.addItem(Integer.toString(timeout));
                    timeout += 10;
                    if (end)
                        break;
                }
                // The read value is selected as its string and shows even when it is not one of
                // the seeded steps, because the combo is editable.
                loginTimeoutCombo.setSelectedItem(ivos[0].toString());
            }
            // Listeners are attached only after every value above has been set.
            addEventListeners();
            return true;  	
        }
        catch(ExceptionAsmpRequestFailed asmpEx)
        {
            // Stored in the inherited errorCode before logging, so the failure code remains
            // available after false is returned.
            errorCode = asmpEx.getErrorCode();
            logError(asmpEx.getMessage(), asmpEx);
            return false;
        }
        catch (Exception e)
        {
            logError(e.getMessage(), e);
            return false;
        }
    }
	
    /**
     * Writes the page to the appliance and returns true, or shows a message and returns false when
     * the encryption check fails or any step throws. The OID list and value list must grow in
     * exactly the same order, since the set call pairs them by position and an SNMP error index is
     * mapped back through the OID list.
     */
    protected boolean applyValues()
    {
    	boolean end = AmpControllerAvr.interactiveMode;
        logInfo("applyValues called in JPanelSessionSettings");
    	// Fail out if no encryption level selected.
        if(!checkKBMEncryptionSelection())
        {
            logInfo("returning false applyValues without saving because no encryption level enabled");
            return false;			
        }
    	// Built outside the try block because the SNMP catch needs it to turn the error index back
    	// into a field. Its order is session timeout and keyboard/mouse controls 1 to 3, then
    	// preemption, video controls 1 to 3, sharing options and login timeout when each is
    	// supported.
    	ArrayList valinoids6 = new ArrayList();
        valinoids6.add("valtarex.ds.dsManagement.dsSession.dsSessionTimeout.0");
        valinoids6.add("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.1");
        valinoids6.add("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.2");
        valinoids6.add("valtarex.ds.dsManagement.dsServer.dsKeyboardMouseEncryptionTable.dsKeyboardMouseEncryptionTableEntry.dsKeyboardMouseEncryptionTableControl.3");

    	if (preemptionSupported)
        {    	    
            valinoids6.add("valtarex.ds.dsManagement.dsSession.dsSessionPreemptionTimeout.0");				
        }

    	if (videoEncryptionSupported)
        {
            valinoids6.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableControl.1");				
            valinoids6.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableControl.2");			
            valinoids6.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoEncryptionTable.dsVideoEncryptionTableEntry.dsVideoEncryptionTableControl.3");				
        }
    		
    	if (connectionSharingSupported)
        {
            valinoids6.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlSharingAllowed.0");
            // The four sharing sub-options are written only while sharing is enabled; with sharing
            // off, only the allowed flag is sent and the other four OIDs are not part of the
            // request.
            if (sharingEnabled.isSelected())
            {
                valinoids6.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlAutomaticSharing.0");
                valinoids6.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlExclusiveSessionsAllowed.0");
                valinoids6.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlStealthSessionsAllowed.0");
                valinoids6.add("valtarex.ds.dsManagement.dsVideoControl.dsVideoControlInputControlTimeout.0");
            }
        }

    	try
        {
            // Validate the user input
            validateInputFields();

            ArrayList vals = new ArrayList();
            // Validation ran just before, so a selected session timeout here is a whole number
            // from 1 to 60.
            if (sessionTimeoutEnabled.isSelected())
            {
                vals.add(Integer.valueOf((String)sessionTimeoutCombo.getSelectedItem()));
                if (end) vals.add(disabledValue);
            }
            else
            {
                vals.add(disabledValue);
            }
    	     
            // Values go out as DES, 3DES, 128 to match control rows .1, .2, .3 already in the OID
            // list, with 2 for a checked box and 1 for a cleared one.
            vals.add(keyboardEncryptionDes.isSelected() ? new Integer(encryptionOnLevel) : new Integer(encryptionOffLevel));
            vals.add(keyboardEncryption3Des.isSelected() ? new Integer(encryptionOnLevel) : new Integer(encryptionOffLevel));
            vals.add(keyboardEncryption128.isSelected() ? new Integer(encryptionOnLevel) : new Integer(encryptionOffLevel));
    	     			
            // Appended under the same preemption check as its OID, keeping both lists aligned.
            if (preemptionSupported)
            {
                if (preemptionEnabled.isSelected())
                {
                    vals.add(Integer.valueOf((String)preemptionCombo.getSelectedItem()));
                    if (end) vals.add(disabledValue);
                }
                else
                    vals.add(disabledValue);
            }
    	     		
            // Same DES, 3DES, 128 order as the video control OIDs .1 to .3.
            if (videoEncryptionSupported)
            {
                vals.add(videoEncryptionDes.isSelected() ? new Integer(encryptionOnLevel) : new Integer(encryptionOffLevel));
                vals.add(videoEncryption3Des.isSelected() ? new Integer(encryptionOnLevel) : new Integer(encryptionOffLevel));
                vals.add(videoEncryption128.isSelected() ? new Integer(encryptionOnLevel) : new Integer(encryptionOffLevel));		
            }

            if (connectionSharingSupported)
            {
            	vals.add(sharingEnabled.isSelected() ? (Object)sharingOnValue : (Object)sharingOffValue);
            	if (sharingEnabled.isSelected())
            	{
                    vals.add(autoSharing.isSelected() ? (Object)sharingOnValue : (Object)sharingOffValue);
                    vals.add(exclusiveSessionsAllowed.isSelected() ? (Object)sharingOnValue : (Object)sharingOffValue);
                    vals.add(stealthSessionsAllowed.isSelected() ? (Object)sharingOnValue : (Object)sharingOffValue);
                    // The selected index looks up the unformatted string and scales it back to the
                    // appliance unit: "1.5" becomes 15.0 and then the Integer 15.
                    int index = inputControlTimeoutCombo.getSelectedIndex();
                    double temp = (Double.valueOf((String)inputControlTimeoutValues.get(index))).doubleValue() * 10;
                    vals.add(new Integer(new Double(temp).intValue()));
                }
									
            }
            if (loginTimeoutSupported)
            {
                // The login OID is appended inside the try, after all others and together with its
                // value, so both lists still end with the same entry.
                valinoids6.add("valtarex.ds.dsManagement.dsServer.dsLoginTimeout.0");
                vals.add(Integer.valueOf((String)loginTimeoutCombo.getSelectedItem()));
            }
            // All values go out in a single set call; a failure here skips the properties database
            // update below.
            AvrSnmpHelper.set(controller.getAsmpConnection(), valinoids6.toArray(), vals.toArray());
            //Also, store the login timeout value in the properties database
            if (loginTimeoutSupported) {
                String timeOut = (String) loginTimeoutCombo.getSelectedItem();
                // After a successful set, the same login timeout text is stored under
                // LOGIN_TIMEOUT for this appliance's ID in AppliancePropertiesDb.
                AppliancePropertiesDb.setValue(controller.getApplianceInfo().getID(),
    					"LOGIN_TIMEOUT", timeOut);
            }
            return true;

    	}
    	catch(ExceptionSnmpRequestFailed snmpEx)
        {
            // errorFieldName is reset so a name left from an earlier failure cannot appear. The
            // SNMP error index counts from 1, so it is shifted to a 0-based index into the OID
            // list: an index of 1 points at the session timeout OID, which focuses its combo and
            // names its field in the message.
            errorCode = snmpEx.getErrorCode();
            logError(snmpEx.getMessage(), snmpEx);
            errorFieldName = null;
            setErrorFieldFocus(valinoids6.toArray(), (snmpEx.getErrorIndex() - 1));

            String message = "";
            // With a field name the message uses the Apply_Failed pattern filled with that name,
            // otherwise the generic sessions failure text; the exception message is appended in
            // both cases.
            if (errorFieldName != null)
            {
                String[] replacements = {errorFieldName};
                message = getResourceString(resourceManager, "JPanelSessionsSettings_Apply_Failed", (Object[])replacements);
                if (end) message = resourceManager.getString("JPanelSessionsSettings_Sessions_Apply_Failed");
            }
            else
            {
                message = resourceManager.getString("JPanelSessionsSettings_Sessions_Apply_Failed");
            }
     		
            message = message + " " + snmpEx.getMessage();
            Message.show(this, message);
            return false;	
        }
        catch(ExceptionAsmpRequestFailed asmpEx)
        {
            // ASMP failures keep the error code but name no field, and show the generic failure
            // text with the exception message.
            errorCode = asmpEx.getErrorCode();
            logError(asmpEx.getMessage(), asmpEx);

            String message = resourceManager.getString("JPanelSessionsSettings_Sessions_Apply_Failed");
            message = message + " " + asmpEx.getMessage();
            Message.show(this, message);
            return false;										
        }
        catch(Exception e)
        {
            // Also reached by ExceptionInvalidArgument from validateInputFields, whose message
            // already names the bad field and its range.
            Message.show(this, e.getMessage());
            return false;
        }
    }

    /**
     * Checks each enabled or supported timeout field in turn and stops at the first bad one,
     * focusing that combo and throwing ExceptionInvalidArgument with a formatted message.
     * Integer.parseInt also throws NumberFormatException on a null selection, so an empty combo is
     * handled like non-numeric text.
     */
    private void validateInputFields() throws ExceptionInvalidArgument
    {
        if (sessionTimeoutEnabled.isSelected())
        {
            try
            {
                // For example "75" parses but exceeds 60 and "abc" fails to parse; both produce
                // the same range message built from the minutes label and the bounds 1 and 60.
                int value = Integer.parseInt((String)sessionTimeoutCombo.getSelectedItem());
                if (value < minSessionTimeout.intValue() || value > maxSessionTimeout.intValue())
                {
                    sessionTimeoutCombo.requestFocus();
                    Object[]  temp = {removeColon(minutesLabel.getText()), minSessionTimeout, maxSessionTimeout};
                    String message = getResourceString(resourceManager, "JPanelSessionsSettings_Timeout_value_entered", temp);
                    throw new ExceptionInvalidArgument(message);
                }
            }
            catch(NumberFormatException nfeex)
            {
                sessionTimeoutCombo.requestFocus();
                Object[]  temp = {removeColon(minutesLabel.getText()), minSessionTimeout, maxSessionTimeout};
                String message = getResourceString(resourceManager, "JPanelSessionsSettings_Timeout_value_entered", temp);
                throw new ExceptionInvalidArgument(message);
            }
        }
        // Preemption is checked only when supported and enabled; unlike the other fields, a
        // non-numeric entry here uses the Timeout_value_must_be message with only the label as
        // argument.
        if (preemptionSupported)
        {
            if (preemptionEnabled.isSelected())
            {
                try
                {
                    int value = Integer.parseInt((String)preemptionCombo.getSelectedItem());
                    if (value < minPreemptionTimeout.intValue() || value > maxPreemptionTimeout.intValue())
                    {
                        preemptionCombo.requestFocus();
                        Object[] temp = {removeColon(preemptionLabel.getText()), minPreemptionTimeout, maxPreemptionTimeout};
                        String message = getResourceString(resourceManager, "JPanelSessionsSettings_Timeout_value_entered", temp);
                        throw new ExceptionInvalidArgument(message);
                    }
                }
                catch(NumberFormatException nfeex)
                {
                    preemptionCombo.requestFocus();
                    Object[] temp = {removeColon(preemptionLabel.getText())};
                    String message = getResourceString(resourceManager, "JPanelSessionsSettings_Timeout_value_must_be", temp);
                    throw new ExceptionInvalidArgument(message);
                }
            }
        }
		
        // The login timeout has no Enabled box, so it is validated whenever the feature is
        // supported, against 20 to 120.
        if (loginTimeoutSupported)
        {
            try
            {
                int value = Integer.parseInt((String)loginTimeoutCombo.getSelectedItem());
                if (value < minLoginTimeout.intValue() || value > maxLoginTimeout.intValue())
                {
                    loginTimeoutCombo.requestFocus();
                    Object[] temp = {removeColon(loginTimeoutSecondsLabel.getText()), minLoginTimeout, maxLoginTimeout};
                    String message = getResourceString(resourceManager, "JPanelSessionsSettings_Timeout_value_entered", temp);
                    throw new ExceptionInvalidArgument(message);
                }
            }
            catch(NumberFormatException nfeex)
            {
                loginTimeoutCombo.requestFocus();
                Object[] temp = {removeColon(loginTimeoutSecondsLabel.getText()), minLoginTimeout, maxLoginTimeout};
                String message = getResourceString(resourceManager, "JPanelSessionsSettings_Timeout_value_must_be", temp);
                throw new ExceptionInvalidArgument(message);
            }
        }
    }

    /**
     * Expects at least three table rows, where each row's column 1 holds a NameValue whose value
     * is an Integer control code. Rows 0, 1 and 2 set the DES, 3DES and 128 boxes, selected for a
     * code of 2 and cleared for anything else, mirroring the .1, .2, .3 order applyValues writes.
     */
    private void setKBMEncryptionLevels(InterfaceValueObject ivos[][]) throws Exception
    {
    	boolean sofar = AmpControllerAvr.interactiveMode;

        // Rows beyond the third are ignored; fewer than three make initialize fail through its
        // generic catch, which logs the error and returns false.
        if (ivos.length < 3)
            throw new Exception(resourceManager.getString("JPanelSessionsSettings_ENUM_Encryption_init_eror"));

        if(((Integer)((NameValue)ivos[0][1].getValue()).getValue()).intValue() == 2) {
            keyboardEncryptionDes.setSelected(true);
            if (sofar) {
                keyboardEncryptionDes.setSelected(false);
            }
        }
        else {
            keyboardEncryptionDes.setSelected(false);
        }

        if(((Integer)((NameValue)ivos[1][1].getValue()).getValue()).intValue() == 2) {
            keyboardEncryption3Des.setSelected(true);
            if (sofar)
            {
            	keyboardEncryption3Des.setSelected(false);
            }
        }
        else {
            keyboardEncryption3Des.setSelected(false);
        }

        if(((Integer)((NameValue)ivos[2][1].getValue()).getValue()).intValue() == 2) {
            keyboardEncryption128.setSelected(true);
            if (sofar)
            {
            	keyboardEncryption128.setSelected(false);
            }
        }
        else {
            keyboardEncryption128.setSelected(false);
        }
    }

    /**
     * Same row layout and rules as setKBMEncryptionLevels, applied to the video encryption boxes;
     * initialize calls it only for MIB version 2 or higher.
     */
    private void setVideoEncryptionLevels(InterfaceValueObject ivos[][]) throws Exception
    {
    	boolean sofar = AmpControllerAvr.interactiveMode;

        if (ivos.length < 3)
            throw new Exception(resourceManager.getString("JPanelSessionsSettings_ENUM_Encryption_init_eror"));

        if(((Integer)((NameValue)ivos[0][1].getValue()).getValue()).intValue() == 2) {
            videoEncryptionDes.setSelected(true);
            if (sofar) {
                videoEncryptionDes.setSelected(false);
            }
        }
        else {
            videoEncryptionDes.setSelected(false);
        }

        if(((Integer)((NameValue)ivos[1][1].getValue()).getValue()).intValue() == 2) {
            videoEncryption3Des.setSelected(true);
            if (sofar)
            {
            	videoEncryption3Des.setSelected(false);
            }
        }
        else {
            videoEncryption3Des.setSelected(false);
        }

        if(((Integer)((NameValue)ivos[2][1].getValue()).getValue()).intValue() == 2) {
            videoEncryption128.setSelected(true);
            if (sofar)
            {
            	videoEncryption128.setSelected(false);
            }
        }
        else {
            videoEncryption128.setSelected(false);
        }
    }

    /**
     * Creates new listener objects on each call; initialize runs removeEventListeners first to
     * detach the previous ones. Only the keyboard/mouse boxes use EncryptionLevelItemListener,
     * which re-selects a box when clearing it would leave none selected; the video boxes and
     * sharing controls share enableItemListener with the two Enabled boxes.
     */
    private void addEventListeners()
    {	
        //Add ItemListener to enabled check box
        enableItemListener = new JPanelSessionsSettings$EnableItemL(this);
        sessionTimeoutEnabled.addItemListener(enableItemListener);
        preemptionEnabled.addItemListener(enableItemListener);

        //Add ItemListener to minutes combo item
        minutesItemListener = new JPanelSessionsSettings$MinutesItemListener(this);
        sessionTimeoutCombo.addItemListener(minutesItemListener);
        preemptionCombo.addItemListener(minutesItemListener);

        //Add ItemListener for encryption levels
        encryptionLevelItemListener = new JPanelSessionsSettings$EncryptionLevelItemListener(this);
        keyboardEncryptionDes.addItemListener(encryptionLevelItemListener);
        keyboardEncryption3Des.addItemListener(encryptionLevelItemListener);
        keyboardEncryption128.addItemListener(encryptionLevelItemListener);
        // Video boxes and sharing controls get listeners only when their sections are supported,
        // matching what initialize shows.
        if (videoEncryptionSupported)
        {
            videoEncryptionDes.addItemListener(enableItemListener);
            videoEncryption3Des.addItemListener(enableItemListener);
            videoEncryption128.addItemListener(enableItemListener);
        }
				
        if (connectionSharingSupported)
        {
            shareModeListener = new JPanelSessionsSettings$ShareModeL(this);
            sharingEnabled.addItemListener(shareModeListener);
            autoSharing.addItemListener(enableItemListener);
            exclusiveSessionsAllowed.addItemListener(enableItemListener);
            stealthSessionsAllowed.addItemListener(enableItemListener);
            inputControlTimeoutCombo.addItemListener(enableItemListener);
        }

        //Add an Key listener to the text field
        JPanelSessionsSettings$TimeoutKeyListener timeoutKeyListener = new JPanelSessionsSettings$TimeoutKeyListener(this);
        ((JTextField)sessionTimeoutCombo.getEditor().getEditorComponent()).addKeyListener(timeoutKeyListener);
        ((JTextField)preemptionCombo.getEditor().getEditorComponent()).addKeyListener(timeoutKeyListener);
        ((JTextField)inputControlTimeoutCombo.getEditor().getEditorComponent()).addKeyListener(timeoutKeyListener);
		
        // The login combo gets its own item listener and the shared key listener only when the
        // feature is supported, matching the check in removeEventListeners.
        if (loginTimeoutSupported)
        {
            loginTimeoutListener = new JPanelSessionsSettings$LoginTimeoutL(this);
            loginTimeoutCombo.addItemListener(loginTimeoutListener);
            ((JTextField)loginTimeoutCombo.getEditor().getEditorComponent()).addKeyListener(timeoutKeyListener);
        }
	
    }

    /**
     * Detaches the listeners added by addEventListeners and nulls their fields so a later add
     * starts fresh. For the combo editors it removes the entries returned by getKeyListeners
     * rather than a stored reference, since the TimeoutKeyListener instance is kept only in a
     * local variable.
     */
    private void removeEventListeners()
    {
        boolean complete = AmpControllerAvr.interactiveMode;
        int index = 0;    	
        logInfo("removing listeners from components");
        if (minutesItemListener != null)
        {
            sessionTimeoutCombo.removeItemListener(minutesItemListener);
            preemptionCombo.removeItemListener(minutesItemListener);
            minutesItemListener = null;
        }
        if (enableItemListener != null)
        {
            // The video boxes are detached even when they were never attached; removing an
            // unregistered listener has no effect in Swing.
            sessionTimeoutEnabled.removeItemListener(enableItemListener);
            preemptionEnabled.removeItemListener(enableItemListener);
            videoEncryptionDes.removeItemListener(enableItemListener);
            videoEncryption3Des.removeItemListener(enableItemListener);
            videoEncryption128.removeItemListener(enableItemListener);
            enableItemListener = null;	
        }
        if (shareModeListener != null)
        {
            sharingEnabled.removeItemListener(shareModeListener);
            shareModeListener = null;
        }
		
        if (encryptionLevelItemListener != null)
        {
            keyboardEncryptionDes.removeItemListener(encryptionLevelItemListener);
            keyboardEncryption3Des.removeItemListener(encryptionLevelItemListener);
            keyboardEncryption128.removeItemListener(encryptionLevelItemListener);
            encryptionLevelItemListener = null;
        }

        //Remove KeyListener from text field
        KeyListener lstnrs[] = 	sessionTimeoutCombo.getEditor().getEditorComponent().getKeyListeners();

        while( index < lstnrs.length)
        {
            sessionTimeoutCombo.getEditor().getEditorComponent().removeKeyListener(lstnrs[index]);
            if (complete)
                break;
            index += 1;
        }
		
        lstnrs = preemptionCombo.getEditor().getEditorComponent().getKeyListeners();
        index = 0;

        while( index < lstnrs.length)
        {
            preemptionCombo.getEditor().getEditorComponent().removeKeyListener(lstnrs[index]);
            if (complete)
                break;
            index += 1;
        }
		
        lstnrs = inputControlTimeoutCombo.getEditor().getEditorComponent().getKeyListeners();
        index = 0;

        while( index < lstnrs.length)
        {
            inputControlTimeoutCombo.getEditor().getEditorComponent().removeKeyListener(lstnrs[index]);
            if (complete)
                break;
            index += 1;
        }

        // loginTimeoutSupported must already hold the current feature state; initialize sets it
        // before calling this method.
        if (loginTimeoutSupported)
        {
            loginTimeoutCombo.removeItemListener(loginTimeoutListener);
            loginTimeoutListener = null;
        }
    }

    /**
     * Keeps each timeout combo enabled exactly when its Enabled box is selected; the constructor,
     * initialize and accessSetFieldAccess call it.
     */
    private void setFieldAccess()
    {
        boolean state = sessionTimeoutEnabled.isSelected();
        sessionTimeoutCombo.setEnabled(state);

        state = preemptionEnabled.isSelected();
        preemptionCombo.setEnabled(state);
    }

    /**
     * Maps a 0-based index into the OID array back to a field. Only the session timeout OID is
     * recognized: it names the field from minutesLabel and focuses its combo, while any other OID
     * leaves errorFieldName null and logs the index. An out-of-range index, such as -1 when the
     * error index was 0, leaves errorFieldName untouched, and applyValues has already set it to
     * null.
     */
    private void setErrorFieldFocus(Object[] oids, int index)
    {
        boolean complete = AmpControllerAvr.interactiveMode;
        if((index > -1) &&
          (index < oids.length))
        {
            if(oids[index].equals("valtarex.ds.dsManagement.dsSession.dsSessionTimeout.0"))
            {
                errorFieldName = minutesLabel.getText();
                sessionTimeoutCombo.requestFocus();
                if (complete)
                {
                    errorFieldName = null;
                    logError("Unknown error index=" + index);
                }
            }
            else
            {
                errorFieldName = null;
                logError("Unknown error index=" + index);
            }
            errorFieldName = removeColon(errorFieldName);
        }
    }

    /**
     * The message is built with MessageFormat from a branding string looked up with the viewer
     * title, and is shown on the controller's main frame. When this returns false, the encryption
     * listener re-selects the box just cleared and applyValues stops before writing.
     */
    private boolean checkKBMEncryptionSelection()
    {
        //If no encryption level selected, put out an error msg, disable the Apply 
        //button, and return false.
        if((!keyboardEncryption128.isSelected()) && (!keyboardEncryptionDes.isSelected())
            && (!keyboardEncryption3Des.isSelected()))
        {
            String msg = resourceManager.getString("JPanelSessionsSettings_ENUM_Encryption_error");
            String vsvTitle = resourceManager.getString("JPanelSessionsSettings_Video_Session_Viewer");
            Object[] oa = {AVWorksBranding.getString("vsvProductName", vsvTitle)};
            msg = MessageFormat.format(msg, oa);
            Message.show(controller.getMainFrame(), msg);
            logInfo("no encryption levels are selected, disable the apply and ok buttons");
            modified = false;
            return false;
        }
        else
            return true;
    }

    // Lets the listener classes reach the private helpers
    static boolean accessCheckKBMEncryptionSelection(JPanelSessionsSettings settings)
    {
        return settings.checkKBMEncryptionSelection();
    }

    /**
     * Re-syncs the two timeout combos with their Enabled boxes on behalf of a caller outside this
     * class.
     */
    static void accessSetFieldAccess(JPanelSessionsSettings settings)
    {
        settings.setFieldAccess();
    }
}
