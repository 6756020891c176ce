/*
 * Shows the RIPs attached to an AVR appliance in a sortable Swing table, and lets the user clear
 * offline RIPs and change the keyboard layout. RipTableModel reads the RIP table columns over the
 * controller's ASMP connection through AvrSnmpHelper. It wraps each row in a Rip and maps it to a
 * status icon, a displayed port, an ID, a type and a layout cell. initialize loads the language
 * and the table once, then starts a ThreadRipTableUpdater that repeats that load; onKillActive and
 * onDestroy stop it. The chosen language lives in languageValue, which the updater, the layout
 * dialog, the layout column and applyValues all share; languageLocked keeps the updater from
 * replacing it while the dialog is open.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.components.TableModelColumnSorted;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The control panel to display information regarding RIP settings and upgrade
 * status.
 *  
 */
public class JPanelRipsSettings extends JPanelAmpPanel
{
    /**
     * Resource bundle shared by every instance; all user-visible strings and message patterns are
     * looked up from it by key.
     */
    static ResourceManager resourceManager =
        ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    protected static int defaultColumnCount = 1;
        
    GridBagLayout layout = new GridBagLayout();

    JScrollPane scrollPane = new JScrollPane();

    /**
     * Built in createPanel before jbInit places it in the scroll pane's viewport.
     */
    JTableValtarex ripTable;
    JPanel buttonPanel = new JPanel();
    JButton clearOfflineButton = new JButton();
    JButton modifyButton = new JButton();
    JButton keyboardLayoutButton = new JButton();
    /**
     * One flag per loaded row, reallocated as all false by every loadRipTable.
     */
    protected boolean rowModified[];
    /**
     * Set when the keyboard layout dialog reports a change; cleared by each table load and by
     * applyValues.
     */
    protected boolean layoutModified;
    /**
     * Current keyboard language; when non-null it is shown in the layout column of every row in
     * place of the RIP's own layout, and applyValues writes it to the appliance.
     */
    protected InterfaceValueObject languageValue;
    /**
     * While true, performTask skips refreshing languageValue, and getLanguage returns null instead
     * of the fetched value.
     */
    protected boolean languageLocked = false;
    /**
     * Created on first use and then reused for later edits.
     */
    protected JDialogModifyKeyboardLayout keyboardLayoutDialog;
    protected String traceContext;

    /**
     * Icons returned by the model for column 0; each falls back to an imageless icon when its GIF
     * resource is not found.
     */
    protected RipStatusIcon onlineIcon;
    protected RipStatusIcon upgradingIcon;
    protected RipStatusIcon offlineIcon;

    /**
     * Periodic reloader; initialize replaces it, stopping any previous one first.
     */
    protected ThreadRipTableUpdater updaterThread;

    private RipTableModel ripTableModel;
    private TableModelColumnSorted sortedTableModel;
    private AmpControllerAvr controller;
    /**
     * Column count handed to the JTableValtarex constructor.
     */
    protected static int tableColumnCount = 1;
    /**
     * Guards resizeTableColumnWidths so columns are packed once; initialize and applyValues reset
     * it.
     */
    protected boolean columnsResized = false;

    /**
     * Create a new RIP Settings configuration panel for ASMP.
     * throws ExceptionConstructorFailed if panel fails to be constructed.
     *  
     */
    public JPanelRipsSettings(AmpControllerAvr controller)
        throws ExceptionConstructorFailed
    {
        // Hands the branded product name and the help topic key to JPanelAmpPanel.
        super(controller, AVWorksBranding.getDsrIqName(false),
            AVWorksBranding.getDsrIqName(false), "",
            "IDH_SETTINGS_TAB_RIPS");

        this.controller = controller;

        try
        {
            // Fills the branded product name into the resource pattern for the instruction text.
            super.instructionText =
                MessageFormat.format(JPanelRipsSettings.resourceManager.getString(
                            "JPanelRipsSettings_Configure_0_settings"),
                            AVWorksBranding.getDsrIqName(true));

            // Looks up the icon images relative to this class's package; getResource returns null
            // when a file is absent, which selects the fallback constructors below.
            URL offLine = getClass().getResource("ripoffline.gif");
            URL onLine = getClass().getResource("riponline.gif");
            URL upgrading = getClass().getResource("ripupgrading.gif");
            
            // If we find icons, we need to construct them.  Otherwise, we just
            // make barebones ones.
            offlineIcon = (offLine != null) ? 
                new RipStatusIcon(
                    RipStatusIcon.RIPPORT_OFFLINE, offLine) : 
                new RipStatusIcon(
                    RipStatusIcon.RIPPORT_OFFLINE);

            onlineIcon = (onLine != null) ? 
                new RipStatusIcon(
                    RipStatusIcon.RIPPORT_ONLINE, onLine) :
                new RipStatusIcon(
                    RipStatusIcon.RIPPORT_ONLINE);

            upgradingIcon = (upgrading != null) ? 
                new RipStatusIcon(
                    RipStatusIcon.RIPPORT_UPGRADING, upgrading) :
                new RipStatusIcon(
                    RipStatusIcon.RIPPORT_UPGRADING);

            // Must precede the renderer setup, because createPanel is what creates ripTable.
            createPanel();

            // Shared renderer for icon and text cells. Icon values are drawn with no text and no
            // focus border. In interactiveMode an icon cell falls through and is drawn as the
            // value's toString text instead.
            DefaultTableCellRenderer tcr = new DefaultTableCellRenderer()
            {
                public Component getTableCellRendererComponent(JTable table,
                        Object value, boolean isSelected, boolean hasFocus, 
                        int row, int column)
                {
                    super.getTableCellRendererComponent( table, value,
                            isSelected, hasFocus, row, column);

                    setBorder( DefaultTableCellRenderer.noFocusBorder);

                    if( value instanceof ImageIcon)
                    {
                        setHorizontalAlignment(SwingConstants.LEFT);
                        setIcon( (ImageIcon)value);
                        setText(""); 
                        
                        if( !AmpControllerAvr.interactiveMode)
                        {
                            return this;
                        }
                    }

                    setHorizontalAlignment(SwingConstants.LEFT);
                    setIcon( null);

                    setText( value.toString());

                    return this;
                }
            };

            // Registered by column class to match RipTableModel.getColumnClass: column 0 reports
            // ImageIcon, every other column reports String.
            ripTable.setDefaultRenderer( ImageIcon.class, 
                    tcr);
            ripTable.setDefaultRenderer( String.class, 
                    tcr);
            
            // Returned by getTraceContext when applyValues reports an exception.
            traceContext = "AVR AMP RIP Settings";

        }
        catch( Exception e)
        {
            // Any failure during construction is logged and rethrown as
            // ExceptionConstructorFailed, with a branded message and the original cause attached.
            String msg = MessageFormat.format(JPanelRipsSettings.resourceManager.getString(
                    "JPanelRipsSettings_Failed_to_construct"),
                    AVWorksBranding.getDsrIqName(true));
            Trace.logError( "JPanelRipsSettings", "ctor(Amp)", e);
            throw new ExceptionConstructorFailed( msg, e);
        }
    }

    /**
     * Builds the table, wraps the model in a sorter, lays out the panel and ties selection to the
     * modify button. The order matters: the sorter needs ripTable, and jbInit puts that table into
     * the scroll pane.
     */
    private void createPanel() throws Exception 
    {
        ripTable = new JTableValtarex(JPanelRipsSettings.tableColumnCount);               
        ripTable.setColumnSelectionAllowed(false);
        ripTable.setRowSelectionAllowed(false);
        ripTable.setShowGrid(false);
        ripTable.getTableHeader().setReorderingAllowed(false);
        
        this.ripTableModel = new RipTableModel();

        this.sortedTableModel = new TableModelColumnSorted( this.ripTableModel, ripTable);
        // The initial order uses model column 1, the displayed port number.
        this.sortedTableModel.sortByColumn( 1, false);

        jbInit();

        // Single selection lets getSelectedRow identify exactly one RIP.
        ripTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);

        // interested in being notified of table selection changes
        ripTable.getSelectionModel()
                .addListSelectionListener(
                        new ListSelectionListener() 
                        {
                            public void valueChanged( ListSelectionEvent e) 
                            {
                                // Exactly one selected row shows and enables Modify; any other
                                // count only disables it and leaves its visibility unchanged.
                                if( ripTable.getSelectedRowCount() == 1)
                                {
                                    modifyButton.setVisible( true);
                                    modifyButton.setEnabled( true);
                                }
                                else modifyButton.setEnabled( false);
                            }
                        }
                 );
    }

    /**
     * Applies a GridBag layout: the scroll pane fills column 0 across three rows, and the buttons
     * stack in column 1 without growing.
     */
    private void jbInit() throws Exception 
    {
        this.setLayout( layout);                    
        scrollPane.getViewport().setBackground(UIManager
                .getColor("Table.background"));

        scrollPane.setPreferredSize(new Dimension(300, 300));

        modifyButton.setVisible( true);
        modifyButton.setEnabled( false);
        modifyButton.setText( JPanelRipsSettings.resourceManager.getString( 
                "JPanelRipsSettings_Modify"));
        modifyButton.addActionListener(
                new java.awt.event.ActionListener() 
                {
                    public void actionPerformed( ActionEvent e) 
                    {
                        m_jbSIPModifyName_actionPerformed( e);
                    }

                }
                );

        keyboardLayoutButton.setText( JPanelRipsSettings.resourceManager.getString(
                "JPanelRipsSettings_Keyboard_Layout"));
        keyboardLayoutButton.setVisible(true);
        keyboardLayoutButton.setEnabled(true);
        keyboardLayoutButton.addActionListener(
                new java.awt.event.ActionListener() 
                {
                    public void actionPerformed( ActionEvent e) 
                    {
                        m_jbSIPModifyLanguage_actionPerformed( e);
                    }
                }
                );

        clearOfflineButton.setText( JPanelRipsSettings.resourceManager.getString(
                "JPanelRipsSettings_Clear_Offline"));
        clearOfflineButton.setEnabled( true);
        clearOfflineButton.addActionListener(
                new java.awt.event.ActionListener() 
                {
                    public void actionPerformed( ActionEvent e) 
                    {
                        clearOfflineRipsAction();
                    }

                }
                );
        this.add( scrollPane, new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                new Insets( 5, 5, 0, 5), 0, 0));	
        
        this.add( modifyButton, new GridBagConstraints( 1, 0, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets( 5, 10, 5, 5), 0, 0));

        // A grid y of -1 is GridBagConstraints.RELATIVE, so this button sits just below the
        // previously added component in column 1; the keyboard button is placed the same way below
        // it.
        this.add( clearOfflineButton, new GridBagConstraints( 1, -1, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets( 5, 10, 5, 5), 0, 0));

        this.add( keyboardLayoutButton, new GridBagConstraints(1, -1, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                new Insets( 5, 10, 5, 5), 0, 0));
        
        scrollPane.getViewport().add(ripTable, null);

    }

    /**
     * Resets the panel for display and restarts background polling. Returns false after logging
     * when the first load fails; for request failures it also records the error code.
     */
    public boolean initialize() 
    {
        // A structure change makes the table rebuild its columns from the model's five names
        // before they are packed.
        this.ripTableModel.fireTableStructureChanged();
        this.sortedTableModel.packAllColumns(2);
        
        boolean showClearOfflineButton = controller.isFeatureSupported( "ClearOfflineRips"); 
        this.clearOfflineButton.setVisible( showClearOfflineButton);

        // The keyboard button shows only on appliances reporting MIB 2.0 or later, where RIP rows
        // are loaded without a layout of their own.
        boolean showKeyboardLayout = controller.getAppliance().hasMinMibVersion( 2, 0);
        this.keyboardLayoutButton.setVisible( showKeyboardLayout);

        // After each initialize, Modify stays hidden and rows cannot be selected.
        this.modifyButton.setVisible( false);
        ripTable.setRowSelectionAllowed( false);
        columnsResized = false;
        
        try
        {            
            // Stops the previous updater so that two threads never poll at the same time.
            if( updaterThread != null) updaterThread.stopThread();

            updaterThread = new ThreadRipTableUpdater();

            try
            {
                // A pending, unapplied layout change is kept rather than replaced by the
                // appliance's value.
                if( !isModified())
                    this.languageValue = getLanguage();

                this.ripTableModel.loadRipTable();
            }
            catch( Exception e)
            {
                // Any load failure becomes ExceptionAsmpRequestFailed so the outer handler records
                // its error code; the updater starts only after a first load succeeds.
                Trace.logError( "JPanelRipsSettings", "initialize", e);
                throw new ExceptionAsmpRequestFailed();
            }

            updaterThread.start();
        }
        catch( ExceptionAsmpRequestFailed e)
        {
            super.errorCode = e.getErrorCode();

            logError( e.getMessage(), e);
            return false;
        }
        catch( Exception e)
        {
            logError( MessageFormat.format( JPanelRipsSettings.resourceManager.getString(
                    "JPanelRipsSettings_Unable_to_initialize_JPRS"),
                    AVWorksBranding.getDsrIqName(true)), e);            
            return false;
        }
        return true;
    }  

    /**
     * Stops the updater only when panelState equals 103, then sets panelState to 104 in every
     * case.
     */
    public void onDestroy()
    {
        logInfo( "onDestroy() was called.");
        
        if( panelState == 103)
        {
            updaterThread.stopThread();
        }

        super.panelState = 104;
    }

    public boolean onSetActive() 
    {
        super.panelState = 101;
        return super.onSetActive();
    }

    public boolean onKillActive() 
    {
        logInfo( "JPanelRipsSettings.onKillActive() was called.");

        // Polling ends whenever the panel loses activation; initialize starts a new updater next
        // time.
        updaterThread.stopThread();

        return false;
    }

    /**
     * Pauses polling while the confirmation dialog is up, so that a reload does not run underneath
     * it; performTask checks the suspended flag on each round.
     */
    private void clearOfflineRipsAction()
    {
        if( updaterThread != null) updaterThread.suspendThread();

        // Arguments for the confirmation pattern's placeholders, taken by position.
        Object o[] = {
            AVWorksBranding.getDsrIqName(false),
            AVWorksBranding.getApplianceName(true),
            AVWorksBranding.getServerName(false), 
            AVWorksBranding.getServerName(false), 
            AVWorksBranding.getDsrIqName(false)
                     };    

        String message = MessageFormat.format(JPanelRipsSettings.resourceManager.getString(
                "JPanelRipsSettings_Clear_Offline_Confirm"),o);

        int i = JOptionPane.showConfirmDialog( controller.getMainFrame(), 
                message,
                JPanelRipsSettings.resourceManager.getString(
                "JPanelRipsSettings_Clear_Offline_Confirm_Title"),
                JOptionPane.YES_NO_OPTION);

        if( i == JOptionPane.YES_OPTION)
        {
            Trace.logInfo( "AVR AMP panel", "User Selected to clear offline rips ");

            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));

            try
            {
                // A single set request writes the value 2 to the delete-offline OID.
                Object oids[] = 
                {
                    "valtarex.ds.dsManagement.dsPort.dsDeleteOffLineRips.0",
                };

                Integer[] values = new Integer[] { new Integer( 2)};
                
                AvrSnmpHelper.set( this.controller.getAsmpConnection(),
                		           oids, 
                		           values);
            }
            catch( ExceptionSnmpRequestFailed ee)
            {
                // SNMP and ASMP failures get the branded failure text plus the exception message;
                // any other exception shows only its own message.
                showClearOfflineRequestError(ee);
            }
            catch( ExceptionAsmpRequestFailed ev)
            {
                showClearOfflineRequestError( ev);            
            }
            catch( Exception ee)
            {
                Message.show( this, ee.getMessage());                            
            }
            finally
            {
                // The cursor is restored whether or not the set succeeded.
                setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR));
            }

            if( AmpControllerAvr.interactiveMode)
            {
                Trace.logInfo( "AVR AMP panel", "User Selected not to clear offline rips "); 
            }
        }
        else
        {
            Trace.logInfo( "AVR AMP panel", "User Selected not to clear offline rips "); 
        }

        // Polling resumes whichever answer the user gave, and the updater is interrupted right
        // after.
        updaterThread.resumeThread();
        updaterThread.interrupt();
    }

    /**
     * Logs the failure, then shows the formatted failure pattern with the exception message
     * appended directly after it.
     */
    private void showClearOfflineRequestError( Exception ev)
    {
        Trace.logError( "AVR AMP panel", ev.getMessage(), ev);

        Object k[] = {
            AVWorksBranding.getDsrIqName(false)
                    };
        
        String msg = MessageFormat.format( JPanelRipsSettings.resourceManager.getString(
                "JPanelRipsSettings_Clear_Offline_Failed"), k);
        String msg2 = msg + ev.getMessage();
        Message.show( this, msg2);                
    }

    /**
     * Reads the keyboard language in one request and returns the first value. On MIB 2.0 or later
     * it reads the port keyboard language (plus the server language in interactiveMode); older
     * appliances read the server language only. Returns null when languageLocked is set, and also
     * when the request throws, because the exception is discarded.
     */
    protected InterfaceValueObject getLanguage()
    {
        InterfaceValueObject[] vo;
        InterfaceValueObject language = null;
        
        try
        {
            ArrayList oids = new ArrayList();
            
            if( controller.getAppliance().hasMinMibVersion( 2, 0))
            {
                oids.add( "valtarex.ds.dsManagement.dsPort.dsRipKeyboardLanguage.0");
                if( AmpControllerAvr.interactiveMode) oids.add( "valtarex.ds.dsManagement.dsServer.dsLanguage.0"); 
            }
            else
                oids.add( "valtarex.ds.dsManagement.dsServer.dsLanguage.0");
            
            vo = AvrSnmpHelper.getValues( this.controller.getAsmpConnection(),
    		           oids.toArray());

            if( !this.languageLocked)
                language = vo[0];
        }
        catch (Exception e) { }
        return language;
    }
    
    /**
     * Writes languageValue back as a single value object, then clears modified, layoutModified and
     * columnsResized. On failure the controller shows the exception with this panel's trace
     * context, and false is returned.
     */
    public boolean applyValues() 
    {
        InterfaceValueObject vo[] = null;

        try
        {
            ArrayList oids = new ArrayList();
            vo = new InterfaceValueObject[1];
            vo[0] = this.languageValue;

            AvrSnmpHelper.setValues( this.controller.getAsmpConnection(),vo);

            super.modified = false;
            layoutModified = false;
            columnsResized = false;
        }
        catch( Exception ev)
        {
            controller.showException( null, getTraceContext(),
                null, ev);
            return false;           
        }
        return true;
    }

    void m_jbSIPModifyName_actionPerformed(ActionEvent e) 
    {
    }

    /**
     * Opens the layout dialog on the current languageValue. languageLocked stays set while the
     * dialog runs, so performTask and getLanguage leave languageValue alone.
     */
    void m_jbSIPModifyLanguage_actionPerformed(ActionEvent e) 
    {
        try
        {
            if( this.keyboardLayoutDialog == null)
                this.keyboardLayoutDialog = new JDialogModifyKeyboardLayout( this);

            languageLocked = true;
            InterfaceValueObject layout = languageValue;
            keyboardLayoutDialog.showLanguage( layout);

            // Only a reported change marks the panel modified and redraws the rows, so column 4
            // shows the chosen language.
            if( this.keyboardLayoutDialog.layoutChanged()) 
            {
                layoutModified = true;
                setIsModified( true);
                this.languageValue = layout;
                languageLocked = false;
                sortedTableModel.fireTableDataChanged();                
            }
            languageLocked = false;
        }
        catch( Exception ex)
        {
            logError( resourceManager.getString(
                    "JPanelRipsSettings_Unable_to_modify"), ex);
        }
    }

    /**
     * Converts the view row through the sorter to a model row before indexing the RIP array; the
     * view row alone would point at a different RIP once the rows are sorted.
     */
    private Rip getSelectedRip()
    {
        int rowIndex = this.ripTable.getSelectedRow();
        int modelRow = this.sortedTableModel.getSortedRowIndexAt( rowIndex);
        return this.ripTableModel.getRip( modelRow);

    }

    public String getTraceContext()
    {
        return this.traceContext;
    }

    /**
     * Packs the columns at most once until columnsResized is reset. On the event thread it packs
     * at once and, outside interactiveMode, stops there; in interactiveMode it also queues a
     * second pack. Off the event thread the pack is only queued with invokeLater, so the table is
     * changed on Swing's thread.
     */
    private void resizeTableColumnWidths()
    {
        final Runnable r = new Runnable()
        {
            public void run()
            {
                JPanelRipsSettings.this.sortedTableModel.packAllColumns(0);
                columnsResized = true;
            }
        };

        if( !this.columnsResized)
        {
            if( SwingUtilities.isEventDispatchThread())
            {
                r.run();
                if( !AmpControllerAvr.interactiveMode) return;
            }

            SwingUtilities.invokeLater( r);
        }
    }

    // Table model that gathers data from ASMP and keeps it in an array.
    private class RipTableModel extends AbstractTableModel
    {
        /**
         * Starts empty, so getRowCount reports 0 before the first load; loadRipTable replaces the
         * whole array.
         */
        private Rip rips[] = new Rip[0];
        /**
         * Five headers in display order; getValueAt's column indices 0 to 4 follow the same order.
         */
        String[] columnNames = {
                resourceManager.getString("JPanelRipsSettings_Status"),
                resourceManager.getString("JPanelRipsSettings_Port"),
                resourceManager.getString("JPanelRipsSettings_ID"),
                resourceManager.getString("JPanelRipsSettings_Type_1"),
                resourceManager.getString("JPanelRipsSettings_Keyboard_Layout")
        };

        public int getColumnCount() 
        {
            return this.columnNames.length;
        }

        public int getRowCount() 
        {
            return this.rips == null ? 0 : this.rips.length;
        }

        public Class getColumnClass( int columnIndex)
        {
            // Column 0 holds the status icon; every other column is declared String, which picks
            // the shared text renderer.
            return columnIndex == 0 ?
                    ImageIcon.class :
                        String.class;
        }

        // Provide name for header names.
        public String getColumnName(int column) 
        {
            return this.columnNames[column];
        }

        // Provide value to display.
        public Object getValueAt(int row, int column) 
        {
            Rip rip = this.rips[row];

            if( column == 0)
            {
                // Offline takes precedence, then upgrading, then online; for example, a RIP whose
                // status is 3 and whose upgrade status is 2 shows the upgrading icon.
                if( !rip.isOnline())
                    return offlineIcon;
                else if( rip.isUpgradeInProgress())
                    return upgradingIcon;
                return onlineIcon;             
            }

            if( column == 1)
            {
                Integer i = rip.getPortNumber();
                // Shows the stored port number plus one; for example, a stored 0 displays as 1.
                return new Integer( i.intValue() + 1); 
            }

            if( column == 2)
            {
                return rip.getRipId();
            }

            // Type
            if( column == 3)
            {                        
                return rip.getType();
            }

            // Keyboard layout
            if( column == 4)
            {
                // A loaded language overrides every row's own layout. MIB 2.0 rows carry none, so
                // without a language their cell is an empty string.
                if( languageValue != null)
                   return(NameValue)languageValue.getValue();
                 
                if( rip.getKeyboardLayout() != null)
                    return rip.getKeyboardLayout();
                
                return new String( "");
            }

            // Any column index above 4 ends in this runtime exception.
            throw new RuntimeException( resourceManager.getString(
                    "JPanelRipsSettings_Req_Failed_internal"));
        }

        public Rip getRip( int row)
        {
            return this.rips[row];
        }


        /**
         * Fetches the RIP table, rebuilds the rows, updates the clear-offline button and resets
         * the modification flags and column widths.
         */
        private void loadRipTable() 
                throws Exception
        {
            InterfaceValueObject[][] vo;
            // Mirrors interactiveMode; the loops below stop after their first pass when it is set.
            boolean stubTest = AmpControllerAvr.interactiveMode;

            List oids = new ArrayList();
            Appliance appliance = controller.getAppliance();

            oids.add( "valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipId");
            oids.add( "valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipType");
            oids.add( "valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipName");
            // The layout column is requested only before MIB 2.0, so on 2.0 appliances every later
            // column index is one lower; the two constructor calls below follow that shift.
            if( !appliance.hasMinMibVersion( 2, 0))
                oids.add( "valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableKeyboardLayout");

            oids.add( "valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableInputPort");
            oids.add( "valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipStatus");
            oids.add( "valtarex.ds.dsManagement.dsPort.dsPortRipTable.dsPortRipTableEntry.dsPortRipTableRipUpgradeStatus");

            vo = null;
            try
            {
                vo = AvrSnmpHelper.getTableValues( controller.getAsmpConnection(), oids.toArray());
                // A null result is turned into an exception so it is handled like a failed
                // request.
                if( vo == null) throw new Exception( "DsSnmpHelper.getTableValues() returns null.");
            }
            catch (Exception e)
            {
                Trace.logError( e.toString(), "", e);
            }
            finally
            {
                // if the first request failed, wait and try once more.
                if( vo == null)
                {
                    try
                    {
                        // Waits 5000 ms before the single retry; an interrupt only ends the wait
                        // early. An exception from the retry propagates to initialize or
                        // performTask.
                        Thread.sleep( 5000);
                    }
                    catch (InterruptedException e1) {}

                    vo = AvrSnmpHelper.getTableValues( controller.getAsmpConnection(), oids.toArray());

                }
            }

            // One Rip per returned table row.
            Rip rips2[] = new Rip[vo.length];

            for( int count = 0; count < vo.length; count++)
            {
                // Example: before MIB 2.0 a row holds id, type, name, layout, port, status and
                // upgrade status at indices 0 to 6; on 2.0 the port is at index 3 and the layout
                // is passed as null.
                Rip rip = null;
                //we only support two types of MIBs version (1.1 and 2.0), so we will check only those
                //two here to build the rip array.
                if( !appliance.hasMinMibVersion( 2, 0))
                    rip = new Rip(
                        vo[count][0].getString(),           //id
                        vo[count][1],         //type
                        vo[count][2],         //name
                        vo[count][3],         //keyboardLayout
                        vo[count][4],         //portNumber
                        vo[count][5],         //rip status
                        vo[count][6]);        //rip upgrade status
                else
                    rip = new Rip(
                        vo[count][0].getString(),           //id
                        vo[count][1],         //type
                        vo[count][2],         //name
                        null,                                       //keyboardLayout
                        vo[count][3],         //portNumber
                        vo[count][4],         //rip status
                        vo[count][5]);        //rip upgrade status
                
                rips2[count] = rip;

                if( stubTest)
                {
                    break;
                }
            }

            // After the new rows are swapped in, allOffline becomes true as soon as any RIP is
            // neither online nor upgrading, and that flag enables the clear-offline button. For
            // example, rows online and offline give true, while rows all online give false.
            synchronized( rips)
            {
                rips = rips2;

                boolean allOffline = false;

                for( int count = 0; count < rips.length; ++count)
                {
                    Rip rip = rips[count];

                    if( !(rip.isOnline() || rip.isUpgradeInProgress()))
                    {
                        allOffline = true;
                        if( !stubTest) break;
                    }

                    if( stubTest) break;
                }

                clearOfflineButton.setEnabled( allOffline);
            }

            // The modification flags are sized to the new row count and cleared.
            rowModified = new boolean[ vo.length];

            for( int count = 0; count < rowModified.length; ++count)
            {
                rowModified[count] = false;
                if( stubTest) break;
            }

            layoutModified = false;

            try 
            {
                // A failure while resizing is only logged, so the load still finishes and notifies
                // the table.
                resizeTableColumnWidths();
            } 
            catch( Exception ex) 
            {
                Trace.logError( ex.toString(), "");
            }
            // Tells the table, through the sorter, that the row data has changed.
            fireTableDataChanged();
        }
    }

    /**
     * Background thread that will update the table with RIP data. 
     *  
     */
    private class ThreadRipTableUpdater extends ThreadContinuous
    {

        /**
         * Checked at the start of each performTask; while it is true, rounds do nothing.
         */
        protected boolean suspended = false;

        ThreadRipTableUpdater()
        {
            // Period value passed to ThreadContinuous.
            super(5000);
        }

        public void suspendThread()
        {
            Trace.logInfo( "AVR AMP panel", 
                "ThreadRipTableUpdater: thread suspended.");

            this.suspended = true;
        }

        public void resumeThread()
        {
            Trace.logInfo( "AVR AMP panel", 
                "ThreadRipTableUpdater: thread resumed.");

            this.suspended = false;
        }

        /**
         * Do the actual load.
         *  
         */
        public void performTask()
        {
            // Each round refreshes the language unless an unapplied change exists or the dialog
            // holds the lock, then reloads the table.
            if( !this.suspended)
            {
                try
                { 
                    try
                    {
                        if( !isModified() && !languageLocked)
                            languageValue = getLanguage();

                        JPanelRipsSettings.this.ripTableModel.loadRipTable();
                    }
                    catch( Exception e)
                    {
                        Trace.logError( e.toString(), "");
                        // Every load failure is converted to ExceptionAsmpRequestFailed, so one
                        // handler builds the user message.
                        throw new ExceptionAsmpRequestFailed();
                    }
                }
                catch( ExceptionAsmpRequestFailed ev)
                {
                    logError( ev.getMessage(), ev);
                    
                    String dsrIQName = AVWorksBranding.getDsrIqName(true); 
                    String msg = JPanelRipsSettings.resourceManager.getString( 
                    "JPanelRipsSettings_Unable_to_update_rip_status");
                    
                    Object o[] =
                    {
                        dsrIQName,
                        ev.getMessage()
                    };

                    String msg2 = ev.getMessage();
                    
                    // When the exception carries no text, the alternative pattern that takes only
                    // the product name replaces the two-argument one.
                    if( (msg2 == null) || msg2.trim().equals( ""))
                    {
                        msg = JPanelRipsSettings.resourceManager.getString( 
                        "JPanelRipsSettings_Unable_to_update_rip_status_1");
                        
                        o = new Object[] { dsrIQName};
                    }

                    String message = MessageFormat.format( msg, o);
                    
                    ExceptionRequestFailed er = new ExceptionRequestFailed( message);
                    controller.showException( null, null, null, er);
                    // The request's error code is kept on the panel after the message is shown.
                    errorCode = ev.getErrorCode();
                }
                catch( Exception e)
                {
                    // Reports with the product-name-only pattern and no exception text.
                    String msg = JPanelRipsSettings.resourceManager.getString( 
                    "JPanelRipsSettings_Unable_to_update_rip_status_1");

                    logError( "Unable to update rip table status.", e);

                    String msg2 = MessageFormat.format( msg, AVWorksBranding.getDsrIqName(true));

                    ExceptionRequestFailed ev = new ExceptionRequestFailed( msg2);
                    controller.showException( null, null, null, ev);
                }
            }
        }
    }

    /**
     * One RIP row holding the raw value objects from the table request; the getters unwrap them
     * and cast them to NameValue or Integer.
     */
    private class Rip
    {
        String ripId;

        InterfaceValueObject type;

        InterfaceValueObject ripName;

        InterfaceValueObject keyboardLayout;

        InterfaceValueObject portNumber;

        InterfaceValueObject ripStatus;

        InterfaceValueObject ripUpgradeStatus;


        Rip(String ripId, InterfaceValueObject type,
                InterfaceValueObject ripName, InterfaceValueObject keyboardLayout, 
                InterfaceValueObject portNumber, InterfaceValueObject ripStatus,
                InterfaceValueObject ripUpgradeStatus)
                throws ExceptionConstructorFailed
        {
            this.ripId = ripId;

            this.type = type;
            this.ripName = ripName;
            this.keyboardLayout = keyboardLayout;
            this.portNumber = portNumber;

            this.ripStatus = ripStatus;
            this.ripUpgradeStatus = ripUpgradeStatus;
        }

        public String getRipId()
        {
            return ripId;
        }

        public void setRipId( String ripId)
        {
            this.ripId = ripId;
        }

        public NameValue getType()
        {
            return (NameValue) this.type.getValue();
        }

        public void setType( NameValue t)
        {
            this.type.setValue( (Object) t);
        }

        public NameValue getKeyboardLayout()
        {
            // a MIB 2.0 RIP has no layout of its own (the appliance's language applies)
            return (this.keyboardLayout == null) ? null : (NameValue) this.keyboardLayout.getValue();
        }

        public void setKeyboardLayout( NameValue l)
        {
            this.keyboardLayout.setValue( (Object) l);
        }

        public Integer getPortNumber()
        {
            return (Integer) this.portNumber.getValue();
        }

        public void setPortNumber( Integer port)
        {
            this.portNumber.setValue( port);
         }          

        public NameValue getRipUpgradeStatus()
        {
            return (NameValue) this.ripUpgradeStatus.getValue();
        }

        public InterfaceValueObject getRipName()
        {
            return this.ripName;
        }

        public void setRipName( InterfaceValueObject rn)
        {
            this.ripName = rn;
        }

        public void setRipUpgradeStatus( NameValue s)
        {
            this.ripUpgradeStatus.setValue( s);
        }

        public NameValue getRipStatus()
        {
            return (NameValue) this.ripStatus.getValue();
        }

        public void setRipStatus( NameValue s)
        {
            this.ripStatus.setValue( s);
        }

        /**
         * Counts as upgrading only when the upgrade status's inner value is the Integer 2.
         */
        public boolean isUpgradeInProgress()
        {
            final int i = ((Integer) getRipUpgradeStatus().getValue()).intValue();
            return i == 2;
        }

        /**
         * Counts as online only when the status's inner value is the Integer 3; any other value is
         * treated as offline by the icon column and by the clear-offline scan.
         */
        public boolean isOnline()
        {
            int ripstatus= ((Integer) getRipStatus().getValue()).intValue();
            return ripstatus == 3;
        }
    }

    /**
     * ImageIcon tagged with one of the RIPPORT constants given at construction.
     */
    private class RipStatusIcon extends ImageIcon
    {
        public static final int RIPPORT_OFFLINE = 3;

        public static final int RIPPORT_ONLINE = 1;

        public static final int RIPPORT_UPGRADING = 2; 

        int status;

        RipStatusIcon( int status, URL imageURL)
        {
            super( imageURL);
            this.status = status;
        }

        // If we don't have icons, we don't want our constructor to fail.
        RipStatusIcon( int status)
        {
            // Builds an imageless icon for when the GIF is not found, so the panel's constructor
            // can still finish.
            super();
            this.status = status;
        }
    }
}
