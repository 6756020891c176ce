/*
 * Lets the user pick a PEM certificate file, shows its subject, issuer, serial number, validity
 * dates and two fingerprints, and then uploads it to a device over the connection held by the
 * controller. Browse opens a file chooser that the controller constructor queues for creation on
 * the event thread. A selection is checked and parsed by displayCertificate, and a passing
 * selection sets certFile and enables Send. Send wraps certFile in a progress-monitoring stream,
 * shows the progress dialog and starts a worker thread that sends the bytes, sets two SNMP values
 * to start the load, polls the load status and reports the outcome. Errors on the worker are
 * handed back to the event thread, which hides the progress dialog and shows the message.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.ExceptionAsmpRequestFailed;
import com.valtarex.avworks.services.BrowserHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.exceptions.ExceptionUserCancelled;
import com.valtarex.lib.gui.dialogs.InputStreamProgressMonitoring;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.JDialogProgress;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.StringUtilities;
import com.mindbright.jca.security.cert.CertificateEncodingException;
import com.mindbright.security.x509.X509Certificate;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Dialog whose own state is the chosen certificate file, the stream opened from it for one send,
 * and the last result message. The widget fields at the end of the class exist only after
 * initComponents runs, so every constructor calls it before it touches any of them.
 */
public class JDialogSendCert extends JDialogCentered
{
	/**
	 * Shared by all instances. Every title, label and message below is looked up here by key,
	 * except the file label, which reads the same bundle path through ResourceBundle directly.
	 */
	protected static final ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

	private static final Integer integerOne = new Integer(1);

	/**
	 * Compared with the first value read back for the NTP OIDs after a successful load. Any other
	 * value brings up the NTP warning.
	 */
	private static final Integer integerTwo = new Integer(2);

	/**
	 * Package-visible and set only by the controller constructor. The frame-and-modal constructor
	 * leaves it null, so Send, getLoadStatus and getLoadFailReason need a dialog built with a
	 * controller.
	 */
	AmpControllerAvr controller;

	/**
	 * Created by the Runnable that the controller constructor queues on the event thread. Browse
	 * uses it, so it has to exist before the first Browse click is handled.
	 */
	protected JFileChooser fileChooser = null;

	/**
	 * Parent folder of the last approved selection. It is read only when the chooser is built, and
	 * it is still null for a new dialog; JFileChooser.setCurrentDirectory(null) then falls back to
	 * the user's default directory.
	 */
	protected File lastDirectory;

	/**
	 * Set by Browse after a selection. Send reads it to open the monitored stream, and the worker
	 * reads it again to get the length it passes to sendFile.
	 */
	private File certFile = null;

	/**
	 * Rebuilt on every Send. The worker closes it after a successful transfer and on the I/O error
	 * path and the user-cancel path.
	 */
	private InputStream certStream = null;

	/**
	 * Lets the anonymous Runnables and the worker Thread name the dialog as the parent of their
	 * messages, because inside those anonymous classes a bare this would refer to the anonymous
	 * object.
	 */
	private JDialogSendCert dialog = this;

	/**
	 * Written by the worker thread from the polled load status just before it is shown. It starts
	 * empty.
	 */
	private String resultMessage = "";

	/**
	 * Name under which the certificate is uploaded and then named in the load request, whatever
	 * the local file is called.
	 */
	private final String certFileName = "cacert.pem";

	// The progress dialog used for the copying of the file
	private JDialogProgress progressDialog;

	/**
	 * Constructor
	 * @param frame the parent frame
	 * @param modal whether the dialog is modal
	 */
	public JDialogSendCert( Frame frame, boolean modal )
	{
		// This constructor sets no controller, no title and no file chooser. It can lay out the
		// dialog, but Browse and Send depend on state that only the controller constructor
		// creates.
		super( frame, modal );
		initComponents();
		// Send stays disabled until Browse accepts a file.
		m_jbSend.setEnabled( false );
	}

	/**
	 * Creates all 25 widget fields and stacks three panels in the content pane's GridBagLayout:
	 * the file row at gridy 0, the certificate details at gridy 1 and the buttons at gridy 2. The
	 * empty m_jPanel1 goes at gridy 3, and the controller constructor later passes it to
	 * ButtonPanel.equalize. No certificate data is read here.
	 */
	private void initComponents()
	{
		m_jPanel1 = new javax.swing.JPanel();
		m_jPanelFile = new com.valtarex.lib.gui.panels.JPanelSizeConstrained();
		m_jLabelFile = new javax.swing.JLabel();
		m_jbBrowse = new javax.swing.JButton();
		m_jtfFilePath = new com.valtarex.lib.gui.components.JTextFieldValtarex();
		m_jPanelCert = new com.valtarex.lib.gui.panels.JPanelSizeConstrained();
		m_jtfSubject = new com.valtarex.lib.gui.components.JTextFieldValtarex();
		m_jLabelSubject = new javax.swing.JLabel();
		m_jLabelValidity = new javax.swing.JLabel();
		m_jLabelSerial = new javax.swing.JLabel();
		m_jLabelBubbleBabble = new javax.swing.JLabel();
		m_jLabelMd5 = new javax.swing.JLabel();
		m_jtfIssuer = new com.valtarex.lib.gui.components.JTextFieldValtarex();
		m_jLabelIssuer = new javax.swing.JLabel();
		m_jtfSerial = new com.valtarex.lib.gui.components.JTextFieldValtarex();
		m_jtfBubbleBabble = new com.valtarex.lib.gui.components.JTextFieldValtarex();
		m_jtfMd5 = new com.valtarex.lib.gui.components.JTextFieldValtarex();
		m_jtfValidFrom = new com.valtarex.lib.gui.components.JTextFieldValtarex();
		m_jLabelUntil = new javax.swing.JLabel();
		m_jtfValidUntil = new com.valtarex.lib.gui.components.JTextFieldValtarex();
		m_jPanelButton = new com.valtarex.lib.gui.panels.JPanelSizeConstrained();
		m_jbSend = new javax.swing.JButton();
		m_jbClose = new javax.swing.JButton();
		m_jbHelp = new javax.swing.JButton();
		m_jLabelSpacer = new javax.swing.JLabel();

		getContentPane().setLayout( new java.awt.GridBagLayout() );
		// Closing the window disposes the dialog, which is the same action the Close button takes.
		setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
		setResizable( false );

		m_jPanel1.setLayout( new java.awt.GridBagLayout() );

		java.awt.GridBagConstraints gridBagConstraints7;
		gridBagConstraints7 = new java.awt.GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 3;
		gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.weightx = 1.0;
		gridBagConstraints7.weighty = 1.0;
		gridBagConstraints7.insets = new java.awt.Insets( 10, 10, 10, 10 );
		// Placed below the button row. It gets a layout but no children.
		getContentPane().add( m_jPanel1, gridBagConstraints7 );

		m_jPanelFile.setLayout( new java.awt.GridBagLayout() );

		m_jPanelFile.setBorder( new TitledBorder( resourceManager.getString( "JDialogSendCert_CertificateFileLabel" ) ) );
		m_jPanelFile.setDoubleBuffered( false );
		// A width of 2147483647, which is Integer.MAX_VALUE, puts no limit on how far the file row
		// can stretch horizontally.
		m_jPanelFile.setMaximumSize( new Dimension( 2147483647, 70 ) );
		m_jPanelFile.setMinimumSize( new Dimension( 200, 100 ) );
		m_jPanelFile.setPreferredSize( new Dimension( 850, 90 ) );
		// This label reads the bundle through ResourceBundle with a slash-separated base name
		// instead of going through resourceManager.
		m_jLabelFile.setText( java.util.ResourceBundle.getBundle( "com/valtarex/avworks/nmm/avr/Res" ).getString( "JDialogSendCert_FileLabel" ) );
		java.awt.GridBagConstraints gridBagConstraints5;
		gridBagConstraints5 = new java.awt.GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 0;
		gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints5.weightx = 0.1;
		gridBagConstraints5.weighty = 0.1;
		gridBagConstraints5.insets = new java.awt.Insets( 5, 5, 5, 5 );
		// The file row has the label in column 0, the path field in column 1 and Browse in column
		// 2.
		m_jPanelFile.add( m_jLabelFile, gridBagConstraints5 );
		m_jbBrowse.setText( resourceManager.getString( "JDialogSendCert_Browse" ) );
		// Each button forwards to a private handler, so the logic lives outside initComponents.
		m_jbBrowse.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				m_jbBrowseActionPerformed( evt );
			}
		} );

		java.awt.GridBagConstraints gridBagConstraints6;
		gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 2;
		gridBagConstraints6.gridy = 0;
		gridBagConstraints6.ipadx = 15;
		gridBagConstraints6.ipady = 1;
		gridBagConstraints6.weightx = 0.1;
		gridBagConstraints6.weighty = 0.1;
		gridBagConstraints6.insets = new java.awt.Insets( 5, 15, 5, 15 );
		m_jPanelFile.add( m_jbBrowse, gridBagConstraints6 );
		// The user cannot type into the path field. It changes only when Browse approves a file
		// and when the controller constructor resets it.
		m_jtfFilePath.setEditable( false );
		m_jtfFilePath.setMinimumSize( new java.awt.Dimension( 300, 19 ) );
		m_jtfFilePath.setPreferredSize( new java.awt.Dimension( 1000, 19 ) );
		java.awt.GridBagConstraints gridBagConstraints4;
		gridBagConstraints4 = new java.awt.GridBagConstraints();
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.weightx = 1.0;
		gridBagConstraints4.weighty = 1.0;
		// The path column has weight 1.0, and the label and Browse columns have 0.1 each, so extra
		// width is shared 1.0 : 0.1 : 0.1. For example, 120 spare pixels give 100 to the path
		// field and 10 to each of the other two columns.
		m_jPanelFile.add( m_jtfFilePath, gridBagConstraints4 );
		java.awt.GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new java.awt.Insets( 10, 10, 10, 10 );
		getContentPane().add( m_jPanelFile, gridBagConstraints1 );
		// The details grid has labels in column 0 and values spanning columns 1 to 3. Rows are
		// subject 0, issuer 1, validity 2, serial 3, bubble babble 4 and MD5 5. The validity row
		// is the exception: From sits in column 1, the Until label in column 2 and Until in column
		// 3.
		m_jPanelCert.setLayout( new java.awt.GridBagLayout() );

		m_jPanelCert.setBorder( new TitledBorder( resourceManager.getString( "JDialogSendCert_CertificateDetailsLabel" ) ) );
		m_jPanelCert.setMinimumSize( new java.awt.Dimension( 200, 200 ) );
		m_jPanelCert.setPreferredSize( new java.awt.Dimension( 850, 200 ) );
		// All seven value fields are read-only. Only displayCertificate and
		// clearCertificateDetails write them.
		m_jtfSubject.setEditable( false );
		java.awt.GridBagConstraints gridBagConstraints13;
		gridBagConstraints13 = new java.awt.GridBagConstraints();
		gridBagConstraints13.gridx = 1;
		gridBagConstraints13.gridy = 0;
		gridBagConstraints13.gridwidth = 3;
		gridBagConstraints13.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints13.weightx = 1.0;
		gridBagConstraints13.weighty = 1.0;
		gridBagConstraints13.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jtfSubject, gridBagConstraints13 );
		m_jLabelSubject.setText( resourceManager.getString( "JDialogSendCert_Subject" ) );
		java.awt.GridBagConstraints gridBagConstraints10;
		gridBagConstraints10 = new java.awt.GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.gridy = 0;
		gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints10.weightx = 0.1;
		gridBagConstraints10.weighty = 0.1;
		gridBagConstraints10.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jLabelSubject, gridBagConstraints10 );
		m_jLabelValidity.setText( resourceManager.getString( "JDialogSendCert_Validity" ) );
		java.awt.GridBagConstraints gridBagConstraints9;
		gridBagConstraints9 = new java.awt.GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 2;
		gridBagConstraints9.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints9.weightx = 0.1;
		gridBagConstraints9.weighty = 0.1;
		gridBagConstraints9.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jLabelValidity, gridBagConstraints9 );
		m_jLabelSerial.setText( resourceManager.getString( "JDialogSendCert_Serial" ) );
		java.awt.GridBagConstraints gridBagConstraints12;
		gridBagConstraints12 = new java.awt.GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.gridy = 3;
		gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints12.weightx = 0.1;
		gridBagConstraints12.weighty = 0.1;
		gridBagConstraints12.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jLabelSerial, gridBagConstraints12 );
		m_jLabelBubbleBabble.setText( resourceManager.getString( "JDialogSendCert_BubbleBabble" ) );
		java.awt.GridBagConstraints gridBagConstraints18;
		gridBagConstraints18 = new java.awt.GridBagConstraints();
		gridBagConstraints18.gridx = 0;
		gridBagConstraints18.gridy = 4;
		gridBagConstraints18.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints18.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints18.weightx = 0.1;
		gridBagConstraints18.weighty = 0.1;
		gridBagConstraints18.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jLabelBubbleBabble, gridBagConstraints18 );
		m_jLabelMd5.setText( resourceManager.getString( "JDialogSendCert_MD5" ) );
		java.awt.GridBagConstraints gridBagConstraints21;
		gridBagConstraints21 = new java.awt.GridBagConstraints();
		gridBagConstraints21.gridx = 0;
		gridBagConstraints21.gridy = 5;
		gridBagConstraints21.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints21.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints21.weightx = 0.1;
		gridBagConstraints21.weighty = 0.1;
		gridBagConstraints21.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jLabelMd5, gridBagConstraints21 );
		m_jtfIssuer.setEditable( false );
		java.awt.GridBagConstraints gridBagConstraints14;
		gridBagConstraints14 = new java.awt.GridBagConstraints();
		gridBagConstraints14.gridx = 1;
		gridBagConstraints14.gridy = 1;
		gridBagConstraints14.gridwidth = 3;
		gridBagConstraints14.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints14.weightx = 1.0;
		gridBagConstraints14.weighty = 1.0;
		gridBagConstraints14.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jtfIssuer, gridBagConstraints14 );
		m_jLabelIssuer.setText( resourceManager.getString( "JDialogSendCert_Issuer" ) );
		java.awt.GridBagConstraints gridBagConstraints11;
		gridBagConstraints11 = new java.awt.GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.gridy = 1;
		gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints11.weightx = 0.1;
		gridBagConstraints11.weighty = 0.1;
		gridBagConstraints11.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jLabelIssuer, gridBagConstraints11 );
		m_jtfSerial.setEditable( false );
		java.awt.GridBagConstraints gridBagConstraints15;
		gridBagConstraints15 = new java.awt.GridBagConstraints();
		gridBagConstraints15.gridx = 1;
		gridBagConstraints15.gridy = 3;
		gridBagConstraints15.gridwidth = 3;
		gridBagConstraints15.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints15.weightx = 1.0;
		gridBagConstraints15.weighty = 1.0;
		gridBagConstraints15.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jtfSerial, gridBagConstraints15 );
		m_jtfBubbleBabble.setEditable( false );
		java.awt.GridBagConstraints gridBagConstraints19;
		gridBagConstraints19 = new java.awt.GridBagConstraints();
		gridBagConstraints19.gridx = 1;
		gridBagConstraints19.gridy = 4;
		gridBagConstraints19.gridwidth = 3;
		gridBagConstraints19.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints19.weightx = 1.0;
		gridBagConstraints19.weighty = 1.0;
		gridBagConstraints19.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jtfBubbleBabble, gridBagConstraints19 );
		m_jtfMd5.setEditable( false );
		java.awt.GridBagConstraints gridBagConstraints2;
		gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 5;
		gridBagConstraints2.gridwidth = 3;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jtfMd5, gridBagConstraints2 );
		m_jtfValidFrom.setEditable( false );
		java.awt.GridBagConstraints gridBagConstraints16;
		gridBagConstraints16 = new java.awt.GridBagConstraints();
		gridBagConstraints16.gridx = 1;
		gridBagConstraints16.gridy = 2;
		gridBagConstraints16.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints16.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints16.weightx = 1.0;
		gridBagConstraints16.weighty = 1.0;
		gridBagConstraints16.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jtfValidFrom, gridBagConstraints16 );
		// The Until label and m_jtfValidUntil share row 2 with the From field, which is why that
		// row's value fields do not span three columns.
		m_jLabelUntil.setText( resourceManager.getString( "JDialogSendCert_Until" ) );
		java.awt.GridBagConstraints gridBagConstraints17;
		gridBagConstraints17 = new java.awt.GridBagConstraints();
		gridBagConstraints17.gridx = 2;
		gridBagConstraints17.gridy = 2;
		gridBagConstraints17.weightx = 0.1;
		gridBagConstraints17.weighty = 0.1;
		gridBagConstraints17.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jLabelUntil, gridBagConstraints17 );
		m_jtfValidUntil.setEditable( false );
		java.awt.GridBagConstraints gridBagConstraints3;
		gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridx = 3;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.weightx = 1.0;
		gridBagConstraints3.weighty = 1.0;
		gridBagConstraints3.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelCert.add( m_jtfValidUntil, gridBagConstraints3 );
		java.awt.GridBagConstraints gridBagConstraints8;
		gridBagConstraints8 = new java.awt.GridBagConstraints();
		gridBagConstraints8.gridx = 0;
		gridBagConstraints8.gridy = 1;
		gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints8.weightx = 1.0;
		gridBagConstraints8.weighty = 1.0;
		gridBagConstraints8.insets = new java.awt.Insets( 10, 10, 10, 10 );
		getContentPane().add( m_jPanelCert, gridBagConstraints8 );
		// In the button row, a spacer label in column 0 with weight 1.0 takes all the free width.
		// Send, Close and Help in columns 1 to 3 have no weight, so they are pushed to the right
		// edge.
		m_jPanelButton.setLayout( new java.awt.GridBagLayout() );

		m_jPanelButton.setMaximumSize( new java.awt.Dimension( 2147483647, 33 ) );
		m_jPanelButton.setMinimumSize( new java.awt.Dimension( 200, 33 ) );
		m_jPanelButton.setPreferredSize( new java.awt.Dimension( 850, 33 ) );
		m_jbSend.setText( resourceManager.getString( "JDialogSendCert_Send" ) );
		m_jbSend.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				m_jbSendActionPerformed( evt );
			}
		} );

		java.awt.GridBagConstraints gridBagConstraints20;
		gridBagConstraints20 = new java.awt.GridBagConstraints();
		gridBagConstraints20.gridx = 1;
		gridBagConstraints20.gridy = 0;
		gridBagConstraints20.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints20.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints20.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelButton.add( m_jbSend, gridBagConstraints20 );
		m_jbClose.setText( resourceManager.getString( "JDialogSendCert_Close" ) );
		m_jbClose.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				m_jbCloseActionPerformed( evt );
			}
		} );

		java.awt.GridBagConstraints gridBagConstraints22;
		gridBagConstraints22 = new java.awt.GridBagConstraints();
		gridBagConstraints22.gridx = 2;
		gridBagConstraints22.gridy = 0;
		gridBagConstraints22.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints22.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints22.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelButton.add( m_jbClose, gridBagConstraints22 );
		m_jbHelp.setText( resourceManager.getString( "JDialogSendCert_Help" ) );
		m_jbHelp.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed( ActionEvent evt )
			{
				m_jbHelpActionPerformed( evt );
			}
		} );

		java.awt.GridBagConstraints gridBagConstraints25;
		gridBagConstraints25 = new java.awt.GridBagConstraints();
		gridBagConstraints25.gridx = 3;
		gridBagConstraints25.gridy = 0;
		gridBagConstraints25.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints25.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints25.insets = new java.awt.Insets( 5, 5, 5, 5 );
		m_jPanelButton.add( m_jbHelp, gridBagConstraints25 );
		java.awt.GridBagConstraints gridBagConstraints23;
		gridBagConstraints23 = new java.awt.GridBagConstraints();
		gridBagConstraints23.gridx = 0;
		gridBagConstraints23.gridy = 0;
		gridBagConstraints23.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints23.weightx = 1.0;
		gridBagConstraints23.weighty = 1.0;
		gridBagConstraints23.insets = new java.awt.Insets( 5, 5, 5, 5 );
		// The spacer has no text. It exists only to absorb width in the button row.
		m_jPanelButton.add( m_jLabelSpacer, gridBagConstraints23 );
		java.awt.GridBagConstraints gridBagConstraints24;
		gridBagConstraints24 = new java.awt.GridBagConstraints();
		gridBagConstraints24.gridx = 0;
		gridBagConstraints24.gridy = 2;
		gridBagConstraints24.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints24.weightx = 1.0;
		gridBagConstraints24.weighty = 1.0;
		gridBagConstraints24.insets = new java.awt.Insets( 10, 10, 10, 10 );
		// The button panel goes in the third content row, below the details panel.
		getContentPane().add( m_jPanelButton, gridBagConstraints24 );

	}

	/**
	 * Loads the Help bundle and looks up the IDH_SEND_SECURITY_CERTIFICATE key in it. The result
	 * is passed to BrowserHelper together with the owner window, which is cast to JFrame, so the
	 * dialog must be owned by a JFrame for this handler to work.
	 */
	private void m_jbHelpActionPerformed( ActionEvent evt )
	{
		Trace.logInfo( "Send Certificate Dialog", "Handling the Help button action for \"" + this.getTitle() + "\"." );
		ResourceBundle rb = null;
		try
		{
			Trace.logInfo( "Send Certificate Dialog", "Loading Help.properties resource bundle" );
			rb = ResourceBundle.getBundle( "com.valtarex.avworks.nmm.avr.Help" );
			Trace.logInfo( "Send Certificate Dialog", "Successfully loaded Help.properties" );
		} catch (Exception e)
		{
			// A failure to load the bundle is logged here and not rethrown.
			Trace.logError( "Send Certificate Dialog", "FAILED TO LOAD com.valtarex.avworks.nmm.avr.Help" );
		}
		BrowserHelper.showHelpPage( (JFrame)this.getOwner(), rb.getString( "IDH_SEND_SECURITY_CERTIFICATE" ) );
	}

	/**
	 * Runs on the event thread. It builds the progress dialog once, opens a monitoring stream on
	 * certFile, shows the progress dialog and hands the transfer to a worker thread, so the event
	 * thread is not blocked while the bytes move.
	 */
	private void m_jbSendActionPerformed( ActionEvent evt )
	{
		Trace.logInfo( "Send Certificate Dialog", "Handling the Send button action for \"" + this.getTitle() + "\"." );

		// Create the progress dialog
		if (progressDialog == null)
		{
			// The progress dialog is created on the first Send and reused afterwards. Each later
			// Send resets its value to 0 before showing it.
			String manage = resourceManager.getString("JDialogSendCert_Manage");
			progressDialog = new JDialogProgress( this, manage );
		}

		// Get a stream to the certificate being sent
		try
		{
			// The stream reports its reads to progressDialog, which is how the progress bar
			// advances. If the stream cannot be built, the error text is queued for display and
			// nothing is sent.
			certStream = new InputStreamProgressMonitoring( certFile, progressDialog );
		} catch (ExceptionConstructorFailed cf)
		{
			final String msg = cf.getMessage();
			// invokeLater shows the message after this handler has returned.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					Message.show( dialog, msg );
				}
			}
			);
			return;
		}

		// Initialize the file copying progress dialog
		progressDialog.setValue( 0 );
		String statusMsg = resourceManager.getString("JDialogSendCert_Copying_Certificate");
		// The same status text is used for every send. Only the progress value changes during the
		// copy.
		progressDialog.setStatusMessage(statusMsg);
		progressDialog.pack();
		progressDialog.checkCancelButton();
		progressDialog.setEnableCancelButton( true );
		// The parent window is disabled here. Every catch block in the worker and its success path
		// call reEnableParent before hiding the dialog.
		progressDialog.disableParent();
		progressDialog.setVisible(true);
		
		// Does the blocking work in two stages. First it uploads the bytes, then it asks the
		// device to load them and polls the result. Any failure ends the thread after queueing
		// cleanup and a message on the event thread.
		Thread t = new Thread()
		{
			public void run()
			{
				// The static flag is copied once, so the whole run follows one mode even if
				// AmpControllerAvr.interactiveMode changes during the send.
				boolean interactive = AmpControllerAvr.interactiveMode;

				// Send the file to the device
				try
				{
					// The length is read from certFile at this point, not at Browse time. The
					// stream is closed right after a normal return, and a thrown exception skips
					// the close to land in one of the catches below.
					AvrSnmpHelper.sendFile( controller.getAsmpConnection().getAsmpSession(), certStream, certFile.length(), certFileName );
					certStream.close();
				} catch (IOException e)
				{
					// A failure while closing is ignored, so the user sees the original I/O
					// message and not the close error.
					try
					{
						certStream.close();
					} catch (IOException e1)
					{
					}
					final String msg = e.getMessage();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							progressDialog.reEnableParent();
							progressDialog.setVisible(false);
							Message.show( dialog, msg );
						}
					}
					);
					return;
				} catch (ExceptionAsmpRequestFailed arf)
				{
					final String msg = arf.getMessage();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							progressDialog.reEnableParent();
							progressDialog.setVisible(false);
							Message.show( dialog, msg );
						}
					}
					);
					return;
				} catch (ExceptionRequestFailed rf)
				{
					final String msg = rf.getMessage();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							progressDialog.reEnableParent();
							progressDialog.setVisible(false);
							Message.show( dialog, msg );
						}
					}
					);
					return;
				} catch (ExceptionUserCancelled uc)
				{
					try
					{
						certStream.close();
					} catch (IOException e)
					{
					}
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							progressDialog.reEnableParent();
							progressDialog.setVisible(false);
						}
					}
					);
					return;
				} catch (Exception e)
				{
					final String msg = e.getMessage();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							progressDialog.reEnableParent();
							progressDialog.setVisible(false);
							Message.show( dialog, msg );
						}
					}
					);
					return;
				}

				// OIDs being used for loading and monitoring the load of the certificate file
				Object oids[] = { "valtarex.ds.dsManagement.dsServer.dsLoadFileName.0",
						"valtarex.ds.dsManagement.dsServer.dsLoadFileControl.0" };
				// The values pair with the OIDs by position: certFileName goes to dsLoadFileName.0
				// and 4 goes to dsLoadFileControl.0.
				Object values[] =
				{ certFileName, new Integer( 4 ) };

				// Send the SNMP message to begin actual loading of the file
				try
				{
					// Reached only if the upload returned without an exception, so the load
					// request always names a file that has just been sent.
					AvrSnmpHelper.set( controller.getAsmpConnection(), oids, values );

					// Wait a bit for the load to finish i.e. loadStatus != 2 (in progress)
					int loadStatus = 2;
					// Polls every 2000 ms while the status reads 2, and the first read comes two
					// seconds after the set. For example, outside interactive mode, readings of 2,
					// 2 and 3 exit after about six seconds with loadStatus 3. In interactive mode
					// the loop leaves after the first read, whatever its value.
					while (loadStatus == 2)
					{
						Thread.sleep(2000);
						loadStatus = getLoadStatus();
						if (interactive)
							break;
					}

					// Determine the result message
					switch (loadStatus)
					{
						// Outside interactive mode, 3 selects the success text, 4 selects the
						// reason string read from dsFileLoadFailCode.0, and any other value gives
						// an empty message plus an error log entry.
						case 3:
							resultMessage = resourceManager.getString("JDialogSendCert_Success");
							if (!interactive)
								break;
						case 4:
							resultMessage = getLoadFailReason();
							if (!interactive)
								break;
						default:
							resultMessage = "";
							Trace.logError("Send Certificate Dialog", "Received an unexpected load status.");
					}

					// Inform user of the result of loading the file
					Message.show(dialog, resultMessage);
					
					// Hide the progress dialog
					progressDialog.reEnableParent();
					// The result is shown first, and then the parent is re-enabled and the
					// progress dialog hidden.
					progressDialog.setVisible(false);
					
					// Warn the user if the NTP control setting isn't 2
					if (loadStatus == 3)
					{
						// Two OIDs are requested, but only the first result is checked.
						Object ntpOids[] = { "valtarex.ds.dsManagement.dsNtp.dsNtpControl.0",
						"valtarex.ds.dsManagement.dsNtp.dsNtpUpdateInterval.0" };
						// Index 0 of the result is compared with integerTwo through equals, which
						// compares the int values. Any other reading brings up the NTP warning,
						// and this check runs only after a status of 3.
						boolean ntpCorrect = AvrSnmpHelper.getValues( controller.getAsmpConnection(), ntpOids )[0].getInteger().equals(integerTwo);
						if (!ntpCorrect)
						{
							String message = resourceManager.getString("JDialogSendCert_NTP_Warning");
							Message.show(dialog, message);
						}
					}
				} catch (ExceptionAsmpRequestFailed arf)
				{
					final String msg = arf.getMessage();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							progressDialog.reEnableParent();
							progressDialog.setVisible(false);
							Message.show( dialog, msg );
						}
					}
					);
					return;
				} catch (ExceptionUserCancelled uc)
				{
					final String msg = uc.getMessage();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							progressDialog.reEnableParent();
							progressDialog.setVisible(false);
							Message.show( dialog, msg );
						}
					}
					);
					return;
				} catch (Exception e)
				{
					// Also catches the InterruptedException that Thread.sleep can throw, and any
					// failure from the status or reason queries.
					final String msg = e.getMessage();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							progressDialog.reEnableParent();
							progressDialog.setVisible(false);
							Message.show( dialog, msg );
						}
					}
					);
					return;
				}
			}
		};
		// The handler returns immediately after starting the thread. The worker owns the rest of
		// the send, including hiding the progress dialog.
		t.start();
	}

	/**
	 * Reads dsFileLoadFailCode.0 as a string in one query over the controller's connection. Any
	 * failure propagates to the caller, and on the worker thread that means the load-stage
	 * catches.
	 */
	public String getLoadFailReason() throws Exception
	{
		Object oids[] = { "valtarex.ds.dsManagement.dsServer.dsFileLoadFailCode.0" };
		return AvrSnmpHelper.getValues( controller.getAsmpConnection(), oids )[0].getString();
	}

	/**
	 * Uses the same one-OID query as getLoadFailReason but reads the value as an int. The worker
	 * compares it with 2, 3 and 4.
	 */
	public int getLoadStatus() throws Exception
	{
		Object oids[] = { "valtarex.ds.dsManagement.dsServer.dsFileLoadStatus.0" };
		return AvrSnmpHelper.getValues( controller.getAsmpConnection(), oids )[0].getInteger().intValue();
	}

	private void m_jbCloseActionPerformed( ActionEvent evt )
	{
		Trace.logInfo( "Send Certificate Dialog", "Handling the Close button action for \"" + this.getTitle() + "\"." );
		// The dialog is disposed, not just hidden, so an upload still running on the worker thread
		// is not stopped by this.
		this.dispose();
	}

	/**
	 * Shows the chooser over this dialog. On approval it records the path and parent folder, then
	 * checks and displays the certificate before accepting it for Send. Cancelling the chooser
	 * changes nothing.
	 */
	private void m_jbBrowseActionPerformed( ActionEvent evt )
	{
		Trace.logInfo( "Send Certificate Dialog", "Handling the Browse button action for \"" + this.getTitle() + "\"." );

		// resize the size of the dialog for the file chooser
		Dimension d = fileChooser.getLayout().preferredLayoutSize( fileChooser );
		fileChooser.setPreferredSize( d );

		// show the file chooser
		int result = fileChooser.showOpenDialog( this );

		// Check if the user approved a file selection
		if (result == JFileChooser.APPROVE_OPTION)
		{
			// get the selected file
			File file = fileChooser.getSelectedFile();

			// set the file path field to be the path
			m_jtfFilePath.setText( file.getPath() );

			// save the path as the last directory
			lastDirectory = file.getParentFile();

			// Display the information from the certificate
			if (!displayCertificate(file.getPath()))
			{
				// Inform user that the certificate file could not be used
				final String msg = resourceManager.getString("JDialogSendCert_BadFile");
				// The message is queued, so it appears after this handler has cleared the detail
				// fields and disabled Send.
				SwingUtilities.invokeLater( new Runnable()
				{
					public void run()
					{
						Message.show( dialog, msg );
					}
				}
				);

				// Clear the certificate fields
				clearCertificateDetails();

				// Disallow sending of an improper certificate file
				m_jbSend.setEnabled(false);

				// Outside interactive mode, a file that fails the check stops here. certFile keeps
				// its previous value and Send stays disabled.
				if (!AmpControllerAvr.interactiveMode)
					return;
			}

			// Set the certificate file
			certFile = new File(file.getPath()) ;

			// Enable the 'send' button
			m_jbSend.setEnabled( true );
		}
	}

	/**
	 * Blanks all seven detail fields. The file path field is left as it is.
	 */
	protected void clearCertificateDetails()
	{
		m_jtfSubject.setText("");
		m_jtfIssuer.setText("");
		m_jtfValidFrom.setText("");
		m_jtfValidUntil.setText("");
		m_jtfSerial.setText("");
		m_jtfBubbleBabble.setText("");
		m_jtfMd5.setText("");
	}

	/**
	 * Builds the widgets, attaches the controller, places the dialog over the controller's main
	 * frame, makes Browse the default button and queues creation of the file chooser on the event
	 * thread.
	 */
	public JDialogSendCert( AmpControllerAvr controller, String arenaName, String deviceName ) throws ExceptionConstructorFailed
	{
		super( controller.getMainFrame(), arenaName, true );
		initComponents();
		// This first size is replaced by the pack call at the end of the constructor.
		this.setSize( this.getPreferredSize().width, this.getPreferredSize().height );
		this.setResizable( false );
		m_jbSend.setEnabled( false );

		// ensure the file path field is empty to start
		m_jtfFilePath.setText( "" );
		// The controller is stored after initComponents, which is early enough because the
		// listeners that use it only run after the constructor returns.
		this.controller = controller;

		// Placed relative to the main frame that was also passed to the superclass.
		this.setLocationRelativeTo( this.controller.getMainFrame() );

		// Set the default button for this dialog when the Enter key is pressed.
		// The default will be the Browse button
		this.getRootPane().setDefaultButton( m_jbBrowse );

		// Have the browse button ready to accept keyboard focus
		m_jbBrowse.requestFocus();

		// Create the file chooser on the event thread
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				// Runs later on the event thread, so it sees whatever lastDirectory holds at that
				// moment. For a new dialog that value is null.
				fileChooser = new JFileChooser();
				fileChooser.setCurrentDirectory( lastDirectory );
				fileChooser.setDialogTitle( resourceManager.getString( "JDialogSendCert_BrowseWindowTitle" ) );
				fileChooser.setFileSelectionMode( javax.swing.JFileChooser.FILES_ONLY );
				// Only the pem, cer and crt extensions are listed. A .cer or .crt file still has
				// to start with the PEM header to pass displayCertificate.
				fileChooser.setFileFilter( new ExtensionFilter( false, new String[]
				{ "pem", "cer", "crt" }, "Certificate File" ) );

				// Removing the accept-all filter leaves the certificate filter as the only choice
				// the user can pick.
				fileChooser.setAcceptAllFileFilterUsed( false );
			}
		} );

		// Make sure the size is correct now that the button areas have been initialized
		com.valtarex.lib.gui.components.ButtonPanel.equalize( m_jPanel1 );
		// pack recomputes the size after equalize, replacing the size set earlier with setSize.
		this.pack();
	}

	/**
	 * Strips the beginning and ending lines of the certificate, decodes the Base64 text and,
	 * using a Mindbright class, displays some information about the certificate.<br><br>
	 * If the certificate file is in PEM format, returns true.<br>
	 * Otherwise, returns false.
	 * @param fileName	the name of the file (full path) of the certificate
	 */
	protected boolean displayCertificate(String fileName)
	{
		Trace.logInfo("Send Certificate Dialog", "Handling the displaying of the certificate information for \"" + this.getTitle() + "\".");

		// Nuke the fields
		clearCertificateDetails();

		FileReader fileReader;
		// 27 is the length of -----BEGIN CERTIFICATE----- (5 + 17 + 5 characters), so the file
		// must begin with exactly that header. A leading blank line fails the check, and a file
		// shorter than 27 characters leaves the unread positions as '\0', which also fails the
		// comparison.
		char[] buffer = new char[27];
		try
		{
			// FileReader decodes with the platform default charset. A byte order mark at the start
			// of the file would therefore become an extra first character and fail the header
			// check.
			fileReader = new FileReader(fileName);
			fileReader.read(buffer, 0, 27);
			String s = new String(buffer);

			// Check if it's in the PEM format (looking for the following on the first line):
			// -----BEGIN CERTIFICATE-----
			if (!s.equals("-----BEGIN CERTIFICATE-----"))
			{
				Trace.logInfo("Send Certificate Dialog", "Certificate is not in PEM format.");
				fileReader.close();
				return false;
			}
			fileReader.close();
		} catch (FileNotFoundException e1)
		{
			Trace.logError("Send Certificate Dialog", "displayCertificate (checking PEM format) - FileNotFoundException");
			return false;
		} catch (IOException e)
		{
			Trace.logError("Send Certificate Dialog", "displayCertificate (checking PEM format) - IOException");
			return false;
		}

		InputStream inputStream;
		byte[] byteArray = null;
		try
		{
			// The whole file is read as bytes into an array sized by File.length().
			byteArray = new byte[(int) (new File(fileName).length())];
			inputStream = new FileInputStream(fileName);
			inputStream.read(byteArray);
			inputStream.close();
		} catch (FileNotFoundException e1)
		{
			Trace.logError("Send Certificate Dialog", "displayCertificate - FileNotFoundException");
			return false;
		} catch (IOException e)
		{
			Trace.logError("Send Certificate Dialog", "displayCertificate - Unable to read buffer");
			return false;
		}

		String decodedB64;
		try
		{
			// Isolates the Base64 body in three steps: cut at the END marker, drop the BEGIN
			// marker, then remove CRLF pairs. For example, -----BEGIN
			// CERTIFICATE-----\r\nABCD\r\nEFGH\r\n-----END CERTIFICATE----- becomes ABCDEFGH.
			decodedB64 = new String(byteArray);
			decodedB64 = decodedB64.substring(0, decodedB64.indexOf("-----END CERTIFICATE-----"));
			decodedB64 = decodedB64.replaceAll("-----BEGIN CERTIFICATE-----", "");
			decodedB64 = decodedB64.replaceAll("\r\n", "");
			// A Base64 or parsing failure surfaces as ExceptionInvalidArgument, which is caught
			// below and makes the file count as unusable.
			byte b[] = StringUtilities.decodeBase64(decodedB64);

			X509Certificate cert = new X509Certificate(b);

			// Setting certificate-related fields
			m_jtfSubject.setText(cert.getSubjectDN());
			m_jtfIssuer.setText(cert.getIssuerDN());
			m_jtfSerial.setText(cert.getSerialNumber().toString());

			// Setting the MD5 and Bubble Babble fingerprints using a Mindbright class
			try
			{
				// Both fingerprints are computed over the encoded certificate bytes returned by
				// getEncoded, not over the PEM text in the file.
				m_jtfBubbleBabble.setText(com.mindbright.ssh2.SSH2KeyFingerprint.bubbleBabble(cert.getEncoded()));
				m_jtfMd5.setText(com.mindbright.ssh2.SSH2KeyFingerprint.md5Hex(cert.getEncoded()));
			} catch (CertificateEncodingException expCollision)
			{
				Trace.logError("Send Certificate Dialog", "displayCertificate - CertificateEncodingException");
				// Subject, issuer and serial are already filled in at this point. The Browse
				// handler clears them when this method returns false.
				return false;
			}
		} catch (ExceptionInvalidArgument eia)
		{
			Trace.logError("Send Certificate Dialog", "displayCertificate - ExceptionInvalidArgument");
			return false;
		}

		try
		{
			inputStream.close();
		} catch (IOException e)
		{
			Trace.logError("Send Certificate Dialog", "displayCertificate - IOException");
		}

		try
		{
			// The file is opened a second time for the JDK X.509 CertificateFactory, which accepts
			// the PEM text with its markers. It supplies the validity dates.
			inputStream = new FileInputStream(fileName);
		} catch (FileNotFoundException e1)
		{
			Trace.logError("Send Certificate Dialog", "displayCertificate - FileNotFoundException");
			return false;
		}
		try
		{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			java.security.cert.X509Certificate theCert;
			theCert = (java.security.cert.X509Certificate) cf.generateCertificate(inputStream);
			m_jtfValidFrom.setText(theCert.getNotBefore().toString());
			m_jtfValidUntil.setText(theCert.getNotAfter().toString());
		} catch (CertificateException e)
		{
			Trace.logError("Send Certificate Dialog", "displayCertificate - CertificateException");
		}

		try
		{
			inputStream.close();
		} catch (IOException e)
		{
			Trace.logError("Send Certificate Dialog", "displayCertificate - IOException");
		}
		// Reached once the header check, the Base64 decoding and the fingerprints have all
		// succeeded.
		return true;
	}

	// Variable declarations
	private javax.swing.JButton m_jbBrowse;

	private javax.swing.JButton m_jbClose;

	private javax.swing.JButton m_jbHelp;

	/**
	 * Both constructors disable this button, and so does a rejected selection. It is enabled only
	 * in the Browse handler, after certFile has been set.
	 */
	private javax.swing.JButton m_jbSend;

	private javax.swing.JLabel m_jLabelBubbleBabble;

	private javax.swing.JLabel m_jLabelSpacer;

	private javax.swing.JLabel m_jLabelFile;

	private javax.swing.JLabel m_jLabelIssuer;

	private javax.swing.JLabel m_jLabelMd5;

	private javax.swing.JLabel m_jLabelSerial;

	private javax.swing.JLabel m_jLabelSubject;

	private javax.swing.JLabel m_jLabelUntil;

	private javax.swing.JLabel m_jLabelValidity;

	/**
	 * Stays empty. Its only use is as the argument to ButtonPanel.equalize in the controller
	 * constructor.
	 */
	private javax.swing.JPanel m_jPanel1;

	private com.valtarex.lib.gui.panels.JPanelSizeConstrained m_jPanelButton;

	private com.valtarex.lib.gui.panels.JPanelSizeConstrained m_jPanelCert;

	private com.valtarex.lib.gui.panels.JPanelSizeConstrained m_jPanelFile;

	private com.valtarex.lib.gui.components.JTextFieldValtarex m_jtfBubbleBabble;

	/**
	 * Holds the path of the last approved selection, even when that file failed the certificate
	 * check.
	 */
	private com.valtarex.lib.gui.components.JTextFieldValtarex m_jtfFilePath;

	private com.valtarex.lib.gui.components.JTextFieldValtarex m_jtfIssuer;

	private com.valtarex.lib.gui.components.JTextFieldValtarex m_jtfMd5;

	private com.valtarex.lib.gui.components.JTextFieldValtarex m_jtfSerial;

	private com.valtarex.lib.gui.components.JTextFieldValtarex m_jtfSubject;

	private com.valtarex.lib.gui.components.JTextFieldValtarex m_jtfValidFrom;

	private com.valtarex.lib.gui.components.JTextFieldValtarex m_jtfValidUntil;

	// End of variables declaration
}
