package com.valtarex.dsview.client.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.ssh2.util.RandomSeed;
import com.valtarex.protocols.socket.SSHHelper;
import com.mindbright.nio.NetworkConnection;
import com.mindbright.ssh2.SSH2;
import com.mindbright.ssh2.SSH2AuthPublicKey;
import com.mindbright.ssh2.SSH2Authenticator;
import com.mindbright.ssh2.SSH2Connection;
import com.mindbright.ssh2.SSH2Exception;
import com.mindbright.ssh2.SSH2HostKeyVerifier;
import com.mindbright.ssh2.SSH2Preferences;
import com.mindbright.ssh2.SSH2SessionChannel;
import com.mindbright.ssh2.SSH2Signature;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.ssh2.SSH2TransportEventAdapter;
import com.mindbright.ssh2.SSH2UserAuth;
import com.mindbright.util.SecureRandomAndPad;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client SSH2
 */
class SerialSSH2Client {
    /**
     * oid for the CPS ssh public key value
     */
    public static final String BUBBLEBABBLE_FOR_CPS = "1.3.6.1.4.1.10418.2.2.8.3"; //$NON-NLS-1$;
    /**
     * oid for the CCM ssh public key value
     */
    public static final String BUBBLEBABBLE_FOR_CCM = "1.3.6.1.4.1.10418.13.2.8.3"; //$NON-NLS-1$;

    // Terminal mode definition, see OpenSSH ttymodes.c : ssh_tty_parse_modes()
    //
    public static final byte SIGNAL_VINTR = 3;
    /**
     * These byte values mirror the mode values encoded in TERMINAL_MODES; keep the two in step.
     */
    public static final byte SIGNAL_VQUIT = 28;
    public static final byte SIGNAL_VSUSP = 26;
    public static final byte SIGNAL_VSTOP = 19;
    public static final byte SIGNAL_VSTART = 17;
    public static final byte SIGNAL_VERASE = 127;
    public static final byte SIGNAL_VKILL = 21;
    /**
     * Encoded terminal modes (opcode, value pairs terminated by 0)
     */
    private static final byte[] TERMINAL_MODES = new byte[] {
        1, 3, // VINTR <number>
        2, 28, // VQUIT <number>
        3, 127, // VERASE <number>;
        4, 21, // VKILL <number>;
        8, 17, // VSTART <number>;
        9, 19, // VSTOP <number>;
        10, 26, // VSUSP <number>;
        0,
    };

    /**
     * The status of the dsview session
     */
    private final SessionStatus m_sessionStatus;

    /**
     * The SSH2 Transportation layer
     */
    private volatile SSH2Transport m_transport;

    /**
     * The SSH2 authentication layer
     */
    private volatile SSH2UserAuth m_userAuth;

    /**
     * The SSH2 user connection layer
     */
    private volatile SSH2Connection m_connection;

    /**
     * The SSH2 session
     */
    private volatile SSH2SessionChannel m_session;

    /**
     * Settings applied to the terminal.
     */
    private final TerminalSettings m_terminalSettings;

    /**
     * Creates the client
     *
     * @param serverSocket
     *        The network connection to the server.
     * @param sessionStatus
     *        The session status
     * @param terminalSettings
     *        The settings applied to the terminal
     */
    SerialSSH2Client(NetworkConnection serverSocket, SessionStatus sessionStatus, TerminalSettings terminalSettings)
        throws IOException {
        // Both fields are assigned before the transport is built because the host-key callback and
        // the preferences read m_sessionStatus during the handshake.
        m_terminalSettings = terminalSettings;
        m_sessionStatus = sessionStatus;

        if (!buildTransportLayer(serverSocket)) {
            throw new IOException("Failed to build SSH2 Transport layer"); //$NON-NLS-1$
        } // end of if

        // Authentication is attempted once while the transport is up; a false result from
        // buildAuthenticationLayer with a live transport ends construction with an exception.
        while (m_transport.isConnected()) {
            if (buildAuthenticationLayer()) {
                //We are ready to continue!
                break;
            } // end of if

            // A transport that drops mid-attempt is reported with its own exception.
            if (!m_transport.isConnected()) {
                throw new IOException("SSH2 Transport layer Failed during Auth"); //$NON-NLS-1$
            } // end of if
            close();
            throw new IOException("SSH2 Authentication Failed"); //$NON-NLS-1$
        } // end of while

        // The loop also exits when the transport was never connected, so this check covers the
        // case where no authentication attempt ran.
        if (!m_transport.isConnected()) {
            throw new IOException("SSH2 Transport layer Failed after Auth"); //$NON-NLS-1$
        } // end of if

        // The channel is opened only after authentication, because SSH2Connection is built on top
        // of m_userAuth.
        m_session = buildConnectionLayer();
        if (m_session == null) {
            throw new IOException("SSH2 Connection layer Failed"); //$NON-NLS-1$
        } // end of if

    }

    /**
     * Read data from the SSH2 session
     *
     * @param abyBuff
     *        The buffer to read
     *
     * @return the number of bytes read from the socket stream
     *
     * @throws IOException
     */
    int read(byte[] abyBuff) throws IOException {
        // The value comes from the stdout stream's read, so -1 signals end of stream, following
        // InputStream.
        int nNumRead = 0;
        try {
            nNumRead = m_session.getStdOut().read(abyBuff);
        } catch (Throwable t) {
            Trace.logError("SSH2Client:read", "Read Failed", t); //$NON-NLS-1$ //$NON-NLS-2$
            // Callers see only IOException; any other Throwable is wrapped and keeps only its
            // message.
            if (t instanceof IOException) {
                throw (IOException) t;
            } else {
                throw new IOException(t.getMessage());
            } // end of if-else
        } // end of catch

        return nNumRead;
    }

    /**
     * Write data to the SSH2 session
     *
     * @param abyBuff
     *        The buffer containing data to be written
     * @param nOff
     *        The offset into the buffer to starting writing data
     * @param nLen
     *        The length of data to be written
     *
     * @throws IOException
     */
    void write(byte[] abyBuff, int nOff, int nLen) throws IOException {
        try {
            // Data is passed without buffering delay so that single keystrokes reach the device at
            // once.
            m_session.stdinWriteNoLatency(abyBuff, nOff, nLen);
        } catch (Throwable t) {
            Trace.logError("SSH2Client:write", "Write Failed", t); //$NON-NLS-1$ //$NON-NLS-2$
            // Callers see only IOException; any other Throwable is wrapped and keeps only its
            // message.
            if (t instanceof IOException) {
                throw (IOException) t;
            } else {
                throw new IOException(t.getMessage());
            } // end of if-else
        } // end of catch
    }

    /**
     * Get the SSH2 session channel
     *
     * @return The session channel to use.
     */
    SSH2SessionChannel getSession() {
        return m_session;
    }

    /**
     * Force an update to the terminal settings in the session.
     */
    void updateTerminalSettings() {
        try {
            // Failures are logged and swallowed, so a failed terminal update never ends the
            // session.
            m_session.setEnvironment("TERM", m_terminalSettings.getType()); //$NON-NLS-1$
            m_session.sendWindowChange(m_terminalSettings.getHeight(), m_terminalSettings.getWidth());
        } catch (Throwable t) {
            Trace.logError("SSH2Client:updateTerminalSettings", "Update Failed", t); //$NON-NLS-1$ //$NON-NLS-2$
        } // end of catch
    }

    /**
     * End the SSH2 session
     */
    void close() {
        // m_transport being null marks an already-closed client, which makes repeated close calls
        // harmless.
        if (m_transport != null) {
            Trace.logInfo("SSH2Client:close", "Disconnecting"); //$NON-NLS-1$ //$NON-NLS-2$
            try {
                // The session is closed before the transport disconnects so the channel is shut
                // while the link still exists. Each step's errors are ignored so that the next
                // step still runs.
                m_session.close();
            } catch (Throwable e) {
                //ignore
            }

            try {
                m_transport.normalDisconnect("DSView Client Terminated"); //$NON-NLS-1$
            } catch (Throwable e) {
                //ignore
            }

            // Both references are cleared so a later close takes the "already closed" branch.
            m_transport = null;
            m_session = null;
        } else {
            Trace.logInfo("SSH2Client:close", "Transport already closed."); //$NON-NLS-1$ //$NON-NLS-2$
        } // end of else
    }

    /**
     * Create the Transportation layer to allow for communication with the
     * server.
     *
     * @return True if successful and false if there was a problem establishing
     *         the layer.
     */
    private boolean buildTransportLayer(NetworkConnection serverSocket) {
        SSH2Preferences prefs = new SSH2Preferences();
        // The preferences fix a single cipher, MAC and no compression, so a server that offers
        // none of these fails key exchange here.
        prefs.setPreference("kex-algorithms", "diffie-hellman-group1-sha1,diffie-hellman-group-exchange-sha1"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("server-host-key-algorithms", "ssh-rsa,ssh-dss"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("enc-algorithms-cli2srv", "aes128-cbc"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("enc-algorithms-srv2cli", "aes128-cbc"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("mac-algorithms-cli2srv", "hmac-sha1"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("mac-algorithms-srv2cli", "hmac-sha1"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("comp-algorithms-cli2srv", "none"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("comp-algorithms-srv2cli", "none"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("languages-cli2srv", ""); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("languages-srv2cli", ""); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("package-version", SSH2.getPackageVersion("DSView 3 SSH-Telnet Proxy", 1, 0, ""));
        prefs.setPreference("protocol", "auto"); //$NON-NLS-1$ //$NON-NLS-2$
        // The server address comes from the session status as a numeric host address, so no name
        // lookup is done for it.
        prefs.setPreference("server", m_sessionStatus.getIpAddress().getHostAddress()); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("real-server", "real-server"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("local-bind", getLocalHostAddress()); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("port", m_sessionStatus.getPort() + ""); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("proxy-type", "none"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("proxy-host", "proxy-host"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("proxy-port", "proxy-port"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("proxy-user", "proxy-user"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("proxy-proto", "proxy-proto"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("username", ""); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("tispassword", "tispassword"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("passphrase", ""); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("proxy-password", "proxy-password"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("auth-method", "password"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("display", "localhost:0"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("mtu", "0"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("alive", "0"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("compression", "0"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("x11-forward", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("prvport", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("force-pty", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("remfwd", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("idhost", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("portftp", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("sftpbridge-host", ""); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("sftpbridge-port", ""); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.setPreference("strict-hostid", "false"); //$NON-NLS-1$ //$NON-NLS-2$

        try {
            Trace.logInfo("SSH2Client:buildTransportLayer", "Establishing Transport"); //$NON-NLS-1$ //$NON-NLS-2$

            RandomSeed seed = randomSeed();
            SecureRandomAndPad secureRandom = null;

            if (secureRandom == null) {
                // The 20 seed bytes are read in blocking mode, so this call can wait until the
                // seed source has enough entropy.
                byte[] seedBytes = seed.getBytesBlocking(20, false);
                secureRandom = new SecureRandomAndPad();
                secureRandom.setPadSeed(seedBytes);
            } else {
                int bytes = seed.getAvailableBits() / 8;
                secureRandom.setSeed(seed.getBytesBlocking(bytes > 20 ? 20 : bytes));
            } // end of if-else

            //Obtain a 20 byte pad
            secureRandom.setPadSeed(seed.getBytes(20));

            m_transport = new SSH2Transport(serverSocket, prefs, secureRandom);
            // The host is accepted only when verifySSH2Host returns true. Any exception during
            // verification rejects the host.
            m_transport.setEventHandler(new SSH2TransportEventAdapter() {
                /*
                 * (non-Javadoc)
                 *
                 * @see com.mindbright.ssh2.SSH2TransportEventAdapter#kexAuthenticateHost(com.mindbright.ssh2.SSH2Transport,
                 *      com.mindbright.ssh2.SSH2Signature)
                 */
                @Override
                public boolean kexAuthenticateHost(SSH2Transport tp, SSH2Signature serverHostKey) {
                    try {
                        return verifySSH2Host(serverHostKey);
                    } catch (Exception e) {
                        return false;
                    } // end of catch
                }
            });

            Trace.logInfo("SSH2Client:buildTransportLayer", "Booting"); //$NON-NLS-1$ //$NON-NLS-2$
            m_transport.boot();

            Trace.logInfo("SSH2Client:buildTransportLayer", "Waiting for key exchange"); //$NON-NLS-1$ //$NON-NLS-2$
            // Wait for key exchange completion.
            m_transport.waitForKEXComplete();
            if (!m_transport.isConnected()) {
                Trace.logInfo("SSH2Client:buildTransportLayer", "Transport not connected!"); //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            } // end of if
        } catch (Throwable thr) {
            // Every failure while building the transport is reported as false, which the
            // constructor turns into an IOException.
            Trace.logError("SSH2Client:buildTransportLayer", "Error Occured", thr); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        } // end of catch

        Trace.logInfo("SSH2Client:buildTransportLayer", "Success"); //$NON-NLS-1$ //$NON-NLS-2$
        return true;
    } // end of buildTransportLayer

    private static RandomSeed randomSeed() {
        // The seed is created lazily and shared through SSHHelper, so all clients use one
        // RandomSeed instance.
        if (SSHHelper.m_randomSeed == null) {
            SSHHelper.m_randomSeed = new RandomSeed("/dev/random", "/dev/urandom");
        } // end of if

        return SSHHelper.m_randomSeed;
    }

    /**
     * Create the Authentication layer to allow for a user to access the
     * resources of the target.
     *
     * @throws IOException
     * @return True if successful and false if there was a problem authenticating
     *         the user.
     */
    private boolean buildAuthenticationLayer() throws IOException {
        X509Certificate x509UserCert = null;

        Trace.logInfo("SSH2Client:buildAuthenticationLayer", "Converting Certificate"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X509"); //$NON-NLS-1$
            x509UserCert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(m_sessionStatus
                .getAdsapCert().getEncoded()));
        } catch (CertificateException ex1) {
            // An unparsable user certificate fails the attempt, and the constructor then gives up
            // with an exception.
            return false;
        }

        Trace.logInfo("SSH2Client:buildAuthenticationLayer", "Obtaining Username"); //$NON-NLS-1$ //$NON-NLS-2$
        String szsubject = x509UserCert.getSubjectDN().getName();
        String sMessage = "Orignal subject from " + szsubject; //$NON-NLS-1$

        Trace.logInfo("SSH2Client:buildAuthenticationLayer", sMessage); //$NON-NLS-1$
        // The subject is prefixed with a comma so that a CN at the very start still matches the
        // required ",CN=" form. The greedy leading .* selects the last CN in the subject. Group 3
        // holds a quoted value without its quotes, and group 4 holds an unquoted value up to the
        // next comma. For example, "CN=jdoe, OU=ops" becomes ",CN=jdoe, OU=ops", which gives group
        // 4 = "jdoe".
        Pattern subjectPattern = Pattern.compile(".*,\\s*[Cc][Nn]\\s*=\\s*((\"([^\"]*)\")|([^,]*)).*"); //$NON-NLS-1$
        Matcher locatedName = subjectPattern.matcher("," + szsubject); //$NON-NLS-1$
        // group() requires a successful match. A subject with no CN makes the next line throw
        // IllegalStateException out of this method.
        locatedName.matches();
        String szusername = locatedName.group(3) == null ? locatedName.group(4) : locatedName.group(3);

        sMessage = "Creating Authenticator : " + szusername; //$NON-NLS-1$
        Trace.logInfo("SSH2Client:buildAuthenticationLayer", sMessage); //$NON-NLS-1$
        // create a new ssh2 authenticator
        SSH2Authenticator authenticator = new SSH2Authenticator(szusername);

        try {
            // The key is rebuilt from its modulus and private exponent through KeyFactory, so the
            // signature receives a plain RSA private key whatever its source implementation. A key
            // that is not an RSAPrivateKey fails the cast and returns false.
            RSAPrivateKey pk = (RSAPrivateKey) m_sessionStatus.getAdsapKey();
            RSAPrivateKeySpec rsapks = new RSAPrivateKeySpec(pk.getModulus(), pk.getPrivateExponent());
            KeyFactory rsaKeyFac = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = rsaKeyFac.generatePrivate(rsapks);
            String algorithm = "ssh-rsa"; //$NON-NLS-1$
            SSH2Signature sign = SSH2Signature.getInstance(algorithm);
            sign.initSign(privateKey);
            // The public half comes from the user certificate, so it must pair with the key from
            // getAdsapKey or the server will reject the signature.
            sign.setPublicKey(x509UserCert.getPublicKey());
            authenticator.addModule("publickey", new SSH2AuthPublicKey(sign)); //$NON-NLS-1$
        } catch (Throwable thr) {
            Trace.logError("SSH2Client:buildAuthenticationLayer", "Error authenticating", thr); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }

        Trace.logInfo("SSH2Client:buildAuthenticationLayer", "Attachinh Authenticator"); //$NON-NLS-1$ //$NON-NLS-2$
        // attach the authenticator to the current running session's client.
        m_userAuth = new SSH2UserAuth(m_transport, authenticator);
        Trace.logInfo("SSH2Client:buildAuthenticationLayer", "Authenticating"); //$NON-NLS-1$ //$NON-NLS-2$

        // now that we're ready to auth we call this one last method which
        // issues the auth request to the server. The auth request is
        // competed by a successful auth method on the authenticator
        // which will be called by the SSH2UserAuth subsystem to allow
        // username/password/challenge request/responses to flow as needed.
        // This method will return when authentication completes, returning
        // true or false if the user is authenticated.

        if (!m_userAuth.authenticateUser("ssh-connection")) //$NON-NLS-1$
        {
            Trace.logError("SSH2Client:buildAuthenticationLayer", "Authentication Failed!"); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        } //if
        Trace.logInfo("SSH2Client:buildAuthenticationLayer", "Authentication Succeeded"); //$NON-NLS-1$ //$NON-NLS-2$
        return true;
    } //buildAuthentication

    /**
     * Create the Connection layer to allow for communication with the server.
     */
    SSH2SessionChannel buildConnectionLayer() {
        Trace.logInfo("SSH2Client:buildConnectionLayer", "Establish Connection"); //$NON-NLS-1$ //$NON-NLS-2$
        // create a connection instance
        m_connection = new SSH2Connection(m_userAuth, m_transport);

        // Register the connection with the transport before any session is opened.
        m_transport.setConnection(m_connection);

        Trace.logInfo("SSH2Client:buildConnectionLayer", "Create Session"); //$NON-NLS-1$ //$NON-NLS-2$

        // creates a session on the current connection.
        SSH2SessionChannel ssh2Session = m_connection.newSession();

        Trace.logInfo("SSH2Client:buildConnectionLayer", "Request psuedo terminal"); //$NON-NLS-1$ //$NON-NLS-2$
        // request terminal support on the new session. The
        // Terminal support is tried to be negotiated but will not necessarily
        // be successful.
        ssh2Session.requestPTY(m_terminalSettings.getType(), m_terminalSettings.getHeight(),
            m_terminalSettings.getWidth(), new byte[0]);

        // ensure that we've got the openStatus() for the session. If it is not
        // equal to 1 then the open failed to have completed and something is
        // wrong.
        if (ssh2Session.openStatus() != 1) {
            Trace.logError("SSH2Client:buildConnectionLayer", "Failed to open session!"); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        } //if

        Trace.logInfo("SSH2Client:buildConnectionLayer", "Starting Shell"); //$NON-NLS-1$ //$NON-NLS-2$
        // ask the server for a default shell.
        ssh2Session.doShell();

        Trace.logInfo("SSH2Client:buildConnectionLayer", "Success"); //$NON-NLS-1$ //$NON-NLS-2$
        return ssh2Session;
    } //buildConnection

    private boolean verifySSH2Host(SSH2Signature serverHostKey) {
        Trace.logInfo("SSH2Client:verifySSH2Host", "Obtaining Bubble Babble as CPS"); //$NON-NLS-1$ //$NON-NLS-2$
        byte[] bubbleBabble = m_sessionStatus.getMACert().getExtensionValue(BUBBLEBABBLE_FOR_CPS);

        // The CPS extension is tried first. The CCM one is used only when the CPS one is absent.
        if (bubbleBabble == null) {
            Trace.logInfo("SSH2Client:verifySSH2Host", "No value for CPS bubble babble.. attempt as CCM"); //$NON-NLS-1$ //$NON-NLS-2$
            bubbleBabble = m_sessionStatus.getMACert().getExtensionValue(BUBBLEBABBLE_FOR_CCM);
        }

        //If we were unable to obtain the bubble babble.. we must do a
        // fallback
        //to directly check the key
        if (bubbleBabble == null) {
            Trace.logError("SSH2Client:verifySSH2Host", "No value for CCM bubble babble, falling back to Certificate Key!"); //$NON-NLS-1$ //$NON-NLS-2$
            Trace.logError("SSH2Client:verifySSH2Host", "Performing Direct Key Comparison"); //$NON-NLS-1$ //$NON-NLS-2$
            // The fallback expects the management certificate to carry an RSA key; any other key
            // type throws ClassCastException here.
            RSAPublicKey expectedKey = (RSAPublicKey) m_sessionStatus.getMACert().getPublicKey();
            PublicKey obtainedKey;
            try {
                obtainedKey = serverHostKey.getPublicKey();
            } catch (SSH2Exception ssh2ex) {
                Trace.logError("SSH2Client:verifySSH2Host", "Failed to obtains public key from device!", ssh2ex); //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }
            // Only RSA host keys can pass the direct comparison; any other key type falls through
            // to failure.
            if (obtainedKey instanceof RSAPublicKey) {
                Trace.logInfo("SSH2Client:verifySSH2Host", "Key presented was an RSA Key!"); //$NON-NLS-1$ //$NON-NLS-2$
                // Both the public exponent and the modulus must be equal; the two values fully
                // identify an RSA public key.
                if (((RSAPublicKey) obtainedKey).getPublicExponent().equals(expectedKey.getPublicExponent())
                    && ((RSAPublicKey) obtainedKey).getModulus().equals(expectedKey.getModulus())) {
                    Trace.logInfo("SSH2Client:verifySSH2Host", "Key Exponents and Moduluses Matched! Success!"); //$NON-NLS-1$ //$NON-NLS-2$
                    return true;
                } else {
                    Trace.logInfo("SSH2Client:verifySSH2Host", "Keys Did Not Match!"); //$NON-NLS-1$ //$NON-NLS-2$
                    Trace.logInfo("SSH2Client:verifySSH2Host", "Expected Modulus: " + expectedKey.getModulus()); //$NON-NLS-1$ //$NON-NLS-2$
                    Trace.logInfo("SSH2Client:verifySSH2Host", "Obtained Modulus: " //$NON-NLS-1$
                        + ((RSAPublicKey) obtainedKey).getModulus());
                    Trace.logInfo("SSH2Client:verifySSH2Host", "Expected Exponent: " + expectedKey.getPublicExponent()); //$NON-NLS-1$ //$NON-NLS-2$
                    Trace.logInfo("SSH2Client:verifySSH2Host", "Obtained Exponent: " //$NON-NLS-1$
                        + ((RSAPublicKey) obtainedKey).getPublicExponent());
                }
            }
            Trace.logInfo("SSH2Client:verifySSH2Host", "Verification Failed!"); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        } else {
            String szBubbleBabble = ""; //$NON-NLS-1$
            try {
                // getExtensionValue returns the DER-encoded OCTET STRING. Skipping 2 bytes drops
                // its tag and a single-byte length, which holds only when the value is shorter
                // than 128 bytes.
                szBubbleBabble = new String(bubbleBabble, 2, bubbleBabble.length - 2, "UTF-8"); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                //ignore
            }

            Trace.logInfo("SSH2Client:verifySSH2Host", "Bubble Babble Obtained: " + szBubbleBabble); //$NON-NLS-1$ //$NON-NLS-2$

            Trace.logInfo("SSH2Client:verifySSH2Host", "Comparing Fingerprints"); //$NON-NLS-1$ //$NON-NLS-2$
            // If decoding failed, szBubbleBabble stays empty and the comparison decides the result
            // on that string.
            boolean result = SSH2HostKeyVerifier.compareFingerprints(szBubbleBabble, serverHostKey);

            Trace.logInfo("SSH2Client:verifySSH2Host", "Verification Result: " + result); //$NON-NLS-1$ //$NON-NLS-2$
            return result;
        } // end of if-else
    }

    /**
     * Get the local loopback address in dot notation
     *
     * @return The ip address
     */
    private String getLocalHostAddress() {
        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByName(null);
        } catch (UnknownHostException ex) {
            // Ignore.
        } // end of catch

        return (inetAddress == null || !inetAddress.isLoopbackAddress()) ? "127.0.0.1" : inetAddress.getHostAddress(); //$NON-NLS-1$
    } // end of getLocalHostAddress()
}
