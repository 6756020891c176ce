package com.valtarex.avworks.services;

import com.valtarex.lib.interfaces.SessionStatus;

import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Session status handed out by InterfaceViewerAVWorks.startSession. The Explorer sets up no
 * session of its own, so the status is 0 (go on) with no address, no encryption, no proxy, no
 * special rights and no certificates.
 */
public class AVWorksSessionStatus implements SessionStatus
{
    public int getSessionStatusCode() { return 0; }
    public byte getConnectPossibilities() { return 0; }
    public InetAddress getIpAddress() { return null; }
    public int getPort() { return 0; }
    public int getPortVideo() { return 0; }
    public boolean isEncrypted() { return false; }
    public boolean isVideoEncrypted() { return false; }
    public boolean isProxied() { return false; }
    public long getProxySessionId() { return 0; }
    public long getProxySessionIdVideo() { return 0; }
    public byte getSpecialRights() { return 0; }
    public X509Certificate getAdsapCert() { return null; }
    public PrivateKey getAdsapKey() { return null; }
    public X509Certificate getMACert() { return null; }
    public String getConnectedUserName() { return null; }
    public boolean hasApcp() { return false; }
}
