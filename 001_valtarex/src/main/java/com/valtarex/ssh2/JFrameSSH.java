/*
 * Provides an SSH2 terminal window on top of the telnet terminal frame. Each constructor stores
 * the connection details, sets up the interface viewer that receives event logs and window
 * registration, and creates an SSH2Client. startSSH2Shell or startSSH2ShellForDSView then prepares
 * the video terminal, obtains a session channel and opens a shell on it. A background start thread
 * then runs a ThreadSSH on that channel and a ThreadConnectionMonitor that watches it.
 * stopSSH2Shell reverses this: it closes the connection and the frame, then stops both workers on
 * another thread. The static LOCK guards m_threadSSH, which the start thread, the monitor and the
 * stop thread all touch.
 */
package com.valtarex.ssh2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.Credentials;
import com.valtarex.lib.util.OS;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.telnet.JFrameTelnet;
import com.valtarex.telnet.TelnetOptionsSA;
import com.mindbright.security.x509.X509Certificate;
import com.mindbright.ssh2.SSH2SessionChannel;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JFrameSSH extends JFrameTelnet
{
	@SuppressWarnings("UnusedDeclaration")
	public static final String CNAME = "JFrameSSH";
	
	// Localizable resources
	static ResourceManager res = ResourceManager.getManager("com.valtarex.ssh2.Res");
	
	/**
	 * Context tag for most Trace calls in this class; the shutdown thread and a few error paths
	 * pass their own tags instead.
	 */
	final String TRACE_CONTEXT = "JFrameSSH";
	
	/**
	 * Host that the SSH2Client and StartSSH2 connect to; every constructor sets it.
	 */
	String m_szCpsAddress;
	/**
	 * The second and third constructors overwrite this default. The first keeps 22 for the
	 * SSH2Client and stores its port argument in m_nSSH2Port instead.
	 */
	int m_nPort = 22;
	/**
	 * Only the second constructor sets this; the first passes it to SSH2Client while it is still
	 * null.
	 */
	Frame m_fParent;
	/**
	 * Elapsed-time status dialog. The first constructor creates its own, the others receive one,
	 * and stopSSH2Shell hides and disposes it while it is visible.
	 */
	JDialogElapsedTime m_jdetStatus;
	SSH2Client m_ssh2;
	/**
	 * Channel the shell runs on, filled by either start method and handed to ThreadSSH by the
	 * start thread.
	 */
	SSH2SessionChannel m_ssh2SessionChannel;
	
	/**
	 * Returned by both start methods on any failure path; callers test for a negative result, as
	 * main does.
	 */
	protected static final int FAILED = -1;

	// milliseconds to wait for the SSH Thread & the Connection Monitor Thread to exit - 8 seconds
	private static final int SHUTDOWN_WAIT_TIMEOUT = 8000;

	// Lock objects used to synchronize access to important data
	static final Object LOCK = new Object();

	/**
	 * Created under LOCK by the start thread; cleared under LOCK by the monitor on connection loss
	 * or by the stop thread.
	 */
	private ThreadSSH m_threadSSH = null;

	/**
	 * Created at the end of the start thread and stopped and cleared by the stop thread, both
	 * outside LOCK.
	 */
	private ThreadConnectionMonitor m_threadConnectionMonitor = null;

	/**
	 * Receives logEvent and registerWindow calls. The first and third constructors take it as an
	 * argument; the second loads it by class name.
	 */
	InterfaceViewer3 m_iv = null;

	String m_szIntfViewer;
	/**
	 * Set once registration succeeds, so registerWithWindowManager does nothing on later calls.
	 */
	boolean m_bRegisteredWindow = false;

	JFrame m_jfParent; 
	/**
	 * Port that startSSH2ShellForDSView gives StartSSH2; only the first constructor sets it,
	 * otherwise it stays 0.
	 */
	int m_nSSH2Port;
	X509Certificate m_x509UserCert;
	PrivateKey m_privateKey;
	String m_szBubbleBabble;
	//Event Logging
	String m_szEncodedMACert = "An error occurred prior to processing ADSAP Certificate.";


	// Constants
	public static final int SESSION_STARTED = 0; 
	/**
	 * Event codes for m_iv.logEvent, continuing from SESSION_STARTED = 0. SESSION_FAILED is the
	 * code this class logs, with the payload [device id, encoded certificate].
	 */
	public static final int SESSION_STOPPED_BY_USER = 1;
	public static final int SESSION_TERMINATED_BY_MA = 2;
	public static final int SESSION_PREEMPTED = 3;
	public static final int SESSION_FAILED = 4;
	public static final int SESSION_SHARED = 5;
	public static final int SESSION_SHARE_REFUSED = 6;
	public static final int SESSION_SHARE_TIMEOUT = 7;

	/**
	 * Macro notification codes start at 32 and group codes at 48, so they stay apart from the
	 * session codes 0 to 7.
	 */
	public static final int GLOBAL_MACRO_ADDED = 32;
	public static final int GLOBAL_MACRO_MODIFIED = 33;
	public static final int GLOBAL_MACRO_DELETED = 34;
	
	public static final int GLOBAL_MACRO_GROUP_ADDED = 48;
	public static final int GLOBAL_MACRO_GROUP_MODIFIED = 49;
	public static final int GLOBAL_MACRO_GROUP_DELETED = 50;


	//Proxy Support
	boolean m_bProxied = false;
	/**
	 * Static, so it is shared by all frames; each call to the first constructor overwrites it for
	 * every instance.
	 */
	public static boolean m_bTight = false;
	long m_lProxySessionId = 0;
	String m_szConnectedUserName = "";

	/**
	 * Built by startSSH2ShellForDSView; stopSSH2Shell closes it only when m_ssh2 holds no
	 * StartSSH2 of its own.
	 */
	StartSSH2 m_startSSH2;
	SSH2SessionChannel m_SSH2Session;

	SerialConsoleViewer m_scv;

	/**
	 * Failure paths of startSSH2ShellForDSView set this message. It must stay non-null, because
	 * stopSSH2Shell calls length() on it, shows it and then resets it.
	 */
	String m_szErrorMsg = "";

	String m_szDeviceId = "";
	/**
	 * Defaults to "" rather than null, so startSSH2ShellForDSView uses it as the title unless the
	 * first constructor stored a null title.
	 */
	String m_szTitle = "";

	/**
	 * Certificate-based constructor. The super call and the window listener run before the checks,
	 * so a missing address, certificate or key throws ExceptionConstructorFailed after the frame
	 * already exists. On success it creates its own status dialog and an SSH2Client on m_nPort,
	 * which is still 22.
	 */
	public JFrameSSH (SerialConsoleViewer scv, String szSSH2ServerAddress, int nSSH2Port, String szTitle,
					  String szDeviceId, X509Certificate x509UserCert, PrivateKey privateKey, String szEncodedMACert,
					  InterfaceViewer3 intfViewer, String szBubbleBabble, boolean bProxied, boolean bTight, boolean bPower,
					  long lProxySessionId)
		throws ExceptionConstructorFailed
		{

		super(scv, szSSH2ServerAddress, nSSH2Port, szTitle, szDeviceId, bPower, intfViewer);
		// The private key is logged only as present or null, never by value.
		Trace.logInfo(TRACE_CONTEXT, "CPS ADDRESS=" + szSSH2ServerAddress + ", Port=" + nSSH2Port + ", Title=" + szTitle +
					  ", DeviceID=" + szDeviceId + ", X509Cert=" + x509UserCert + ", PrivateKey=" + (privateKey != null ? "present" : "null") + ", EncodedMACert=" + szEncodedMACert +
					  ", IFACEViewer=" + intfViewer + ", BubbleBabble=" + szBubbleBabble + ", Proxie=" + bProxied + ", Tight=" + bTight +
					  ", Power=" + bPower + ", ProxySessionID=" + lProxySessionId);
		m_scv = scv;
		m_szCpsAddress = szSSH2ServerAddress;
		m_nSSH2Port = nSSH2Port;
		m_szDeviceId = szDeviceId;
		m_x509UserCert = x509UserCert;
		m_szEncodedMACert = szEncodedMACert;
		m_iv = intfViewer;
		m_privateKey = privateKey;
		m_szBubbleBabble = szBubbleBabble;
		m_bProxied = bProxied;
		m_bTight = bTight;
		m_lProxySessionId = lProxySessionId;
		m_szTitle = szTitle;

		// Closing stops the shell only when the inherited m_bCloseWindow flag is set. Opening and
		// activation move focus to the terminal so keystrokes reach the session. The other two
		// constructors register the same listener.
		super.addWindowListener(new WindowAdapter()
			{
			public void windowClosing(WindowEvent e)
				{
				Object source = e.getSource();
				if (source == JFrameSSH.this && (m_bCloseWindow))
					{
					stopSSH2Shell();
					}
				}

			public void windowOpened(WindowEvent e)
				{
				Object source = e.getSource();
				if (source == JFrameSSH.this)
					{
					videoTerminal1.requestFocusInWindow();
					}
				}

			public void windowActivated(WindowEvent e)
				{
				Object source = e.getSource();
				if (source == JFrameSSH.this)
					{
					videoTerminal1.requestFocusInWindow();
					}
				}

			});

		Trace.logInfo(TRACE_CONTEXT, "constructor() starting - connecting to " + m_szCpsAddress + " on port " + m_nSSH2Port);

		// These checks follow the listener registration, so a rejected frame still carries the
		// listener.
		if (m_szCpsAddress == null)
			{
			throw new ExceptionConstructorFailed("IP address missing");
			}
		if (m_x509UserCert == null)
			throw new ExceptionConstructorFailed("User Certificate Missing");

		if (m_privateKey == null)
			throw new ExceptionConstructorFailed("Missing Private Key");

		// The dialog is created with a null owner because this constructor receives no status
		// dialog.
		m_jdetStatus = new JDialogElapsedTime(null, "Launch SSH2 Client", "Launching...");
		m_ssh2 = new SSH2Client(m_fParent, this, m_szCpsAddress, m_nPort, m_jdetStatus);

		Trace.logInfo(TRACE_CONTEXT, "constructor() ending");
		}


	/**
	 * Constructor that loads the interface viewer from a class name and passes null to the
	 * superclass in place of the default login script key.
	 */
	public JFrameSSH( Frame fParent, String szCpsAddress, int nPort, String szServerName, String szDeviceId,
					  String szUnitType, String szInterfaceViewer, String szDefaultLoginScriptKey,
					  String szCliAccessCharacter, boolean bViewWindow, boolean bTelnet,
					  JDialogElapsedTime jdetStatus)
		throws ExceptionConstructorFailed
		{
		super(fParent, szCpsAddress, nPort, szServerName, szDeviceId, szUnitType, szInterfaceViewer,
			  null, szCliAccessCharacter, bViewWindow, bTelnet,  jdetStatus);
		Trace.logInfo(TRACE_CONTEXT, "JFrameSSH Constructor called");

		m_fParent = fParent;
		m_szCpsAddress = szCpsAddress;
		m_nPort = nPort;
		m_jdetStatus = jdetStatus;
		m_szIntfViewer = szInterfaceViewer;


		super.addWindowListener(new WindowAdapter()
			{
			public void windowClosing(WindowEvent e)
				{
				Object source = e.getSource();
				if (source == JFrameSSH.this && (m_bCloseWindow))
					{
					stopSSH2Shell();
					}
				}

			public void windowOpened(WindowEvent e)
				{
				Object source = e.getSource();
				if (source == JFrameSSH.this)
					{
					videoTerminal1.requestFocusInWindow();
					}
				}

			public void windowActivated(WindowEvent e)
				{
				Object source = e.getSource();
				if (source == JFrameSSH.this)
					{
					videoTerminal1.requestFocusInWindow();
					}
				}

			});



		try 
			{
			// The class needs a no-argument constructor and must implement InterfaceViewer3.
			// Otherwise the instantiation or the cast throws and control falls to the catch. A
			// null name makes Class.forName throw NullPointerException, so main, which passes
			// null, ends up with the standalone viewer.
			Class cl = Class.forName(m_szIntfViewer);
			if (cl.getName().compareTo("com.valtarex.telnet.TelnetOptionsSA") != 0) 
				{
				InterfaceViewer3 intfViewer = (InterfaceViewer3)cl.newInstance();
				m_iv = intfViewer;
				} 
			else 
				{
				// Naming TelnetOptionsSA is forced into the fallback, so that viewer is built with
				// the address and port rather than through a no-argument instance.
				throw new Exception();
				}
			}
		catch (Exception ex) 
			{
			ex.printStackTrace();
			Trace.logInfo(TRACE_CONTEXT, "Unable to load InterfaceViewer specified");
			Trace.logInfo(TRACE_CONTEXT, "Constructor() is loading standalone interface viewer");
			try 
				{
				TelnetOptionsSA toStandAlone = new TelnetOptionsSA(szCpsAddress, nPort);
				m_iv = toStandAlone;
				} 
			catch (Exception exc) 
				{
				exc.printStackTrace();
				Trace.logError("JFrameTelnet", "Contructor is unable to load the Interface Viewer", exc);
				// The constructor fails only when the standalone fallback cannot be built either.
				throw new ExceptionConstructorFailed(exc.getMessage());
				}
			}

		Trace.logInfo(TRACE_CONTEXT, "SSH2Client Constructor called");
		m_ssh2 = new SSH2Client(m_fParent, this, m_szCpsAddress, m_nPort, m_jdetStatus);

		}


	/**
	 * Constructor that receives the viewer directly. It also sets the inherited m_szServerName,
	 * which the window titles and the registration use.
	 */
	public JFrameSSH( SerialConsoleViewer scv, String szCpsAddress, int nPort, String szTitle, String szServerName, String szDeviceId,
					  String szUnitType, boolean bPower, InterfaceViewer3 interfaceViewer, JDialogElapsedTime jdetStatus)
		throws ExceptionConstructorFailed
		{
		super(scv, szCpsAddress, nPort, szTitle, szDeviceId, bPower, interfaceViewer);
		Trace.logInfo(TRACE_CONTEXT, "JFrameSSH Constructor called");

		m_scv = scv;
		m_szCpsAddress = szCpsAddress;
		m_nPort = nPort;
		m_jdetStatus = jdetStatus;
		m_iv = interfaceViewer;
		m_szServerName = szServerName;

		super.addWindowListener(new WindowAdapter()
			{
			public void windowClosing(WindowEvent e)
				{
				Object source = e.getSource();
				if (source == JFrameSSH.this && (m_bCloseWindow))
					{
					stopSSH2Shell();
					}
				}

			public void windowOpened(WindowEvent e)
				{
				Object source = e.getSource();
				if (source == JFrameSSH.this)
					{
					videoTerminal1.requestFocusInWindow();
					}
				}

			public void windowActivated(WindowEvent e)
				{
				Object source = e.getSource();
				if (source == JFrameSSH.this)
					{
					videoTerminal1.requestFocusInWindow();
					}
				}

			});



		// This if governs the whole try/catch, so a supplied viewer skips both the lookup and the
		// fallback.
		if (m_iv == null)
		try
			{
			// m_szIntfViewer is never set by this constructor, so the lookup runs only when no
			// interfaceViewer is passed in, and then falls back to the standalone viewer.
			Class cl = Class.forName(m_szIntfViewer);
			if (cl.getName().compareTo("com.valtarex.telnet.TelnetOptionsSA") != 0)
				{
				InterfaceViewer3 intfViewer = (InterfaceViewer3)cl.newInstance();
				m_iv = intfViewer;
				}
			else
				{
				throw new Exception();
				}
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			Trace.logInfo(TRACE_CONTEXT, "Unable to load InterfaceViewer specified");
			Trace.logInfo(TRACE_CONTEXT, "Constructor() is loading standalone interface viewer");
			try
				{
				TelnetOptionsSA toStandAlone = new TelnetOptionsSA(szCpsAddress, nPort);
				m_iv = toStandAlone;
				}
			catch (Exception exc)
				{
				exc.printStackTrace();
				Trace.logError("JFrameTelnet", "Contructor is unable to load the Interface Viewer", exc);
				throw new ExceptionConstructorFailed(exc.getMessage());
				}
			}

		Trace.logInfo(TRACE_CONTEXT, "SSH2Client Constructor called");
		// Unlike the second constructor, the SSH2Client here is owned by this frame itself.
		m_ssh2 = new SSH2Client(this, this, m_szCpsAddress, m_nPort, m_jdetStatus);

		}


	/**
	 * Returns the value from startSSH2ClientShell, or FAILED (-1) when the terminal cannot be
	 * initialised, an IOException occurs, or a status of 1 comes with no session channel or a
	 * refused shell. The frame is shown only for status 1.
	 */
	public int startSSH2Shell(boolean bUseCacheCred)
		{

		int nStatus = 0;
		Trace.logInfo(TRACE_CONTEXT, "JFrameSSH startSSH2Shell() called");

		try
			{
			// Runs first, so a terminal that cannot be built aborts before any icon work or
			// network connection.
			initializeVideoTerminal(m_szDeviceId);
			}
		catch (ExceptionRequestFailed k)
			{
			k.printStackTrace();
			return FAILED;
			}
		videoTerminal1 = super.videoTerminal1;
		// The default icon is loaded first so it can serve both as the argument to the branding
		// call and as the fallback.
		ImageIcon image = new ImageIcon(JFrameTelnet.class.getResource("images/telnet16.gif"));
		Trace.logInfo(TRACE_CONTEXT, "Got the telnet16.gif");
		
		try
			{
			try { 
				// The branding lookup goes through reflection, calling a static getImage(String,
				// ImageIcon) with a key chosen by m_bTelnet. The inner catch takes every Exception
				// from the lookup or the invoke and restores the default icon, so the outer catch
				// only sees failures raised inside that catch.
				Class classBranding = Class.forName("com.valtarex.avworks.services.AVWorksBranding"); 
				Class[] aclassGetImage = new Class[] { Class.forName("java.lang.String"),  Class.forName("javax.swing.ImageIcon")};
				Method methodGetImage = classBranding.getMethod("getImage", aclassGetImage); 
				Object[] aoGetImageArguments = null; 
				if(this.m_bTelnet)
					{
					aoGetImageArguments = new Object[] { new String("telnetApplicationIcon"), image};	
					}
				else
					{
					aoGetImageArguments = new Object[] { new String("scvApplicationIcon"), image};
					}
				image = (ImageIcon)methodGetImage.invoke(null, aoGetImageArguments); 

			} catch (Exception ex) 
			{
				ex.printStackTrace();
				image = new ImageIcon(JFrameTelnet.class.getResource("images/telnet16.gif"));
			}
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			Trace.logError(TRACE_CONTEXT, "startSSH2Shell() - Could not find Branding class. Using default image", ex);
			}

		setIconImage(image.getImage());
		Trace.logInfo(TRACE_CONTEXT, "Issued setIconImage()");

		try
			{
			// bUseCacheCred is passed straight to the client, which decides whether the cached
			// credentials are used.
			nStatus = m_ssh2.startSSH2ClientShell(bUseCacheCred);
			Trace.logInfo(TRACE_CONTEXT, "startSSH2ClientShell returned a value of "+ nStatus);
			}
		catch (IOException k)
			{
			k.printStackTrace();
			return FAILED;
			}
		Trace.logInfo(TRACE_CONTEXT, "Issued startSSH2ClientShell");


		// Only status 1 goes on to open a channel and a shell. Any other value is returned
		// unchanged with the frame still hidden; for example, 0 returns 0.
		if (nStatus == 1)
			{
			m_ssh2SessionChannel = m_ssh2.getSshChannel();

			if (m_ssh2SessionChannel == null)
				{
				Trace.logInfo(TRACE_CONTEXT, "SSH2 Session Channel was never created");
				return FAILED;
				}
			else
				{
				Trace.logInfo(TRACE_CONTEXT, "m_ssh2SessionChannel is not null");

				// When doShell fails FAILED is returned and the frame is not shown.
				if (m_ssh2SessionChannel.doShell())
					{
					// startSSHThread returns at once; its worker keeps connecting while the frame
					// is packed and shown below.
					startSSHThread(m_szCpsAddress, m_nPort);
					}
				else
					{
					Trace.logInfo(TRACE_CONTEXT, "SSH2 Session is unable to open a shell.");
					return FAILED;
					}

				Trace.logInfo(TRACE_CONTEXT, "StartSSH2Shell packing and setvisible");

				// Pack, show, bring to front, then register, so the window manager receives a
				// visible, sized window.
				pack();

				setVisible(true);
				toFront();

				registerWithWindowManager();
				}


			}

		Trace.logInfo(TRACE_CONTEXT, "startSSH2Shell returning a value of "+ nStatus);

		return nStatus;
		}

	/**
	 * Variant that builds the connection itself through StartSSH2, using the certificate, key and
	 * m_nSSH2Port from the first constructor. It returns 0 on success, since nStatus never
	 * changes, or FAILED. On failure it sets m_szErrorMsg, and on most paths it also logs
	 * SESSION_FAILED or fires a window-closing event.
	 */
	public int startSSH2ShellForDSView(boolean bUseCacheCred)
		{

		int nStatus = 0;
		Trace.logInfo(TRACE_CONTEXT, "JFrameSSH startSSH2Shell() called");

		try
			{
			initializeVideoTerminal(m_szDeviceId);
			}
		catch (ExceptionRequestFailed k)
			{
			k.printStackTrace();
			return FAILED;
			}

		if (m_szTitle != null)
			{
			setTitle(m_szTitle );
			}
		else if (m_szServerName == null)
			{
			setTitle(m_szCpsAddress + " - " + m_nPort + " - " + getProductName());
			}
		else
			{
			setTitle(m_szServerName + " - " + m_nPort + " - " + getProductName());
			}

		videoTerminal1 = super.videoTerminal1;
		ImageIcon image = new ImageIcon(JFrameTelnet.class.getResource("images/telnet16.gif"));
		Trace.logInfo(TRACE_CONTEXT, "Got the telnet16.gif");
		setIconImage(image.getImage());
		Trace.logInfo(TRACE_CONTEXT, "Issued setIconImage()");
		try
			{
			Trace.logInfo(TRACE_CONTEXT, "Call StartSSH2 with args = CCM=" + m_szCpsAddress +
						  ", Port=" + m_nSSH2Port + ", X509cert=" + m_x509UserCert + ", PrivateKey=" + (m_privateKey != null ? "present" : "null") +
						  ", BubbleBabble=" + m_szBubbleBabble);
			// If the StartSSH2 constructor throws, the assignment does not happen and m_startSSH2
			// keeps its earlier value.
			m_startSSH2 = new StartSSH2(this, m_ssh2, m_szCpsAddress, m_nSSH2Port, m_szDeviceId, m_x509UserCert, m_privateKey, m_szBubbleBabble);
			}
		catch (Exception k)
			{
			Trace.logError("JFrameSSH", "StartSSH2 Constructor failure", k);

			// A non-null m_startSSH2 here can only come from an earlier call; when its connection
			// status is -1, its own message replaces the generic one.
			if (m_startSSH2 != null)
			{
				if (m_startSSH2.m_nConnectionStatus == -1)
					{
					m_szErrorMsg = m_startSSH2.m_szConnectionStatusMessage;
					}
				else
					{
					m_szErrorMsg = res.getString("JFrameSSH_Unable_to_start");
					}
			}
			else
				{
				m_szErrorMsg = res.getString("JFrameSSH_Unable_to_start");
				}
			// Event payload: element 0 is the device id and element 1 is the encoded certificate
			// string.
			String[] aszEvent = new String[2];
			aszEvent[0] = m_szDeviceId;
			aszEvent[1] = m_szEncodedMACert;
			m_iv.logEvent(SESSION_FAILED, aszEvent);
			return FAILED;
			}

		try
			{
			if (m_startSSH2 != null)
				{
				Trace.logInfo(TRACE_CONTEXT, "StartSSH2 calling buildSSH2ConnectionForDSView()");
				m_SSH2Session = m_startSSH2.buildSSH2ConnectionForDSView();

				if (m_SSH2Session != null)
					{
					Trace.logInfo(TRACE_CONTEXT, "Issued startSSH2ClientShell");
					m_ssh2SessionChannel = m_SSH2Session;
					if (m_ssh2SessionChannel == null)
						{
						Trace.logInfo(TRACE_CONTEXT, "SSH2 Session Channel was never created");
						// The message is set before the close event is fired, so a close routed
						// through stopSSH2Shell can display it.
						m_szErrorMsg = res.getString("JFrameSSH_Unable_to_start");
						String[] aszEvent = new String[2];
						aszEvent[0] = m_szDeviceId;
						aszEvent[1] = m_szEncodedMACert;
						m_iv.logEvent(SESSION_FAILED, aszEvent);
						fireWindowClosingEvent();
						return FAILED;
						}
					else
						{
						Trace.logInfo(TRACE_CONTEXT, "m_ssh2SessionChannel is not null");

						if (m_ssh2SessionChannel.doShell())
							{
							Trace.logInfo(TRACE_CONTEXT, "Started SSH2 Thread - doShell command is successful.");
							// Starts the worker that attaches ThreadSSH to the channel just given
							// a shell; the frame is then shown on this thread.
							startSSHThread(m_szCpsAddress, m_nPort);

							Trace.logInfo(TRACE_CONTEXT, "StartSSH2Shell packing and setvisible");

							pack();

							setVisible(true);
							toFront();

							registerWithWindowManager();

							Trace.logInfo(TRACE_CONTEXT, "startSSH2Shell returning a value of "+ nStatus);

							return nStatus;
							}
						else
							{
							m_szErrorMsg = res.getString("JFrameSSH_Unable_to_start_shell");
							String[] aszEvent = new String[2];
							aszEvent[0] = m_szDeviceId;
							aszEvent[1] = m_szEncodedMACert;
							m_iv.logEvent(SESSION_FAILED, aszEvent);
							Trace.logInfo(TRACE_CONTEXT, "SSH2 Session is unable to open a shell.");
							return FAILED;
							}
						}
					}
				else
					{
					m_szErrorMsg = res.getString("JFrameSSH_Unable_to_start");
					String[] aszEvent = new String[2];
					aszEvent[0] = m_szDeviceId;
					aszEvent[1] = m_szEncodedMACert;
					m_iv.logEvent(SESSION_FAILED, aszEvent);
					fireWindowClosingEvent();
					return FAILED;
					}
				}
			else
				{
				if (m_startSSH2.m_nConnectionStatus == -1)
					{
					m_szErrorMsg = m_startSSH2.m_szConnectionStatusMessage;
					}
				else
					{
					m_szErrorMsg = res.getString("JFrameSSH_Unable_to_start");
					}
				fireWindowClosingEvent();
				return FAILED;
				}
			}
		catch (Exception e)
			{
			// Any exception from building the connection, opening the shell or starting the thread
			// lands here, and the session is logged as failed.
			Trace.logError("JFrameSSH", "buildSSH2Connection() failure", e);
			e.printStackTrace();
			String[] aszEvent = new String[2];
			aszEvent[0] = m_szDeviceId;
			aszEvent[1] = m_szEncodedMACert;
			m_iv.logEvent(SESSION_FAILED, aszEvent);
			m_szErrorMsg = res.getString("JFrameSSH_Unable_to_start");
			fireWindowClosingEvent();
			return FAILED;
			}
		}

	/**
	 * Writes the inherited flag directly; no connection is started or restarted here.
	 */
	void setCacheCredentialsFlag(boolean bFlag)
		{
		super.m_bUseCacheCred = bFlag;
		}

	public void closeFrame()
		{
		super.closeFrame();
		}

	/**
	 * Shows any pending error and hides the status dialog. It then closes one SSH2 connection and
	 * the frame, and on a separate thread shuts the terminal and stops the SSH and monitor
	 * threads. Each stop waits up to SHUTDOWN_WAIT_TIMEOUT, so the caller, often the
	 * window-closing handler, is not blocked by these waits.
	 */
	public void stopSSH2Shell()
		{
		// m_ssh2 is dereferenced here, so this must run only after a constructor has assigned it.
		Trace.logInfo(TRACE_CONTEXT, "Inside stopSSH2Shell method m_ssh2="+m_ssh2+" m_ssh2.m_startSSH2="+m_ssh2.m_startSSH2);

		// The threshold is greater than 1, so an empty message is skipped and so is a
		// one-character one; a two-character message is shown.
		if (m_szErrorMsg.length() > 1)
			{
			Message.show(this, m_szErrorMsg);
			m_szErrorMsg = "";
			}

		if (m_jdetStatus.isVisible())
			{
			// hidden first: that stops its counter thread, which dispose alone leaves running
			m_jdetStatus.setVisible(false);
			m_jdetStatus.dispose();
			}


		// The StartSSH2 held by the SSH2Client takes precedence; the one from
		// startSSH2ShellForDSView is closed only when the client has none.
		if (m_ssh2 != null && m_ssh2.m_startSSH2 != null)
			{
			Trace.logInfo(TRACE_CONTEXT, "Issuing CloseSSH2Connection");
			m_ssh2.m_startSSH2.closeSSH2Connection("Parent Task is Closing SSH2 Session");
			}
		else if (m_startSSH2 != null)
			{
			Trace.logInfo(TRACE_CONTEXT, "Issuing CloseSSH2Connection");
			m_startSSH2.closeSSH2Connection("Parent Task is Closing SSH2 Session");
			}

		closeFrame();

		Thread threadCloseSSH = new Thread(new Runnable()
			{
			public void run()
				{
				if( isVisible() )
					{
					setVisible(false);
					}
				videoTerminal1.shutdown();

				Trace.logInfo("JFrameSSH.closeFrame", "Waiting for Telnet Thread...");
				// LOCK is held while ThreadSSH is stopped, so the monitor cannot test or clear
				// m_threadSSH at the same time.
				synchronized(LOCK)
					{
					//if there is a SSH thread running, request it to stop and wait for it to finish
					Trace.logInfo("JFrameTelnet.closeFrame", "Is there a Telnet Thread?");
					if (m_threadSSH != null)
						{
						try
							{
							Trace.logInfo("JFrameSSH.closeFrame", "Yes, so stop SSH Thread");
							// If the wait throws, the exception is printed and the reference is
							// still cleared below.
							m_threadSSH.stopThreadAndWait(SHUTDOWN_WAIT_TIMEOUT);
							}
						catch (Exception e)
							{
							e.printStackTrace();
							}
						m_threadSSH = null;
						}
					else
						{
						Trace.logInfo("JFrameSSH.closeFrame", "No SSH Thread");
						}
					}

				// now, stop the connection monitor thread
				if (m_threadConnectionMonitor != null)
					{
					// This runs after LOCK is released. The monitor's performTask takes LOCK, so
					// waiting for the monitor while holding LOCK could block it until the timeout
					// expires.
					try
						{
						Trace.logInfo("JFrameTelnet.closeFrame", "Waiting for SSH Connection Monitor Thread to stop...");
						m_threadConnectionMonitor.stopThreadAndWait(SHUTDOWN_WAIT_TIMEOUT);

						// Wakes any thread waiting on this frame's monitor once the connection
						// monitor has stopped.
						synchronized (JFrameSSH.this)
							{
							try
								{
								JFrameSSH.this.notifyAll();
								}
							catch (Exception e)
								{
								e.printStackTrace();
								}
							}
						}
					catch (Exception e)
						{
						e.printStackTrace();
						}
					m_threadConnectionMonitor = null;
					}
				else
					{
					Trace.logInfo("JFrameSSH.closeFrame", "No Telnet Connection Monitor Thread");
					}

				}
			}, "Stopping SSH Thread");
		threadCloseSSH.start();

		}

	/**
	 * Registers the frame at most once and not at all after a user cancel. Type 5 is used for
	 * telnet and 7 for serial; if that call throws, it retries once with type 5.
	 */
	protected void registerWithWindowManager()
		{
		if( m_bRegisteredWindow == true )
			return;
		if( m_bUserCancel == true )
			return;

		try
			{
			Trace.logInfo(TRACE_CONTEXT, "registerWindow: Entering registerWindow method.");
			Window wJft = this;
			if(m_bTelnet)
				{
				Trace.logInfo(TRACE_CONTEXT, "registerWindowManager: Saving with Window Manager as Telnet Session type.");
				m_iv.registerWindow(wJft, m_szServerName + " - " + getProductName(), 5);
				}
			else
				{
				Trace.logInfo(TRACE_CONTEXT, "registerWindowManager: Saving with Window Manager as Serial Session type.");
				m_iv.registerWindow(wJft, m_szServerName + " - " + getProductName(), 7);
				}
			// Set only after the first registerWindow call returns normally.
			m_bRegisteredWindow = true;
			}
		catch(Exception ex)
			{
			ex.printStackTrace();
			Trace.logError(TRACE_CONTEXT, "failed to instantiate " + ex.getMessage());
			try
				{
				m_iv.registerWindow(this, m_szServerName + " - " + getProductName(), 5);
				}
			catch(Exception exc)
				{
				exc.printStackTrace();
				Trace.logError("JFrameSSH.registerWithWindowManager", "failed to instantiate ", exc);
				}
			}
		}


	public void restoreDimensions()
		{
		super.restoreDimensions();
		Trace.logInfo(TRACE_CONTEXT, "Restore Dimensions method called");
		// Scale factors are reset to 1 after the superclass restore, and pack then sizes the frame
		// to the terminal's preferred size.
		super.videoTerminal1.m_dScaleX = 1;
		super.videoTerminal1.m_dScaleY = 1;
		super.videoTerminal1.invalidate();
		pack();
		repaint();
		}


	public void initializeVideoTerminal(String szDeviceID) throws ExceptionRequestFailed
		{
		Trace.logInfo(TRACE_CONTEXT, "initializeVideoTerminal");
		// The superclass builds the terminal; the local reference is refreshed and made visible
		// afterwards.
		super.initializeVideoTerminal(szDeviceID);
		videoTerminal1 = super.videoTerminal1;
		videoTerminal1.setVisible(true);
		}


	/**
	 * Starts a worker that queues a UI-disable task on the event thread, then creates ThreadSSH
	 * and starts auto-login under LOCK. It next queues a re-enable task and finally starts the
	 * connection monitor. invokeLater keeps the event-thread order, so the disable task always
	 * runs before the enable task.
	 */
	private void startSSHThread(String szAddress, int nPort)
		{
		final String szAddressStart = szAddress;
		final int nPortStart = nPort;
		Thread threadStartSSH = new Thread(new Runnable()
			{
			public void run()
				{
				SwingUtilities.invokeLater(new Runnable()
					{
					public void run()
						{
						Trace.logInfo(TRACE_CONTEXT, "Disable User Interface");
						JFrameSSH.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						JLabelStatus.setText(res.getString("JFrameSSH_Connecting_"));
						enableAll(false);
						videoTerminal1.setEnabled(false);
						}
					});

				synchronized(LOCK)
					{
					Trace.logInfo(TRACE_CONTEXT, "Creating SSH thread...");
					Trace.logInfo(TRACE_CONTEXT, "got a regular Socket, starting SSH thread...");

					Trace.logInfo(TRACE_CONTEXT, "SSH2 Session Channel = "+ m_ssh2SessionChannel);
					// With a null channel no ThreadSSH is created, yet auto-login and the
					// Connected status still proceed, and the monitor then finds nothing to watch.
					if(m_ssh2SessionChannel != null)
						{
						m_threadSSH = new ThreadSSH(null, videoTerminal1, m_ssh2SessionChannel);
						m_threadSSH.setName("SSH2 Thread");
						m_threadSSH.start();
						}
					// Auto-login starts inside LOCK, right after the ThreadSSH that carries the
					// terminal's traffic.
					videoTerminal1.startAutoLogin();
					}

				Trace.logInfo(TRACE_CONTEXT, "SSH thread created");

				// if still here, then connection has been established
				SwingUtilities.invokeLater(new Runnable()
					{
					public void run()
						{
						Trace.logInfo(TRACE_CONTEXT, "Re-enable User Interface");

						JLabelStatus.setText(res.getString("JFrameSSH_Connected"));
						// Hides the client's launch status dialog now that the session thread is
						// running.
						m_ssh2.showStatusDialog(false);
						enableAll(true);
						videoTerminal1.setEnabled(true);
						videoTerminal1.requestFocusInWindow();
						JFrameSSH.this.m_bVideoIsReady = true;
						JFrameSSH.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
					});

				// The monitor starts after the re-enable task is queued, outside LOCK, and the
				// stop thread may later stop it.
				m_threadConnectionMonitor = new ThreadConnectionMonitor();
				m_threadConnectionMonitor.setName("SSH2 Thread Monitor TX/RX");
				m_threadConnectionMonitor.start();

				}
			}, "SSH Start Thread");
		threadStartSSH.start();
		}


	/**
	 * Manual launcher. It sets the look and feel and caches a sample credential, then builds a
	 * frame with the second constructor; the null viewer name leads to the standalone viewer. It
	 * starts the shell using cached credentials, prints the result, and stops the frame on
	 * failure. A look-and-feel failure is only logged and startup continues.
	 */
	public static void main( String[] args)
		{
		try
			{
			if (OS.isWindows())
				{
				Trace.logInfo("JFrameConsole.main()", "setLookAndFeel=UIManager.getSystemLookAndFeelClassName()");
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
			else
				{
				Trace.logInfo("JFrameConsole.main()", "setLookAndFeel=javax.swing.plaf.metal.MetalLookAndFeel");
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
				}
			}
		catch (Exception e)
			{
			Trace.logError("JFrameSSH.main()", "failed to run JFrameSSH " + e.getMessage());
			}

				JDialogElapsedTime jdet = new JDialogElapsedTime(null, "Launch SSH2 Client", "Launching...");

				// Test the cache credentials so we can see if error checking is working properly
				Credentials c = new Credentials();
				c.setUsernamePassword( "joe", "shmow" );
				CachedCredentials.setCredentials(c);
				JFrameSSH ssh2 = null;
				try
					{

					ssh2 = new JFrameSSH(new JFrame(), "172.30.14.125", 3105, "CCM 4850", "dEvIcEiD", "uNiTtYpE", null, null, "cLiChArAcTeR", false, false, jdet);
					}
				catch(ExceptionConstructorFailed ex)
					{
					ex.printStackTrace();
					}
				// true asks the client to use the credentials cached just above.
				int nTcpPort = ssh2.startSSH2Shell(true);

				System.out.println("RETURN IS "+nTcpPort);
				System.out.println("USERNAME CREDENTIALS="+CachedCredentials.getUsername());
				System.out.println("PASSWORD CREDENTIALS="+(CachedCredentials.getPassword() != null ? "****" : null));

			// A negative result means FAILED, so the shell is torn down here.
			if (nTcpPort < 0)
				{
				 ssh2.stopSSH2Shell();
				}
		}

	/**
	 * ThreadContinuous subclass built with 1000. Each performTask checks, under LOCK, whether
	 * ThreadSSH reports a lost connection and, if so, tears the session down once.
	 */
	private class ThreadConnectionMonitor extends ThreadContinuous
		{
		public ThreadConnectionMonitor()
			{
			super(1000);
			}

		protected void performTask()
			{
			synchronized(LOCK)
				{
				// if connection was lost & user did not initiate close of the frame, then issue dialogue message
				// and ask user to exit the frame
				if(m_threadSSH != null)
					{
					if(m_threadSSH.wasConnectionLost())
						{
						// The status label is set and ThreadSSH is stopped on the event thread.
						SwingUtilities.invokeLater(new Runnable()
							{
							public void run()
								{
								JLabelStatus.setText(res.getString("JFrameSSH_Connection_dropped"));
								m_threadSSH.stopThread();
								}
							});

						// The exit prompt appears only while the frame has not already been
						// closed.
						if(m_bFrameClosed == false)
							{
							JFrameSSH.super.showStatusDialog(false);
							String[] args = new String[1];
							args[0] = JFrameSSH.this.getProductName();
							// args[0] supplies the product name as argument 0 of the resource
							// pattern.
							JFrameSSH.super.promptUserToExit(MessageFormat.format( res.getString("JFrameSSH_Connection_dropped"),  (Object[]) args), true);
							}
						videoTerminal1.setDefaultLoginTimer(false);
						// The monitor stops itself and clears m_threadSSH under LOCK, so the stop
						// thread later finds no SSH thread to wait for.
						this.stopThread(); 
						m_threadSSH.cleanup();
						m_threadSSH = null;
						}
					}
				}
			}
		}
 }
