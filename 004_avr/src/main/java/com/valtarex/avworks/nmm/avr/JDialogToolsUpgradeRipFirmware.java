/*
 * Modal dialog that reads the device's RIP upgrade table over SNMP, lists one checkable row per
 * RIP type, and writes an upgrade request to the control column of each checked row. The
 * constructor builds the widgets, loads the table in initialize, and only then starts the
 * ThreadPollData poller. The poller calls updateDynamicInfo, which rereads the table and swaps a
 * fresh ripTypes array in on the event thread, keeping checked rows checked by RIP index. The
 * Upgrade button starts a worker thread that suspends polling, sets the upgrading flag so polls
 * are skipped, sends the requests, then resumes polling after a pause. Polls show the in-progress
 * label while any row reports NEEDS_UPGRADE and announce completion once none do. Close, Escape
 * and the window close path all stop the poller.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.SnmpValueObject;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.panels.EventTrappingPanel;
import com.valtarex.lib.gui.renderers.CheckableItem;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.gui.renderers.TableCellRendererCheckBox;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

public class JDialogToolsUpgradeRipFirmware extends JDialogCentered
{
    private static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
    /**
     * Single MessageFormat argument, the branded product name, shared by the title and by every
     * message built with MessageFormat.format in this class.
     */
    private static Object[] brandingArgs = new Object[] { AVWorksBranding.getDsrIqName(true) };
    /**
     * The table's height never drops below this many data rows, even when the device returns
     * fewer; see setTableSize.
     */
    private static int minRowCount = 2;
    /**
     * Full header set, used for MIB 1.x. Entry 0 is the checkbox column, and initializeTable looks
     * up columns by these strings, so they also act as column identifiers.
     */
    private static final String[] columnNames = new String[]
            {
            resourceManager.getString("JDialogToolsUpgradeRipFirmware_Type_1"),
            resourceManager.getString("JDialogToolsUpgradeRipFirmware_Version_Available"),
            resourceManager.getString("JDialogToolsUpgradeRipFirmware_Need_Upgrade"),
            resourceManager.getString("JDialogToolsUpgradeRipFirmware_Last_Status")
            };
    /**
     * Header set for MIB 2.0 and later: the full set without the available-version column.
     */
    private static final String[] reducedColumnNames = new String[]
            {
            resourceManager.getString("JDialogToolsUpgradeRipFirmware_Type_1"),
            resourceManager.getString("JDialogToolsUpgradeRipFirmware_Need_Upgrade"),
            resourceManager.getString("JDialogToolsUpgradeRipFirmware_Last_Status")
            };
    /**
     * Starts as the full set; initialize switches it to reducedColumnNames when the appliance
     * reports MIB major version 2 or higher.
     */
    private String[] visibleColumns = columnNames;
    /**
     * Status values are compared with equals, so these boxed instances need not be the ones the
     * device objects hold. NOT_NEEDED rows get a blank status name; any NEEDS_UPGRADE row keeps
     * the table locked and the progress label shown.
     */
    private static final Integer NOT_NEEDED = new Integer(1);
    private static final Integer NEEDS_UPGRADE = new Integer(2);
    /**
     * Written into a row's control object, never compared with a status, even though it has the
     * same value as NEEDS_UPGRADE.
     */
    private static final Integer UPGRADE_REQUEST = new Integer(2);                                  // start upgrade
    /**
     * Current rows, replaced as a whole on the event thread after each successful poll. In
     * interactive mode only index 0 is filled.
     */
    private JDialogToolsUpgradeRipFirmware$RipType[] ripTypes;
    private AbstractTableModel tableModel;
    private JDialogToolsUpgradeRipFirmware$ThreadPollData pollThread;
    /**
     * True from the first successful control write until a poll finds no row needing upgrade.
     * While it is true, setUpgradeButtonState leaves the button alone; clearing it triggers the
     * completion message.
     */
    private boolean upgradeStarted = false;
    /**
     * Whether any row's status equalled NEEDS_UPGRADE at the last read. Written by initialize and
     * by the poll thread, and read on the event thread.
     */
    private boolean needsUpgrade = false;
    /**
     * True while the upgrade worker is sending requests. updateDynamicInfo skips its read during
     * that time, and its error dialogs are suppressed.
     */
    private boolean upgrading = false;
    /**
     * Stays 1 until initialize reads it from the appliance. It picks both the OID list and the
     * visible columns.
     */
    private int mibMajorVersion = 1;
    /**
     * Snapshot of every row's mismatch count, taken by the upgrade worker as it sends its
     * requests.
     */
    private Integer[] versionMismatches = null;
    GridBagLayout contentLayout = new GridBagLayout();
    JLabel selectLabel = new JLabel();
    EventTrappingPanel trappingPanel = new EventTrappingPanel();
    JScrollPane tableScroll = new JScrollPane();
    JTableValtarex ripTable = new JTableValtarex();
    JPanel buttonPanel = new JPanel();
    JButton upgradeButton = new JButton();
    JButton closeButton = new JButton();
    JButton helpButton = new JButton();
    GridBagLayout buttonLayout = new GridBagLayout();
    JLabel warningLabel = new JLabel();
    JLabel progressLabel = new JLabel();
    JLabel doneLabel = new JLabel();
    protected AmpController ampController;
    
    /*---------------------------------------------------------------------------------*/

    public JDialogToolsUpgradeRipFirmware(AmpController ampController) throws ExceptionConstructorFailed
    {
        // Modal dialog owned by the controller's main frame. The order below matters: the widgets
        // must exist before initialize loads data into them, and pack runs after setTableSize so
        // the dialog fits the rows.
        super(ampController.getMainFrame(), true);
        
        try
        {
            this.ampController = ampController;
            jbInit();
            setTitle(MessageFormat.format(resourceManager.getString("JDialogToolsUpgradeRipFirmware_Upgrade_RIP_Firmware"), brandingArgs));
            initialize();
            ButtonPanel.equalize(buttonPanel);
            pack();
            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            
            // The upgradeButton becomes the default button when the dialog receives focus.  This allows the user to press
            // <ENTER> while the dialog is open to perform the action tied to the button.
            this.getRootPane().setDefaultButton(upgradeButton);

            // The glass pane is visible only while setBusy(true) is in effect. Mouse presses that
            // land on it then beep instead of reaching the dialog's components.
            getGlassPane().addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    Toolkit.getDefaultToolkit().beep();
                }
            });
            
            // Lets Escape run doEscape when key events go to the glass pane.
            getGlassPane().addKeyListener(new KeyAdapter()
            {
            	public void keyPressed(KeyEvent e)
            	{
	                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
	                {
	                    doEscape();
	                }
            	}
            });

            Trace.logInfo("AVR AMP:Upgrade RIP Firmware", "Constuctor: Creating and starting data polling thread");
            // Started last, so the first poll can rely on ripTypes and tableModel already being
            // set. If any earlier step throws, no poller is created.
            pollThread = new JDialogToolsUpgradeRipFirmware$ThreadPollData(this);
            pollThread.start();
        }
        catch (ExceptionAsmpRequestFailed e1)
        {
            // A failed SNMP request becomes a constructor failure. Its text is the branded
            // unable-to-upgrade message followed by the request's own message.
            String message = MessageFormat.format(resourceManager.getString("JDialogToolsUpgradeRipFirmware_Unable_to_Upgrade_Rip_Type"), brandingArgs);
            message += (" " + e1.getMessage());
            throw new ExceptionConstructorFailed(message);
        }
        catch (Exception e)
        {
            // Any other failure is logged and the half-built dialog disposed. A generic text is
            // used when the exception carries no message.
            Trace.logError("AVR AMP:Upgrade RIP Firmware", "Constructor failed with exception: " + e.getMessage(), e);
            dispose();
            String message = e.getMessage();
            if (message == null)
            {
                message = resourceManager.getString("JDialogToolsUpgradeRipFirmware_Unable_to_display_the");
            }
            throw new ExceptionConstructorFailed(message);
        }
    }
    
    /*---------------------------------------------------------------------------------*/

    public JDialogToolsUpgradeRipFirmware()
    {
        // Builds only the widgets. ampController, ripTypes, tableModel and pollThread stay null.
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        pack();
    }

    /*---------------------------------------------------------------------------------*/
    
    private void jbInit() throws Exception
    {
        // Creates and lays out the widgets and wires the listeners; it reads no device data. The
        // content grid has these rows: 0 prompt, 1 table inside the trapping panel, 2 warning, 3
        // progress and done labels stacked in one cell, 4 buttons.
        selectLabel.setText(resourceManager.getString("JDialogToolsUpgradeRipFirmware_Select_types_to"));

        getContentPane().setLayout(contentLayout);
        trappingPanel.setLayout(new BorderLayout());

        upgradeButton.setText(resourceManager.getString("JDialogToolsUpgradeRipFirmware_Upgrade"));
        upgradeButton.addActionListener(new JDialogToolsUpgradeRipFirmware$3(this));
        
        closeButton.setText(resourceManager.getString("JDialogToolsUpgradeRipFirmware_Close"));
        closeButton.addActionListener(new JDialogToolsUpgradeRipFirmware$4(this));
        
        helpButton.setText(resourceManager.getString("JDialogToolsUpgradeRipFirmware_Help"));
        helpButton.addActionListener(new JDialogToolsUpgradeRipFirmware$5(this));
        
        buttonPanel.setLayout(buttonLayout);
        setModal(true);
        setResizable(false);

        addWindowListener(new JDialogToolsUpgradeRipFirmware$6(this));
        
        warningLabel.setText(resourceManager.getString("JDialogToolsUpgradeRipFirmware_Warning_Same_types"));
        progressLabel.setText(resourceManager.getString("JDialogToolsUpgradeRipFirmware_Firmware_upgrade"));
        doneLabel.setText("");
        
        // Paints the empty viewport area below the last row in the table's background colour.
        tableScroll.getViewport().setBackground(UIManager.getColor("Table.background"));
        
        // Relative gridx places each button to the right of the one added before it, so Upgrade,
        // Close and Help sit in a single row.
        buttonPanel.add(upgradeButton,  new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        buttonPanel.add(closeButton,    new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        buttonPanel.add(helpButton,     new GridBagConstraints(-1, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(trappingPanel,   new GridBagConstraints(-1, 1, GridBagConstraints.REMAINDER, 1, 0.0, 0.7, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 0, 20), 0, 0));
        trappingPanel.add(tableScroll,    BorderLayout.CENTER);
        tableScroll.getViewport().add(ripTable, null);
        getContentPane().add(selectLabel,         new GridBagConstraints(-1, 0, GridBagConstraints.REMAINDER, 1, 0.0, 0.1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 10, 2, 0), 0, 0));
        getContentPane().add(warningLabel,          new GridBagConstraints(-1, 2, GridBagConstraints.REMAINDER, 1, 0.0, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 0), 1, 1));
        getContentPane().add(progressLabel,         new GridBagConstraints(-1, 3, GridBagConstraints.REMAINDER, 1, 0.0, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 1, 1));
        // Shares row 3 with progressLabel; showInProgressMsg keeps exactly one of the two visible.
        getContentPane().add(doneLabel,             new GridBagConstraints(-1, 3, GridBagConstraints.REMAINDER, 1, 0.0, 0.1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 1, 1));
        getContentPane().add(buttonPanel,      new GridBagConstraints(-1, 4, GridBagConstraints.REMAINDER, 1, 1.0, 0.1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 20), 0, 0));
    }

    /*---------------------------------------------------------------------------------*/
    
    private void initialize() throws Exception
    {
        // Reads the RIP upgrade table once, builds ripTypes from it, and sets the table lock,
        // progress label and Upgrade button to match. In interactive mode, most loops below stop
        // after their first row or column.
        boolean DEBUGGING = AmpControllerAvr.interactiveMode;

        // Give the done label the same preferred size as the progress label.
        // They take up the same space on the dialog, and only one of them
        // is visible at a time.

        doneLabel.setPreferredSize(progressLabel.getPreferredSize());
        showInProgressMsg(false);

	mibMajorVersion = ampController.getAppliance().getMibMajorVersion();
        if (mibMajorVersion >= 2)
        {
            visibleColumns = reducedColumnNames;
        }

        // Retrieve the RIP upgrade table.

        ArrayList oidArray = new ArrayList();

        // All MIB versions need the following 4 pieces of info.

        oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableIndex");
        oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableVersionMismatches");
        oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableControl");
        oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableStatus");

        // Row values are used by position: 0 index, 1 mismatch count, 2 control, 3 status. Value 4
        // is FailCode on 2.x or FailReason on 1.x. A value 5 exists only on 1.x (VersionAvailable)
        // or on 2.x in interactive mode (FailReason).
        if(mibMajorVersion >= 2)
        {
            // 2.0 and higher only
            oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableFailCode");
            if (DEBUGGING)
            {
                oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableFailReason");
                oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableVersionAvailable");
            }
        }
        else
        {
            // 1.x only
            oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableFailReason");
            oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableVersionAvailable");
        }
        Trace.logInfo("AVR AMP:Upgrade RIP Firmware", "initialize: Retrieving the RIP firmware information.");
        // Each returned row holds one value object per OID, in oidArray order, which is what the
        // fixed indexes below rely on.
        InterfaceValueObject[][] arrayOfRows = AvrSnmpHelper.getTableValues(ampController.getAsmpConnection(), oidArray.toArray());
        needsUpgrade = false;
        // Sized from the reply. With zero rows the table shows empty, and setTableSize still
        // reserves minRowCount rows.
        ripTypes = new JDialogToolsUpgradeRipFirmware$RipType[arrayOfRows.length];

        for (int i = 0; i < arrayOfRows.length; i++)
        {
            SnmpValueObject rowIndex = (SnmpValueObject)arrayOfRows[i][0];
            String ripLabel = rowIndex.toString();
            CheckableItem cbItem = new CheckableItem(ripLabel, false);
            NameValue status = (NameValue)arrayOfRows[i][3].getValue();
            Integer statusValue = (Integer)status.getValue();
            // Ends true if any row's status equals NEEDS_UPGRADE.
            needsUpgrade = needsUpgrade || statusValue.equals(NEEDS_UPGRADE);
            if (statusValue.equals(NOT_NEEDED))
            {
                // Blanks only the displayed status text; the numeric status value stays in place.
                status.setName("");
            }
            
	    // A sixth column is only returned for some MIB versions.

	    String failReason = "";
	    // Example: a 1.x reply has six values per row, so failReason takes value 5 and value 4
	    // goes in as the last argument. A 2.x reply outside interactive mode has five values,
	    // which leaves failReason empty.
	    if (arrayOfRows[i].length > 5) {
		failReason = arrayOfRows[i][5].toString();
	    }
            ripTypes[i] = new JDialogToolsUpgradeRipFirmware$RipType(this,                              // dialog
                rowIndex.getInteger(),           // rip index
                cbItem,                          // checkbox
                failReason,                      // fail reason
                (Integer)arrayOfRows[i][1].getValue(),            // current number of mismatches
                arrayOfRows[i][2],                                // control
                status,                                           // status
                arrayOfRows[i][4].toString()
                );
            // In interactive mode only row 0 is built and the later array slots stay null. Every
            // loop over ripTypes in this class also stops after index 0.
            if(DEBUGGING)break;
        }
        // If the device already reports a row needing upgrade, the table stays locked and the
        // progress label shown until a poll sees none.
        setTableBusy(needsUpgrade);
        showInProgressMsg(needsUpgrade);
        // Create and initialize the table that will contain the RIPs.
        Trace.logInfo("AVR AMP:Upgrade RIP Firmware", "initialize: Loading the values into the table for display.");
        initializeTable();
        // Stays disabled until setUpgradeButtonState finds a checked row.
        upgradeButton.setEnabled(false);
    }

    /*---------------------------------------------------------------------------------*/

    private void initializeTable()
    {
        // Installs a fresh model, then the renderers, then sizes the scroll pane. Renderers are
        // found by header text, so the model's column names must equal visibleColumns, or
        // JTable.getColumn throws IllegalArgumentException.
        tableModel = createTableModel();
        ripTable.setModel(tableModel);

        ripTable.setShowGrid(false);
        ripTable.setRowSelectionAllowed(false);

        // Prevent users from rearranging the columns.

        ripTable.getTableHeader().setReorderingAllowed(false);
        ripTable.addMouseListener(new JDialogToolsUpgradeRipFirmware$7(this));

        TableCellRendererCheckBox checkBoxRenderer = new TableCellRendererCheckBox();
        // Column 0 is the checkbox column.
        ripTable.getColumn(visibleColumns[0]).setCellRenderer(checkBoxRenderer);

        JDialogToolsUpgradeRipFirmware$8 nameValueRenderer = new JDialogToolsUpgradeRipFirmware$8(this);
        boolean DEBUGGING = AmpControllerAvr.interactiveMode;
        // Every other column gets the shared name/value renderer; in interactive mode only column
        // 1 does.
        for (int columnIndex = 1; columnIndex < visibleColumns.length; columnIndex++)
        {
            ripTable.getColumn(visibleColumns[columnIndex]).setCellRenderer(nameValueRenderer);
            if (DEBUGGING)break;
        }
        setTableSize();
    }

    /*---------------------------------------------------------------------------------*/
        
    private AbstractTableModel createTableModel()
    {
        return new JDialogToolsUpgradeRipFirmware$9(this);
    }
    
    /*---------------------------------------------------------------------------------*/

    private void setTableSize()
    {
        // Height is (max(minRowCount, rows) + 1 for the header) times the padded row height.
        // Example: row height 16 and 3 rows gives 4 * 21 = 84 pixels, while 0 or 1 rows still give
        // 3 * 21 = 63. The width keeps the current preferred width.
        int rowHeight = ripTable.getRowHeight() + 5;
        int totalRows = Math.max(minRowCount, ripTypes.length);
        int tableHeight = (totalRows + 1) * rowHeight; // + 1 is for the headers
        Dimension preferredSize = tableScroll.getPreferredSize();
        preferredSize.setSize((int)Math.ceil(preferredSize.getWidth()), tableHeight);
        tableScroll.setPreferredSize(preferredSize);
    }

    /*---------------------------------------------------------------------------------*/
    
    void updateDynamicInfo()
    {
        // Runs on the poll thread. It does nothing unless the dialog is showing and no upgrade
        // write is under way. Otherwise it rereads the whole table into a new local array and
        // hands that array to the event thread, so ripTypes is only replaced there.
        boolean DEBUGGING = AmpControllerAvr.interactiveMode;
        if (isShowing() && !upgrading)
        {
            try
            {
		// Must request the same OIDs in the same order as initialize, so the fixed row positions
		// used below stay valid.
		ArrayList oidArray = new ArrayList();

		// All MIB versions get the following 4 pieces of info.

		oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableIndex");
		oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableVersionMismatches");
		oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableControl");
		oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableStatus");

		if (mibMajorVersion >= 2) {
		    // 2.0 and higher only
		    oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableFailCode");
		    if (DEBUGGING) {
			oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableFailReason");
			oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableVersionAvailable");
		    }
		} else {
		    // 1.x only
		    oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableFailReason");
		    oidArray.add("valtarex.ds.dsManagement.dsPort.dsRipUpgradeTable.dsRipUpgradeTableEntry.dsRipUpgradeTableVersionAvailable");
		}

                InterfaceValueObject[][] arrayOfRows = AvrSnmpHelper.getTableValues(ampController.getAsmpConnection(), oidArray.toArray());
                boolean localNeedsUpgrade = false;
                final JDialogToolsUpgradeRipFirmware$RipType[] types = new JDialogToolsUpgradeRipFirmware$RipType[arrayOfRows.length];
                for (int i = 0; i < types.length; i++)
                {
                    SnmpValueObject rowIndex = (SnmpValueObject)arrayOfRows[i][0];
                    String ripLabel = rowIndex.toString();
                    CheckableItem cbItem = new CheckableItem(ripLabel, false);
                    NameValue status = (NameValue)arrayOfRows[i][3].getValue();
                    Integer statusValue = (Integer)status.getValue();
                    localNeedsUpgrade = localNeedsUpgrade || statusValue.equals(NEEDS_UPGRADE);
                    if (statusValue.equals(NOT_NEEDED))
                    {
                        status.setName("");
                    }
		    // A sixth column is only returned for some MIB versions.

		    String failReason = "";
		    if (arrayOfRows[i].length > 5) {
			failReason = arrayOfRows[i][5].toString();
		    }

                    types[i] = new JDialogToolsUpgradeRipFirmware$RipType
                        (this,                                            // dialog
                        rowIndex.getInteger(),           // rip index  
                        cbItem,                          // checkbox   
			failReason,                      // fail reason
			(Integer)arrayOfRows[i][1].getValue(),            // current number of mismatches
                        arrayOfRows[i][2],                                // control    
                        status,                                           // status     
                        arrayOfRows[i][4].toString()
                        );

                    if(DEBUGGING)break;
                }
                // Written on the poll thread; the Runnable below reads the field when it runs.
                needsUpgrade = localNeedsUpgrade;
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        boolean DEBUGGING = AmpControllerAvr.interactiveMode;
                        // Remembers checked rows by RIP index rather than position. Example: index
                        // 3 checked at position 1 is still checked if the new reply puts index 3
                        // at position 0.
                        Vector selectedIndicies = new Vector(ripTypes.length);
                        for (int i = 0; i < ripTypes.length; i++)
                        {
                            if (ripTypes[i].isSelected())
                            {
                                selectedIndicies.addElement(ripTypes[i].getIndex());
                            }
                            if(DEBUGGING)break;
                        }
                        
                        ripTypes = types;  // Replace the old entries with the updated ones.
                        
                        for (int i = 0; i < ripTypes.length; i++)
                        {
                            if (selectedIndicies.contains(ripTypes[i].getIndex()))
                            {
                                ripTypes[i].setSelected(true);
                            }
                            if(DEBUGGING)break;
                        }
                        
                        // Redraws from the new ripTypes on every successful poll.
                        showInProgressMsg(needsUpgrade);
                        
                        if (!needsUpgrade)
                        {
                            // Completion is reported once: the first poll after an upgrade that
                            // finds no row needing upgrade shows the message, clears every check
                            // and resets upgradeStarted.
                            if (upgradeStarted)
                            {
                                upgradeStarted = false;
                                String message = resourceManager.getString("JDialogToolsUpgradeRipFirmware_Upgrade_completed");
                                Message.show(JDialogToolsUpgradeRipFirmware.this, message);
                                for (int i = 0; i < ripTypes.length; i++)
                                {
                                    ripTypes[i].setSelected(false);
                                    if(DEBUGGING)break;
                                }
                            }
                            // Unlocks the table whenever no row needs upgrade, whether or not this
                            // dialog started an upgrade.
                            setTableBusy(false);
                        }
                        tableModel.fireTableDataChanged();
                    }
                });
            }
            catch (ExceptionAsmpRequestFailed e1)
            {
                // A failed read is reported only if the dialog is still up and not mid-upgrade.
                // Once an upgrade has started, the text says upgrade instead of read. In every
                // case polling stops and the dialog closes.
                if (isShowing() && !upgrading)
                {
                    String messageFormat = resourceManager.getString("JDialogToolsUpgradeRipFirmware_Unable_to_Read_Rip_Type");
                    if (upgradeStarted)
                    {
                        messageFormat = resourceManager.getString("JDialogToolsUpgradeRipFirmware_Unable_to_Upgrade_Rip_Type");
                    }
                    String message = MessageFormat.format(messageFormat, brandingArgs);
                    message += (" " + e1.getMessage());
                    Message.show(JDialogToolsUpgradeRipFirmware.this, message);
                }
                pollThread.stopThread();
                dispose();
            }
            catch (Exception exception)
            {
                // Any other failure is logged and shown through the controller under the same
                // guard, and it also ends polling and the dialog.
                Trace.logError("AVR AMP:Upgrade RIP Firmware", "Exception updating dynamic info. " + exception.getMessage(), exception);
                if (isShowing() && !upgrading)
                {
                    ampController.showException(null, "AVR AMP:Upgrade RIP Firmware", "", exception);
                }
                pollThread.stopThread();
                dispose();
            }
        }
    }
    
    /*---------------------------------------------------------------------------------*/

    private void showInProgressMsg(boolean showInProgress)
    {
        // The two labels share one grid cell, so this toggles which one occupies it.
        progressLabel.setVisible(showInProgress);
        doneLabel.setVisible(!showInProgress);
    }
    
    /*---------------------------------------------------------------------------------*/
    
    private void m_jbUpgrade_actionPerformed(ActionEvent e)
    {
        // Runs on the event thread. The mismatch counts come from the last poll, so a checked row
        // may already be at zero.
        boolean DEBUGGING = AmpControllerAvr.interactiveMode;
        Trace.logInfo("AVR AMP:Upgrade RIP Firmware", "JDialogToolsUpgradeRipFirmware: Upgrade button pressed.");
        
        // While the upgrade button was enabled, the number of version mismatches might
        // have changed.  If the number of mismatches has gone to zero, let the user
        // know that the upgrade is no longer being performed.
        
        boolean allRipsAreUpgraded = false;
        for (int i = 0; i < ripTypes.length; i++)
        {
            if (ripTypes[i].isSelected())  // We're trying to upgrade this rip type.
            {
                if (ripTypes[i].getVersMismatches().intValue() == 0)  // The number of mismatches has gone to zero.
                {
                    // Set as soon as any one checked row has zero mismatches, despite its name,
                    // and the loop stops there.
                    allRipsAreUpgraded = true;
                    Trace.logInfo("AVR AMP:Upgrade RIP Firmware", "Upgrade requested for RIP type: " + ripTypes[i].getType().toString() + ", but the version mismatches == 0 now.");
                    break;
                }
            }
            if (DEBUGGING)break;
        }
        
        // In that case nothing is upgraded. Every row at zero mismatches is unchecked, whether it
        // was checked or not, other checked rows stay checked, and the user must press Upgrade
        // again.
        if (allRipsAreUpgraded)
        {
            String message = resourceManager.getString("JDialogToolsUpgradeRipFirmware_Rip_upgrade_not_needed");
            Message.show(JDialogToolsUpgradeRipFirmware.this, message);
            
            // Uncheck the checkbox for all rips whose number of mismatches has gone to zero.
            for (int i = 0; i < ripTypes.length; i++)
            {
                if (ripTypes[i].getVersMismatches().intValue() == 0)
                {
                    ripTypes[i].setSelected(false);
                }
                if (DEBUGGING)break;
            }
            tableModel.fireTableDataChanged();
            return;
        }
        
        // The glass pane and table lock go up before the worker starts, so further clicks do not
        // reach the dialog while requests are sent.
        setBusy(true);
        setTableBusy(true);
        
        Thread upgrade = new Thread()
        {
            public void run()
            {
                boolean DEBUGGING = AmpControllerAvr.interactiveMode;
                try
                {
                    // Polling is suspended and upgrading set before any write, so polls that begin
                    // from here do nothing until resumed.
                    pollThread.suspendThread();
                    upgrading = true;
                    Integer[] vm = new Integer[ripTypes.length];
                    
                    for (int i = 0; i < ripTypes.length; i++)
                    {
                        // vm records every row's count, checked or not.
                        vm[i] = ripTypes[i].getVersMismatches();  // Cache the initial number of mismatches.
                        if (ripTypes[i].isSelected())
                        {
                            Trace.logInfo("AVR AMP:Upgrade RIP Firmware", "Upgrade requested for RIP type: " + ripTypes[i].getType().toString() + "...");
                            // Blanking the status name and posting a redraw keeps the row from
                            // showing its old status while the request runs.
                            ripTypes[i].getUpgradeStatus().setName("");
                            InterfaceValueObject[] controlRip = new InterfaceValueObject[1];
                            controlRip[0] = ripTypes[i].getUpgradeControl();
                            // Each checked row gets its own SNMP set of UPGRADE_REQUEST on its
                            // control object. A failure leaves the loop, so later rows are not
                            // requested.
                            controlRip[0].setValue(UPGRADE_REQUEST);
                            AvrSnmpHelper.setValues(ampController.getAsmpConnection(), controlRip);
                            // Set after the first successful write; from then on, polls watch for
                            // completion.
                            upgradeStarted = true;
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    showInProgressMsg(true);
                                    tableModel.fireTableDataChanged();
                                }
                            });
                        }
                        if(DEBUGGING)break;
                    }
                    versionMismatches = vm;

                    // The glass pane comes down here, but the table lock stays until a poll sees
                    // no row needing upgrade.
                    setBusy(false);
                    upgrading = false;
                    if (isShowing())
                    {
                        // If the dialog is no longer showing, polling stays suspended.
                        this.sleep(1000*5);  // Wait 5 seconds before polling resumes.
                        pollThread.resumeThread();
                    }
                }
                catch (ExceptionAsmpRequestFailed e1)
                {
                    // On a failed request, the message is shown and polling resumed only while the
                    // dialog is still visible; the dialog is then disposed either way.
                    Trace.logError("AVR AMP:Upgrade RIP Firmware", "Attempt to upgrade failed with exception: " + e1.getMessage(), e1);
                    if (isShowing())
                    {
                        String message = MessageFormat.format(resourceManager.getString("JDialogToolsUpgradeRipFirmware_Unable_to_Upgrade_Rip_Type"), brandingArgs);
                        message += (" " + e1.getMessage());
                        Message.show(JDialogToolsUpgradeRipFirmware.this, message);
                        if (isShowing())
                        {
                            pollThread.resumeThread();
                        }
                        upgrading = false;
                    }
                    dispose();
                }
                catch (Exception exception)
                {
                    // Same handling for any other failure, shown through the controller instead of
                    // a plain message.
                    Trace.logError("AVR AMP:Upgrade RIP Firmware", "Attempt to upgrade failed with exception: " + exception.getMessage(), exception);
                    if (isShowing())
                    {
                        ampController.showException(null, "AVR AMP:Upgrade RIP Firmware", "", exception);
                        if (isShowing())
                        {
                            pollThread.resumeThread();
                        }
                        upgrading = false;
                    }
                    dispose();
                }
            }
        };
        upgrade.start();
    }
    
    /*---------------------------------------------------------------------------------*/
    
    private void m_jbClose_actionPerformed(ActionEvent e)
    {
        // Stops the poller before disposing, so polling ends together with the dialog.
        Trace.logInfo("AVR AMP:Upgrade RIP Firmware", "Close pressed. \"" + getTitle() + "\" dialog is closing...");
        pollThread.stopThread();
        dispose();
    }

    /*---------------------------------------------------------------------------------*/

    private void m_jbHelp_actionPerformed(ActionEvent e)
    {
        // Looks up the page id in the Help bundle under IDH_UPGRADE_RIP_FIRMWARE and shows it with
        // the owner cast to JFrame.
        ResourceBundle helpMap = null;
        try
        {
            Trace.logInfo("Help", "Loading Help.properties resource bundle");
            helpMap = ResourceBundle.getBundle("com.valtarex.avworks.nmm.avr.Help");
            Trace.logInfo("Help", "Successfully loaoded Help.properties");
        }
        catch(Exception ex)
        {
            Trace.logError("Help", "FAILED TO LOAD com.valtarex.avworks.nmm.avr.Help");
        }
        
        // Show the help page in the main browser.
        
        BrowserHelper.showHelpPage((JFrame)this.getOwner(), helpMap.getString("IDH_UPGRADE_RIP_FIRMWARE"));
    }
    
    /*---------------------------------------------------------------------------------*/

    public boolean doEscape()
    {
        // Only stops polling and returns false; it does not dispose the dialog itself.
        Trace.logInfo("AVR AMP:Upgrade RIP Firmware", "<ESC> key pressed. \"" + getTitle() + "\" dialog is closing...");
        pollThread.stopThread();
        return false;
    }
    
    /*---------------------------------------------------------------------------------*/
    
    private void this_windowClosing(WindowEvent e)
    {
        // Window-close path: it stops polling and disposes, the same as the Close button.
        Trace.logInfo("AVR AMP:Upgrade RIP Firmware", "\"" + getTitle() + "\" dialog is closing...");
        pollThread.stopThread();
        dispose();
    }
    
    /*---------------------------------------------------------------------------------*/

    private void setTableBusy(final boolean busy)  // Turn table event trapping and the "busy" mouse cursor on/off.
    {
        // The change is deferred to the event thread with invokeLater, so the poll and upgrade
        // threads may call this method. Busy turns on the trapping panel's event trapping and the
        // wait cursor. In interactive mode a busy call falls through to the off branch, so the
        // table is never left locked.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                boolean DEBUGGING = AmpControllerAvr.interactiveMode;
                if (busy)
                {
                    trappingPanel.enableEventTrapping();
                    trappingPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    if (!DEBUGGING)return;
                }
                trappingPanel.disableEventTrapping();
                trappingPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }
    
    /*---------------------------------------------------------------------------------*/

    void setBusy(final boolean enable)  // Turn the "busy" mouse cursor on/off.
    {
        // Shows or hides the glass pane and sets the dialog cursor on the event thread. As with
        // setTableBusy, interactive mode never leaves the dialog busy.
        final Component glassPane = this.getGlassPane();
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                boolean DEBUGGING = AmpControllerAvr.interactiveMode;
                if (enable)
                {
                    glassPane.setVisible(true);
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    if (!DEBUGGING)return;
                }
                glassPane.setVisible(false);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    /**
     * Enables Upgrade only when at least one row is checked. While upgradeStarted is true, the
     * button keeps whatever state it already had.
     */
    void setUpgradeButtonState()
    {
        if (!upgradeStarted)
        {
            boolean DEBUGGING = AmpControllerAvr.interactiveMode;
            boolean isRipSelected = false;
            for (int i = 0; i < ripTypes.length; i++)
            {
                isRipSelected = isRipSelected || ripTypes[i].isSelected();
                if (DEBUGGING)break;
            }
            upgradeButton.setEnabled(isRipSelected);
        }
    }


    /*---------------------------------------------------------------------------------*/

    // Let the listener and model classes reach the private members.
    static void accessUpgrade(JDialogToolsUpgradeRipFirmware dialog, ActionEvent e)
    {
        dialog.m_jbUpgrade_actionPerformed(e);
    }

    static void accessClose(JDialogToolsUpgradeRipFirmware dialog, ActionEvent e)
    {
        dialog.m_jbClose_actionPerformed(e);
    }

    static void accessHelp(JDialogToolsUpgradeRipFirmware dialog, ActionEvent e)
    {
        dialog.m_jbHelp_actionPerformed(e);
    }

    static void accessWindowClosing(JDialogToolsUpgradeRipFirmware dialog, WindowEvent e)
    {
        dialog.this_windowClosing(e);
    }

    /**
     * Returns the live array. updateDynamicInfo swaps in a new one on each successful poll, so
     * callers should fetch it again rather than hold on to it.
     */
    static JDialogToolsUpgradeRipFirmware$RipType[] accessRipTypes(JDialogToolsUpgradeRipFirmware dialog)
    {
        return dialog.ripTypes;
    }

    /**
     * Reflects the MIB-dependent choice made in initialize.
     */
    static String[] accessVisibleColumns(JDialogToolsUpgradeRipFirmware dialog)
    {
        return dialog.visibleColumns;
    }

    /**
     * Null until initializeTable has run.
     */
    static AbstractTableModel accessTableModel(JDialogToolsUpgradeRipFirmware dialog)
    {
        return dialog.tableModel;
    }
}
