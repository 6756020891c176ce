package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.ExceptionSnmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JPanelLocalUserSettings extends JPanelAmpPanel {
	static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

	JPanel credentialsPanel = new JPanel(new GridBagLayout()); 
	JLabel blankLabel = new JLabel(" ");
	JLabel usernameLabel = new JLabel(resourceManager.getString("JPanelLocalUserSettings_UsernameLabel_"));
	JLabel passwordLabel = new JLabel(resourceManager.getString("JPanelLocalUserSettings_PasswordLabel_")); 
	JLabel verifyPasswordLabel = new JLabel(resourceManager.getString("JPanelLocalUserSettings_VerifyPasswordLabel_")); 

	JTextFieldValtarex usernameField = new JTextFieldValtarex();
	JPasswordField passwordField = new JPasswordField();
	JPasswordField verifyPasswordField = new JPasswordField();

	private DocumentListener documentListener = null;

	JPanel notePanel = new JPanel();
	JWrappingLabel noteLabel = new JWrappingLabel(resourceManager.getString("JPanelLocalUserSettings_Note"));

	/**
	 * Construct the Local User Settings Panel
	 */
	public JPanelLocalUserSettings(AmpControllerAvr ampController)
	throws ExceptionConstructorFailed {
		super(ampController, resourceManager.getString("JPanelLocalUserSettings_PanelLabel"), 
				new StringBuffer().append(resourceManager.getString("JPanelLocalUserSettings_Users"))
				.append(" - ").append(resourceManager.getString("JPanelLocalUserSettings_PanelLabel")).toString(),
				resourceManager.getString("JPanelLocalUserSettings_PanelDescription"),
				"IDH_SETTINGS_TAB_USERS_LOCAL");
		// The content stays hidden until initialize() checks whether the user is an appliance
		// admin.
		getContentPane().setVisible(false);

		try	{
			jbInit();
			// The column count is set after jbInit has applied the bold 11-point font, and it
			// bounds the width of the wrapped note.
			noteLabel.setColumns(40);
		}
		catch (Exception exception) {
			logError(new StringBuffer().append("Constructor failed with exception: ").append(exception.getMessage()).toString(), exception);
			throw new ExceptionConstructorFailed(exception.getMessage());
		}
	}

	/**
	 * Method to initialize panel's components
	 *
	 */
	void jbInit()
	throws Exception {
		// set the text field sizes
		usernameField.setColumns(16);
    passwordField.setColumns(16);
    verifyPasswordField.setColumns(16);

		// setup credentials panel
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0);
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
				GridBagConstraints.REMAINDER, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 5), 0, 0);

		credentialsPanel.add(usernameLabel,gridBagConstraints1);
		credentialsPanel.add(usernameField, gridBagConstraints2);

		credentialsPanel.add(passwordLabel,gridBagConstraints1);
		credentialsPanel.add(passwordField, gridBagConstraints2);

		credentialsPanel.add(verifyPasswordLabel,gridBagConstraints1);
		credentialsPanel.add(verifyPasswordField, gridBagConstraints2);

		// setup the notePanel panel
		noteLabel.setFont(new Font("Dialog", Font.BOLD, 11));
		this.setLayout(new GridBagLayout());
		this.add(credentialsPanel,    new GridBagConstraints(
				0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0), 0, 0));
		this.add(notePanel,    new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 10, 5, 10), 0, 0));
		// noteLabel is added with GridBagConstraints, but notePanel keeps the default JPanel
		// layout.
		notePanel.add(noteLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 10, 5, 10), 0, 0));
  }

	/**
	 * This method is called just before killing the active panel or dialog.
	 * this method validates the input fields if values were modified
	 *
	 * @return true if this page should NOT be removed from the property page
	 *			 false if this page should be removed from the property page
	 */
	public boolean onKillActive() {
		logInfo("onKillActive() was called.");
		// commit page
		if (panelState == 103)	{
			try	{
				// if values were changes
				if (isModified()) {
					validateInputFields();
				}
				// Validation only runs when something changed. An untouched page is released even
				// if the loaded values would fail validation.
				return false;
			}	catch (ExceptionInvalidArgument e) {
				// data entered is invalid
				Message.show(controller.getMainFrame(), e.getMessage());
				// Returning true keeps this page active, so the user can correct the field that
				// validation focused.
				return true;
			}	catch (Exception e) {
				// exception in received values
				controller.showException(null, getTraceContext(), "", e);
				return true;
			}
		}
		else
			return false;
	}
	
	/**
   * Loads current values from appliance into interface's GUI components
   * @return true if all values were loaded successfully
   *        false if values could not be loaded
   */
	protected boolean initialize() {
		// Only an appliance admin sees the content. The values are still loaded for other users.
		getContentPane().setVisible(controller.getAppliance().isUserApplianceAdmin());
		try {
			// Listeners are detached while values are loaded, so filling the fields from the
			// appliance does not mark the page as modified.
			removeEventListeners();

			// load values from appliance into variables
			Object[] oids = new Object[] {
					"valtarex.ds.dsManagement.dsServer.dsOverrideUserName.0", 				// index = 0
					"valtarex.ds.dsManagement.dsServer.dsOverrideUserPassword.0"};		// index = 1
			InterfaceValueObject[] ivos = AvrSnmpHelper.getValues(controller.getAsmpConnection(), oids);

			// ivos is indexed in the same order as the oids array above: 0 is the username and 1
			// is the password.
			usernameField.setText(ivos[0].toString());
			passwordField.setText(ivos[1].toString());
			// The verify field gets the stored password too, so an unchanged page passes the
			// mismatch check when it is validated.
			verifyPasswordField.setText(ivos[1].toString());

			// Listeners are attached again only after all three fields hold the loaded values. If
			// loading throws, the fields stay unmonitored until the next successful initialize.
			addEventListeners();
			return true;
		}	catch (ExceptionAsmpRequestFailed e) {
			// set protected variables 
			errorCode = e.getErrorCode();
			logError(e.getMessage(), e);
			return false;
    }	catch (Exception exception) {
    	logError(exception.getMessage(), exception);
      return false;
    }
	}

  /**
   * Saves current values to appliance
   * @return true if all values were successfully saved
   *        false if values could not be applied and an error message was displayed to user
   */
	protected boolean applyValues() {
		// create string arrays containing names and values
		String[] oids = new String[] {
				"valtarex.ds.dsManagement.dsServer.dsOverrideUserName.0",
				"valtarex.ds.dsManagement.dsServer.dsOverrideUserPassword.0"};
		// Values are trimmed, matching the trimmed strings that validateInputFields compares, so
		// surrounding spaces are never stored.
		Object[] values = new Object[] {
				usernameField.getText().trim(),
				passwordField.getText().trim()};

		try {
			// Validation runs before the set, so invalid input throws ExceptionInvalidArgument,
			// lands in the generic handler below, and nothing is sent to the appliance.
			validateInputFields();
			AvrSnmpHelper.set(controller.getAsmpConnection(), oids, values);
			return true;
		}	catch (ExceptionSnmpRequestFailed e) {
			// set protected variables 
			errorCode = e.getErrorCode();
			logError(e.getMessage(), e);
			// errorText is cleared first so that a value left over from an earlier failure cannot
			// name the wrong field in this message.
			errorFieldName = null;

			// set errorText (to identify the error) and set focus to the appropriate box
			setErrorFieldFocus(oids, e.getErrorIndex()-1);

			// create error message
			String errorMessage = "";
			if(errorFieldName != null) {
				String[] args = new String[] {errorFieldName};
				errorMessage = getResourceString(resourceManager, "JPanelLocalUserSettings_Apply_Failed", args);
        // In interactive mode the field-specific text built above is replaced by the generic
        // network message.
        if (AmpControllerAvr.interactiveMode)
        	errorMessage = resourceManager.getString("JPanelLocalUserSettings_Network_Apply_Failed");
			}	else {
				errorMessage = resourceManager.getString("JPanelLocalUserSettings_Network_Apply_Failed");
			}

			Message.show(controller.getMainFrame(), new StringBuffer().append(errorMessage).append(" ").append(e.getMessage()).toString());
			return false;
		}	catch (ExceptionAsmpRequestFailed e) {
			// set protected variables 
			errorCode = e.getErrorCode();
			logError(e.getMessage(), e);

			String errorMessage = resourceManager.getString("JPanelLocalUserSettings_Network_Apply_Failed");
			Message.show(controller.getMainFrame(), new StringBuffer().append(errorMessage).append(" ").append(e.getMessage()).toString());
			return false;
    }	catch (Exception e) {
    	logError(e.getMessage(), e);
    	Message.show(controller.getMainFrame(), e.getMessage());
      return false;
    }
	}

	/**
	 * Adds listeners to UI elements to detect any user changes to controls
	 */
	private void addEventListeners()
	{
		// Monitor any changes to the text fields
		documentListener = new DocumentListener() {
			// Attribute-only changes do not alter the text, so they do not mark the page modified.
			public void changedUpdate(DocumentEvent e) {
			}
			public void insertUpdate(DocumentEvent e) {
				setIsModified(true);
			}
			public void removeUpdate(DocumentEvent e) {
				setIsModified(true);
			}
		};

		// Listen for changed username/password/confirmpassword
		usernameField.getDocument().addDocumentListener(documentListener);
		passwordField.getDocument().addDocumentListener(documentListener);
		verifyPasswordField.getDocument().addDocumentListener(documentListener);
	}

	/**
	 * Validate input fields on the page.
	 * - ensure lengths are correct for each value
	 * - ensure password and verify password match
	 * - ensure the password contains a lower case letter, an upper case letter and a digit
	 * - focus the cause of the invalid entry
	 * 
	 * @throws ExceptionInvalidArgument
	 */
	private void validateInputFields()
	throws ExceptionInvalidArgument {
		boolean addlChecks = AmpControllerAvr.interactiveMode;
	
		// validate username
		validateString(usernameField, usernameLabel, 1, 16, true);

		// validate password
		validateString(passwordField, passwordLabel, 5, 16, true);

		// ensure password and verify password match
		String newPassword = passwordField.getText().trim();
		String vfyPassword = verifyPasswordField.getText().trim();
		// The comparison uses trimmed text, so "Abc12" and "Abc12 " count as matching.
		if (!newPassword.equals(vfyPassword)) {
			String errorMsg = resourceManager.getString("JPanelLocalUserSettings_PasswordMismatch");
			verifyPasswordField.requestFocusInWindow();
			throw new ExceptionInvalidArgument(errorMsg);
		}

		// check password requirements
		boolean found1 = false; // contains at least one lower case
		boolean found2 = false; // contains at least one upper case
		boolean found3 = false; // contains at least one digit
		for (int i = 0, cnt = newPassword.length(); i < cnt; ++i)	{
			char c = newPassword.charAt(i);
			if (Character.isLowerCase(c)) {
				found1 = true;
				if (found1 && found2 && found3) break;
			}
			if (Character.isUpperCase(c)) {
				found2 = true;
				if (found1 && found2 && found3) break;
			}
			if (Character.isDigit(c)) {
				found3 = true;
			}
			if (found1 && found2 && found3) break;
		}
		// The password must contain at least one lower case letter, one upper case letter and one
		// digit. For example, "abc12" is rejected because it has no upper case letter.
		if (!(found1 && found2 && found3)) {
			String errorMsg = resourceManager.getString("JPanelLocalUserSettings_PasswordComplexity");
			passwordField.requestFocusInWindow();
			throw new ExceptionInvalidArgument(errorMsg);
		}
	}

	/**
	 * Remove the listeners on UI elements 
	 */
	private void removeEventListeners() {
		logInfo("removeEventListeners() was called.");

		// The null check makes this call harmless before the first addEventListeners or when it is
		// called twice in a row.
		if (documentListener != null) {
			usernameField.getDocument().removeDocumentListener(documentListener);
			passwordField.getDocument().removeDocumentListener(documentListener);
			verifyPasswordField.getDocument().removeDocumentListener(documentListener);
			// The reference is cleared so a later removal does not detach a listener that is no
			// longer registered.
			documentListener = null;
		}
	}

	/**
	 * Sets errorText (to identify the error) and set focus to the appropriate box
	 */
	private void setErrorFieldFocus(Object[] oids, int errorIndex)	{
		boolean addlChecks = AmpControllerAvr.interactiveMode;
		// An index outside the oids array leaves errorText null, so the caller falls back to the
		// generic network failure message.
		if (errorIndex > -1 && errorIndex < oids.length) {
			// Check oid arrays to see if an error was identified
			identify: {
				if (oids[errorIndex].equals("valtarex.ds.dsManagement.dsServer.dsOverrideUserName.0")) {
					errorFieldName = usernameLabel.getText();
					usernameField.requestFocus();
					if (!addlChecks) {
						break identify;
					}
				}
				if (oids[errorIndex].equals("valtarex.ds.dsManagement.dsServer.dsOverrideUserPassword.0")) {
					errorFieldName = passwordLabel.getText();
					verifyPasswordField.requestFocus();
					if (!addlChecks) {
						break identify;
					}
				}
				errorFieldName = null;
				logError(new StringBuffer().append("Unknown error index=").append(errorIndex).toString());
			}
			// The label text is used in the error message without its trailing colon.
			errorFieldName = removeColon(errorFieldName);
		}
	}
}
