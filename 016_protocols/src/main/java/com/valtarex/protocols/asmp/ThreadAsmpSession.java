/*
 * Runs the client side of a request/reply session with an appliance on TCP port 3211, and can move
 * the session onto an SSL socket after a session-setup exchange. startSession connects, starts a
 * transmit thread and a receive thread, and starts this thread as the reply dispatcher. A caller
 * thread queues an AsmpRequest in m_queueRequests, hands it to the transmit thread and waits on
 * it. performTask matches each received reply to the waiting request by sequence number and wakes
 * that caller. Command bodies and replies are runs of fields, each an ID byte, an unsigned short
 * length and the value, closed by field ID 255. Broadcasts and connection loss reach registered
 * Observers as ObserverHint objects, and a keep-alive thread polls the appliance while the session
 * is up.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ObserverHint;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnObjectIdentifier;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.GetResponse;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.net.ssl.SSLException;

/**
 * One instance serves one appliance address. Its session status is guarded by the instance
 * monitor, and cleanup releases the threads and the socket that startSession created.
 */
public class ThreadAsmpSession extends ThreadContinuous {
    private final static String TRACE_CONTEXT = "ThreadAsmpSession";

    /**
     * Defaults in milliseconds where they reach Socket.connect, Object.wait or Thread.sleep. A
     * retry count of 0 still makes one connection attempt, because connect loops while attempts <=
     * retries.
     */
    public final static int DEFAULT_TCP_CONNECTION_TIMEOUT = 5000;
    public final static int DEFAULT_SESSION_SETUP_TIMEOUT = 5000;
    public final static int DEFAULT_SSL_CONNECTION_TIMEOUT = 30000;
    public static final int DEFAULT_TCP_CONNECTION_RETRIES = 0;
    public static final int DEFAULT_TCP_CONNECTION_RETRY_DELAY = 500;

    /**
     * These are property keys for setProperty that override the reply timeout of one command, in
     * milliseconds. Each command passes its own fallback to getIntProperty; for example,
     * LOGIN_TIMEOUT falls back to "30000" and SNMP_TIMEOUT to "8000".
     */
    public final static String LOGIN_TIMEOUT = "LOGIN_TIMEOUT";
    public final static String LOGOUT_TIMEOUT = "LOGOUT_TIMEOUT";
    public final static String SNMP_TIMEOUT = "SNMP_TIMEOUT";
    public final static String VERSION_TIMEOUT = "VERSION_TIMEOUT";
    public final static String OPEN_WRITE_TIMEOUT = "OPEN_WRITE_TIMEOUT";
    public final static String WRITE_TIMEOUT = "WRITE_TIMEOUT";
    public final static String CLOSE_WRITE_TIMEOUT = "CLOSE_WRITE_TIMEOUT";
    public final static String OPEN_READ_TIMEOUT = "OPEN_READ_TIMEOUT";
    public final static String READ_TIMEOUT = "READ_TIMEOUT";
    public final static String CLOSE_READ_TIMEOUT = "CLOSE_READ_TIMEOUT";
    public final static String KEEP_ALIVE = "KEEP_ALIVE";

    /**
     * The appliance address is used for the first connect in startSession and again for the
     * reconnect in notifyObserverConnectionLost.
     */
    InetAddress m_iaAppliance;
    /**
     * This is the raw TCP socket that carries the session-setup exchange. SSLHelper layers the SSL
     * socket over it.
     */
    private Socket m_socketApplianceTcp = null;
    /**
     * This is the socket in use once setup is done: the SSL socket in SSL mode, or the same object
     * as m_socketApplianceTcp in plain mode. getLocalIpAddress and cleanup read it.
     */
    private Socket m_socketAppliance = null;
    private int m_nTcpConnectionTimeout;
    private int m_nTcpConnectionRetries;
    private int m_nTcpConnectionRetryDelay;
    private int m_nSessionSetupTimeout;
    private String m_szAddress;
    private int m_nSslConnectionTimeout;
    private String m_szClientCertificateFile = null;
    private String m_szClientFilePassphrase = null;
    private String m_szCertAuthCertificateFile = null;
    private PrivateKey m_pkClientPrivateKey = null;
    private X509Certificate m_x509ClientCertificate = null;
    private X509Certificate m_x509ServerCertificate = null;
    private byte[] m_abyClientCertificate = null;
    private String m_szClientPassphrase = null;
    /**
     * startSession creates these threads over the TCP streams, then replaces both with new threads
     * over the SSL streams when SSL is on. Any code holding the old references loses them after
     * the upgrade.
     */
    private ThreadAsmpTx m_threadTx;
    private ThreadAsmpRx m_threadRx;
    private ThreadKeepAlive m_threadKeepAlive;
    private final static int SHUTDOWN_WAIT_TIMEOUT = 8000;
    /**
     * Holds the requests that are waiting for a reply. performTask searches it by sequence number,
     * abortRequests wakes every entry, and request removes its own entry in a finally block. The
     * iteration and removal paths lock the queue object itself.
     */
    private BlockingQueue m_queueRequests = new BlockingQueue();
    /**
     * This is the last sequence number handed out by getNextSequence. It stays within 1..65535
     * after the first call.
     */
    private int m_nSequence = 0;
    private boolean m_bAnonymousConnection = false;
    /**
     * Set once observers have received a broadcast or a connection-lost hint. While it is true,
     * notifyObserverConnectionLost skips its own observer notification.
     */
    private boolean m_bNotifiedConnectionLost = false;
    /**
     * Set by logout before it sends the request. A disconnect that follows is then treated as a
     * normal close rather than reported to observers.
     */
    private boolean m_bLogoutInProgress = false;
    /**
     * Becomes true as soon as the session-setup request returns, whatever status it returns.
     * notifyObserverConnectionLost uses it to tell a drop during setup from a later drop.
     */
    private boolean m_bSessionSetupComplete = false;
    private boolean m_bBackwardCompatible = false;
    private boolean m_bSslConnection = false;
    private AsmpSessionObservable m_observable = new AsmpSessionObservable();
    static ResourceBundle res = ResourceBundle.getBundle("com.valtarex.protocols.asmp.Res");
    /**
     * Written by cancelSessionSetup and read through hasSetupBeenCanceled. connect checks it
     * before each attempt, and startSession checks it after the TCP stage.
     */
    private boolean m_bSessionSetupCanceled = false;
    private boolean m_bVerifyServerIpAddress = false;
    /**
     * This user name is a fallback. snmpRequest adds it to a SET when the request carries no user
     * name of its own and the appliance major version is 3 or higher.
     */
    private String m_szUsername = null;
    private String m_szAsmpVersion = null;
    /**
     * Both parts stay -1 until determineApplianceAsmpVersion parses a version. They are set back
     * to -1 when parsing fails.
     */
    private int m_nAsmpMajorVersion = -1;
    private int m_nAsmpMinorVersion = -1;

    /**
     * Values 3 to 6 (FAILED, CANCELED, CONNECTION_LOST, CLOSED) form the terminal group.
     * setSessionStatus ignores a change from one terminal value to another.
     */
    public final static int SESSION_NOT_ESTABLISHED = 0;
    public final static int SESSION_CREATION_INPROGRESS = 1;
    public final static int SESSION_OPERATIONAL = 2;
    public final static int SESSION_FAILED = 3;
    public final static int SESSION_CANCELED = 4;
    public final static int SESSION_CONNECTION_LOST = 5;
    public final static int SESSION_CLOSED = 6;

    private int m_nSessionStatus = SESSION_NOT_ESTABLISHED;

    /**
     * Holds per-command timeout overrides keyed by the *_TIMEOUT and KEEP_ALIVE constants. The
     * values are numeric strings parsed by getIntProperty.
     */
    private Properties m_properties = new Properties();

    /**
     * getSessionMap returns this same map instance, so every caller reads and changes one shared
     * map.
     */
    private Map m_SessionMap = new HashMap();

    /**
     * Plain TCP session with every default. The SSL timeout argument is passed through but is not
     * used while bSslSocket is false.
     */
    public ThreadAsmpSession(InetAddress iaAppliance) {
        this(iaAppliance, false, DEFAULT_SSL_CONNECTION_TIMEOUT);
    }

    /**
     * This variant and the retry variant below fix bBackwardCompatible to true. An SSL session
     * built with them goes on after a failed session-setup reply instead of failing.
     */
    public ThreadAsmpSession(InetAddress iaAppliance, boolean bSslSocket,
            int nSslConnectionTimeout) {
        this(iaAppliance, bSslSocket, true, DEFAULT_TCP_CONNECTION_TIMEOUT, DEFAULT_SESSION_SETUP_TIMEOUT,
                nSslConnectionTimeout, (String) null, (String) null, (String) null, DEFAULT_TCP_CONNECTION_RETRIES,
                DEFAULT_TCP_CONNECTION_RETRY_DELAY, false);
    }

    public ThreadAsmpSession(InetAddress iaAppliance, boolean bSslSocket,
            int nSslConnectionTimeout, int nTcpConnectionRetries, int nTcpConnectionRetryDelay) {
        this(iaAppliance, bSslSocket, true, DEFAULT_TCP_CONNECTION_TIMEOUT, DEFAULT_SESSION_SETUP_TIMEOUT,
                nSslConnectionTimeout, (String) null, (String) null, (String) null, nTcpConnectionRetries, nTcpConnectionRetryDelay, false);
    }

    /**
     * Leaves all certificate arguments null. An SSL session built this way reaches the file-based
     * SSLHelper call with null paths and does not log in after the upgrade.
     */
    public ThreadAsmpSession(InetAddress iaAppliance, boolean bSslSocket,
            boolean bBackwardCompatible, int nTcpConnectionTimeout, int nSessionSetupTimeout, int nSslConnectionTimeout) {
        this(iaAppliance, bSslSocket, bBackwardCompatible, nTcpConnectionTimeout, nSessionSetupTimeout,
                nSslConnectionTimeout, (String) null, (String) null, (String) null, DEFAULT_TCP_CONNECTION_RETRIES,
                DEFAULT_TCP_CONNECTION_RETRY_DELAY, false);
    }

    public ThreadAsmpSession(InetAddress iaAppliance, boolean bSslSocket,
            boolean bBackwardCompatible, int nTcpConnectionTimeout, int nSessionSetupTimeout, int nSslConnectionTimeout,
            String szClientCertificateFile, String szClientFilePassphrase,
            String szCertAuthCertificateFile) {
        this(iaAppliance, bSslSocket, bBackwardCompatible, nTcpConnectionTimeout, nSessionSetupTimeout,
                nSslConnectionTimeout, szClientCertificateFile, szClientFilePassphrase, szCertAuthCertificateFile,
                DEFAULT_TCP_CONNECTION_RETRIES, DEFAULT_TCP_CONNECTION_RETRY_DELAY, false);
    }

    public ThreadAsmpSession(InetAddress iaAppliance, boolean bSslSocket,
            boolean bBackwardCompatible, int nTcpConnectionTimeout, int nSessionSetupTimeout, int nSslConnectionTimeout,
            String szClientCertificateFile, String szClientFilePassphrase,
            String szCertAuthCertificateFile, int nTcpConnectionRetries, int nTcpConnectionRetryDelay) {
        this(iaAppliance, bSslSocket, bBackwardCompatible, nTcpConnectionTimeout, nSessionSetupTimeout,
                nSslConnectionTimeout, szClientCertificateFile, szClientFilePassphrase, szCertAuthCertificateFile,
                nTcpConnectionRetries, nTcpConnectionRetryDelay, false);
    }

    public ThreadAsmpSession(InetAddress iaAppliance, boolean bSslSocket,
            boolean bBackwardCompatible, int nTcpConnectionTimeout, int nSessionSetupTimeout, int nSslConnectionTimeout,
            String szClientCertificateFile, String szClientFilePassphrase,
            String szCertAuthCertificateFile, int nTcpConnectionRetries, int nTcpConnectionRetryDelay,
            boolean bVerifyServerIpAddress) {
        super(5L);
        Trace.logInfo("ASMP:Main", "Arguments given: iaAppliance=" + iaAppliance
                + ", bSslSocket=" + bSslSocket + ", bBackwardCompatible=" + bBackwardCompatible
                + ", nTcpConnectionTimeout=" + nTcpConnectionTimeout + ", nSessionSetupTimeout=" + nSessionSetupTimeout
                + ", nSslConnectionTimeout=" + nSslConnectionTimeout + ", szClientCertificateFile="
                + szClientCertificateFile + ", szClientFilePassphrase="
                + (szClientFilePassphrase != null ? "********" : null)
                + ", szCertAuthCertificateFile=" + szCertAuthCertificateFile + ", nTcpConnectionRetries="
                + nTcpConnectionRetries + ", nTcpConnectionRetryDelay=" + nTcpConnectionRetryDelay
                + " and bVerifyServerIpAddress=" + bVerifyServerIpAddress);

        // Blank certificate paths and passphrases become null. Otherwise a whitespace path would
        // count as a supplied client certificate, and startSession would then send a login after
        // the SSL upgrade.
        if (szClientCertificateFile != null
                && szClientCertificateFile.trim().length() == 0) {
            szClientCertificateFile = null;
        }
        if (szClientFilePassphrase != null
                && szClientFilePassphrase.trim().length() == 0) {
            szClientFilePassphrase = null;
        }
        if (szCertAuthCertificateFile != null
                && szCertAuthCertificateFile.trim().length() == 0) {
            szCertAuthCertificateFile = null;
        }

        m_iaAppliance = iaAppliance;

        m_bSessionSetupComplete = false;
        m_bSslConnection = bSslSocket;
        m_bBackwardCompatible = bBackwardCompatible;
        m_nTcpConnectionTimeout = nTcpConnectionTimeout;
        m_nTcpConnectionRetries = nTcpConnectionRetries;
        m_nTcpConnectionRetryDelay = nTcpConnectionRetryDelay;
        m_nSessionSetupTimeout = nSessionSetupTimeout;
        // The dotted host address string serves both as the log text and as the server name handed
        // to SSLHelper when the SSL socket is created.
        m_szAddress = iaAppliance.getHostAddress();
        m_nSslConnectionTimeout = nSslConnectionTimeout;
        m_szClientCertificateFile = szClientCertificateFile;
        m_szClientFilePassphrase = szClientFilePassphrase;
        m_szCertAuthCertificateFile = szCertAuthCertificateFile;
        m_bVerifyServerIpAddress = bVerifyServerIpAddress;

        setName("ASMP Main Thread");
    }

    /**
     * Takes key and certificate objects. startSession chooses the object-based SSLHelper call when
     * any of these three is non-null and neither the passphrase nor the certificate bytes are set.
     */
    public ThreadAsmpSession(InetAddress iaAppliance, boolean bSslSocket,
            boolean bBackwardCompatible, int nTcpConnectionTimeout, int nSessionSetupTimeout, int nSslConnectionTimeout,
            PrivateKey pkClientPrivateKey, X509Certificate x509ClientCertificate, X509Certificate x509ServerCertificate,
            int nTcpConnectionRetries, int nTcpConnectionRetryDelay, boolean bVerifyServerIpAddress) {
        super(5L);
        Trace.logInfo("ASMP:Main", "Arguments given: iaAppliance=" + iaAppliance
                + ", bSslSocket=" + bSslSocket + ", bBackwardCompatible=" + bBackwardCompatible
                + ", nTcpConnectionTimeout=" + nTcpConnectionTimeout + ", nSessionSetupTimeout=" + nSessionSetupTimeout
                + ", nSslConnectionTimeout=" + nSslConnectionTimeout + ", pkClientPrivateKey="
                + (pkClientPrivateKey != null ? "********" : null) + ", x509ClientCertificate=" + x509ClientCertificate
                + ", x509ServerCertificate="
                + x509ServerCertificate + ", nTcpConnectionRetries=" + nTcpConnectionRetries
                + ", nTcpConnectionRetryDelay="
                + nTcpConnectionRetryDelay + " and bVerifyServerIpAddress=" + bVerifyServerIpAddress);

        m_iaAppliance = iaAppliance;

        m_bSessionSetupComplete = false;
        m_bSslConnection = bSslSocket;
        m_bBackwardCompatible = bBackwardCompatible;
        m_nTcpConnectionTimeout = nTcpConnectionTimeout;
        m_nTcpConnectionRetries = nTcpConnectionRetries;
        m_nTcpConnectionRetryDelay = nTcpConnectionRetryDelay;
        m_nSessionSetupTimeout = nSessionSetupTimeout;
        m_szAddress = iaAppliance.getHostAddress();
        m_nSslConnectionTimeout = nSslConnectionTimeout;
        m_pkClientPrivateKey = pkClientPrivateKey;
        m_x509ClientCertificate = x509ClientCertificate;
        m_x509ServerCertificate = x509ServerCertificate;
        m_bVerifyServerIpAddress = bVerifyServerIpAddress;

        setName("ASMP Main Thread");
    }

    /**
     * Takes a passphrase and encoded client certificate bytes. If either is non-null, startSession
     * uses this pair in preference to any key objects or certificate files.
     */
    public ThreadAsmpSession(InetAddress iaAppliance, boolean bSslSocket,
            boolean bBackwardCompatible, int nTcpConnectionTimeout, int nSessionSetupTimeout, int nSslConnectionTimeout,
            String szClientPassphrase, byte[] abyClientCertificate, X509Certificate x509ServerCertificate,
            int nTcpConnectionRetries, int nTcpConnectionRetryDelay, boolean bVerifyServerIpAddress) {
        super(5L);
        Trace.logInfo("ASMP:Main", "Arguments given: iaAppliance=" + iaAppliance
                + ", bSslSocket=" + bSslSocket + ", bBackwardCompatible=" + bBackwardCompatible
                + ", nTcpConnectionTimeout=" + nTcpConnectionTimeout + ", nSessionSetupTimeout=" + nSessionSetupTimeout
                + ", nSslConnectionTimeout=" + nSslConnectionTimeout + ", szClientPassphrase="
                + (szClientPassphrase != null ? "********" : null) + ", abyClientCertificate=" + abyClientCertificate
                + ", x509ServerCertificate="
                + x509ServerCertificate + ", nTcpConnectionRetries=" + nTcpConnectionRetries
                + ", nTcpConnectionRetryDelay="
                + nTcpConnectionRetryDelay + " and bVerifyServerIpAddress=" + bVerifyServerIpAddress);

        m_iaAppliance = iaAppliance;

        m_bSessionSetupComplete = false;
        m_bSslConnection = bSslSocket;
        m_bBackwardCompatible = bBackwardCompatible;
        m_nTcpConnectionTimeout = nTcpConnectionTimeout;
        m_nTcpConnectionRetries = nTcpConnectionRetries;
        m_nTcpConnectionRetryDelay = nTcpConnectionRetryDelay;
        m_nSessionSetupTimeout = nSessionSetupTimeout;
        m_szAddress = iaAppliance.getHostAddress();
        m_nSslConnectionTimeout = nSslConnectionTimeout;
        m_szClientPassphrase = szClientPassphrase;
        m_abyClientCertificate = abyClientCertificate;
        m_x509ServerCertificate = x509ServerCertificate;
        m_bVerifyServerIpAddress = bVerifyServerIpAddress;

        setName("ASMP Main Thread");
    }

    /**
     * Builds the session in stages: TCP connect, threads, session setup, and in plain mode a
     * version query and an empty login. In SSL mode it then layers SSL, restarts the threads,
     * queries the version and logs in only when a client certificate was given. After that it
     * starts the keep-alive thread. It returns true on success and false if setup was canceled.
     * Every failure is rethrown as a new IOException after the status is set to SESSION_FAILED, so
     * callers see no detail in the exception.
     */
    public boolean startSession() throws IOException {
        setSessionStatus(SESSION_CREATION_INPROGRESS);

        InputStream isAppliance;
        OutputStream osAppliance;
        DataInputStream disAppliance;

        try {
            Trace.logInfo("ASMP:Main", "Opening TCP socket connection to appliance at " + "Address=" + m_szAddress
                    + " Port=" + 3211 + "connect timeout="
                    + m_nTcpConnectionTimeout);
            // Up to m_nTcpConnectionRetries + 1 attempts are made, each bounded by
            // m_nTcpConnectionTimeout. A cancel between attempts ends the loop with an
            // IOException.
            m_socketApplianceTcp = connect(new InetSocketAddress(m_iaAppliance, 3211),
                    m_nTcpConnectionTimeout, m_nTcpConnectionRetries, m_nTcpConnectionRetryDelay);

            Trace.logInfo("ASMP:Main", "TCP Connection Established.");

            osAppliance = m_socketApplianceTcp.getOutputStream();
            isAppliance = m_socketApplianceTcp.getInputStream();
            disAppliance = new DataInputStream(isAppliance);

            Trace.logInfo("ASMP:Main", "Creating and starting ASMP-TCP Tx Thread");
            // The transmit thread writes the queued requests, and the receive thread reads replies
            // from the DataInputStream and hands them to this session. Both must run before any
            // request is sent.
            m_threadTx = new ThreadAsmpTx(osAppliance);
            m_threadTx.start();

            Trace.logInfo("ASMP:Main", "Creating and starting ASMP-TCP Rx Thread");
            m_threadRx = new ThreadAsmpRx(this, disAppliance);
            m_threadRx.start();
            // During setup the receive thread gets sleep time 200. Plain TCP sessions lower it to
            // 5 once setup returns, while SSL sessions stop this thread instead.
            m_threadRx.setSleepTime(200L);

            // The dispatcher has to run before sendSessionSetup. request blocks until performTask
            // delivers the reply, so without the dispatcher every request would only end by
            // timeout.
            start();

            // Session-setup field 1 carries connection type 1 when SSL will follow and 2 for plain
            // TCP.
            int nConnectionType = (m_bSslConnection ? 1 : 2);
            int nSetupStatus = sendSessionSetup(m_socketApplianceTcp, nConnectionType, m_nSessionSetupTimeout);
            // Set even when nSetupStatus is nonzero. From here on, a dropped connection is handled
            // as a normal loss rather than as the backward-compatible reconnect during setup.
            m_bSessionSetupComplete = true;

            // In SSL mode both threads stop here, so nothing else reads or writes the raw TCP
            // stream while SSLHelper layers SSL over it. New threads are made later for the SSL
            // streams.
            if (m_bSslConnection) {
                try {
                    Trace.logInfo("ASMP:Main", "Stopping ASMP Receive Thread");
                    m_threadRx.stopThreadAndWait(SHUTDOWN_WAIT_TIMEOUT);
                    Trace.logInfo("ASMP:Main", "Stopping ASMP Transmit Thread");
                    m_threadTx.stopThreadAndWait(SHUTDOWN_WAIT_TIMEOUT);
                } catch (ExceptionInvalidArgument eia) {
                    Trace.logError("ASMP:Main", "Exception attempting to stop Tx & Rx Threads.");
                }
            } else {
                m_threadRx.setSleepTime(5L);
            }

            // A nonzero setup status fails the session unless both SSL and backward compatibility
            // are on. For example, a 4096 timeout on an SSL backward-compatible session is logged
            // and the upgrade still goes ahead.
            if (nSetupStatus != 0) {
                Trace.logError("ASMP:Main", "Session Setup Request failed with error= " + nSetupStatus);
                if (!m_bSslConnection || !m_bBackwardCompatible) {
                    setSessionStatus(SESSION_FAILED);
                    throw new IOException();
                } else {
                    Trace.logInfo("ASMP:Main",
                            "Session Setup Request failed, but Backward Compatibility flag is set, so continuing on.");
                }
            }

            // Plain sessions query the version first, so the major version is known to
            // snmpRequest. They then log in with an empty user name and password, and any nonzero
            // login status fails the session.
            if (!m_bSslConnection) {
                determineApplianceAsmpVersion();

                int nLoginStatus = login("", "");
                if (nLoginStatus != 0) {
                    Trace.logInfo("ASMP:Main", "TCP Session Login Request failed with error= " + nLoginStatus);
                    setSessionStatus(SESSION_FAILED);
                    throw new IOException();
                }
            }

        } catch (SocketTimeoutException steException) {
            Trace.logError("ASMP:Main", "TCP Connection Establishment Timed-out... ", steException);
            setSessionStatus(SESSION_FAILED);
            throw new IOException();
        } catch (ExceptionRequestFailed erf) {
            Trace.logError("ASMP:Main", "Session Setup failed...");
            setSessionStatus(SESSION_FAILED);
            throw new IOException();
        } catch (IOException ioe) {
            if (m_bSessionSetupCanceled) {
                setSessionStatus(SESSION_CANCELED);
                return false;
            }
            setSessionStatus(SESSION_FAILED);
            throw new IOException();
        }

        // A cancel that arrives after the TCP stage but before the SSL stage stops here. The
        // threads are still running and cleanup must stop them.
        if (m_bSessionSetupCanceled) {
            setSessionStatus(SESSION_CANCELED);
            return false;
        }

        if (m_bSslConnection) {
            String serverName = m_szAddress;


            try {
                Trace.logInfo("ASMP:Main", "Opening SSL socket connection to appliance");
                // Chooses one of three SSLHelper overloads. Passphrase and certificate bytes win
                // if either is set. Otherwise the key and certificate objects are used if any is
                // set. Otherwise the file paths are used, which may all be null.
                if (m_szClientPassphrase == null && m_abyClientCertificate == null) {
                    if (m_pkClientPrivateKey == null && m_x509ServerCertificate == null && m_x509ClientCertificate == null) {
                        m_socketAppliance = SSLHelper.createSSLSocket(
                                m_socketApplianceTcp,
                                serverName, 3211,
                                m_nSslConnectionTimeout, m_szClientCertificateFile, m_szClientFilePassphrase,
                                m_szCertAuthCertificateFile, m_bVerifyServerIpAddress);
                    } else {

                        m_socketAppliance = SSLHelper.createSSLSocket(
                                m_socketApplianceTcp,
                                serverName, 3211,
                                m_nSslConnectionTimeout, m_pkClientPrivateKey, m_x509ClientCertificate, m_x509ServerCertificate,
                                m_bVerifyServerIpAddress);
                    }
                } else {
                    m_socketAppliance = SSLHelper.createSSLSocket(
                            m_socketApplianceTcp,
                            serverName, 3211,
                            m_nSslConnectionTimeout, m_szClientPassphrase, m_abyClientCertificate,
                            m_x509ServerCertificate, m_bVerifyServerIpAddress);
                }

                // New streams, a new transmit thread and a new receive thread are made over the
                // SSL socket. The dispatcher thread keeps running and now receives replies from
                // the new receive thread.
                osAppliance = m_socketAppliance.getOutputStream();
                isAppliance = m_socketAppliance.getInputStream();
                disAppliance = new DataInputStream(isAppliance);

                Trace.logInfo("ASMP:Main", "Creating and starting ASMP-SSL Tx Thread");
                m_threadTx = new ThreadAsmpTx(osAppliance);
                m_threadTx.start();

                Trace.logInfo("ASMP:Main", "Creating and starting ASMP-SSL Rx Thread");
                m_threadRx = new ThreadAsmpRx(this, disAppliance);
                m_threadRx.start();

                // The version query runs over SSL. Its result decides whether SNMP SET requests
                // carry a user name field.
                determineApplianceAsmpVersion();

                // Login after the upgrade is sent only when a client certificate was given in some
                // form. Otherwise the SSL session goes on without a login request.
                if (m_szClientCertificateFile != null || m_x509ClientCertificate != null
                        || m_abyClientCertificate != null) {
                    int nLoginStatus = login("", "");

                    if (nLoginStatus != 0) {
                        Trace.logInfo("ASMP:Main", "TCP Session Login Request failed with error= " + nLoginStatus);
                        setSessionStatus(SESSION_FAILED);
                        throw new IOException();
                    }
                }

            } catch (SSLException ex) {
                Trace.logError("ASMP:Main", "SSL socket connection failed", ex);
                setSessionStatus(SESSION_FAILED);
                throw new IOException();
            } catch (ExceptionRequestFailed ex) {
                Trace.logError("ASMP:Main", "SSL socket connection failed", ex);
                setSessionStatus(SESSION_FAILED);
                throw new IOException();
            }
            Trace.logInfo("ASMP:Main", "Connected SSL to appliance");
        }
        else {
            // In plain mode the TCP socket is the session socket. getLocalIpAddress and cleanup
            // then work on the same object.
            m_socketAppliance = m_socketApplianceTcp;
        }

        {
            Trace.logInfo("ASMP:Main", "Creating and starting ASMP Keep Alive Thread");
            // Keep-alive starts only after the transport is final. Its polls travel through the
            // current transmit thread.
            m_threadKeepAlive = new ThreadKeepAlive();
            m_threadKeepAlive.setName("ASMP Keep Alive Thread");
            m_threadKeepAlive.start();
        }

        setSessionStatus(SESSION_OPERATIONAL);

        // m_bSessionSetupComplete was set true before any return path reaches this line, so a
        // completed startSession always returns true.
        return m_bSessionSetupComplete;
    }

    /**
     * Asks the appliance for its protocol version and splits it into major and minor parts. If the
     * request returns nonzero, "2.0" is assumed. ExceptionRequestFailed from the request
     * propagates to startSession.
     */
    private void determineApplianceAsmpVersion() throws ExceptionRequestFailed {
        StringBuffer sbVersion = new StringBuffer();
        int nRequestError = versionRequest(sbVersion);
        if (nRequestError == 0) {
            Trace.logInfo(TRACE_CONTEXT, "ASMP Version Returned");
            m_szAsmpVersion = sbVersion.toString();
        } else {
            Trace.logInfo(TRACE_CONTEXT, "ASMP Version Failed, defaulting to 2.0 [" + nRequestError + "]");
            m_szAsmpVersion = "2.0";
        }

        Trace.logInfo(TRACE_CONTEXT, "ASMP Version=" + m_szAsmpVersion);

        // Parsing examples: "3.1" gives 3 and 1, "2" gives 2 and 0, and an empty string gives -1
        // and -1. "3.x" makes parseInt throw, so both parts fall back to -1.
        StringTokenizer st = new StringTokenizer(m_szAsmpVersion, ".");
        try {
            if (st.hasMoreElements()) {
                m_nAsmpMajorVersion = Integer.parseInt(st.nextToken());
                m_nAsmpMinorVersion = 0;
            } else {
                m_nAsmpMajorVersion = -1;
                m_nAsmpMinorVersion = -1;
            }
            if (st.hasMoreElements()) {
                m_nAsmpMinorVersion = Integer.parseInt(st.nextToken());
            }
        } catch (NumberFormatException nfException) {
            Trace.logError(TRACE_CONTEXT, "Unable to parse version", nfException);
            m_nAsmpMajorVersion = -1;
            m_nAsmpMinorVersion = -1;
        }
    }

    /**
     * Only sets the flag and wakes nobody. A connect attempt or a pending request that is already
     * running still finishes or times out first.
     */
    public void cancelSessionSetup() {
        synchronized (this) {
            m_bSessionSetupCanceled = true;
        }
    }

    protected boolean hasSetupBeenCanceled() {
        synchronized (this) {
            return m_bSessionSetupCanceled;
        }
    }

    /**
     * Any change to a terminal status is dropped while the current status is already terminal, so
     * the first terminal cause wins. A non-terminal status such as OPERATIONAL is still written
     * over a terminal one.
     */
    protected void setSessionStatus(int nSessionStatus) {
        synchronized (this) {
            int nCurrentStatus = getSessionStatus();

            if (nSessionStatus == SESSION_FAILED ||
                    nSessionStatus == SESSION_CANCELED || nSessionStatus == SESSION_CONNECTION_LOST ||
                    nSessionStatus == SESSION_CLOSED) {
                if (nCurrentStatus == SESSION_FAILED ||
                        nCurrentStatus == SESSION_CANCELED || nCurrentStatus == SESSION_CONNECTION_LOST ||
                        nCurrentStatus == SESSION_CLOSED) {
                    return;
                }
            }

            m_nSessionStatus = nSessionStatus;
        }
    }

    public int getSessionStatus() {
        synchronized (this) {
            return m_nSessionStatus;
        }

    }

    /**
     * Returns the first socket that connects. Each failure waits nRetryDelay, and waits it once
     * more if another attempt follows. For example, nRetries 2 and a delay of 500 give up to three
     * attempts with 1000 ms of waiting between them.
     */
    protected Socket connect(SocketAddress saEndpoint, int nTimeout,
            int nRetries, int nRetryDelay) throws IOException {
        int nConnectionAttempts = 0;
        Socket socket = null;

        Trace.logInfo("ASMP:connect", "Establishing a socket connection");
        // A cancel before the first attempt skips the loop and ends at the final throw.
        while ((nConnectionAttempts <= nRetries) && (!hasSetupBeenCanceled())) {

            nConnectionAttempts++;

            socket = new Socket();
            Trace.logInfo("ASMP:connect", "Socket created.");

            try {

                socket.connect(saEndpoint, nTimeout);

                Trace.logInfo("ASMP:connect", "Socket Created and Connection " + "Established.");
                return socket;

            } catch (IOException ioException) {
                // An interrupt during either wait becomes an IOException. The socket from the
                // failed attempt is dropped without being closed here.
                try {
                    Thread.sleep(nRetryDelay);
                } catch (InterruptedException iException) {
                    Trace.logError("ASMP:connect", "Interrupt received", iException);
                    throw new IOException();
                }

                Trace.logError("ASMP:connect", "Unable to establish connection, try" + " again?", ioException);

                // After the last allowed attempt, or after a cancel, the IOException from the
                // attempt is replaced by a new one without a cause.
                if ((nConnectionAttempts <= nRetries) && (!hasSetupBeenCanceled())) {
                    try {
                        Thread.sleep(nRetryDelay);
                    } catch (InterruptedException iException) {
                        Trace.logError("ASMP:connect", "Interrupt received", iException);
                        throw new IOException();
                    }

                } else {
                    throw new IOException();
                }
            }
        }

        throw new IOException();
    }

    /**
     * Sends the session-setup command (ID 48) and returns the status field of the reply. It
     * returns the nonzero code from request on timeout, or 4097 when the reply has no data or no
     * status field. A reply that ends before field 255 becomes an ExceptionRequestFailed.
     */
    protected int sendSessionSetup(Socket socketTcp, int nConnectionType, int nTimeout) throws ExceptionRequestFailed {
        DataInputStream dis;
        DataOutputStream dos;
        ByteArrayInputStream bais;
        ByteArrayOutputStream baos;
        byte[] byFieldDataIn;
        byte[] byFieldDataOut;
        int nLength;
        int nFieldID;

        try {
            Trace.logInfo("ASMP:sendSessionSetup", "ASMP Session Setup Connection Type=" + nConnectionType);

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // Body: field 1 with length 2 holding the connection type as a short, then the
            // terminator 255. This gives 1 + 2 + 2 + 1 = 6 bytes.
            dos.writeByte(1);
            dos.writeShort(2);
            dos.writeShort(nConnectionType);

            dos.writeByte(255);

            byFieldDataIn = baos.toByteArray();

            AsmpRequest ar = new AsmpRequest(byFieldDataIn, 48, getNextSequence());

            Trace.logInfo("ASMP:sendSessionSetup", "ASMP SESSION SETUP request sent");
            // Uses the caller's timeout rather than a property, because setup runs before any
            // caller has a chance to tune the properties.
            int nStatus = request(ar, nTimeout);
            if (nStatus != 0) {
                return nStatus;
            }

            byFieldDataOut = ar.getData();
            if (byFieldDataOut == null) {
                Trace.logInfo("ASMP:sendSessionSetup", "ASMP Reply message was empty.");
                return 4097;
            }

            bais = new ByteArrayInputStream(byFieldDataOut);
            dis = new DataInputStream(bais);

            // Stays 4097 unless the reply carries field 1, so a reply without a status is reported
            // as a failure.
            int nErrorStatus = 4097;

            for (;;) {
                nFieldID = dis.readUnsignedByte();

                if (nFieldID == 255) {
                    Trace.logInfo("ASMP:sendSessionSetup",
                            "ASMP SESSION SETUP" + " request completed. Status=" + nErrorStatus);

                    return nErrorStatus;
                }

                switch (nFieldID) {
                case 1: {
                    nLength = dis.readUnsignedShort();

                    nErrorStatus = dis.readUnsignedShort();
                    break;
                }
                // Unknown fields are read and discarded by their length. Newer appliances can add
                // fields without breaking this parser.
                default: {
                    nLength = dis.readUnsignedShort();
                    byte[] abyUnknownData = new byte[nLength];
                    dis.readFully(abyUnknownData);
                }
                }

            }

        } catch (IOException ex) {
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * startSession calls start itself, so a second call from outside must not restart the thread.
     * Thread.start throws IllegalThreadStateException on a thread that has already started.
     */
    public void start() {
        if (!isAlive()) {
            super.start();
        }
    }


    /**
     * One dispatcher pass takes one reply from the receive thread. If remove throws
     * ExceptionNoValue, the pass ends quietly. A reply whose sequence matches no queued request,
     * such as one arriving after its requester timed out, is dropped.
     */
    protected void performTask() {
        try {
            Assert.isNotEventDispatchThread();

            AsmpRequest arRx = m_threadRx.remove();
            Trace.logInfo("ASMP:main", "Received Reply");

            // Command ID 255 marks an unsolicited broadcast. It never matches a request and goes
            // straight to the observers.
            if (arRx.getCommandID() == 255) {
                notifyObserversBroadcast(arRx);
                return;
            }

            // Locks the queue and then the matched request. The requester holds the request's lock
            // from queueing until it calls wait, so this notify cannot slip in before the wait
            // starts.
            synchronized (m_queueRequests) {
                Trace.logInfo("ASMP:main", "Searching Queue for match");

                int nTotalRequests = m_queueRequests.size();
                Trace.logInfo("ASMP:main", "Outstanding Request are " + nTotalRequests);
                for (int i = 0; i < nTotalRequests; i++) {
                    AsmpRequest arOutstandingMsg = (AsmpRequest) m_queueRequests.elementAt(i);

                    Trace.logInfo("ASMP:main", "Does this Sequence (" + arOutstandingMsg.getSequence() + ")"
                            + "Match Rx (" + arRx.getSequence() + ")");
                    if (arOutstandingMsg.getSequence() == arRx.getSequence()) {
                        Trace.logInfo("ASMP:main", "Reply matches");

                        synchronized (arOutstandingMsg) {
                            Trace.logInfo("ASMP:main", "Updating data");
                            // The response is stored before notify. The woken requester then finds
                            // the reply data and the completed state on the same object.
                            arOutstandingMsg.setResponse(arRx);

                            Trace.logInfo("ASMP:main", "Notify requestor");
                            arOutstandingMsg.notify();
                        }
                        return;

                    }
                }

            }

        }
        catch (ExceptionNoValue ex) {
        }
    }


    /**
     * Stops keep-alive first so no new polls are queued. It then stops transmit, closes the socket
     * and stops receive last, since closing the socket makes a blocked socket read fail.
     * Exceptions from any step are swallowed, so the remaining steps after a failing one are
     * skipped.
     */
    protected void cleanup() {
        setSessionStatus(SESSION_CLOSED);

        try {
            Trace.logInfo("ASMP:Main", "ASMP Thread Cleanup");

            Trace.logInfo("ASMP:Main", "Stopping Keep Alive Thread");
            if (m_threadKeepAlive != null) {
                m_threadKeepAlive.stopThreadAndWait(SHUTDOWN_WAIT_TIMEOUT);
            }
            Trace.logInfo("ASMP:Main", "Stopping ASMP Transmit Thread");
            if (m_threadTx != null) {
                m_threadTx.stopThreadAndWait(SHUTDOWN_WAIT_TIMEOUT);
            }

            // If no session socket was set, for example because setup failed before the SSL stage,
            // the raw TCP socket is closed instead.
            if (m_socketAppliance == null) {
                m_socketAppliance = m_socketApplianceTcp;
            }
            if (m_socketAppliance != null) {
                Trace.logInfo("ASMP:Main", "Closing ASMP TCP connection");
                m_socketAppliance.close();
                Trace.logInfo("ASMP:Main", "ASMP TCP connection closed");
            } else {
                Trace.logInfo("ASMP:Main", "No ASMP TCP connection to close");
            }
            m_socketAppliance = null;

            Trace.logInfo("ASMP:Main", "Stopping ASMP Receive Thread");
            if (m_threadRx != null) {
                m_threadRx.stopThreadAndWait(SHUTDOWN_WAIT_TIMEOUT);
            }
        }
        catch (Exception ex) {
        }
    }


    /**
     * Sequence numbers cycle through 1..65535. After 65535 the counter resets to 0 and the
     * pre-increment returns 1, so 0 is never used. The method is synchronized because the
     * keep-alive thread and callers draw numbers at the same time.
     */
    private synchronized int getNextSequence() {
        if (m_nSequence == 65535) {
            m_nSequence = 0;
        }

        return ++m_nSequence;
    }


    /**
     * Sends one request and blocks the caller until the reply arrives or nTimeoutMs passes. It
     * returns 0 on reply, 4096 on timeout or on a wake without reply, and 256 for a null request
     * or a timeout of 0 or less. It throws when the transmit thread is missing, interrupted, or
     * fails to send.
     */
    private int request(AsmpRequest ar, int nTimeoutMs)
            throws ExceptionRequestFailed {

        Assert.isNotEventDispatchThread();
        int nRetVal = 4096;

        if (ar == null) {
            return 256;
        }

        if (nTimeoutMs <= 0) {
            return 256;
        }

        if (m_threadTx == null) {
            throw new ExceptionRequestFailed();
        }

        try {
            // The request's lock is held from queueing through wait, and wait releases it.
            // performTask must take this lock to notify, so it can only deliver the reply once
            // this thread is actually waiting.
            synchronized (ar) {
                m_queueRequests.add(ar);
                Trace.logInfo("ASMP:main", "Adding Request to Outstanding" + " Queue Size="
                        + m_queueRequests.size());

                m_threadTx.request(ar);

                // A wake by abortRequests or any early return from wait leaves the state other
                // than 2. The caller then gets 4096, the same as a timeout.
                ar.wait(nTimeoutMs);

                if (ar.getState() == 2) {
                    nRetVal = 0;
                } else {
                    nRetVal = 4096;
                }
            }
        }
        catch (InterruptedException ex) {
            setSessionStatus(SESSION_FAILED);
            throw new ExceptionRequestFailed();
        } catch (IOException ex) {
            setSessionStatus(SESSION_FAILED);
            throw new ExceptionRequestFailed();
        } finally {
            Trace.logInfo("Asmp:main", "Finally");
            synchronized (m_queueRequests) {
                m_queueRequests.removeElement(ar);
            }
        }

        return nRetVal;
    }


    /**
     * Sends the login command (ID 1) with user name and password as UTF-8 fields 1 and 2, and
     * returns the reply's status field. startSession passes two empty strings, which gives
     * zero-length fields. The timeout comes from LOGIN_TIMEOUT, default 30000.
     */
    public int login(String szUsername, String szPassword) throws ExceptionRequestFailed {
        Assert.isNotEventDispatchThread();
        DataInputStream dis;
        DataOutputStream dos;
        ByteArrayInputStream bais;
        ByteArrayOutputStream baos;
        byte[] byFieldDataIn;
        byte[] byFieldDataOut;
        byte[] bySendMessge = null;
        int nLength;
        int nFieldID;

        try {
            Trace.logInfo("ASMP:Main", "ASMP login Username = " + szUsername);

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // Lengths are byte counts of the UTF-8 encoding, not character counts. For example, a
            // 3-letter name with one two-byte character is sent with length 4.
            byte[] abyUsername = szUsername.getBytes("UTF-8");
            dos.writeByte(1);
            dos.writeShort(abyUsername.length);
            dos.write(abyUsername);

            byte[] abyPassword = szPassword.getBytes("UTF-8");
            dos.writeByte(2);
            dos.writeShort(abyPassword.length);
            dos.write(abyPassword);

            dos.writeByte(255);

            byFieldDataIn = baos.toByteArray();

            AsmpRequest ar = new AsmpRequest(byFieldDataIn, 1, getNextSequence());

            Trace.logInfo("ASMP:Main", "ASMP login request sent");

            int nStatus = request(ar, getIntProperty(LOGIN_TIMEOUT, "30000"));
            if (nStatus != 0) {
                return nStatus;
            }

            byFieldDataOut = ar.getData();
            if (byFieldDataOut == null) {
                Trace.logError("ASMP:Main", "ASMP Reply message was " + "empty.");
                return 4097;
            }

            bais = new ByteArrayInputStream(byFieldDataOut);
            dis = new DataInputStream(bais);
            int nErrorStatus = 4097;

            for (;;) {
                nFieldID = dis.readUnsignedByte();

                if (nFieldID == 255) {
                    Trace.logInfo("ASMP:Main", "ASMP login" + " request completed. Status=" + nErrorStatus);
                    return nErrorStatus;
                }

                switch (nFieldID) {
                case 1: {
                    nLength = dis.readUnsignedShort();

                    nErrorStatus = dis.readUnsignedShort();
                    break;
                }
                default: {
                    nLength = dis.readUnsignedShort();
                    byte[] abyUnknownData = new byte[nLength];
                    dis.readFully(abyUnknownData);
                }
                }

            }

        } catch (IOException ex) {
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Sends the logout command (ID 2) with an empty body and returns the reply's status field. The
     * LOGOUT_TIMEOUT default is 5000. The in-progress flag stays set afterwards, so any later
     * disconnect on this session closes it without telling observers.
     */
    public int logout() throws ExceptionRequestFailed {
        Assert.isNotEventDispatchThread();

        m_bLogoutInProgress = true;

        DataInputStream dis;
        DataOutputStream dos;
        ByteArrayInputStream bais;
        ByteArrayOutputStream baos;
        byte[] byFieldDataIn;
        byte[] byFieldDataOut;
        byte[] bySendMessge = null;
        int nLength;
        int nFieldID;

        try {
            Trace.logInfo("ASMP:Main", "ASMP Logout");

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // An empty body is only the terminator byte 255, one byte in all.
            dos.writeByte(255);

            byFieldDataIn = baos.toByteArray();

            AsmpRequest ar = new AsmpRequest(byFieldDataIn, 2, getNextSequence());

            Trace.logInfo("ASMP:Main", "ASMP LOGOUT request sent");

            int nStatus = request(ar, getIntProperty(LOGOUT_TIMEOUT, "5000"));
            if (nStatus != 0) {
                return nStatus;
            }

            byFieldDataOut = ar.getData();
            if (byFieldDataOut == null) {
                Trace.logError("ASMP:Main", "ASMP Reply message was empty.");
                return 4097;
            }

            bais = new ByteArrayInputStream(byFieldDataOut);
            dis = new DataInputStream(bais);
            int nErrorStatus = 4097;

            for (;;) {
                nFieldID = dis.readUnsignedByte();

                if (nFieldID == 255) {
                    Trace.logInfo("ASMP:Main", "ASMP LOGOUT" + " request completed. Status=" + nErrorStatus);

                    return nErrorStatus;
                }

                switch (nFieldID) {
                case 1: {
                    nLength = dis.readUnsignedShort();

                    nErrorStatus = dis.readUnsignedShort();
                    break;
                }
                default: {
                    nLength = dis.readUnsignedShort();
                    byte[] abyUnknownData = new byte[nLength];
                    dis.readFully(abyUnknownData);
                }
                }
            }

        } catch (IOException ex) {
            throw new ExceptionRequestFailed();
        }

    }


    /**
     * Translates an SNMP request into an ASMP command and writes the reply back into the request
     * through setResponse and setErrorStatus. Every outgoing varbind becomes field 1, and SET on
     * major version 3 or higher also sends a user name. Reply fields 1, 2 and 3 give the status,
     * the error index and the varbinds. IO failures throw ExceptionRequestFailed, and encoding
     * problems return 4096.
     */
    public int snmpRequest(SnmpRequest snmprqst)
            throws ExceptionRequestFailed {
        DataInputStream dis;
        DataOutputStream dos;
        ByteArrayInputStream bais;
        ByteArrayOutputStream baos;

        try {

            Assert.isNotEventDispatchThread();

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            VarBindList vblistTx = snmprqst.getVarBindList();

            byte[] bySubFieldData;
            // Varbind logging is wrapped per entry, so a varbind that cannot print its value does
            // not abort the request.
            if (Trace.isTraceEnabled()) {
                Trace.logInfo(TRACE_CONTEXT, "snmpRequest() Request RequestType["
                        + snmprqst.getRequestType() + "] ");
                for (int n = 0; n < vblistTx.size(); n++) {
                    try {
                        VarBind vb = vblistTx.varbindAt(n);

                        Trace.logInfo(TRACE_CONTEXT, "varbind[" + n + "] ["
                                + vb.getName() + "]="
                                + "[" + vb.getStringValue() + "]");
                    } catch (Exception e) {
                        Trace.logInfo(TRACE_CONTEXT, "Unable to view varbind[" + n + "]");
                    }
                }
            }

            // Each varbind is encoded by encodeAsmpAidpVarBindField and sent as its own field 1.
            // ExceptionNoValue from the encoder ends the method with 4096.
            for (int n = 0; n < vblistTx.size(); n++) {
                VarBind vb = vblistTx.varbindAt(n);
                bySubFieldData = encodeAsmpAidpVarBindField(vb);

                dos.writeByte(1);
                dos.writeShort(bySubFieldData.length);
                dos.write(bySubFieldData);
            }

            // Only request type 163, which is the SET branch below, adds field 2. The user name
            // comes from the request, then from the session, then falls back to an empty string,
            // and is encoded with the platform default charset.
            if (snmprqst.getRequestType() == 163) {
                if (getMajorVersion() >= 3) {
                    String szUsername = snmprqst.getUsername();
                    if (szUsername == null || szUsername.length() <= 0) {
                        szUsername = getUsername();
                    }
                    if (szUsername == null) {
                        szUsername = "";
                    }
                    byte[] byUserName = szUsername.getBytes();

                    dos.writeByte(2);
                    dos.writeShort(byUserName.length);
                    dos.write(byUserName);
                }
            }

            dos.writeByte(255);

            byte[] byFieldDataIn = baos.toByteArray();

            AsmpRequest ar;
            // Maps the SNMP request type to the command ID, per the trace text: 160 GET to 16, 161
            // GETNEXT to 17, and 163 SET to 18. Any other type sets error status 5 and returns 256
            // without sending anything.
            if (snmprqst.getRequestType() == 160) {
                Trace.logInfo("ASMP:Main", "ASMP SNMP GET Request");
                ar = new AsmpRequest(byFieldDataIn, 16, getNextSequence());
            } else if (snmprqst.getRequestType() == 161) {
                Trace.logInfo("ASMP:Main", "ASMP SNMP GETNEXT Request");
                ar = new AsmpRequest(byFieldDataIn, 17, getNextSequence());
            } else if (snmprqst.getRequestType() == 163) {
                Trace.logInfo("ASMP:Main", "ASMP SNMP SET Request");
                ar = new AsmpRequest(byFieldDataIn, 18, getNextSequence());
            } else {
                Trace.logError("ASMP:Main", "Invalid SNMP Request Type");
                snmprqst.setErrorStatus(5);
                return 256;
            }

            Trace.logInfo("ASMP:Main", "ASMP SNMP request sent");

            int nStatus = request(ar, getIntProperty(SNMP_TIMEOUT, "8000"));
            if (nStatus != 0) {
                return nStatus;
            }

            byte[] byFieldDataOut = ar.getData();
            if (byFieldDataOut == null) {
                Trace.logError("ASMP:Main", "ASMP Reply message was " + "empty.");
                return 4097;
            }

            bais = new ByteArrayInputStream(byFieldDataOut);
            dis = new DataInputStream(bais);

            // The ASMP status defaults to 4097, the SNMP error index to 0, and the received
            // varbinds are collected in order of arrival.
            int nSnmpErrorStatus = 0;
            int nSnmpErrorIndex = 0;
            int nErrorStatus = 4097;
            int nLength;
            int nFieldID;
            VarBindList vblistRx = new VarBindList();

            for (;;) {
                nFieldID = dis.readUnsignedByte();

                if (nFieldID == 255) {
                    if (Trace.isTraceEnabled()) {
                        Trace.logInfo(TRACE_CONTEXT, "snmpRequest() Response "
                                + "ErrorStatus["
                                + nErrorStatus + "] " + "ErrorIndex["
                                + nSnmpErrorIndex + "]");
                        for (int n = 0; n < vblistRx.size(); n++) {
                            try {
                                VarBind vb = vblistRx.varbindAt(n);

                                Trace.logInfo(TRACE_CONTEXT, "varbind[" + n + "] ["
                                        + vb.getName() + "]=" + "[" + vb.getStringValue()
                                        + "]");
                            } catch (Exception e) {
                                Trace.logInfo(TRACE_CONTEXT, "Unable to view varbind[" + n + "]");
                            }
                        }
                    }

                    // The response is stored on the request even when the status is nonzero, so
                    // callers can read the error index and any varbinds that were returned.
                    GetResponse response = new GetResponse(vblistRx, snmprqst.getRequestId(), nErrorStatus,
                            nSnmpErrorIndex);

                    snmprqst.setResponse(response);

                    Trace.logInfo("ASMP:Main", "ASMP SNMP request completed. Status=" + nErrorStatus);

                    // Statuses below 256 pass through as the SNMP error status. For example, 2
                    // sets 2 and returns 2. Larger values set error status 5 but return the raw
                    // value, so 4097 sets 5 and returns 4097.
                    if (nErrorStatus != 0) {
                        if (nErrorStatus < 256) {
                            snmprqst.setErrorStatus(nErrorStatus);
                            return nErrorStatus;
                        } else {
                            snmprqst.setErrorStatus(5);
                        }
                    }
                    return nErrorStatus;
                }

                switch (nFieldID) {
                case 1: {
                    nLength = dis.readUnsignedShort();

                    nErrorStatus = dis.readUnsignedShort();
                    break;
                }
                case 2: {
                    nLength = dis.readUnsignedShort();

                    nSnmpErrorIndex = dis.readUnsignedShort();
                    break;
                }
                // If any varbind fails to decode, the method stops at once with error status 5 and
                // returns 5, and no response object is stored.
                case 3: {
                    nLength = dis.readUnsignedShort();

                    byte[] byVarBindFieldData = new byte[nLength];
                    dis.readFully(byVarBindFieldData);

                    try {
                        VarBind vb = decodeAsmpAidpVarBindField(byVarBindFieldData);
                        vblistRx.addVarBind(vb);
                    } catch (Exception ex) {
                        snmprqst.setErrorStatus(5);
                        return 5;
                    }
                    break;
                }
                default: {
                    nLength = dis.readUnsignedShort();
                    byte[] abyUnknownData = new byte[nLength];
                    dis.readFully(abyUnknownData);
                }
                }
            }

        } catch (IOException ex) {
            throw new ExceptionRequestFailed();
        } catch (ExceptionInvalidIndex ex) {
            Trace.logError("ASMP:Main", "Invalid SNMP Request Type", ex);
            snmprqst.setErrorStatus(5);
            return 4096;
        } catch (ExceptionNoValue ex) {
            Trace.logError("ASMP:Main", "Invalid SNMP Request Type", ex);
            snmprqst.setErrorStatus(5);
            return 4096;
        }

    }


    /**
     * Sends the version command (ID 49), advertising "3.0" in field 1. On success it overwrites
     * the whole content of sbVersion with the reply's field 2. It returns 0 only when the reply
     * has status 0 and a version string. A null buffer throws before anything is sent.
     */
    public int versionRequest(StringBuffer sbVersion)
            throws ExceptionRequestFailed {
        if (sbVersion == null) {
            Trace.logError(TRACE_CONTEXT, "Null version passed");
            throw new ExceptionRequestFailed();
        }

        DataInputStream dis;
        DataOutputStream dos;
        ByteArrayInputStream bais;
        ByteArrayOutputStream baos;

        try {
            Assert.isNotEventDispatchThread();

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            byte[] byVersion = "3.0".getBytes();

            dos.writeByte(1);
            dos.writeShort(byVersion.length);
            dos.write(byVersion);

            dos.writeByte(255);

            byte[] byFieldDataIn = baos.toByteArray();

            Trace.logInfo(TRACE_CONTEXT, "ASMP Version Request");
            AsmpRequest ar = new AsmpRequest(byFieldDataIn, 49, getNextSequence());

            Trace.logInfo("ASMP:Main", "ASMP version request sent");

            int nStatus = request(ar, getIntProperty(VERSION_TIMEOUT, "8000"));
            if (nStatus != 0) {
                return nStatus;
            }

            byte[] byFieldDataOut = ar.getData();
            if (byFieldDataOut == null) {
                Trace.logError("ASMP:Main", "ASMP Reply message was empty.");
                return 4097;
            }

            bais = new ByteArrayInputStream(byFieldDataOut);
            dis = new DataInputStream(bais);

            int nErrorStatus = 4097;
            int nFieldID;
            int nLength;
            String szVersion = null;

            for (;;) {
                nFieldID = dis.readUnsignedByte();

                if (nFieldID == 255) {
                    // A reply with status 0 but no field 2 is turned into 4097, and the buffer is
                    // left untouched.
                    if (nErrorStatus == 0) {
                        if (szVersion == null) {
                            Trace.logError(TRACE_CONTEXT, "ASMP Reply message missing " + "version info.");
                            nErrorStatus = 4097;
                        } else {
                            Trace.logInfo(TRACE_CONTEXT, "ASMP version returned [" + szVersion + "]");
                            sbVersion.replace(0, sbVersion.length(), szVersion);
                        }
                    }
                    Trace.logInfo(TRACE_CONTEXT, "ASMP version request " + "completed. Status="
                            + nErrorStatus);
                    return nErrorStatus;
                }

                switch (nFieldID) {
                case 1: {
                    nLength = dis.readUnsignedShort();

                    nErrorStatus = dis.readUnsignedShort();
                    break;
                }
                case 2: {
                    nLength = dis.readUnsignedShort();

                    byte[] abyVersion = new byte[nLength];
                    dis.readFully(abyVersion);
                    // The version bytes are decoded with the platform default charset.
                    szVersion = new String(abyVersion);
                    break;
                }
                default: {
                    nLength = dis.readUnsignedShort();
                    byte[] abyUnknownData = new byte[nLength];
                    dis.readFully(abyUnknownData);
                }
                }
            }

        } catch (IOException ex) {
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Decodes one varbind field body. It reads a name of type 6 stored as 4-byte ints, then a
     * value type byte, a length, and the value. Any problem, including a short buffer, is logged
     * and becomes ExceptionRequestFailed.
     */
    public static VarBind decodeAsmpAidpVarBindField(byte[] byVarBindFieldData)
            throws ExceptionRequestFailed {
        try {
            VarBind vb = new VarBind();

            ByteArrayInputStream bais = new ByteArrayInputStream(byVarBindFieldData);
            DataInputStream dis = new DataInputStream(bais);

            int nNameType = dis.readUnsignedByte();
            if (nNameType != 6) {
                Trace.logError("ASMP:Main", "Exception decoding VarBind : OID Type is incorrect");
                throw new ExceptionRequestFailed();
            }

            // The name length is in bytes, 4 per sub-identifier. For example, length 12 with ints
            // 1, 3 and 6 gives the name "1.3.6". A length that is not a multiple of 4 drops the
            // remainder.
            int nNameLen = dis.readUnsignedShort();
            int nNumInts = nNameLen / 4;
            int oidName[] = new int[nNumInts];
            String szName = "";
            for (int n = 0; n < nNumInts; n++) {
                int nDigit = dis.readInt();
                if (szName.length() > 0) {
                    szName = szName + ".";
                }
                szName = szName + nDigit;
            }
            vb.setName(szName);

            // The value length is read for every type. The integer and 4-byte unsigned cases then
            // read exactly four bytes, whatever the length says.
            int nValType = dis.readUnsignedByte();

            int nValueLen = dis.readUnsignedShort();

            switch (nValType) {
            case 2: {
                int nInteger32 = dis.readInt();
                vb.setIntegerValue(nInteger32);
                break;
            }
            case 4: {
                byte[] byValue = new byte[nValueLen];
                dis.readFully(byValue);
                vb.setOctetStringValue(byValue);
                break;
            }
            case 6: {
                int nNumOidValues = nValueLen / 4;
                int anOidValue[] = new int[nNumOidValues];
                for (int n = 0; n < nNumOidValues; n++) {
                    anOidValue[n] = dis.readInt();
                }
                vb.setOidValue(anOidValue);
                break;
            }
            // IpAddress values must be exactly 4 bytes. Any other length fails the whole decode.
            case 64: {
                if (nValueLen != 4) {
                    Trace.logError("ASMP:Main", "Exception decoding VarBind : Invalid IP Address binding");
                    throw new ExceptionRequestFailed();
                }
                byte[] byAddr = new byte[nValueLen];
                dis.readFully(byAddr);
                IpAddress iaAddr = new IpAddress(byAddr);
                vb.setIpAddressValue(iaAddr);

                break;
            }
            // Counter32 (65), Gauge32 (66) and TimeTicks (67) are read as a signed 4-byte int and
            // widened to long before setUnsignedValue.
            case 65: {
                long lCounter32 = dis.readInt();
                vb.setUnsignedValue(lCounter32, 65);
                break;
            }
            case 66: {
                long lGauge32 = dis.readInt();
                vb.setUnsignedValue(lGauge32, 66);
                break;
            }
            case 67: {
                long lTimeTicks = dis.readInt();
                vb.setUnsignedValue(lTimeTicks, 67);
                break;
            }
            // Unknown value types give a null value. Their value bytes are not consumed, which
            // does not matter because the varbind ends here.
            default: {
                vb.setNullValue();
            }
            }

            return vb;
        } catch (Exception ex) {
            Trace.logError("ASMP:Main", "Exception decoding VarBind : " + ex, ex);
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Builds the byte layout that decodeAsmpAidpVarBindField reads: type 6, the name length in
     * bytes, the name as 4-byte ints, then the syntax byte, a length and the value. Any exception
     * becomes ExceptionNoValue, which snmpRequest turns into status 4096.
     */
    public static byte[] encodeAsmpAidpVarBindField(VarBind vb)
            throws ExceptionNoValue {
        byte[] byFieldData;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            AsnObjectIdentifier aoiName = vb.getOidName();
            int[] oidName = aoiName.getOidValue();

            dos.writeByte(6);
            dos.writeShort(oidName.length * 4);
            for (int n = 0; n < oidName.length; n++) {
                dos.writeInt(oidName[n]);
            }

            switch (vb.getSyntax()) {
            case 2: {
                dos.writeByte((byte) vb.getSyntax());
                dos.writeShort(4);
                dos.writeInt(vb.getIntegerValue());
                break;
            }
            // A null octet string is sent as a zero-length value rather than failing the encode.
            case 4: {
                byte[] byValue = vb.getOctetStringValue();
                if (byValue == null) {
                    dos.writeByte((byte) vb.getSyntax());
                    dos.writeShort(0);
                } else {
                    dos.writeByte((byte) vb.getSyntax());
                    dos.writeShort(byValue.length);
                    dos.write(byValue);
                }
                break;
            }
            case 6: {
                int[] nOidValue = vb.getOidValue();
                dos.writeByte((byte) vb.getSyntax());
                dos.writeShort(4 * nOidValue.length);
                for (int n = 0; n < nOidValue.length; n++) {
                    dos.writeInt(nOidValue[n]);
                }
                break;
            }
            case 64: {
                IpAddress ia = vb.getIpAddressValue();
                byte[] byValue = ia.getBytes();
                dos.writeByte((byte) vb.getSyntax());
                dos.writeShort(byValue.length);
                dos.write(byValue);
                break;
            }
            // All three unsigned syntaxes are written as the low 32 bits of getUnsignedValue. For
            // example, 4294967295 is sent as the int -1.
            case 65:
            case 66:
            case 67: {
                dos.writeByte((byte) vb.getSyntax());
                dos.writeShort(8);
                dos.writeInt((int) vb.getUnsignedValue());
                break;
            }
            // Other syntaxes carry only their type byte and a zero length, for example a null
            // value.
            default: {
                dos.writeByte((byte) vb.getSyntax());
                dos.writeShort(0);
            }
            }

            byFieldData = baos.toByteArray();
            return byFieldData;
        } catch (Exception ex) {
            Trace.logError("ASMP:Main", "Exception encoding VarBind : " + ex);
            throw new ExceptionNoValue();
        }

    }

    /**
     * Sends the open-for-write command (ID 32) with field 1 filename, field 2 size and field 3
     * type, and returns the reply's status field. This class keeps no open-file state: each of the
     * open, write and close calls is a separate request.
     */
    public int openWrite(AsmpFileInfo afi) throws ExceptionRequestFailed {
        DataInputStream dis;
        DataOutputStream dos;
        ByteArrayInputStream bais;
        ByteArrayOutputStream baos;
        byte[] byFieldDataIn;
        byte[] byFieldDataOut;
        byte[] bySendMessge = null;
        int nFieldID;
        int nLength;

        try {
            Assert.isNotEventDispatchThread();

            String szFilename = afi.getFilename();

            long lFileSize = afi.getFileSize();

            int nFileType = afi.getFileType();

            Trace.logInfo("ASMP:Main", "ASMP Open Write Filename=" + szFilename);
            Trace.logInfo("ASMP:Main", "ASMP Open Write Size=" + lFileSize);
            Trace.logInfo("ASMP:Main", "ASMP Open Write Type=" + nFileType);

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // writeBytes keeps only the low 8 bits of each char. The length written is the char
            // count, which matches the byte count.
            dos.writeByte(1);
            dos.writeShort(szFilename.length());
            dos.writeBytes(szFilename);

            dos.writeByte(2);
            dos.writeShort(4);
            // The size is cast to int, so files of 2^31 bytes or more lose their high bits in this
            // field.
            dos.writeInt((int) lFileSize);

            dos.writeByte(3);
            dos.writeShort(2);
            dos.writeShort(nFileType);

            dos.writeByte(255);

            byte[] byFileInfoData = baos.toByteArray();

            byFieldDataIn = byFileInfoData;
            AsmpRequest ar = new AsmpRequest(byFieldDataIn, 32, getNextSequence());

            Trace.logInfo("ASMP:Main", "ASMP OPEN WRITE" + " request sent");

            int nStatus = request(ar, getIntProperty(OPEN_WRITE_TIMEOUT, "30000"));
            if (nStatus != 0) {
                return nStatus;
            }

            byFieldDataOut = ar.getData();
            if (byFieldDataOut == null) {
                Trace.logInfo("ASMP:Main", "ASMP Reply" + " message was empty.");
                return 4097;
            }

            bais = new ByteArrayInputStream(byFieldDataOut);
            dis = new DataInputStream(bais);
            int nErrorStatus = 4097;

            for (;;) {
                nFieldID = dis.readUnsignedByte();

                if (nFieldID == 255) {
                    Trace.logInfo("ASMP:Main", "ASMP OPEN WRITE" + " request completed. Status=" + nErrorStatus);
                    return nErrorStatus;
                }

                switch (nFieldID) {
                case 1: {
                    nLength = dis.readUnsignedShort();

                    nErrorStatus = dis.readUnsignedShort();
                    break;
                }
                default: {
                    nLength = dis.readUnsignedShort();
                    byte[] abyUnknownData = new byte[nLength];
                    dis.readFully(abyUnknownData);
                }
                }

            }


        } catch (IOException ex) {
            throw new ExceptionRequestFailed();
        }

    }


    /**
     * Sends one data block as the write command (ID 33) and returns the reply's status field. For
     * block 3 with 512 bytes, the body is 5 bytes for field 1, 515 for field 2, and 1 for the
     * terminator, 521 in all.
     */
    public int write(AsmpFileData afd) throws ExceptionRequestFailed {
        DataInputStream dis;
        DataOutputStream dos;
        ByteArrayInputStream bais;
        ByteArrayOutputStream baos;
        byte[] byFieldDataIn;
        byte[] byFieldDataOut;
        byte[] bySendMessge = null;
        int nFieldID;
        int nLength;

        try {
            Assert.isNotEventDispatchThread();

            Trace.logInfo("ASMP:Main", "ASMP Write Block=" + afd.getBlockNumber());

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeByte(1);
            dos.writeShort(2);
            // Block numbers are sent as unsigned shorts, so only the low 16 bits of afd's block
            // number reach the appliance.
            dos.writeShort((short) afd.getBlockNumber());

            byte[] byBlockData = afd.getData();
            dos.writeByte(2);
            dos.writeShort(byBlockData.length);
            dos.write(byBlockData);

            dos.writeByte(255);

            byFieldDataIn = baos.toByteArray();

            AsmpRequest ar = new AsmpRequest(byFieldDataIn, 33, getNextSequence());

            Trace.logInfo("ASMP:Main", "ASMP WRITE FILE" + " request sent");

            int nStatus = request(ar, getIntProperty(WRITE_TIMEOUT, "30000"));
            if (nStatus != 0) {
                return nStatus;
            }

            byFieldDataOut = ar.getData();
            if (byFieldDataOut == null) {
                Trace.logInfo("ASMP:Main", "ASMP Reply" + " message was empty.");
                return 4097;
            }

            bais = new ByteArrayInputStream(byFieldDataOut);
            dis = new DataInputStream(bais);
            int nErrorStatus = 4097;

            for (;;) {
                nFieldID = dis.readUnsignedByte();

                if (nFieldID == 255) {
                    Trace.logInfo("ASMP:Main", "ASMP WRITE FILE" + " request completed. Status=" + nErrorStatus);

                    return nErrorStatus;
                }

                switch (nFieldID) {
                case 1: {
                    nLength = dis.readUnsignedShort();

                    nErrorStatus = dis.readUnsignedShort();
                    break;
                }
                default: {
                    nLength = dis.readUnsignedShort();
                    byte[] abyUnknownData = new byte[nLength];
                    dis.readFully(abyUnknownData);
                }
                }

            }


        } catch (IOException ex) {
            throw new ExceptionRequestFailed();
        }

    }


    /**
     * Sends the close-write command (ID 34) with an empty body and returns the reply's status
     * field. Unlike most commands, it logs the IOException before converting it.
     */
    public int closeWrite() throws ExceptionRequestFailed {
        DataInputStream dis;
        DataOutputStream dos;
        ByteArrayInputStream bais;
        ByteArrayOutputStream baos;
        byte[] byFieldDataIn;
        byte[] byFieldDataOut;
        byte[] bySendMessge = null;
        int nLength;
        int nFieldID;

        try {
            Assert.isNotEventDispatchThread();

            Trace.logInfo("ASMP:Main", "ASMP Close Write");

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeByte(255);

            byFieldDataIn = baos.toByteArray();

            AsmpRequest ar = new AsmpRequest(byFieldDataIn, 34, getNextSequence());

            Trace.logInfo("ASMP:Main", "ASMP CLOSE FILE WRITE" + " request sent");

            int nStatus = request(ar, getIntProperty(CLOSE_WRITE_TIMEOUT, "30000"));
            if (nStatus != 0) {
                return nStatus;
            }

            byFieldDataOut = ar.getData();
            if (byFieldDataOut == null) {
                Trace.logInfo("ASMP:Main", "ASMP Reply" + " message was empty.");
                return 4097;
            }

            bais = new ByteArrayInputStream(byFieldDataOut);
            dis = new DataInputStream(bais);
            int nErrorStatus = 4097;

            for (;;) {
                nFieldID = dis.readUnsignedByte();

                if (nFieldID == 255) {
                    Trace.logInfo("ASMP:Main", "ASMP CLOSE FILE WRITE" + " request completed. Status="
                            + nErrorStatus);

                    return nErrorStatus;
                }

                switch (nFieldID) {
                case 1: {
                    nLength = dis.readUnsignedShort();

                    nErrorStatus = dis.readUnsignedShort();
                    break;
                }
                default: {
                    nLength = dis.readUnsignedShort();
                    byte[] abyUnknownData = new byte[nLength];
                    dis.readFully(abyUnknownData);
                }
                }

            }

        } catch (IOException ex) {
            Trace.logError("ASMP:Main", "IOException", ex);
            throw new ExceptionRequestFailed();
        }

    }


    /**
     * Sends the open-for-read command (ID 35) with the filename in field 1. A reply field 2 stores
     * the file size into afi. The method returns the reply's status field, and the size is set
     * even when that status is nonzero.
     */
    public int openRead(AsmpFileInfo afi) throws ExceptionRequestFailed {
        DataInputStream dis;
        DataOutputStream dos;
        ByteArrayInputStream bais;
        ByteArrayOutputStream baos;
        byte[] byFieldDataIn;
        byte[] byFieldDataOut;
        byte[] bySendMessge = null;
        int nFieldID;
        int nLength;

        try {
            Assert.isNotEventDispatchThread();

            String szFilename = afi.getFilename();

            Trace.logInfo("ASMP:Main", "ASMP Open Read Filename=" + szFilename);

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeByte(1);
            dos.writeShort(szFilename.length());
            dos.writeBytes(szFilename);


            dos.writeByte(255);

            byFieldDataIn = baos.toByteArray();

            AsmpRequest ar = new AsmpRequest(byFieldDataIn, 35, getNextSequence());

            Trace.logInfo("ASMP:Main", "ASMP OPEN FILE READ" + " request sent");

            int nStatus = request(ar, getIntProperty(OPEN_READ_TIMEOUT, "30000"));
            if (nStatus != 0) {
                return nStatus;
            }

            byFieldDataOut = ar.getData();
            if (byFieldDataOut == null) {
                Trace.logError("ASMP:Main", "ASMP Reply" + " message was empty.");
                return 4097;
            }

            bais = new ByteArrayInputStream(byFieldDataOut);
            dis = new DataInputStream(bais);
            int nErrorStatus = 4097;
            long lFileSize;

            for (;;) {
                nFieldID = dis.readUnsignedByte();

                if (nFieldID == 255) {
                    Trace.logInfo("ASMP:Main", "ASMP OPEN FILE READ" + " request completed. Status=" + nErrorStatus);

                    return nErrorStatus;
                }

                switch (nFieldID) {
                case 1: {
                    nLength = dis.readUnsignedShort();

                    nErrorStatus = dis.readUnsignedShort();
                    break;
                }
                case 2: {
                    nLength = dis.readUnsignedShort();

                    // The size is read as a signed 4-byte int and widened, matching the int cast
                    // used by openWrite.
                    lFileSize = (long) dis.readInt();

                    afi.setFileSize(lFileSize);
                    break;
                }
                default: {
                    nLength = dis.readUnsignedShort();
                    byte[] abyUnknownData = new byte[nLength];
                    dis.readFully(abyUnknownData);
                }
                }

            }

        } catch (IOException ex) {
            Trace.logError("ASMP:Main", "IOException during openRead", ex);
            throw new ExceptionRequestFailed();
        }

    }

    /**
     * Requests one block with the read command (ID 36). The reply's block number (field 2) and
     * data (field 3) are copied into afd as they arrive. The method returns the reply's status
     * field, so afd may hold partial updates when the status is nonzero.
     */
    public int read(AsmpFileData afd) throws ExceptionRequestFailed {
        DataInputStream dis;
        DataOutputStream dos;
        ByteArrayInputStream bais;
        ByteArrayOutputStream baos;
        byte[] byFieldDataIn;
        byte[] byFieldDataOut;
        byte[] bySendMessge = null;
        int nFieldID;
        int nLength;

        try {
            Assert.isNotEventDispatchThread();

            Trace.logInfo("ASMP:Main", "ASMP Read Block Number=" + afd.getBlockNumber());

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeByte(1);
            dos.writeShort(2);
            dos.writeShort(afd.getBlockNumber());

            dos.writeByte(255);

            byFieldDataIn = baos.toByteArray();

            AsmpRequest ar = new AsmpRequest(byFieldDataIn, 36, getNextSequence());

            Trace.logInfo("ASMP:Main", "ASMP READ FILE" + " request sent");

            int nStatus = request(ar, getIntProperty(READ_TIMEOUT, "30000"));
            if (nStatus != 0) {
                return nStatus;
            }

            byFieldDataOut = ar.getData();
            if (byFieldDataOut == null) {
                Trace.logError("ASMP:Main", "ASMP Reply" + " message was empty.");
                return 4097;
            }

            bais = new ByteArrayInputStream(byFieldDataOut);
            dis = new DataInputStream(bais);
            int nErrorStatus = 4097;

            for (;;) {
                nFieldID = dis.readUnsignedByte();

                if (nFieldID == 255) {
                    Trace.logInfo("ASMP:Main", "ASMP READ FILE" + " request completed. Status=" + nErrorStatus);

                    return nErrorStatus;
                }

                {
                    switch (nFieldID) {
                    case 1: {
                        nLength = dis.readUnsignedShort();

                        nErrorStatus = dis.readUnsignedShort();
                        break;
                    }
                    case 2: {
                        nLength = dis.readUnsignedShort();

                        int nBlockNumber = dis.readUnsignedShort();

                        afd.setBlockNumber(nBlockNumber);
                        break;
                    }
                    case 3: {
                        nLength = dis.readUnsignedShort();

                        byte[] byBlockData = new byte[nLength];
                        dis.readFully(byBlockData);

                        afd.setData(byBlockData);
                        break;
                    }
                    default: {
                        nLength = dis.readUnsignedShort();
                        byte[] abyUnknownData = new byte[nLength];
                        dis.readFully(abyUnknownData);
                    }

                    }
                }

            }

        } catch (IOException ex) {
            throw new ExceptionRequestFailed();
        }

    }

    /**
     * Sends the close-read command (ID 37) with an empty body and returns the reply's status
     * field.
     */
    public int closeRead() throws ExceptionRequestFailed {
        DataInputStream dis;
        DataOutputStream dos;
        ByteArrayInputStream bais;
        ByteArrayOutputStream baos;
        byte[] byFieldDataIn;
        byte[] byFieldDataOut;
        byte[] bySendMessge = null;
        int nLength;
        int nFieldID;

        try {
            Assert.isNotEventDispatchThread();

            Trace.logInfo("ASMP:Main", "ASMP Close Read");

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeByte(255);

            byFieldDataIn = baos.toByteArray();

            AsmpRequest ar = new AsmpRequest(byFieldDataIn, 37, getNextSequence());

            Trace.logInfo("ASMP:Main", "ASMP CLOSE FILE READ" + " request sent");

            int nStatus = request(ar, getIntProperty(CLOSE_READ_TIMEOUT, "30000"));
            if (nStatus != 0) {
                return nStatus;
            }

            byFieldDataOut = ar.getData();
            if (byFieldDataOut == null) {
                Trace.logError("ASMP:Main", "ASMP Reply" + " message was empty.");
                return 4097;
            }

            bais = new ByteArrayInputStream(byFieldDataOut);
            dis = new DataInputStream(bais);
            int nErrorStatus = 4097;

            for (;;) {
                nFieldID = dis.readUnsignedByte();

                if (nFieldID == 255) {
                    Trace.logInfo("ASMP:Main", "ASMP CLOSE FILE READ" + " request completed. Status="
                            + nErrorStatus);

                    return nErrorStatus;
                }

                switch (nFieldID) {
                case 1: {
                    nLength = dis.readUnsignedShort();

                    nErrorStatus = dis.readUnsignedShort();
                    break;
                }
                default: {
                    nLength = dis.readUnsignedShort();
                    byte[] abyUnknownData = new byte[nLength];
                    dis.readFully(abyUnknownData);
                }
                }

            }

        } catch (IOException ex) {
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Observers receive ObserverHint objects: kind 1 carries a broadcast code or message, and kind
     * 2 carries a connection-lost message.
     */
    public void addObserver(Observer observer) {
        Trace.logInfo("ASMP:BCAST", "addObserver");
        m_observable.addObserver(observer);
        Trace.logInfo("ASMP:BCAST", "New Observer added. Total Count = " + m_observable.countObservers());
    }

    public void removeObserver(Observer observer) {
        Trace.logInfo("ASMP:BCAST", "removeObserver");
        m_observable.deleteObserver(observer);
        Trace.logInfo("ASMP:BCAST", "Observer removed. Total Count = " + m_observable.countObservers());
    }

    /**
     * Parses a broadcast reply and notifies the observers at most once. Field 1 is the type, field
     * 2 a UTF-8 message and field 3 a message code. Parse errors, including a body cut short
     * before 255, are logged and swallowed. It locks m_observable, so it never overlaps the
     * connection-lost handler.
     */
    private void notifyObserversBroadcast(AsmpRequest arRx) {
        synchronized (m_observable) {
            ByteArrayInputStream bais;
            byte[] byFieldDataOut;
            int nLength;
            int nFieldID;

            try {
                Assert.isNotEventDispatchThread();

                Trace.logInfo("ASMP:BCAST", "notifyObserversBroadcast");

                byFieldDataOut = arRx.getData();
                if (byFieldDataOut == null) {
                    Trace.logError("ASMP:BCAST", "ASMP broadcast message was empty.");
                    return;
                }

                bais = new ByteArrayInputStream(byFieldDataOut);
                DataInputStream dis = new DataInputStream(bais);

                int nFieldType = 0;
                String szMessage = "";
                int nMessageCode = 0;

                Trace.logInfo("ASMP:BCAST", "Parsing Broadcast Record Data");
                for (;;) {
                    nFieldID = dis.readUnsignedByte();

                    if (nFieldID == 255) {
                        // Only type 1 is delivered. A positive message code wins over the message
                        // text, so a broadcast with both sends only the code as an Integer.
                        if (nFieldType == 1
                                && nMessageCode > 0) {
                            Trace.logInfo("ASMP:BCAST", "Valid Broadcast Message. " + "Notify Observers Msg Code");

                            ObserverHint oh = new ObserverHint(
                                    1, new Integer(nMessageCode));

                            m_observable.notifyObservers(oh);
                            Trace.logInfo("ASMP:BCAST",
                                    m_observable.countObservers() + " Observer(s) notified");

                            // After any delivered broadcast, the later connection-lost notice is
                            // not sent to observers. The broadcast counts as the explanation that
                            // observers already have.
                            m_bNotifiedConnectionLost = true;

                        } else if (nFieldType == 1
                                && szMessage.length() > 0) {
                            Trace.logInfo("ASMP:BCAST", "Valid Broadcast Message. " + "Notify Observers Msg String");

                            ObserverHint oh = new ObserverHint(
                                    1, szMessage);

                            m_observable.notifyObservers(oh);
                            Trace.logInfo("ASMP:BCAST",
                                    m_observable.countObservers() + " Observer(s) notified");

                            m_bNotifiedConnectionLost = true;
                        } else {
                            Trace.logError("ASMP:BCAST", "Invalid BCast Message (No message)");
                        }
                        return;
                    }
                    switch (nFieldID) {

                    case 1: {
                        Trace.logInfo("ASMP:BCAST", "Field=TYPE");
                        nLength = dis.readUnsignedShort();
                        nFieldType = dis.readUnsignedShort();
                        Trace.logInfo("ASMP:BCAST", "Length=" + nLength);
                        Trace.logInfo("ASMP:BCAST", "Type=" + nFieldType);
                        break;
                    }
                    case 2: {
                        Trace.logInfo("ASMP:BCAST", "Field=MESSAGE");
                        nLength = dis.readUnsignedShort();
                        byte[] abyMessage = new byte[nLength];
                        dis.readFully(abyMessage);
                        szMessage = new String(abyMessage, "UTF-8");
                        Trace.logInfo("ASMP:BCAST", "Length=" + nLength);
                        Trace.logInfo("ASMP:BCAST", "Message=" + szMessage);
                        break;
                    }
                    case 3: {
                        Trace.logInfo("ASMP:BCAST", "Field=MSGCODE");
                        nLength = dis.readUnsignedShort();
                        nMessageCode = dis.readUnsignedShort();

                        Trace.logInfo("ASMP:BCAST", "Length=" + nLength);
                        Trace.logInfo("ASMP:BCAST", "Code=" + nMessageCode);
                        break;
                    }
                    default: {
                        Trace.logInfo("ASMP:BCAST", "Unknown Field. ID=" + nFieldID);

                        nLength = dis.readUnsignedShort();
                        byte[] abyUnknownData = new byte[nLength];
                        dis.readFully(abyUnknownData);
                    }
                    }

                }
            } catch (Exception ex) {
                Trace.logError("ASMP:BCAST", "Improperly formatted Broadcast " + "message", ex);
            }
        }
    }


    /**
     * Handles a lost connection, normally reported by the keep-alive thread. An SSL
     * backward-compatible session that drops during setup is reconnected. Otherwise it wakes all
     * waiting requesters, then closes the session (during logout) or marks it CONNECTION_LOST and
     * notifies observers once. In both of these last cases this dispatcher thread is stopped.
     */
    public void notifyObserverConnectionLost(String szMessage) {
        synchronized (m_observable) {
            // This case covers an appliance that drops the connection on session setup. The
            // aborted setup request returns 4096 to startSession, which goes on because the
            // backward-compatible flag is set. The SSL stage then layers onto the fresh socket
            // made here.
            if (m_bSslConnection && m_bBackwardCompatible && !m_bSessionSetupComplete) {
                Trace.logInfo("ASMP:DISC",
                        "Connection lost and backward compatibility mode is "
                                + "ON.  Notifying all outstanding requests, so "
                                + "they don't continue to wait...");

                try {
                    abortRequests();

                    Trace.logInfo("ASMP:DISC", "Opening new socket for SSL connection...");

                    // Unlike connect, this single reconnect has no retries and ignores the cancel
                    // flag.
                    m_socketApplianceTcp = new Socket();


                    m_socketApplianceTcp.connect(new InetSocketAddress(m_iaAppliance, 3211),
                            m_nTcpConnectionTimeout);

                    Trace.logInfo("ASMP:DISC", "TCP Socket created again.");

                    // The old threads are told to stop without waiting. startSession later builds
                    // new ones over the SSL streams of the new socket.
                    m_threadRx.stopThread();
                    m_threadTx.stopThread();

                } catch (IOException ex) {
                    Trace.logError("ASMP:DISC", "TCP Connection Establishment " + "failed. ", ex);
                    setSessionStatus(SESSION_CONNECTION_LOST);
                    stopThread();
                }

            }
            else {
                abortRequests();

                if (m_bLogoutInProgress) {
                    Trace.logInfo("ASMP:DISC", "Connection Lost. Logout " + "in progress.");
                    setSessionStatus(SESSION_CLOSED);
                    stopThread();
                } else {
                    Trace.logInfo("ASMP:DISC", "Connection Lost. Notify Observers");

                    // Only the first loss, or a broadcast that came before it, produces an
                    // observer notice. Later calls still set the status and stop the thread.
                    if (m_bNotifiedConnectionLost) {
                        Trace.logInfo("ASMP:DISC", "Already Notified.");
                    } else {
                        m_bNotifiedConnectionLost = true;
                        ObserverHint oh = new ObserverHint(
                                2, szMessage);

                        m_observable.notifyObservers(oh);
                        Trace.logInfo("ASMP:DISC", m_observable.countObservers() + " Observer(s) notified");
                    }

                    setSessionStatus(SESSION_CONNECTION_LOST);
                    stopThread();
                }
            }
        }
    }


    /**
     * Wakes every queued requester without storing a reply. Each one then finds a state other than
     * 2 and returns 4096 from request, as its log line warns. The requests stay queued until their
     * own finally blocks remove them.
     */
    protected void abortRequests() {
        synchronized (m_queueRequests) {
            int nTotalRequests = m_queueRequests.size();
            Trace.logInfo("ASMP:abortRequests", "Number of outstanding " + "requests="
                    + nTotalRequests);

            for (int i = 0; i < nTotalRequests; i++) {
                AsmpRequest arOutstandingMsg = (AsmpRequest) m_queueRequests.elementAt(i);

                synchronized (arOutstandingMsg) {
                    Trace.logInfo("ASMP:abortRequests", "Notify requestor for command "
                            + "ID=" + arOutstandingMsg.getCommandID() + " (note: requestor may report "
                            + "TIMEOUT as a result).");

                    arOutstandingMsg.notify();
                }
            }
        }
    }


    /**
     * Returns null until a session socket is set, and again after cleanup clears it.
     */
    public InetAddress getLocalIpAddress() {
        InetAddress iaLocalIpAddress = null;

        if (m_socketAppliance != null) {
            iaLocalIpAddress = m_socketAppliance.getLocalAddress();
            Trace.logInfo("ASMP:Main", "Local host/IP address is " + iaLocalIpAddress.getHostName() + "/"
                    + iaLocalIpAddress.getHostAddress());

        }

        return iaLocalIpAddress;
    }


    public InetAddress getTargetAddress() {
        return m_iaAppliance;
    }


    /**
     * The session-wide user name that snmpRequest falls back to for SET requests on major version
     * 3 or higher.
     */
    public String getUsername() {
        return m_szUsername;
    }

    public void setUsername(String szUsername) {
        m_szUsername = szUsername;
    }

    public String getVersion() {
        return m_szAsmpVersion;
    }

    /**
     * Holds -1 before determineApplianceAsmpVersion runs or when parsing failed. snmpRequest
     * compares it with 3.
     */
    public int getMajorVersion() {
        return m_nAsmpMajorVersion;
    }

    public int getMinorVersion() {
        return m_nAsmpMinorVersion;
    }

    public boolean isSessionSetupComplete() {
        return m_bSessionSetupComplete;
    }

    public boolean isBackwardCompatible() {
        return m_bBackwardCompatible;
    }

    public boolean isSslConnection() {
        return m_bSslConnection;
    }

    public void setProperty(String szKey, String szValue) {
        m_properties.setProperty(szKey, szValue);
    }

    /**
     * Reads a property or the given default, trims it, and parses it as an int. A non-numeric
     * value makes new Integer throw NumberFormatException to the caller, which is the command
     * method running the request.
     */
    public int getIntProperty(String szKey, String szDefault) {
        Integer intProperty = new Integer(m_properties.getProperty(szKey, szDefault).trim());

        return intProperty.intValue();
    }

    /**
     * java.util.Observable only delivers after setChanged, so both overloads set it first. Without
     * that, every notifyObservers call here would reach no observer.
     */
    class AsmpSessionObservable extends Observable {
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }

        public void notifyObservers(Object obj) {
            setChanged();
            super.notifyObservers(obj);
        }
    }

    /**
     * Polls the appliance with a keep-alive command (ID 38) on each pass of its ThreadContinuous
     * loop. It reports any failure through notifyObserverConnectionLost, using the localized
     * connection-lost text.
     */
    class ThreadKeepAlive extends ThreadContinuous {
        private final static int KEEP_ALIVE_INTERVAL = 60;
        private final static int KEEP_ALIVE_TIMEOUT = 120;

        ThreadKeepAlive() {
            // The ThreadContinuous argument is 60 × 1000 = 60000. Field 1 of each poll carries the
            // unscaled interval 60 and field 2 the timeout 120.
            super(KEEP_ALIVE_INTERVAL * 1000L);
        }

        protected void performTask() {
            DataInputStream dis;
            DataOutputStream dos;
            ByteArrayInputStream bais;
            ByteArrayOutputStream baos;
            byte[] byFieldDataIn;
            byte[] byFieldDataOut;
            int nLength;
            int nFieldID;

            try {

                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);

                dos.writeByte(1);
                dos.writeShort(2);
                dos.writeShort(KEEP_ALIVE_INTERVAL);

                dos.writeByte(2);
                dos.writeShort(2);
                dos.writeShort(KEEP_ALIVE_TIMEOUT);

                dos.writeByte(255);

                byFieldDataIn = baos.toByteArray();

                AsmpRequest ar = new AsmpRequest(byFieldDataIn, 38, getNextSequence());

                Trace.logInfo("ASMP:KeepAlive", "ASMP KeepAlive request sent");
                // Uses the KEEP_ALIVE property, default 30000, as the reply timeout. A timeout
                // returns 4096 and is treated as a lost connection.
                int nStatus = request(ar, getIntProperty(KEEP_ALIVE, "30000"));

                if (nStatus != 0) {
                    Trace.logError("ASMP:KeepAlive", "Keep Alive Poll Failed");
                    notifyObserverConnectionLost(res.getString("IDS_Connection_Lost"));
                    return;
                }

                byFieldDataOut = ar.getData();
                if (byFieldDataOut == null) {
                    Trace.logError("ASMP:KeepAlive", "Keep Alive Poll Failed. " + "NULL Data");
                    notifyObserverConnectionLost(res.getString("IDS_Connection_Lost"));
                    return;
                }

                bais = new ByteArrayInputStream(byFieldDataOut);
                dis = new DataInputStream(bais);
                int nErrorStatus = 4097;

                for (;;) {
                    nFieldID = dis.readUnsignedByte();

                    if (nFieldID == 255) {
                        Trace.logInfo("ASMP:KeepAlive", "ASMP Keep ALive completed. " + "Status="
                                + nErrorStatus);

                        // Status 0 means the appliance is alive. Status 256 is logged as an
                        // appliance that does not support keep-alive and is accepted as well. Any
                        // other value, including the default 4097 when field 1 is missing, is
                        // treated as a lost connection.
                        if (nErrorStatus == 0) {
                            Trace.logInfo("ASMP:KeepAlive", "Keep Alive successful");
                            return;
                        } else if (nErrorStatus == 256) {
                            Trace.logInfo("ASMP:KeepAlive", "NOTE: OLD APPLIANCE, DOES NOT "
                                    + "SUPPORT KEEP ALIVE");
                            return;
                        }

                        Trace.logError("ASMP:KeepAlive", "Keep Alive Poll Failed");
                        notifyObserverConnectionLost(res.getString("IDS_Connection_Lost"));
                        return;
                    }

                    switch (nFieldID) {
                    case 1: {
                        nLength = dis.readUnsignedShort();

                        nErrorStatus = dis.readUnsignedShort();
                        break;
                    }
                    default: {
                        nLength = dis.readUnsignedShort();
                        byte[] abyUnknownData = new byte[nLength];
                        dis.readFully(abyUnknownData);
                    }
                    }

                }

            } catch (IOException ex) {
                Trace.logError("ASMP:KeepAlive", "Keep Alive request failed. " + "IOException");
                notifyObserverConnectionLost(res.getString("IDS_Connection_Lost"));
            }
            catch (ExceptionRequestFailed ex) {
                Trace.logError("ASMP:KeepAlive", "Keep Alive request failed. " + ex.getMessage());
                notifyObserverConnectionLost(res.getString("IDS_Connection_Lost"));
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so changes made by one caller are visible to every
     * other holder of this session.
     */
    public Map getSessionMap() {
        return m_SessionMap;
    }

}
