/*
 * Modal dialog that lets the user give a server connection a new display name. showServer loads a
 * JPanelSettingsServers.ConnectionPathInfo into the read-only application and database fields and
 * opens the dialog. A document listener on the new-name field enables OK and sets nameChanged only
 * while that field holds text. On OK the trimmed name is checked for length, allowed characters
 * and clashes with other names, then handed with a server id to setNewServerName. Cancel clears
 * nameChanged, and callers can read NameChanged() once the modal dialog returns.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.ConnectionPath;
import com.valtarex.avworks.services.ServersDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class JDialogModifyServerName extends JDialogCentered {
    
    /**
     * One static bundle shared by every instance supplies all label, button and message text.
     */
    static ResourceManager resources = ResourceManager
    .getManager("com.valtarex.avworks.nmm.avr.Res");

    JPanel mainPanel = new JPanel();
    BorderLayout mainLayout = new BorderLayout();
    BorderLayout contentLayout = new BorderLayout();
    JPanel fieldsPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JLabel appNameLabel = new JLabel();
    /**
     * The 15 columns only size the field; the 15-character limit on the name is enforced in the OK
     * handler.
     */
    JTextField appNameField = new JTextField(15);
    JLabel dbNameLabel = new JLabel();
    JTextField dbNameField = new JTextField(15);
    JLabel newNameLabel = new JLabel();
    JTextField newNameField = new JTextField(15);
    GridBagLayout fieldsLayout = new GridBagLayout();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JButton helpButton = new JButton();
    GridBagLayout buttonLayout = new GridBagLayout();

    protected String logTag = "AVR AMP ServerNameModifyDialog";
    boolean initialized = false;
    /**
     * Replaced by each showServer call; the OK handler reads its names and id and writes the new
     * name back through it.
     */
    protected JPanelSettingsServers.ConnectionPathInfo serverInfo;
    protected JPanelSettingsServers settingsPanel;
    /**
     * Set by the document listener, and reset to false by showServer and by Cancel.
     */
    protected boolean nameChanged = false;

    /**
     * Document that refuses any insertion which would make its total length exceed maxLength,
     * beeping instead.
     */
    public class DefaultStyledDocumentRename extends DefaultStyledDocument {
        int maxLength;

        public DefaultStyledDocumentRename(int maxLength) {
            super();
            this.maxLength = maxLength;
        }

        public void insertString(int offset, String str, AttributeSet attr)
                throws BadLocationException {
            // Example: with maxLength 15 and 13 characters present, inserting "abc" gives 16, so
            // nothing is inserted and the toolkit beeps.
            if (getLength() + str.length() <= maxLength) {
                super.insertString(offset, str, attr);
                if (!AmpControllerAvr.interactiveMode)
                    return;
            }
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * The owner is the controller's main frame and the dialog is modal; any failure while building
     * it is logged and rethrown as ExceptionConstructorFailed.
     */
    public JDialogModifyServerName(JPanelSettingsServers settingsPanel)
    throws ExceptionConstructorFailed {
        super(settingsPanel.getController().getMainFrame(), resources
            .getString("JDialogModifyServerName_Modify_Server_Name"),
            true);
        try {
            jbInit();
            this.settingsPanel = settingsPanel;
            ButtonPanel.equalize(buttonPanel);
            // pack runs after jbInit has added every component, so the computed size covers the
            // whole layout.
            pack();
            setResizable(false);
            getRootPane().setDefaultButton(okButton);
        } catch (Exception e) {
            Trace.logError(logTag, e.getMessage(), e);
            throw new ExceptionConstructorFailed(e.getMessage());
        }
    }

    /**
     * Builds an ownerless, non-modal dialog without calling jbInit, so it has no components or
     * listeners.
     */
    public JDialogModifyServerName() {
        super((JFrame) null, "", false);
    }

    void jbInit() throws Exception {
        mainPanel.setLayout(mainLayout);
        getContentPane().setLayout(contentLayout);
        setResizable(false);
       
        appNameLabel.setText(resources.getString("JDialogModifyServerName_AppName_"));
        // These placeholder texts are overwritten with real names by showServer.
        appNameField.setText("jLabel6");
        dbNameLabel.setText(resources.getString("JDialogModifyServerName_DBName_"));
        dbNameField.setText("jLabel6");
        newNameLabel.setText(resources.getString("JDialogModifyServerName_NewName_"));
        newNameField.setText("");
        fieldsPanel.setLayout(fieldsLayout);

        // the OK button is only enabled while the new name field has text
        AbstractDocument doc = ((AbstractDocument) newNameField.getDocument());
        doc.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                checkValue(e);
            }

            public void removeUpdate(DocumentEvent e) {
                checkValue(e);
            }

            public void changedUpdate(DocumentEvent e) {
                checkValue(e);
            }

            // Keeps nameChanged matched to whether the field holds any text.
            void checkValue(DocumentEvent e) {
                if (newNameField.getText().length() > 0) {
                    okButton.setEnabled(true);
                    nameChanged = true;
                    return;
                }
                okButton.setEnabled(false);
                nameChanged = false;
            }
        });
        
        
        okButton.setText(resources.getString("JDialogModifyServerName_OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbOkButton_actionPerformed(e);
            }
        });
        cancelButton.setText(resources.getString("JDialogModifyServerName_Cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbCancelButton_actionPerformed(e);
            }
        });
        helpButton.setText(resources.getString("JDialogModifyServerName_Help"));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_jbHelpButton_actionPerformed(e);
            }
        });
        buttonPanel.setLayout(buttonLayout);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(fieldsPanel, BorderLayout.CENTER);
        // Labels go in column 0 with weight .1 and fields in column 1 with weight 1, so extra
        // width goes mostly to the fields; rows 0 to 2 hold application name, database name and
        // new name.
        fieldsPanel.add(appNameLabel, new GridBagConstraints(0, 0, 1, 1,
                .1, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(10, 12, 5, 5), 0,
                0));
        fieldsPanel.add(appNameField, new GridBagConstraints(1, 0, 1, 1,
                1., 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 12), 0,
                0));
        fieldsPanel.add(dbNameLabel, new GridBagConstraints(0, 1, 1, 1, .1,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 12, 5, 5), 0, 0));
        fieldsPanel.add(dbNameField, new GridBagConstraints(1, 1, 1, 1, 1.,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 12), 0, 0));
        fieldsPanel.add(newNameLabel, new GridBagConstraints(0, 2, 1, 1,
                .1, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 12, 10, 5), 0,
                0));
        fieldsPanel.add(newNameField, new GridBagConstraints(1, 2, 1, 1,
                1., 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 12), 0,
                0));
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        // The three buttons sit in one row, columns 0 to 2, at their natural size.
        buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 12, 8, 5), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5, 10, 8, 5), 0, 0));
        buttonPanel.add(helpButton, new GridBagConstraints(2, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 10, 8, 12), 0, 0));

    }

    /*
     * Shows the dialog for the given server. The new name field starts with
     * the display name if the name was already modified, otherwise empty.
     */
    public void showServer(JPanelSettingsServers.ConnectionPathInfo serverInfo) throws Exception {

        this.serverInfo = serverInfo;

        // Starts each showing with OK disabled; the setText calls below fire the document
        // listener, so a non-empty prefill enables OK and sets nameChanged again.
        nameChanged = false;
        okButton.setEnabled(false);
        if (serverInfo.isNameModified()) {
            newNameField.setText(serverInfo.getDisplayName());
            if (AmpControllerAvr.interactiveMode)
                newNameField.setText("");
        } else
            newNameField.setText("");
        appNameField.setText(serverInfo.getServerAppName());
        dbNameField.setText(serverInfo.getServerDbName());

        // The application and database names are shown for reference only and cannot be edited.
        appNameField.setEditable(false);
        dbNameField.setEditable(false);

        getRootPane().setDefaultButton(okButton);
        // Because the dialog is modal, this call blocks until OK, Cancel or the OK handler hides
        // it.
        setVisible(true);
    }

    /**
     * Validates the trimmed name in order: length, characters, name clashes, then confirmation if
     * another server already uses the name. Any failed check shows a message and returns focus to
     * the field with the dialog still open.
     */
    void m_jbOkButton_actionPerformed(ActionEvent e) {
        String newName = newNameField.getText().trim();
        int id = 0;
        try {
            // A non-zero id means ServersDb knows a server by this name; if that server is this
            // one, the id is reset to 0 so keeping its own name is not treated as in use.
            id = ServersDb.getServerId(newName);
            if (id == serverInfo.getServerDbID())
                id = 0;

            // After trimming the name must be 1 to 15 characters; for example "   " trims to ""
            // and is rejected.
            if (newName.length() == 0 || newName.length() > 15) {
                Message.show(this,resources
                    .getString("JDialogModifyServerName_The_Name_field_is_not"));
                newNameField.grabFocus();
                return;
            }

            // The name may contain only letters, digits and hyphens, and must include at least one
            // letter: "srv_1" fails the first test and "123-45" the second.
            if (!newName.matches("^([a-zA-Z0-9\\-]+)$")
                    | !newName.matches(".*[a-zA-Z].*")) {
                Message
                        .show(this,
                            resources
                                .getString("JDialogModifyServerName_The_name_field_is_invalid"));
                newNameField.grabFocus();
                return;
            }

            // A name exactly equal to this server's database, application or display name skips
            // this test. Otherwise it is rejected if the matching server's connection is
            // incompatible, the name already exists in the settings model, or it matches the
            // display or application name ignoring case, e.g. application name "Alpha" and new
            // name "ALPHA".
            if (!newName.equals(serverInfo.getServerDbName())
                    && !newName.equals(serverInfo.getServerAppName())
                    && !newName.equals(serverInfo.getDisplayName())
                    && (isIncompatableConnection(id)
                            || settingsPanel.checkServerNameInModel(newName)
                            || newName.equalsIgnoreCase(serverInfo.getDisplayName()) 
                            || newName.equalsIgnoreCase(serverInfo.getServerAppName()))) {
                Message
                        .show(this,
                            MessageFormat.format(
                                (resources
                                    .getString("JDialogModifyServerName_The_Name_field_is_not2")),
                                AVWorksBranding.getServerName(true),
                                AVWorksBranding.getServerName(true)));
                newNameField.grabFocus();
                return;
            }

            // With a non-zero id the user must confirm reusing a name; any answer other than 0
            // sends them back to the field.
            if (nameChanged) {
                if (id != 0) {
                    if (Message.showReasonMessage(this, UIManager
                        .getString("OptionPane.titleText"), resources
                        .getString("JDialogModifyServerName_Name_is_in_use"),
                        0, 3, true) != 0) {
                        newNameField.grabFocus();
                        return;
                    }
                }
                // The id passed along is 0 when no other server has this name.
                serverInfo
                        .setNewServerName(newNameField.getText().trim(), id);
            }
        } catch (ExceptionRequestFailed exc) {
            // The failure is only logged; the dialog still closes below.
            Trace.logError("JDialogRename.jButtonOK_actionPerformed",
                "Unable to rename Server Type. " + exc.getMessage());
        }

        this.setVisible(false);
    }

    /**
     * Returns true only when id is non-zero and ConnectionPath returns an empty array for it with
     * argument 1; id 0 or an ExceptionNoValue gives false.
     */
    private boolean isIncompatableConnection(int id) {
        if (id == 0)
            return false;
        try {
            return 0 == (ConnectionPath.getConnectionPaths(id,
                  1)).length;
        } catch (ExceptionNoValue exc) {
        }
        return false;
    }

    /**
     * Clearing the flag tells callers that no rename was requested.
     */
    void m_jbCancelButton_actionPerformed(ActionEvent e) {
        nameChanged = false;
        this.setVisible(false);
    }

    /**
     * Opens the help page stored under key IDH_MODIFY_SERVER in the Help bundle, using the owner
     * frame as parent.
     */
    void m_jbHelpButton_actionPerformed(ActionEvent e) {

        java.util.ResourceBundle bundle = null;

        try {
            bundle = java.util.ResourceBundle.getBundle(
                "com.valtarex.avworks.nmm.avr.Help");

        } catch (Exception x) {
            Trace.logError("Help", "FAILED TO LOAD "
                    + "com.valtarex.avworks.nmm.avr.Help");
        }
        BrowserHelper.showHelpPage((JFrame) getOwner(), bundle
            .getString("IDH_MODIFY_SERVER"));
    }

    /**
     * Reports whether the new-name field last held accepted text; showServer and Cancel reset it
     * to false.
     */
    public boolean NameChanged() {
        return nameChanged;
    }

}
