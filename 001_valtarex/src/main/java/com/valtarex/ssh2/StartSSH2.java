package com.valtarex.ssh2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.app.ProxyClient;
import com.valtarex.ssh2.util.RandomSeed;
import com.mindbright.jca.security.KeyFactory;
import com.mindbright.jca.security.PublicKey;
import com.mindbright.jca.security.SecureRandom;
import com.mindbright.jca.security.spec.RSAPrivateKeySpec;
import com.mindbright.security.x509.X509Certificate;
import com.mindbright.ssh2.SSH2;
import com.mindbright.ssh2.SSH2AuthModule;
import com.mindbright.ssh2.SSH2AuthPassword;
import com.mindbright.ssh2.SSH2AuthPublicKey;
import com.mindbright.ssh2.SSH2Authenticator;
import com.mindbright.ssh2.SSH2Connection;
import com.mindbright.ssh2.SSH2Exception;
import com.mindbright.ssh2.SSH2HostKeyVerifier;
import com.mindbright.ssh2.SSH2Interactor;
import com.mindbright.ssh2.SSH2KeyFingerprint;
import com.mindbright.ssh2.SSH2KeyPairFile;
import com.mindbright.ssh2.SSH2Preferences;
import com.mindbright.ssh2.SSH2PublicKeyFile;
import com.mindbright.ssh2.SSH2SessionChannel;
import com.mindbright.ssh2.SSH2Signature;
import com.mindbright.ssh2.SSH2SignatureException;
import com.mindbright.ssh2.SSH2SimpleClient;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.ssh2.SSH2TransportEventAdapter;
import com.mindbright.ssh2.SSH2UserAuth;
import com.mindbright.ssh2.SSH2UserCancelException;
import com.mindbright.util.SecureRandomAndPad;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JOptionPane;

public class StartSSH2 implements SSH2Interactor
{
 public static final String CNAME = "StartSSH2";
 static ResourceManager res = ResourceManager.getManager("com.valtarex.ssh2.Res");
 public Frame m_fParent;
 JFrameSSH m_jfParent;
 public static final String HOSTKEY_DIRECTORY = "hostkeys";
 public static final String BUBBLEBABBLE_FOR_CPS = "1.3.6.1.4.1.10418.2.2.8.3";
 public static final String BUBBLEBABBLE_FOR_CCM = "1.3.6.1.4.1.10418.13.2.8.3";

 // Client that owns this session
 SSH2Client m_ssh2;

 // TCP/IP address of CPS
 String m_szCpsAddress;
 // Username to log into CPS as
 String m_szUsername  = "";
 // Password for logging into CPS
 String m_szPassword  = "";
 // Filename of the private key
 String m_szKeyFile   = "";
 // Passphrase for logging with private key
 String m_szPassPhrase   = "";
 // TCP port of vcs session on CPS
 int m_nRemoteTunnelPort;
 // Local port forwarded to the CPS
 int m_nLocalTunnelPort;
 // SSH2 port used by CPS
 int m_nSSH2Port;
 // Connection Success/Failure
 int m_nConnectionStatus = 1;
 // Connection Status Values
 static final int SUCCESS = 0;
 /**
  * Shares the value 0 with SUCCESS, so a start the user cancelled reads as a success through
  * getConnectionStatus.
  */
 static final int OPERATOR_INFORMED = 0;
 static final int FAILURE = -1;
 // Failure Message (if any) reported to operator
 String m_szConnectionStatusMessage;
// Connection was cancled out midway thru
 boolean m_bCancel = false;
 // Used to avoid duplicate prompts when no password
 boolean m_bPrompted = false;
 // Local address to forward SSH2 connection
 String m_szLocalAddress;
 // Default to 1 in case not defined
 int m_nAmountOfTunnels = 1;
 // So it is only built once.
 public static RandomSeed m_randomSeed;
 // Secure random and padding generator
 public static SecureRandomAndPad m_secureRandom;

 SSH2SimpleClient m_client;

 Socket m_SSHSocket;

 SSH2AuthModule m_authModule;

 SSH2SessionChannel m_SSH2Session;

 Properties m_propertiesSsh2;

 SSH2Transport m_transport;

 boolean m_bPublicKey  = false;

 SSH2UserAuth m_userAuth;

 SSH2Connection m_connection;

 String m_szSshHomeDir;

   public static final int MODE_VT100 = 1;
   public static final int MODE_ASCII = 2;
   public static final int MODE_VT100Plus = 3;
   public static final int MODE_VT102 = 4;
   public static final int MODE_VT220 = 5;
   public static final int MODE_VT320 = 6;
   public static final int MODE_VT52 = 10;

 // Terminal emulation constants
 public static final int ROWS    = 24;
 public static final int COLUMNS = 80;

 X509Certificate m_x509UserCert;
 PrivateKey m_privateKey;
 String m_szBubbleBabble;

 int SOCKET_TIMEOUT = 10000;
 boolean m_bDSView = false;
 String m_szDeviceId = "";

 /**
  * Certificate-based start: this always uses public-key authentication from the certificate's key,
  * and the user name is taken later from the certificate CN. The client reference is not
  * null-checked here.
  */
 public StartSSH2(
   JFrameSSH jfParent,
   SSH2Client ssh2,
   String szSSH2ServerAddress,
   int nSSH2Port,
   String szDeviceId,
   X509Certificate x509UserCert,
   PrivateKey privateKey,
   String szBubbleBabble)
   throws ExceptionConstructorFailed
 {
  m_jfParent = jfParent;
  m_ssh2 = ssh2;
  m_szCpsAddress = szSSH2ServerAddress;
  m_nSSH2Port = nSSH2Port;
  m_szDeviceId = szDeviceId;
  m_x509UserCert = x509UserCert;
  m_privateKey = privateKey;
  m_szBubbleBabble = szBubbleBabble;
  m_bDSView = true;
  m_bPublicKey = true;
  Trace.logInfo(
   CNAME,
   "constructor() starting - connecting to " + m_szCpsAddress + " on port " + m_nSSH2Port);

  if(m_szCpsAddress == null)
   throw new ExceptionConstructorFailed("IP address missing");

  if(m_x509UserCert == null)
   throw new ExceptionConstructorFailed("User Certificate Missing");

  if(m_privateKey == null)
   throw new ExceptionConstructorFailed("Missing Private Key");

  Trace.logInfo(CNAME, "constructor() ending");
 }

 public StartSSH2(
   Frame fParent,
   SSH2Client ssh2,
   String szSSH2ServerAddress,
   int nSSH2Port,
   String szUsername,
   String szPassword,
   String szKeyFile,
   String szPassPhrase,
   int nRemoteTunnelPort,
   int nLocalTunnelPort,
   int nAmountOfTunnels)
   throws ExceptionConstructorFailed
 {
  m_fParent = fParent;
  m_ssh2 = ssh2;
  m_szCpsAddress = szSSH2ServerAddress;
  m_szUsername = szUsername;
  m_szPassword = szPassword;
  m_szKeyFile = szKeyFile;
  m_szPassPhrase = szPassPhrase;
  m_nRemoteTunnelPort = nRemoteTunnelPort;
  m_nLocalTunnelPort = nLocalTunnelPort;
  m_nSSH2Port = nSSH2Port;
  // Extra tunneling support
  m_nAmountOfTunnels = nAmountOfTunnels;
  Trace.logInfo(CNAME, "constructor() starting");

  if(m_ssh2 == null)
   throw new ExceptionConstructorFailed("SSH2Client instance failure");

  if(m_szCpsAddress == null)
   throw new ExceptionConstructorFailed("IP address missing");

  if(m_szUsername == null)
   throw new ExceptionConstructorFailed("Username missing");

  // A null key file clears both the key file and the passphrase to "". Only a non-empty key file
  // turns on public-key authentication.
  if(m_szKeyFile != null)
  {
   if(m_szKeyFile.length() > 0)
   {
    m_bPublicKey = true;
   }
  } else
  {
   m_szKeyFile = "";
   m_szPassPhrase = "";
  }

  // Between 0 and 16 tunnels are accepted. Both 0 and 1 open exactly one forward.
  if((m_nAmountOfTunnels > 16) || (m_nAmountOfTunnels < 0))
  {
   throw new ExceptionConstructorFailed("Invalid amount of tunnels entered");
  }

  Trace.logInfo(CNAME, "constructor() ending");
 }

 /**
  *Indicate if we were able to connect.  If false, the status and message
  *are set for the caller.
  */
 boolean buildTransportLayerForDSView()
 {
  // Prepare properties
  SSH2Preferences prefs = new SSH2Preferences(buildProperties());

  try
  {
   Trace.logInfo(
    CNAME,
    "buildTransportLayer() building socket to "
     + m_szCpsAddress
     + ":"
     + m_nSSH2Port);
   // In tight proxy mode the proxy client hands over the socket directly. Otherwise it opens a
   // local server port, which is then reached over loopback.
   if(m_jfParent.m_bProxied)
   {
    // SOCKET_TIMEOUT, in milliseconds, is passed only to the proxy client. Direct sockets are
    // opened without it.
    ProxyClient proxyclient = new ProxyClient(m_szCpsAddress, m_nSSH2Port, SOCKET_TIMEOUT);
    if(JFrameSSH.m_bTight)
     m_SSHSocket = proxyclient.openSocket(m_jfParent.m_lProxySessionId);
    else
    {
     int nPort = proxyclient.openServerSocket(m_jfParent.m_lProxySessionId);
     m_SSHSocket = new Socket(InetAddress.getByName("127.0.0.1"), nPort);
    }
   } else
    m_SSHSocket = new Socket(m_szCpsAddress, m_nSSH2Port);
   // Kept as the bind address for every local forward made later.
   m_szLocalAddress = m_SSHSocket.getLocalAddress().getHostAddress();
   m_transport = new SSH2Transport(m_SSHSocket, prefs, m_secureRandom);
   Trace.logInfo(CNAME, "buildTransportLayer() Created Transport Layer object");

   // Set authentication/acceptance handler
   m_transport.setEventHandler(new SSH2TransportEventAdapter()
    {
     public boolean kexAuthenticateHost(SSH2Transport tp, SSH2Signature serverHostKey)
     {
      return verifyKnownSSH2HostsDsview(serverHostKey);
     }}
   );
   // Start boot of transport layer
   Trace.logInfo(CNAME, "buildTransportLayer() Starting Transport Layer");
   m_transport.boot();
   // Wait for key transaction
   Trace.logInfo(CNAME, "buildTransportLayer() Waiting for host key exchange");
   m_transport.waitForKEXComplete();

   // If key exchange ends without a connection, the status is left unset here. The caller then
   // fills in the generic transport message.
   if(!m_transport.isConnected()) return false;
  } catch(SocketTimeoutException ste) {
   Trace.logInfo(CNAME + ".buildTransportLayer", "Socket Timed out exception occurred");
   m_nConnectionStatus = FAILURE;
   m_szConnectionStatusMessage = res.getString("StartSSH2_Socket_Timeout_Occurred");
   // For a timeout the event is logged only while the frame is open. The general failure path
   // below always logs it.
   if(!m_jfParent.m_bFrameClosed)
   {
    Trace.logError(
     CNAME + ".buildTransportLayer",
     "Display Unable to Connect Error",
     ste);
    String[] aszEvent = new String[2];
    aszEvent[0] = m_szDeviceId;
    aszEvent[1] = m_jfParent.m_szEncodedMACert;
    m_jfParent.m_iv.logEvent(4, aszEvent);
   }

   return false;
  } catch(Exception exc)
  {
   m_nConnectionStatus = FAILURE;
   m_szConnectionStatusMessage = res.getString("StartSSH2_Unable_To_Establish_Connection");
   Trace.logError(CNAME, "buildTransportLayer() Unable to build transport layer", exc);
   exc.printStackTrace();
   String[] aszEvent = new String[2];
   aszEvent[0] = m_szDeviceId;
   aszEvent[1] = m_jfParent.m_szEncodedMACert;
   m_jfParent.m_iv.logEvent(4, aszEvent);
   return false;
  }

  m_nConnectionStatus = SUCCESS;
  return true;
 }

 boolean buildAuthenticationLayerForDSView()
   throws IOException
 {
  String szSubject = m_x509UserCert.getSubjectDN();
  // Take the user name from the CN of the certificate subject
  java.util.regex.Pattern pat =
   java.util.regex.Pattern.compile(".*,\\s*[Cc][Nn]\\s*=\\s*((\"([^\"]*)\")|([^,]*)).*");
  // A comma is prepended so that a CN at the very start of the subject still matches the ",\s*CN="
  // part. The leading ".*" is greedy, so the last CN in the subject wins. For example, "O=Org,
  // CN=alice" gives group 4 "alice". A quoted value such as CN="Doe, J" gives group 3 "Doe, J",
  // without the quotes.
  java.util.regex.Matcher mat =
   pat.matcher("," + szSubject);
  // If no CN matches, the connected user name keeps whatever value it already had.
  if(mat.matches())
   m_jfParent.m_szConnectedUserName = (mat.group(3) != null)?mat.group(3):mat.group(4);

  // Initialize authenticator
  SSH2Authenticator authenticator = new SSH2Authenticator(m_jfParent.m_szConnectedUserName);
  Trace.logInfo(CNAME, "buildAuthenticationLayer()");
  // Check to see if authentication by public/private keys is being used.
  if(m_bPublicKey)
  {
   Trace.logInfo(CNAME, "buildAuthenticationLayer() using public key authorization.");
   try
   {
    // The key is rebuilt from its modulus and private exponent for the SSH library. A key that is
    // not RSA fails the cast and ends up as the IOException below with status FAILURE.
    RSAPrivateKey pk = (RSAPrivateKey)m_privateKey;
    RSAPrivateKeySpec rsapks = new RSAPrivateKeySpec(pk.getModulus(), pk.getPrivateExponent());
    KeyFactory rsaKeyFact = KeyFactory.getInstance("RSA");
    com.mindbright.jca.security.PrivateKey privateKey = rsaKeyFact.generatePrivate(rsapks);

    //Create public key module
    String szAlg = "ssh-rsa";
    SSH2Signature sign = SSH2Signature.getInstance(szAlg);
    sign.initSign(privateKey);
    // The public key comes from the user certificate, so the certificate must match the private
    // key.
    sign.setPublicKey(m_x509UserCert.getPublicKey());
    authenticator.addModule("publickey", new SSH2AuthPublicKey(sign));
   } catch(Exception e)
   {
    Trace.logError(CNAME, "buildAuthenticationLayer(): Unable to build public/private keys.", e);
    m_nConnectionStatus = FAILURE;
    m_szConnectionStatusMessage = res.getString("StartSSH2_Permission_denied");
    throw new IOException("buildAuthenticationLayer() error");
   }
  }

  m_userAuth = new SSH2UserAuth(m_transport, authenticator);

  if(!m_userAuth.authenticateUser("ssh-connection"))
  {
   m_szConnectionStatusMessage = res.getString("StartSSH2_Permission_denied");
   m_transport.fatalDisconnect(
    11,
    "SSH2 Authentication Layer Failure");
   return false;
  }

  return true;
 }

 public SSH2SessionChannel buildSSH2ConnectionForDSView()
   throws IOException
 {
  Trace.logInfo(CNAME, "buildSSH2Connection() initializing Seed Generator");
  initSeedGenerator();

  Trace.logInfo(CNAME, "buildSSH2Connection() Starting Transport Layer");

  if ( !buildTransportLayerForDSView() )
  {
   // A message the transport builder already set is kept. Only an unset status gets the generic
   // transport message.
   if (m_nConnectionStatus != FAILURE)
   {
    // Return failure to start SSH2
    m_nConnectionStatus = FAILURE;
    m_szConnectionStatusMessage = res.getString("StartSSH2_SSH2_Transport_Layer");
    return null;
   }
   return null;
  }

  Trace.logInfo(CNAME, "buildSSH2Connection() starting Authentication Layer");
  // Try to log in until success or the connection is dropped
  while(m_transport.isConnected() && !buildAuthenticationLayerForDSView())
  {
   // If socket was shutdown, we can't retry, exit
   if(!m_transport.isConnected())
   {
    // No status message, so tell the operator the connection was dropped
    if((m_szConnectionStatusMessage.length() == 0))
    {
     Object[] oaArgs =
     {
      m_szCpsAddress};
     m_jfParent.promptUserToExit(
      MessageFormat.format(res.getString("StartSSH2_Connection_Dropped"),
       oaArgs), true);
    }
    // Otherwise display the status message
    else
     Message.show(m_fParent, m_szConnectionStatusMessage);
    return null;
   }
  }
  if(!m_transport.isConnected()) return null;

  // Authentication was good so set up connection layer
  Trace.logInfo(CNAME, "buildSSH2Connection() starting Connection Layer");
  // The session is null if the channel did not open. Status is still set to SUCCESS, so callers
  // must check the returned value.
  m_SSH2Session = buildConnectionLayerForDSView();
  m_nConnectionStatus = SUCCESS;

  Trace.logInfo(CNAME, "buildSSH2Connection() Connection Layer Complete");
  String[] aszEvent = new String[2];
  aszEvent[0] = m_szDeviceId;
  aszEvent[1] = m_jfParent.m_szEncodedMACert;
  m_jfParent.m_iv.logEvent(0, aszEvent);
  return m_SSH2Session;
 }

 SSH2SessionChannel buildConnectionLayerForDSView()
 {
  m_connection = new SSH2Connection(m_userAuth, m_transport);
  m_transport.setConnection(m_connection);
  m_SSH2Session = m_connection.newSession();

  // The PTY is always 24 rows by 80 columns, using the terminal type from getTermType.
  m_SSH2Session.requestPTY(getTermType(), ROWS, COLUMNS, null);
  // Any open status other than 1 is treated as failure, and null is returned.
  if(m_SSH2Session.openStatus() != 1)
  {
   // Tell user failed to establish connection layer with connection string
   String szMessage = res.getString("StartSSH2_Failed_to_open");

   Message.show(m_fParent, szMessage);
   return null;
  }

  return m_SSH2Session;
 }

 /**
  *Build the properties to be passed to the Transport Layer to establish the
  *SSH2 connection
  */
 public Properties buildProperties()
 {
  // Each call builds a new property set. This drops any fingerprint entries that fingerprintMatch
  // added through setProperty.
  m_propertiesSsh2 = new Properties();
  m_propertiesSsh2.put(
   "kex-algorithms",
   "diffie-hellman-group1-sha1,diffie-hellman-group-exchange-sha1");
  m_propertiesSsh2.put("server-host-key-algorithms", "ssh-rsa,ssh-dss");
  m_propertiesSsh2.put("enc-algorithms-cli2srv", "blowfish-cbc,aes128-cbc");
  m_propertiesSsh2.put("enc-algorithms-srv2cli", "blowfish-cbc,aes128-cbc");
  m_propertiesSsh2.put("mac-algorithms-cli2srv", "hmac-md5,hmac-sha1");
  m_propertiesSsh2.put("mac-algorithms-srv2cli", "hmac-md5,hmac-sha1");
  m_propertiesSsh2.put("comp-algorithms-cli2srv", "none");
  m_propertiesSsh2.put("comp-algorithms-srv2cli", "none");
  m_propertiesSsh2.put("languages-cli2srv", "");
  m_propertiesSsh2.put("languages-srv2cli", "");
  m_propertiesSsh2.put(
   "package-version",
   SSH2.getPackageVersion("AVWorks SSH Client", 1, 0, "(non-commercial)"));
  m_propertiesSsh2.put("protocol", "auto");
  m_propertiesSsh2.put("server", m_szCpsAddress);
  m_propertiesSsh2.put("real-server", "real-server");
  // Bind locally to the loopback address
  m_propertiesSsh2.put("local-bind", "127.0.0.1");
  m_propertiesSsh2.put("proxy-type", "none");
  m_propertiesSsh2.put("proxy-host", "proxy-host");
  m_propertiesSsh2.put("proxy-port", "proxy-port");
  m_propertiesSsh2.put("proxy-user", "proxy-user");
  m_propertiesSsh2.put("proxy-proto", "proxy-proto");
  m_propertiesSsh2.put("username", m_szUsername);
  m_propertiesSsh2.put("password", m_szPassword);
  m_propertiesSsh2.put("tispassword", "tispassword");
  m_propertiesSsh2.put("passphrase", m_szPassPhrase);
  m_propertiesSsh2.put("proxy-password", "proxy-password");
  m_propertiesSsh2.put("auth-method","password");
  m_propertiesSsh2.put("display","localhost:0");
  m_propertiesSsh2.put("mtu","0");
  m_propertiesSsh2.put("alive","0");
  m_propertiesSsh2.put("compression","0");
  m_propertiesSsh2.put("x11-forward","false");
  m_propertiesSsh2.put("prvport","false");
  m_propertiesSsh2.put("force-pty","false");
  m_propertiesSsh2.put("remfwd","false");
  m_propertiesSsh2.put("idhost","true");
  m_propertiesSsh2.put("portftp","false");
  m_propertiesSsh2.put("sftpbridge-host","");
  m_propertiesSsh2.put("sftpbridge-port","");
  // strictHostKeyCheck reads this value. While it is "false", unknown or changed host keys lead to
  // prompts instead of outright refusal.
  m_propertiesSsh2.put("strict-hostid","false");
  m_propertiesSsh2.put("log-file","SSH2_LogFile.txt");
  m_propertiesSsh2.put("log-append","true");

  return m_propertiesSsh2;
 }

 public void buildSSH2Connection()
   throws IOException
 {
  Trace.logInfo(CNAME, "buildSSH2Connection() initializing Seed Generator");
  initSeedGenerator();
   m_ssh2.m_jdetStatus.setMessage(res.getString("StartSSH2_Establishing_SSH2_Transport_Layer"));
  // A cancel made during seeding stops the start before any socket is opened.
  if(m_ssh2.m_bUserCancel) return;
  Trace.logInfo(CNAME, "buildSSH2Connection() Starting Transport Layer");

  // buildTransportLayer also returns true when the user cancelled. The cancel flags are checked
  // after it.
  if(!buildTransportLayer())
  {
   // Tell user failed to establish connection layer with connection string
   String szMessage = res.getString("StartSSH2_SSH2_Transport_Layer");
   // Turn off to-start waiting dialog - this allows error message before running
   m_ssh2.showStatusDialog(false);
   // Get any error from launching the SSH2 host
   int nStatus = m_nConnectionStatus;
   // Was this a user cancel initiated quit?
   if (!m_bCancel) Message.show(m_fParent, szMessage);
   else
   {
    // A cancelled start is reported as OPERATOR_INFORMED, and the client's tunnel port is cleared
    // so that no forward is assumed.
    m_nConnectionStatus = OPERATOR_INFORMED;
    m_ssh2.m_nLocalTunnelPort = 0;
   }
   // We must release the main thread locked-up by waiting on a mutex
   synchronized(m_ssh2)
   {
    m_ssh2.notifyAll();
   }
   // We must shutdown the SSH 2 connection
   m_ssh2.stopSSH2Client();
   // If the user cancelled, just return; otherwise report the failure
   if (!m_bCancel)
    throw new IOException(res.getString("StartSSH2_SSH2_Transport_Layer"));
   else
    return;
  }

  Trace.logInfo(CNAME, "buildSSH2Connection() starting Authentication Layer");
  m_ssh2.m_jdetStatus.setMessage(res.getString("StartSSH2_Establishing_Authentication"));
  // Try to log in until success (key or password) or the connection is dropped
  while((!m_ssh2.m_bUserCancel) && (!m_bCancel) && (m_transport.isConnected()) && !buildAuthenticationLayer())
  {
   // If socket was shutdown, we can't retry user name and password, exit
   if( !m_transport.isConnected() )
   {
    // Return failure to start SSH2 while main program inactive
    m_ssh2.showStatusDialog(false);
    // Tell Operator that his CPS connection was dropped
    Object[] oaArgs =
    {
     m_szCpsAddress};
    Message.show(
     m_fParent,
     MessageFormat.format(res.getString("StartSSH2_Connection_Dropped"), oaArgs));
    m_ssh2.m_nLocalTunnelPort = 0;
    // We must release the main thread locked-up by waiting on a mutex
    synchronized(m_ssh2)
    {
     m_ssh2.notifyAll();
    }
    m_ssh2.stopSSH2Client();
    return;
   }
   // Turn off to-start waiting dialog so they can re-enter password
   m_ssh2.showStatusDialog(false);
   // User can rectify the mistake, so prompt him for login credentials
   try
   {
    String szMessage = res.getString("StartSSH2_Try_Again");
    // once we tell him we need credentials, don't prompt again
    if(!m_bPrompted)
     Message.show(m_fParent, szMessage);
    m_bPrompted = false;
    m_ssh2.promptOperator("");

    // Fresh credentials decide the next attempt's method. A non-empty key file means a key;
    // otherwise the password is used.
    m_szUsername   = m_ssh2.m_userCredentials.getUsername();
    m_szPassword   = m_ssh2.m_userCredentials.getPassword();
    m_szKeyFile    = (String) m_ssh2.m_userCredentials.getAttribute("Ssh2PrivateKey");
    m_szPassPhrase = (String) m_ssh2.m_userCredentials.getAttribute("Ssh2PassPhrase");
    // Use the private key if one was given
    if(m_szKeyFile.length() > 0)
    {
     m_bPublicKey = true;
    } else
    {
     // Otherwise, fall back to password
     m_bPublicKey = false;
    }
    // Turn on status dialog with status messages for indefinite attempted logging in attempts.
    m_ssh2.showStatusDialog(true);
   } catch(Exception e)
   {
    e.printStackTrace();
    Trace.logInfo(CNAME, "Operator cancelled user-login prompt");
    // Takes care of canceling all threads
    m_ssh2.showStatusDialog(false);
    m_ssh2.stopSSH2Client();
   }
  }
  if(!m_transport.isConnected()) return;
  if(m_ssh2.m_bUserCancel) return;
  // Authentication was good so set up connection layer
  Trace.logInfo(CNAME, "buildSSH2Connection() starting Connection Layer");
  m_ssh2.m_jdetStatus.setMessage(res.getString("StartSSH2_Establishing_Connection"));
  if(!buildConnectionLayer())
  {
   // Tell user failed to establish connection layer with connection string
   String szMessage = res.getString("StartSSH2_SSH2_Connection_Layer");
   // Turn off to-start waiting dialog - this allows error message before running
   m_ssh2.showStatusDialog(false);
   Message.show(m_fParent, szMessage);
   throw new IOException("Connection Layer failure");
  }
  m_nConnectionStatus = SUCCESS;
  Trace.logInfo(CNAME, "buildSSH2Connection() Connection Layer Complete");
  // When started from the command line, the to-start dialog
  // needs to be removed
  if(SSH2Client.m_bCommandLine) m_ssh2.showStatusDialog(false);
  // We must release the main thread locked-up by waiting on a mutex
  synchronized(m_ssh2)
  {
   m_ssh2.notifyAll();
  }
 }

 public SSH2SessionChannel buildSSH2Shell()
   throws IOException
 {
  Trace.logInfo(CNAME, "buildSSH2Shell() initializing Seed Generator");
  initSeedGenerator();

  Trace.logInfo(CNAME, "buildSSH2Shell() Starting Transport Layer");
  m_ssh2.m_jdetStatus.setMessage(res.getString("StartSSH2_Establishing_SSH2_Transport_Layer"));

  if(!buildTransportLayer())
  {
   // Get any error from launching the SSH2 host
   int nStatus = m_nConnectionStatus;
    throw new IOException(res.getString("StartSSH2_SSH2_Transport_Layer"));
  }

  Trace.logInfo(CNAME, "buildSSH2Shell() starting Authentication Layer");
  m_ssh2.m_jdetStatus.setMessage(res.getString("StartSSH2_Establishing_Authentication"));
  // Try to log in until success (key or password) or the connection is dropped
  while(m_transport.isConnected() && !buildAuthenticationLayer())
  {
   // If socket was shutdown, we can't retry user name and password, exit
   if(!m_transport.isConnected())
   {
    // No status message, so tell the operator the connection was dropped
    if((m_szConnectionStatusMessage.length() == 0))
    {
     Object[] oaArgs =
     {
      m_szCpsAddress};
     Message.show(
      m_fParent,
      MessageFormat.format(res.getString("StartSSH2_Connection_Dropped"), oaArgs));
    }
    // Otherwise display the status message
    else
     Message.show(m_fParent, m_szConnectionStatusMessage);
    return null;
   }
   // User can rectify the mistake, so prompt him for login credentials
   m_ssh2.showStatusDialog(false);
   try
   {
    String szMessage = res.getString("StartSSH2_Try_Again");
    // once we tell him we need credentials, don't prompt again
    if(!m_bPrompted)
     Message.show(m_fParent, szMessage);
    m_bPrompted = false;
    m_ssh2.promptOperator("");

    m_szUsername   = m_ssh2.m_userCredentials.getUsername();
    m_szPassword   = m_ssh2.m_userCredentials.getPassword();
    m_szKeyFile    = (String) m_ssh2.m_userCredentials.getAttribute("Ssh2PrivateKey");
    m_szPassPhrase = (String) m_ssh2.m_userCredentials.getAttribute("Ssh2PassPhrase");
    // Use the private key if one was given
    if(m_szKeyFile.length() > 0)
    {
     m_bPublicKey = true;
    } else
    {
     // Otherwise, fall back to password
     m_bPublicKey = false;
    }
    m_ssh2.showStatusDialog(true);
   } catch(Exception e)
   {
    e.printStackTrace();
    Trace.logInfo(CNAME, "Operator cancelled user-login prompt");
    m_ssh2.showStatusDialog(false);
    m_ssh2.stopSSH2Client();
   }
  }
  if(!m_transport.isConnected()) return null;
  // Authentication was good so set up connection layer
  Trace.logInfo(CNAME, "buildSSH2Shell() starting Connection Layer");
  m_ssh2.m_jdetStatus.setMessage(res.getString("StartSSH2_Establishing_Connection"));
  // The session is null if the channel did not open, even though status becomes SUCCESS.
  m_SSH2Session = buildConnectionLayerShell();
  m_nConnectionStatus = SUCCESS;

  Trace.logInfo(CNAME, "buildSSH2Shell() Connection Layer Complete");
  synchronized(m_ssh2)
  {
   // We must release the main thread locked-up by waiting on a mutex
   m_ssh2.notifyAll();
  }

  return m_SSH2Session;
 }

 SSH2SessionChannel buildConnectionLayerShell()
 {
  Trace.logInfo(CNAME, "buildConnectionLayerShell() building Connection Layer");
  m_connection = new SSH2Connection(m_userAuth, m_transport);
  m_transport.setConnection(m_connection);
  m_SSH2Session = m_connection.newSession();

  m_SSH2Session.requestPTY(getTermType(), ROWS, COLUMNS, null);
  if(m_SSH2Session.openStatus() != 1)
  {
   // Tell user failed to establish connection layer with connection string
   String szMessage = res.getString("StartSSH2_Failed_to_open");
   Message.show(m_fParent, szMessage);
   return null;
  }
  return m_SSH2Session;
 }

 /**
  *Returns the terminal string based on selection
  */
 String getTermType()
 {
  int nTermId = MODE_VT100;
  try
  {
   // Any failure to read the mode, such as a missing frame, gives "VT100". An unknown mode gives
   // "".
   nTermId = m_ssh2.m_jframeSSH.m_tspTerminal.getTerminalMode();
  } catch(Exception ex)
  {
   ex.printStackTrace();
   // Return the default
   return "VT100";
  }
  String szTermType = "";
  switch(nTermId)
  {
   case MODE_VT100:
   {
    szTermType = "VT100";
    break;
   }
   case MODE_ASCII:
   {
    szTermType = "ASCII";
    break;
   }
   case MODE_VT100Plus:
   {
    szTermType = "VT100Plus";
    break;
   }
   case MODE_VT102:
   {
    szTermType = "VT102";
    break;
   }
   case MODE_VT220:
   {
    szTermType = "VT220";
    break;
   }
   case MODE_VT320:
   {
    szTermType = "VT320";
    break;
   }
   case MODE_VT52:
   {
    szTermType = "VT52";
    break;
   }
   // Mode values not listed above return an empty terminal type.
   default:
    break;
  }
  return szTermType;
 }

 /**
  * Returns 0 for success and -1 if failed to set up SSH2 tunneling to target
  */
 public int getConnectionStatus()
 {
  return m_nConnectionStatus;
 }

 /**
  *Returns the status message if any
  */
 public String getConnectionStatusMessage()
 {
  return m_szConnectionStatusMessage;
 }

 public int getLocalTcpPort()
 {
  return m_nLocalTunnelPort;
 }

 /**
  * Returns the local address this session is connected on
  */
 public String getLocalAddress()
 {
  return m_szLocalAddress;
 }

 /**
  * Close the SSH2 connection.
  */
 public void closeSSH2Connection(String szReasonForClose)
 {
  // m_bCancel is set first so that failures caused by this disconnect are treated as a user exit.
  // A null reason sends no disconnect.
  if(m_transport != null)
  {
   // We are doing an exit
   m_bCancel = true;
   // Normal transport shutdown
   if(szReasonForClose != null) m_transport.normalDisconnect(szReasonForClose);
  }
  if(m_jfParent != null && m_jfParent.m_scv != null)
  {
   // The session registry entry, keyed by device id, is removed only when a serial console viewer
   // is attached.
   SerialConsoleViewer.m_hSessions.remove(m_szDeviceId);
  }
 }

 /**
  *Indicate if we were able to connect.  If false, the status and message
  *are set for the caller.
  */
 boolean buildTransportLayer()
 {
  // Prepare properties
  SSH2Preferences prefs = new SSH2Preferences(buildProperties());

  try
  {
   Trace.logInfo(
    CNAME,
    "buildTransportLayer() building socket to "
     + m_szCpsAddress
     + ":"
     + m_nSSH2Port);
   m_SSHSocket = new Socket(m_szCpsAddress, m_nSSH2Port);
   m_szLocalAddress = m_SSHSocket.getLocalAddress().getHostAddress();
   m_transport = new SSH2Transport(m_SSHSocket, prefs, m_secureRandom);
   Trace.logInfo(CNAME, "buildTransportLayer() Created Transport Layer object");

   // Set local ssh directory under the user's home
   setSSHHomeDir(System.getProperty("user.home"));

   // Check to see if user has clicked "cancel?
   if(m_ssh2.m_jdetStatus.checkCancelButton())
   {
    // Return true and let calling routine check for cancel
    return true;
   }
   // Set authentication/acceptance handler
   m_transport.setEventHandler(new SSH2TransportEventAdapter()
    {
     public boolean kexAuthenticateHost(SSH2Transport tp, SSH2Signature serverHostKey)
     {
      try
      {
       return verifyKnownSSH2Hosts(serverHostKey);
      } catch(SSH2Exception e)
      {
       e.printStackTrace();
       Trace.logError(CNAME, "buildTransportLayer(): Error during host key exchange.", e);
      } catch(IOException e)
      {
       e.printStackTrace();
       Trace.logError(CNAME, "buildTransportLayer(): Error during host key exchange.", e);
      }
      return false;
     }}
   );
   // Start boot of transport layer
   Trace.logInfo(CNAME, "buildTransportLayer() Starting Transport Layer");
   m_transport.boot();
   // Wait for key transaction
   Trace.logInfo(CNAME, "buildTransportLayer() Waiting for host key exchange");
   m_transport.waitForKEXComplete();

   // Handle user cancelled
   if(!m_transport.isConnected())
   {
    // If "cancel" was used instead of a return, then return true and let
    // the calling initiation code check the cancel flag - this avoids
    // the ambiguity of displaying an unable to estblish connection when the
    // user hit cancel by design!
    if(m_ssh2.m_jdetStatus.checkCancelButton()) return true;
    else return false;
   }
  } catch(Exception exc)
  {
   exc.printStackTrace();
   // If "cancel" was used instead of a return, then return true and let
   // the calling initiation code check the cancel flag - this avoids
   // the ambiguity of displaying an unable to estblish connection when the
   // user hit cancel by design!
   if(m_ssh2.m_jdetStatus.checkCancelButton()) return true;

   m_nConnectionStatus = FAILURE;
   Trace.logError(CNAME, "buildTransportLayer() Unable to build transport layer", exc);
   // The exception message may be null, and it then becomes the status message.
   m_szConnectionStatusMessage = exc.getMessage();
   return false;
  }

  m_nConnectionStatus = SUCCESS;
  return true;
 }

 boolean buildAuthenticationLayer()
 {
  SSH2AuthModule authModule;

  // Initialize authenticator
  SSH2Authenticator authenticator = new SSH2Authenticator(m_szUsername);
  // Check to see if authentication by public/private keys is being used, if not
  // go directly to password scheme
  if(m_bPublicKey)
  {
   try
   {
    File f = new File(m_szKeyFile);
    if(!f.exists())
    {
     // Tell user the key file could not be used.
     String szMessage = res.getString("StartSSH2_Unable_to_login_keyFile");
     // Stop waiting for connection dialog...
     m_ssh2.showStatusDialog(false);
     // Setting m_bPrompted makes the retry loop skip its "try again" message once. The loop then
     // clears the flag.
     Message.show(m_fParent, szMessage);
     // avoid an automatic second prompt
     m_bPrompted = true;
     return false;
    }
    // The key file exists
    m_ssh2.m_jdetStatus.setMessage(res.getString("StartSSH2_KeyFile_found_"));
    SSH2KeyPairFile kpf = new SSH2KeyPairFile();
    kpf.load(m_szKeyFile, m_szPassPhrase);
    String szAlg = kpf.getAlgorithmName();
    SSH2Signature sign = SSH2Signature.getInstance(szAlg);
    sign.initSign(kpf.getKeyPair().getPrivate());
    sign.setPublicKey(kpf.getKeyPair().getPublic());
    authenticator.addModule("publickey", new SSH2AuthPublicKey(sign));
   } catch(Exception e)
   {
    e.printStackTrace();
    Trace.logError(CNAME, "buildAuthenticationLayer(): Error getting KeyFile.", e);
    m_nConnectionStatus = FAILURE;
    return false;
   }
  }

  // The password module is always added, even when a key is loaded, so the server can fall back to
  // the password.
  authModule = new SSH2AuthPassword(m_szPassword);
  authenticator.addModule("password", authModule);

  m_userAuth = new SSH2UserAuth(m_transport, authenticator);
  if(!m_userAuth.authenticateUser("ssh-connection"))
  {
   // Connection did not complete - preserver for parent
   m_szConnectionStatusMessage = res.getString("StartSSH2_Permission_denied");
   return false;
  }

  // The client's credential object is cached, not the local username and password fields.
  if(m_ssh2.m_bUseCacheCred)
  {
   Trace.logInfo(CNAME, "buildAuthenticationLayer() Storing Cache Credentials");
   CachedCredentials.setCredentials(m_ssh2.m_userCredentials);
  }

  // The frame may not exist
  if(m_ssh2.m_jframeSSH != null)
  {
   m_ssh2.m_jframeSSH.m_userCredentials.setUsername(
    m_ssh2.m_userCredentials.getUsername());
   m_ssh2.m_jframeSSH.m_userCredentials.setPassword(
    m_ssh2.m_userCredentials.getPassword());
  }

  return true;
 }

 /**
  * This method builds the connection layer of the three layers defined by SSH2
  */
 boolean buildConnectionLayer()
 {
  m_connection = new SSH2Connection(m_userAuth, m_transport);
  m_transport.setConnection(m_connection);
  m_SSH2Session = m_connection.newSession();
  if(m_SSH2Session.openStatus() != 1)
  {
   // Tell user failed to establish connection layer with connection string
   String szMessage = res.getString("StartSSH2_Failed_to_open");
   // Get ride of connecting dialog and show error
   m_ssh2.showStatusDialog(false);
   Message.show(m_fParent, szMessage);
   return false;
  }

  try
  {
   m_connection.newLocalForward(
    m_szLocalAddress,
    m_nLocalTunnelPort,
    m_szCpsAddress,
    m_nRemoteTunnelPort);
   // The tunnel count is raised after each forward succeeds, so if a later forward throws, the
   // earlier ones stay open and stay counted.
   m_ssh2.m_nTunnels++;
   // Open any additional tunnels on the following ports
   for(int i = 1; i < m_nAmountOfTunnels; i++)
   {
    m_nLocalTunnelPort++;
    m_nRemoteTunnelPort++;
    m_connection.newLocalForward(
     m_szLocalAddress,
     m_nLocalTunnelPort,
     m_szCpsAddress,
     m_nRemoteTunnelPort);
    m_ssh2.m_nTunnels++;
   }
   // Clears any read timeout so the long-lived session is not cut off while idle.
   m_SSHSocket.setSoTimeout(0);
  } catch(IOException ex)
  {
   ex.printStackTrace();
   return false;
  }
  return true;
 }

 protected int createTunnel(int nLocalTunnelPort, int nRemoteTunnelPort)
 {
  // Returns the local port on success and 0 on any failure. Both failures close the status dialog
  // and show a message.
  if(m_SSH2Session.openStatus() != 1)
  {
   // Tell user failed to establish connection layer with connection string
   String szMessage = res.getString("StartSSH2_Failed_to_open");
   // Get ride of connecting dialog and show error
   m_ssh2.showStatusDialog(false);
   Message.show(m_fParent, szMessage);
   return 0;
  }
  try
  {
   m_connection.newLocalForward(
    m_szLocalAddress,
    nLocalTunnelPort,
    m_szCpsAddress,
    nRemoteTunnelPort);
   return nLocalTunnelPort;
  } catch(IOException ex)
  {
   ex.printStackTrace();
   // Tell user failed to establish connection layer with connection string
   String szMessage = res.getString("StartSSH2_Failed_to_open");
   // Get ride of connecting dialog and show error
   m_ssh2.showStatusDialog(false);
   Message.show(m_fParent, szMessage);
   return 0;
  }
 }

 protected void closeTunnel(int nLocalTunnelPort)
 {
  // Does nothing before a connection exists.
  if(m_szLocalAddress != null && m_connection != null)
  {
   m_connection.deleteLocalForward(m_szLocalAddress, nLocalTunnelPort);
  }
 }

 public void initSeedGenerator()
 {
  // Status messages are only shown outside DSView
  if(!m_bDSView)
   m_ssh2.m_jdetStatus.setMessage(res.getString("StartSSH2_Generating_random"));
  RandomSeed seed = randomSeed();
  if(m_secureRandom == null)
  {
   // The first instance blocks until 20 seed bytes are available. Later instances only reseed the
   // shared generator.
   byte[] s = seed.getBytesBlocking(20, false);
   m_secureRandom = new SecureRandomAndPad(new SecureRandom(s));
  } else
  {
   // Tops up the shared generator with whatever entropy is ready, capped at 20 bytes. For example,
   // 96 available bits give 12 bytes, and 400 bits give 50, which is capped to 20.
   int bytes = seed.getAvailableBits() / 8;
   m_secureRandom.setSeed(seed.getBytesBlocking(bytes > 20?20:bytes));
  }
  m_secureRandom.setPadSeed(seed.getBytes(20));
  if(!m_bDSView)
   m_ssh2.m_jdetStatus.setMessage(res.getString("StartSSH2_Done_"));
 }

 public static RandomSeed randomSeed()
 {
  // Created once and shared by every instance.
  if(m_randomSeed == null)
  {
   m_randomSeed = new RandomSeed("/dev/random", "/dev/urandom");
  }
  return m_randomSeed;
 }

 public Socket getSocket()
 {
  return m_SSHSocket;
 }

 // SSH2Channel methods - interfaces with main program
 public InputStream getInputStream()
 {
  return m_SSH2Session.getStdOut();
 }

 public OutputStream getOutputStream()
 {
  return m_SSH2Session.getStdIn();
 }

 /**
  * Interactive prompts are not supported here. These callbacks return fixed answers.
  */
 public String promptLine(String prompt, boolean echo)
   throws SSH2UserCancelException
 {
  return new String("");
 }

 /**
  * Prompting for several inputs is not supported; returns a single empty slot.
  */
 public String[] promptMulti(String[] prompts, boolean[] echos)
   throws SSH2UserCancelException
 {
  // The single slot is null, not an empty string.
  return new String[1];
 }

 public String[] promptMultiFull(
   String name,
   String instruction,
   String[] prompts,
   boolean[] echos)
   throws SSH2UserCancelException
 {
  return new String[1];
 }

 /**
  * Choosing from a list is not supported; always returns the first choice.
  */
 public int promptList(String name, String instruction, String[] choices)
   throws SSH2UserCancelException
 {
  return 0;
 }

 public void report(String msg)
 {
  alert(msg);
 }

 public void alert(String msg)
 {
  if(null != msg && msg.length() > 0)
  {
   //Turn off to-start waiting dialog - this allows error message before running
   m_ssh2.showStatusDialog(false);
   Message.show(m_fParent, msg);
  }
 }

 public boolean askConfirmation(String message, boolean defAnswer)
 {
  boolean confirm = false;

  try
  {
   // The default answer is passed on, but the three-argument form never reads it. Only the dialog
   // decides.
   confirm = askConfirmation(message, true, defAnswer);
  } catch(IOException e)
  {
   e.printStackTrace();
   // A dialog failure is recorded as FAILURE and answered as "no".
   m_nConnectionStatus = FAILURE;
   m_szConnectionStatusMessage = e.getMessage();
  }

  return confirm;
 }

 public boolean askConfirmation(
   String message,
   boolean preferDialog,
   boolean defAnswer)
   throws IOException
 {
  boolean confirm = false;
  // Disable the waiting for connection status dialog
  m_ssh2.showStatusDialog(false);

  // Collect the desired reponse from the operator
  int n = Message.showReasonMessage(
   m_fParent,
   res.getString("StartSSH2_Host_Key_Validation"),
   message,
   0,
   3,
   true);

  // Any response other than YES, including closing the dialog, counts as "no".
  if(n == JOptionPane.YES_OPTION)
  {
   confirm = true;
  } else
  {
   confirm = false;
  }

  return confirm;
 }

 public boolean licenseDialog(String license)
 {
  // Always accepts, so the license step in setSSHHomeDir fails only when the license resource
  // cannot be read.
  return true;
 }

 public boolean quietPrompts()
 {
  // Always true, so the SSH library is told to keep its prompts quiet.
  return true;
 }

 public String promptLine(String prompt, String defaultVal)
   throws IOException
 {
  return "";
 }

 public String promptPassword(String prompt)
   throws IOException
 {
  return "";
 }

 public boolean isVerbose()
 {
 return false;
 }

 public boolean fingerprintMatch(SSH2Signature serverHostKey)
 {
  // Get fingerprint of host
  String fp = m_propertiesSsh2.getProperty("fingerprint");
  // The general "fingerprint" entry is checked before the host- and port-specific one, such as
  // "fingerprint.host1.22". A stored general entry therefore overrides the per-host entry.
  if(fp == null)
  {
   fp = m_propertiesSsh2.getProperty(
    "fingerprint." + m_szCpsAddress + "." + m_nSSH2Port);
  }

  // Get the public key blob of the host
  byte[] blob = null;
  try
  {
   blob = serverHostKey.getPublicKeyBlob();
  } catch(SSH2SignatureException e)
  {
   e.printStackTrace();
   alert(e.toString());
   return false;
  }

  String fpMD5Hex = SSH2KeyFingerprint.md5Hex(blob);

  // Match fingerprint
  boolean confirmed = false;
  int nDialog = 0;
  if(fp != null)
  {
   if(SSH2HostKeyVerifier.compareFingerprints(fp, serverHostKey))
   {
    return true;
   }

   // Under strict checking, a mismatched stored fingerprint is rejected with no dialog.
   if(strictHostKeyCheck())
   {
    return false;
   }

   nDialog = JOptionPane.showConfirmDialog(
    m_fParent,
    res.getString("StartSSH2_WARNING") + "'" + fpMD5Hex + "'",
    res.getString("StartSSH2_Host_ID_Check"),
    JOptionPane.YES_NO_OPTION);
  } else
  {
   // Host is not in properties file, ask to add?
   Object[] oaArgs =
   {
    fpMD5Hex};
   nDialog = JOptionPane.showConfirmDialog(
    m_fParent,
    MessageFormat.format(res.getString("StartSSH2_Accept_key_"), oaArgs)
     + m_szCpsAddress
     + "?",
    res.getString("StartSSH2_Host_ID_Check"),
    JOptionPane.YES_NO_OPTION);
  }

  // Only YES accepts the key. On YES, both the general and the host-specific fingerprint entries
  // are stored, in memory only.
  if(nDialog == JOptionPane.YES_OPTION)
  {
   // Add host key entry to properties
   setProperty("fingerprint", fpMD5Hex);
   setProperty(
    "fingerprint." + m_szCpsAddress + "." + m_nSSH2Port,
    fpMD5Hex);
   confirmed = true;
  }

  return confirmed;
 }

 public void setProperty(String name, String value)
 {
  m_propertiesSsh2.put(name, value);
 }

 public String getProperty(String name)
 {
  return m_propertiesSsh2.getProperty(name);
 }

 boolean strictHostKeyCheck()
 {
  // A missing property gives Boolean.valueOf(null), which is false.
  return Boolean.valueOf(getProperty("strict-hostid")).
    booleanValue();
 }

 public boolean setSSHHomeDir(String sshHomeDir)
 {
  // An empty home directory still returns true, and file-based host keys are not used.
  if(sshHomeDir == null || sshHomeDir.trim().length() == 0)
  {
   // We're not going to have directory attempts later on
   return true;
  }

  if((sshHomeDir != null) && (!sshHomeDir.endsWith(File.separator)))
   sshHomeDir += File.separator;
  // Known host data is kept in a product specific directory under the
  // given home directory, so the user doesn't have to answer the prompt
  // each time this connection is made.
  String szDbDirectoryName;
  String szOsName = System.getProperty("os.name");
  if(!m_bDSView)
   szDbDirectoryName = m_ssh2.getProductName();
  else
   szDbDirectoryName = "DSView";

  // Outside Windows, spaces in the directory name become underscores. For example, "/home/u" and
  // "My App" give "/home/u/My_App/".
  if(szOsName.indexOf("Win") == -1)
  {
   szDbDirectoryName = szDbDirectoryName.replaceAll(" ", "_");
  }

  m_szSshHomeDir = sshHomeDir;
  m_szSshHomeDir += szDbDirectoryName + File.separator;

  try
  {
   // The trailing separator is stripped before building the File.
   File sshDir = new File(m_szSshHomeDir.substring(0, m_szSshHomeDir.length() - 1));
   if(!sshDir.exists())
   {
    // Only present the license agreement if the directory does not exist
    ByteArrayOutputStream baos = readResource("/defaults/license.txt");
    // A missing license resource makes the whole call return false.
    if(null == baos || !licenseDialog(baos.toString())) return false;
    Object[] aoArgs =
    {
     m_szSshHomeDir};
    if(askConfirmation(
     MessageFormat.format(
      res.getString("StartSSH2_HOME_DIRECTORY_DOES_NOT_EXIST"),
      aoArgs),
     true
    ))
    {
     try
     {
      sshDir.mkdir();
     } catch(Throwable t)
     {
      t.printStackTrace();
      alert(res.getString("StartSSH2_COULD_NOT_CREATE_HOME_DIRECTORY"));
      // A null home directory makes verifyKnownSSH2Hosts fall back to fingerprint prompts.
      m_szSshHomeDir = null;
     }
    } else
    {
     report(res.getString("StartSSH2_NO_HOME_DIRECTORY"));
     m_szSshHomeDir = null;
    }
   }
  } catch(Throwable t)
  {
   t.printStackTrace();
   if(isVerbose())
   {
    report(res.getString("StartSSH2_CANT_ACCESS_LOCAL_FILE_SYSTEM"));
   }
   m_szSshHomeDir = null;
  }

  m_szSshHomeDir = m_szSshHomeDir;
  return true;
 }

 /**
  * Verifies the DSView target's host key against the bubble babble in the
  * session certificate, or against the certificate's RSA key if there is none.
  *
  *@param serverHostKey
  *@return
  */
 public boolean verifyKnownSSH2HostsDsview(SSH2Signature serverHostKey)
 {
  // If we support old style RSA Certs, there will be no bubble babble of
  // type BUBBLEBABBLE_FOR_CPS present!
  Trace.logInfo("SSH2Client:verifySSH2Host", "Obtaining Bubble Babble as CPS");
  // The certificate extension is looked up first under the CPS identifier and then under the CCM
  // identifier. If neither is present, the key is compared directly.
  byte[] abyBubbleBabble = m_jfParent.m_scv.m_sessionStatus.getMACert().getExtensionValue(BUBBLEBABBLE_FOR_CPS);
  if (abyBubbleBabble == null)
  {
   Trace.logInfo("SSH2Client:verifySSH2Host", "No value for CPS bubble babble.. attempt as CCM");
   // Lets give it a shot as a chance if it is a CCM
   abyBubbleBabble = m_jfParent.m_scv.m_sessionStatus.getMACert().getExtensionValue(BUBBLEBABBLE_FOR_CCM);
  }
  String szBubbleBabble = "";
  if (abyBubbleBabble == null)
  {
   // No bubble babble, compare the keys directly
   Trace.logError("SSH2Client:verifySSH2Host", "No value for CCM bubble babble, falling back to Certificate Key!");
   Trace.logError("SSH2Client:verifySSH2Host", "Performing Direct Key Comparison");
   // The certificate key must be RSA. Any other type throws ClassCastException here instead of
   // returning false.
   RSAPublicKey expectedKey = (RSAPublicKey)m_jfParent.m_scv.m_sessionStatus.getMACert().getPublicKey();
   PublicKey obtainedKey;
   try {
    obtainedKey = serverHostKey.getPublicKey();
   } catch (SSH2Exception ssh2ex) {
    Trace.logError("SSH2Client:verifySSH2Host", "Failed to obtains public key from device!", ssh2ex);
    return false;
   }
   // A host key that is not RSA falls through to "Verification Failed" and is rejected.
   if (obtainedKey instanceof com.mindbright.security.publickey.RSAPublicKey)
   {
    Trace.logInfo("SSH2Client:verifySSH2Host", "Key presented was an RSA Key!");
    // The key is accepted only when both the public exponent and the modulus are equal.
    if ((((com.mindbright.security.publickey.RSAPublicKey)obtainedKey).getPublicExponent().equals(expectedKey.getPublicExponent())) &&
        (((com.mindbright.security.publickey.RSAPublicKey)obtainedKey).getModulus().equals(expectedKey.getModulus())))
    {
     Trace.logInfo("SSH2Client:verifySSH2Host", "Key Exponents and Moduluses Matched! Success!");
     return true;
    } else
    {
     Trace.logInfo("SSH2Client:verifySSH2Host", "Keys Did Not Match!");
     Trace.logInfo("SSH2Client:verifySSH2Host", "Expected Modulus: " + expectedKey.getModulus());
     Trace.logInfo("SSH2Client:verifySSH2Host", "Obtained Modulus: " + ((com.mindbright.security.publickey.RSAPublicKey)obtainedKey).getModulus());
     Trace.logInfo("SSH2Client:verifySSH2Host", "Expected Exponent: " + expectedKey.getPublicExponent());
     Trace.logInfo("SSH2Client:verifySSH2Host", "Obtained Exponent: " + ((com.mindbright.security.publickey.RSAPublicKey)obtainedKey).getPublicExponent());
    }
   }

   Trace.logInfo("SSH2Client:verifySSH2Host", "Verification Failed!");
   return false;
  }
  try
  {
   // The first two bytes of the extension value are skipped
   szBubbleBabble = new String(abyBubbleBabble, 2, abyBubbleBabble.length - 2, "UTF-8");
  } catch(UnsupportedEncodingException uee)
  {
   // Ignored; the fingerprint stays empty
  }
  Trace.logInfo("SSH2Client:verifySSH2Host", "Bubble Babble Obtained: " + szBubbleBabble);
  Trace.logInfo("SSH2Client:verifySSH2Host", "Comparing Fingerprints");
  
  boolean bMatch = SSH2HostKeyVerifier.compareFingerprints(szBubbleBabble, serverHostKey);
  Trace.logInfo("SSH2Client:verifySSH2Host", "Verification Result: " + bMatch);
  return bMatch;
 }

 /**
  * Compare the host key with the one stored in the hostkeys directory, and
  * store it in a .pub file when it is new or accepted as a replacement.
  */
 public boolean verifyKnownSSH2Hosts(SSH2Signature serverHostKey)
   throws IOException, SSH2Exception
 {
  Trace.logInfo(CNAME, "verifyKnownSSH2Hosts signature=" + serverHostKey);
  String fileName = null;
  SSH2PublicKeyFile pkif;
  InputStream knownHostsIn = null;
  Object[] oaArgs;
  boolean strict = strictHostKeyCheck();

  // ask the user to check the host key fingerprint if there is no home
  if(!strict && m_szSshHomeDir == null && !m_ssh2.m_bUserCancel)
  {
   if(isVerbose()) report(res.getString("StartSSH2_File_operations_disabled"));
   return fingerprintMatch(serverHostKey);
  }

  // Make sure the directory to hold ssh known host data is here
  fileName = m_szSshHomeDir + HOSTKEY_DIRECTORY;
  File tmpFile = new File(fileName);
  if(!strict && !tmpFile.exists() && !m_ssh2.m_bUserCancel)
  {
   oaArgs = new Object[]
   {
    fileName};
   String szTest = MessageFormat.format(
    res.getString("StartSSH2_KNOWN_HOST_DIRECTORY_NOT_FOUND"),
    oaArgs);
   if(askConfirmation(szTest, true))
   {
    try
    {
     tmpFile.mkdir();
    } catch(Throwable t)
    {
     t.printStackTrace();
     alert(res.getString("StartSSH2_COULD_NOT_CREATE_KNOWN_HOST"));
    }
   }
  }

  // If the hostkeys directory does not exist, ask user if it is OK to continue
  if(!strict && !m_ssh2.m_bUserCancel && (!tmpFile.exists() || !tmpFile.isDirectory()))
  {
   // The default answer is "no". Answering yes accepts the key for this connection without storing
   // it.
   if(!askConfirmation(res.getString("StartSSH2_NO_HOSTKEYS_DIRECTORY"), false))
   {
    // Don't connect if user says no
    m_bCancel = true;
    return false;
   } else
   {
    return true;
   }

  } else
  {
   // If the target hostkey has changed, update the hostkey directory;
   // if there is no hostkey for the target, prompt to save it.

   String szHostkeyDirectory = fileName;
   // Build the host file name
   fileName +=
    File.separator
     + "key_"
     + getProperty("server")
     + ".pub";
   tmpFile = new File(fileName);
   if(!tmpFile.exists() && !m_ssh2.m_bUserCancel)
   {

    if(strict)
    {
     strictHostFailed();
     return false;
    }
    // There is no known host key for this device, ask if save this one!
    if(new File(szHostkeyDirectory).exists())
    {
     // Declining to save still accepts the key for this connection; it just is not written.
     if(!askSaveKeyConfirmation(fileName)) return true;
    }
   }
   // Outside DSView, compare with the stored key
   else if(!m_bDSView)
   {
    try
    {
     // Load the stored public key of the host
     pkif = new SSH2PublicKeyFile();
     pkif.load(fileName);

     // Check the known host key for this host
     if(pkif.sameAs(serverHostKey.getPublicKey()))
     {
      return true;
     } else
     {
      if(!askChangeKeyConfirmation())
      {
       // don't connect if user says no
       m_bCancel = true;
       return false;
      }

      // delete the old key... and add the new one
      tmpFile.delete();
     }
    } catch(Throwable t)
    {
     t.printStackTrace();
     // Unable to read the host file, so offer to over write the file
     alert(res.getString("StartSSH2_Unable_to_parse_hostkey"));
     // If the stored file cannot be parsed, confirming falls through and overwrites it with the
     // presented key.
     if(
      !askConfirmation(
       res.getString("StartSSH2_Do_you_want_to_replace"),
       false))
     {
      m_bCancel = true;
      return false;
     }
    }
   }
  }

  // Add new host key to database
  String user = getProperty("username");

  // The stored comment records the server, the accepting user and the time of acceptance.
  SSH2PublicKeyFile pkif2 = new SSH2PublicKeyFile(
   serverHostKey.getPublicKey(),
   user,
   "\"host key for "
    + getProperty("server")
    + ", accepted by "
    + user
    + " "
    + new java.util.Date()
    + "\"");
  pkif2.store(fileName);
  return true;
 }

 boolean askChangeKeyConfirmation()
 {
  // Once the user has cancelled, a changed key is always refused.
  if(!m_ssh2.m_bUserCancel)
  {
   // User has previously been to this endpoint,
   // so display with more stern warning.
   alert(res.getString("StartSSH2_WARNING_HOST_KEY"));
   // Confirm that user wants to replace the key.
   if(
    !askConfirmation(
     res.getString("StartSSH2_Do_you_want_to_replace"),
     false))
   {
    // don't connect if user says no
    return false;
   }
  } else return false;
  return true;
 }

 boolean askSaveKeyConfirmation(String fileName)
 {
  // Once the user has cancelled, this returns true without asking, and the caller goes on to store
  // the key.
  if(!m_ssh2.m_bUserCancel)
  {
   if(isVerbose())
   {
    Object[] oaArgs =
    {
     fileName};
    report(
     MessageFormat.format(
      res.getString("StartSSH2_Host_key_not_found"),
      oaArgs));
   }
   if(!askConfirmation(res.getString("StartSSH2_ADD_THIS_HOST"), true))
    return false;
  }

  return true;
 }

 void strictHostFailed()
 {
  report(res.getString("StartSSH2_Strict_Host_Key"));
 }

 /**
  *Reads a resource from an included JAR
  */
 public ByteArrayOutputStream readResource(String name)
 {
  // Returns null when the resource is missing. After a read error it returns whatever was read so
  // far.
  InputStream in = this.getClass().getResourceAsStream(name);
  ByteArrayOutputStream baos = null;
  if(in != null)
  {
   // 50000 is only the starting capacity, and the buffer grows as needed.
   baos = new ByteArrayOutputStream(50000);
   try
   {
    int c;
    while((c = in.read()) >= 0)
    {
     baos.write(c);
    }
   } catch(IOException e)
   {
    e.printStackTrace();
    Trace.logError(CNAME, "ERROR reading resource " + name + " : ", e);
   }
  }
  return baos;
 }

 public static void main(String[] args)
 {
  StartSSH2 startSSH2;
  // This is a for testing
  try
  {
   startSSH2 = new StartSSH2(
    null,
    null,
    "172.26.12.153",
    22,
    "Admin",
    "password",
    "test_key",
    "test_passphrase",
    3005,
    8005,
    4);
   startSSH2.buildSSH2Connection();
  } catch(Exception e)
  {
   e.printStackTrace();
  }
 }
}
