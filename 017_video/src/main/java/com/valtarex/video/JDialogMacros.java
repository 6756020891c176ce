/*
 * Shows the session's keyboard macros in a single-selection list and lets the user run, create,
 * edit, copy or delete the selected macro. When the session application is 2, it also offers
 * radios that filter the list to local or global macros. Clicks and selection changes reach the
 * *_actionPerformed methods through the numbered listener classes, and setButtonState enables
 * actions from the selected macro's global flag and from session permissions. Delete runs on a
 * worker thread that posts list and button updates back through invokeLater, and the deleting flag
 * mutes selection events until it finishes. Creating, editing or deleting a global macro is
 * reported through session.logEventMacro.
 */
package com.valtarex.video;

import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

/**
 * Dialog to run, create, edit, delete, and copy macros.
 */
public class JDialogMacros extends JDialogCentered
{
    /**
    * ResourceManager for messages internationalization
    */
   static ResourceManager resourceManager = ResourceManager.getManager( "com.valtarex.video.Res" );


	//Construct the frame
	public JDialogMacros( Frame owner, ApplianceSession sessionParam, String helpPath )
	{
		super(owner, "", false);

        // session must be assigned before jbInit, because jbInit calls session.getApplication() to
        // decide whether to build the view radios.
        session = sessionParam;

        // helpPath must also be set before jbInit, which adds the Help button and chooses the
        // Close button's layout only when this path is non-empty.
        this.helpPath = helpPath;

        // An exception from jbInit or pack is only printed, so construction goes on with whatever
        // layout was built so far.
        try
        {
            setResizable(true);
            jbInit();
            pack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The initial view shows both local and global macros, which matches allRadio being
        // preselected in jbInit.
        FillListBoxWithMacros( true, true );

		// Pressing Enter in the dialog activates Close.
		getRootPane().setDefaultButton( closeButton );
		macroList.requestFocus();

        // The dialog is resizable only while jbInit and pack run and is fixed-size once shown.
        setResizable(false);
	}

    /**
     * Constructor without a help path; no help button is shown.
     */
    public JDialogMacros( Frame owner, ApplianceSession sessionParam, boolean help )
    {
        super(owner, "", false);

        session = sessionParam;

        try
        {
            setResizable(true);
            jbInit();
            pack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Fill UI with Macros
        fillMacrosInList();

        getRootPane().setDefaultButton( closeButton );
        macroList.requestFocus();

        setResizable(false);
    }

    /**
     * Empty constructor. Do not use.
     */
    public JDialogMacros()
    {
        this(null, null, null);
    }

	//Component initialization
	void jbInit() throws Exception
	{
        // Builds every component, attaches the forwarding listeners and lays out the panels with
        // GridBagLayout. Run, Edit, Delete and Copy start disabled until setButtonState sees a
        // valid selection.
        viewBorder = new TitledBorder(resourceManager.getString( "JDialogMacros_View" ));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        mainPanel.setLayout( mainPanelLayout );
		setTitle(resourceManager.getString( "JDialogMacros_Macros" ));
        mainPanel.setMinimumSize(new Dimension(348, 405));
        mainPanel.setPreferredSize(new Dimension(348, 405));
        buttonPanel.setLayout( buttonPanelLayout );
        contentPanel.setLayout( contentPanelLayout );
        closeButton.setText(resourceManager.getString( "JDialogMacros_Close" ));
		closeButton.addActionListener(new JDialogMacros$1(this));
        // The Help button is configured here and added to the layout further down only under this
        // same non-empty helpPath test.
        if ( (helpPath != null) && (helpPath.length() > 0) )
        {
            String helpMnemonic = resourceManager.getString( "JDialogMacros_Help_Mnemonic" );
            // A mnemonic is set only when the resource string is non-null and non-empty, and only
            // its first character is used; "Help" would give 'H'.
            if ( ( helpMnemonic != null ) && ( helpMnemonic.length() > 0 ) )
            {
                helpButton.setMnemonic(helpMnemonic.charAt(0));
            }
            helpButton.setText(resourceManager.getString( "JDialogMacros_Help" ));
            helpButton.addActionListener(new JDialogMacros$2(this));
        }
        listPanel.setLayout( listPanelLayout );
        actionPanel.setLayout( actionPanelLayout );
        runButton.setEnabled(false);
        String runMnemonic = resourceManager.getString( "JDialogMacros_Run_Mnemonic" );
        if ( ( runMnemonic != null ) && ( runMnemonic.length() > 0 ) )
        {
            runButton.setMnemonic(runMnemonic.charAt(0));
        }
        runButton.setText(resourceManager.getString( "JDialogMacros_Run" ));
		runButton.addActionListener(new JDialogMacros$3(this));
        String createMnemonic = resourceManager.getString( "JDialogMacros_Create_Mnemonic" );
        if ( ( createMnemonic != null ) && ( createMnemonic.length() > 0 ) )
        {
            createButton.setMnemonic(createMnemonic.charAt(0));
        }
        createButton.setText(resourceManager.getString( "JDialogMacros_Create_" ));
		createButton.addActionListener(new JDialogMacros$4(this));
        editButton.setEnabled(false);
        String editMnemonic = resourceManager.getString( "JDialogMacros_Edit_Mnemonic" );
        if ( ( editMnemonic != null ) && ( editMnemonic.length() > 0 ) )
        {
            editButton.setMnemonic(editMnemonic.charAt(0));
        }
        editButton.setText(resourceManager.getString( "JDialogMacros_Edit" ));
		editButton.addActionListener(new JDialogMacros$5(this));
        deleteButton.setEnabled(false);
        String deleteMnemonic = resourceManager.getString( "JDialogMacros_Delete_Mnemonic" );
        if ( ( deleteMnemonic != null ) && ( deleteMnemonic.length() > 0 ) )
        {
            deleteButton.setMnemonic(deleteMnemonic.charAt(0));
        }
        deleteButton.setText(resourceManager.getString( "JDialogMacros_Delete" ));
		deleteButton.addActionListener(new JDialogMacros$6(this));
        copyButton.setEnabled(false);
        String copyMnemonic = resourceManager.getString( "JDialogMacros_Copy_Mnemonic" );
        if ( ( copyMnemonic != null ) && ( copyMnemonic.length() > 0 ) )
        {
            copyButton.setMnemonic(copyMnemonic.charAt(0));
        }
        copyButton.setText(resourceManager.getString( "JDialogMacros_Copy_" ));
		copyButton.addActionListener(new JDialogMacros$7(this));
        listScrollPane.setMinimumSize(new Dimension(100, 160));
        listScrollPane.setPreferredSize(new Dimension(100, 210));
        macroList.setModel( macroListModel );
        // Single selection lets each action treat getSelectedIndex as the one macro it works on.
        macroList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        macroList.setCellRenderer(new JDialogMacros$RendererListBoxIcon(this));
        macroList.addListSelectionListener(new JDialogMacros$8(this));
        definedMacrosLabel.setText(resourceManager.getString( "JDialogMacros_Defined_Macros" ));
        labelPanel.setLayout( labelPanelLayout );
        // Thin panel with an etched border used as a separator line.
        separatorPanel.setBorder(BorderFactory.createEtchedBorder());
        separatorPanel.setMinimumSize(new Dimension(14, 2));
        separatorPanel.setPreferredSize(new Dimension(14, 2));
        viewPanel.setLayout( viewPanelLayout );
        allRadio.setSelected(true);
        // The radios get text, listeners and the titled border only for application 2; otherwise
        // they still join viewGroup but are never added to viewPanel.
        if ( session.getApplication() == 2 )
        {
            allRadio.setText(resourceManager.getString( "JDialogMacros_All_Macros" ));
            allRadio.addActionListener(new JDialogMacros$9(this));
            localRadio.setText(resourceManager.getString( "JDialogMacros_Local_Macros" ));
            localRadio.addActionListener(new JDialogMacros$10(this));
            globalRadio.setText(resourceManager.getString( "JDialogMacros_Global_Macros" ));
            globalRadio.addActionListener(new JDialogMacros$11(this));
            viewPanel.setBorder(viewBorder);
        }

		getContentPane().add( mainPanel, BorderLayout.CENTER );
		mainPanel.add( contentPanel, new GridBagConstraints( 0, 0, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        if ( (helpPath != null) && (helpPath.length() > 0) )
        {
            // With help, Help sits in column 1 and Close in column 0, anchored east with weight
            // 0.5; without it, Close stands alone and takes the right inset of 11.
            buttonPanel.add(helpButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));
            buttonPanel.add(closeButton, new GridBagConstraints( 0, 0, 1, 1, 0.5, 0.0
                    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0, 0));

        }
        else
        {
            buttonPanel.add(closeButton, new GridBagConstraints( 0, 0, 1, 1, 0.5, 0.0
                    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));

        }
        mainPanel.add(separatorPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 11), 0, 0));
        contentPanel.add(listPanel, new GridBagConstraints(1, 1, 1, 2, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The action buttons stack by gridy: Run 0, Create 1, Edit 2, Delete 3, Copy 4, each with
        // a 12-pixel top gap except Run.
        actionPanel.add(copyButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
        actionPanel.add(deleteButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
        actionPanel.add(editButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
        actionPanel.add(createButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
        actionPanel.add(runButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        contentPanel.add(viewPanel, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
        if ( session.getApplication() == 2 )
        {
            viewPanel.add(allRadio, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 1, 0, 0), 0, 0));
            viewPanel.add(localRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 0, 0));
            viewPanel.add(globalRadio, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 0, 0));
        }
        contentPanel.add(labelPanel, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        labelPanel.add(definedMacrosLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
        mainPanel.add( buttonPanel, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        listPanel.add(listScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 12, 0, 0), 0, 0));
		listScrollPane.getViewport().add(macroList, null);
		contentPanel.add(actionPanel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 12, 0, 11), 0, 0));
        // The group makes the three view radios mutually exclusive.
        viewGroup.add(allRadio);
        viewGroup.add(localRadio);
        viewGroup.add(globalRadio);
    }

	/**
	 * Does nothing when no row is selected (index -1); otherwise it sends the selected macro's
	 * keystrokes through the session.
	 */
	void jButtonRun_actionPerformed(ActionEvent e)
    {
        int   itemSelected = macroList.getSelectedIndex();
        if ( itemSelected >= 0 )
        {
            KeyboardMacro macro = (KeyboardMacro) macroListModel.get( itemSelected );
            if ( macro != null )
            {
                session.cmdSendMacroKeystrokes( macro );
            }
        }
    }

	/**
	 * The create dialog gets a null macro and is modal, so setVisible blocks until it closes. An
	 * accepted macro is appended to the end of the model whatever filter radio is chosen, and a
	 * global one is logged.
	 */
	void jButtonCreate_actionPerformed(ActionEvent e)
	{
        JDialogCreateEditMacro j_dialog = new JDialogCreateEditMacro( (Frame)getParent(), session, null, helpPath );
        j_dialog.setModal( true );
        j_dialog.setVisible(true);
		if ( j_dialog.wasOkPressed() )
        {
            macroListModel.addElement( j_dialog.getMacro() );
            if ( j_dialog.getMacro().isGlobalMacro() )
            {
                session.logEventMacro( 32, j_dialog.getMacro().getName(), j_dialog.getMacro().getID() );
            }
        }
	}

	/**
	 * After an accepted edit, the entry at the same index is swapped for the macro reread by ID
	 * from persistent data, so the list shows the saved version. The row is then reselected, which
	 * also refreshes the buttons.
	 */
	void jButtonEdit_actionPerformed(ActionEvent e)
	{
		int itemSelected = macroList.getSelectedIndex();
        if ( itemSelected >= 0 )
        {
            KeyboardMacro macro = (KeyboardMacro) macroListModel.get( itemSelected );
		    JDialogCreateEditMacro j_dialog = new JDialogCreateEditMacro( (Frame)getParent(), session, macro, helpPath );
            j_dialog.setModal( true );
            j_dialog.setVisible(true);
		    if ( j_dialog.wasOkPressed() )
		    {
                ApplianceSessionInfo persistentData = session.getPersistentDataReference();
                // need to remove the old macro and get the new one from persistent data
                KeyboardMacro oldMacro = (KeyboardMacro) macroListModel.get( itemSelected );
                macroListModel.remove( itemSelected );
                KeyboardMacro newMacro = persistentData.getMacro( oldMacro.getID() ); 
		        macroListModel.add( itemSelected, newMacro );
                macroList.setSelectedIndex( itemSelected );
                if ( newMacro.isGlobalMacro() )
                {
                    session.logEventMacro( 33, newMacro.getName(), newMacro.getID() );
                }
            }
        }
	}

    /**
     * On an accepted copy, the list is rebuilt by fillMacrosInList, which loads local and global
     * macros regardless of the chosen view radio.
     */
    void jButtonCopy_actionPerformed(ActionEvent e)
    {
        if ( macroList.getSelectedIndex() >= 0 )
        {
            KeyboardMacro macro = (KeyboardMacro) macroList.getSelectedValue();
            JDialogCopy j_dialog = new JDialogCopy( (Frame)getParent(), macro, session, helpPath );
            j_dialog.setModal( true );
            j_dialog.setVisible(true);
            if ( j_dialog.wasOkPressed() )
            {
                fillMacrosInList();
            }
        }
    }

    /**
     * Asks for confirmation using the resource pattern formatted with the macro name as argument
     * {0}. The actual removal is then left to the JDialogMacros$12 worker with the index captured
     * now.
     */
    void jButtonDelete_actionPerformed(ActionEvent e)
    {
        int itemSelected = macroList.getSelectedIndex();
        if ( itemSelected >= 0 )
        {
            KeyboardMacro macro = (KeyboardMacro) macroListModel.get( itemSelected );
            Object[] messageArguments = {macro.getName()};
            MessageFormat formatter = new MessageFormat(resourceManager.getString( "JDialogMacros_Delete_Confirm" ));
            String deleteConfirmString = formatter.format( messageArguments );
            // Option type 0 is JOptionPane.YES_NO_OPTION and message type 3 is QUESTION_MESSAGE.
            int answer = JOptionPane.showConfirmDialog( this, deleteConfirmString, resourceManager.getString( "JDialogMacros_Delete_Macro_Title" ), 0, 3);
            // 0 is JOptionPane.YES_OPTION; No or closing the prompt leaves the macro untouched.
            if ( answer == 0 )
            {
                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                // Buttons are recomputed while the selection is still valid, and only then is
                // deleting set. The worker's later remove and reselect therefore do not change
                // them until JDialogMacros$12$1 recomputes and clears the flag.
                setButtonState();
                // Suppress selection-driven button updates while the deletion runs.
                deleting = true;
                // Run the actual deletion asynchronously.
                new Thread ( new JDialogMacros$12( this, itemSelected ) ).start();
            }
        }
    }

    /**
     * Hides and then disposes the dialog; closing the window does the same through
     * DISPOSE_ON_CLOSE set in jbInit.
     */
    void jButtonClose_actionPerformed( ActionEvent e )
    {
        setVisible( false );
        dispose();
    }

    /**
     * Opens the IDH_MACROS topic under helpPath; this handler is wired only when a help path was
     * given.
     */
    void jButtonHelp_actionPerformed(ActionEvent e)
    {
		Help.launchHelp(helpPath, "IDH_MACROS" );
    }

	/**
	 * While deleting is true, selection events from the worker's list updates leave the buttons
	 * alone.
	 */
	void jListMacros_valueChanged(ListSelectionEvent e)
	{
		if ( !deleting )
        {
            setButtonState();
        }
	}

    // Local button has been pressed
    void jRadioButtonViewLocal_actionPerformed(ActionEvent e)
    {
        // Shows local macros only (includeLocal true, includeGlobal false).
        FillListBoxWithMacros(true, false);
    }

    // All button has been pressed
    void jRadioButtonViewAll_actionPerformed(ActionEvent e)
    {
        // Shows both local and global macros.
        FillListBoxWithMacros(true,true);
    }

    /**
     * Shows global macros only.
     */
    void jRadioButtonViewGlobal_actionPerformed(ActionEvent e)
    {
        FillListBoxWithMacros(false,true);
    }

    /**
     * Clears the model and reloads it from session.getPersistentData() in the order getMacros
     * returns. An empty array leaves the list empty, and setButtonState then disables the actions.
     */
    private void FillListBoxWithMacros(boolean includeLocal, boolean includeGlobal)
    {
        macroListModel.clear();
        KeyboardMacro macros[] = session.getPersistentData().getMacros(includeLocal, includeGlobal);
        for (int counter = 0; counter < macros.length ; ++counter )
        {
            macroListModel.addElement( macros[ counter ] );
        }
    }

	// Need to disable all buttons except for close and help if no item is selected
    void setButtonState()
	{
		// Both bounds are checked, so an index that no longer fits the model, such as index 2 in a
		// model now holding 2 items, counts as no selection.
		if ( ( macroList.getSelectedIndex() >= 0 ) &&
			 ( macroList.getSelectedIndex() < macroListModel.size() ) )
        {
            // For a global macro, Edit and Delete follow canUserEditGlobals. A local macro always
            // enables them, and Copy is enabled for both.
            if ( ((KeyboardMacro) macroListModel.get( macroList.getSelectedIndex() )).isGlobalMacro() )
            {
                // Run is off whenever the connection is stealth or passive, whatever kind of macro
                // is selected.
                runButton.setEnabled( ! (session.isStealthConnection()||session.isPassiveConnection()) );
                editButton.setEnabled( session.canUserEditGlobals() );
                deleteButton.setEnabled( session.canUserEditGlobals() );
                copyButton.setEnabled( true );
            }
            else
            {
                runButton.setEnabled( ! (session.isStealthConnection()||session.isPassiveConnection()) );
                editButton.setEnabled( true );
                deleteButton.setEnabled( true );
                copyButton.setEnabled( true );
            }
        }
        else
        {

            // With no valid selection all four action buttons are off; Create, Close and Help are
            // not changed here.
            runButton.setEnabled( false );
            editButton.setEnabled( false );
            deleteButton.setEnabled( false );
            copyButton.setEnabled( false );
        }
	}

    /**
     * Rebuilds the model with every local and global macro taken from getPersistentDataReference.
     */
    private void fillMacrosInList()
    {
        macroListModel.removeAllElements();
        ApplianceSessionInfo persistentData = session.getPersistentDataReference();

        KeyboardMacro macros[] = persistentData.getMacros(true, true);
        for (int counter = 0; counter < macros.length ; ++counter )
        {
            macroListModel.addElement( macros[ counter ] );
        }
    }

    /**
     * Stays null when the dialog is built with the constructor that takes no help path, and then
     * no Help button is shown.
     */
    String helpPath;
    JPanel mainPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
    JPanel contentPanel = new JPanel();
	JButton closeButton = new JButton();
    JButton helpButton = new JButton();
	JPanel listPanel = new JPanel();
	JPanel actionPanel = new JPanel();
	JButton runButton = new JButton();
	JButton createButton = new JButton();
	JButton editButton = new JButton();
	JButton deleteButton = new JButton();
	JButton copyButton = new JButton();
    JScrollPane listScrollPane = new JScrollPane();
	JList macroList = new JList();
    /**
     * Backing model of macroList; the delete worker reads from it off the event thread and posts
     * its removal back through invokeLater.
     */
    DefaultListModel macroListModel = new DefaultListModel();
    /**
     * Supplies the persistent macro data, permission and connection checks, keystroke sending and
     * event logging used by every handler.
     */
    ApplianceSession session;
    GridBagLayout listPanelLayout = new GridBagLayout();
    GridBagLayout actionPanelLayout = new GridBagLayout();
    GridBagLayout buttonPanelLayout = new GridBagLayout();
    GridBagLayout mainPanelLayout = new GridBagLayout();
    GridBagLayout contentPanelLayout = new GridBagLayout();
    JPanel labelPanel = new JPanel();
    JLabel definedMacrosLabel = new JLabel();
    GridBagLayout labelPanelLayout = new GridBagLayout();
    JPanel separatorPanel = new JPanel();
	/**
	 * Tag the renderer passes to Trace when logging icon load failures.
	 */
	static String traceTag = "VideoViewerTrace";
    /**
     * Set on the event thread by jButtonDelete_actionPerformed and cleared by JDialogMacros$12$1
     * once the background delete finishes.
     */
    boolean deleting = false;
    JPanel viewPanel = new JPanel();
    JRadioButton localRadio = new JRadioButton();
    JRadioButton allRadio = new JRadioButton();
    JRadioButton globalRadio = new JRadioButton();
    GridBagLayout viewPanelLayout = new GridBagLayout();
    ButtonGroup viewGroup = new ButtonGroup();
    /**
     * Created in jbInit and applied to viewPanel only when the session application is 2.
     */
    TitledBorder viewBorder;

}
