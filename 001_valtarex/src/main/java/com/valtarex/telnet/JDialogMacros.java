package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class JDialogMacros extends JDialogCentered
{

    public static final String CNAME = "JDialogMacros";

    // Load macro dialog resources
    static ResourceBundle res = java.util.ResourceBundle.getBundle(
            "com.valtarex.telnet.Res");

    // UI stuff
    JPanel panelMacro = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel jPanelMacrosTable = new JPanel();
    JPanel jPanelEditMacro = new JPanel();
    JPanel jPanelButtons = new JPanel();
    JButton jButtonHelp = new JButton();
    JButton jButtonCancel = new JButton();
    JButton jButtonOk = new JButton();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    JPanel jPanelMacroButtons = new JPanel();
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    JButton jButtonRun = new JButton();
    JButton jButtonDelete = new JButton();
    JButton jButtonEdit = new JButton();
    JButton jButtonCreate = new JButton();
    JCheckBox jCheckBoxIncludeInMenu = new JCheckBox();
    JPanel jPanelAccessRights = new JPanel();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    JRadioButton jRadioButtonPersonal = new JRadioButton();
    JRadioButton jRadioButtonGlobal = new JRadioButton();
    JPanel jPanelHotkey = new JPanel();
    JPanel jPanelControlCode = new JPanel();
    GridBagLayout gridBagLayout7 = new GridBagLayout();
    JLabel jLabelControlCode = new JLabel();
    JComboBox jComboBoxControlCode = new JComboBox();
    GridBagLayout gridBagLayout8 = new GridBagLayout();
    TitledBorder titledBorder3;
    JPanel jPanelKeystrokes = new JPanel();
    GridBagLayout gridBagLayout9 = new GridBagLayout();
    JLabel jLabelKeystrokes = new JLabel();
    JPanel jPanelMacroName = new JPanel();
    GridBagLayout gridBagLayout10 = new GridBagLayout();
    JLabel jLabelMacroName = new JLabel();
    JTextField jTextFieldMacroName = new JTextField();
    JCheckBox jCheckBoxControl = new JCheckBox();
    JCheckBox jCheckBoxShift = new JCheckBox();
    JCheckBox jCheckBoxAlt = new JCheckBox();
    JLabel jLabelKey = new JLabel();
    JComboBox jComboBoxKey = new JComboBox();
    TitledBorder titledBorder4;
    JScrollPane jScrollPaneMacros = new JScrollPane();
    JTable jTableMacros = new JTable();
    JScrollPane jScrollPaneKeystrokes = new JScrollPane();
    JTextArea jTextAreaKeystrokes = new JTextArea();
    Border border1;

    JFrameTelnet m_jft; // this app's main vt
    AbstractTableModelMacroDatastore m_atmmd; // datastore the UI is based on
    ListSelectionListenerUnitList m_lslul; // implements a ListSelectionListener
    Macro m_mMacro; // instance of a macro

    // trace context string when trace is enabled.
    public static final String TRACE_CONTEXT = "JDialogMacros";

    // class variables

    // specifies whether Macro dialog in create or edit mode
    boolean m_bEditMode = false;
    boolean m_bHotkeyChanged = false;

    // specifies the state of the macro table, control buttons
    // and checkboxes: enabled or disabled
    boolean m_bMacroTableState = true;

    // set to true if a macro has been deleted, processed on OK.
    boolean m_bDeleteOperationPerformed = false;

    // set to true if an edit operation has been performed, triggers the save on OK.
    boolean m_bEditOperationPerformed = false; 

    // a list of macros to be deleted
    Vector m_vDeletedMacros = new Vector();
    Vector m_vDeletedMacroNames = new Vector();

    // a list of macros to be saved to the database
    Vector m_vEditMacros = new Vector();

    public JPanel glass = new JPanel();

    // Construction ////////////////////////////////////////////////////////////

    /**
     * Constructor, gets an instance to jft (used to access the jft datastore
     *
     * @param jftArg jft -- The instance of the main telnet app window
     * @param szLabel -- the dialog title
     * @param modalArg -- true if dialog to be modal
     */
    public JDialogMacros(JFrameTelnet jftArg
        , String szLabel
        , boolean modalArg) throws ExceptionConstructorFailed
    {
        super(jftArg, szLabel, modalArg);

        try 
        {
            //Initialize jft--needed for setting change status
            m_jft = jftArg;

            jbInit();

            // do UI Stuff to customize elements.
            jScrollPaneMacros.getViewport().setBackground(UIManager.getColor("Table.background"));
            jTableMacros.setShowHorizontalLines(false);
            jTableMacros.setShowVerticalLines(false);
            jTextAreaKeystrokes.setColumns(20);

            // Initialize the dialogs comboboxes
            initDialog();

            // add the radioButtons to a button group for mutual exclusivity.
            ButtonGroup bgUserAccess = new ButtonGroup();
            bgUserAccess.add(jRadioButtonGlobal);
            bgUserAccess.add(jRadioButtonPersonal);

            // Add ItemListeners to identify if hotkey has been changed
            // during edit mode.  If it has, then do a duplicate check on
            // the hotkey actionlistener code when user hits 'OK'.         
            jCheckBoxShift.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) { m_bHotkeyChanged = true; }
                });
            jCheckBoxAlt.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) { m_bHotkeyChanged = true; }
                });
            jCheckBoxControl.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) { m_bHotkeyChanged = true; }
                });
            jComboBoxKey.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) { m_bHotkeyChanged = true; }
                });

            // listener for control code, when telnet break is selected
            // the break sequence is appended to the keystrokes
            jComboBoxControlCode.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent ae) 
                {
                    String szSelectedItem = 
                        (String)jComboBoxControlCode.getSelectedItem();

                    // Selecting the break entry appends the break text every time, so choosing it
                    // twice appends it twice. The empty first entry appends nothing.
                    if (szSelectedItem.compareTo (
                        res.getString("JDialogMacros_Telnet_Break")) == 0)
                    {
                        jTextAreaKeystrokes.append(res.getString("JDialogMacros__Break_"));
                    }
                }
             });

            // add action listener to run button
            jButtonRun.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent ae)
                    {
                        jButtonRun_actionPerformed();
                    }
                }
            );
                
            // add action listener to delete button
            jButtonDelete.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent ae)
                    {
                        jButtonDelete_actionPerformed();
                    }
                }
            );

            // Make it non-resizable
            this.setResizable(false);

            ButtonPanel.equalize(jPanelButtons);
            ButtonPanel.equalize(jPanelMacroButtons);
            // The dialog starts in the compact view with only the table and buttons. Create and
            // Edit show the edit panel and re-pack.
            jPanelEditMacro.setVisible(false);
            getRootPane().setDefaultButton(jButtonOk);
            pack();
            jButtonCreate.requestFocus();
        }
        catch(Exception e)
        {
            Message.show(m_jft, res.getString("JDialogMacros_Unable_to_display_Macro_Dialog") +
                res.getString("JDialogMacros_Reason_Error_occurred"));
            e.printStackTrace();
            Trace.logError("JDialogMacros.constructor()", "failed to load macro dialog" + e.getMessage() );
            throw new ExceptionConstructorFailed("JDialogMacro Constructor Failed", e);
        }
    }

    /**
     * JBuilder -generated method, used to instantiate components
     *
     * @throws Exception -- From the labels
     */
    private void jbInit() throws Exception
    {
        titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(Color.gray,1),res.getString("JDialogMacros_Macros"));
        titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(Color.gray,1),res.getString("JDialogMacros_Edit_Macro_Title"));
        titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(Color.gray,1),res.getString("JDialogMacros_Hotkey_Definition"));
        titledBorder4 = new TitledBorder(BorderFactory.createLineBorder(Color.gray,1),res.getString("JDialogMacros_Access_Rights"));
        border1 = BorderFactory.createLineBorder(Color.gray,1);

        // Set layout
        panelMacro.setLayout(gridBagLayout1);
        // Set text strings

        jButtonHelp.setText(res.getString("JDialogMacros_Help"));

        jButtonCancel.setText(res.getString("JDialogMacros_Cancel"));
        jButtonCancel.addActionListener(new JDialogMacros_jButtonCancel_actionAdapter(this));

        jButtonHelp.addActionListener(new JDialogMacros_jButtonHelp_actionAdapter(this));

        jButtonOk.setText(res.getString("JDialogMacros_OK"));
        jButtonOk.addActionListener(new JDialogMacros_jButtonOk_actionAdapter(this));

        // Set Layout
        jPanelButtons.setLayout(gridBagLayout2);
        jPanelMacrosTable.setLayout(gridBagLayout3);
        jPanelEditMacro.setLayout(gridBagLayout4);
        jPanelMacrosTable.setBorder(titledBorder1);

        jPanelEditMacro.setEnabled(false);
        jPanelEditMacro.setBorder(titledBorder2);
        jPanelMacroButtons.setLayout(gridBagLayout5);
        jButtonRun.setEnabled(false);
        jButtonRun.setText(res.getString("JDialogMacros_Run"));
        jButtonDelete.setEnabled(false);
        jButtonDelete.setText(res.getString("JDialogMacros_Delete"));
        jButtonEdit.setEnabled(false);
        jButtonEdit.setText(res.getString("JDialogMacros_EditMacroGroup"));
        jButtonEdit.addActionListener(new JDialogMacros_jButtonEdit_actionAdapter(this));
        jButtonCreate.setText(res.getString("JDialogMacros_Create"));
        jButtonCreate.addActionListener(new JDialogMacros_jButtonCreate_actionAdapter(this));
        jPanelMacroButtons.setBorder(border1);
        jCheckBoxIncludeInMenu.setText(res.getString("JDialogMacros_Include_In_Menu"));
        jCheckBoxIncludeInMenu.setSelected(true);
        // The access-rights panel and its radio buttons are laid out only when m_bDsview3_x is
        // set. The radio buttons still exist and are still read when saving, whether or not they
        // are shown.
        if (m_jft.m_bDsview3_x)
        {
            jPanelAccessRights.setLayout(gridBagLayout6);
            jRadioButtonPersonal.setText(res.getString("JDialogMacros_Personal"));
            jRadioButtonGlobal.setText(res.getString("JDialogMacros_Global"));
            jPanelAccessRights.setBorder(titledBorder4);
        }
        jPanelControlCode.setLayout(gridBagLayout7);
        jLabelControlCode.setText(res.getString("JDialogMacros_Control_Code_"));
        jPanelHotkey.setLayout(gridBagLayout8);
        jPanelHotkey.setBorder(titledBorder3);
        jPanelKeystrokes.setDebugGraphicsOptions(0);
        jPanelKeystrokes.setLayout(gridBagLayout9);
        jLabelKeystrokes.setText(res.getString("JDialogMacros_Keystrokes_"));
        jPanelMacroName.setLayout(gridBagLayout10);
        jLabelMacroName.setText(res.getString("JDialogMacros_Macro_Name_"));
        jTextFieldMacroName.setText("");
        jCheckBoxControl.setText(res.getString("JDialogMacros_Control"));
        jCheckBoxShift.setText(res.getString("JDialogMacros_Shift"));
        jCheckBoxAlt.setText(res.getString("JDialogMacros_Alt"));
        jLabelKey.setText(res.getString("JDialogMacros_Key"));
        jScrollPaneMacros.setPreferredSize(new Dimension(300, 100));
        jTableMacros.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTableMacros.addMouseListener(new JDialogMacros_jTableMacros_mouseAdapter(this));
        getContentPane().add(panelMacro);
        panelMacro.add(jPanelMacrosTable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 12, 0, 11), 0, 0));
        panelMacro.add(jPanelEditMacro, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(7, 12, 0, 11), 0, 0));
        jPanelEditMacro.add(jCheckBoxIncludeInMenu, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
        if (m_jft.m_bDsview3_x)
        {
            jPanelEditMacro.add(jPanelAccessRights, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 11), 0, 0));
        }
        panelMacro.add(jPanelButtons, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanelButtons.add(jButtonOk, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 0, 11, 5), 0, 0));
        jPanelButtons.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 11, 5), 0, 0));
        // The Help button is added only when m_jft.m_bHelp is set.
        if (m_jft.m_bHelp)
            {
            jPanelButtons.add(jButtonHelp, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 11, 11), 0, 0));
            }
        panelMacro.add(jPanelMacroButtons, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 13, 0, 12), 0, 0));
        jPanelMacroButtons.add(jButtonRun, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 0, 11, 11), 0, 0));
        jPanelMacroButtons.add(jButtonEdit, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 0, 11, 5), 0, 0));
        jPanelMacroButtons.add(jButtonCreate, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 0, 11, 5), 0, 0));
        jPanelMacroButtons.add(jButtonDelete, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 11, 5), 0, 0));
        if (m_jft.m_bDsview3_x)
        {
            jPanelAccessRights.add(jRadioButtonPersonal, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            jPanelAccessRights.add(jRadioButtonGlobal, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }

        jPanelEditMacro.add(jPanelHotkey, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(24, 12, 11, 5), 0, 0));

        jPanelEditMacro.add(jPanelControlCode, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        jPanelControlCode.add(jLabelControlCode, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0, 0));
        jPanelControlCode.add(jComboBoxControlCode, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0, 0));
        jPanelEditMacro.add(jPanelKeystrokes, new GridBagConstraints(2, 3, 1, 2, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanelKeystrokes.add(jLabelKeystrokes, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0));
        jPanelKeystrokes.add(jScrollPaneKeystrokes, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 11, 11), 0, 0));


        jPanelEditMacro.add(jPanelMacroName, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 0, 0), 0, 0));
        jPanelMacroName.add(jLabelMacroName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 12), 0, 0));
        jPanelMacroName.add(jTextFieldMacroName, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 0, 0, 105), 0, 0));
        jPanelHotkey.add(jCheckBoxControl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 5, 0), 0, 0));
        jPanelHotkey.add(jCheckBoxShift, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 5, 0), 0, 0));
        jPanelHotkey.add(jCheckBoxAlt, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 11, 0), 0, 0));
        jPanelHotkey.add(jLabelKey, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 11, 12), 0, 0));
        jPanelHotkey.add(jComboBoxKey, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 11, 11), 0, 0));
        jPanelMacrosTable.add(jScrollPaneMacros, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 11, 11), 0, 0));
        jScrollPaneMacros.getViewport().add(jTableMacros, null);
        jScrollPaneKeystrokes.getViewport().add(jTextAreaKeystrokes, null);

        // Add WindowListener to trap window closing event
        addWindowListener(new WindowAdapter() 
            {
            public void windowClosing(WindowEvent e) 
                {
                this_windowClosing(e);
                }
            }
        );
    }

    /**
     * Implemented for AbstractDialog to allow the dialog to perform cleanup
     * first when escape is pressed.
     *
     * @return False -- Required.  We perform the escape inline instead
     */
    public boolean doEscape()
    {
        // Cancel does its own cleanup and disposal here. The false return tells the caller not to
        // run its own escape handling.
        jButtonCancel_actionPerformed();
        return(false);
    }

    /**
     * Called by JBuilder-generated code for windows closing event.
     *
     * @e -- Window event
     * return void
     */
    void this_windowClosing(WindowEvent e)
    {
        // create a new thread so that when a window closing is detected the
        // AWT Event thread can be freed and the cancel handling runs in a new thread.
        Thread thread = new Thread(new Runnable()
            {
            public void run()
                {
                jButtonCancel_actionPerformed();
                }
            }
        );
        thread.start();
    }

    /**
     * Sets up the table model containing the list of macros
     *
     * @param atmmd -- a table model containing the macros stored in the
     *                 telnet datastore
     * return void
     */
    void loadMacroTable(AbstractTableModel atmmd)
    {
        if (atmmd != null)
        {
            // The dialog works on a private copy. Each macro from the passed model is cloned into
            // a new local datastore, so edits do not reach m_jft's datastore until OK saves them.
            m_atmmd = new AbstractTableModelMacroDatastore(m_jft);
            
            // cast the table model sent to us to a Macro datastore
            AbstractTableModelMacroDatastore m_atmmdTmpModel = (AbstractTableModelMacroDatastore)atmmd;
            
            // declare Macro objects used for this operation.
            Macro mMacro;

            for (int nIndex = 0; nIndex < atmmd.getRowCount(); nIndex++)
            {
                // clone the jft's macros into our datastore
                // this prevents us from having direct access to the jft
                // until a save occurs.
                mMacro = new Macro();

                try
                {
                    // If clone throws, mMacro stays the empty Macro made above, and that empty
                    // Macro is still added to the local datastore.
                    mMacro = (Macro)( // cast Object to Macro
                          m_atmmdTmpModel.getSavedMacro(nIndex)). // get saved macro at index
                                              clone(); // save a clone of the macro 
                }
                catch (CloneNotSupportedException cnse)
                {
                    Trace.logError("JDialogMacros", "Exception occurred during load copy of jft's datastore to local macro table datastore", cnse);
                    Message.show(this, res.getString("JDialogMacros_Can_t_load_Macro"));
                }

                // add the clone to our datastore
                m_atmmd.addMacro(mMacro);
            }

            jTableMacros.setModel(m_atmmd);
        }
        else
        {
            // A null model leaves m_atmmd unchanged, so it may still be null.
            // jButtonOk_actionPerformed creates it on the first create in that case.
            Message.show(this, res.getString("JDialogMacros_Can_t_load_Macro"));
        }
    }

    /**
     * Overide setVisisble so we can remove the tab focus from the keystrokes
     * field to the macro table once the dialog is brought up.
     *
     * @param bState -- True if we are to show this dialog.
     * @param dimensionParent -- Not used
     *
     * return void
     */
    public void setVisible(boolean bState, Dimension dimensionParent)
        {
        // Focus leaves the text area once the dialog is shown. The Dimension argument is ignored.
        super.setVisible(bState);
        jTableMacros.transferFocus();
        }

    /**
     * We are editing a previously created macro
     *
     * @param m -- a Macro from the local datastore
     *
     * @return void
     */
    void loadMacro(Macro m)
    {
        // Setting the checkboxes and key combo below fires their item listeners, which sets
        // m_bHotkeyChanged whenever a loaded value differs from the current one.
        m_mMacro = m; // set macro as current working macro
        
        // load the fields
        jTextFieldMacroName.setText(m.m_szMacroName);
        m_bEditMode = true; // we are in edit mode

        // set the hotkey and modifiers
        jComboBoxKey.setSelectedItem(m.m_szMacroHotkey);
        // Modifier order is fixed: index 0 is Control, 1 is Shift and 2 is Alt.
        // jButtonOk_actionPerformed builds baModifiers in the same order.
        jCheckBoxControl.setSelected(m.m_baModifiers[0]);
        jCheckBoxShift.setSelected(m.m_baModifiers[1]);
        jCheckBoxAlt.setSelected(m.m_baModifiers[2]);

        // set to include or not include in macro menu
        jCheckBoxIncludeInMenu.setSelected(m.m_bIncludeInMenu);

        // set user access, 'G' is for global macro, else personal
        if (m.m_szUserAccess.compareTo("G") == 0)
        {
            jRadioButtonGlobal.setSelected(true);
        } 
        else 
        {
            jRadioButtonPersonal.setSelected(true);
        }

        try
        {
            // load escaped and non-printable characters
            // into the jPanelKeystrokes textarea.
            String szKeystrokes = parseForKeystrokesTF(m.m_szKeystrokes);
            // On a parse failure the message from getNumericValue has already been shown. The text
            // area then keeps its previous contents and the error is only logged.
            jTextAreaKeystrokes.setText(szKeystrokes);
        }
        catch (Exception e)
        {
            Trace.logError("JDialogMacros.loadMacro()", "failed to load macro "
                           + e.getMessage() );
        }
    }

    /**
     * This method parses a string and replaces occurances of '/AV' by the
     * escape characters '\',
     * 
     */
    String parseForKeystrokesTF(String szKeystrokes) 
    {

        // Reverses parseKeystrokes for display. For example, "/AVt" becomes the two characters
        // "\t", a NUL becomes ',', and "/AV0041" becomes "\0041". Returns null if a numeric code
        // cannot be read.
        StringBuffer sbBuffer = new StringBuffer(szKeystrokes);
        StringBuffer sbResultBuffer = new StringBuffer();
        int nBufSize = sbBuffer.length();
        int nIndex = 0;
        char cChar;

        while(nIndex < nBufSize)
        {

            cChar = sbBuffer.charAt(nIndex);

            if(cChar == '/' && nIndex + 1 < nBufSize)
            {

                // A '/' is treated as the start of an "/AV" escape, so the next characters are
                // read ahead of the loop test.
                nIndex++;
                cChar = sbBuffer.charAt(nIndex);

                if(cChar == 'A' && nIndex + 2 < nBufSize && sbBuffer.charAt(nIndex + 1) == 'V')
                {

                    nIndex++;
                    cChar = sbBuffer.charAt(nIndex);

                    if(cChar == 'V')
                    {

                        nIndex++;
                        cChar = sbBuffer.charAt(nIndex);

                        if(cChar == 'n')
                        {
                            sbResultBuffer.append("\\n");
                        }
                        else if(cChar == 't')
                        {
                            sbResultBuffer.append("\\t");
                        }
                        else if(cChar == 'b')
                        {
                            sbResultBuffer.append("\\b");
                        }
                        else if(cChar == 'f')
                        {
                            sbResultBuffer.append("\\f");
                        }
                        else if(cChar == 'r')
                        {
                            sbResultBuffer.append("\\r");
                        }
                        else if(cChar == 'd')
                        {
                            sbResultBuffer.append("\\d");
                        }
                        // translate a Unicode value
                        else if(cChar == '0')
                        {
                            // The numeric code starts at the '0' after "/AV". It is re-emitted
                            // with a leading backslash, matching how the user types it in the text
                            // area.
                            String szConvertedValue = getNumericValue(sbBuffer, nIndex);

                            if(szConvertedValue == null)
                            {
                                return null;
                            }

                            sbResultBuffer.append("\\" + szConvertedValue);
                            // Jumps past the four code characters and skips the shared increment
                            // at the bottom of the loop.
                            nIndex = nIndex + 4;

                            continue;
                        }
                        else
                        {
                            sbResultBuffer.append("/AV");
                            sbResultBuffer.append(cChar);
                        }
                    }
                }
                // Not an escaped character value, just copy the two bytes
                else
                {
                    // A '/' not followed by "AV" is ordinary text, so the slash and the character
                    // after it are both copied.
                    sbResultBuffer.append(sbBuffer.charAt(nIndex-1));
                    sbResultBuffer.append(sbBuffer.charAt(nIndex));
                }
            }
            else if (cChar == '\0')
            {
                // NUL is the stored form of a comma written by parseKeystrokes.
                sbResultBuffer.append(',');
            }
            // just append non-escaped characters to the new buffer
            else
            {
                sbResultBuffer.append(sbBuffer.charAt(nIndex));
            }
            nIndex++;
        }

        return sbResultBuffer.toString();
    }

    /**
     * Gets a four digit Unicode value and trys to translate it to a valid
     * Unicode value.  If the value can't be translated an error message is
     * shown.  The four digit string is returned.
     *
     *
     * @param sbBuffer -- The string that contains the macro
     * @param nIndex -- The index of the escape code within the string
     *
     * @return szCode -- The String value of the code 
     *         null -- if the Unicode value could not be translated
     */
    String getNumericValue(StringBuffer sbBuffer, int nIndex)
    {
        // Reads exactly four characters starting at nIndex, so at least four must remain in the
        // buffer. Otherwise getChars throws and the error path below runs.
        String szCode = "";
        int nCode = 0;

        try
        {
            char[] cArray = new char[4];
            sbBuffer.getChars(nIndex, nIndex+4, cArray, 0);
            
            szCode = new String(cArray);

            // The value is only checked for validity and the text is returned unchanged.
            // Integer.decode reads a leading '0' as octal, so "0041" decodes to 33 and passes,
            // while "0089" fails because 8 and 9 are not octal digits.
            nCode = Integer.decode(szCode).intValue();
        }
        catch (Exception e)
        {
            // Any failure (too few characters or an undecodable code) shows the same message and
            // returns null. Both callers stop parsing when they get null.
            String szMessage = res.getString("JDialogMacros_Error_You_entered");
            Message.show(this, szMessage);
            return null;
        }

        return szCode;
    }

    /**
     * Initialize the Macro Dialog
     *
     * @return void
     */
    void initDialog()
    {
        // Initialize
        // Load jComboBoxControlCode with strings
        jComboBoxControlCode.addItem(""); //None
        // Item 0 is an empty string meaning no control code, and the listener above only reacts to
        // the break entry.
        jComboBoxControlCode.addItem(res.getString("JDialogMacros_Telnet_Break"));

        // Load key combo box with strings
        String[] tempString = new String[39];
        // Index 0 must stay the "None" entry, because initMacroDialog resets the key by selecting
        // index 0. The array length, 39, is 1 + 12 function keys + 26 letters.
        tempString[0] = res.getString("JDialogMacros_None");
        tempString[1] = "F1";
        tempString[2] = "F2";
        tempString[3] = "F3";
        tempString[4] = "F4";
        tempString[5] = "F5";
        tempString[6] = "F6";
        tempString[7] = "F7";
        tempString[8] = "F8";
        tempString[9] = "F9";
        tempString[10] = "F10";
        tempString[11] = "F11";
        tempString[12] = "F12";
        tempString[13] = "A";
        tempString[14] = "B";
        tempString[15] = "C";
        tempString[16] = "D";
        tempString[17] = "E";
        tempString[18] = "F";
        tempString[19] = "G";
        tempString[20] = "H";
        tempString[21] = "I";
        tempString[22] = "J";
        tempString[23] = "K";
        tempString[24] = "L";
        tempString[25] = "M";
        tempString[26] = "N";
        tempString[27] = "O";
        tempString[28] = "P";
        tempString[29] = "Q";
        tempString[30] = "R";
        tempString[31] = "S";
        tempString[32] = "T";
        tempString[33] = "U";
        tempString[34] = "V";
        tempString[35] = "W";
        tempString[36] = "X";
        tempString[37] = "Y";
        tempString[38] = "Z";

        DefaultComboBoxModel dcbm = new DefaultComboBoxModel(tempString);

        jComboBoxKey.setModel(dcbm);
    }

    // Event handling methods /////////////////////////////////////////////////

    /**
     * Called by JBuilder-generated code
     *
     * @return void
     */
    void jButtonHelp_actionPerformed()
    {
        try
        {
            Trace.logInfo("Help", "Loading Help.properties resource bundle");

            ResourceBundle rbHelpRes =
                ResourceBundle.getBundle("com.valtarex.telnet.Help");

            Trace.logInfo("Help", "Successfully loaded Help.properties");
            LaunchBrowserHelp.showPage(rbHelpRes.getString("JDialogMacros_IDH_CREATE_MACRO"));
        }
        catch (Exception e)
        {
            Trace.logError("Help", "FAILED TO LOAD" + " com.valtarex.ssh2.Help", e);
        }
    }


    /**
     * Called by JBuilder-generated code.  Cancels creation/edit of macros.
     * If the edit panel is visible and macros were edited, the user is
     * asked whether they should be saved to the database.
     *
     * @return void
     */
    void jButtonCancel_actionPerformed()
    {
        Trace.logInfo("JDialogMacros", "jButtonCancel_actionPerformed(): entering method");
        int nNumberOfMacros = 0; // number of macros in vector

        // only check for outstanding edits in the full view
        if (jPanelEditMacro.isVisible())
        {
            Trace.logInfo("JDialogMacros", "jButtonCancel_actionPerformed(): checking for outstanding edits");
            // get number of macros to be saved
            nNumberOfMacros = m_vEditMacros.size();

            if (nNumberOfMacros > 0)
            {
                Object[] aoString = {Integer.toString(nNumberOfMacros)};
                String szMessage = MessageFormat.format(res.getString("JDialogMacros_Save_Macro_Message"), aoString);

                // display message dialog noting that the user
                // has edited a number of macros, and prompt for
                // a save or not.
                int nResponse = Message.showReasonMessage(this, res.getString("JDialogMacros_Save_Macro")
                    , szMessage, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, false);

                // On Yes the save runs on its own thread and the dialog is disposed immediately
                // after, without waiting for the save to finish.
                if ( nResponse == JOptionPane.YES_OPTION )
                {
                    // save to the database
                    // Save Thread.  This is done within a 
                    // separate thread so we don't tie up
                    // the UI thread.
                    Thread threadSaveMacros = new Thread(new Runnable()
                        {
                        public void run()
                            {
                            saveMacrosToDatabase();
                            }
                        }, "Save Macros Thread");
                    threadSaveMacros.start();
                }
            }
        }

        // re-enable the UI
        m_jft.setEnabled(true);
        m_jft.m_jpGlass.setVisible(false);

        // dispose of dialog
        dispose();
    }

    /**
     * Run the currently selected macro
     *
     * @return void
     */
    void jButtonRun_actionPerformed()
    {
        try
        {
            // retrieve an array of selected table rows
            int[] narraySelectedRows = jTableMacros.getSelectedRows();

            // if the user didn't select anything
            if (narraySelectedRows.length == 0)
            {
                Message.show(this, res.getString("JDialogMacros_You_must_first_select"));
                return;
            }
            // this really shouldn't happen because the run button
            // should be disabled if more than one row is selected.
            // If it does then notify the user.
            else if (narraySelectedRows.length > 1)
            {
                // allow the user to run one selected row at a time.
                Message.show(this, res.getString("JDialogMacros_Select_One_Row"));
                return;
            }

            // we know the user selected one, so get it's name
            String szMacroName = (String)jTableMacros.getValueAt(
                                    narraySelectedRows[0], 0);

            String szParsedKeystrokes;

            // get the macro from the datastore
            Macro macroToRun = m_atmmd.getMacro(szMacroName);

            // if parsed keystrokes is null then unable to execute this command
            szParsedKeystrokes = m_jft.parseKeystrokes(macroToRun.m_szKeystrokes);
            // parseKeystrokes on m_jft is expected to report its own error. A null result just
            // abandons the run.
            if (szParsedKeystrokes == null)
            {
                return;
            }

            // Tell JFrameTelnet to run the macro 
            m_jft.videoTerminal1.m_abyMacroString = 
                                 szParsedKeystrokes.getBytes();

            // indicate that we're running a macro
            m_jft.videoTerminal1.m_bMacro = true;
        }
        catch (Exception e)
        {
            Message.show(m_jft, res.getString("JDialogMacros_Unable_to_execute_macro"));
            Trace.logError("JDialogMacros.jButtonRun_actionPerformed()", "failed to run macro "
                           + e.getMessage() );
        }
    }

    /**
     * Called by JBuilder-generated code
     *
     * @return void
     */
    void jButtonDelete_actionPerformed()
    {
        Trace.logInfo("JDialogMacros", "Inside Delete Macro actionperformed method");

        Macro m; // holder for macro as deleted from datastore

        // retrieve an array of selected table rows
        int[] narraySelectedRows = jTableMacros.getSelectedRows();

        // if the user didn't select anything
        if (narraySelectedRows.length == 0)
        {
            Message.show(this, res.getString("JDialogMacros_You_must_first_select"));
            return;
        }

        // convert the number of selected rows into an array of strings
        // for message parsing purposes
        Object oText[] = new Object[1];
        oText[0] = Integer.toString(narraySelectedRows.length);

        // get user confirmation for delete macro operation
        String szMessage = MessageFormat.format(res.getString("JDialogMacros_Delete_Macro_Message"), oText);

        // display message dialog
        int nResponse = Message.showReasonMessage(this, res.getString("JDialogMacros_Delete_Macro")
            , szMessage, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, false);

        // the user selected OK to delete the macro
        // so delete the macro and update the table.
        if ( nResponse == JOptionPane.YES_OPTION)
        {
            // delete macros starting from the last selected row
            // so the indices of the remaining selected rows stay valid.
            for (int nIndex  = narraySelectedRows.length - 1; nIndex >= 0; nIndex--)
            {
                // add all the deleted macros to a Vector.
                String szMacroName = (String)jTableMacros.getValueAt(
                                        narraySelectedRows[nIndex], 0);
                // The name is recorded after the access check. A refused delete is skipped and
                // the remaining selected rows are still processed.
                
                // get the macro from the table, if it is global and the user
                // is an administrator then we can delete it.
                // if it is personal, we can always delete it.
                // otherwise don't delete it and display a message.
                m = m_atmmd.getMacro(szMacroName);

                // Global ("G") macros can be deleted only by an administrator, and personal ("P")
                // macros always. Any other access value is refused.
                if (m.m_szUserAccess.compareTo("G") == 0)
                {
                    if (m_jft.m_bAdministrator)
                    {
                        m_atmmd.deleteMacro(narraySelectedRows[nIndex]);
                        // The recorded key is the database preference name: the prefix
                        // "AV_GLOBALMACRO_" or "AV_USERMACRO_" plus the macro name. OK uses the
                        // prefix to choose the global or user store.
                        m_vDeletedMacros.addElement("AV_GLOBALMACRO_" + szMacroName);
                    }
                    else
                    {
                        String szDMessage = res.getString("JDialogMacros_Unable_to_delete_macro") +
                            res.getString("JDialogMacros_Reason_You_do_not");
                        Message.show(this, szDMessage);
                        continue;
                    }
                }
                else if(m.m_szUserAccess.compareTo("P") == 0)
                {
                    m_atmmd.deleteMacro(narraySelectedRows[nIndex]);
                    m_vDeletedMacros.addElement("AV_USERMACRO_" + szMacroName);
                }
                else
                {
                    String szDMessage = res.getString("JDialogMacros_Unable_to_delete_macro") +
                        res.getString("JDialogMacros_Reason_You_do_not");
                    Message.show(this, szDMessage);

                    continue;
                }

                m_vDeletedMacroNames.addElement(szMacroName);
                Trace.logInfo("JDialogMacros", "Deleting macro in position " +
                              narraySelectedRows[nIndex] );
            }

            // call update ui on the table model to redraw the table.
            jTableMacros.updateUI();

            // disable all 3 buttons as nothing is selected
            jButtonDelete.setEnabled(false);
            jButtonEdit.setEnabled(false);
            jButtonDelete.setEnabled(false);
            jButtonRun.setEnabled(false);       
            // remove the selection, move focus from table to next UI
            // component -- the create macro button.
            jTableMacros.clearSelection();
            jTableMacros.transferFocus();
            // set operation trigger for the OK button
            m_bDeleteOperationPerformed = true;
        }
    }

    /**
     * If administrator then initialize rights setting.
     * Otherwise, If we are creating a new macro,
     * then set the initial rights to personal.
     * If we are editing, then user can only modify
     * personal macros.
     *
     * @param bCreate -- if true, then we are creating a macro.  If not
     *                   then we are editing one.
     */
    void setAccessRights(boolean bCreate)
    {
        // Administrators can edit everything and choose the access level. Other users always start
        // on personal, and can change only personal macros when editing.
        if (m_jft.m_bAdministrator)
        {
            if (m_jft.m_bDsview3_x)
            {
                jPanelAccessRights.setEnabled(true);
            }
            jRadioButtonGlobal.setEnabled(true);
            jRadioButtonPersonal.setEnabled(true);
            jTextFieldMacroName.setEnabled(true);
            jCheckBoxAlt.setEnabled(true);
            jCheckBoxControl.setEnabled(true);
            jCheckBoxShift.setEnabled(true);
            jComboBoxKey.setEnabled(true);
            jComboBoxControlCode.setEnabled(true);
            jTextAreaKeystrokes.setEnabled(true);
        }
        else
        {
            if (m_jft.m_bDsview3_x)
            {
                jPanelAccessRights.setEnabled(false);
            }
            jRadioButtonGlobal.setEnabled(false);
            jRadioButtonPersonal.setEnabled(false);
            jRadioButtonPersonal.setSelected(true);

            if (bCreate) // new macro
            {
                setOperatorFields(true);
            }
            else if (m_mMacro != null) // edit macro
            {
                // user can only edit his personal macros
                if (m_mMacro.m_szUserAccess.compareTo("G") == 0)
                {
                    setOperatorFields(false);
                    jRadioButtonPersonal.setSelected(false);
                    jRadioButtonGlobal.setSelected(true);
                }
                // otherwise
                else
                {
                    setOperatorFields(true);
                    jRadioButtonPersonal.setSelected(true);
                    jRadioButtonGlobal.setSelected(false);
                }
            }
        }
    } // setAccessRights()

    /**
     * Set enabled state for editable macro fields.
     *
     * @param bState -- if true, then fields are enabled, otherwise they
     *                  are disabled (grayed out).
     */
    void setOperatorFields(boolean bState)
    {
        jTextFieldMacroName.setEnabled(bState);
        jCheckBoxAlt.setEnabled(bState);
        jCheckBoxControl.setEnabled(bState);
        jCheckBoxShift.setEnabled(bState);
        jComboBoxKey.setEnabled(bState);
        jComboBoxControlCode.setEnabled(bState);
        jTextAreaKeystrokes.setEnabled(bState);
        jCheckBoxIncludeInMenu.setEnabled(bState);
    }

    /**
     * Called by JBuilder-generated code for Create button.  Shows the edit
     * panel and allows the user to make entries to the form.
     *
     * @param e -- event generated by the creation of this event.  Used for
     *             any future handling needs.
     *
     * @return void
     */
    void jButtonCreate_actionPerformed(ActionEvent e) 
    {
        titledBorder2.setTitle(res.getString("JDialogMacros_Create_Macro"));
        setAccessRights(true);
        jPanelEditMacro.setVisible(true);
        jPanelEditMacro.setEnabled(true);

        // default to global if administrator.
        if (m_jft.m_bAdministrator)
        {
            // doClick is used instead of setSelected so that the button group and any action
            // listeners react as they would to a user click.
            jRadioButtonGlobal.doClick();
        }
        // default to personal macro if non- administrator.
        else
        {
            jRadioButtonPersonal.doClick();
        }

        // Disables the table and its buttons so that no selection changes the working macro while
        // the edit panel is open.
        setMacroTableState(false); // prevent any selections being made
        
        // default focus to Macro Name field
        jTextFieldMacroName.requestFocusInWindow();

        // resize the dialog for the expanded view
        pack();

    } // jButtonCreate_actionPerformed

    /**
     * This is a helper method for jButtonOk.  It verifies that the macro name
     * entered by the user falls within the following parameters:
     *  
     *  1. There is a name
     *  2. The name is at most 64 characters long
     *
     * If any of the above conditions are not met, a message is displayed
     * and the method returns false, otherwise true.
     *
     * @return boolean -- true if macro name is valid, false otherwise
     */
    boolean validateMacroName()
    {
        // The trimmed name must have 1 to 64 characters. A name made only of spaces counts as
        // empty.
        String szMacroName = jTextFieldMacroName.getText().trim();

        if (szMacroName.length() == 0)
        {
            Message.show(this, res.getString("JDialogMacros_Error_in_Macro_Name"));
 
            return false;
        }
        else if (szMacroName.length() > 64)
        {
            Message.show(this, res.getString("JDialogMacros_Error_in_Macro_Name"));
        
            return false;
        }

        return true;
    }

    /**
     * Save a macro to the local datastore.  Both the TF and the full dialog
     * center around this method for creation or editing of macros.
     *
     * @return void
     */
    void jButtonOk_actionPerformed()
    {
        Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed() - OK Button Pressed");

        // delete is 
        // a) remove what has been selected
        // b) add to the delete vector
        // c) update the jft datastore
        // d) write out ALL del from jft
        if (m_bDeleteOperationPerformed)
        {
            boolean bDelete = false; // did we delete anything?
            Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed() - Delete operation processing");

            for (int nIndex = 0; nIndex < m_vDeletedMacroNames.size(); nIndex++)
            {
                // get the macro from the datastore
                String szMacroName = (String)m_vDeletedMacroNames.elementAt(nIndex);
            
                if (m_jft.m_atmmd.doesNameExist(szMacroName))
                {
                    m_jft.m_atmmd.removeMacro(szMacroName);
                    bDelete = true;
                }

                if (m_vEditMacros.contains(szMacroName))
                {
                    m_vEditMacros.remove(szMacroName);
                }
            }

            // The database is touched only if at least one name was found in m_jft's datastore.
            // Macros created and deleted in the same session never reach the database.
            if (bDelete)
            {
                for (int nIndex = 0; nIndex < m_vDeletedMacros.size(); nIndex++)
                {
                    String szDeleteMacro = (String)m_vDeletedMacros.elementAt(nIndex);
                    Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed() deleting macro " + 
                                  szDeleteMacro);

                    if (szDeleteMacro.indexOf("AV_GLOBALMACRO_") != -1)
                    {
                        // Writing null for a key removes that preference. Any non-zero return code
                        // closes the main window through fireWindowClosingEvent and stops
                        // processing the remaining deletions.
                        int nRvalue = m_jft.m_iv.setGlobalPreference(szDeleteMacro, null);

                        m_jft.m_propertiesGlobal.remove(szDeleteMacro);
                        Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed: return code on database save = " +
                                      nRvalue);

                        if (nRvalue != 0)
                        {
                            m_jft.fireWindowClosingEvent(res.getString("JDialogMacros_Unable_to_delete_Macro_"));
                            return;
                        }
                    }
                    else
                    { 
                        int nRvalue = m_jft.m_iv.setUserPreference(szDeleteMacro, null);

                        m_jft.m_propertiesUser.remove(szDeleteMacro);
                        Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed: return code on database save = " +
                                      nRvalue);

                        if (nRvalue != 0)
                        {
                            m_jft.fireWindowClosingEvent(res.getString("JDialogMacros_Unable_to_delete_Macro_"));
                            return;
                        }
                    }
                }
            }

            // restore the deleted operation trigger
            m_bDeleteOperationPerformed = false;
            m_vDeletedMacroNames.removeAllElements();
            m_vDeletedMacros.removeAllElements();
        }

        // if we are in compact view, then skip this section
        // entirely.  Otherwise, process edits/creates.
        if (jPanelEditMacro.isVisible())
        {
            Trace.logInfo("JDialogMacros", "jButtonOK_actionPerformed(): Full macro panel is visible");
            Trace.logInfo("JDialogMacros", "jButtonOK_actionPerformed(): beginning of method\n" +
                "jft's datastore contains: " + m_jft.m_atmmd.dumpMacroDatastore() + "\n" +
                "local datastore contains: " + m_atmmd.dumpMacroDatastore());

            // validate macro name
            if (!validateMacroName())
            {
                jTextFieldMacroName.requestFocusInWindow();
                return;
            }

            // check there's a macroname
            String szMacroName = jTextFieldMacroName.getText().trim();

            try
            {
                //Check keystrokes
                String szHotkey = (String)jComboBoxKey.getSelectedItem();

                // holds current selected status of boolean state of
                // control, shift and alt keys
                boolean[] baModifiers = new boolean[3];
                baModifiers[0] = jCheckBoxControl.isSelected();
                baModifiers[1] = jCheckBoxShift.isSelected();
                baModifiers[2] = jCheckBoxAlt.isSelected();

                // we are in edit mode
                if (m_bEditMode)
                {
                    Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed(): In Edit Mode");
                    if (m_atmmd != null)
                    {
                        // check the macro name
                        // if the macro name was changed and it
                        // already exists
                        if (m_mMacro.m_szMacroName.compareTo(szMacroName) != 0
                         && m_atmmd.doesNameExist(szMacroName))
                        {
                            Message.show(this, res.getString("JDialogMacros_Error_Macro_Name"));

                            jTextFieldMacroName.requestFocus();
                            jTextFieldMacroName.setText(m_mMacro.m_szMacroName);

                            return;
                        }

                        // validate hotkey keystroke combination only if hotkey is changed
                        if (m_bHotkeyChanged && m_atmmd.doesHotkeyExist(szHotkey, baModifiers)) 
                        {
                            // if previous hotkey not same as new hotkey, warn user
                            if (m_mMacro.m_szMacroHotkey.compareTo(szHotkey) != 0)
                            {
                                Message.show(this, res.getString("JDialogMacros_Error_Hotkey"));

                                jComboBoxKey.requestFocus();
                                jComboBoxKey.setSelectedItem(m_mMacro.m_szMacroHotkey);  

                                return;
                            }
                        }
                    }
                }
                /*****************
                 * In create mode
                 *****************/
                else 
                {
                    Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed(): In create mode");

                    // reset to creating a new macro
                    m_mMacro = new Macro();

                    // Check that the macroname doesn't already exist
                    if (szMacroName.length() != 0 && m_atmmd != null)
                    {
                        // check if macro name already exists
                        if (m_atmmd.doesNameExist(szMacroName))
                        {
                            Message.show(this, res.getString("JDialogMacros_Error_Macro_Name"));
                            jTextFieldMacroName.requestFocus();

                            m_mMacro = null;

                            return;
                        }

                        // check that the keystrokes don't already exist
                        if (m_atmmd.doesHotkeyExist(szHotkey, baModifiers))
                        {
                            Message.show(this, res.getString("JDialogMacros_Error_Hotkey"));
                            jComboBoxKey.requestFocus();

                            return;
                        } 
                    }
                }

                // Check there's keystrokes
                String szKeystrokes = jTextAreaKeystrokes.getText();
                String szParsedKeystrokes = "";
                Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed(): got keystrokes "
                              + szKeystrokes );

                // Keystrokes must not be empty. They are parsed into the stored "/AV" form before
                // any field of the working macro is changed, so a parse failure leaves the macro
                // untouched.
                if (szKeystrokes.length() == 0)
                {
                    Message.show(this, res.getString("JDialogMacros_Error_You_must_enter"));
                    jTextAreaKeystrokes.requestFocus();

                    return;
                }

                // replace non-printable characters etc.
                szParsedKeystrokes = parseKeystrokes(jTextAreaKeystrokes.getText());

                if (szParsedKeystrokes == null)
                {
                    return;
                }

                // getting here --- everything is okay, so save all new values to
                // local macro
                m_mMacro.m_szMacroName = szMacroName;
                Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed(): Macro name is " + szMacroName);
                
                m_mMacro.m_szMacroHotkey = szHotkey;
                Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed(): Hotkey is " + szHotkey);
                
                m_mMacro.m_baModifiers = baModifiers;
                m_mMacro.m_bIncludeInMenu = jCheckBoxIncludeInMenu.isSelected();
                m_mMacro.m_szKeystrokes = szParsedKeystrokes;

                // save a global macro
                if (jRadioButtonGlobal.isSelected())
                {
                    m_mMacro.m_szUserAccess = "G";
                }
                // save a personal macro
                else
                {
                    m_mMacro.m_szUserAccess = "P";
                }

                // creating a new macro
                if (m_bEditMode == false)
                {
                    Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed(): not in edit mode");
                    // if interim datastore not present 
                    // (this occurs in create mode)
                    // create interim datastore
                    if (m_atmmd == null)
                    {
                        Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed(): creating new local macro datastore");

                        m_atmmd = new AbstractTableModelMacroDatastore(m_jft);
                    }
                    
                    // add this macro to the interim datastore
                    m_atmmd.addMacro(m_mMacro);
                    Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed(): added macro new local datastore");

                    Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed() adding macro " +
                                  m_mMacro.m_szMacroName + " to the local vector");
                }

                m_bEditOperationPerformed = true; // set trigger

                // add the new edited macro to the vector of edited
                // macros that must be saved to the database later
                // by saveMacrosToDatabase().
                if (!m_vEditMacros.contains(m_mMacro.m_szMacroName))
                {
                    m_vEditMacros.addElement(m_mMacro.m_szMacroName);
                }
                Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed(): adding macro "
                              + m_mMacro.m_szMacroName + " to edit vector");
            }
            catch (Exception ex)
            {
                Message.show(m_jft, res.getString("JDialogMacros_Unable_to_create_macro"));
                Trace.logError("JDialogMacros.jButtonOk_actionPerformed()", "failed to create/edit macro "
                               + ex.getMessage() );
            }
            
            // disable further editing of macro
            jPanelEditMacro.setVisible(false); // remove from layout
            jPanelEditMacro.setEnabled(false);

            initMacroDialog(); // reset to default values
            setMacroTableState(true); // enable the table and buttons

            // update UI components...
            jButtonEdit.setEnabled(false);
            jButtonDelete.setEnabled(false);
            jButtonRun.setEnabled(false);
            jTableMacros.updateUI();
            jTableMacros.clearSelection();
            jTableMacros.transferFocus();

            // reset field to indicate we are no longer in edit mode
            m_bEditMode = false;

            pack(); // pack the dialog to the unexpanded position

            Trace.logInfo("JDialogMacros", "jButtonOK_actionPerformed(): end of method\n" +
                "jft's datastore contains: " + m_jft.m_atmmd.dumpMacroDatastore() + "\n" +
                "local datastore contains: " + m_atmmd.dumpMacroDatastore());

        } // if (jPanelEditMacro.isVisible())
        else
        {
            Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed(): not in full macro view");

            // save the macro to the database
            if (m_bEditOperationPerformed)
            {
                Trace.logInfo("JDialogMacros", "jButtonOk_actionPerformed() create/edit macro operation");

                // save to database and
                // update the jft's datastore
                saveMacrosToDatabase();
            }

            // re-enable the UI
            m_jft.setEnabled(true);
            m_jft.m_jpGlass.setVisible(false);

            // now dispose of dialog
            dispose();
        }

    } // jButtonOk_actionPerformed()


    /**
     * Copies all created/edited macros to the jft's datastore and saves
     * them to the database as global or user preferences.
     */
    void saveMacrosToDatabase()
    {
        Trace.logInfo("JDialogMacros", "saveMacrosToDatabase() entered method");

        try
        {   
            String szMacroName = "";
            String szDataToSave;
            String szDeleteMacro;
            boolean bGlobal = false;
            boolean bUser = false;
            Macro m; // reference to macro being transferred

            Trace.logInfo("JDialogMacros", "saveMacrosToDatabase(): There are " +
                m_vEditMacros.size() + " macros to be saved");

            // save all changed (edited/created) macros to the jft's datastore
            for (int nIndex = 0; nIndex < m_vEditMacros.size(); nIndex++)
            {
                // get the macro from the datastore
                szMacroName = (String)m_vEditMacros.elementAt(nIndex);
                // Each pending name is looked up in the local datastore and copied into m_jft's
                // datastore, replacing any entry with the same name.
                m = m_atmmd.getMacro(szMacroName);

                if (m_jft.m_atmmd.doesNameExist(m))
                {
                    Trace.logInfo("JDialogMacros", "saveMacrosToDatabase(): macro already "
                                  + "exists, so replacing it");

                    // remove the old one
                    m_jft.m_atmmd.removeMacro(m.m_szMacroName);

                    szDeleteMacro = "";

                    // remove the database entry
                    if (m_jft.m_propertiesGlobal.containsKey("AV_GLOBALMACRO_" +
                                                             m.m_szMacroName))
                    {
                        szDeleteMacro = "AV_GLOBALMACRO_" + m.m_szMacroName;

                        int nRvalue = m_jft.m_iv.setGlobalPreference(szDeleteMacro, null);

                        Trace.logInfo("JDialogMacros", "saveMacrosToDatabase: return code on database save = " +
                                      nRvalue);

                        if (nRvalue != 0)
                        {
                            m_jft.fireWindowClosingEvent(res.getString("JDialogMacros_Unable_to_delete_Macro_"));
                            return;
                        }
                    }
                    else if (m_jft.m_bDsview3_x)
                    {
                        // remove the database entry
                        szDeleteMacro = "AV_USERMACRO_" + m.m_szMacroName;

                        int nRvalue = m_jft.m_iv.setUserPreference(szDeleteMacro, null);

                        Trace.logInfo("JDialogMacros", "saveMacrosToDatabase: return code on database save = " +
                                      nRvalue);

                        if (nRvalue != 0)
                        {
                            m_jft.fireWindowClosingEvent(res.getString("JDialogMacros_Unable_to_delete_Macro_"));
                            return;
                        }
                    }

                    // re-add it
                    m_jft.m_atmmd.addMacro(m);
                }
                else
                {
                    // add to the jft's datastore
                    m_jft.m_atmmd.addMacro(m);
                }

                Trace.logInfo("JDialogMacros", "saveMacrosToDatabase() copying macro "
                              + szMacroName + " to jft datastore");


                // get a string representation of this macro for 
                // database serialization.
                szDataToSave = m_jft.m_atmmd.getMacroToString(m);

                // deal with global datastore string
                if (m.m_szUserAccess.compareTo("G") == 0)
                {
                    Trace.logInfo("JDialogMacros", "saveMacrosToDatabase() saving global macro "
                       + szMacroName + " to jft global properties");

                    m_jft.m_propertiesGlobal.put("AV_GLOBALMACRO_" + szMacroName,
                        szDataToSave);
                    bGlobal = true;
                }
                else if (m_jft.m_bDsview3_x) // deal with user database string
                {
                    Trace.logInfo("JDialogMacros", "saveMacrosToDatabase() saving user macro "
                       + szMacroName + " to jft user properties");

                    m_jft.m_propertiesUser.put("AV_USERMACRO_" + szMacroName,
                        szDataToSave);
                    bUser = true;
                }
            } // for each macro to be saved

            // save the global macros (if any)
            if (bGlobal)
            {
                // This writes the whole global property map, not only the changed entries. A
                // non-zero return code closes the main window.
                int nRvalue = m_jft.m_iv.setGlobalPreferences(m_jft.m_propertiesGlobal);
                Trace.logInfo("JDialogMacros", "saveMacrosToDatabase: return code on database save = " +
                      nRvalue);

                if (nRvalue != 0)
                {
                    m_jft.fireWindowClosingEvent(res.getString("JDialogMacros_Unable_to_save_Macro_"));
                    return;
                }

                Trace.logInfo("JDialogMacros", "saveMacrosToDatabase() issuing Database save of global macros");
            }

            // save the user macros (if ds3x and any)
            if (bUser && m_jft.m_bDsview3_x)
            {
                int nRvalue = m_jft.m_iv.setUserPreferences(m_jft.m_propertiesUser);
                Trace.logInfo("JDialogMacros", "saveMacrosToDatabase: return code on database save = " +
                              nRvalue);

                if (nRvalue != 0)
                {
                    m_jft.fireWindowClosingEvent(res.getString("JDialogMacros_Unable_to_save_Macro_"));
                    return;
                }

                Trace.logInfo("JDialogMacros", "saveMacrosToDatabase() issuing Database save of global macros");
            }
        } // try 1 block
        catch (Exception ex)
        {
            Message.show(m_jft, res.getString("JDialogMacros_Unable_to_save_Macro_"));
            ex.printStackTrace();
            Trace.logError("JDialogMacros", "saveToDatabase: Exception Not Supported thrown", ex);
        }
    }

    /**
     * Sets the values of the dialog to known initial states.
     *
     * @return void
     */
    void initMacroDialog()
    {
        // Set ALL initial values

        //Text fields
        jTextFieldMacroName.setText("");

        // Radio buttons -- set to nothing selected
        jRadioButtonGlobal.setSelected(false);
        jRadioButtonPersonal.setSelected(false);

        // Check boxes unchecked
        jCheckBoxControl.setSelected(false);
        jCheckBoxShift.setSelected(false);
        jCheckBoxAlt.setSelected(false);

        // Combo boxes "None" selected
        jComboBoxKey.setSelectedIndex(0);

        // Check Boxes checked
        jCheckBoxIncludeInMenu.setSelected(true);

        // Text area
        jTextAreaKeystrokes.setText("");
    }

    /**
     * Disable or enable the create, edit, delete and run buttons.  This is
     * done so the operator can't perform actions on the macro table while
     * accessing the full view.
     *
     * @param bState -- if set to true, then the state will be set to enabled
     *                  for the create/edit/delete/run buttons.
     *
     * @return void
     */
    void setMacroTableState(boolean bState)
    {
        // m_bMacroTableState records whether table clicks may enable the row buttons. It is kept
        // so jTableMacros_mouseClicked does not re-enable them while the edit panel is open.
        jTableMacros.setEnabled(bState);
        jButtonCreate.setEnabled(bState);
        jButtonEdit.setEnabled(bState);
        jButtonDelete.setEnabled(bState);
        jButtonRun.setEnabled(bState);

        // save the state of the table -- used to determine
        // if non- editing buttons are managed correctly upon
        // clicking a macro table row.
        m_bMacroTableState = bState;
    }

    /**
     * Macro keystrokes text string needs to be parsed to remove
     * non-printable characters and substitute them with escaped
     * characters of the form '/AV<filler>'.  So line feed char
     * (ASCII 10) are thus represented as '/AVn'
     *
     * @param szKeystrokes - This is the String to be parsed
     * 
     * @return sbResultBuffer - The re-formated string with escaped characters
     */
    String parseKeystrokes(String szKeystrokes) 
    {
        // Converts the keystrokes typed in the text area into the stored form. Backslash escapes
        // and literal newlines and tabs become "/AV" sequences, and commas become NUL characters.
        // For example, a typed "ls\n,x" (with a literal backslash and n) becomes "ls/AVn", then a
        // NUL, then "x". parseForKeystrokesTF reverses this mapping when a macro is loaded for
        // editing. Returns null after showing a message if a numeric escape cannot be read.
        StringBuffer sbBuffer = new StringBuffer(szKeystrokes);
        StringBuffer sbResultBuffer = new StringBuffer();
        String szConvertedValue;

        int nBufSize = sbBuffer.length();
        int nIndex = 0;
        char cChar;

        while(nIndex < nBufSize)
        {
            cChar = sbBuffer.charAt(nIndex);

            if(cChar == '\\' && nIndex + 1 < nBufSize)
            {
                // The character after a backslash picks the escape. A backslash followed by a
                // letter that is none of n, t, b, f, r, d or 0 appends nothing, and the increment
                // at the bottom then skips that letter too, so both characters are dropped.
                nIndex += 1;
                cChar = sbBuffer.charAt(nIndex);

                if(cChar == 'n')
                {
                    sbResultBuffer.append("/AV" + cChar);
                }
                else if(cChar == 't')
                {
                    sbResultBuffer.append("/AVt");
                }
                else if(cChar == 'b')
                {
                    sbResultBuffer.append("/AVb");
                }
                else if(cChar == 'f')
                {
                    sbResultBuffer.append("/AVf");
                }
                else if(cChar == 'r')
                {
                    sbResultBuffer.append("/AVr");
                }
                else if(cChar == 'd')
                {
                    sbResultBuffer.append("/AVd");
                }
                else if(cChar == '0')
                {
                    // For "\0" the four characters starting at the '0' form the code. For example,
                    // "\0041" yields the code "0041" and is stored as "/AV0041".
                    szConvertedValue = getNumericValue(sbBuffer, nIndex);

                    if(szConvertedValue == null)
                    {
                        return null;
                    }

                    sbResultBuffer.append("/AV" + szConvertedValue);

                    // Skips the four code characters. The continue avoids the shared increment,
                    // because nIndex already points past the code.
                    nIndex = nIndex + 4;

                    continue;
                }
            }
            else if(cChar == '\n')
            {
                sbResultBuffer.append("/AVn");
            }
            else if(cChar == '\t')
            {
                sbResultBuffer.append("/AVt");
            }
            else if(cChar == ',')
            {
                // Commas are stored as NUL characters. parseForKeystrokesTF turns NUL back into a
                // comma, so the two methods must keep this mapping in step.
                sbResultBuffer.append('\0');
            }
            else
            {
                sbResultBuffer.append(sbBuffer.charAt(nIndex));
            }

            nIndex++;
        }

        return sbResultBuffer.toString();
    }

    /**
     * Called by JBuilder generated code.
     * Edits a macro
     *
     * @return void
     */
    void jButtonEdit_actionPerformed()
    {
        titledBorder2.setTitle(res.getString("JDialogMacros_Edit_Macro_Title"));

        // retrieve macro data from the local datastore
        try
        {
            // Only a single selected row can be edited, and the macro is looked up by the name in
            // column 0.
            int[] narraySelectedRows = jTableMacros.getSelectedRows();
            
            // if the user didn't select anything
            if (narraySelectedRows.length == 0)
            {
                // select one.
                Message.show(this, res.getString("JDialogMacros_You_must_first_select"));
                return;
            }
            // It should be impossible to reach this code because
            // the edit button should be disabled upon multiselection
            // in the table but if we do get multiple rows then display this
            else if (narraySelectedRows.length > 1)
            {
                // edit a single row at a time.
                Message.show(this, res.getString("JDialogMacros_Select_One_Row"));
                return;
            }

            String szMacroName = (String)jTableMacros.getValueAt(
                                        narraySelectedRows[0], 0);

            // we know only one row was selected
            // so load the selected macro
            loadMacro(m_atmmd.getMacro(szMacroName));
            setMacroTableState(false); // prevent any selections
        }
        catch (Exception ex)
        {
            Message.show(m_jft, res.getString("JDialogMacros_Unable_to_edit_Macro_"));
            Trace.logError("JDialogMacro.m_jbEdit_actionPerformed()",
                           "failed to edit macro " + ex.getMessage() );
        }

        // These steps run even after the early returns above are skipped by an exception. Access
        // rights are set after loadMacro so the rights can be based on the loaded m_mMacro.
        setAccessRights(false);
        // A macro cannot be renamed while editing, so the name field is disabled here even for
        // administrators.
        jTextFieldMacroName.setEnabled(false);

        jPanelEditMacro.setVisible(true);
        m_bEditMode = true;
        jPanelEditMacro.setEnabled(true);

        // set the focus to the first field...
        jTextFieldMacroName.requestFocusInWindow();

        // repack the container
        pack();

    } // jButtonEdit_actionPerformed()

    /**
     * Enables or disables the edit/delete/run buttons according to the
     * state of the macro table.
     *
     * @return void
     */
    void jTableMacros_mouseClicked(MouseEvent e)
    {
        // if the macro table is enabled then enable or disable
        // edit/delete/run buttons
        jButtonDelete.setEnabled(m_bMacroTableState);
        // A click enables all three row buttons whenever the table is enabled, even with several
        // rows selected. The selection listener below is the one that limits Edit and Run to a
        // single row.
        jButtonEdit.setEnabled(m_bMacroTableState);
        jButtonRun.setEnabled(m_bMacroTableState);
    }

    // use listener pattern to deal with multiple row selections on the macro
    // unit table
    private class ListSelectionListenerUnitList implements ListSelectionListener 
    {
        public void valueChanged (ListSelectionEvent e) 
        {
            // get default list selection model from event
            if (e.getSource() instanceof DefaultListSelectionModel) 
            {
                DefaultListSelectionModel dlsm = 
                    (DefaultListSelectionModel)e.getSource();

                // if selection is empty, then disable the edit/delete/run buttons
                if (dlsm.isSelectionEmpty()) 
                {
                    jButtonEdit.setEnabled(false);
                    jButtonDelete.setEnabled(false);
                    jButtonRun.setEnabled(false);
                } 
                // otherwise, enable them
                else 
                {
                    // Edit and Run work on exactly one row, while Delete accepts any non-empty
                    // selection.
                    if (jTableMacros.getSelectedRows().length > 1)
                    {
                        jButtonEdit.setEnabled(false);
                        jButtonRun.setEnabled(false);
                    }
                    else
                    {
                       jButtonEdit.setEnabled(true);
                       jButtonRun.setEnabled(true);
                    }

                    jButtonDelete.setEnabled(true);
                }
            }
        } // valueChanged()
    } // ListSelectionListenerUnitList
} // class JDialogMacros
