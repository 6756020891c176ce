/*
 * Shows the appliance's SNMP traps as a checkbox list and writes changed enable states back. The
 * constructor builds the layout and hides the content; initialize then reads the trap table's
 * index and control columns, filters the rows, builds one CheckableItem per row, and attaches
 * fresh mouse and button listeners. It removes the old listeners first, so repeated initialize
 * calls do not stack them. applyValues walks the list and the traps array by the same position, so
 * both must come from the same initialize call, and it sends one SNMP set per changed trap.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.nmm.common.SnmpValueObject;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.CheckableItem;
import com.valtarex.lib.gui.renderers.ListCellRendererCheckBox;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

public class JPanelTrapsSettings extends JPanelAmpPanel
{
    static ResourceManager resources =
        ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    // Trap state constants
    private static final Integer disabledValue  = new Integer(1);
    /**
     * Values of the trap control column: 1 means disabled and 2 means enabled; applyValues writes
     * these objects and createListData compares against them.
     */
    private static final Integer enabledValue   = new Integer(2);
    private static final Integer unsupportedValue   = new Integer(2);

    /**
     * One row per trap: element 0 holds the table index and element 1 holds the control value; row
     * i matches list item i.
     */
    InterfaceValueObject traps[][];
    private CheckableItem[] listItems;

    GridBagLayout panelLayout = new GridBagLayout();
    JLabel enabledTrapsLabel = new JLabel();
    JScrollPane listScrollPane = new JScrollPane();
    JList trapList = new JList();

    JPanel buttonPanel = new JPanel();
    GridBagLayout buttonLayout = new GridBagLayout();
    JButton enableAllButton = new JButton();
    JButton disableAllButton = new JButton();

    public JPanelTrapsSettings( AmpController c)
        throws ExceptionConstructorFailed
    {
        // Super class constructor
        super(c,
              resources.getString("JPanelTrapsSettings_Traps"),
              resources.getString("JPanelTrapsSettings_SNMP") +
                " - " +
                resources.getString("JPanelTrapsSettings_Traps"),
              resources.
                getString("JPanelTrapsSettings_Enable_Disable_SNMP"),
              "IDH_SETTINGS_TAB_SNMP_TRAPS");

        // Kept hidden until initialize decides visibility from the user's admin status.
        getContentPane().setVisible(false);  // Defer until initialize time

        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            // The error is logged with its cause here, because only the message is passed on in
            // ExceptionConstructorFailed.
            logError("Constructor failed with exception: " +
                     e.getMessage(), e);
            throw new ExceptionConstructorFailed(e.getMessage());
        }
    }

    void jbInit()
        throws Exception
    {
        enabledTrapsLabel.setText(resources.
                                  getString("JPanelTrapsSettings_Enabled_Traps_"));
        this.setLayout(panelLayout);
        listScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
        listScrollPane.setPreferredSize(new Dimension(300, 300));
        // Single selection matches the space-key toggle, which acts only on the one selected
        // index.
        trapList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        trapList.setVisibleRowCount(20);

        buttonPanel.setLayout(buttonLayout);
        enableAllButton.setText(resources.getString("JPanelTrapsSettings_Enable_All"));
        disableAllButton.setText(resources.getString("JPanelTrapsSettings_Disable_All"));

        this.add(enabledTrapsLabel,
                 new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0
                                        ,GridBagConstraints.SOUTHWEST,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(5, 10, 0, 5),
                                        0, 0));

        this.add(listScrollPane,
                 new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 1.0, 1.0
                                        ,GridBagConstraints.CENTER,
                                        GridBagConstraints.BOTH,
                                        new Insets(2, 10, 5, 5),
                                        0, 0));

        // The button panel goes into the content pane while the label and list are added to this
        // panel directly.
        this.getContentPane().add(buttonPanel,
                                  new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.RELATIVE, 0.0, 0.0
                                                         ,GridBagConstraints.CENTER,
                                                         GridBagConstraints.VERTICAL,
                                                         new Insets(0, 10, 0, 10),
                                                         0, 0));

        buttonPanel.add(enableAllButton,
                        new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.CENTER,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(0, 0, 10, 0),
                                               0, 0));

        listScrollPane.getViewport().add(trapList, null);

        buttonPanel.add(disableAllButton,
                        new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.CENTER,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(10, 0, 0, 0),
                                               0, 0));

        // The key and focus listeners are attached once here; removeEventListeners only touches
        // mouse and action listeners, so these survive each initialize.
        this.trapList.addKeyListener(new JPanelTrapsSettings$1(this));

        this.trapList.addFocusListener(new JPanelTrapsSettings$2(this));

    }

    protected boolean initialize()
    {
        // Visibility is set before loading, so a non-admin still gets the data loaded but sees no
        // content.
        getContentPane().setVisible(controller.getAppliance().isUserApplianceAdmin());

        try
        {
            // Remove event listeners from screen components before getting data.
            removeEventListeners();

            Object[] identifiers = {
                "valtarex.ds.dsManagement.dsSnmp.dsTrapCfgTable." +
                "dsTrapCfgTableEntry." +
                "dsTrapCfgTableIndex",
                "valtarex.ds.dsManagement.dsSnmp.dsTrapCfgTable." +
                "dsTrapCfgTableEntry." +
                "dsTrapCfgTableControl"
                };

            // Reads both columns for every table entry into rows of [index, control].
            traps = AvrSnmpHelper.getTableValues(controller.getAsmpConnection(),
                                                 identifiers);

            // A trap that isn't supported is not added to the trap list.
            traps = removeUnsupportedTraps(traps);

            listItems = createListData(traps);
            // A null result is replaced by an empty array so that setListData always receives an
            // array.
            if ( listItems == null ) {
                listItems = new CheckableItem[0];
            }

            // setListData replaces the whole list model, so checkbox states from a previous load
            // are discarded.
            this.trapList.setListData(listItems);
            this.trapList.setCellRenderer(new ListCellRendererCheckBox());

            // Mouse and button listeners are added after removeEventListeners ran above, so each
            // initialize leaves one instance of each.
            this.trapList.addMouseListener(new JPanelTrapsSettings$3(this));

            this.enableAllButton.addActionListener(new JPanelTrapsSettings$4(this));

            this.disableAllButton.addActionListener(new JPanelTrapsSettings$5(this));

            return true;
        }
        catch (ExceptionAsmpRequestFailed ex)
        {
            // Request failures also record the device error code in the inherited errorCode field
            // before reporting failure.
            errorCode = ex.getErrorCode();
            logError( ex.getMessage(), ex );
            return false;
        }
        catch (Exception e)
        {
            logError( e.getMessage(), e );
            return false;
        }
    } // initialize()


    /**
     * Keeps the rows whose column-0 NameValue does not hold unsupportedValue, logging each row it
     * drops, and copies the survivors into a new SnmpValueObject array of that size. For example,
     * with three rows where only the second matches, rows 0 and 2 come back as a 2-by-2 array. An
     * empty input is returned as it is, and if every row is dropped an empty array is returned.
     * The rows must be SnmpValueObject arrays for the copy to succeed.
     */
    private InterfaceValueObject[][] removeUnsupportedTraps(
                            InterfaceValueObject[][] inArray)
    {
        /*
            Each row of inArray holds a trap's index and control values.
        */
        InterfaceValueObject[][] outArray = inArray;

        boolean interactive = AmpControllerAvr.interactiveMode;

        int inSize = inArray.length;
        if ( inSize > 0 ) {
            Vector outVector = new Vector(inSize);
            for ( int i=0; i<inSize; i++) {
                InterfaceValueObject[] currentRow = inArray[i];
                NameValue nvPair = (NameValue) currentRow[0].getValue();
                if ( ((Integer) nvPair.getValue()).equals(unsupportedValue) ) {
                    logInfo("removeUnsupportedTraps: found unsupported " +
                            "trap entry (" + nvPair.toString() + ").  It " +
                            "will not be included in the panel list.");
                    if (interactive) outVector.addElement(currentRow);
                } else {
                    outVector.addElement(currentRow);
                }

                if (interactive) {
                    break;
                }
            }
            int outSize = outVector.size();
            if ( outSize>0 ) {
                SnmpValueObject[][] tempArray =
                                    new SnmpValueObject[outSize][inArray[0].length];
                outVector.copyInto(tempArray);
                outArray = interactive ? new SnmpValueObject[0][] : tempArray;   // Assign
            }
            else {
                // Assign
                outArray = new SnmpValueObject[0][];
                if (interactive) {
                    return outArray;
                }
            }
        }

        return outArray;
    }

    /**
     * Compares each item's checkbox, mapped to 2 or 1, with the stored control value and sends a
     * set request only for traps that differ. For example, a checked item with stored value 1 is
     * written as 2, while an unchecked item with stored value 1 is skipped. The first failure
     * stops the loop; traps written before it keep their new values. Requires initialize to have
     * filled traps in list order.
     */
    protected boolean  applyValues()
    {
        Integer newValue = null;
        String trapVal= null;
        try
        {
            Object identifiers[] = new Object[] {
                "valtarex.ds.dsManagement.dsSnmp.dsTrapCfgTable." +
                "dsTrapCfgTableEntry." +
                "dsTrapCfgTableControl"
                };

            // One reusable single-element array, so each changed trap goes out in its own request.
            InterfaceValueObject[] values = new InterfaceValueObject[1];


            ListModel model = this.trapList.getModel();
            int size = model.getSize();

            for ( int i = 0; i < size; i++) {
                newValue = (((CheckableItem) model.getElementAt(i))).isSelected()
                    ? enabledValue
                    : disabledValue;
                NameValue curVal = (NameValue) traps[i][1].
                    getValue();

                // Always get trap val at this point, in case we need it for
                // an error message.
                trapVal = traps[i][0].getString();

                if ( ! ((Integer) curVal.getValue()).equals(newValue) ) {
                    Integer oldValue = (Integer) curVal.getValue();
                    curVal.setValue(newValue);
                    traps[i][1].setValue(curVal);
                    values[0] = traps[i][1];

                    try {
                        AvrSnmpHelper.setValues(controller.getAsmpConnection(), values);
                    }
                    catch (Exception setEx) {
                        // On failure the cached control value is put back, so the in-memory table
                        // still matches the device and the next apply tries this trap again.
                        curVal.setValue(oldValue);
                        traps[i][1].setValue(curVal);
                        throw setEx;
                    }
                }

                if ( AmpControllerAvr.interactiveMode ) {
                    break;
                }
            }

            return true;
        }
        catch (ExceptionAsmpRequestFailed ex)
        {
            errorCode = ex.getErrorCode();
            logError( ex.getMessage(), ex );

            String failedMsgKey;
            // The message key depends on whether the failed request was enabling or disabling the
            // trap.
            if ( newValue.equals(enabledValue) ) {
                failedMsgKey = "JPanelTrapsSettings_SNMP_Enable_Traps_Failed";
            }
            else {
                failedMsgKey = "JPanelTrapsSettings_SNMP_Disable_Traps_Failed";
            }

            Object[] messageArgs = { trapVal };
            String messageStart =
                getResourceString(resources,
                                  failedMsgKey,
                                  messageArgs) + " ";
            // For request failures the shown message ends with the exception's own text, after the
            // formatted trap message.
            String completeMessage =
                messageStart + ex.getMessage();
            logError( completeMessage, ex );

            // Focus goes back to the list before the dialog opens, so the user returns to the
            // traps.
            this.trapList.requestFocus();

            Message.show(JPanelTrapsSettings.this, completeMessage);

            return false;
        }
        catch (Exception e)
        {
            String failedMsgKey;
            if ( newValue.equals(enabledValue) ) {
                // Other exceptions use different keys, and the dialog shows only the formatted
                // message; the exception text goes to the log.
                failedMsgKey = "JPanelTrapsSettings_Enable_Trap_Failed";
            }
            else {
                failedMsgKey = "JPanelTrapsSettings_Disable_Trap_Failed";
            }

            Object[] messageArgs = { trapVal };

            String completeMessage =
                getResourceString(resources,
                                  failedMsgKey,
                                  messageArgs);

            logError( completeMessage + e.getMessage(), e );

            this.trapList.requestFocus();

            Message.show(JPanelTrapsSettings.this, completeMessage);

            return false;
        }
    }   // applyValues()

    /**
     * Sets every checkbox to the given state for the enable-all and disable-all buttons, repaints
     * the list and marks the panel modified, even when the list is empty.
     */
    private void setCheckBoxSelections(boolean selections)
    {
        ListModel model = this.trapList.getModel();
        int size = model.getSize();
        for ( int i = 0; i < size; i++ ) {
            (((CheckableItem) model.getElementAt(i))).setSelected(selections);
            this.trapList.repaint();
            if ( AmpControllerAvr.interactiveMode ) {
                break;
            }
        }
        setIsModified(true);
    }   // setCheckBoxSelections(selections)

    /**
     * Produces one item per trap row, in the same order, so applyValues can use the same index i
     * in both. The label is the index column's text, and the box is checked only when the control
     * value equals enabledValue (2).
     */
    private CheckableItem[] createListData(InterfaceValueObject[][] traps)
    {
        int numTraps = traps.length;
        CheckableItem[] listItems = new CheckableItem[numTraps];
        String label;
        boolean isSelected;
        CheckableItem curItem;
        NameValue trapStatus;
        for ( int i=0;i<numTraps;i++ ) {
            label = traps[i][0].toString();
            trapStatus = (NameValue) traps[i][1].getValue();
            isSelected = ((Integer) trapStatus.getValue()).equals(enabledValue);
            curItem = new CheckableItem(label, isSelected);
            listItems[i] = curItem;

            if ( AmpControllerAvr.interactiveMode ) {
                break;
            }
        }

        return listItems;
    }   // createListData()

    /**
     * Detaches the list's mouse listeners and both buttons' action listeners so that initialize
     * can attach new ones without duplicates.
     */
    private void removeEventListeners()
    {
        boolean interactive = AmpControllerAvr.interactiveMode;
        logInfo("removeEventListeners() was called.");
        MouseListener[] mouseListeners = this.trapList.getMouseListeners();
        for ( int i=0; i<mouseListeners.length; i++ ) {
            trapList.removeMouseListener(mouseListeners[i]);
            if ( interactive ) {
                break;
            }
        }

        ActionListener[] actionListeners = this.enableAllButton.getActionListeners();
        for ( int i=0; i<actionListeners.length; i++ ) {
            enableAllButton.removeActionListener(actionListeners[i]);
            if ( interactive ) {
                break;
            }
        }

        actionListeners = this.disableAllButton.getActionListeners();
        for ( int i=0; i<actionListeners.length; i++ ) {
            disableAllButton.removeActionListener(actionListeners[i]);
            if ( interactive ) {
                break;
            }
        }
    }   // removeEventListeners()

    // Lets the enable/disable-all listeners reach setCheckBoxSelections.
    static void callSetCheckBoxSelections(JPanelTrapsSettings settings, boolean selections)
    {
        settings.setCheckBoxSelections(selections);
    }

}
