/*
 * Builds a Swing control strip for a remote appliance video viewer and routes its clicks and
 * toggles to an ApplianceSession and the viewer window. The constructor stores the session, panel
 * and help topic. createComponents then lays out the widgets through jbInit, attaches one shared
 * ActionListener for the six buttons and one shared ItemListener for the three modifier check
 * boxes and the mouse acceleration combo, and fills both combos. Modifier flags are kept here and
 * mirrored to the window. The acceleration setting flows both ways: from the combo to the window,
 * and from a numeric value back to the combo through setMouseAcceleration.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class PanelCommandButtons extends JPanel
{
    /**
     * Static, so all instances share it; every label and every acceleration combo entry comes from
     * it, and the item listener and setMouseAcceleration look up these same keys to recognise
     * combo entries.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

    /**
     * The listeners read this field when each event arrives instead of capturing it, so replacing
     * it through initToolbar redirects every later command.
     */
    private ApplianceSession applianceSession;
    private JPanelAppliance appliancePanel;

    /**
     * Preferred size measured once at the end of jbInit; both stay zero if jbInit fails before
     * reaching that point.
     */
    private int panelHeight = 0;
    private int panelWidth = 0;
    private GridBagLayout panelLayout = new GridBagLayout();
    private JPanel toolbarPanel = new JPanel();
    private GridBagLayout toolbarLayout = new GridBagLayout();
    private JPanel modifierPanel = new JPanel();
    private GridBagLayout modifierLayout = new GridBagLayout();
    private JCheckBox ctrlCheckBox = new JCheckBox();
    private JCheckBox altCheckBox = new JCheckBox();
    private JPanel mouseAccelPanel = new JPanel();
    private GridBagLayout mouseAccelLayout = new GridBagLayout();
    private JPanel buttonPanel = new JPanel();
    private JButton closeButton = new JButton();
    private JButton helpButton = new JButton();
    private Image icon = null;
    private JPanel macroPanel = new JPanel();
    private GridBagLayout macroLayout = new GridBagLayout();
    private JButton sendMacroButton = new JButton();
    private Border etchedBorder;
    private Border prefixBorder;
    private TitledBorder macroTitledBorder;
    private JComboBox macroCombo = new JComboBox();
    private JCheckBox sysReqCheckBox = new JCheckBox();
    private JButton refreshButton = new JButton();
    private JButton snapshotButton = new JButton();
    private GridLayout buttonGridLayout = new GridLayout();
    private Border accelBorder;
    private TitledBorder accelTitledBorder;
    private JComboBox mouseAccelCombo = new JComboBox();
    private JPanel calibrationPanel = new JPanel();
    private Border calibrationBorder;
    private GridBagLayout calibrationLayout = new GridBagLayout();
    private TitledBorder calibrationTitledBorder;
    private JButton calibrateButton = new JButton();

    protected Frame parentFrame;
    private int windowType;
    private String helpTopic;
    /**
     * Modifier states, each rewritten and passed to the viewer window whenever the matching check
     * box changes.
     */
    private boolean ctrlPressed = false;
    private boolean altPressed = false;
    private boolean sysReqPressed = false;
    
    /**
     * Filled in createComponents, and the macro combo receives these same objects, so its selected
     * item is always a KeyboardMacro.
     */
    private KeyboardMacro[] macros;
    
    public PanelCommandButtons(Frame parentFrm, int winType, JPanelAppliance pnlAppliance, ApplianceSession appSession, String helpTopic )
    {
        applianceSession = appSession;
        appliancePanel = pnlAppliance;

        parentFrame = parentFrm;
        if ( (parentFrame != null)&&(parentFrame instanceof JFrame)  )
        {
        }
        windowType = winType;

        this.helpTopic = helpTopic;

        // helpTopic must already be assigned here, because jbInit reads it to decide whether the
        // Help button is enabled.
        createComponents();
    }
    /**
      * createComponents
      * set up all of the frame components
      */
    private void createComponents()
    {
        // A layout failure is only printed. Listeners and combo contents are still set up below,
        // so the panel can come up partly built.
        try
        {
            jbInit();
        }
        catch (Exception ex )
        {
            ex.printStackTrace();
        }

        // A single listener serves all six buttons and picks its branch by comparing the event
        // source by identity.
        ActionListener actionListener =
            new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                // The flag is read once per event, so every branch tests the same value; when it
                // is zero, the first matching branch returns.
                int abortValue = PanelToolbar.abortFlag;
                Trace.logInfo("VideoViewerTrace", "PanelCommandButtons aListener actionCommand:"+e.getActionCommand()+" actionSource:"+e.getSource() );

                Object source = e.getSource();

                if( source == sendMacroButton )
                    {
                    Trace.logInfo("VideoViewerTrace", "PanelCommandButtons send macro menu item action listener");
                    // The cast holds because the loop further down only ever adds KeyboardMacro
                    // entries to this combo.
                    KeyboardMacro macro = (KeyboardMacro)macroCombo.getSelectedItem();
                    applianceSession.cmdSendMacroKeystrokes( macro );
                    if (abortValue == 0) return;
                    }

                if( source == calibrateButton )
                    {
                    Trace.logInfo("VideoViewerTrace", "PanelCommandButtons calibrate menu item action listener");
                    applianceSession.displayManualVideoAdjustDlg();

                    if (abortValue == 0) return;
                    }

                if( source == helpButton )
                    {
                    Trace.logInfo("VideoViewerTrace", "PanelCommandButtons help menu item action listener");
                    Help.launchHelp( helpTopic, "IDH_HELP_CONTENTS_AND_INDEX" );

                    if (abortValue == 0) return;
                    }

                if( source == closeButton )
                    {
                    Trace.logInfo("VideoViewerTrace", "PanelCommandButtons close menu item action listener");

                    // Closing goes through the session's window rather than through this panel's
                    // parentFrame.
                    applianceSession.getApplianceWindow().terminate();

                    if (abortValue == 0) return;
                    }

                if( source == snapshotButton )
                    {
                    Trace.logInfo("VideoViewerTrace", "PanelCommandButtons capture to file menu item action listener");
                    new GuiUtils().captureToFile( appliancePanel );

                    if (abortValue == 0) return;
                    }

                if( source == refreshButton )
                    {
                    Trace.logInfo("VideoViewerTrace", "PanelCommandButtons refresh menu item action listener");
                    // Refresh failures are logged rather than rethrown, so the exception does not
                    // escape into the Swing event thread.
                    try
                    {
                    applianceSession.cmdRefreshPane();
                    }
                    catch (Exception ex)
                    {
                    Trace.logError("VideoViewerTrace", "refresh error", ex );
                    }
                    }

                }
            };
        sendMacroButton.addActionListener(actionListener);
        helpButton.addActionListener(actionListener);
        closeButton.addActionListener(actionListener);
        snapshotButton.addActionListener(actionListener);
        refreshButton.addActionListener(actionListener);
        calibrateButton.addActionListener(actionListener);
       
        // A single listener serves the three modifier check boxes and the acceleration combo.
        ItemListener itemListener =
            new ItemListener()
            {
            public void itemStateChanged(ItemEvent e)
                {
                String item;
                int abortValue = PanelToolbar.abortFlag;

                Object source = e.getSource();

                // Each modifier branch casts getApplianceWindow to JFrameViewerCmdPanel, so the
                // session's window must be of that type or the handler ends in a
                // ClassCastException.
                if (source == ctrlCheckBox)
                {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                    ctrlPressed = true;
                    if (abortValue != 0) ctrlPressed = false;
                    }
                    else
                        ctrlPressed = false;
                    ((JFrameViewerCmdPanel)applianceSession.getApplianceWindow() ).activateCtrlButtonState( ctrlPressed );
                if (abortValue == 0) return;
                }

                if (source == altCheckBox )
                {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                    altPressed = true;
                    if (abortValue != 0) altPressed = false;
                    }
                    else
                        altPressed = false;
                    ((JFrameViewerCmdPanel)applianceSession.getApplianceWindow() ).activateAltButtonState( altPressed );
                if (abortValue == 0) return;
                }

                if (source == sysReqCheckBox )
                {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                    sysReqPressed = true;
                    if (abortValue != 0) sysReqPressed = false;
                    }
                    else
                        sysReqPressed = false;
                    ((JFrameViewerCmdPanel)applianceSession.getApplianceWindow() ).activateSysReqButtonState( sysReqPressed );
                if (abortValue == 0) return;
                }

                if (source == mouseAccelCombo)
                    {
                    // A selection change fires DESELECTED for the old item and SELECTED for the
                    // new one; acting only on SELECTED applies each change once.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        {
                        item = (String)e.getItem();

                        JFrameViewerCmdPanel appWindow = (JFrameViewerCmdPanel)applianceSession.getApplianceWindow();

                        // Mapping: Linux gives 5, Windows gives 4, and any other entry (None)
                        // falls through to 0. Choosing Windows, for example, calls the window's
                        // setMouseAcceleration(4).
                        if (item == resources.getString("PanelCommandButtons_Linux"))
                            {
                            appWindow.setMouseAcceleration( 5 );
                            if (abortValue == 0) return;
                            }

                        if (item == resources.getString("PanelCommandButtons_Windows"))
                            {
                            appWindow.setMouseAcceleration( 4 );
                            if (abortValue == 0) return;
                            }

                        appWindow.setMouseAcceleration( 0 );
                        }
                    }
                }
            };
        // The listeners are attached before the setSelected(false) calls below; on freshly
        // created, unselected boxes those calls change no state, so no events fire.
        ctrlCheckBox.addItemListener(itemListener);
        altCheckBox.addItemListener(itemListener);
        sysReqCheckBox.addItemListener(itemListener);

        macros = KeyboardMacro.createMacrosGlacierD();
        for (int i=0; i < macros.length; i++)
            {
            macroCombo.addItem( macros[i] );
            if (PanelToolbar.abortFlag != 0 ) break;
            }

        altCheckBox.setSelected(false);
        ctrlCheckBox.setSelected(false);
        sysReqCheckBox.setSelected(false);

        // The first addItem on an empty combo selects that item. The listener is attached only
        // after all three entries are added, so filling the combo sends no acceleration to the
        // window.
        mouseAccelCombo.addItem( resources.getString("PanelCommandButtons_None") );
        mouseAccelCombo.addItem( resources.getString("PanelCommandButtons_Windows") );
        mouseAccelCombo.addItem( resources.getString("PanelCommandButtons_Linux") );
        mouseAccelCombo.addItemListener(itemListener);

    }

    /**
     * Builds the borders, labels and nested GridBag layout. Toolbar order is set by gridx, not by
     * add order: macros 0, modifiers 1, acceleration 2, calibration 3, button grid 4.
     */
    private void jbInit() throws Exception
    {
        this.setLayout(panelLayout);
        etchedBorder = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
        macroTitledBorder = new TitledBorder(etchedBorder, resources.getString("PanelCommandButtons_Keyboard_Macros"));
        accelBorder = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
        accelTitledBorder = new TitledBorder(accelBorder, resources.getString("PanelCommandButtons_Mouse_Acceleration"));
        prefixBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)), resources.getString("PanelCommandButtons_Keystroke_Prefix"));
        
        calibrationBorder = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
        calibrationTitledBorder = new TitledBorder(calibrationBorder, resources.getString("PanelCommandButtons_Video_Calibration"));

        toolbarPanel.setLayout(toolbarLayout);
        toolbarPanel.setBorder(null);
        modifierPanel.setLayout(modifierLayout);
        modifierPanel.setBorder(prefixBorder);
        sysReqCheckBox.setText(resources.getString("PanelCommandButtons_SysReq"));
        ctrlCheckBox.setText(resources.getString("PanelCommandButtons_Cntrl_"));
        altCheckBox.setText(resources.getString("PanelCommandButtons_Alt_"));
        buttonPanel.setLayout(buttonGridLayout);
        // The 2x2 grid fills row by row: Refresh and Help on top, Snapshot and Close below.
        buttonGridLayout.setColumns(2);
        buttonGridLayout.setHgap(5);
        buttonGridLayout.setRows(2);
        buttonGridLayout.setVgap(5);
        closeButton.setText(resources.getString("PanelCommandButtons_Close"));
        helpButton.setText(resources.getString("PanelCommandButtons_Help"));
        refreshButton.setText(resources.getString("PanelCommandButtons_Refresh"));
        snapshotButton.setText(resources.getString("PanelCommandButtons_Create_Snapshot"));
        mouseAccelPanel.setLayout(mouseAccelLayout);
        mouseAccelPanel.setBorder(accelTitledBorder);
        macroPanel.setLayout(macroLayout);
        macroPanel.setBorder(macroTitledBorder);
        sendMacroButton.setText(resources.getString("PanelCommandButtons_Send_Macro"));
        macroCombo.setPreferredSize(new Dimension(110, 24));
        calibrationPanel.setLayout(calibrationLayout);
        calibrationPanel.setBorder(calibrationTitledBorder);
        calibrateButton.setText(resources.getString("PanelCommandButtons_Calibrate"));

        this.add(toolbarPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        toolbarPanel.add(modifierPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 3));
        modifierPanel.add(ctrlCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        modifierPanel.add(altCheckBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        modifierPanel.add(sysReqCheckBox, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        toolbarPanel.add(mouseAccelPanel, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 6));
        mouseAccelPanel.add(mouseAccelCombo, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
        toolbarPanel.add(calibrationPanel, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 6));
        calibrationPanel.add(calibrateButton, null);
        toolbarPanel.add(buttonPanel, new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        buttonPanel.add(refreshButton, null);
        buttonPanel.add(helpButton, null);
        buttonPanel.add(snapshotButton, null);
        buttonPanel.add(closeButton, null);
        toolbarPanel.add(macroPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        macroPanel.add(sendMacroButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 3, 5), 0, 0));
        macroPanel.add(macroCombo, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        // Measured after every child has been added, so the value covers the full content; later
        // changes are not measured again.
        panelHeight = (int)getPreferredSize().getHeight();
        panelWidth  = (int)getPreferredSize().getWidth();

        // With no topic, Help stays disabled, so the action listener never launches help without a
        // topic.
        if (helpTopic == null || helpTopic.length() == 0)
            helpButton.setEnabled( false );
    }
    /**
      * initToolbar
      * The appliance session has been established
      * set up this toolbar
      */
    public void initToolbar( ApplianceSession appSession)
        {
        // Replaces the session passed to the constructor; because the listeners read the field
        // when each event arrives, they act on this one.
        applianceSession = appSession;

        setVisible(true);
        }

    public int getPanelHeight()
        {
        // Returns the height captured in jbInit, not the panel's current size.
        return panelHeight;
        }

    public int getPanelWidth()
        {
        return panelWidth;
        }

    /**
     * Drives the combo from a numeric value, the reverse of the item listener's mapping. When the
     * selection actually changes, the item listener fires and calls the window's
     * setMouseAcceleration with the mapped value, so 4 round-trips through Windows back to 4. With
     * the flag zero, 5 breaks out of the switch, selects Linux on the line after it and then
     * returns.
     */
    public void setMouseAcceleration( int accel )
    {
    int abortValue = PanelToolbar.abortFlag;

    // 0 selects None, 5 selects Linux, anything else selects Windows
    switch (accel)
        {
        case 0:
            mouseAccelCombo.setSelectedItem(resources.getString("PanelCommandButtons_None"));
            if (abortValue == 0) return;
        break;

        case 5:
        break;

        default:
            // Any value other than 0 and 5, such as 4, lands here and returns before reaching the
            // Linux selection below.
            mouseAccelCombo.setSelectedItem(resources.getString("PanelCommandButtons_Windows"));
        return;
        }

    mouseAccelCombo.setSelectedItem(resources.getString("PanelCommandButtons_Linux"));
    if (abortValue == 0) return;
    mouseAccelCombo.setSelectedItem(resources.getString("PanelCommandButtons_Windows"));
    }
}
