/*
 * Modal password prompt with an optional second field that must repeat the entry. The static
 * showDialog methods first require the caller's StringBuffer to be non-null and empty. They then
 * build and show the dialog and read the outcome once setVisible returns. The result code is
 * returned: 0 for OK, 1 for Cancel, and -1 for a closed window or Escape. On OK, the typed
 * characters are appended to the buffer. Apart from the public setValue, only the OK, Cancel,
 * window-closing and Escape handlers assign result.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class JDialogPassword extends JDialogCentered {

	private static ResourceManager resources = ResourceManager
			.getManager("com.valtarex.lib.gui.dialogs.Res");

	/**
	 * Title used by every constructor and showDialog overload that takes no title argument.
	 */
	private static final String defaultTitle = resources
			.getString("JDialogPassword_Enter_Password");

	/**
	 * Trimmed text of the accepted entry, or null after OK with both fields blank.
	 */
	private String stringPassword = null;

	/**
	 * Characters exactly as typed, untrimmed; showDialog appends these, not stringPassword, to the
	 * caller's buffer.
	 */
	private char[] passwordChars = null;

	/**
	 * Outcome code: 0 after OK, 1 after Cancel, and -1 before either or after a window close or
	 * Escape.
	 */
	private int result = -1;

	JPanel inputPanel = new JPanel();

	GridBagLayout inputLayout = new GridBagLayout();

	JLabel passwordLabel = new JLabel();

	JPasswordField passwordField = new JPasswordField();

	JLabel verifyLabel = new JLabel();

	JPasswordField verifyField = new JPasswordField();

	JPanel buttonPanel = new JPanel();

	GridBagLayout buttonLayout = new GridBagLayout();

	JButton okButton = new JButton();

	JButton cancelButton = new JButton();

	public JDialogPassword(Frame frame) throws ExceptionConstructorFailed {
		this(frame, defaultTitle);
	}

	public JDialogPassword(Frame frame, String s)
			throws ExceptionConstructorFailed {
		super(frame, s, true);
		// Layout failures are printed and swallowed, so construction completes with whatever was
		// built before the exception.
		try {
			jbInit();
			setTitle(s);
			ButtonPanel.equalize(buttonPanel);
			// pack sizes the dialog to its rows before setResizable(false) fixes that size.
			pack();
			setResizable(false);
			passwordField.requestFocus();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public JDialogPassword(Dialog dialog) throws ExceptionConstructorFailed {
		this(dialog, defaultTitle);
	}

	public JDialogPassword(Dialog dialog, String s)
			throws ExceptionConstructorFailed {
		super(dialog, s, true);
		// Same steps as the Frame-owned constructor; only the owner type differs.
		try {
			jbInit();
			setTitle(s);
			ButtonPanel.equalize(buttonPanel);
			pack();
			setResizable(false);
			passwordField.requestFocus();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		inputPanel.setLayout(inputLayout);
		getContentPane().add(inputPanel);

		passwordLabel.setText(resources
				.getString("JDialogPassword_Password_"));
		verifyLabel.setText(resources
				.getString("JDialogPassword_Verify_Password_"));
		// 116x21 sets the fields' starting size; HORIZONTAL fill can still widen them to the row.
		passwordField.setPreferredSize(new Dimension(116, 21));
		verifyField.setPreferredSize(new Dimension(116, 21));

		buttonPanel.setLayout(buttonLayout);
		okButton.setText(resources.getString("JDialogPassword_OK"));
		cancelButton.setText(resources.getString("JDialogPassword_Cancel"));

		// Enter in either field fires OK, which runs the verification in m_jbOk_actionPerformed.
		getRootPane().setDefaultButton(okButton);

		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_jbOk_actionPerformed(e);
			}
		});
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_jbCancel_actionPerformed(e);
			}
		});
		// A title-bar close goes to this_windowClosing, which leaves result at -1.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				this_windowClosing(e);
			}
		});

		// Row 0 holds the password label and field, row 1 the verify pair, and row 2 the button
		// panel. REMAINDER lets each field and the button panel take the rest of their row.
		inputPanel.add(passwordLabel, new GridBagConstraints(
				GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.5,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						20, 20, 5, 5), 0, 0));
		inputPanel.add(passwordField, new GridBagConstraints(
				GridBagConstraints.RELATIVE, 0, GridBagConstraints.REMAINDER,
				1, 1.0, 0.5, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(20, 5, 5, 30), 1, 1));
		inputPanel.add(verifyLabel, new GridBagConstraints(
				GridBagConstraints.RELATIVE, 1, 1, 1, 0.0, 0.5,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						20, 5, 5), 0, 0));
		inputPanel.add(verifyField, new GridBagConstraints(
				GridBagConstraints.RELATIVE, 1, GridBagConstraints.REMAINDER,
				1, 1.0, 0.5, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 30), 1, 1));
		// Weighty 0.9, against 0.5 for the field rows, gives the button row the largest share of
		// any extra height.
		inputPanel.add(buttonPanel, new GridBagConstraints(
				GridBagConstraints.RELATIVE, 2, GridBagConstraints.REMAINDER,
				1, 1.0, 0.9, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		buttonPanel.add(okButton, new GridBagConstraints(
				GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 10, 5, 10), 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(
				GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 10, 5, 10), 0, 0));

		getContentPane().add(inputPanel, BorderLayout.CENTER);
	}

	public static int showDialog(Frame ownerFrame, StringBuffer sbPassword)
			throws ExceptionInvalidArgument {
		return showDialog(ownerFrame, defaultTitle, sbPassword);
	}

	/**
	 * This Frame-owned path never hides the verify field, so the entry must be typed twice unless
	 * both fields are left blank.
	 */
	public static int showDialog(Frame ownerJDialog, String title,
			StringBuffer sbPassword) throws ExceptionInvalidArgument {

		boolean bExit = false;
		int iRetval = -1;

		// The password is appended rather than replacing content. A reused buffer holding "abc" is
		// therefore rejected with ExceptionInvalidArgument before any dialog appears.
		if (sbPassword != null && sbPassword.length() == 0) {
			JDialogPassword jdp = null;
			try {
				jdp = new JDialogPassword(ownerJDialog, title);
				jdp.setVisible(true);
			} catch (ExceptionConstructorFailed cf) {
				bExit = true;
			}

			// jdp stays null only if the constructor threw; then -1 is returned and the buffer is
			// untouched.
			if (jdp != null) {
				iRetval = jdp.getValue();
				if (iRetval == 0) {
					char[] password = jdp.getPassword();
					// OK with both fields blank leaves passwordChars null. The caller then gets 0
					// with an empty buffer and must read that pair as "no password".
					if (password != null && password.length != 0) {
						sbPassword.append(password);
						password = null;
					}
					bExit = true;
				} else {
					bExit = true;
				}
				jdp.dispose();
			}

			if (bExit)
				return iRetval;

			//unreachable
			return iRetval;

		} else {

			String strErrorMessage = "Invalid argument: sbPassword, "
					+ "the given StringBuffer must not "
					+ "be null and must be of length zero.";
			Trace.logError("JDialogProgress", strErrorMessage);
			throw new ExceptionInvalidArgument(strErrorMessage);
		}
	}

	public static int showDialog(Dialog parent, StringBuffer sbPassword)
			throws ExceptionInvalidArgument {
		return showDialog(parent, defaultTitle, sbPassword);
	}

	public static int showDialog(Dialog ownerJDialog, String title,
			StringBuffer sbPassword) throws ExceptionInvalidArgument {

		// Without the flag, Dialog-owned callers get the verify field shown, matching the Frame
		// path.
		return JDialogPassword.showDialog(ownerJDialog, title, sbPassword,
				true);
	}

	public static int showDialog(Dialog ownerJDialog, String title,
			StringBuffer sbPassword, boolean showVerify)
			throws ExceptionInvalidArgument {

		boolean bExit = false;
		int iRetval = -1;

		if (sbPassword != null && sbPassword.length() == 0) {
			JDialogPassword jdp = null;
			try {
				jdp = new JDialogPassword(ownerJDialog, title);
				// m_jbOk_actionPerformed checks verifyField.isVisible(), so hiding the verify pair
				// makes it accept a single entry. pack runs again so the dialog shrinks to the
				// remaining rows.
				jdp.verifyLabel.setVisible(showVerify);
				jdp.verifyField.setVisible(showVerify);
				jdp.pack();
				jdp.setVisible(true);
			} catch (ExceptionConstructorFailed cf) {
				bExit = true;
			}

			if (jdp != null) {
				iRetval = jdp.getValue();
				if (iRetval == 0) {
					char[] password = jdp.getPassword();
					if (password != null && password.length != 0) {
						sbPassword.append(password);
						password = null;
					}
					bExit = true;
				} else {
					bExit = true;
				}
				jdp.dispose();
			}

			if (bExit)
				return iRetval;

			//unreachable
			return iRetval;

		} else {

			String strErrorMessage = "Invalid argument: sbPassword, "
					+ "the given StringBuffer must not "
					+ "be null and must be of length zero.";
			Trace.logError("JDialogProgress", strErrorMessage);
			throw new ExceptionInvalidArgument(strErrorMessage);
		}
	}

	public void setVisible(boolean visible) {
		if (visible) {
			// The default button is reassigned on every show, so Enter maps to OK even if the root
			// pane's default changed while the dialog was hidden.
			getRootPane().setDefaultButton(okButton);
		}
		super.setVisible(visible);
	}

	/**
	 * sets the internal result value of the JDialogPassword to the specified
	 * value.
	 */
	public void setValue(int iValue) {
		result = iValue;
	}

	/**
	 * returns the internal result value of the JDialogPassword. Values can be
	 * one of the following: 0 : OK was clicked. 1 : Cancel was clicked. -1 : the
	 * dialog was closed or it is still open.
	 */
	public int getValue() {
		return result;
	}

	/**
	 * returns the value of the password field, as a String.
	 */
	public String getStringPassword() {
		return this.stringPassword;
	}

	/**
	 * returns the value of the password field, as an array of char values.
	 */
	public char[] getPassword() {
		return passwordChars;
	}

	/**
	 * The checks run as a chain on bExit. The first branch that accepts, clears or rejects the
	 * entry sets bExit, and the later branches are skipped.
	 */
	private void m_jbOk_actionPerformed(ActionEvent e) {

		boolean bExit = false;

		Trace.logInfo("JDialogProgress", "OK pressed. \"" + getTitle()
				+ "\" dialog is closing...");

		char[] passChars = passwordField.getPassword();
		// Blank tests and stringPassword use the trimmed text, while stored chars and the match
		// test use raw arrays. For example, " pw " stores chars " pw " but string "pw".
		String passStr = new String(passChars).trim();

		// If not doing verify, return the password.
		if (!verifyField.isVisible()) {
			passwordChars = passChars;
			stringPassword = passStr;
			result = 0;
			setVisible(false);
			bExit = true;
		}

		String verifyStr = null;
		char[] verifyChars = null;
		if (!bExit) {
			verifyChars = verifyField.getPassword();
			verifyStr = new String(verifyChars).trim();

			//   if neither line has anything in it, they didn't want a
			//   password for this one, and return null.
			if (passStr.length() == 0 && verifyStr.length() == 0) {
				passwordChars = null;
				stringPassword = null;
				result = 0;
				setVisible(false);
				bExit = true;
			}

		}

		// The arrays are compared untrimmed, so " abc" against "abc" passes the blank tests but is
		// still reported as a mismatch. result stays -1 while the dialog remains open.
		if (!bExit) {
			// Only one field filled, or entries that differ, keeps the dialog open and moves
			// focus to the verify field for another try.
			if (passStr.length() == 0
					|| verifyStr.length() == 0
					|| !Arrays.equals(passChars, verifyChars)) {
				Message.show(this, resources
						.getString("JDialogPassword_password_mismatch"));
				verifyField.requestFocus();
				bExit = true;
			}
		}

		// Reached only when both fields are non-blank and identical character for character.
		if (!bExit) {
			passwordChars = passChars;
			stringPassword = passStr;
			result = 0;
			setVisible(false);
			bExit = true;
		}

	}

	private void m_jbCancel_actionPerformed(ActionEvent e) {
		Trace.logInfo("JDialogProgress", "Cancel pressed. \"" + getTitle()
				+ "\" dialog is closing...");
		result = 1;
		setVisible(false);
	}

	/**
	 * Closing leaves result at -1, so showDialog appends nothing. dispose hides the window, which
	 * lets the blocked show return.
	 */
	private void this_windowClosing(WindowEvent e) {
		Trace.logInfo("JDialogProgress", "\"" + getTitle()
				+ "\" dialog is closing...");
		result = -1;
		dispose();
	}

	/**
	 * Escape is treated like closing the window: result becomes -1 and no password is stored.
	 */
	public boolean doEscape() {
		Trace.logInfo("JDialogProgress", "<ESC> key pressed. \"" + getTitle()
				+ "\" dialog is closing...");
		result = -1;
		return false;
	}
}
