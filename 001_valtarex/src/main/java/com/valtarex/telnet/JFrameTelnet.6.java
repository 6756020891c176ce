package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.OS;
import com.valtarex.lib.util.ObserverHint;
import com.valtarex.lib.util.ResourceManager;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observer;
import java.util.StringTokenizer;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.Keymap;

public class JFrameTelnet extends JFrame implements InterfaceWindowManager, ComponentListener {
	/***
	 * Constructs ResourceManager with the resource file name.
	 */
	static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");
	private ObservableTelnet m_Observable = new ObservableTelnet();

	/**
	 * static string containing the product name and is used in setting the frames title.
	 */
	static String m_szProductName = "";

	/**
	 * indicator a shell telnet session has been started from the command line.
	 */
	protected static boolean m_bStartedFromCommandLine = false;

	/**
	 * set when the user has cancelled.
	 */
	protected boolean m_bUserCancel = false;

	/**
	 * IP address of telnet agent.
	 */
	static String m_szAddress = "";

	/**
	 * whether this window has been registered with the window manager.
	 */
	boolean m_bRegisteredWindow = false;

	/**
	 * reference to window manager
	 */
	public InterfaceViewer3 m_iv = null;

	/**
	 * Current operating mode of this software.
	 */
	static int m_nOperatingMode = -1;

	/*
	 * variables related to command line arguments
	 */
	public static String m_szIntfViewer;
	public static String m_szTitle;
	public static String m_szUser;
	public static String m_szPassword;
	public static String m_szServerName;
	public static String m_szTelnetPort = "";
	public static String m_szDeviceId;
	public boolean m_bTelnet = false;
	public static String m_szMode;
	static String m_szClientRandomNumber;
	static String m_szDeviceRandomNumber;
	static String m_szDevicePhysicalPort;
	public JScrollPane JScrollPaneVT = new JScrollPane();
	public JMenuBar JMenuBar = new JMenuBar();

	/**
	 * Retrieves the product name to either be displayed in title bars, message boxes, or menu options.
	 * 
	 * @return a string containing the product name.
	 */
	protected String getProductName() {
		// Modes 0 and 3 use the bundled default name. Every other mode, including the unset value
		// -1, looks for a branded name first.
		if (m_nOperatingMode == 3 || m_nOperatingMode == 0) {
			return res.getString("JFrameTelnet_Default_Name");
		} else {
			// determine what kind of product this is with the branding class
			try {
				// method name
				String szMethod = "getString";

				// method arguments
				Class aclassGetString[] = { String.class, String.class };

				// read existing branding values if they exist
				Class classBranding = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
				// The branding class is found by reflection, so when it is not on the classpath
				// this fails and the catch keeps the default name.
				Method methodGetString = classBranding.getMethod(szMethod, aclassGetString);

				Object aoGetStringArguments[] = null;
				if (m_bTelnet) {
					aoGetStringArguments =
						new Object[] {
							new String("telnetProductName"),
							new String(res.getString("JFrameTelnet_Default_Name")) };
				} else {
					aoGetStringArguments =
						new Object[] {
							new String("scvProductName"),
							new String(res.getString("JFrameTelnet_Default_Name")) };
				}
				// The result goes into the static m_szProductName, which all frames in this
				// process share.
				m_szProductName = (String) methodGetString.invoke(null, aoGetStringArguments);
			} catch (Exception e) {
				// could not use the branding class, use default
				Trace.logInfo("JFrameTelnet", "Could not find Branding class. Using default product name.");
			}

			// An empty branded name counts the same as a missing one and falls back to the
			// resource default.
			if (m_szProductName.length() == 0) {
				m_szProductName = res.getString("JFrameTelnet_Default_Name");
			}
			return m_szProductName;
		}
	}

	/**
	 * Retrieves the task name to either be displayed in title bars, message boxes, or menu options
	 *
	 * @return a string containing the task name.
	 */
	protected String getTaskName() {
		String szTaskName = null;
		if (m_bTelnet) {
			szTaskName = res.getString("JFrameTelnet_Telnet");
		} else {
			// determine what kind of product this is with the branding class
			try {
				// method name
				String szMethod = "getString";

				// method arguments
				Class aclassGetString[] = { String.class, String.class };

				// read existing branding values if they exist
				Class classBranding = Class.forName("com.valtarex.avworks.services.AVWorksBranding");
				Method methodGetString = classBranding.getMethod(szMethod, aclassGetString);

				Object aoGetStringArguments[] = null;
				aoGetStringArguments =
					new Object[] {
						new String("ConnectSerialLabel"),
						new String(res.getString("JFrameTelnet_Default_Task")) };
				// The branded task name may come back null or empty, and the check below catches
				// both cases.
				szTaskName = (String) methodGetString.invoke(null, aoGetStringArguments);
			} catch (Exception e) {
				// could not use the branding class, use default
				Trace.logInfo("JFrameTelnet", "Could not find Branding class. Using default task name.");
			}

			if (szTaskName == null || szTaskName.length() == 0) {
				szTaskName = res.getString("JFrameTelnet_Default_Task");
			}
		}
		return szTaskName;
	}

	/**
	 * Registers this window with the application's window manager.
	 */
	protected void registerWithWindowManager() {
		// Registration happens once per frame, and never after the user has cancelled.
		if (m_bRegisteredWindow) {
			return;
		}

		if (m_bUserCancel) {
			return;
		}

		try {
			Trace.logInfo("JFrameTelnet", "registerWindow: Entering registerWindow method.");
			Window wJft = this;
			if (m_bTelnet) {
				Trace.logInfo("JFrameTelnet", "registerWindowManager: Saving with Window Manager as Telnet Session type.");
				// Type 5 registers the frame as a telnet session and type 7 as a serial session.
				// The title is the server name plus the product name.
				m_iv.registerWindow(
					wJft,
					m_szServerName + " - " + getProductName(),
					5);
			} else {
				Trace.logInfo("JFrameTelnet", "registerWindowManager: Saving with Window Manager as Serial Session type.");
				m_iv.registerWindow(
					wJft,
					m_szServerName + " - " + getProductName(),
					7);
			}
			// The flag is set only after a successful first attempt. A failure below leaves it
			// false, even when the retry succeeds.
			m_bRegisteredWindow = true;
		} catch (Exception e) {
			Trace.logError("JFrameTelnet", "failed to instantiate " + e.getMessage());
			try {
				// When registration fails, it is retried once as type 5 whatever m_bTelnet is.
				m_iv.registerWindow(
					this,
					m_szServerName + " - " + getProductName(),
					5);
			} catch (Exception ee) {
				Trace.logError("JFrameTelnet.registerWithWindowManager", "failed to instantiate ", ee);
			}
		}
	}

	/**
	 * Determines the ideal size to display the frame.
	 */
	public Dimension getPreferredSize() {
		Dimension dimensionFrame = new Dimension();
		Dimension dimensionVT = JScrollPaneVT.getPreferredSize();
		// This adds a fixed margin of 5 by 60 to the VT pane size, then the frame insets and the
		// menu bar height. For example, a 640x400 pane with 4-pixel insets on every side and a
		// 20-pixel menu bar gives 653x488.
		dimensionFrame.width = dimensionVT.width + 5;
		dimensionFrame.height = dimensionVT.height + 60;
		Insets insets = getInsets();
		dimensionFrame.width += insets.left + insets.right;
		dimensionFrame.height += insets.top + insets.bottom + JMenuBar.getPreferredSize().height;
		return dimensionFrame;
	}

	/**
	 * Permits an Observer to listen for information from the telnet agent.
	 */
	public void addObserver(Observer o) {
		m_Observable.addObserver(o);
	}

	/**
	 * Removes an Observer lisener.
	 */
	public void deleteObserver(Observer o) {
		m_Observable.deleteObserver(o);
	}

	/**
	 * Permits the telnet session to send a message to an Observer.
	 */
	public void notifyObservers(int nHint) {
		// setChanged must come first, or java.util.Observable skips the notification.
		m_Observable.setChanged();
		// Each observer gets a hint code together with this frame as its source.
		m_Observable.notifyObservers(new ObserverHint(nHint, this));
	}

	/**
	 * Usage: <address or <address=> [<port or port=>] [<title=>] [<username=>] [<password=>] [<server=>] [<ifaceviewer=>] [<device=>] [<mode=>] [<clientRandomNumber=>] [<deviceRandomNumber=>]
	 * [<devicePhysicalPort=>]
	 */
	public static void main(String[] args) throws Exception {
		m_bStartedFromCommandLine = true;
		String szDeviceId = "";

		evaluateDebugArguments(args);

		if (args.length < 1) {
			Trace.logError("JFrameConsole.main()", "there were no command line arguments");
			System.out.println("Syntax Error:");
			System.out.println(
				"Usage: <address or <address=> [<port or port=>] [<title=>] [<username=>] [<password=>] [<server=>] [<ifaceviewer=>] [<device=>] [<mode=>] [<clientRandomNumber=>] [<deviceRandomNumber=>] [<devicePhysicalPort=>]");
			System.exit(0);
		}

		// A first argument without an equals sign is taken as the address, but only when no
		// address= token was found earlier by evaluateDebugArguments, so the named form wins.
		if (m_szAddress.length() == 0 && args[0].indexOf("=") == -1) {
			m_szAddress = args[0];
		}

		// The second argument counts as the port only when it has no equals sign and no port=
		// token set the port already.
		if (m_szTelnetPort.length() == 0 && args.length > 1 && args[1].indexOf("=") == -1) {
			try {
				m_szTelnetPort = args[1];
				Integer.parseInt(m_szTelnetPort);
			} catch (NumberFormatException e) {
			}
		}

		/*
		 * In standalone mode, default the device ID and server name to the address.
		 */
		if (m_szDeviceId == null && "standalone".equals(m_szMode)) {
			m_szDeviceId = m_szAddress;
		}

		if (m_szServerName == null && "standalone".equals(m_szMode)) {
			m_szServerName = m_szAddress;
		}

		/*
		 * if the port is not set then set the default telnet port to 23
		 */
		if (m_szTelnetPort.length() == 0) {
			m_szTelnetPort = "23";
		}

		try {
			if (OS.isWindows()) {
				Trace.logInfo("JFrameConsole.main()", "setLookAndFeel=UIManager.getSystemLookAndFeelClassName()");
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} else {
				Trace.logInfo("JFrameConsole.main()", "setLookAndFeel=javax.swing.plaf.metal.MetalLookAndFeel");
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			}
		} catch (Exception e) {
			Trace.logError("JFrameTelnet.main()", "failed to run JFrameTelnet " + e.getMessage());
		}

		// Enter and Escape are removed from the keymap taken from this text field before any frame
		// is built.
		JTextField jtf = new JTextField();
		KeyStroke ksEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		KeyStroke ksEscape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		Keymap keymap = jtf.getKeymap();
		keymap.removeKeyStrokeBinding(ksEnter);
		keymap.removeKeyStrokeBinding(ksEscape);

		// evaluateDebugArguments always leaves a mode here, either from mode= or the "standalone"
		// default, so an unknown mode string reaches the final else and throws.
		if (m_szMode != null) {
			if (m_szMode.compareTo("DSSSLPLAIN") == 0) {
				try {
					new JFrameTelnet(m_szAddress, Integer.parseInt(m_szTelnetPort), true);
				} catch (ExceptionConstructorFailed e) {
					Trace.logError("JFrameConsole.main()", "failed to construct JFrameTelnet " + e.getMessage());
					System.exit(0);
				}
			} else if (m_szMode.compareTo("standalone") == 0) {
				// Mode values 0 and 3 make getProductName return the resource default without
				// trying the branding class.
				m_nOperatingMode = 0;
				try {
					new JFrameTelnet(m_szAddress, Integer.parseInt(m_szTelnetPort));
				} catch (ExceptionConstructorFailed e) {
					Trace.logError("JFrameConsole.main()", "failed to construct JFrameTelnet " + e.getMessage());
					System.exit(0);
				}
			} else if (m_szMode.compareTo("plaintext") == 0) {
				m_nOperatingMode = 1;
				try {
					new JFrameTelnet(
						m_szDeviceId,
						m_szServerName,
						m_szAddress,
						Integer.parseInt(m_szTelnetPort));
				} catch (ExceptionConstructorFailed e) {
					Trace.logError("JFrameConsole.main()", "failed to construct JFrameTelnet " + e.getMessage());
					System.exit(0);
				}
			} else if (m_szMode.compareTo("ssl") == 0) {
				m_nOperatingMode = 2;
				try {
					// The ssl mode also parses devicePhysicalPort. If that argument is missing or
					// not numeric, parseInt throws before the constructor runs, and the catch
					// below, which only handles ExceptionConstructorFailed, does not see it.
					new JFrameTelnet(
						m_szDeviceId,
						m_szServerName,
						m_szAddress,
						Integer.parseInt(m_szTelnetPort),
						Integer.parseInt(m_szDevicePhysicalPort),
						m_szUser,
						m_szPassword);
				} catch (ExceptionConstructorFailed e) {
					Trace.logError("JFrameConsole.main()", "failed to construct JFrameTelnet " + e.getMessage());
					System.exit(0);
				}
			} else if (m_szMode.compareTo("dsssl") == 0) {
				m_nOperatingMode = 3;
				try {
					// The dsssl mode parses three more numeric arguments, so all of
					// devicePhysicalPort, clientRandomNumber and deviceRandomNumber must be
					// present and numeric.
					new JFrameTelnet(
						m_szDeviceId,
						m_szServerName,
						m_szAddress,
						Integer.parseInt(m_szTelnetPort),
						(Integer.parseInt(m_szDevicePhysicalPort)),
						Integer.parseInt(m_szClientRandomNumber),
						Integer.parseInt(m_szDeviceRandomNumber),
						m_szUser);
				} catch (ExceptionConstructorFailed e) {
					Trace.logError("JFrameConsole.main()", "failed to construct JFrameTelnet " + e.getMessage());
					System.exit(0);
				}
			} else {
				throw new Exception("invalid operating mode specified");
			}
		}
	}

	/**
	 * Used in debug and program start up to parse the entire command line for information of interest by the program.
	 * 
	 * @param aszArgs
	 */
	private static void evaluateDebugArguments(String[] aszArgs) {
		String szDebugValue = "";
		boolean bDbgConsole = false;
		boolean bDbgNetwork = false;
		boolean bDbgLogFile = false;
		String szDbgNetPort = "";
		int nDbgNetPort = 0;
		InetAddress iaDbgNetAddr = null;
		String szDbgNetAddr = "";
		String szDbgLogFile = "";

		try {
			m_szIntfViewer = getArgValue(aszArgs, "ifaceviewer");
		} catch (ExceptionNoValue eNV) {
			Trace.logInfo("JFrameTelnet", "Did not see Interface Viewer class on command line.");
		}

		try {
			m_szTitle = getArgValue(aszArgs, "title");
		} catch (ExceptionNoValue eNV) {
			Trace.logInfo("JFrameTelnet", "Did not see title on command line.");
		}

		try {
			m_szUser = getArgValue(aszArgs, "username");
		} catch (ExceptionNoValue eNV) {
			Trace.logInfo("JFrameTelnet", "Did not see user on command line.");
		}

		try {
			m_szPassword = getArgValue(aszArgs, "password");
		} catch (ExceptionNoValue eNV) {
			Trace.logInfo("JFrameTelnet", "Did not see password on command line.");
		}

		try {
			m_szServerName = getArgValue(aszArgs, "server");
		} catch (ExceptionNoValue eNV) {
			Trace.logInfo("JFrameTelnet", "Did not see Server Name on a command line.");
		}

		try {
			m_szAddress = getArgValue(aszArgs, "address");
		} catch (ExceptionNoValue eNV) {
			Trace.logInfo("JFrameTelnet", "Did not see IP address on command line.");
		}

		try {
			m_szTelnetPort = getArgValue(aszArgs, "port");
		} catch (ExceptionNoValue eNV) {
			Trace.logInfo("JFrameTelnet", "Did not see Telnet Port number on command line.");
		}

		try {
			m_szDeviceId = getArgValue(aszArgs, "device");
		} catch (ExceptionNoValue eNV) {
			Trace.logInfo("JFrameTelnet", "Did not see Device ID on command line.");
		}

		try {
			m_szMode = getArgValue(aszArgs, "mode");
		} catch (ExceptionNoValue eNV) {
			Trace.logInfo(
				"JFrameTelnet",
				"Did not see Mode on command line. Defaulting to standalone.");
			m_szMode = "standalone";
		}

		try {
			m_szClientRandomNumber = getArgValue(aszArgs, "clientRandomNumber");
		} catch (ExceptionNoValue eNV) {
			Trace.logInfo("JFrameTelnet", "Did not see Client Random Number on command line.");
		}

		try {
			m_szDeviceRandomNumber = getArgValue(aszArgs, "deviceRandomNumber");
		} catch (ExceptionNoValue eNV) {
			Trace.logInfo("JFrameTelnet", "Did not see Device Random Number on command line.");
		}

		try {
			m_szDevicePhysicalPort = getArgValue(aszArgs, "devicePhysicalPort");
		} catch (ExceptionNoValue eNV) {
			Trace.logInfo("JFrameTelnet", "Did not see Device Physical Port on command line.");
		}

		try {
			// The debug token is read last. Without it the method returns here, after all the
			// session arguments have been read.
			szDebugValue = getArgValue(aszArgs, "debug");
		} catch (ExceptionNoValue eNV) {
			return;
		}

		// These are substring tests, so one debug value such as "file,console" can turn on more
		// than one output.
		if (szDebugValue.indexOf("file") != -1) {
			szDbgLogFile = "debug.log";
			bDbgLogFile = true;
		}

		if (szDebugValue.indexOf("console") != -1) {
			bDbgConsole = true;
		}

		if (szDebugValue.indexOf("network") != -1) {
			bDbgNetwork = true;
		}

		// Network debugging needs both dbgnetaddr and dbgnetport. If either is missing, or the
		// host does not resolve, or the port is not numeric, it turns off again.
		if (bDbgNetwork) {
			try {
				szDbgNetAddr = getArgValue(aszArgs, "dbgnetaddr");
				szDbgNetPort = getArgValue(aszArgs, "dbgnetport");
			} catch (ExceptionNoValue eNV) {
				bDbgNetwork = false;
			}
		}

		if (bDbgNetwork) {
			try {
				iaDbgNetAddr = InetAddress.getByName(szDbgNetAddr);
				nDbgNetPort = Integer.parseInt(szDbgNetPort);
			} catch (UnknownHostException e) {
				bDbgNetwork = false;
			} catch (NumberFormatException e) {
				bDbgNetwork = false;
			}
		}

		// Logging starts when at least one output is still enabled.
		if (bDbgLogFile || bDbgConsole || bDbgNetwork) {
			Trace.startLogging(null);
		}
	}

	/**
	 * Used to extract command line arguments
	 * 
	 * @param aszArgs
	 * @param szArgName
	 * @return the value of the named argument
	 * @throws ExceptionNoValue
	 */
	private static String getArgValue(String[] aszArgs, String szArgName)
		throws ExceptionNoValue {
		String szValue = null;

		for (int nIndex = 0; nIndex < aszArgs.length; nIndex++) {
			try {
				// The title is taken from the text after "title=", one leading quote is removed,
				// and everything from the last quote onward is cut. This lets a title contain
				// spaces and equals signs.
				if (szArgName.compareTo("title") == 0) {
					if (aszArgs[nIndex].indexOf("title=") < 0) {
						continue;
					}

					szValue = aszArgs[nIndex];
					szValue = szValue.substring("title=".length());

					// An empty value after "title=" makes charAt throw
					// StringIndexOutOfBoundsException, which is not caught here.
					if (szValue.charAt(0) == '\"') {
						szValue = szValue.substring(1);
					}

					int nLastQuote = szValue.lastIndexOf('\"');
					if (nLastQuote > 0) {
						szValue = szValue.substring(0, nLastQuote);
					}
				} else {
					// The first argument that holds a matching token wins, and later duplicates
					// are ignored.
					szValue = parseForValue(aszArgs[nIndex], szArgName);
				}

				return szValue;
			} catch (ExceptionNoValue e) {
			}
		}

		// This is thrown when no argument holds the name, including when the argument array is
		// empty.
		throw new ExceptionNoValue();
	}

	/**
	 * Searches szSearch for a token named szArgName and returns the text after its equals sign.
	 */
	private static String parseForValue(String szSearch, String szArgName)
		throws ExceptionNoValue {
		// Each argument is split on whitespace, so a token-style value cannot hold spaces.
		StringTokenizer st = new StringTokenizer(szSearch);

		while (st.hasMoreTokens()) {
			String szToken = st.nextToken();
			int nOffset = szToken.indexOf("=", 0);

			if (nOffset == -1) {
				continue;
			}

			String szTokenName = szToken.substring(0, nOffset);

			// Names match without regard to case. The value is everything after the first equals
			// sign, so "port=23" gives "23" and "a=b=c" gives "b=c" for name "a".
			if (szTokenName.equalsIgnoreCase(szArgName)) {
				nOffset = nOffset + 1;
				String szValue = szToken.substring(nOffset);
				return szValue;
			}

		}

		throw new ExceptionNoValue();
	}

}
