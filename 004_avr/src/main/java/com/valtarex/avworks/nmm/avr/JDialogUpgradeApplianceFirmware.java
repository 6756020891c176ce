/*
 * Drives a firmware upgrade of the appliance from a modal dialog and then watches the appliance
 * reboot. The user picks a source: a TFTP server address and filename, which are written to the
 * appliance's image-file table entries along with a control value, or a local file whose flash
 * header is checked before it is uploaded over ASMP and then named in the same table. Once that
 * request succeeds, either path starts a ThreadUpgradeMonitor. It polls the upgrade status once a
 * second and hands each reading to the event thread. On success the user may reboot, which starts
 * a ThreadRebootMonitor that polls until a final status and then reopens the controller's ASMP
 * session. Both monitors drive the same status card panel and stop through their flags, which
 * closeDialog also sets.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AsmpConnection;
import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.nmm.common.InterfaceSnmpClient;
import com.valtarex.avworks.nmm.common.InterfaceValueObject;
import com.valtarex.avworks.nmm.common.JPanelAmpPanel;
import com.valtarex.avworks.nmm.common.PanelTreePathPair;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.avworks.services.FlashFileHeader;
import com.valtarex.avworks.services.InterfaceAmpPanel;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.exceptions.ExceptionUserCancelled;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.InputStreamProgressMonitoring;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.JDialogProgress;
import com.valtarex.lib.gui.dialogs.JOptionPaneFixedSize;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.aidp.AidpSession;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog passes itself as the client argument when openAsmpSession reopens the controller's
 * connection after a reboot.
 */
public class JDialogUpgradeApplianceFirmware extends JDialogCentered implements InterfaceSnmpClient {
	/**
	 * Shared by all instances; every label, status card and message text in this dialog is looked
	 * up here by key.
	 */
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

	JPanel tftpPanel = new JPanel();

	JPanel sourcePanel = new JPanel();

	JPanel optionsPanel = new JPanel();

	JLabel tftpServerLabel = new JLabel();

	JTextField tftpServerField = new JTextField();

	GridBagLayout tftpPanelLayout = new GridBagLayout();

	GridBagLayout contentLayout = new GridBagLayout();

	JLabel filenameLabel = new JLabel();

	JTextField filenameField = new JTextField();

	JLabel loadFromLabel = new JLabel();

	GridBagLayout sourceLayout = new GridBagLayout();

	JRadioButton tftpRadio = new JRadioButton();

	JRadioButton asmpRadio = new JRadioButton();

	ButtonGroup sourceGroup = new ButtonGroup();

	JPanel buttonPanel = new JPanel();

	JButton upgradeButton = new JButton();

	JButton helpButton = new JButton();

	JButton closeButton = new JButton();

	JSeparator separator = new JSeparator();

	JPanel cardPanel = new JPanel();

	CardLayout cardLayout = new CardLayout();

	JPanel asmpPanel = new JPanel();

	JLabel asmpFilenameLabel = new JLabel();

	JTextField asmpFilenameField = new JTextField();

	JButton browseButton = new JButton();

	JPanel statusPanel = new JPanel();

	CardLayout statusLayout = new CardLayout();

	JLabel reasonLabel = new JLabel();

	/**
	 * Created on the event thread by createFileChooser, and only for appliances passing
	 * hasMinMibVersion(2, 0); enableDialog turns Browse on only while this is non-null.
	 */
	protected JFileChooser fileChooser; // lazy

	/**
	 * Starting folder for the chooser, set by setDefaultDirectory in the constructor and replaced
	 * by the parent folder of each file picked through Browse.
	 */
	protected File defaultDirectory;

	/**
	 * Owning controller; it stays null when the no-owner constructor is used, and the methods that
	 * talk to the appliance dereference it.
	 */
	AmpControllerAvr amp;

	/**
	 * Opened on first use by getAidpSession and reused for every later reboot poll on appliances
	 * failing the MIB 2.0 check.
	 */
	protected AidpSession aidpSession;

	/**
	 * Opened on demand for reboot polling, reset to null after a failed poll so the next poll
	 * reopens it, and closed by checkCloseWindow.
	 */
	protected AsmpConnection anonymousConnection;

	/**
	 * Set by rebootAppliance and cleared when the reboot monitor reaches a final status; while
	 * set, closing asks for confirmation and also closes the controller.
	 */
	protected boolean rebootInProgress = false;

	/**
	 * Latest upgrade monitor; starting a new upgrade flags a still-running one as finished before
	 * replacing it.
	 */
	protected ThreadUpgradeMonitor upgradeMonitor;

	/**
	 * Created by rebootAppliance; closeDialog asks it to stop through stopRequested.
	 */
	protected ThreadRebootMonitor rebootMonitor;

	/**
	 * Single-element argument array that fills the {0} placeholder of the appliance-name messages
	 * through MessageFormat.
	 */
	private static Object[] applianceNameArgs = { AVWorksBranding.getApplianceName(true) };

	/**
	 * Dialog title, also reused as the title of the unsaved-changes confirmation in showDialog.
	 */
	public static final String upgradeTitle = MessageFormat.format(resources
			.getString("JDialogUpgradeApplianceFirmware_Upgrade_RIP_Firmware"), applianceNameArgs);

	/**
	 * Call counters that step through the scripted status sequences in getUpgradeStatus and
	 * getRebootStatus while simulationMode is set.
	 */
	private int upgradeStatusCounter = 0;

	private int rebootStatusCounter = 0;

	/**
	 * When true, both status getters return scripted values and rebootAppliance skips the reboot
	 * write; it starts false.
	 */
	private boolean simulationMode = false;

	/**
	 * Name sent with the uploaded image and then written to the upgrade filename entry, so both
	 * steps refer to the same file on the appliance.
	 */
	private String defaultFirmwareFile = "firmware.txt";

	/**
	 * Built by the first ASMP upgrade and reused by later ones.
	 */
	JDialogProgress progressDialog;

	/**
	 * Holds the file stream while the header is checked, then the progress-reporting stream that
	 * the background upload reads and closes.
	 */
	InputStream firmwareStream = null;

	File firmwareFile = null;

	/**
	 * Alias of this for anonymous classes and threads, which use it as the parent of message
	 * boxes; only the controller constructor sets it.
	 */
	JDialogUpgradeApplianceFirmware thisDialog;

	/**
	 * No-owner constructor; it builds only the widgets and leaves amp unset.
	 */
	public JDialogUpgradeApplianceFirmware() throws ExceptionConstructorFailed {
		// Any failure while building the widgets is logged and rethrown as
		// ExceptionConstructorFailed carrying only the message, not the cause.
		super((JFrame) null, upgradeTitle, true);
		try {
			jbInit();
		} catch (Exception e) {
			String message = resources.getString("JDialogUpgradeApplianceFirmware_Failed_to_construct1");
			Trace.logError(this.getTraceContext(), message, e);
			throw new ExceptionConstructorFailed(message);
		}
	}

	/**
	 * Builds the widgets, routes window closing through checkCloseWindow and configures the
	 * controls from the appliance; any exception in these steps is logged and reported as
	 * ExceptionConstructorFailed.
	 */
	public JDialogUpgradeApplianceFirmware(AmpControllerAvr amp) throws ExceptionConstructorFailed {
		super(amp.getMainFrame(), upgradeTitle, true); // modal

		try {
			jbInit();
			thisDialog = this;

			this.amp = amp;

			setResizable(false);

			// The frame's close box goes through checkCloseWindow so that leaving during a reboot
			// can be confirmed first.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					checkCloseWindow();
				}
			});

			ButtonPanel.equalize(buttonPanel);
			getRootPane().setDefaultButton(upgradeButton);

			// CardLayout's preferred size covers its largest card, so packing before any card is
			// chosen still fits every card.
			pack();

			// The result is unused; because the call sits inside the try, a failure reading the
			// MIB major version ends construction with ExceptionConstructorFailed.
			amp.getAppliance().getMibMajorVersion().intValue();

			mibSpecificSetup();

			setDefaultDirectory();

		} catch (Exception e) {
			String message = resources.getString("JDialogUpgradeApplianceFirmware_Failed_to_construct1");
			Trace.logError(this.getTraceContext(), message, e);
			throw new ExceptionConstructorFailed(message);
		}
	}

	/**
	 * Picks the source card and radio state from the appliance: failing hasMinMibVersion(2, 0)
	 * shows the TFTP card with ASMP disabled, passing shows the ASMP card with both radios
	 * enabled. In interactiveMode both blocks run and the ASMP settings, applied last, win. It
	 * runs again after a reboot, when the appliance may report another version.
	 */
	void mibSpecificSetup() {
		if ((!amp.getAppliance().hasMinMibVersion(2, 0)) || (AmpControllerAvr.interactiveMode == true)) {
			// show TFTP
			cardLayout.show(cardPanel, "TFTP_Panel");
			tftpServerField.requestFocus();
			tftpRadio.getModel().setSelected(true);
			asmpRadio.getModel().setEnabled(false);
			tftpRadio.getModel().setEnabled(true);
		}
		if ((amp.getAppliance().hasMinMibVersion(2, 0)) || (AmpControllerAvr.interactiveMode == true)) {
			// show ASMP
			cardLayout.show(cardPanel, "ASMP_Panel");
			asmpFilenameField.requestFocus();
			asmpRadio.getModel().setSelected(true);
			tftpRadio.getModel().setEnabled(true);
			asmpRadio.getModel().setEnabled(true);

		}
	}

	/**
	 * Lays out the content pane as one GridBagLayout column: row 0 the source radios, row 1 a
	 * separator, row 2 the TFTP/ASMP card panel, row 3 the status card panel and row 4 the
	 * buttons. Every status card is created here up front and later chosen by name through
	 * statusLayout.show.
	 */
	private void jbInit() throws Exception {
		// content pane
		this.getContentPane().setLayout(contentLayout);

		// source panel
		loadFromLabel.setText(resources.getString("JDialogUpgradeApplianceFirmware_Load_From"));
		tftpRadio.setText(resources.getString("JDialogUpgradeApplianceFirmware_Tftp"));
		// Only the TFTP radio has a listener; as both radios share sourceGroup, selecting ASMP
		// deselects TFTP and that change also reaches this listener.
		tftpRadio.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				m_jRadioTftp_stateChanged(e);
			}
		});
		asmpRadio.setText(resources.getString("JDialogUpgradeApplianceFirmware_Asmp"));
		sourceGroup.add(tftpRadio);
		sourceGroup.add(asmpRadio);

		optionsPanel.setLayout(new GridBagLayout());
		this.getContentPane().add(
				optionsPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 12, 0, 10), 0, 0));

		sourcePanel.setLayout(sourceLayout);
		optionsPanel.add(sourcePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		sourcePanel.add(loadFromLabel, new GridBagConstraints(0, 0, 1, 1, 0.1, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		sourcePanel.add(tftpRadio, new GridBagConstraints(1, 0, 1, 1, 0.6, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		sourcePanel.add(asmpRadio, new GridBagConstraints(2, 0, 1, 1, 0.6, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		// Empty filler to the right of the source row that takes up the spare width.
		optionsPanel.add(new JPanel(), new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

		upgradeButton.setText(resources.getString("JDialogUpgradeApplianceFirmware_Upgrade"));
		upgradeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_jbUpgradeButton_actionPerformed(e);
			}
		});

		helpButton.setText(resources.getString("JDialogUpgradeApplianceFirmware_Help"));
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_jbHelpButton_actionPerformed(e);
			}
		});

		closeButton.setText(resources.getString("JDialogUpgradeApplianceFirmware_Close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_jbCloseButton_actionPerformed(e);
			}
		});

		this.getContentPane().add(
				separator,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 12, 5, 10), 0, 0));

		cardPanel.setLayout(cardLayout);
		this.getContentPane().add(
				cardPanel,
				new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(8, 12, 0, 10), 0, 0));

		tftpServerLabel.setText(resources.getString("JDialogUpgradeApplianceFirmware_TFTP_Server_IP"));
		filenameLabel.setText(resources.getString("JDialogUpgradeApplianceFirmware_Firmware_Filename_"));
		tftpPanel.setLayout(tftpPanelLayout);

		cardPanel.add(tftpPanel, "TFTP_Panel");
		tftpServerField.setColumns(47);
		filenameField.setColumns(47);
		tftpPanel.add(tftpServerLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		tftpPanel.add(tftpServerField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		tftpPanel.add(filenameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 0, 0));
		tftpPanel.add(filenameField, new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(8, 5, 0, 0), 0, 0));

		browseButton.setText(resources.getString("JDialogUpgradeApplianceFirmware_Browse"));
		asmpFilenameLabel.setText(resources.getString("JDialogUpgradeApplianceFirmware_Firmware_Filename_"));
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_jbfAsmpFileBrowse_actionPerformed(e);
			}
		});

		asmpPanel.setLayout(new GridBagLayout());
		// The card names must match the strings passed to cardLayout.show in mibSpecificSetup and
		// m_jRadioTftp_stateChanged.
		cardPanel.add(asmpPanel, "ASMP_Panel");
		asmpPanel.add(asmpFilenameLabel, new GridBagConstraints(0, 0, 1, 1, 0.1, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 0), 0, 0));
		asmpPanel.add(asmpFilenameField, new GridBagConstraints(1, 0, 3, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 12, 0), 0, 0));
		asmpPanel.add(new JLabel(" "), new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		asmpPanel.add(browseButton, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		statusPanel.setLayout(statusLayout);
		this.getContentPane().add(
				statusPanel,
				new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(8, 12, 0, 10), 0, 0));

		// empty card shown while there is no status to report
		statusPanel.add(new JPanel(), "empty_message");

		{ // finish setting up the 'generic failure' message...
			// Failure card: a fixed first line above reasonLabel, whose text the upgrade monitor
			// overwrites with the formatted failure reason.
			JPanel genericFailurePanel = new JPanel();
			genericFailurePanel.setLayout(new GridBagLayout());

			GridBagConstraints statusMessageGBC = new GridBagConstraints(GridBagConstraints.RELATIVE,
					GridBagConstraints.RELATIVE, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0);
			JLabel errorMessage = new JLabel(resources.getString("JDialogUpgradeApplianceFirmware_Error_upgrading"));
			errorMessage.setHorizontalAlignment(JLabel.LEFT);
			genericFailurePanel.add(errorMessage, statusMessageGBC);

			statusMessageGBC = new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 0, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0);
			StringBuffer rawMessage = new StringBuffer();

			rawMessage.append(resources.getString("JDialogUpgradeApplianceFirmware_Reason"));
			rawMessage.append(resources.getString("JDialogUpgradeApplianceFirmware_Reason"));
			rawMessage.append(resources.getString("MibEnumValtarexAvr_ENUM_imageUpgradeBadType"));
			rawMessage.append(resources.getString("JDialogUpgradeApplianceFirmware_Reason"));

			// Replaces the field's initial label; this instance is the one placed on the card and
			// later updated through setText.
			reasonLabel = new JLabel(rawMessage.toString());
			reasonLabel.setHorizontalAlignment(JLabel.LEFT);
			genericFailurePanel.add(reasonLabel, statusMessageGBC);

			statusPanel.add(genericFailurePanel, "upgrade_failed");
		}

		{ // 'upgrade ready' message...
			// Each block registers one status card under the name the monitors pass to
			// statusLayout.show, so names here and there must match exactly.
			setupUpgradeMessage("upgrade_ready",
					resources.getString("JDialogUpgradeApplianceFirmware_image_update_ready"));
		}

		{ // 'upgrade in progress' message
			setupUpgradeMessage("upgrade_in_progress", resources
					.getString("JDialogUpgradeApplianceFirmware_TFTP_update_is"));
		}

		{ // 'upgrade in progress' message
			setupUpgradeMessage("upgrade_in_progress", resources
					.getString("JDialogUpgradeApplianceFirmware_ASMP_copy"));
		}
		{ // 'upgrade succeeded' message
			setupUpgradeMessage("upgrade_succeeded", resources
					.getString("JDialogUpgradeApplianceFirmware_Firmware_File_Transfer_Complete"));
		}

		{ // 'unexpected status' message
			setupUpgradeMessage("unexpected_status", resources
					.getString("JDialogUpgradeApplianceFirmware_Unexpected_appliance"));
		}

		{ // 'reboot complete' message
			setupUpgradeMessage("reboot_has_completed", MessageFormat.format(resources
					.getString("JDialogUpgradeApplianceFirmware_Reboot_has_completed"), applianceNameArgs));
		}

		{ // 'waiting for reboot' message...
			// Reboot cards built with setupRebootMessage add the red do-not-power-off warning
			// under their text; the video, keyboard and previous-firmware cards that follow use
			// the plain form.
			setupRebootMessage("waiting", resources.getString("JDialogUpgradeApplianceFirmware_reboot_waiting"));
		}

		{ // 'reboot in progress' message...
			setupRebootMessage("reboot_in_progress", resources
					.getString("JDialogUpgradeApplianceFirmware_Reboot_status_In"));
		}

		{ // 'reboot subsystem upgrade' message...
			setupRebootMessage("reboot_subsystem_upgrade", resources
					.getString("JDialogUpgradeApplianceFirmware_Reboot_status"));
		}

		{ // 'reboot video failure' message...
			setupUpgradeMessage("reboot_video_failure", resources
					.getString("JDialogUpgradeApplianceFirmware_Reboot_status_Video"));
		}
		{ // 'reboot keyboard failure' message...
			setupUpgradeMessage("reboot_keyboard_failure", resources
					.getString("JDialogUpgradeApplianceFirmware_Reboot_status1"));
		}

		{ // 'previous firmware loaded' message...
			setupUpgradeMessage("previous_fw_loaded", MessageFormat.format(resources
					.getString("JDialogUpgradeApplianceFirmware_Old_Firwmare_loaded"), applianceNameArgs));
		}

		// activate status 'empty' panel
		statusLayout.show(statusPanel, "empty_message");

		// Holder whose column 0 is a blank stretching label, which pushes buttonPanel to the right
		// edge.
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new GridBagLayout());
		this.getContentPane().add(
				buttonsPanel,
				new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(10, 0, 5, 10), 0, 0));

		buttonsPanel.add(new JLabel(" "), new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		buttonsPanel
				.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.1, 1.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// The constructor later equalizes these three buttons with ButtonPanel.equalize.
		buttonPanel.add(upgradeButton, null);
		buttonPanel.add(closeButton, null);
		buttonPanel.add(helpButton, null);
	}

	/**
	 * Runs for any change to the TFTP radio's model, not only selection. With TFTP selected it
	 * shows the TFTP card and stops, except in interactiveMode; otherwise, and after that in
	 * interactiveMode, it shows the ASMP card.
	 */
	void m_jRadioTftp_stateChanged(ChangeEvent e) {
		// if currently have TFTP selected
		if (tftpRadio.getModel().isSelected()) {
			cardLayout.show(cardPanel, "TFTP_Panel");
			tftpServerField.requestFocus();
			if (!AmpControllerAvr.interactiveMode)
				return;
		}
		cardLayout.show(cardPanel, "ASMP_Panel");
		asmpFilenameField.requestFocus();
	}

	/*
	 * Allows us to simplify our life if we want to show a single line of text
	 * as part of the status to the user.
	 */
	private void setupUpgradeMessage(String panelName, String labelText) {
		//
		// create the actual panel we will (eventually) add to the status panel
		//
		JPanel upgradePanel = new JPanel();
		// Builds a two-row card of the status text and a blank second row, then registers it in
		// statusPanel under panelName.
		upgradePanel.setLayout(new GridBagLayout());

		//
		// and create the actual text message portion...
		//
		GridBagConstraints statusMessageGBC = new GridBagConstraints(GridBagConstraints.RELATIVE,
				GridBagConstraints.RELATIVE, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		JLabel statusMessage = new JLabel(labelText);
		statusMessage.setHorizontalAlignment(SwingConstants.LEFT);
		upgradePanel.add(statusMessage, statusMessageGBC);

		//
		// and (for filler purposes) add a blank second line
		//
		statusMessageGBC = new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 0, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0);
		statusMessage = new JLabel(" ");
		statusMessage.setHorizontalAlignment(SwingConstants.LEFT);
		upgradePanel.add(statusMessage, statusMessageGBC);

		//
		// and now we can finish adding the panel to the statusPanel for use
		//
		statusPanel.add(upgradePanel, panelName);
	}

	/*
	 * Shows a line of status text followed by the power-off warning.
	 */
	private void setupRebootMessage(String panelName, String labelText) {
		//
		// create the actual panel we will (eventually) add to the status panel
		//
		JPanel upgradePanel = new JPanel();
		// Same layout as setupUpgradeMessage, but the second row is the appliance-named warning
		// drawn in red.
		upgradePanel.setLayout(new GridBagLayout());

		//
		// and create the actual text message portion...
		//
		GridBagConstraints statusMessageGBC = new GridBagConstraints(GridBagConstraints.RELATIVE,
				GridBagConstraints.RELATIVE, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		JLabel statusMessage = new JLabel(labelText);
		statusMessage.setHorizontalAlignment(SwingConstants.LEFT);
		upgradePanel.add(statusMessage, statusMessageGBC);

		//
		// and warn the user as well...
		//
		statusMessageGBC = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0);
		String messageText = MessageFormat.format(resources
				.getString("JDialogUpgradeApplianceFirmware_WARNING_Do_NOT_power"), applianceNameArgs);
		JLabel warningMessage = new JLabel(messageText);
		warningMessage.setForeground(Color.red);
		warningMessage.setHorizontalAlignment(SwingConstants.LEFT);
		upgradePanel.add(warningMessage, statusMessageGBC);

		//
		// and now we can finish adding the panel to the statusPanel for use
		//
		statusPanel.add(upgradePanel, panelName);
	}

	/**
	 * Prepares and opens the dialog. It refuses to open while the appliance reports
	 * UPGRADE_IN_PROGRESS, asks for confirmation when any panel has unsaved changes, reads the
	 * current TFTP server and filename to prefill the fields, and shows the modal dialog on the
	 * event thread. Any failure reading the appliance is reported and the dialog stays closed.
	 */
	public void showDialog() {
		boolean testMode = AmpControllerAvr.interactiveMode;

		try {
			// This is a live status read, or a scripted one that advances upgradeStatusCounter in
			// simulationMode.
			if (this.getUpgradeStatus() == ThreadUpgradeMonitor.UPGRADE_IN_PROGRESS) {
				String message = MessageFormat.format(resources
						.getString("JDialogUpgradeApplianceFirmware_Appliance_firmware"), applianceNameArgs);
				Message.show(amp.getMainFrame(), message);
				return;
			}

			// if any panels are out of sync warn the user
			boolean showWarning = false;
			// Normally stops at the first modified panel; in interactiveMode it stops after the
			// first panel whatever its state, and an empty list never warns.
			Vector panelList = amp.getPanelList();
			for (int i = 0; i < panelList.size(); i++) {
				if (((PanelTreePathPair) panelList.elementAt(i)).getAmpPanel().isModified()) {
					showWarning = true;
					if (!testMode)
						break;
					  
				}
				if (testMode)
					break;
			}
			if (showWarning) {
				String message = MessageFormat.format(resources
						.getString("JDialogUpgradeApplianceFirmware_Firmware_upgrade_warning"), applianceNameArgs);
				int result = JOptionPaneFixedSize.showConfirmDialog(amp.getMainFrame(), message, upgradeTitle,
						JOptionPane.YES_NO_OPTION);
				// Only an explicit No or closing the box cancels; any other answer goes on.
				if ((result == JOptionPane.NO_OPTION) || (result == JOptionPane.CLOSED_OPTION))
					return;
			}

			// fill in some initial default values
			Object[] snmpOids;
			InterfaceValueObject[] values;
			snmpOids = new Object[] {
					"valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableTftpIPAddress.1",
					"valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeFileName.1" };

			try {
				values = AvrSnmpHelper.getValues(amp.getAsmpConnection(), snmpOids);
			} catch (ExceptionAsmpRequestFailed e) {
				String message = MessageFormat.format(resources
						.getString("JDialogUpgradeApplianceFirmware_Unable_to_Upgrade_Appliance"), applianceNameArgs);
				Message.show(amp.getMainFrame(), message + " " + e.getMessage());
				return;
			} catch (Exception e) {
				amp.showException(null, getTraceContext(), resources
						.getString("JDialogUpgradeApplianceFirmware_Error_while_JDUAF"), e);
				return;
			}
			// Both OIDs must come back; any other count is treated as an internal error and the
			// dialog is not shown.
			if (values.length != 2) {
				amp.showInternalError();
				return;
			}
			// don't pull loopback IP address
			String ipAddress = values[0].getString();
			// A loopback or all-zero address read back from the appliance is not offered; the
			// field starts empty instead, and upgradeFirmwareTftp rejects such addresses anyway.
			IpAddress tftpServer = new IpAddress(ipAddress);
			if (tftpServer.isLoopbackAddress() || tftpServer.isZeroAddress()) {
				ipAddress = "";
			}

			// Copied into final locals so the event-thread runnables below can read them.
			final String ip = ipAddress;

			final String filename = values[1].getString();

			// Queued ahead of the task that shows the dialog, so the buttons are enabled when it
			// appears even if an earlier run left them disabled through enableDialog(false).
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					upgradeButton.setEnabled(true);
					helpButton.setEnabled(true);
					closeButton.setEnabled(true);
				}
			});

			// show dialog to user
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tftpServerField.setText(ip);
					filenameField.setText(filename);
					setVisible(true);
				}
			});

			// Queued after the show task, so the chooser is built on the event thread while the
			// dialog is opening.
			if (this.amp.getAppliance().hasMinMibVersion(2, 0)) {
				if (fileChooser == null) {
					createFileChooser();
				}
			}

		} // End try

		catch (ExceptionAsmpRequestFailed e) {
			String message = MessageFormat.format(resources
					.getString("JDialogUpgradeApplianceFirmware_Unable_to_Upgrade_Appliance"), applianceNameArgs);
			Message.show(amp.getMainFrame(), message + " " + e.getMessage());
		} catch (Exception e) {
			amp.showException(null, getTraceContext(), resources
					.getString("JDialogUpgradeApplianceFirmware_Error_upgrading"), e);
		}
	}

	// Start upgrade
	void m_jbUpgradeButton_actionPerformed(ActionEvent e) {

		// Picks the transfer path from the radios: ASMP when its radio is selected, TFTP
		// otherwise. In interactiveMode both run, ASMP first.
		if ((asmpRadio.getModel().isSelected() == true) || (AmpControllerAvr.interactiveMode == true))
			upgradeFirmwareAsmp(e);
		if ((asmpRadio.getModel().isSelected() == false) || (AmpControllerAvr.interactiveMode == true))
			upgradeFirmwareTftp(e);
	}

	/**
	 * Validates the server address and filename on the event thread, disables the dialog, and
	 * leaves the appliance write to a background thread so the UI does not wait on it. Each
	 * validation failure shows a message, focuses the offending field and returns with the dialog
	 * still enabled.
	 */
	void upgradeFirmwareTftp(ActionEvent e) {
		// validate parameters
		try {
			// validate IP address
			IpAddress tftpServer = new IpAddress(tftpServerField.getText().trim());

			// don't allow loopback address
			if (tftpServer.isLoopbackAddress()) {
				Message.show(this, resources.getString("JDialogUpgradeApplianceFirmware_Invalid_IP_Loopback"));
				tftpServerField.requestFocus();
				return;
			}

			// don't allow zero'd out address
			if (tftpServer.isZeroAddress()) {
				Message.show(this, resources.getString("JDialogUpgradeApplianceFirmware_Invalid_IP_0"));
				tftpServerField.requestFocus();
				return;
			}
		} catch (ExceptionInvalidArgument ee) {
			Message.show(this, resources.getString("JDialogUpgradeApplianceFirmware_Invalid_IP_Address"));
			tftpServerField.requestFocus();
			return;
		}

		// The filename must be 1 to 255 characters; validateString reports a violation as
		// ExceptionInvalidArgument, whose message is shown as is.
		try {
			// validate filename
			JPanelAmpPanel.validateString(filenameField, filenameLabel, 1, 255);
		} catch (ExceptionInvalidArgument ee) {
			Message.show(this, ee.getMessage());
			filenameField.requestFocus();
			return;
		}
		enableDialog(false);

		// setup request to perform TFTP transfer
		final Object[] snmpOids = {
				// write parameters
				"valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableTftpIPAddress.1",
				"valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeFileName.1",
				"valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeControl.1" };
		// Values pair up by position with the OIDs above: server address, filename, and the
		// control value 2.
		final Object[] snmpValues = { tftpServerField.getText(), filenameField.getText(),
				new Integer(2) };

		// setup a thread to do the snmp requiest
		Thread setUpgradeRequest = new Thread("Send Upgrade Appliance Firmware Request") {
			// On success any live earlier monitor is told to stop at its next check and a fresh
			// one takes over; on failure the dialog is re-enabled only if still showing, as the
			// user may have closed it meanwhile.
			public void run() {
				try {
					// call the snmp service on this dialog
					AvrSnmpHelper.set(amp.getAsmpConnection(), snmpOids, snmpValues);
					// stop any earlier monitor
					if ((upgradeMonitor != null) && (upgradeMonitor.isAlive()))
						upgradeMonitor.finished = true;

					// start monitoring the upgrade
					upgradeMonitor = new ThreadUpgradeMonitor();
					upgradeMonitor.start(); // don't join here
				} catch (ExceptionAsmpRequestFailed ex) {
					if (isShowing()) {
						String message = MessageFormat.format(resources
								.getString("JDialogUpgradeApplianceFirmware_Unable_to_Upgrade_Appliance"), applianceNameArgs);
						Message.show(thisDialog, message + " " + ex.getMessage());
						enableDialog(true);
					}
				} catch (Exception ex) {
					if (isShowing()) {
						String message = resources.getString("JDialogUpgradeApplianceFirmware_Exception_while_JDUAF");
						amp.showException(null, getTraceContext(), message, ex);
						enableDialog(true);
					}
				}
			}
		};

		// kick off thread
		setUpgradeRequest.start(); // don't join here

	}

	/**
	 * Validates the local file and its flash header on the event thread, then uploads it and
	 * triggers the upgrade from a background thread behind a progress dialog. Validation failures
	 * close the stream, show a message, focus the filename field and return before the dialog is
	 * disabled.
	 */
	void upgradeFirmwareAsmp(ActionEvent e) {
		// validate parameters
		try {
			JPanelAmpPanel.validateString(asmpFilenameField, asmpFilenameLabel, 1, 255);
			firmwareFile = new File(this.asmpFilenameField.getText());
			if (!firmwareFile.exists()) {
				Message.show(this, resources.getString("JDialogUpgradeApplianceFirmware_Error_File_Not_Found"));
				asmpFilenameField.requestFocus();
				return;
			}
			// Opened here only to parse the header and closed again before the compatibility
			// check; the upload later reopens the file through InputStreamProgressMonitoring.
			firmwareStream = new FileInputStream(firmwareFile);
			FlashFileHeader header = new FlashFileHeader(firmwareStream);
			header.getProductFamilyCode();
			header.getProductOEMCode();
			header.getVersion();
			firmwareFile.length();
			firmwareStream.close();

			// The parsed header is checked against the connected appliance's product ID; an
			// incompatible file stops here.
			if (!header.isFirmwareFileCompatable(amp.getApplianceInfo().getProductID())) {
				Message.show(this, resources.getString("JDialogUpgradeApplianceFirmware_NotCompatable"));
				asmpFilenameField.requestFocus();
				return;

			}
		} catch (FileNotFoundException ee) {
			// The close swallows any exception, which also covers a failure that came before the
			// stream was opened on this call.
			try {
				firmwareStream.close();
			} catch (Exception eee) {
			}
			Message.show(this, resources.getString("JDialogUpgradeApplianceFirmware_Error_File_Not_Found"));
			asmpFilenameField.requestFocus();
			return;
		} catch (IOException ee) {
			try {
				firmwareStream.close();
			} catch (Exception eee) {
			}
			Message.show(this, resources.getString("JDialogUpgradeApplianceFirmware_Error_FileHeader"));
			asmpFilenameField.requestFocus();
			return;
		} catch (ExceptionInvalidArgument ee) {
			try {
				firmwareStream.close();
			} catch (Exception eee) {
			}
			Message.show(this, ee.getMessage());
			asmpFilenameField.requestFocus();
			return;
		}

		// From here the dialog stays disabled until the upload thread finishes or fails.
		enableDialog(false);

		try {
			// Built once, titled with the appliance name, and reused by later uploads.
			if (progressDialog == null) {
				String filename = MessageFormat.format(resources
						.getString("JDialogUpgradeApplianceFirmware_Manage_0_"), AVWorksBranding
						.getApplianceName(true));
				progressDialog = new JDialogProgress(this, filename);
			}

			// Replaces the header-checking stream with one over the same file tied to
			// progressDialog; an ExceptionConstructorFailed from building either is handled by the
			// catch at the end.
			firmwareStream = new InputStreamProgressMonitoring(firmwareFile, progressDialog);

			progressDialog.setValue(0);
			String commentString = MessageFormat.format(resources
					.getString("JDialogUpgradeApplianceFirmware_Transfer_Firmware"), AVWorksBranding
					.getApplianceName(true));
			progressDialog.setStatusMessage(commentString);
			progressDialog.pack();
			progressDialog.checkCancelButton();
			progressDialog.setEnableCancelButton(true);
			// disableParent locks this dialog during the transfer; every exit of the upload thread
			// calls reEnableParent to undo it.
			progressDialog.disableParent();
			progressDialog.setVisible(true);

			// setup a thread to do the snmp request
			Thread setUpgradeRequest = new Thread("Send Upgrade Appliance Firmware Request") {
				public void run() {
					// Uploads the stream with the file's length under the name in
					// defaultFirmwareFile; ExceptionUserCancelled restores the UI without a
					// message, every other failure shows its message.
					try {
						// call the snmp service on this dialog
						AvrSnmpHelper.sendFile(amp.getAsmpConnection().getAsmpSession(), firmwareStream, firmwareFile
								.length(), defaultFirmwareFile);
						firmwareStream.close();
					} catch (IOException e) {
						// Each failure path posts its UI restore to the event thread: show the
						// error where there is one, re-enable the parent, hide the progress dialog
						// and re-enable the controls.
						try {
							firmwareStream.close();
						} catch (java.io.IOException e2) {
						}
						final String msg = e.getMessage();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								Message.show(thisDialog, msg);
								progressDialog.reEnableParent();
								progressDialog.setVisible(false);
								asmpFilenameField.requestFocus();
								enableDialog(true);
							}
						});
						return;
					} catch (ExceptionAsmpRequestFailed e) {
						final String msg = e.getMessage();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								Message.show(thisDialog, msg);
								progressDialog.reEnableParent();
								progressDialog.setVisible(false);
								asmpFilenameField.requestFocus();
								enableDialog(true);
							}
						});
						return;
					} catch (ExceptionRequestFailed e) {
						final String msg = e.getMessage();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								Message.show(thisDialog, msg);
								progressDialog.reEnableParent();
								progressDialog.setVisible(false);
								asmpFilenameField.requestFocus();
								enableDialog(true);
							}
						});
						return;
					} catch (ExceptionUserCancelled e) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								progressDialog.reEnableParent();
								progressDialog.setVisible(false);
								enableDialog(true);
								asmpFilenameField.requestFocus();

							}
						});
						return;
					} catch (Exception e) {
						final String msg = e.getMessage();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								Message.show(thisDialog, msg);
								progressDialog.reEnableParent();
								progressDialog.setVisible(false);
								enableDialog(true);
								asmpFilenameField.requestFocus();
							}
						});
						return;
					}
					// Upload done: the progress dialog is hidden and the controls stay disabled
					// while the upgrade is requested and monitored.
					progressDialog.reEnableParent();
					progressDialog.setVisible(false);

					enableDialog(false);
					try {
						// call the snmp service on this dialog
						final Object[] snmpOids = {
								"valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeFileName.1",
								"valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeControl.1" };
						// Names the uploaded file in the upgrade filename entry and writes control
						// value 3, by position with the OIDs above; unlike the TFTP path, no
						// server address is written.
						final Object[] snmpValues = { 
								defaultFirmwareFile,
								new Integer(3) };
						AvrSnmpHelper.set(amp.getAsmpConnection(), snmpOids, snmpValues);
						// we initiated the firmware transfer, clean up
						if ((upgradeMonitor != null) && (upgradeMonitor.isAlive()))
							upgradeMonitor.finished = true;

						// start monitoring the upgrade
						upgradeMonitor = new ThreadUpgradeMonitor();
						upgradeMonitor.start(); // don't join here
					} // End try

					catch (ExceptionAsmpRequestFailed e) {
						if (isShowing()) {
							String message = MessageFormat.format(resources
									.getString("JDialogUpgradeApplianceFirmware_Unable_to_Upgrade_Appliance"), applianceNameArgs);
							Message.show(thisDialog, message + " " + e.getMessage());
							enableDialog(true);
						}
					} catch (Exception e) {
						if (isShowing()) {
							String message = resources.getString("JDialogUpgradeApplianceFirmware_Exception_while_JDUAF");
							amp.showException(null, getTraceContext(), message, e);
							enableDialog(true);
						}
					}
				}
			};

			// kick off thread
			setUpgradeRequest.start(); // don't join here
		}
		// End try
		catch (ExceptionConstructorFailed ex) {
			Message.show(this, ex.getMessage());
			asmpFilenameField.requestFocus();
			enableDialog(true);
			return;
		}
	}

	// Show help file, or point user to help
	void m_jbHelpButton_actionPerformed(ActionEvent e) {
		// Loads IDH_UPGRADE_APPLIANCE_FIRMWARE from the Help bundle and opens that page through
		// BrowserHelper with the owner frame as parent; a bundle load failure is only logged.
		ResourceBundle helpBundle = null;
		try {
			Trace.logInfo("Help", "Loading Help.properties resource bundle");
			helpBundle = ResourceBundle.getBundle("com.valtarex.avworks.nmm.avr.Help");
			Trace.logInfo("Help", "Successfully loaded Help.properties");
		} catch (Exception ex) {
			Trace.logError("Help", "FAILED TO LOAD com.valtarex.avworks.nmm.avr.Help");
		}
		BrowserHelper.showHelpPage((JFrame) this.getOwner(), helpBundle
				.getString("IDH_UPGRADE_APPLIANCE_FIRMWARE"));
	}

	// Close dialog - cancel
	void checkCloseWindow() {
		// Note: Regardless of the state of the upgrade, cancel (close) will
		// cause the dialog to close; if a reboot is in progress the user is
		// asked first and the AMP is closed as well
		boolean shouldCancel = true;
		// The answer is compared with 0, the value of JOptionPane.YES_OPTION, so only Yes lets the
		// close go ahead while a reboot is being watched.
		if (rebootInProgress) {
			shouldCancel = (JOptionPaneFixedSize.showConfirmDialog(this,
					resources.getString("JDialogUpgradeApplianceFirmware_Confirm_Cancel_Reboot_Monitor"),
					resources.getString("JDialogUpgradeApplianceFirmware_Confirm_Cancel"), JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE) == 0);
		}
		if (shouldCancel) {
			Trace.logInfo("Upgrade Firmware Dialog", "Upgrade Appliance Firmware dialog is closing.");
			// The dialog is disposed and both monitors are flagged before the anonymous connection
			// is closed.
			closeDialog();
			// If there was an ASMP connection made on demand for the reboot
			// monitoring, then close it
			if (anonymousConnection != null) {
				try {
					anonymousConnection.closeAsmpSession();
				} catch (Exception e) {
					Trace.logError("JDialogUpgradeApplianceFirmware", "Unable to close ASMP session", e);
				}
			}
			// rebootAppliance has already closed the controller's ASMP session by this point.
			if (rebootInProgress) {
				amp.closeAmp();
			}
		}
	}

	/**
	 * Disposes the dialog and flags both monitors; neither thread is interrupted, so each stops
	 * only at its next check of the flag, after any poll or sleep in progress.
	 */
	public void closeDialog() {
		dispose();
		if (rebootMonitor != null) {
			rebootMonitor.stopRequested = true;
		}
		if (upgradeMonitor != null) {
			upgradeMonitor.finished = true;
		}
	}

	void m_jbCloseButton_actionPerformed(ActionEvent e) {
		Trace.logInfo("Upgrade Firmware Dialog", "Cancel button pressed.");
		checkCloseWindow();
	}

	/**
	 * Escape goes through the same close check as the Close button and the frame's close box.
	 */
	public boolean doEscape() {
		Trace.logInfo("Upgrade Firmware Dialog", "<ESC> key pressed. \"" + getTitle() + "\" dialog is closing...");
		checkCloseWindow();
		return true;
	}

	/**
	 * Returns the appliance's upgrade status. In simulationMode the counter scripts it: call 1
	 * gives UPGRADE_READY, calls 2 and 3 UPGRADE_IN_PROGRESS, call 4 UPGRADE_SUCCEEDED, call 5
	 * UPGRADE_FAILED and resets the counter, so call 6 starts over.
	 */
	protected int getUpgradeStatus() throws Exception {
		int status = -1;
		if (simulationMode) {
			upgradeStatusCounter++;
			if (upgradeStatusCounter < 2) {
				status = ThreadUpgradeMonitor.UPGRADE_READY;
			} else if (upgradeStatusCounter < 4) {
				status = ThreadUpgradeMonitor.UPGRADE_IN_PROGRESS;
			} else if (upgradeStatusCounter < 5) {
				status = ThreadUpgradeMonitor.UPGRADE_SUCCEEDED;
			} else {
				upgradeStatusCounter = 0;
				status = ThreadUpgradeMonitor.UPGRADE_FAILED;
			}
		} else {
			final Object[] snmpOids = { "valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeStatus.1" };
			// Reads the single upgrade status OID over the controller's ASMP connection; failures
			// propagate to the caller.
			InterfaceValueObject[] updateStatus = AvrSnmpHelper.getValues(amp.getAsmpConnection(), snmpOids);
			status = updateStatus[0].getInteger();
			Trace.logInfo("Upgrade Firmware Dialog", " Appliance Update Status: " + status);
		}
		return status;
	}

	/**
	 * Returns the reboot status. Scripted sequence: call 1 REBOOT_IN_PROGRESS, calls 2 and 3
	 * REBOOT_SUBSYSTEM_UPGRADE, call 4 REBOOT_ILLEGAL_FIRMWARE, call 5 REBOOT_NORMAL with the
	 * counter reset. Real reads use the anonymous ASMP connection for appliances passing
	 * hasMinMibVersion(2, 0) and the AIDP session otherwise.
	 */
	protected int getRebootStatus() throws Exception {
		int status = -1;
		if (simulationMode) {
			rebootStatusCounter++;
			if (rebootStatusCounter < 2) {
				status = ThreadRebootMonitor.REBOOT_IN_PROGRESS;
			} else if (rebootStatusCounter < 4) {
				status = ThreadRebootMonitor.REBOOT_SUBSYSTEM_UPGRADE;
			} else if (rebootStatusCounter < 5) {
				status = ThreadRebootMonitor.REBOOT_ILLEGAL_FIRMWARE;
			} else {
				rebootStatusCounter = 0;
				status = ThreadRebootMonitor.REBOOT_NORMAL;
			}
		} else {
			
			if (amp.getAppliance().hasMinMibVersion(2, 0) == true) {
				try {
					status = AvrAsmpHelper.getApplianceStatus(getAnonymousAsmpConnection());
					Trace.logInfo("Upgrade Firmware Dialog", " Appliance Reboot Status: " + status);
				} catch (Exception e) {
					// Dropping the cached connection makes the next poll open a new one; the
					// rethrown ExceptionRequestFailed is what ThreadRebootMonitor takes as the
					// reboot having begun.
					anonymousConnection = null;
					String message = MessageFormat.format(resources
							.getString("JDialogUpgradeApplianceFirmware_ASMP_Request_timed_out_"), applianceNameArgs);
					throw new ExceptionRequestFailed(message);
				}
			} else {
								
				// Exceptions from this branch propagate unchanged to the caller.
				status = AvrAidpHelper.getApplianceStatus(getAidpSession());
				Trace.logInfo("Upgrade Firmware Dialog", " Appliance Reboot Status: " + status);

			}

		}
		return status;
	}

	/**
	 * Synchronized lazy creation, so one AIDP session to the controller's address serves every
	 * later poll.
	 */
	private synchronized AidpSession getAidpSession() {
		if (aidpSession == null) {
			Trace.logInfo("Upgrade Firmware Dialog", "Openning AIDP connection.");
			aidpSession = new AidpSession(amp.getIpAddress());
		}
		return aidpSession;
	}

	/**
	 * Opens an anonymous ASMP connection on first use and caches it. The field is assigned only
	 * after the open succeeds, so a failed open leaves it null and the next call tries again; the
	 * IOException is logged and wrapped in ExceptionRequestFailed.
	 */
	private synchronized AsmpConnection getAnonymousAsmpConnection() throws ExceptionRequestFailed {
		if (anonymousConnection == null) {
			AsmpConnection asmpConnection = new AsmpConnection();
			try {
				asmpConnection.openAnonymousConnection(amp.getIpAddress());
				anonymousConnection = asmpConnection;
			} catch (IOException e) {
				final String traceContext = "JDialogUpgradeApplianceFirmware";
				Trace.logError(traceContext, "getAnonymousAsmpConnection", e);
				anonymousConnection = null;
				throw new ExceptionRequestFailed(e);
			}
		}
		return anonymousConnection;
	}

	/**
	 * Fetches the failure text after UPGRADE_FAILED. Appliances below MIB major version 2 are
	 * asked for the fail-reason entry, others for the fail-code entry, and in interactiveMode the
	 * older ones are asked for both. Only the first value is used, read as a string.
	 */
	protected String getUpgradeReason() throws Exception {
		// we have to look for the right MIB aspect...
		int majorVersion = amp.getAppliance().getMibMajorVersion().intValue();

		// ...and then used the correct number of OIDs
		ArrayList snmpOids = new ArrayList();
		if (majorVersion < 2) {
			snmpOids
					.add("valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeFailReason.1");
			if (AmpControllerAvr.interactiveMode == true)
				snmpOids
						.add("valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeFailCode.1");
		} else {
			snmpOids
					.add("valtarex.ds.dsManagement.dsServer.dsImageFileTable.dsImageFileTableEntry.dsImageFileTableUpgradeFailCode.1");
		}

		// get values for all the specified oids
		InterfaceValueObject[] values = AvrSnmpHelper.getValues(amp.getAsmpConnection(), snmpOids.toArray());
		String reason = values[0].getString();

		Trace.logInfo("Upgrade Firmware Dialog", " Upgrade reason string:" + reason);

		return reason;
	} // getUpgradeReason()

	/**
	 * Called from the upgrade monitor thread once the user accepts the reboot. rebootInProgress is
	 * set first so a close during the following steps asks for confirmation; then the reboot write
	 * (value 2) is sent unless simulating, the controller's ASMP session is closed and the reboot
	 * monitor starts.
	 */
	void rebootAppliance() throws Exception {
		rebootInProgress = true;

		if (!simulationMode) {
			// issue the reboot command
			final Object[] snmpOids = { "valtarex.ds.dsManagement.dsServer.dsReboot.0" };
			final Object[] snmpValues = { new Integer(2) };
			AvrSnmpHelper.set(amp.getAsmpConnection(), snmpOids, snmpValues);
		}

		amp.closeAsmpSession();

		// monitor the status of the reboot until it is complete
		rebootMonitor = new ThreadRebootMonitor();
		rebootMonitor.start(); // don't join here
	} // rebootAppliance()

	/**
	 * Turns the input controls on or off around a transfer. Only the selected source's fields
	 * follow state, with interactiveMode also toggling the TFTP fields under ASMP. Outside
	 * interactiveMode the radios follow state only for appliances passing the MIB 2.0 check;
	 * otherwise TFTP stays enabled and ASMP disabled. Enabling makes Upgrade the default button;
	 * disabling, or any call in interactiveMode, makes Close the default and focuses it.
	 */
	void enableDialog(boolean state) {
		boolean testMode = AmpControllerAvr.interactiveMode;
		upgradeButton.setEnabled(state);

		if (asmpRadio.getModel().isSelected() == true) {
			asmpFilenameField.setEnabled(state);
			browseButton.setEnabled((state == true) && (fileChooser != null));
			if ((testMode == true)) {

				filenameField.setEnabled(state);
				tftpServerField.setEnabled(state);

			}
		} else {
			// show TFTP
			filenameField.setEnabled(state);
			tftpServerField.setEnabled(state);
		}
		
		
		if (amp.getAppliance().hasMinMibVersion(2, 0) == true) {
			tftpRadio.getModel().setEnabled(state);
			asmpRadio.getModel().setEnabled(state);
			if ((testMode == true)) {
				tftpRadio.getModel().setEnabled(true);
				asmpRadio.getModel().setEnabled(false);
			}
		} else {
			tftpRadio.getModel().setEnabled(true);
			asmpRadio.getModel().setEnabled(false);
		}

		if (state) {
			upgradeButton.requestFocus();
		}

		if (state == true) {
			getRootPane().setDefaultButton(upgradeButton);
		}
		if ((state == false) || (testMode == true)) {
			getRootPane().setDefaultButton(closeButton);
			closeButton.requestFocus();

		}
	}

	/**
	 * Reopens the controller's ASMP session after a reboot, passing this dialog; true only when
	 * openConnection returns 1, false for any other result or any Throwable, which is logged.
	 */
	boolean openAsmpSession() {
		try {
			Trace.logInfo("Upgrade Firmware Dialog", "Attempting to open the ASMP connection.");
			return (amp.getAsmpConnection().openConnection(amp.getIpAddress(), this, null, true) == 1);

		} catch (Throwable t) {
			Trace.logError("Upgrade Firmware Dialog", " ASMP session was not created.", t);
			return false;
		}
	}

	// 0 = TFTP server address field, 1 = firmware filename field
	public void setErrorFieldFocus(int offendingField) {

		if (offendingField == 0) {
			tftpServerField.requestFocus();
		}
		// In interactiveMode code 0 also reaches the filename field, which then keeps the focus;
		// other codes change nothing.
		if ((offendingField == 1) || ((offendingField == 0) && (AmpControllerAvr.interactiveMode))) {
			filenameField.requestFocus();
		}
	} // setErrorFieldFocus()

	public String getTraceContext() {
		return "AVR AMP Upgrade Firmware";
	} // getTraceContext()

	/**
	 * Assumes fileChooser was created; showDialog queues its creation as the dialog opens.
	 */
	void m_jbfAsmpFileBrowse_actionPerformed(ActionEvent e) {
		// Resets the chooser's preferred size to what its layout currently asks for before each
		// showing.
		Dimension prefSize = fileChooser.getLayout().preferredLayoutSize(fileChooser);
		fileChooser.setPreferredSize(prefSize);

		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();

			// update the text field and remember the
			// defaultDirectory to be the one that we selected
			asmpFilenameField.setText(selectedFile.getPath());

			defaultDirectory = selectedFile.getParentFile();

			// keep the browse button enabled
			browseButton.setEnabled(true);

		}
		asmpFilenameField.requestFocus();
	}

	/**
	 * First checks if a DBASE is configured, in which case that directory is
	 * used. If there is no DBASE, just check for SystemProperty: user.home If
	 * that fails too ... default current dir.
	 */
	private void setDefaultDirectory() {
		String defaultPath = null;
		try {
			defaultPath = AVWorksService.getDBasePath();
		} catch (ExceptionRequestFailed e) {
			defaultPath = System.getProperty("user.home");
			if (defaultPath == null)
				defaultPath = ".";
		}
		defaultDirectory = new File(defaultPath);
	}

	/**
	 * JFileChooser is built on the event thread; showDialog queues this as the dialog opens, ahead
	 * of any Browse click.
	 */
	void createFileChooser() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fileChooser = new JFileChooser();
				fileChooser.setCurrentDirectory(defaultDirectory);
			}
		});
	}

	/**
	 * Polling thread for one upgrade attempt. Each pass reads the status, plus the reason after a
	 * failure, off the event thread, then runs an UpgradeStatusMonitorRunnable on the event thread
	 * and waits for it, so the display and finished are settled before the next poll; passes are 1
	 * s apart. If the runnable set rebootRequested, the reboot starts once the loop ends.
	 */
	class ThreadUpgradeMonitor extends Thread {

		/**
		 * Codes compared with getUpgradeStatus results; any other value takes the
		 * unexpected-status branch.
		 */
		private static final int UPGRADE_READY = 1;

		private static final int UPGRADE_IN_PROGRESS = 2;

		private static final int UPGRADE_SUCCEEDED = 3;

		private static final int UPGRADE_FAILED = 4;

		/**
		 * Starts at -1, which matches none of the named codes, so the first poll returning one of
		 * them updates the display.
		 */
		int lastUpgradeStatus = -1;

		int upgradeStatus;

		String failureReason = null;

		/**
		 * Set by the event-thread runnable on a terminal status, by closeDialog, or by a newer
		 * upgrade replacing this monitor; checked at the loop top and right after each display
		 * update.
		 */
		boolean finished = false;

		/**
		 * Set on the event thread when the user accepts the reboot prompt, and read by run after
		 * the loop ends.
		 */
		boolean rebootRequested = false;

		ThreadUpgradeMonitor() {
			super("Firmware Upgrade Monitor");
		}

		/*
		 * Monitor the update status from the appliance.
		 */
		public void run() {
			try {
				while (!finished) {
					upgradeStatus = getUpgradeStatus();

					if (upgradeStatus == UPGRADE_FAILED) {
						// check the reason for the failure
						failureReason = getUpgradeReason();

						// make sure we don't have a null failure reason
						if (failureReason == null)
							failureReason = resources
									.getString("JDialogUpgradeApplianceFirmware_firmware_upgrade_failed");
					}

					// update the status display on the AWT thread and wait for it
					UpgradeStatusMonitorRunnable updateStatus = new UpgradeStatusMonitorRunnable();
					// The lock is taken before invokeLater and released only by wait, so the
					// runnable's synchronized notify cannot run before this thread is waiting and
					// the wake-up is not lost.
					synchronized (updateStatus) {
						SwingUtilities.invokeLater(updateStatus);
						updateStatus.wait();
					}

					// Checked before sleeping so a terminal status or a close ends the loop
					// without another poll.
					if (finished) {
						break;
					}

					// sleep then do it again...
					Thread.sleep(1000);
					// In interactiveMode the loop makes a single pass.
					if ((AmpControllerAvr.interactiveMode == true)) {
						break;
					}
				}
			}

			catch (ExceptionAsmpRequestFailed e) {
				// Polling errors end the attempt: they are reported if the dialog is still
				// visible, then the dialog closes.
				if (isShowing()) {
					String message = MessageFormat.format(resources
							.getString("JDialogUpgradeApplianceFirmware_Unable_to_Upgrade_Appliance"), applianceNameArgs);
					Message.show(thisDialog, message + " " + e.getMessage());
				}
				closeDialog();
			} catch (Exception e) {
				if (isShowing()) {
					String message = resources.getString("JDialogUpgradeApplianceFirmware_Error_while_polling");
					amp.showException(null, getTraceContext(), message, e);
				}
				closeDialog();
			}
			if (rebootRequested) {
				try {
					// A failed reboot request closes both the dialog and the controller.
					rebootAppliance();
				} catch (Exception e) {
					if (isShowing()) {
						String message = MessageFormat.format(resources
								.getString("JDialogUpgradeApplianceFirmware_Unable_to_Reboot"), applianceNameArgs);
						Message.show(amp.getMainFrame(), message + " " + e.getMessage());
					}
					closeDialog();
					amp.closeAmp();
				}

			}
		} // run()

		/*
		 * This is the object that actually gets run once in the AWT thread.
		 */
		class UpgradeStatusMonitorRunnable implements Runnable {

			/**
			 * Runs on the event thread for each poll and always ends by notifying the waiting
			 * monitor, even after an exception, so the poller never stays blocked.
			 */
			public void run() {
				boolean testMode = AmpControllerAvr.interactiveMode;
				try {
					// only update the display when the status has changed
					if (upgradeStatus != lastUpgradeStatus) {
						lastUpgradeStatus = upgradeStatus;
						// Without interactiveMode each case ends with break; with it, cases fall
						// through into the following ones.
						switch (upgradeStatus) {
						case UPGRADE_READY:
							statusLayout.show(statusPanel, "upgrade_ready");
							if (!testMode)
								break;
						case UPGRADE_IN_PROGRESS:
							if (asmpRadio.getModel().isSelected() == true) {
								statusLayout.show(statusPanel, "upgrade_in_progress");
								if (!testMode)
									break;
							}

							statusLayout.show(statusPanel, "upgrade_in_progress");
							if (!testMode)
								break;
						// Success stops polling and asks whether to reboot. Yes sets
						// rebootRequested and leaves the controls disabled because the reboot
						// follows; No re-enables them.
						case UPGRADE_SUCCEEDED:
							finished = true;
							statusLayout.show(statusPanel, "upgrade_succeeded");

							// let the user know the upgrade was successful -
							// ask to reboot here
							String message = MessageFormat.format(resources
									.getString("JDialogUpgradeApplianceFirmware_Firmware_file_has"),
									applianceNameArgs);
							String title = MessageFormat.format(resources
									.getString("JDialogUpgradeApplianceFirmware_Confirm_Reboot"), applianceNameArgs);
							if (JOptionPaneFixedSize.showConfirmDialog(thisDialog, message, title,
									JOptionPane.YES_NO_OPTION) == 0) {
								rebootRequested = true;
								if (!testMode)
									break;
							}
							enableDialog(true);
							if (!testMode)
								break;
						// Failure stops polling and shows the failure card. Example: " Bad image "
						// trims to "Bad image", gains a period as "Bad image.", and is prefixed by
						// the Reason string and a space; an empty reason leaves the second line
						// blank.
						case UPGRADE_FAILED:
							finished = true;
							// format the failure reason for display
							failureReason = failureReason.trim();
							int messageLength = failureReason.length();
							if ((failureReason != null) && (messageLength != 0)) {
								// if the string doesn't end with a period
								if (failureReason.charAt(messageLength - 1) != '.')
									failureReason = failureReason + '.';

								failureReason = resources.getString("JDialogUpgradeApplianceFirmware_Reason") + " "
										+ failureReason;

								reasonLabel.setText(failureReason);
								if ((testMode == true)) {
									reasonLabel.setText(" ");
								}
							} else {
								reasonLabel.setText(" ");
							}
							statusLayout.show(statusPanel, "upgrade_failed");
							enableDialog(true);

							if (!testMode)
								break;
						// Any other code stops polling, is logged with its value and shows the
						// unexpected-status card, leaving the controls disabled.
						default:
							finished = true;
							String unexpectedMessage = resources
									.getString("JDialogUpgradeApplianceFirmware_Error_unexpected");
							Trace.logError("Upgrade Firmware Dialog", unexpectedMessage + " (status=" + upgradeStatus
									+ ").");
							statusLayout.show(statusPanel, "unexpected_status");
						}
					}
				} catch (Exception e) {
					// An error while updating stops polling and re-enables the controls before it
					// is reported.
					finished = true;
					enableDialog(true);
					if (isShowing()) {
						String unexpectedMessage = resources
								.getString("JDialogUpgradeApplianceFirmware_Error_while_polling");
						amp.showException(null, getTraceContext(), unexpectedMessage, e);
					}
				}
				synchronized (this) {
					this.notify();
				}
			} // run()
		}

	} // End class ThreadUpgradeMonitor

	/**
	 * Polling thread for the reboot that follows a successful upgrade. It reads the status once a
	 * second, forces WAITING until the reboot is seen to start, and hands each reading to one
	 * reused RebootStatusMonitorRunnable on the event thread. When that runnable marks the reboot
	 * finished, the thread reopens the controller's ASMP session and either resets the controller
	 * or, if that fails, closes the dialog and the controller.
	 */
	class ThreadRebootMonitor extends Thread {

		/**
		 * Display-only status that this thread assigns itself until the reboot is seen to start;
		 * it is also the initial value.
		 */
		private static final int WAITING = -5;

		private static final int REBOOT_NORMAL = 1;

		private static final int REBOOT_IN_PROGRESS = 2;

		private static final int REBOOT_SUBSYSTEM_UPGRADE = 3;

		private static final int REBOOT_KEYBOARD_FAILURE = 4;

		private static final int REBOOT_VIDEO_FAILURE = 5;

		private static final int REBOOT_ILLEGAL_FIRMWARE = 6;

		/**
		 * -1 differs from WAITING and from both startup codes, so the first display update always
		 * shows a card.
		 */
		int lastRebootStatus = -1;

		int rebootStatus = WAITING;

		/**
		 * Ends the loop; set by the runnable on terminal statuses, by closeDialog, and on a failed
		 * session reopen.
		 */
		boolean stopRequested = false;

		/**
		 * Tells the loop to reopen the ASMP session; set only by the runnable.
		 */
		boolean finished = false;

		ThreadRebootMonitor() {
			super("Reboot Monitor");
		}

		public void run() {
			try {
				boolean rebootStarted = false;
				// One runnable serves every pass, so its previousFirmwareLoaded flag carries from
				// a rejected-firmware status to the later normal completion.
				RebootStatusMonitorRunnable updateStatus = new RebootStatusMonitorRunnable();
				while (!stopRequested) {
					try {
						// get the reboot status
						rebootStatus = getRebootStatus();

						// the reboot is considered started the first time the
						// appliance reports a startup related status
						if (!rebootStarted
								&& ((rebootStatus == ThreadRebootMonitor.REBOOT_IN_PROGRESS) || (rebootStatus == ThreadRebootMonitor.REBOOT_SUBSYSTEM_UPGRADE))) {
							// From the first startup-related status on, statuses pass through
							// unchanged.
							rebootStarted = true;
							Trace.logInfo("Upgrade Firmware Dialog",
									" Detected start of reboot with first startup related appliance status.");
						}

						// Example: polls giving REBOOT_NORMAL, REBOOT_IN_PROGRESS, REBOOT_NORMAL
						// show waiting, then reboot in progress, then completion; the first NORMAL
						// comes before any startup status and is shown as WAITING instead of
						// ending the watch.
						if (!rebootStarted) { // reboot not detected yet
							rebootStatus = ThreadRebootMonitor.WAITING; // Force
																		// WAITING
							Trace.logInfo("Upgrade Firmware Dialog", " Status switched to WAITING.");
						}
					} catch (ExceptionRequestFailed snmpTimeoutException) {
						// A timed-out poll marks the reboot as started but leaves rebootStatus as
						// it was, so after the very first pass the display stays unchanged on that
						// pass.
						Trace.logError("Upgrade Firmware Dialog", "Exception: "
								+ snmpTimeoutException.getMessage(), snmpTimeoutException);
						rebootStarted = true; // a failed poll is taken as the
												// start of the reboot
						Trace.logInfo("Upgrade Firmware Dialog",
								" Detected start of reboot with first apparent UDP timeout.");
					}

					// update the status display on the AWT thread and wait for it
					synchronized (updateStatus) {
						// Same lock-then-wait handshake as the upgrade monitor, so the runnable's
						// notify cannot arrive before this wait.
						SwingUtilities.invokeLater(updateStatus);
						updateStatus.wait();
					}

					// finished is also set for keyboard, video, unexpected and update-error
					// outcomes, so the session reopen is attempted after those too.
					if (finished) {
						// reopen the ASMP session with the rebooted appliance
						if (!openAsmpSession()) {
							Trace.logError("Upgrade Firmware Dialog",
									" ASMP session was not created after firmware upgrade, the AMP will close.");
							// With no session the loop stops and both the dialog and the
							// controller close.
							stopRequested = true; // no point in continuing this
													// poll, no ASMP connection
													// could be created...
							if (isShowing()) {
								String message = MessageFormat
										.format(
												resources
														.getString("JDialogUpgradeApplianceFirmware_Request_Failed_ASMP_communications"),
												AVWorksBranding.getApplianceName(true));
								Message.show(thisDialog, message);
							}
							closeDialog();
							amp.closeAmp();
						} else // ASMP connection re-open successfully...
						{ // ...the appliance has rebooted, re-gather
							// remaining data
							amp.resetAmp();
							// After resetAmp the source card and radios are chosen again from the
							// appliance's current version, then the controls are re-enabled.
							mibSpecificSetup();

							Trace.logInfo("Upgrade Firmware Dialog",
									"ASMP connection was successful, marking all panels as uninitialized and unmodified");
							enableDialog(true);
						}
					}

					if (stopRequested) {
						break;
					}

					// sleep a bit if more work to do
					Thread.sleep(1000);
					if ((AmpControllerAvr.interactiveMode == true)) {
						break;
					}
				}

			} catch (Exception e) {
				// Any exception not handled above, including one from the AIDP poll or an
				// interrupted sleep or wait, ends the watch and closes both the dialog and the
				// controller.
				if (isShowing()) {
					String title = resources.getString("JDialogUpgradeApplianceFirmware_reboot_error");
					amp.showException(null, getTraceContext(), title, e);
				}
				stopRequested = true;
				closeDialog();
				amp.closeAmp();
			}
		} // run()

		/*
		 * This is the object that actually gets run once in the AWT thread.
		 */
		class RebootStatusMonitorRunnable implements Runnable {
			/**
			 * Set when the appliance rejects the new firmware; makes the next normal completion
			 * show the previous-firmware card, then clears itself.
			 */
			boolean previousFirmwareLoaded = false;

			/**
			 * Runs on the event thread for each poll and always ends by notifying the waiting
			 * monitor thread.
			 */
			public void run() {
				boolean testMode = AmpControllerAvr.interactiveMode;
				try {
					// only update the display when the status has changed
					if (rebootStatus != lastRebootStatus) {
						lastRebootStatus = rebootStatus;
						// Cases fall through into the next only in interactiveMode.
						switch (rebootStatus) {
						/*
						 * Give the user something to look at while the
						 * appliance boots up.
						 */
						case ThreadRebootMonitor.WAITING:
							Trace.logInfo("Upgrade Firmware Dialog", " Waiting for reboot to start.");
							statusLayout.show(statusPanel, "waiting");
							if (!testMode)
								break;
						// Normal completion: outside interactiveMode every panel is marked
						// unmodified with state 101, the cached MIB versions are cleared, the
						// completion card is chosen, and all three flags end the watch so the
						// thread reopens the ASMP session.
						case ThreadRebootMonitor.REBOOT_NORMAL:
							Trace.logInfo("Upgrade Firmware Dialog", "ASMP connection was successful, marking all panels as uninitialized and unmodified");
							Vector panelList = amp.getPanelList();
							for (int i = 0; i < panelList.size(); i++) {
								InterfaceAmpPanel panel = ((PanelTreePathPair) panelList.elementAt(i)).getPanel();
								Trace.logInfo("Upgrade Firmware Dialog", "Setting panel to uninitialized and unmodified = " + panel.getPanelTitle());
								panel.setIsModified(false);
								panel.setPanelState(101);
								if (testMode == true)
									break;
							}
							
							// ...the appliance has rebooted, re-gather remaining data
							
							amp.clearMibMajorVersion();
							amp.clearMibMinorVersion();
							if (previousFirmwareLoaded) {
								statusLayout.show(statusPanel, "previous_fw_loaded");
								previousFirmwareLoaded = false;
								if ((testMode == true)) {
									statusLayout.show(statusPanel, "reboot_has_completed");
								}
							} else {
								statusLayout.show(statusPanel, "reboot_has_completed");
							}
							stopRequested = true;
							finished = true;
							rebootInProgress = false;
							if (!testMode)
								break;
						case ThreadRebootMonitor.REBOOT_IN_PROGRESS:
							statusLayout.show(statusPanel, "reboot_in_progress");
							if (!testMode)
								break;
						case ThreadRebootMonitor.REBOOT_SUBSYSTEM_UPGRADE:
							statusLayout.show(statusPanel, "reboot_subsystem_upgrade");
							if (!testMode)
								break;
						// Keyboard and video failures also end the watch with their card showing;
						// the thread still attempts the reopen because finished is set.
						case ThreadRebootMonitor.REBOOT_KEYBOARD_FAILURE:
							statusLayout.show(statusPanel, "reboot_keyboard_failure");
							stopRequested = true;
							finished = true;
							rebootInProgress = false;
							finished = true;
							if (!testMode)
								break;
						case ThreadRebootMonitor.REBOOT_VIDEO_FAILURE:
							statusLayout.show(statusPanel, "reboot_video_failure");
							stopRequested = true;
							finished = true;
							rebootInProgress = false;
							finished = true;
							if (!testMode)
								break;

						// Rejected firmware keeps the watch going: it shows the waiting card,
						// tells the user, and flags previousFirmwareLoaded so the later completion
						// shows the previous-firmware card.
						case ThreadRebootMonitor.REBOOT_ILLEGAL_FIRMWARE:
							Trace.logInfo("Upgrade Firmware Dialog", "Firmware rejected during reboot.");
							statusLayout.show(statusPanel, "waiting");
							String message = MessageFormat.format(resources
									.getString("JDialogUpgradeApplianceFirmware_New_Firmware_rejected"),
									applianceNameArgs);
							Message.show(amp.getMainFrame(), message);
							rebootInProgress = true;
							previousFirmwareLoaded = true;
							if (!testMode)
								break;

						// Any other code ends the watch with the unexpected-status card.
						default:
							Trace.logError(getTraceContext(), "Unexpected status message.");
							statusLayout.show(statusPanel, "unexpected_status");
							stopRequested = true;
							finished = true;
							rebootInProgress = false;
						}
					}
				} catch (Exception e) {
					// An error while updating ends the watch and clears rebootInProgress, so
					// closing no longer asks for confirmation.
					stopRequested = true;
					finished = true;
					rebootInProgress = false;
					if (isShowing()) {
						String title = resources.getString("JDialogUpgradeApplianceFirmware_reboot_error");
						amp.showException(null, getTraceContext(), title, e);
					}
				}
				synchronized (this) {
					this.notify();
				}
			} // run()
		}

	} // End class ThreadRebootMonitor
}
