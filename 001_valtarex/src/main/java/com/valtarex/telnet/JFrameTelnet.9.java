package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.ssh2.SerialConsoleViewer;
import com.valtarex.telnet.gui.JDialogPropertySheet;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class JFrameTelnet extends JFrame implements InterfaceWindowManager, ComponentListener 
{
	static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

	private ThreadTelnet m_threadTelnet = null;
	public VideoTerminal videoTerminal1 = null;
	private ThreadConnectionMonitor m_threadConnectionMonitor = null;
	static final Object LOCK = new Object();
	
	protected static boolean m_bStartedFromCommandLine = false;
	public boolean m_bFrameClosed = false;
	private boolean m_bConnectedSuccessfully = false;
	private boolean m_bConnectionLost = false;

	String m_szNodeID = "";
	InterfaceTelnetOptions m_ito = null;
	public InterfaceViewer3 m_iv = null;
	static int m_nOperatingMode = -1;

	
	// Logging
	public static String LOG_FILENAME_PREFIX = "scvTelnet";

	// Property sheet dialog's page(s)
	public JPropertySheetPageSessionPropertiesTerminal m_PageSessionPropertiesTerminal;
	public TelnetSessionPropertiesLogging m_tspLogging = null;
	public TelnetSessionPropertiesLogin m_tspLogin = null;
	public boolean m_bDLogging = false;
	public String m_szLogDirectory = "";
	public boolean m_bPauseLogging = false;
	public File m_fLog = new File("default.log");
	public FileWriter m_fw;
	public static String m_szDeviceId;

	public boolean m_bCloseWindow = false;

	String m_szCloseMessage = ""; // Message shown when the frame closes
	
	boolean m_bDsview3_x = false;
	String m_szEncodedMACert = "An error occurred prior to processing ADSAP Certificate.";

	SerialConsoleViewer m_scv = null;

	public JToolBar JToolBar = new JToolBar();
	public JButton JButtonCopyScreen = new JButton();
	public JButton JButtonCopy = new JButton();
	public JPanel JPanelLogging = new JPanel();
	public JLabel JLabelLogging = new JLabel();
	public JMenuBar JMenuBar = new JMenuBar();
	public JMenuItem JMenuItemStartStopLogging = new JMenuItem();
	public JMenuItem JMenuItemPauseResumeLogging = new JMenuItem();
	public JMenuItem JMenuItemCopy = new JMenuItem();
	public JMenuItem JMenuItemCopyScreen = new JMenuItem();
	
	// File chooser filter that accepts all files.
	public class AllFilesFilter extends FileFilter
	{
		public boolean accept(File f)
		{
			if (f.isDirectory())
			{
				return true;
			}
			return true;
		}
		
		// The description of this filter
		public String getDescription()		
		{
			return res.getString("JFrameTelnet_All_Files");
		}
	}
	
	// File chooser filter that accepts directories and .log files.
	public class LogFilter extends FileFilter
	{				
		public boolean accept(File f)
		{
			if (f.isDirectory())		// Accept directories so they can be browsed
			{
				return true;
			}
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf('.');				
			// A name with no '.' at all, or with '.' as its first character such as ".log", is
			// rejected.
			if (i <= 0)						// No extension, or nothing before the '.'
			{
				return false;
			}
			// A trailing '.' such as "name." leaves ext null, so the check below rejects it.
			if ((i > 0) && (i < s.length() - 1))
			{
				ext = s.substring(i + 1).toLowerCase();
			}			
			if ("log".equals(ext))	// If file extension is ".log"
			{
				return true;
			}
			else
			{
				return false;				// Otherwise reject it
			}
		}		
		// The description of this filter
		public String getDescription()		
		{
			return ".log";				
		}
	}
	
	void JMenuItemStartStopLogging_actionPerformed(ActionEvent event)
	{
		if (!m_bDLogging)
		{
			try
			{
				m_szLogDirectory = m_tspLogging.getLogFileDirectory();
				if (m_szLogDirectory.length() == 0)			// If no log directory is set
				{
					createDefaultLogDirectory();	// Fall back to the default log directory
				}
				JFileChooser fc = new JFileChooser(m_szLogDirectory);
				fc.setFileHidingEnabled(true);
				fc.addChoosableFileFilter(new AllFilesFilter());
				fc.addChoosableFileFilter(new LogFilter());
				// This proposes a default name made of the directory, the separator, "scvTelnet",
				// the date string and ".log", for example dir/scvTelnet<date>.log.
				fc.setSelectedFile(new File(m_szLogDirectory + System.getProperty("file.separator") + LOG_FILENAME_PREFIX + getDateString() + ".log"));
				// Set so non-listed file types aren't shown in the components file list
				fc.setAcceptAllFileFilterUsed(false);
				// Show log dialog
				int returnVal = fc.showDialog(this, res.getString("JFrameTelnet_Log"));
				if (returnVal != JFileChooser.APPROVE_OPTION)		// If OK wasn't entered from the dialog
				{
					return;
				}
				m_fLog = fc.getSelectedFile();				// Get the name of the file entered		
				// Determine if there is an extension
				String szFileName = m_fLog.getName();
				String szFilePath = m_fLog.getPath();
				int i = szFileName.lastIndexOf('.');		// Find the last occurrence of '.'
				// ".log" is appended only when the name has no '.' at all, so "session.txt" is
				// kept as entered and "session" becomes "session.log".
				if (i < 0)		// Filename does not end with an extension
				{
					m_fLog = new File(szFilePath + ".log");
				}					
				// FileWriter(File) truncates an existing file rather than appending to it.
				m_fw = new FileWriter(m_fLog);
				// Logging is marked active only after the writer opened, so a failure leaves
				// logging off and the menu text unchanged.
				m_bDLogging = true;
			} 
			catch (Exception ex) 
			{
				String szMessage = res.getString("JFrameTelnet_Error_Unable_to1");
				Message.show(this, szMessage);
				Trace.logError("JFrameTelnet", "*** Exception processing in JMenuItemStartStopLogging_actionPerformed.");
				Trace.logError("JFrameTelnet", ex.getMessage());
				return;					
			}
			JMenuItemStartStopLogging.setText(res.getString("JFrameTelnet_Stop"));
			JPanelLogging.setVisible(true);
			JLabelLogging.setVisible(true);
			JMenuItemPauseResumeLogging.setVisible(true);
		} 
		else 
		{
			closeLog(true);
		}
	}

	void JMenuItemPauseResumeLogging_actionPerformed(ActionEvent event) 
	{
		if (m_bPauseLogging) 
		{
			m_bPauseLogging = false;
			JMenuItemPauseResumeLogging.setText(res.getString("JFrameTelnet_Pause"));
			JPanelLogging.setVisible(true);
			JLabelLogging.setText(res.getString("JFrameTelnet_Logging"));
		} 
		else 
		{
			m_bPauseLogging = true;
			JMenuItemPauseResumeLogging.setText(res.getString("JFrameTelnet_Resume"));
			JPanelLogging.setVisible(true);
			JLabelLogging.setText(res.getString("JFrameTelnet_Logging_Paused"));
			try 
			{
				// Pausing flushes the writer so everything logged so far reaches the file.
				m_fw.flush();
			} 
			catch (Exception ex) 
			{
				Trace.logError("JFrameTelnet", "*** Exception processing in JMenuItemPauseResumeLogging_actionPerformed.");
				Trace.logError("JFrameTelnet", ex.getMessage());
			}
		}
	}

	void JMenuItemSessionProperties_actionPerformed(ActionEvent event) 
	{
		doActionSessionProperties();
	}	

	void JButtonSessionProperties_actionPerformed(ActionEvent event) 
	{
		doActionSessionProperties();
	}	
	
	private void doActionSessionProperties() 
	{
		JDialogPropertySheet sheet = null;
		boolean bHelpButton = true;
		
		// The help button is hidden in operating modes 3 and 0.
		if (m_nOperatingMode == 3 ||
			m_nOperatingMode == 0)
		{
			bHelpButton = false;
		}
		
		try
		{
			sheet = new JDialogPropertySheet(this, res.getString("JFrameTelnet_Session_Properties"));
			setGlassControl(sheet);
		}
		catch(Exception e)
		{
			Trace.logError("JFrameTelnet.JMenuItemPreferences_actionPerformed", "failed to create Session Properties Sheet");
			e.printStackTrace();
			return;
		}
		try
		{
			m_PageSessionPropertiesTerminal = new JPropertySheetPageSessionPropertiesTerminal(this, sheet,videoTerminal1, m_szNodeID, m_ito);
			sheet.addPage(m_PageSessionPropertiesTerminal);
		}
		catch(Exception e)
		{
			Trace.logError("JFrameTelnet.JMenuItemPreferences_actionPerformed", "failed to add Session Property Sheet");
			e.printStackTrace();
			return;
		}
		
		try
		{
			JPropertySheetPageSessionPropertiesLoginScripts pageLoginScripts = new JPropertySheetPageSessionPropertiesLoginScripts(this, sheet, videoTerminal1, m_szNodeID, m_ito);
			sheet.addPage(pageLoginScripts);
		}
		catch(Exception e)
		{
			Trace.logError("JFrameTelnet.JMenuItemPreferences_actionPerformed", "failed to add Login Scripts Property Sheet");
			e.printStackTrace();
			return;
		}
		
		try
		{
			JPropertySheetPageSessionPropertiesLogging pageSessionPropertiesLogging = new JPropertySheetPageSessionPropertiesLogging(this, sheet, videoTerminal1, m_szNodeID, m_ito);
			sheet.addPage(pageSessionPropertiesLogging);
		}
		catch(Exception e)
		{
			Trace.logError("JFrameTelnet.JMenuItemPreferences_actionPerformed", "failed to add Logging Session Properties Sheet");
			e.printStackTrace();
			return;
		}		
		// The sheet is shown only if onInit succeeds. Focus goes back to the terminal either way.
		if (sheet.onInit())
		{
			if (!bHelpButton)
			{
				hideHelpButton(sheet);
			}
			sheet.pack();
			sheet.setLocationRelativeTo(this);
			sheet.setVisible(true);
		}			
		else
		{
			Trace.logError("JFrameTelnet", "JPropertySheet initialization failed");
		}
		videoTerminal1.requestFocus();		
	}
	
	// Hides the help button, the fourth component of the sheet's second panel.
	void hideHelpButton(JDialogPropertySheet sheet)
	{
		// This relies on the sheet's layout. The help button must be component 3 of content pane
		// component 1. A different layout throws ArrayIndexOutOfBounds or ClassCastException.
		Container con = sheet.getContentPane();
		Component[] c = con.getComponents();
		if (c[1] instanceof JPanel)
		{
			JPanel jp = (JPanel) c[1];
			Component[] c1 = jp.getComponents();
			JButton jbHelp = (JButton) c1[3];
			jbHelp.setVisible(false);
		}			
	}
	
	void JMenuItemHelpTopics_actionPerformed(ActionEvent event) 
	{
		doActionLaunchHelp();
		videoTerminal1.requestFocus();
	}

	void JButtonHelp_actionPerformed(ActionEvent event) 
	{
		doActionLaunchHelp();
		videoTerminal1.requestFocus();
	}

	private void doActionLaunchHelp() 
	{
		
		ResourceBundle rbHelpRes = null;
		try
		{	
			Trace.logInfo("Help", "Loading Help.properties resource bundle");
			rbHelpRes = ResourceBundle.getBundle("com.valtarex.telnet.Help");
			Trace.logInfo("Help", "Successfully loaded Help.properties");
		
		}
		catch(Exception ex)
		{
			Trace.logError("Help", "FAILED TO LOAD com.valtarex.telnet.Help");
		}
		// The help page key is read from the com.valtarex.telnet.Help bundle.
		LaunchBrowserHelp.showPage(rbHelpRes.getString("JFrameTelnet_IDH_MENU_CONTENTS_AND_INDEX"));
	}
	
	void JMenuItemExit_actionPerformed(ActionEvent event) 
	{
		boolean bPromptOnExit = videoTerminal1.getTelnetOptions().getPromptOnExit();
		if (bPromptOnExit)		// If prompt on exit is enabled
		{
			String szWarningMsg = res.getString("JFrameTelnet_Are_you_sure_you_want_to_exit");
			promptUserToExit(szWarningMsg, false);
		}
		else	// Just exit
		{				
			stopSerialConsoleViewer();
		}
	}
	
	// Shows the exit dialog from a separate thread
	public void promptUserToExit(String szExitMessage, boolean bOk)
	{
		final String szWarningMsg = szExitMessage;
		final boolean fbOk = bOk;
		// The exit dialog is built and shown on a new thread, so the caller returns at once.
		Thread threadExit = new Thread(new Runnable() {
			public void run() {
				JDialogExit je = new JDialogExit(JFrameTelnet.this, szWarningMsg, false, getProductName(), fbOk);
				setGlassControl(je);
				je.setVisible(true);
			}
		});
		threadExit.start();
	}

	public void closeFrame()
	{
		Trace.logInfo("JFrameTelnet.closeFrame", "closeFrame");
		// This logs event type 1 with the device id and the encoded certificate, and only when
		// both m_scv and m_iv are set.
		if (m_scv != null && m_iv != null)
		{
			Trace.logInfo("JFrameTelnet", "CLOSEFRAME() CALLED: DEVICEID=" + m_scv.m_szDeviceId + " EncodedMACert=" + m_scv.m_szEncodedMACert);
			String[] aszEvent = {m_scv.m_szDeviceId, m_scv.m_szEncodedMACert};
			m_scv.m_iv.logEvent(1, aszEvent);
		}
		// Only messages longer than one character are shown, so an empty close message shows
		// nothing.
		if (m_szCloseMessage.length() > 1)
		{
			Message.show(this, m_szCloseMessage);
		} 
		if (m_bFrameClosed) 
		{
			Trace.logInfo("JFrameTelnet.closeFrame", "ALREADY CLOSED!");
			return; // Dont allow the frame to re-run the following thread.
		}
		// The flag is set before the closing thread starts, so a second call returns at the check
		// above and the shutdown sequence runs only once per frame.
		m_bFrameClosed = true;
		Thread threadCloseTelnet = new Thread(new Runnable() {
			public void run() {									
				if (isVisible())
				{
					setVisible(false);
				}
				videoTerminal1.shutdown();
				Trace.logInfo("JFrameTelnet.closeFrame", "Waiting for Telnet Thread...");
				// The telnet thread is stopped while holding LOCK. It is set to null even when
				// stopThreadAndWait throws, so later callers never see a half-stopped thread. The
				// wait is capped by the 8000 argument.
				synchronized (LOCK) {
					Trace.logInfo("JFrameTelnet.closeFrame", "Is there a Telnet Thread?");
					if (m_threadTelnet != null) 
					{
						try {
							
							Trace.logInfo("JFrameTelnet.closeFrame", "Yes, so stop Telnet Thread");
							m_threadTelnet.stopThreadAndWait(8000);
						} catch (Exception ex) {
						}
						m_threadTelnet = null;
					} 
					else 
					{
						Trace.logInfo("JFrameTelnet.closeFrame", "No Telnet Thread");
					}
				}
				if (m_threadConnectionMonitor != null)
				{
					try
					{
						Trace.logInfo("JFrameTelnet.closeFrame", "Waiting for Telnet Connection Monitor Thread to stop...");
						m_threadConnectionMonitor.stopThreadAndWait(8000);
						// This wakes any thread waiting on this frame's monitor once the monitor
						// thread has stopped, as fireWindowClosingEvent also does.
						synchronized (JFrameTelnet.this)
						{
							try 
							{
								JFrameTelnet.this.notifyAll();
							}
							catch(Exception e)
							{}
						}
					}
					catch(Exception e)
					{}
					m_threadConnectionMonitor = null;
				}
				else
				{
					Trace.logInfo("JFrameTelnet.closeFrame", "No Telnet Connection Monitor Thread");
				}
				// Disconnect events are sent only in mode 3, and only after a successful
				// connection. A lost connection is reported as abnormal and any other close as
				// normal.
				if (m_nOperatingMode == 3 && m_bConnectedSuccessfully)
				{
					if (m_bConnectionLost)
					{
						sendDisconnectedAbnormallyEvent();						
					}
					else
					{
						sendDisconnectedNormallyEvent();
					}
				}
				Trace.logInfo("JFrameTelnet.closeFrame", "disposing");
				// The frame is disposed before the log writer is flushed and closed, so the window
				// goes away even if closing the log fails.
				dispose();
				if (m_fw != null) {
					try {
						m_fw.flush();
						m_fw.close();
					} catch (Exception ex) {
						Trace.logError("JFrameTelnet", "*** Exception processing in closeFrame method.");
						Trace.logError("JFrameTelnet", ex.getMessage());
					}
				}
				// The process exits only when it was started from the command line and
				// m_bDsview3_x is false. Otherwise the host keeps running.
				if (m_bStartedFromCommandLine && !m_bDsview3_x) 
				{
					System.exit(0);
				}
			}
		},"Serial Session Closing Thread");
		// The default login timer is turned off on the calling thread before the closing thread
		// starts.
		videoTerminal1.setDefaultLoginTimer(false);
		threadCloseTelnet.start();
	}

	/**
	 * Wakes up threads waiting on this frame, disables it and dispatches a
	 * window closing event to it.
	 */		
	public void fireWindowClosingEvent() {
		Trace.logInfo("JFrameTelnet", "fireWindowClosingEvent() called");
		// The frame is disabled first, so no user input arrives while it closes.
		setEnabled(false);
		synchronized (this) {
			try {
				this.notifyAll();
			} catch (Exception e) {
				Trace.logError("JFrameTelnet", "Exception occurred in fireWindowClosingEvent", e);
			}
		}

		// This is set before the closing event is dispatched, so window listeners handling that
		// event see it as true.
		m_bCloseWindow = true;
		WindowEvent we = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);

		// send the event
		dispatchEvent(we);
		
		// In mode 0, unless m_bDsview3_x is set, the process exits right after the event is
		// dispatched.
		if (m_nOperatingMode == 0 && 
				!m_bDsview3_x)
		{
			System.exit(0);
		}
	}
	
	/**
	 * Stores the message to show when the frame closes and stops the viewer.
	 * @param szCloseMessage	The message for the graceful close.
	 */
	public void fireWindowClosingEvent(String szCloseMessage) 
	{
		Trace.logInfo("JFrameTelnet", "fireWindowClosingEvent(String) called and the message is " + szCloseMessage);
		m_szCloseMessage = szCloseMessage; 
		stopSerialConsoleViewer();
	}

	
	// True if the auto login strings contain both the %U and %W substitutes
	protected boolean foundSubstituteStrings()
	{
		boolean bExists = false;
		boolean bUsernameFound = false;
		boolean bPasswordFound = false;
		if (m_tspLogin != null) 
		{
			String aszCheckForSubstituteStrings[] = m_tspLogin.getAutoLoginSend();
			// The strings are checked only when there are exactly four of them. Any other count
			// returns false. toUpperCase makes "%u" and "%w" match too.
			if (aszCheckForSubstituteStrings.length == 4) 
			{
				for (int nIndex = 0; nIndex < 4; nIndex++) 
				{
					if (aszCheckForSubstituteStrings[nIndex].toUpperCase().indexOf("%U") >= 0) 
					{
						bUsernameFound = true;
					}
					if (aszCheckForSubstituteStrings[nIndex].toUpperCase().indexOf("%W") >= 0) 
					{
						bPasswordFound = true;
					}
				}
			}
		}
		if (bUsernameFound && bPasswordFound) 
		{
			bExists = true;
		}
		return bExists;
	}
	
	void enableCopy(boolean bEnable)
	{		
		try 
		{
			// On the event dispatch thread the controls are updated directly, because
			// invokeAndWait throws when called from that thread. From any other thread the caller
			// blocks until the update is done.
			if(SwingUtilities.isEventDispatchThread()) 
			{
				JButtonCopy.setEnabled(bEnable);
				JMenuItemCopy.setEnabled(bEnable);
			}
			else
			{
				final boolean bEnableFinal = bEnable;
					SwingUtilities.invokeAndWait(new Runnable() 
					{
						public void run() 
						{
							JButtonCopy.setEnabled(bEnableFinal);
							JMenuItemCopy.setEnabled(bEnableFinal);
						}
					});
			}
		} 
		catch (Exception ex) 
		{
			Trace.logError("JFrameTelnet", "Exception occurred in enableCopy method()", ex);
		}
	}
	
	void enableCopyScreen(boolean bEnable)
	{
		try 
		{
			// This follows the same thread rule as enableCopy.
			if(SwingUtilities.isEventDispatchThread()) 
			{
				JButtonCopyScreen.setEnabled(bEnable);
				JMenuItemCopyScreen.setEnabled(bEnable);
			}
			else
			{
				final boolean bEnableFinal = bEnable;
					SwingUtilities.invokeAndWait(new Runnable() 
					{
						public void run() 
						{
							JButtonCopyScreen.setEnabled(bEnableFinal);
							JMenuItemCopyScreen.setEnabled(bEnableFinal);
						}
					});
			}
		} 
		catch (Exception ex) 
		{
			Trace.logError("JFrameTelnet", "Exception occurred in enableCopyScreen method()", ex);
		}
	}
	
	public void enableAll(boolean bEnable)
	{
		try
		{
			// Every top-level menu and every toolbar component is enabled or disabled. Menu items
			// inside a menu follow their menu.
			if(SwingUtilities.isEventDispatchThread()) 
			{
				int nMenuCount = JMenuBar.getMenuCount();
				for(int nMenuIndex = 0; nMenuIndex < nMenuCount; nMenuIndex++)
				{
					JMenu menu = JMenuBar.getMenu(nMenuIndex);
					menu.setEnabled(bEnable);
				}
				Component[] components = JToolBar.getComponents();
				for(int nComponentItem = 0; nComponentItem < components.length; nComponentItem++)
				{
					components[nComponentItem].setEnabled(bEnable);
				}
			}
			else
			{
				final boolean bEnableFinal = bEnable;
				SwingUtilities.invokeAndWait(new Runnable() 
				{
					public void run() 
					{
						int nMenuCount = JMenuBar.getMenuCount();
						for(int nMenuIndex = 0; nMenuIndex < nMenuCount; nMenuIndex++)
						{
							JMenu menu = JMenuBar.getMenu(nMenuIndex);
							menu.setEnabled(bEnableFinal);
						}
						Component[] components = JToolBar.getComponents();
						for(int nComponentItem = 0; nComponentItem < components.length; nComponentItem++)
						{
							components[nComponentItem].setEnabled(bEnableFinal);
						}
					}
				});
			}
		}
		catch (Exception ex)
		{
			Trace.logError("JFrameTelnet.enableAll()", "An exception occurred on invokeAndWait() call " + ex.getMessage());
		}
	}	
}
