package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.ResourceManager;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;

public class JFrameTelnet
	extends JFrame
	implements InterfaceWindowManager, ComponentListener
{
	/** Resource manager for this class */
	static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

	JFrame m_jfParent = null;
	private ThreadTelnet m_threadTelnet = null;
	/** Terminal display component */
	public VideoTerminal videoTerminal1 = null;
	private ThreadConnectionMonitor m_threadConnectionMonitor = null;
	static final Object LOCK = new Object();
	/** Flag set true when the frame is about to close.  Generally speaking, this flag
	represents the desire to abort things and get the wheels turning toward terminating
	this application and releasing resources.  Since there are multiple threads operating
	and various classes referencing this flag, it is a public member. */
	public boolean m_bFrameClosed = false;
	/** Boolean which is set to true in the case of a connection failure */
	private boolean m_bConnectionFailure = false;
	/** Boolean which is set to true when a connection is established */
	private boolean m_bConnectedSuccessfully = false;
	/** Flag used to indicate that the user has cancelled this application prior to
	completion of a connection attempt */
	protected boolean m_bUserCancel = false;
	/** host name or IP address to be connected to */
	static String m_szAddress = "";
	private String m_szDSSSLModeUsername = "";
	private int m_nDSSSLModeNodePhysicalPort = -1;
	/** Telnet Options class, accessible by all classes associated with this frame */
	InterfaceTelnetOptions m_ito = null;
	/** Interface to the viewer, used to log events */
	public InterfaceViewer3 m_iv = null;
	/** Operating mode; 3 is the DSSSL mode */
	static int m_nOperatingMode = -1;
	/** AbstractTableModelMacroGroups instance */
	public AbstractTableModelMacroGroups m_atmmMacroGroupDataStore = null;
	/**  AbstractTableModelMacroDatastore data */
	AbstractTableModelMacroDatastore m_atmmd = null;
	/** ID of the selected device */
	public static String m_szDeviceId;
	/** Terminal Access character that puts a user onto the CLI */
	public static String m_szCliAccessCharacter;
	/** Return value of this frame */
	int m_nReturnValue = 0;
	/** Macros dialog box */
	JDialogMacros m_jdMacros;
	/** Macro Group dialog box */
	JDialogMacroGroups m_jdMacroGroups;
	/** If true, the DSview_3.x in use */
	boolean m_bDsview3_x = false;
	/** Encoded ADSAP Client Certificate, logged once the connection is established */
	String m_szEncodedMACert = "An error occurred prior to processing ADSAP Certificate.";


	public JLabel JLabelStatus = new JLabel();
	public JMenu JMenuMacros = new JMenu();

		/**
		 * Resolves and connects on a new thread so the Swing event thread is never blocked by DNS
		 * or TCP. UI changes are posted back with invokeLater.
		 */
		private void startTelnetThread(final String szAddress, final int nPort)
	{
		final String szAddressStart = szAddress;
		final int nPortStart = nPort;
		Thread threadStartTelnet = new Thread(new Runnable()
		{
			public void run()
			{
				// The UI is disabled before the connection is attempted. It is re-enabled only on
				// success; on failure the frame is closed.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						Trace.logInfo("JFrameTelnet.startTelnetThread", "Disable User Interface");
						JFrameTelnet.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						JFrameTelnet.this.JLabelStatus.setText(res.getString("JFrameTelnet_Connecting_"));
						JFrameTelnet.this.enableAll(false);
						JFrameTelnet.this.enableCopy(false);
						JFrameTelnet.this.videoTerminal1.setEnabled(false);
					}
				});

				// LOCK is static, so connection attempts from every frame in this JVM run one at a
				// time. The lock is released before the status update and monitor start below.
				synchronized(LOCK)
				{
					Socket socket = null;
					try
					{
						// Auto-login is started before the socket exists, and only when the user
						// has not already cancelled.
						if (!m_bUserCancel)
							videoTerminal1.startAutoLogin();
						Trace.logInfo("JFrameTelnet.startTelnetThread", "Creating Telnet thread...");
						InetAddress iaHostStart  = InetAddress.getByName(szAddressStart);
						socket = new Socket(iaHostStart, nPortStart);
						m_bConnectedSuccessfully = true;
						// With a 1000 ms read timeout, a blocked read on this socket wakes every
						// second instead of blocking forever.
						socket.setSoTimeout(1000);
						Trace.logInfo("JFrameTelnet.startTelnetThread", "got a regular Socket, starting Telnet thread...");
						m_threadTelnet = new ThreadTelnet(socket, videoTerminal1);
						m_threadTelnet.start();
					}
					catch(IOException ex)
					{
						Trace.logInfo("JFrameTelnet.startTelnetThread", "Error creating Telnet thread");
						// If the frame is already closing, the error dialog is suppressed. The
						// thread still returns without starting the monitor or notifying waiters.
						if (!m_bFrameClosed)
						{
							Trace.logInfo("JFrameTelnet.startTelnetThread", "Display Unable to Connect Error");
							showStatusDialog(false);
							Object[] oaArgs = new Object[]
							{
								getTaskName()
							};
							String szMsg = MessageFormat.format(res.getString("JFrameTelnet_Unable_to_connect_to"), oaArgs);
							Message.show(JFrameTelnet.this, szMsg);
							m_jfParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							m_nReturnValue = 0;
							m_bConnectionFailure = true;
							fireWindowClosingEvent();
						}
						// Returning here skips notifyAll below, so anything waiting on this frame
						// is woken only by a successful connect.
						return;
					}
				}  // release the LOCK
				Trace.logInfo("JFrameTelnet.startTelnetThread", "Telnet thread created");

				// The stored certificate text is logged together with the device ID, only for the
				// DSView 3.x case.
				if (m_bDsview3_x)
				{
					String[] aszEvent =
					{
						m_szDeviceId,m_szEncodedMACert
					};
					m_iv.logEvent(0, aszEvent);
				}

				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						Trace.logInfo("JFrameTelnet.startTelnetThread", "Re-enable User Interface");
						JFrameTelnet.this.JLabelStatus.setText(res.getString("JFrameTelnet_Connected"));
						enableAll(true);
						enableCopy(false);
						checkClipboard();
						videoTerminal1.setEnabled(true);
						videoTerminal1.requestFocus();
						videoTerminal1.m_threadRepaintTimer.m_bRepaint = true;
						JFrameTelnet.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				});

				m_threadConnectionMonitor = new ThreadConnectionMonitor();
				m_threadConnectionMonitor.start();

				// Wakes any thread waiting on this frame's monitor once the telnet and monitor
				// threads are running.
				synchronized(JFrameTelnet.this)
				{
					try
					{
						JFrameTelnet.this.notifyAll();
					}
					catch(Exception ex){}
				}
			}
		});
		threadStartTelnet.start();
	}
		/**
		 * Opens the connection through SecureCpsConnection on a background thread. It mirrors
		 * startTelnetThread, but auto-login starts after the telnet thread, and the audit event is
		 * sent first in mode 3.
		 */
		private void startSecureCpsConnection(final SecureCpsConnection scc)
	{
		final SecureCpsConnection sccFinal = scc;
		Thread threadStartSecureCpsConnection = new Thread(new Runnable()
		{
			public void run()
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						Trace.logInfo("JFrameTelnet.startSecureCpsConnection", "Disable User Interface");
						JFrameTelnet.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						JFrameTelnet.this.JLabelStatus.setText(res.getString("JFrameTelnet_Establishing_SSL"));
						enableAll(false);
						JFrameTelnet.this.videoTerminal1.setEnabled(false);
					}
				});
				synchronized(LOCK)
				{
					SSLSocket ssls = null;
					try
					{
						Trace.logInfo("JFrameTelnet.startSecureCpsConnection", "About to call SecureCpsConnection.connect()");
						ssls = sccFinal.connect();
						m_bConnectedSuccessfully = true;
						// The connected audit event is sent only after connect() returns, so a
						// failed SSL setup never logs a connection.
						if (m_nOperatingMode == 3)
							sendConnectedSuccessfullyEvent();
						Trace.logInfo("JFrameTelnet.startSecureCpsConnection", "got an SSLSocket, starting Telnet thread...");
						m_threadTelnet = new ThreadTelnet(ssls, videoTerminal1);
						m_threadTelnet.start();
						videoTerminal1.startAutoLogin();
					}
					catch(ExceptionRequestFailed ex)
					{
						Trace.logError("JFrameTelnet.startSecureCpsConnection", "caught ExceptionRequestFailed " + ex.getMessage());
						// On failure no message is shown here. The frame is closed unless it is
						// already closing.
						if (!m_bFrameClosed)
							fireWindowClosingEvent();
						return;
					}
				} // release the LOCK

				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						JFrameTelnet.this.JLabelStatus.setText(res.getString("JFrameTelnet_Connected_over_SSL"));
						enableAll(true);
						enableCopy(false);
						checkClipboard();
						videoTerminal1.setEnabled(true);
						videoTerminal1.requestFocus();
						JFrameTelnet.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				});
				m_threadConnectionMonitor = new ThreadConnectionMonitor();
				m_threadConnectionMonitor.start();
			}
		});
		threadStartSecureCpsConnection.start();
	}
	
		/**
		 * Sends audit event type "1", and only in operating mode 3 with a nonzero physical port.
		 * Any failure is logged and swallowed, so auditing never stops the connection.
		 */
		private void sendConnectedSuccessfullyEvent()
	{
		if (m_nOperatingMode != 3)
		{
			Trace.logInfo("JFrameTelnet.sendConnectedSuccessfullyEvent()", "Operating mode is not DSSSL, the event will not be sent");
			return;
		}
		if (m_nDSSSLModeNodePhysicalPort == 0)
		{
			Trace.logInfo("JFrameTelnet.sendConnectedSuccessfullyEvent()", "The port number is 0, the event will not be sent");
			return;
		}

		String szThisHostAddress = null;
		try
		{
			szThisHostAddress = getAnAddressForThisHost();
		}
		catch (ExceptionNoValue ex)
		{
			szThisHostAddress = res.getString("JFrameTelnet_Unknown_Host");
		}

		try
		{
			String szEventType = "1";
			String szDevicePort = m_szAddress + " P" + m_nDSSSLModeNodePhysicalPort;
			Object [] aoString =
			{
				this.m_szDSSSLModeUsername,
				szDevicePort,
				szThisHostAddress
			};
			String szDescription = MessageFormat.format(res.getString("JFrameTelnet_connected_to"), aoString);
			Trace.logInfo("JFrameTelnet.sendConnectedSuccessfullyEvent()", "about to call TelnetOptionsDS.auditLogRequest()");

			m_ito.auditLogRequest(szEventType, m_szDSSSLModeUsername, szDevicePort, szDescription);
		}
		catch (Exception ex)
		{
			Trace.logError("JFrameTelnet.sendConnectedSuccessfullyEvent()", "failed to log connected event REASON=" + ex.getMessage());
		}
	}
	
		/**
		 * Sends audit event type "2". The same mode and port rules apply as for the connected
		 * event, and failures are only logged.
		 */
		private void sendDisconnectedNormallyEvent()
	{
		if (m_nOperatingMode != 3)
		{
			Trace.logInfo("JFrameTelnet.sendDisconnectedNormallyEvent()", "Operating mode is not DSSSL, the event will not be sent");
			return;
		}
		if (m_nDSSSLModeNodePhysicalPort == 0)
		{
			Trace.logInfo("JFrameTelnet.sendDisconnectedNormallyEvent()", "The port number is 0, the event will not be sent");
			return;
		}

		try
		{
			String szEventType = "2";
			String szDevicePort = m_szAddress + " P" + m_nDSSSLModeNodePhysicalPort;
			String szDescription = m_szDSSSLModeUsername + " disconnected from " + szDevicePort;
			Trace.logInfo("JFrameTelnet.sendDisconnectedNormallyEvent()", "about to call TelnetOptionsDS.auditLogRequest()");

			m_ito.auditLogRequest(szEventType, m_szDSSSLModeUsername, szDevicePort, szDescription);
		}
		catch (Exception ex)
		{
			Trace.logError("JFrameTelnet.sendDisconnectedNormallyEvent()", "failed to log disconnected normally event REASON=" + ex.getMessage());
		}
	}
	
		/**
		 * Sends audit event type "3". The same mode and port rules apply, and failures are only
		 * logged.
		 */
		private void sendDisconnectedAbnormallyEvent()
	{
		if (m_nOperatingMode != 3)
		{
			Trace.logInfo("JFrameTelnet.sendDisconnectedAbnormallyEvent()", "Operating mode is not DSSSL, the event will not be sent");
			return;
		}
		if (m_nDSSSLModeNodePhysicalPort == 0)
		{
			Trace.logInfo("JFrameTelnet.sendDisconnectedAbnormallyEvent()", "The port number is 0, the event will not be sent");
			return;
		}

		try
		{
			String szEventType = "3";
			String szDevicePort = m_szAddress + " P" + m_nDSSSLModeNodePhysicalPort;
			Object [] aoString =
			{
				this.m_szDSSSLModeUsername,
				szDevicePort
			};
			String szDescription = MessageFormat.format(res.getString("JFrameTelnet_The_connection1"), aoString);
			Trace.logInfo("JFrameTelnet.sendDisconnectedAbnormallyEvent()", "about to call TelnetOptionsDS.auditLogRequest()");

			m_ito.auditLogRequest(szEventType, m_szDSSSLModeUsername, szDevicePort, szDescription);
		}
		catch (Exception ex)
		{
			Trace.logError("JFrameTelnet.sendDisconnectedAbnormallyEvent()", "failed to log disconnected abnormally event REASON=" + ex.getMessage());
		}
	}
	
		private String getAnAddressForThisHost()
		throws ExceptionNoValue
	{
		int nIndexAddresses;
		String szThisHostAddress = null;
		try
		{
			String szHostName = null;
			szHostName = InetAddress.getLocalHost().getHostName();
			InetAddress [] aiaThisHost = InetAddress.getAllByName(szHostName);

			for (nIndexAddresses = 0; nIndexAddresses < aiaThisHost.length; nIndexAddresses++)
			{
				// The byte checks assume a 4-byte IPv4 address.
				byte [] byAddr = aiaThisHost[nIndexAddresses].getAddress();
				// do not use "0.0.0.0" or "127.x.x.x"
				if ((byAddr[0] == 0 && byAddr[1] == 0 && byAddr[2] == 0 && byAddr[3] == 0)  ||
					(byAddr[0] == 127))
					continue;
				szThisHostAddress = aiaThisHost[nIndexAddresses].getHostAddress();
				break;
			}
		}
		catch (Exception ex) {}
		if (szThisHostAddress != null)
		{
			return szThisHostAddress;
		}
		else
			throw new ExceptionNoValue("unable to find an address for this host");
	}

	void JMenuItemMacros_actionPerformed(ActionEvent event)
	{
		try
		{
			m_jdMacros = new JDialogMacros(
				JFrameTelnet.this,
				res.getString("JFrameTelnet_Configure_Macros"),
				false);
		}
		catch(ExceptionConstructorFailed ex)
		{
			return;
		}

		// The macro datastore is created lazily, once, and reused on later openings.
		if (m_atmmd == null)
			m_atmmd = new AbstractTableModelMacroDatastore(JFrameTelnet.this);
		setGlassControl(m_jdMacros);
		m_jdMacros.loadMacroTable(m_atmmd);
		m_jdMacros.pack();
		m_jdMacros.setVisible(true);
	}
		void JMenuItemGroups_actionPerformed(ActionEvent event)
	{
		try
		{
			m_jdMacroGroups = new JDialogMacroGroups(
				this,
				res.getString("JFrameTelnet_Configure_Macro_Groups"),
				false,
				getSize());
		}
		catch(ExceptionConstructorFailed ex)
		{
			ex.printStackTrace();
			return;
		}

		setGlassControl(m_jdMacroGroups);
		m_jdMacroGroups.loadMacroGroupsTable(m_atmmMacroGroupDataStore);
		m_jdMacroGroups.pack();
		m_jdMacroGroups.setVisible(true, getSize());
	}
		void createMacroMenuItem(String szMacroName)
	{
		JMenuItem jmiMacroName = new JMenuItem(szMacroName);
		jmiMacroName.setActionCommand(szMacroName);
		jmiMacroName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The action command holds the macro name, so the lookup is by name.
				Macro m = m_atmmd.getMacro(ae.getActionCommand());
				String szParsedKeystrokes;
				try
				{
					szParsedKeystrokes = parseKeystrokes(m.m_szKeystrokes);
					if (m.m_szKeystrokes == null)
						return;
					videoTerminal1.m_abyMacroString = szParsedKeystrokes.getBytes();
					videoTerminal1.m_bMacro = true;
				}
				catch(Exception e)
				{
					Trace.logError("JFrameTelnet", "*** Exception processing in createMacroMenuItem method.", e);
				}
			}
		});
		JMenuMacros.add(jmiMacroName);
	}
		void processMacroDatastore()
	{
		// The menu stays as initMacroMenu left it when either store is missing or empty, or when
		// no group is active.
		if (m_atmmd == null || m_atmmMacroGroupDataStore == null)
			return;

		if (m_atmmd.getRowCount() <= 0  ||  m_atmmMacroGroupDataStore.getRowCount() <= 0)
			return;

		String szActiveMacroGroup = m_atmmMacroGroupDataStore.getActiveMacroGroup();
		if (szActiveMacroGroup == null)
			return;
		if (szActiveMacroGroup.length() == 0)
			return;

		Vector vMacros = new Vector();
		MacroGroup mg = m_atmmMacroGroupDataStore.getMacroGroup(szActiveMacroGroup);
		if (mg.m_szaMacros == null)
			return;

		// Names in the group that are not in the datastore are skipped silently. Only macros
		// flagged for the menu are added, in group order.
		for (int n = 0; n < mg.m_szaMacros.length; n++)
		{
			String szMacroName = mg.m_szaMacros[n];
			if (m_atmmd.doesNameExist(szMacroName))
			{
				Macro m = m_atmmd.getMacro(szMacroName);
				if (m.m_bIncludeInMenu)
					vMacros.addElement(szMacroName);
			}
		}

		for (int i = 0; i < vMacros.size(); i++)
			createMacroMenuItem((String)vMacros.elementAt(i));
	}
		void JMenuMacros_menuSelected(MenuEvent event)
	{
		try
		{
			// The menu is rebuilt each time it opens, so changes made in the dialogs show up
			// without a restart.
			initMacroMenu();
			processMacroDatastore();
		}
		catch(Exception e)
		{
			Trace.logError("JFrameTelnet", "*** Exception processing in JMenuMacros_menuSelected method.");
			Trace.logError("JFrameTelnet", e.getMessage());
		}
	}
		void initMacroMenu()
	{
		try
		{
			Component[] caMenuItems = JMenuMacros.getMenuComponents();
			int nIndex;
			for (nIndex = 0; nIndex < caMenuItems.length; nIndex++)
			{
				if (caMenuItems[nIndex] instanceof JMenuItem)
				{
					JMenuItem jmiItem = (JMenuItem)caMenuItems[nIndex];
					String szName = jmiItem.getText();
					// Every item except the one whose text matches the localized "Configure" label
					// is removed. The match is by text, so renaming that resource changes which
					// items survive.
					if (szName.compareTo(res.getString("JFrameTelnet_Configure")) != 0)
					JMenuMacros.remove(jmiItem);
				}
			}
		}
		catch(Exception e)
		{
			Trace.logError("JFrameTelnet", "*** Exception processing in initMacroMenu method.");
			Trace.logError("JFrameTelnet", e.getMessage());
		}
	}
	
		/**
		 * Expands the macro escape syntax into the bytes sent to the terminal. "/AVn", "/AVt",
		 * "/AVb", "/AVf" and "/AVr" become newline, tab, backspace, form feed and carriage return.
		 * "/AVd" adds nothing but makes the calling thread sleep 500 ms. "/AV0" followed by a hex
		 * code becomes one character. "<Break>" becomes the two chars 255 and 243, and "<CLI>"
		 * becomes the CLI access character. A char 0 becomes a comma. Any other character is
		 * copied as is. Each lookahead calls charAt directly, so input that ends partway through a
		 * sequence (for example a trailing "/") throws StringIndexOutOfBoundsException to the
		 * caller. An unfinished or unrecognised sequence after the lead character is dropped
		 * rather than copied.
		 */
		String parseKeystrokes(String szKeystrokes)
		throws Exception
	{
		StringBuffer sbBuffer = new StringBuffer(szKeystrokes);
		StringBuffer sbResultBuffer = new StringBuffer();
		int	nBufSize = sbBuffer.length();
		char cChar;
		int nIndex = 0;

		while (nIndex < nBufSize)
		{
			cChar = sbBuffer.charAt(nIndex);
			if (cChar == '/')
			{
			    nIndex++;
			    cChar = sbBuffer.charAt(nIndex);

			    if (cChar == 'A')
			    {
					nIndex++;
					cChar = sbBuffer.charAt(nIndex);
					if (cChar == 'V')
					{
						nIndex++;
						cChar = sbBuffer.charAt(nIndex);
						if (cChar == 'n')
							sbResultBuffer.append('\n');
						else if (cChar == 't')
							sbResultBuffer.append('\t');
						else if (cChar == 'b')
							sbResultBuffer.append('\b');
						else if (cChar == 'f')
							sbResultBuffer.append('\f');
						else if (cChar == 'r')
							sbResultBuffer.append('\r');
						else if (cChar == 'd')
							Thread.sleep(500);
						else if (cChar == '0')
						{
							// The hex code starts at the '0'. A result of 65535 (char -1) means
							// the code could not be converted, and the whole parse then returns
							// null.
							char cConvertedHexChar = convertHexCode(sbBuffer, nIndex);
							if (cConvertedHexChar == 65535)
								return null;
							sbResultBuffer.append(cConvertedHexChar);
							// skip the hex code
							nIndex += 4;
							continue;
						}
					}
			    }
            }

            else if (cChar == (char)0)
			{
				sbResultBuffer.append(',');
			}

            else if (cChar == '<')
			{
				nIndex++;
				cChar = sbBuffer.charAt(nIndex);
				if (cChar == 'B')
				{
					nIndex++;
					cChar = sbBuffer.charAt(nIndex);
					if (cChar == 'r')
					{
						nIndex++;
						cChar = sbBuffer.charAt(nIndex);
						if (cChar == 'e')
						{
							nIndex++;
							cChar = sbBuffer.charAt(nIndex);
							if (cChar == 'a')
							{
								nIndex++;
								cChar = sbBuffer.charAt(nIndex);
								if (cChar == 'k')
								{
									nIndex++;
									cChar = sbBuffer.charAt(nIndex);
									if (cChar == '>')
									{
										// The two chars are appended separately. The caller
										// converts the result with getBytes() using the default
										// charset, so the bytes actually sent depend on that
										// charset.
										sbResultBuffer.append((char)255);
										sbResultBuffer.append((char)243);
									}
								}
							}
						}
					}
				}
				else if (cChar == 'C')
				{
					nIndex++;
					cChar = sbBuffer.charAt(nIndex);
					if (cChar == 'L')
					{
						nIndex++;
						cChar = sbBuffer.charAt(nIndex);
						if (cChar == 'I')
						{
							nIndex++;
							cChar = sbBuffer.charAt(nIndex);
							if (cChar == '>')
							{
								char cCli = convertCCharToUnicode(m_szCliAccessCharacter);
								sbResultBuffer.append(cCli);
							}
						}
					}
				}
			}

			else
			{
				sbResultBuffer.append(sbBuffer.charAt(nIndex));
			}
			// This shared increment moves past the last character examined in every branch except
			// the hex branch.
			nIndex++;
		}
		return sbResultBuffer.toString();
	}
	
}
