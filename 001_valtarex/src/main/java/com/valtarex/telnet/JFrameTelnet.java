/*
 * Runs a terminal window for one telnet or serial console session. Each constructor validates its
 * arguments, picks a preferences source (m_iv, loaded by class name with a standalone fallback, or
 * m_ito for the SSL modes), then builds the VideoTerminal from preferences, session properties and
 * macros and connects on a background thread. Connection setup, ThreadConnectionMonitor's check
 * and shutdown all hold the static LOCK around m_threadTelnet. startSerialConsoleViewer waits on
 * this frame until setup calls notifyAll, then joins the monitor thread. closeFrame tears down on
 * its own thread, and main maps name=value arguments to static fields and a constructor.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.gui.dialogs.JDialogLogin;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.OS;
import com.valtarex.lib.util.ObserverHint;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.lib.util.UsernamePassword;
import com.valtarex.ssh2.SerialConsoleViewer;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.net.ssl.SSLSocket;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.Keymap;


/**
 * Main window of the telnet session. It holds its own session state in instance fields, but
 * several connection values are static and shared by every instance in the JVM: the address,
 * operating mode, credentials, port string, title and random numbers. A second window opened in
 * the same JVM overwrites what the first one reads.
 *
 * Main terminal window: toolbar on top, terminal scroll pane in the center, status bar at the
 * bottom. All widgets are public fields created when the object is built, so other classes can
 * wire them up and change them directly.
 *
 * Session window that loads telnet/SCV preferences, macros and session properties. It reads either
 * from m_ito or from m_iv and the Properties sets, chosen per method as described below.
 */
public class JFrameTelnet extends JFrame implements InterfaceWindowManager, ComponentListener{
	// Makes setChanged callable from outside the Observable
	private class ObservableTelnet extends Observable {
		/**
		 * Observable.setChanged is protected; widening it to public lets notifyObservers(int) mark
		 * the state as changed, without which Observable.notifyObservers delivers nothing to the
		 * registered observers.
		 */
		public void setChanged() {
			super.setChanged();
		}
	}
	public static final String CNAME = "JFrameTelnet";
	/***
	 * Constructs ResourceManager with the resource file name.
	 */
	static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

	/**
	 * Owner frame given to the twelve-argument constructor, which casts it to JFrame. Other
	 * constructors leave it null, so every cursor reset on it is guarded by a null check. It is
	 * also the owner passed to the login dialog in promptOperator.
	 */
	JFrame m_jfParent = null;
	/**
	 * Delegate holding the observers; addObserver, deleteObserver and notifyObservers forward to
	 * it.
	 */
	private ObservableTelnet m_Observable = new ObservableTelnet();
	public static final int HINT_AUTOLOGIN_COMPLETED = 1;
	public static final int HINT_NO_AUTOLOGIN = 2;

	public final static int SESSION_STARTED = 0;
	public final static int SESSION_FAILED = 4;

	/**
	 * Reader thread for the open socket. startTelnetThread or startSecureCpsConnection assigns it,
	 * ThreadConnectionMonitor polls it and the closing thread stops and clears it, each of them
	 * while holding LOCK.
	 */
	private ThreadTelnet m_threadTelnet = null;
	/** Terminal display component */
	public VideoTerminal videoTerminal1 = null;
	/**
	 * Created only after a connection succeeds. startSerialConsoleViewer waits on this frame until
	 * it is non-null and then joins it, so this thread's lifetime decides how long that call
	 * blocks.
	 */
	private ThreadConnectionMonitor m_threadConnectionMonitor = null;
	private static final String TRACE_CONTEXT = "JFrameTelnet";

	
	/** === DECLARATIONS ============================================================================ */
    /**=============================================================================================
     * the current product name, set by getProductNameDirectory().
     * ==============================================================================================
     */
	static String m_szProductName = "";

	/**
	 * One-shot guard for addNotify: the first call sets it and later calls return right after
	 * super.addNotify.
	 */
	boolean m_bFrameSizeAdjusted = false;
	/**
	 * Static, so it is one lock for every frame in the JVM: while one frame connects, checks its
	 * connection or stops its reader, the same steps in any other frame wait.
	 */
	static final Object LOCK = new Object();

	static final Object CONNECTION_MONITOR = new Object();
	public JPanel m_jpGlass = new JPanel();

	/**
	 * indicator a shell telnet session has been started from the command line.
	 */
	protected static boolean m_bStartedFromCommandLine = false;
	static boolean m_bScvStatus = false;

	/**
	 * Same value as the literal timeout closeFrame passes to stopThreadAndWait for both the reader
	 * and the monitor thread.
	 */
	private static final int SHUTDOWN_WAIT_TIMEOUT = 8000; 
	/**
	 * Number of login fields readLoginSessionPropertiesFromDB compares with the default login
	 * script: four initial characters, four expected strings, four send strings, the success
	 * string and the failure string, so 4 + 4 + 4 + 1 + 1 = 14. That method tests the literal 14.
	 */
	private static final int AMOUNT_OF_LOGIN_PROPERTIES = 14;
	
	/**
	 * Set once by closeFrame before its closing thread starts. After that the failure path in
	 * startTelnetThread and the connection monitor skip their messages, and getScvStatus reports
	 * false.
	 */
	public boolean m_bFrameClosed = false;
	/** Boolean which is set to true in the case of a connection failure */
	private boolean m_bConnectionFailure = false;
	/** Boolean which is set to true when a connection is established */
	private boolean m_bConnectedSuccessfully = false;
	

	/**
	 * set when the user has cancelled.
	 */
	protected boolean m_bUserCancel = false;
	/**
	 * Fixed at construction: the power button, power menu item and power icons are only built when
	 * it is true.
	 */
	boolean m_bPower = false;
	final static byte SYSTEM_ADMINISTRATOR = 1;
	final static byte POWER_ON_OFF = 2;
	final static byte SYSADMIN_POWER = 3;

	/**
	 * Returned by startSerialConsoleViewer when the operator cancels. Its value 0 equals
	 * m_nReturnValue's, so the return value alone does not tell a cancel from a session that ended
	 * or failed.
	 */
	protected int USER_CANCELLED_OR_INFORMED = 0;
	/**
	 * Set by ThreadConnectionMonitor when the reader reports a lost connection; closeFrame then
	 * sends the abnormal-disconnect audit event instead of the normal one, and getScvStatus
	 * reports false.
	 */
	private boolean m_bConnectionLost = false;

	/**
	 * Node id handed to the session property sheet pages; set from the device id or from the node
	 * id argument, depending on the constructor.
	 */
	String m_szNodeID = "";
	/**
	 * IP address of telnet agent.
	 */
	static String m_szAddress = "";

	/**
	 * whether this window has been registered with the window manager.
	 */
	boolean m_bRegisteredWindow = false;
	/**
	 * TCP port used by startSerialConsoleViewer; the constructors that take a port overwrite this
	 * default of 23.
	 */
	int m_nTcpPort = 23;
	/**
	 * Only the twelve-argument constructor requires it to be non-blank; the command-line
	 * constructors set it to "appliance" when started from main.
	 */
	String m_szUnitType = "";
	/**
	 * Key of the default login script. When it is non-null, the twelve-argument constructor
	 * creates m_dlsScript; when it is non-empty, readLoginSessionPropertiesFromDB initializes that
	 * script. A blank key makes initializeVideoTerminal mark auto login as not in progress on its
	 * non-m_bDsview3_x path.
	 */
	public String m_szDefaultLoginScriptKey = "";
	/**
	 * Progress dialog, set only by the twelve-argument constructor; showStatusDialog does nothing
	 * while it is null.
	 */
	private JDialogElapsedTime m_jdetStatus;
	/**
	 * User name and physical port placed in the mode 3 audit events. The send methods skip an
	 * event when the port is 0; the initial -1 does not trigger that skip.
	 */
	private String m_szDSSSLModeUsername = "";
	private int m_nDSSSLModeNodePhysicalPort = -1;
	/** Telnet Options class, accessible by all classes associated with this frame */
	InterfaceTelnetOptions m_ito = null;
	/**
	 * reference to window manager
	 */
	public InterfaceViewer3 m_iv = null;


	/**
	 * Values meant for m_nOperatingMode: 0 standalone, 1 serial plain text, 2 serial SSL, 3 the
	 * mode with audit events, and 4, which startSerialConsoleViewer assigns. Constructors and main
	 * assign and test the literal numbers rather than these names.
	 */
	final static int MODE_SA_PLAIN_TEXT = 0;
	final static int MODE_VC_PLAIN_TEXT = 1;
	final static int MODE_VC_SSL = 2;
	final static int MODE_DS_SSL = 3;
	private final static int MODE_AVWORKS = 4;

	/**
	 * Static, so the most recent constructor, main or startSerialConsoleViewer call in the JVM
	 * decides it for every frame. getProductName, the property dialogs, closeFrame and the audit
	 * senders read it; -1 means not set yet.
	 */
	static int m_nOperatingMode = -1;
	/**
	 * Prefix for log file names outside the m_bDsview3_x path and for the name proposed when
	 * logging is started from the menu; the m_bDsview3_x path uses the literal prefix "scvtelnet"
	 * instead.
	 */
	public static String LOG_FILENAME_PREFIX = "scvTelnet";

	/** AbstractTableModelMacroGroups instance */
	public AbstractTableModelMacroGroups m_atmmMacroGroupDataStore = null;
	boolean m_bMacroGroupRenamed = false;
	
	/**
	 * Macro table, created on first need by readMacrosFromDB or the macros dialog; each macro menu
	 * item looks its macro up here by name when clicked.
	 */
	AbstractTableModelMacroDatastore m_atmmd = null;
	Macro m_mMacro;
	/**
	 * Defaults to the localized all-groups label; readTerminalSessionPropertiesFromDB restores
	 * that default if the field is ever null.
	 */
	public String m_szMacroGroup = res.getString("JFrameTelnet_All"); 
	public JPropertySheetPageSessionPropertiesTerminal m_PageSessionPropertiesTerminal;
	/**
	 * Terminal, logging and login session properties. initializeVideoTerminal fills them, through
	 * readUserDevicePreferences on the m_bDsview3_x path, and startSerialConsoleViewer reads
	 * m_tspLogin right after that call, so they must be set before then.
	 */
	public TelnetSessionPropertiesTerminal m_tspTerminal = null;
	public TelnetSessionPropertiesLogging m_tspLogging = null;
	public TelnetSessionPropertiesLogin m_tspLogin = null;
	/**
	 * m_bLogging records that a log file was opened at start-up; m_bDLogging is the live on/off
	 * state toggled from the menu and cleared by closeLog; m_bPauseLogging is set by pause and
	 * cleared by resume or closeLog.
	 */
	public boolean m_bLogging = false;
	public boolean m_bDLogging = false;
	public String m_szLogDirectory = "";
	public boolean m_bPauseLogging = false;
	/**
	 * Placeholder replaced by the real log file once logging starts; m_fw writes to it, is flushed
	 * on pause and is closed by closeLog and by the closing thread.
	 */
	public File m_fLog = new File("default.log");
	public FileWriter m_fw;
	/**
	 * Command-line values filled by evaluateDebugArguments. Being static they are shared by all
	 * frames, and several constructors read these fields (title, server name, viewer class) rather
	 * than their own arguments.
	 */
	public static String m_szIntfViewer;
	public static String m_szTitle;
	public static String m_szUser;
	public static String m_szPassword;
	public static String m_szServerName;
	/**
	 * Port text from port= or the second positional argument; main defaults it to "23" and parses
	 * it with Integer.parseInt when choosing a constructor.
	 */
	public static String m_szTelnetPort = "";
	public static String m_szDeviceId;
	/** Terminal Access character that puts a user onto the CLI */
	public static String m_szCliAccessCharacter;
	public boolean m_bViewWindow = false;
	public boolean m_bTelnet = false;
	public String m_szFont = "Monospaced";
	public String m_szFontSize = "12";
	/**
	 * Mode name from mode=; evaluateDebugArguments stores "standalone" when it is absent, and main
	 * picks the constructor from it.
	 */
	public static String m_szMode;
	/**
	 * Command-line strings used by the SSL modes; constructors and main convert them with
	 * Integer.parseInt, so a non-numeric value surfaces as NumberFormatException.
	 */
	static String m_szClientRandomNumber, m_szDeviceRandomNumber, m_szDevicePhysicalPort;
	/**
	 * Filled by the login dialog in promptOperator, or replaced as a whole by
	 * CachedCredentials.getCredentials() in startSerialConsoleViewer.
	 */
	public UsernamePassword m_userCredentials = new UsernamePassword();
	/**
	 * Result of foundSubstituteStrings: true when the auto-login send strings contain both %U and
	 * %W, one of the conditions for asking the operator for credentials.
	 */
	public boolean m_bSubstituteStringsExist = false;
	/**
	 * Created by the twelve-argument constructor only when a default login script key was given;
	 * readLoginSessionPropertiesFromDB initializes it and compares the stored login fields with
	 * its values.
	 */
	DefaultLoginScript m_dlsScript;
	/** Return value of this frame */
	int m_nReturnValue = 0;
	boolean m_bDSView2xMode = false;
	/**
	 * Copied from the startSerialConsoleViewer argument; when false the operator is prompted for
	 * credentials even if cached ones exist.
	 */
	public boolean m_bUseCacheCred = true;
	/**
	 * Set by fireWindowClosingEvent. stopSerialConsoleViewer returns at once when it is true, so
	 * the WINDOW_CLOSING event dispatched afterwards cannot restart the stop sequence; closeWindow
	 * reads it right after starting the exit prompt.
	 */
	public boolean m_bCloseWindow = false;
	boolean m_bCanResize = false;
	/**
	 * Baseline frame and video sizes. componentResized scales against m_nFrameWidth and
	 * m_nFrameHeight, which the windowOpened handler resets to the current frame size.
	 */
	int m_nFrameWidth = 0;
	int m_nFrameHeight = 0;
	int m_nVideoWidth = 0;
	int m_nVideoHeight = 0;
	/**
	 * Zoom factors computed by componentResized for one resize and set back to 1 at its end.
	 */
	double m_dScaleX = 1d;
	double m_dScaleY = 1d;
	boolean m_bAdministrator = true;

	// ______________________GLOBAL VARIABLES FOR LOAD/SAVE MACRO

	public static final String GLOBAL_MACRO_ = "AV_GLOBALMACRO_";
	/**
	 * Substrings matched against property keys when macros and macro groups are read; the read
	 * methods test the same texts as literals.
	 */
	public static final String USER_MACROGROUPS = "AV_USER MACRO GROUPS";
	
	public static final String USER_MACRO_ = "AV_USERMACRO_";
	/**
	 * Substring of user-device and user property keys whose values name the active macro group.
	 */
	String ACTIVE_MACRO_GROUP = "ACTIVE_MACRO_GROUP";

	public boolean m_bHelp = true;
	/**
	 * Global, user and user-device preference sets. initializeVideoTerminal loads them from m_iv,
	 * or uses empty sets when m_iv is null; the font listeners write TelnetFont and TelnetFontSize
	 * back into m_propertiesUser.
	 */
	public Properties m_propertiesGlobal;
	Properties m_propertiesUser;
	public Properties m_propertiesUserDevice;
	/**
	 * True from a font or size change until about two seconds later, when a sleeping helper thread
	 * clears it. While true, componentResized only repaints, so the resize caused by the new font
	 * is not turned into a zoom.
	 */
	boolean m_bFontOrPointSizeChange = false;
	/**
	 * Message closeFrame shows before closing, set by fireWindowClosingEvent(String). Texts of one
	 * character or less are not shown.
	 */
	String m_szCloseMessage = "";
	public static final String GLOBAL_MACROGROUPS = "AV_GLOBAL MACRO GROUPs";
	/** Macros dialog box */
	JDialogMacros m_jdMacros;
	/** Macro Group dialog box */
	JDialogMacroGroups m_jdMacroGroups;

	/**
	 * Terminal size after its first layout, recorded by isVideoTerminalBuilt or by the standalone
	 * constructor; in auto-scale mode restoreDimensions returns early while either value is still
	 * 0.
	 */
	int m_nInitialVTWHeight = 0;
	int m_nInitialVTWWidth = 0;
	/**
	 * Auto-scale preference read at start-up; when true both scroll bars are hidden.
	 */
	boolean m_bAutoScale = false;
	private boolean m_bFirstResize = true;
	/**
	 * Set after componentResized applies a zoom and cleared by restoreDimensions.
	 */
	boolean m_bDisplayResized = false;
	/** If true, the DSview_3.x in use */
	boolean m_bDsview3_x = false;
	/**
	 * Caret type values; the telnet option defaults use 1, the value of UNDERLINE_CARET.
	 */
	public static final int UNDERLINE_CARET = 1;
	public static final int BLOCK_CARET = 2; 
	/**
	 * Sent as the second element of every event this class passes to logEvent.
	 */
	String m_szEncodedMACert = "An error occurred prior to processing ADSAP Certificate.";
	/**
	 * Launching viewer, set only by its constructor. When present, closeFrame logs a close event
	 * through its m_iv and stopSerialConsoleViewer removes this device from its session table.
	 */
	SerialConsoleViewer m_scv = null;

	/**
	 * Set at the end of startSerialConsoleViewer's setup; componentResized applies zoom only once
	 * it is true.
	 */
	public boolean m_bVideoIsReady = false;

	/**
	 * The field has the same simple name as its type, so JToolBar in this class's expressions
	 * means this toolbar instance, not the class.
	 */
	public JToolBar JToolBar = new JToolBar();
	/** === GUI OBJECTS ============================================================================ */
	public JButton JButtonSessionProperties = new JButton();
	public JButton JButtonCopyScreen = new JButton();
	public JButton JButtonPrintScreen = new JButton();
	public JButton JButtonPasteScreen = new JButton();
	public JButton JButtonCopy = new JButton();
	public JButton JButtonCopyBuffer = new JButton();
	public JButton JButtonRestore = new JButton();
	public JButton JButtonPower = new JButton();
	public JButton JButtonHelp = new JButton();
	public JScrollPane JScrollPaneVT = new JScrollPane();
	public JPanel JPanelStatus = new JPanel();
	public JPanel JPanelStatusCondition = new JPanel();
	public JPanel JPanelLogging = new JPanel();
	public JLabel JLabelLogging = new JLabel();
	public JPanel JPanelIcon = new JPanel();
	public JLabel JLabelStatus = new JLabel();
	public JLabel JLabelConsoleIcon = new JLabel();
	public JMenuBar JMenuBar = new JMenuBar();
	public JMenu JMenuTelnet = new JMenu();
	public JMenu JMenuEdit = new JMenu();
	public JMenuItem JMenuItemExit = new JMenuItem();
	public JCheckBoxMenuItem JCheckBoxMenuItemHistory = new JCheckBoxMenuItem();
	public JSeparator JSeparator1 = new JSeparator();
	public JMenuItem JMenuItemBeginning = new JMenuItem();
	public JMenuItem JMenuItemPreviousPage = new JMenuItem();
	public JMenuItem JMenuItemNextPage = new JMenuItem();
	public JMenuItem JMenuItemEnd = new JMenuItem();
	public JMenu JMenuOptions = new JMenu();
	public JMenuItem JMenuItemPreferences = new JMenuItem();
	public JMenu JMenuLogging = new JMenu();
	public JMenuItem JMenuItemStartStopLogging = new JMenuItem();
	public JMenuItem JMenuItemPauseResumeLogging = new JMenuItem();
	public JMenuItem JMenuItemCopy = new JMenuItem();
	public JMenuItem JMenuItemCopyBuffer = new JMenuItem();
	public JMenuItem JMenuItemSessionProperties = new JMenuItem();
	public JMenuItem JMenuItemCopyScreen = new JMenuItem();
	public JMenuItem JMenuItemPaste = new JMenuItem();
	public JMenuItem JMenuItemPrintScreen = new JMenuItem();
	public JMenu JMenuMacros = new JMenu();
	public JMenu JMenuConfigure = new JMenu();
	public JMenuItem JMenuItemMacros = new JMenuItem();
	public JMenuItem JMenuItemGroups = new JMenuItem();
	public JMenuItem JMenuItemPower = new JMenuItem();
	public JMenuItem JMenuItemConfigure = new JMenuItem();
	public JSeparator JSeparatorMacroMenu = new JSeparator();
	public JMenu JMenuHelp = new JMenu();
	public JMenuItem JMenuItemHelpTopics = new JMenuItem();
	public JSeparator JSeparator2 = new JSeparator();
	public JMenuItem JMenuItemHelpAbout = new JMenuItem();
	public ImageIcon imageIconExit16 = new ImageIcon();
	public ImageIcon imageIconExit16D = new ImageIcon();
	public ImageIcon imageIconRewind16 = new ImageIcon();
	public ImageIcon imageIconRewind16D = new ImageIcon();
	public ImageIcon imageIconRewind24 = new ImageIcon();
	public ImageIcon imageIconRewind24D = new ImageIcon();
	public ImageIcon imageIconStepBack16 = new ImageIcon();
	public ImageIcon imageIconStepBack16D = new ImageIcon();
	public ImageIcon imageIconStepBack24 = new ImageIcon();
	public ImageIcon imageIconStepBack24D = new ImageIcon();
	public ImageIcon imageIconStepForward16 = new ImageIcon();
	public ImageIcon imageIconStepForward16D = new ImageIcon();
	public ImageIcon imageIconStepForward24 = new ImageIcon();
	public ImageIcon imageIconStepForward24D = new ImageIcon();
	public ImageIcon imageIconFastForward16 = new ImageIcon();
	public ImageIcon imageIconFastForward16D = new ImageIcon();
	public ImageIcon imageIconFastForward24 = new ImageIcon();
	public ImageIcon imageIconFastForward24D = new ImageIcon();
	public ImageIcon imageIconPreferences16 = new ImageIcon();
	public ImageIcon imageIconPreferences16D = new ImageIcon();
	public ImageIcon imageIconPreferences24 = new ImageIcon();
	public ImageIcon imageIconPreferences24D = new ImageIcon();
	public ImageIcon imageIconProperties16 = new ImageIcon();
	public ImageIcon imageIconProperties16D = new ImageIcon();
	public ImageIcon imageIconProperties24 = new ImageIcon();
	public ImageIcon imageIconProperties24D = new ImageIcon();
	public ImageIcon imageIconCopy16 = new ImageIcon();
	public ImageIcon imageIconCopy24 = new ImageIcon();
	public ImageIcon imageIconCopyBuffer16 = new ImageIcon();
	public ImageIcon imageIconCopyBuffer24 = new ImageIcon();
	public ImageIcon imageIconCopyScreen24 = new ImageIcon();
	public ImageIcon imageIconCopyScreen16D = new ImageIcon();
	public ImageIcon imageIconPasteScreen16 = new ImageIcon();
	public ImageIcon imageIconPasteScreen24 = new ImageIcon();
	public ImageIcon imageIconPasteScreen24D = new ImageIcon();
	public ImageIcon imageIconPrintScreen16D = new ImageIcon();
	public ImageIcon imageIconPrintScreen24 = new ImageIcon();
	public ImageIcon imageIconPrintPreview16D = new ImageIcon();
	public ImageIcon imageIconPrintPreview24D = new ImageIcon();
	public ImageIcon imageIconRestore24 = new ImageIcon();
	public ImageIcon imageIconHost16 = new ImageIcon();
	public ImageIcon imageIconAbout16 = new ImageIcon();
	public ImageIcon imageIconHelp16 = new ImageIcon();
	public ImageIcon imageIconHelp16D = new ImageIcon();
	public ImageIcon imageIconHelp24 = new ImageIcon();
	public ImageIcon imageIconHelp24D = new ImageIcon();
	public ImageIcon imageIconActions16 = new ImageIcon();
	public ImageIcon imageIconBreak16 = new ImageIcon();
	public ImageIcon imageIconLogging16 = new ImageIcon();
	public JComboBox jComboBoxFonts = new JComboBox<>();
	public JComboBox jComboBoxSize = new JComboBox<>();
	public ImageIcon imageIconPower16 = new ImageIcon();
	public ImageIcon imageIconPower24 = new ImageIcon();

	/**
	 * Base constructor every other constructor calls first. It only builds widgets, icons and
	 * listeners; it opens no connection and creates no VideoTerminal, so videoTerminal1 stays null
	 * until initializeVideoTerminal runs. bPower adds the power button, menu item and icons.
	 */
	public JFrameTelnet(boolean bPower) throws ExceptionConstructorFailed
	{
		this.m_bPower = bPower;
		setJMenuBar(JMenuBar);

		// Close clicks do nothing on their own; SymWindow routes them to
		// JFrameTelnet_windowClosing, which may prompt before stopping the session.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().setBackground(new Color(0xcccccc));
		JToolBar.setAlignmentY(0.08F);
		getContentPane().add("North", JToolBar);
		JButtonSessionProperties.setDefaultCapable(false);
		// Negative margins remove the padding around each toolbar button's icon.
		JButtonSessionProperties.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonSessionProperties);
		JButtonCopy.setDefaultCapable(false);
		JButtonCopy.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonCopy);
		JButtonCopyScreen.setDefaultCapable(false);
		JButtonCopyScreen.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonCopyScreen);
		JButtonCopyBuffer.setDefaultCapable(false);
		JButtonCopyBuffer.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonCopyBuffer);
		JButtonPasteScreen.setDefaultCapable(false);
		JButtonPasteScreen.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonPasteScreen);
		JButtonPrintScreen.setDefaultCapable(false);
		JButtonPrintScreen.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonPrintScreen);
		JButtonRestore.setDefaultCapable(false);
		JButtonRestore.setMargin(new Insets(-1, -1, -1, -1));
		JToolBar.add(JButtonRestore);
		if(this.m_bPower){
	        JButtonPower.setDefaultCapable(false);
	        JButtonPower.setMargin(new Insets(-1, -1, -1, -1));
	        JToolBar.add(JButtonPower);
		}
		JToolBar.addSeparator();
		JToolBar.add(jComboBoxFonts);
		JToolBar.add(jComboBoxSize);
			 
		// Stretchable filler that takes the remaining toolbar width, keeping the buttons and combo
		// boxes packed to the left; its height stays 5 in all three sizes.
		Dimension minSize = new Dimension(100, 5);
		Dimension prefSize = new Dimension(150, 5);
		Dimension maxSize = new Dimension(Short.MAX_VALUE, 5);
		JToolBar.add(new Box.Filler(minSize, prefSize, maxSize));

		// The logging label and panel stay hidden until a log file is opened.
		JLabelLogging.setVisible(false);
		JLabelLogging.setText(res.getString("JFrameTelnet_Logging"));

		getContentPane().add("Center", JScrollPaneVT);
		JPanelStatus.setLayout(new GridBagLayout());

		getContentPane().add("South", JPanelStatus);
		JPanelStatusCondition.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		JPanelStatusCondition.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		// Status text in column 0 anchored west (17, GridBagConstraints.WEST); the logging panel
		// in column 1 with weight 1 and a 12-pixel left inset; the icon panel in column 2 anchored
		// east (13, GridBagConstraints.EAST).
		JPanelStatus.add(JPanelStatusCondition, new GridBagConstraints(0, 0, 1, 1, 0, 1, 17, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		JLabelStatus.setHorizontalTextPosition(SwingConstants.CENTER);
		JLabelStatus.setText(res.getString("JFrameTelnet_Connecting_"));
		JLabelStatus.setFont(new Font("Monospaced", Font.PLAIN, 11));
		JPanelStatusCondition.add(JLabelStatus);
		JPanelLogging.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		JPanelLogging.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		JLabelLogging.setFont(new Font("Monospaced", Font.PLAIN, 11));
		JPanelStatus.add(JPanelLogging, new GridBagConstraints(1, 0, 1, 1, 1, 1, 17, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
		JPanelLogging.setVisible(false);
		JPanelLogging.add(JLabelLogging);
		JPanelIcon.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		JPanelStatus.add(JPanelIcon, new GridBagConstraints(2, 0, 1, 1, 1, 1, 13, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		/*JMenuBar*/
		JMenuTelnet.setText(res.getString("JFrameTelnet_File"));
		JMenuEdit.setText(res.getString("JFrameTelnet_Edit"));
		JMenuBar.add(JMenuTelnet);
		JMenuBar.add(JMenuEdit);

		// Added while its text is still empty; the text is set further down, before the frame is
		// shown.
		JMenuTelnet.add(JMenuItemPrintScreen);
		JMenuItemExit.setText(res.getString("JFrameTelnet_Exit"));
		JMenuTelnet.add(JMenuItemExit);

		JMenuOptions.setText(res.getString("JFrameTelnet_Options"));
		JMenuOptions.setActionCommand(res.getString("JFrameTelnet_Options"));
		JMenuBar.add(JMenuOptions);
		JMenuItemPreferences.setText(res.getString("JFrameTelnet_Preferences"));
		JMenuOptions.add(JMenuItemPreferences);
		JMenuItemSessionProperties.setText(res.getString("JFrameTelnet_Session_Properties"));
		JMenuOptions.add(JMenuItemSessionProperties);
		JMenuLogging.setText(res.getString("JFrameTelnet_Logging"));
		JMenuOptions.add(JMenuLogging);
		JMenuItemStartStopLogging.setText(res.getString("JFrameTelnet_Start"));
		JMenuLogging.add(JMenuItemStartStopLogging);
		JMenuItemPauseResumeLogging.setText(res.getString("JFrameTelnet_Pause"));
		JMenuLogging.add(JMenuItemPauseResumeLogging);
		// Pause/Resume appears only while a log file is open.
		JMenuItemPauseResumeLogging.setVisible(false);

		JMenuItemCopy.setText(res.getString("JFrameTelnet_Copy"));
		JMenuEdit.add(JMenuItemCopy);
		JMenuItemCopyScreen.setText(res.getString("JFrameTelnet_Copy_Screen"));
		JMenuEdit.add(JMenuItemCopyScreen);
		JMenuItemCopyBuffer.setText(res.getString("JFrameTelnet_Copy_Buffer"));
		JMenuEdit.add(JMenuItemCopyBuffer);
		JMenuItemPaste.setText(res.getString("JFrameTelnet_Paste"));
		JMenuEdit.add(JMenuItemPaste);
		JMenuItemPrintScreen.setText(res.getString("JFrameTelnet_Print_Screen"));
        
		if(this.m_bPower){
	        JMenuItemPower.setText(res.getString("JFrameTelnet_Power"));
	        JMenuOptions.add(JMenuItemPower);
		}

		JMenuMacros.setText(res.getString("JFrameTelnet_Macros"));
		JMenuMacros.setActionCommand(res.getString("JFrameTelnet_Macros"));
		JMenuBar.add(JMenuMacros);
		JMenuConfigure.setText(res.getString("JFrameTelnet_Configure"));
		JMenuConfigure.setActionCommand(res.getString("JFrameTelnet_Configure"));
		JMenuMacros.add(JMenuConfigure);
		JMenuItemMacros.setText(res.getString("JFrameTelnet_Macros"));
		JMenuItemGroups.setText(res.getString("JFrameTelnet_Groups"));
		JMenuConfigure.add(JMenuItemMacros);
		JMenuConfigure.add(JMenuItemGroups);
		JMenuMacros.add(JSeparatorMacroMenu);

		JMenuHelp.setText(res.getString("JFrameTelnet_Help"));
		JMenuHelp.setActionCommand(res.getString("JFrameTelnet_Help"));
		JMenuBar.add(JMenuHelp);
		JMenuItemHelpAbout.setText(res.getString("JFrameTelnet_About"));
		JMenuHelp.add(JSeparator2);
		JMenuHelp.add(JMenuItemHelpAbout);
		/*Fin JMemuBar*/

		imageIconPreferences16 = new ImageIcon(JFrameTelnet.class.getResource("images/preferences16.gif"));
		// Icons load from the images folder next to this class, replacing the empty icons of the
		// field initializers. A missing image makes getResource return null, and ImageIcon(URL)
		// then throws, so the images must be on the class path.
		imageIconPreferences16D = new ImageIcon(JFrameTelnet.class.getResource("images/preferences16d.gif"));
		imageIconProperties16 = new ImageIcon(JFrameTelnet.class.getResource("images/properties16.gif"));
		imageIconProperties16D = new ImageIcon(JFrameTelnet.class.getResource("images/properties16d.gif"));
		imageIconProperties24 = new ImageIcon(JFrameTelnet.class.getResource("images/properties24.gif"));
		imageIconProperties24D = new ImageIcon(JFrameTelnet.class.getResource("images/properties24d.gif"));
		imageIconCopy16 = new ImageIcon(JFrameTelnet.class.getResource("images/copy16.gif"));
		imageIconCopy24 = new ImageIcon(JFrameTelnet.class.getResource("images/copy24.gif"));
		imageIconCopyBuffer16 = new ImageIcon(JFrameTelnet.class.getResource("images/copybuffer16.gif"));
		imageIconCopyBuffer24 = new ImageIcon(JFrameTelnet.class.getResource("images/copybuffer24.gif"));
		imageIconCopyScreen24 = new ImageIcon(JFrameTelnet.class.getResource("images/copyscreen24.gif"));
		imageIconCopyScreen16D = new ImageIcon(JFrameTelnet.class.getResource("images/copyscreen16.gif"));
		imageIconPasteScreen24D = new ImageIcon(JFrameTelnet.class.getResource("images/paste24d.gif"));
		imageIconPasteScreen24 = new ImageIcon(JFrameTelnet.class.getResource("images/paste24.gif"));
		imageIconPasteScreen16 = new ImageIcon(JFrameTelnet.class.getResource("images/paste16.gif"));
		imageIconPrintScreen24 = new ImageIcon(JFrameTelnet.class.getResource("images/print24.gif"));
		imageIconPrintScreen16D = new ImageIcon(JFrameTelnet.class.getResource("images/print16.gif"));
		imageIconRestore24 = new ImageIcon(JFrameTelnet.class.getResource("images/restore24.gif"));
		imageIconHost16 = new ImageIcon(JFrameTelnet.class.getResource("images/host16.gif"));
		imageIconAbout16 = new ImageIcon(JFrameTelnet.class.getResource("images/about16.gif"));
		imageIconHelp16 = new ImageIcon(JFrameTelnet.class.getResource("images/help16.gif"));
		imageIconHelp16D = new ImageIcon(JFrameTelnet.class.getResource("images/help16d.gif"));
		imageIconHelp24 = new ImageIcon(JFrameTelnet.class.getResource("images/help24.gif"));
		imageIconHelp24D = new ImageIcon(JFrameTelnet.class.getResource("images/help24d.gif"));
		imageIconLogging16 = new ImageIcon(JFrameTelnet.class.getResource("images/logging.gif"));
		if(this.m_bPower){
			imageIconPower16 = new ImageIcon(JFrameTelnet.class.getResource("images/power16.gif"));	
			imageIconPower24 = new ImageIcon(JFrameTelnet.class.getResource("images/power24.gif"));
		}
        
		JMenuItemSessionProperties.setDisabledSelectedIcon(imageIconProperties16D);
		JMenuItemSessionProperties.setDisabledIcon(imageIconProperties16D);
		JMenuItemSessionProperties.setIcon(imageIconProperties16);
		JMenuLogging.setIcon(imageIconLogging16);
		if(this.m_bPower){
	        JMenuItemPower.setIcon(imageIconPower16);
	        JButtonPower.setIcon(imageIconPower24);
		}
		JMenuItemCopyScreen.setIcon(imageIconCopyScreen16D);
		JMenuItemPaste.setIcon(imageIconPasteScreen16);
		JMenuItemPrintScreen.setIcon(imageIconPrintScreen16D);
		JMenuItemHelpTopics.setDisabledSelectedIcon(imageIconHelp16D);
		JMenuItemHelpTopics.setDisabledIcon(imageIconHelp16D);
		JMenuItemHelpTopics.setIcon(imageIconHelp16);
		JMenuItemHelpAbout.setIcon(imageIconAbout16);
		JMenuItemCopy.setIcon(imageIconCopy16);
		JMenuItemCopyBuffer.setIcon(imageIconCopyBuffer16);
		JMenuItemPreferences.setDisabledSelectedIcon(imageIconPreferences16D);
		JMenuItemPreferences.setDisabledIcon(imageIconPreferences16D);
		JMenuItemPreferences.setIcon(imageIconPreferences16);
		JButtonSessionProperties.setDisabledSelectedIcon(imageIconProperties24D);
		JButtonSessionProperties.setDisabledIcon(imageIconProperties24D);
		JButtonSessionProperties.setIcon(imageIconProperties24);
		JButtonSessionProperties.setToolTipText(res.getString("JFrameTelnet_Session_Properties"));
		JButtonCopy.setIcon(imageIconCopy24);
		JButtonCopy.setToolTipText(res.getString("JFrameTelnet_Copy"));
		JButtonCopyScreen.setIcon(imageIconCopyScreen24);
		JButtonCopyScreen.setToolTipText(res.getString("JFrameTelnet_Copy_Screen"));
		JButtonCopyBuffer.setIcon(imageIconCopyBuffer24);
		JButtonCopyBuffer.setToolTipText(res.getString("JFrameTelnet_Copy_Buffer"));
		JButtonPasteScreen.setDisabledIcon(imageIconPasteScreen24D);
		JButtonPasteScreen.setIcon(imageIconPasteScreen24);
		JButtonPasteScreen.setToolTipText(res.getString("JFrameTelnet_Paste"));
		JButtonPrintScreen.setIcon(imageIconPrintScreen24);
		JButtonPrintScreen.setToolTipText(res.getString("JFrameTelnet_Print_Screen"));
		JButtonRestore.setIcon(imageIconRestore24);
		JButtonRestore.setToolTipText(res.getString("JFrameTelnet_Restore"));
		JButtonPower.setToolTipText(res.getString("JFrameTelnet_Power"));

		// One SymAction instance dispatches every button and menu action by comparing the event
		// source with each field.
		SymAction lSymAction = new SymAction();
		JCheckBoxMenuItemHistory.addActionListener(lSymAction);
		JButtonCopy.addActionListener(lSymAction);
		JButtonCopyScreen.addActionListener(lSymAction);
		JButtonCopyBuffer.addActionListener(lSymAction);
		JMenuItemCopyBuffer.addActionListener(lSymAction);
		JMenuItemCopy.addActionListener(lSymAction);
		JMenuItemCopyScreen.addActionListener(lSymAction);
		JButtonPrintScreen.addActionListener(lSymAction);
		JMenuItemPrintScreen.addActionListener(lSymAction);
		JButtonRestore.addActionListener(lSymAction);
		JMenuItemPower.addActionListener(lSymAction);
		JButtonPower.addActionListener(lSymAction);
		JButtonPasteScreen.addActionListener(lSymAction);
		JMenuItemPaste.addActionListener(lSymAction);
		JMenuItemPreferences.addActionListener(lSymAction);
		JMenuItemSessionProperties.addActionListener(lSymAction);
		JMenuItemStartStopLogging.addActionListener(lSymAction);
		JMenuItemPauseResumeLogging.addActionListener(lSymAction);
		JMenuItemExit.addActionListener(lSymAction);
		JButtonSessionProperties.addActionListener(lSymAction);
		JMenuItemHelpAbout.addActionListener(lSymAction);
		JMenuItemMacros.addActionListener(lSymAction);
		JMenuItemGroups.addActionListener(lSymAction);

		// Listens to the Macros menu so its macro entries are rebuilt each time it opens.
		SymMenu lSymMenu = new SymMenu();
		JMenuMacros.addMenuListener(lSymMenu);
		
		SymWindow aSymWindow = new SymWindow();
		addWindowListener(aSymWindow);

		// The frame is its own ComponentListener; componentResized drives auto-scaling.
		addComponentListener(this);
		// Re-checks the clipboard on every mouse move so the paste controls follow clipboard
		// changes made in other applications.
		addMouseMotionListener(new MouseMotionAdapter() {
          public void mouseMoved(MouseEvent mme) {
        	  checkClipboard();
          }
      });
		// Fills the size combo box; getFontSizeFromString relies on the exact item order added
		// there.
		initFontSize();
	}


   /**
    * Enables both paste controls only when the clipboard offers plain text (string flavor); called
    * on mouse movement over the frame and terminal and when a connection comes up.
    */
   void checkClipboard()
   {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      Transferable contents = clipboard.getContents(this);

      if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor))
      {
         JButtonPasteScreen.setEnabled(true);
         JMenuItemPaste.setEnabled(true);
      }
      else
      {
         JButtonPasteScreen.setEnabled(false);
         JMenuItemPaste.setEnabled(false);
      }
   }
   
   /*
    *  (non-Javadoc)
    * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
    */
   public void componentResized(ComponentEvent e)
   {
      // Scaling runs only when auto-scale is on, no font change is in progress and
      // startSerialConsoleViewer has marked the video ready; otherwise the terminal is just
      // invalidated and repainted at its current zoom.
      if (videoTerminal1.getTelnetOptions().getAutoScale() && !m_bFontOrPointSizeChange && m_bVideoIsReady)
      {
         // The baseline is taken lazily from the current size; a zero size means the frame is not
         // laid out yet, so the call returns without scaling.
         if (m_nFrameWidth == 0)
         {
            m_nFrameWidth = getSize().width;
            if (m_nFrameWidth == 0)
            {
               return;
            }
         }
         if (m_nFrameHeight == 0)
         {
            m_nFrameHeight = getSize().height;

            if (m_nFrameHeight == 0)
            {
               return;
            }
         }
         Dimension dimFrame = getSize();
         if (dimFrame.width != m_nFrameWidth)
         {
            // Both branches amount to new size divided by baseline: shrinking an 800-wide baseline
            // to 600 gives 1 - 200/800 = 0.75, and growing it to 1000 gives 1000/800 = 1.25. An
            // axis equal to its baseline keeps factor 1.
            if (dimFrame.width < m_nFrameWidth)
            {
               int nDiff = m_nFrameWidth - dimFrame.width;
               m_dScaleX = (double) nDiff / m_nFrameWidth;
               m_dScaleX = 1 - m_dScaleX;
            }
            else
            {
               m_dScaleX = (double) dimFrame.width / m_nFrameWidth;
            }
         }
         if (dimFrame.height != m_nFrameHeight)
         {
            if (dimFrame.height < m_nFrameHeight)
            {
               int nDiff = m_nFrameHeight - dimFrame.height;
               m_dScaleY = (double) nDiff / m_nFrameHeight;
               m_dScaleY = 1 - m_dScaleY;
            }
            else
            {
               m_dScaleY = (double) dimFrame.height / m_nFrameHeight;
            }
         }

         // Zoom is applied only when the frame differs from its baseline; a veto from the terminal
         // is printed and m_bDisplayResized stays unchanged.
         if (dimFrame.width != m_nFrameWidth || dimFrame.height != m_nFrameHeight)
         {
            try
            {
               videoTerminal1.setZoom(m_dScaleX, m_dScaleY);
               m_bDisplayResized = true;
            }
            catch (PropertyVetoException ex)
            {
               ex.printStackTrace();
            }
         }
         // Back at exactly the baseline size in the normal (neither maximized nor iconified)
         // state, restoreDimensions returns the terminal to scale 1.
         if (dimFrame.width == m_nFrameWidth && dimFrame.height == m_nFrameHeight)
         {
            if (getExtendedState() == JFrame.NORMAL)
            {
               restoreDimensions();
            }
         }
         // Asks the terminal's repaint timer for a redraw, then resets the factors so the next
         // resize starts from 1 on any axis that matches its baseline.
         videoTerminal1.m_threadRepaintTimer.m_bRepaint = true;
         m_dScaleX = 1;
         m_dScaleY = 1;
      }
      else
      {
         videoTerminal1.invalidate();
         videoTerminal1.repaint();
      }
   }
   /**
    * Required by ComponentListener; moving, showing and hiding the frame need no action here.
    */
   public void componentMoved(ComponentEvent e)
   {
   }
   public void componentShown(ComponentEvent e)
   {
   }
   public void componentHidden(ComponentEvent e)
   {
   }

   /**
    * Constructor built for SCV when launched by a SerialConsoleViewer
    * @param scv - The SerialConsoleViewer which launched this frame
    * @param szCCMAddress - IP address to connect to
    * @param nPort  - TCP port to connect to
    * @param szTitle - The String to be displayed at the top of the frame
    * @param szDeviceId - Id of the device
    * @param bPower - Indicates whether power options must be displayed
    * @param intfViewer - Interface viewer to use; a standalone one is loaded when null
    * @throws ExceptionConstructorFailed
    */
   public JFrameTelnet(SerialConsoleViewer scv, String szCCMAddress, int nPort, String szTitle, String szDeviceId, boolean bPower, InterfaceViewer3 intfViewer) throws ExceptionConstructorFailed
   {
      // Builds the widgets only; nothing connects until the caller runs startSerialConsoleViewer.
      this(bPower);
      m_scv = scv;
      // the name= argument, under which the window is registered with the station
      m_szServerName = scv.m_szServerName;
      // Sets the m_bDsview3_x path, which only this constructor selects: initializeVideoTerminal
      // and readTelnetOptionsFromDB read user preferences from m_iv, macro groups come from user
      // and user-device keys, a connect event is logged through m_iv, and closing never calls
      // System.exit.
      m_bDsview3_x = true;
      m_bHelp = false;
      Trace.logInfo("JFrameTelnet", "CPS ADDRESS=" + szCCMAddress + " Port=" + nPort + " DeviceID=" + szDeviceId + " InterfaceViewer=" + intfViewer);
      // Title, address, device id and the server name copied above are static fields shared by
      // every frame in the JVM. They are assigned before validation, so they keep these values
      // even when the constructor throws.
      m_szTitle = szTitle;
      m_szAddress = szCCMAddress;
      m_nTcpPort = nPort;
      m_iv = intfViewer;
      m_szDeviceId = szDeviceId;
      m_bPower = bPower;

      // A blank address or a port of 0 or less fails construction.
      if (m_szAddress == null || m_szAddress.trim().length() < 1)
      {
         throw new ExceptionConstructorFailed("Invalid IP Address");
      }
      if (m_nTcpPort <= 0)
      {
         throw new ExceptionConstructorFailed("Invalid TCP port number");
      }
      // A null viewer is replaced by a standalone TelnetOptionsSA for this address and port; only
      // a failure to build that fails construction.
      if (m_iv == null)
      {
         Trace.logInfo("JFrameTelnet", "Unable to load InterfaceViewer specified");
         Trace.logInfo("JFrameTelnet", "Constructor() is loading standalone interface viewer");
         try
         {
            m_iv = (InterfaceViewer3) new TelnetOptionsSA(m_szAddress, m_nTcpPort);
         }
         catch (Exception exc)
         {
            Trace.logError("JFrameTelnet", "Contructor is unable to load the Interface Viewer", exc);
            throw new ExceptionConstructorFailed(exc.getMessage());
         }
      }
   }

   /**
    * Constructor with the parameters.
    * @param jfParent
    * @param szAddress
    * @param nTcpPort
    * @param szServerName
    * @param szDeviceId
    * @param szUnitType
    * @param szInterfaceViewer
    * @param szDefaultLoginScriptKey
    * @param szCliAccessCharacter
    * @param bViewWindow
    * @param bTelnet
    * @param jdetStatus
    * @throws ExceptionConstructorFailed
    */
   public JFrameTelnet(Frame jfParent, String szAddress, int nTcpPort, String szServerName, String szDeviceId, String szUnitType, String szInterfaceViewer, String szDefaultLoginScriptKey, String szCliAccessCharacter, boolean bViewWindow, boolean bTelnet, JDialogElapsedTime jdetStatus) throws ExceptionConstructorFailed
   {
      // Builds the widgets without power controls; the session itself starts with
      // startSerialConsoleViewer.
      this(false);
      Trace.logInfo("JFrameTelnet", "Constructor Args: " + szAddress + " " + nTcpPort + " " + szServerName + " " + szDeviceId + " " + szUnitType + " " + szInterfaceViewer + " " + szCliAccessCharacter + " " + bViewWindow + " " + bTelnet);
      // The cast requires the Frame argument to be a JFrame or null; any other Frame subclass
      // throws ClassCastException here.
      m_jfParent = (JFrame) jfParent;
      m_szAddress = szAddress;
      m_nTcpPort = nTcpPort;
      m_szServerName = szServerName;
      m_szDeviceId = szDeviceId;
      m_szUnitType = szUnitType;
      m_szIntfViewer = szInterfaceViewer;
      m_szDefaultLoginScriptKey = szDefaultLoginScriptKey;
      m_szCliAccessCharacter = szCliAccessCharacter;
      m_bViewWindow = bViewWindow;
      m_bTelnet = bTelnet;
      m_jdetStatus = jdetStatus;
      m_szNodeID = szDeviceId;

      // The cancel button is wired only when a progress dialog was given.
      if (m_jdetStatus != null)
      {
         m_jdetStatus.setEnableCancelButton(true);
         m_jdetStatus.addListener(new ActionListener()
         {
            // On cancel: hide the dialog, record the cancel, notify observers with hint 1 for a
            // view window, hide the status dialog, then wake any thread waiting on this frame,
            // such as startSerialConsoleViewer waiting for the connection. A non-view window is
            // stopped at once.
            public void actionPerformed(ActionEvent ae)
            {
               m_jdetStatus.setVisible(false);
               Trace.logInfo("JFrameTelnet", "JFrameTelnet - user cancelled from elapsed dialog");
               m_bUserCancel = true;
               if (m_bViewWindow)
                  notifyObservers(1);
               showStatusDialog(false);
               synchronized (JFrameTelnet.this)
               {
                  try
                  {
                     JFrameTelnet.this.notifyAll();
                  }
                  catch (Exception e)
                  {
                  }
               }
               if (!m_bViewWindow)
               {
                  stopSerialConsoleViewer();
               }
            }
         });
      }
      // The progress dialog is shown before the arguments are checked, so it is already visible
      // when a check below throws.
      showStatusDialog(true);
      if (m_szAddress == null || m_szAddress.trim().length() < 1)
      {
         throw new ExceptionConstructorFailed("Invalid IP Address");
      }
      if (m_nTcpPort <= 0)
      {
         throw new ExceptionConstructorFailed("Invalid TCP port number");
      }
      if (m_szServerName == null || m_szServerName.trim().length() < 1)
      {
         throw new ExceptionConstructorFailed("Invalid Server Name");
      }
      if (m_szDeviceId == null || m_szDeviceId.trim().length() < 1)
      {
         throw new ExceptionConstructorFailed("Invalid Device Id");
      }
      if (m_szUnitType == null || m_szUnitType.trim().length() < 1)
      {
         throw new ExceptionConstructorFailed("Invalid Unit Type");
      }
      // m_dlsScript exists only when a key was given; readLoginSessionPropertiesFromDB initializes
      // it only for a non-empty key.
      if (m_szDefaultLoginScriptKey != null)
      {
         m_dlsScript = new DefaultLoginScript();
      }
      try
      {
         // The class named by szInterfaceViewer needs a public no-argument constructor and must
         // implement InterfaceViewer3. Naming the standalone class throws, which routes to the
         // catch block that builds it with the address and port; a null name also throws and takes
         // that path.
         Class cl = Class.forName(m_szIntfViewer);
         if (cl.getName().compareTo("com.valtarex.telnet.TelnetOptionsSA") == 0)
            throw new Exception();

         // m_iv supplies this frame's preferences, logEvent calls and window registration.
         m_iv = (InterfaceViewer3) cl.newInstance();
      }
      catch (Exception ex)
      {
         Trace.logInfo("JFrameTelnet", "Unable to load InterfaceViewer specified");
         Trace.logInfo("JFrameTelnet", "Constructor() is loading standalone interface viewer");
         try
         {
            m_iv = (InterfaceViewer3) new TelnetOptionsSA(m_szAddress, m_nTcpPort);
         }
         catch (Exception exc)
         {
            Trace.logError("JFrameTelnet", "Contructor is unable to load the Interface Viewer", exc);
            throw new ExceptionConstructorFailed(exc.getMessage());
         }
      }
   }
   /**
    * Runs one session on the calling thread and returns only when it ends: builds the terminal,
    * sets title and icon, may prompt for credentials, starts the connection thread, waits until
    * the connection monitor exists, then joins it. Returns USER_CANCELLED_OR_INFORMED (0) on
    * cancel, else m_nReturnValue. Called on the Swing event thread it would block event handling
    * until the session ends.
    */
   public int startSerialConsoleViewer(boolean bUseCacheCred) throws ExceptionRequestFailed
   {
      Trace.logInfo("JFrameTelnet", "startSerialConsoleViewer() initializing video terminal");
      m_bUseCacheCred = bUseCacheCred;
      // 4 is the value of MODE_AVWORKS; the field is static, so this also changes the mode every
      // other frame reads.
      m_nOperatingMode = 4;
      /*
       * If the status dialog was cancelled already we exit with an operator
       * cancelled status
       */
      if (m_bUserCancel)
      {
         // The cancel button may have been pressed before this call; returning here skips building
         // the terminal.
         Trace.logInfo("JFrameTelnet", "startSerialConsoleViewer() Cancel button detected. Exiting SCV with 0 status");
         showStatusDialog(false);
         if (m_jfParent != null)
         {
            m_jfParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }

         return (USER_CANCELLED_OR_INFORMED);
      }
      // Loads preferences, session properties and macros and creates videoTerminal1; m_tspLogin,
      // read below, is set by this call.
      initializeVideoTerminal(m_szDeviceId);
      m_bSubstituteStringsExist = foundSubstituteStrings();
      // Title precedence: the static m_szTitle, else the server name or the address, followed by
      // the port and the product name, e.g. "rack1 - 3001 - " plus the product name.
      if (m_szTitle == null || m_szTitle.length() == 0)
      {
         if (m_szServerName == null)
         {
            setTitle(m_szAddress + " - " + m_nTcpPort + " - " + getProductName());
         }
         else
         {
            setTitle(m_szServerName + " - " + m_nTcpPort + " - " + getProductName());
         }
      }
      else
      {
         setTitle(m_szTitle);
      }

      // Setting an ImageIcon for the SCV/Telnet window
		ImageIcon image = new ImageIcon( JFrameTelnet.class.getResource("images/telnet16.gif") ); 
		// Asks the branding class, loaded by name, for the telnet or serial icon, passing the
		// default image as its fallback; any reflection failure keeps the default image.
		try {
		    try {
		        Class classBranding = Class.forName( "com.valtarex.avworks.services.AVWorksBranding" );
		        Class[] aclassGetImage = { String.class, ImageIcon.class };
		        Method methodGetImage = classBranding.getMethod( "getImage", aclassGetImage );
		        Object[] aoGetImageArguments = null;
		        if (m_bTelnet == true)
		        // A Telnet request
		        	aoGetImageArguments = new Object[] { new String("telnetApplicationIcon"), image };
		        else
		        // A SerialConsoleViewer request
		       	aoGetImageArguments = new Object[] { new String("scvApplicationIcon"), image };
		        image = (ImageIcon) methodGetImage.invoke( null, aoGetImageArguments );
		    }
		    catch ( Exception ex ) {
		    	// Use default image if branding is unavailable
		    	image = new ImageIcon( JFrameTelnet.class.getResource("images/telnet16.gif") );  			
		    }
		}
		catch ( Exception ex ) {
			Trace.logError("JFrameTelnet", "startSerialConsoleViewer() - Could not find Branding class. Using default image", ex);
		}
		setIconImage(image.getImage());

	   // The frame appears now for a view window or when auto login is off; otherwise it stays
	   // hidden while the progress dialog covers the automatic login.
	   if (m_bViewWindow || !m_tspLogin.getAutoLogin())
		{
			Trace.logInfo("JFrameTelnet", "startSerialConsoleViewer() Setting the Frame Visible");
			pack();
			setVisible(true);

			if (m_tspLogin.getAutoLogin())
				showStatusDialog(true);
			else
				showStatusDialog(false);
		}
      // Credentials are needed only when a default login script is configured, auto login is on
      // and the send strings contain both %U and %W.
      if (m_szDefaultLoginScriptKey != null && m_szDefaultLoginScriptKey.length() != 0 && m_bSubstituteStringsExist && m_tspLogin.getAutoLogin())
      {
         // Evaluated as (no cached user name and not cancelled) or caching disabled, because &&
         // binds tighter than ||.
         if (CachedCredentials.getUsername().length() == 0 && !m_bUserCancel || bUseCacheCred == false)
         {
            try
            {
               showStatusDialog(false);
               // The progress dialog is disposed first so it does not cover the login prompt; a
               // cancel reported by checkCancelButton ends the call with the cancel code.
               if (m_jdetStatus.checkCancelButton())
               {
                  if (m_jfParent != null)
                     m_jfParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                  return (USER_CANCELLED_OR_INFORMED);
               }
               // Shows the modal login dialog; cancelling it throws for a non-view window, which
               // the catch turns into the cancel return.
               promptOperator("");
               showStatusDialog(true);
            }
            catch (Exception e)
            {
               Trace.logError("JFrameTelnet", "startSerialConsoleViewer() - Operator cancelled user-login prompt", e);
               m_bUserCancel = true;
               showStatusDialog(false);
               if (m_jfParent != null)
                  m_jfParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               return (USER_CANCELLED_OR_INFORMED);
            }
         }
         else
         {
            // The cached credentials replace the whole m_userCredentials object.
            m_userCredentials = CachedCredentials.getCredentials();
         }
      }

      JMenuItemHelpAbout.setText(res.getString("JFrameTelnet_About") + " " + getProductName());
      JMenuHelp.setVisible(true);
      JButtonHelp.setVisible(true);
      JLabelConsoleIcon.setVisible(true);
      // Check again if user cancelled when the login dialog appears as the very first window for SCV 
      if (m_bUserCancel)
      {
         // A view window's login dialog only sets m_bUserCancel without throwing, so the cancel is
         // checked again before connecting.
         Trace.logInfo("JFrameTelnet", "startSerialConsoleViewer() Cancel button detected. Exiting SCV with 0 status");
         showStatusDialog(false);
         if (m_jfParent != null)
         {
            m_jfParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }

         return (USER_CANCELLED_OR_INFORMED);
      }

      /*
       * start the thread instantiation regardless if we are viewer or connection
       */

	  startTelnetThread(m_szAddress, m_nTcpPort);
      
      // Sleeps until startTelnetThread creates the connection monitor and calls notifyAll. After a
      // connection failure fireWindowClosingEvent does the notifyAll; the cancel listener and the
      // closing thread also wake it. The null test and the wait share this monitor with the
      // notifier, so a notify cannot slip in between them.
      synchronized (JFrameTelnet.this)
      {
         if (m_threadConnectionMonitor == null)
         {
            try
            {
               this.wait();
            } 
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
      // A telnet session's frame is shown only after the connection attempt has been made.
      if (m_bTelnet)
      {
         pack();
         setVisible(true);
  showStatusDialog(false);
       }

      // Records the terminal's laid-out size on a helper thread, registers with the window
      // manager, then lets componentResized start scaling.
      isVideoTerminalBuilt();
      registerWithWindowManager();
      m_bVideoIsReady = true;
      /*
       * Wait for the connection monitor thread to finish
       */
      if (!m_bConnectionFailure && !m_bUserCancel)
      {
         // The monitor thread ends after it detects a lost connection or when the closing thread
         // stops it, so this join lasts for the whole session. After a connection failure or a
         // cancel there may be no monitor, and the join is skipped.
         try
         {
            m_threadConnectionMonitor.join();
         }
         catch (InterruptedException ie)
         {
            Trace.logError("JFrameTelnet", "startSerialConsoleViewer() - InterruptedException Occurred", ie);
         }
      }
      else
      {
         // Every assignment of m_nReturnValue in this class stores 0, the same value as the cancel
         // code.
         m_nReturnValue = 0;
      }
      Trace.logInfo("JFrameTelnet", new StringBuffer("startSerialConsoleViewer() exiting with return value of ").append(m_nReturnValue).toString());
      if (m_jfParent != null)
      {
         m_jfParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      return (m_nReturnValue);
   }

   /**
    * Polls the terminal's size once a second on a new thread until its width is non-zero, storing
    * it as the initial size restoreDimensions checks; the caller does not wait for it.
    */
   void isVideoTerminalBuilt()
   {
      Thread threadVTB = new Thread(new Runnable()
      {
         public void run()
         {
            m_nInitialVTWWidth = videoTerminal1.getSize().width;
            m_nInitialVTWHeight = videoTerminal1.getSize().height;

            while (m_nInitialVTWWidth == 0)
            {
               try
               {
                  Thread.sleep(1000);
                  m_nInitialVTWWidth = videoTerminal1.getSize().width;
                  m_nInitialVTWHeight = videoTerminal1.getSize().height;
               }
               catch (InterruptedException ex)
               {
                  ex.printStackTrace();
               }
            }
         }
      });
      threadVTB.start();
   }

   /**
    * true shows the progress dialog with a title and a message formatted with m_szServerName and
    * brings it to the front; false disposes it. Hiding after a cancel also stops the terminal's
    * auto-login timer and, for a view window, notifies observers with hint 1. Nothing happens
    * without a dialog.
    */
   public void showStatusDialog(boolean bStatus)
   {
      if (m_jdetStatus != null)
      {
         if (!bStatus)
         {
            Trace.logInfo("JFrameTelnet", "showStatusDialog() hiding Status Dialog");

            if(m_bUserCancel)
            {
                videoTerminal1.m_bAutoLoginInProgress = false;
                videoTerminal1.setDefaultLoginTimer(false);
                if (m_bViewWindow)
                	notifyObservers(1);
            }
            m_jdetStatus.dispose();
         }
         else
         {
            Trace.logInfo("JFrameTelnet", "showStatusDialog() displaying Status Dialog");
            m_jdetStatus.setTitle(res.getString("JFrameTelnet_Please_Wait"));
            Object[] oaArgs =
            { m_szServerName};
            m_jdetStatus.setMessage(MessageFormat.format(res.getString("JFrameTelnet_Connecting_to"), oaArgs));
            m_jdetStatus.setVisible(bStatus);
            m_jdetStatus.toFront();
         }
      }
   }
   /**
    * Shows the modal login dialog, which fills m_userCredentials; an empty szTitle takes the
    * localized default. On cancel it sets m_bUserCancel and stops the auto-login timer, and only a
    * non-view window also gets the exception, so a view window's caller must check m_bUserCancel.
    */
   void promptOperator(String szTitle) throws Exception
   {
      if (szTitle.length() == 0)
         szTitle = res.getString("JFrameTelnet_User_Login");
      try
      {
         JDialogLogin dlg = new JDialogLogin(m_jfParent, szTitle, m_userCredentials);
         dlg.setModal(true);
         dlg.setVisible(true);

         if (!dlg.wasOkPressed())
         {
            m_bUserCancel = true;
            if (m_bViewWindow)
               notifyObservers(1);
               // Despite the indentation, this line and the next belong to the cancel block, not
               // to the view-window test above.
               videoTerminal1.setDefaultLoginTimer(false);
               if (!m_bViewWindow)
            	   throw new ExceptionRequestFailed("User cancelled login dialog");
         }

      }
      catch (ExceptionConstructorFailed ex)
      {
         Trace.logError("JFrameTelnet", ex.getMessage());
         throw new ExceptionRequestFailed("Login dialog constructor failed");
      }
   }

   /**
    * Closes the frame, fires the window closing event and removes this
    * device from the session table of the launching SerialConsoleViewer.
    */
   public void stopSerialConsoleViewer()
   {
      Trace.logInfo("JFrameTelnet", "StopSerialConsoleViewer() called");

      // m_bCloseWindow is set by fireWindowClosingEvent, so when its WINDOW_CLOSING event leads
      // back here the stop sequence is not repeated.
      if (m_bCloseWindow == true)
         return;

      // closeFrame starts the asynchronous teardown; fireWindowClosingEvent then disables the
      // frame, wakes waiters and dispatches WINDOW_CLOSING.
      closeFrame();
      fireWindowClosingEvent();
      
      // Remove this device from cache hashtable
		if (m_scv != null)
			SerialConsoleViewer.m_hSessions.remove(m_szDeviceId);

   }

   /**
    * Returns the status of the telnet connection and the associated frame.
    * 
    * @return true, if the frame is open and the connection was not lost;
    *         false, if the frame is closed or the connection was lost
    */
   public boolean getScvStatus()
   {
      boolean bStatus = true;

      if (m_bFrameClosed)
      {
         bStatus = false;
      }
      if (m_bConnectionLost)
      {
         bStatus = false;
      }
      return (bStatus);
   }
    
    /*
     * Constructor
     * automatic constructor, operating mode 0
     *
     * @throws ExceptionConstructorFailed
     */
    public JFrameTelnet(String szAddress, int nPort)
        throws ExceptionConstructorFailed {
        this(false);
        // Mode 0 goes into the static field, so it also changes what other frames read;
        // getProductName returns the default name in this mode.
        m_nOperatingMode = 0;
        // A start from main marks the session as telnet, which selects the telnet product and task
        // names, the registration type and the telnet session-property keys.
        m_bTelnet = m_bStartedFromCommandLine; //remember if we were started from the command line
        if (m_bStartedFromCommandLine) {
            m_szUnitType = "appliance"; //assume we are being started from Appliance
        }
        // A null or empty address shows an error naming the task and fails construction.
        if ((szAddress == null) || (szAddress.length() == 0)) {
            Trace.logError(
                "JFrameTelnet",
                "standalone constructor invalid address parameter");
            Object[] oaArgs = { getTaskName() };
            String szErrorMsg =
                MessageFormat.format(
                    res.getString("JFrameTelnet_Unable_to_start1"),
                    oaArgs);
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid address parameter");
        }
        m_szAddress = szAddress;

        //verify command line parameters
        if ((m_nOperatingMode == 1)
            || (m_nOperatingMode == 2)
            || (m_nOperatingMode == 3)) {
            if ((m_szDeviceId == null) || (m_szDeviceId.length() == 0)) {
                Trace.logInfo(
                    "JFrameTelnet",
                    "invalid Device ID parameter on command line");
                Trace.logInfo(
                    "JFrameTelnet",
                    "setting Device ID to IP Address");
                m_szDeviceId = m_szAddress;
            }
            if ((m_szServerName == null) || (m_szServerName.length() == 0)) {
                Trace.logInfo(
                    "JFrameTelnet",
                    "invalid ServerName parameter on command line");
                Trace.logInfo(
                    "JFrameTelnet",
                    "setting ServerName to IP Address");
                m_szServerName = m_szAddress; //assume Server name was not specified (standalone case)
            }
        }
        m_szNodeID = m_szDeviceId;
        //SSL mode has addtional parameters
        if ((m_nOperatingMode == 2)
            || (m_nOperatingMode == 3)) {
            if (m_szUser == null) {
                Trace.logError(
                    "JFrameTelnet",
                    "invalid User parameter on command line");
                Object[] oaArgs = { getTaskName()};
                String szErrorMsg =
                    MessageFormat.format(
                        res.getString("JFrameTelnet_Unable_to_start2"),
                        oaArgs);
                Message.show(this, szErrorMsg);
                throw new ExceptionConstructorFailed(
                    "invalid User parameter on command line");
            }
            if (m_szDevicePhysicalPort == null) {
                Trace.logError(
                    "JFrameTelnet",
                    "invalid Device Physical Port parameter on command line");
                Object[] oaArgs = { getTaskName()};
                String szErrorMsg =
                    MessageFormat.format(
                        res.getString("JFrameTelnet_Unable_to_start3"),
                        oaArgs);
                Message.show(this, szErrorMsg);
                throw new ExceptionConstructorFailed(
                    "invalid Device Physical Port parameter on command line");
            }
            if (m_nOperatingMode == 3) {
                if (m_szClientRandomNumber == null) {
                    Trace.logError(
                        "JFrameTelnet",
                        "invalid ClientRandomNumber parameter on command line");
                    Object[] oaArgs = { getTaskName()};
                    String szErrorMsg =
                        MessageFormat.format(
                            res.getString("JFrameTelnet_Unable_to_start4"),
                            oaArgs);
                    Message.show(this, szErrorMsg);
                    throw new ExceptionConstructorFailed(
                        "invalid Client Random Number parameter on command line");
                }
                if (m_szDeviceRandomNumber == null) {
                    Trace.logError(
                        "JFrameTelnet",
                        "invalid DeviceRandomNumber parameter on command line");
                    Object[] oaArgs = { getTaskName()};
                    String szErrorMsg =
                        MessageFormat.format(
                            res.getString("JFrameTelnet_Unable_to_start5"),
                            oaArgs);
                    Message.show(this, szErrorMsg);
                    throw new ExceptionConstructorFailed(
                        "invalid Device Random Number parameter on command line");
                }
                m_szNodeID = m_szDeviceId;
                m_szDSSSLModeUsername = m_szUser;
                m_nDSSSLModeNodePhysicalPort =
                    Integer.parseInt(m_szDevicePhysicalPort);
            } else {
                if (m_szPassword == null) {
                    Trace.logError(
                        "JFrameTelnet",
                        "invalid Password parameter on command line");
                    Object[] oaArgs = { getTaskName()};
                    String szErrorMsg =
                        MessageFormat.format(
                            res.getString("JFrameTelnet_Unable_to_start6"),
                            oaArgs);
                    Message.show(this, szErrorMsg);
                    throw new ExceptionConstructorFailed(
                        "invalid Password parameter on command line");
                }
            }
        }
        //create InterfaceViewer that we will use to render graphics
        try {
            // Viewer selection uses the static m_szIntfViewer from the command line; loading
            // failure, a null name or the standalone class name leads to a standalone
            // TelnetOptionsSA for this address and port.
            Class cl = Class.forName(m_szIntfViewer);
            //the standalone viewer is created below instead
            if( cl.getName().compareTo("com.valtarex.telnet.TelnetOptionsSA")
                    == 0 ) {
                throw new Exception();
            }
            InterfaceViewer3 intfViewer = (InterfaceViewer3) cl.newInstance();
            m_iv = intfViewer;
        } catch (Exception ex) {
            Trace.logInfo(
                "JFrameTelnet",
                "Unable to load InterfaceViewer specified");
            Trace.logInfo(
                "JFrameTelnet",
                "Constructor() is loading standalone interface viewer");
            try {
                TelnetOptionsSA toStandAlone =
                    new TelnetOptionsSA(szAddress, nPort);
                m_iv = toStandAlone;
            } catch (Exception exc) {
                Trace.logError(
                    "JFrameTelnet",
                    "Contructor is unable to load the Interface Viewer",
                    exc);
                Object[] oaArgs = { getTaskName()};
                String szErrorMsg =
                    MessageFormat.format(
                        res.getString("JFrameTelnet_Unable_to_start7"),
                        oaArgs);
                Message.show(this, szErrorMsg);
                throw new ExceptionConstructorFailed(exc.getMessage());
            }
        }

        //set About menu item text
        if (m_nOperatingMode != 0) {
            JMenuItemHelpAbout.setText(
                res.getString("JFrameTelnet_About")
                    + " "
                    + getProductName());
        }
        //set window icon
        if (m_nOperatingMode != 3)
            {
            ImageIcon image =
                new ImageIcon(JFrameTelnet.class.getResource("images/telnet16.gif"));
            setIconImage(image.getImage());
        }
        // Title precedence: the title= argument as is, then the server name, then the address, the
        // last two followed by " - " and the product name.
        if ((m_szTitle != null) && (m_szTitle.length() != 0)) {
            setTitle(m_szTitle);
        } else {
            if ((m_szServerName != null) && (m_szServerName.length() != 0)) {
                setTitle(m_szServerName + " - " + getProductName());
            } else {
                setTitle(m_szAddress + " - " + getProductName());
            }
        }
        //show or hide help controls
        if (m_nOperatingMode == 0) {
            JMenuHelp.setVisible(true);
            JButtonHelp.setVisible(true);
            JLabelConsoleIcon.setVisible(true);
        }
        if (m_nOperatingMode == 3) {
            JMenuHelp.setVisible(false);
            JButtonHelp.setVisible(false);
            JLabelConsoleIcon.setVisible(false);
        }
        if (m_nOperatingMode == 0) {
            try {
                // Mode 0 keys the preferences by address, other modes by device id.
                initializeVideoTerminal(m_szAddress);
            }
            catch (ExceptionRequestFailed ex) {
                throw new ExceptionConstructorFailed(ex.getMessage());
            }
        } else {
            try {
                initializeVideoTerminal(m_szDeviceId);
            }
            catch (ExceptionRequestFailed ex) {
                throw new ExceptionConstructorFailed(ex.getMessage());
            }
        }

        // Shown and packed before the sizes are read, so the recorded terminal and frame sizes are
        // the laid-out ones that restoreDimensions and componentResized compare against.
        setVisible(true);
        pack();
        //save initial VTW dimensions
        m_nInitialVTWWidth = videoTerminal1.getSize().width;
        m_nInitialVTWHeight = videoTerminal1.getSize().height;
        //register with WindowManager
        if (m_nOperatingMode != 0) {
            registerWithWindowManager();
        }
        //get initial sizes of frame and video window
        Dimension dJFrame = getSize();
        m_nFrameWidth = dJFrame.width;
        m_nFrameHeight = dJFrame.height;
        Dimension dVideo = videoTerminal1.getSize();
        m_nVideoWidth = dVideo.width;
        m_nVideoHeight = dVideo.height;
        // Modes 2 and 3 connect over SSL through SecureCpsConnection, modes 0 and 1 through a
        // plain socket; either way the connection is made on a background thread and this
        // constructor does not wait for it.
        if ((m_nOperatingMode != 0)
            && (m_nOperatingMode != 1)) {
            SecureCpsConnection scc;
            if (m_nOperatingMode == 2) {
            	scc = new SecureCpsConnection(	this,
            			   m_szAddress,
												nPort,
												Integer.parseInt(m_szDevicePhysicalPort),
												m_szUser,
												m_szPassword);
            } else {
                scc = new SecureCpsConnection(	this,
                                                m_szAddress,
    												nPort,
    												Integer.parseInt(m_szDevicePhysicalPort),
    												Integer.parseInt(m_szClientRandomNumber),
    												Integer.parseInt(m_szDeviceRandomNumber));
            }
            startSecureCpsConnection(scc);
        } else {
            startTelnetThread(szAddress, nPort);
        }
    }

	/*
	 * Use for starting Telnet standalone in DSView mode
	 * this constructor uses Telnet plain text method
	 *
	  * @throws ExceptionConstructorFailed
	 */
    public JFrameTelnet(
        String szAddress,
        int nPort,
        boolean bDSViewMode)	//DSView mode flag
        throws ExceptionConstructorFailed {
        this(false);
        m_bDSView2xMode = bDSViewMode;
        // Mode 3 with a plain telnet socket: help controls are hidden, getProductName returns the
        // default name, and the command-line flag decides telnet mode.
        m_nOperatingMode = 3;
        m_bTelnet = m_bStartedFromCommandLine; //remember if we were started from the command line
        if ((szAddress == null) || (szAddress.length() == 0)) {
            Trace.logError(
                "JFrameTelnet",
                "standalone constructor invalid address parameter");
            Object[] oaArgs = { getTaskName()};
            String szErrorMsg =
                MessageFormat.format(
                    res.getString("JFrameTelnet_Unable_to_start1"),
                    oaArgs);
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid address parameter");
        }
        m_szAddress = szAddress;

        //set window title
        if ((m_szTitle != null) && (m_szTitle.length() != 0)) {
            setTitle(m_szTitle);
        } else {
            if ((m_szServerName != null) && (m_szServerName.length() != 0)) {
                setTitle(m_szServerName + " - " + getProductName());
            } else {
                setTitle(m_szAddress + " - " + getProductName());
            }
        }
        //hide help controls
        if (m_nOperatingMode == 3) {
            JMenuHelp.setVisible(false);
            JButtonHelp.setVisible(false);
            JLabelConsoleIcon.setVisible(false);
        }
        // Viewer selection as in the standalone constructor.
        try {
            Class cl = Class.forName(m_szIntfViewer);
            //the standalone viewer is created below instead
            if( cl.getName().compareTo("com.valtarex.telnet.TelnetOptionsSA")
                    == 0 ) {
                throw new Exception();
            }
            InterfaceViewer3 intfViewer = (InterfaceViewer3) cl.newInstance();
            m_iv = intfViewer;
        } catch (Exception ex) {
            Trace.logInfo(
                "JFrameTelnet",
                "Unable to load InterfaceViewer specified");
            Trace.logInfo(
                "JFrameTelnet",
                "Constructor() is loading standalone interface viewer");
            try {
                TelnetOptionsSA toStandAlone =
                    new TelnetOptionsSA(szAddress, nPort);
                m_iv = toStandAlone;
            } catch (Exception exc) {
                Trace.logError(
                    "JFrameTelnet",
                    "Contructor is unable to load the Interface Viewer",
                    exc);
                Object[] oaArgs = { getTaskName()};
                String szErrorMsg =
                    MessageFormat.format(
                        res.getString("JFrameTelnet_Unable_to_start7"),
                        oaArgs);
                Message.show(this, szErrorMsg);
                throw new ExceptionConstructorFailed(exc.getMessage());
            }
        }

        // Preferences are keyed by address; the frame is shown before the connection thread
        // starts.
        try {
            initializeVideoTerminal(m_szAddress);
        }
        catch (ExceptionRequestFailed ex) {
            throw new ExceptionConstructorFailed(ex.getMessage());
        }
        setVisible(true);
        pack();
        startTelnetThread(szAddress, nPort);
    }
	/*
	 * Use for starting Telnet for serial plain text connections
	 * this constructor uses Telnet plain text method
	 *
	  * @throws ExceptionConstructorFailed
	 */
    public JFrameTelnet(
        String szNodeID,
        String szNodename,
        String szAddress,
        int nPort)
        throws ExceptionConstructorFailed {
        this(false);
        // Mode 1: plain telnet socket with a standalone viewer built directly, preferences keyed
        // by node id.
        m_nOperatingMode = 1;
        if (m_bStartedFromCommandLine) {
            m_szUnitType = "appliance"; //assume we are being started from Appliance
        }
        // A missing node id or address is reported in a dialog before construction fails.
        if (((szNodeID == null) || (szNodeID.length() == 0))) {
            Trace.logInfo(
                "JFrameTelnet",
                "Serial Console Viewer plain text constructor invalid node ID parameter");
            Object[] oaArgs = { getTaskName()};
            String szErrorMsg =
                MessageFormat.format(
                    res.getString("JFrameTelnet_Unable_to_start8"),
                    oaArgs);
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid node ID parameter");
        }
        if ((szAddress == null) || (szAddress.length() == 0)) {
            Trace.logError(
                "JFrameTelnet",
                "Serial Console Viewer plain text constructor invalid address parameter");
            String szErrorMsg = res.getString("JFrameTelnet_Unable_to_start1");
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid address parameter");
        }
        m_szNodeID = szNodeID;
        m_szAddress = szAddress;
        try {
            TelnetOptionsSA toStandAlone =
                new TelnetOptionsSA(szAddress, nPort);
            m_iv = toStandAlone;
        } catch (Exception exc) {
            Trace.logError(
                "JFrameTelnet",
                "Contructor is unable to load the Interface Viewer",
                exc);
            Object[] oaArgs = { getTaskName()};
            String szErrorMsg =
                MessageFormat.format(
                    res.getString("JFrameTelnet_Unable_to_start7"),
                    oaArgs);
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed(exc.getMessage());
        }
        //set About menu item text
        JMenuItemHelpAbout.setText(
            res.getString("JFrameTelnet_About")
                + " "
                + getProductName());
        ImageIcon image =
            new ImageIcon(JFrameTelnet.class.getResource("images/telnet16.gif"));
        setIconImage(image.getImage());
        //set window title
        String szTitle = "";
        // Title is the node name when given, else the address, followed by the product name and
        // the localized telnet word.
        if ((szNodename == null) || (szNodename.length() == 0)) {
            szTitle =
                szAddress
                    + " - "
                    + getProductName()
                    + " "
                    + res.getString("JFrameTelnet_Telnet");
        } else {
            szTitle =
                szNodename
                    + " - "
                    + getProductName()
                    + " "
                    + res.getString("JFrameTelnet_Telnet");
        }
        setTitle(szTitle);
        try {
            initializeVideoTerminal(szNodeID);
        }
        catch (ExceptionRequestFailed ex) {
            throw new ExceptionConstructorFailed(ex.getMessage());
        }
        setVisible(true);
        // Registered before connecting, so the window manager lists the frame while the socket is
        // still opening.
        registerWithWindowManager();
        startTelnetThread(szAddress, nPort);
    }

	/*
	 * Use for starting Telnet for serial SSL connections
	 *
	 * @throws ExceptionConstructorFailed
	 */
    public JFrameTelnet(
        String szNodeID,
        String szNodename,
        String szAddress,
        int nPort,
        int nNodePhysicalPort,
        String szUsername,
        String szPassword)
        throws ExceptionConstructorFailed {
        this(false);
        // Mode 2: SSL connection with user name and password. Preferences come from m_ito, and
        // m_iv stays null, so initializeVideoTerminal starts from empty preference sets.
        m_nOperatingMode = 2;
        if (m_bStartedFromCommandLine) {
            m_szUnitType = "appliance"; //assume we are being started from Appliance
        }
        if (((szNodeID == null) || (szNodeID.length() == 0))) {
            Trace.logError(
                "JFrameTelnet",
                "Serial Console Viewer SSL mode constructor invalid node ID parameter");
            Object[] oaArgs = { getTaskName()};
            String szErrorMsg =
                MessageFormat.format(
                    res.getString("JFrameTelnet_Unable_to_start8"),
                    oaArgs);
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid node ID parameter");
        }
        if ((szAddress == null) || (szAddress.length() == 0)) {
            Trace.logError(
                "JFrameTelnet",
                "Serial Console Viewer SSL mode constructor invalid address paramater");
            String szErrorMsg = res.getString("JFrameTelnet_Unable_to_start1");
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid address parameter");
        }
        // A null user name or password fails construction; empty strings pass.
        if (szUsername == null) {
            Trace.logError(
                "JFrameTelnet",
                "Serial Console Viewer SSL mode constructor invalid username parameter");
            Object[] oaArgs = { getTaskName()};
            String szErrorMsg =
                MessageFormat.format(
                    res.getString("JFrameTelnet_Unable_to_start10"),
                    oaArgs);
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid username parameter");
        }
        if (szPassword == null) {
            Trace.logError(
                "JFrameTelnet",
                "Serial Console Viewer SSL mode constructor invalid password parameter");
            Object[] oaArgs = { getTaskName()};
            String szErrorMsg =
                MessageFormat.format(
                    res.getString("JFrameTelnet_Unable_to_start11"),
                    oaArgs);
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed(
                "invalid Password parameter on command line");
        }
        m_szNodeID = szNodeID;
        m_szAddress = szAddress;
        try {
            //telnet options class is loaded by name
            Trace.logInfo(
                "JFrameTelnet",
                "SSL mode constructor about to dynamically get the TelnetOptionsVC class");
            // TelnetOptionsVC is loaded by name through its public no-argument constructor; any
            // failure, a missing class included, fails construction with a message.
            Class classTelnetOptions =
                Class.forName("com.valtarex.telnet.TelnetOptionsVC");
            Constructor constructor = classTelnetOptions.getConstructor();
            // m_ito is set only here and in the mode 3 SSL constructor. When non-null, the
            // session-property readers and the non-m_bDsview3_x branch of readTelnetOptionsFromDB
            // query it instead of m_iv, and the audit events go to it.
            m_ito = (InterfaceTelnetOptions) constructor.newInstance();
        } catch (Exception ex) {
            Trace.logError(
                "JFrameTelnet",
                "failed to instantiate " + ex.getMessage());
            Object[] oaArgs = { getTaskName()};
            String szErrorMsg =
                MessageFormat.format(
                    res.getString("JFrameTelnet_Unable_to_start9"),
                    oaArgs);
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed(ex.getMessage());
        }
        //set About menu item text
        JMenuItemHelpAbout.setText(
            res.getString("JFrameTelnet_About")
                + " "
                + getProductName());
        ImageIcon image =
            new ImageIcon(JFrameTelnet.class.getResource("images/telnet16.gif"));
        setIconImage(image.getImage());
        //set window title
        String szTitle = "";
        if ((szNodename == null) || (szNodename.length() == 0)) {
            szTitle =
                szAddress
                    + " - "
                    + getProductName()
                    + " "
                    + res.getString("JFrameTelnet_Telnet");
        } else {
            szTitle =
                szNodename
                    + " - "
                    + getProductName()
                    + " "
                    + res.getString("JFrameTelnet_Telnet");
        }
        setTitle(szTitle);
        try {
            initializeVideoTerminal(szNodeID);
        }
        catch (ExceptionRequestFailed ex) {
            throw new ExceptionConstructorFailed(ex.getMessage());
        }
        setVisible(true);
        registerWithWindowManager();
        // SecureCpsConnection gets the physical port and the credentials; startSecureCpsConnection
        // connects it on a background thread.
        SecureCpsConnection scc =
            new SecureCpsConnection(
                this,
                szAddress,
                nPort,
                nNodePhysicalPort,
                szUsername,
                szPassword);
        startSecureCpsConnection(scc);
    }
    
    // Managed Appliance (DSSSL) Startup
    public JFrameTelnet(String szNodeID, String szNodename, String szAddress, int nTcpPort, int nNodePhysicalPort, int nClientRandomNumber, int nDeviceRandomNumber, String szUsername) throws ExceptionConstructorFailed {
        this(false);

        // Mode 3 over SSL using the client and device random numbers; connect and disconnect audit
        // events are sent through m_ito.
        m_nOperatingMode = 3;

        if (m_bStartedFromCommandLine)
        {
            m_szUnitType = "appliance";
        }

        if (szNodeID == null || szNodeID.length() == 0)
        {
            Trace.logError("JFrameTelnet", "Serial Console Viewer DSSSL mode constructor invalid node ID parameter");
            Object[] oaArgs = {getTaskName()};
            String szErrorMsg = MessageFormat.format(res.getString("JFrameTelnet_Unable_to_start8"), oaArgs);
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid node ID parameter");
        }

        if (szAddress == null || szAddress.length() == 0)
        {
            Trace.logError("JFrameTelnet", "Serial Console Viewer DSSSL mode constructor invalid address paramater");
            String szErrorMsg = res.getString("JFrameTelnet_Unable_to_start1");
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid address parameter");
        }

        // Unlike the SSL constructor, an empty user name is rejected too; the name appears in the
        // audit event texts.
        if (szUsername == null || szUsername.length() == 0)
        {
            Trace.logError("JFrameTelnet", "Serial Console Viewer DSSSL mode constructor invalid username paramater");
            Object[] oaArgs = {getTaskName()};
            String szErrorMsg = MessageFormat.format(res.getString("JFrameTelnet_Unable_to_start10"), oaArgs);
            Message.show(this, szErrorMsg);
            throw new ExceptionConstructorFailed("invalid username parameter");
        }

        // Save off NodeID
        m_szNodeID = szNodeID;
        // Kept for the audit events; a physical port of 0 makes every audit send skip its event.
        m_szDSSSLModeUsername = szUsername;
        m_nDSSSLModeNodePhysicalPort = nNodePhysicalPort;
        m_szAddress = szAddress;

        // Dynamically get the TelnetOptionsDS class
        try
        {
            Trace.logInfo("JFrameTelnet", "Serial Console Viewer DSSSL mode constructor about to dynamically get the TelnetOptionsDS class");

            // TelnetOptionsDS needs a public no-argument constructor; it supplies preferences and
            // auditLogRequest.
            Class classTelnetOptions = Class.forName("com.valtarex.telnet.TelnetOptionsDS");
            Constructor constructor = classTelnetOptions.getConstructor();
            m_ito = (InterfaceTelnetOptions) constructor.newInstance();
        }
        catch (Exception ex)
        {
            Trace.logError("JFrameTelnet", "failed to instantiate " + ex.getMessage());
            Object[] oaArgs = {getTaskName()};
            String szErrorMsg = MessageFormat.format(res.getString("JFrameTelnet_Unable_to_start12"), oaArgs);
            Message.show(this, szErrorMsg);

            throw new ExceptionConstructorFailed(ex.getMessage());
        }

        String szTitle = "";
        if ((szNodename != null) && (szNodename.length()!=0) ) 
           {
           szTitle = szNodename + " - " + getProductName() + " " + res.getString("JFrameTelnet_Telnet");
           }
        else {
           szTitle = szAddress + " - " + getProductName() + " " + res.getString("JFrameTelnet_Telnet");
           }

        setTitle(szTitle);
        // Help controls are hidden in this mode.
        JMenuHelp.setVisible(false);
        JButtonHelp.setVisible(false);
        JLabelConsoleIcon.setVisible(false);

        try
        {
            initializeVideoTerminal(szNodeID);
        }
        catch (ExceptionRequestFailed ex)
        {
            // error messages already shown
            throw new ExceptionConstructorFailed(ex.getMessage());
        }

        // Show the screen
        setVisible(true);

        // Connect to the CPS slot
        SecureCpsConnection scc = new SecureCpsConnection(this, szAddress, nTcpPort, nNodePhysicalPort, nClientRandomNumber, nDeviceRandomNumber);

        startSecureCpsConnection(scc);
    }
    
    /**
     * Creates a new VideoTerminal in the scroll pane and loads what it needs before
     * initializeTerminal. The m_bDsview3_x path reads user, global and user-device preferences
     * from m_iv with defaults; the other path reads preference sets plus terminal, logging and
     * login properties separately and rethrows their failures after a message. Either path may
     * open a start-up log file.
     */
    public void initializeVideoTerminal(String szDeviceID) throws ExceptionRequestFailed
    {
        videoTerminal1 = new VideoTerminal();

        // Initialize the Video Terminal looking for mouse motion
        videoTerminal1.addMouseMotionListener(new MouseMotionAdapter()
                                      {
                                         public void mouseMoved(MouseEvent mme)
                                         {
                                            checkClipboard();
                                         }
                                      });

        // Each call adds a new terminal to the viewport; the constructors and
        // startSerialConsoleViewer each call this once.
        JScrollPaneVT.getViewport().add(videoTerminal1);

        TelnetOptions telnetOptions = null;

        // Build Font with scaling based on font size property
        videoTerminal1.setFont(new java.awt.Font(m_szFont, Font.PLAIN, Integer.parseInt(m_szFontSize)));

        Trace.logInfo("JFrameTelnet", "initializeVideoTerminal using IFACEVIEW " + m_iv);
        if (m_bDsview3_x)
        {
            try
            {
                // getUserPreferences may throw; the exception is printed and the null check below
                // takes over.
                m_propertiesUser = m_iv.getUserPreferences();
                Trace.logInfo("JFrameTelnet", "initializeVideoTerminal(): User Properties Read From Database Contain " + m_propertiesUser.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // Missing user preferences bring a warning and the defaults; an empty set gets the
            // defaults without a warning.
            if (m_propertiesUser == null)
            {
                String szErrorMsg = res.getString("JFrameTelnet_Warning_Properties_not_found");
                Message.showReasonMessage(this, res.getString("JFrameTelnet_Warning"), szErrorMsg);
                m_propertiesUser = getDefaultUserPreferences();
            }
            else if (m_propertiesUser.isEmpty())
            {
                m_propertiesUser = getDefaultUserPreferences();
            }

            try
            {
                m_propertiesGlobal = m_iv.getGlobalPreferences();
            }
            catch (Exception ex1)
            {
               ex1.printStackTrace();
            }
            // Missing global preferences only warn; readMacroGroupsFromDB and readMacrosFromDB
            // treat a null set as empty.
            if (m_propertiesGlobal == null)
            {
                String szErrorMsg = res.getString("JFrameTelnet_Warning_Properties_not_found");
                Message.showReasonMessage(this, res.getString("JFrameTelnet_Warning"), szErrorMsg);
            }

            try
            {
                // The auto-scale option decides whether scroll bars are shown at all.
                telnetOptions = readTelnetOptionsFromDB();

                m_bAutoScale = telnetOptions.getAutoScale();
                hideScrollbars(m_bAutoScale);
            }
            catch (ExceptionRequestFailed ex)
            {
                // Failure logs event 4 with the device id, then closes the window with this
                // message; the early return leaves the terminal uninitialized.
                String szErrorMsg = res.getString("JFrameTelnet_Unable_to_read_the") + res.getString("JFrameTelnet_Reason_An_error2");
                String aszEvent[] = new String[2];
                aszEvent[0] = m_szDeviceId;
                aszEvent[1] = m_szEncodedMACert;
                m_iv.logEvent(4, aszEvent);
                fireWindowClosingEvent(szErrorMsg);
                return;
            }
            catch (ExceptionNotSupported exns)
            {
                String szErrorMsg = res.getString("JFrameTelnet_Unable_to_read_the") + res.getString("JFrameTelnet_Reason_An_error2");
                String aszEvent[] = new String[2];
                aszEvent[0] = m_szDeviceId;
                aszEvent[1] = m_szEncodedMACert;
                m_iv.logEvent(4, aszEvent);
                fireWindowClosingEvent(szErrorMsg);
                return;
            }

            // Fills m_propertiesUserDevice and the three session-property fields from it.
            readUserDevicePreferences(m_szDeviceId);
            // Session properties can switch logging on at start-up; an empty directory falls back
            // to the user's home directory.
            if (m_tspLogging.getLogging())
            {
                m_szLogDirectory = m_tspLogging.getLogFileDirectory();

                // we need to have something in the log directory.
                if (m_szLogDirectory.length() == 0)
                {
                    m_szLogDirectory = System.getProperty("user.home");
                }

                // set log file
                boolean bAbleToCreateLogFile = true;
                try
                {
                    String szDateTime = getDateString();
                    // File name: directory, separator, "scvtelnet", getDateString() and ".log".
                    // FileWriter truncates an existing file of that name.
                    m_fLog = new File(m_szLogDirectory + System.getProperty("file.separator") + "scvtelnet" + szDateTime + ".log");
                    m_fw = new FileWriter(m_fLog);
                }
                catch (Exception ex)
                {
                    String szMessage = res.getString("JFrameTelnet_Error_Unable_to");
                    Message.showReasonMessage(this, res.getString("JFrameTelnet_Warning"), szMessage);
                    Trace.logError("JFrameTelnet", "*** Exception processing in Initializing Video Terminal Log File .");
                    Trace.logError("JAppletSSHTelnet", ex.getMessage());
                    bAbleToCreateLogFile = false;
                }

                // Only a file that opened switches the logging flags on and shows the logging
                // label and the Stop and Pause items.
                if (bAbleToCreateLogFile)
                {
                    m_bLogging = true;
                    m_bDLogging = m_bLogging;

                    JPanelLogging.setVisible(true);
                    JLabelLogging.setVisible(true);

                    JMenuItemStartStopLogging.setText(res.getString("JFrameTelnet_Stop"));
                    JMenuItemPauseResumeLogging.setVisible(true);
                }
            }
        }

        // Non-DSView
        else
        {
            // With m_iv null, as in the SSL and mode 3 constructors, all three sets start empty
            // and the session properties come from m_ito.
            m_propertiesGlobal = (m_iv != null) ? m_iv.getGlobalPreferences() : new Properties();

            m_propertiesUserDevice = (m_iv != null) ? m_iv.getUserDevicePreferences(szDeviceID) : new Properties();

            m_propertiesUser = (m_iv != null) ? m_iv.getUserPreferences() : new Properties();
            if (m_propertiesGlobal == null)
            {
                String szErrorMsg = res.getString("JFrameTelnet_Warning_Properties_not_found");
                Message.showReasonMessage(this, res.getString("JFrameTelnet_Warning"), szErrorMsg);
            }

            try
            {
                // A failure here only shows a message; telnetOptions stays null and is passed on
                // to initializeTerminal as is.
                telnetOptions = readTelnetOptionsFromDB();
                m_bAutoScale = telnetOptions.getAutoScale();
                hideScrollbars(m_bAutoScale);
            }
            catch (Exception ex)
            {
                Trace.logError("JFrameTelnet", ex.getMessage());
                ex.printStackTrace();
                String szErrorMsg = res.getString("JFrameTelnet_Unable_to_read_the");
                Message.show(this, szErrorMsg);
            }

            try
            {
                // Terminal, logging and login properties are required on this path: each failure
                // shows its own message and rethrows, which constructors turn into
                // ExceptionConstructorFailed.
                m_tspTerminal = readTerminalSessionPropertiesFromDB(szDeviceID);
            }
            catch (ExceptionRequestFailed ex)
            {
                Trace.logError("JFrameTelnet", ex.getMessage());
                ex.printStackTrace();
                String szErrorMsg = res.getString("JFrameTelnet_Unable_to_read_the1");
                Message.show(this, szErrorMsg);
                throw new ExceptionRequestFailed(ex.getMessage());
            }

            try
            {
                m_tspLogging = readLoggingSessionPropertiesFromDB(szDeviceID);
            }
            catch (ExceptionRequestFailed ex)
            {
                Trace.logError("JFrameTelnet", ex.getMessage());
                ex.printStackTrace();
                String szErrorMsg = res.getString("JFrameTelnet_Unable_to_read_the2");
                Message.show(this, szErrorMsg);
                throw new ExceptionRequestFailed(ex.getMessage());
            }

            // Always creates the default log directory and stores its path in m_szLogDirectory
            // before the configured directory is considered.
            createDefaultLogDirectory();

            if (m_tspLogging.getLogging())
            {
                m_szLogDirectory = m_tspLogging.getLogFileDirectory();

                // we need to have something in the log directory.
                if (m_szLogDirectory.length() == 0)
                {
                    // An empty configured directory is replaced by the default path again.
                    createDefaultLogDirectory();
                }

                // set log file
                boolean bAbleToCreateLogFile = true;
                try
                {
                    String szDateTime = getDateString();
                    // This path names the file with LOG_FILENAME_PREFIX, unlike the m_bDsview3_x
                    // path.
                    m_fLog = new File(m_szLogDirectory + System.getProperty("file.separator") + LOG_FILENAME_PREFIX + szDateTime + ".log");
                    m_fw = new FileWriter(m_fLog);
                }
                catch (Exception ex)
                {
                    String szMessage = res.getString("JFrameTelnet_Error_Unable_to");
                    ex.printStackTrace();
                    Message.show(this, szMessage);
                    Trace.logError("JFrameTelnet", "*** Exception processing in Initializing Video Terminal Log File .");
                    Trace.logError("JFrameTelnet", ex.getMessage());
                    bAbleToCreateLogFile = false;
                }

                if (bAbleToCreateLogFile)
                {
                    m_bLogging = true;
                    m_bDLogging = m_bLogging;

                    JPanelLogging.setVisible(true);
                    JLabelLogging.setVisible(true);

                    JMenuItemStartStopLogging.setText(res.getString("JFrameTelnet_Stop"));
                    JMenuItemPauseResumeLogging.setVisible(true);
                }
            }

            try
            {
                m_tspLogin = readLoginSessionPropertiesFromDB(szDeviceID);
            }
            catch (ExceptionRequestFailed ex)
            {
                Trace.logError("JFrameTelnet", ex.getMessage());
                ex.printStackTrace();
                String szErrorMsg = res.getString("JFrameTelnet_Unable_to_read_the3");
                Message.show(this, szErrorMsg);
                throw new ExceptionRequestFailed(ex.getMessage());

            }

            // Without a default login script key, the terminal is told no auto login is in
            // progress.
            if (m_szDefaultLoginScriptKey == null || m_szDefaultLoginScriptKey.length() == 0)
            {
                videoTerminal1.m_bAutoLoginInProgress = false;
            }

        }

       // Font combo boxes, macro groups and macros are loaded before initializeTerminal receives
       // the options and session properties.
       getAllSupportedFonts();

       // Read Macro Groups and Macros for the device
       readMacroGroupsFromDB();
       readMacrosFromDB();

       videoTerminal1.initializeTerminal(this, JScrollPaneVT, telnetOptions, m_tspTerminal, m_tspLogin);
    }

    /**
     * Appends "\n\r" and passes the text, encoded with the platform default charset, to
     * videoTerminal1.write.
     */
    public void writeToScreen( String szBuffer )
    {
        szBuffer = szBuffer + "\n\r";
        videoTerminal1.write(szBuffer.getBytes());
    }

    /**
     * Loads TelnetFont and TelnetFontSize from the user preferences, fills the font combo box and
     * selects the current font and size, and only then installs the listeners, so the initial
     * selection does not trigger a save. Each later change resizes the terminal and writes both
     * values back through m_iv.setUserPreferences.
     */
    public void getAllSupportedFonts()
    {
        try
        {
            m_szFont = m_propertiesUser.getProperty("TelnetFont");
            m_szFontSize  = m_propertiesUser.getProperty("TelnetFontSize");

            // getProperty returns null for a missing key, so length() throws; the catch below then
            // defaults whichever value is null to "Monospaced" or "12". Empty values are defaulted
            // here instead. A null m_propertiesUser takes the same catch.
            if( m_szFont.length() == 0)
            {
                m_szFont = "Monospaced";
            }
            
            if( m_szFontSize.length() == 0 )
            {
                m_szFontSize  = "12";
            }
            
            Trace.logInfo("JFrameTelnet","The Font is " + m_szFont + " and the Point Size is " + m_szFontSize );
        } 
        catch (NullPointerException npe)
        {
            if( m_szFont == null)
            {
                m_szFont = "Monospaced";
            }
            
            if( m_szFontSize == null )
            {
                m_szFontSize  = "12";
            }

            Trace.logInfo("JFrameTelnet","Defaulting to Font " + m_szFont + " and the Point Size" + m_szFontSize );
        }

        // When SupportedFonts offers no fonts, only the current font is listed.
        SupportedFonts sf = SupportedFonts.getInstance();

       if ( sf.aszFonts.length == 0)
       {
          // Just display our current setting
          jComboBoxFonts.addItem(m_szFont);
       }
       else
       {
          for (int i = 0; i < sf.aszFonts.length; i++)
             {
                jComboBoxFonts.addItem(sf.aszFonts[i]);
             }
       }

       jComboBoxFonts.setSelectedItem(m_szFont);
       // The index comes from getFontSizeFromString, which follows the item order of initFontSize.
       jComboBoxSize.setSelectedIndex(getFontSizeFromString(m_szFontSize));

       jComboBoxFonts.addItemListener
       (
           new ItemListener()
           {
               public void itemStateChanged(ItemEvent e)
               {
                  // Raised before the terminal changes size so componentResized skips auto-scaling
                  // for the resize this change causes.
                  m_bFontOrPointSizeChange = true;

                  // Both boxes are read, so changing either one saves the pair.
                  m_szFont = (String) jComboBoxFonts.getSelectedItem();
                  m_szFontSize = (String) jComboBoxSize.getSelectedItem();

                  videoTerminal1.performTerminalSizeChanged(false);

                  m_propertiesUser.put("TelnetFont",m_szFont);
                  m_propertiesUser.put("TelnetFontSize",m_szFontSize);

                  m_iv.setUserPreferences(m_propertiesUser);
                  videoTerminal1.requestFocus();

                  // Clears the flag about two seconds later on its own thread, leaving the event
                  // thread free.
                  Thread thread = new Thread
                      (new Runnable()
                          {
                              public void run()
                              {
                                  try
                                  {
                                      Thread.sleep(2000);
                                      m_bFontOrPointSizeChange = false;
                                  }
                                  catch (InterruptedException ie)
                                  {
                                      ie.printStackTrace();
                                  }
                              }
                          }
                );
                thread.start();
            }
        }
       );

       // Same steps as the font listener, triggered by the size box.
       jComboBoxSize.addItemListener
       (
           new ItemListener()
           {
               public void itemStateChanged(ItemEvent e)
               {
                   m_bFontOrPointSizeChange = true;

                   m_szFont = (String) jComboBoxFonts.getSelectedItem();
                   m_szFontSize = (String) jComboBoxSize.getSelectedItem();

                   videoTerminal1.performTerminalSizeChanged(false);

                   m_propertiesUser.put("TelnetFont",m_szFont);
                   m_propertiesUser.put("TelnetFontSize",m_szFontSize);

                   m_iv.setUserPreferences(m_propertiesUser);
                   videoTerminal1.requestFocus();

                   Thread thread = new Thread
                       (new Runnable()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        Thread.sleep(2000);
                                        m_bFontOrPointSizeChange = false;
                                    }
                                    catch (InterruptedException ie)
                                    {
                                        ie.printStackTrace();
                                    }
                                }
                            }
                 );
                 thread.start();
             }  
         }
       );
    }
    
    /**
     * Maps a point size to its index in the size combo box filled by initFontSize: "2" gives 0,
     * "12" gives 7, "24" gives 13. A size not in the list, such as "15", or a non-numeric string
     * falls through to 7, the index of 12.
     */
    int getFontSizeFromString(String szFontSize)
    {
        try
        {
            int nValue = Integer.parseInt(szFontSize);
            switch (nValue)
            {
                case 2:
                    return 0;
                case 4:
                    return 1;
                case 6:
                    return 2;
                case 8:
                    return 3;
                case 9:
                    return 4;
                case 10:
                    return 5;
                case 11:
                    return 6;
                case 12:
                    return 7;
                case 13:
                    return 8;
                case 14:
                    return 9;
                case 16:
                    return 10;
                case 18:
                    return 11;
                case 20:
                    return 12;
                case 24:
                    return 13;
            }
        }
        catch (NumberFormatException ex)
        {
            Trace.logError("JFrameTelnet", "Unable to process point size - default to 12", ex);
        }
            
        return 7;   // default to 12
    }
    
    /**
     * Adds the fourteen fixed sizes in the order getFontSizeFromString assumes; adding, removing
     * or reordering one means changing both methods.
     */
    void initFontSize()
    {
        jComboBoxSize.addItem("2");
        jComboBoxSize.addItem("4");
        jComboBoxSize.addItem("6");
        jComboBoxSize.addItem("8");
        jComboBoxSize.addItem("9");
        jComboBoxSize.addItem("10");
        jComboBoxSize.addItem("11");
        jComboBoxSize.addItem("12");
        jComboBoxSize.addItem("13");
        jComboBoxSize.addItem("14");
        jComboBoxSize.addItem("16");
        jComboBoxSize.addItem("18");
        jComboBoxSize.addItem("20");
        jComboBoxSize.addItem("24");
        
        jComboBoxSize.setPreferredSize(new Dimension(40,24));
    }

    /**
     * Sets m_szLogDirectory to the user's home, then the directory name from
     * getProductNameDirectory, then "logs", joined with the platform separator, and creates any
     * missing directories. A failed mkdirs is not reported; opening a log file there then fails
     * instead.
     */
    void createDefaultLogDirectory()
    {
        m_szLogDirectory = System.getProperty("user.home");

        m_szLogDirectory = m_szLogDirectory + System.getProperty("file.separator") + getProductNameDirectory();
        m_szLogDirectory = m_szLogDirectory + System.getProperty("file.separator") + "logs";

        File fLogDirectory = new File(m_szLogDirectory);
        // make sure we create the default directories for the logs
        if (!fLogDirectory.exists())
        {
           fLogDirectory.mkdirs();
        }
    }

	/**
	 * Retrieves the product name to either be displayed in title bars, message boxes, or menu options.
	 * 
	 * @return a string containing the product name.
	 */
	protected String getProductName() {
		// Modes 3 and 0 always use the localized default name. Other modes ask the branding class,
		// loaded by name, for the telnet or serial product name with that default as fallback.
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
				// The result is cached in the static m_szProductName. If the branding call fails,
				// the earlier value is kept and only an empty one is replaced by the default.
				m_szProductName = (String) methodGetString.invoke(null, aoGetStringArguments);
			} catch (Exception e) {
				// could not use the branding class, use default
				Trace.logInfo("JFrameTelnet", "Could not find Branding class. Using default product name.");
			}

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
		// Telnet sessions use the localized telnet word; serial sessions ask the branding class
		// for ConnectSerialLabel and fall back to the default task name when that fails or returns
		// null or empty.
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
		// Registration happens at most once per frame, and not at all after a cancel.
		if (m_bRegisteredWindow) {
			return;
		}

		if (m_bUserCancel) {
			return;
		}

		try {
			Trace.logInfo("JFrameTelnet", "registerWindow: Entering registerWindow method.");
			Window wJft = this;
			// The third argument is the session type: 5 for telnet sessions, 7 for serial ones.
			if (m_bTelnet) {
				Trace.logInfo("JFrameTelnet", "registerWindowManager: Saving with Window Manager as Telnet Session type.");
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
			m_bRegisteredWindow = true;
		} catch (Exception e) {
			Trace.logError("JFrameTelnet", "failed to instantiate " + e.getMessage());
			try {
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
		// Scroll pane preferred size plus 5 in width and 60 in height, plus insets and menu bar
		// height. E.g. a 640 x 400 pane, insets 8 left, 8 right, 30 top, 8 bottom and a 20-pixel
		// menu bar give 640+5+16 = 661 by 400+60+38+20 = 518. pack() and restoreDimensions size
		// the frame with this.
		Dimension dimensionFrame = new Dimension();
		Dimension dimensionVT = JScrollPaneVT.getPreferredSize();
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
		// setChanged must come first or Observable skips the notification; observers receive an
		// ObserverHint holding the hint code and this frame.
		m_Observable.setChanged();
		m_Observable.notifyObservers(new ObserverHint(nHint, this));
	}

	/**
	 * Usage: <address or <address=> [<port or port=>] [<title=>] [<username=>] [<password=>] [<server=>] [<ifaceviewer=>] [<device=>] [<mode=>] [<clientRandomNumber=>] [<deviceRandomNumber=>]
	 * [<devicePhysicalPort=>]
	 */
	public static void main(String[] args) throws Exception {
		// Makes closeFrame exit the JVM when the session closes, unless on the m_bDsview3_x path,
		// and makes the constructors treat the session as telnet.
		m_bStartedFromCommandLine = true;
		String szDeviceId = "";

		// Fills the static name=value fields first; the positional fallbacks below only apply when
		// those left the address or port empty.
		evaluateDebugArguments(args);

		// With no arguments the usage line is printed and the JVM exits with status 0.
		if (args.length < 1) {
			Trace.logError("JFrameConsole.main()", "there were no command line arguments");
			System.out.println("Syntax Error:");
			System.out.println(
				"Usage: <address or <address=> [<port or port=>] [<title=>] [<username=>] [<password=>] [<server=>] [<ifaceviewer=>] [<device=>] [<mode=>] [<clientRandomNumber=>] [<deviceRandomNumber=>] [<devicePhysicalPort=>]");
			System.exit(0);
		}

		// The first argument is the address only if address= did not set one and it contains no
		// '='.
		if (m_szAddress.length() == 0 && args[0].indexOf("=") == -1) {
			m_szAddress = args[0];
		}

		// A second argument without '=' is the port. parseInt only checks it; a
		// NumberFormatException is ignored and the text is kept.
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
			// In standalone mode a missing device id or server name becomes the address.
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
			// Native look and feel on Windows, Metal elsewhere; a failure is traced and the
			// current look and feel stays.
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

		// Removes the Enter and Escape bindings from the keymap of a throwaway text field; the
		// field is never shown, so only the keymap change matters.
		JTextField jtf = new JTextField();
		KeyStroke ksEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		KeyStroke ksEscape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		Keymap keymap = jtf.getKeymap();
		keymap.removeKeyStrokeBinding(ksEnter);
		keymap.removeKeyStrokeBinding(ksEscape);

		if (m_szMode != null) {
			// Mode dispatch, compared case-sensitively: DSSSLPLAIN uses the plain-socket mode 3
			// constructor, standalone mode 0, plaintext mode 1, ssl mode 2 with user and password,
			// dsssl mode 3 over SSL with the random numbers. A failed constructor is traced and
			// the JVM exits with 0; an unknown mode throws. No frame reference is kept here.
			if (m_szMode.compareTo("DSSSLPLAIN") == 0) {
				try {
					new JFrameTelnet(m_szAddress, Integer.parseInt(m_szTelnetPort), true);
				} catch (ExceptionConstructorFailed e) {
					Trace.logError("JFrameConsole.main()", "failed to construct JFrameTelnet " + e.getMessage());
					System.exit(0);
				}
			} else if (m_szMode.compareTo("standalone") == 0) {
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
		// Reads each known name=value argument into its static field; a missing name leaves the
		// field as it was and is only traced, except mode, which defaults to "standalone".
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

		// Without debug= nothing more happens. Its value is searched for the substrings file,
		// console and network, so debug=console,file enables two options.
		try {
			szDebugValue = getArgValue(aszArgs, "debug");
		} catch (ExceptionNoValue eNV) {
			return;
		}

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

		// Network debugging needs both dbgnetaddr and dbgnetport, a resolvable address and a
		// numeric port; otherwise it is dropped.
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

		// Any enabled option starts tracing with Trace.startLogging(null).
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
		// Returns the value from the first argument that carries szArgName, or throws
		// ExceptionNoValue when none does. A miss on one argument throws inside parseForValue and
		// is caught so the scan moves on.
		String szValue = null;

		for (int nIndex = 0; nIndex < aszArgs.length; nIndex++) {
			try {
				// title= is handled apart: the argument is matched with indexOf, one leading quote
				// is removed and the text is cut at the last quote, so the argument title="Rack 4"
				// yields Rack 4 with its space kept.
				if (szArgName.compareTo("title") == 0) {
					if (aszArgs[nIndex].indexOf("title=") < 0) {
						continue;
					}

					szValue = aszArgs[nIndex];
					szValue = szValue.substring("title=".length());

					if (szValue.charAt(0) == '\"') {
						szValue = szValue.substring(1);
					}

					int nLastQuote = szValue.lastIndexOf('\"');
					if (nLastQuote > 0) {
						szValue = szValue.substring(0, nLastQuote);
					}
				} else {
					// Other names go through parseForValue, which splits the argument on
					// whitespace.
					szValue = parseForValue(aszArgs[nIndex], szArgName);
				}

				return szValue;
			} catch (ExceptionNoValue e) {
			}
		}

		throw new ExceptionNoValue();
	}

	/**
	 * Searches szSearch for a token named szArgName and returns the text after its equals sign.
	 */
	private static String parseForValue(String szSearch, String szArgName)
		throws ExceptionNoValue {
		// Tokens without '=' are skipped. The text before the first '=' is compared ignoring case
		// and everything after it is returned: "Port=2300" for port gives "2300", and "a=b=c" for
		// a gives "b=c".
		StringTokenizer st = new StringTokenizer(szSearch);

		while (st.hasMoreTokens()) {
			String szToken = st.nextToken();
			int nOffset = szToken.indexOf("=", 0);

			if (nOffset == -1) {
				continue;
			}

			String szTokenName = szToken.substring(0, nOffset);

			if (szTokenName.equalsIgnoreCase(szArgName)) {
				nOffset = nOffset + 1;
				String szValue = szToken.substring(nOffset);
				return szValue;
			}

		}

		throw new ExceptionNoValue();
	}
    
	/**
	 * Builds TelnetOptions from prompt on exit, normal background and text colours, caret type and
	 * auto scale. On the m_bDsview3_x path values come from m_propertiesUser; otherwise from m_ito
	 * with its own defaults, or from m_iv global preferences with null or empty values defaulted
	 * here. Colours are stored as decimal Color.getRGB() integers.
	 */
	public TelnetOptions readTelnetOptionsFromDB() throws
    	ExceptionRequestFailed,
    	ExceptionNotSupported
	{
	    Trace.logInfo("JFrameTelnet", "Reading telnet preferences");

	    if(m_bDsview3_x)
	    {
	        TelnetOptions telnetOptions = null;
        	
            // A missing or non-numeric value for any key read here, history colours included,
            // throws (parseInt(null) throws NumberFormatException) and sends control to the
            // fallback.
            try
    	    {
                String szNormalBackgrndColor = m_propertiesUser.getProperty("NormalBackgroundColor");
                Color cNormalBackgrndColor = new Color(Integer.parseInt(szNormalBackgrndColor));

                String szNormalTextColor = m_propertiesUser.getProperty("NormalTextColor");
                Color cNormalTextColor = new Color(Integer.parseInt(szNormalTextColor));

                String szHistoryBackgrndColor = m_propertiesUser.getProperty("HistoryBackgroundColor");
                Color cHistoryBackgrndColor = new Color(Integer.parseInt(szHistoryBackgrndColor));

                String szHistoryTextColor = m_propertiesUser.getProperty("HistoryTextColor");
                Color cHistoryTextColor = new Color(Integer.parseInt(szHistoryTextColor));

                String szCaretType = m_propertiesUser.getProperty("CaretType");

                String szPromptOnExit = m_propertiesUser.getProperty("PromptOnExit");
                
                String szAutoScale = m_propertiesUser.getProperty("AutoScale");
                        
                // new Boolean(String) is true only for "true" in any letter case; null or any
                // other text gives false.
                telnetOptions = new TelnetOptions(new Boolean(szPromptOnExit), cNormalBackgrndColor, 
                		  cNormalTextColor, Integer.parseInt(szCaretType), new Boolean(szAutoScale));
            }
            catch (Exception e)
            {
                // Fall back to the default user preferences
                m_propertiesUser = getDefaultUserPreferences();
                
                // The fallback replaces m_propertiesUser itself with the defaults, so later
                // readers of that set see the defaults too.
                telnetOptions = new TelnetOptions(new Boolean(m_propertiesUser.getProperty("PromptOnExit")),
                        new Color(Integer.parseInt(m_propertiesUser.getProperty("NormalBackgroundColor"))),
                        new Color(Integer.parseInt(m_propertiesUser.getProperty("NormalTextColor"))),
                        Integer.parseInt(m_propertiesUser.getProperty("CaretType")),
                        new Boolean(m_propertiesUser.getProperty("AutoScale")));
                        
            }
            
    	    return telnetOptions;
    		
	    }	
		
    	try
	    {
            String szPromptOnExit = "";
    	    // m_ito is asked with a default it applies itself; m_iv values are defaulted here when
    	    // null or empty.
    	    if(m_ito != null)
    	    {
                szPromptOnExit = m_ito.getApplicationPreference("PromptOnExit", "true");
    	    }
    	    else
    	    {
                szPromptOnExit = m_iv.getGlobalPreference("PromptOnExit");
                if(szPromptOnExit == null || szPromptOnExit.length() == 0)
                {
                    szPromptOnExit = "true";
                }
    	    }

            // Default normal background is blue (0, 0, 255), stored as its getRGB value with full
            // alpha, -16776961. new Color(int) below ignores the alpha byte.
            Color cDefNormBackgrndColor = new Color(0,0,255);
    	    int nDefNormalBackgrndColor = cDefNormBackgrndColor.getRGB();
    	    String szNormalBackgrndColor= "";
    	    if(m_ito != null)
    	    {
                szNormalBackgrndColor = m_ito.getApplicationPreference("NormalBackgroundColor", Integer.toString(nDefNormalBackgrndColor));
        	}
    	    else
    	    {
                szNormalBackgrndColor = m_iv.getGlobalPreference("NormalBackgroundColor");
                if(szNormalBackgrndColor == null || szNormalBackgrndColor.length() == 0)
                {
                    szNormalBackgrndColor = Integer.toString(nDefNormalBackgrndColor);
                }                
    	    }
                Color cNormalBackgrndColor = new Color(Integer.parseInt(szNormalBackgrndColor));

            // Default text colour is white (255, 255, 255), whose getRGB value is -1.
            Color cDefNormTextColor = new Color(255,255,255);
            int nDefNormalTextColor = cDefNormTextColor.getRGB();
            String szNormalTextColor = "";
            if(m_ito != null)
    	    {
                szNormalTextColor = m_ito.getApplicationPreference("NormalTextColor", Integer.toString(nDefNormalTextColor));
    	    }
    	    else
    	    {
                szNormalTextColor = m_iv.getGlobalPreference("NormalTextColor");
                if(szNormalTextColor == null || szNormalTextColor.length() == 0)
                {
                    szNormalTextColor = Integer.toString(nDefNormalTextColor);
                }
    	    }
                Color cNormalTextColor = new Color(Integer.parseInt(szNormalTextColor));
            
            Color cDefHistoryBackgrndColor = new Color(0,0,255);
            int nDefHistoryBackgrndColor = cDefHistoryBackgrndColor.getRGB();
            String szHistoryBackgrndColor = "";
            if(m_ito != null)
    	    {
                szHistoryBackgrndColor = m_ito.getApplicationPreference("HistoryBackgroundColor", Integer.toString(nDefHistoryBackgrndColor));
            }
            else
            {
                szHistoryBackgrndColor = m_iv.getGlobalPreference("HistoryBackgroundColor");
                if(szHistoryBackgrndColor == null || szHistoryBackgrndColor.length() == 0)
                {
                    szHistoryBackgrndColor = Integer.toString(nDefHistoryBackgrndColor);
                }
            }
                Color cHistoryBackgrndColor = new Color(Integer.parseInt(szHistoryBackgrndColor));

		    Color cDefHistoryTextColor = new Color(255,255,255);
            int nDefHistoryTextColor = cDefHistoryTextColor.getRGB();
            String szHistoryTextColor = "";
            if(m_ito != null)
    	    {
                szHistoryTextColor = m_ito.getApplicationPreference("HistoryTextColor", Integer.toString(nDefHistoryTextColor));
            }
            else
            {
                szHistoryTextColor = m_iv.getGlobalPreference("HistoryTextColor");
                if(szHistoryTextColor == null || szHistoryTextColor.length() == 0)
                {
                    szHistoryTextColor = Integer.toString(nDefHistoryTextColor);
                }
            }
                Color cHistoryTextColor = new Color(Integer.parseInt(szHistoryTextColor));
            
            String szCaretType = "";
            if(m_ito != null)
    	    {
                // Default caret type is 1, the value of UNDERLINE_CARET.
                szCaretType = m_ito.getApplicationPreference("CaretType", Integer.toString(1));
            }
            else
            {
                szCaretType = m_iv.getGlobalPreference("CaretType");
                if(szCaretType == null || szCaretType.length() == 0)
                {
                    szCaretType = Integer.toString(1);
                }
            }

            String szAutoscale = "";
            if(m_ito != null)
            {
                szAutoscale = m_ito.getApplicationPreference("AutoScale", "true");
            }
            else
            {
                szAutoscale = m_iv.getGlobalPreference("AutoScale");
                if(szAutoscale == null || szAutoscale.length() == 0)
                {
                    szAutoscale = "true";
                }
            }

            TelnetOptions telnetOptions = 
    			new TelnetOptions(	
    						new Boolean(szPromptOnExit), 
    						cNormalBackgrndColor, 
    						cNormalTextColor, 
    						Integer.parseInt(szCaretType),
    						new Boolean(szAutoscale));

    		return telnetOptions;
	    }
	    catch (ExceptionRequestFailed ex)
	    {
	        // Request failures and unparsable numbers both surface as ExceptionRequestFailed with
	        // the reason in its message.
	        Trace.logError("JFrameTelnet", " ****** readTelnetOptions() failed - ExceptionRequestFailed\n");
	        throw new ExceptionRequestFailed("Unable to read telnet options - request failed.");
	    }
	    catch (java.lang.NumberFormatException ex)
	    {
	        Trace.logError("JFrameTelnet", " ****** readTelnetOptions() failed - NumberFormatException\n");
	        throw new ExceptionRequestFailed("Unable to read telnet options - number format error.");
	    }
	}

	/**
	 * Collects macro-group definitions into one comma-terminated string for the group datastore,
	 * setting the active group on the way. Global keys containing "AV_GLOBAL MACRO GROUPs"
	 * contribute on both paths; two such values G1 and G2 give "G1,G2,". Build failures show a
	 * warning and are not rethrown.
	 */
	public void readMacroGroupsFromDB()
    	throws ExceptionRequestFailed
	{
    	StringBuffer szbMacros = new StringBuffer();

        // Get Global Macro instances
        Enumeration enumGlobalKeyNames = (m_propertiesGlobal != null) ? m_propertiesGlobal.propertyNames() : new Properties().propertyNames();

        while ( enumGlobalKeyNames.hasMoreElements() )
        {
            String szPropertyKey = ( String )enumGlobalKeyNames.nextElement();

            if( szPropertyKey.indexOf("AV_GLOBAL MACRO GROUPs") != -1 )
            {
                szbMacros.append(m_propertiesGlobal.getProperty(szPropertyKey) + ",");
            }
        }
          
        // m_bDsview3_x path: the active group is set from user-device keys and then from user
        // keys, so a user-level setting is applied last; user keys containing "AV_USER MACRO
        // GROUPS" add their groups.
        if( m_bDsview3_x )
        {
		    // m_propertiesUserDevice was filled by readUserDevicePreferences earlier in
		    // initializeVideoTerminal.
		    Enumeration enumUserDeviceKeyNames = m_propertiesUserDevice.propertyNames();
	        while ( enumUserDeviceKeyNames.hasMoreElements() )
		    {
		        String szPropertyKey = ( String )enumUserDeviceKeyNames.nextElement();
		        if( szPropertyKey.indexOf(ACTIVE_MACRO_GROUP) != -1 )
		        {
                    if (m_atmmMacroGroupDataStore == null)
                    {
                        m_atmmMacroGroupDataStore = new AbstractTableModelMacroGroups(this);
                    }
		            m_atmmMacroGroupDataStore.setActiveMacroGroup( m_propertiesUserDevice.getProperty( szPropertyKey ) );
	        	}
		    }
		    
		    Enumeration enumUserKeyNames = m_propertiesUser.propertyNames();
		    while ( enumUserKeyNames.hasMoreElements() )
		    {
		        String szPropertyKey = ( String )enumUserKeyNames.nextElement();
		        if( szPropertyKey.indexOf("AV_USER MACRO GROUPS") != -1 )
		        {
	            szbMacros.append(m_propertiesUser.getProperty(szPropertyKey) + ",");
		        }		
		        if( szPropertyKey.indexOf(ACTIVE_MACRO_GROUP) != -1 )
		        {
                    if (m_atmmMacroGroupDataStore == null)
                    {
                        m_atmmMacroGroupDataStore = new AbstractTableModelMacroGroups(this);
                    }
                    m_atmmMacroGroupDataStore.setActiveMacroGroup( m_propertiesUser.getProperty( szPropertyKey ) );
		        }
		    }
		    
            try
            {
                if (m_atmmMacroGroupDataStore == null)
                {
                    m_atmmMacroGroupDataStore = new AbstractTableModelMacroGroups(this);
                }

            	 m_atmmMacroGroupDataStore.buildMacroGroupDatastoreFromDB(szbMacros.toString());
			}
            catch (Exception ex)
            {
                Message.showReasonMessage(this, res.getString("JFrameTelnet_Warning"), res.getString("JFrameTelnet_Unable_to_read_Macro") + res.getString("JFrameTelnet_Reason_An_error2") );
                Trace.logError("JFrameTelnet", "readMacroGroupsFromDB() failure", ex);
			}		
        }
        else
        {
            // Other path: only user-device keys containing ACTIVE_MACRO_GROUP are used, both as
            // group text and as the active group.
            Enumeration enumUserKeyNames = m_propertiesUserDevice.propertyNames();
	        while ( enumUserKeyNames.hasMoreElements() )
		    {
		        String szPropertyKey = ( String )enumUserKeyNames.nextElement();

	        	if( szPropertyKey.indexOf(ACTIVE_MACRO_GROUP) != -1 )
		        {
	            szbMacros.append(m_propertiesUserDevice.getProperty(szPropertyKey) + ",");
		        }		
		        if( szPropertyKey.indexOf(ACTIVE_MACRO_GROUP) != -1 )
		        {
                    if (m_atmmMacroGroupDataStore == null)
                    {
                        m_atmmMacroGroupDataStore = new AbstractTableModelMacroGroups(this);
                    }
		            m_atmmMacroGroupDataStore.setActiveMacroGroup( m_propertiesUserDevice.getProperty( szPropertyKey ) );
		        }
		    }
			
		    try
			{
		        if(m_atmmMacroGroupDataStore==null)
		        {
		            m_atmmMacroGroupDataStore = new AbstractTableModelMacroGroups(this);
		        }
			    m_atmmMacroGroupDataStore.buildMacroGroupDatastoreFromDB(szbMacros.toString());
			}
		    catch (Exception ex)
		    {
                Message.showReasonMessage(this, res.getString("JFrameTelnet_Warning"), res.getString("JFrameTelnet_Unable_to_read_Macro") );
                Trace.logError("JFrameTelnet", "readMacroGroupsFromDB() failure", ex);
		    }	
        }
	}

    /**
     * true removes both scroll bars, since the auto-scaled terminal fits the window; false shows
     * them as needed.
     */
    void hideScrollbars(boolean bState)
    {
        if (bState == true)
        {
            JScrollPaneVT.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            JScrollPaneVT.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }
        else
        {
            JScrollPaneVT.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            JScrollPaneVT.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
    }

	/**
	 * Concatenates macro definitions from global keys containing "AV_GLOBALMACRO_", each value
	 * followed by a comma, and from user keys containing "AV_USERMACRO_", then builds the macro
	 * datastore from that text. A null preference set contributes nothing. Only a
	 * NumberFormatException from the build becomes ExceptionRequestFailed.
	 */
	public void readMacrosFromDB()
    	throws ExceptionRequestFailed
	{

    	Trace.logInfo("JFrameTelnet","Reading macros from DB");
    	
    	StringBuffer szbMacros = new StringBuffer();

        // Get Global Macro instances
        if( m_propertiesGlobal != null )
        {
            Enumeration enumGlobalKeyNames = m_propertiesGlobal.propertyNames();

            while ( enumGlobalKeyNames.hasMoreElements() )
            {
                String szPropertyKey = ( String )enumGlobalKeyNames.nextElement();

                Trace.logInfo("JFrameTelnet","Read Global Property = " + szPropertyKey);
                if( szPropertyKey.indexOf("AV_GLOBALMACRO_") != -1 )
                {
                    szbMacros.append(m_propertiesGlobal.getProperty(szPropertyKey.trim() ) + ",");
                }
            }
        }
        
	    // Get my UserMacro instances
	    if( m_propertiesUser != null )
        {
            Enumeration enumUserKeyNames = m_propertiesUser.propertyNames();
            while ( enumUserKeyNames.hasMoreElements() )
            {
                String szPropertyKey = ( String )enumUserKeyNames.nextElement();

                if( szPropertyKey.indexOf("AV_USERMACRO_") != -1 )
                {
                    szbMacros.append(m_propertiesUser.getProperty(szPropertyKey.trim()));
                }
            }
        }

	    Trace.logInfo("JFrameTelnet","readMacrosFromDB(): Global and User Macros Read from DB\n" + szbMacros.toString());
		try
		{
		    // The datastore is created on first use and handed the text on every call.
		    if(m_atmmd == null)
            {
                m_atmmd = new AbstractTableModelMacroDatastore(this);
            }

		    m_atmmd.buildMacroDatastoreFromDB(szbMacros.toString());
	    }
	    catch (java.lang.NumberFormatException ex)
	    {
	        Trace.logError("JFrameTelnet", " ****** readMacrosFromDB() failed - NumberFormatException\n");
	        throw new ExceptionRequestFailed("Unable to read Macros - Encountered a number format error.");
	    }
    }

	/**
	 * Reads the serialized terminal session properties, parses them into m_tspTerminal and returns
	 * it. m_ito is queried by szNodeID with an empty default; otherwise m_iv is queried by
	 * m_szDeviceId under a telnet or SCV key chosen by m_bTelnet, with null mapped to empty. A
	 * request failure becomes ExceptionRequestFailed.
	 */
	public TelnetSessionPropertiesTerminal readTerminalSessionPropertiesFromDB(String szNodeID) 
    	throws ExceptionRequestFailed
    {

	    Trace.logInfo("JFrameTelnet","Reading telnet terminal session properties");

        String szTerminalProperties = new String("");

        try
	    {
    	    if(m_ito != null)
    	    {
                szTerminalProperties = m_ito.getNodeProperty(szNodeID, "Telnet Terminal Session Properties", "");
    	    }
            else 
    	    {
                if(m_bTelnet)
                {
                    szTerminalProperties = m_iv.getUserDevicePreference(m_szDeviceId,"Telnet Terminal Session Properties");
                    if(szTerminalProperties == null)
                    {
                        szTerminalProperties = "";
                    }
                }
                else
                {
                    szTerminalProperties = m_iv.getUserDevicePreference(m_szDeviceId,"SCV Terminal Session Properties");
                    if(szTerminalProperties == null)
                    {
                        szTerminalProperties = "";
                    }
                }
    	    }
	    }
        catch (ExceptionRequestFailed ex)
        {
	        Trace.logError("JFrameTelnet", " ****** readTerminalSessionPropertiesFromDB() failed - ExceptionRequestFailed\n");
	        throw new ExceptionRequestFailed("Unable to read terminal properties - request failed.");
        }

	    // Only a null from m_ito can reach this check; the m_iv branch already maps null to an
	    // empty string.
	    if (szTerminalProperties == null)
	    {
	        Trace.logError("JFrameTelnet", "****** readTerminalSessionPropertiesFromDB() failed\n");
	        throw new ExceptionRequestFailed("Unable to read terminal properties - request returned null.");
	    }
	    
		m_tspTerminal = new TelnetSessionPropertiesTerminal(szTerminalProperties);

        // Keeps m_szMacroGroup non-null for later readers.
        if(m_szMacroGroup == null)
        {
    	    m_szMacroGroup = res.getString("JFrameTelnet_All");
        }

        return m_tspTerminal;
    }

    /**
     * Same source rules as readTerminalSessionPropertiesFromDB, with the logging keys; the parsed
     * result is stored in m_tspLogging and returned.
     */
    public TelnetSessionPropertiesLogging readLoggingSessionPropertiesFromDB(String szNodeID) 
    	throws ExceptionRequestFailed
    {

	    Trace.logInfo("JFrameTelnet","Reading telnet logging session properties");

        String szLoggingProperties = new String("");

        try
	    {
    	    if(m_ito != null)
    	    {
                szLoggingProperties = m_ito.getNodeProperty(szNodeID, "Telnet Logging Session Properties", "");
    	    }
    	    else
    	    {
                if(m_bTelnet)
                {
                    szLoggingProperties = m_iv.getUserDevicePreference(m_szDeviceId,"Telnet Logging Session Properties");
                    if(szLoggingProperties == null)
                    {
                        szLoggingProperties = "";
                    }
                }
                else
                {
                    szLoggingProperties = m_iv.getUserDevicePreference(m_szDeviceId,"SCV Logging Session Properties");
                    if(szLoggingProperties == null)
                    {
                        szLoggingProperties = "";
                    }
                }
    	    }
	    }
        catch (ExceptionRequestFailed ex)
	    {
	        Trace.logError("JFrameTelnet", " ****** readLoggingSessionPropertiesFromDB() failed - ExceptionRequestFailed\n");
	        throw new ExceptionRequestFailed("Unable to read logging properties - request failed.");
	    }

	    if (szLoggingProperties == null)
	    {
	        Trace.logError("JFrameTelnet", " ****** readLoggingSessionPropertiesFromDB() failed - returned null\n");
	        throw new ExceptionRequestFailed("Unable to read logging properties - request returned null.");
	    }

        m_tspLogging = new TelnetSessionPropertiesLogging(szLoggingProperties);
        
        return m_tspLogging;
    }

  /**
   * Reads login session properties by the same rules as the other session readers and parses them
   * with m_dlsScript. With auto login on, it counts the 14 fields that equal the default script's
   * value or hold the text "null"; when all 14 do, the current script values replace the stored
   * ones. One edited field keeps the stored set.
   */
  public TelnetSessionPropertiesLogin readLoginSessionPropertiesFromDB(String szNodeID)
    throws ExceptionRequestFailed
  {
    Trace.logInfo("JFrameTelnet", "Reading telnet login session properties");

    TelnetSessionPropertiesLogin tspLogin = null;
    String szLoginProperties = new String("");
    // A non-empty key needs m_dlsScript, which only the twelve-argument constructor creates; a
    // failure to initialize it aborts the read.
    if((m_szDefaultLoginScriptKey != null) && (m_szDefaultLoginScriptKey.length() != 0))
    {
      // Populate the Default Login Script member variables for the configured key.
      try
      {
        Trace.logInfo("JFrameTelnet", "readLoginSessionPropertiesFromDB: Loading Default Login Script");
        m_dlsScript.initDefaultLoginScript(this, m_szDefaultLoginScriptKey);
      }
      catch (Exception ex)
      {
        Trace.logError("JFrameTelnet", " ****** readLoginSessionPropertiesFromDB() failed - unable to initialize the Default Login Script\n");
        throw new ExceptionRequestFailed("Unable to initialize Default Login Script");

      }
    }
    try
    {

        if (m_ito != null)
        {
          szLoginProperties = m_ito.getNodeProperty(szNodeID, "Telnet Login Session Properties", "");
        }
        else
        {
            if (m_bTelnet) // Telnet Mode
            {

                szLoginProperties = m_iv.getUserDevicePreference(m_szDeviceId,
                                                                        "Telnet Login Session Properties");
                if (szLoginProperties == null)
                    szLoginProperties = "" ; // If it is null make it empty string.
            }
            else // SCV Mode
            {
                szLoginProperties = m_iv.getUserDevicePreference(m_szDeviceId,
                                                                      "SCV Login Session Properties");
                if (szLoginProperties == null)
                    szLoginProperties = "" ; // If it is null make it empty string.
            }


        }



    }
    catch (ExceptionRequestFailed ex)
    {
      Trace.logError("JFrameTelnet", " ****** readLoginSessionPropertiesFromDB() failed - ExceptionRequestFailed\n");
      throw new ExceptionRequestFailed("Unable to read login properties - request failed.");
    }

    if (szLoginProperties == null)
    {
      Trace.logError("JFrameTelnet", " ****** readLoginSessionPropertiesFromDB() failed - returned null\n");
      throw new ExceptionRequestFailed("Unable to read login properties - request failed. Returned null");
    }

    tspLogin = new TelnetSessionPropertiesLogin(szLoginProperties, m_dlsScript);

    Trace.logInfo("JFrameTelnet", "readLoginSessionPropertiesFromDB: read the following Login properties from the DB "
                    + szLoginProperties);

    // Without auto login the properties are returned as read.
    if (tspLogin.m_bAutoLogin == false)
    {
      return tspLogin;
    }
    int nLoginScriptChanged = 0;
    int anDBInitialChar[] = tspLogin.getAutoLoginInitialCharacter();
    // Without a default login script key these values are compared instead: -1 for the initial
    // characters and empty strings.
    int anDlsInitialChar[] = {-1, -1, -1, -1, -1};
    String aszDlsExpected[] = {"", "", "", ""};
    String aszDlsSend[] = {"", "", "", ""};
    String szDlsSuccess = "";
    String szDlsFailure = "";
    if((m_szDefaultLoginScriptKey != null) && (m_szDefaultLoginScriptKey.length() != 0))
    {
      anDlsInitialChar = m_dlsScript.getInitialCharacter();
      aszDlsExpected = m_dlsScript.getExpectedStrings();
      aszDlsSend = m_dlsScript.getSendStrings();
      szDlsSuccess = m_dlsScript.getSuccessString();
      szDlsFailure = m_dlsScript.getFailureString();
    }
    String[] aszDbExpected = tspLogin.getAutoLoginExpected();
    String[] aszDbSend = tspLogin.getAutoLoginSend();
    String szDbSuccess = tspLogin.getSuccessString();
    String szDbFailure = tspLogin.getFailureString();
    // If all of the DB properties are the same as the properties found in the
    //   Default Login Script, then set the properties from the DefaultLoginScript
    for (int nIndex = 0; nIndex < 4; nIndex++)
    {
      // Only the first four initial characters are compared. If, say, one send string was edited,
      // the count reaches 13 and the stored values are kept.
      if(anDBInitialChar[nIndex] == anDlsInitialChar[nIndex])
        nLoginScriptChanged++;
    }
    if((aszDbExpected[0].compareTo(aszDlsExpected[0]) == 0) || (aszDbExpected[0].compareTo("null") == 0))
      nLoginScriptChanged++;
    if((aszDbExpected[1].compareTo(aszDlsExpected[1]) == 0) || (aszDbExpected[1].compareTo("null") == 0))
      nLoginScriptChanged++;
    if((aszDbExpected[2].compareTo(aszDlsExpected[2]) == 0) || (aszDbExpected[2].compareTo("null") == 0))
      nLoginScriptChanged++;
    if((aszDbExpected[3].compareTo(aszDlsExpected[3]) == 0) || (aszDbExpected[3].compareTo("null") == 0))
      nLoginScriptChanged++;

    if((aszDbSend[0].compareTo(aszDlsSend[0]) == 0) || (aszDbSend[0].compareTo("null") == 0))
      nLoginScriptChanged++;
    if((aszDbSend[1].compareTo(aszDlsSend[1]) == 0) || (aszDbSend[1].compareTo("null") == 0))
      nLoginScriptChanged++;
    if((aszDbSend[2].compareTo(aszDlsSend[2]) == 0) || (aszDbSend[2].compareTo("null") == 0))
      nLoginScriptChanged++;
    if((aszDbSend[3].compareTo(aszDlsSend[3]) == 0) || (aszDbSend[3].compareTo("null") == 0))
      nLoginScriptChanged++;

    if((szDbSuccess.compareTo(szDlsSuccess) == 0) || (szDbSuccess.compareTo("null") == 0))
      nLoginScriptChanged++;
    if((szDbFailure.compareTo(szDlsFailure) == 0) || (szDbFailure.compareTo("null") == 0))
      nLoginScriptChanged++;

    // 14 is AMOUNT_OF_LOGIN_PROPERTIES: 4 initial characters + 4 expected + 4 send + success +
    // failure.
    if(nLoginScriptChanged == 14)
    {
      // All of the DB Properties are the same as the Default Login Script Properties,
      //    so set them to the current Default Login Script Properties.
      tspLogin.setInitialCharacters(m_dlsScript.getInitialCharacter());
      tspLogin.setExpectedStrings(m_dlsScript.getExpectedStrings());
      tspLogin.setSendStrings(m_dlsScript.getSendStrings());
      tspLogin.setSuccessString(m_dlsScript.getSuccessString());
      tspLogin.setFailureString(m_dlsScript.getFailureString());
    }


    return tspLogin;
  }

  /**
   * m_bDsview3_x path: loads the node's user-device set, using defaults when it is null or empty,
   * then parses "Telnet Session Properties", "Logging Properties" and "Login Properties" into the
   * three session-property fields. On any exception it warns and swaps in the default set; the
   * session-property fields keep what they held.
   */
  void readUserDevicePreferences(String szNodeId)
  {
      m_propertiesUserDevice = new Properties();

      try
      {
          m_propertiesUserDevice = m_iv.getUserDevicePreferences(szNodeId);
          if (m_propertiesUserDevice == null) // If null use the defaults.
              m_propertiesUserDevice = getDefaultUserDevicePreferences() ;
          else if (m_propertiesUserDevice.isEmpty()) // If empty use the defaults.
              m_propertiesUserDevice = getDefaultUserDevicePreferences() ;

          Trace.logInfo("JFrameTelnet", "readUserDevicePreferences(): UserDevice Preferences Read from DB Contain\n" +
                  m_propertiesUserDevice.toString()) ;

          String szTerminalProperties = m_propertiesUserDevice.getProperty("Telnet Session Properties");
           m_tspTerminal = new TelnetSessionPropertiesTerminal(szTerminalProperties);

           String szLoggingProperties = m_propertiesUserDevice.getProperty("Logging Properties");
           m_tspLogging = new TelnetSessionPropertiesLogging(szLoggingProperties);

           String szLoginProperties = m_propertiesUserDevice.getProperty("Login Properties");
           m_tspLogin = new TelnetSessionPropertiesLogin(szLoginProperties);
      }
      catch (Exception e)
      {
          Trace.logError("JAppletSSHTelnet", "Exception occurred in readUserDevicePreferences method", e);
          String szError = res.getString("JFrameTelnet_Warning_Properties_not_found");
          Message.showReasonMessage(JFrameTelnet.this, res.getString("JFrameTelnet_Warning"), szError);
          m_propertiesUserDevice = getDefaultUserDevicePreferences() ;
      }

  }



  /**
   * Default preference set for the m_bDsview3_x path, colours as decimal getRGB integers: blue
   * background -16776961, white text -1, teal (0, 128, 128) history background -16744320, white
   * history text -1; caret type 1, prompt on exit and auto scale "true".
   */
  Properties getDefaultUserPreferences()
  {
      Properties properties = new Properties();

      Color cDefNormBackgrndColor = new Color(0, 0, 255);
        int nDefNormalBackgrndColor = cDefNormBackgrndColor.getRGB();
        properties.put("NormalBackgroundColor", Integer.toString(nDefNormalBackgrndColor));

        Color cDefNormTextColor = new Color(255, 255, 255);
        int nDefNormalTextColor = cDefNormTextColor.getRGB();
        properties.put("NormalTextColor", Integer.toString(nDefNormalTextColor));

        Color cDefHistoryBackgrndColor = new Color(0, 128, 128);
        int nDefHistoryBackgrndColor = cDefHistoryBackgrndColor.getRGB();
        properties.put("HistoryBackgroundColor", Integer.toString(nDefHistoryBackgrndColor));

        Color cDefHistoryTextColor = new Color(255, 255, 255);
        int nDefHistoryTextColor = cDefHistoryTextColor.getRGB();
        properties.put("HistoryTextColor", Integer.toString(nDefHistoryTextColor));

        properties.put("CaretType", Integer.toString(1));
        properties.put("PromptOnExit","true");
        properties.put("AutoScale","true");



      return properties ;
  }

  /**
   * Serializes session-property objects built from empty strings under the three keys
   * readUserDevicePreferences reads.
   */
  Properties getDefaultUserDevicePreferences()
  {
      Properties properties = new Properties();

      TelnetSessionPropertiesTerminal t = new TelnetSessionPropertiesTerminal(new String());
        properties.put("Telnet Session Properties", t.getFormattedStringForDB());

        TelnetSessionPropertiesLogging tl = new TelnetSessionPropertiesLogging(new String());
        properties.put("Logging Properties", tl.getFormattedStringForDB());

        TelnetSessionPropertiesLogin ti = new TelnetSessionPropertiesLogin(new String());
        properties.put("Login Properties", ti.getFormattedStringForDB());

      return properties ;
  }

  /**
   * super.addNotify creates the native peer; m_bFrameSizeAdjusted lets the rest run only on the
   * first call.
   */
  public void addNotify ()
  {
    getSize ();

    super.addNotify ();

    if ( m_bFrameSizeAdjusted )
    return;
    m_bFrameSizeAdjusted = true;

    getInsets ();
    JMenuBar jmb = getRootPane ().getJMenuBar ();
    int menuHeight = 0 ;
    if (jmb != null)
    menuHeight = jmb.getPreferredSize ().height;

  }

  /**
   * Copies the terminal's current selection through VideoTerminal.copy; serves both the toolbar
   * button and the Edit menu item.
   */
  void JButtonCopy_actionPerformed()
  {
    if (videoTerminal1 != null)
      videoTerminal1.copy();
  }


  /**
   * Puts the whole history buffer on the system clipboard, one row per line converted with the
   * default charset and ended by "\n". History mode is switched on for the copy and off
   * afterwards, which also re-enables Copy Screen.
   */
  void JButtonCopyBuffer_actionPerformed()
  {
    performHistoryModeChange(true);

    if (videoTerminal1 != null)
    {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // the contents of the clipboard are replaced by using setContents ( ).
      // hence, referencing the local clipboard variable need not be explicitly set to null.
      StringBuffer szbScreenContents = new StringBuffer();
      for (int ii=0; ii<videoTerminal1.m_nHistoryDisplayBufferSize; ii++)
        szbScreenContents.append(new String(videoTerminal1.m_abyHistoryDisplayBuffer[ii]) + "\n");
      StringSelection szsSelection = new StringSelection(szbScreenContents.toString());
      clipboard.setContents(szsSelection, null);
    }
    else
    {
      String szMessage = res.getString("JFrameTelnet_Unable_to_capture");
      Message.showReasonMessage(JFrameTelnet.this, res.getString("JFrameTelnet_Warning"), szMessage);
    }

    performHistoryModeChange(false);
    videoTerminal1.requestFocus();
  }

  /**
   * Opens the modeless power control dialog; its glass control brings it to the front on clicks
   * and keys in the frame.
   */
  void JMenuItemPower_actionPerformed(ActionEvent e)
  {
    Trace.logInfo("JFrameTelnet", "Displaying Power Dialog Options to " + m_szDeviceId);
    JDialogPowerControl dlg;

    try
    {
      dlg = new JDialogPowerControl(this, res.getString("JFrameTelnet_Power_Control"), false);
      setGlassControl(dlg);
      dlg.setVisible(true);
    }
    catch(ExceptionConstructorFailed ex)
    {
      ex.printStackTrace();
      Message.showReasonMessage(JFrameTelnet.this, res.getString("JFrameTelnet_Warning"),
                               res.getString("JFrameTelnet_Unable_to_display_Macro_Dialog") +
                               res.getString("JFrameTelnet_Reason_Error_occurred"));
      Trace.logError("JFrameTelnet", "failed to launch power dialog" + ex.getMessage());
    }
  }


  void JButtonRestore_actionPerformed()
  {
      restoreDimensions();
  }


  /**
   * Copies the m_nNumRows terminal rows to the system clipboard, each converted with the default
   * charset and ended by "\n".
   */
  void JButtonCopyScreen_actionPerformed(ActionEvent e)
  {
    if (videoTerminal1 != null)
    {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // the contents of the clipboard are replaced by using setContents ( ).
      // hence, referencing the local clipboard variable need not be explicitly set to null.
      StringBuffer szbScreenContents = new StringBuffer();
      for (int ii=0; ii<videoTerminal1.m_nNumRows; ii++)
        szbScreenContents.append(new String(videoTerminal1.m_abyTerminalBuffer[ii]) + "\n");
      StringSelection szsSelection = new StringSelection(szbScreenContents.toString());
      clipboard.setContents(szsSelection, null);
    }
    else
    {
      String szMessage = res.getString("JFrameTelnet_Unable_to_capture");
      Message.showReasonMessage(JFrameTelnet.this, res.getString("JFrameTelnet_Warning"), szMessage);
    }

    videoTerminal1.requestFocus();
  }

  /**
   * Prints the terminal, which serves as the Printable, on a thread named PrintThread so the print
   * dialog and job do not block the event thread. Cancelling the dialog prints nothing; print
   * errors are only traced.
   */
  void JButtonPrintScreen_actionPerformed(ActionEvent e)
  {
  Thread printThread = new Thread(new Runnable()
    {
      public void run()
      {
        PrinterJob printJob = PrinterJob.getPrinterJob ();
        printJob.setPrintable(videoTerminal1);
        if (printJob.printDialog())
        {
          try
          {
            printJob.print();
          }
          catch(Exception ex)
          {
            Trace.logError("JFrameTelnet.constructor()", "failed to execute print screen " + ex.getMessage());
            return;
          }
        }
      } //end of run method
    }, "PrintThread");

  printThread.start();
  videoTerminal1.requestFocus();
  }

  /**
   * Reads text from the system clipboard and queues it for the terminal: the bytes, in the default
   * charset, go to m_abyClipBoard and m_bClipBoard flags them as ready. Non-text contents make
   * getTransferData throw, which shows a message.
   */
  void JButtonPasteScreen_actionPerformed(ActionEvent e)
  {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    Transferable contents = clipboard.getContents(this);
    String szClipboardContents;

    if (contents == null)
      return; // Nothing on the clipboard

    contents.isDataFlavorSupported(DataFlavor.stringFlavor);

    try
    {
      szClipboardContents = (String)contents.getTransferData(DataFlavor.stringFlavor);
      // After getting the clipboard data we must convert the string into byte array
      videoTerminal1.m_abyClipBoard = szClipboardContents.getBytes();

          videoTerminal1.m_bClipBoard = true; // Signal the terminal that clipboard data is ready
    }
    catch(Exception ex)
    {
          Trace.logError("JFrameTelnet.constructor()", "Unsupported DataFlavor during Clipboard Paste");
          String szMessage = res.getString("JFrameTelnet_Unable_to_paste_from");
          Message.show(null, szMessage);
    }

    videoTerminal1.requestFocus();
  }

  /**
   * Mirrors the history check box into the terminal's history mode.
   */
  void JCheckBoxMenuItemHistory_actionPerformed(ActionEvent e)
  {
    performHistoryModeChange(JCheckBoxMenuItemHistory.isSelected());
  }

  /**
   * Switches history mode, gives the terminal focus and disables Copy Screen while history is
   * shown.
   */
  void performHistoryModeChange(boolean bFlag)
  {
    videoTerminal1.setHistoryMode(bFlag);
    videoTerminal1.requestFocus();
    enableCopyScreen(!bFlag);
  }

  /**
   * About dialog titled with the product name, kept in front by the glass control.
   */
  void JMenuItemHelpAbout_actionPerformed(ActionEvent e)
  {
    JDialogAbout jda = new JDialogAbout(this, getProductName());
    setGlassControl(jda);
    jda.setVisible(true);
  }

  /**
   * Re-takes the baseline size that componentResized scales against. SymWindow also calls this on
   * every activation, so a zoom is always relative to the frame size at the last activation.
   */
  void JFrameTelnet_windowOpened(WindowEvent e)
  {
    Dimension dJFrame = getSize();
    m_nFrameWidth = dJFrame.width;
    m_nFrameHeight = dJFrame.height;

    videoTerminal1.requestFocus();
  }

  /**
   * Handles close requests, including the WINDOW_CLOSING that fireWindowClosingEvent dispatches.
   * With prompt-on-exit the exit dialog appears only while the frame is enabled;
   * fireWindowClosingEvent disables it first, so a programmatic close never prompts. Without the
   * prompt it stops the session, which returns at once if closing already began.
   */
  void JFrameTelnet_windowClosing(WindowEvent e)
  {
    if (videoTerminal1.getTelnetOptions() != null)
    {
      if (videoTerminal1.getTelnetOptions().getPromptOnExit())
      {
              if (isEnabled())
        promptUserToExit(res.getString("JFrameTelnet_Are_you_sure_you_want_to_exit"), false);
      }
          else
              stopSerialConsoleViewer();
    }
  }

  /**
   * Returns the terminal to scale 1 and packs the frame to getPreferredSize. In auto-scale mode it
   * does nothing until an initial terminal size has been recorded.
   */
  public void restoreDimensions ()
  {
  if ( (m_nInitialVTWHeight == 0) || (m_nInitialVTWWidth == 0) )
  {
    if ( m_bAutoScale )
    return;
  }

  if (videoTerminal1 == null)
  return;

  videoTerminal1.m_dScaleX = 1.0;
  videoTerminal1.m_dScaleY = 1.0;

  videoTerminal1.invalidate();

  pack();
  repaint();
  m_bDisplayResized = false;
  }

  /**
   * Opens the preferences sheet with one general page built from the terminal and m_ito; modes 3
   * and 0 hide its help button. Failure to build the sheet or the page is traced and nothing is
   * shown.
   */
  void JMenuItemPreferences_actionPerformed(ActionEvent e)
  {
    JDialogPropertySheet sheet = null;
    boolean             bHelpButton = true;

  if (m_nOperatingMode == 3 || m_nOperatingMode == 0)
    bHelpButton = false;

    try
    {
      sheet = new JDialogPropertySheet(this, res.getString("JFrameTelnet_Preferences"));
      this.setGlassControl(sheet);
    }
    catch (Exception ex)
    {
      Trace.logError("JFrameTelnet.JMenuItemPreferences_actionPerformed()", "failed to create Preferences Property Sheet");
      ex.printStackTrace();
      return;
    }

    if (!bHelpButton)
      hideHelpButton(sheet);

    try
    {

         JPropertySheetPagePreferencesGeneral pageGeneral = new JPropertySheetPagePreferencesGeneral(
                      this, sheet, videoTerminal1, m_ito);
        sheet.addPage(pageGeneral);
    }
    catch (Exception ex)
    {
      Trace.logError("JFrameTelnet.JMenuItemPreferences_actionPerformed", "failed to add General Property Sheet");
      ex.printStackTrace();
      return;
    }

    if (sheet.onInit())
    {
      sheet.pack();
      sheet.setLocationRelativeTo(this);
      sheet.setVisible(true);
    }
    else
     Trace.logError("JFrameTelnet", "JPropertySheet initialization failed");

    videoTerminal1.requestFocus();
  }

  /**
   * Stops logging: clears the live and paused flags, flushes and closes the writer and resets the
   * menu and label texts. true also hides the logging panel and label.
   */
  void closeLog(boolean bLoggingLabelState)
  {
    // Logging is always turned off here
    m_bDLogging = false;
    m_bPauseLogging = false;
    if (m_fw != null)
    {
      try
      {
        m_fw.flush();
        m_fw.close();
      }
      catch(Exception ex)
      {
        Trace.logError("JFrameTelnet", "*** Exception processing in JMenuItemStartStopLogging_actionPerformed.");
        Trace.logError("JFrameTelnet", ex.getMessage());
      }

    }
    JMenuItemStartStopLogging.setText(res.getString("JFrameTelnet_Start"));
      JMenuItemPauseResumeLogging.setText(res.getString("JFrameTelnet_Pause"));
      JLabelLogging.setText(res.getString("JFrameTelnet_Logging"));
    if(bLoggingLabelState){
        JPanelLogging.setVisible(false);
        JLabelLogging.setVisible(false);
      }
    JMenuItemPauseResumeLogging.setVisible(false);
  }
	
	// File chooser filter that accepts all files.
	public class AllFilesFilter extends FileFilter
	{
		/**
		 * Accepts every file and every directory.
		 */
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
		/**
		 * Directories pass so they can be browsed. Files need a name before the last '.' and the
		 * extension "log" in any case: "session.LOG" passes, ".log" fails (dot at index 0),
		 * "notes." fails (nothing after the dot).
		 */
		public boolean accept(File f)
		{
			if (f.isDirectory())		// Accept directories so they can be browsed
			{
				return true;
			}
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf('.');				
			if (i <= 0)						// No extension, or nothing before the '.'
			{
				return false;
			}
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
	
	/**
	 * Toggles logging. Starting opens a chooser in the configured or default log directory
	 * proposing prefix + timestamp + ".log", and adds ".log" to a name with no dot: "mysession"
	 * becomes "mysession.log", "my.txt" stays. FileWriter truncates an existing file. Stopping
	 * calls closeLog(true).
	 */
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
				fc.setSelectedFile(new File(m_szLogDirectory + System.getProperty("file.separator") + LOG_FILENAME_PREFIX + getDateString() + ".log"));
				// Set so non-listed file types aren't shown in the components file list
				fc.setAcceptAllFileFilterUsed(false);
				// Show log dialog
				int returnVal = fc.showDialog(this, res.getString("JFrameTelnet_Log"));
				// Any answer other than approve leaves logging off and the menu unchanged.
				if (returnVal != JFileChooser.APPROVE_OPTION)		// If OK wasn't entered from the dialog
				{
					return;
				}
				m_fLog = fc.getSelectedFile();				// Get the name of the file entered		
				// Determine if there is an extension
				String szFileName = m_fLog.getName();
				String szFilePath = m_fLog.getPath();
				int i = szFileName.lastIndexOf('.');		// Find the last occurrence of '.'
				if (i < 0)		// Filename does not end with an extension
				{
					m_fLog = new File(szFilePath + ".log");
				}					
				m_fw = new FileWriter(m_fLog);
				m_bDLogging = true;
			} 
			catch (Exception ex) 
			{
				// A file that cannot be opened brings a message and leaves m_bDLogging false.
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

	/**
	 * Pausing sets m_bPauseLogging and flushes the writer without closing it; resuming clears the
	 * flag. The logging panel stays visible either way and its label shows the state.
	 */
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
	
	/**
	 * Builds the session property sheet with terminal, login-script and logging pages for
	 * m_szNodeID and m_ito; if any page fails to build, the sheet is dropped without being shown.
	 * The terminal page stays referenced in m_PageSessionPropertiesTerminal afterwards.
	 */
	private void doActionSessionProperties() 
	{
		JDialogPropertySheet sheet = null;
		boolean bHelpButton = true;
		
		// Modes 3 and 0 hide the sheet's help button.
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
		// Depends on JDialogPropertySheet's layout: the content pane's second child must be the
		// button panel and that panel's fourth child the help JButton; any other layout makes the
		// index or the cast fail.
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

	/**
	 * Opens the contents-and-index help page whose key comes from the Help resource bundle in this
	 * package.
	 */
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
	
	/**
	 * Exit: asks for confirmation when prompt-on-exit is on, otherwise stops the session directly.
	 */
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
		// Builds and shows JDialogExit on a new thread, so the caller continues at once without
		// the user's answer. bOk is passed to the dialog: the connection monitor passes true, the
		// menu and close handlers false.
		final String szWarningMsg = szExitMessage;
		final boolean fbOk = bOk;
		Thread threadExit = new Thread(new Runnable() {
			public void run() {
				JDialogExit je = new JDialogExit(JFrameTelnet.this, szWarningMsg, false, getProductName(), fbOk);
				setGlassControl(je);
				je.setVisible(true);
			}
		});
		threadExit.start();
	}

	/**
	 * Starts the teardown. The launcher's close event and the close message come first, on the
	 * calling thread; the m_bFrameClosed guard then lets only the first call start the closing
	 * thread, which hides the frame, shuts the terminal down, stops the reader and the monitor,
	 * sends mode 3 audit events, disposes, closes the log and may exit the JVM.
	 */
	public void closeFrame()
	{
		Trace.logInfo("JFrameTelnet.closeFrame", "closeFrame");
		if (m_scv != null && m_iv != null)
		{
			Trace.logInfo("JFrameTelnet", "CLOSEFRAME() CALLED: DEVICEID=" + m_scv.m_szDeviceId + " EncodedMACert=" + m_scv.m_szEncodedMACert);
			String[] aszEvent = {m_scv.m_szDeviceId, m_scv.m_szEncodedMACert};
			m_scv.m_iv.logEvent(1, aszEvent);
		}
		// The message from fireWindowClosingEvent(String) is shown on every call, before the
		// already-closed check.
		if (m_szCloseMessage.length() > 1)
		{
			Message.show(this, m_szCloseMessage);
		} 
		if (m_bFrameClosed) 
		{
			Trace.logInfo("JFrameTelnet.closeFrame", "ALREADY CLOSED!");
			return; // Dont allow the frame to re-run the following thread.
		}
		m_bFrameClosed = true;
		Thread threadCloseTelnet = new Thread(new Runnable() {
			public void run() {									
				// Everything below runs on the closing thread, not on the caller's.
				if (isVisible())
				{
					setVisible(false);
				}
				videoTerminal1.shutdown();
				Trace.logInfo("JFrameTelnet.closeFrame", "Waiting for Telnet Thread...");
				// Holding LOCK keeps the reader from being stopped while the connection monitor or
				// a connection setup is using it.
				synchronized (LOCK) {
					Trace.logInfo("JFrameTelnet.closeFrame", "Is there a Telnet Thread?");
					if (m_threadTelnet != null) 
					{
						try {
							
							Trace.logInfo("JFrameTelnet.closeFrame", "Yes, so stop Telnet Thread");
							// Waits for the reader to stop, up to the given timeout, ignores any
							// failure, then drops the reference.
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
						// After the monitor stops, notifyAll wakes any thread still waiting on
						// this frame in startSerialConsoleViewer.
						m_threadConnectionMonitor.stopThreadAndWait(8000);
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
				// Audit events go out only in mode 3 and only for a connection that was made:
				// abnormal when the monitor saw it drop, normal otherwise.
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
				dispose();
				// The log writer is closed after dispose; errors are only traced.
				if (m_fw != null) {
					try {
						m_fw.flush();
						m_fw.close();
					} catch (Exception ex) {
						Trace.logError("JFrameTelnet", "*** Exception processing in closeFrame method.");
						Trace.logError("JFrameTelnet", ex.getMessage());
					}
				}
				// Sessions started from main end the JVM here unless on the m_bDsview3_x path.
				if (m_bStartedFromCommandLine && !m_bDsview3_x) 
				{
					System.exit(0);
				}
			}
		},"Serial Session Closing Thread");
		// The auto-login timer is stopped on the calling thread before the closing thread starts.
		videoTerminal1.setDefaultLoginTimer(false);
		threadCloseTelnet.start();
	}

	/**
	 * Wakes up threads waiting on this frame, disables it and dispatches a
	 * window closing event to it.
	 */		
	public void fireWindowClosingEvent() {
		// Disabling the frame first makes JFrameTelnet_windowClosing skip the exit prompt for the
		// event sent below.
		Trace.logInfo("JFrameTelnet", "fireWindowClosingEvent() called");
		setEnabled(false);
		synchronized (this) {
			try {
				// Releases startSerialConsoleViewer if it is still waiting for the connection
				// monitor.
				this.notifyAll();
			} catch (Exception e) {
				Trace.logError("JFrameTelnet", "Exception occurred in fireWindowClosingEvent", e);
			}
		}

		// Set before dispatch so stopSerialConsoleViewer, if reached again through the
		// windowClosing handler, returns immediately.
		m_bCloseWindow = true;
		// dispatchEvent delivers the event to the window listeners synchronously on this thread.
		WindowEvent we = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);

		// send the event
		dispatchEvent(we);
		
		// Standalone mode outside the m_bDsview3_x path exits the JVM right after the event,
		// flushing the log writer first.
		if (m_nOperatingMode == 0 && 
				!m_bDsview3_x)
		{
			if (m_fw != null) {
				try {
					m_fw.flush();
				} catch (IOException ex) {
					Trace.logError("JFrameTelnet", ex.getMessage());
				}
			}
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
		// closeFrame shows the stored message; if closing already began, stopSerialConsoleViewer
		// returns early and the message is not shown.
		m_szCloseMessage = szCloseMessage; 
		stopSerialConsoleViewer();
	}

	
	// True if the auto login strings contain both the %U and %W substitutes
	protected boolean foundSubstituteStrings()
	{
		// Scans the four auto-login send strings, ignoring case, for %U and %W; both must appear,
		// in any of the strings: send[0] "%u\r" and send[2] "%W\r" give true. No login properties,
		// or a send array of another length, give false.
		boolean bExists = false;
		boolean bUsernameFound = false;
		boolean bPasswordFound = false;
		if (m_tspLogin != null) 
		{
			String aszCheckForSubstituteStrings[] = m_tspLogin.getAutoLoginSend();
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
	
	/**
	 * Sets the copy button and menu item directly on the event thread, otherwise through
	 * invokeAndWait, which blocks the caller until the change is applied. Errors are only traced.
	 */
	void enableCopy(boolean bEnable)
	{		
		try 
		{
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
	
	/**
	 * Same threading rule as enableCopy, for the Copy Screen controls.
	 */
	void enableCopyScreen(boolean bEnable)
	{
		try 
		{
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
	
	/**
	 * Enables or disables every top-level menu and every toolbar component, combo boxes included,
	 * with the same event-thread rule as enableCopy.
	 */
	public void enableAll(boolean bEnable)
	{
		try
		{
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

		/**
		 * Connects a plain TCP socket on a new thread. UI disabling and re-enabling go through
		 * invokeLater; the socket and ThreadTelnet are created under LOCK. On success it starts
		 * the connection monitor and calls notifyAll on this frame to release
		 * startSerialConsoleViewer. On failure it reports, sets m_bConnectionFailure and closes
		 * through fireWindowClosingEvent.
		 */
		private void startTelnetThread(final String szAddress, final int nPort)
	{
		final String szAddressStart = szAddress;
		final int nPortStart = nPort;
		Thread threadStartTelnet = new Thread(new Runnable()
		{
			public void run()
			{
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

				synchronized(LOCK)
				{
					Socket socket = null;
					try
					{
						// Auto login is started before the socket exists, unless the operator
						// cancelled.
						if (!m_bUserCancel)
							videoTerminal1.startAutoLogin();
						Trace.logInfo("JFrameTelnet.startTelnetThread", "Creating Telnet thread...");
						InetAddress iaHostStart  = InetAddress.getByName(szAddressStart);
						// The Socket constructor connects at once and blocks this thread until the
						// connect succeeds or fails; UnknownHostException is an IOException and
						// takes the same path.
						socket = new Socket(iaHostStart, nPortStart);
						m_bConnectedSuccessfully = true;
						// Reads on this socket that wait longer than 1000 ms throw
						// SocketTimeoutException instead of blocking on.
						socket.setSoTimeout(1000);
						Trace.logInfo("JFrameTelnet.startTelnetThread", "got a regular Socket, starting Telnet thread...");
						m_threadTelnet = new ThreadTelnet(socket, videoTerminal1);
						m_threadTelnet.start();
					}
					catch(IOException ex)
					{
						Trace.logInfo("JFrameTelnet.startTelnetThread", "Error creating Telnet thread");
						// If closing has already begun, the failure is dropped without a message.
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
							if (m_jfParent != null)
							{
								m_jfParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							}
							m_nReturnValue = 0;
							m_bConnectionFailure = true;
							// fireWindowClosingEvent also does the notifyAll that
							// startSerialConsoleViewer waits for.
							fireWindowClosingEvent();
						}
						return;
					}
				}  // release the LOCK
				Trace.logInfo("JFrameTelnet.startTelnetThread", "Telnet thread created");

				// m_bDsview3_x sessions log connect event 0 with the device id and
				// m_szEncodedMACert.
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
						// Copy is left disabled while everything else is re-enabled; paste follows
						// the clipboard.
						enableCopy(false);
						checkClipboard();
						videoTerminal1.setEnabled(true);
						videoTerminal1.requestFocus();
						videoTerminal1.m_threadRepaintTimer.m_bRepaint = true;
						JFrameTelnet.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				});

				// The monitor exists before the notifyAll below, which ends the wait in
				// startSerialConsoleViewer.
				m_threadConnectionMonitor = new ThreadConnectionMonitor();
				m_threadConnectionMonitor.start();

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
		 * SSL counterpart of startTelnetThread: connects through SecureCpsConnection under LOCK,
		 * sends the mode 3 connected audit event, starts the reader and then auto login, and
		 * finally the connection monitor. A failed connect only closes the window, with no message
		 * from this method.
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
						// connect() returns the SSL socket or throws ExceptionRequestFailed, the
						// only exception caught here.
						ssls = sccFinal.connect();
						m_bConnectedSuccessfully = true;
						if (m_nOperatingMode == 3)
							sendConnectedSuccessfullyEvent();
						Trace.logInfo("JFrameTelnet.startSecureCpsConnection", "got an SSLSocket, starting Telnet thread...");
						m_threadTelnet = new ThreadTelnet(ssls, videoTerminal1);
						m_threadTelnet.start();
						// Unlike the plain path, auto login starts after the reader thread.
						if (!m_bUserCancel)
							videoTerminal1.startAutoLogin();
					}
					catch(ExceptionRequestFailed ex)
					{
						Trace.logError("JFrameTelnet.startSecureCpsConnection", "caught ExceptionRequestFailed " + ex.getMessage());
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
						videoTerminal1.m_threadRepaintTimer.m_bRepaint = true;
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
		 * Sends audit event "1" through m_ito in mode 3 unless the physical port is 0. The device
		 * text is address + " P" + port, e.g. "hostA P3"; the description is a resource text with
		 * user, device text and this host's address, or a localized unknown-host text. Failures
		 * are only traced.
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
		 * Audit event "2" with the same guards and device text; the description is built here as
		 * "<user> disconnected from hostA P3".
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
		 * Audit event "3" with the same guards; the description is a resource text with user and
		 * device text.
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

	/**
	 * Opens the modeless macro dialog on the macro datastore, creating an empty datastore when
	 * none was read. A constructor failure returns silently.
	 */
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

		if (m_atmmd == null)
			m_atmmd = new AbstractTableModelMacroDatastore(JFrameTelnet.this);
		setGlassControl(m_jdMacros);
		m_jdMacros.loadMacroTable(m_atmmd);
		m_jdMacros.pack();
		m_jdMacros.setVisible(true);
	}
		/**
		 * Opens the modeless macro groups dialog sized from this frame and loads it with the group
		 * datastore.
		 */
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
		/**
		 * Adds a Macros menu entry whose action command is the macro name, so the macro is looked
		 * up by name at click time. Its keystrokes are expanded by parseKeystrokes and handed to
		 * the terminal as bytes, with m_bMacro set.
		 */
		void createMacroMenuItem(String szMacroName)
	{
		JMenuItem jmiMacroName = new JMenuItem(szMacroName);
		jmiMacroName.setActionCommand(szMacroName);
		jmiMacroName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Macro m = m_atmmd.getMacro(ae.getActionCommand());
				String szParsedKeystrokes;
				try
				{
					// A /AVd delay sleeps inside this call, on the event thread. When
					// parseKeystrokes returns null for a bad hex code, getBytes below throws and
					// the catch traces it, so nothing is queued.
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
		/**
		 * Adds menu entries for the active group's macros, in group order, that exist in the macro
		 * table and have m_bIncludeInMenu set. Nothing is added when a datastore is missing or
		 * empty or no active group is set.
		 */
		void processMacroDatastore()
	{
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
		/**
		 * The macro entries are rebuilt each time the Macros menu opens, so changes made in the
		 * dialogs show at the next opening.
		 */
		void JMenuMacros_menuSelected(MenuEvent event)
	{
		try
		{
			initMacroMenu();
			processMacroDatastore();
		}
		catch(Exception e)
		{
			Trace.logError("JFrameTelnet", "*** Exception processing in JMenuMacros_menuSelected method.");
			Trace.logError("JFrameTelnet", e.getMessage());
		}
	}
		/**
		 * Removes every menu item except the Configure submenu, which as a JMenu is also a
		 * JMenuItem and is kept by its text; the separator is no JMenuItem and stays. The
		 * component array is taken once, so removing items does not disturb the loop.
		 */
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
		 * Expands macro text: /AVn, /AVt, /AVb, /AVf, /AVr give newline, tab, backspace, form
		 * feed, carriage return; /AVd sleeps 500 ms and emits nothing; /AV0 reads a four-character
		 * code such as 0x41 for 'A'; a NUL char gives ','; <Break> gives chars 255 and 243; <CLI>
		 * gives the control character of m_szCliAccessCharacter. A bad hex code returns null.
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
			// A '/' or '<' that does not start a complete sequence is dropped together with the
			// characters already examined, so "/X" yields nothing.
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
							// nIndex points at the '0', so the four characters read start there:
							// "/AV0x1B" reads "0x1B" and yields 27.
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
										// 255 followed by 243 are the telnet IAC and BRK command
										// bytes.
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
								// Only the first character of the static m_szCliAccessCharacter
								// counts: "C" becomes control code 3, and no character configured
								// gives 0.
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
			nIndex++;
		}
		return sbResultBuffer.toString();
	}

    
    /** === METHODS   ============================================================================== */
    char convertCCharToUnicode( String szControlCharacter )
    {
        // Maps the first character, 'A' through '_' (codes 65 to 95), to the code 64 lower, 1 to
        // 31: 'A' gives 1, 'C' gives 3, '[' gives 27. Lower-case letters and any other character
        // give 0, as do null and empty strings.
        char cReturnValue = (char)0x0;
        
        
        if( ( szControlCharacter == null ) || ( szControlCharacter.length() == 0x0 ) )
        {
            return cReturnValue;
        }
        
        else
        {
            char cControlCharacter = szControlCharacter.charAt( 0x0 );
            
            switch( cControlCharacter )
            {
                case 'A':
                    cReturnValue = (char)0x0001;
                    break;
                case 'B':
                    cReturnValue = (char)0x0002;
                    break;
                case 'C':
                    cReturnValue = (char)0x0003;
                    break;
                case 'D':
                    cReturnValue = (char)0x0004;
                    break;
                case 'E':
                    cReturnValue = (char)0x0005;
                    break;
                case 'F':
                    cReturnValue = (char)0x0006;
                    break;
                case 'G':
                    cReturnValue = (char)0x0007;
                    break;
                case 'H':
                    cReturnValue = (char)0x0008;
                    break;
                case 'I':
                    cReturnValue = (char)0x0009;
                    break;
                case 'J':
                    cReturnValue = (char)0x000a;
                    break;
                case 'K':
                    cReturnValue = (char)0x000b;
                    break;
                case 'L':
                    cReturnValue = (char)0x000c;
                    break;
                case 'M':
                    cReturnValue = (char)0x000d;
                    break;
                case 'N':
                    cReturnValue = (char)0x000e;
                    break;
                case 'O':
                    cReturnValue = (char)0x000f;
                    break;
                case 'P':
                    cReturnValue = (char)0x0010;
                    break;
                case 'Q':
                    cReturnValue = (char)0x0011;
                    break;
                case 'R':
                    cReturnValue = (char)0x0012;
                    break;
                case 'S':
                    cReturnValue = (char)0x0013;
                    break;
                case 'T':
                    cReturnValue = (char)0x0014;
                    break;
                case 'U':
                    cReturnValue = (char)0x0015;
                    break;
                case 'V':
                    cReturnValue = (char)0x0016;
                    break;
                case 'W':
                    cReturnValue = (char)0x0017;
                    break;
                case 'X':
                    cReturnValue = (char)0x0018;
                    break;
                case 'Y':
                    cReturnValue = (char)0x0019;
                    break;
                case 'Z':
                    cReturnValue = (char)0x001a;
                    break;
                case '[':
                    cReturnValue = (char)0x001b;
                    break;
                case '\\':
                    cReturnValue = (char)0x001c;
                    break;
                case ']':
                    cReturnValue = (char)0x001d;
                    break;
                case '^':
                    cReturnValue = (char)0x001e;
                    break;
                case '_':
                    cReturnValue = (char)0x001f;
                    break;
            }
            
            return cReturnValue;
        }
    }
    
    /*================================================================================================
     * Name: convertHexCode
     * Description: Converts the four hex characters at the given index into a unicode character.
     * Arguments: StringBuffer - hex data to evaluate, int - starting point of the hex data.
     * Returns: char - a unicode character, or 0xffff if the code is invalid.
     *================================================================================================
     */
    char convertHexCode(StringBuffer sbBuffer, int nIndex)
    {
        // Integer.decode reads the four characters, so "0x41" is hex 65 and "0101" is octal 65
        // because of its leading zero. Too few characters or an invalid code shows a message and
        // returns 0xffff, which parseKeystrokes tests as 65535.
        int nCode = 0x0;
        
        
        try
        {
            char[] caCode = new char[4];
            
            
            sbBuffer.getChars(nIndex, ( nIndex + 4), caCode, 0x0);
            String szCode = new String(caCode);
            nCode = Integer.decode(szCode).intValue();
        }
        
        
        catch(Exception e)
        {
            String szMessage = res.getString ( "JFrameTelnet_Error_You_entered" );

            Message.show( this, szMessage);            
            return (char)0xffff;
        }
        
        
        return (char) nCode;
    }


    /*================================================================================================
     * Name: getDateString
     * Description: Builds a zero-padded timestamp from the short date and the time, for use in file names.
     * Returns: String - the timestamp.
     *================================================================================================
     */
    public String getDateString()
    {

        // Builds a file-name stamp from the locale's short date and a 24-hour H:mm:ss time.
        // Separators become spaces, then tokens are joined without them: the first two date fields
        // are zero-padded (7 becomes 07), the third is followed by '_', the hour is padded (9
        // becomes 09), then minutes and seconds. Field order follows the locale's short date
        // format.
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        SimpleDateFormat timeFormatter = new SimpleDateFormat("H:mm:ss", Locale.getDefault());
        String szDate = dateFormatter.format(new Date());
        String szTime = timeFormatter.format(new Date());


        szDate = szDate.replace(' ', ' ');
        szDate = szDate.replace('/', ' ');
        szDate = szDate.replace(':', ' ');
        szTime = szTime.replace(':', ' ');

        StringTokenizer stToken = new StringTokenizer(szDate + " " + szTime);
        int nCount = 0x0;
        String szFinalDate = "";
        
        while(stToken.hasMoreTokens())
        {            
            switch( nCount )
            {
                case 0x0:
                    String szMonth = stToken.nextToken();
                    if(szMonth.length() == 0x1)
                    {
                        szFinalDate += "0" + szMonth;
                    }                    
                    else
                    {
                        szFinalDate += szMonth;
                    }
                    break;
                case 0x1:
                    String szDay = stToken.nextToken();
                    if(szDay.length() == 0x1)
                    {
                        szFinalDate += "0" + szDay;
                    }                    
                    else
                    {
                        szFinalDate += szDay;
                    }
                    break;
                case 0x2:
                    szFinalDate += stToken.nextToken() + "_";
                    break;
                case 0x3:
                    String szHour = stToken.nextToken();
                    if(szHour.length() == 0x1)
                    {
                        szFinalDate += "0" + szHour;
                    }                    
                    else
                    {
                        szFinalDate += szHour;
                    }
                    break;
                case 0x4:
                    szFinalDate += stToken.nextToken();
                    break;
                case 0x5:
                    szFinalDate += stToken.nextToken();
                    break;
                case 0x6:
                    // skip an extra token
                    stToken.nextToken();
                    // A seventh token is consumed and left out of the result.
                    break;
            }
            
            nCount++;
        }
        
        return szFinalDate;  
    }


    /** === PUBLIC METHODS ======================================================================== */
    /**=============================================================================================
     * Returns the size the given screen bounds size should be grown to in order to accomodate
     * any menuBar, scrollbars, or borders, if any.
     * @param dNewSize the screen size needed by the new size.
     * @return the new size.
     * ==============================================================================================
     */
    public Dimension inquireNewSize( Dimension dNewSize )
    {
        // Subtracting and re-adding the same frame insets and menu bar height leaves the returned
        // size equal to the requested one, truncated to int: 800.0 x 600.0 returns 800 x 600. The
        // frame is packed before returning.
        Rectangle rMenubar = JMenuBar.getBounds();

        Insets insets = this.getInsets();
        Insets insetsScrollPane = this.getInsets();
        
        int nX = ( int ) dNewSize.getWidth() - insets.left - insets. right
                - insetsScrollPane.left - insetsScrollPane.right;
        int nY = ( int ) dNewSize.getHeight() - insets.top - insets. bottom
                - insetsScrollPane.top - insetsScrollPane.bottom - rMenubar.height;
                
        Trace.logInfo( "JFrameTelnet", "inquireNewSize(): nX:" + nX + " nY:" + nY );
        
        Dimension dm = new Dimension( 
            nX + insets.left + insets. right + insetsScrollPane.left + insetsScrollPane.right,
            nY + insets.top + insets. bottom + insetsScrollPane.top 
                + insetsScrollPane.bottom + rMenubar.height
        );
        
        Trace.logInfo( "JFrameTelnet", "inquireNewSize() returning X: " + dm.getWidth() + " Y:" + dm.getHeight() );

        this.pack();
        return dm;
    }
    
    /**=============================================================================================
     * Sets the size of the window to the given size and location.
     * @param rNewBounds a Rectangle describing the new size of the window.
     * ==============================================================================================
     */
    public void setNewSize( Rectangle rNewBounds )
    {        
        Trace.logInfo( "JFrameTelnet", "setNewSize(): rNewBounds:" + rNewBounds.getLocation().getX()
                       + " " + rNewBounds.getLocation().getY() + " " + rNewBounds.getWidth()
                       + " " + rNewBounds.getHeight() );        
        
        // The frame is hidden while its bounds change, de-iconified if needed, then shown and
        // raised. nX and nY are computed only for the trace.
        this.setVisible( false );

        Rectangle rMenubar = JMenuBar.getBounds();
        Insets insets = this.getInsets();
        Insets insetsScrollPane = this.getInsets();
        
        int nX = ( int ) rNewBounds.getWidth() - insets.left - insets. right   
                          - insetsScrollPane.left - insetsScrollPane. right;
        int nY = ( int ) rNewBounds.getHeight() - insets.top - insets. bottom  
                          - insetsScrollPane.top - insetsScrollPane. bottom - rMenubar.height;
        Trace.logInfo( "JFrameTelnet", "setNewSize(): nX:" + nX + " nY:" + nY );
        this.setBounds( rNewBounds );
        Trace.logInfo( "JFrameTelnet", "After setBounds X = " + getX() + " and Y = " + getY() );
        
        
        if ( this.getState() == JFrame.ICONIFIED )
        {
            this.setState( JFrame.NORMAL );
        }
        
        this.setVisible( true );
        this.toFront();
    }
    
    
    public boolean closeWindow()
    {
        // With prompt-on-exit on an enabled frame, the asynchronous exit dialog is started and
        // false returned unless closing has already begun; otherwise the session is stopped and
        // true returned.
        if ( ( videoTerminal1.getTelnetOptions() != null ) && videoTerminal1.getTelnetOptions().getPromptOnExit() && isEnabled() )
        {
            promptUserToExit( res.getString( "JFrameTelnet_Are_you_sure_you_want_to_exit" ), false );
            if ( !m_bCloseWindow )
                return false;
        }
        

        stopSerialConsoleViewer();
        

        return true;
    }
    
    /*================================================================================================
     * Name: setGlassControl
     * Description: Installs a glass pane whose mouse and keyboard listeners bring the given dialog to the front.
     * Arguments: dialog - the dialog to keep in front.
     *================================================================================================
     */
    public void setGlassControl( final JDialog dialog )
    {
        // Puts a transparent glass pane over the frame whose mouse and key listeners bring the
        // dialog to the front. Swing sends mouse events to the deepest component with matching
        // listeners, so these listeners, the empty motion adapter included, also keep clicks and
        // moves from reaching the widgets underneath.
        final JDialog fdialog = dialog;
                
        
        m_jpGlass.setOpaque( false );

        m_jpGlass.addMouseListener
        (
            new MouseAdapter()
            {
                public void mouseClicked( MouseEvent me )
                {
                    fdialog.toFront();
                }
            }
        );

        m_jpGlass.addMouseMotionListener
        (
            new MouseMotionAdapter()
            {
            }
        );

        m_jpGlass.addKeyListener
        (
            new KeyAdapter()
            {
                public void keyPressed( KeyEvent ke )
                {
                    fdialog.toFront();
                }
            }
        );

        this.setGlassPane( m_jpGlass );
        m_jpGlass.setVisible( true );
    }        
    
    /*================================================================================================
     * Name: getProductNameDirectory
     * Description: gets the branded product directory name; spaces become underscores outside Windows.
     * Arguments: none.
     * Returns: String - the directory name.
     *================================================================================================
     */
    String getProductNameDirectory()
    {
        // Asks the branding class, loaded by name, for DBaseDirectoryName with a built-in default.
        // Outside Windows, judged by os.name lacking "Win", spaces become underscores, so "Some
        // Name" gives "Some_Name". The value is stored in the static m_szProductName, so after a
        // failure the previous value is returned.
        try
        {
            Class classBranding = Class.forName( "com.valtarex.avworks.services.AVWorksBranding" );
            Class aclassGetString[] =
            {
                String.class, String.class
            };
            Method methodGetString = classBranding.getMethod("getString", aclassGetString);
            Object[] aoGetStringArguments = null;

            aoGetStringArguments = new Object[]
            {
                new String( "DBaseDirectoryName" ), new String( "Valtarex AVWorks" )
            };
            
            m_szProductName = ( String ) methodGetString.invoke( null, aoGetStringArguments );
            
            String szOsName = System.getProperty( "os.name" );

            if ( szOsName.indexOf( "Win" ) == -1 )
            {
                m_szProductName = m_szProductName.replaceAll( " ", "_" );
            }
        }
        
        catch ( Exception ex )
        {
            Trace.logInfo( "JFrameTelnet", "Could not find Branding class. Using default product name." );
        }
        
        return m_szProductName;
    }

    /** === INNER CLASSES ============================================================================ */
    class SymMenu implements MenuListener
    {
        public void menuDeselected( MenuEvent event )
        {
        }

        public void menuSelected( MenuEvent event )
        {
            // Only the Macros menu is listened to; opening it rebuilds the macro entries.
            Object object = event.getSource();
            
            if ( object == JMenuMacros )
            {
                JMenuMacros_menuSelected( event );
            }
        }

        public void menuCanceled( MenuEvent event )
        {
        }
    }    
    
    
    class SymAction implements ActionListener
    {
        /**
         * Dispatches by identity of the event source; each toolbar button and its menu item share
         * one handler, and an unlisted source is ignored.
         */
        public void actionPerformed( ActionEvent event )
        {
            Object object = event.getSource();
            
            if ( object == JButtonCopy )
            {
                JButtonCopy_actionPerformed();
            }
            
            else if ( object == JMenuItemCopy )
            {
                JButtonCopy_actionPerformed();
            }
            
            else if ( object == JButtonCopyScreen )
            {
                JButtonCopyScreen_actionPerformed( event );
            }
            
            else if ( object == JMenuItemCopyScreen )
            {
                JButtonCopyScreen_actionPerformed( event );
            }
            
            else if ( object == JButtonCopyBuffer )
            {
                JButtonCopyBuffer_actionPerformed();
            }
            
            else if ( object == JMenuItemCopyBuffer )
            {
                JButtonCopyBuffer_actionPerformed();
            }
            
            else if ( object == JButtonPrintScreen )
            {
                JButtonPrintScreen_actionPerformed( event );
            }
            
            else if ( object == JMenuItemPrintScreen )
            {
                JButtonPrintScreen_actionPerformed( event );
            }
            
            else if ( object == JButtonPasteScreen )
            {
                JButtonPasteScreen_actionPerformed( event );
            }
            
            else if ( object == JMenuItemPaste )
            {
                JButtonPasteScreen_actionPerformed( event );
            }
            
            else if ( object == JMenuItemPreferences )
            {
                JMenuItemPreferences_actionPerformed( event );
            }
            
            else if ( object == JMenuItemStartStopLogging )
            {
                JMenuItemStartStopLogging_actionPerformed( event );
            }
            
            else if ( object == JMenuItemPauseResumeLogging )
            {
                JMenuItemPauseResumeLogging_actionPerformed( event );
            }
            
            else if ( object == JMenuItemSessionProperties )
            {
                JMenuItemSessionProperties_actionPerformed( event );
            }
            
            else if ( object == JMenuItemExit )
            {
                JMenuItemExit_actionPerformed( event );
            }
            
            else if ( object == JButtonSessionProperties )
            {
                JButtonSessionProperties_actionPerformed( event );
            }
            
            else if ( object == JMenuItemHelpTopics )
            {
                JMenuItemHelpTopics_actionPerformed( event );
            }
            
            else if ( object == JButtonHelp )
            {
                JButtonHelp_actionPerformed( event );
            }
            
            else if ( object == JMenuItemHelpAbout )
            {
                JMenuItemHelpAbout_actionPerformed( event );
            }
            
            else if ( object == JMenuItemMacros )
            {
                JMenuItemMacros_actionPerformed( event );
            }
            
            else if ( object == JMenuItemGroups )
            {
                JMenuItemGroups_actionPerformed( event );
            }
            
            else if ( object == JMenuItemPower )
            {
                JMenuItemPower_actionPerformed( event );
            }
            else if ( object == JButtonPower)
            {
                JMenuItemPower_actionPerformed( event );
            }
                else if ( object == JButtonRestore )
            {
                JButtonRestore_actionPerformed();
            }
        }
    }
    
    class SymWindow extends WindowAdapter
    {
        /**
         * Routes close requests, from the user and from fireWindowClosingEvent alike, to
         * JFrameTelnet_windowClosing.
         */
        public void windowClosing( WindowEvent event )
        {
            Object object = event.getSource();
            
            if ( object == JFrameTelnet.this )
            {
                JFrameTelnet_windowClosing( event );
            }
        }

        public void windowOpened( WindowEvent event )
        {
            Object object = event.getSource();
            
            if ( object == JFrameTelnet.this )
            {
                JFrameTelnet_windowOpened( event );
            }
        }

        /**
         * Activation reuses the windowOpened handler, so the resize baseline is re-taken and the
         * terminal regains focus each time the window is activated.
         */
        public void windowActivated( WindowEvent event )
        {
            Object object = event.getSource();

            if ( object == JFrameTelnet.this )
            {
                JFrameTelnet_windowOpened( event );
            }        
        }
    }
    
    /**
     * Connection watchdog: the constructor hands 1000L to ThreadContinuous, and performTask checks
     * the reader. On a lost connection it sets m_bConnectionLost, updates the status label, offers
     * the exit dialog unless closing began, and stops itself, after which
     * startSerialConsoleViewer's join can return.
     */
    private class ThreadConnectionMonitor extends ThreadContinuous
    {
        public ThreadConnectionMonitor()
        {
            super( 1000L );
        }

        protected void performTask()
        {
            // Holding LOCK keeps m_threadTelnet from being replaced or cleared by connection setup
            // or the closing thread during the check.
            synchronized ( LOCK )
            {
                if ( ( m_threadTelnet != null ) && m_threadTelnet.wasConnectionLost() )
                {
                    m_bConnectionLost = true;
                    Trace.logInfo( "JFrameTelnet.ThreadConnectionMonitor.performTask()", "the connection to the device was lost" );
                    
                    // The status label is changed on the event thread.
                    SwingUtilities.invokeLater
                    (
                        new Runnable()
                        {
                            public void run()
                            {
                                JLabelStatus.setText( res.getString( "JFrameTelnet_Connection_dropped" ) );
                            }
                        }
                    );
                    if ( !m_bFrameClosed )
                    {
                        showStatusDialog( false );
                        Object[] oaArgs = { getProductName() };
                        // This connection-lost message is shown with bOk true, and auto login is
                        // halted.
                        promptUserToExit( MessageFormat.format( res.getString( "JFrameTelnet_The_connection" ), oaArgs ), true );
                        videoTerminal1.setDefaultLoginTimer( false );
                    }    
                    // Stops this monitor after its first detection, so the lost connection is
                    // handled once.
                    stopThread();
                }  
            }  
        }  
    }
}
