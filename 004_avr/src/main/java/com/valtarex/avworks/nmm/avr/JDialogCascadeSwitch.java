package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.ConnectionPath;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.Products;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JComboBoxValtarex;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * JDialogCascadeSwitch encapsulates a simple dialog that is used to
 * add new cascade switches to the AVR or modify existing cascade switches. The dialog
 * contains an entry box for the user to type in a switch name and a choice list for the
 * user to select the switch type. It also has OK, Cancel and Help buttons. The class
 * displays the appropriate dialog and provides access methods to retrieve the
 * new data that the user typed in. The class has a method ('wasOkPressed()') that
 * can be called to determine whether the user clicked on the OK button, indicating
 * that the changed data should be processed.
 */
public class JDialogCascadeSwitch extends JDialogCentered
{
    /**
     * Shared by every instance; all label, title and message keys below are looked up through this
     * manager.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
    JPanel contentPanel = new JPanel();
    JLabel nameLabel = new JLabel();
    JLabel typeLabel = new JLabel();
    JTextField nameField = new JTextField();
    JComboBoxValtarex typeCombo = new JComboBoxValtarex();
    GridBagLayout contentLayout = new GridBagLayout();
    JPanel buttonPanel = new JPanel();
    JButton cancelButton = new JButton();
    JButton okButton = new JButton();
    GridBagLayout buttonLayout = new GridBagLayout();
    JPanel separator = new JPanel();
    private int ripId;
    private int sessionIndex;
    private AvrSwitchInfo switchInfo;
    /**
     * Set only after every check in the OK handler passes, so Cancel, closing the window or a
     * rejected entry all leave it false.
     */
    private boolean okPressed = false;
    /**
     * Empty for an Add, so the case-only-change exemption in the duplicate check never matches a
     * real name.
     */
    private String originalName = "";
    /**
     * Stays 0 for an Add. The type loop compares product IDs against it to preselect an entry, and
     * the OK handler uses it to compare user and port counts.
     */
    private int originalType = 0;
    private JFrame ownerFrame;

    /** List of existing switch names */
    String[] existingNames;
    JButton helpButton = new JButton();
    /**
     * Used unless the branding names a filter class that can be instantiated in initialize().
     */
    private JDialogCascadeSwitch$CascadeSwitchFilter cascadeFilter = new JDialogCascadeSwitch$DefaultCascadeSwitchFilter(this);

    /**
     * public JDialogCascadeSwitch constructor - Constructor used to create the dialog.
     *
     * @param owner  - Dialog containing the JPanel
     * @param ripID  - ID of the rip that will own this switch
     * @param sessionIndex the session index for the RIP
     * @param switchInfo the AvrSwitchInfo for a modify. null for an Add.
     * @param switchNames an array with all the current switch names
     *
     * @throws ExceptionConstructorFailed is thrown if the creation of this dialog
     * fails for any reason.
     */
    public JDialogCascadeSwitch(Dialog owner, int ripID, int sessionIndex,
                                AvrSwitchInfo switchInfo, String[] switchNames) throws ExceptionConstructorFailed
    {
        // The title is set later in initialize(), once it is known whether this is an Add or a
        // Modify.
        super(owner, "", true);

        // Keep the owning frame for the help page
        ownerFrame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, owner);

        // Both constructors end in the same setup, so the two owner kinds behave the same once
        // built.
        initialize(ripID, sessionIndex, switchInfo, switchNames);
    }

    /**
     * public JDialogCascadeSwitch constructor - Constructor used to create the dialog.
     *
     * @param frame  - Frame the parent of the JDialog.
     * @param ripID  - ID of the RIP so that we can tell which one has been added
     * @param sessionIndex the session index for the RIP
     * @param switchInfo the AvrSwitchInfo for a modify. null for an Add.
     * @param switchNames an array with all the current switch names
     *
     * @throws ExceptionConstructorFailed is thrown if the creation of this dialog
     * fails for any reason.
     */
    public JDialogCascadeSwitch(Frame frame, int ripID, int sessionIndex, AvrSwitchInfo switchInfo,
                                String[] switchNames) throws ExceptionConstructorFailed
    {
        // Modal, so show() blocks until OK or Cancel disposes the dialog and wasOkPressed() can
        // then be read.
        super(frame, "", true);

        // Keep the owning frame for the help page
        ownerFrame = (JFrame) frame;

        initialize(ripID, sessionIndex, switchInfo, switchNames);
    }

    /**
     * Shared setup for both constructors. Any exception is logged and rethrown as
     * ExceptionConstructorFailed, so callers never receive a half-built dialog.
     */
    private void initialize(int ripID, int sessionIndex, AvrSwitchInfo switchInfo,
                            String[] switchNames) throws ExceptionConstructorFailed
    {
        try
        {
            Trace.logInfo("CascadeSwitchDialog", "Initializing");
            this.switchInfo = switchInfo;
            this.ripId = ripID;
            this.sessionIndex = sessionIndex;
            int index;

            // Initialize switch names array
            if (switchNames == null)
            {
                // No names in there
                existingNames = new String[0];
            }
            else
            {
                // Names are stored stripped so they compare against the bare name typed by the
                // user. For example, "2:SW1" would be held as "SW1" if the prefix form matches the
                // one built in the OK handler.
                existingNames = new String[switchNames.length];

                for (index = 0; index < switchNames.length; index++)
                {
                    // Strip off RIPid - keep Dongle string
                    existingNames[index] = ConnectionPath.parseSwitchName(switchNames[index]);
                }
            }

            // The branded switch name fills the placeholder in both the Add and Modify titles.
            String cascadeSwitchName = AVWorksBranding.getCascadeSwitchName(true);
            Object[] args =
            {
                cascadeSwitchName
            };

            // Initialize the sub-components
            jbInit();
            // Enter in the name field triggers OK.
            getRootPane().setDefaultButton(okButton);

            // Make sure all buttons are the same size
            ButtonPanel.equalize(buttonPanel);

            // The request is made before the dialog is visible, so focus may depend on the
            // platform.
            nameField.requestFocus();

            // Add and Modify share the same dialog; Modify also shows the current values
            if (switchInfo == null)
            {
                Trace.logInfo("CascadeSwitchDialog", "This is an Add dialog");
                setTitle(MessageFormat.format(resources.getString("JDialogCascadeSwitch_Add_1"), args));
            }
            else
            {
                Trace.logInfo("CascadeSwitchDialog", "This is a Modify dialog");

                // First record the original Switch Name & type (if this is a modify)
                originalName = switchInfo.getSwitchName();
                // The stored name carries the RIP prefix. Only the bare name is shown and
                // compared.
                originalName = ConnectionPath.parseSwitchName(switchInfo.getSwitchName());
                nameField.setText(originalName);
                originalType = switchInfo.getSwitchType();
                Trace.logInfo("CascadeSwitchDialog", "Origional SwitchName=" + originalName);
                Trace.logInfo("CascadeSwitchDialog", "Origional SwitchType=" + originalType);
                setTitle(MessageFormat.format(resources.getString("JDialogCascadeSwitch_Modify_1"), args));
            }

            // Stays null unless a listed type matches originalType. An Add, or a Modify whose type
            // was filtered out, then falls back to the first entry.
            NameValue value = null;

            //Create an instance of the user-defined CascadeSwitchFilter if available
            String filterClass = AVWorksBranding.getCascadeSwitchFilterClass();

            // With no class configured, the default filter built at field initialisation stays in
            // use.
            if (filterClass != null)
            {
                try
                {
                    // A failed load or cast is logged and leaves the previous filter in place, so
                    // the dialog still opens.
                    cascadeFilter = (JDialogCascadeSwitch$CascadeSwitchFilter) Class.forName(filterClass).newInstance();
                }
                catch (Exception e)
                {
                    Trace.logError("CascadeSwitchDialog",
                                   "CascadeSwitchFilter " + filterClass + " cannot be instantiated: using default", e);
                }
            }

            // Build the type list from the enabled cascade switch products that pass the filter
            Vector v = new Vector();
            ProductInfo[] switches = ProductsDb.getProductList();

            for (int k=0; k<switches.length; k++)
            {
                // A product is listed only if it is a cascade switch, is enabled, and passes the
                // active filter, in that order.
                if (Products.isCascadeSwitch(switches[k].getID()) && switches[k].isEnabled()  &&
                    cascadeFilter.includeSwitch(switches[k])){
                    String name = switches[k].getName();
                    Trace.logInfo("CascadeSwitchDialog", "Adding Switch Type " + name);

                    Integer type = new Integer(switches[k].getID());
                    NameValue nv = new NameValue(name, type);
                    v.add(nv);

                    // Remembers the entry to preselect when modifying an existing switch.
                    if (originalType == type.intValue())
                    {
                        value = nv;
                    }
                }
            }

            // Sort the possible types before adding them to the combo box
            if (v.size() > 0)
            {
                // Matrix switches go after all others only when the interoperability feature is
                // on. Within each group, and always when the feature is off, entries are ordered
                // by name ignoring case.
                Collections.sort(v, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        NameValue nv1 = (NameValue)o1;
                        NameValue nv2 = (NameValue)o2;
                        Integer type1 = (Integer)nv1.getValue();
                        Integer type2 = (Integer)nv2.getValue();
                        // The branding is read on every comparison, not once per sort.
                        AvrBranding rb = AvrBranding.getInstance();

                        if (rb.getInteroperabilityFeature()) {
                            // Sort Matrix Switches toward the bottom of the list
                            if (Products.isMatrixSwitch(type1.intValue()) && !Products.isMatrixSwitch(type2.intValue())) {
                                return 1;
                            }
                            if (!Products.isMatrixSwitch(type1.intValue()) && Products.isMatrixSwitch(type2.intValue())) {
                                return -1;
                            }
                        }

                        // If both matrix or both cascade then sort by name
                        return nv1.getName().compareToIgnoreCase(nv2.getName());
                    }
                });
                for (int k=0; k<v.size(); k++)
                {
                    typeCombo.addItem(v.elementAt(k));
                }
            }
            // Select by object rather than index, because sorting has changed the order of the
            // entries.
            if (value == null)
            {
                // Force the selection to the default item
                typeCombo.setSelectedIndex(0);
            }
            else
            {
                // Relies on value being the same NameValue instance that was added to the combo.
                typeCombo.setSelectedItem(value);
            }

        }
        catch (Exception e)
        {
            Trace.logError("CascadeSwitchDialog", "Failed to initialize dialog", e);
            throw new ExceptionConstructorFailed();
        }

        // Sizes the window only after the title, name text and combo items are in place.
        pack();
    }

    /**
     * jbInit -  Method used to initialize all the sub-components.
     *
     * @exception Exception is thrown if the initialization fails.
     */
    void jbInit() throws Exception
    {
        // Name row 0, type row 1, separator row 2, buttons row 3; columns 0 and 1 hold labels and
        // inputs.
        contentPanel.setLayout(contentLayout);
        nameLabel.setText(resources.getString("JDialogCascadeSwitch_Name_"));
        typeLabel.setText(resources.getString("JDialogCascadeSwitch_Type_"));
        cancelButton.setText(resources.getString("JDialogCascadeSwitch_Cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonCancel_actionPerformed(e);
            }
        });
        okButton.setText(resources.getString("JDialogCascadeSwitch_OK"));
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonOK_actionPerformed(e);
            }
        });
        buttonPanel.setLayout(buttonLayout);
        separator.setBorder(BorderFactory.createEtchedBorder());
        // Height 2 keeps the etched border as a thin line across both columns.
        separator.setMinimumSize(new Dimension(14, 2));
        separator.setPreferredSize(new Dimension(14, 2));
        // A fixed size keeps the layout as pack() computed it.
        setResizable(false);
        helpButton.setText(resources.getString("JDialogCascadeSwitch_Help"));
        helpButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonHelp_actionPerformed(e);
            }
        });
        getContentPane().add(contentPanel);
        contentPanel.add(nameLabel,
                         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                GridBagConstraints.NONE,
                                                new Insets(12, 12, 0, 0), 0, 0));
        contentPanel.add(typeLabel,
                         new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                GridBagConstraints.NONE,
                                                new Insets(12, 12, 11, 0), 0, 0));
        contentPanel.add(nameField,
                         new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(12, 12, 0, 11), 150, 0));
        contentPanel.add(typeCombo,
                         new GridBagConstraints(1, 1, 1, 1, 0.0, 0.5, GridBagConstraints.NORTHWEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(12, 12, 11, 11), 0, 0));
        contentPanel.add(buttonPanel,
                         new GridBagConstraints(0, 3, 2, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(0, 0, 0, 0), 0, 0));
        buttonPanel.add(okButton,
                        new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST,
                                               GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0,
                                               0));
        buttonPanel.add(cancelButton,
                        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0,
                                               0));
        buttonPanel.add(helpButton,
                        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                               new Insets(12, 12, 11, 11), 0, 0));
        contentPanel.add(separator,
                         new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(0, 12, 0, 11), 0, 0));
    }

    /**
     * jButtonOK_actionPerformed
     * User has pressed the OK button so let's create a new switch or modify the exesting one,
     * depending on how we were contructed.
     * @param e the action event
     */
    void jButtonOK_actionPerformed(ActionEvent e)
    {
        try
        {
            Trace.logInfo("CascadeSwitchDialog", "OK pressed");
            int i;

            // Surrounding blanks are dropped before the length and duplicate checks and before the
            // stored name is built.
            String switchName = nameField.getText().trim();
            Trace.logInfo("CascadeSwitchDialog", "New SwitchName=" + switchName);

            // Names must be 1 to 32 characters after trimming.
            if ((switchName.length() == 0) || (switchName.length() > 32))
            {
                Message.show(this, resources.getString("JDialogCascadeSwitch_Name_invalid_length"));

                // Select the name text field
                nameField.grabFocus();

                return;
            }

            // Make sure that name doesn't already exist
            for (i = 0; i < existingNames.length; i++)
            {
                // If the names are diff in case only and their orig. names were the same,
                // that's OK, i.e. user is changing the case of the name
                if (!existingNames[i].equalsIgnoreCase(originalName))
                {
                    // Comparison ignores case, so "sw1" clashes with an existing "SW1".
                    if (existingNames[i].equalsIgnoreCase(switchName))
                    {
                        // Tell the user there's a problem with the name
                        Message.show(this, resources.getString("JDialogCascadeSwitch_Name_invalid_exists"));

                        // Select the name text field
                        nameField.grabFocus();

                        return;
                    }
                }
            }

            // Try to get the switch type value
            NameValue selectedItem = (NameValue) typeCombo.getSelectedItem();
            // Null when the filtered type list was empty.
            if (selectedItem == null)
            {
                Message.show(this, resources.getString("JDialogCascadeSwitch_SwitchType_Invalid"));

                // Select the combo box
                typeCombo.grabFocus();
                return;
            }

            String switchTypeName = selectedItem.getName();
            int switchType = ((Integer) selectedItem.getValue()).intValue();
            Trace.logInfo("CascadeSwitchDialog", "New SwitchTypeName=" + switchTypeName);
            Trace.logInfo("CascadeSwitchDialog", "New SwitchType=" + switchType);
            // The stored name prefixes the RIP ID. For example, ripId 2 and name "SW3" give
            // "2:SW3".
            String dongleName = "" + ripId + ":" + switchName;

            // Now make whatever changes we need to make to the switch info
            if (switchInfo == null)
            {
                Trace.logInfo("CascadeSwitchDialog", "Add - New SwitchInfo");
                // A new switch starts with 0 in that field and no attached RIPs.
                switchInfo = new AvrSwitchInfo(dongleName, switchTypeName, switchType, 0,
                                               new String[0]);
            }
            else
            {
                Trace.logInfo("CascadeSwitchDialog", "Modifying - Existing SwitchInfo");
                switchInfo.setSwitchName(dongleName);
                switchInfo.setSwitchType(switchTypeName);
                // Both the type name and the numeric type are updated.
                switchInfo.setSwitchType(switchType);

                // If the user is going from a bigger switch to a smaller one, decrease the number of users and channels
                int origSwitchUsers = AvrDatabaseHelper.getSwitchUserCount(originalType);
                int newSwitchUsers = AvrDatabaseHelper.getSwitchUserCount(switchType);

                // Only a smaller user count can cut attachments; equal or larger counts keep every
                // attached RIP.
                if (newSwitchUsers < origSwitchUsers)
                {
                    String[] ripIds = switchInfo.getAttachedRipIDs();

                    if (ripIds.length > newSwitchUsers)
                    {
                        // The new switch has fewer user ports: keep the first ones and tell the user
                        String dsrIq = AVWorksBranding.getDsrIqName(false);
                        Object[] args =
                        {
                            dsrIq
                        };
                        Message.show(this,
                                     MessageFormat.format(resources.getString("JDialogCascadeSwitch_UserPorts_Decreased"),
                                                          args));

                        // Keeps the first newSwitchUsers entries in order. For example, 4 attached
                        // with a new count of 2 keeps entries 0 and 1.
                        String[] newRipIds = new String[newSwitchUsers];

                        for (i = 0; i < newRipIds.length; i++)
                        {
                            newRipIds[i] = ripIds[i];
                        }

                        switchInfo.setAttachedRipIDs(newRipIds);
                    }
                }

                // Same for channels - we simply ignore the extra channels, but we tell the user
                int origSwitchChannels = AvrDatabaseHelper.getSwitchPortCount(originalType);
                int newSwitchChannels = AvrDatabaseHelper.getSwitchPortCount(switchType);

                // Only the user is warned here; this method does not change any channel data.
                if (newSwitchChannels < origSwitchChannels)
                {
                    String server = AVWorksBranding.getServerName(false);
                    Object[] args =
                    {
                        server
                    };
                    Message.show(this,
                                 MessageFormat.format(resources.getString("JDialogCascadeSwitch_Channels_Decreased"),
                                                      args));
                }
            }

            // The flag is set before dispose() so a caller returning from the modal show() sees
            // it.
            okPressed = true;
            dispose();
        }
        catch (Exception ex)
        {
            // Report an invalid configuration to the user
            String cs = AVWorksBranding.getCascadeSwitchName(true);
            Object[] args =
            {
                cs
            };

            // Any failure while building or changing the switch info keeps the dialog open with a
            // generic message, and okPressed stays false.
            Message.show(this, MessageFormat.format(resources.getString("JDialogCascadeSwitch_Invalid_Configuration"), args));
            return;
        }
    }

    /**
     * jButtonCancel_actionPerformed
     * The user pressed the cancel button so just destroy the dialog.
     * @param e the action event
     */
    void jButtonCancel_actionPerformed(ActionEvent e)
    {
        cancelDialog();
    }

    // Cancel the dialog in response to a Cancel button 'click'
    private void cancelDialog()
    {
        dispose();
    }

    /**
     * wasOkPressed
     * States whether the user clicked on the OK button. This method should be called
     * right after the modal display of the dialog is returned to the caller. The result
     * of this method will indicate whether any changes were made in the settings of the
     * switch.
     *
     * @return true if the user pressed OK; false otherwise
     */
    public boolean wasOkPressed()
    {
        // Read after the modal show() returns; false unless OK completed every check.
        return okPressed;
    }

    /**
     * getSwitchInfo
     * Get the information on this switch.
     *
     * @return an AvrSwitchInfo containing all sorts of information about this switch
     *
     * @throws ExceptionNoValue is thrown if there is no switch information
     */
    public AvrSwitchInfo getSwitchInfo() throws ExceptionNoValue
    {
        // Null only when an Add was cancelled or rejected. After a Modify it returns the caller's
        // own object, changed in place when OK was accepted.
        if (switchInfo == null)
        {
            throw new ExceptionNoValue();
        }

        return switchInfo;
    }

    /**
     * main() - Entry point for local stand-alone execution of the JDialogCascadeSwitch class.
     *
     * @param args are the commanda line arguments for the command. currently
     * no command line parameters are supported.
     */
    public static void main(String[] args)
    {

        // First set the look and feel to match the current operating system
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Trace.startLogging(null);
        try
        {
            AVWorksService.start();
            String[] existingSwitch =
            {
                "SW1", "SW2"
            };

            // Exercise the add feature of the Dialog
            Trace.logInfo("CascadeSwitchDialog", "Displaying Add dialog");

            // The null owner goes through the Frame constructor, so ownerFrame is null here.
            JDialogCascadeSwitch addDialog = new JDialogCascadeSwitch((Frame) null, 2, 0,
                                                                                   null, existingSwitch);
            addDialog.show();

            if (addDialog.wasOkPressed())
            {
                Trace.logInfo("CascadeSwitchDialog", "OK pressed on Add dialog");

                // Grab the changes and display them
                AvrSwitchInfo addDialogSwitch = addDialog.getSwitchInfo();
                Trace.logInfo("CascadeSwitchDialog", "Name" + addDialogSwitch.getSwitchName());
                Trace.logInfo("CascadeSwitchDialog", "Type" + addDialogSwitch.getSwitchType());
                Trace.logInfo("CascadeSwitchDialog", "ID=" + addDialogSwitch.getSwitchID());
                Trace.logInfo("CascadeSwitchDialog",
                              "ProdType=" + addDialogSwitch.getSwitchTypeStr());

                // Include the added switch in the existing names for the Modify test
                String name = addDialogSwitch.getSwitchName();
                // The added name keeps its RIP prefix; initialize() strips it again.
                String[] existingSwitch2 =
                {
                    "SW1", "SW2", name
                };

                // Now exercise the Modify feature of the dialog
                JDialogCascadeSwitch modifyDialog = new JDialogCascadeSwitch((Frame) null, 2, 0,
                                                                                          addDialogSwitch,
                                                                                          existingSwitch2);
                modifyDialog.show();

                if (modifyDialog.wasOkPressed())
                {
                    Trace.logInfo("CascadeSwitchDialog", "OK pressed on Modify dialog");
                    addDialogSwitch = modifyDialog.getSwitchInfo();
                    Trace.logInfo("CascadeSwitchDialog", "Name" + addDialogSwitch.getSwitchName());
                    Trace.logInfo("CascadeSwitchDialog", "Type" + addDialogSwitch.getSwitchType());
                    Trace.logInfo("CascadeSwitchDialog", "ID=" + addDialogSwitch.getSwitchID());
                    Trace.logInfo("CascadeSwitchDialog",
                                  "ProdType=" + addDialogSwitch.getSwitchTypeStr());
                }
            }
        }
        catch (Exception e)
        {
            Trace.logError("CascadeSwitchDialog", "Unit Test Error");
        }
        finally
        {
            AVWorksService.shutdown();
        }
        // Exits explicitly because disposed Swing windows may leave the event thread running.
        System.exit(0);
    }


    void jButtonHelp_actionPerformed(ActionEvent e)
    {
        ResourceBundle rb = null;
        try
        {
            Trace.logInfo("Help", "Loading Help.properties resource bundle");
            rb = ResourceBundle.getBundle("com.valtarex.avworks.nmm.avr.Help");
            Trace.logInfo("Help", "Successfully loaded Help.properties");
        }
        catch (Exception ex)
        {
            Trace.logError("Help", "FAILED TO LOAD com.valtarex.avworks.nmm.avr.Help");
        }

        // The help page opens relative to the frame captured at construction.
        BrowserHelper.showHelpPage(ownerFrame,
                                   rb.getString("IDH_ADD_MODIFY_CASCADE_SWITCH"));

    }

}
