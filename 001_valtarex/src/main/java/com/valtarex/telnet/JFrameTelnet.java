package com.valtarex.telnet;

import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.UsernamePassword;
import com.valtarex.ssh2.SerialConsoleViewer;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileWriter;
import java.util.Observable;
import java.util.Properties;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * Main window of the telnet session. It holds its own session state in instance fields, but
 * several connection values are static and shared by every instance in the JVM: the address,
 * operating mode, credentials, port string, title and random numbers. A second window opened in
 * the same JVM overwrites what the first one reads.
 */
public class JFrameTelnet extends JFrame implements InterfaceWindowManager, ComponentListener{
	// Makes setChanged callable from outside the Observable
	private class ObservableTelnet extends Observable {
		/**
		 * Observable.setChanged is protected. Widening it to public lets code holding m_Observable
		 * mark a change before notifyObservers, which does nothing unless the changed flag is set.
		 */
		public void setChanged() {
			super.setChanged();
		}
	}
	public static final String CNAME = "JFrameTelnet";
	static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

	JFrame m_jfParent = null;
	/**
	 * Observers registered here are notified through ObservableTelnet. Callers must call
	 * setChanged first or the notification is dropped.
	 */
	private ObservableTelnet m_Observable = new ObservableTelnet();
	public static final int HINT_AUTOLOGIN_COMPLETED = 1;
	public static final int HINT_NO_AUTOLOGIN = 2;

	public final static int SESSION_STARTED = 0;
	public final static int SESSION_FAILED = 4;

	private ThreadTelnet m_threadTelnet = null;
	public VideoTerminal videoTerminal1 = null;
	private ThreadConnectionMonitor m_threadConnectionMonitor = null;
	private static final String TRACE_CONTEXT = "JFrameTelnet";

	static String m_szProductName = "";

	boolean m_bFrameSizeAdjusted = false;
	/**
	 * Static, so code synchronizing on it is serialized across every window in the JVM, not just
	 * within one.
	 */
	static final Object LOCK = new Object();

	/**
	 * Static monitor object, so it is shared by all instances just like LOCK.
	 */
	static final Object CONNECTION_MONITOR = new Object();
	public JPanel m_jpGlass = new JPanel();

	protected static boolean m_bStartedFromCommandLine = false;
	static boolean m_bScvStatus = false;

	/**
	 * Shutdown wait limit. Taken as milliseconds this is 8 seconds.
	 */
	private static final int SHUTDOWN_WAIT_TIMEOUT = 8000; 
	private static final int AMOUNT_OF_LOGIN_PROPERTIES = 14;
	public boolean m_bFrameClosed = false;
	private boolean m_bConnectionFailure = false;
	private boolean m_bConnectedSuccessfully = false;
	

	protected boolean m_bUserCancel = false;
	boolean m_bPower = false;
	/**
	 * Permission codes. SYSADMIN_POWER (3) equals SYSTEM_ADMINISTRATOR | POWER_ON_OFF (1 | 2), so
	 * these can be combined and tested as bit flags.
	 */
	final static byte SYSTEM_ADMINISTRATOR = 1;
	final static byte POWER_ON_OFF = 2;
	final static byte SYSADMIN_POWER = 3;

	/**
	 * Although named like a constant, this is a mutable instance field starting at 0, not a final
	 * value.
	 */
	protected int USER_CANCELLED_OR_INFORMED = 0;
	private boolean m_bConnectionLost = false;

	String m_szNodeID = "";
	static String m_szAddress = "";

	boolean m_bRegisteredWindow = false;
	/**
	 * Starts at 23, the standard telnet port. m_szTelnetPort is a separate static string that
	 * begins empty.
	 */
	int m_nTcpPort = 23;
	String m_szUnitType = "";
	public String m_szDefaultLoginScriptKey = "";
	private JDialogElapsedTime m_jdetStatus;
	private String m_szDSSSLModeUsername = "";
	/**
	 * -1 marks that no physical port has been set yet.
	 */
	private int m_nDSSSLModeNodePhysicalPort = -1;
	InterfaceTelnetOptions m_ito = null;
	public InterfaceViewer3 m_iv = null;


	/**
	 * Operating mode codes stored in m_nOperatingMode. The values 0 to 4 must stay distinct.
	 * Changing a value changes how a stored mode is read.
	 */
	final static int MODE_SA_PLAIN_TEXT = 0;
	final static int MODE_VC_PLAIN_TEXT = 1;
	final static int MODE_VC_SSL = 2;
	final static int MODE_DS_SSL = 3;
	private final static int MODE_AVWORKS = 4;

	/**
	 * Holds one of the MODE_* values. The initial -1 matches none of them, so it means no mode has
	 * been chosen yet. It is static and shared across instances.
	 */
	static int m_nOperatingMode = -1;
	public static String LOG_FILENAME_PREFIX = "scvTelnet";

	public AbstractTableModelMacroGroups m_atmmMacroGroupDataStore = null;
	boolean m_bMacroGroupRenamed = false;
	AbstractTableModelMacroDatastore m_atmmd = null;
	Macro m_mMacro;
	/**
	 * Resolved from the resource bundle when the instance is created, so the default group name
	 * follows the bundle's locale.
	 */
	public String m_szMacroGroup = res.getString("JFrameTelnet_All"); 
	public JPropertySheetPageSessionPropertiesTerminal m_PageSessionPropertiesTerminal;
	public TelnetSessionPropertiesTerminal m_tspTerminal = null;
	public TelnetSessionPropertiesLogging m_tspLogging = null;
	public TelnetSessionPropertiesLogin m_tspLogin = null;
	public boolean m_bLogging = false;
	public boolean m_bDLogging = false;
	public String m_szLogDirectory = "";
	public boolean m_bPauseLogging = false;
	/**
	 * Relative path, so it resolves against the JVM's working directory until it is replaced.
	 */
	public File m_fLog = new File("default.log");
	public FileWriter m_fw;
	public static String m_szIntfViewer;
	public static String m_szTitle;
	public static String m_szUser;
	public static String m_szPassword;
	public static String m_szServerName;
	public static String m_szTelnetPort = "";
	public static String m_szDeviceId;
	public static String m_szCliAccessCharacter;
	public boolean m_bViewWindow = false;
	public boolean m_bTelnet = false;
	public String m_szFont = "Monospaced";
	public String m_szFontSize = "12";
	public static String m_szMode;
	static String m_szClientRandomNumber, m_szDeviceRandomNumber, m_szDevicePhysicalPort;
	public UsernamePassword m_userCredentials = new UsernamePassword();
	public boolean m_bSubstituteStringsExist = false;
	DefaultLoginScript m_dlsScript;
	int m_nReturnValue = 0;
	boolean m_bDSView2xMode = false;
	public boolean m_bUseCacheCred = true;
	public boolean m_bCloseWindow = false;
	boolean m_bCanResize = false;
	int m_nFrameWidth = 0;
	int m_nFrameHeight = 0;
	int m_nVideoWidth = 0;
	int m_nVideoHeight = 0;
	/**
	 * Scale factors start at 1, meaning no scaling. With m_nVideoWidth 640 and a frame 960 wide,
	 * the X factor would be 1.5.
	 */
	double m_dScaleX = 1d;
	double m_dScaleY = 1d;
	boolean m_bAdministrator = true;

	// ______________________GLOBAL VARIABLES FOR LOAD/SAVE MACRO

	public static final String GLOBAL_MACRO_ = "AV_GLOBALMACRO_";
	public static final String USER_MACROGROUPS = "AV_USER MACRO GROUPS";
	
	public static final String USER_MACRO_ = "AV_USERMACRO_";
	/**
	 * Instance field used as a properties key name. It is neither final nor static.
	 */
	String ACTIVE_MACRO_GROUP = "ACTIVE_MACRO_GROUP";

	public boolean m_bHelp = true;
	public Properties m_propertiesGlobal;
	Properties m_propertiesUser;
	public Properties m_propertiesUserDevice;
	boolean m_bFontOrPointSizeChange = false;
	String m_szCloseMessage = "";
	public static final String GLOBAL_MACROGROUPS = "AV_GLOBAL MACRO GROUPs";
	JDialogMacros m_jdMacros;
	JDialogMacroGroups m_jdMacroGroups;

	int m_nInitialVTWHeight = 0;
	int m_nInitialVTWWidth = 0;
	boolean m_bAutoScale = false;
	private boolean m_bFirstResize = true;
	boolean m_bDisplayResized = false;
	boolean m_bDsview3_x = false;
	/**
	 * Caret style codes. The value 0 is not assigned to either style.
	 */
	public static final int UNDERLINE_CARET = 1;
	public static final int BLOCK_CARET = 2; 
	/**
	 * Default text that remains until certificate processing replaces it. Any reader that sees
	 * this string knows processing never ran.
	 */
	String m_szEncodedMACert = "An error occurred prior to processing ADSAP Certificate.";
	SerialConsoleViewer m_scv = null;

	public boolean m_bVideoIsReady = false;

	/**
	 * Each field reuses its Swing class name, as JToolBar and JMenuBar do. Inside this class those
	 * names refer to the fields unless the type is fully qualified.
	 */
	public JToolBar JToolBar = new JToolBar();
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
	/**
	 * The fields use raw JComboBox types while the initializers use diamonds. Item types are
	 * therefore not checked at compile time.
	 */
	public JComboBox jComboBoxFonts = new JComboBox<>();
	public JComboBox jComboBoxSize = new JComboBox<>();
	public ImageIcon imageIconPower16 = new ImageIcon();
	public ImageIcon imageIconPower24 = new ImageIcon();

}
