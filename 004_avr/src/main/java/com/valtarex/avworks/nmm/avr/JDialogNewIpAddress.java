/*
 * Modal dialog for entering a single IP address into a DefaultListModel owned by a
 * JPanelSnmpSettings panel. showAdd and showModify record the mode, the list and, for modify, the
 * entry index, then show the dialog. The OK handler uses that state to append or replace an entry
 * after the panel validates the text and duplicates are ruled out, then marks the panel modified.
 * Any exception raised on OK is shown in a message box and the dialog stays open. setHelpId
 * supplies the key the Help button looks up.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * JDialog used to add a new IP address or
 * modify an existing one in the SNMP settings panel.
 */

public class JDialogNewIpAddress
    extends JDialogCentered {

    static ResourceManager resources = ResourceManager
    .getManager("com.valtarex.avworks.nmm.avr.Res");

    /**
     * Only the one-argument constructor sets this; it is used for validation, logging, positioning
     * and the modified flag.
     */
    private JPanelSnmpSettings settingsPanel;
    private boolean adding; // "true" means adding a new address, "false"
                            // means
                            // modifying
    private DefaultListModel addressList;
    /**
     * Position of the entry being edited; read only in modify mode.
     */
    private int index;
    /**
     * Key looked up in the Help bundle when Help is pressed; set through setHelpId.
     */
    String helpId;
    GridBagLayout contentLayout = new GridBagLayout();
    JLabel ipLabel = new JLabel();
    JTextField ipField = new JTextField();
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JButton helpButton = new JButton();
    GridBagLayout buttonLayout = new GridBagLayout();

    // Constructors:
    //--------------

    public JDialogNewIpAddress(JPanelSnmpSettings settingsPanel)
        throws ExceptionConstructorFailed {
        // Owned by the settings panel's parent frame and modal.
        super(settingsPanel.getParentFrame(), true);
        try {
            this.settingsPanel = settingsPanel;
            jbInit();
            ButtonPanel.equalize(buttonPanel);
            ipField.requestFocus();
        } catch (Exception e) {
            this.settingsPanel.logError(
                "Constructor failed with exception: " + e.getMessage(),
                e);
            throw new ExceptionConstructorFailed(e.getMessage());
        }
    }

    void setHelpId(String aHelpId)
    {
    	helpId = aHelpId;
    }
    
    /**
     * settingsPanel stays null with this constructor.
     */
    public JDialogNewIpAddress() {

        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        pack();
    }

    // Other methods:
    //---------------

    private void jbInit()
        throws Exception {
        ipLabel.setText(resources.getString("JDialogNewIpAddress_IP_Address_"));
        this.getContentPane().setLayout(contentLayout);
        okButton.setText(resources.getString("JDialogNewIpAddress_OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbOk_actionPerformed(e);
            }
        });
        cancelButton.setText(resources.getString("JDialogNewIpAddress_Cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbCancel_actionPerformed(e);
            }
        });
        helpButton.setText(resources.getString("JDialogNewIpAddress_Help"));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbHelp_actionPerformed(e);
            }
        });
        buttonPanel.setLayout(buttonLayout);
        this.setModal(true);
        this.setResizable(false);
        // Fixes the field's preferred size at 125 by 21 pixels so pack gives it a usable width.
        ipField.setPreferredSize(new Dimension(125, 21));
        // A gridx of -1 is GridBagConstraints.RELATIVE, so the label and field sit side by side in
        // row 0, and the button panel's gridwidth of 0 (REMAINDER) spans all of row 1.
        this.getContentPane().add(
            ipLabel,
            new GridBagConstraints(-1, 0, 1, 1, 0.0, 0.5,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(20, 20, 5, 5), 0, 0));
        this.getContentPane().add(
            ipField,
            new GridBagConstraints(-1, 0, 1, 1, 1.0, 0.5,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(20, 5, 5, 20), 0, 0));
        this.getContentPane().add(
            buttonPanel,
            new GridBagConstraints(-1, 1, 0, 1, 1.0, 0.9,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        // The buttons use relative placement as well, so OK, Cancel and Help end up side by side
        // in a single row.
        buttonPanel.add(
            okButton,
            new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        buttonPanel.add(
            cancelButton,
            new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        buttonPanel.add(
            helpButton,
            new GridBagConstraints(-1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * When showing, the dialog is centred on the settings panel and then moved up by half its
     * height, e.g. a 120-pixel-high dialog moves up 60 pixels; hiding goes straight to the
     * superclass.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            this.setLocationRelativeTo(this.settingsPanel);
            Point loc = this.getLocation();
            // shift the dialog up (vertically) half its height
            loc.translate(
                0, -1 * this.getHeight() / 2);
            this.setLocation(loc);
        }
        super.setVisible(visible);
    }

    /**
     * Opens the dialog in add mode, with the OK handler appending to addressList.
     */
    public void showAdd(DefaultListModel addressList) {

        Trace
        .logInfo("AVR AMP:JDialogNewIpAddress", "showAdd called for "
                + '"' + getTitle() + '"' + ".");
        adding = true;
        this.addressList = addressList;
        // Cleared so text from an earlier use of the dialog does not carry over.
        ipField.setText("");
        ipField.requestFocus();
        getRootPane().setDefaultButton(okButton);
        pack();
        this.setVisible(true);
    }

    /**
     * Opens the dialog in modify mode with the field prefilled from addressList at index. An
     * invalid index makes elementAt throw, so the error is logged, a message is shown and the
     * dialog is not displayed.
     */
    public void showModify(DefaultListModel addressList, int index) {

        Trace.logInfo("AVR AMP:JDialogNewIpAddress",
            "showModify called for " + '"' + getTitle() + '"' + ".");
        adding = false;
        this.addressList = addressList;
        this.index = index;
        getRootPane().setDefaultButton(okButton);
        pack();
        try {
            ipField.setText((String) addressList.elementAt(index));
            ipField.requestFocus();
            this.setVisible(true);
        } catch (ArrayIndexOutOfBoundsException e) {
            settingsPanel.logError("The index=" + index + " of the "
                + "IP address to be modified is not valid. "
                + "vIpAddresses has " + addressList.size()
                + " elements.", e);
            ipField.setText("");
            Message.show(this, resources.getString("JDialogNewIpAddress_Asystem_error_has"));
            this.setVisible(false);
        }
        
    }

    /**
     * Looks up helpId in the Help bundle and opens that page with the owner frame as parent.
     */
    void m_jbHelp_actionPerformed(ActionEvent e) {
        java.util.ResourceBundle bundle = null;
        try {
            Trace.logInfo("Help", "Loading Help.properties resource bundle");

            bundle = ResourceBundle.getBundle(
                "com.valtarex.avworks.nmm.avr.Help");

            Trace.logInfo("Help", "Successfully loaded Help.properties");
        }
        catch (Exception x) {
            Trace.logError("Help", "FAILED TO LOAD "
                + "com.valtarex.avworks.nmm.avr.Help");
        }
        BrowserHelper.showHelpPage((JFrame) getOwner(), bundle.getString(helpId));

    }

    void m_jbCancel_actionPerformed(ActionEvent e) {

        Trace.logInfo(
            "AVR AMP:JDialogNewIpAddress",
            "Cancel button pressed for " + '"' + getTitle() + '"' + ".");
        this.setVisible(false);
    }

    /**
     * In both modes a failed validation or a duplicate ends in the catch below, so the list is
     * unchanged and the dialog stays open.
     */
    void m_jbOk_actionPerformed(ActionEvent e) {
        Trace.logInfo("AVR AMP:JDialogNewIpAddress",
            "OK button pressed for " + '"' + getTitle() + '"' + ".");
        String current;
        try {
            if (adding == true) {
                // Validation runs before the duplicate test, so malformed text is reported first.
                settingsPanel.validateIpAddress(ipField, ipLabel);
                // contains matches whole strings exactly, so the same address with extra spaces is
                // not caught here.
                if (addressList.contains(ipField.getText())) {
                    ipField.requestFocus();
                    throw new Exception(resources.getString("JDialogNewIpAddress_Duplicate_IP_address"));
                }
                // New addresses are appended at the end of the list.
                addressList.addElement(ipField.getText());
                settingsPanel.setIsModified(true);
                this.setVisible(false);
                return;
            }
            current = (String) addressList.elementAt(index);
            if (ipField.getText().trim().equals(current) == false) {
                settingsPanel.validateIpAddress(ipField,
                    ipLabel);
                if (addressList.contains(ipField.getText())) {
                    ipField.requestFocus();
                    throw new Exception(resources.getString("JDialogNewIpAddress_Duplicate_IP_address"));
                }
                // The entry is replaced at the same index, keeping its position.
                addressList.setElementAt(ipField.getText(), index);
                settingsPanel.setIsModified(true);
            }
            this.setVisible(false);
        }
        catch (Exception x) {
            // Shows the exception's message, such as the duplicate-address text, and leaves the
            // dialog open for correction.
            Message.show(this, x.getMessage());
        }
    }
}
