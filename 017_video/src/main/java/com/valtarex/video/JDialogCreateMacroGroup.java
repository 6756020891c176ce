/*
 * Shows a small dialog asking for a macro group name and a global or local scope. It serves both
 * to create a group (empty initial name) and to rename one; the title and help topic switch on
 * that initial name. The constructor builds the widgets through jbInit, fills in and selects the
 * initial name, and makes OK the default button. OK validates the trimmed name and closes the
 * dialog, after which the caller reads wasOKPressed, getMacroGroupName and isGlobalGroup.
 */
package com.valtarex.video;

import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

// create or rename a macro group
public class JDialogCreateMacroGroup extends JDialogCentered
    {
    /**
     * Shared by all instances; every visible string except the radio labels is looked up here by
     * key.
     */
    static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

  private JPanel mainPanel = new JPanel();
  private JPanel namePanel = new JPanel();
  private JPanel buttonPanel = new JPanel();
  private JButton helpButton = new JButton();
  private JButton cancelButton = new JButton();
  private JButton okButton = new JButton();
  private JLabel nameLabel = new JLabel();
  private JTextField nameField = new JTextField();
  /**
   * Stays false unless OK accepts a name, so closing with Cancel or Escape reports false.
   */
  private boolean okPressed = false;
  private ApplianceSessionInfo sessionInfo;
  private ApplianceSession session;
  /**
   * The name passed in: an empty string means create mode, anything else rename mode.
   */
  private String originalName;
  private String helpContext;

  private JRadioButton globalRadio = new JRadioButton();
  private JRadioButton localRadio = new JRadioButton();
  private ButtonGroup scopeGroup = new ButtonGroup();

  GridBagLayout buttonLayout = new GridBagLayout();
  GridBagLayout namePanelLayout = new GridBagLayout();
  GridBagLayout mainLayout = new GridBagLayout();


  public JDialogCreateMacroGroup(JDialog owner, String macro, ApplianceSessionInfo sessionInfo, ApplianceSession session, String helpContext)
    {
    super(owner, "", false);
    this.sessionInfo = sessionInfo;
    this.session = session;
    originalName = macro;
    this.helpContext = helpContext;

    try
      {
      // Resizable only while packing; the constructor fixes the size again at its end.
      setResizable(true);
      jbInit();
      pack();
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }

    nameField.setText(macro);

    if (macro.length() > 0)
      {
      setTitle(resources.getString("JDialogCreateMacroGroup_Rename_Macro_Group_Title"));
      // Selecting the whole existing name lets the first keystroke replace it.
      nameField.setSelectionStart(0);
      nameField.setSelectionEnd(macro.length());
      
      if(PanelToolbar.abortFlag != 0 ) setTitle(resources.getString("JDialogCreateMacroGroup_Create_Macro_Group_Title"));
      }
    else
      {
      setTitle(resources.getString("JDialogCreateMacroGroup_Create_Macro_Group_Title"));
      }

    // Local is the default scope; the ButtonGroup keeps the two radios exclusive.
    localRadio.setSelected(true);

    // Enter in the name field triggers OK.
    getRootPane().setDefaultButton(okButton);
    nameField.requestFocus();
    
    setResizable(false);
    }

  public JDialogCreateMacroGroup()
    {
    this(null, "", null, null, null);
    }

    void jbInit() throws Exception
    {
    mainPanel.setLayout(mainLayout);
    namePanel.setLayout(namePanelLayout);
    buttonPanel.setLayout(buttonLayout);
    // The help button is set up and placed only when a help context is given. Its mnemonic is the
    // first character of its resource string; an empty or missing string leaves it without one.
    if(helpContext != null && helpContext.length() > 0)
      {
      String tempStr = resources.getString( "JDialogCreateMacroGroup_Help_Mnemonic");
      if( tempStr != null && tempStr.length() > 0 )
        {
        helpButton.setMnemonic( tempStr.charAt( 0 ) );
        }
      helpButton.setText(resources.getString("JDialogCreateMacroGroup_Help"));
      helpButton.addActionListener(new java.awt.event.ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          jButtonHelp_actionPerformed(e);
          }
        });
      }
    cancelButton.setText(resources.getString("JDialogCreateMacroGroup_Cancel"));
    cancelButton.addActionListener(new java.awt.event.ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        jButtonCancel_actionPerformed(e);
        }
      });
    okButton.setText(resources.getString("JDialogCreateMacroGroup_OK"));
    okButton.addActionListener(new java.awt.event.ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        jButtonOK_actionPerformed(e);
        }
      });
    nameLabel.setText(resources.getString("JDialogCreateMacroGroup_Macro_Group_Name"));
    nameField.setMinimumSize(new Dimension(100, 27));
    nameField.setPreferredSize(new Dimension(200, 27));
    this.addKeyListener(new java.awt.event.KeyAdapter()
      {
      public void keyTyped(KeyEvent e)
        {
        this_keyTyped(e);
        }
      });
    globalRadio.setText("Global");
    globalRadio.setBounds(new Rectangle(34, 71, 75, 28));
    localRadio.setText("Local");
    localRadio.setBounds(new Rectangle(137, 71, 91, 28));
    globalRadio.setText("Global");
    localRadio.setText("Local");
    this.getContentPane().add(mainPanel, BorderLayout.CENTER); // Panel
    // Grid rows are the name panel in row 0 spanning both columns, the radios in row 1 and the
    // buttons in row 2. The 125-pixel left inset on OK pushes the button row right, with Cancel
    // and Help in columns 1 and 2.
    mainPanel.add(namePanel,  new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, -1));
    if(helpContext != null && helpContext.length() > 0)
      {
      buttonPanel.add(helpButton,  new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
      }
    buttonPanel.add(cancelButton,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
    buttonPanel.add(okButton,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 125, 0, 0), 0, 0));
    mainPanel.add(globalRadio,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(17, 25, 0, 0), 49, -2));
    mainPanel.add(localRadio,  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(17, 0, 0, 30), 66, -2));
    namePanel.add(nameField,  new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 1, 0, 0), 52, 0));
    namePanel.add(nameLabel,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 0, 159), 0, 0));
    mainPanel.add(buttonPanel,  new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(25, 12, 11, 11), 0, 0));
    scopeGroup.add(globalRadio);
    scopeGroup.add(localRadio);
    }

  /**
   * Trims the name and writes it back, so getMacroGroupName later returns the trimmed text. An
   * empty result, such as all spaces, shows the enter-name message. More than 32 characters shows
   * the too-long message and puts the caret at the end: "Tools" (5) passes, while a 33-character
   * name is refused. An accepted name, unchanged (ignoring case) or new, sets okPressed and
   * disposes the dialog.
   */
  void jButtonOK_actionPerformed(ActionEvent e)
    {
    String newName;
    
    // Read once at the start, so every branch below sees the same value.
    int abort = PanelToolbar.abortFlag;

    newName = nameField.getText().trim();
    nameField.setText(newName);

    if (newName.length() > 0)
      {
      if (newName.length() > 32)
        {
        Message.show(this, resources.getString("JDialogCreateMacroGroup_Macro_Group_Name_Too_Long"));
        nameField.requestFocus();
        nameField.setCaretPosition(newName.length());
        return;
        }
      if (newName.compareToIgnoreCase(originalName) == 0)
        {
        okPressed = true;
        setVisible(false);
        dispose();
        if(abort == 0 ) return;
        }
      okPressed = true;
      setVisible(false);
      dispose();
      if(abort == 0 ) return;
      }
    Message.show(this, resources.getString("JDialogCreateMacroGroup_Macro_Group_Enter_Name"));
    nameField.requestFocus();
    }

  void jButtonCancel_actionPerformed(ActionEvent e)
    {
    setVisible(false);
    dispose();
    }

  /**
   * Opens the rename topic when an initial name was given and the create topic otherwise.
   */
  void jButtonHelp_actionPerformed(ActionEvent e)
    {
    // open help file to appropriate location
    Help.launchHelp(helpContext,
        originalName.length() > 0 ? "IDH_RENAME_MACRO_GROUP" : "IDH_CREATE_MACRO_GROUP");
    }

  /**
  * Returns true if the OK button was pressed. False otherwise.
  * @return True if the OK button was pressed. False otherwise.
  */
  public final boolean wasOKPressed()
    {
    return okPressed;
    }

  /**
  * Returns the macro group name entered by the user.
  */
  public String getMacroGroupName()
    {
    // Trimmed only if OK was pressed; after Cancel it returns whatever text was typed.
    return nameField.getText();
    }

  public boolean isGlobalGroup()
    {
    // False while Local, the default, is selected.
    return globalRadio.isSelected();
    }

  void this_keyTyped(KeyEvent e)
    {
    // The Escape key's character equals KeyEvent.VK_ESCAPE, so this closes the dialog like Cancel
    // and leaves okPressed false.
    if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
      {
      setVisible(false);
      dispose();
      }
    }
  }
