/*
 * Builds a Swing window for connecting local drives or image files to an appliance session and for
 * showing transfer details. It has a floppy-style client table, a CD/DVD table, a details table
 * and a column of buttons. The constructor lays out the components in jbInit and installs the
 * models, renderers and fixed column widths. init must run next: it attaches the session,
 * registers this window for disk-mapping and local-drive callbacks, and starts a background update
 * thread. Callbacks and browse actions rebuild the table models and call updateControls, which
 * derives button texts and enablement from the row each model reports as mapped. Both connect
 * buttons go through connectAction, which either unmaps the mapped row after confirmation or maps
 * the selected row.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The fields this class assigns or reads without declaring them (sessionParameters, localDrives,
 * name, session, resources) come from abstractJFrameVM.
 */
public class JFrameVM_Simple extends abstractJFrameVM {

    /**
     * Read once when the class loads, defaulting to false. Being static final, every window in the
     * process sees the same value. It controls the read-only box, the reserve box, the locked icon
     * and the WriteBytes details column.
     */
    private static final boolean showExtendedGuiItems = OptionsFile.getBoolean("ShowExtendedGuiItems", false);

    /** The details show written bytes too (the WriteBytes column) only with the extended items. */
    static boolean dualStats() {
        return showExtendedGuiItems;
    }

    /**
     * The main panel is laid out in two grid columns: labels and scroll panes on the left, action
     * controls on the right.
     */
    JPanel      mainPanel        = new JPanel ();
    GridBagLayout mapLayout      = new GridBagLayout ();
    JLabel      mapLabel         = new JLabel ();
    JScrollPane detailsScrollPane = new JScrollPane ();
    JTable      detailsTable     = new JTable();

    GridBagLayout gmsLayout      = new GridBagLayout ();
    JLabel      gmsLabel         = new JLabel ();
    JLabel      lockedLabel      = new JLabel ();
    JScrollPane gmsScrollPane    = new JScrollPane ();
    JTable      clientTable      = new JTable();

    GridBagLayout dvdLayout      = new GridBagLayout ();
    JButton     gmsBrowseButton  = new JButton ();
    JLabel      dvdLabel         = new JLabel ();
    JScrollPane dvdScrollPane    = new JScrollPane ();
    JTable      dvdTable         = new JTable();

    GridBagLayout mapLayoutUnused= new GridBagLayout ();
    JButton     dvdBrowseButton  = new JButton () ;
    JPanel      floppyPanel      = new JPanel();

    JPanel      buttonPanel      = new JPanel();
    JButton     connectFloppyButton
                                 = new JButton ();
    JCheckBox readOnlyCheckBox   = new JCheckBox();

    JButton     connectButton    = new JButton ();
    JCheckBox   reserveCheckBox  = new JCheckBox();
    JButton     usbResetButton   = new JButton () ;
    JButton     exitButton       = new JButton () ;
    JButton     helpButton       = new JButton();


    GridBagLayout frameLayout    = new GridBagLayout ();

    /**
     * Starts null, which makes JFileChooser open in the user's default directory. It is set to the
     * parent of each accepted .img file, so the next floppy browse starts there.
     */
    protected File         floppyDirectory;

    /**
     * Same role as floppyDirectory, but for accepted .iso files in the CD/DVD browse.
     */
    protected File         isoDirectory;


///////////////////////////////////////////////////////////////////////////

    ActionListener actionListener =
            new ActionListener () {
        // Added to both connect buttons in jbInit; buttonAction tells the two apart by event
        // source.
        public void actionPerformed (ActionEvent e) {
            buttonAction (e);
        }
    };

///////////////////////////////////////////////////////////////////////////

    public JFrameVM_Simple (SessionParameters parm, LocalDrives localMap, boolean lockedStateKnown, String title) {
        // session is not set here, only in init, and closeWindow and connectAction dereference it.
        // So init must be called before the window is used.
        sessionParameters  = parm;
        localDrives        = localMap;
        this.name = title;
        setIconImage (Icons.getImageIcon (4).getImage());

        try {
            // jbInit creates the layout first. The column setup below needs each table's model to
            // be installed with auto-create on, because JTable.getColumn looks columns up by
            // identifier and throws IllegalArgumentException when none matches.
            jbInit();

            // setup stuff on the details table
            detailsTable.setDragEnabled (false);
            // No model is set yet. With auto-create left on, the setModel call further down builds
            // the Target, MappedTo and ReadBytes columns from the details model.
            detailsTable.setAutoCreateColumnsFromModel (true);
            detailsTable.setShowHorizontalLines (false);
            detailsTable.setShowVerticalLines (false);
            detailsTable.setBackground (Color.white);
            detailsTable.setOpaque (true);
            detailsTable.setRowHeight (20);
            detailsTable.setBackground (Color.white);
            // The details rows are display-only, so selection is switched off.
            detailsTable.setRowSelectionAllowed (false);
            detailsTable.getTableHeader().setReorderingAllowed (false);
            detailsScrollPane.getViewport().setBackground (Color.white);

            // One header renderer, one cell renderer and one editor are shared by the client and
            // DVD tables, so any state they keep is common to both.
            TableHeaderRendererClient clientTableHeaderRenderer = new TableHeaderRendererClient ();
            TableCellRendererClient   clientTableCellRenderer   = new TableCellRendererClient ();
            TableCellEditDevice       clientTableCellEditor     = new TableCellEditDevice ();
            // refresh and the floppy browse action pass a drive name or image path as the second
            // argument; the empty string is the start-up case.
            JFrameVM_Simple$TableModelClient          clientTableModel          = new JFrameVM_Simple$TableModelClient (this, "");

            clientTable.setAutoCreateColumnsFromModel (true);
            clientTable.setModel (clientTableModel);
            clientTable.setDragEnabled (false);
            clientTable.setShowHorizontalLines (true);
            clientTable.setShowVerticalLines (false);
            clientTable.setBackground (Color.white);
            clientTable.setOpaque (true);
            clientTable.setRowHeight (25);
            clientTable.setSelectionBackground (Color.blue);
            clientTable.setBackground (Color.white);

            clientTable.getTableHeader().setReorderingAllowed (false);
            // These identifiers must match the column names the client model reports. If one does
            // not match, getColumn throws, and the catch at the end of the constructor skips every
            // step after it.
            clientTable.getColumn ("Mapped").setHeaderRenderer (clientTableHeaderRenderer);
            clientTable.getColumn ("Mapped").setCellRenderer (clientTableCellRenderer);
            clientTable.getColumn ("Mapped").setCellEditor (clientTableCellEditor);
            // Equal minimum and maximum widths pin the Mapped column at 130 pixels and the Drive
            // column at 260. Browse has no bounds, so it takes the remaining width.
            clientTable.getColumn ("Mapped").setMinWidth (130);
            clientTable.getColumn ("Mapped").setMaxWidth (130);
            clientTable.getColumn ("Drive").setHeaderRenderer (clientTableHeaderRenderer);
            clientTable.getColumn ("Drive").setCellRenderer (clientTableCellRenderer);
            clientTable.getColumn ("Drive").setMinWidth (260);
            clientTable.getColumn ("Drive").setMaxWidth (260);
            clientTable.getColumn ("Browse").setHeaderRenderer (clientTableHeaderRenderer);
            clientTable.getColumn ("Browse").setCellRenderer (clientTableCellRenderer);
            clientTable.getColumn ("Browse").setCellEditor (clientTableCellEditor);

            gmsScrollPane.getViewport().setBackground (Color.white);
            clientTable.setVisible (true);

            // setup the gms browse button
            gmsBrowseButton.setText (resources.getString ("JFrameVM_Simple_Browse"));
            // Opens the .img chooser; see addFloppyImageBrowseAction.
            gmsBrowseButton.addActionListener (new java.awt.event.ActionListener () {
                public void actionPerformed (ActionEvent e) {
                    addFloppyImageBrowseAction(e);
                }
            });

            // setup stuff on the cd table
            JFrameVM_Simple$TableModelDevice    tableModel              = new JFrameVM_Simple$TableModelDevice (this, "");
            dvdTable.setAutoCreateColumnsFromModel (true);
            dvdTable.setModel (tableModel);
            dvdTable.setDragEnabled (false);
            dvdTable.setShowHorizontalLines (true);
            dvdTable.setShowVerticalLines (false);
            dvdTable.setBackground (Color.white);
            dvdTable.setOpaque (true);
            dvdTable.setRowHeight (25);
            dvdTable.setSelectionBackground (Color.blue);
            dvdTable.setBackground (Color.white);
            // Reuses the client table's renderer and editor instances, with the same fixed widths.
            dvdTable.getColumn ("Mapped").setHeaderRenderer (clientTableHeaderRenderer);
            dvdTable.getColumn ("Mapped").setCellRenderer (clientTableCellRenderer);
            dvdTable.getColumn ("Mapped").setCellEditor (clientTableCellEditor);
            dvdTable.getColumn ("Mapped").setMinWidth (130);
            dvdTable.getColumn ("Mapped").setMaxWidth (130);
            dvdTable.getColumn ("Drive").setHeaderRenderer (clientTableHeaderRenderer);
            dvdTable.getColumn ("Drive").setCellRenderer (clientTableCellRenderer);
            dvdTable.getColumn ("Drive").setMinWidth (260);
            dvdTable.getColumn ("Drive").setMaxWidth (260);
            dvdTable.getColumn ("Browse").setHeaderRenderer (clientTableHeaderRenderer);
            dvdTable.getColumn ("Browse").setCellRenderer (clientTableCellRenderer);
            dvdTable.getColumn ("Browse").setCellEditor (clientTableCellEditor);
            dvdTable.getTableHeader().setReorderingAllowed (false);

            dvdScrollPane.getViewport().setBackground (Color.white);
            dvdTable.setVisible (true);
            dvdBrowseButton.setText (resources.getString ("JFrameVM_Simple_Browse"));
            // Opens the .iso chooser; see actionPerformedAddImageISO.
            dvdBrowseButton.addActionListener (new java.awt.event.ActionListener () {
               public void actionPerformed (ActionEvent e) {
                   actionPerformedAddImageISO(e);
               }
           });
            //////
            TableCellRendererDetails   detailsTableCellRenderer   = new TableCellRendererDetails ();
            TableHeaderRendererDetails detailsTableHeaderRenderer = new TableHeaderRendererDetails ();
            JFrameVM_Simple$TableModelDetails          detailsTableModel          = new JFrameVM_Simple$TableModelDetails (this);

            // The details columns are created here, because auto-create was enabled above. The
            // model itself is only initialised later, in init.
            detailsTable.setModel (detailsTableModel);
            detailsTable.getColumn ("Target").setHeaderRenderer (detailsTableHeaderRenderer);
            detailsTable.getColumn ("Target").setCellRenderer (detailsTableCellRenderer);
            detailsTable.getColumn ("Target").setMinWidth (130);
            detailsTable.getColumn ("Target").setMaxWidth (130);
            detailsTable.getColumn ("MappedTo").setHeaderRenderer (detailsTableHeaderRenderer);
            detailsTable.getColumn ("MappedTo").setCellRenderer (detailsTableCellRenderer);
            detailsTable.getColumn ("MappedTo").setMinWidth (200);
            // MappedTo may stretch between 200 and 260 pixels; Target is pinned at 130.
            detailsTable.getColumn ("MappedTo").setMaxWidth (260);
            detailsTable.getColumn ("ReadBytes").setHeaderRenderer (detailsTableHeaderRenderer);
            detailsTable.getColumn ("ReadBytes").setCellRenderer (detailsTableCellRenderer);
            detailsTable.getColumn ("ReadBytes").setMinWidth (80);
            detailsTable.getColumn ("ReadBytes").setMaxWidth (120);

            // The lookup is guarded by the same flag dualStats returns, and dualStats decides
            // whether the details include WriteBytes. An unguarded getColumn would throw when that
            // column is absent.
            if (showExtendedGuiItems) {
                detailsTable.getColumn("WriteBytes").setHeaderRenderer(detailsTableHeaderRenderer);
                detailsTable.getColumn("WriteBytes").setCellRenderer(detailsTableCellRenderer);
                detailsTable.getColumn("WriteBytes").setMinWidth(80);
                detailsTable.getColumn("WriteBytes").setMaxWidth(120);
            }

            detailsTable.setVisible(true);

            // Shown only when the extended items are on and the caller says the lock state is
            // known. Later calls to setLockState replace this with the actual locked value.
            lockedLabel.setVisible (showExtendedGuiItems && lockedStateKnown);
            // Overrides the hidden state set in jbInit. The option defaults to true, so the reset
            // button shows unless the option turns it off.
            usbResetButton.setVisible (OptionsFile.getBoolean ("ShowUsbReset", true));
            ///////
            pack();
            // The title-bar close is routed through closeWindow, which can be declined. With
            // JFrame's default hide-on-close, the window would vanish even when the user answers
            // No.
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            this.addWindowListener (new WindowAdapter(){
                public void windowClosing (WindowEvent e) {
                    closeWindow();   
                }
            }); 
            
        } catch (Exception e) {
            // The failure is only printed to stderr. The frame still exists, but may lack the
            // configuration after the failing step.
            e.printStackTrace();
        } //try
    }

    //////////////////////////////////

    public boolean closeWindow(){
        // Returns true only on a Yes answer. Answering No or dismissing the dialog (CLOSED_OPTION)
        // leaves the session and window untouched.
        Trace.logInfo("VirtualMedia", "JFrameVM_Simple.closeWindow");
        int confirm;
        boolean success=false;
        
        // With mapped drives, the prompt is the formatted count message, a blank line, then the
        // general close message. For example, 2 mapped drives fill {0} with "2".
        int mappedDrives = localDrives.getNumberOfMappedDrives();
        if (mappedDrives > 0) {
            // Passing a String stops MessageFormat from applying locale number formatting, such as
            // grouping separators for 1000.
            Object [] arg = { String.valueOf (mappedDrives)};
            confirm =JOptionPane.showConfirmDialog(JFrameVM_Simple.this, 
                                                   MessageFormat.format (resources.getString ("JFrameVM_Simple_CloseMessageMap"), arg) + "\n\n" + resources.getString("JFrameVM_Simple_CloseMessage"),
                                                   resources.getString ("JFrameVM_Simple_CloseTitle"),
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE);
            // When JFrameVirtualMedia.H is true, a second dialog with only the general message is
            // shown, and its answer replaces the first.
            if (JFrameVirtualMedia.H)
               confirm = JOptionPane.showConfirmDialog(JFrameVM_Simple.this, resources.getString("JFrameVM_Simple_CloseMessage"), resources.getString("JFrameVM_Simple_CloseTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
        else  
            confirm = JOptionPane.showConfirmDialog(JFrameVM_Simple.this, resources.getString("JFrameVM_Simple_CloseMessage"), resources.getString("JFrameVM_Simple_CloseTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (confirm == JOptionPane.YES_OPTION) {

            // The session is terminated before the frame is hidden and disposed.
            session.terminate();
            setVisible (false);
            dispose();
            success=true;
        }
        return success;
    
    }
    ///////////////////////////////////////////////////////////////////////////
    public void refresh () {
        // preserve/restore client selection across refreshes
        int mappedDrive;
        String selectedDriveName;

        // refresh the client table
        JFrameVM_Simple$TableModelClient tableModelClient = (JFrameVM_Simple$TableModelClient)clientTable.getModel();
        // The selected name is captured before the model is replaced and passed to the new model,
        // so a rebuild after drives change can keep the same drive selected.
        selectedDriveName = tableModelClient.getSelectedName(0);
        mappedDrive = tableModelClient.getMappedDrive ();
        // Turning auto-create off makes setModel keep the existing TableColumn objects, with their
        // renderers, editor and fixed widths. If it were on, setModel would rebuild the columns
        // with defaults.
        clientTable.setAutoCreateColumnsFromModel (false);
        JFrameVM_Simple$TableModelClient clientTableModel = new JFrameVM_Simple$TableModelClient (this, selectedDriveName);     
        clientTable.setModel (clientTableModel);
                   
        // refresh the dvd table
        JFrameVM_Simple$TableModelDevice tableModelDevice = (JFrameVM_Simple$TableModelDevice)dvdTable.getModel();                
        // Same capture-and-rebuild pattern for the CD/DVD table.
        selectedDriveName = tableModelDevice.getSelectedName(0);
        mappedDrive = tableModelDevice.getMappedDrive();
        dvdTable.setAutoCreateColumnsFromModel(false);
        JFrameVM_Simple$TableModelDevice tableModel = new JFrameVM_Simple$TableModelDevice(this, selectedDriveName);
        dvdTable.setModel(tableModel);        

        // update the control panel
        updateControls();
    }

    ///////////////////////////////////////////////////////////////////////////

    public void init (ApplianceSession session) {

        // The session gets this frame as its parent, and this frame as its listener for disk
        // mappings and for local-drive add, remove and change events.
        this.session = session;
        this.session.setParent(this);
        this.session.registerDiskMappingListener(this);
        this.session.registerLocalDriveChangeListener(this);

        // set the window title
        if (OptionsFile.getBoolean("UsePassedTitle", false)) {
            // With UsePassedTitle on, the title comes from the session parameters, unless
            // JFrameVirtualMedia.H replaces it with the server name plus the session suffix. With
            // the option off, the server-name form is always used.
            setTitle(sessionParameters.name);

            if (JFrameVirtualMedia.H) setTitle(this.session.getPath().getServerName() + resources.getString("JFrameVM_Simple_VIRTUAL_MEDIA_SESSION"));
            
        } else
            setTitle(this.session.getPath().getServerName() + resources.getString("JFrameVM_Simple_VIRTUAL_MEDIA_SESSION"));

        // Registration happens only when a viewer exists. It uses the title just set, so it must
        // come after the setTitle calls.
        if (this.session.getIFaceViewer() != null)
           this.session.getIFaceViewer().registerWindow(this, getTitle(), 9);


        ((JFrameVM_Simple$TableModelDetails)detailsTable.getModel()).init();
        // Packs again now that the details model has been initialised, since that can change the
        // content size.
        pack();
        // start the background update thread
        new JFrameVM_Simple$ThreadUpdate (this, null).start();

        this.session.registerDiskMappingListener(this);
    }

    /**
     * A negative index means no details row, so only the controls are refreshed. Otherwise that
     * details row is updated first. This runs on the caller's thread, unlike the local-drive
     * listeners, which post to the event thread.
     */
    public void listenerDiskMapping (int index, boolean isMapped) {
        if (index >= 0) {
            ((JFrameVM_Simple$TableModelDetails)detailsTable.getModel()).setRow(index, isMapped);
        }
        updateControls ();
    }

    ///////////////////////////////////////////////////////////////////////////

    void updateControls () {
        // Every state here is derived from getMappedDrive, where a negative value means nothing is
        // mapped. For example, -1 enables the table and Browse and shows the Connect text, while 2
        // disables both and shows the Disconnect text.
        int mapped;
        int index;
        LocalDrive localMap;

        // update client panel
        JFrameVM_Simple$TableModelClient tableModelClient = (JFrameVM_Simple$TableModelClient)clientTable.getModel ();
        mapped = tableModelClient.getMappedDrive ();
        tableModelClient.setEnabled (mapped < 0);
        connectFloppyButton.setText (resources.getString (mapped < 0 ? "JFrameVM_Simple_Connect_Floppy" : "JFrameVM_Simple_Disconnect_Floppy"));

        gmsBrowseButton.setEnabled (mapped < 0);

        // getSelected(false) gives a row index into localDrives, or a negative value when nothing
        // is selected.
        index = tableModelClient.getSelected (false);
        if (index >= 0) {
            localMap = localDrives.getLocalDriveByIndex(index);
            if (mapped < 0) {
                // Only while nothing is mapped does the box mirror the drive's read-only or
                // image-file state. While a drive is mapped, the box keeps the choice made when
                // connecting.
                readOnlyCheckBox.setSelected (localMap.isReadOnly() || localMap.isImgOrIsoFile());
            }

            // The box is editable only for an unmapped, writable drive that is not an image file.
            // For an .img row with nothing mapped, the box ends up selected and disabled.
            readOnlyCheckBox.setEnabled (!localMap.isMapped() && !localMap.isReadOnly() && !localMap.isImgOrIsoFile());
            
            // When JFrameVirtualMedia.H is true, both settings above are overridden: the box is
            // unticked and disabled.
            if (JFrameVirtualMedia.H) {
                readOnlyCheckBox.setSelected(false);
                readOnlyCheckBox.setEnabled(false);
            }
        } else {
            // nothing selected
            readOnlyCheckBox.setSelected(false);
            readOnlyCheckBox.setEnabled(false);
        }

        // update cd panel
        JFrameVM_Simple$TableModelDevice tableModelDevice = (JFrameVM_Simple$TableModelDevice)dvdTable.getModel ();
        // The CD/DVD panel has no read-only box; connectAction always maps these drives with
        // readOnly false.
        mapped = tableModelDevice.getMappedDrive ();
        tableModelDevice.setEnabled (mapped < 0);

        connectButton.setText (resources.getString (mapped < 0 ? "JFrameVM_Simple_Connect" : "JFrameVM_Simple_Disconnect"));

        dvdBrowseButton.setEnabled (mapped < 0);

        pack(); // the button text may have changed, so resize the frame
    }

    ///////////////////////////////////////////////////////////////////////////

    public void setReadOnly (int index) {
        // get the current selection on the server
        JFrameVM_Simple$TableModelClient tableModelClient = (JFrameVM_Simple$TableModelClient)clientTable.getModel ();
        // The decision uses the client model alone. Only when the mapped row is also the selected
        // row (for example, mapped 1 and selected 1) is the box ticked. It is never cleared here.
        int mapped = tableModelClient.getMappedDrive ();

        // if there is a selection and it is mapped then mark it read-only
        if ((mapped >= 0) && (mapped == tableModelClient.getSelected (false))) {
            readOnlyCheckBox.setSelected (true);
        }
    }

    public void setReserveEnabled(boolean enabled) {
        // Visibility follows the extended-items flag on every call, and enablement follows the
        // argument. pack is called because showing the box changes the panel height.
        reserveCheckBox.setVisible(showExtendedGuiItems);
        reserveCheckBox.setEnabled(enabled);
        pack();
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Updates the visibility of the locked indicator on the event thread.
     *
     * @param isLocked
     */
    public void setLockState(boolean isLocked) {
        // The update is posted to the event thread, so callers on other threads can report lock
        // changes safely for Swing.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                lockedLabel.setVisible(showExtendedGuiItems && isLocked);
            }
        });
    }

    void readOnlyAction (ActionEvent e) {
        // Clicks reach this method only when the box is visible, which needs the extended-items
        // flag. It then acts only when the box is disabled, telling the user why if the selected
        // drive is read-only or mapped.
        if (showExtendedGuiItems) {
            if ( !readOnlyCheckBox.isEnabled() ) {
                int iClientSelected = ((JFrameVM_Simple$TableModelClient)clientTable.getModel()).getSelected(false);
                LocalDrive localMap = localDrives.getLocalDriveByIndex(iClientSelected);
                if ( localMap.isReadOnly() || localMap.isMapped() ) {
                    // Posting the message lets the current click finish processing before the
                    // dialog appears.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            UtilityMethods.showInfoMessage(localMap);
                        } // run
                    }); // invokeLater
                } // if read-only or mapped
            } // if !readOnlyCheckBox.isEnabled()
        } // if showExtendedGuiItems
    } // readOnlyAction

    private void jbInit() throws Exception {

        // The window is not resizable, so its size comes from the fixed column widths and the
        // layout padding set below.
        this.setResizable (false);

        mainPanel.setLayout (mapLayout);
        floppyPanel.setLayout (new GridBagLayout());
        buttonPanel.setLayout (new GridBagLayout());
        gmsLabel.setText (resources.getString ("JFrameVM_Simple_GMSLabel"));
        dvdLabel.setText (resources.getString("JFrameVM_Simple_DVDLabel"));
        mapLabel.setText (resources.getString ("JFrameVM_Simple_MapLabel"));
        connectFloppyButton.setText(resources.getString("JFrameVM_Simple_Connect_Floppy"));
        connectFloppyButton.addActionListener(actionListener);
        readOnlyCheckBox.setText (resources.getString ("JFrameVM_Simple_Readonly"));  
        // Visibility is set here from the flag; updateControls and connectAction handle its state
        // and value.
        readOnlyCheckBox.setVisible(showExtendedGuiItems);
        readOnlyCheckBox.addActionListener (new java.awt.event.ActionListener () {
           public void actionPerformed (ActionEvent e) {
               readOnlyAction(e);
           }
        });
        connectButton.setText (resources.getString ("JFrameVM_Simple_Connect"));
        connectButton.addActionListener (actionListener);
        lockedLabel.setIcon (Icons.getIcon (6));
        lockedLabel.setToolTipText (resources.getString ("JFrameVM_Simple_LOCKED"));
        // Hidden here; the constructor and setLockState decide when it shows.
        lockedLabel.setVisible(false);
        exitButton.setText (resources.getString ("JFrameVM_Simple_Exit"));
        // Exit uses the same confirmation path as the title-bar close.
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	closeWindow();
            }
        });
        helpButton.setText (resources.getString ("JFrameVM_Simple_Help"));
        helpButton.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                UtilityMethods.showHelpPage( "vm.html" );
            }
        });

        usbResetButton.setText (resources.getString ("JFrameVM_Simple_UsbReset"));
        // Hidden here; the constructor then sets visibility from the ShowUsbReset option.
        usbResetButton.setVisible (false);
        usbResetButton.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // A failed request is only logged; the user gets no message.
                    session.getInterfaceToolkit().sendIpmiMsgFirmwareSpecificAction (UtilityMethods.RESET_CCID);
                } catch (ExceptionRequestFailed ex) {
                    Trace.logError ("VirtualMedia", "JFrameVM_Simple_UsbReset ExceptionRequestFailed", ex);
                }
            }
        });
        reserveCheckBox.setText (resources.getString ("JFrameVM_Simple_RESERVE"));
        // Hidden until setReserveEnabled is called.
        reserveCheckBox.setVisible (false);
        reserveCheckBox.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The checkbox state is not read here; the session handles the reserve request.
                session.doMsgStatusReserveState ();
            }
        });


        // add the components to the dialog
        mainPanel.add (gmsLabel, new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (12, 20, 0, 255), 0, 0));
        // In column 0, labels sit in even rows and scroll panes in odd rows: rows 0/1 are floppy,
        // 2/3 are CD/DVD, and 4/5 are details. An ipady of -300 takes 300 pixels off each scroll
        // pane's preferred height, keeping the lists short.
        mainPanel.add (gmsScrollPane, new GridBagConstraints (0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets (0, 19, 6, 0), 66, -300));

        mainPanel.add(dvdLabel, new GridBagConstraints (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (12, 20, 0, 295), 0, 0));
        mainPanel.add (dvdScrollPane, new GridBagConstraints (0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 19, 16, 0), 66, -300));

        mainPanel.add (mapLabel, new GridBagConstraints (0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (11, 19, 0, 316), 40, 1));
        // The details pane gets negative padding on both axes (-66, -337), so it is narrower and
        // shorter than the JTable's default viewport size.
        mainPanel.add(detailsScrollPane, new GridBagConstraints (0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 19, 8, 0), -66, -337));
        gmsScrollPane.getViewport().add(clientTable, null);
        dvdScrollPane.getViewport().add(dvdTable, null);
        detailsScrollPane.getViewport().add(detailsTable, null);

        // Column 1 lines up with the left column: the locked icon sits by the floppy label, the
        // floppy controls by the floppy table, the CD/DVD connect button by its table, and the
        // button panel by the details.
        mainPanel.add (lockedLabel, new GridBagConstraints (1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets (0, 10, 10, 10), 0, 0));
        mainPanel.add (floppyPanel,  new GridBagConstraints (1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets (0, 10, 10, 10), 20, 0));
        floppyPanel.add (connectFloppyButton, new GridBagConstraints (0, 0, 1, 1, 1.0, 0.0,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets (0, 0, 0, 0), 0, 0));
        floppyPanel.add (readOnlyCheckBox, new GridBagConstraints (0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));

        mainPanel.add (connectButton, new GridBagConstraints (1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets (0, 10, 10, 10), 20, 0));
        // A gridheight of 0 is GridBagConstraints.REMAINDER, so the button panel spans from row 5
        // to the bottom of column 1.
        mainPanel.add (buttonPanel, new GridBagConstraints (1, 5, 1, 0, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 10, 10, 10), 20, 0));
        buttonPanel.add (reserveCheckBox, new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets (0, 0, 5, 0), 0, 0));
        buttonPanel.add (usbResetButton, new GridBagConstraints (0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets (0, 0, 5, 0), 0, 0));
        buttonPanel.add(helpButton, new GridBagConstraints (0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets (0, 0, 5, 0), 0, 0));
        buttonPanel.add(exitButton, new GridBagConstraints (0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets (0, 0, 0, 0), 0, 0));

        // The content pane holds only mainPanel, which fills it.
        getContentPane().setLayout (frameLayout);
        getContentPane().add (mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0, 0));
    }

    ///////////////////////////////////////////////////////////////////////////
    void buttonAction (ActionEvent e) {
        // Events from any other source are ignored.
        if (e.getSource() == connectButton     ||
                e.getSource() == connectFloppyButton    )
            connectAction (e);

    }

    ///////////////////////////////////////////////////////////////////////////

    void connectAction (ActionEvent e) {
        // Both branches follow the same steps on their own table. If a row is mapped, ask to unmap
        // it and normally stop there. Otherwise, map the selected row.
        int   mappedDrive;
        int   selectedDrive = -1;
        int   dvmDriveNum = -1;
        boolean readOnly = false;

        // Does nothing when the session is not running, so no dialogs appear.
        if (!session.isSessionRunning()) {
            return;
        }

        String selectedDriveName = null;
        String mappedDriveName = null;

        dumpLocalDrives("connectAction");

        if (e.getSource() == connectButton) {
            // first handle cd table
            JFrameVM_Simple$TableModelDevice tableModel = (JFrameVM_Simple$TableModelDevice)dvdTable.getModel();
            // mappedDrive is a row index. getLocalDriveNumber converts it to the session's drive
            // number, or -1 when it is out of range.
            mappedDrive = tableModel.getMappedDrive();
            dvmDriveNum = getLocalDriveNumber(mappedDrive);

            // unmap the current mapped drive
            if (mappedDrive >= 0 && dvmDriveNum >= 0) {

                Object[] options = {tableModel.getSelectedName(0)};
                int n = JOptionPane.showConfirmDialog(
                    this,
                    MessageFormat.format(resources.getString ("JFrameVM_Simple_UNMAP_DRIVE_CONFIRM"), options),
                    resources.getString ("JFrameVM_Simple_UNMAP_DRIVE_CONFIRM_TITLE"),
                    JOptionPane.YES_NO_OPTION);

                if (n == JOptionPane.YES_OPTION) {
                    // unmapDrive runs on the event thread, so the wait cursor marks the blocked UI
                    // until it returns.
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    session.unmapDrive(dvmDriveNum);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }

                // When JFrameVirtualMedia.H is false, a click that found a mapped drive only
                // disconnects, whatever the answer. When it is true, the click continues to map
                // the selected row.
                if (!JFrameVirtualMedia.H) return;
            }

            // now map the selected drive from the disk table
            selectedDrive = tableModel.getSelected(false);
            // A negative selection gives -1 here, so the mapping step below is skipped.
            dvmDriveNum = getLocalDriveNumber(selectedDrive);

            // if there was no previous mapped drive and no new selection then alert user
            if (selectedDrive < 0) {
                JOptionPane.showMessageDialog(this,
                                              resources.getString("JFrameVM_Simple_NoSelection"),
                                              resources.getString("JFrameVM_Simple_Warning"),
                                              JOptionPane.INFORMATION_MESSAGE);

                // After the warning, the method normally returns; with JFrameVirtualMedia.H set it
                // continues, but dvmDriveNum is -1 so nothing is mapped.
                if (!JFrameVirtualMedia.H) return;
            }

            // otherwise attempt to map the next drive
            if (dvmDriveNum >= 0) {
                // map the drive
                if (!session.mapDrive(dvmDriveNum, false)) {
                    // if map of new drive failed then make sure old drive is unmapped
                    session.unmapDrive(dvmDriveNum);
                }
            } // if

        } else if (e.getSource() == connectFloppyButton ) {
            // first handle gms table
            JFrameVM_Simple$TableModelClient tableModel = (JFrameVM_Simple$TableModelClient)clientTable.getModel();
            // Same steps as the CD/DVD branch, but the read-only box can change how the drive is
            // mapped.
            mappedDrive = tableModel.getMappedDrive();
            dvmDriveNum = getLocalDriveNumber(mappedDrive);

            // unmap the current mapped drive
            if (mappedDrive >= 0 && dvmDriveNum >= 0) {

                Object[] options = {tableModel.getSelectedName(0)};
                int n = JOptionPane.showConfirmDialog(
                    this,
                    MessageFormat.format(resources.getString ("JFrameVM_Simple_UNMAP_DRIVE_CONFIRM"), options),
                    resources.getString ("JFrameVM_Simple_UNMAP_DRIVE_CONFIRM_TITLE"),
                    JOptionPane.YES_NO_OPTION);

                if (n == JOptionPane.YES_OPTION) {
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    session.unmapDrive(dvmDriveNum);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                }

                // Same early stop after an unmap as in the CD/DVD branch.
                if (!JFrameVirtualMedia.H) return;
            }

            // now map the selected drive from the disk table
            selectedDrive = tableModel.getSelected(false);
            // A negative selection gives -1 here, so no mapping is attempted.
            dvmDriveNum = getLocalDriveNumber(selectedDrive);

            // if there was no previous mapped drive and no new selection then alert user
            if (selectedDrive < 0) {
                JOptionPane.showMessageDialog(this,
                                              resources.getString("JFrameVM_Simple_NoSelection"),
                                              resources.getString("JFrameVM_Simple_Warning"),
                                              JOptionPane.INFORMATION_MESSAGE);

                if (!JFrameVirtualMedia.H) return;
            }

            // otherwise attempt to map the next drive
            if (dvmDriveNum >= 0) {
                // map the drive
                if (showExtendedGuiItems && readOnlyCheckBox.isSelected()) {
                    // Read-only is requested only when the box is visible (extended items on) and
                    // ticked. A hidden box never affects the mapping.
                    readOnly = true;
                }

                if (!session.mapDrive(dvmDriveNum, readOnly)) {
                    // if map of new drive failed then make sure old drive is unmapped
                    session.unmapDrive(dvmDriveNum);
                }
            } // if

        }
    }

    ///////////////////////////////////////////////////////////////////////////
        // return -1 if the index is outside the local drives
        private int getLocalDriveNumber (int index) {
            // For example, with 3 local drives, index 2 returns that drive's own number, while 3
            // or -1 return -1.
            int local_drv_num = -1;
        
                if ((index >= 0) && (index < localDrives.getNumberLocalDrives())) {
                        local_drv_num = localDrives.getLocalDriveByIndex (index).getDriveNumber ();
                } // fi
                return local_drv_num;
        } // getLocalDriveNumber

      ///////////////////////////////////////////////////////////////////////////
    public void dumpLocalDrives(String msg) {
        // intentionally does nothing
    }

    ///////////////////////////////////////////////////////////////////////////

    public void listenerLocalDriveAdded () {
        // Local-drive callbacks may arrive on a non-Swing thread. refresh replaces table models,
        // so it is posted to the event thread.
        Trace.logInfo("VirtualMedia", "JFrameVirtualMedia.listenerLocalDriveAdded");
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    public void listenerLocalDriveRemoved () {
        // Same event-thread handoff as listenerLocalDriveAdded.
        Trace.logInfo("VirtualMedia", "JFrameVM_Simple.listenerLocalDriveRemoved");
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    public void listenerLocalDriveChanged () {
        // Same event-thread handoff as listenerLocalDriveAdded.
        Trace.logInfo("VirtualMedia", "JFrameVM_Simple.listenerLocalDriveChanged");
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    public void listenerLocalDriveRemoved (int driveNumber, boolean isMapped) {
        // not handled by this window
    }

    private void addFloppyImageBrowseAction(ActionEvent event) {
        int sdmDriveType = 6;
        int sectorCount = 0;
        // The sector count is the file length divided by 512, rounded down. A 1,474,560-byte file
        // gives 2880 sectors, and a trailing partial sector is dropped.
        int sectorSize = 512;
        int fileSize = 0;
        // Opens in the directory of the last accepted .img file.
        JFileChooser fileChooser = new JFileChooser(floppyDirectory);
        fileChooser.setFileFilter(new FileFilterImage(".img"));
        // Only the .img filter is offered, but a typed name can bypass it, so the suffix is
        // checked again below without regard to case (".IMG" passes).
        fileChooser.setAcceptAllFileFilterUsed(false);

        int returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            if (!(selectedFile.getName().toLowerCase().endsWith(".img"))) {
                JOptionPane.showMessageDialog(this,
                                              resources.getString("JFrameVM_Simple_FileType"),
                                              resources.getString("JFrameVM_Simple_ImageFile"),
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The directory is remembered only after the suffix check passes.
            floppyDirectory = selectedFile.getParentFile();
            fileSize = (int)selectedFile.length();
            sectorCount = fileSize / sectorSize;

            try {
                // Auto-create is turned off before the model is replaced, so the customised
                // columns survive the setModel call below.
                localDrives.addDriveFromImageFile( sdmDriveType, selectedFile.getAbsolutePath (), sectorSize, sectorCount);
                clientTable.setAutoCreateColumnsFromModel (false);
            } catch (ExceptionRequestFailed err) {
                Trace.logError("VirtualMedia", "ExceptionRequestFailed adding floppy image file as drive", err);
                // On failure, the error is logged and the table keeps its current model.
                return;
            }
            // The new model receives the image path, the same argument refresh passes as a
            // selected name.
            JFrameVM_Simple$TableModelClient tableModel = new JFrameVM_Simple$TableModelClient (this, selectedFile.getAbsolutePath ());
            clientTable.setModel (tableModel);
            }
    }

    private void actionPerformedAddImageISO(ActionEvent event) {
	 int sdmDriveType = 5;  // cd image
        // A 4,194,304-byte file is 2048 blocks, so the sector count is 2047. The long arithmetic
        // avoids narrowing the file length.
        int sectorSize = 2048;  // ISO sector size
        long sectorCount = 0;
        // Opens in the directory of the last accepted .iso file.
        JFileChooser fileChooser = new JFileChooser(isoDirectory);
        fileChooser.setFileFilter( new FileFilterImage (".iso"));
        fileChooser.setAcceptAllFileFilterUsed(false);


        int returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            // Rechecks the suffix, ignoring case, for names typed past the .iso filter.
            if ( !(selectedFile.getName().toLowerCase().endsWith(".iso"))){
                JOptionPane.showMessageDialog(this,
                                              resources.getString("JFrameVM_Simple_FileType"),
                                              resources.getString("JFrameVM_Simple_ImageFile"),
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            isoDirectory= selectedFile.getParentFile();
            // set sector count to be blocks - 1
            sectorCount = selectedFile.length()/sectorSize -1;

            Trace.logInfo("VirtualMedia", " ISO Image capacity set to : " + sectorCount);

            try {
                localDrives.addDriveFromImageFile( sdmDriveType, selectedFile.getAbsolutePath (), sectorSize, sectorCount);
                // Same column-preserving step as the floppy browse, before the new model goes in.
                dvdTable.setAutoCreateColumnsFromModel (false);
            } catch (ExceptionRequestFailed err) {
				// On failure, the error is logged and the CD/DVD table keeps its current model.
				Trace.logError("VirtualMedia", "ExceptionRequestFailed adding CD/DVD image file as drive", err);
                return;
            }
            // The new model receives the ISO path as its selected name.
            JFrameVM_Simple$TableModelDevice tableModel = new JFrameVM_Simple$TableModelDevice (this, selectedFile.getAbsolutePath ());

           dvdTable.setModel (tableModel);
}

    }

    
    /**
     * Keeps the current models and columns and only signals that all rows changed. JTable treats
     * that as an all-rows change and clears its own row selection. Unlike refresh, it does not
     * rebuild models or call updateControls.
     */
    public void refreshTables() {
        ((JFrameVM_Simple$TableModelClient) clientTable.getModel()).fireTableDataChanged();
        ((JFrameVM_Simple$TableModelDevice) dvdTable.getModel()).fireTableDataChanged();
    }
}
