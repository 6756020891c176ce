/*
 * Wizard page that shows the changes found on an appliance and, on Next, either sends the user to
 * page ID 5 when a cascade switch was detected or writes the resync to the database and fills in
 * the finish page. It shares state with other pages only through the wizard's value map. It reads
 * "Changes", "AvrRipInfo", "AvrServerInfo", "ApplianceInfo" and "IncludeOfflineRips", and writes
 * the "Finish..." keys that page 6 displays. The constructor builds the layout through jbInit and
 * then applies the table settings in onInit. onSetActive refills the table every time the page is
 * shown.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.renderers.TableCellRendererNoFocus;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

public class JPanelResyncWizardDetectedChanges extends JPanel implements InterfaceWizardPanel {

    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    private JDialogWizard wizard = null;
    private int pageId = -1;
    private String title = "";

    private boolean changesPending = false;

    JWrappingLabel headerLabel = new JWrappingLabel();
    JTableValtarex changesTable = new JTableValtarex();
    JScrollPane tableScrollPane = new JScrollPane();
    JWrappingLabel instructionLabel = new JWrappingLabel();

    GridBagLayout layout = new GridBagLayout();
    TableCellRendererNoFocus cellRenderer = new TableCellRendererNoFocus();

    /**
     * Layout runs before onInit so the table settings apply to a table that is already placed. A
     * failure in jbInit is logged and reported as ExceptionConstructorFailed. pack() then resizes
     * the dialog to fit the page.
     */
    public JPanelResyncWizardDetectedChanges(JDialogWizard wizard, int pageId, String title) throws ExceptionConstructorFailed {
        this.wizard = wizard;
        this.pageId = pageId;
        this.title = title;

        try {
            jbInit();
        } catch (Exception e) {
            Trace.logError("Wizard", "Unable to initialize panel");
            throw new ExceptionConstructorFailed();
        }

        onInit();

        this.wizard.pack();
    }

    /**
     * The GridBag has a single column: header in row 0, table in row 1, instructions in row 2.
     * Components are added out of row order because gridy alone decides where each one goes. Only
     * the table has vertical weight, so it absorbs any extra height. The instructions get 12 px
     * above and 50 px below.
     */
    void jbInit() throws Exception {
        headerLabel.setText(resourceManager.getString("JPanelResyncWizardDetectedChanges_The_following_changes")); //$NON-NLS-1$  
        this.setLayout(layout);
        // The viewport is painted with the table colour so the empty area below the last row
        // matches the rows.
        tableScrollPane.getViewport().setBackground(UIManager.getColor("Table.background")); //$NON-NLS-1$
        tableScrollPane.setPreferredSize(new Dimension(200, 120));
        instructionLabel.setText(resourceManager.getString("JPanelResyncWizardDetectedChanges_To_update_the")); //$NON-NLS-1$  
        changesTable.setBackground(UIManager.getColor("Table.background")); //$NON-NLS-1$

        // Header Label
        this.add(headerLabel,   new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
                ,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Instruction Label
        this.add(instructionLabel,   new GridBagConstraints(0, 2, 1, 1, 0.5, 0.0
                ,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(12, 0, 50, 0), 0, 0));

        // Table Scroller
        this.add(tableScrollPane,    new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0
                ,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Adding the table to the viewport makes it the scrolled view.
        tableScrollPane.getViewport().add(changesTable, null);
    }

    public String getTitle() {
        return title;
    }

    public int getID() {
        return pageId;
    }

    public void onInit() {
        changesTable.setRowSelectionAllowed(false);
        changesTable.getTableHeader().setReorderingAllowed(false);
        changesTable.setShowGrid(false);
    }

    /**
     * The work is deferred to the event dispatch thread and repeats on every activation, so the
     * table always reflects the current "Changes" value.
     */
    public void onSetActive() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                wizard.setWizardButtons(11);
                wizard.setDefaultButton(2);

                //if the cascade switch is detected to be found in the appliance, we want to tell the user to click "Next" to configure it
                if (wasSwitchDetected()) {
                    // The instruction text is replaced only when wasSwitchDetected is true.
                    // Otherwise the text set in jbInit stays.
                    String cascadeSwitchName = AVWorksBranding.getCascadeSwitchName(false);
                    Object messageArgs[] = {cascadeSwitchName};
                    instructionLabel.setText(MessageFormat.format(resourceManager.getString("JPanelResyncWizardDetectedChanges_To_configure_0_click"), messageArgs)); //$NON-NLS-1$
                }

                // The cast expects the String[] stored under "Changes" by the polling page.
                String changes[] = (String[])wizard.getValue("Changes");
                changesTable.setModel(new AbstractTableModelChanges(changes));
                TableColumnModel tablecolmodel = changesTable.getColumnModel();
                // Renderers are set after setModel so they apply to the column model built for the
                // new model's columns.
                for(int i=0; i<tablecolmodel.getColumnCount(); i++) {
                    tablecolmodel.getColumn(i).setCellRenderer(cellRenderer);
                }
                changesTable.setAvctStdTableFeatures(1);
                changesTable.enableAvctStdTableFeatures();
                changesTable.sortTableData(0);
            }
        });
    }

    /**
     * The first branch returns before any database write. For example, an online rip whose
     * isSwitchDetected is true gives 5 and saves nothing. In every other case the method returns
     * 6, and the finish page shows whichever "Finish..." values the try or catch stored. Success
     * stores FinishButtons 4 and failure stores 5.
     */
    public int onNext() {
        // A detected cascade switch is configured on the next page
        if(wasSwitchDetected()){
            return 5;
        }

        // Display the appropriate finish page
        String applianceName = AVWorksBranding.getApplianceName(true);
        Object messageArgs[] = {applianceName};
        // Attempt to write the changes to the database
        ApplianceInfo applianceInfo = (ApplianceInfo)wizard.getValue("ApplianceInfo"); //$NON-NLS-1$
        AvrRipInfo ripInfo[] = (AvrRipInfo[])wizard.getValue("AvrRipInfo"); //$NON-NLS-1$
        AvrServerInfo serverInfo[] = (AvrServerInfo[])wizard.getValue("AvrServerInfo"); //$NON-NLS-1$
        Boolean includeOfflineRips = (Boolean)wizard.getValue("IncludeOfflineRips");
        try {
            // Any exception from the resync is caught below, so a failed write still moves to page
            // 6, with error text and a prompt to go back and retry.
            AvrDatabaseHelper.resyncAppliance(applianceInfo, null, ripInfo, serverInfo, includeOfflineRips.booleanValue());

            // Completion successful, show the success page
            wizard.putValue("FinishHeader", MessageFormat.format(resourceManager.getString("JPanelResyncWizardDetectedChanges_Completing_the_Resync_Wizard"), messageArgs)); //$NON-NLS-1$
            wizard.putValue("FinishExclamation", new Boolean(false)); //$NON-NLS-1$
            wizard.putValue("FinishStatus", resourceManager.getString("JPanelResyncWizardDetectedChanges_The_database_was")); //$NON-NLS-1$
            wizard.putValue("FinishClose", resourceManager.getString("JPanelResyncWizardDetectedChanges_Click_Finish_to_exit_")); //$NON-NLS-1$
            wizard.putValue("FinishButtons", new Integer(4)); //$NON-NLS-1$
        } catch (Exception x) {
            // Completion was unsuccessful, show the error page
            Trace.logError("AvrResyncWizard:Detected Changes Page", "Error updating database", x);
            wizard.putValue("FinishHeader", MessageFormat.format(resourceManager.getString("JPanelResyncWizardDetectedChanges_Resync_Wizard_Unsuccessful"), messageArgs)); //$NON-NLS-1$
            wizard.putValue("FinishExclamation", new Boolean(true)); //$NON-NLS-1$
            wizard.putValue("FinishStatus", resourceManager.getString("JPanelResyncWizardDetectedChanges_There_was_an_error_database")); //$NON-NLS-1$
            wizard.putValue("FinishClose", resourceManager.getString("JPanelResyncWizardDetectedChanges_Click_Back_to_retry")); //$NON-NLS-1$
            wizard.putValue("FinishButtons", new Integer(5)); //$NON-NLS-1$
        }
        return 6;
    }

    //returns true if any of the rips contained a cascade switch
    private boolean wasSwitchDetected(){

        // Both values are read from the wizard each time, so the result follows whatever the
        // polling page stored last.
        AvrRipInfo rips[] = (AvrRipInfo[])wizard.getValue("AvrRipInfo");
        boolean includeOfflineRips = ((Boolean)wizard.getValue("IncludeOfflineRips")).booleanValue();

        // A rip is treated as offline only when its status equals the localized "Offline" string
        // from the resource bundle. Example: with IncludeOfflineRips false and rips [offline with
        // a switch, online without one], the first rip is skipped, the second has no switch, and
        // the result is false.
        for(int i=0; i<rips.length; i++) {
            // Skip offline rips unless offline rips are included
            if (rips[i].getRipStatus().equals(resourceManager.getString("JPanelResyncWizardDetectedChanges_Offline")) //$NON-NLS-1$
                    && !includeOfflineRips) {
                continue;
            }

            if(rips[i].isSwitchDetected()){
                return true;
            }
        }

        return false;
    }

    public int onBack() {
        // Back goes to whichever page the wizard recorded as previous.
        return wizard.getPreviousPageID();
    }

    /**
     * Finish is always accepted. This page adds no check of its own.
     */
    public boolean onFinish() {
        return true;
    }

    public void onDestroy() {
    }

}
