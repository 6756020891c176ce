/*
 * Collects a username, password with confirmation, and access level, validates them, and records
 * the result as a pending add or modify on the owning users-settings panel. showAddUser or
 * showModifyUser prepares editedUser and the fields, then shows the dialog. OK runs
 * validateFields, compares the input with originalUser, and passes the user to the panel's add or
 * modify list. It also passes the user to addToModifyAccessList once setAccessListModified(true)
 * has been called. Document listeners on the two password fields set passwordChanged and
 * passwordTouched, which decide whether passwords are validated and stored.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.Products;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JComboBoxValtarex;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.renderers.NameValue;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

/**
 * Modal dialog for adding or modifying a user.
 */
public class JDialogAddUser extends JDialogCentered {
    /**
     * Shared by every instance; all titles, labels and messages in this dialog are looked up
     * through it by key.
     */
    static ResourceManager resourceManager =
        ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    /**
     * Content-pane layout filled by jbInit: labels in column 0, inputs in column 1, and the
     * access-rights button alone in column 2.
     */
    GridBagLayout contentLayout = new GridBagLayout();

    /**
     * Label and input components are created with the instance; jbInit gives them text and places
     * them, and each show method refills the inputs.
     */
    JLabel nameLabel = new JLabel();
    JTextFieldValtarex usernameField = new JTextFieldValtarex();
    JLabel passwordLabel = new JLabel();
    JPasswordField passwordField = new JPasswordField();
    JLabel verifyPasswordLabel = new JLabel();
    JPasswordField verifyPasswordField = new JPasswordField();
    JLabel accessLevelLabel = new JLabel();
    JComboBoxValtarex accessLevelComboBox = new JComboBoxValtarex();
    /**
     * Its enabled state is set by the item listener on accessLevelComboBox that the constructor
     * adds.
     */
    JButton accessRightsButton = new JButton();

    /**
     * Created on the first click of the access-rights button and reused for later clicks.
     */
    JDialogUserAccessRights accessRightsDialog;
    /**
     * In add mode, OK replaces the null with editedUser itself, so after an add both fields refer
     * to the same object.
     */
    JPanelUsersSettings.User originalUser; // the user being modified, or null when adding
    /**
     * In modify mode this is a clone, so access-rights edits reach originalUser only when OK
     * copies the access list across.
     */
    JPanelUsersSettings.User editedUser; // This is the user we are adding or modifying

    /**
     * Set by the password field's document listener on any edit; while false, OK keeps the stored
     * password and validateFields skips the length and strength checks.
     */
    boolean passwordChanged = false;
    /**
     * Set by the verify field's listener; in modify mode either this flag or passwordChanged makes
     * validateFields check the passwords.
     */
    boolean passwordTouched = false;

    /**
     * OK uses it to pick the add or modify list, and validateFields uses it to pick messages and
     * to decide on the duplicate-name check.
     */
    protected int dialogMode; // 3 when adding a user, 2 when modifying one
    /**
     * Supplies the controller, the panel mode, the existing-user lookup and the pending lists that
     * OK fills.
     */
    protected JPanelUsersSettings usersSettings;

    /**
     * Set to true when the user's access list has been modified.
     */
    protected boolean accessListModified = false;

    /**
     * Outer row placed at gridy 5 that holds buttonPanel.
     */
    JPanel buttonRowPanel = new JPanel();
    JButton cancelButton = new JButton();
    JButton okButton = new JButton();
    /**
     * Holds OK, Cancel and Help; the constructor equalizes their sizes through
     * ButtonPanel.equalize.
     */
    JPanel buttonPanel = new JPanel();
    JButton helpButton = new JButton();
    GridBagLayout buttonLayout = new GridBagLayout();

    /**
     * GUI Constructor
     */
    public JDialogAddUser(JPanelUsersSettings usersSettings, NameValue[] accessLevels)
            throws ExceptionConstructorFailed {
        // The title key is the same as the name label's; each show method replaces the title
        // before showing.
        super(usersSettings.getController().getMainFrame(),
                resourceManager.getString("JDialogAddUser_Name_"), true);
        // Any exception during construction is logged through usersSettings and rethrown as
        // ExceptionConstructorFailed with a localized message, so callers see a single exception
        // type.
        try {
            // Assigned first so the catch block below can log through it if jbInit or a later step
            // throws.
            this.usersSettings = usersSettings;
            jbInit();

            // Compares the text of the event's item with the localized user-level label, ignoring
            // case, to set whether the access-rights button is enabled.
            accessLevelComboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (!e.getItem().
                        toString().equalsIgnoreCase(
                            resourceManager.getString("JDialogAddUser_user"))) {
                        accessRightsButton.setEnabled(false);
                        if (!AmpControllerAvr.interactiveMode) {
                            return;
                        }
                    }
                    accessRightsButton.setEnabled(true);
                }
            });

            // The product ID decides whether entries with value 2 are offered; each NameValue
            // value is cast to Integer, so a value of any other type fails construction through
            // the catch below.
            int productID = usersSettings.getController().getApplianceInfo().getProductID();
            for (int i = 0; i < accessLevels.length; i++) {
                // level 2 is only offered where the product supports it
                if ((((Integer)accessLevels[i].getValue()).intValue() != 2)
                    || (Products.hasUserAdminUserLevel(productID))) {
                    // Entries are added in the caller's array order, so the combo box shows them
                    // in that order, minus any dropped level-2 entry.
                    accessLevelComboBox.addItem(accessLevels[i]);
                }
                if (AmpControllerAvr.interactiveMode) {
                    break;
                }
            }

            // Run after jbInit has added every button so they share one size; pack then fits the
            // dialog to its content before resizing is locked.
            ButtonPanel.equalize(buttonPanel);
            pack();
            setResizable(false);
        } catch (Exception e) {
            String message = resourceManager.getString("JDialogAddUser_Failed_to_construct2");
            this.usersSettings.logError("Constructor failed.", e);
            throw new ExceptionConstructorFailed(message);
        }
    }

    /**
     * Component initialization
     */
    private void jbInit() throws Exception {
        // Builds and places every component; each button listener only forwards to an
        // m_jb*_actionPerformed method, so behaviour changes belong in those methods.
        getContentPane().setLayout(contentLayout);
        nameLabel.setText(resourceManager.getString("JDialogAddUser_Name_"));
        // Fields start empty here; showAddUser and showModifyUser set their contents each time the
        // dialog is shown.
        usernameField.setText("");
        passwordLabel.setText(resourceManager.getString("JDialogAddUser_Password_"));
        passwordField.setText("");
        verifyPasswordLabel.setText(resourceManager.getString("JDialogAddUser_Verify_Password_"));
        verifyPasswordField.setText("");
        accessLevelLabel.setText(resourceManager.getString("JDialogAddUser_Access_Level_"));
        accessRightsButton.setText(resourceManager.getString("JDialogAddUser_Access_Rights_"));
        accessRightsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JDialogAddUser.this.m_jbAccessRights_actionPerformed(e);
            }
        });
        cancelButton.setText(resourceManager.getString("JDialogAddUser_Cancel"));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                m_jbCancel_actionPerformed(e);
            }
        });
        okButton.setText(resourceManager.getString("JDialogAddUser_OK"));
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                m_jbOk_actionPerformed(e);
            }
        });
        buttonPanel.setLayout(buttonLayout);
        helpButton.setText(resourceManager.getString("JDialogAddUser_Help"));
        helpButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                m_jbHelp_actionPerformed(e);
            }
        });
        // Rows 1 to 4 hold name, password, verify and access level; the password, verify and combo
        // cells have weightx 1.0, so they take any extra width.
        getContentPane().add(usernameField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(passwordLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(passwordField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(verifyPasswordLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(verifyPasswordField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(accessLevelLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(accessLevelComboBox, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(accessRightsButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the button row spans to the end of
        // row 5 and is anchored to the right.
        getContentPane().add(buttonRowPanel, new GridBagConstraints(0, 5, 0, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        buttonRowPanel.add(buttonPanel, null);
        // OK, Cancel and Help sit at gridx 1, 2 and 3 of buttonPanel, each with 10-pixel side
        // insets.
        buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        buttonPanel.add(helpButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
    }

    /**
     * Displays the dialog for modifying a user.
     */
    public void showModifyUser(JPanelUsersSettings.User originalUser) {
        // Cleared on every showing so an access-list change from an earlier showing is not
        // committed again.
        accessListModified = false;
        setTitle(resourceManager.getString("JDialogAddUser_Modify_User"));
        this.originalUser = originalUser;
        // Edits, including access rights, work on this copy; originalUser is changed only in
        // m_jbOk_actionPerformed.
        editedUser = (JPanelUsersSettings.User)originalUser.clone();
        dialogMode = 2;
        // The name cannot be changed while modifying, which is why validateFields runs its
        // duplicate-name check only in add mode.
        usernameField.setEditable(false);
        // Initialize dialog with users initial settings.
        usernameField.setText(editedUser.userName);
        // Filling the fields fires the document listeners already added by an earlier showing,
        // so passwordChanged and passwordTouched are cleared afterwards.
        passwordField.setText(editedUser.password);
        verifyPasswordField.setText(editedUser.password);
        passwordChanged = false;
        passwordTouched = false;
        // Selecting the stored level fires the combo's item listener, which sets the access-rights
        // button state for this user.
        accessLevelComboBox.setSelectedItem(editedUser.accessLevel);

        // Passwords are not used in mode 2.
        if (usersSettings.getMode() == 2) {
            passwordField.setEnabled(false);
            verifyPasswordField.setEnabled(false);
            passwordField.setBackground(UIManager.getColor("control"));
            verifyPasswordField.setBackground(UIManager.getColor("control"));
        }

        ((AbstractDocument)passwordField.getDocument()).addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                passwordChanged = true;
            }

            public void insertUpdate(DocumentEvent e) {
                passwordChanged = true;
            }

            public void removeUpdate(DocumentEvent e) {
                passwordChanged = true;
            }
        });
        ((AbstractDocument)verifyPasswordField.getDocument()).addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                passwordTouched = true;
            }

            public void insertUpdate(DocumentEvent e) {
                passwordTouched = true;
            }

            public void removeUpdate(DocumentEvent e) {
                passwordTouched = true;
            }
        });

        // Pressing Enter in any field triggers OK.
        getRootPane().setDefaultButton(okButton);

        // Focus goes to the password because the name is read-only in this mode.
        passwordField.requestFocus();

        // Calls JDialog's setVisible directly; this class's override would restart the dialog in
        // add mode.
        super.setVisible(true); // show dialog
    }

    /**
     * Displays the dialog for adding a user.
     */
    public void showAddUser() {
        // Cleared on every showing so an access-list change from an earlier showing is not
        // committed again.
        accessListModified = false;
        setTitle(resourceManager.getString("JDialogAddUser_Add_User"));
        this.originalUser = null;
        // A fresh User bound to usersSettings; its default accessLevel sets the initial combo
        // selection.
        editedUser = usersSettings.new User();
        dialogMode = 3;
        // Made editable again because an earlier modify showing may have left it read-only.
        usernameField.setEditable(true);

        // Initialize dialog with users initial settings.
        usernameField.setText("");
        // In add mode validateFields checks the passwords whatever the flags are (unless the panel
        // mode is 2), but the length and strength checks, and storing the password in OK, still
        // depend on passwordChanged.
        passwordField.setText("");
        verifyPasswordField.setText("");

        accessLevelComboBox.setSelectedItem(editedUser.accessLevel);

        // Passwords are not used in mode 2.
        if (usersSettings.getMode() == 2) {
            passwordField.setEnabled(false);
            verifyPasswordField.setEnabled(false);
            passwordField.setBackground(UIManager.getColor("control"));
            verifyPasswordField.setBackground(UIManager.getColor("control"));
        }

        ((AbstractDocument)passwordField.getDocument()).addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                passwordChanged = true;
            }

            public void insertUpdate(DocumentEvent e) {
                passwordChanged = true;
            }

            public void removeUpdate(DocumentEvent e) {
                passwordChanged = true;
            }
        });
        ((AbstractDocument)verifyPasswordField.getDocument()).addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                passwordTouched = true;
            }

            public void insertUpdate(DocumentEvent e) {
                passwordTouched = true;
            }

            public void removeUpdate(DocumentEvent e) {
                passwordTouched = true;
            }
        });

        //Set the default button and request focus
        getRootPane().setDefaultButton(okButton);
        // Focus starts on the name because add mode needs a new name first.
        usernameField.requestFocus();

        // Calls the superclass directly because this class's setVisible override calls
        // showAddUser, so calling it here would recurse.
        super.setVisible(true); // show dialog
    }

    /**
     * Overridden so that showing the dialog opens it in add-user mode.
     */
    public void setVisible(boolean b) {
        // An outside setVisible(true) opens the dialog in add mode through showAddUser, which
        // shows the dialog itself; setVisible(false) from OK or Cancel goes straight to the
        // superclass.
        if (b) {
            showAddUser();
            if (!AmpControllerAvr.interactiveMode) {
                return;
            }
        }
        super.setVisible(b);
    }

    /**
     * Creates the child dialog with this as its parent on first use, and copies the name currently
     * typed into editedUser so the child shows it. Errors are logged and shown as a localized
     * message instead of escaping to the event thread.
     */
    void m_jbAccessRights_actionPerformed(ActionEvent e) {
        try {
            if (accessRightsDialog == null) {
                accessRightsDialog = new JDialogUserAccessRights(this);
            }
            editedUser.userName = usernameField.getText();
            accessRightsDialog.showUser(editedUser);
        } catch (Exception ex) {
            usersSettings.logError("Unable to show server access list dialog.", ex);
            Message.show(this, resourceManager.getString("JDialogAddUser_Unable_to_show_user"));
        }
    }

    /**
     * Loads the Help resource bundle, traces the result, and opens the page stored under
     * IDH_ADD_MODIFY_USERS through BrowserHelper.
     */
    void m_jbHelp_actionPerformed(ActionEvent e) {
        ResourceBundle bundle = null;
        try {
            Trace.logInfo(resourceManager.getString("JDialogAddUser_Help"), "Loading Help.properties resource bundle");
            bundle = ResourceBundle.getBundle("com.valtarex.avworks.nmm.avr.Help");
            Trace.logInfo(resourceManager.getString("JDialogAddUser_Help"), "Successfully loaoded Help.properties");
        } catch (Exception ex) {
            Trace.logError(resourceManager.getString("JDialogAddUser_Help"),
                    "FAILED TO LOAD com.valtarex.avworks.nmm.avr.Help");
        }
        // The owner is the main frame passed to the constructor, hence the JFrame cast.
        BrowserHelper.showHelpPage((JFrame)this.getOwner(), bundle.getString("IDH_ADD_MODIFY_USERS"));
    }

    /**
     * Cancel commits nothing: in modify mode the edits were made on the clone, and the pending
     * lists are left untouched.
     */
    void m_jbCancel_actionPerformed(ActionEvent e) {
        setVisible(false);
        this.dispose();
    }

    /**
     * Validates, detects changes against originalUser, commits to the panel's pending lists,
     * commits the access list if it was flagged, then hides and disposes the dialog.
     */
    void m_jbOk_actionPerformed(ActionEvent e) {
        boolean interactive = AmpControllerAvr.interactiveMode;
        // Nothing is committed when validation fails; validateFields has already shown a message
        // and moved the focus.
        if (!validateFields())  {
        	return;
        }
        boolean changed = false;

        // Name and password are trimmed the same way validateFields trimmed them before checking.
        String name = usernameField.getText().trim();
        String password = new String(passwordField.getPassword()).trim();
        NameValue accessLevelItem = (NameValue)accessLevelComboBox.getSelectedItem();

        // In add mode originalUser is null, so editedUser takes its place, gets user ID 99 and
        // counts as changed. In modify mode the trimmed name, the password and the level text are
        // compared with the stored user; for example, choosing a level whose text differs from the
        // stored one sets changed.
        checkChanges: {
            if (originalUser == null) { // if Add User
            	originalUser = editedUser;
            	originalUser.setUserId(new Integer(99));
            	changed = true;
                if (!interactive) break checkChanges;
            }
            if (!(originalUser.userName.equals(name))
                    || (!(originalUser.password.equals(password)))
                    || !((originalUser.accessLevel).toString().equals(accessLevelItem.toString()))) {
                changed = true;
            }
        }

        commit: {
            if (changed) {
                // an appliance administrator whose level is changed away from 3 loses that role
                boolean revoking = originalUser.isApplianceAdministrator()
                    && (((Integer)accessLevelItem.getValue()).intValue() != 3);
                // Unless the controller supports "OverrideAdminUser", removing the role from the
                // only appliance administrator (a count of 1) is refused with a message built from
                // lastAdminNameArgs, and the dialog stays open.
                if ((!usersSettings.getController().isFeatureSupported("OverrideAdminUser")) &&
                    revoking && (usersSettings.getApplianceAdministratorCount() == 1)) {
                    Message.show(this, MessageFormat.format(
                        resourceManager.getString("JDialogAddUser_Cannot_modify_last_app_admin"),usersSettings.lastAdminNameArgs));
                    return;
                }

                // Setters run only after that guard, so a refused change leaves originalUser as it
                // was.
                originalUser.setUserName(name);
                // The password is replaced only when the panel uses passwords and the password
                // field was edited; otherwise the existing password is kept.
                if ((usersSettings.getMode() != 2) && passwordChanged) {
                    originalUser.setPassword(password);
                }
                // Captured before setAccessLevel so addToModifyUserList receives the administrator
                // state from before the edit.
                boolean wasAdmin = originalUser.isApplianceAdministrator();
                originalUser.setAccessLevel(accessLevelItem);
                if (dialogMode == 3) {
                    usersSettings.addToAddUserList(originalUser);
                    if (!interactive) break commit;
                }
                if (dialogMode == 2) {
                    usersSettings.addToModifyUserList(originalUser, wasAdmin);
                    if (!interactive) break commit;
                }
                throw new RuntimeException(resourceManager.getString("JDialogAddUser_Unexpected_exception"));
            }
        }
        // Checked separately from changed, so a modify that touched only access rights still
        // commits the edited access list onto originalUser.
        if (accessListModified) {
            originalUser.setAccessList(editedUser.accessList);
            usersSettings.addToModifyAccessList(originalUser);
        }

        // Hiding goes through the override's false branch to JDialog; dispose releases window
        // resources.
        setVisible(false);
        this.dispose();
    }

    
    /**
     * Validates the dialog's fields.
     *
     * @return
     *      Returns whether the fields are all valid or not.
     *         true = validation was successful.</br>
     *         false = validation failed.</br>
     */
    public boolean validateFields() {
    	boolean retval = AmpControllerAvr.interactiveMode;
        String addPasswordRequirement;
        String modPasswordRequirement;
        // Strong encryption, chosen by product ID, selects the password-requirement messages and
        // enables the character-class check further down.
        boolean doStrongVal = Products.requiresStrongEncryption(
                        usersSettings.getController().getApplianceInfo().getProductID());
        if (doStrongVal) {
            addPasswordRequirement = resourceManager.getString("JDialogAddUser_add_strong_password_required");
            modPasswordRequirement = resourceManager.getString("JDialogAddUser_mod_strong_password_required");
            if (retval) {
                addPasswordRequirement = resourceManager.getString("JDialogAddUser_add_password_requirement");
                modPasswordRequirement = resourceManager.getString("JDialogAddUser_mod_password_requirement");
            }
        } else {
            addPasswordRequirement = resourceManager.getString("JDialogAddUser_add_password_requirement");
            modPasswordRequirement = resourceManager.getString("JDialogAddUser_mod_password_requirement");
        }
        // Shared reason text for every password-requirement message shown through
        // showReasonMessage.
        String reason = resourceManager.getString("JDialogAddUser_overwrite_file");

        String userName =  usernameField.getText();
        // Runs before trimming, so a name of spaces only passes here and fails the length test
        // below; for example, "   " trims to length 0.
        if (userName == null || userName.length() == 0)  {
            Message.show(this, resourceManager.getString("JDialogAddUser_bad_username_for_add"));
            usernameField.requestFocus();
            return false;
        }
        userName = userName.trim();
        // The trimmed name must be 1 to 16 characters, so a 17-character name is rejected.
        if ((userName.length() < 1) || (userName.length() > 16)) {
            Message.show(this, 
            		(dialogMode == 3 ? resourceManager.getString("JDialogAddUser_bad_username_for_add") : 
                    resourceManager.getString("JDialogAddUser_User_name_must_be")));
            usernameField.requestFocus();
            return false;
        }
        // Passwords are checked whenever a user is being added, and when modifying only after
        // either password field was edited; changing just the level of an existing user skips
        // them.
        boolean checkPassword = (((dialogMode == 3) ||
        							((dialogMode == 2) && 
        								(passwordChanged || passwordTouched))));

        // Skipped entirely when the panel mode is 2, matching the disabled fields.
        if ((usersSettings.getMode() != 2) && checkPassword) {
        	
        	char[] password = passwordField.getPassword();
            // An empty password field is rejected whether or not it was edited.
            if (password == null || (password.length == 0) ) {  
            	Message.showReasonMessage(this,reason,(dialogMode == 3) ?
            			addPasswordRequirement: modPasswordRequirement);
                passwordField.requestFocus();
                return false;
            }
            String pw = new String(password).trim();
            // A trimmed length of 5 to 16 is enforced only if the password field itself was
            // edited; for example, "abcd" (4 characters) fails and "abcde" passes.
            if (((pw.length() < 5) || (pw.length() > 16)) && passwordChanged) {
            	Message.showReasonMessage(this,reason,(dialogMode == 3) ?
            			addPasswordRequirement: modPasswordRequirement);
                passwordField.requestFocus();
                return false;
            }
            // The loop sets one flag per character class found: upper case, lower case, digit, and
            // any character that is neither a letter, a digit nor a space.
            if (doStrongVal && passwordChanged) {
                int digit = 0;
                int upper = 0;
                int lower = 0;
                int specialChar = 0;
                for (int j = 0; j < pw.length(); j++) {
                    char c = pw.charAt(j);
                    
                    classify: {
                        if ((upper == 0) && (Character.isUpperCase(c))) { 
                            upper = 1;   
                            if (!retval) break classify; 
                        }
                        if ((lower == 0) && (Character.isLowerCase(c))) { 
                            lower = 1;  
                            if (!retval) break classify; 
                        }
                        if ((digit == 0) && (Character.isDigit(c))) { 
                            digit = 1;   
                            if (!retval) break classify; 
                        }
                        if ((specialChar == 0) && (! Character.isLetterOrDigit(c))
                                && (! Character.isSpaceChar(c))) { 
                            specialChar = 1;   
                        }
                    }
                    if (retval) break;
                }
                // Passes only with digit, upper and lower all set and specialChar still 0; for
                // example, flags 1, 1, 1 and 0 pass, while a missing upper-case letter fails.
                if (!((digit != 0) && (upper != 0) && (lower != 0) && (specialChar == 0))) {
                	Message.showReasonMessage(this, reason,
                			(dialogMode == 3) ? addPasswordRequirement : modPasswordRequirement);
                    passwordField.requestFocus();
                    return false;
                }
            }

            // The confirmation must be non-empty and equal to the password after both are trimmed,
            // so "abcde " matches "abcde".
            char[] verifyPw = verifyPasswordField.getPassword();
            if ((verifyPw == null) || (verifyPw.length == 0)) {
                Message.show(this, (dialogMode == 3 ?
                		resourceManager.getString("JDialogAddUser_add_password_match") :
                		resourceManager.getString("JDialogAddUser_Passwords_do_not")));
                verifyPasswordField.requestFocus();
                return false;
            }
            String verifyPwString = new String(verifyPw).trim();
            if (!pw.equals(verifyPwString)) {
                Message.show(this, (dialogMode == 3 ?
                		resourceManager.getString("JDialogAddUser_add_password_match") :
                		resourceManager.getString("JDialogAddUser_Passwords_do_not")));
                verifyPasswordField.requestFocus();
                return false;
            }
        }
        // done with the password stuff

        // we have the same user name for add and update, but be
        // sure that the name has not already been used for Add
        if ((dialogMode == 3)) { 
            // The lookup uses the trimmed name, the same value OK stores.
            if (usersSettings.userExists(userName)) {
                Message.show(this, resourceManager.getString("JDialogAddUser_duplicate_user_name"));
                usernameField.requestFocus();
                return false;
            }
        }
        // Reached only after every check that applies to this mode has passed.
        return true;
}



    /**
     * Allows the parent of this dialog to tell us whether the access list has been modified.
     * If so, the access list is committed when OK is pressed.
     */
    public void setAccessListModified(boolean accessListModified) {
        // Read by OK, which commits the access list whether or not any other field changed; each
        // show method resets it to false.
        this.accessListModified = accessListModified;
    }
}
