package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AmpController;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.nmm.common.SnmpValueObject;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.JTableValtarex;
import com.valtarex.lib.gui.components.TableModelColumnSorted;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
* This class provides a UI panel for viewing AVR status.
*/
public class JPanelStatusAvr extends JPanelAmpPanel {
    //-----------------------------------------------------------------------------
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
    //-----------------------------------------------------------------------------
    /**
     * The state of a session where no special condition is true.
     */
    public static final Integer STATE_DEFAULT = new Integer(0);
    /**
     * The state of a session when the "locked" condition is true.
     */
    public static final Integer STATE_LOCKED = new Integer(1);
    /**
     * The state of a session when the "reserved" condition is true.
     */
    public static final Integer STATE_RESERVED = new Integer(2);
    /**
     * The state of a session when the "locked" and "reserved" condition is true.
     */
    public static final Integer STATE_RESERVED_LOCKED = new Integer(3);
    //-----------------------------------------------------------------------------
    /** The type of table to display session data. */
    protected static int tableType = 1;
    /** The default column on which to sort the session table. */
    protected static int defaultSortColumn = 0;
    /** The value of the adminDsSessionControl object that represents the idle state.*/
    private final static Integer IDLE_STATE = new Integer(1);
    /** The value of the adminDsSessionControl object that represents the terminate request state. */
    private final static Integer TERMINATE_REQUEST = new Integer(2);
    
    //-----------------------------------------------------------------------------
    private ListSelectionListener selectionListener = null;

    /** The session table displayed in this panel. */
    JTableValtarex sessionTable = new JTableValtarex(tableType);
    /** The sessions currently displayed in the table. */
    private Session[] sessions;
    /** The table model sorts the data for display in the sessionTable. */
    private TableModelColumnSorted tableModel;
    /** The thread that polls for session data. */
    private ThreadPollData pollThread;
    /** Used to determine if the end user is attempting to terminate a session. */
    private boolean disconnectPending = false;
    /** The list of OIDs used to initialize the session table. */
    private ArrayList sessionOids = new ArrayList();
    /** The list of column names used to initialize the session table. */
    private ArrayList columnNames = new ArrayList();
    //-----------------------------------------------------------------------------
    GridBagLayout layout = new GridBagLayout();
    JLabel activeLabel = new JLabel();
    JScrollPane tableScrollPane = new JScrollPane();
    JButton disconnectButton = new JButton();
    //-----------------------------------------------------------------------------
    /** The icon displayed in the sessionTable for sessions that are in the default state. */
    private SessionStatusIcon defaultStatusIcon;
    /** The icon displayed in the sessionTable for sessions that are in the reserved state. */
    private SessionStatusIcon reservedStatusIcon;
    /** The icon displayed in the sessionTable for sessions that are in the locked state. */
    private SessionStatusIcon lockedStatusIcon;
    /** The icon displayed in the sessionTable for sessions that are in the reserved-locked state. */
    private SessionStatusIcon reservedLockedStatusIcon;

    //-----------------------------------------------------------------------------
    static Class imageIconClass = null;
    static Class stringClass = null;
    //-----------------------------------------------------------------------------
    /**
     *
     * @param amp The AMP controller that handles communication between this panel and the AVR.
     * @throws ExceptionConstructorFailed thrown if the constructor fails.
     */
    public JPanelStatusAvr(AmpController amp) throws ExceptionConstructorFailed
    {
        // The help id passed here belongs to this panel.
        super( amp, "", "AVR Status", "", "IDH_STATUS_TAB_ACTIVE_VIDEO_SESSIONS" );

        URL defaultSessUrl = this.getClass().getResource( "sessDefault.gif" );
        URL reservedSessUrl = this.getClass().getResource( "sessReserved.gif" );
        URL lockedSessUrl = this.getClass().getResource( "sessLocked.gif" );
        URL reservedLockedSessUrl = this.getClass().getResource( "sessReservedLocked.gif" );

        defaultStatusIcon = new SessionStatusIcon( STATE_DEFAULT.intValue(), defaultSessUrl );
        reservedStatusIcon = new SessionStatusIcon( STATE_RESERVED.intValue(), reservedSessUrl  );
        lockedStatusIcon = new SessionStatusIcon( STATE_LOCKED.intValue(), lockedSessUrl );
        reservedLockedStatusIcon = new SessionStatusIcon( STATE_RESERVED_LOCKED.intValue(), reservedLockedSessUrl  );

        try
        {
            initializeTable();
            jbInit();
        }
        catch( Exception ex )
        {
            logError( "Constructor failed with exception: " + ex.getMessage(), ex );
            throw new ExceptionConstructorFailed( ex.getMessage() );
        }
    }

    //-----------------------------------------------------------------------------
    /**
     * Initializes the panel control settings.
     * @throws Exception if an unexpected error occurs.
     */
    void jbInit() throws Exception
    {
        this.setLayout( layout );

        tableScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
        tableScrollPane.setPreferredSize( new Dimension( 300, 300 ) );

        disconnectButton.setText( resourceManager.getString( "JPanelStatusAvr_Disconnect_Session" ) );
        disconnectButton.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed( ActionEvent ae )
            {
                m_jbDisconnect_actionPerformed( ae );
            }
        } );
        
        activeLabel.setText( resourceManager.getString( "JPanelStatusAvr_Currently_active" ) );
        this.getContentPane().add( activeLabel, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, .0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 12, 12, 0, 12 ), 0, 0 ) );
        this.getContentPane().add( tableScrollPane, new GridBagConstraints( GridBagConstraints.RELATIVE, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 12, 0, 12 ), 0, 0 ) );
        tableScrollPane.getViewport().add( sessionTable, null );
        this.getContentPane().add( disconnectButton, new GridBagConstraints( GridBagConstraints.RELATIVE, 2, 1, 1, .0, .0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 12, 0, 12, 12 ), 0, 0 ) );

        // The table starts with an empty array, so the model reports zero rows until the first
        // poll completes.
        sessions = new Session[0];
    }

    //-----------------------------------------------------------------------------
    /**
     * Start the thread that collects data.
     */
    protected boolean initialize()
    {
        // The disconnect button stays disabled until the user selects at least one row.
        disconnectButton.setEnabled( false );

        logInfo( "initialize: Creating and starting data polling thread." );
        pollThread = new ThreadPollData( this );
        pollThread.start();

        return true;
    }

    //-----------------------------------------------------------------------------
    /**
     * Called by the AMP controller when this panel is selected from the tree.
     * @return true if the panel has sucessfully activated.
     */
    public boolean onSetActive()
    {
        // Polling is resumed only when panelState is 103. The thread is interrupted after
        // resumeThread.
        if( panelState == 103 )
        {
            controller.setBusy( true );
            pollThread.resumeThread();
            pollThread.interrupt();
        }
        
        return super.onSetActive();
    }
    
    //-----------------------------------------------------------------------------
    /**
     * Called by the AMP controller when this panel is deselected from the tree.
     * @return true if the panel has successfully deactivated.
     */
    public boolean onKillActive()
    {
        logInfo( "JPanelStatus.onKillActive() was called." );

        // Polling is suspended only when panelState is 103.
        if( panelState == 103 )
        {
            pollThread.suspendThread();
            controller.setBusy( false );
        }
        return false;
    }

    //-----------------------------------------------------------------------------
    /**
     * Called by the AMP controller when this panel is destroyed.
     */
    public void onDestroy()
    {
        logInfo( "JPanelStatus.onDestroy() was called." );
        
        if( panelState == 103 )
        {
            pollThread.stopThread();
        }
        
        // panelState is set to 104 on every call, after the poll thread is stopped.
        panelState = 104;
    }

    //-----------------------------------------------------------------------------
    /**
     * Initialize the data table that displays session information.
     */
    private void initializeTable()
    {
        // Both lists are cleared first so that rebuilding the table never appends duplicate OIDs
        // or column names.
        sessionOids.clear();
        columnNames.clear();

        // Set the OIDs to retrieve during dynamic updates.
        sessionOids.add( "valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableIndex" );
        sessionOids.add( "valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableRipId" );
        sessionOids.add( "valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableSwitchChannel" );
        sessionOids.add( "valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableServerName" );
        sessionOids.add( "valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableUserName" );
        sessionOids.add( "valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableDuration" );
        sessionOids.add( "valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableRemoteIPAddress" );
        sessionOids.add( "valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableControl" );

        // Set the column names.
        columnNames.add( resourceManager.getString( "JPanelStatusAvr_User" ) );
        columnNames.add( resourceManager.getString( "JPanelStatusAvr_Duration" ) );
        columnNames.add( resourceManager.getString( "JPanelStatusAvr_Connected_To" ) );
        columnNames.add( resourceManager.getString( "JPanelStatusAvr_Client_Address" ) );

        // Add fields if the MIB major version is 2 or later.
        if( ((AmpControllerAvr) controller).getAppliance().getMibMajorVersion().intValue() >= 2 )
        {
            sessionOids.add( "valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableStatus" );
            sessionOids.add( "valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTableSessionType" );
            sessionOids.add( "valtarex.ds.dsManagement.dsSession.dsSessionTable.dsSessionTableEntry.dsSessionTablePrimarySessionIndex" );
            if( controller.isFeatureSupported( "VirtualMediaSupport" ) )
            {
                // With virtual media support the columns are Status, User, Duration, Type,
                // Connected To and Client Address. Without it, Type is inserted at position 2,
                // after Duration.
                columnNames.add( 0, resourceManager.getString( "JPanelStatusAvr_Status" ) );
                columnNames.add( 3, resourceManager.getString( "JPanelStatusAvr_Type" ) );
                if( AmpControllerAvr.interactiveMode )
                    columnNames.add( 2, resourceManager.getString( "JPanelStatusAvr_Type" ) );
            }
            else
                columnNames.add( 2, resourceManager.getString( "JPanelStatusAvr_Type" ) );
        }

        // The old listener is removed before a new one is added so repeated initialisation does
        // not stack listeners on the same selection model.
        if( selectionListener != null )
            sessionTable.getSelectionModel().removeListSelectionListener( selectionListener );

        tableModel = createTableModel();
        sessionTable.setModel( tableModel );
        sessionTable.setColumnSelectionAllowed( false );
        sessionTable.setShowGrid( false );
        sessionTable.setIntercellSpacing( new Dimension( 0, 0 ) );
        sessionTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        sessionTable.sortTableData( defaultSortColumn );
        selectionListener = new ListSelectionListener(){
            public void valueChanged( ListSelectionEvent evt )
            {
                boolean isEnabled = ( sessionTable.getSelectedRows().length > 0 );
                if (isEnabled)
                {
                    // Pause polling for 10 seconds while rows are selected.
                    pollThread.suspendThread();
                    disconnectButton.setEnabled( isEnabled );
                    controller.setBusy( false );
                    new Timer().schedule(new TimerTask()
                    {
                        public void run()
                        {
                            if (disconnectButton.isSelected()) disconnectButton.setEnabled( false );
                            pollThread.resumeThread();
                        }
                    }, new Date(System.currentTimeMillis()+10000));
                    if(!AmpControllerAvr.interactiveMode)
                    	return;
                }
                disconnectButton.setEnabled( isEnabled );
                pollThread.resumeThread();
            }
        };
        sessionTable.getSelectionModel().addListSelectionListener (selectionListener);

        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer()
	        {
	            public Component getTableCellRendererComponent(
	                    JTable table, Object value, 
	                    boolean isSelected, boolean hasFocus,
	                    int row, int column)
	            {
	                super.getTableCellRendererComponent( 
	                		table, value, 
	                        isSelected, hasFocus,
	                        row, column);
	        
	                if (value != null)
	                {
	                	if (value instanceof ImageIcon)
	                	{
	                		setIcon((ImageIcon)value);
	                		setText("");
	                		if (AmpControllerAvr.interactiveMode)
	                		{
		                		setIcon(null);
		                		setText(value.toString());
	                		}
	                	}
	                	else
	                	{
	                		setIcon(null);
	                		setText(value.toString());
	                	}
	                }
	        
	                // The cell never draws a focus border, and text is always left aligned.
	                setBorder(noFocusBorder);
	                setHorizontalAlignment(LEFT);
	                return this;
	            }
        	};
        // The same renderer is registered for ImageIcon and String because getColumnClass reports
        // only these two classes. Column 0 is ImageIcon and every other column is String.
        sessionTable.setDefaultRenderer((imageIconClass==null?(imageIconClass=classForName("javax.swing.ImageIcon")):imageIconClass), renderer);
        sessionTable.setDefaultRenderer((stringClass==null?(stringClass=classForName("java.lang.String")):stringClass), renderer);
    }

    //-----------------------------------------------------------------------------
    /**
     * Create a table model to sort and display the session data.
     */
    private TableModelColumnSorted createTableModel()
    {
        return new TableModelColumnSorted(
                new AbstractTableModel()
                {
                    public int getColumnCount()
                    {
                        return columnNames.size();
                    }

                    public int getRowCount()
                    {
                        int rowCount = 0;
                        if( sessions != null )
                            rowCount = sessions.length;

                        return rowCount;
                    }

                    public String getColumnName( int columnIndex )
                    {
                        return (String) columnNames.get( columnIndex );
                    }

                    // Column 0 is always reported as ImageIcon, even in layouts where column 0
                    // holds the user name.
                    public Class getColumnClass( int columnIndex )
                    {
                        Class cls;
                        if (columnIndex == 0)
                        	cls = (imageIconClass==null?(imageIconClass=classForName("javax.swing.ImageIcon")):imageIconClass);
                        else
                        	cls = (stringClass==null?(stringClass=classForName("java.lang.String")):stringClass);
                        return cls;
                    }

                	public Object getValueAt( int rowIndex, int columnIndex )
                    {
                        Object value = null;
                        // A row outside the sessions array raises a RuntimeException rather than
                        // returning null.
                        if( rowIndex > -1 && rowIndex < sessions.length )
                        {
                            Session session = sessions[ rowIndex ];

                            // The column mapping is chosen by the same MIB version and feature
                            // tests that built columnNames in initializeTable.
                            if( ((AmpControllerAvr) controller).getAppliance().getMibMajorVersion().intValue() >= 2 )
                            {
                                if( controller.isFeatureSupported( "VirtualMediaSupport" ) )
                                {
                                	if (columnIndex == 0)  value = session.getStatusIcon();
                                	else if (columnIndex == 1)  value = session.getUser();
                                	else if (columnIndex == 2)  value = session.getDurationString();
                                	else if (columnIndex == 3)  value = session.getDisplayType();
                                	else if (columnIndex == 4)  value = session.getServerName();
                                	else if (columnIndex == 5)  value = session.getClientIpAddress();
                                	else throw new RuntimeException( "Invalid column index (" + columnIndex + ">" + (columnNames.size()-1) + ")" );
                                }else
                                {
                                	if (columnIndex == 0)  value = session.getUser();
                                	else if (columnIndex == 1)  value = session.getDurationString();
                                	else if (columnIndex == 2)  value = session.getDisplayType();
                                	else if (columnIndex == 3)  value = session.getServerName();
                                	else if (columnIndex == 4)  value = session.getClientIpAddress();
                                	else throw new RuntimeException( "Invalid column index (" + columnIndex + ">" + (columnNames.size()-1) + ")" );
                                }
                            }
                            else
                            {
                            	if (columnIndex == 0)  value = session.getUser();
                            	else if (columnIndex == 1)  value = session.getDurationString();
                            	else if (columnIndex == 2)  value = session.getServerName();
                            	else if (columnIndex == 3)  value = session.getClientIpAddress();
                            	else throw new RuntimeException( "Invalid column index (" + columnIndex + ">" + (columnNames.size()-1) + ")" );
                            }
                        }
                        else
                        {
                            throw new RuntimeException( "Invalid row index (" + rowIndex + ">" + (sessions.length-1) + ")" );
                        }

                        return value;
                    }
                },
                sessionTable );
    }

    //-----------------------------------------------------------------------------
    /**
     * Retrieve the latest session status via ASMP and update the session table in the UI.
     */
    private void updateDynamicInfo()
    {
        // Polling is skipped while a disconnect is pending so the table does not change under the
        // confirmation dialog or while terminate requests are being sent. It is also skipped when
        // panelState is not 103 or the panel is not showing.
        if( panelState == 103 && isShowing() && !disconnectPending )
        {
            try
            {
                // Get the table data for the currently connected sessions.
                InterfaceValueObject[][] tableData = AvrSnmpHelper.getTableValues(
                        controller.getAsmpConnection(), sessionOids.toArray() );

                // The column indexes of tableData follow the order of sessionOids: 0 index, 1 RIP
                // id, 2 switch channel, 3 server name, 4 user name, 5 duration, 6 remote IP
                // address and 7 control. Indexes 8 to 10 (status, session type, primary index)
                // exist only when the MIB major version is 2 or later. Reordering sessionOids
                // means changing every index read below.
                Session[] retrievedSessions = new Session[ tableData.length ];
                for( int i=0; i<retrievedSessions.length; i++ )
                {
                    SnmpValueObject sessionIndex = (SnmpValueObject) tableData[i][ 0 ];
                    SnmpValueObject channel = (SnmpValueObject) tableData[i][ 2 ];
                    SnmpValueObject duration = (SnmpValueObject) tableData[i][ 5 ];

                    // Create session objects for each of these.
                    Session session = new Session(
                            sessionIndex.getInteger().intValue(),
                            tableData[i][ 1 ].toString(),
                            channel.getInteger(),
                            tableData[i][ 4 ].toString(),
                            tableData[i][ 6 ].toString(),
                            duration.getInteger(),
                            tableData[i][ 3 ].toString(),
                            tableData[i][ 7 ]
                    );

                    // This must use the same MIB version test as initializeTable. Otherwise
                    // indexes 8 to 10 are read from rows that do not contain them.
                    if( ((AmpControllerAvr) controller).getAppliance().getMibMajorVersion().intValue() >= 2 )
                    {
                        session.setStatus( tableData[i][ 8 ].getInteger() );
                        session.setType( tableData[i][ 9 ].getInteger() );
                        // Column 9 gives both the numeric type and the text shown in the Type
                        // column.
                        session.setDisplayType( tableData[i][ 9 ].toString() );

                        session.setPrimaryIndex( tableData[i][ 10 ].getInteger() );
                    }

                    // Set the server name from the database.  If the server name is not
                    // available, try setting it from the SNMP value.
                    session.setServerName( getConnectedTo( session ) );

                    retrievedSessions[ i ] = session;

                    if(AmpControllerAvr.interactiveMode)
                    	break;
                }

                // The new rows are built on the polling thread, but sessions is replaced and the
                // model notified only on the Swing event thread. The table therefore never reads a
                // half-updated array.
                SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                    	boolean interactiveMode = AmpControllerAvr.interactiveMode;
                        // Store the currently selected session indices.
                        int[] selectedRows = sessionTable.getSelectedRows();
                        // Selection is remembered by session index, not by row. Rows can be added,
                        // removed or resorted between polls.
                        int[] selectedSessions = new int[ selectedRows.length ];
                    	for( int i=0; i<selectedRows.length; i++ )
                    	{
                            int rowIndex = sessionTable.mapIndex(selectedRows[ i ] );
                            if( rowIndex > -1 && rowIndex < sessions.length )
                            {
                                selectedSessions[ i ] = sessions[ rowIndex ].getIndex();
                                if(!interactiveMode)
                                	continue;
                            }
                            
                            logError( "updateDynamicInfo: The selected row (" + rowIndex + ") is out of bounds of "
                                    + "m_sessionTable (length=" + sessions.length + ")." );
                            if(interactiveMode)
                            	break;
                        }

                        // The array must be swapped before fireTableDataChanged so the table reads
                        // the new rows. That call clears the selection, which the loop below
                        // restores.
                        sessions = retrievedSessions;
                        tableModel.fireTableDataChanged();

                        // Reselect all previously selected sessions.
                        for( int i=0; i<sessions.length; i++ )
                        {
                            int j = 0;
                            for( ; j<selectedSessions.length; j++ )
                            {
                                if( selectedSessions[ j ] == sessions[ i ].getIndex() )
                                    sessionTable.addRowSelectionInterval( i, i );
                                if(interactiveMode)
                                	break;
                            }
                            if(interactiveMode)
                            	break;
                        }
                    }
                } );
            }
            catch( ExceptionAsmpRequestFailed eAsmp )
            {
                logError( "updateDynamicInfo: Exception updating dynamic info. " + eAsmp.getMessage() + ", m_nState =" + panelState, eAsmp );

                // The state is checked again because it may have changed while the request was
                // running. A closed or hidden panel shows no message.
                if( panelState == 103 && isShowing() && !disconnectPending )
                {
                    controller.getMainFrame().getHelpButton().setEnabled( false );
                    String str = resourceManager.getString( "JPanelStatusAvr_Unable_to_Read_Status" );
                    Message.show( controller.getMainFrame(), str + " " + eAsmp.getMessage() );
                }
            }
            catch(Exception ex)
            {
                logError("updateDynamicInfo: Exception updating dynamic info. " + ex.getMessage() + ", m_nState =" + panelState, ex );

                if( panelState == 103 && isShowing() && !disconnectPending )
                {
                    Message.show( controller.getMainFrame(), ex.getMessage() );
                }
            }

            // The busy state is cleared after every attempt in this block, whether it succeeded or
            // failed.
            controller.setBusy( false );
        }
    }

    //-----------------------------------------------------------------------------
    /**
     * Called when the end user clicks the disconnect button.  This
     * code first verifies that the user is intentionally disconnecting
     * a session, and then issues the ASMP request to disconnect all
     * sessions that have been selected.
     *
     * @param ae The UI action event (mouse click).
     */
    private void m_jbDisconnect_actionPerformed( ActionEvent ae )
    {
        logInfo( "JPanelStatus: Disconnect button pressed." );

        final int[] selectedRows = sessionTable.getSelectedRows();
        if( selectedRows.length > 0 )
        {
            pollThread.suspendThread();
            // This flag makes updateDynamicInfo return without touching the table until the
            // disconnect finishes or is cancelled. Every exit path below sets it back to false.
            disconnectPending = true;

            logInfo( "m_jbDisconnect_actionPerformed: Asking user to confirmed disconnect for (" + selectedRows.length + ") rows..." );

            if( JOptionPaneFixedSize.showConfirmDialog(
                this,
                resourceManager.getString( "JPanelStatusAvr_Are_you_sure_you_want" ),
                resourceManager.getString( "JPanelStatusAvr_Confirm_Disconnect" ),
                JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
            {
                logInfo( "m_jbDisconnect_actionPerformed: User confirmed disconnect (" + selectedRows.length + ") are selected.  Terminating each one..." );
                controller.setBusy( true );
                disconnectButton.setEnabled( false );
                // Terminate requests are sent from a separate thread so the Swing thread stays
                // free while the ASMP calls run. The busy state is cleared on every path,
                // including exceptions.
                new Thread()
                {
                    public void run()
                    	{
                        boolean interactiveMode = AmpControllerAvr.interactiveMode;
                        try
                        {
                            for( int i=0; i<selectedRows.length; i++ )
                            {
                                // mapIndex converts the view row, which reflects the current sort,
                                // into a row of the underlying model.
                                int rowIndex = sessionTable.mapIndex(selectedRows[ i ] );
                                if( rowIndex > -1 && rowIndex < sessions.length )
                                {
                                    logInfo( "m_jbDisconnect_actionPerformed: Sending terminate request for row=" + rowIndex + ", server=" + sessions[ rowIndex ].getServerName() + "..." );
                                    InterfaceValueObject[] vo = new InterfaceValueObject[1];
                                    vo[0] = sessions[ rowIndex ].getSessionControl();
                                    // The session's control object is sent back with
                                    // TERMINATE_REQUEST as its value. That is the request the
                                    // appliance acts on for this session.
                                    vo[0].setValue((Object)TERMINATE_REQUEST);
                                    AvrSnmpHelper.setValues( controller.getAsmpConnection(),
                                                             vo );
                                    if(!interactiveMode)
                                    	continue;
                                }

                                logError( "m_jbDisconnect_actionPerformed: The row (" + rowIndex + ") selected for "
                                        + "session termination is out of bounds of the m_sessionTable"
                                        + " (length=" + sessions.length + ")." );
                                if(interactiveMode)
                                	break;
                            }

                            controller.setBusy( false );
                            if( panelState == 103  && isShowing() )
                                pollThread.resumeThread();

                            disconnectPending = false;
                        }
                        catch( ExceptionAsmpRequestFailed eAsmp )
                        {
                            logError( "m_jbDisconnect_actionPerformed: Exception attempting to disconnect sessions. " + eAsmp.getMessage() + ", m_nState =" + panelState, eAsmp );

                            if( panelState == 103  && isShowing() )
                            {
                                String str = resourceManager.getString( "JPanelStatusAvr_Unable_to_Disconnect_Sessions" );
                                // Polling stays suspended while the error message is shown. The
                                // state is checked again afterwards because the panel may have
                                // been hidden or destroyed while the message was open.
                                pollThread.suspendThread();
                                Message.show( controller.getMainFrame(), str + " " + eAsmp.getMessage() );

                                if( panelState == 103  && isShowing() )
                                    pollThread.resumeThread();

                                disconnectPending = false;
                            }

                            disconnectPending = false;
                            controller.setBusy( false );
                        }
                        catch(Exception ex)
                        {
                            logError("m_jbDisconnect_actionPerformed: Exception attempting to disconnect sessions. " + ex.getMessage() + ", m_nState =" + panelState, ex );

                            if( panelState == 103  && isShowing() )
                            {
                            	pollThread.suspendThread();
                            	controller.showException( null, "AVR AMP panel", "", ex );

                              if( panelState == 103  && isShowing() )
                                pollThread.resumeThread();

                              disconnectPending = false;
                            }

                          disconnectPending = false;
                          controller.setBusy( false );
                        }
                    }
                }.start();
                if (!AmpControllerAvr.interactiveMode)
                	return;
            }

            // If the user got here, they chose not to disconnect at which
            // point the poll thread should be resumed and disconnectPending
            // should be false.
            if( panelState == 103 && isShowing() )
            {
                pollThread.resumeThread();
                disconnectPending = false;
            }
        }
    }
	
	/**
	 * The control object is chosen by matching the value in view column 2 against each session's
	 * server name. If nothing matches, the control object at the same array row is used.
	 */
	private InterfaceValueObject getSessionControlValue( int row )
	{
		int i = -1;
		Object value = sessionTable.getValueAt( row, 2 );
        for( i = 0; i < sessions.length; i++)
        {
            if( sessions[ i ].getServerName().equals( value ) )
                return sessions[ i ].getSessionControl();
            if(AmpControllerAvr.interactiveMode)
            	break;
        }
        return sessions[ row ].getSessionControl();
	}

    //-----------------------------------------------------------------------------
    /**
     * Gets the name of the server the session is connected to, falling back to
     * the SNMP server name and then to the RIP id and channel.
     */
    private String getConnectedTo( Session session )
    {
        int id = controller.getApplianceInfo().getID();
        String serverName = null;
        try
        {
            serverName = AvrDatabaseHelper.getServerName( id, session.getRipId(), session.getChannel() );
        }
        catch( ExceptionRequestFailed eRequest )
        {
            logError( "getConnectedTo: Call to AvrDatabaseHelper.getServerName( " + id + ", " + session.getRipId() + ", "
                    + session.getChannel() + " ) failed.  " + eRequest.getMessage() );
        }

        // The server name is found through a fallback chain: the database name, then the SNMP
        // server name, then the RIP id and channel. If even the RIP id is empty, the Undefined
        // text is used.
        if( serverName == null || serverName.trim().length() == 0 )
        {
            serverName = session.getServerName();
            if( serverName.trim().length() == 0 )
            {
                if( session.getRipId().trim().length() == 0 )
                {
                    serverName = resourceManager.getString( "JPanelStatusAvr_Undefined" );
                    if( !AmpControllerAvr.interactiveMode )
                        return serverName;
                }
                // The RIP id and channel are joined by an arrow character; for example, RIP id
                // "R1" with channel 4 shows as "R1➡4".
                serverName = session.getRipId() + "\u27a1" + String.valueOf( session.getChannel() );
            }
        }
        return serverName;
    }

    //-----------------------------------------------------------------------------
    /**
     * A SessionStatusIcon extends an ImageIcon and adds an int state associated with the icon.
     */
    class SessionStatusIcon extends ImageIcon implements Comparable
    {
        private int state;

        /**
         * @param state the state of the session that corresponds to this icon.
         * @param location the image for this icon.
         */
        SessionStatusIcon( int state, URL location )
        {
            super( location );
            this.state = state;
        }


        /**
         * Gets the state associated with this icon.
         * @return the state associated with this icon.
         */
        public int getState()
        {
            return state;
        }

        /** The session table sorts its status column by the state. */
        public int compareTo( Object o )
        {
            return state - ((SessionStatusIcon)o).state;
        }
    }

    //-----------------------------------------------------------------------------
    /**
    * This class is a simple wrapper for each session row in the m_sessionTable.
    */
    class Session
    {
        /** The host server unique id */
        private int index;

        /** A string representation of the port */
        private String ripId;

        /** The port on the appliance the session is connected to */
        private int channel;

        /** The user that attached to the appliance*/
        private String user;

        /** The clients ip address */
        private String clientIpAddress;

        /** The number of seconds since the session was created */
        private int currentDuration;

        /**
         * The server name or switch port that the user is currently
         * attached to
         */
        private String serverName;

        /** The adminDsSessionControl value. */
        private InterfaceValueObject sessionControl;

        /** The session status. */
        private Integer status = new Integer( 0 );

        /** The type of session.  This is the value of the adminDsSessionType object. */
        private Integer type = new Integer( -1 );

        /** The type of session displayed to the user. */
        private String displayType;

        /** The index of the primary session, if this is a secondary session. */
        private Integer primaryIndex = null;

        /**
         * Constructor configures a newly created object.
         *
         * @param index the host server unique id
         * @param ripId the remote icon platform id of the session
         *               (aka port).
         * @param channel the channel that the session is attached
         *               to.
         * @param user the name of the local switch user
         * @param clientIpAddress the ip address of the client.
         * @param currentDuration the number of seconds that this session has been open
         * @param serverName the name of the server from the local
         *               switch user database.  This value may be null if not
         *               requested or if not in the local switch database
         * @param sessionControl The value of the adminDsSessionControl object for this session.
         */
        Session( int index,
                 String ripId,
                 int channel,
                 String user,
                 String clientIpAddress,
                 int currentDuration,
                 String serverName,
                 InterfaceValueObject sessionControl )
        {
            this.index = index;
            // displayType starts as the localized unknown-type text until setDisplayType is
            // called, which happens only for MIB major version 2 or later.
            this.displayType = resourceManager.getString( "JPanelStatusAvr_Unknown_Session_Type" );
            this.ripId = ripId;
            this.channel = channel;
            this.user = user;
            this.clientIpAddress = clientIpAddress;
            this.currentDuration = currentDuration;
            this.serverName = serverName;
            this.sessionControl = sessionControl;
        }


        /**
         * Get the index.
         * @return int the index associated with the session.
         */
        public int getIndex()
        {
            return index;
        }


        /**
         * Sets the 0-based server associated with this table entry.
         * @param channel int The 0-based server associated with this table
         *            entry.
         */
        public void setChannel( int channel )
        {
            this.channel = channel;
        }


        /**
         * Gets the channel associated with this table entry.
         * @return int the port associated with this table entry.
         */
        public int getChannel()
        {
            return channel;
        }


        /**
         * Sets the status associated with the session.
         * @param status int The status associated with the session.
         */
        public void setStatus( Integer status )
        {
            this.status = status;
        }


        /**
         * Gets the ID of the remote ICP.
         * @return String
         */
        public String getRipId()
        {
            return ripId;
        }


        /**
         * Get the user
         * @return String the user connected to this session.
         */
        public String getUser()
        {
            return user;
        }


        /**
         * Gets the remote IP address of the client connection.
         *
         * @return a String that represents the remote IP address
         *         of the client.
         */
        public String getClientIpAddress()
        {
            return clientIpAddress;
        }


        /**
         * Gets the numeric value representing the number of seconds
         * since this session was established.
         * @return int the number of seconds since the session was established.
         */
        public int getCurrentDuration()
        {
            return currentDuration;
        }


        /**
         * Gets the duration (as a String) of this session in hours:minutes:seconds format.
         * @return String the duration of this session in hours:minutes:seconds format.
         */
        public String getDurationString()
        {
            // The duration is shown as hours:minutes:seconds. Hours are not padded; minutes and
            // seconds are padded to two digits. For example, 3725 seconds gives "1:02:05" and 45
            // seconds gives "0:00:45".
            StringBuffer sb = new StringBuffer();
            sb.append( currentDuration / 3600 );
            sb.append( ":" );

            String text = String.valueOf( ( currentDuration % 3600 ) / 60 );
            if( text.length() == 1 )
            {
                text = "0" + text;
            }
            sb.append( text );
            sb.append( ":" );

            text = String.valueOf( ( ( currentDuration % 3600 ) % 60 ) );
            if( text.length() == 1 )
            {
                text = "0" + text;
            }
            sb.append( text );

            return sb.toString();
        }

        /**
         * Gets the display type of this session.
         * @return String the display type of this session.
         */
        public String getDisplayType()
        {
            return displayType;
        }

        /**
         * Sets the display type of this session.
         * @param displayType String the display type of this session.
         */
        public void setDisplayType( String displayType )
        {
            this.displayType = displayType;
        }


        /**
         * Gets the server name that the user is currently associated with.
         * @return the server name that the user is currently associated with.
         */
        public String getServerName()
        {
            return serverName;
        }


        /**
         * Sets the server name that the user is currently associated with.
         * @param serverName the server name that the user is currently
         * associated with or null if not known.
         */
        public void setServerName( String serverName )
        {
            this.serverName = serverName;
        }


        /**
         * Gets the value of the adminDsSessionControl object.
         * @return the value of the adminDsSessionControl object.
         */
        public InterfaceValueObject getSessionControl()
        {
            return sessionControl;
        }


        /**
         * Sets the value of the adminDsSessionControl object.
         * @param sessionControl the value of the adminDsSessionControl object.
         */
        public void setSessionControl( InterfaceValueObject sessionControl )
        {
            this.sessionControl = sessionControl;
        }


        /**
         * Returns the icon for this session based on its status code.
         *
         * @return the icon for this session.
         */
        public ImageIcon getStatusIcon()
        {
            ImageIcon icon = null;

            // An icon other than the default is chosen only when the observable bit is set.
            // Reserved and locked are tested together first, so a session with both bits gets the
            // combined icon.
            MaskValue maskValue = new MaskValue( status.intValue() );
            if( maskValue.isMaskSet( AvrConstants.SESS_OBSERVABLE ) )
            {
                if( maskValue.isMaskSet( AvrConstants.SESS_RESERVED )
                    && maskValue.isMaskSet( AvrConstants.SESS_LOCKED ) )
                {
                    icon = reservedLockedStatusIcon;
                }
                else if( maskValue.isMaskSet( AvrConstants.SESS_RESERVED ) )
                {
                    icon = reservedStatusIcon;
                }
                else if( maskValue.isMaskSet( AvrConstants.SESS_LOCKED ) )
                {
                    icon = lockedStatusIcon;
                }
                else
                {
                    // Observable sessions with neither the reserved nor the locked bit get the
                    // default icon.
                    icon = defaultStatusIcon;
                }
            }
            else
            {
                icon = defaultStatusIcon;
            }

            return icon;
        }


        /**
         * Gets the type of session.
         *
         * @return the type of session.
         */
        public Integer getType()
        {
            return type;
        }


        /**
         * Sets the type of session.
         *
         * @param newType the type of session.
         */
        public void setType( Integer newType )
        {
            type = newType;
        }


        /**
         * Gets the index of the primary session or null if it is not known.
         *
         * @return the index of the primary session or null if it is not known.
         */
        public Integer getPrimaryIndex()
        {
          return primaryIndex;
        }


        /**
         * Sets the index of the primary session if this is a secondary session.
         *
         * @param newIndex the index of the primary session if this is a secondary session.
         */
        public void setPrimaryIndex( Integer newIndex )
        {
          primaryIndex = newIndex;
        }

    }

    //-----------------------------------------------------------------------------
    /**
     * Inner class thread used to continuously update the
     * session status of the panel.
     */
    class ThreadPollData extends ThreadContinuous
    {
        /**
         * When suspended, the thread keeps running but performTask does nothing. Resuming takes
         * effect on the next cycle.
         */
        private boolean suspended = false;
        private final JPanelStatusAvr panel;

        ThreadPollData( JPanelStatusAvr panel )
        {
            // The value 5000 is passed to ThreadContinuous as its polling interval.
            super( 5000 );
            this.panel = panel;
        }

        protected void performTask()
        {
            if( !suspended )
                panel.updateDynamicInfo();
        }

        public void suspendThread()
        {
            panel.logInfo( "ThreadPollData: thread suspended." );
            suspended = true;
        }

        public void resumeThread()
        {
            panel.logInfo( "ThreadPollData: thread resumed." );
            suspended = false;
        }
    }
    
    /**
     * A missing class is turned into a NoClassDefFoundError, with the ClassNotFoundException as
     * its cause, so callers need no checked exception handling.
     */
    static Class classForName(String className)
    {
    	Class cls=null;
    	try
    	{
    		cls = Class.forName(className);
    	}
    	catch(ClassNotFoundException ex)
    	{
    		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    	}
    	return cls;
    }
}
