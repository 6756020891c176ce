/*
 * Sets up an SSH2 connection to a remote address and either forwards local TCP ports to a remote
 * port over it or opens an interactive shell channel. The constructor stores the target and shows
 * a cancellable status dialog. startSSH2Client then picks a free local port, gathers credentials,
 * builds a StartSSH2 on a worker thread, and blocks on this object's monitor until a notifyAll
 * arrives. That call comes from the worker's failure paths, the cancel button, a cancelled login
 * or stopSSH2Client. openTunnel and closeTunnel add or remove forwards on the built StartSSH2 and
 * keep a count. Most settings are static, so every instance reads and writes the same address,
 * ports and credentials.
 */
package com.valtarex.ssh2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.Credentials;
import com.valtarex.lib.util.ResourceManager;
import com.mindbright.ssh2.SSH2SessionChannel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 * This class is used to tunnel telnet connection traffic over an SSH2 protocol.
 *
 */
public class SSH2Client
{
    /**
     * Tag passed to the Trace calls in this class.
     */
    public static final String CNAME = "SSH2Client";
    
    /**
     * Owner frame for message boxes and the login dialog.
     */
    public Frame m_fParent;

    /**
     * Default TCP ports
     */
    protected static final int DEFAULT_TCP_PORT = 0xC000;
    /**
     * Upper bound of the default local port search: 0xC000 is 49152, so the default range is 49152
     * to 49252 inclusive.
     */
    protected static final int DEFAULT_END_RANGE = DEFAULT_TCP_PORT + 100;

    /**
     * True when invoked from the command line.
     */
    protected static boolean m_bCommandLine = false;

    /**
     * Property file name
     */
    protected static final String PROPERTIES_FILE = "properties.ssh";

    /**
     * Connection status and result values
     */
    protected static final int OPERATOR_CANCELLED = 0;
    /**
     * Result codes shared by the start methods; OPERATOR_CANCELLED and NO_TUNNELS are both 0, the
     * same value startSSH2Client returns when no local port is free, so a 0 result covers a cancel
     * as well as no free port.
     */
    protected static final int FAILED = -1;
    protected static final int SUCCESS = 1;
    protected static final int NO_TUNNELS = 0;
    
    /**
     * CPS ip address
     */
    protected static String m_szCpsAddress = "";
    /**
     * Local address read from StartSSH2 once startSSH2Client stops waiting; empty until then,
     * which getLocalHost turns into null.
     */
    protected static String m_szLocalIpAddress = "";

    /**
     * Remote CPS SSH2 port
     */
    protected static int m_nSSH2Port = 22;
    /**
     * Built once at class load from the default values, so later changes to m_nSSH2Port do not
     * alter these strings; DEFAULT_PORT_RANGE reads 49152-49252.
     */
    protected static String SSH2_SERVER_PORT = "" + m_nSSH2Port;
    protected static String DEFAULT_PORT_RANGE = "" + DEFAULT_TCP_PORT + "-" + DEFAULT_END_RANGE;
    /**
     * SSH2 server port
     */
    protected static String m_szSSH2Port = "";

    /**
     * User name
     */
    protected static String m_szUsername = "";

    /**
     * User password
     */
    protected static String m_szPassword = "";

    /**
     * User Key FIle
     */
    protected static String m_szKeyFile = "";
    
    /**
	 * User pass phrase
	 */
	protected static String m_szPassPhrase = "";

    /**
     * port number recognized by the remote ssh 2 daemon
     */
    protected static int m_nRemoteTunnelPort = 0x17; // telnetport
    protected static String m_szRemoteTunnelPort = "";

    /**
     * Local port number over which to exchange telnet data
     */
    protected static int m_nLocalTunnelPort = DEFAULT_TCP_PORT;
    /**
     * Optional range in the form begin-end, such as 50000-50010; when non-empty, getLocalTcpPort
     * uses it instead of the properties file.
     */
    protected static String m_szLocalTunnelPortRange = "";
    /**
     * Inclusive last port getLocalTcpPort will probe; it and m_nLocalTunnelPort are overwritten by
     * every parse and by the fallback to the defaults.
     */
    protected static int m_nEndRange = DEFAULT_END_RANGE;
    /**
     * Number of tunnels requested
     */
    protected static int m_nAmountOfTunnels = 1;

    /*
     * Auth Strings
     */
    protected static String m_szAuthType = "";
    
    /**
     * Set on the worker thread in startSSH2Client or directly in startSSH2ClientShell; the cancel
     * listener, promptOperator and stopSSH2Client check it for null before use.
     */
    public StartSSH2 m_startSSH2;

    /**
     * Credentials passed to StartSSH2: username, password and the Ssh2PrivateKey and
     * Ssh2PassPhrase attributes.
     */
    protected static Credentials m_userCredentials = new Credentials();
    /**
     * Cancellable progress dialog supplied by the caller; the constructor dereferences it at once,
     * so it must not be null.
     */
    protected JDialogElapsedTime m_jdetStatus;

    /**
     * Usage message.
     */
    protected static String m_szUsageMessage = "";

    /**
     * Worker that builds the StartSSH2 and its connection while the calling thread waits on this
     * object.
     */
    Thread m_threadStartSSH2 = null;

    /**
     * Status returned by startSSH2Client when StartSSH2 was never built; set to FAILED by the
     * worker or to OPERATOR_CANCELLED by a cancel.
     */
    protected int m_nConnectionStatus = SUCCESS;

    /**
     * Count of forwards added by openTunnel and removed by closeTunnel; starts at NO_TUNNELS.
     */
    protected int m_nTunnels = NO_TUNNELS;
    /**
     * Set by the cancel button or a cancelled login dialog; both start methods check it and report
     * 0 for a cancel.
     */
    boolean m_bUserCancel = false;

    /**
     * Result of getProductName; stays empty if the branding lookup fails.
     */
    String m_szProductName = "";
    /**
     * Session channel from buildSSH2Shell, returned by getSshChannel; null until
     * startSSH2ClientShell has built it.
     */
    SSH2SessionChannel m_ssh2Session;
    /**
     * When set, both start methods pass it the cache flag.
     */
    JFrameSSH m_jframeSSH;
    /**
     * Copied from the start methods' argument; when false, promptOperator clears m_userCredentials
     * before showing the login dialog.
     */
    boolean m_bUseCacheCred = true;

    /**
     * The resource manager.
     */
    static ResourceManager res = ResourceManager.getManager("com.valtarex.ssh2.Res");

    /**
     * Stores the target in the shared static fields, wires the cancel button and shows the status
     * dialog before validating. An empty address, or a port outside 1 to 65535, then throws
     * ExceptionConstructorFailed.
     */
    public SSH2Client(Frame fParent, JFrameSSH jframeSSH, String szCpsAddress,
            int nRemoteTunnelPort, JDialogElapsedTime jdetStatus)
            throws com.valtarex.lib.exceptions.ExceptionConstructorFailed {
        Trace.logInfo(CNAME, "Unit Address and port to SSH2 are " + szCpsAddress + ":"
                + nRemoteTunnelPort);
        m_fParent = fParent;
        m_jframeSSH = jframeSSH;
        m_szCpsAddress = szCpsAddress;
        m_nRemoteTunnelPort = nRemoteTunnelPort;
        m_jdetStatus = jdetStatus;

        m_jdetStatus.setTitle(res.getString("SSH2Client_Please_Wait"));

        m_jdetStatus.setMessage(res.getString("SSH2Client_Launching_"));
        m_jdetStatus.setEnableCancelButton(true);

        // The cancel button hides the dialog and marks both this object and any StartSSH2 as
        // cancelled. It then wakes a thread blocked in startSSH2Client and closes the connection
        // through stopSSH2Client.
        m_jdetStatus.addListener(new ActionListener() {
            /**
             * This is called when the operator presses the cancel button.
             * 
             * @param ae
             *            / The ActionEvent that caused this method to be called.
             */
            public void actionPerformed(ActionEvent ae) {
                m_jdetStatus.setVisible(false);
                if (m_startSSH2 != null) {
                    m_startSSH2.m_nConnectionStatus = OPERATOR_CANCELLED;
                }
                m_bUserCancel = true;
                m_nConnectionStatus = OPERATOR_CANCELLED;
                // notifyAll needs this object's monitor; it releases the wait in startSSH2Client.
                synchronized (SSH2Client.this) {
                    SSH2Client.this.notifyAll();
                }
                stopSSH2Client();
            }
        });

        showStatusDialog(true);

        //      verify we have everything we need
        if (m_szCpsAddress == null || m_szCpsAddress.length() < 1) {
            throw new ExceptionConstructorFailed("Invalid IP Address");
        }
        if (m_nRemoteTunnelPort <= 0 || m_nRemoteTunnelPort > 0xFFFF) {
            throw new ExceptionConstructorFailed("Invalid Telnet Server destination port number");
        }

    } // constructor

    /**
     * Returns the local tunnel port, 0, or a failure status. It returns 0 when no local port in
     * range is free or when the login is cancelled. When StartSSH2 was never built it returns
     * m_nConnectionStatus. Otherwise the outcome depends on StartSSH2's own status after the wait.
     */
    public int startSSH2Client(boolean bUseCacheCred) throws IOException {
        String szMessage;
        Trace.logInfo(CNAME, "startSSH2Client() starting and cache is " + bUseCacheCred);
        m_bUseCacheCred = bUseCacheCred;
        if (m_jframeSSH != null)
            m_jframeSSH.setCacheCredentialsFlag(bUseCacheCred);
        // The probe runs first, so with no free port the method fails before any prompt or thread
        // is started.
        m_nLocalTunnelPort = getLocalTcpPort();
        if (m_nLocalTunnelPort == 0) {
            szMessage = res.getString("SSH2Client_Unable_to_login");
            showStatusDialog(false);
            Message.show(m_fParent, szMessage);
            return m_nLocalTunnelPort;
        }
        Trace.logInfo(CNAME, "startSSH2Client() checking credentials");
        // Credential choice: command-line values override the cached username and password;
        // otherwise a non-empty cached username is used when caching is on; anything else goes to
        // the login dialog, whose cancel arrives as an exception and returns 0.
        if (bUseCacheCred)
            m_userCredentials = (Credentials) CachedCredentials.getAllCredentials().clone();
        if (m_bCommandLine) {
            m_userCredentials = (Credentials) CachedCredentials.getAllCredentials().clone();
            m_userCredentials.setUsernamePassword(m_szUsername, m_szPassword);
        }
        else if (CachedCredentials.getUsername().length() != 0 && bUseCacheCred) {
            m_userCredentials = (Credentials) CachedCredentials.getAllCredentials().clone();
        }
        else {
            try {
                // The status dialog is hidden while the modal login dialog is up and shown again
                // afterwards.
                showStatusDialog(false);
                promptOperator("");
                showStatusDialog(true);
            } catch (Exception e) {
                Trace.logInfo(CNAME, "startSSH2Client() - Operator cancelled user-login prompt");
                return 0;
            }
        }
        // The cancel button may have fired while credentials were being gathered.
        if (m_bUserCancel)
            return 0;
        Trace.logInfo(CNAME, "startSSH2Client() starting ssh thread");
        // The worker builds StartSSH2 from the credentials and then calls buildSSH2Connection. On
        // either failure it records FAILED where startSSH2Client will look and wakes it.
        m_threadStartSSH2 = new Thread(new Runnable() {
            public void run() {
                Trace.logInfo(CNAME, "threadStartSSH2 " + m_szCpsAddress + " " + m_nSSH2Port + " "
                        + m_userCredentials.getUsername()
                        + " " + m_nRemoteTunnelPort + " " + m_nLocalTunnelPort);
                try {
                    m_startSSH2 = new StartSSH2(m_fParent, SSH2Client.this, m_szCpsAddress,
                            m_nSSH2Port, m_userCredentials.getUsername(), m_userCredentials
                                    .getPassword(), (String) m_userCredentials
                                    .getAttribute("Ssh2PrivateKey"), (String) m_userCredentials
                                    .getAttribute("Ssh2PassPhrase"), m_nRemoteTunnelPort,
                            m_nLocalTunnelPort,
                            m_nAmountOfTunnels);
                    Trace.logInfo(CNAME, "threadStartSSH2 after StartSSH2 object build"
                            + m_szCpsAddress + " " + m_nSSH2Port + " "
                            + m_userCredentials.getUsername()
                            + " " + m_nRemoteTunnelPort + " " + m_nLocalTunnelPort);
                } catch (Exception ex) {
                    Trace.logError(CNAME, "StartSSH2 Constructor failure", ex);
                    synchronized (SSH2Client.this) {
                        // StartSSH2 is still null here, so the status goes on this object, which
                        // startSSH2Client returns when m_startSSH2 is null.
                        m_nConnectionStatus = FAILED;
                        SSH2Client.this.notifyAll();
                    }
                    return;
                }
                try {
                    Trace.logInfo(CNAME, "startSSH2Thread calling buildSSH2Connection");
                    m_startSSH2.buildSSH2Connection();
                } // try
                catch (Exception e) {
                    Trace.logError(CNAME, "buildSSH2Connection() failure", e);
                    synchronized (SSH2Client.this) {
                        // Here StartSSH2 exists, so its own status carries the failure that
                        // startSSH2Client reads after waking.
                        m_startSSH2.m_nConnectionStatus = FAILED;
                        SSH2Client.this.notifyAll();
                    }
                    return;
                }
            }
        }, "StartSSH2 Thread");
        m_threadStartSSH2.start();

        Trace.logInfo(CNAME, "startSSH2Client() waiting for StartSSH2 object to end");
        // Blocks until a notifyAll on this object; an interrupt is only logged, and the method
        // carries on as if woken.
        synchronized (this) {
            try {
                wait();
            } catch (InterruptedException ex1) {
                Trace.logError(CNAME, "startSSH2Client: Interrupted Exception received", ex1);
            }
        }
        Trace.logInfo(CNAME, "startSSH2Client() no longer waiting StartSSH2 object.");

        Trace.logInfo(CNAME, "Return value is " + m_nLocalTunnelPort);
        if (m_startSSH2 == null)
            return m_nConnectionStatus;
        m_szLocalIpAddress = m_startSSH2.getLocalAddress();

        // Trace: StartSSH2 status FAILED (-1) with no user cancel returns -1. A status of
        // OPERATOR_CANCELLED (0), as stopSSH2Client sets, falls through and returns the local
        // port, or 0 when the user cancelled.
        if (m_startSSH2.m_nConnectionStatus != OPERATOR_CANCELLED && !m_bUserCancel)
            return m_startSSH2.m_nConnectionStatus;

        if (m_bUserCancel)
            m_nLocalTunnelPort = 0;
        return m_nLocalTunnelPort;

    } // startSSH2Client

    /**
     * Builds StartSSH2 and a shell channel on the calling thread with a tunnel count of 0, keeping
     * the channel for getSshChannel; no worker thread or wait is involved.
     */
    public int startSSH2ClientShell(boolean bUseCacheCred) throws IOException {

        Trace.logInfo(CNAME, "startSSH2ClientShell() starting and cache is " + bUseCacheCred);
        m_bUseCacheCred = bUseCacheCred;
        if (m_jframeSSH != null) {
            Trace.logInfo(CNAME, "Setting the parents cache flag to " + bUseCacheCred);
            m_jframeSSH.setCacheCredentialsFlag(bUseCacheCred);
        }

        Trace.logInfo(CNAME, "startSSH2ClientShell() starting");

        Trace.logInfo(CNAME, "startSSH2ClientShell() checking credentials");
        if (bUseCacheCred)
            m_userCredentials = (Credentials) CachedCredentials.getAllCredentials().clone();

        if (m_bCommandLine) {
            m_userCredentials = (Credentials) CachedCredentials.getAllCredentials().clone();
            m_userCredentials.setUsernamePassword(m_szUsername, m_szPassword);
        }
        else if (CachedCredentials.getUsername().length() == 0 || bUseCacheCred == false) {
            try {
                showStatusDialog(false);
                promptOperator("");
                showStatusDialog(true);
            } catch (Exception e) {
                Trace.logInfo(CNAME, "startSSH2ClientShell() - Operator cancelled user-login prompt");
                return 0;
            }
        }
        if (m_bUserCancel)
            return 0;

        Trace.logInfo(CNAME, "startSSH2ClientShell() starting ssh thread");

        Trace.logInfo(CNAME, "threadStartSSH2 " + m_szCpsAddress + " " + m_nSSH2Port + " "
                + m_userCredentials.getUsername()
                + " " + m_nRemoteTunnelPort + " " + m_nLocalTunnelPort);
        try {
            m_startSSH2 = new StartSSH2(m_fParent, SSH2Client.this, m_szCpsAddress,
                    m_nRemoteTunnelPort, m_userCredentials.getUsername(), m_userCredentials
                            .getPassword(), (String) m_userCredentials
                            .getAttribute("Ssh2PrivateKey"), (String) m_userCredentials
                            .getAttribute("Ssh2PassPhrase"), m_nRemoteTunnelPort,
                    m_nLocalTunnelPort,
                    0);
            Trace.logInfo(CNAME, "threadStartSSH2 after StartSSH2 object build" + m_szCpsAddress
                    + " " + m_nSSH2Port + " " + m_userCredentials.getUsername() + " "
                    + m_nRemoteTunnelPort + " "
                    + m_nLocalTunnelPort);

        } catch (Exception ex) {
            Trace.logError(CNAME, "StartSSH2 Constructor failure", ex);
            return FAILED;
        }
        try {
            Trace.logInfo(CNAME, "startSSH2Thread calling buildSSH2Connection");
            // buildSSH2Shell returns the channel; an exception from it reports FAILED and leaves
            // m_ssh2Session unchanged.
            m_ssh2Session = m_startSSH2.buildSSH2Shell();
        } catch (Exception e) {
            Trace.logError(CNAME, "buildSSH2Connection() failure", e);
            return FAILED;
        }

        Trace.logInfo(CNAME, "startSSH2ClientShell() waiting for StartSSH2 object to end");

        Trace.logInfo(CNAME, "startSSH2ClientShell() no longer waiting StartSSH2 object.");

        if (m_startSSH2.m_nConnectionStatus != OPERATOR_CANCELLED && !m_bUserCancel)
            return FAILED;

        // With m_nLocalTunnelPort at 0 and no configured range, the next getLocalTcpPort falls
        // back to the defaults through its <= 0 check.
        if (m_bUserCancel) {
            m_nLocalTunnelPort = 0;
            return OPERATOR_CANCELLED;
        }

        return SUCCESS;

    } // startSSH2ClientShell

    public SSH2SessionChannel getSshChannel() {
        return m_ssh2Session;
    }

    /**
     * Null until startSSH2Client has read the local address from StartSSH2, or when that address
     * was empty.
     */
    public String getLocalHost() {
        if (m_szLocalIpAddress.length() == 0)
            return null;
        return m_szLocalIpAddress;
    }

    /**
     * Checks the command-line auth fields for the modes pw, key, key|pw or pw|key, and pw&key or
     * key&pw, printing a message for each missing value. Only key mode with no pass phrase ends
     * the process through System.exit(0); an unrecognised mode prints nothing.
     */
    protected static void verifyAuthType() {
        if (m_szAuthType.compareTo("pw") == 0) {
            if (m_szPassword.length() == 0)
                System.out.println("Password Required");
        }
        if (m_szAuthType.compareTo("key") == 0) {
            if (m_szKeyFile.length() == 0)
                System.out.println("KeyFile Required");
            if (m_szPassPhrase.length() == 0) {
                System.out.println("KeyFile requires a PassPhrase");
                System.exit(0);
            }
        }
        if (m_szAuthType.compareTo("key|pw") == 0 || m_szAuthType.compareTo("pw|key") == 0) {
            if (m_szPassword.length() == 0 && m_szKeyFile.length() == 0)
                System.out.println("Password or KeyFile and PassPhrase required");
            if (m_szKeyFile.length() > 0 && m_szPassPhrase.length() == 0)
                System.out.println("KeyFile requires a PassPhrase");
        }
        // In the modes that need both, a message is printed only when all three values are empty.
        if (m_szAuthType.compareTo("pw&key") == 0 || m_szAuthType.compareTo("key&pw") == 0) {
            if (m_szPassword.length() == 0 && m_szKeyFile.length() == 0
                    && m_szPassPhrase.length() == 0)
                System.out.println("Password and KeyFile/PassPhrase required");
        }
    }

    /**
     * Returns the index of the first exact, case-sensitive match in aszAuthType, or 1 when none
     * matches, including for an empty array.
     */
    protected static int getAuthType(String[] aszAuthType, String szAuth) {
        for (int nIndex = 0; nIndex < aszAuthType.length; nIndex++) {
            if (aszAuthType[nIndex].compareTo(szAuth) == 0)
                return nIndex;
        }
        return 1;
    }

    public int getOpenTunnels() {
        return m_nTunnels;
    }

    /**
     * open a tunnel to the given remote port
     * 
     * @param nRemoteTunnelPort the remote port on the CPS that we wish to open a tunnel to
     * @return the value returned by createTunnel
     */
    public synchronized int openTunnel(int nRemoteTunnelPort) {
        // Each call probes for its own free local port; if none is free, 0 is passed to
        // createTunnel. The count grows only for a positive result, and m_startSSH2 must already
        // be built.
        int nLocalTunnelPort = getLocalTcpPort();
        int nRvalue = m_startSSH2.createTunnel(nLocalTunnelPort, nRemoteTunnelPort);
        if (nRvalue > 0)
            m_nTunnels++;
        return nRvalue;
    }

    /**
     * The count drops by one for every call made while StartSSH2 exists.
     */
    public synchronized void closeTunnel(int nLocalTunnelPort) {
        if (m_startSSH2 != null) {
            m_startSSH2.closeTunnel(nLocalTunnelPort);
            m_nTunnels--;
        }
    }

    /**
     * Returns the first bindable local port in a range, or 0 when every port in it fails to bind.
     * The range comes from m_szLocalTunnelPortRange when set, else from a LocalPortRange line in
     * properties.ssh under user.home, else from the current static values. That last case resumes
     * the search at the port found last time.
     */
    protected int getLocalTcpPort() {
        BufferedReader br = null;
        ServerSocket socket;

        try {
            if (m_szLocalTunnelPortRange.length() != 0) {
                // A range without '-' makes indexOf return -1, so substring throws; the catch
                // below logs it and the earlier values stay.
                String szBegin = m_szLocalTunnelPortRange.substring(0, m_szLocalTunnelPortRange.indexOf('-'));
                String szEnd = m_szLocalTunnelPortRange.substring(m_szLocalTunnelPortRange.indexOf('-') + 1);
                m_nLocalTunnelPort = Integer.parseInt(szBegin);
                m_nEndRange = Integer.parseInt(szEnd);
            }
            else {
                String szPropertyFile = System.getProperty("user.home") + System.getProperty("file.separator") + PROPERTIES_FILE;
                File fPropertiesFile = new File(szPropertyFile);

                if (fPropertiesFile.exists() && fPropertiesFile.canRead()) {
                    br = new BufferedReader(new FileReader(fPropertiesFile));
                    String line = "";
                    // Reading ends through the catch below once the reader runs out of lines; a
                    // later LocalPortRange line overwrites an earlier one.
                    while ((line = br.readLine().trim()) != null) {
                        if (line.indexOf("LocalPortRange") == 0) {
                            // substring(15) skips the 14-letter key plus one separator:
                            // LocalPortRange=50000-50010 gives begin 50000 and end 50010.
                            String szRange = line.substring(15);
                            String szBegin = szRange.substring(0, szRange.indexOf('-'));
                            String szEnd = szRange.substring(szRange.indexOf('-') + 1);
                            m_nLocalTunnelPort = Integer.parseInt(szBegin);
                            m_nEndRange = Integer.parseInt(szEnd);
                        }
                    }
                }
            }
        }
        catch (Exception ex1) {
            Trace.logInfo(CNAME, "getLocalTcpPort: Unable to parse properties.ssh file or EOF reached.");
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex2) {
                    Trace.logInfo(CNAME, "getLocalTcpPort: Unable to close properties.ssh file.");
                }
            }
        }
        // return the default port number if parsing error or
        // the start value is greater than the end value
        if (m_nLocalTunnelPort > m_nEndRange || m_nLocalTunnelPort <= 0) {
            // Example: a range of 60000-50000 has its start above its end, so the search uses
            // 49152 to 49252 instead; a start of 0 or below does the same.
            m_nLocalTunnelPort = DEFAULT_TCP_PORT;
            m_nEndRange = DEFAULT_END_RANGE;
        }

        int nIndex;
        // Each failed bind advances nIndex and the candidate port together. A successful bind is
        // closed at once, so the port is known free only at probe time. With 49152 taken and 49153
        // free, the loop exits with 49153.
        for (nIndex = m_nLocalTunnelPort; nIndex <= m_nEndRange;) {
            try {
                socket = new ServerSocket(m_nLocalTunnelPort);
                socket.close();
                break;
            } catch (IOException ex) {
                nIndex++;
                m_nLocalTunnelPort++;
            }
        } // for

        // nIndex passes the end only when every port failed, for example all 101 default ports.
        if (nIndex > m_nEndRange) {
            m_nLocalTunnelPort = 0;
        }

        return m_nLocalTunnelPort;
    }

    /**
     * Closes the connection, marks StartSSH2 cancelled and wakes a waiting startSSH2Client. It
     * does nothing before StartSSH2 exists, and any exception is only logged.
     */
    public void stopSSH2Client() {

        try {
            if (m_startSSH2 != null) {
                m_startSSH2.closeSSH2Connection("SSH2 Client issued close request");
                synchronized (this) {
                    m_startSSH2.m_nConnectionStatus = OPERATOR_CANCELLED;
                    notifyAll();
                }
            }
        } catch (Exception e) {
            Trace.logError(CNAME, "stopSSH2Client: Exception occurred while stopping SSH2Client",
                    e);
        }
    }

    /**
     * This prompts to Operator for user names and passwords to log onto the CPS unit.
     * 
     * @throws Exception
     *             if the operator cancels the login or the dialog cannot be built.
     */
    void promptOperator(String szTitle) throws Exception {
        JDialogAuthentication dlg;

        // An empty title selects the default login title from the resource bundle.
        if (szTitle.length() == 0)
            szTitle = res.getString("SSH2Client_SSH2_User_Login");

        try {
            // With caching off, the shared credentials are cleared before the dialog receives
            // them.
            if (!m_bUseCacheCred)
                m_userCredentials.clearCredentials();
            dlg = new JDialogAuthentication(this.m_fParent, szTitle, m_userCredentials);
            dlg.setLocationRelativeTo(this.m_fParent);
            dlg.setModal(true);
            dlg.setVisible(true);
            // Cancel path: it drops a StartSSH2 that has set its own cancel flag, marks the client
            // cancelled, wakes startSSH2Client and closes any connection. It then throws, so the
            // start methods return 0.
            if (!dlg.wasOkPressed()) {
                dlg.setVisible(false);
                dlg.dispose();
                if (m_startSSH2 != null) {
                    if (m_startSSH2.m_bCancel == true)
                        m_startSSH2 = null;
                }
                m_nConnectionStatus = OPERATOR_CANCELLED;
                m_bUserCancel = true;
                synchronized (this) {
                    notifyAll();
                }
                stopSSH2Client();
                throw new ExceptionRequestFailed("User cancelled login dialog");
            }
            dlg.setVisible(false);
            dlg.dispose();
            return;
        } // try
        catch (ExceptionConstructorFailed ex) {
            Trace.logError(CNAME, ex.getMessage(), ex);
            // A dialog that cannot be built also surfaces as ExceptionRequestFailed, which the
            // start methods treat like a cancel and return 0.
            throw new ExceptionRequestFailed("Login dialog constructor failed");
        }
    } // promptOperator

    /**
     * Shows or hides the status dialog on the Swing event thread, blocking the caller until done;
     * hiding also disposes it, and nothing happens without a dialog.
     */
    void showStatusDialog(boolean bStatus) {
        final boolean f_bStatus = bStatus;

        if (m_jdetStatus != null) {
            Trace.logInfo(CNAME, "showStatusDialog() " + bStatus);
            Runnable r = new Runnable() {
                public void run() {
                    m_jdetStatus.pack();
                    m_jdetStatus.setVisible(f_bStatus);
                    if (!f_bStatus)
                        m_jdetStatus.dispose();
                }
            };

            // If we're already on the GUI thread just do it, otherwise do it on the gui thread.
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            }
            else {
                try {
                    SwingUtilities.invokeAndWait(r);
                } catch (Exception ie) {
                    Trace.logError(CNAME, "Excepion while in invokeAndWait", ie);
                }
            }
        }
    }

    /**
     * Parse for argument values
     */
    private static String parseForValue(String szSearch, String szArgName) throws Exception {

        // Splits on whitespace and returns the text after the first '=' of the first token whose
        // name matches szArgName, ignoring case; tokens without '=' are skipped. For example,
        // "mode=pw port=22" with "PORT" gives "22"; no match throws a plain Exception.
        StringTokenizer st = new StringTokenizer(szSearch);

        while (st.hasMoreTokens()) {
            String szToken, szValue;
            int nOffset;
            szToken = st.nextToken();
            if (-1 == (nOffset = szToken.indexOf("=", 0)))
                continue;
            String szTokenName = szToken.substring(0, nOffset);
            if (szTokenName.equalsIgnoreCase(szArgName)) {
                nOffset++;
                szValue = szToken.substring(nOffset);
                return (szValue);
            }
        } // while
        throw new Exception();
    }

    /**
     * Looks up a branding class by reflection and calls its static getString(String, String) with
     * a key and a default text. Any failure, including an absent class, is logged and leaves the
     * previous m_szProductName, which starts empty.
     */
    String getProductName() {
        try {
            Class<?> classBranding = Class.forName("com.valtarex.avworks.services.AVWorksBranding");

            Class<?>[] aclassGetString =
                    {
                            String.class,
                            String.class
                    };
            Method methodGetString = classBranding.getMethod("getString", aclassGetString);
            Object[] aoGetStringArguments = null;

            aoGetStringArguments = new Object[] { new String("DBaseDirectoryName"), new String(
                    "Valtarex AVWorks") };

            m_szProductName = (String) methodGetString.invoke(null, aoGetStringArguments);
        }
        catch (Exception ex) {
            Trace.logInfo("JFrameTelnet", "Could not find Branding class. Using default product name.");
        }
        return m_szProductName;
    }

}
