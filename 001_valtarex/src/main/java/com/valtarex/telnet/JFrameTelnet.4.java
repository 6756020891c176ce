package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.util.ResourceManager;
import java.awt.Dimension;
import java.awt.event.ComponentListener;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class JFrameTelnet
    extends JFrame
    implements InterfaceWindowManager, ComponentListener {
    static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");
    public VideoTerminal videoTerminal1 = null;

    protected static boolean m_bStartedFromCommandLine = false;

    String m_szNodeID = "";
    static String m_szAddress = "";
    String m_szUnitType = ""; //unit type, 'appliance' when started from the command line
    private String
        m_szDSSSLModeUsername =
            ""; //user name of node to access if operating in DS SSL mode
    private int
        m_nDSSSLModeNodePhysicalPort =
            -1; //Physical port of node to access if operating in DS SSL mode
    InterfaceTelnetOptions
        m_ito =
            null; //Telnet options interface, used to get telnet/TC options
    public InterfaceViewer3
        m_iv =
            null; //InterfaceViewer generic interface, used to render graphics
    static int m_nOperatingMode = -1; //determine how we have started Telnet/TC

    public static String m_szIntfViewer; //Class name of InterfaceViewer
    //window title
    public static String m_szTitle;
    public static String m_szUser; //user name
    public static String m_szPassword; //password
    public static String m_szServerName; //server name
    public static String m_szDeviceId; //device ID
    public boolean m_bTelnet = false; //was Telnet started from the command line

    static String m_szClientRandomNumber;
    static String m_szDeviceRandomNumber;
    static String
        m_szDevicePhysicalPort; //physical port of node to access if operating in SSL mode (mode 2 or 3)
    boolean
        m_bDSView2xMode =
            false; //DSView 2.x mode
    //saved frame and video dimensions
    int m_nFrameWidth = 0;
    int m_nFrameHeight = 0;
    int m_nVideoWidth = 0;
    int m_nVideoHeight = 0;
    int
        m_nInitialVTWHeight =
            0; //VideoTerminal initial height
    int
        m_nInitialVTWWidth =
            0; //VideoTerminal initial width
    public JButton JButtonHelp = new JButton();
    public JLabel JLabelConsoleIcon = new JLabel();
    public JMenu JMenuHelp = new JMenu();
    public JMenuItem JMenuItemHelpAbout = new JMenuItem();
    
    /*
     * Constructor
     * automatic constructor, operating mode 0
     *
     * @throws ExceptionConstructorFailed
     */
    public JFrameTelnet(String szAddress, int nPort)
        throws ExceptionConstructorFailed {
        this(false);
        // m_nOperatingMode is static, so every frame shares it and the value set by the most
        // recently built frame wins. It is set to 0 just before the mode 1, 2 and 3 checks below
        // run.
        m_nOperatingMode = 0;
        m_bTelnet = m_bStartedFromCommandLine; //remember if we were started from the command line
        if (m_bStartedFromCommandLine) {
            m_szUnitType = "appliance"; //assume we are being started from Appliance
        }
        // A null or empty address aborts before any state is stored. The error dialog is shown
        // first, then the exception is thrown.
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
        // m_szAddress is static, so building another frame replaces the address every existing
        // frame sees.
        m_szAddress = szAddress;

        //verify command line parameters
        if ((m_nOperatingMode == 1)
            || (m_nOperatingMode == 2)
            || (m_nOperatingMode == 3)) {
            // Missing Device ID and server name are not fatal: both fall back to the address.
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
        // This may copy a null Device ID when none was supplied and no fallback to the address was
        // applied.
        m_szNodeID = m_szDeviceId;
        //SSL mode has addtional parameters
        if ((m_nOperatingMode == 2)
            || (m_nOperatingMode == 3)) {
            // Only null is rejected; an empty user name passes.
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
            // Mode 3 requires both random numbers, and mode 2 requires a password instead.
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
                // Integer.parseInt throws an unchecked NumberFormatException on a non-numeric
                // port. The constructor does not catch it, so it escapes instead of
                // ExceptionConstructorFailed.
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
            // Any failure here falls back to the standalone viewer: a null or unknown class name,
            // a failed instantiation, or a class that is not an InterfaceViewer3. Only a failure
            // of the standalone viewer as well ends construction.
            Class cl = Class.forName(m_szIntfViewer);
            //the standalone viewer is created below instead
            if( cl.getName().compareTo("com.valtarex.telnet.TelnetOptionsSA")
                    == 0 ) {
                // Throwing here jumps to the catch block on purpose. That way TelnetOptionsSA is
                // always built through its (address, port) constructor, never by the no-argument
                // newInstance call below.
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
        // Title precedence: an explicit non-empty title first, then the server name, then the
        // address. The last two are followed by the product name, for example "host - Product".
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
        // Mode 0 names the video terminal by address. The other modes name it by Device ID.
        if (m_nOperatingMode == 0) {
            try {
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

        // pack() runs after setVisible(true). The sizes saved below are read only after pack, so
        // they reflect the laid-out window rather than the unsized frame.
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
        // Modes 2 and 3 connect through SecureCpsConnection, while modes 0 and 1 use a plain
        // telnet thread.
        if ((m_nOperatingMode != 0)
            && (m_nOperatingMode != 1)) {
            SecureCpsConnection scc;
            // Mode 2 authenticates with user name and password. Mode 3 authenticates with the
            // client and device random numbers, each parsed as an int. Any non-numeric value
            // throws NumberFormatException out of the constructor.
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
        // The DSView flag is stored, but this constructor still starts a plain telnet thread
        // rather than a secure connection.
        m_bDSView2xMode = bDSViewMode;
        // The mode is set before the checks below, so the mode 3 branch that hides the help
        // controls always runs in this constructor.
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
        // This uses the same viewer selection and fallback as the automatic constructor: a class
        // named TelnetOptionsSA is always rebuilt with address and port.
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

        // Unlike the automatic constructor, this one always names the video terminal by address
        // and saves no initial sizes.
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
        // In mode 1 the viewer is always the standalone TelnetOptionsSA; no class name is
        // consulted.
        m_nOperatingMode = 1;
        if (m_bStartedFromCommandLine) {
            m_szUnitType = "appliance"; //assume we are being started from Appliance
        }
        // Empty and null node IDs are both rejected before the address is checked, so a call with
        // both missing reports only the node ID.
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
            // This message is shown as read from the resources, without the task-name argument the
            // other messages receive.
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
            // The video terminal is named by node ID, not by address.
            initializeVideoTerminal(szNodeID);
        }
        catch (ExceptionRequestFailed ex) {
            throw new ExceptionConstructorFailed(ex.getMessage());
        }
        // The frame is shown and registered before the telnet thread starts, so the connection
        // begins with a window already in place.
        setVisible(true);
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
        // Mode 2 validates every credential up front. A null user name or password aborts, but an
        // empty string is accepted.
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
            // The options class is loaded by name. Any failure, whether a missing class, a missing
            // public no-argument constructor, a throwing constructor or a failed cast, becomes
            // ExceptionConstructorFailed.
            Class classTelnetOptions =
                Class.forName("com.valtarex.telnet.TelnetOptionsVC");
            Constructor constructor = classTelnetOptions.getConstructor();
            // In this mode m_ito receives the options object, and m_iv keeps whatever value it
            // already had.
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
        // The title rule is the same as for serial plain text: node name if present, otherwise the
        // address, followed by the product name and the telnet label.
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
        // The window is shown and registered before the secure connection is started.
        setVisible(true);
        registerWithWindowManager();
        // The node physical port arrives as an int here, so no parsing step can fail, unlike the
        // command-line path.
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
}
