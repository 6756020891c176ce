package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Dialog for powering on, off, cycling a server
 */
public class JDialogPowerControl extends JDialogCentered {
	static ResourceBundle res = ResourceBundle.getBundle("com.valtarex.telnet.Res");
	static String TRACE_CONTEXT = "JDialogPowerControl";
	static String CNAME = TRACE_CONTEXT;

	JPanel panel1 = new JPanel();
	JPanel jPanel1 = new JPanel();
	TitledBorder titledBorder2;
	JLabel jLabelPowerStatus = new JLabel();
	JButton jButtonClose = new JButton();
	JPanel jPanelButtons = new JPanel();
	JLabel jLabelPowerOff = new JLabel();
	JLabel jLabelPowerOn = new JLabel();
	JButton jButtonPowerOff = new JButton();
	JLabel jLabelPowerCycle = new JLabel();
	JButton jButtonPowerCycle = new JButton();
	JButton jButtonPowerOn = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	GridBagLayout gridBagLayout4 = new GridBagLayout();

	JFrameTelnet m_jft;
	ThreadGetPowerStatus m_threadPowerStatus;
	/**
	 * -1 marks that no state has been read yet; the label keeps its retrieving text until the
	 * first poll answers.
	 */
	int m_nPowerState = -1;

	/**
	 * Performs construction of the JDialogPowerControl dialog
	 * @param jft main telnet frame
	 * @param szTitle dialog title
	 * @param bModal true to create a modal dialog
	 * @exception ExceptionConstructorFailed construction of the dialog failed
	 */
	public JDialogPowerControl(final JFrameTelnet jft, final String szTitle,
					final boolean bModal) throws ExceptionConstructorFailed {
		// A new hidden Frame is the owner, not the telnet frame, so the dialog is not tied to that
		// window; it is disposed with the dialog, or it would keep the viewer's process running.
		super(new Frame(), szTitle, bModal);
		Trace.logInfo(TRACE_CONTEXT, "JDialogPowerControl.constructor");

		// Stored before jbInit because the button and close handlers use it.
		m_jft = jft;

		// Initialize the dialog
		try {

			// Initializes the components of the dialog
			jbInit();

			// Packs the dialog
			pack();

		} catch(final Exception ex) {
			// Throw an exception (construction failed)
			throw new ExceptionConstructorFailed("JDialogPowerControl Constructor Failed", ex);

		}
		
		// Make it so the Enter key does the same as clicking Close
		getRootPane().setDefaultButton(jButtonClose);
		
		// Starts up the thread to get the power status
		m_threadPowerStatus = new ThreadGetPowerStatus();
		// The thread starts only after layout and packing succeed; if construction throws, no poll
		// thread is left running.
		m_threadPowerStatus.start();
	}

	/**
	 * Initializes the components of the dialog
	 * @exception java.lang.Exception
	 */
	private void jbInit() throws java.lang.Exception {
		// Defines a titled border
		titledBorder2 = new TitledBorder("");

		// Sets the layout of the internal panel
		panel1.setLayout(gridBagLayout3);

		// Sets the layout of the content pane
		getContentPane().setLayout(gridBagLayout4);

		// Sets the layout of the power status outline
		jPanel1.setBorder(titledBorder2);
		jPanel1.setRequestFocusEnabled(false);
		jPanel1.setLayout(gridBagLayout2);
		titledBorder2.setTitle(res.getString(CNAME + "_Power_Status_Title"));

		// Sets up the power status label
		jLabelPowerStatus.setRequestFocusEnabled(false);
		// This text stays until the first poll reports a state from 0 to 4.
		jLabelPowerStatus.setText(res.getString(CNAME + "_Power_Status_Retrieving"));

		// Sets up the close button
		jButtonClose.setText(res.getString(CNAME + "_Close"));

		// Adds an event listener for clicking the close button
		jButtonClose.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				jButtonClose_actionPerformed();
			}
		});

		// Sets up the power button panel
		jPanelButtons.setLayout(gridBagLayout1);

		// Sets up the power off label
		jLabelPowerOff.setRequestFocusEnabled(false);
		jLabelPowerOff.setText(res.getString(CNAME + "_Power_Off_The_Server"));

		// Sets up the power on label
		jLabelPowerOn.setRequestFocusEnabled(false);
		jLabelPowerOn.setText(res.getString(CNAME + "_Power_On_The_Server"));

		// Sets up the power off button
		jButtonPowerOff.setMaximumSize(new Dimension(32, 32));
		jButtonPowerOff.setMinimumSize(new Dimension(32, 32));
		jButtonPowerOff.setPreferredSize(new Dimension(32, 32));
		// A missing image resource makes getResource return null, which fails here and so makes
		// construction fail.
		jButtonPowerOff.setIcon(new ImageIcon(JDialogPowerControl.class.getResource("images/poweroff.gif")));
		
		// Adds an event listener for clicking the power off button
		jButtonPowerOff.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				jButtonPowerOff_actionPerformed(e);
			}
		});

		// Sets up the power cycle label
		jLabelPowerCycle.setRequestFocusEnabled(true);
		jLabelPowerCycle.setToolTipText("");
		jLabelPowerCycle.setText(res.getString(CNAME + "_Power_Cycle_The_Server"));

		// Sets up the power cycle button
		jButtonPowerCycle.setMaximumSize(new Dimension(32, 32));
		jButtonPowerCycle.setMinimumSize(new Dimension(32, 32));
		jButtonPowerCycle.setPreferredSize(new Dimension(32, 32));
		jButtonPowerCycle.setIcon(new ImageIcon(JDialogPowerControl.class.getResource("images/powercycle.gif")));
		
		// Adds an event listener for clicking the power cycle button
		jButtonPowerCycle.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				jButtonPowerCycle_actionPerformed(e);
			}
		});

		// Sets up the power on button
		jButtonPowerOn.setMaximumSize(new Dimension(32, 32));
		jButtonPowerOn.setMinimumSize(new Dimension(32, 32));
		jButtonPowerOn.setPreferredSize(new Dimension(32, 32));
		jButtonPowerOn.setIcon(new ImageIcon(JDialogPowerControl.class.getResource("images/poweron.gif")));
		
		// Adds an event listener for clicking the power on button
		jButtonPowerOn.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				jButtonPowerOn_actionPerformed(e);
			}
		});

		// Sets up the dialog
		setTitle(res.getString(CNAME + "_Power_Control_"));
 			
		// Adds the inner panel to the content pane
		getContentPane().add(panel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, -2, 0, 5), 0, 5));
		
		// Adds the power buttons to the power button outline

		// Power on
		jPanelButtons.add(jButtonPowerOn, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 11, 0, 0), 0, 0));

		// Power off
		jPanelButtons.add(jButtonPowerOff, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 11, 0, 0), 0, 0));

		// Power off
		jPanelButtons.add(jLabelPowerOff, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 16), 19, 17));

		// Power on
		jPanelButtons.add(jLabelPowerOn, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 16), 23, 11));

		// Power cycle
		jPanelButtons.add(jButtonPowerCycle, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 11, 21, 0), 0, 0));

		// Power cycle
		jPanelButtons.add(jLabelPowerCycle, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 21, 16), 15, 10));

		// Adds the close button to the bottom of the inner panel
		panel1.add(jButtonClose, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 135, 24, 11), 16, 6));

		// Adds the power status outline to the top of the inner panel
		panel1.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(17, 19, 0, 11), -1, 0));

		// Add power status label to the outline
		jPanel1.add(jLabelPowerStatus, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 9, 0), 113, 10));

		// Adds the power button panel ot the inner panel
		panel1.add(jPanelButtons, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 19, 0, 11), -7, 0));

		// Adds an event listener for closing the window
		addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent e) {
				this_windowClosing(e);
			}
		});
	}

	/**
	 * Performed when the power off button is pressed.
	 * Performs a power off in a new thread.
	 * @param e ActionEvent from pressing the power off button
	 */
	void jButtonPowerOff_actionPerformed(final ActionEvent e) {
		// Entry trace
		Trace.logInfo(TRACE_CONTEXT, "JDialogPowerControl.jButtonPowerOff_actionPerformed");

		// Creates a new thread to do the power off on
		final Thread thread = new Thread(new Runnable() {
			// The power command runs off the event thread so a slow device call cannot freeze the
			// UI; the button stays enabled until the next poll.
			public void run() {
				// Powers off the server
				m_jft.m_iv.powerOff(JFrameTelnet.m_szDeviceId);
			}
		});

		// Starts up the thread
		thread.start();
	}

	/**
	 * Performed when the power dialog window is closing
	 * @param e Window event triggering the close
	 */
	void this_windowClosing(final WindowEvent e) {
		// Creates a new thread to do the close on
		final Thread thread = new Thread(new Runnable() {
			// Closing from the window runs on a worker thread, so stopping the poll thread cannot
			// hold up the event thread.
			public void run() {
				// Stops the power status thread
				m_threadPowerStatus.stopThread();

				// Enables the main Telnet frame
				m_jft.setEnabled(true);

				// Hides the glass
				m_jft.m_jpGlass.setVisible(false);

				// Disposes of the power control dialog
				dispose();
				getOwner().dispose();
			}
		});

		// Starts up the thread
		thread.start();
	}
	
	/**
	 * Pressing escape should do the same as pressing this dialog's close button
	 */
	public boolean doEscape(){
		jButtonClose_actionPerformed();
		// Returns false after closing the dialog itself.
		return false;
	}

	/**
	 * Performed when the power on button is pressed.
	 * Performs a power on in a new thread.
	 * @param e ActionEvent from pressing the power on button
	 */
	void jButtonPowerOn_actionPerformed(final ActionEvent e) {
		// Entry trace
		Trace.logInfo(TRACE_CONTEXT, "JDialogPowerControl.jButtonPowerOn_actionPerformed");

		// Creates a new thread to do the power on on
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				// Powers on the server
				m_jft.m_iv.powerOn(JFrameTelnet.m_szDeviceId);
			}
		});

		// Starts up the thread
		thread.start();
	}

	/**
	 * Performed when the power cycle button is pressed.
	 * Performs a power cycle in a new thread.
	 * @param e ActionEvent from pressing the power cycle button
	 */
	void jButtonPowerCycle_actionPerformed(final ActionEvent e) {
		// Entry trace
		Trace.logInfo(TRACE_CONTEXT, "JDialogPowerControl.jButtonPowerCycle_actionPerformed");

		// Creates a new thread to do the power cycle on
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				// Power cycles the server
				m_jft.m_iv.powerCycle(JFrameTelnet.m_szDeviceId);
			}
		});

		// Starts up the thread
		thread.start();
	}

	/**
	 * Performed when the close button is pressed.
	 * Stops the power status thread and closes the dialog.
	 */
	void jButtonClose_actionPerformed() {
		// Stops the power status thread
		m_threadPowerStatus.stopThread();

		// Enables the main frame
		m_jft.setEnabled(true);

		// Hides the glass pane
		m_jft.m_jpGlass.setVisible(false);

		// Sets the power control dialog to not be visible
		setVisible(false);

		// Disposes the power control dialog
		dispose();
		getOwner().dispose();
	}

	/**
	 * Thread to get power status and enable or disable buttons accordingly
	 */
	class ThreadGetPowerStatus extends ThreadContinuous	{
		ThreadGetPowerStatus() {
			// Sets the thread name and interval
			super("", 1000L);

			// Entry trace
			Trace.logInfo(TRACE_CONTEXT, "JDialogPowerControl.ThreadGetPowerStatus constructor");
		}

		/**
		 * Queries the power state of the device at regular intervals
		 * and refreshes the GUI accordingly. This method is run on this thread.
		 */
		protected void performTask() {
			// Refresh the power state from the device
			m_nPowerState = m_jft.m_iv.getPowerState(JFrameTelnet.m_szDeviceId);
			// The field is written on the poll thread and read later on the Swing thread, so a
			// newer poll may overwrite it before the queued update runs.
			Trace.logInfo(TRACE_CONTEXT, "JDialogPowerControl.ThreadGetPowerStatus m_nPowerState=" + m_nPowerState);

			// Update GUI accordingly. This part must be run from the swing thread since it is touching the UI
			Runnable runnable = new Runnable(){
				public void run(){
					// Only states 0 to 4 change the UI; any other value, including the initial -1,
					// leaves the label and buttons untouched.
					switch(m_nPowerState) {
						// When the state is unknown, all actions stay enabled so the user is never
						// locked out.
						case 0:
							jLabelPowerStatus.setText(res.getString(CNAME + "_Power_Status_Unknown"));
							jButtonPowerOn.setEnabled(true);
							jButtonPowerOff.setEnabled(true);
							jButtonPowerCycle.setEnabled(true);
							break;

						// While on, power on is disabled but off and cycle remain available.
						case 1:
							jLabelPowerStatus.setText(res.getString(CNAME + "_Power_Status_On"));
							jButtonPowerOn.setEnabled(false);
							jButtonPowerOff.setEnabled(true);
							jButtonPowerCycle.setEnabled(true);		
							break;
						
						// While off, only power on makes sense, so off and cycle are disabled.
						case 2:
							jLabelPowerStatus.setText(res.getString(CNAME + "_Power_Status_Off"));
							jButtonPowerOn.setEnabled(true);
							jButtonPowerOff.setEnabled(false);
							jButtonPowerCycle.setEnabled(false);		
							break;
						
						// While cycling, every button is disabled until a later poll reports a
						// settled state.
						case 3:
							jLabelPowerStatus.setText(res.getString(CNAME + "_Power_Status_Cycling"));
							jButtonPowerOn.setEnabled(false);
							jButtonPowerOff.setEnabled(false);
							jButtonPowerCycle.setEnabled(false);		
							break;

						case 4:
							jLabelPowerStatus.setText(res.getString(CNAME + "_Power_Status_Mixed"));
							// Mixed state: enable all to allow changing state to all or none.
							jButtonPowerOn.setEnabled(true);
							jButtonPowerOff.setEnabled(true);
							jButtonPowerCycle.setEnabled(true);		
							break;
					} 
				}
			};
			// Posting to the event thread keeps Swing components off the poll thread; the update
			// runs after this poll returns.
			SwingUtilities.invokeLater(runnable);
		}
	}
}
