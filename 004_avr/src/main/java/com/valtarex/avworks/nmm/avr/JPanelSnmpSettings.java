/*
 * Builds the SNMP settings page for an appliance: the enable check box, system name and contact,
 * the read, write and trap community strings, and two lists of at most four IPv4 addresses
 * (allowable managers and trap destinations). initialize reads the values from the device through
 * AvrSnmpHelper over the controller's ASMP connection and fills the controls, with event listeners
 * detached and then reattached. applyValues validates the fields, writes them back, rewrites all
 * four rows of each address table, and updates the appliance name in AppliancesDb and on the
 * appliance object. The shared initializing flag keeps the check box listener from reacting while
 * values are being loaded.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JListValtarex;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Settings page plugged into the JPanelAmpPanel framework, which calls initialize to load,
 * applyValues to save and onKillActive when the page is about to be left; the panelState,
 * errorCode and errorFieldName members it uses come from that base class.
 */
public class JPanelSnmpSettings extends JPanelAmpPanel
{
    //================================================================
    // Static
    //================================================================
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    /**
     * Value of the SNMP control OID meaning disabled; initialize compares against snmpOn, and
     * applyValues writes one of these two.
     */
    private static final Integer snmpOff = new Integer(1);
    /**
     * Value of the SNMP control OID meaning enabled; any other value read from the device leaves
     * the check box cleared.
     */
    private static final Integer snmpOn = new Integer(2);
    /**
     * Title given to the IP address dialog when adding or modifying an allowable manager; it is
     * read once, when the class loads.
     */
    private static final String allowableManagersTitle = resourceManager.getString("JPanelSnmpSettings_Allowable_Manager");
    /**
     * Title given to the IP address dialog when adding or modifying a trap destination.
     */
    private static final String trapDestinationTitle = resourceManager.getString("JPanelSnmpSettings_Trap_Destination");

    //================================================================
    // Data
    //================================================================
    private DefaultListModel managerListModel = new DefaultListModel();
    /**
     * Backing model for trapList; applyValues writes its entries, in order, to rows 1 to 4 of the
     * device's trap host table.
     */
    private DefaultListModel trapListModel = new DefaultListModel();
    /**
     * Holds the most recent add or modify dialog; a new dialog is created for every button press,
     * so this field is only ever a reference to the latest one.
     */
    private JDialogNewIpAddress ipAddressDialog = null;
    /**
     * Shared document listener that marks the panel modified; it is attached to the contact and
     * community fields and kept here so removeEventListeners can detach that same instance.
     */
    private DocumentListener fieldChangeListener = null;
    /**
     * Check box listener kept so that removeEventListeners can detach it before initialize sets
     * the check box from device data.
     */
    private SnmpSettingsItemListener snmpItemListener = null;

    /**
     * True only while initialize runs, from before the first control is set until its finally
     * block; SnmpSettingsItemListener ignores events while it is set.
     */
    private boolean initializing = false;


    //================================================================
    // Controls
    //================================================================

    GridBagLayout mainLayout = new GridBagLayout();

    /**
     * Layouts for the two titled boxes, the two list boxes and their button columns; each
     * GridBagConstraints in jbInit gives explicit grid positions, so the order in which components
     * are added does not decide where they appear.
     */
    GridBagLayout systemLayout = new GridBagLayout();
    GridBagLayout managersLayout = new GridBagLayout();
    GridBagLayout trapLayout = new GridBagLayout();
    GridBagLayout communityLayout = new GridBagLayout();
    GridBagLayout managerButtonsLayout = new GridBagLayout();
    GridBagLayout trapButtonsLayout = new GridBagLayout();

    /**
     * Enable check box; its state maps to snmpOn or snmpOff when values are applied.
     */
    JCheckBox snmpEnabledCheckBox = new JCheckBox();

    /**
     * Border created in jbInit, so it is null until jbInit has run.
     */
    TitledBorder systemBorder;
    JPanel systemPanel = new JPanel();
    JLabel nameLabel = new JLabel();
    /**
     * Editable system name; typing into it also pushes the text to the appliance attribute
     * SNMP_SYS_NAME through SnmpPanelDocumentListener.
     */
    JTextFieldValtarex nameField = new JTextFieldValtarex();
    JLabel descriptionLabel = new JLabel();
    /**
     * Shows the device description; it is filled on load but made read-only in jbInit and is never
     * written back.
     */
    JTextFieldValtarex descriptionField = new JTextFieldValtarex();
    JLabel contactLabel = new JLabel();
    /**
     * System contact; validated to 0 to 255 characters before applying.
     */
    JTextFieldValtarex contactField = new JTextFieldValtarex();

    TitledBorder communityBorder;
    JPanel communityPanel = new JPanel();
    JLabel readCommunityLabel = new JLabel();
    /**
     * Read community string; validated to 1 to 64 characters before applying, as are the write and
     * trap community fields.
     */
    JTextFieldValtarex readCommunityField = new JTextFieldValtarex();
    JLabel writeCommunityLabel = new JLabel();
    JTextFieldValtarex writeCommunityField = new JTextFieldValtarex();
    JLabel trapCommunityLabel = new JLabel();
    JTextFieldValtarex trapCommunityField = new JTextFieldValtarex();

    JPanel managersPanel = new JPanel();
    JLabel managersLabel = new JLabel();
    JScrollPane managersScrollPane = new JScrollPane();
    /**
     * List of allowable manager addresses, shown through managerListModel.
     */
    JListValtarex managersList = new JListValtarex();
    JPanel managerButtonPanel = new JPanel();
    JButton addManagerButton = new JButton();
    JButton modifyManagerButton = new JButton();
    JButton deleteManagerButton = new JButton();

    JPanel trapPanel = new JPanel();
    JLabel trapLabel = new JLabel();
    JScrollPane trapScrollPane = new JScrollPane();
    /**
     * List of trap destination addresses, shown through trapListModel.
     */
    JListValtarex trapList = new JListValtarex();
    JPanel trapButtonPanel = new JPanel();
    JButton addTrapButton = new JButton();
    JButton modifyTrapButton = new JButton();
    JButton deleteTrapButton = new JButton();

    /**
     * Each label and field pair sits in its own row panel, with the label on grid row 0 and the
     * field on grid row 1, so the label is placed above its field.
     */
    JPanel nameRowPanel = new JPanel();
    GridBagLayout nameRowLayout = new GridBagLayout();
    JPanel descriptionRowPanel = new JPanel();
    GridBagLayout descriptionRowLayout = new GridBagLayout();
    JPanel contactRowPanel = new JPanel();
    GridBagLayout contactRowLayout = new GridBagLayout();
    JPanel readCommunityRowPanel = new JPanel();
    GridBagLayout readCommunityRowLayout = new GridBagLayout();
    JPanel writeCommunityRowPanel = new JPanel();
    GridBagLayout writeCommunityRowLayout = new GridBagLayout();
    JPanel trapCommunityRowPanel = new JPanel();
    GridBagLayout trapCommunityRowLayout = new GridBagLayout();




    //================================================================
    // Construction
    //================================================================

    public JPanelSnmpSettings(AmpController controller) throws ExceptionConstructorFailed
    {
        // Builds the page with its tab name, heading, description and help topic id, lays out the
        // controls, then equalizes the button and panel sizes. Any failure is logged and rethrown
        // as ExceptionConstructorFailed carrying the original message.
        super(controller, resourceManager.getString("JPanelSnmpSettings_SNMP"),
                          resourceManager.getString("JPanelSnmpSettings_SNMP") + " - " + resourceManager.getString("JPanelSnmpSettings_General"),
                          resourceManager.getString("JPanelSnmpSettings_Configure_general"),
                          "IDH_SETTINGS_TAB_SNMP");

        // The settings are shown only to users who are appliance administrators; for others the
        // content pane is hidden, and the listener added below repeats this check later.
        getContentPane().setVisible( controller.getAppliance().isUserApplianceAdmin() );

        try
        {
            Dimension temp;

            // jbInit must run first, because the size calculations below read the preferred sizes
            // of the panels it fills.
            jbInit();

            // Equalize button sizes
            ButtonPanel.equalize(managerButtonPanel);
            // Gives the buttons in each column a common size so the Add, Modify and Delete buttons
            // line up.
            ButtonPanel.equalize(trapButtonPanel);

            // Equalize the panel sizes for geometry balance
            Dimension system = systemPanel.getPreferredSize();
            // Preferred sizes of the four boxes, read once after layout; the largest of them sets
            // the size of every box.
            Dimension community = communityPanel.getPreferredSize();
            Dimension managers = managersPanel.getPreferredSize();
            Dimension trap = trapPanel.getPreferredSize();

            // All four boxes get the widest preferred width. For example, widths of 200, 180, 220
            // and 210 give 220 for every box.
            double maxWidth = Math.max(system.getWidth(), community.getWidth());
            maxWidth = Math.max(maxWidth, managers.getWidth());
            maxWidth = Math.max(maxWidth, trap.getWidth());

            // Heights are balanced per row: the system and community boxes share the upper row,
            // and the manager and trap boxes share the lower one. With heights 120 and 140 above
            // and 100 and 110 below, the rows become 140 and 110 high.
            double maxHeight1 = Math.max(system.getHeight(), community.getHeight());
            double maxHeight3 = Math.max(managers.getHeight(), trap.getHeight());

            // Setting both the minimum and the preferred size stops GridBagLayout from shrinking
            // one box of a row below the other.
            temp = new Dimension((int) maxWidth, (int) maxHeight1);

            systemPanel.setMinimumSize(temp);
            systemPanel.setPreferredSize(temp);
            communityPanel.setMinimumSize(temp);
            communityPanel.setPreferredSize(temp);

            temp = new Dimension((int) maxWidth, (int) maxHeight3);

            managersPanel.setMinimumSize(temp);
            managersPanel.setPreferredSize(temp);
            trapPanel.setMinimumSize(temp);
            trapPanel.setPreferredSize(temp);

            // Watches the appliance so that a change to the SNMP port configuration status
            // attribute re-checks whether the user is an appliance administrator and shows or
            // hides the settings to match.
            controller.getAppliance().addPropertyChangeListener(new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    if(AvrAppliance.ATTRIBUTE_CONFIG_STATUS_SNMP_PORT.equals(evt.getPropertyName()))
                    {
                        getContentPane().setVisible( controller.getAppliance().isUserApplianceAdmin() );
                    }
                }
            });
        }
        catch(Exception e)
        {
            // The cause's message is kept in the new exception, so the caller sees why
            // construction failed.
            logError("Constructor failed with exception: " + e.getMessage(), e);
            throw new ExceptionConstructorFailed(e.getMessage());
        }
    }

    /**
     * No-argument constructor: it runs jbInit and registers the same visibility listener, but
     * leaves out the size balancing, and it prints any exception instead of throwing it.
     */
    public JPanelSnmpSettings()
    {
        try
        {
            jbInit();

            controller.getAppliance().addPropertyChangeListener(new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    if(AvrAppliance.ATTRIBUTE_CONFIG_STATUS_SNMP_PORT.equals(evt.getPropertyName()))
                    {
                        getContentPane().setVisible( controller.getAppliance().isUserApplianceAdmin() );
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Sets the texts, preferred field sizes and borders of all controls, then places them in the
     * grid. The main panel has the system box at column 0 row 0, the community box at column 1 row
     * 0, the manager list at column 0 row 2, the trap list at column 1 row 2, and the check box at
     * column 0 row 3.
     */
    void jbInit() throws Exception
    {
        final boolean interactive = AmpControllerAvr.interactiveMode;

        setLayout(mainLayout);
        systemPanel.setLayout(systemLayout);
        // Etched border with a white highlight and a grey shadow, titled from the resource bundle;
        // the community box uses the same style.
        systemBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),resourceManager.getString("JPanelSnmpSettings_System"));
        systemPanel.setBorder(systemBorder);
        nameLabel.setText(resourceManager.getString("JPanelSnmpSettings_Name_"));
        // All six text fields get the same 145 by 21 preferred size, so they line up within the
        // two boxes.
        nameField.setPreferredSize(new Dimension( 145, 21) );
        descriptionField.setPreferredSize(new Dimension( 145, 21) );
        // The description is display-only, which is why applyValues leaves the description OID out
        // of its writes.
        descriptionField.setEditable(false);
        contactField.setPreferredSize(new Dimension( 145, 21) );
        readCommunityField.setPreferredSize(new Dimension( 145, 21) );
        writeCommunityField.setPreferredSize(new Dimension( 145, 21) );
        trapCommunityField.setPreferredSize(new Dimension( 145, 21) );
        descriptionLabel.setText(resourceManager.getString("JPanelSnmpSettings_Description_"));
        contactLabel.setText(resourceManager.getString("JPanelSnmpSettings_Contact_"));
        communityPanel.setLayout(communityLayout);
        communityBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),resourceManager.getString("JPanelSnmpSettings_Community_Names"));
        communityPanel.setBorder(communityBorder);
        readCommunityLabel.setText(resourceManager.getString("JPanelSnmpSettings_Read_"));
        writeCommunityLabel.setText(resourceManager.getString("JPanelSnmpSettings_Write_"));
        trapCommunityLabel.setText(resourceManager.getString("JPanelSnmpSettings_Trap_"));
        managersPanel.setLayout(managersLayout);
        managersLabel.setText(resourceManager.getString("JPanelSnmpSettings_Allowable_Managers_"));
        // Paints the empty part of the scroll viewport in the table background colour, so a short
        // list does not leave a patch of panel colour below its rows.
        managersScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
        // Sizes each cell for the widest dotted IPv4 address, so the list width does not depend on
        // its current entries.
        managersList.setPrototypeCellValue("255.255.255.255");
        // Four visible rows match the four-entry limit enforced by the Add buttons and by
        // applyValues.
        managersList.setVisibleRowCount(4);
        managerButtonPanel.setLayout(managerButtonsLayout);
        addManagerButton.setText(resourceManager.getString("JPanelSnmpSettings_Add_"));
        modifyManagerButton.setText(resourceManager.getString("JPanelSnmpSettings_Modify_"));
        deleteManagerButton.setText(resourceManager.getString("JPanelSnmpSettings_Delete"));

        trapPanel.setLayout(trapLayout);
        trapLabel.setText(resourceManager.getString("JPanelSnmpSettings_Trap_Destinations_"));
        trapScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
        trapList.setPrototypeCellValue("255.255.255.255");
        trapList.setVisibleRowCount(4);
        trapButtonPanel.setLayout(trapButtonsLayout);
        addTrapButton.setText(resourceManager.getString("JPanelSnmpSettings_Add_"));
        modifyTrapButton.setText(resourceManager.getString("JPanelSnmpSettings_Modify_"));
        deleteTrapButton.setText(resourceManager.getString("JPanelSnmpSettings_Delete"));
        snmpEnabledCheckBox.setText(resourceManager.getString("JPanelSnmpSettings_Enable_SNMP"));
        // Each row panel gets its own layout so the label and field positions within it are
        // independent of the other rows.
        nameRowPanel.setLayout(nameRowLayout);
        descriptionRowPanel.setLayout(descriptionRowLayout);
        contactRowPanel.setLayout(contactRowLayout);
        readCommunityRowPanel.setLayout(readCommunityRowLayout);
        writeCommunityRowPanel.setLayout(writeCommunityRowLayout);
        trapCommunityRowPanel.setLayout(trapCommunityRowLayout);

        // ====================
        // System panel
        // ====================
        add(systemPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.9, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        // The top boxes take vertical weight 0.9 and the list boxes 0.1, so extra height goes
        // mostly to the upper row.
        systemPanel.add(nameRowPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The label is anchored at the bottom left of its cell so it stays right above the field
        // when the row grows taller.
        nameRowPanel.add(nameLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 0, 5), 0, 0));
        // The name field spans to the end of its row and stretches horizontally.
        nameRowPanel.add(nameField, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, GridBagConstraints.REMAINDER, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 5, 10), 0, 0));
        systemPanel.add(descriptionRowPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        descriptionRowPanel.add(descriptionLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 0, 5), 0, 0));
        descriptionRowPanel.add(descriptionField, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 5, 10), 0, 0));


        // ====================
        // Community panel
        // ====================
        add(communityPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.9, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));

        // ====================
        // Manager panel
        // ====================
        add(managersPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // In each list box the label spans row 0 and the scroll pane sits in row 1, with the
        // button column to its right.
        managersPanel.add(managersLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.9, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        managersScrollPane.getViewport().add(managersList, null);
        // The scroll pane fills both ways and takes most of the box's horizontal weight (0.9
        // against 0.1 for the buttons).
        managersPanel.add(managersScrollPane, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 0.9, 0.9, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 5, 0, 5), 0, 0));

        // ====================
        // Manager buttons panel
        // ====================
        managersPanel.add(managerButtonPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.REMAINDER, 0.1, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Buttons are stacked in rows 0, 1 and 2 with no fill, so each keeps the size that
        // ButtonPanel.equalize gives it.
        managerButtonPanel.add(addManagerButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 1, 1));
        managerButtonPanel.add(modifyManagerButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 1, 1));
        managerButtonPanel.add(deleteManagerButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 1, 1));

        // ====================
        // Trap panel
        // ====================
        add(trapPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        trapPanel.add(trapLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.9, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        trapScrollPane.getViewport().add(trapList, null);
        trapPanel.add(trapScrollPane, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 0.9, 0.9, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 5, 0, 5), 0, 0));

        // ====================
        // Trap buttons panel
        // ====================
        trapPanel.add(trapButtonPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.REMAINDER, 0.1, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 1, 1));
        // Modify and Delete take rows 1 and 2; Add is placed last but at row 0, so it still
        // appears at the top, as it does in the manager column.
        trapButtonPanel.add(modifyTrapButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 1, 1));
        trapButtonPanel.add(deleteTrapButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 1, 1));
        trapButtonPanel.add(addTrapButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 1, 1));

        // ====================
        // Enable checkbox
        // ====================
        add(snmpEnabledCheckBox, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 5, 2, 0), 0, 0));

        // ====================
        // System panel subpanels
        // ====================
        systemPanel.add(contactRowPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The contact row takes row 2 of the system box, below the name and description rows.
        contactRowPanel.add(contactLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 0, 5), 0, 0));
        contactRowPanel.add(contactField, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 5, 10), 0, 0));

        // ====================
        // Community panel subpanels
        // ====================
        communityPanel.add(readCommunityRowPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The read, write and trap community rows fill rows 0, 1 and 2 of the community box.
        readCommunityRowPanel.add(readCommunityLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 0, 5), 0, 0));
        readCommunityRowPanel.add(readCommunityField, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 5, 10), 0, 0));
        communityPanel.add(writeCommunityRowPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        writeCommunityRowPanel.add(writeCommunityLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 0, 5), 0, 0));
        writeCommunityRowPanel.add(writeCommunityField, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 5, 10), 0, 0));
        communityPanel.add(trapCommunityRowPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        trapCommunityRowPanel.add(trapCommunityLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 0, 5), 0, 0));
        trapCommunityRowPanel.add(trapCommunityField, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 5, 10), 0, 0));
        if(AvrSnmpHelper.enabled)
        {
            AmpControllerAvr.interactiveMode = interactive;
        }

    }


    //================================================================
    // Handlers
    //================================================================


    public boolean onKillActive()
    {
        // Runs when the page is about to be left. Validation happens only in panel state 103; it
        // returns true after showing an invalid-input message or an exception, and false when
        // validation passes or is skipped.
        logInfo("onKillActive() was called.");
        if(panelState == 103)
        {
            try
            {
                validateInputFields();
            }
            catch(ExceptionInvalidArgument e)
            {
                // Invalid input is shown as a plain message; validateInputFields has already moved
                // the focus when a duplicate name caused the failure.
                Message.show(this, e.getMessage());
                return true;
            }
            catch(Exception e)
            {
                // Any other failure goes to the controller's exception display with this page's
                // trace context.
                controller.showException(null, getTraceContext(), "", e);
                return true;
            }
        }
        return false;
    }


    /**
     * Loads the page from the device. Steps: detach the listeners and clear both list models, read
     * the seven scalar values, set the controls, reattach the listeners, then load both address
     * tables and publish the system name to the appliance. It returns false on any failure; for an
     * ASMP failure the error code is kept in errorCode.
     */
    protected boolean initialize()
    {
        final boolean interactive = AmpControllerAvr.interactiveMode;
        // Visibility is re-checked on every load, because the user's administrator rights may have
        // changed since construction.
        getContentPane().setVisible( controller.getAppliance().isUserApplianceAdmin() );


        try
        {
            int i;
            InterfaceValueObject[] values;
            InterfaceValueObject[][] table;
            Object[] oids;

            // Set before any control changes, so that setting the check box below does not trigger
            // the enable and disable logic.
            initializing = true;

            // Listeners come off before the models are cleared and the fields are filled, so that
            // loading does not mark the page modified; addEventListeners puts them back later in
            // this method.
            removeEventListeners();
            managerListModel.clear();
            trapListModel.clear();

            // Get values
            oids = new Object[]
            {
                      "valtarex.ds.dsManagement.dsSnmp.dsSnmpControl.0"
                    , "mib-2.system.sysName.0"
                    , "mib-2.system.sysDescr.0"
                    , "mib-2.system.sysContact.0"
                    , "valtarex.ds.dsManagement.dsSnmp.dsReadCommunity.0"
                    , "valtarex.ds.dsManagement.dsSnmp.dsWriteCommunity.0"
                    , "valtarex.ds.dsManagement.dsSnmp.dsTrapCommunity.0"
            };

            // The result is read by position, parallel to the OID array: index 0 is the control
            // value, 1 to 3 are name, description and contact, and 4 to 6 are the read, write and
            // trap community strings.
            values = AvrSnmpHelper.getValues(controller.getAsmpConnection(), oids);

            // The control value comes back as a NameValue whose value is an Integer; only a value
            // equal to snmpOn checks the box.
            if(          ((Integer)((NameValue)(values[0].getValue())).getValue())
                  .equals(snmpOn)
            )
            {
                snmpEnabledCheckBox.setSelected(true);
                if(interactive) {
                    snmpEnabledCheckBox.setSelected(true);
                }
            }
            else
            {
                snmpEnabledCheckBox.setSelected(false);
            }

            // Each value's string form goes straight into its field; values[2] fills the read-only
            // description field.
            nameField.setText(       values[1].toString());
            descriptionField.setText(values[2].toString());
            contactField.setText(    values[3].toString());
            readCommunityField.setText( values[4].toString());
            writeCommunityField.setText(values[5].toString());
            trapCommunityField.setText( values[6].toString());

            // Modify and Delete start disabled, because no list row is selected after a reload;
            // the selection listeners enable them later.
            modifyManagerButton.setEnabled(false);
            deleteManagerButton.setEnabled(false);
            modifyTrapButton.setEnabled(false);
            deleteTrapButton.setEnabled(false);

            // Listeners are reattached before the tables are read, so the list data listeners are
            // present while the models are filled; they only mark the page modified in panel state
            // 103.
            addEventListeners();

            oids = new Object[]
            {
                "valtarex.ds.dsManagement.dsSnmp.dsManagerTable.dsManagerTableEntry.dsManagerTableIPAddress"
            };

            // A table read returns one row per table entry, and column 0 of each row holds that
            // entry's IP address.
            table = AvrSnmpHelper.getTableValues(controller.getAsmpConnection(), oids);

            for(i = 0; i < table.length; ++i)
            {
                // Addresses are added in table order; an empty table leaves the list empty.
                managerListModel.addElement(table[i][0].toString());
            }
            managersList.setModel(managerListModel);

            // The one-element OID array is reused, switching from the manager table to the trap
            // host table.
            oids[0] =  "valtarex.ds.dsManagement.dsSnmp.dsTrapHostTable.dsTrapHostTableEntry.dsTrapHostTableIPAddress";

            table = AvrSnmpHelper.getTableValues(controller.getAsmpConnection(), oids);

            for(i = 0; i < table.length; ++i)
            {
                trapListModel.addElement(table[i][0].toString());
            }
            trapList.setModel(trapListModel);
            // Publishes the loaded system name on the appliance object under the same attribute
            // that the name field listener updates.
            controller.getAppliance().setValue("SNMP_SYS_NAME", values[1].toString());
        }
        catch(ExceptionAsmpRequestFailed earf)
        {
            // The ASMP error code is saved for the base class before the failure is logged.
            errorCode = earf.getErrorCode();
            logError(earf.getMessage(), earf);
            return false;
        }
        catch(Exception e)
        {
            logError(e.getMessage(), e);
            return false;
        }
        finally
        {
            // Cleared on success and on failure alike, so the check box listener never stays muted
            // after a failed load.
            initializing = false;
        }

        return true;
    }

    /**
     * Saves the page to the device. It validates first, writes the six scalar values (the
     * read-only description is left out), mirrors the name into AppliancesDb, rewrites rows 1 to 4
     * of both address tables, then updates the appliance and broadcasts a modified event. It
     * returns false after telling the user about any failure.
     */
    protected boolean applyValues()
    {
        final boolean interactive = AmpControllerAvr.interactiveMode;

        Object[] oids;

        // Order matters: the SNMP error index of a failed set is mapped back through this array to
        // find the field to focus.
        oids = new Object[]
            {
                "valtarex.ds.dsManagement.dsSnmp.dsSnmpControl.0"
                , "mib-2.system.sysName.0"
                , "mib-2.system.sysContact.0"
                , "valtarex.ds.dsManagement.dsSnmp.dsReadCommunity.0"
                , "valtarex.ds.dsManagement.dsSnmp.dsWriteCommunity.0"
                , "valtarex.ds.dsManagement.dsSnmp.dsTrapCommunity.0"
            };

        try
        {
            Object[] values;

            // Invalid input throws before anything is written, and the last catch shows its
            // message.
            validateInputFields();

            // Set values
            Integer snmpControlValue;
            if(snmpEnabledCheckBox.isSelected())
            {
                snmpControlValue = snmpOn;
                if(interactive) {
                    snmpControlValue = snmpOff;
                }
            }
            else
            {
                snmpControlValue = snmpOff;
            }

            // Values are parallel to the OID array above: control, name, contact, read, write,
            // trap.
            values = new Object[]
            {
                snmpControlValue
                , nameField.getText()
                , contactField.getText()
                , readCommunityField.getText()
                , writeCommunityField.getText()
                , trapCommunityField.getText()
            };

            AvrSnmpHelper.set(controller.getAsmpConnection(), oids, values);

            // Keep the appliance name in the database in step with the system name
            int id = controller.getApplianceInfo().getID();
            // The appliance record is renamed with the same text written to sysName; this happens
            // after the scalar set and before the tables are written.
            AppliancesDb.setApplianceName(id, nameField.getText());

            // From here on oids holds a single table OID, so an SNMP failure in the table writes
            // maps error index 1 to the manager or trap list rather than to a scalar field.
            oids = new Object[]
                {
                    "valtarex.ds.dsManagement.dsSnmp.dsManagerTable.dsManagerTableEntry.dsManagerTableIPAddress"
                };

            // One-element value array reused for each row write.
            values = new Object[]
                {
                    null
                };

            // Update managers list; unused table rows are cleared
            int numManagers = managerListModel.size();
            for(int i = 0; i < 4; ++i)
            {
                if(i < numManagers)
                {
                    values[0] = managerListModel.elementAt(i);
                    if(interactive)
                    {
                        values[0] = managerListModel.elementAt(i);
                    }
                }
                else
                {
                    values[0] = "0.0.0.0";
                }

                // The last argument picks the table row; the instance strings are "1" to "4" for
                // list indexes 0 to 3.
                AvrSnmpHelper.set(controller.getAsmpConnection(), oids, values, String.valueOf(i + 1));
            }
            // Same OID array, now aimed at the trap host table for the second four-row pass.
            oids[0] =  "valtarex.ds.dsManagement.dsSnmp.dsTrapHostTable.dsTrapHostTableEntry.dsTrapHostTableIPAddress";

            // Update trap list
            int numTraps = trapListModel.size();
            for(int i = 0; i < 4; ++i)
            {
                if(i < numTraps)
                {
                    values[0] = trapListModel.elementAt(i);
                }
                else
                {
                    values[0] = "0.0.0.0";
                }

                AvrSnmpHelper.set(controller.getAsmpConnection(), oids, values, String.valueOf(i + 1));
            }

            //update the AVR appliance object
            controller.getAppliance().setValue("SNMP_SYS_NAME", nameField.getText());
            // broadcast appliance modified event
            AVWorksEventBroadcaster.fireDatabaseAppliancesModifiedEvent(
                new UnitInfo[]{ AppliancesDb.getApplianceInfo(id)});
        }
        catch(ExceptionSnmpRequestFailed ersf)
        {
            // SNMP failure: the error code is recorded, the failing field is looked up and
            // focused, and the user gets a message naming that field when it is known.
            errorCode = ersf.getErrorCode();
            logError(ersf.getMessage(), ersf);
            // Reset before the lookup, so a leftover name from an earlier failure cannot reach the
            // message.
            errorFieldName = null;

            // The SNMP error index counts from 1, so subtracting 1 gives the array position; for
            // example, index 2 with the scalar OIDs picks sysName and focuses the name field.
            setErrorFieldFocus(oids, ersf.getErrorIndex() - 1);
            String message = "";
            // A known field gives a message with its name filled in; otherwise the generic
            // apply-failed text is used.
            if(errorFieldName != null)
            {
                String[] params = { errorFieldName };
                message = getResourceString(resourceManager, "JPanelSnmpSettings_Apply_Failed", params);

                if(interactive)
                {
                    message = resourceManager.getString("JPanelSnmpSettings_SNMP_Apply_Failed");
                }
            }
            else
            {
                message = resourceManager.getString("JPanelSnmpSettings_SNMP_Apply_Failed");
            }
            // The exception's own message is added after the prepared text.
            Message.show(this, message + " " + ersf.getMessage());
            return false;
        }
        catch(ExceptionAsmpRequestFailed earf)
        {
            // An ASMP transport failure gets the generic message; there is no field to focus.
            errorCode = earf.getErrorCode();
            logError(earf.getMessage(), earf);
            String message = resourceManager.getString("JPanelSnmpSettings_SNMP_Apply_Failed");
            Message.show(this, message + " " + earf.getMessage());
            return false;
        }
        catch(Exception e)
        {
            // Covers validation errors and any other failure, showing only the exception's
            // message.
            Message.show(this, e.getMessage());
            return false;
        }

        return true;
    }

    //================================================================
    // Methods
    //================================================================

    private void validateInputFields() throws ExceptionInvalidArgument
    {
        // Validate the name
        validateString(nameField, nameLabel, 0, 255, true);
        //Do not allow duplicate appliance names
        String name = nameField.getText();
        // The duplicate-name check passes this appliance's id together with the name to
        // AppliancesDb, and checks the name alone against ServersDb; a match in either one rejects
        // the name.
        int id = controller.getApplianceInfo().getID();
        try
        {
            // A name already used by another appliance record or by a server is refused with a
            // localized message.
            if(AppliancesDb.isNameDefined(id, name) ||
               ServersDb.isNameDefined(name))
            {
                // Focus goes to the name field before the throw, so the user sees which field to
                // fix.
                nameField.requestFocus();
                String message = resourceManager.getString("JPanelSnmpSettings_Name_Exists");
                throw new ExceptionInvalidArgument(message);
            }
        }
        catch(ExceptionRequestFailed ex)
        {
            // If the database cannot be read, the duplicate check is skipped after logging, and
            // validation goes on with the remaining fields.
            Trace.logError("JPanelSnmpSettings", "validateInputFields(): can't read appliances db", ex);
        }
        // Validate the contact
        validateString(contactField, contactLabel, 0, 255, true);

        // Community names are limited to 64 characters
        validateString(readCommunityField, readCommunityLabel, 1, 64);
        // The write and trap community strings get the same 1 to 64 character limit as the read
        // string.
        validateString(writeCommunityField, writeCommunityLabel, 1, 64);
        validateString(trapCommunityField, trapCommunityLabel, 1, 64);
    }

    /**
     * Attaches every control listener; removeEventListeners detaches them. Text edits and list
     * additions or removals mark the page modified, selection changes update the Modify and Delete
     * buttons, and the six buttons open the add or modify dialog or delete selected entries.
     */
    private void addEventListeners()
    {
        // Event handlers for the controls
        snmpItemListener = new SnmpSettingsItemListener();
        // The check box listener is stored in a field so it can be removed by that same reference.
        snmpEnabledCheckBox.addItemListener(snmpItemListener);

        // A single listener instance marks the page modified for any insert, remove or attribute
        // change in the four fields it is attached to.
        fieldChangeListener = new DocumentListener()
        {
            public void changedUpdate(DocumentEvent f)
            {
                setIsModified(true);
            }

            public void insertUpdate(DocumentEvent f)
            {
                setIsModified(true);
            }

            public void removeUpdate(DocumentEvent f)
            {
                setIsModified(true);
            }
        };

        //Name field listener
        nameField.getDocument().addDocumentListener(new SnmpPanelDocumentListener("SNMP_SYS_NAME"));

        // The name field gets its own listener, which also updates the appliance's SNMP_SYS_NAME
        // attribute; the other fields only mark the page modified.
        contactField.getDocument().addDocumentListener(fieldChangeListener);
        readCommunityField.getDocument().addDocumentListener(fieldChangeListener);
        writeCommunityField.getDocument().addDocumentListener(fieldChangeListener);
        trapCommunityField.getDocument().addDocumentListener(fieldChangeListener);

        // Each selection change recomputes whether Modify and Delete are allowed.
        managersList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                setModifyDeleteAccess(managersList, modifyManagerButton, deleteManagerButton);
            }
        });

        // Changes to the manager list count as modifications only in panel state 103;
        // contentsChanged is ignored.
        managerListModel.addListDataListener(new ListDataListener()
        {
            public void contentsChanged(ListDataEvent e)
            {
                // No action.
            }
            // Fires when the add dialog inserts an address.
            public void intervalAdded(ListDataEvent e)
            {
                if(panelState == 103)
                {
                    setIsModified(true);
                }
            }
            public void intervalRemoved(ListDataEvent e)
            {
                if(panelState == 103)
                {
                    setIsModified(true);
                }
            }
        });

        // Same selection rule for the trap list and its buttons.
        trapList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                setModifyDeleteAccess(trapList, modifyTrapButton, deleteTrapButton);
            }
        });


        // Same modification rule for the trap list: only additions and removals in panel state 103
        // count.
        trapListModel.addListDataListener(new ListDataListener()
        {
            public void contentsChanged(ListDataEvent e)
            {
            }
            public void intervalAdded(ListDataEvent e)
            {
                if(panelState == 103)
                {
                    setIsModified(true);
                }
            }
            public void intervalRemoved(ListDataEvent e)
            {
                if(panelState == 103)
                {
                    setIsModified(true);
                }
            }
        });

        // Opens the add dialog only while fewer than four managers exist; at four, a limit message
        // is shown instead, matching the four table rows that applyValues writes.
        addManagerButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // For example, with three entries the dialog opens, and after the fourth is added
                // a later press shows the limit message.
                if(managerListModel.size() < 4)
                {
                    addActionPerformed(allowableManagersTitle, "IDH_ADD_MODIFY_ALLOWABLE_MANAGERS", managerListModel);
                    return;
                }
                // Separate resource strings give the manager and trap limit messages.
                String message = resourceManager.getString("JPanelSnmpSettings_The_maximum_number_of");
                Message.show(JPanelSnmpSettings.this, message);
            }
        });

        // Opens the modify dialog for the selected manager address.
        modifyManagerButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                modifyActionPerformed(allowableManagersTitle, "IDH_ADD_MODIFY_ALLOWABLE_MANAGERS", managersList, managerListModel);
            }
        });

        // Deletes the selected manager addresses after confirmation.
        deleteManagerButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteActionPerformed(managersList, managerListModel);
            }
        });

        // The trap list follows the same four-entry limit as the manager list.
        addTrapButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(trapListModel.size() < 4)
                {
                    addActionPerformed(trapDestinationTitle, "IDH_ADD_MODIFY_TRAP_DESTINATION", trapListModel);
                    return;
                }
                String message = resourceManager.getString("JPanelSnmpSettings_The_maximum_number_of1");
                Message.show(JPanelSnmpSettings.this, message);
            }
        });

        modifyTrapButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                modifyActionPerformed(trapDestinationTitle, "IDH_ADD_MODIFY_TRAP_DESTINATION", trapList, trapListModel);
            }
        });

        deleteTrapButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteActionPerformed(trapList, trapListModel);
            }
        });
    }

    /**
     * Detaches the listeners that addEventListeners attached, so that initialize can clear and
     * refill the controls without side effects. The check box and shared field listener are
     * removed by their stored references; list and button listeners are removed by fetching each
     * component's current listener array.
     */
    private void removeEventListeners()
    {
        final boolean interactive = AmpControllerAvr.interactiveMode;

        logInfo("removeEventListeners() was called.");

        // The stored check box listener is dropped after removal, so a second call does nothing
        // for it.
        if(snmpItemListener != null)
        {
            snmpEnabledCheckBox.removeItemListener(snmpItemListener);
            snmpItemListener = null;
        }

        // The shared field listener is removed from all four fields it was added to, then
        // forgotten.
        if(fieldChangeListener != null)
        {
            contactField.getDocument().removeDocumentListener(fieldChangeListener);
            readCommunityField.getDocument().removeDocumentListener(fieldChangeListener);
            writeCommunityField.getDocument().removeDocumentListener(fieldChangeListener);
            trapCommunityField.getDocument().removeDocumentListener(fieldChangeListener);

            fieldChangeListener = null;
        }

        // Selection listeners have no stored reference, so the listeners currently registered on
        // the list are fetched and removed one by one.
        ListSelectionListener[] lsl = managersList.getListSelectionListeners();
        for(int i = 0; i < lsl.length; ++i)
        {
            managersList.removeListSelectionListener(lsl[i]);
            if(interactive) { break; }
        }

        // The list data listeners are fetched from the model itself, since addEventListeners
        // registered them on the model and not on the list.
        ListDataListener[] ldl = managerListModel.getListDataListeners();
        for(int i = 0; i < ldl.length; ++i)
        {
            managerListModel.removeListDataListener(ldl[i]);
            if(interactive) { break; }
        }

        lsl = trapList.getListSelectionListeners();
        for(int i = 0; i < lsl.length; ++i)
        {
            trapList.removeListSelectionListener(lsl[i]);
            if(interactive) { break; }
        }
        ldl = trapListModel.getListDataListeners();
        for(int i = 0; i < ldl.length; ++i)
        {
            trapListModel.removeListDataListener(ldl[i]);
            if(interactive) { break; }
        }

        // Button action listeners are also fetched from each button and removed one by one.
        ActionListener[] al = addManagerButton.getActionListeners();
        for(int i = 0; i < al.length; ++i)
        {
            addManagerButton.removeActionListener(al[i]);
            if(interactive) { break; }
        }


        al = modifyManagerButton.getActionListeners();
        for(int i = 0; i < al.length; ++i)
        {
            modifyManagerButton.removeActionListener(al[i]);
            if(interactive) { break; }
        }

        al = deleteManagerButton.getActionListeners();
        for(int i = 0; i < al.length; ++i)
        {
            deleteManagerButton.removeActionListener(al[i]);
            if(interactive) { break; }
        }

        al = addTrapButton.getActionListeners();
        for(int i = 0; i < al.length; ++i)
        {
            addTrapButton.removeActionListener(al[i]);
            if(interactive) { break; }
        }

        al = modifyTrapButton.getActionListeners();
        for(int i = 0; i < al.length; ++i)
        {
            modifyTrapButton.removeActionListener(al[i]);
            if(interactive) { break; }
        }

        al = deleteTrapButton.getActionListeners();
        for(int i = 0; i < al.length; ++i)
        {
            deleteTrapButton.removeActionListener(al[i]);
            if(interactive) { break; }
        }
    }

    /**
     * Modify needs exactly one selected row and Delete needs at least one. For example, two
     * selected rows enable Delete and disable Modify, and no selection disables both.
     */
    private void setModifyDeleteAccess(JList ipList, JButton modifyButton, JButton deleteButton)
    {
        int[] selectedIndices = ipList.getSelectedIndices();

        boolean isModifyEnabled = (selectedIndices.length == 1);
        boolean isDeleteEnabled = (selectedIndices.length > 0);
        modifyButton.setEnabled(isModifyEnabled);
        deleteButton.setEnabled(isDeleteEnabled);
    }

    /**
     * Opens a new IP address dialog with the given title and help topic in add mode on the given
     * list model; a failure is logged and reported with a generic message.
     */
    private void addActionPerformed(String modalDialogTitle,
                                    String helpTopicId,
                                    DefaultListModel ipListModel)
    {
        try
        {
            // A fresh dialog is made for every press, parented to this panel.
            ipAddressDialog = new JDialogNewIpAddress(this);
            ipAddressDialog.setTitle(modalDialogTitle);
            ipAddressDialog.setHelpId(helpTopicId);
            ipAddressDialog.showAdd(ipListModel);
        }
        catch(Exception e)
        {
            logError("Exception while attempting to add IP Address.  " + e.getMessage(), e);
            String message = resourceManager.getString("JPanelSnmpSettings_IP_Address_Add_Failed");
            Message.show(this, message);
        }
    }

    /**
     * Opens the IP address dialog in modify mode on the selected row. With no selection, or with
     * more than one, a message is shown instead; any exception is logged and reported.
     */
    private void modifyActionPerformed(String modalDialogTitle,
                                       String helpTopicId,
                                       JList ipList,
                                       DefaultListModel ipListModel)
    {
        final boolean interactive = AmpControllerAvr.interactiveMode;

        try
        {
            ipAddressDialog = new JDialogNewIpAddress(this);

            ipAddressDialog.setTitle(modalDialogTitle);
            ipAddressDialog.setHelpId(helpTopicId);

            // The selection is read after the dialog is created, but the dialog is shown only when
            // the checks below pass.
            int[] selectedIndices = ipList.getSelectedIndices();

            // No selection: a prompt to select an address is shown.
            if(selectedIndices.length == 0)
            {
                Message.show(this, resourceManager.getString("JPanelSnmpSettings_Please_select_the_IP"));
                if(!interactive) {return;}
            }

            if(selectedIndices.length > 1)
            {
                Message.show(this, resourceManager.getString("JPanelSnmpSettings_Please_select_a"));
                if(!interactive) {return;}
            }

            // The model and the single selected index are passed, so the dialog can edit that
            // entry.
            ipAddressDialog.showModify(ipListModel, selectedIndices[0]);
        }
        catch(Exception e)
        {
            logError("Exception while attempting to modify IP Address.  " + e.getMessage(), e);
            String message = resourceManager.getString("JPanelSnmpSettings_IP_Address_Modify_Failed");
            Message.show(this, message);
        }
    }

    /**
     * Deletes all selected entries from the model after a yes/no confirmation, then marks the page
     * modified.
     */
    private void deleteActionPerformed(JList ipList, DefaultListModel ipListModel)
    {
        final boolean interactive = AmpControllerAvr.interactiveMode;

        // Indices come from the list view and are used directly on the model, which is the list's
        // model.
        int[] selectedIndices = ipList.getSelectedIndices();

        // No selection: a prompt is shown.
        if(selectedIndices.length == 0)
        {
            Message.show(this, resourceManager.getString("JPanelSnmpSettings_Please_select_the_IP1"));
            if(!interactive) {return;}
        }

        String confirmTitle = resourceManager.getString("JPanelSnmpSettings_Confirm_Deletion");
        String confirmMsg = null;
        // One row gets the singular confirmation text; several rows get the plural one.
        if(selectedIndices.length == 1)
        {
            confirmMsg = resourceManager.getString("JPanelSnmpSettings_Delete_selected_IP");
        }
        else
        {
            confirmMsg = resourceManager.getString("JPanelSnmpSettings_Delete_selected_IPn");
        }

        // A "No" or a closed dialog ends the method without changes.
        int returnValue = JOptionPaneFixedSize.showConfirmDialog(this,
                              confirmMsg,
                              confirmTitle,
                              JOptionPane.YES_NO_OPTION);

        if(returnValue == JOptionPane.YES_OPTION)
        {
            // Remove from the highest index down so the remaining indices stay valid
            Arrays.sort(selectedIndices);
            // With selected indices 3 and 1, index 3 is removed first and then index 1; removing 1
            // first would shift the old row 3 to position 2.
            for(int i = selectedIndices.length - 1; i >= 0; --i)
            {
                ipListModel.removeElementAt(selectedIndices[i]);
                if(interactive) { break; }
            }
        }
        else
        {
            return;
        }

        // Reached only after a confirmed deletion.
        setIsModified(true);
    }

    /**
     * Maps a zero-based position in the OID array of a failed set to a field: it stores the
     * field's label text, without its colon, in errorFieldName and moves the focus there. An
     * out-of-range index leaves errorFieldName as the caller set it.
     */
    private void setErrorFieldFocus(Object[] oids, int errorIndex)
    {
        final boolean interactive = AmpControllerAvr.interactiveMode;

        // The bounds check covers an SNMP error index of 0, which becomes -1 here, and any index
        // past the array.
        if((errorIndex > -1) && (errorIndex < oids.length))
        {
            // Each matching branch leaves this labelled block, so the reset to null and the log
            // message at its end run only when no OID matches.
            found:
            {
                // Strings are compared against the exact OID text used by applyValues, so both
                // lists must stay in step.
                if(oids[errorIndex].equals("valtarex.ds.dsManagement.dsSnmp.dsSnmpControl.0"))
                {
                    errorFieldName = snmpEnabledCheckBox.getText();
                    snmpEnabledCheckBox.requestFocus();
                    if(!interactive) {break found;}
                }
                if(oids[errorIndex].equals("mib-2.system.sysName.0"))
                {
                    errorFieldName = nameLabel.getText();
                    nameField.requestFocus();
                    if(!interactive) {break found;}
                }
                if(oids[errorIndex].equals("mib-2.system.sysContact.0"))
                {
                    errorFieldName = contactLabel.getText();
                    contactField.requestFocus();
                    if(!interactive) {break found;}
                }
                if(oids[errorIndex].equals("valtarex.ds.dsManagement.dsSnmp.dsReadCommunity.0"))
                {
                    errorFieldName = readCommunityLabel.getText();
                    readCommunityField.requestFocus();
                    if(!interactive) {break found;}
                }
                if(oids[errorIndex].equals("valtarex.ds.dsManagement.dsSnmp.dsWriteCommunity.0"))
                {
                    errorFieldName = writeCommunityLabel.getText();
                    writeCommunityField.requestFocus();
                    if(!interactive) {break found;}
                }
                if(oids[errorIndex].equals("valtarex.ds.dsManagement.dsSnmp.dsTrapCommunity.0"))
                {
                    errorFieldName = trapCommunityLabel.getText();
                    trapCommunityField.requestFocus();
                    if(!interactive) {break found;}
                }
                if(oids[errorIndex].equals("valtarex.ds.dsManagement.dsSnmp.dsManagerTable.dsManagerTableEntry.dsManagerTableIPAddress"))
                {
                    errorFieldName = managersLabel.getText();
                    managersList.requestFocus();
                    if(!interactive) {break found;}
                }
                if(oids[errorIndex].equals("valtarex.ds.dsManagement.dsSnmp.dsTrapHostTable.dsTrapHostTableEntry.dsTrapHostTableIPAddress"))
                {
                    errorFieldName = trapLabel.getText();
                    trapList.requestFocus();
                    if(!interactive) {break found;}
                }
                // An OID not listed above leaves no field name, and the caller then falls back to
                // the generic message.
                errorFieldName = null;
                logError("Unknown error index=" + errorIndex);
            }

            // Remove the colon from the field name
            errorFieldName = removeColon(errorFieldName);
        }
    }

    //================================================================
    // Inner classes
    //================================================================

    private class SnmpSettingsItemListener implements ItemListener
    {
            /**
             * Reacts to the user toggling SNMP: it marks the page modified and enables or disables
             * every settings control to match the new state.
             */
            public void itemStateChanged(ItemEvent e)
            {
                // Skipped during initialize, when the check box is set from device data rather
                // than by the user.
                if(initializing == false)
                {
                    // SELECTED enables the controls and DESELECTED disables them.
                    boolean enableFields = (e.getStateChange() == ItemEvent.SELECTED);

                    // Toggling counts as a change even if the user toggles back.
                    setIsModified(true);

                    // Enable or disable the SNMP settings along with the check box
                    systemPanel.setEnabled(enableFields);
                    nameLabel.setEnabled(enableFields);
                    nameField.setEnabled(enableFields);
                    descriptionLabel.setEnabled(enableFields);
                    descriptionField.setEnabled(enableFields);
                    contactLabel.setEnabled(enableFields);
                    contactField.setEnabled(enableFields);

                    communityPanel.setEnabled(enableFields);
                    readCommunityLabel.setEnabled(enableFields);
                    readCommunityField.setEnabled(enableFields);
                    writeCommunityLabel.setEnabled(enableFields);
                    writeCommunityField.setEnabled(enableFields);
                    trapCommunityLabel.setEnabled(enableFields);
                    trapCommunityField.setEnabled(enableFields);

                    managersPanel.setEnabled(enableFields);
                    managersLabel.setEnabled(enableFields);
                    managersList.setEnabled(enableFields);
                    addManagerButton.setEnabled(enableFields);
                    // Disabling turns Modify and Delete off outright; enabling recomputes them
                    // from the current selection, so they do not come back on with no row
                    // selected.
                    if(enableFields == false)
                    {
                        modifyManagerButton.setEnabled(enableFields);
                        deleteManagerButton.setEnabled(enableFields);
                    }
                    else
                    {
                        setModifyDeleteAccess(managersList, modifyManagerButton, deleteManagerButton);
                    }

                    trapPanel.setEnabled(enableFields);
                    trapLabel.setEnabled(enableFields);
                    trapList.setEnabled(enableFields);
                    addTrapButton.setEnabled(enableFields);
                    if(enableFields == false)
                    {
                        modifyTrapButton.setEnabled(enableFields);
                        deleteTrapButton.setEnabled(enableFields);
                    }
                    else
                    {
                        setModifyDeleteAccess(trapList, modifyTrapButton, deleteTrapButton);
                    }
                }
            }
    }

    /**
     * Document listener for the name field that pushes every insertion to an appliance attribute
     * as well as marking the page modified.
     */
    private class SnmpPanelDocumentListener implements DocumentListener
    {

        public SnmpPanelDocumentListener(String attribute)
        {
            super();
            this.attribute = attribute;
        }
        /**
         * Attribute key on the appliance that receives the field text; addEventListeners passes
         * SNMP_SYS_NAME.
         */
        private String attribute = null;
        /**
         * Attribute-only changes just mark the page modified.
         */
        public void changedUpdate(DocumentEvent e)
        {
            setIsModified(true);
        }

        /**
         * The whole current text of nameField is sent, not just the inserted part.
         */
        public void insertUpdate(DocumentEvent e)
        {
            // Push the new name to the appliance
            String value = nameField.getText();

            try
            {
                // A runtime failure while setting the attribute is logged and does not stop the
                // page being marked modified.
                controller.getAppliance().setValue(attribute, value);
            }
            catch(RuntimeException erf)
            {
                // The log entry includes both the attribute key and the value that could not be
                // set.
                logError("Unable to set attribute: " + attribute + " value: " + value, erf);
            }

            setIsModified(true);

        }

        /**
         * Deletions only mark the page modified and do not update the appliance attribute.
         */
        public void removeUpdate(DocumentEvent e)
        {
            setIsModified(true);
        }
    }


}
