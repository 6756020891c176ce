package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.UsernamePassword;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialog asking for a username and password. The fields start with the
 * given credentials; OK stores the entries back into them. The caller reads
 * the outcome through wasOkPressed after setVisible(true) returns.
 */
public class JDialogLogin extends JDialogCentered {

	private static ResourceManager resources = ResourceManager
			.getManager("com.valtarex.lib.gui.dialogs.Res");

	private UsernamePassword credentials;

	private boolean okPressed = false;

	JPanel inputPanel = new JPanel();

	JLabel usernameLabel = new JLabel();

	JTextField usernameField = new JTextField();

	JLabel passwordLabel = new JLabel();

	JPasswordField passwordField = new JPasswordField();

	JPanel buttonPanel = new JPanel();

	JButton okButton = new JButton();

	JButton cancelButton = new JButton();

	public JDialogLogin(Frame frame, String title, UsernamePassword credentials)
			throws ExceptionConstructorFailed {
		super(frame, title, true);
		this.credentials = credentials;
		try {
			jbInit();
			usernameField.setText(credentials.getUsername());
			passwordField.setText(credentials.getPassword());
			ButtonPanel.equalize(buttonPanel);
			pack();
			setResizable(false);
		} catch (Exception exception) {
			Trace.logError("JDialogLogin", "jbInit failed", exception);
			throw new ExceptionConstructorFailed();
		}
	}

	private void jbInit() throws Exception {
		inputPanel.setLayout(new GridBagLayout());
		buttonPanel.setLayout(new GridBagLayout());
		usernameLabel.setText(resources.getString("JDialogLogin_Username_"));
		passwordLabel.setText(resources.getString("JDialogLogin_Password_"));
		usernameField.setColumns(16);
		passwordField.setColumns(16);
		okButton.setText(resources.getString("JDialogLogin_OK"));
		cancelButton.setText(resources.getString("JDialogLogin_Cancel"));
		getRootPane().setDefaultButton(okButton);

		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		inputPanel.add(usernameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 5, 5), 0, 0));
		inputPanel.add(usernameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 5, 5, 12), 0, 0));
		inputPanel.add(passwordLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 12, 5, 5), 0, 0));
		inputPanel.add(passwordField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 12), 0, 0));
		inputPanel.add(buttonPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 11, 5), 0, 0));
		buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		getContentPane().add(inputPanel, BorderLayout.CENTER);
	}

	private void okButton_actionPerformed(ActionEvent e) {
		credentials.setUsernamePassword(usernameField.getText().trim(),
				new String(passwordField.getPassword()));
		okPressed = true;
		setVisible(false);
	}

	/**
	 * Each show starts as not confirmed.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			okPressed = false;
		}
		super.setVisible(visible);
	}

	/**
	 * @return true if the dialog was closed with OK
	 */
	public boolean wasOkPressed() {
		return okPressed;
	}
}
