/*
 * Launches a serial console session to one target device, either as Telnet or as SSH2, from
 * "name=value" command-line arguments. evaluateDebugArguments fills the argument fields first, and
 * both constructors depend on it. The first constructor loads an InterfaceViewer3 by reflection,
 * asks it for a SessionStatus, and from the status takes the rights, certificates, key and
 * transport. The second constructor skips that broker step and connects straight to the given
 * address and port. Each started viewer is stored in the static m_hSessions table by device id,
 * and the static helpers read that table to focus or close SSH windows.
 */
package com.valtarex.ssh2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.Credentials;
import com.valtarex.lib.util.OS;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.app.ProxyServer;
import com.valtarex.telnet.JFrameTelnet;
import com.mindbright.jca.security.PublicKey;
import com.mindbright.ssh2.SSH2KeyFingerprint;
import com.mindbright.util.Base64;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.UIManager;

/*
 * Stand alone version of the serial console client.
 * 
 * Starts a Telnet or SSH session to a serial console device
 * depending on the arguments and the session status.
 */
public class SerialConsoleViewer
{
	/**
	 * Shared resource bundle for the localized dialog text; every failure message is built as
	 * "SerialConsoleViewer_Unable_to_start" followed by one reason key.
	 */
	static ResourceManager res = ResourceManager.getManager( "com.valtarex.ssh2.Res" );
	
	// Trace context for SerialConsoleViewer
	public static final String TRACE_CONTEXT = "SerialConsoleViewer";
	
	JFrameSSH m_jframessh = null;
	
	/**
	 * Certificate extension identifiers that may hold a ready-made fingerprint string; the first
	 * constructor tries this one first and falls back to the next.
	 */
	public static final String BUBBLEBABBLE_FOR_CPS = "1.3.6.1.4.1.10418.2.2.8.3";
	public static final String BUBBLEBABBLE_FOR_CCM = "1.3.6.1.4.1.10418.13.2.8.3";
	
	//parameters from the command line
	public String m_szIfaceViewer;
	/**
	 * The argument fields below are filled only by evaluateDebugArguments; any argument that is
	 * not given leaves its field null, unless a default is assigned there.
	 */
	public String m_szSessionType;
	public String m_szTitle;
	public String m_szUser;
	public String m_szPassword;
	public String m_szServerName;
	String m_szAddress = "";
	public String m_szTelnetPort = "";
	public String m_szDebug = "";  //1 = TRUE
	public String m_szDeviceId;
	public String m_szMode;
	Properties m_propertiesArguments;
	public boolean m_bTight = false;
	
	/**
	 * Passed to startSession: 1 when sessionType is exactly "EXCLUSIVE", 0 for anything else,
	 * including the default "NORMAL".
	 */
	int m_nADSAPConnectionMode = 0; 
	SessionStatus m_sessionStatus;
	PublicKey m_pkHostkey;
	X509Certificate m_x509ADSAPCert;
	com.mindbright.security.x509.X509Certificate m_userCert;
	PrivateKey m_pkADSAPKey;
	X509Certificate m_x509MACert;
	com.mindbright.security.x509.X509Certificate m_maCert;
	/**
	 * Sent as the second element of every SESSION_FAILED event, so a failure before the
	 * certificate is encoded reports this text instead of Base64.
	 */
	public String m_szEncodedMACert = "An error occurred prior to processing ADSAP Certificate.";
	String m_szEncodedUserCert = "";
	String m_szEncodedPrivateKey = "";
	
	//This defines the user privilege as to whether they can administer the 
	//device they are attempting to connect
	boolean m_bAdministrator = false;
	
	//This defines the user privilege as to whether they can do power
	//control for the device they are attempting to connect
	boolean m_bPower = false;
	
	//declarations for values returned in the special rights byte in authorization RPC
	static final byte SYSTEM_ADMINISTRATOR = 1;  // Has Administrator Rights
	/**
	 * The rights values are bit flags tested with a mask, so 3 sets both m_bAdministrator and
	 * m_bPower.
	 */
	static final byte POWER_ON_OFF = 2;  // Has  Power Rights only
	static final byte SYSADMIN_POWER = 3;  // Has Administrator and Power Rights
	
	//declarations for proxied connection
	/**
	 * variable to indicate whether it is proxied connection
	 */
	boolean m_bProxied = false;
	
	/**
	 * the proxy server
	 */
	private ProxyServer m_proxyserver;
	
	/**
	 * the proxy session id
	 */
	long m_lProxySessionId = 0;
	
	/**
	 * Fingerprint string handed to JFrameSSH; it comes from the certificate in the first
	 * constructor and from a local host key file in the second.
	 */
	String m_szBubbleBabble;
	
	public InterfaceViewer3 m_iv = null;
	
	public static final int SESSION_STARTED = 	0;
	public static final int SESSION_STOPPED_BY_USER=1;
	public static final int SESSION_TERMINATED_BY_MA = 2;
	public static final int SESSION_PREEMPTED = 3;
	public static final int SESSION_FAILED = 4;
	public static final int SESSION_SHARED = 5;
	public static final int SESSION_SHARE_REFUSED =6;
	public static final int SESSION_SHARE_TIMEOUT =7;
	
	public static final int GLOBAL_MACRO_ADDED = 0x20;
	public static final int GLOBAL_MACRO_MODIFIED = 0x21;
	public static final int GLOBAL_MACRO_DELETED = 0x22;
	public static final int GLOBAL_MACRO_GROUP_ADDED = 0x30;
	public static final int GLOBAL_MACRO_GROUP_MODIFIED = 0x31;
	public static final int GLOBAL_MACRO_GROUP_DELETED = 0x32;
	
	/**
	 * Static registry shared by all viewers, keyed by device id; a second viewer for the same id
	 * replaces the earlier entry.
	 */
	public static Hashtable m_hSessions = new Hashtable();
	
	protected JFrame m_jFrame = null;

//constructor; starts the session through the InterfaceViewer3
//and opens a Telnet or SSH frame
public SerialConsoleViewer(String[] arrParameters) throws ExceptionConstructorFailed
{
	
	// A look-and-feel failure is only logged, so the viewer still starts with the default Swing
	// look.
	try
	{
		if (OS.isWindows())
		{
			Trace.logInfo(TRACE_CONTEXT + ".main()",  "setLookAndFeel=UIManager.getSystemLookAndFeelClassName()");
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		else
		{
			Trace.logInfo(TRACE_CONTEXT + ".main()",  "setLookAndFeel=javax.swing.plaf.metal.MetalLookAndFeel");
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		}
	}
	catch (Exception ex)
	{
		Trace.logError(TRACE_CONTEXT + ".main()", "failed to run SerialConsoleViewer " + ex.getMessage());
	}
	
	//Get all the parameters
	//Note if debug is on, need to set that first
	evaluateDebugArguments(arrParameters);
	
	//Put parameters into a properties object
	m_propertiesArguments = new Properties();
	// Each argument must contain "=", otherwise aszArgSplit[1] throws
	// ArrayIndexOutOfBoundsException; the split limit of 2 keeps later "=" signs in the value, so
	// "a=b=c" gives key "a" and value "b=c".
	for(int nCnt=0; nCnt < arrParameters.length; nCnt++)
	{
	 	String szArg = arrParameters[nCnt];
	 	String[] aszArgSplit = szArg.split("=", 2);
	 	m_propertiesArguments.setProperty(aszArgSplit[0], aszArgSplit[1]);
	}
	
	//Load the InterfaceViewer3 object
	//  the fully qualified class name of the class implementing
	//  the InterfaceViewer3 interface is passed in the ifaceviewer3 argument.
	if(m_szIfaceViewer == null)
	{
		Trace.logInfo(TRACE_CONTEXT, "Unable to load InterfaceViewer3 parameter");
		String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason");
		fireWindowClosingEvent(szErrorMsg);
		return;
	}

	Trace.logInfo(TRACE_CONTEXT, "Using the Following InterfaceViewer:\n" + m_szIfaceViewer);
	
	try
	{
		// Class.newInstance needs a public no-argument constructor on the named class; any failure
		// ends the constructor with a dialog.
		java.lang.Class cl = Class.forName(m_szIfaceViewer);
		m_iv = (InterfaceViewer3)cl.newInstance();
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
		Trace.logInfo("JAppletSSHTelnet", "Unable to load InterfaceViewer3 specified");
		String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Unable_to_load");
		fireWindowClosingEvent(szErrorMsg);
		return;
	}

	if (m_iv == null)
	{
		Trace.logInfo("JAppletSSHTelnet", "Unable to load InterfaceViewer3 specified");
		String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Unable_to_load");
		fireWindowClosingEvent(szErrorMsg);
		return;
	}
	
	Trace.logInfo(TRACE_CONTEXT, "init(): The proxyTight parameter is set to " + m_bTight);
	// init receives the full argument set; a return of 1 or 2 is treated as a failure with its own
	// reason text, and any other value lets startup continue.
	int nServerConnection = m_iv.init(m_propertiesArguments);

	if(nServerConnection == 1)
	{
		String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Incorrect");
		String[] aszEvent = new String[2];
		aszEvent[0] = m_szDeviceId;
		aszEvent[1] = m_szEncodedMACert;
		m_iv.logEvent(SESSION_FAILED, aszEvent);
		fireWindowClosingEvent(szErrorMsg);
		return;
	}
	if (nServerConnection == 2)
	{
		String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Invalid");
		String[] aszEvent = new String[2];
		aszEvent[0] = m_szDeviceId;
		aszEvent[1] = m_szEncodedMACert;
		m_iv.logEvent(SESSION_FAILED, aszEvent);
		fireWindowClosingEvent(szErrorMsg);
		return;
	}

	if (m_szDeviceId != null && m_szDeviceId.length()!=0)
	{
		// With debug exactly "1", tracing is restarted from ~/trace.properties; a missing or
		// unreadable file leaves an empty Properties object.
		if(m_szDebug.compareTo("1") == 0)
		{
			String m_szTraceFile = System.getProperty("user.home") + System.getProperty("file.separator") + "trace.properties";
			 
			Properties properties = new Properties();

			try
			{
				File fileProperties = new File(m_szTraceFile);
				FileInputStream fisProperties = new FileInputStream(fileProperties);
				properties = new Properties();
				properties.load(fisProperties);
				fisProperties.close();
			} 
			catch (IOException ioEx)
			{}

			Trace.startLogging(properties);
		}
		
		//kick off the startSession call to make sure we can connect before
		//you bring up the frame
		
		if(m_szSessionType.compareTo("EXCLUSIVE")==0)
			m_nADSAPConnectionMode = 1;  // exclusive mode
		else
			m_nADSAPConnectionMode = 0;  // shared mode
		
		// The broker must accept the session before any frame is created; a null status is treated
		// as "session may be in use".
		m_sessionStatus = m_iv.startSession(m_szDeviceId, m_nADSAPConnectionMode);
			
		if (m_sessionStatus == null)
		{
			String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Session_may_be");
			fireWindowClosingEvent(szErrorMsg);
			return;
		}
		
		// Only code 0 continues; 3 is reported as an unauthorized user, 6 as unavailable, and
		// every other nonzero code as a generic session error.
		if (m_sessionStatus.getSessionStatusCode() != 0)
		{
			if (m_sessionStatus.getSessionStatusCode() == 3)
			{
				String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Unauthorized_user");
				fireWindowClosingEvent(szErrorMsg);
				return;
			}
			if (m_sessionStatus.getSessionStatusCode() == 6)
			{
				String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Unavailable");
				fireWindowClosingEvent(szErrorMsg);
				return;
			}
			String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Session_Error");
			fireWindowClosingEvent(szErrorMsg);
			return;
		}
				
		// Worked example: a rights byte of 2 gives 2 & 1 = 0, so no administrator rights, and 2 &
		// 2 = 2, so power control; a byte of 3 passes both tests.
		byte bySpecialRights = m_sessionStatus.getSpecialRights();
		Trace.logInfo("SerialConsoleViewer", "start(): Special Rights Byte contains: " + bySpecialRights);
		
		if ((bySpecialRights & SYSTEM_ADMINISTRATOR ) == SYSTEM_ADMINISTRATOR) 
		{
			Trace.logInfo("SerialConsoleViewer", "ADMINISTRATOR Rights");
			m_bAdministrator = true;
		}
		else
		{
			Trace.logInfo("SerialConsoleViewer", "USER Rights");
		}
		
		if ((bySpecialRights & POWER_ON_OFF) == POWER_ON_OFF)
		{
			Trace.logInfo("SerialConsoleViewer", "HAS POWER CONTROL Rights ");
			m_bPower = true;
		}

		// An encrypted session needs both certificates, the private key and a fingerprint before
		// JFrameSSH can be built; each missing piece ends the constructor with a logged failure.
		if (m_sessionStatus.isEncrypted())
		{

			Trace.logInfo("SerialConsoleViewer", "start(): Session is encrypted - using SSH");
			
			m_x509MACert = m_sessionStatus.getMACert();
			
			m_x509ADSAPCert = m_sessionStatus.getAdsapCert();
			
			try
			{
				// Despite its name, m_szEncodedMACert holds the Base64 of the ADSAP certificate,
				// not the MA certificate. A null ADSAP certificate is reported through the
				// CertificateEncodingException handler below.
				if (m_x509ADSAPCert == null)
					throw new CertificateEncodingException("ADSAP certificate is missing");
				// getEncoded returns the DER form of the certificate, and this Base64 text
				// replaces the default message in m_szEncodedMACert.
				byte[] base64 = Base64.encode(m_x509ADSAPCert.getEncoded());
				m_szEncodedMACert = new String(base64);
			}
			catch (CertificateEncodingException certEx)
			{
				
				Trace.logError("JAppletSSHTelnet", "CertificateEncodingException occurred during processing of ADSAP Cert.", certEx);
				String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_An_error_ADSAP");
				
				//log failure
				String[] aszEvent = new String[2];
				aszEvent[0] = m_szDeviceId;
				aszEvent[1] = m_szEncodedMACert;
				m_iv.logEvent(SESSION_FAILED, aszEvent);
				fireWindowClosingEvent(szErrorMsg);
				return;
			}

			Trace.logInfo("SerialConsoleViewer", "start(): Session is not encrypted - using Telnet");
			
			try
			{
				// getExtensionValue returns null when the extension is absent, which is what
				// drives the fallback to the second identifier and then to a computed fingerprint.
				byte[] baBubbleBabble = m_x509MACert.getExtensionValue(BUBBLEBABBLE_FOR_CPS);
				
				if (baBubbleBabble == null)
				{
					baBubbleBabble = m_x509MACert.getExtensionValue(BUBBLEBABBLE_FOR_CCM);
				}
				
				// When the extension exists, the first two bytes are dropped; in the DER value
				// from getExtensionValue these are the outer tag and a one-byte length, so this
				// slice assumes content shorter than 128 bytes.
				if (baBubbleBabble == null)
				{
					// With neither extension present, the fingerprint is computed from the encoded
					// public key of the MA certificate.
					byte[] raw = m_x509MACert.getPublicKey().getEncoded();
					m_szBubbleBabble = SSH2KeyFingerprint.bubbleBabble(raw);
				}
				else
					m_szBubbleBabble = new String(baBubbleBabble, 2, baBubbleBabble.length-2, "UTF-8");
				Trace.logInfo("SerialConsoleViewer", "BUBBLEBABLE pulled from Cert = " + m_szBubbleBabble);
			} 
			catch (UnsupportedEncodingException ex)
			{	
				Trace.logError("JAppletSSHTelnet", "Exception occurred during processing of BUBBLEBABBLE.", ex);
				
				ex.printStackTrace();
				String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_An_error");
				
				fireWindowClosingEvent(szErrorMsg);
				
				//log failure
				String[] aszEvent = new String[2];
				aszEvent[0] = m_szDeviceId;
				aszEvent[1] = m_szEncodedMACert;
				m_iv.logEvent(SESSION_FAILED, aszEvent);
				return;
			}
			catch (NullPointerException ex)
			{	
				// A null MA certificate shows up here, because getExtensionValue is called on it
				// before the explicit null check below.
				Trace.logError("JAppletSSHTelnet", "Exception occurred during processing of BUBBLEBABBLE.", ex);
				
				ex.printStackTrace();
				String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_An_error");
				
				fireWindowClosingEvent(szErrorMsg);
				
				//log failure
				String[] aszEvent = new String[2];
				aszEvent[0] = m_szDeviceId;
				aszEvent[1] = m_szEncodedMACert;
				m_iv.logEvent(SESSION_FAILED, aszEvent);
				return;
			}

			// The key is read only after the fingerprint step, and the check below covers the key
			// together with both certificates.
			m_pkADSAPKey = m_sessionStatus.getAdsapKey();

			if(m_x509MACert == null || m_x509ADSAPCert == null || m_pkADSAPKey == null)
			{
				String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Missing_X509");
				
				//log failure
				String[] aszEvent = new String[2];
				aszEvent[0] = m_szDeviceId;
				aszEvent[1] = m_szEncodedMACert;
				m_iv.logEvent(SESSION_FAILED, aszEvent);
				fireWindowClosingEvent(szErrorMsg);
				return;
			}
			
			try
			{
				// Re-parses the ADSAP certificate's DER bytes into the Mindbright certificate type
				// that JFrameSSH takes as the user certificate.
				m_userCert = new com.mindbright.security.x509.X509Certificate(m_x509ADSAPCert.getEncoded());
			}
			catch(CertificateEncodingException certEx)
			{
				String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Invalid_User");
				
				//log failure
				String[] aszEvent = new String[2];
				aszEvent[0] = m_szDeviceId;
				aszEvent[1] = m_szEncodedMACert;
				m_iv.logEvent(SESSION_FAILED, aszEvent);
				fireWindowClosingEvent(szErrorMsg);
				return;			
			}
		}

	// Proxy flag and id are read for both transports but passed only to JFrameSSH.
	m_bProxied = m_sessionStatus.isProxied();
	m_lProxySessionId = m_sessionStatus.getProxySessionId();
				
		if (!m_sessionStatus.isEncrypted())
		{
			Trace.logInfo("SerialConsoleViewer", "READY TO START TELNET");
			// The Telnet target is the address and port from the broker's status, not the address
			// or port arguments.
			m_jFrame = new JFrameTelnet(this, m_sessionStatus.getIpAddress().getHostAddress(), m_sessionStatus.getPort(), m_szTitle,m_szDeviceId,m_bPower, m_iv);
			
			JFrameTelnet jframetelnet = (JFrameTelnet) m_jFrame;
			
			
			try
			{
				// The viewer is registered before the Telnet session starts; if
				// startSerialConsoleViewer throws ExceptionRequestFailed the trace is printed and
				// the entry stays in m_hSessions.
				m_hSessions.put(m_szDeviceId, this);
				jframetelnet.startSerialConsoleViewer(false);
			} 
			catch (ExceptionRequestFailed requestEx)
			{
				requestEx.printStackTrace();
			}
		}
		else
		{
			Trace.logInfo("SerialConsoleViewer", "READY TO START SSH2");
			// The SSH frame receives the user certificate, private key, encoded certificate text,
			// fingerprint, proxy settings, tight flag and power right gathered above.
			m_jFrame = new JFrameSSH(this, m_sessionStatus.getIpAddress().getHostAddress(), m_sessionStatus.getPort(), m_szTitle,m_szDeviceId, m_userCert, m_pkADSAPKey, m_szEncodedMACert, m_iv, m_szBubbleBabble, m_bProxied, m_bTight, m_bPower, m_lProxySessionId);
			JFrameSSH jframessh = (JFrameSSH) m_jFrame;
			m_hSessions.put(m_szDeviceId, this);

			// A negative result from the start call means the shell did not come up, so
			// stopSSH2Shell is called; the registry entry added just before remains.
			int n = jframessh.startSSH2ShellForDSView(true);	
			if(n < 0)
				jframessh.stopSSH2Shell();
		}
		
	} 
	
	else {
		
		//log failure
		String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Target_Device");
		// Reached when tdid is missing or empty; the failure event therefore carries a null or
		// empty device id.
		String[] aszEvent = new String[2];
		aszEvent[0] = m_szDeviceId;
		aszEvent[1] = m_szEncodedMACert;
		m_iv.logEvent(SESSION_FAILED, aszEvent);
		fireWindowClosingEvent(szErrorMsg);
		return;
	}
	
}
	// Constructor that connects directly to the address and port given in the arguments
	public SerialConsoleViewer(String[] arrParameters, boolean bDebug) throws ExceptionConstructorFailed
	{
		
		//Get all the parameters
		//Note if debug is on, need to set that first
		evaluateDebugArguments(arrParameters);
		
		
		//Put parameters into a properties object
		m_propertiesArguments = new Properties();
		// This constructor differs from the first: it never calls init or startSession, gets no
		// rights from a broker, and takes host, port and transport from the arguments.
		for(int nCnt=0; nCnt < arrParameters.length; nCnt++)
		{
		 	String szArg = arrParameters[nCnt];
		 	String[] aszArgSplit = szArg.split("=", 2);
		 	m_propertiesArguments.setProperty(aszArgSplit[0], aszArgSplit[1]);
		}
		
		//Load the InterfaceViewer3 object
		//  the fully qualified class name of the class implementing
		//  the InterfaceViewer3 interface is passed in the ifaceviewer3 argument.
		Trace.logInfo(TRACE_CONTEXT, "Using the Following InterfaceViewer:\n" + m_szIfaceViewer);
		
		try
		{
			java.lang.Class cl = Class.forName(m_szIfaceViewer);
			m_iv = (InterfaceViewer3)cl.newInstance();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Trace.logInfo(TRACE_CONTEXT, "Unable to load InterfaceViewer3 specified");
			String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Unable_to_load");
			fireWindowClosingEvent(szErrorMsg);
			return;
		}

		if (m_iv == null)
		{
			Trace.logInfo("JAppletSSHTelnet", "Unable to load InterfaceViewer3 specified");
			String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Unable_to_load");
			fireWindowClosingEvent(szErrorMsg);
			return;
		}
		
		Trace.logInfo(TRACE_CONTEXT, "init(): The proxyTight parameter is set to " + m_bTight);

		if (m_szDeviceId != null && m_szDeviceId.length()!=0)
		{
			// Same trace restart as the first constructor; it runs only when debug is exactly "1",
			// not for values such as "console".
			if(m_szDebug.compareTo("1") == 0)
			{
				String m_szTraceFile = System.getProperty("user.home") + System.getProperty("file.separator") + "trace.properties";
				 
				Properties properties = new Properties();

				try
				{
					File fileProperties = new File(m_szTraceFile);
					FileInputStream fisProperties = new FileInputStream(fileProperties);
					properties = new Properties();
					properties.load(fisProperties);
					fisProperties.close();
				} 
				catch (IOException ioEx)
				{}

				Trace.startLogging(properties);
			}
			
			try 
			{
				// Reads the fingerprint from the host key file stored for m_szAddress; any
				// exception, or a null result that later fails, is reported as a startup failure.
				m_szBubbleBabble = getBubbleBabble();
				Trace.logInfo(TRACE_CONTEXT, "BUBBLEBABLE pulled from Cert = " + m_szBubbleBabble);
			}
			catch(Exception ex)
			{
				Trace.logError("JAppletSSHTelnet", "Exception occurred during processing of BUBBLEBABBLE.", ex);
				ex.printStackTrace();
				String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_An_error");
				fireWindowClosingEvent(szErrorMsg);
				//log failure
				String[] aszEvent = new String[2];
				aszEvent[0] = m_szDeviceId;
				aszEvent[1] = m_szEncodedMACert;
				m_iv.logEvent(SESSION_FAILED, aszEvent);
				return;
			}
			
			// The user and password arguments are stored in CachedCredentials before either frame
			// is built, so the frame code can read them from there.
			Credentials c = new Credentials();
			c.setUsernamePassword(m_szUser, m_szPassword);
			CachedCredentials.setCredentials(c);
			
			// Transport depends only on the server name: "CCM-01" starts with "CCM" and gets SSH2,
			// while "MyCCM" or "Box" gets Telnet; a missing name argument leaves m_szServerName
			// null.
			if(m_szServerName.indexOf("CCM") != 0)
			{
				Trace.logInfo(TRACE_CONTEXT, "READY TO START TELNET");
				// The port field defaults to "", so a missing or non-numeric port argument makes
				// Integer.parseInt throw NumberFormatException here.
				m_jFrame = new JFrameTelnet(this, m_szAddress, Integer.parseInt(m_szTelnetPort), m_szTitle,m_szDeviceId,m_bPower, m_iv);
				try
				{
					m_hSessions.put(m_szDeviceId, this);
					JFrameTelnet telnet = (JFrameTelnet)m_jFrame;
					telnet.startSerialConsoleViewer(false);
				} 
				catch (ExceptionRequestFailed requestEx)
				{
					requestEx.printStackTrace();
				}
			}
			else
			{
				Trace.logInfo(TRACE_CONTEXT, "READY TO START SSH2");
				// This JFrameSSH overload takes the server name, a fixed type string and a
				// progress dialog instead of certificates, so no certificate material is used on
				// this path.
				m_jFrame = new JFrameSSH(this, m_szAddress, Integer.parseInt(m_szTelnetPort), m_szTitle, m_szServerName, m_szDeviceId, "uNiTtYpE", m_bPower, m_iv,new JDialogElapsedTime(null,"Launch SSH2 Client","Launching..."));
				JFrameSSH m_jframessh = (JFrameSSH)m_jFrame;
				int nTcpPort = m_jframessh.startSSH2Shell(true);  
				// Here the viewer is registered after startSSH2Shell returns, and it stays
				// registered even when the negative result leads to stopSSH2Shell.
				m_hSessions.put(m_szDeviceId, this);
				System.out.println("The Device ID " + m_szDeviceId + " was added to the session list and RETURN IS " + nTcpPort);
				if(nTcpPort < 0)
					m_jframessh.stopSSH2Shell();
			}
		} 
		else
		{
			//log failure
			String szErrorMsg = res.getString("SerialConsoleViewer_Unable_to_start") + res.getString("SerialConsoleViewer_Reason_Target_Device");
			
			String[] aszEvent = new String[2];
			aszEvent[0] = m_szDeviceId;
			aszEvent[1] = m_szEncodedMACert;
			m_iv.logEvent(SESSION_FAILED, aszEvent);
			fireWindowClosingEvent(szErrorMsg);
			return;
		}
		
	}
	
	/**
	 * 
	 * @param szTdid
	 * @return true when a session with szTdid exists and is an SSH session; false otherwise
	 */
	public static boolean focusWindow(String szTdid)
	{
		// Only SSH frames are restored and raised; a device registered with a Telnet frame still
		// returns false.
		Trace.logInfo(TRACE_CONTEXT, "focusWindow (" + szTdid + ")");
		boolean bExists = false;
		
		if(m_hSessions.containsKey(szTdid))
		{
			SerialConsoleViewer session = (SerialConsoleViewer)m_hSessions.get(szTdid);
			JFrame jFrameSession = session.m_jFrame;
			
			if(jFrameSession instanceof JFrameSSH)
			{
				bExists = true;
				JFrameSSH jframeSessionSSH = (JFrameSSH) jFrameSession;
				jframeSessionSSH.setState(JFrame.NORMAL);  
				jframeSessionSSH.toFront();
			}
		}
		
		return bExists;
		
	}

	//indicates if at least one serial session is active or not
	public static boolean activeSessions()
	{
		// True whenever m_hSessions holds any entry, whatever its transport or connection state.
		boolean bSessions = true;
		if(m_hSessions.isEmpty())
			bSessions = false;
		Trace.logInfo(TRACE_CONTEXT, "SESSIONS ACTIVE=" + bSessions);
		return bSessions;
	}
	
	//call to close all session when on demand
	// does not close telnet session but instead
	//closes SSH clients
	public static void closeAllSerialSessions()
	{
		Trace.logInfo(TRACE_CONTEXT, "closeAllSerialSessions() called");

		if(!m_hSessions.isEmpty())
		{
			// Keys are enumerated and each entry looked up again; Telnet entries are skipped, and
			// no entries are removed from the table here.
			Enumeration enumSessions = m_hSessions.keys();

			while(enumSessions.hasMoreElements())
			{
				SerialConsoleViewer scv = (SerialConsoleViewer)m_hSessions.get(enumSessions.nextElement());
				JFrame jFrameSession = scv.m_jFrame;
				
				if(jFrameSession instanceof JFrameSSH)
				{
					JFrameSSH jframeSessionSSH = (JFrameSSH) jFrameSession;
					jframeSessionSSH.m_startSSH2.closeSSH2Connection("Close all sessions issued");
				}
			}
		}

	}
	

/**
 * Reads ~/IPViewer/hostkeys/key_<address>.pub, decodes the Base64 key blob from the OpenSSH-style
 * line and returns its bubble-babble fingerprint; an IOException is printed and null is returned.
 */
String getBubbleBabble()
	{
		String szBubbleBabble = null;
		  
		try {
		      
			String szHostkeyDir = System.getProperty("user.home");
			szHostkeyDir = szHostkeyDir + System.getProperty("file.separator") +  "IPViewer" + System.getProperty("file.separator") +  "hostkeys" + System.getProperty("file.separator");

			//the host key file is named after the device address
			String szHostkeyFile = "key_" + m_szAddress + ".pub";
			szHostkeyFile = szHostkeyDir + szHostkeyFile;

			FileInputStream in = new FileInputStream(szHostkeyFile);
			PushbackInputStream pbi = new PushbackInputStream(in);
			// Reads one byte and pushes it back, which leaves the stream at the start of the file
			// before its length is taken.
			int c = pbi.read();

			pbi.unread(c);

			byte[] keyBlob = null;
			String format  = null;
			String comment = null;

			// available() is used as the whole file length, and the loop reads until that many
			// bytes are in buf; a read of -1 is logged but does not end the loop.
			int    l = pbi.available();
			byte[] buf = new byte[l];
			int    n;
			for(int o = 0; o < l; o += n) {
				n = pbi.read(buf, o, l - o); 
				if(n == -1) 
					Trace.logError("GenX509", 
							"Corrupt public key file");
			}
			// Splits on whitespace into format, key and comment, as in "ssh-rsa AAAA...
			// user@host"; a line without a comment still leaves the key token set.
			StringTokenizer st = new StringTokenizer(new String(buf));
			String base64 = null;
			
			try {
				format = st.nextToken();
				base64 = st.nextToken();
				comment = st.nextToken();
			} catch (NoSuchElementException ex) {
				Trace.logError("GenX509", 
				"Corrupt openssh public key string");
			}
			
			// The Base64 key token is decoded to the binary blob that the fingerprint is computed
			// over.
			keyBlob = Base64.decode(base64.getBytes());

			in.close();
			
			//calculate the bubblebabble value of the host key
			szBubbleBabble = SSH2KeyFingerprint.bubbleBabble(keyBlob);   
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		
		return szBubbleBabble;
	}
	
	/**
	 * Shows the close reason in a dialog titled with the localized warning text; callers return
	 * right after it, so no connection is started.
	 */
	void fireWindowClosingEvent(String szCloseMessage)
	{
		Trace.logInfo(TRACE_CONTEXT, "fireWindowClosingEvent(String) called");
		Message.showReasonMessage(m_jframessh, res.getString("SerialConsoleViewer_Warning"), szCloseMessage);
	}
	
	/**
	 * Must run before anything reads the argument fields; each lookup that finds nothing is only
	 * logged, except mode and sessionType, which get defaults.
	 */
	private void evaluateDebugArguments(String[] aszArgs)
	{
		String szDebugValue = "";
		boolean bDbgConsole = false;
		boolean bDbgNetwork = false;
		boolean bDbgLogFile = false;
		String szDbgNetPort = "";
		int nDbgNetPort = 0;
		InetAddress iaDbgNetAddr = null;
		String szDbgNetAddr = "";
		String szDbgLogFile = "";
		
		try
		{
			m_szIfaceViewer = getArgValue(aszArgs, "ifaceviewer3");
		}
		catch (ExceptionNoValue ex)
		{
			Trace.logInfo(TRACE_CONTEXT,"Did not see Interface Viewer class on command line.");
		}
		
		try
		{
			m_szTitle = getArgValue(aszArgs, "title");
		}
		catch (ExceptionNoValue ex)
		{
			Trace.logInfo(TRACE_CONTEXT,"Did not see title on command line.");
		}
		
		try
		{
			// Only the exact lowercase value "true" sets m_bTight; "TRUE" or "yes" leave it false.
			String szTight = getArgValue(aszArgs, "tight");
			if ((szTight.compareTo("true".toLowerCase()))==0)
				m_bTight = true;
			else
				m_bTight = false;
		}
		catch (ExceptionNoValue ex)
		{
			Trace.logInfo(TRACE_CONTEXT,"Did not see title on command line.");
		}
		
		try
		{
			m_szUser = getArgValue(aszArgs, "user");
		}
		catch (ExceptionNoValue ex)
		{
			Trace.logInfo(TRACE_CONTEXT,"Did not see user on command line.");
		}
		
		try
		{
			m_szPassword = getArgValue(aszArgs, "password");
		}
		catch (ExceptionNoValue ex)
		{
			Trace.logInfo(TRACE_CONTEXT,"Did not see password on command line.");
		}
		
		try
		{
			// Title is parsed before name, so a missing or empty title falls back to the server
			// name.
			m_szServerName = getArgValue(aszArgs, "name");
			if(m_szTitle == null || m_szTitle.length() == 0)
				m_szTitle = m_szServerName;
		}
		catch (ExceptionNoValue ex)
		{
			Trace.logInfo(TRACE_CONTEXT,"Did not see Server Name on a command line.");
		}
		
		try
		{
			m_szAddress = getArgValue(aszArgs, "address");
		}
		catch (ExceptionNoValue ex)
		{
			Trace.logInfo(TRACE_CONTEXT,"Did not see IP address on command line.");
		}
		
		try
		{
			m_szTelnetPort = getArgValue(aszArgs, "port");
		}
		catch (ExceptionNoValue ex)
		{
			Trace.logInfo(TRACE_CONTEXT,"Did not see Telnet Port number on command line.");
		}
		
		try
		{
			m_szDeviceId = getArgValue(aszArgs, "tdid");
		}
		catch (ExceptionNoValue ex)
		{
			Trace.logInfo(TRACE_CONTEXT,"Did not see Device ID on command line.");
		}
		
		try
		{
			m_szMode = getArgValue(aszArgs, "mode");
		}
		catch (ExceptionNoValue ex)
		{
			Trace.logInfo(TRACE_CONTEXT,"Did not see Mode on command line. Defaulting to standalone.");
			// The default is assigned in the catch, so m_szMode is never null after this method.
			m_szMode = "standalone";
		}
		
		try
		{
			m_szSessionType = getArgValue(aszArgs, "sessionType");
		}
		catch (ExceptionNoValue ex)
		{
			Trace.logInfo(TRACE_CONTEXT,"Did not see Session Type on command line. Defaulting to Normal.");
			// Likewise m_szSessionType always ends non-null, which the first constructor relies on
			// when it compares it to "EXCLUSIVE".
			m_szSessionType = "NORMAL";
		}
    
		try
		{
			// Without a debug argument the method returns here, leaving m_szDebug at "" and
			// skipping all trace setup below.
			szDebugValue = getArgValue(aszArgs, "debug");
			m_szDebug = szDebugValue;
		}
		catch (ExceptionNoValue ex)
		{
			return;
		}
    
		// The debug value is searched for substrings, so "console,file" enables both the console
		// and the file flags.
		if (szDebugValue.indexOf("file") != -1)
		{
			szDbgLogFile = "debug.log";
			bDbgLogFile = true;
		}
    
		if (szDebugValue.indexOf("console") != -1)
		{
			bDbgConsole = true;
		}
    
		if (szDebugValue.indexOf("network") != -1)
		{
			bDbgNetwork = true;
		}
    
		// Network tracing stays on only if both dbgnetaddr and dbgnetport are present, the host
		// resolves and the port parses as an integer.
		if (bDbgNetwork)
		{
			try
			{
				szDbgNetAddr = getArgValue(aszArgs, "dbgnetaddr");
				szDbgNetPort = getArgValue(aszArgs, "dbgnetport");
			}
			catch (ExceptionNoValue ex)
			{
				bDbgNetwork = false;
			}
		}
    
		if (bDbgNetwork)
		{
			try
			{
				iaDbgNetAddr = InetAddress.getByName(szDbgNetAddr);
				nDbgNetPort = Integer.parseInt(szDbgNetPort);
			}
			catch (UnknownHostException ex)
			{
				bDbgNetwork = false;
			}
			catch (NumberFormatException ex)
			{
				bDbgNetwork = false;
			}
		}
    
		// Any enabled flag restarts tracing with null properties.
		if (bDbgLogFile || bDbgConsole || bDbgNetwork)
		{
			Trace.startLogging(null);
		}
  }
  
  // the title is taken whole (it may contain spaces), with surrounding quotes removed
  private static String getArgValue(String[] aszArgs, String szArgName) throws ExceptionNoValue
  {
    String szValue = null;

    for (int nIndex = 0; nIndex < aszArgs.length; nIndex++)
    {
      try
      {
        // The title gets special handling because its value may contain spaces; every other name
        // is matched token by token.
        if(szArgName.compareTo("title") == 0)
        {
          // 6 is the length of "title=", so the cut assumes the argument begins with that prefix.
          int nOffset = 6;
          
          if(aszArgs[nIndex].indexOf("title=") < 0)
            continue;
          
          szValue = aszArgs[nIndex];
          szValue = szValue.substring(nOffset);
      
          if (szValue.charAt(0) == '"')
            szValue = szValue.substring(1);
      
          // Worked example: title="My Box" becomes "My Box" after the prefix cut, then loses the
          // leading quote, and the last quote at index 6 trims the end, giving My Box.
          int nLastQuote = szValue.lastIndexOf('"');
          
          if (nLastQuote > 0)
            szValue = szValue.substring(0, nLastQuote);
        }
        else
        {
          szValue = parseForValue(aszArgs[nIndex], szArgName);
        }
        
        // The first argument that yields a value wins; an argument without a match throws
        // ExceptionNoValue, which moves the loop to the next argument.
        return szValue;
      }
      catch (ExceptionNoValue ex)
      {
      }
    }

    throw new ExceptionNoValue();
  }
	
	/**
	 * Scans whitespace-separated tokens and returns the text after the first "=" of the first
	 * token whose name matches, ignoring case; "Port=23" matches "port" and gives "23".
	 */
	private static String parseForValue(String szSearch, String szArgName) throws ExceptionNoValue
	{
		StringTokenizer st = new StringTokenizer(szSearch);
		
		while (st.hasMoreTokens())
		{
			String szToken = st.nextToken();
			
			int nOffset = szToken.indexOf("=", 0);
			
			if (nOffset == -1)
			{
				continue;
			}
			
			String szTokenName = szToken.substring(0, nOffset);
		
			if (szTokenName.equalsIgnoreCase(szArgName))
			{
				nOffset++;
				String szValue = szToken.substring(nOffset);
				return szValue;
			}
		}
		throw new ExceptionNoValue();
	}
	
	
	/**
	 * Starts tracing from ~/trace.properties (empty if the file cannot be read), echoes the
	 * arguments and builds one viewer; HeadlessException and ExceptionConstructorFailed are only
	 * printed.
	 */
	public static void main (String[] args)
	{
		String m_szTraceFile = System.getProperty("user.home") + System.getProperty("file.separator") + "trace.properties";
		 
		Properties properties = new Properties();

		try
		{
			File fileProperties = new File(m_szTraceFile);
			FileInputStream fisProperties = new FileInputStream(fileProperties);
			properties = new Properties();
			properties.load(fisProperties);
			fisProperties.close();
		} 
		catch (IOException ioEx)
		{}

		Trace.startLogging(properties);

		System.out.println("ARGS LENGTH=" + args.length);
		
		for(int i=0; i<args.length; i++)
		{
			String szArgOut = args[i];
			// do not print the password
			if (szArgOut.toLowerCase().startsWith("password="))
				szArgOut = "password=********";
			System.out.println("Arg[" + i + "]=" + szArgOut);
		}
		
		try
		{
			// The constructor does all the work, so the instance is not kept here; a started
			// session stays reachable through m_hSessions.
			new SerialConsoleViewer(args);
		} 
		catch (HeadlessException e)
		{
			e.printStackTrace();
		} catch (ExceptionConstructorFailed e)
		{
			e.printStackTrace();
		}
	}
}
