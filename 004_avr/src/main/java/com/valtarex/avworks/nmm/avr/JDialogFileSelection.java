/*
 * Modal dialog where the user names a local file, then either reads a device configuration or user
 * database from the appliance into it (mode 2) or writes that file to the appliance (mode 3). The
 * action button checks local access and asks for a password. Reading raises a progress dialog and
 * sends a create request that JDialogFileSelection$ThreadCreateMonitor polls; readFile saves the
 * retrieved file behind a length-prefixed header through a PBEIOStreamFactory stream. Writing
 * starts JDialogFileSelection$WriteThread, writeFile checks that header and sends the rest, and
 * loadFile requests the load and starts JDialogFileSelection$ThreadLoadingMonitor. The steps share
 * state through fields such as mode, fileType, filePath, password and progressDialog.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.exceptions.ExceptionUserCancelled;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.components.JTextFieldValtarex;
import com.valtarex.lib.gui.dialogs.InputStreamProgressMonitoring;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.JDialogPassword;
import com.valtarex.lib.gui.dialogs.JDialogProgress;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.dialogs.OutputStreamProgressMonitoring;
import com.valtarex.lib.util.PBEIOStreamFactory;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;

/**
 * This class is the dialog for choosing a device configuration or user database file
 */
public class JDialogFileSelection extends JDialogCentered {

	/**
	 * Shared bundle for every label and message; the monitor threads and update runnables read it
	 * directly.
	 */
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");
	JPanel contentPanel = new JPanel();
	GridBagLayout contentLayout = new GridBagLayout();
	JLabel saveToLabel = new JLabel();
	/**
	 * Holds the path that was typed or chosen; getFileName resolves a relative entry against
	 * defaultDirectory.
	 */
	JTextFieldValtarex fileNameField = new JTextFieldValtarex();
	JButton browseButton = new JButton();
	JPanel buttonPanel = new JPanel();
	JButton closeButton = new JButton();
	JButton helpButton = new JButton();
	/**
	 * Labelled Read or Write by set(), and enabled only while fileNameField holds non-blank text.
	 */
	JButton actionButton = new JButton();

	/**
	 * 2 reads from the appliance into the local file, 3 writes the local file to the appliance;
	 * only set() assigns it.
	 */
	protected int mode;

	/**
	 * Null when the no-argument constructor is used; every appliance request and error report goes
	 * through it.
	 */
	AmpControllerAvr controller;

	/**
	 * Created on the event thread by a runnable that the constructor queues, and null until that
	 * runnable has run.
	 */
	protected JFileChooser fileChooser;

	/**
	 * Shared with the create and loading monitors and their update runnables, which hide it and
	 * re-enable this dialog when they finish.
	 */
	JDialogProgress progressDialog;

	protected String helpKey;
	/**
	 * 1 once the action button has passed its access checks, 2 after Close or when showDialog
	 * starts; showDialog returns it.
	 */
	protected int selectionResult;
	/**
	 * Compared with the configuration resource string throughout the class to choose between
	 * configuration and user-database wording.
	 */
	protected String fileTypeDescription;

	GridBagLayout buttonLayout = new GridBagLayout();
	/**
	 * Directory that relative names are resolved against and that the file chooser starts in; it
	 * moves to the parent of each file picked with Browse.
	 */
	protected File defaultDirectory;

	protected String filePath;

	/**
	 * Set on the write path to config00.txt for configurations or user.txt for user databases.
	 */
	protected String targetFileName;

	/**
	 * Filled by getPassword before either transfer; null means the user cancelled, and the action
	 * stops.
	 */
	protected char[] password;

	/**
	 * writeFile checks these prefixes against the header read from a local file; performAction
	 * builds fileHeaderText with the same prefixes, so files saved by readFile pass that check.
	 */
	protected final String configFileHeader = "DS Config File";
	protected final String usersFileHeader = "DS Users File";
	protected String fileHeaderText;

	/**
	 * 1 is a device configuration and 2 a user database; the constructor and set reject any other
	 * value.
	 */
	protected int fileType;

	/**
	 * Builds only the widget layout, with no owner; controller, mode and fileType keep their
	 * default values.
	 */
	public JDialogFileSelection() throws ExceptionConstructorFailed {
		super((Frame) null, "", true);
		try {
			jbInit();
			this.actionButton.setEnabled(false);
			this.getRootPane().setDefaultButton(this.actionButton);
		} catch (Exception e) {
			String error = resources.getString("JDialogFileSelection_Unable_to_contstruct");
			Trace.logError("File Selection Dialog", error, e);
			throw new ExceptionConstructorFailed(error);
		}
	}

	/**
	 * jbActionButton picks the progress title here and the mode through set (2 read, 3 write). Any
	 * failure, including an invalid file type, is logged and rethrown as
	 * ExceptionConstructorFailed with the generic construction message.
	 */
	public JDialogFileSelection(AmpControllerAvr controller, String title, String descrip, int iFileType,
			int jbActionButton, String sHelpKey) throws ExceptionConstructorFailed {

		super(controller.getMainFrame(), "", true);
		boolean debug = AmpControllerAvr.interactiveMode;
		this.controller = controller;
		try {
			jbInit();

			// size the action button for the longer of the two labels
			String readLabel = resources.getString("JDialogFileSelection_Read");
			String writeLabel = resources.getString("JDialogFileSelection_Write");
			if (readLabel.length() > writeLabel.length()) {
				actionButton.setText(readLabel);
				if (debug)
					actionButton.setText(writeLabel);
			} else {
				actionButton.setText(writeLabel);
			}
			// equalize runs while the longer of the two labels is set, so the sizing it applies
			// allows for either label.
			ButtonPanel.equalize(buttonPanel);

			this.actionButton.setEnabled(false);
			this.setResizable(false);

			this.fileType = iFileType;
			// An ExceptionConstructorFailed thrown here is caught below and replaced by one that
			// carries the generic construction message.
			if (this.fileType == 1) {
				this.fileTypeDescription = resources.getString("JDialogFileSelection_configuration");
			} else if (this.fileType == 2) {
				this.fileTypeDescription = resources.getString("JDialogFileSelection_user_database");
			} else {
				throw new ExceptionConstructorFailed(resources.getString("JDialogFileSelection_Invalid_configuration"));
			}
			if (debug)
				throw new ExceptionConstructorFailed(resources.getString("JDialogFileSelection_Invalid_configuration"));

			// set repeats the file-type check, then assigns the mode, title and label text.
			this.set(title, descrip, iFileType, jbActionButton, sHelpKey);
			this.setLocationRelativeTo(this.controller.getMainFrame());
			Dimension oldDim = this.fileNameField.getPreferredSize();
			// Fixes the preferred width at 325 pixels and keeps the field's natural height.
			this.fileNameField.setPreferredSize(new Dimension(325, (int) oldDim.getHeight()));
			this.getRootPane().setDefaultButton(this.actionButton);
			this.fileNameField.requestFocus();
			// All three document events apply the same rule, so the action button follows whether
			// the trimmed text is non-empty; for example, typing only spaces leaves it disabled.
			this.fileNameField.getDocument().addDocumentListener(new DocumentListener() {
				public void changedUpdate(javax.swing.event.DocumentEvent e) {
					actionButton.setEnabled(fileNameField.getText().trim().length() > 0);
				}

				public void insertUpdate(javax.swing.event.DocumentEvent e) {
					actionButton.setEnabled(fileNameField.getText().trim().length() > 0);
				}

				public void removeUpdate(javax.swing.event.DocumentEvent e) {
					actionButton.setEnabled(fileNameField.getText().trim().length() > 0);
				}
			});

			// set the default directory for the file chooser
			setDefaultDirectory();

			// create the file chooser on the event thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// defaultDirectory is read when this runs, which is after setDefaultDirectory
					// above has filled it.
					fileChooser = new JFileChooser();
					fileChooser.setCurrentDirectory(defaultDirectory);
				}
			});

			this.fileNameField.requestFocus();
			// The appliance name replaces {0} in each progress template.
			Object[] oA = { AVWorksBranding.getApplianceName(true) };

			String progressMsg;

			if (iFileType == 1) { // device configuration
				// Action 3 (write) gets the write titles; any other action gets the read titles.
				if (jbActionButton == 3) {
					progressMsg = resources.getString("JDialogFileSelection_Write_Configuration");
					if (debug)
						progressMsg = resources.getString("JDialogFileSelection_Write_User_Database");
				} else {
					progressMsg = resources.getString("JDialogFileSelection_Read_Configuration");
					if (debug)
						progressMsg = resources.getString("JDialogFileSelection_Read_User_Database");
				}
			} else { // user database
				if (jbActionButton == 3) {
					progressMsg = resources.getString("JDialogFileSelection_Write_User_Database");
				} else {
					progressMsg = resources.getString("JDialogFileSelection_Read_User_Database");
				}
			}

			progressMsg = MessageFormat.format(progressMsg, oA);
			// Created up front; performAction and writeFile reuse it and change only its title.
			this.progressDialog = new JDialogProgress(this, progressMsg);
		} catch (Exception e) {
			String error = resources.getString("JDialogFileSelection_Unable_to_contstruct");
			Trace.logError("File Selection Dialog", error, e);
			throw new ExceptionConstructorFailed(error);
		}
	}

	/**
	 * Lays out the label in row 0, the file field and Browse in row 1, and the button row in row
	 * 2. The button panel's gridwidth of 0 is GridBagConstraints.REMAINDER, so that panel spans to
	 * the end of its row.
	 */
	private void jbInit() throws Exception {
		this.contentPanel.setLayout(this.contentLayout);
		this.saveToLabel.setText(resources.getString("JDialogFileSelection_Save_to_"));
		this.browseButton.setText(resources.getString("JDialogFileSelection_Browse_"));
		this.browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_jbBrowseButton_actionPerformed(e);
			}
		});
		this.closeButton.setText(resources.getString("JDialogFileSelection_Close"));
		this.closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_jbCloseButton_actionPerformed(e);
			}
		});
		this.helpButton.setText(resources.getString("JDialogFileSelection_Help"));
		this.helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_jbHelpButton_actionPerformed(e);
			}
		});
		// Initial label; the constructor and set replace it with the label for the chosen action.
		this.actionButton.setText(resources.getString("JDialogFileSelection_Read"));
		this.actionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_jbActionButton_actionPerformed(e);
			}
		});

		this.buttonPanel.setLayout(this.buttonLayout);

		this.contentPanel.add(this.saveToLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(12, 12, 11, 0), 0, 0));
		// A weight of 1.0 with horizontal fill gives all spare width to the file field.
		this.contentPanel.add(this.fileNameField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 12, 11, 11), 0, 0));
		this.contentPanel.add(this.browseButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 11, 11), 0, 0));
		this.contentPanel.add(this.buttonPanel, new GridBagConstraints(0, 2, 0, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.buttonPanel.add(this.actionButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(12, 12, 11, 11), 0, 0));
		this.buttonPanel.add(this.closeButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(12, 0, 11, 11), 0, 0));
		this.buttonPanel.add(this.helpButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(12, 0, 11, 11), 0, 0));
		this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Uses the database path from AVWorksService, falls back to user.home, and falls back to the
	 * current directory if that property is missing.
	 */
	private void setDefaultDirectory() {
		String sPath = null;
		try {
			sPath = AVWorksService.getDBasePath();
		} catch (ExceptionRequestFailed x) {

			sPath = System.getProperty("user.home");
			if (sPath == null) {
				sPath = ".";
			}

		}
		this.defaultDirectory = new File(sPath);
	}

	/**
	 * Checks fileType (1 or 2), sets the title and description, then picks the mode from
	 * iActionButton: 2 labels the button Read, 3 labels it Write, and any other value throws
	 * ExceptionRequestFailed. The action button is re-enabled from the current field text, so a
	 * reused dialog that already holds a path stays ready.
	 */
	public void set(String sTitle, String sDescrip, int iFileType, int iActionButton, String sHelpKey)
			throws ExceptionRequestFailed {

		boolean debug = AmpControllerAvr.interactiveMode;
		boolean debugRead = AmpControllerAvr.interactiveMode;

		this.helpKey = sHelpKey;
		this.fileType = iFileType;

		if (this.fileType == 1) {
			this.fileTypeDescription = resources.getString("JDialogFileSelection_configuration");
		} else if (this.fileType == 2) {
			this.fileTypeDescription = resources.getString("JDialogFileSelection_user_database");
		} else {
			throw new ExceptionRequestFailed(resources.getString("JDialogFileSelection_Invalid_configuration"));
		}
		if (debugRead)
			throw new ExceptionRequestFailed(resources.getString("JDialogFileSelection_Invalid_configuration"));

		this.setTitle(sTitle);
		this.saveToLabel.setText(sDescrip);
		if (iActionButton == 2) {
			this.actionButton.setText(resources.getString("JDialogFileSelection_Read"));
			if (!debugRead) {
				this.mode = iActionButton;
				ButtonPanel.equalize(this.buttonPanel);
				this.actionButton.setEnabled(this.fileNameField.getText().trim().length() > 0);
				// Returning here skips the exception for an invalid action at the end.
				return;
			}
		}
		if (iActionButton == 3) {
			this.actionButton.setText(resources.getString("JDialogFileSelection_Write"));
			if (!debug) {
				this.mode = iActionButton;
				ButtonPanel.equalize(this.buttonPanel);
				this.actionButton.setEnabled(this.fileNameField.getText().trim().length() > 0);
				return;
			}
		}

		throw new ExceptionRequestFailed(resources.getString("JDialogFileSelection_Invalid_file"));
	}

	/**
	 * Runs the access check that matches the mode: reading from the appliance (mode 2) must be
	 * able to create or overwrite the local file, while writing (mode 3) must be able to read it.
	 * Only when that check passes is selectionResult set to 1 and performAction called.
	 */
	void m_jbActionButton_actionPerformed(ActionEvent e) {

		// verify that a file name was specified
		String theFileName = this.getFileName().trim();
		boolean canXferFile = false;

		String msg = null;

		// Blank names are refused with a message whose key names a write for mode 2, because mode
		// 2 writes the local file.
		if (theFileName.length() == 0) { // ERROR - no filename specified
			this.fileNameField.requestFocus();
			if (this.mode == 2) {
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					msg = resources.getString("JDialogFileSelection_empty_write_file_name_1");
				} else {
					msg = resources.getString("JDialogFileSelection_empty_write_file_name_2");
				}
			} else {
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					msg = resources.getString("JDialogFileSelection_empty_read_file_name_1");
				} else {
					msg = resources.getString("JDialogFileSelection_empty_read_file_name_2");
				}
			}
			Message.show(this, msg);
		} else { // Check file modification and access privileges
			if (this.mode == 2) {
				canXferFile = this.canWriteFile(theFileName);
			} else {
				canXferFile = this.canReadFile(theFileName);
			}
		}

		if (canXferFile) {

			this.selectionResult = 1;
			Trace.logInfo("File Selection Dialog", "JDialogFileSelection.m_jbActionButton_actionPerformed: m_nUserSelection="
					+ this.selectionResult);

			this.performAction();
		}
	}

	/**
	 * In mode 3 this starts the write thread. Otherwise it prepares the read: header text, path,
	 * password, a progress dialog with a 0..2 range, and a background thread that sets the
	 * create-control OID and then starts the create monitor. If the password dialog is cancelled,
	 * it returns early and the file dialog stays open.
	 */
	private void performAction() {

		boolean debug = AmpControllerAvr.interactiveMode;
		try {

			if (this.mode == 3) {

				// set the target file name
				if (this.fileType == 1) {
					// Name under which the file is kept on the appliance, chosen by file type.
					this.targetFileName = "config00.txt";
					if (debug)
						this.targetFileName = "user.txt";
				} else {
					this.targetFileName = "user.txt";
				}

				// set the file path
				this.filePath = this.getFileName();

				// get the password
				this.password = this.getPassword();
				if (this.password == null) {
					return;
				}

				// in a thread so we can show the progress dialog
				new JDialogFileSelection$WriteThread(this).start();
				if (!debug)
					return;
			}

			// write the file header
			if (fileType == 1) {
				// The header records when the file was saved; writeFile checks only its prefix.
				this.fileHeaderText = "DS Config File created on (" + new Date() + ")";
				if (debug)
					this.fileHeaderText = "DS Users File created on (" + new Date() + ")";
			} else {
				this.fileHeaderText = "DS Users File created on (" + new Date() + ")";
			}

			// set the file path
			this.filePath = this.getFileName();

			// get the password
			this.password = this.getPassword();
			if (this.password == null) {
				return;
			}

			// now display the progress dialog while we're waiting
			if (this.progressDialog == null) { // first time we've loaded
				// the dialog
				String msgTitle = MessageFormat
						.format(
								(this.fileType == 1 ? resources
										.getString("JDialogFileSelection_Read_Configuration")
										: resources.getString("JDialogFileSelection_Read_User_Database")),
								AVWorksBranding.getApplianceName(true));
				this.progressDialog = new JDialogProgress(this, msgTitle);
				if (debug)
					this.progressDialog.setTitle(this.fileType == 1 ? resources
							.getString("JDialogFileSelection_Read_Configuration") : resources
							.getString("JDialogFileSelection_Read_User_Database"));
			} else {
				this.progressDialog.setTitle(this.fileType == 1 ? resources
						.getString("JDialogFileSelection_Read_Configuration") : resources
						.getString("JDialogFileSelection_Read_User_Database"));
			}

			// A 0..2 range lets the create monitor mark creation as done with the value 1 before
			// readFile replaces the range with one sized to the file.
			this.progressDialog.setRange(0, 2);
			this.progressDialog.setValue(0);
			this.progressDialog.setStatusMessage(this.getFileStatusMessage());
			this.progressDialog.pack();
			this.progressDialog.setEnableCancelButton(true);
			this.progressDialog.checkCancelButton();
			// The file dialog stays disabled until a monitor, readFile or an error handler calls
			// reEnableParent.
			this.progressDialog.disableParent();
			this.progressDialog.setVisible(true);

			try {
				// Value written to the create-control OID: 2 for a configuration file and 3 for a
				// user database, the same mapping loadFile uses for its load flag.
				int createFlag = this.fileType == 1 ? 2 : 3;
				Object[] oids = { "valtarex.ds.dsManagement.dsServer.dsCreateNewFileControl.0" };
				Object[] data = { new Integer(createFlag) };

				// in a thread so we can show the progress dialog
				Thread thread = new Thread("Send ASMP Read File Request") {
					public void run() {
						try {
							AvrSnmpHelper.set(controller.getAsmpConnection(), oids, data);
							// Started only after the set succeeds, so a failed request never
							// leaves a monitor polling.
							new JDialogFileSelection$ThreadCreateMonitor(JDialogFileSelection.this).start();
						} catch (ExceptionAsmpRequestFailed x) {
							if (isShowing()) {
								fileNameField.requestFocus();
								String msg = null;
								if (fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
									msg = resources.getString("JDialogFileSelection_Unable_to_Read_File_1");
								} else {
									msg = resources.getString("JDialogFileSelection_Unable_to_Read_File_2");
								}
								Message.show(progressDialog, msg + " " + x.getMessage());
							}
							progressDialog.reEnableParent();
							progressDialog.setVisible(false);
						} catch (Exception x) {
							if (isShowing()) {
								fileNameField.requestFocus();
								String errmsg = resources.getString("JDialogFileSelection_An_error_has_occured")
										+ x.getMessage();
								Message.show(progressDialog, errmsg);
							}
							progressDialog.reEnableParent();
							progressDialog.setVisible(false);
						}
					}
				};
				thread.start();
				// Returns at once; the handler below sees only failures raised while building the
				// request or starting the thread.
				return;
			} catch (Exception x) {
				if (isShowing()) {
					this.fileNameField.requestFocus();
					String errmsg = resources.getString("JDialogFileSelection_An_error_has_occured1");
					this.controller.showException(this.progressDialog, null, "File Selection Dialog", errmsg, x);
				}
				this.progressDialog.reEnableParent();
				this.progressDialog.setVisible(false);
			}
		} catch (Exception x) {
			if (isShowing()) {
				this.fileNameField.requestFocus();
				String errmsg = resources.getString("JDialogFileSelection_Error_reading_user");
				this.controller.showException(this, null, "File Selection Dialog", errmsg, x);
			}
		}
	}

	//  Get the password from the user
	//  return: the password, or null on cancel
	public char[] getPassword() throws ExceptionInvalidArgument {

		// get the password
		StringBuffer passwordBuf = new StringBuffer();
		// The last argument is true only in mode 2, where the password is used to save a new local
		// file. Any result other than 0 counts as cancel.
		int passwordOption = JDialogPassword.showDialog(this, resources.getString("JDialogFileSelection_Enter_Password"), passwordBuf,
				(this.mode == 2));
		if (passwordOption != 0) {
			return null;
		}

		// An empty entry still returns a zero-length array rather than null, so it does not count
		// as cancel.
		return passwordBuf.toString().toCharArray();
	}

	//  Write the device configuration or user database file
	//
	//   return:  true if the file transfer succeeded so we can dispose the
	//   parent file dialog box
	//   @param remotePath - path of the file on the AMP
	boolean writeFile(String remotePath) throws ExceptionRequestFailed {

		// Returns true only after sendFile completes. Every ExceptionRequestFailed thrown inside
		// is caught by the last handler and reported with the Error_while_sending text, so callers
		// see false rather than an exception.
		try {

			// check the local file
			File theFile = new File(this.filePath);
			if (!theFile.exists()) {
				String msg = null;
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					msg = resources.getString("JDialogFileSelection_Unable_to_write_file_1");
				} else {
					msg = resources.getString("JDialogFileSelection_Unable_to_write_file_2");
				}
				throw new ExceptionRequestFailed(msg);
			}

			if (!theFile.canRead()) {
				String msg = null;
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					msg = resources.getString("JDialogFileSelection_Unable_to_write_file1_1");
				} else {
					msg = resources.getString("JDialogFileSelection_Unable_to_write_file1_2");
				}
				throw new ExceptionRequestFailed(msg);
			}

			// create a progress monitor for updating the progress as we read the file
			if (this.progressDialog == null) {
				String msg = null;
				if (this.fileType == 1) {
					msg = resources.getString("JDialogFileSelection_Write_Configuration");
				} else {
					msg = resources.getString("JDialogFileSelection_Write_User_Database");
				}
				this.progressDialog = new JDialogProgress(this, msg);
				if (AmpControllerAvr.interactiveMode)
					this.progressDialog
							.setTitle(this.fileType == 1 ? resources
									.getString("JDialogFileSelection_Write_Configuration") : resources
									.getString("JDialogFileSelection_Write_User_Database"));
			} else {
				this.progressDialog
						.setTitle(this.fileType == 1 ? resources
								.getString("JDialogFileSelection_Write_Configuration") : resources
								.getString("JDialogFileSelection_Write_User_Database"));

			}

			InputStream sourceStream; // stream where we're reading the file from
			// The password stream is opened before the progress dialog is shown, so failures here
			// only show a message and return false.
			InputStreamProgressMonitoring progressMonitoringStream = new InputStreamProgressMonitoring(theFile,
					this.progressDialog);
			try {
				sourceStream = PBEIOStreamFactory.getInputStream(this.password, progressMonitoringStream);
			} catch (IOException x) {
				if (this.isShowing()) {
					this.fileNameField.requestFocus();
					String pMsg = null;
					if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
						pMsg = resources.getString("JDialogFileSelection_io_error_writing_file_1");
					} else { // "User Database"
						pMsg = resources.getString("JDialogFileSelection_io_error_writing_file_2");
					}
					Message.show(this.progressDialog, pMsg);
				}
				return false;
			} catch (Throwable x) {
				if (this.isShowing()) {
					this.fileNameField.requestFocus();
					String pMsg = null;
					if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
						pMsg = resources.getString("JDialogFileSelection_gen_error_writing_file_1");
					} else { // "User Database"
						pMsg = resources.getString("JDialogFileSelection_gen_error_writing_file_2");
					}
					Message.show(this.progressDialog, pMsg);
				}
				return false;
			}

			this.progressDialog.setValue(0);
			this.progressDialog.setRange(0, 2 * this.progressDialog.getUpperLimit());
			this.progressDialog.setStatusMessage(this.getFileTransferMessage());
			this.progressDialog.pack();
			this.progressDialog.checkCancelButton();
			this.progressDialog.setEnableCancelButton(true);
			this.progressDialog.disableParent();
			this.progressDialog.setVisible(true);

			// verify the file header text
			int headerLength = sourceStream.read();
			if (headerLength < 0) {
				String errmsg = null;
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					errmsg = resources.getString("JDialogFileSelection_Failed_to_write_file_0_1");
				} else { // User Database
					errmsg = resources.getString("JDialogFileSelection_Failed_to_write_file_0_2");
				}

				throw new ExceptionRequestFailed(errmsg);
			}

			byte[] headerBuf = new byte[headerLength];
			sourceStream.read(headerBuf, 0, headerLength);
			// The header bytes are decoded with the platform default charset, matching the
			// getBytes() call readFile uses to encode them.
			String header = new String(headerBuf);
			Trace.logInfo("File Selection Dialog", " file header: \"" + header + "\"");

			// && binds tighter than ||, so this reads (configuration with a wrong prefix) or (user
			// database with a wrong prefix).
			if (fileType == 1 && !header.startsWith(this.configFileHeader)
					|| fileType == 2 && !header.startsWith(this.usersFileHeader)) {
				String errmsg = null;
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					errmsg = resources.getString("JDialogFileSelection_Failed_to_write_file_0_1");
				} else { // User Database
					errmsg = resources.getString("JDialogFileSelection_Failed_to_write_file_0_2");
				}

				throw new ExceptionRequestFailed(errmsg);
			}

			// Bytes left to send: the length of the file on disk minus the length byte, the header
			// and 8 more bytes. Example: a 1000-byte file with a 57-byte header gives 1000 - 1 -
			// 57 - 8 = 934.
			long fileLength = theFile.length() - 1 - headerLength - 8;

			// send the file
			AvrSnmpHelper.sendFile(this.controller.getAsmpConnection().getAsmpSession(), sourceStream, fileLength, remotePath);

			return true;
		} catch (ExceptionAsmpRequestFailed x) {
			if (this.isShowing()) {
				this.fileNameField.requestFocus();
				String msg = null;
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					msg = resources.getString("JDialogFileSelection_Unable_to_Write_File_1");
				} else {
					msg = resources.getString("JDialogFileSelection_Unable_to_Write_File_2");
				}
				Message.show(this.progressDialog, msg + " " + x.getMessage());
			}
			this.progressDialog.reEnableParent();
			this.progressDialog.setVisible(false);
		} catch (ExceptionUserCancelled x) {
			this.progressDialog.reEnableParent();
			this.progressDialog.setVisible(false);
		} catch (Exception x) {
			if (this.isShowing()) {
				this.fileNameField.requestFocus();
				String errmsg = null;
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					errmsg = resources.getString("JDialogFileSelection_Error_while_sending_1");
				} else {
					errmsg = resources.getString("JDialogFileSelection_Error_while_sending_2");
				}
				this.controller.showException(this.progressDialog, null, "File Selection Dialog", errmsg, x);
			}
			this.progressDialog.reEnableParent();
			this.progressDialog.setVisible(false);
		}

		return false;
	}

	//  Load the device configuration or user database file on the AMP after the file has been sent
	//   return:  true if the load request was sent
	boolean loadFile(String remotePath) {
		// Both OIDs go in a single set, the file name first and then the control value (2
		// configuration, 3 user database). The loading monitor starts only if the set returns
		// normally; failures hide the progress dialog and return false.
		try {
			Object oids[] = { "valtarex.ds.dsManagement.dsServer.dsLoadFileName.0",
					"valtarex.ds.dsManagement.dsServer.dsLoadFileControl.0" };
			int loadFlag = (fileType == 1 ? 2 : 3);

			Object data[] = { remotePath, new Integer(loadFlag) };

			AvrSnmpHelper.set(this.controller.getAsmpConnection(), oids, data);

			// in a thread so we can show the progress dialog
			Thread pollingThread = new JDialogFileSelection$ThreadLoadingMonitor(this);
			pollingThread.start();

			return true;
		} catch (ExceptionAsmpRequestFailed x) {
			if (this.isShowing()) {
				this.fileNameField.requestFocus();
				String msg = null;
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					msg = resources.getString("JDialogFileSelection_Unable_to_Write_File_1");
				} else {
					msg = resources.getString("JDialogFileSelection_Unable_to_Write_File_2");
				}
				Message.show(this.progressDialog, msg + " " + x.getMessage());
			}
			this.progressDialog.reEnableParent();
			this.progressDialog.setVisible(false);
		} catch (Exception x) {
			if (this.isShowing()) {
				this.fileNameField.requestFocus();
				Message.show(this.progressDialog, resources.getString("JDialogFileSelection_An_error_has_occured") + x.getMessage());
			}
			this.progressDialog.reEnableParent();
			this.progressDialog.setVisible(false);
		}

		return false;
	}

	//  Read the device configuration or user database file from the AMP to the 
	//  local file system
	//
	//  @param remotePath - path of the file on the AMP

	void readFile(String remotePath) {

		// Sizes the progress bar from the remote file, then writes the header and the retrieved
		// bytes through a password stream to filePath, reports success and disposes the dialog. It
		// relies on the filePath, password, fileHeaderText and progressDialog values that
		// performAction set.
		try {
			File theFile = new File(this.filePath);

			// get the size of the file on the AMP
			long fileLength = AvrSnmpHelper.getRemoteFileSize(this.controller.getAsmpConnection().getAsmpSession(), remotePath);
			// A size of 0 is taken as unknown. Example: 0 becomes 8192, giving a range of 0..16384
			// with the bar starting at 8192; a 4096-byte file gives 0..8192, starting at 4096.
			if (fileLength == 0) { // size unknown, use a default
				fileLength = 8192;
			}
			this.progressDialog.setRange(0, (int) (2 * fileLength));
			this.progressDialog.setValue(this.progressDialog.getUpperLimit() / 2);

			// save the file to the client system
			OutputStream outputStream = new OutputStreamProgressMonitoring(theFile, fileLength, this.progressDialog);
			// The password stream wraps the progress stream, so bytes pass through the password
			// stream before they reach the progress monitor and the file.
			outputStream = PBEIOStreamFactory.getOutputStream(this.password, outputStream);

			// write the file header text
			byte[] headerBuf = this.fileHeaderText.getBytes();
			// write(int) keeps only the low eight bits, so the header must stay under 256 bytes
			// for writeFile to read its length back.
			outputStream.write(headerBuf.length);
			outputStream.write(headerBuf);

			// retrieve the file
			AvrSnmpHelper.retrieveFile(this.controller.getAsmpConnection().getAsmpSession(), outputStream, remotePath);

			// Flush and close come before the success message, so the saved file is complete when
			// the user is told.
			outputStream.flush();
			outputStream.close();

			if (this.isShowing()) {
				String msg = null;
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					msg = resources.getString("JDialogFileSelection_file_read_succeeded_1");
				} else {
					msg = resources.getString("JDialogFileSelection_file_read_succeeded_2");
				}
				Message.show(this.progressDialog, msg);
			}
			// Disposing ends the modal showDialog call.
			this.dispose();
		} catch (ExceptionAsmpRequestFailed x) {
			if (this.isShowing()) {
				this.fileNameField.requestFocus();
				String msg = null;
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					msg = resources.getString("JDialogFileSelection_Unable_to_Read_File_1");
				} else {
					msg = resources.getString("JDialogFileSelection_Unable_to_Read_File_2");
				}
				Message.show(this.progressDialog, msg + " " + x.getMessage());
			}
			this.progressDialog.reEnableParent();
			this.progressDialog.setVisible(false);
		} catch (Throwable x) {
			if (this.isShowing()) {
				this.fileNameField.requestFocus();
				String pMsg = null;
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					pMsg = resources.getString("JDialogFileSelection_gen_error_read_file_1");
				} else { // "User Database"
					pMsg = resources.getString("JDialogFileSelection_gen_error_read_file_2");
				}

				// Display the message to explain the problem.
				Trace.logError("File Selection Dialog", "Error while reading file: " + x.getMessage(), x);
				Message.show(this.progressDialog, pMsg);
			}
			this.progressDialog.reEnableParent();
			this.progressDialog.setVisible(false);
		}
	}

	/**
	 * Reads the appliance's file-load status as an integer; the loading monitor treats 2 as
	 * pending, 3 as loaded and 4 as failed.
	 */
	public int getLoadingStatus() throws Exception {
		Object oids[] = { "valtarex.ds.dsManagement.dsServer.dsFileLoadStatus.0" };

		return AvrSnmpHelper.getValues(this.controller.getAsmpConnection(), oids)[0].getInteger();
	}

	/**
	 * Same query for the file-creation status that the create monitor polls.
	 */
	public int getCreateStatus() throws Exception {
		Object oids[] = { "valtarex.ds.dsManagement.dsServer.dsFileCreationStatus.0" };

		return AvrSnmpHelper.getValues(this.controller.getAsmpConnection(), oids)[0].getInteger();
	}

	/**
	 * MIB major versions below 2 are asked for the fail-reason OID and later ones for the
	 * fail-code OID; only the first value returned is used, as a string.
	 */
	public String getLoadingReason() throws Exception {
		int major = this.controller.getAppliance().getMibMajorVersion();
		ArrayList oidList = new ArrayList();

		if (major < 2) {
			oidList.add("valtarex.ds.dsManagement.dsServer.dsFileLoadFailReason.0");
			if (AmpControllerAvr.interactiveMode)
				oidList.add("valtarex.ds.dsManagement.dsServer.dsFileLoadFailCode.0");
		} else {
			oidList.add("valtarex.ds.dsManagement.dsServer.dsFileLoadFailCode.0");
		}

		return AvrSnmpHelper.getValues(this.controller.getAsmpConnection(), oidList.toArray())[0].getString();
	}

	/**
	 * Creation counterpart of getLoadingReason, with the same version rule.
	 */
	public String getCreateReason() throws Exception {
		int major = this.controller.getAppliance().getMibMajorVersion();
		ArrayList oidList = new ArrayList();

		if (major < 2) {
			oidList.add("valtarex.ds.dsManagement.dsServer.dsFileCreationFailReason.0");
			if (AmpControllerAvr.interactiveMode)
				oidList.add("valtarex.ds.dsManagement.dsServer.dsFileCreationFailCode.0");
		} else {
			oidList.add("valtarex.ds.dsManagement.dsServer.dsFileCreationFailCode.0");
		}

		return AvrSnmpHelper.getValues(this.controller.getAsmpConnection(), oidList.toArray())[0].getString();
	}

	/**
	 * Picks one of four templates by file type and direction (mode 2 reads from the appliance) and
	 * fills {0} with the appliance name. The direction is found by comparing the chosen text with
	 * the read_from_the resource, so the choice depends on that resource differing from
	 * written_to_the.
	 */
	String getFileTransferMessage() {
		String dir = this.mode == 2 ? resources
				.getString("JDialogFileSelection_read_from_the") : resources.getString("JDialogFileSelection_written_to_the");
		String msg = ""; // beginning of creating text for file transfer
		if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
			if (dir.equals(resources.getString("JDialogFileSelection_read_from_the"))) {
				msg = resources.getString("JDialogFileSelection__0_is_now_being_1_2_1");
			} else {
				msg = resources.getString("JDialogFileSelection__0_is_now_being_1_2_2");
			}
		} else {
			if (dir.equals(resources.getString("JDialogFileSelection_read_from_the"))) {
				msg = resources.getString("JDialogFileSelection__0_is_now_being_1_2_3");
			} else {
				msg = resources.getString("JDialogFileSelection__0_is_now_being_1_2_4");
			}
		}

		Object[] aStr = { AVWorksBranding.getApplianceName(true) };
		return MessageFormat.format(msg, aStr);

	}

	/**
	 * Same scheme for the status text: mode 2 selects the created wording, shown while the
	 * appliance creates a file for reading; other modes select the loaded wording, shown while a
	 * written file is loaded.
	 */
	String getFileStatusMessage() {
		String loaded_created = this.mode == 2 ? resources
				.getString("JDialogFileSelection_created") : resources.getString("JDialogFileSelection_loaded");
		String msg = ""; // beginning of creating text for file status
		if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
			if (loaded_created.equals(resources.getString("JDialogFileSelection_created"))) {
				msg = resources.getString("JDialogFileSelection__0_is_now_being_1_in_2");
			} else {
				msg = resources.getString("JDialogFileSelection__0_is_now_being_1_in_1");
			}
		} else {
			if (loaded_created.equals(resources.getString("JDialogFileSelection_created"))) {
				msg = resources.getString("JDialogFileSelection__0_is_now_being_1_in_4");
			} else {
				msg = resources.getString("JDialogFileSelection__0_is_now_being_1_in_3");
			}
		}

		Object[] aStr = { AVWorksBranding.getApplianceName(true) };
		return MessageFormat.format(msg, aStr);
	}

	/**
	 * Overrides any earlier result with 2 before disposing, which ends the modal showDialog call.
	 */
	void m_jbCloseButton_actionPerformed(ActionEvent e) {
		this.selectionResult = 2;
		this.dispose();
	}

	/**
	 * Looks up helpKey in the com.valtarex.avworks.nmm.avr.Help bundle and opens that page with
	 * the dialog's owner as parent.
	 */
	void m_jbHelpButton_actionPerformed(ActionEvent e) {
		ResourceBundle helpResource = null;
		try {
			Trace.logInfo("Help", "Loading Help.properties resource bundle");
			helpResource = ResourceBundle.getBundle("com.valtarex.avworks.nmm.avr.Help");
			Trace.logInfo("Help", "Successfully loaded Help.properties");
		} catch (Exception ex) {
			Trace.logError("Help", "FAILED TO LOAD com.valtarex.avworks.nmm.avr.Help");
		}

		BrowserHelper.showHelpPage((JFrame) this.getOwner(), helpResource.getString(this.helpKey));
	}

	/**
	 * Relies on fileChooser having been created by the runnable the constructor queued; the
	 * chooser's preferred size is reset from its layout before each showing.
	 */
	void m_jbBrowseButton_actionPerformed(ActionEvent e) {
		Dimension dim = this.fileChooser.getLayout().preferredLayoutSize(this.fileChooser);
		this.fileChooser.setPreferredSize(dim);
		int iUserSelection;

		// writing to the device opens a local file, reading from it saves one
		if (mode == 3) {
			iUserSelection = this.fileChooser.showOpenDialog(this);
		} else {
			iUserSelection = this.fileChooser.showSaveDialog(this);
		}

		if (iUserSelection == JFileChooser.APPROVE_OPTION) {
			File selectedFile = this.fileChooser.getSelectedFile();
			this.fileNameField.setText(selectedFile.getPath());
			// Only defaultDirectory changes here; the chooser keeps its own current directory, and
			// getFileName resolves relative names against the new value.
			this.defaultDirectory = selectedFile.getParentFile();

			this.actionButton.setEnabled(true);
		}
		this.fileNameField.requestFocus();
	}

	/**
	 * Blocks until the modal dialog is disposed; the result starts at 2 and stays 2 unless the
	 * action handler sets 1 first.
	 */
	public int showDialog() {
		this.selectionResult = 2;

		if (this.fileNameField.getText().trim().length() == 0) {
			// Clears a field that holds only whitespace, so the user starts from an empty entry.
			this.fileNameField.setText("");

		}
		this.fileNameField.requestFocus();
		this.getRootPane().setDefaultButton(this.actionButton);
		this.fileNameField.invalidate();
		this.pack();
		this.setVisible(true);
		return this.selectionResult;
	}

	/**
	 * Example: with defaultDirectory /data, "cfg.dat" becomes /data/cfg.dat, an absolute path is
	 * returned as given, and a blank field gives an empty string.
	 */
	public String getFileName() {
		String sFileName = this.fileNameField.getText().trim();
		if (sFileName == null || sFileName.length() == 0) {
			return "";
		}
		File pfFileName = new File(sFileName);
		if (!pfFileName.isAbsolute()) {
			pfFileName = new File(this.defaultDirectory, sFileName);
		}
		return pfFileName.getPath();
	}

	/**
	 * Decides whether the local file may be created or overwritten, and shows a message for each
	 * refusal. An existing file must not be a directory, must be writable and needs the user's
	 * confirmation to be replaced; a new file needs an existing, writable parent directory. The do
	 * { } while (false) serves as a block that each refusal leaves with break.
	 */
	private boolean canWriteFile(String filePath) {
		boolean writeConfirmed = false;
		boolean debugWrite = AmpControllerAvr.interactiveMode;
		Trace.logInfo("File Selection Dialog", "Checking write access to file: " + filePath);

		String pConfigFileName = filePath;
		try {
			// The canonical form resolves ".." and links, so the parent checks below look at the
			// real directory; an IOException from it is reported with the unable_to_write2 text.
			File pFile = new File(filePath).getCanonicalFile();
			do {
				if (pFile.exists()) {
					if (pFile.isDirectory()) {
						if (this.isShowing()) {
							this.fileNameField.requestFocus();
							String msg = null;
							if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
								msg = resources.getString("JDialogFileSelection_write_file_is_directory_1");
							} else {
								msg = resources.getString("JDialogFileSelection_write_file_is_directory_2");
							}
							Message.show(this, msg);
						}
						writeConfirmed = false;
						if (!debugWrite)
							break;
					}
					if (pFile.canWrite()) {
						String question = resources.getString("JDialogFileSelection_replace_existing_file");
						String title = resources.getString("JDialogFileSelection_overwrite_file");
						// Answering No, or closing the confirmation, gives false.
						int result = JOptionPaneFixedSize.showConfirmDialog(this, question, title, JOptionPane.YES_NO_OPTION);
						writeConfirmed = result == JOptionPane.YES_OPTION;
						if (!debugWrite)
							break;
					}
					if (this.isShowing()) {
						this.fileNameField.requestFocus();
						String msg = null;
						if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
							msg = resources.getString("JDialogFileSelection_access_denied_to_file_1");
						} else {
							msg = resources.getString("JDialogFileSelection_access_denied_to_file_2");
						}
						Message.show(this, msg);
					}
					writeConfirmed = false;
					if (!debugWrite)
						break;
				}

				// A null parent skips both parent checks and the file is accepted.
				if (pFile.getParentFile() != null && !pFile.getParentFile().exists()) {
					Trace.logInfo("File Selection Dialog", "Directory does not exists: " + pFile.getParentFile().getPath());
					if (this.isShowing()) {
						this.fileNameField.requestFocus();
						String msg = null;
						if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
							msg = resources.getString("JDialogFileSelection_no_such_directory_1");
						} else {
							msg = resources.getString("JDialogFileSelection_no_such_directory_2");
						}
						Message.show(this, msg);
					}
					writeConfirmed = false;
					if (!debugWrite)
						break;
				}

				if (pFile.getParentFile() != null && !pFile.getParentFile().canWrite()) {
					Trace.logInfo("File Selection Dialog", "Checking write access to directory: "
							+ pFile.getParentFile().getPath());
					if (this.isShowing()) {
						this.fileNameField.requestFocus();
						String msg = null;
						if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
							msg = resources.getString("JDialogFileSelection_access_denied_to_directory_1");
						} else {
							msg = resources.getString("JDialogFileSelection_access_denied_to_directory_2");
						}
						Message.show(this, msg);
					}
					writeConfirmed = false;
					if (debugWrite) {
						writeConfirmed = true;
					}
				} else {
					writeConfirmed = true;
				}
			} while (false);
		} catch (IOException e) {
			writeConfirmed = false;
			Trace.logError("File Selection Dialog", "Error while checking for file write access.", e);
			if (this.isShowing()) {
				this.fileNameField.requestFocus();
				String msg = null;
				if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
					msg = resources.getString("JDialogFileSelection_unable_to_write2_1");
				} else {
					msg = resources.getString("JDialogFileSelection_unable_to_write2_2");
				}
				Message.show(this, msg);
			}
		}

		Trace.logInfo("File Selection Dialog", "Write access to file " + pConfigFileName + " "
				+ (writeConfirmed ? " confirmed." : "denied or canceled."));
		this.fileNameField.requestFocus();
		return writeConfirmed;
	}

	/**
	 * Accepts only an existing, readable file that is not a directory, and shows a message for
	 * each refusal. Unlike canWriteFile, it uses the path as given without making it canonical.
	 */
	private boolean canReadFile(String filePath) {

		boolean readConfirmed = false;
		boolean debugRead = AmpControllerAvr.interactiveMode;

		Trace.logInfo("File Selection Dialog", "Checking read access to file: " + filePath);
		String pConfigFileName = filePath;
		File pFile = null;
		pFile = new File(filePath);
		do {
			if (!pFile.exists()) {
				if (this.isShowing()) {
					this.fileNameField.requestFocus();
					String msg = null;
					if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
						msg = resources.getString("JDialogFileSelection_file_does_not_exist_1");
					} else {
						msg = resources.getString("JDialogFileSelection_file_does_not_exist_2");
					}

					Message.show(this, msg);
				}
				readConfirmed = false;
				if (!debugRead)
					break;
			}
			if (pFile.isDirectory()) {
				if (this.isShowing()) {
					this.fileNameField.requestFocus();
					String msg = null;
					if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
						msg = resources.getString("JDialogFileSelection_read_file_is_directory_1");
					} else {
						msg = resources.getString("JDialogFileSelection_read_file_is_directory_2");
					}
					Message.show(this, msg);
				}
				readConfirmed = false;
				if (!debugRead)
					break;
			}
			if (pFile.canRead()) {
				readConfirmed = true;
			} else {
				if (this.isShowing()) {
					this.fileNameField.requestFocus();
					String msg = null;
					if (this.fileTypeDescription.equals(resources.getString("JDialogFileSelection_configuration"))) {
						msg = resources.getString("JDialogFileSelection_read_access_denied_to_file_1");
					} else {
						msg = resources.getString("JDialogFileSelection_read_access_denied_to_file_2");
					}

					Message.show(this, msg);
				}
				readConfirmed = false;
				if (debugRead)
					readConfirmed = true;
			}
		} while (false);

		Trace.logInfo("File Selection Dialog", "Read access to file " + pConfigFileName + " "
				+ (readConfirmed ? " confirmed." : "denied."));
		this.fileNameField.requestFocus();

		return readConfirmed;
	}
}
