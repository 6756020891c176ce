package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/***************************************************************************
 * Dialog for viewing and managing keyboard macro groups.
 *
 */
public class JDialogMacroGroups extends JDialogCentered
{
  /**
   * Read once when the dialog is built, so a later change to the user's permission is not seen
   * until a new dialog is opened.
   */
  private boolean canEditGlobals;

    static ResourceManager resourceManager
        = ResourceManager.getManager("com.valtarex.video.Res");
    static String traceSource = "VideoViewerTrace";
    /**
     * When true, list selection events are dropped before any button state is touched.
     */
    boolean ignoreSelection = false;
    JPanel mainPanel = new JPanel();
    JPanel listPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JPanel closePanel = new JPanel();
    JPanel scopePanel = new JPanel();
    TitledBorder viewBorder;

    JScrollPane listScrollPane = new JScrollPane();
    JRadioButton allRadioButton = new JRadioButton();
    JRadioButton localRadioButton = new JRadioButton();
    JRadioButton globalRadioButton = new JRadioButton();
    JButton closeButton = new JButton();
    JButton helpButton = new JButton();
    JList groupList = new JList();

    DefaultListModel groupListModel = new DefaultListModel();
    JCheckBox defaultCheckBox = new JCheckBox();
    JPanel defaultPanel = new JPanel();
    JButton createButton = new JButton();
    JButton editButton = new JButton();
    JButton deleteButton = new JButton();
    JButton copyButton = new JButton();
    JLabel definedGroupsLabel = new JLabel();
    ApplianceSession session;
    String helpPath;

    GridBagLayout closeLayout = new GridBagLayout();
    GridBagLayout scopeLayout = new GridBagLayout();
    GridBagLayout listLayout = new GridBagLayout();
    GridBagLayout buttonLayout = new GridBagLayout();
    GridBagLayout defaultLayout = new GridBagLayout();
    GridBagLayout mainLayout = new GridBagLayout();
    ButtonGroup radioGroup = new ButtonGroup();

    public JDialogMacroGroups(Frame owner,
                              ApplianceSession session,
                              String helpPath)
    {
      // Call the base class dialog constructor. Pass title and modal flag.
      super(owner,
          "",
          false);

      // save session and help file path
      this.session = session;
      this.helpPath = helpPath;

      // Get permission to Edit/Delete Global Macros
      canEditGlobals = this.session.canUserEditGlobals();

      // A layout failure is only printed, and construction goes on, so the dialog can still open
      // with some components missing.
      try
      {
        // lay out the components
        jbInit();

        // size dialog
        pack();
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }

      // Populate the list box
      FillListBoxWithMacroGroups(true, true);

      // Update the state of the buttons
      copyButton.setEnabled(false);
      // Nothing is selected yet, so the actions that need a selection start disabled. The
      // selection listener turns them back on.
      editButton.setEnabled(false);
      deleteButton.setEnabled(false);
      allRadioButton.setSelected(true);
      defaultCheckBox.setEnabled(false);

      // Make close the default
      this.getRootPane().setDefaultButton(closeButton);

      // Force focus
      groupList.requestFocus();

      // Disallow resize
      this.setResizable( false );
    }

    public JDialogMacroGroups()
    {
      // No-owner constructor; it lays out only the widgets and leaves the session unset.
      super((Frame)null,
          "",
          false);
      try
      {
        jbInit();
        pack();
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }

    /**
     * This method initializes the layout manager and components for the dialog
     *
     * @exception java.lang.Exception Threw on error
     */
    private void jbInit() throws Exception
    {
        // initialize main components
        viewBorder = new TitledBorder( resourceManager.getString("JDialogMacroGroups_View") );
        defaultCheckBox.setText(resourceManager.getString("JDialogMacroGroups_Display_On_Menu"));
        defaultCheckBox.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jCheckBoxDefault_actionPerformed(e);
          }
        });
        defaultPanel.setLayout(defaultLayout);
        createButton.setMinimumSize(new Dimension(67, 22));
        createButton.setText(resourceManager.getString("JDialogMacroGroups_Create"));
        createButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jButtonCreate_actionPerformed(e);
          }
        });
        editButton.setMinimumSize(new Dimension(51, 22));
        editButton.setText(resourceManager.getString("JDialogMacroGroups_Edit"));
        editButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jButtonEdit_actionPerformed(e);
          }
        });
        deleteButton.setMinimumSize(new Dimension(65, 22));
        deleteButton.setText(resourceManager.getString("JDialogMacroGroups_Delete"));
        deleteButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jButtonDelete_actionPerformed(e);
          }
        });
        copyButton.setMinimumSize(new Dimension(65, 22));
        copyButton.setText(resourceManager.getString("JDialogMacroGroups_Copy_"));
        copyButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jButtonCopy_actionPerformed(e);
          }
        });
        definedGroupsLabel.setText(resourceManager.getString("JDialogMacroGroups_Defined_Groups"));
        mainPanel.setLayout(mainLayout);
        listPanel.setLayout(listLayout);
        buttonPanel.setLayout(buttonLayout);
        closePanel.setLayout(closeLayout);
        scopePanel.setBorder(viewBorder);
        scopePanel.setLayout(scopeLayout);
        allRadioButton.setText(resourceManager.getString("JDialogMacroGroups_All"));
        allRadioButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jRadioButtonAll_actionPerformed(e);
          }
        });
        localRadioButton.setText(resourceManager.getString("JDialogMacroGroups_Local"));
        localRadioButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jRadioButtonLocal_actionPerformed(e);
          }
        });
        globalRadioButton.setText(resourceManager.getString("JDialogMacroGroups_Global"));
        globalRadioButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jRadioButtonGlobal_actionPerformed(e);
          }
        });
        closeButton.setMinimumSize(new Dimension(61, 22));
        closeButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jButtonClose_actionPerformed(e);
          }
        });
        helpButton.setMinimumSize(new Dimension(55, 22));
        helpButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jButtonHelp_actionPerformed(e);
          }
        });
        groupList.setModel(groupListModel);
        // Every action handler reads one index from the list, so only one group may be selected at
        // a time.
        groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each cell is drawn by a new label from this renderer, so the renderer's own colours are
        // never used.
        groupList.setCellRenderer(new RendererListBoxIcon());
        groupList.addListSelectionListener(new ListSelectionListener()
        {
          public void valueChanged(ListSelectionEvent e)
          {
            jListGroups_valueChanged(e);
          }
        });
        radioGroup.add(allRadioButton);
        radioGroup.add(localRadioButton);
        radioGroup.add(globalRadioButton);
        closeButton.setText(resourceManager.getString("JDialogMacroGroups_Close"));
        helpButton.setText(resourceManager.getString("JDialogMacroGroups_Help"));

        // adjust components for main dialog layout
        listScrollPane.getViewport().add(groupList, null);
        listScrollPane.setMinimumSize(new Dimension(216, 300));
        listPanel.setMinimumSize(new Dimension(178, 267));
        this.setTitle( resourceManager.getString("JDialogMacroGroups_Macro_Groups"));

        // install components in panels

        // install list label and scroll pane
        GridBagConstraints gridBagConstraints = null;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 0D;
        gridBagConstraints.weighty = 0D;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(1,1,0,0);
        gridBagConstraints.ipadx = 80;
        gridBagConstraints.ipady = 9;
        listPanel.add(definedGroupsLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 1D;
        gridBagConstraints.weighty = 1D;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0,1,4,7);
        gridBagConstraints.ipadx = -46;
        gridBagConstraints.ipady = 106;
        listPanel.add(listScrollPane, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.weightx = 1D;
        gridBagConstraints.weighty = 1D;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0,10,0,0);
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.ipady = 1;
        mainPanel.add(listPanel, gridBagConstraints);

        // install buttons
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 0D;
        gridBagConstraints.weighty = 0D;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(7,7,12,4);
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.ipady = 0;
        buttonPanel.add(copyButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 0D;
        gridBagConstraints.weighty = 0D;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(7,7,12,4);
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.ipady = 0;
        buttonPanel.add(deleteButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 0D;
        gridBagConstraints.weighty = 0D;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0,7,0,4);
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.ipady = 0;
        buttonPanel.add(createButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 0D;
        gridBagConstraints.weighty = 0D;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(7,7,0,4);
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.ipady = 0;
        buttonPanel.add(editButton, gridBagConstraints);

        // make sure buttons are all a standard size
        ButtonPanel.equalize(buttonPanel);

        // install the button panel
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 1D;
        gridBagConstraints.weighty = 1D;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0,10,0,20);
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.ipady = 0;
        mainPanel.add(buttonPanel, gridBagConstraints);

        // make button sizes the same
        closeButton.setPreferredSize(new Dimension(editButton.getPreferredSize()) );

        // install the close button
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 0D;
        gridBagConstraints.weighty = 0D;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(5,7,0,3);
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.ipady = 0;
        closePanel.add(closeButton, gridBagConstraints);

        // install the help button if we have a help file path
        if (helpPath != null && helpPath.length() > 0)
        {
          gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 1;
          gridBagConstraints.gridwidth = 1;
          gridBagConstraints.gridheight = 1;
          gridBagConstraints.weightx = 0D;
          gridBagConstraints.weighty = 0D;
          gridBagConstraints.anchor = GridBagConstraints.CENTER;
          gridBagConstraints.fill = GridBagConstraints.NONE;
          gridBagConstraints.insets = new Insets(13,7,7,3);
          gridBagConstraints.ipadx = 0;
          gridBagConstraints.ipady = 0;
          closePanel.add(helpButton, gridBagConstraints);
        }
        // This runs after Help may have been added, so Close and Help end up the same size.
        ButtonPanel.equalize( closePanel );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 1D;
        gridBagConstraints.weighty = 1D;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0,0,30,0);
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.ipady = 0;
        mainPanel.add(defaultPanel, gridBagConstraints);

        // install the default checkbox
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 0D;
        gridBagConstraints.weighty = 0D;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0,8,30,15);
        gridBagConstraints.ipadx = 12;
        gridBagConstraints.ipady = 0;
        defaultPanel.add(defaultCheckBox, gridBagConstraints);

        // install the scope radio buttons only for application type 2 (none without a session)
        if (session != null && session.getApplication() == 2)
        {
          gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 1;
          gridBagConstraints.gridy = 0;
          gridBagConstraints.gridwidth = 1;
          gridBagConstraints.gridheight = 1;
          gridBagConstraints.weightx = 0D;
          gridBagConstraints.weighty = 0D;
          gridBagConstraints.anchor = GridBagConstraints.CENTER;
          gridBagConstraints.fill = GridBagConstraints.NONE;
          gridBagConstraints.insets = new Insets(1,0,8,0);
          gridBagConstraints.ipadx = 13;
          gridBagConstraints.ipady = -2;
          scopePanel.add(localRadioButton, gridBagConstraints);
          gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 0;
          gridBagConstraints.gridwidth = 1;
          gridBagConstraints.gridheight = 1;
          gridBagConstraints.weightx = 0D;
          gridBagConstraints.weighty = 0D;
          gridBagConstraints.anchor = GridBagConstraints.CENTER;
          gridBagConstraints.fill = GridBagConstraints.NONE;
          gridBagConstraints.insets = new Insets(1,2,8,0);
          gridBagConstraints.ipadx = 18;
          gridBagConstraints.ipady = -2;
          scopePanel.add(allRadioButton, gridBagConstraints);
          gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 2;
          gridBagConstraints.gridy = 0;
          gridBagConstraints.gridwidth = 1;
          gridBagConstraints.gridheight = 1;
          gridBagConstraints.weightx = 0D;
          gridBagConstraints.weighty = 0D;
          gridBagConstraints.anchor = GridBagConstraints.CENTER;
          gridBagConstraints.fill = GridBagConstraints.NONE;
          gridBagConstraints.insets = new Insets(1,0,8,10);
          gridBagConstraints.ipadx = 7;
          gridBagConstraints.ipady = -2;
          scopePanel.add(globalRadioButton, gridBagConstraints);
          gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 3;
          gridBagConstraints.gridwidth = 1;
          gridBagConstraints.gridheight = 1;
          gridBagConstraints.weightx = 1D;
          gridBagConstraints.weighty = 1D;
          gridBagConstraints.anchor = GridBagConstraints.WEST;
          gridBagConstraints.fill = GridBagConstraints.BOTH;
          gridBagConstraints.insets = new Insets(7,10,30,5);
          gridBagConstraints.ipadx = 3;
          gridBagConstraints.ipady = 0;
          mainPanel.add(scopePanel, gridBagConstraints);
        }

        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        defaultPanel.add(defaultCheckBox, null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.weightx = 1D;
        gridBagConstraints.weighty = 1D;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0,10,7,20);
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.ipady = 0;
        mainPanel.add(closePanel, gridBagConstraints);
    }

    /***************************************************************************
     * Called when the selection in the list box changes.
     *
     * @param e Event info
     */
    void jListGroups_valueChanged(ListSelectionEvent e)
    {
      // ignore this selection changed event?
      if (ignoreSelection == true)
        return;

      // make sure we have a valid selection
      if (groupList.getSelectedIndex() < 0 ||
          groupList.getSelectedIndex() >= groupListModel.size())
      {
        // clear state
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        copyButton.setEnabled(false);
        defaultCheckBox.setEnabled(false);
        return;
      }

      // get selected session info
      ApplianceSessionInfo appSession = this.session.getPersistentDataReference();

      // get selected object
      KeyboardMacroGroup macroGroup =
          (KeyboardMacroGroup)groupListModel.get(groupList.getSelectedIndex());

      // update buttons
      if (!macroGroup.isGlobalGroup() )
      {
        editButton.setEnabled(true);
        deleteButton.setEnabled(true);
        copyButton.setEnabled(true);

        // with the toolbar flag set, local groups follow the global edit permission
        if ( PanelToolbar.abortFlag != 0 )
        {
          editButton.setEnabled( this.canEditGlobals );
          deleteButton.setEnabled( this.canEditGlobals );
          copyButton.setEnabled(true);
        }
      }
      else
      {
        editButton.setEnabled( this.canEditGlobals );
        deleteButton.setEnabled( this.canEditGlobals );
        copyButton.setEnabled(true);
      }
      // Any valid selection can be made the menu default, whatever the edit permissions are.
      defaultCheckBox.setEnabled(true);

      // The default check box is checked if the selected group is the default one.
      KeyboardMacroGroup selectedGroup = appSession.getSelectedMacroGroup();
      defaultCheckBox.setSelected(
          selectedGroup.getID().compareTo(macroGroup.getID()) == 0);

      // with the toolbar flag set, clear the state again
      if ( PanelToolbar.abortFlag != 0 )
      {
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        copyButton.setEnabled(false);
        defaultCheckBox.setEnabled(false);
      }
    }

    /**
     * This method will remove the current contents of the session macro group list
     * and re-populate it with one of the following:
     *
     * - local groups only
     * - global groups only
     * - all groups
     *
     * @param local <code>true</code> if the list is to contain local groups
     * @param global <code>true</code> if the list is to contain global groups
     */
    private void FillListBoxWithMacroGroups(boolean local, boolean global)
    {
      // The model is emptied first, so refills never duplicate entries.
      groupListModel.clear();
      ApplianceSessionInfo session = this.session.getPersistentDataReference();
      KeyboardMacroGroup[] groups = session.getMacroGroups(local, global);
      for (int i = 0; i < groups.length; i++)
      {
        groupListModel.addElement(groups[i]);

        // stop populating the list when the toolbar flag is set
        if (PanelToolbar.abortFlag != 0)
          break;
      }
    }

    /***************************************************************************
     * Called when the corresponding button is clicked.
     *
     * @param e Event info
     */
    void jButtonClose_actionPerformed(ActionEvent e)
    {
      setVisible(false);
      dispose();
    }

    /***************************************************************************
     * Called when the corresponding button is clicked.
     *
     * @param e Event info
     */
    void jButtonHelp_actionPerformed(ActionEvent e)
    {
      // display context sensitive help
      Help.launchHelp(helpPath, "IDH_MACRO_GROUPS");
    }

    /***************************************************************************
     * Called when the corresponding button is clicked.
     *
     * @param e Event info
     */
    void jButtonCreate_actionPerformed(ActionEvent e)
    {
      // create the dialog
      JDialogCreateEditMacroGroup dlg =
          new JDialogCreateEditMacroGroup((Frame)getParent(), this.session, null, helpPath);
      dlg.setModal(true);

      // display the dialog
      dlg.setVisible(true);

      // create the group if they hit OK
      if (dlg.wasOkPressed() == true)
      {
        KeyboardMacroGroup macroGroup = dlg.getKeyboardMacroGroup();
        // The new group is always appended, even if the current Local or Global view would filter
        // it out. It stays visible until the list is refilled.
        groupListModel.addElement(macroGroup);

        // log the create if the group is global
        if (macroGroup.isGlobalGroup())
          this.session.logEventMacro(48,
              macroGroup.getName(),
              macroGroup.getID());
      }

      // have the listbox update if needed
      repaint();
    }

    void jButtonEdit_actionPerformed(ActionEvent e)
    {
      // Can't edit if nothing is selected
      if (groupList.getSelectedIndex() < 0 ||
          groupList.getSelectedIndex() >= groupListModel.size())
      {
        return;
      }

      // Display the create/edit dialog
      KeyboardMacroGroup selectedMacroGroup =
          (KeyboardMacroGroup)groupListModel.get(groupList.getSelectedIndex());
      JDialogCreateEditMacroGroup dlg =
          new JDialogCreateEditMacroGroup((Frame)getParent(), session, selectedMacroGroup, helpPath);
      dlg.setModal(true);
      dlg.setVisible(true);
      if (dlg.wasOkPressed() == true)
      {
        // update list
        KeyboardMacroGroup editedMacroGroup = dlg.getKeyboardMacroGroup();
        // The edited group replaces the old one at the same index, so its position and the
        // selection are kept.
        groupListModel.set(groupList.getSelectedIndex(), editedMacroGroup);

        // log the update if the group is global
        if (editedMacroGroup.isGlobalGroup())
          this.session.logEventMacro(49,
              editedMacroGroup.getName(),
              editedMacroGroup.getID());
      }

      // have the listbox update if needed
      repaint();
    }

    void jButtonDelete_actionPerformed(ActionEvent e)
    {
      // Return if the selection is invalid
      if (groupList.getSelectedIndex() < 0 ||
          groupList.getSelectedIndex() >= groupListModel.size())
      {
        return;
      }

      // Get the persistent data object from the session object
      ApplianceSessionInfo persistentData = session.getPersistentDataReference();

      // Get the selected macro group
      KeyboardMacroGroup macroGroup =
          (KeyboardMacroGroup)groupListModel.get(groupList.getSelectedIndex());

      // ask before deleting the macro group
      Object[] arguments = {macroGroup.getName()};
      if (JOptionPane.showConfirmDialog(
          this,
          MessageFormat.format(resourceManager.getString("JDialogMacroGroups_Delete_Confirm"),
          arguments),
          resourceManager.getString("JDialogMacroGroups_Delete_MacroGroup_Title"),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
      {
        // check if this is the selected macro group
        KeyboardMacroGroup selectedMacroGroup = persistentData.getSelectedMacroGroup();
        // This is computed before the group is removed, because the removed group can no longer be
        // matched afterwards. The ID comparison ignores case.
        boolean isSelectedMacroGroup = selectedMacroGroup.getID().equalsIgnoreCase(macroGroup.getID());

        // delete the selected macro group from the persistent data object
        persistentData.removeMacroGroup(macroGroup);

        // remove the macro group from the list
        groupListModel.remove(groupList.getSelectedIndex());

        // if this was the selected macro group pick another - choose the one in the
        // first position.
        if (isSelectedMacroGroup)
        {
          // The replacement default is the first group across both local and global, not the first
          // one shown in the list. If no group is left, nothing is selected.
          KeyboardMacroGroup[] groups = persistentData.getMacroGroups(true, true);
          if (groups.length > 0)
          {
            try
            {
              persistentData.setSelectedMacroGroup(groups[0]);
            }
            catch (ExceptionRequestFailed ex)
            {
            }
          }
        }

        // store the updated persistent data in the session
        session.setPersistentData(persistentData);

        // log the deletion if the group is global
        if (macroGroup.isGlobalGroup())
          session.logEventMacro(50,
              macroGroup.getName(),
              macroGroup.getID());
      }
    }

    void jButtonCopy_actionPerformed(ActionEvent e)
    {
      // Can't copy if nothing is selected
      if (groupList.getSelectedIndex() < 0 ||
          groupList.getSelectedIndex() >= groupListModel.size())
      {
        return;
      }

      // get a reference to the macro group
      KeyboardMacroGroup macroGroup =
          (KeyboardMacroGroup)groupListModel.get(groupList.getSelectedIndex());

      // Display the copy dialog
      JDialogCopy dlg = new JDialogCopy((Frame)getParent(), macroGroup, session, helpPath);
      dlg.setModal(true);
      dlg.setVisible(true);
      if (dlg.wasOkPressed() == true)
      {
        // refresh the list
        FillListBoxWithMacroGroups(allRadioButton.isSelected() | localRadioButton.isSelected(),
            allRadioButton.isSelected() | globalRadioButton.isSelected());
      }
    }

    /**
     * The checkbox state is never read, so any click, including one that clears the box, makes the
     * selected group the default.
     */
    void jCheckBoxDefault_actionPerformed(ActionEvent e)
    {
      // return if nothing is selected
      if (groupList.getSelectedIndex() < 0 ||
          groupList.getSelectedIndex() >= groupListModel.size())
      {
        return;
      }

      // get the persistent data object
      ApplianceSessionInfo persistentData = this.session.getPersistentData();
      KeyboardMacroGroup macroGroup =
          (KeyboardMacroGroup)groupListModel.get(groupList.getSelectedIndex());
      try
      {
        // set the selected macro in the persistent data object
        persistentData.setSelectedMacroGroup(macroGroup);

        // store the updated persistent data in the session
        this.session.setPersistentData(persistentData);
      }
      catch (ExceptionRequestFailed ex)
      {
        // On failure the data object is terminated and nothing is written back to the session.
        persistentData.terminate();
      }
    }

    void jRadioButtonAll_actionPerformed(ActionEvent e)
    {
      FillListBoxWithMacroGroups(true, true);
    }

    void jRadioButtonLocal_actionPerformed(ActionEvent e)
    {
      FillListBoxWithMacroGroups(true, false);
    }

    void jRadioButtonGlobal_actionPerformed(ActionEvent e)
    {
      FillListBoxWithMacroGroups(false, true);
    }

    /***************************************************************************
     * Renderer for the macro group list box items.
     *
     */
    public class RendererListBoxIcon extends JLabel implements ListCellRenderer
    {
      /***************************************************************************
       * Constructor
       *
       */
      public RendererListBoxIcon()
      {
        // make sure background is drawn properly
        setOpaque(true);
      }

      /***************************************************************************
       * Get the renderer component for the list item.
       *
       * @param list List box
       * @param value Item value
       * @param index Item index
       * @param isSelected true if this is the selected list box item
       * @param cellHasFocus true if this is the focused list box item
       * @return renderer component for the list box item
       */
      public Component getListCellRendererComponent(
          JList list,
          Object value,
          int index,
          boolean isSelected,
          boolean cellHasFocus)
      {
        // make sure we have the right type
        if (value instanceof KeyboardMacroGroup == false)
          return (null);

        KeyboardMacroGroup group = (KeyboardMacroGroup)value;
        ImageIcon menuIcon = null;

        // Application type 1 always gets plain text rows without icons.
        if (session.getApplication() != 1)
        {
          // Load the group icons
          if (group.isGlobalGroup())
          {
            try
            {
              // If the image resource cannot be found, a null URL reaches ImageIcon and causes a
              // NullPointerException. That exception is logged and the row is drawn without an
              // icon. Icons are loaded again on every render call.
              menuIcon = new ImageIcon(JDialogSessionOptions.class.getResource("images/global.gif"));
            }
            catch (NullPointerException e)
            {
              Trace.logError(traceSource, e.getMessage(), e);
            }
          }
          else
          {
            try
            {
              menuIcon = new ImageIcon(JDialogSessionOptions.class.getResource("images/personal.gif"));
            }
            catch (NullPointerException e)
            {
              Trace.logError(traceSource, e.getMessage(), e);
            }
          }

          // return list box item
          JLabel item = new JLabel(group.getName(), menuIcon, SwingConstants.LEFT);

          // draw the item using proper colors for whether it's the selected item or not
          if (PanelToolbar.abortFlag == 0)
          {
            item.setOpaque(true);
            item.setBackground(isSelected ? Color.blue : Color.white);
            item.setForeground(isSelected ? Color.white : Color.black);
            return item;
          }
        }

        // return the name
        JLabel item = new JLabel(group.getName());

        // draw the item using proper colors for whether it's the selected item or not
        item.setOpaque(true);
        item.setBackground(isSelected ? Color.blue : Color.white);
        item.setForeground(isSelected ? Color.white : Color.black);
        return item;
      }
    };
}
