package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.protocols.app.ProxyClient;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Random;

import javax.net.ssl.SSLException;

/**
 * Holds only static helpers and has no fields, so calls share no state.
 */
public class viewerHelper
{
    /**
     * Connects straight to szIpAddress on port 2068 unless sessionStatus says the session is
     * proxied. Every IOException is turned into ExceptionRequestFailed, so a returned socket is
     * always connected.
     */
    public static Socket doApcp( String szIpAddress, SessionStatus sessionStatus, int sessionFlags, boolean bVideo) throws ExceptionRequestFailed
    {
        Socket sock = null;

        try
        {
            int ipPort;

            // Allocate cookie.
            byte[] cookie = new byte[32];
            // The cookie is used only in the session request below and is not kept after the call.
            Random ranGen = new SecureRandom();
            ranGen.nextBytes(cookie);

            ipPort = 2068;

            Trace.logInfo("VideoViewerTrace","videoViewer.doApcp using APCP creating normal/clear socket");

            // A null sessionStatus counts as not proxied, so the direct address and port 2068 are
            // used.
            if (sessionStatus != null && sessionStatus.isProxied())
            {
                int nPort = 0;

                // Video normally uses the video port, but a nonzero PanelToolbar.ON switches it to
                // the main port, the same choice connectSSLSession makes.
                if (bVideo)
                {
                    nPort =  sessionStatus.getPortVideo();
                    if(PanelToolbar.ON != 0)
                    {
                       nPort = sessionStatus.getPort();
                    }
                }
                else
                {
                    nPort = sessionStatus.getPort();
                }
                Trace.logInfo("VideoViewerTrace","videoViewer.doApcp using proxy, creating proxy to IP address=" + szIpAddress + " TCP port=" + nPort);

                ProxyClient pc = new ProxyClient(szIpAddress, nPort, 0);
                long lProxyId = bVideo ? sessionStatus.getProxySessionIdVideo() : sessionStatus.getProxySessionId();
                // openServerSocket returns the port to connect to, and the next line points the
                // connection at loopback.
                ipPort = pc.openServerSocket(lProxyId);
                szIpAddress = "127.0.0.1";
                // With a nonzero PanelToolbar.ON the port returned by the proxy is dropped and
                // loopback port 2068 is used.
                if(PanelToolbar.ON != 0)
                {
                    ipPort = 2068;
                }
            }
            // Going through ProxySelectorOffSocket rather than new Socket keeps the Java 1.5
            // proxy-selector handling on this path.
            Socket socketPrime = ProxySelectorOffSocket(szIpAddress,ipPort);
            // Turning off Nagle's algorithm sends the small handshake writes at once instead of
            // holding them back.
            socketPrime.setTcpNoDelay(true);

            BufferedOutputStream baos = new BufferedOutputStream(socketPrime.getOutputStream());
            BufferedInputStream bais = new BufferedInputStream(socketPrime.getInputStream());

            DataOutputStreamEndian dos = new DataOutputStreamEndian(baos);
            DataInputStreamEndian dis = new DataInputStreamEndian(bais, socketPrime);

            // The request type byte is 4 for video and 3 otherwise; sessionFlags and the cookie
            // are passed through unchanged.
            Trace.logInfo("VideoViewerTrace","videoViewer.doApcp calling ProtocolAPCP.sendSessionRequest");

            // Send Session Request
            ProtocolAPCP.sendSessionRequest(dos, bVideo ? (byte) 4 : (byte) 3,
                (byte) 0, (byte) 0, sessionFlags, cookie);

            Trace.logInfo("VideoViewerTrace","videoViewer.doApcp calling ProtocolAPCP.receiveSessionSetup");

            // Blocks until the setup reply has been read from the first connection.
            ApcpSessionSetup ss = ProtocolAPCP.receiveSessionSetup(dis, socketPrime);

            // Reconnect if the server hands out a different TCP port
            if (ss.getTcpPort() != 0)
            {
                // A nonzero port means a second connection to the same address, which is loopback
                // when proxied. For example, getTcpPort() 5000 gives a new socket to
                // szIpAddress:5000. The request is not sent again on it, and the streams built on
                // the first socket are dropped.
                socketPrime.close();
                socketPrime = ProxySelectorOffSocket(szIpAddress,ss.getTcpPort());
                socketPrime.setTcpNoDelay(true);
            }

            sock=socketPrime;
        }
        catch (IOException e)
        {
        	// Only the log keeps the original exception message; callers see a fixed text.
        	Trace.logError("VideoViewerTrace", e.getMessage(), e);
        	throw new ExceptionRequestFailed("Failure in setting up APCP");
        }

        return sock;
    }

    /**
     * Same handshake as the overload above, but always direct: no proxy lookup, plain Socket
     * instead of ProxySelectorOffSocket, and fixed session flags of 4.
     */
    public static Socket doApcp( String szIpAddress, boolean bVideo) throws ExceptionRequestFailed
    {
        Socket sock = null;

        try
        {
            int ipPort;

            // Allocate cookie.
            byte[] cookie = new byte[32];
            Random ranGen = new SecureRandom();
            ranGen.nextBytes(cookie);

            ipPort = 2068;

            Trace.logInfo("VideoViewerTrace","videoViewer.doApcp using APCP creating normal/clear socket");

            Trace.logInfo("VideoViewerTrace","videoViewer.doApcp connecting socket to IP address=" + szIpAddress + " port=" + ipPort);

            // Open TCP Socket to server.
            Socket socketPrime = new Socket(szIpAddress, ipPort);
            socketPrime.setTcpNoDelay(true);

            BufferedOutputStream baos = new BufferedOutputStream(socketPrime.getOutputStream());
            BufferedInputStream bais = new BufferedInputStream(socketPrime.getInputStream());

            DataOutputStreamEndian dos = new DataOutputStreamEndian(baos);
            DataInputStreamEndian dis = new DataInputStreamEndian(bais, socketPrime);

            Trace.logInfo("VideoViewerTrace","videoViewer.doApcp calling ProtocolAPCP.sendSessionRequest");

            // Send Session Request
            ProtocolAPCP.sendSessionRequest(dos, bVideo ? (byte) 4 : (byte) 3,
                (byte) 0, (byte) 0, 4, cookie);

            Trace.logInfo("VideoViewerTrace","videoViewer.doApcp calling ProtocolAPCP.receiveSessionSetup");

            ApcpSessionSetup ss =
                ProtocolAPCP.receiveSessionSetup(dis, socketPrime);

            // Reconnect if the server hands out a different TCP port
            if (ss.getTcpPort() != 0)
            {
                socketPrime.close();
                // The reconnect also uses a plain Socket to the original address.
                socketPrime = new Socket(szIpAddress, ss.getTcpPort());
                socketPrime.setTcpNoDelay(true);
            }

            sock=socketPrime;
        }
        catch (IOException e)
        {
        	Trace.logError("VideoViewerTrace", e.getMessage(), e);
        	throw new ExceptionRequestFailed("Failure in setting up APCP");
        }

        return sock;
    }

    /**
     * sessionStatus must not be null, since it is read before any check. A non-null socket is
     * reused as is and skips the proxy step. bUseAPCP is only logged. On an SSLException the
     * handshake is retried once on the same socket, and null is returned if that retry also fails.
     */
    public static Socket connectSSLSession(Socket socket, SessionStatus sessionStatus, boolean bVideo, boolean bUseAPCP)throws IOException, ExceptionRequestFailed
    {

        Trace.logInfo("VideoViewerTrace","(videoViewer connectSSLSession) socket=" + (socket == null ? "null" : socket.toString()) + " sessionStatus=" + (sessionStatus == null ? "null" : sessionStatus.toString()) + " bVideo=" + bVideo + " bUseAPCP=" + bUseAPCP);

        long lProxyId = 0;

        int nPort = 0;

        String szIpAddress;

        Socket socketPrime = null;

        szIpAddress = sessionStatus.getIpAddress().getHostAddress();

        Trace.logInfo("VideoViewerTrace","(videoViewer connectSSLSession) sessionStatus: ipAddress=" + sessionStatus.getIpAddress().getHostAddress() + " port=" + sessionStatus.getPort() +
                                    " portVideo=" + sessionStatus.getPortVideo() + " proxySessionId=" + sessionStatus.getProxySessionId() +
                                    " proxySessionIdVideo=" + sessionStatus.getProxySessionIdVideo());

        // The port and proxy id follow the same video and PanelToolbar.ON rules as the first
        // doApcp.
        if (bVideo)
        {
            lProxyId = sessionStatus.getProxySessionIdVideo();
            nPort = sessionStatus.getPortVideo();
            Trace.logInfo("VideoViewerTrace","(videoViewer connectSSLSession) video lProxyId=" +lProxyId+ " nPort=" + nPort);
            
            if(PanelToolbar.ON != 0)
            {
            lProxyId = sessionStatus.getProxySessionId();
            nPort = sessionStatus.getPort();
            Trace.logInfo("VideoViewerTrace","(videoViewer connectSSLSession) NOT video lProxyId=" +lProxyId+ " nPort=" + nPort);
            }
            
        }
        else
        {
        	lProxyId = sessionStatus.getProxySessionId();
            nPort = sessionStatus.getPort();
            Trace.logInfo("VideoViewerTrace","(videoViewer connectSSLSession) NOT video lProxyId=" +lProxyId+ " nPort=" + nPort);
        }

        // The proxy is set up only when no socket was given, because a given socket is already
        // connected.
        if (sessionStatus.isProxied() && socket == null)
        {
            Trace.logInfo("VideoViewerTrace","(videoViewer connectSSLSession) isProxied szIpAddress=" + szIpAddress + " nPort=" + nPort);
            ProxyClient pc = new ProxyClient(szIpAddress, nPort, 0);
            nPort = pc.openServerSocket(lProxyId);
            szIpAddress = "127.0.0.1";
            Trace.logInfo("VideoViewerTrace","(videoViewer connectSSLSession) proxy using nPort=" + nPort + " ipAddress=" + szIpAddress);
        }

        if (socket == null)
        {
            Trace.logInfo("VideoViewerTrace","(videoViewer connectSSLSession) socket was null, creating socketPrime at address=" + szIpAddress + " + nPort=" + nPort );
            socketPrime = ProxySelectorOffSocket(szIpAddress,nPort);
        }
        else
        {
            Trace.logInfo("VideoViewerTrace","(videoViewer connectSSLSession) socket was not, socketPrime = socket address=" + socket.getInetAddress().getHostAddress() + " + nPort=" + socket.getPort() );
            socketPrime = socket;
        }

        try
        {
            // socketPrime.getPort() is the remote port of the connected socket, so a proxied
            // session reports the local proxy port here, not nPort from sessionStatus.
            Trace.logInfo("VideoViewerTrace","(videoViewer connectSSLSession) calling SSLHelper.createSSLSocket with hostAddress=" + szIpAddress + " port=" + socketPrime.getPort() );

            if (bVideo)
            {
                String[] tabCipherSuite = {"TLS_RSA_WITH_AES_128_CBC_SHA", "SSL_RSA_WITH_3DES_EDE_CBC_SHA"};
                // Video offers just these two cipher suites with the helper's default socket
                // factory; no session key material is used.
                return SSLHelper.createSSLSocket(socketPrime, szIpAddress, socketPrime.getPort(), 30000, tabCipherSuite, SSLHelper.getSSLSocketFactory());
            }
            else
            {
                // Non-video sessions authenticate with the key, certificate and CA certificate
                // held in sessionStatus; the last argument is false on this first try.
                return SSLHelper.createSSLSocket(socketPrime, szIpAddress, socketPrime.getPort(), 30000, sessionStatus.getAdsapKey(), sessionStatus.getAdsapCert(), sessionStatus.getMACert(), false);
            }
        }
        catch (SSLException e)
        {
            try
            {
                Trace.logError("VideoViewerTrace","Failed to connectSSL due to SSL exception, trying with DES only",e);
                // The retry reuses socketPrime and passes true as the last argument. Video still
                // passes null key material, so both paths end in the same overload.
                return SSLHelper.createSSLSocket(socketPrime, szIpAddress, socketPrime.getPort(), 30000, bVideo ? null : sessionStatus.getAdsapKey(), bVideo ? null : sessionStatus.getAdsapCert(), bVideo ? null : sessionStatus.getMACert(), true);
            }
            catch (SSLException sslex)
            {
                Trace.logError("VideoViewerTrace","Failed to connectSSL due to SSL exception with DES",sslex);
                // Callers must check for null, since this failure does not throw.
                return null;
            }
        }
    }
    
    
    /**
     * On a runtime whose java.version starts with "1.5", it saves the value of
     * ProxySelector.getDefault, sets the default to null, opens the socket, then restores the
     * saved selector. Any other version opens a plain Socket. Failures in either branch become
     * ExceptionRequestFailed with the cause's message.
     */
    public static Socket ProxySelectorOffSocket(String szIpAddress, int nTcpPort) throws ExceptionRequestFailed
    {
        Socket sock = null;
        Trace.logInfo("VideoViewerTrace","ProxySelectorOffSocket szIpAddress=" + szIpAddress + " nTcpPort=" + nTcpPort);
        try {
            // With the empty default, a missing property falls to the plain-socket branch.
            String versionStr = System.getProperty("java.version", "");
            
            if (versionStr.startsWith("1.5"))
            {
                try {
                    Class proxyClass = Class.forName("java.net.ProxySelector");
                    Object def = null;
                    // Methods are found by scanning through reflection, so the two loops match by
                    // name, public modifier and parameter count.
                    Method methods[] = proxyClass.getDeclaredMethods();
                    for (int i = 0; i < methods.length; i++)
                    {
                        if(Modifier.isPublic(methods[i].getModifiers()) && methods[i].getName().equals("getDefault"))
                        {
                            Trace.logInfo("VideoViewerTrace","getDefault Found");
                            // getDefault is static, so the receiver argument is not used by the
                            // call.
                            def = methods[i].invoke(proxyClass, null);                            
                        }
                        
                        if (PanelToolbar.ON != 0) break;
                    }
                    for (int i = 0; i < methods.length; i++)
                    {
                        if(Modifier.isPublic(methods[i].getModifiers()) && methods[i].getName().equals("setDefault") && methods[i].getParameterTypes().length == 1)
                        {
                            Trace.logInfo("VideoViewerTrace","setDefault Found");
                            // A one-element array holding null makes the single parameter receive
                            // null, which is how the default selector is cleared.
                            Object[] setDefaultargs = {null};
                            methods[i].invoke(proxyClass, setDefaultargs);
                            Trace.logInfo("VideoViewerTrace","ProxySelector Deactivated");
                            Trace.logInfo("VideoViewerTrace","videoViewer.doApcp connecting socket to IP address=" + szIpAddress + " port=" + nTcpPort);
                            sock = new Socket(szIpAddress,nTcpPort);
                            Trace.logInfo("VideoViewerTrace", "Connection Established. Reset the ProxySelector");
                            // The saved selector, possibly null, is put back after the connection
                            // is made.
                            Object[] setDefaultObj = {def};
                            methods[i].invoke(proxyClass, setDefaultObj);
                            Trace.logInfo("VideoViewerTrace","ProxySelector Reactivated");
                        
                        }
                    if (PanelToolbar.ON != 0) break;
                    }
               
                    
                } catch (Exception e) {
                    throw new ExceptionRequestFailed("Failure in setting up ProxySelectorOffSocket Exception:" + e.getMessage());
                }
            }
            else
            {
            // Other runtimes connect directly with no proxy-selector changes.
            sock = new Socket(szIpAddress,nTcpPort);
            }
            }
             catch (IOException e) {
            // Covers the IOException from the plain-socket branch.
            throw new ExceptionRequestFailed("Failure in setting up ProxySelectorOffSocket Exception:" + e.getMessage());
        }
            return sock;
    }
}
