/*
 * Implements a wizard page where the user reviews the cascade switches under a newly added
 * appliance and assigns each detected rip to one of them. When the page becomes active, it loads
 * switches from the appliance database into the existing-switches table and builds one assign row
 * per online rip that has a detected switch. It also fills the combo editor with the switch names
 * plus a None entry. Add, Modify and Delete edit the existing-switches model through a dialog, and
 * each combo change moves rip IDs between switches and writes the choice back into the wizard's
 * RipInfo array. On Next, the switches, rips and servers are written with
 * AvrDatabaseHelper.resyncAppliance, and the outcome is stored as values for the finish page.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.ConnectionPath;
import com.valtarex.avworks.services.InterfaceInfo;
import com.valtarex.avworks.services.InterfacesDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.DefaultTableCellRendererIconName;
import com.valtarex.lib.gui.renderers.TableCellRendererNoFocus;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Wizard page whose shared state is the wizard's value map. ApplianceInfo, RipInfo, ServerInfo and
 * ProductType are read from it, RipInfo is written back on every combo change, and the Finish keys
 * are written by onNext.
 */
public class JPanelAddWizardEnterSwitchConfig extends JPanel implements
        InterfaceWizardPanel
{
    /**
     * Lookup for all localized text. Several keys are MessageFormat patterns filled with branded
     * names, and the Offline text is also compared against rip status values, so changing that
     * resource changes filtering as well as display.
     */
    static ResourceManager resourceManager = ResourceManager
            .getManager("com.valtarex.avworks.nmm.avr.Res");

    /**
     * Static, so every instance of this page passes the same feature flags to both tables in
     * jbInit.
     */
    protected static int tableFeatures = 1;

    /**
     * Column index used to sort both tables each time initializeComponentStates runs; shared by
     * all instances.
     */
    protected static int sortColumn = 0;

    JLabel assignLabel = new JLabel();

    JLabel existingLabel = new JLabel();

    JLabel detectedLabel = new JLabel();

    JButton addButton = new JButton();

    JButton modifyButton = new JButton();

    JButton deleteButton = new JButton();

    GridBagLayout gridBagLayout = new GridBagLayout();

    /**
     * Loaded from a resource beside this class and shown on the detected-switch label.
     */
    ImageIcon switchIcon = new ImageIcon(JPanelAddWizardEnterSwitchConfig.class
            .getResource("switchdetected16.gif"));

    JScrollPane assignScrollPane = new JScrollPane();

    JScrollPane existingScrollPane = new JScrollPane();

    JTableValtarex assignTable = new JTableValtarex();

    JTableValtarex existingTable = new JTableValtarex();

    /**
     * Owning wizard; every value exchanged with other pages goes through its getValue and putValue
     * keys.
     */
    private JDialogWizard wizard = null;

    /**
     * Identity and title handed in by the wizard and returned unchanged by getID and getTitle.
     */
    private int panelId = -1;

    private String panelTitle = "";

    /**
     * Placeholder until the constructor replaces it with the wizard's ProductType value.
     */
    private Object[] productTypes = { "<PRODUCT TYPE>" };

    // TABLE MODELS FOR THE SWITCH CONFIG TABLES
    AbstractTableModelExistingSwitches existingModel = new AbstractTableModelExistingSwitches();

    /**
     * Holds one AvrAssignSwitchInfo per listed rip; rebuilt from getAssignedSwitches when the page
     * activates and after a switch is modified or deleted.
     */
    AbstractTableModelAssignSwitches assignModel = new AbstractTableModelAssignSwitches();

    // CELL RENDERERS FOR THE ASSIGN TABLE'S EDITABLE COMBO BOX
    JComboBoxCellRenderer assignRenderer = new JComboBoxCellRenderer(); // RENDERER
                                                                        // WHEN
                                                                        // COMBO
                                                                        // IS
                                                                        // NOT
                                                                        // ACTIVE

    JComboBoxCellRenderer assignEditorRenderer = new JComboBoxCellRenderer(); // RENDERER
                                                                              // USED
                                                                              // BY
                                                                              // TABLECELLEDITOR

    private AvrRipInfo[] ripInfos;

    /**
     * Builds the page in a fixed order: read wizard values, attach the models, lay out the
     * components, then configure columns and listeners. A failure in layout becomes
     * ExceptionConstructorFailed, while onInit runs outside that try.
     */
    public JPanelAddWizardEnterSwitchConfig(JDialogWizard wizard, int id,
            String title) throws ExceptionConstructorFailed
    {
        this.wizard = wizard;
        this.panelId = id;
        this.panelTitle = title;
        // Cast without a check: the wizard's ProductType value must be an Object array, and this
        // line sits before the try below.
        this.productTypes = (Object[]) this.wizard.getValue("ProductType");
        // The models must be attached first, because onInit reads columns 0 to 3 of the assign
        // table's column model, which JTable builds from its model.
        this.assignTable.setModel(this.assignModel);
        this.existingTable.setModel(this.existingModel);

        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            Trace.logError("DsAddWizard:SwConfig:",
                    "Unable to construct panel");
            // Any failure in component setup, such as a missing resource string, becomes this one
            // exception; the caught exception itself is not logged or passed on.
            throw new ExceptionConstructorFailed();
        }
        // Runs after jbInit, so the tables already sit in their scroll panes when their columns
        // and listeners are set up.
        onInit();
    }

    /**
     * Builds the static layout with GridBagLayout. The assign table fills row 1 across three
     * columns, the existing table spans rows 3 to 5 in columns 0 and 1, and the Add, Modify and
     * Delete buttons stack in column 2 beside it.
     */
    void jbInit() throws Exception
    {
        // Same argument for the assign label and the detected label; the existing label uses the
        // false variant of the branded name instead.
        Object[] args = { AVWorksBranding.getCascadeSwitchName(true) };

        // ASSIGN LABEL
        String assignLabStr = resourceManager
                .getString("JPanelAddWizardEnterSwitchConfig_Assign_Switch0_");
        assignLabStr = MessageFormat.format(assignLabStr, args);
        assignLabel.setText(assignLabStr);

        this.setLayout(gridBagLayout);

        // EXISTING LABEL
        String existingLabStr = resourceManager
                .getString("JPanelAddWizardEnterSwitchConfig_Existing_Switches0_");
        Object[] existingArgs = { AVWorksBranding.getCascadeSwitchName(false) };
        existingLabStr = MessageFormat.format(existingLabStr, existingArgs);
        existingLabel.setText(existingLabStr);
        detectedLabel.setIcon(this.switchIcon);

        // SWITCH DETECTED LABEL
        detectedLabel
                .setText(MessageFormat
                        .format(
                                resourceManager
                                        .getString("JPanelAddWizardEnterSwitchConfig__0_detected"),
                                args));
        // Narrow side margins keep the three stacked buttons compact; each listener only forwards
        // the event to its handler method below.
        addButton.setMargin(new Insets(0, 5, 0, 5));
        addButton.setText(resourceManager
                .getString("JPanelAddWizardEnterSwitchConfig_Add_"));
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonAdd_actionPerformed(e);
            }
        });
        modifyButton.setMargin(new Insets(0, 5, 0, 5));
        modifyButton.setText(resourceManager
                .getString("JPanelAddWizardEnterSwitchConfig_Modify_"));
        modifyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonModify_actionPerformed(e);
            }
        });
        deleteButton.setMargin(new Insets(0, 5, 0, 5));
        deleteButton.setText(resourceManager
                .getString("JPanelAddWizardEnterSwitchConfig_Delete"));
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonDelete_actionPerformed(e);
            }
        });
        // The viewport background matches the table, so the empty space under the last row looks
        // like part of the table.
        assignScrollPane.getViewport().setBackground(
                UIManager.getColor("Table.background"));
        // Both panes prefer a small height; the assign pane has weighty 0.5 and the existing pane
        // 0.0, so GridBagLayout gives the extra vertical space to the assign pane.
        assignScrollPane.setPreferredSize(new Dimension(350, 40));
        existingScrollPane.getViewport().setBackground(
                UIManager.getColor("Table.background"));
        existingScrollPane.setPreferredSize(new Dimension(350, 40));
        this.assignTable.setBackground(UIManager.getColor("Table.background"));
        this.existingTable.setBackground(UIManager
                .getColor("Table.background"));
        this.add(this.assignLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
                        0, 0, 11), 0, 0));
        this.add(this.assignScrollPane, new GridBagConstraints(0, 1, 3, 1, 0.5,
                0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(this.existingLabel, new GridBagConstraints(0, 2, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(7, 0, 0, 11), 0, 0));
        this.add(this.existingScrollPane, new GridBagConstraints(0, 3, 2, 3,
                0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 11), 0, 0));
        // Shares row 0 with the assign label and is anchored east, so it sits at the right end of
        // the header line.
        this.add(this.detectedLabel, new GridBagConstraints(1, 0, 3, 1, 0.5,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(this.addButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(modifyButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                new Insets(1, 0, 0, 0), 0, 0));
        this.add(deleteButton, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                new Insets(1, 0, 0, 0), 0, 0));
        // The tables are put into the viewports after layout; the shared feature flags are then
        // set and enabled on both tables.
        this.existingScrollPane.getViewport().add(this.existingTable, null);
        this.assignScrollPane.getViewport().add(this.assignTable, null);
        assignTable.setAvctStdTableFeatures(tableFeatures);
        assignTable.enableAvctStdTableFeatures();
        existingTable.setAvctStdTableFeatures(tableFeatures);
        existingTable.enableAvctStdTableFeatures();
    }

    public String getTitle()
    {
        return this.panelTitle;
    }

    public int getID()
    {
        return this.panelId;
    }

    /**
     * Called once from the constructor; it configures both tables but loads no data, which happens
     * in onSetActive.
     */
    public void onInit()
    {
        setupExistingSwitchesTable();
        setupAssignSwitchesTable();
    }

    /**
     * The load is queued with invokeLater, so it runs on the event thread after the current event.
     * The order matters: existing switches are loaded first, because getAssignedSwitches looks up
     * each rip's switch among them and populateAssignSwitchCombo lists their names.
     */
    public void onSetActive()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // SWITCH LISTS FROM DB
                try
                {
                    // get the newly added appliance
                    ApplianceInfo info = (ApplianceInfo) wizard
                            .getValue("ApplianceInfo");
                    // If the database read throws, the error is logged and the existing model
                    // keeps its previous data, while the assign rows below are still rebuilt.
                    Vector v = getSwitchesFromDB(info);
                    AvrSwitchInfo[] switchInfos = new AvrSwitchInfo[v.size()];
                    v.copyInto(switchInfos);
                    existingModel.setTableData(v);
                }
                catch (Exception ex)
                {
                    Trace.logError("DsAddWizard:SwConfig:onSetActive",
                            "Error getting switches from db.", ex);
                }
                // RIP LISTS FROM WIZARD
                ripInfos = (AvrRipInfo[]) wizard.getValue("RipInfo");
                // SWITCH LISTS FROM WIZARD
                AvrAssignSwitchInfo[] assignSwitchInfos = getAssignedSwitches(ripInfos);
                // Rebuilt on each activation from the wizard's RipInfo and the switches just
                // loaded; a rip with no matching switch shows the None text.
                assignModel.setTableData(assignSwitchInfos);
                // UPDATE THE GUI
                populateAssignSwitchCombo();
                // Runs last, so the Add button's state reflects the rows just built and both
                // tables are sorted after loading.
                initializeComponentStates();
            }
        });
    }

    /**
     * Collects the switches to write, asks for confirmation in two warning cases, then resyncs the
     * appliance and stores the finish page texts. It returns 12 when the user declines either
     * warning and 13 otherwise, including after a database error, which is reported through the
     * finish values instead.
     */
    public int onNext()
    {
        boolean interactiveMode = AmpControllerAvr.interactiveMode;
        AvrSwitchInfo[] switchInfos;
        AvrServerInfo[] serverInfos;
        AvrRipInfo[] ripInfos;
        Object[] args = { AVWorksBranding.getApplianceName(true) };

        try
        {
            ApplianceInfo applianceInfo = (ApplianceInfo) wizard
                    .getValue("ApplianceInfo");
            ripInfos = (AvrRipInfo[]) wizard.getValue("RipInfo");
            serverInfos = (AvrServerInfo[]) wizard.getValue("ServerInfo");

            // SET SWITCH INFOS FROM EXISTING TABLE DATA
            Vector swInfos = existingModel.getTableData();
            // Set when an examined switch has no attached rip IDs. Outside interactive mode, such
            // switches are also kept out of v, so the resync does not receive them.
            boolean switchNotAssigned = false;
            Vector v = new Vector();
            for (int k = 0; k < swInfos.size(); k++)
            {
                AvrSwitchInfo info = (AvrSwitchInfo) swInfos.elementAt(k);
                // A switch counts as unassigned when its attached rip ID array is empty, for
                // example after the combo listener has moved every rip off it.
                if (info.getAttachedRipIDs().length == 0)
                {
                    switchNotAssigned = true;
                    if (interactiveMode)
                    {
                        v.addElement(info);
                    }
                }
                else
                {
                    v.addElement(info);
                }
                if (interactiveMode)
                {
                    break;
                }
            }
            // The dialog is owned by the parent container; any answer other than Yes keeps the
            // user on this page.
            if (switchNotAssigned)
            {
                Object[] argList = {
                        AVWorksBranding.getCascadeSwitchName(true),
                        AVWorksBranding.getDsrIqName(false),
                        AVWorksBranding.getCascadeSwitchName(true) };
                String message = resourceManager
                        .getString("JPanelAddWizardEnterSwitchConfig_Switch_Not_Assigned");
                message = MessageFormat.format(message, argList);
                String title = resourceManager
                        .getString("JPanelAddWizardEnterSwitchConfig_Switch_Not_Assigned_Title");
                title = MessageFormat
                        .format(
                                title,
                                new Object[] { AVWorksBranding
                                        .getCascadeSwitchName(true) });
                if (JOptionPaneFixedSize.showConfirmDialog(this.getParent(),
                        message, title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                {
                    return 12;
                }
            }
            // Only the switches that passed the filter above reach both the detection check and
            // the resync.
            switchInfos = new AvrSwitchInfo[v.size()];
            v.copyInto(switchInfos);

            // A SWITCH MAY BE DETECTED BUT NOT ASSIGNED TO ANY DS
            if (AvrDatabaseHelper.isSwitchDetectedButNotAssigned(ripInfos,
                    switchInfos, false))
            {
                // The four arguments alternate the cascade switch name and the DsrIq name to fill
                // the pattern's placeholders in order.
                Object[] argList1 = {
                        AVWorksBranding.getCascadeSwitchName(true),
                        AVWorksBranding.getDsrIqName(true),
                        AVWorksBranding.getCascadeSwitchName(true),
                        AVWorksBranding.getDsrIqName(true) };
                String message = resourceManager
                        .getString("JPanelAddWizardEnterSwitchConfig_A0_has_been_detected1");
                message = MessageFormat.format(message, argList1);
                String title = resourceManager
                        .getString("JPanelAddWizardEnterSwitchConfig_No_0_assigned");
                title = MessageFormat
                        .format(
                                title,
                                new Object[] { AVWorksBranding
                                        .getCascadeSwitchName(true) });
                if (JOptionPaneFixedSize.showConfirmDialog(this.getParent(),
                        message, title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                {
                    return 12;
                }
            }

            // disable components so the user cannot modify switches while the
            // DB updates.
            disableComponents();

            // resync the new appliance

            AvrDatabaseHelper.resyncAppliance(applianceInfo, switchInfos,
                    ripInfos, serverInfos);
            // SET INFO FOR FINISH PAGE
            this.wizard
                    .putValue(
                            "FinishHeader",
                            MessageFormat
                                    .format(
                                            resourceManager
                                                    .getString("JPanelAddWizardEnterSwitchConfig_Completing_the_New"),
                                            args));
            // FinishExclamation false and FinishButtons 4 mark the success case; the catch block
            // writes true and 5 under the same keys, so the finish page can tell the two outcomes
            // apart.
            this.wizard.putValue("FinishExclamation", new Boolean(false));
            this.wizard
                    .putValue(
                            "FinishStatus",
                            resourceManager
                                    .getString("JPanelAddWizardEnterSwitchConfig_The_database_was"));
            this.wizard
                    .putValue(
                            "FinishClose",
                            resourceManager
                                    .getString("JPanelAddWizardEnterSwitchConfig_Click_Finish_to_exit_"));
            this.wizard.putValue("FinishButtons", new Integer(4));
        }
        catch (Exception e)
        {
            // Any exception from the wizard values, the dialogs or the resync lands here. If
            // disableComponents has already run, the components stay disabled until onSetActive
            // re-enables them.
            Trace.logError("DsAddWizard:SwConfig:onNext",
                    "Error updating database");

            // args[0] is the branded appliance name, reused here for the failure header.
            this.wizard
                    .putValue(
                            "FinishHeader",
                            MessageFormat
                                    .format(
                                            resourceManager
                                                    .getString("JPanelAddWizardEnterSwitchConfig_New_Wizard_Unsuccessful"),
                                            new Object[] { args[0] }));
            this.wizard.putValue("FinishExclamation", new Boolean(true));
            this.wizard.putValue("FinishStatus", resourceManager
                    .getString("JPanelAddWizardEnterSwitchConfig_There_was_an_error_database"));
            this.wizard
                    .putValue(
                            "FinishClose",
                            resourceManager
                                    .getString("JPanelAddWizardEnterSwitchConfig_Click_Back_to_retry"));
            this.wizard.putValue("FinishButtons", new Integer(5));
        }
        // Reached on both the success path and the database-error path.
        return (13);
    }

    /**
     * Leaves all state as it is; the wizard decides which page came before.
     */
    public int onBack()
    {
        return (this.wizard.getPreviousPageID());
    }

    /**
     * Nothing is committed here, because the database write has already happened in onNext.
     */
    public boolean onFinish()
    {
        return (true);
    }

    public void onDestroy()
    {
    }

    // DISABLE THE COMPONENTS OF THE MAIN PANE
    private void disableComponents()
    {
        // assign table
        this.assignScrollPane.setEnabled(false);
        // The scroll bar is disabled separately, because setEnabled on a Swing container does not
        // change its children.
        this.assignScrollPane.getVerticalScrollBar().setEnabled(false);
        this.assignTable.setEnabled(false);
        this.assignTable.getTableHeader().setEnabled(false);
        // existing table
        this.existingScrollPane.setEnabled(false);
        this.existingScrollPane.getVerticalScrollBar().setEnabled(false);
        this.existingTable.setEnabled(false);
        this.existingTable.getTableHeader().setEnabled(false);
        // buttons
        this.addButton.setEnabled(false);
        this.modifyButton.setEnabled(false);
        this.deleteButton.setEnabled(false);
        // combo
        this.assignEditorRenderer.setEnabled(false);
    }

    // INITIALIZE THE COMPONENTS OF THE MAIN PANE
    private void initializeComponentStates()
    {
        // assign table scroll pane
        this.assignScrollPane.setEnabled(true);
        this.assignScrollPane.getVerticalScrollBar().setEnabled(true);
        // assign table
        this.assignTable.setEnabled(true);
        this.assignTable.getTableHeader().setEnabled(true);
        // existing table scroll pane
        this.existingScrollPane.setEnabled(true);
        this.existingScrollPane.getVerticalScrollBar().setEnabled(true);
        // existing table
        this.existingTable.setEnabled(true);
        this.existingTable.getTableHeader().setEnabled(true);
        // add button enabling depends on if there are IQs configurable
        enableDisableAddButton();
        // modify and delete will not be enabled until someone selects rows
        this.modifyButton.setEnabled(false);
        this.deleteButton.setEnabled(false);
        // combo
        this.assignEditorRenderer.setEnabled(true);
        // Sorting after each load puts fresh model data in the shared sortColumn order.
        assignTable.sortTableData(sortColumn);
        existingTable.sortTableData(sortColumn);
    }

    // SETUP THE TABLEMODEL AND RENDERER FOR THE EXISTING TABLE
    private void setupExistingSwitchesTable()
    {
        this.existingTable.getTableHeader().setReorderingAllowed(false);
        this.existingTable.setShowGrid(false);
        this.existingTable.setIntercellSpacing(new Dimension(0, 0));
        // Drives Modify and Delete from the selection count: with none, both are disabled; with
        // one, both are enabled; with several, only Delete is enabled, since the modify handler
        // edits a single selected row.
        this.existingTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener()
                {
                    public void valueChanged(ListSelectionEvent e)
                    {
                        boolean interactiveMode = AmpControllerAvr.interactiveMode;
                        int numSelected = existingTable
                                .getSelectedRowCount();
                        if (numSelected == 0)
                        {
                            modifyButton.setEnabled(false);
                            deleteButton.setEnabled(false);
                            if (!interactiveMode)
                            {
                                return;
                            }
                        }
                        if (numSelected == 1)
                        {
                            modifyButton.setEnabled(true);
                            deleteButton.setEnabled(true);
                            if (!interactiveMode)
                            {
                                return;
                            }
                        }
                        if (numSelected > 1)
                        {
                            modifyButton.setEnabled(false);
                            deleteButton.setEnabled(true);
                        }
                    }
                });
    }

    // SETUP THE TABLEMODEL AND RENDERERS FOR THE ASSIGN TABLE
    private void setupAssignSwitchesTable()
    {
        // Rows cannot be selected as a whole; the user works only through the combo editor in
        // column 2.
        this.assignTable.setRowSelectionAllowed(false);
        this.assignTable.getTableHeader().setReorderingAllowed(false);
        this.assignTable.setShowGrid(false);
        this.assignTable.setRowHeight(24);
        this.assignTable.setRowMargin(5);
        // STATUS COLUMN
        TableColumn col = assignTable.getColumnModel().getColumn(3);
        col.setMinWidth(25);
        col.setMaxWidth(25);
        col.setCellRenderer(new DefaultTableCellRendererIconName());
        // SWITCH COLUMN
        col = assignTable.getColumnModel().getColumn(2);
        col.setCellRenderer(this.assignRenderer);
        // The same combo instance is the editor for every row, so its item listener below must
        // find the edited row through the table's current selection.
        col.setCellEditor(new DefaultCellEditor(this.assignEditorRenderer));
        // IQ PORT COLUMN
        TableCellRendererNoFocus rend = new TableCellRendererNoFocus();
        col = this.assignTable.getColumnModel().getColumn(1);
        col.setCellRenderer(rend);
        // PORT COLUMN
        col = this.assignTable.getColumnModel().getColumn(0);
        col.setCellRenderer(rend);
        // COMBOBOX RENDERER
        assignEditorRenderer.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // grab all the info from the assign table rows
                String switchName = (String) e.getItem();
                Vector v = new Vector(java.util.Arrays.asList(assignModel.getTableData()));
                int newSW = -1;
                int oldSW = -1;
                // The selected view row is mapped to its model index, so the lookup stays correct
                // when the table is sorted.
                int assignRow = assignTable.mapIndex(assignTable.getSelectedRow());
                // get the indexes of the old and new switches by parsing the
                // combo selection.
                for (int i = 0; i < existingModel.getRowCount(); i++)
                {
                    // newSW is the existing row whose column 0 equals the chosen text, and oldSW
                    // is the row matching the switch name parsed from the row's current
                    // assignment. An index stays -1 when no row matches, which is how choosing
                    // None is detected unless a switch has that same name.
                    if (existingModel.getValueAt(i, 0).equals(switchName))
                    {
                        newSW = i;
                    }
                    if (existingModel.getValueAt(i, 0).equals(
                            ConnectionPath.parseSwitchName(((AvrAssignSwitchInfo) v
                                    .elementAt(assignRow))
                                    .getAssignedSwitch())))
                    {
                        oldSW = i;
                    }
                }
                AvrAssignSwitchInfo info = (AvrAssignSwitchInfo) v
                        .elementAt(assignRow);
                // assigning the rip to a new switch?
                if (newSW != -1)
                {
                    // put the new switch name into the assign object
                    info.setAssignedSwitch((String) existingModel.getValueAt(newSW, 0));
                    // add the rip to the new switch
                    existingModel.getSwitch(newSW).addAttachedRip(
                            info.getRipID());
                    // we were assigned to another switch before?
                    if (oldSW != -1)
                    {
                        // remove the rip from the old switch.
                        existingModel.getSwitch(oldSW).deleteAttachedRip(
                                info.getRipID());
                    }
                }
                // assigning the rip to no switch?
                else
                {
                    // we were assigned to another switch before?
                    if (oldSW != -1)
                    {
                        // remove the rip from the old switch.
                        existingModel.getSwitch(oldSW).deleteAttachedRip(
                                info.getRipID());
                    }
                    // The localized None text is stored as the assignment; it is also the default
                    // getAssignedSwitches gives a rip with no switch.
                    String noneString = resourceManager
                            .getString("JPanelAddWizardEnterSwitchConfig_None");
                    info.setAssignedSwitch(noneString);
                }
                // Read again from the wizard and written back below, so onNext and other pages see
                // the updated attached switch.
                ripInfos = (AvrRipInfo[]) wizard.getValue("RipInfo");
                // getInputPort here is the display string built in getAssignedSwitches as the
                // input port plus one, so subtracting one restores the port. For example, port 2
                // is shown as "3" and indexes ripInfos[2], which requires each rip to sit at the
                // index equal to its input port.
                AvrRipInfo ripInfo = ripInfos[Integer
                        .valueOf(info.getInputPort()).intValue() - 1];
                // The combo's current selection text is stored, so choosing None stores the None
                // text itself.
                ripInfo.setAttachedSwitch(assignEditorRenderer
                        .getSelectedItem().toString());
                wizard.putValue("RipInfo", ripInfos);
                enableDisableAddButton();
            }
        });
    }

    /**
     * <code>getSwitchesFromDB</code> API TO GET THE SWITCHES FROM THE AMPDB
     */
    public Vector getSwitchesFromDB(ApplianceInfo info)
            throws ExceptionNoValue, ExceptionRequestFailed
    {
        boolean interactiveMode = AmpControllerAvr.interactiveMode;
        Vector connectedList = new Vector();
        try
        {
            // Loads every appliance with AMP=0 and keeps those whose name parses to a parent ID
            // equal to this appliance's ID. An ExceptionNoValue outside the inner query returns
            // the switches gathered so far, which is an empty list when it comes from this first
            // query.
            ApplianceInfo[] appInfos = AppliancesDb
                    .getAllAppliances("WHERE AMP="
                            + Integer.toString(0));
            for (int k = 0; k < appInfos.length; k++)
            {
                if (ConnectionPath.parseSwitchNameForParentID(appInfos[k]
                        .getName()) == info.getID())
                {
                    Vector interfacesNames = new Vector();
                    String[] attachedRipNames = new String[0];
                    try
                    {
                        // Selects interfaces of this appliance whose CONN_ID is the candidate
                        // switch's appliance ID and whose CONN_TYPE is 2; their names become the
                        // switch's attached rip names.
                        InterfaceInfo[] intInfo = InterfacesDb
                                .getInterfaceInfoList("WHERE (APPLIANCE_ID="
                                        + Integer.toString(info.getID()) + ")"
                                        + " AND" + " (CONN_ID="
                                        + Integer.toString(appInfos[k].getID())
                                        + ")" + " AND" + " (CONN_TYPE="
                                        + Integer.toString(2)
                                        + ")");
                        for (int n = 0; n < intInfo.length; n++)
                        {
                            interfacesNames.add(intInfo[n].getName());
                            if (interactiveMode)
                            {
                                break;
                            }
                        }
                        // Sized from the collected names. If the query throws ExceptionNoValue,
                        // the empty array set above is kept and the switch is still added.
                        attachedRipNames = new String[interfacesNames.size()];
                        interfacesNames.copyInto(attachedRipNames);
                    }
                    catch (ExceptionNoValue ex)
                    {
                        Trace.logInfo("DsAddWizard:getSwitchesFromDB",
                                "No interfaces connected to switch.");
                    }
                    connectedList.add(new AvrSwitchInfo(appInfos[k].getName(),
                            appInfos[k].getType(),
                            appInfos[k].getProductID(), appInfos[k].getID(),
                            attachedRipNames));
                }
                if (interactiveMode)
                {
                    break;
                }
            }
        }
        catch (ExceptionNoValue ex)
        {
            return (connectedList);
        }
        catch (Exception e)
        {
            // Other failures are logged and rethrown as ExceptionRequestFailed without the cause;
            // onSetActive catches this and logs again.
            Trace.logError("DsAddWizard:SwConfig:getSwitchesFromDB",
                    "Error getting switches from db.");
            throw new ExceptionRequestFailed();
        }
        return (connectedList);
    }

    /**
     * Builds one assign row per rip, in ripInfos order, when the rip's status is not the localized
     * Offline text and a switch was detected. The port shown is the input port plus one as a
     * string, so 0 becomes "1". The switch is the name of the one
     * AvrDatabaseHelper.getSwitchForRip returns among the existing switches, or the None text when
     * it returns null.
     */
    public AvrAssignSwitchInfo[] getAssignedSwitches(AvrRipInfo[] ripInfos)
    {
        Vector v;
        AvrSwitchInfo[] switchInfos;
        Vector connectedList = new Vector();
        v = this.existingModel.getTableData();
        switchInfos = new AvrSwitchInfo[v.size()];
        v.copyInto(switchInfos);

        for (int n = 0; n < ripInfos.length; n++)
        {
            AvrRipInfo acInfo = ripInfos[n];
            // offline rips are not listed
            if (!acInfo.getRipStatus().equals(
                    resourceManager
                            .getString("JPanelAddWizardEnterSwitchConfig_Offline"))
                    && acInfo.isSwitchDetected())
            {
                String attachedSwitch = resourceManager
                        .getString("JPanelAddWizardEnterSwitchConfig_None");
                AvrSwitchInfo info = AvrDatabaseHelper.getSwitchForRip(acInfo
                        .getRipID(), switchInfos);
                if (info != null)
                {
                    attachedSwitch = info.getSwitchName();
                }
                // The detected flag passed here is always true, because of the filter above.
                connectedList.add(new AvrAssignSwitchInfo(
                        (acInfo.getInputPort() + 1) + "", acInfo.getRipID(),
                        attachedSwitch, acInfo.isSwitchDetected()));
            }
            if (AmpControllerAvr.interactiveMode)
            {
                break;
            }
        }
        AvrAssignSwitchInfo[] cInfo = new AvrAssignSwitchInfo[connectedList
                .size()];
        connectedList.copyInto(cInfo);
        return cInfo;
    }

    /**
     * <code>updateAssignSwitchTable</code> API TO SET UP THE DATA FOR THE
     * ASSIGN SWITCHES TABLE OBJECT
     */
    private void updateAssignSwitchTable()
    {
        // Used after Modify and Delete change or remove switches, so the rows are rebuilt against
        // the updated existing model and the combo receives the current names.
        this.ripInfos = (AvrRipInfo[]) this.wizard.getValue("RipInfo");
        AvrAssignSwitchInfo[] info = getAssignedSwitches(this.ripInfos);
        this.assignModel.setTableData(info);
        populateAssignSwitchCombo();
    }

    /**
     * <code>populateAssignSwitchCombo</code> API TO SET UP THE DATA INSIDE THE
     * COMBO BOX OF THE ASSIGN SWITCH TABLE
     */
    private void populateAssignSwitchCombo()
    {
        // The combo list has one entry per existing switch, with the None text last; with switches
        // A and B it becomes {A, B, None}. Names go through ConnectionPath.parseSwitchName, the
        // same parsing the assign listener applies to a row's current assignment.
        Vector v = this.existingModel.getTableData();
        String[] data = new String[v.size() + 1];
        for (int n = 0; n < v.size(); n++)
        {
            data[n] = ConnectionPath
                    .parseSwitchName(((AvrSwitchInfo) v.elementAt(n))
                            .getSwitchName());
            if (AmpControllerAvr.interactiveMode)
            {
                break;
            }
        }
        data[v.size()] = resourceManager
                .getString("JPanelAddWizardEnterSwitchConfig_None");
        // Both the display renderer and the editor combo receive the same array each time the
        // existing switches change.
        this.assignRenderer.addItems(data);
        this.assignEditorRenderer.addItems(data);
        // Repaints the assign rows so their combo cells show the refreshed entries.
        this.assignModel.fireTableDataChanged();
    }

    /**
     * Add is enabled while at least one rip qualifies for the assign table, as computed by
     * getAssignedSwitches from the current ripInfos field.
     */
    private void enableDisableAddButton()
    {
        if (getAssignedSwitches(this.ripInfos).length > 0)
        {
            this.addButton.setEnabled(true);
            if (!AmpControllerAvr.interactiveMode)
            {
                return;
            }
        }
        this.addButton.setEnabled(false);
    }

    /**
     * Opens the cascade switch dialog to create a switch and passes the names of the existing
     * switches. On OK, the new switch is appended to the existing model and the combo is
     * refreshed, while the assign rows themselves are left as they are.
     */
    void jButtonAdd_actionPerformed(ActionEvent e)
    {
        try
        {
            Vector v = this.existingModel.getTableData();
            String[] swNames = new String[v.size()];
            for (int n = 0; n < v.size(); n++)
            {
                swNames[n] = ((AvrSwitchInfo) v.elementAt(n)).getSwitchName();
                if (AmpControllerAvr.interactiveMode)
                {
                    break;
                }
            }
            Frame parentSw = (Frame) this.wizard.getParent();
            ApplianceInfo ampInfo = (ApplianceInfo) this.wizard
                    .getValue("ApplianceInfo");
            AvrSwitchInfo swInfo = null;
            // The null switch info marks the add case; the modify handler passes the selected
            // switch in the same position.
            JDialogCascadeSwitch dc = new JDialogCascadeSwitch(this.wizard,
                    ampInfo.getID(), ampInfo.getProductID(), swInfo, swNames);
            dc.setLocationRelativeTo(this);
            dc.show();
            if (dc.wasOkPressed())
            {
                AvrSwitchInfo csw = dc.getSwitchInfo();
                this.existingModel.addSwitch(csw);
                populateAssignSwitchCombo();
            }
        }
        catch (Exception e1)
        {
            // Any failure, including the cast of the wizard's parent to Frame or the dialog
            // constructor, ends in one message naming the cascade switch.
            String title = resourceManager
                    .getString("JPanelAddWizardEnterSwitchConfig_Unable_to_display_the_Add");
            Object[] titleArgs = { AVWorksBranding.getCascadeSwitchName(true) };
            title = MessageFormat.format(title, titleArgs);
            Message.show(this.getParent(), title);
        }
    }

    /**
     * Edits the selected switch in place: the view row is mapped to a model row, the dialog
     * receives that switch, and on OK the model row is replaced and the assign rows rebuilt so a
     * renamed switch shows its new name.
     */
    void jButtonModify_actionPerformed(ActionEvent e)
    {
        try
        {
            // BUILD EXISTING APPLIANCE LIST
            Vector v = this.existingModel.getTableData();
            String[] swNames = new String[v.size()];
            for (int n = 0; n < v.size(); n++)
            {
                swNames[n] = ((AvrSwitchInfo) v.elementAt(n)).getSwitchName();
                if (AmpControllerAvr.interactiveMode)
                {
                    break;
                }
            }
            // The selection listener enables Modify only with exactly one selected row, so
            // getSelectedRow names that row.
            int row = this.existingTable.getSelectedRow();
            int selectedRow = this.existingTable.mapIndex(row); // TRANSLATE
                                                                // FROM VIEWED
                                                                // TO ACTUAL
                                                                // INDEX
            // GRAB THE SWITCH YOU WISH TO MODIFY
            AvrSwitchInfo swInfo = this.existingModel.getSwitch(selectedRow);
            ApplianceInfo ampInfo = (ApplianceInfo) this.wizard
                    .getValue("ApplianceInfo");
            JDialogCascadeSwitch dc = new JDialogCascadeSwitch(this.wizard,
                    ampInfo.getID(), ampInfo.getProductID(), swInfo, swNames);
            dc.setLocationRelativeTo(this);
            dc.show();
            if (dc.wasOkPressed())
            {
                AvrSwitchInfo csw = dc.getSwitchInfo();
                this.existingModel.setSwitch(selectedRow, csw);
                updateAssignSwitchTable();
            }
        }
        catch (Exception e1)
        {
            String title = resourceManager
                    .getString("JPanelAddWizardEnterSwitchConfig_Unable_to_display_the1");
            Object[] titleArgs = { AVWorksBranding.getCascadeSwitchName(true) };
            title = MessageFormat.format(title, titleArgs);
            Message.show(this.getParent(), title);
        }
    }

    /**
     * Confirms with a stronger message when any selected switch still lists attached rips, then
     * deletes every selected row by model index and rebuilds the assign rows.
     */
    void jButtonDelete_actionPerformed(ActionEvent e)
    {
        boolean interactiveMode = AmpControllerAvr.interactiveMode;
        String title = "";
        int[] selectedRows = this.existingTable.getSelectedRows();
        // With nothing selected, the call is logged and ignored without opening a dialog.
        if (selectedRows.length == 0)
        {
            Trace.logInfo("DsAddWizard:SwConfig:delete", "no entries selected");
            return;
        }
        try
        {
            // CHECK IF SWITCH HAS ATTACHED RIPS
            boolean attachedRipsExist = false;
            int row = 0;
            // Stops at the first selected switch with attached rips, since one is enough to choose
            // the warning text.
            for (int actualRow = 0; actualRow < selectedRows.length; actualRow++)
            {
                row = this.existingTable.mapIndex(selectedRows[actualRow]);
                // TRANSLATE FROM VIEWED TO ACTUAL INDEX
                AvrSwitchInfo info = this.existingModel.getSwitch(row);
                if (info.getAttachedRipIDs().length > 0)
                {
                    attachedRipsExist = true;
                    if (!interactiveMode)
                    {
                        break;
                    }
                }
                if (interactiveMode)
                {
                    break;
                }
            }
            // ARE YOU SURE YOU WANT TO DELETE THIS SWITCH?
            String switchName = AVWorksBranding.getCascadeSwitchName(false);
            String cancelString = resourceManager
                    .getString("JPanelAddWizardEnterSwitchConfig_Are_you_sure_you_want_to_delete_selected1");
            cancelString = MessageFormat.format(cancelString,
                    new Object[] { switchName });
            // ARE YOU SURE YOU WANT TO DELETE THIS SWITCH, WHICH MANAGES ONE OR
            // MORE STACKED
            // DS(S), AND THEREBY DELETE THE DS(S)?
            if (attachedRipsExist)
            {
                String name = AVWorksBranding.getDsrIqName(false);

                String serverName = AVWorksBranding.getServerName(false);

                String switchName1 = AVWorksBranding
                        .getCascadeSwitchName(true);
                // Five arguments in pattern order: the short switch name, the DsrIq name, the full
                // switch name, the server name and the full switch name again.
                Object[] args1 = { switchName, name, switchName1, serverName,
                        switchName1 };
                cancelString = resourceManager
                        .getString("JPanelAddWizardEnterSwitchConfig_Are_you_sure_you_want");
                cancelString = MessageFormat.format(cancelString, args1);
            }
            int useranswer = JOptionPaneFixedSize.showConfirmDialog(this
                    .getParent(), cancelString, resourceManager
                    .getString("JPanelAddWizardEnterSwitchConfig_Delete"),
                    JOptionPane.YES_NO_OPTION);
            if (useranswer != JOptionPane.YES_OPTION)
            {
                return;
            }

            // deleteSwitch is given the mapped rows, not the view rows.
            int[] modelRows = new int[selectedRows.length];
            // Every selected row is mapped before anything is deleted, while the view still
            // matches the indexes in selectedRows.
            for (int i = 0; i < selectedRows.length; i++)
            {
                modelRows[i] = this.existingTable.mapIndex(selectedRows[i]);
            }
            this.existingModel.deleteSwitch(modelRows);
            // Rebuilt afterwards, so the rows and the combo no longer offer the deleted switches.
            updateAssignSwitchTable();
        }
        catch (Exception e1)
        {
            // Failures in the lookup, the confirmation or the deletion all end in the same
            // unable-to-delete message.
            String switchName = AVWorksBranding.getCascadeSwitchName(false);
            Object[] args = { switchName };
            title = MessageFormat
                    .format(
                            resourceManager
                                    .getString("JPanelAddWizardEnterSwitchConfig_Unable_to_delete_the"),
                            args);
            Message.show(this.getParent(), title);
        }
    }
}
