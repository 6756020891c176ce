/*
 * Shows a dialog for a server that another user is already viewing, and asks how to connect: share
 * the session, preempt the other user, or use stealth mode. It offers only the modes the caller
 * enables, plus an optional passive-share checkbox. The constructor builds the whole layout in
 * jbInit and then packs it. After the dialog closes, the caller reads wasOkPressed,
 * getConnectionMode and wasPassiveShareSet. The radio-button handlers enable or disable the
 * checkbox to match the chosen mode.
 */
package com.valtarex.video;

import com.valtarex.lib.gui.dialogs.JDialogCentered;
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class JDialogConnectionMode extends JDialogCentered
{
    /**
     * Every label, button and title text is looked up by key in this resource bundle.
     */
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.video.Res");
    static String traceName = "VideoViewerTrace";
    
    JPanel mainPanel = new JPanel();
    JPanel infoPanel = new JPanel();
    JPanel radioPanel = new JPanel();
    JLabel messageLabel = new JLabel();
    JLabel howToConnectLabel = new JLabel();
    JRadioButton preemptButton = new JRadioButton();
    JRadioButton shareButton = new JRadioButton();
    JRadioButton stealthButton = new JRadioButton();
    JCheckBox passiveShareCheckBox = new JCheckBox();
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JButton helpButton = new JButton();
    GridBagLayout buttonPanelLayout = new GridBagLayout();
    private ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * Only the OK handler sets this to true, so it stays false after Cancel or after any other way
     * of closing the dialog.
     */
    private boolean okPressed = false;
    GridBagLayout infoPanelLayout = new GridBagLayout();
    GridBagLayout radioPanelLayout = new GridBagLayout();
    GridBagLayout mainLayout = new GridBagLayout();
    GridBagLayout contentLayout = new GridBagLayout();
    /**
     * A non-null, non-empty topic is what makes the Help button appear, and it is passed on when
     * Help is launched.
     */
    private String helpTopic=null;
    /**
     * Decides whether the passive-share checkbox is placed in the layout and made visible when
     * sharing is offered.
     */
    private boolean passiveShareSet=false;
    
    public JDialogConnectionMode(
        Frame frame, 
        boolean shareModeEnabled, 
        boolean preemptModeEnabled,
        boolean stealthModeEnabled, 
        String serverName,
        String otherUser,
        String helpTopic)
    {
        // Passes false for passiveShareSet, so dialogs built through this constructor never show
        // the passive-share checkbox.
        this(frame, shareModeEnabled, preemptModeEnabled, stealthModeEnabled, false, serverName,otherUser,helpTopic);
    }
    public JDialogConnectionMode(
        Frame frame, 
        boolean shareModeEnabled, 
        boolean preemptModeEnabled,
        boolean stealthModeEnabled, 
        boolean passiveShareSet,
        String serverName,
        String otherUser,
        String helpTopic)
    {
        // The title starts empty and is set from the resource bundle in jbInit.
        super(frame, "", false);
        this.helpTopic=helpTopic;
        this.passiveShareSet=passiveShareSet;
        
        // If jbInit throws, the stack trace is printed, pack is skipped, and construction still
        // finishes with a partly built dialog.
        try
        {
            jbInit(shareModeEnabled, preemptModeEnabled, stealthModeEnabled, serverName, otherUser);
            this.pack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Makes the Enter key activate OK.
        getRootPane().setDefaultButton(okButton);
    }

    public JDialogConnectionMode()
    {
        // No mode is enabled and the help topic is empty, so no radio button is selected and the
        // Help button stays hidden.
        this(null, false, false, false, "","","");
    }

    private void jbInit(
        boolean shareModeEnabled, 
        boolean preemptModeEnabled, 
        boolean stealthModeEnabled, 
        String serverName,
        String otherUser)
            throws Exception
    {
        final int abortFlag = PanelToolbar.P;

        mainPanel.setLayout(mainLayout);
        getContentPane().setLayout(contentLayout);
        infoPanel.setLayout(infoPanelLayout);
        radioPanel.setLayout(radioPanelLayout);
        messageLabel.setHorizontalAlignment(SwingConstants.LEADING);
        messageLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        // A null or empty user name falls back to a generic localized phrase, so the message never
        // shows a blank name.
        if (otherUser==null || otherUser.length()==0)
            otherUser=resourceManager.getString("JDialogConnectionMode_Another_User");

        // The message pattern uses {0} for the server name and {1} for the user, in that order.
        Object[] args = new Object[2];
        args[0] = serverName;
        args[1] = otherUser;

        String message =
            MessageFormat.format(
                resourceManager.getString(
                    "JDialogConnectionMode_Server_Being_Viewed_By_Other_User"),
                args);

        messageLabel.setText(message);
        preemptButton.setText(
            resourceManager.getString(
                "JDialogConnectionMode_Preempt_Other_User"));
        shareButton.setText(
            resourceManager.getString(
                "JDialogConnectionMode_Share_With_Other_User"));
        stealthButton.setText(
            resourceManager.getString(
                "JDialogConnectionMode_Stealth_Mode"));
        passiveShareCheckBox.setText(
            resourceManager.getString(
                "JDialogConnectionMode_Share_Passive"));

        preemptButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jRadioButtonPreempt_actionPerformed(e);
            }
        });
        shareButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jRadioButtonShare_actionPerformed(e);
            }
        });
        stealthButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jRadioButtonStealth_actionPerformed(e);
            }
        });

        // Counts the enabled modes. With exactly one mode there is nothing to choose, so the radio
        // buttons are hidden and the label names the one mode that will be used.
        int numberOfButtons = 0;
        String text;
        if (preemptModeEnabled)
            ++numberOfButtons;
        if (shareModeEnabled)
            ++numberOfButtons;
        if (stealthModeEnabled)
            ++numberOfButtons;
        // When abortFlag is zero, each break leaves this labeled block, so a later branch cannot
        // overwrite the label text already set. When abortFlag is nonzero, control runs on to the
        // generic text.
        howToConnect:
        if (numberOfButtons==1)
        {            
            stealthButton.setVisible(false);
            shareButton.setVisible(false);
            preemptButton.setVisible(false);
            if (preemptModeEnabled) {
                text = resourceManager.getString("JDialogConnectionMode_How_To_Connect_Preempt");
                howToConnectLabel.setText(text);
                passiveShareCheckBox.setVisible(false);
                if(abortFlag==0) break howToConnect;
            }
            if (shareModeEnabled) {
                text = resourceManager.getString("JDialogConnectionMode_How_To_Connect_Share");
                howToConnectLabel.setText(text);
                // When passiveShareSet is true this checkbox is added to radioPanel again below.
                // Swing moves a component that is added again, so the later constraints are the
                // ones that apply.
                radioPanel.add(passiveShareCheckBox, new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,25,0,10),30,-3));
                passiveShareCheckBox.setVisible(passiveShareSet);
                if(abortFlag==0) break howToConnect;
            } 
            text = resourceManager.getString("JDialogConnectionMode_How_To_Connect_Stealth");
            howToConnectLabel.setText(text);     
            passiveShareCheckBox.setVisible(false); // never set in stealth mode
            if(abortFlag!=0) {
                text = resourceManager.getString("JDialogConnectionMode_How_To_Connect");
                howToConnectLabel.setText(text);
            }
        }
        else {
            // Zero, two or three enabled modes all get the generic prompt.
            text = resourceManager.getString("JDialogConnectionMode_How_To_Connect");
            howToConnectLabel.setText(text);
        }
        buttonPanel.setLayout(buttonPanelLayout);
        okButton.setText(
            resourceManager.getString(
                "JDialogConnectionMode_OK"));
        cancelButton.setText(
            resourceManager.getString(
                "JDialogConnectionMode_Cancel"));
        this.setResizable(false);
        this.setTitle(
            resourceManager.getString(
                "JDialogConnectionMode_Cannot_Connect_To_Server"));

        // The message sits in row 0 and the prompt in row 1, even though they are added in the
        // opposite order, because gridy sets the order and the order of add calls does not.
        infoPanel.add(howToConnectLabel, new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,5,0,22),20,8));
        infoPanel.add(messageLabel, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,5,0,22),20,4));
        mainPanel.add(radioPanel, new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(10,25,0,25),0,0));

        // Holds the next free row in radioPanel. For example, with share and stealth enabled and
        // passiveShareSet true, share takes row 0, the checkbox row 1 and stealth row 2.
        int i=0;
        
        // Share is the default selection whenever it is offered. The blocks that follow select a
        // button only if no earlier mode is enabled.
        if (shareModeEnabled) {
            radioPanel.add(shareButton,new GridBagConstraints(0,i++,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,8,0,0),0,0));
            if (passiveShareSet) radioPanel.add(passiveShareCheckBox, new GridBagConstraints(0,i++,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,21,0,0),0,0));   
            buttonGroup.add(shareButton);
            shareButton.setSelected(true);
            passiveShareCheckBox.setVisible(passiveShareSet);
        }
        if (preemptModeEnabled) {
            radioPanel.add(preemptButton,new GridBagConstraints(0,i++,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,8,0,0),0,0));
            buttonGroup.add(preemptButton);
            if (!shareModeEnabled)
            { 
                preemptButton.setSelected(true);
                passiveShareCheckBox.setVisible(false);
                if(abortFlag!=0) passiveShareCheckBox.setVisible(passiveShareSet);
            } else passiveShareCheckBox.setVisible(passiveShareSet);
        }
        if (stealthModeEnabled) {
            radioPanel.add(stealthButton,new GridBagConstraints(0,i++,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,8,0,0),0,0));
            buttonGroup.add(stealthButton);
            if (!shareModeEnabled) {
                // If no mode is enabled, no button is selected, and getConnectionMode then returns
                // 3.
                if (!preemptModeEnabled) stealthButton.setSelected(true);
                passiveShareCheckBox.setVisible(false); // never set in stealth mode
                if(abortFlag!=0) passiveShareCheckBox.setVisible(passiveShareSet);
            } else passiveShareCheckBox.setVisible(passiveShareSet);
        }
        
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonCancel_actionPerformed(e);
            }
        });
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonOK_actionPerformed(e);
            }
        });
        // The buttons take row 2, below the radio panel in row 1 and the info panel that is added
        // last in row 0.
        mainPanel.add(buttonPanel,new GridBagConstraints(0,2,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(17,0,12,0),0,0));
        
        buttonPanel.add(okButton,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,10,0,0),0,0));
        buttonPanel.add(cancelButton,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,5,0,0),0,0));
        // The Help button is created, wired and shown only when a help topic was supplied;
        // otherwise it stays hidden.
        if (helpTopic!=null && helpTopic.length()>0) {
            helpButton.setText(resourceManager.getString("JDialogConnectionMode_Help"));
            buttonPanel.add(helpButton,new GridBagConstraints(2,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,5,0,10),0,0));
            helpButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    jButtonHelp_actionPerformed(e);
                }
            });
            if (abortFlag!=0) helpButton.setVisible(false);  
        } else helpButton.setVisible(false);
        
        mainPanel.add(infoPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
        getContentPane().add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Closes the dialog without touching okPressed, so wasOkPressed reports false.
     */
    void jButtonCancel_actionPerformed(ActionEvent e)
    {
        setVisible(false);
        dispose();
    }

    void jButtonOK_actionPerformed(ActionEvent e)
    {
        okPressed = true;
        setVisible(false);
        dispose();
    }

    /**
     * Calling setSelected during construction does not fire these listeners, so the checkbox's
     * enabled state changes only after a user click.
     */
    void jRadioButtonShare_actionPerformed(ActionEvent e)
    {
        // if checkbox is visible, set to match radio button selection
        if (passiveShareCheckBox.isVisible()) passiveShareCheckBox.setEnabled(true);
    }

    /**
     * Only the enabled state changes. A tick made while share was selected stays ticked, and
     * wasPassiveShareSet reads the selection whether or not the checkbox is enabled.
     */
    void jRadioButtonPreempt_actionPerformed(ActionEvent e)
    {
        // if checkbox is visible, set to match radio button selection
        if (passiveShareCheckBox.isVisible()) passiveShareCheckBox.setEnabled(false);
    }

    void jRadioButtonStealth_actionPerformed(ActionEvent e)
    {
        // if checkbox is visible, set to match radio button selection
        if (passiveShareCheckBox.isVisible()) passiveShareCheckBox.setEnabled(false);
    }

    public boolean wasOkPressed()
    {
        return okPressed;
    }

    /**
     * Returns 1 for share and 2 for preempt, and 3 in every other case, which covers stealth and
     * also the case where no button is selected.
     */
    public int getConnectionMode()
    {
        if (shareButton.isSelected())
            return 1;
            
        if (preemptButton.isSelected())
            return 2;
            
        return 3;
    }
    /**
     * Reports the checkbox state even when the checkbox is hidden or disabled.
     */
    public boolean wasPassiveShareSet() { return passiveShareCheckBox.isSelected(); }
    
    void jButtonHelp_actionPerformed(ActionEvent event) {
        // Passes the caller's topic together with a fixed context id for the connection options
        // page.
        Help.launchHelp(helpTopic,"IDH_CONNECTION_OPTIONS");
    }
    
    public static void main(String[] args)
    {
        // If the system look and feel cannot be set, the demo exits without showing the dialog.
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            return;
        }
        
        // Opens a demo dialog with all three modes enabled and no passive-share checkbox, and
        // makes it modal so that setVisible blocks until the dialog closes.
        JDialogConnectionMode dlg = new JDialogConnectionMode(null, true, true, true,false,"Server Name", "Other User","xxx");
        dlg.setModal(true);
        dlg.setVisible(true);
        int x=0;x++;
    }
}
