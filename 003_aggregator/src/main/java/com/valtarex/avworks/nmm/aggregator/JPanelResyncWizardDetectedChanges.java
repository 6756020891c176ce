/*
 * Each activation wraps the wizard's "Changes" strings in an AbstractTableModelChanges, which
 * splits each string at its first colon into two columns, then applies the no-focus renderer and
 * the table's sorting. Next passes the wizard's "DatabaseInfo", "DiscoveryXml" and "OverwriteDB"
 * values to ResyncWizard.resyncAppliance and fills the Finish keys with either success or error
 * text. Both outcomes return the same page id 5, so the result is told apart only by the stored
 * values.
 */
package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.avworks.nmm.common.XmlDiscoveryInfo;
import com.valtarex.avworks.services.AVWorksBranding;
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

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * This is the detected changes wizard page that displays
 * A JTable with the changes in the appliance that need
 * reflected in the database
 */
public class JPanelResyncWizardDetectedChanges
extends JPanel
implements InterfaceWizardPanel {
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.aggregator.Res");

    private JDialogWizard wizard = null;
    private int pageId = -1;
    private String title = "";
    private boolean pending = false;

    JWrappingLabel introLabel = new JWrappingLabel();
    JTableValtarex changesTable = new JTableValtarex();
    JScrollPane tableScrollPane = new JScrollPane();
    JWrappingLabel footerLabel = new JWrappingLabel();
    GridBagLayout layout = new GridBagLayout();
    /**
     * One renderer instance shared by every column, applied again each time a new model is set.
     */
    TableCellRendererNoFocus cellRenderer = new TableCellRendererNoFocus();

    public JPanelResyncWizardDetectedChanges(JDialogWizard wizard,
    int pageId, String title)
    throws ExceptionConstructorFailed {
        this.wizard = wizard;
        this.pageId = pageId;
        this.title = title;
        try {
            jbInit();
        } catch(Exception e) {
            Trace.logError("Wizard", "Unable to initialize panel");
            throw new ExceptionConstructorFailed();
        }
        onInit();

        // Packed after onInit, so the dialog size reflects this page's table and labels.
        this.wizard.pack();
    } // constructor

    void jbInit()
    throws Exception {

        introLabel.setText(resources.getString("JPanelResyncWizardDetectedChanges_The_following_changes"));

        setLayout(layout);

        // The viewport and the table both take the look-and-feel table background, so the area
        // below the last row matches the rows.
        tableScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
        tableScrollPane.setPreferredSize(new Dimension(200, 120));
        footerLabel.setText(resources.getString("JPanelResyncWizardDetectedChanges_To_update_the"));

        changesTable.setBackground(UIManager.getColor("Table.background"));

        add(introLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // gridy puts the footer at row 2 below the table at row 1 despite the add order; the 50
        // pixel bottom inset leaves space under the footer, while the table's weighty 1.0 gives it
        // the extra height.
        add(footerLabel, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 50, 0), 0, 0));
        add(tableScrollPane, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        tableScrollPane.getViewport().add(changesTable, null);
    }

    /* InterfaceWizardPanel */

    public String getTitle() {
        return title;
    } // getTitle

    public int getID() {
        return pageId;
    } // getID

    public void onInit() {
        changesTable.setRowSelectionAllowed(false);
        changesTable.getTableHeader().setReorderingAllowed(false);
        changesTable.setShowGrid(false);
    } // onInit

    public void onSetActive() {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    wizard.setWizardButtons(11);
                    wizard.setDefaultButton(2);

                    // fill the changes table
                    String[] value =
                        (String[])wizard.getValue("Changes");

                    // A new model is built on each activation, so the table shows the current
                    // "Changes" value; a null value is refused by the model constructor with
                    // IllegalArgumentException.
                    changesTable.setModel(new AbstractTableModelChanges(JPanelResyncWizardDetectedChanges.this, value));
                    TableColumnModel columnModel = changesTable.getColumnModel();
                    for (int i=0; i<columnModel.getColumnCount(); i++) {
                        columnModel.getColumn(i).setCellRenderer(cellRenderer);
                        // The loop stops early when the locate page's shared cancelled flag is
                        // nonzero, after the current column has already received the renderer.
                        if(JPanelAddWizardLocateNew.cancelled != 0) {
                            break;
                        }
                    }

                    // enable the sorter
                    changesTable.setAvctStdTableFeatures(1);
                    changesTable.enableAvctStdTableFeatures();
                    changesTable.sortTableData(0);
                }
            }
        );
    } // onSetActive

    public int onNext() {

        XmlDiscoveryInfo databaseInfo =
            (XmlDiscoveryInfo)wizard.getValue("DatabaseInfo");

        XmlDiscoveryInfo updatedInfo =
            (XmlDiscoveryInfo)wizard.getValue("DiscoveryXml");

        try {
            // Any exception from the resync, or from a wrong type under "OverwriteDB" in the cast,
            // is caught below and turned into the error texts.
            ResyncWizard.resyncAppliance(
                databaseInfo,
                updatedInfo,
                (Boolean)wizard.getValue("OverwriteDB"));

            // The same five Finish keys are written on both paths, so the finish page reads values
            // from this attempt rather than an earlier one.
            wizard.putValue(
                "FinishHeader",
                resources.getString("JPanelResyncWizardDetectedChanges_Completing_the_Resync_Wizard"));

            wizard.putValue(
                "FinishExclamation",
                new Boolean(false));

            wizard.putValue(
                "FinishStatus",
                resources.getString("JPanelResyncWizardDetectedChanges_The_database_was"));

            wizard.putValue(
                "FinishClose",
                resources.getString("JPanelResyncWizardDetectedChanges_Click_Finish_to_exit_"));

            // Button code 4 here, against 5 in the failure branch.
            wizard.putValue(
                "FinishButtons",
                new Integer(4));

            // Same id as the failure branch; the outcome travels only in the values stored above.
            return 5;

        } catch(Exception e) {
            Trace.logError("JPanelResyncWizardDetectedChanges", "Error updating database", e);

            wizard.putValue(
                "FinishHeader",
                resources.getString("JPanelResyncWizardDetectedChanges_Resync_Wizard_Unsuccessful"));

            wizard.putValue(
                "FinishExclamation",
                new Boolean(true));

            wizard.putValue(
                "FinishStatus",
                resources.getString("JPanelResyncWizardDetectedChanges_There_was_an_error_database"));

            wizard.putValue(
                "FinishClose",
                resources.getString("JPanelResyncWizardDetectedChanges_Click_Back_to_retry"));

            wizard.putValue(
                "FinishButtons",
                new Integer(5));

            return 5;

        }

    } // onNext

    public int onBack() {
        return wizard.getPreviousPageID();
    } // onBack

    public boolean onFinish() {
        return true;
    } // onFinish

    public void onDestroy() {
    } // onDestroy

    /* Class to fill the table with the database changes */

    public class AbstractTableModelChanges extends AbstractTableModel  {
        /**
         * One entry per row, each expected in the form "key: value".
         */
        String[] changes;

        /**
         * Built once per model instance; it serves as the header of the first column.
         */
        String applianceLabel = new StringBuffer()
            .append(AVWorksBranding.getServerName(true))
            .append("/")
            .append(AVWorksBranding.getApplianceName(true))
            .toString();

        Object[] headerValues = { applianceLabel };

        String[] columnNames = {
            applianceLabel,
            resources.getString("JPanelResyncWizardDetectedChanges_Change")
        };

        /**
         * Only the first occurrence splits a row, so any later colons stay in the value.
         */
        protected final String separator = ":";

        private final JPanelResyncWizardDetectedChanges owner;

        public AbstractTableModelChanges(JPanelResyncWizardDetectedChanges owner) {
            // With an empty array the table has zero rows but still shows both headers.
            this(owner, new String[0]);
        }

        public AbstractTableModelChanges(
            JPanelResyncWizardDetectedChanges owner,
            String[] changes)
            throws IllegalArgumentException {
            this.owner = owner;

            if( changes == null) {
                throw new IllegalArgumentException("Null param in constructor not accepted");
            } else {
                this.changes = changes;
            }
            fireTableDataChanged();

        } // constructor

        public int getColumnCount() { return columnNames.length; }

        /**
         * Example: "Name : Rack 1" gives "Name" in column 0 and "Rack 1" in column 1; "a:b:c"
         * gives "a" and "b:c"; a string with no colon gives "" in both columns. A null entry or an
         * out-of-range row throws inside the try and also yields "".
         */
        public Object getValueAt(int nRow, int nCol) {
            try {
                String str = changes[nRow];
                int index = str.indexOf(separator);
                if (index == -1) {
                    return "";
                }
                String key = str.substring(0, index).trim();
                String val = str.substring(index + 1).trim();
                if (nCol == 0) {
                    return key;
                } else if (nCol == 1) {
                    return val;
                }
                // getColumnCount reports only columns 0 and 1, so this covers direct calls with a
                // larger index.
                return "";
            } catch (Exception e) {
                return "";
            }
        } // getValueAt

        public int getRowCount() {
            // The count is the raw array length, so entries without a separator still take up rows
            // and show as blank.
            return changes.length;
        }

        public String getColumnName(int nCol) {
            // nCol must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
            return columnNames[nCol];
        }
    } // AbstractTableModelChanges
} // JPanelResyncWizardDetectedChanges
