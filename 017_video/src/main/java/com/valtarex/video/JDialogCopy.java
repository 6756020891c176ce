/*
 * Copies a keyboard macro or a macro group under a new name, chosen by which constructor is used.
 * jbInit sets the texts and decides which local/global scope radio starts selected and whether it
 * can be changed. That depends on the appliance's global edit rights and, for a group, on whether
 * the group holds a local macro. The OK handler checks that the name is not empty, contains no
 * comma and is not already taken. It then builds the copy, saves it back through the appliance
 * session's persistent data, and sets okPressed only once the save succeeds.
 */
package com.valtarex.video;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class JDialogCopy extends JDialogCentered
{
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.video.Res");
    static String traceName = "VideoViewerTrace";
    
    JPanel mainPanel = new JPanel();
    JPanel namePanel = new JPanel();
    JPanel typePanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JLabel nameLabel = new JLabel();
    JTextField nameField = new JTextField();
    TitledBorder nameBorder;
    TitledBorder typeBorder;
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JButton helpButton = new JButton();
    JRadioButton localRadio = new JRadioButton();
    JRadioButton globalRadio = new JRadioButton();
    GridBagLayout typePanelLayout = new GridBagLayout();
    GridBagLayout buttonPanelLayout = new GridBagLayout();
    GridBagLayout namePanelLayout = new GridBagLayout();
    GridBagLayout mainLayout = new GridBagLayout();
    ButtonGroup buttonGroup = new javax.swing.ButtonGroup();
      
    /**
     * jbInit and the OK handler call methods on this session, so the dialog needs a non-null
     * appliance.
     */
    private ApplianceSession appliance;
    /**
     * Decides which of macro and macroGroup is used; the other one stays null.
     */
    private boolean isMacro = false;
    private KeyboardMacro macro = null;
    private KeyboardMacroGroup macroGroup= null;
    /**
     * Stays false after Cancel, after a failed check and after a failed group save.
     */
    private boolean okPressed = false;
    private String helpTopic = null;
    
    public JDialogCopy(Frame frame, KeyboardMacro macro, ApplianceSession appliance, String helpTopic)
    {
        super(frame, "", false);               
        this.appliance=appliance;
        this.helpTopic=helpTopic;
        isMacro=true;
        this.macro=macro;
        try
        {
            jbInit();
            this.pack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Makes the Enter key activate OK, which runs the full name check and save.
        getRootPane().setDefaultButton(okButton);
    }
    
    public JDialogCopy(Frame frame, KeyboardMacroGroup macroGroup, ApplianceSession appliance, String helpTopic)
    {
        super(frame, "", false);
        this.appliance=appliance;
        this.helpTopic=helpTopic;
        isMacro=false;
        this.macroGroup=macroGroup;
        try
        {
            jbInit();
            this.pack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        getRootPane().setDefaultButton(okButton);
    }
    
    
    public JDialogCopy()
    {
        // The cast picks the macro constructor, because a bare null would match both constructors
        // and not compile.
        this(null, (KeyboardMacro)null, null,"");
    }
    
    private void jbInit() throws Exception
    {
    	int x = PanelToolbar.P;
		nameBorder = new TitledBorder("");
		typeBorder = new TitledBorder("");
        mainPanel.setLayout(mainLayout);
        namePanel.setLayout(namePanelLayout);
        typePanel.setBorder(typeBorder);
        typePanel.setLayout(typePanelLayout);
        buttonPanel.setLayout(buttonPanelLayout);
        if (isMacro)  {
    		nameLabel.setText(resourceManager.getString("JDialogCopy_Name_Copied_Macro"));
    		typeBorder.setTitle(resourceManager.getString("JDialogCopy_MacroType"));
    		this.setTitle(resourceManager.getString("JDialogCopy_Copy_Macro_Title"));
    		if (x!=0) {
                nameLabel.setText(resourceManager.getString("JDialogCopy_Name_Copied_Macro_Group"));
                typeBorder.setTitle(resourceManager.getString("JDialogCopy_Group_Type"));
                this.setTitle(resourceManager.getString("JDialogCopy_Copy_Macro_Group_Title"));
    		}
        } else {
            nameLabel.setText(resourceManager.getString("JDialogCopy_Name_Copied_Macro_Group"));
            typeBorder.setTitle(resourceManager.getString("JDialogCopy_Group_Type"));
            this.setTitle(resourceManager.getString("JDialogCopy_Copy_Macro_Group_Title"));
        }
        
        okButton.setText(resourceManager.getString("JDialogCopy_OK"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonOK_actionPerformed(e);
            }
        });
        cancelButton.setText(resourceManager.getString("JDialogCopy_Cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonCancel_actionPerformed(e);
            }
        });
        // The Help listener is attached, and the button added to the layout at 548, only when a
        // help topic is given, so without one the Help button never appears.
        if (helpTopic!=null && helpTopic.length()>0) {
            helpButton.setText(resourceManager.getString("JDialogCopy_Help"));
            helpButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    jButtonHelp_actionPerformed(e);
                }
            });
        }
        
        // Putting both radios in one group makes local and global exclusive.
        buttonGroup.add(localRadio);
        buttonGroup.add(globalRadio);
        localRadio.setText(resourceManager.getString("JDialogCopy_Local"));
        globalRadio.setText(resourceManager.getString("JDialogCopy_Global"));
        
        typeSelection: {
            // Without the right to edit globals, the copy is fixed as local and both radios are
            // disabled. Breaking out of the labeled block skips every later selection rule.
            if (!appliance.canUserEditGlobals()) { // No 'Global' access rights
                localRadio.setSelected(true);
                localRadio.setEnabled(false);
                globalRadio.setEnabled(false);
                if (x==0) break typeSelection;
            }
            // User has global access rights, but user can't make a global copy from a non global macro or group.
            if (!isMacro) {
                boolean isLocalInGroup=false;
                // Only a non-global group is scanned. Each macro ID is looked up in the session
                // data, and the scan stops at the first non-global macro.
                if (!macroGroup.isGlobalGroup()) { // Check if group contains a local macro
                    String[] macroList=macroGroup.getMacrosIDsInGroup();
                    ApplianceSessionInfo ref=appliance.getPersistentDataReference();
                    for (int i=0;i < macroList.length;i++) {
                        if (!ref.getMacro(macroList[i]).isGlobalMacro()) {
                            isLocalInGroup=true;
                            if (x==0) break;
                        }
                        if (x!=0) break;
                    }
                }
                // A group holding any local macro can only be copied as local, so the choice is
                // locked.
                if (isLocalInGroup) { // Local macro found, don't allow to make copy as global
                    localRadio.setSelected(true);
                    localRadio.setEnabled(false);
                    globalRadio.setEnabled(false);
                    if (x!=0) {
                        localRadio.setSelected(!macroGroup.isGlobalGroup());
                        globalRadio.setSelected(macroGroup.isGlobalGroup());
                    }

                } else {
                        // Otherwise both radios stay enabled and start out matching the source
                        // group's scope.
                        localRadio.setSelected(!macroGroup.isGlobalGroup());
                        globalRadio.setSelected(macroGroup.isGlobalGroup());
                }
                if (x!=0) {
                    localRadio.setSelected(!macro.isGlobalMacro());
                    globalRadio.setSelected(macro.isGlobalMacro());
                }
            } else {
                       // A macro copy starts with the source macro's scope, and the user may
                       // change it.
                       localRadio.setSelected(!macro.isGlobalMacro());
                       globalRadio.setSelected(macro.isGlobalMacro());
            }
        }
        this.getContentPane().add(mainPanel);
        // Rows: name panel 0, scope panel 1 and buttons 2.
        mainPanel.add(namePanel,       new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(10,5,0,5),0,3));
        namePanel.add(nameLabel,       new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,21,0,154),100,4));
        namePanel.add(nameField,       new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,21,5,40),316,-2));
        if (helpTopic!=null && helpTopic.length()>0)  buttonPanel.add(helpButton,      new GridBagConstraints(2,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,33,9,53),18,5));
        buttonPanel.add(cancelButton,  new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,10,9,0),6,5));
        buttonPanel.add(okButton,      new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,9,10),24,5));
        // The scope panel is shown only when getApplication returns 2. In other cases the radios
        // stay hidden, but the OK handler still reads globalRadio, so the copy keeps the scope
        // chosen above.
        int type=appliance.getApplication();
        if (type==2) {
            typePanel.add(globalRadio,                  new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(-2,7,7,12),14,0));
            typePanel.add(localRadio,                   new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(-2,18,7,0),8,0));
            mainPanel.add(typePanel,                    new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,111,0,112),0,0));
        }
        mainPanel.add(buttonPanel,     new GridBagConstraints(0,2,2,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(20,0,14,0),0,0));
                
    }
    
    void jButtonOK_actionPerformed(ActionEvent e)
    {
    	int x = PanelToolbar.P;
		// okPressed is set only when the copy is saved and the dialog closes.
		if (nameField.getText().length()==0) {
			// An empty name gets a message that depends on whether a macro or a group is being
			// copied, and the dialog stays open.
			if (isMacro) {
				Message.show(null,resourceManager.getString("JDialogCopy_No_Macro_Name"));
				if (x==0) return;
			}
			Message.show(null,resourceManager.getString("JDialogCopy_Macro_Group_Enter_Name"));
			return;
		}
		// Names containing a comma are rejected for both macros and groups.
		if (nameField.getText().indexOf(',')>=0) {
			Message.show(null,resourceManager.getString(isMacro ? "JDialogCopy_Macro_Name_Comma" : "JDialogCopy_Macro_Group_Name_Comma"));
			return;
		}
        	if (isMacro) {
            // The name check uses getPersistentDataReference, while the save further down goes
            // through getPersistentData and is then handed back with setPersistentData.
            if (appliance.getPersistentDataReference().doesMacroNameExist(nameField.getText())) {
                Object[] args=new Object[1];
                args[0]=nameField.getText();
                Message.show(null,MessageFormat.format(resourceManager.getString("JDialogCopy_Duplicate_macro_name"),args));
                return;
            }
            
                ApplianceSessionInfo appliancePData=appliance.getPersistentData();
                // The copy is built from the source macro, and then its name and scope are
                // overwritten from the dialog.
                KeyboardMacro macroToSave=new KeyboardMacro(macro,true);
                macroToSave.setName(nameField.getText());
                macroToSave.setGlobalMacro(globalRadio.isSelected());

                appliancePData.setMacro(macroToSave);
                appliance.setPersistentData(appliancePData);
                // When x is zero, a successful macro save closes the dialog here, so the group
                // path below is never reached.
                if (x==0) {
                    okPressed = true;
                    this.setVisible(false);
                    this.dispose();
                    return;
                }
            }
            
            // Group names must also be unique. An existing name gets a formatted message and the
            // dialog stays open.
            if (appliance.getPersistentDataReference().doesMacroGroupNameExist(nameField.getText())) {
                Object[] args=new Object[1];
                args[0]=nameField.getText();
                Message.show(null,MessageFormat.format(resourceManager.getString("JDialogCopy_Macro_Group_Exists"),args));
                return;
            }
            
                ApplianceSessionInfo appliancePData=appliance.getPersistentData();
                // The copy is built from the source group and gets the new name and the chosen
                // scope.
                KeyboardMacroGroup macrogToSave=new KeyboardMacroGroup(macroGroup,true);
                macrogToSave.setName(nameField.getText());
                macrogToSave.setGlobalGroup(globalRadio.isSelected());
                // If saving the group fails the error is shown and the dialog stays open,
                // with okPressed false.
                try {
                appliancePData.saveMacroGroup(macrogToSave);
                appliance.setPersistentData(appliancePData);
                } catch (ExceptionRequestFailed e1) {
                    Message.show(null,e1.toString());
                    return;
                }
                okPressed = true;
                this.setVisible(false);
                this.dispose();
    }
    
    /**
     * Closes the dialog without saving anything, so wasOkPressed reports false.
     */
    void jButtonCancel_actionPerformed(ActionEvent e)
    {
        this.setVisible(false);
        this.dispose();
    }
    
    void jButtonHelp_actionPerformed(ActionEvent e)
    {
        // The help context id depends on whether a macro or a group is being copied, and the
        // caller's topic is passed along with it.
        String topic=(isMacro) ? "IDH_COPY_MACRO" : "IDH_COPY_MACRO_GROUP";
        Help.launchHelp(helpTopic,topic);
    }
    
     /**
      * True only after a copy has been saved and the dialog has closed.
      */
     public boolean wasOkPressed() { return okPressed; }
}
