/*
 * Opens an SSL socket to a device address and port, then runs a CPS authentication exchange over
 * it, and returns the open socket only when the device replies with result code 0. One constructor
 * selects SSL mode, which authenticates with a username and password; the other selects DSSSL
 * mode, which sends a client and a device random number instead. connect() drives the flow:
 * createSSLSocket() connects and restricts the cipher suites, and sendAuthenticationMessage()
 * performs the exchange through CpsAuthMsg. On an SSLException the whole sequence is repeated once
 * with a single suite. Closing the parent window sets a cancel flag that is checked after each TCP
 * connect.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SecureCpsConnection{
    public  static final String CNAME = "SecureCpsConnection";
    static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");
    /**
     * Selects which request and reply pair sendAuthenticationMessage uses; only the constructors
     * set it and it never changes afterwards.
     */
    private static final int SECURITY_MODE_SSL = 1;
    private static final int SECURITY_MODE_DSSSL = 2;

    private int m_nSecurityMode;
    private String m_szAddress;
    private int m_nTcpPort;
    private int m_nNodePhysicalPort;
    /**
     * Used only in SSL mode; the DSSSL constructor leaves them null.
     */
    private String m_szUsername;
    private String m_szPassword;
    /**
     * Used only in DSSSL mode; the SSL constructor leaves them 0.
     */
    private int m_nClientRandomNumber;
    private int m_nDeviceRandomNumber;

    /**
     * Written by WindowAdapterParentClosing when the parent window closes; it does not interrupt a
     * handshake or authentication already in progress.
     */
    private boolean m_bCanceled = false;

    /**
     * Suites offered on the first attempt. setEnabledCipherSuites rejects the whole array with
     * IllegalArgumentException if any name is not supported by the running provider, and
     * createSSLSocket turns that into ExceptionRequestFailed rather than the DES-only retry.
     */
    private static String m_aszEnabledCipherSuites[] = {
        "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA",
        "SSL_DH_anon_WITH_RC4_128_MD5",
        "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA",
        "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5",
        "SSL_DHE_DSS_WITH_DES_CBC_SHA",
        "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
        "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
        "SSL_RSA_WITH_RC4_128_MD5",
        "SSL_RSA_WITH_RC4_128_SHA",
        "SSL_RSA_WITH_DES_CBC_SHA",
        "SSL_RSA_WITH_3DES_EDE_CBC_SHA",
        "SSL_RSA_WITH_NULL_MD5",
        "SSL_RSA_WITH_NULL_SHA",
        "SSL_RSA_EXPORT_WITH_RC4_40_MD5",
        "TLS_DH_anon_WITH_AES_128_CBC_SHA" // anonymous DH suite current JDKs still implement
    };

    /**
     * SSL-mode connection: the credentials go into the authentication request. With a null parent
     * no window listener is added, so this connection can never be canceled.
     */
    public SecureCpsConnection(Window parent,
                               String szAddress, int nTcpPort, int nNodePhysicalPort, String szUsername, String szPassword) {
        m_szAddress = szAddress;
        m_nTcpPort = nTcpPort;
        m_nNodePhysicalPort = nNodePhysicalPort;
        m_szUsername = szUsername;
        m_szPassword = szPassword;

        m_nSecurityMode = SECURITY_MODE_SSL;
        if (parent != null) {
            parent.addWindowListener(new WindowAdapterParentClosing());
        }
    } // SecureCpsConnection(Window, String, int, int, String, String) constructor

    /**
     * DSSSL-mode connection: the two random numbers take the place of the username and password.
     */
    public SecureCpsConnection(Window parent,
                               String szAddress, int nTcpPort,
                               int nNodePhysicalPort,
                               int nClientRandomNumber,
                               int nDeviceRandomNumber) {

        m_szAddress = szAddress;
        m_nTcpPort = nTcpPort;
        m_nNodePhysicalPort = nNodePhysicalPort;
        m_nClientRandomNumber = nClientRandomNumber;
        m_nDeviceRandomNumber = nDeviceRandomNumber;

        m_nSecurityMode = SECURITY_MODE_DSSSL;
        if (parent != null) {
            parent.addWindowListener(new WindowAdapterParentClosing());
        }
    } // SecureCpsConnection(Window, String, int, int, int, int) constructor

    /**
     * setup an SSLsocket connection and CPS authentication with the device.
     */
    public SSLSocket connect() throws ExceptionRequestFailed{
        Trace.logInfo("SecureCpsConnection.connect()", "entered");
        SSLSocket ssls;
        // No handshake is started explicitly, so the SSL handshake runs on the first data read or
        // write during authentication, and a handshake failure arrives as SSLException from
        // sendAuthenticationMessage.
        ssls = createSSLSocket(m_aszEnabledCipherSuites);
        int nResult = -1;
        try {
            nResult = sendAuthenticationMessage(ssls);
        }
        catch (SSLException ex) {
            try {
                Trace.logError("SecureCpsConnection.connect()", new StringBuffer().append("Caught SSLException, ").append(ex.getMessage()).toString());
                Trace.logError("SecureCpsConnection.connect()", "About to connect again with only DES enabled");
                ssls = createSSLSocket(new String[] {"SSL_DH_anon_WITH_DES_CBC_SHA"});
                nResult = sendAuthenticationMessage(ssls);
            }
            catch(SSLException retryEx) {
                Trace.logError("SecureCpsConnection.connect()", new StringBuffer().append("Caught SSLException, ").append(ex.getMessage()).toString());
                Trace.logError("SecureCpsConnection.connect()", "Failed to connect with only DES enabled");
                throw new ExceptionRequestFailed("Connection failed.\n" + "Reason: " + "SSL negotiation failed." );
            }
        }

        String szErrorMsg = "";
        // If the connection failed, decode the result code
        switch(nResult) {
        // This is the only returning path; the caller then owns the open socket and must close it.
        case 0:
            Trace.logInfo("SecureCpsConnection.connect()", "SSL connection established, authentication succeeded with CPS");
            Trace.logInfo("SecureCpsConnection.connect()", new StringBuffer().append("The connected cipher suite=").append(ssls.getSession().getCipherSuite()).toString());
            return ssls;
        case 1:
            // CPS Port is already in use.
            szErrorMsg = "Connection failed. - The CPS port is already in use.";
            break;
        case 2:
            // An invalid CPS port number was requested.
            szErrorMsg = "Connection failed. - An invalid CPS port number\n" +
                "was requested.";
            break;
        case 3:
            // Authentication handshake failed.
            szErrorMsg = "Connection failed. - Authentication handshake failed.";
            break;
        case 4:
            // Access denied.
            szErrorMsg = "Connection failed. - Access denied.";
            break;
        case 5:
            // Invalid message format.
            szErrorMsg = "Connection failed.- Invalid message format.";
            break;
        case 6:
            // Invalid login.
            szErrorMsg = "Connection failed.- Invalid login.";
            break;

        case 7:
            szErrorMsg = "Connection failed. - The device is configured\n" +
                "for DSSSL security mode.";
            break;

        case 8:
            szErrorMsg = "Connection failed. - Cannot connect to port.";
            break;

        default:
            // Unknown error.
            szErrorMsg = "Connection failed. - Unknown error.";
        } // switch

        // Every nonzero code reaches this point, so the rejected socket is closed before the
        // exception is thrown; a failure while closing is ignored so that the decoded message is
        // the one reported.
        try {ssls.close();} catch (Exception ex) {};

        Trace.logError("SecureCpsConnection.connect()", new StringBuffer().append("Authentication failed with result code=").append(nResult).toString());
        throw new ExceptionRequestFailed(szErrorMsg);
    } // connect()

    /**
     * Connects with the JVM default SSL socket factory, then limits the socket to aszCipherSuites.
     * On any failure the socket, if one exists, is closed and ExceptionRequestFailed is thrown, so
     * callers only receive a connected and configured socket.
     */
    private SSLSocket createSSLSocket(String aszCipherSuites[]) throws ExceptionRequestFailed{
        SSLSocket ssls = null;
        try {
            Trace.logInfo("SecureCpsConnection.createSSLSocket()", "About to get the SSLSocketFactory");

            SSLSocketFactory sslsf = (SSLSocketFactory)SSLSocketFactory.getDefault();

            Trace.logInfo("SecureCpsConnection.createSSLSocket()", new StringBuffer().append("About to create an SSLSocket to Address=").append(m_szAddress).append(" TCP port=").append(m_nTcpPort).toString());

            // createSocket(host, port) connects at once; an unknown host, a refused connection and
            // similar errors all reach the catch below and get one localized message.
            ssls = (SSLSocket)sslsf.createSocket(m_szAddress, m_nTcpPort);
            Trace.logInfo("SecureCpsConnection.createSSLSocket()", "The SSLSocket was created successfully");
        }
        catch (Exception ex) {
            Trace.logError("SecureCpsConnection.createSSLSocket()", new StringBuffer().append("Failed to establish SSL connection ").append(ex.getMessage()).toString());
            throw new ExceptionRequestFailed(res.getString("SecureCpsConnection_Unable_to_connect_to"));
        }
        // Cancellation is checked only here, so a window closed during a slow connect is noticed
        // once the connect returns.
        if (m_bCanceled) {
          try {ssls.close();} catch (Exception exClose) {}
          throw new ExceptionRequestFailed(res.getString("SecureCpsConnection_User_canceled"));
        }

        // Now set the cipher suites
        try {
            Trace.logInfo("SecureCpsConnection.createSSLSocket()", "About to enable the list of cipher suites");
            ssls.setEnabledCipherSuites(aszCipherSuites);

            // Reads the list back from the socket so the trace shows what the provider actually
            // accepted.
            String aszEnabledCipherSuites[] = ssls.getEnabledCipherSuites();
            Trace.logInfo("SecureCpsConnection.createSSLSocket()", "--- Enabled cipher suites list");
            for (int nIndex = 0; nIndex < aszEnabledCipherSuites.length; nIndex++) {
                Trace.logInfo("", new StringBuffer().append("    ").append(aszEnabledCipherSuites[nIndex]).toString());
            }

            return ssls;
        }
        catch (Exception ex) {
            Trace.logError("SecureCpsConnection.createSSLSocket()", new StringBuffer().append("Failed to enable the list of cipher suites ").append(ex.getMessage()).toString());
            try {ssls.close();} catch (Exception exClose) {}
            throw new ExceptionRequestFailed("Failed to enable the cipher suites");
        }
    }

    /**
     * Sends the mode-specific request through CpsAuthMsg and returns the device's reply code
     * unchanged. On either caught exception the socket is closed before rethrowing, so connect()
     * never has to close a socket that failed here.
     */
    private int sendAuthenticationMessage(SSLSocket ssls) throws SSLException, ExceptionRequestFailed{
        try {
            Trace.logInfo("SecureCpsConnection.sendAuthenticationMessage()", "Creating CpsAuthMsg object");

            CpsAuthMsg cam = new CpsAuthMsg(ssls);

            int nResult = -1;
            if (m_nSecurityMode == SECURITY_MODE_SSL) {
                Trace.logInfo("SecureCpsConnection.sendAuthenticationMessage()", "About to call CpsAuthMsg.sendSSLModeRequest()");
                cam.sendSSLModeRequest(m_nNodePhysicalPort, m_szUsername, m_szPassword);

                Trace.logInfo("SecureCpsConnection.sendAuthenticationMessage()", "About to call CpsAuthMsg.readSSLModeReply()");
                nResult = cam.readSSLModeReply();
            } else {
                Trace.logInfo("SecureCpsConnection.sendAuthenticationMessage()", "About to call CpsAuthMsg.sendDSSSLModeRequest()");
                cam.sendDSSSLModeRequest(m_nNodePhysicalPort, m_nClientRandomNumber, m_nDeviceRandomNumber);

                Trace.logInfo("SecureCpsConnection.sendAuthenticationMessage()", "About to call CpsAuthMsg.readDSSSLModeReply()");
                nResult = cam.readDSSSLModeReply();
            }
            return nResult;
        }
        catch (SSLException ex) {
          try {ssls.close();} catch(Exception exClose) {}
          // Rethrown as a new SSLException carrying only the message; connect() catches this type
          // to start its single DES-only retry.
          throw new SSLException(ex.getMessage());
        }
        catch (ExceptionRequestFailed ex) {
          Trace.logError("SecureCpsConnection.sendAuthenticationMessage()", new StringBuffer().append("Failed to authenticate ").append(ex.getMessage()).toString());
          try {ssls.close();} catch (Exception exClose) {}
          // The CpsAuthMsg failure text goes only to the trace; the caller sees the localized
          // prefix plus a fixed handshake reason.
          throw new ExceptionRequestFailed(new StringBuffer().append(res.getString("SecureCpsConnection_Connection_failed_Auth_Failed")).append("Reason: Authentication handshake failed.").toString());
        }
    } // sendAuthenticationMessage( )

    /**
     * Both constructors register this on a non-null parent; it only sets the flag and does not
     * touch any socket.
     */
    private class WindowAdapterParentClosing extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
        SecureCpsConnection.this.m_bCanceled = true;
        Trace.logInfo("SecureCpsConnection.WindowAdapterParentClosing.windowClosing()", "set canceled flag");
        }
    }
} // class SecureCpsConnection
