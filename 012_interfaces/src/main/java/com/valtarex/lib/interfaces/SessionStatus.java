/*
 * Read-only view of a started session: a status code, the endpoint address, connection flags and
 * the certificates, key and user name tied to it.
 */
package com.valtarex.lib.interfaces;

import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public interface SessionStatus
{
    int getSessionStatusCode();
    byte getConnectPossibilities();
    InetAddress getIpAddress();
    int getPort();
    /**
     * Video has its own port, encryption flag and proxy session id, each alongside the plain
     * channel's counterpart.
     */
    int getPortVideo();
    boolean isEncrypted();
    boolean isVideoEncrypted();
    boolean isProxied();
    long getProxySessionId();
    long getProxySessionIdVideo();
    byte getSpecialRights();    
    X509Certificate getAdsapCert();
    PrivateKey getAdsapKey();
    X509Certificate getMACert();
    String getConnectedUserName();
    boolean hasApcp();
}
