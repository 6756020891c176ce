/*
 * Lets the user pick a RIP keyboard layout from a combo box and writes the choice back into a
 * value object supplied by the caller. The main constructor builds the components through jbInit,
 * equalizes and packs them and makes OK the default button. showLanguage must then be called: it
 * loads the combo model once from SNMP enum pairs, preselects the value object's current value and
 * shows the dialog. OK stores the selected NameValue into the value object and records whether it
 * differs, which the caller reads through layoutChanged; Cancel only hides the dialog.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JComboBoxValtarex;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The JDialogModifyKeyboardLayout is used to choose and change a rip's keyboard layout
 */

public class JDialogModifyKeyboardLayout extends JDialogCentered
{
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    JPanel mainPanel = new JPanel();
    BorderLayout mainLayout = new BorderLayout();
    BorderLayout contentLayout = new BorderLayout();
    JPanel centerPanel = new JPanel();
    JPanel southPanel = new JPanel();
    JLabel layoutLabel = new JLabel();
    GridBagLayout centerLayout = new GridBagLayout();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JButton helpButton = new JButton();
    GridBagLayout southLayout = new GridBagLayout();
    JComboBoxValtarex layoutCombo = new JComboBoxValtarex();
    InterfaceValueObject valueObject;
    protected String traceTag = "AVR AMP KeyboardLayoutDialog";
    boolean modelLoaded = false;
    protected JPanelRipsSettings ripsSettings;
    protected boolean changed = false;

    /**
     * Constructor brokered by JPanelRipsSettings
     *
     * @param ripsSettingsIn the parent JPanelRipsSettings
     * @throws ExceptionConstructorFailed when we are unable to construct the dialog
     */
    public JDialogModifyKeyboardLayout(JPanelRipsSettings ripsSettingsIn) throws ExceptionConstructorFailed
    {
        // The owner frame comes from the settings panel's controller, and the title is read before
        // the try block, so a failure in either is not wrapped in ExceptionConstructorFailed.
        super(ripsSettingsIn.getController().getMainFrame(), resources.getString("JDialogModifyKeyboardLayout_Modify_Keyboard"), true);
        try
        {
            // jbInit has to run first, because ButtonPanel.equalize and pack work on the buttons
            // and panels it adds.
            jbInit();
            this.ripsSettings = ripsSettingsIn;
            ButtonPanel.equalize(southPanel);
            pack();
            setResizable(false);

            // Set the default button for the dialog
            getRootPane().setDefaultButton(okButton);

            // A non-editable combo keeps the user to the listed NameValue entries, which the OK
            // handler casts the selection to.
            layoutCombo.setEditable(false);
        }
        catch (Exception ex)
        {
            // Any setup failure is logged with its stack trace and rethrown carrying the same
            // message.
            Trace.logError(traceTag, ex.getMessage(), ex);
            throw new ExceptionConstructorFailed(ex.getMessage());
        }
    }

    /**
     * This constructor does not call jbInit, so the dialog has no components, no button listeners
     * and no settings panel.
     */
    public JDialogModifyKeyboardLayout()
    {
        super((JFrame) null, "", false);
    }

    void jbInit() throws Exception
    {
        mainPanel.setLayout(mainLayout);
        getContentPane().setLayout(contentLayout);
        setResizable(false);
        layoutLabel.setText(resources.getString("JDialogModifyKeyboardLayout_Leyboard_Layout_"));
        centerPanel.setLayout(centerLayout);
        okButton.setText(resources.getString("JDialogModifyKeyboardLayout_OK"));
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_jbOkButton_actionPerformed(e);
            }
        });
        cancelButton.setText(resources.getString("JDialogModifyKeyboardLayout_Cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_jbCancelButton_actionPerformed(e);
            }
        });
        helpButton.setText(resources.getString("JDialogModifyKeyboardLayout_Help"));
        helpButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_jbHelpButton_actionPerformed(e);
            }
        });
        southPanel.setLayout(southLayout);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(layoutLabel,
                               new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.NONE,
                                                      new Insets(5, 5, 5, 5), 0, 0));
        centerPanel.add(layoutCombo,
                               new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                                      GridBagConstraints.HORIZONTAL,
                                                      new Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        southPanel.add(okButton,
                              new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                     GridBagConstraints.NONE,
                                                     new Insets(5, 5, 5, 10), 0, 0));
        southPanel.add(cancelButton,
                              new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                     GridBagConstraints.NONE,
                                                     new Insets(5, 10, 5, 10), 0, 0));
        southPanel.add(helpButton,
                new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                       new Insets(5, 10, 5, 5), 0, 0));
    }

    /**
     * Builds a fresh model from the enum pairs of the keyboard language MIB object, in the order
     * they are returned. modelLoaded is set only after the model is installed, so a failed fetch
     * is tried again on the next showLanguage.
     */
    void createKeyboardLayoutComboBoxModel() throws Exception
    {
        NameValue[] rtn = AvrSnmpHelper.getInstance().getMibEnumPairs("valtarex.ds.dsManagement.dsPort.dsRipKeyboardLanguage.0");
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        int index;

        for (index = 0; index < rtn.length; index++)
        {
            model.addElement(rtn[index]);
        }

        layoutCombo.setModel(model);
        modelLoaded = true;
    }

    /**
     * The value object is kept in a field because the OK handler reads and updates it after the
     * dialog is shown.
     */
    public void showLanguage(InterfaceValueObject valueObjectIn) throws Exception
    {
        this.valueObject = valueObjectIn;

        // The SNMP query runs only the first time, so later calls reuse the same entries.
        if (!modelLoaded)
        {
            createKeyboardLayoutComboBoxModel();
        }

        layoutCombo.setSelectedItem(valueObject.getValue());

        // Set the default button for the dialog
        getRootPane().setDefaultButton(okButton);
        setVisible(true);
    }

    void m_jbOkButton_actionPerformed(ActionEvent e)
    {
        NameValue nameValue = (NameValue) layoutCombo.getSelectedItem();
        // The chosen name is compared with the value object's text before setValue replaces it;
        // doing it after would always compare the new value with itself. For example, if the
        // object reads "French" and the user keeps "French", changed stays false.
        changed = (! nameValue.getName().equals(valueObject.toString()));
        valueObject.setValue(nameValue);
        setVisible(false);
    }

    void m_jbCancelButton_actionPerformed(ActionEvent e)
    {
        // Cancel leaves both the value object and changed untouched, so changed keeps whatever an
        // earlier OK set, since showLanguage never resets it.
        setVisible(false);
    }


    void m_jbHelpButton_actionPerformed(ActionEvent e)
    {
        ResourceBundle rb = null;
        try
        {
            Trace.logInfo("Help", "Loading Help.properties resource bundle");
            // The help bundle is loaded again on each click, and a load failure is only logged.
            rb = ResourceBundle.getBundle("com.valtarex.avworks.nmm.avr.Help");
            Trace.logInfo("Help", "Successfully loaded Help.properties");
        }
        catch (Exception ex)
        {
            Trace.logError("Help", "FAILED TO LOAD com.valtarex.avworks.nmm.avr.Help");
        }

        // The owner is cast to JFrame for the help browser, so this needs a frame owner such as
        // the one the main constructor passes.
        BrowserHelper.showHelpPage((JFrame) getOwner(), rb.getString("IDH_MODIFY_KEYBOARD_LAYOUT"));
    }


    /**
     * @return true if the layout combo box selection has changed
     */
    public boolean layoutChanged()
    {
        // Reflects only the most recent OK press, not the dialog's whole lifetime.
        return changed;
    }
}
