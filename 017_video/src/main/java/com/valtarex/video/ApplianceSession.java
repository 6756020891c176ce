/*
 * Abstract base of a per-appliance video session thread. Subclasses implement the protocol
 * commands (keyboard, mouse, video tuning, power), while this class keeps the rest of the session
 * state: the connection identity read once from a DSPath, user rights and mode flags, packet
 * counters and window-level helpers. The constructor copies address, port, channel, device and
 * timeout data from the DSPath, builds the persisted session info and logs a session event. The
 * optional viewer and session status objects are checked for null before they are used, and all
 * event logging goes through the viewer. Closing is coordinated through a vector of listeners and
 * through the manual video adjust dialog, whose reference doubles as its "is displayed" flag.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.StringUtilities;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

public abstract class ApplianceSession extends Thread
{
	/**
	 * Host viewer; null means the session runs without one, which wasStartedFromCommandLine
	 * reports and logEvent treats as a failed log.
	 */
	protected InterfaceViewer3 m_viewer;
	private String m_strWindowTitle;
	/**
	 * Persisted per-device settings; replaced wholesale by setPersistentData and shared by
	 * reference through getPersistentDataReference.
	 */
	private ApplianceSessionInfo m_ApplianceSessionInfo;
	protected DSPath m_DSPath;
	private String m_strApplianceIP;
	private String m_strApplianceName;
	private int m_nAppliancePort;
	private int m_nApplianceChannel;
	private String m_strDeviceID;
	private String m_strRIPId;
	/**
	 * The DSPath login timeout in string form, produced by concatenating it with an empty string.
	 */
	private String m_strLoginTimeOut;
	/**
	 * Read once at construction; isApcp exposes it as 1 or 0 rather than as a boolean.
	 */
	private boolean m_bApcp;
	private int m_nApplianceType;
	private boolean m_bScalingControlsEnabled;
	private boolean m_bFullScreenSupportEnabled;
	private boolean m_bVideoAdjustSupportEnabled;
	protected boolean m_bConnectedUserSupportEnabled;
	private boolean m_bConnectionShared;
	private boolean m_bStealthConnection;
	private boolean m_bSingleCursorMouseRelative;
	private boolean m_bConnectionSharedAtLaunch;
	private boolean m_bPPPConnection;
	private boolean m_bPassiveConnection;
	/**
	 * Both counters rise together in incrementTotalVideoPacketsReceived, but only the second can
	 * be reset on its own. The first counts since the last full clear and the second since the
	 * last confirm; as ints they wrap to negative after 2147483647 packets.
	 */
	private int m_nTotalVideoPacketsReceived;
	private int m_nTotalVideoPacketsReceivedSinceLastConfirm;
	private Vector m_vectorWindowClosingListeners;
	/**
	 * Its null state is what isManualVideoAdjustDlgDisplayed reports, so every path that closes
	 * the dialog must clear it.
	 */
	private JDialogManualVideoAdjust m_dlgManualVideoAdjust;
	private String m_strVideoAdjustDialogTitle;
	/**
	 * May be null; the rights checks and both logEventSession forms each handle that case
	 * separately.
	 */
	protected SessionStatus m_sessionStatus = null;
	protected boolean m_bUserHasRightsToLaunchVirtualMedia;
	protected boolean m_bVirtualMediaAvailableForTD;
	/**
	 * Virtual media is encrypted by default until setEncryptVirtualMedia says otherwise.
	 */
	protected boolean m_bEncryptVM = true;
	protected boolean m_bReserveMode;
	protected boolean m_bLockedMode;
	protected boolean m_bExclusiveModeAvailable;
	protected String m_strStatusMessage = "";
	protected String m_strErrorDetail = "";
	protected Properties m_propertiesLaunch = null;
	protected int m_nApplicationCode;
	protected int m_nConnectionType;
	/**
	 * Both random numbers start at 0 and are only read in this class, through their getters.
	 */
	protected int m_nClientRandom = 0;
	protected int m_nApplianceRandom = 0;

	public static int Public_Integer_sessionCount;

	public abstract void setPersistentMacroData(ApplianceSessionInfo appSesInfo);
	public abstract void setGlobalMacroData(ApplianceSessionInfo appSesInfo);

	public abstract void setApplianceWindow(InterfaceViewWindow wPanelApplianceWindow);

	public abstract InterfaceViewWindow getApplianceWindow();

	public abstract boolean isSessionRunning();
	public abstract void flushInputQueue();

	/**
	 * Button flags are passed one by one, with the pointer position and a wheel count carried in a
	 * char; the relative variant takes the same arguments.
	 */
	public abstract void cmdMouseMoved(boolean left, boolean right, boolean middle, boolean cursorMenu, boolean button5, boolean button6, boolean button7, int x, int y, char wheelCount) throws IOException;
	public abstract void cmdMouseMovedRelative(boolean left, boolean right, boolean middle, boolean cursorMenu, boolean button5, boolean button6, boolean button7, int x, int y, char wheelCount)  throws IOException;
 	/**
 	 * Three overloads: a virtual key code alone, a key hash with a logging switch, or a key code
 	 * with its character and an alt-key value; the release methods mirror them.
 	 */
 	public abstract void cmdKeyPressed(int virtualKeycode);
 	public abstract void cmdKeyPressed(int keyHash, boolean logIt);
 	public abstract void cmdKeyPressed(int virtualKeycode, char character, int altKey);
	public abstract void cmdScanCodeKeyPressed(int keyHash);
	public abstract void cmdKeyReleased(int virtualKeyCode);
	public abstract void cmdKeyReleased(int virtualKeyCode, boolean logIt);
	public abstract void cmdKeyReleased(int virtualKeyCode, char character, int altKey);
	public abstract void cmdScanKeyReleased(int virtualKeyCode);
	public abstract void cmdSendKeystrokes(KeyStroke[] keyStrokes);
	public abstract void cmdSendMacroKeystrokes(KeyboardMacro keyboardMacro);
	public abstract void cmdNumLockSet(boolean setting);
	public abstract void cmdScrollLockSet(boolean setting);
	public abstract void cmdCapsLockSet(boolean setting);
	public abstract void cmdGetConnectedUsers() throws IOException;
	public abstract void cmdExclusiveMode(boolean isExclusive) throws IOException;
	public abstract void cmdKanaLockSet(boolean setting);
	public abstract void cmdMouseAlign() throws IOException;
	public abstract void cmdMouseReenable(boolean force) throws IOException;
	public abstract void cmdPS2Reset() throws IOException;
	public abstract void cmdKBStatusRequest()  throws IOException;

	public abstract void cmdFocusControl(boolean focusControl)  throws IOException;

	public abstract void cmdStopVideo() throws IOException;
	public abstract void cmdStartVideo() throws IOException;
	public abstract void cmdFullScale()  throws IOException;
	public abstract void cmdRefreshPane() throws IOException;
	public abstract void cmdAutoAdjustVideo()  throws IOException;
	public abstract void cmdThrottleVideo(int nThrottle)  throws IOException;
	public abstract void cmdVideoTestPattern(boolean bTestPattern)  throws IOException;
	public abstract void cmdVideoWidth(int nThreshold)  throws IOException;
	public abstract void cmdVideoFine(int nThreshold)  throws IOException;
	public abstract void cmdVideoHorzCapture(int horzCapture)  throws IOException;
	public abstract void cmdVideoVertCapture(int vertCapture)  throws IOException;
	public abstract void cmdVideoContrast(int contrast)  throws IOException;
	public abstract void cmdVideoBrightness(int brightness)  throws IOException;
	public abstract void cmdVideoNoiseThreshold(int threshold)  throws IOException;
	public abstract void cmdVideoPriorityThreshold(int threshold)  throws IOException;
	public abstract void cmdVideoSetup()  throws IOException;
	public abstract void cmdVideoSetColorDepth(int nColorDepth, boolean bResetKVM)  throws IOException;
	public abstract void cmdRejectPreemptionRequest()  throws IOException;

	public abstract void closingPreemptWarningDlg();

	public abstract boolean isInitialKBMouseStatusReceived();

	public abstract void terminateSession();

	public abstract int getVideoEncodingType();
	public abstract int getColorDepth();
	public abstract float getProtocolVersion();
	public abstract String getProtocolType();
	
	public abstract void enableInactivityTimeout(int nInterval);

	public abstract void setMouseThrottle(int mouseThrottle);

	public abstract void registerConnectedUsersListener(InterfaceConnectedUsersListener listener);

	public abstract void unregisterConnectedUsersListener(InterfaceConnectedUsersListener listener);
	
	public abstract void initPixelArray(int bufferType, int colorDepth);

	public abstract void setAVCPixels(int baseX, int baseY, int treeHeight, int treeWidth, byte[] huffData);

	public abstract boolean useJavaKeyCodes();

	public abstract void setPowerOff();
	public abstract void setPowerOn();
	public abstract void setPowerCycle();
	public abstract int getPowerState();

	public abstract void cmdMouseAcceleration(int baseX) throws IOException;

	public abstract void videoConfigChanged(JPanelAppliance panelAppliance);

	/**
	 * Typed view over Queue for DSData; getData casts whatever the base queue returns, so only
	 * DSData may be put into it.
	 */
	protected class DSQueue extends Queue
	{
	    protected DSQueue(int nSize)
	    {
	    	super(nSize);
	    }

	    protected DSQueue(DSData[] dataArray)
	    {
	    	super(dataArray);
	    }

	    // This method does not actually clear the
	    // header and command bytes from the DSData.
	    protected DSData getData() throws IOException
	    {
	    	return (DSData)super.get();
	    }

	    // This method assumes that the
	    // header and command bytes have already
	    // been removed from the DSData.
	    protected void putData(DSData data) throws IOException
	    {
	    	super.put(data);
	    }
	    
	    public String toString()
	    {
	    	return "DSQueue";
	    }
	}

	/**
	 * Variant whose getData clears the header and command bytes of each item it hands out, and
	 * whose putData is public rather than protected.
	 */
	protected class DSQueueAvailable extends DSQueue
	{
	    protected DSQueueAvailable(int nSize)
	    {
	    	super(nSize);
	    }

	    protected DSQueueAvailable(DSData[] dataArray)
	    {
	    	super(dataArray);
	    }

	    // This method clears the header and command bytes
	    // from the current DSData before returning it.
	    protected DSData getData() throws IOException
	    {
	    	DSData dsData = super.getData();
			// Clearing happens after removal from the queue, so items still queued keep their
			// header and command bytes.
			dsData.clearHeaderAndCommand();

	    	return dsData;
	    }
	    
	    public void putData(DSData dsData) throws IOException
	    {
	    	super.putData(dsData);
	    }
	    
	    public String toString()
	    {
	    	return "DSQueueAvailable";
	    }
	}

	/**
	 * dsPath must not be null, since it is read straight away; the other fields are given their
	 * defaults before any DSPath data is copied.
	 */
	public ApplianceSession(String strName, InterfaceViewer3 n_viewer, SessionStatus sessionStatus, DSPath dsPath, String strWindowTitle, int nApplianceType, int nApplicationCode, String strVideoAdjustDialogTitle)
	{
		super(strName);

		m_bScalingControlsEnabled = true;
		m_bFullScreenSupportEnabled = true;
		m_bVideoAdjustSupportEnabled = true;
		m_bConnectedUserSupportEnabled = true;
		m_bConnectionShared = false;
		m_bStealthConnection = false;
		m_bSingleCursorMouseRelative = false;
		m_bConnectionSharedAtLaunch = false;
		m_bPPPConnection = false;
		m_bPassiveConnection = false;
		m_nTotalVideoPacketsReceived = 0;
		m_nTotalVideoPacketsReceivedSinceLastConfirm = 0;

		m_vectorWindowClosingListeners = new Vector();

	    m_viewer = n_viewer;
	    m_sessionStatus = sessionStatus;
	    m_DSPath = dsPath;
	    m_strWindowTitle = strWindowTitle;
	    // Connection identity is copied out of the DSPath once, so these fields keep their
	    // construction-time values, although logEventSession reads the device ID from the DSPath
	    // again.
	    m_strApplianceIP	 = m_DSPath.getIPAddress();
	    m_strApplianceName = m_DSPath.getServerName();
	    m_nAppliancePort = m_DSPath.getPortNumber();
	    m_nApplianceChannel = m_DSPath.getCascadeChannel();
	    m_strDeviceID = m_DSPath.getDeviceID();
	    m_strRIPId = m_DSPath.getRIPId();
	    m_strLoginTimeOut = "" + m_DSPath.getLoginTimeOut();
	    m_bApcp = m_DSPath.hasApcp();

	    m_nApplicationCode = nApplicationCode;
	    m_strVideoAdjustDialogTitle = strVideoAdjustDialogTitle;
		// An empty dialog title is normalised to null, so the dialog constructor sees only null or
		// a non-empty title.
		if ((m_strVideoAdjustDialogTitle != null) && (0 == m_strVideoAdjustDialogTitle.length()))
		{
			m_strVideoAdjustDialogTitle = null;
		}
		m_dlgManualVideoAdjust = null;

	    m_nApplianceType = nApplianceType;

    	// Built only after the device ID and application code are known, since both are passed in.
    	m_ApplianceSessionInfo = new ApplianceSessionInfo(m_viewer, m_strDeviceID, nApplicationCode);

	    Trace.logInfo("VideoViewerTrace", "(ApplianceSession constructor) DeviceID=" + m_strDeviceID + " IP=" + m_strApplianceIP + " Name=" + m_strApplianceName + " Port=" + m_nAppliancePort + " Channel=" + m_nApplianceChannel + " Type=" + m_nApplianceType);

	    // log the session
		logEventSession(0);
	}

	/**
	 * Registers the window under the session title with the constant 4; any exception, including
	 * the one raised when there is no viewer, is logged and swallowed.
	 */
	public void registerWindow(Window window)
	{
		try
		{
			m_viewer.registerWindow(window, m_strWindowTitle, 4);
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
		}
	}

	public InterfaceViewer3 getIFaceViewer()
	{
		return m_viewer;
	}

	/**
	 * Returns true only when a viewer exists and its logEvent returns 0; with no viewer nothing is
	 * logged and the result is false.
	 */
	private boolean logEvent(int eventType, String[] messageDetails)
	{
		if (null != m_viewer)
		{
			return (0 == m_viewer.logEvent(eventType, messageDetails));
		}

		return false;
	}

	public boolean logEventMacro(int eventType, String macroName, String macroHostname)
	{
		String[] args = new String[2];
		args[0] = macroName;
		args[1] = macroHostname;

		return logEvent(eventType, args);
	}

	/**
	 * Sends three details: the device ID read anew from the DSPath, the session certificate as
	 * Base64, and the literal "video". The certificate slot stays null when there is no session
	 * status or its encoding fails.
	 */
	public boolean logEventSession(int eventType)
	{
		String[] args = new String[3];
		// DeviceID, ADSAPCert, and SessionType

		args[0] = m_DSPath.getDeviceID();

		if (null != m_sessionStatus)
		{
			try
			{
				args[1] = StringUtilities.encodeAsBase64(m_sessionStatus.getAdsapCert().getEncoded());
			}
			catch (CertificateEncodingException e)
			{
				Trace.logError("VideoViewerTrace", e.getMessage(), e);
			}
		}

		args[2] = "video";

		return logEvent(eventType, args);
	}

	/**
	 * Same as the one-argument form, with the termination reason appended as a fourth detail.
	 */
	public boolean logEventSession(int eventType, String sessionTermReason)
	{
		String[] args = new String[4];
		// DeviceID, ADSAPCert, and SessionType, and sessionTermReason.

		args[0] = m_DSPath.getDeviceID();

		if (null != m_sessionStatus)
		{
			try
			{
				args[1] = StringUtilities.encodeAsBase64(m_sessionStatus.getAdsapCert().getEncoded());
			}
			catch (CertificateEncodingException e)
			{
				Trace.logError("VideoViewerTrace", e.getMessage(), e);
			}
		}

		args[2] = "video";

		args[3] = sessionTermReason;

		return logEvent(eventType, args);
	}

	public boolean wasStartedFromCommandLine()
	{
		return m_viewer == null;
	}

	public final String getTitle()
	{
		return m_strWindowTitle;
	}

	public String getApplianceIP()
	{
		return m_strApplianceIP;
	}

	public String getApplianceName()
	{
		return m_strApplianceName;
	}

	public int getAppliancePort()
	{
		return m_nAppliancePort;
	}

	public int getApplianceChannel()
	{
		return m_nApplianceChannel;
	}

	public final int getApplianceType()
	{
		return m_nApplianceType;
	}

	public void setApplianceType(int nApplianceType)
	{
		m_nApplianceType = nApplianceType;
	}

	public boolean areScalingControlsEnabled()
	{
		return m_bScalingControlsEnabled;
	}

	/**
	 * Disabling also switches off auto scale and full scale in the session info; enabling again
	 * later leaves them off.
	 */
	public void setScalingControlsEnabled(boolean bEnabled)
	{
		m_bScalingControlsEnabled = bEnabled;

		// if the scaling controls are
		// disabled then turn off
		// autoscale and fullscale
		if (!bEnabled)
		{
			m_ApplianceSessionInfo.setAutoScale(false);
			m_ApplianceSessionInfo.setFullScale(false);
		}
	}

	public boolean isFullScreenSupportEnabled()
	{
		return m_bFullScreenSupportEnabled;
	}

	public void setFullScreenSupportEnabled(boolean bEnabled)
	{
		m_bFullScreenSupportEnabled = bEnabled;
	}

	public boolean isVideoAdjustSupportEnabled()
	{
		return m_bVideoAdjustSupportEnabled;
	}

	public void setVideoAdjustSupportEnabled(boolean bEnabled)
	{
		m_bVideoAdjustSupportEnabled = bEnabled;
	}

	public boolean isConnectedUserSupportEnabled()
	{
		return m_bConnectedUserSupportEnabled;
	}

	public void setConnectedUserSupportEnabled(boolean bEnabled)
	{
		m_bConnectedUserSupportEnabled = bEnabled;
	}

	public boolean isConnectionShared()
	{
		return m_bConnectionShared;
	}

	public void setConnectionShared(boolean bConnectionShared)
	{
		m_bConnectionShared = bConnectionShared;
	}

	public int getConnectionType()
	{
		return m_nConnectionType;
	}

	/**
	 * The value is stored before the window is updated, so it is kept even when getApplianceWindow
	 * or the window call throws; such errors are only logged.
	 */
	public void setConnectionType(int nConnectionType)
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.setConnectionType nConnectionType=" + nConnectionType);
		m_nConnectionType = nConnectionType;
		try
		{
			getApplianceWindow().setConnectionType(m_nConnectionType);
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
		}
	}

	public boolean isStealthConnection()
	{
		return m_bStealthConnection;
	}

	public void setStealthConnection(boolean bStealthConnection)
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.setStealthConnection bStealthConnection=" + bStealthConnection);
		m_bStealthConnection = bStealthConnection;
	}

	public boolean isPassiveConnection()
	{
		return m_bPassiveConnection;
	}

	public void setPassiveConnection(boolean bPassiveConnection)
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.setPassiveConnection bPassiveConnection=" + bPassiveConnection);
		m_bPassiveConnection = bPassiveConnection;
	}

	public boolean isConnectionSharedAtLaunch()
	{
		return m_bConnectionSharedAtLaunch;
	}

	public void setConnectionSharedAtLaunch(boolean bConnectionShared)
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.setConnectionSharedAtLaunch bSharedConnectionAtLaunch=" + bConnectionShared);
		m_bConnectionSharedAtLaunch = bConnectionShared;
	}

	public boolean isPPPConnection()
	{
		return m_bPPPConnection;
	}

	public void setPPPConnection(boolean bPPPConnection)
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.setPPPConnection bPPPConnection=" + bPPPConnection);
		m_bPPPConnection = bPPPConnection;
	}

	/**
	 * With no session status the user may edit globals; otherwise bit 0 of the special rights
	 * decides. Rights of 2 give false here but true in canUserControlPower.
	 */
	public boolean canUserEditGlobals()
	{
		if (null == m_sessionStatus)
		{
			return true;
		}
		return ((m_sessionStatus.getSpecialRights() & 1) != 0);
	}

	/**
	 * Unlike canUserEditGlobals, a missing session status denies power control; bit 1 (value 2)
	 * grants it, so rights of 3 allow both.
	 */
	public boolean canUserControlPower()
	{
		if (null == m_sessionStatus)
		{
			return false;
		}
		return ((m_sessionStatus.getSpecialRights() & 2) != 0);
	}

	public SessionStatus getSessionStatus()
	{
		return m_sessionStatus;
	}

	public void setUserHasRightsToLaunchVirtualMedia(boolean bUserHasRightsToLaunchVirtualMedia)
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.setUserHasRightsToLaunchVirtualMedia bUserHasRightsToLaunchVirtualMedia=" + bUserHasRightsToLaunchVirtualMedia);
		m_bUserHasRightsToLaunchVirtualMedia = bUserHasRightsToLaunchVirtualMedia;
	}

	public boolean doesUserHaveRightsToLaunchVirtualMedia()
	{
		return m_bUserHasRightsToLaunchVirtualMedia;
	}

	public void setVirtualMediaAvailableForTD(boolean bVirtualMediaAvailableForTD)
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.setVirtualMediaAvailableForTD bVirtualMediaAvailableForTD=" + bVirtualMediaAvailableForTD);
		m_bVirtualMediaAvailableForTD = bVirtualMediaAvailableForTD;
	}

	/**
	 * Logs every read, not just every change.
	 */
	public boolean isVirtualMediaAvailableForTD()
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.isVirtualMediaAvailableForTD m_bVirtualMediaAvailableForTD=" + m_bVirtualMediaAvailableForTD);
		return m_bVirtualMediaAvailableForTD;
	}

	public void setEncryptVirtualMedia(boolean bEncryptVM)
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.setEncryptVirtualMedia bEncryptVM=" + bEncryptVM);
		m_bEncryptVM = bEncryptVM;
	}

	public boolean getEncryptVirtualMedia()
	{
		return m_bEncryptVM;
	}

	public void setExclusiveModeAvailable(boolean bExclusiveModeAvailable)
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.setExclusiveModeAvailable bExclusiveModeAvailable=" + bExclusiveModeAvailable);
		m_bExclusiveModeAvailable = bExclusiveModeAvailable;
	}

	public boolean isExclusiveModeAvailable()
	{
		return m_bExclusiveModeAvailable;
	}

	public void setReserveMode(boolean bReserveMode)
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.setReserveMode bReserveMode=" + bReserveMode);
		m_bReserveMode = bReserveMode;
	}

	public boolean isReserveModeActive()
	{
		return m_bReserveMode;
	}

	public void setLockedMode(boolean bLocked)
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.setLockedMode bLocked=" + bLocked);
		m_bLockedMode = bLocked;
	}

	public boolean isLockedMode()
	{
		return m_bLockedMode;
	}

	public int getApplication()
	{
		return m_nApplicationCode;
	}

	public void setApplication(int nApplicationCode)
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.setApplication nApplicationCode=" + nApplicationCode);
		m_nApplicationCode = nApplicationCode;
	}

	public void setLaunchProperties(Properties properties)
	{
		m_propertiesLaunch = properties;
	}

    public Properties getLaunchProperties()
	{
		return m_propertiesLaunch;
	}

	public final int getTotalVideoPacketsReceived()
	{
		return m_nTotalVideoPacketsReceived;
	}

	public final int getTotalVideoPacketsReceivedSinceLastConfirm()
	{
		return m_nTotalVideoPacketsReceivedSinceLastConfirm;
	}

	public void clearTotalVideoPacketsReceived()
	{
		m_nTotalVideoPacketsReceived = 0;
		m_nTotalVideoPacketsReceivedSinceLastConfirm = 0;
	}

	public void clearTotalVideoPacketsReceivedSinceLastConfirm()
	{
		m_nTotalVideoPacketsReceivedSinceLastConfirm = 0;
	}

	public void incrementTotalVideoPacketsReceived()
	{
		m_nTotalVideoPacketsReceived++;
		m_nTotalVideoPacketsReceivedSinceLastConfirm++;
	}

	/**
	 * Builds a new ApplianceSessionInfo from the held one, whereas getPersistentDataReference
	 * hands out the held instance itself, so changes made through that reference affect this
	 * session.
	 */
	public ApplianceSessionInfo getPersistentData()
	{
		return new ApplianceSessionInfo(m_ApplianceSessionInfo);
	}

	public final String getDeviceID()
	{
		return m_strDeviceID;
	}

	public final String getRipID()
	{
		return m_strRIPId;
	}

	public final String getLoginTimeOut()
	{
		return m_strLoginTimeOut;
	}

	/**
	 * Returns 1 when m_bApcp is set, else 0.
	 */
	public final int isApcp()
	{
		return m_bApcp ? 1 : 0;
	}

	public final int getApplianceRandomNumber()
	{
		return m_nApplianceRandom;
	}

	public final int getClientRandomNumber()
	{
		return m_nClientRandom;
	}

	public ApplianceSessionInfo getPersistentDataReference()
    {
		return m_ApplianceSessionInfo;
	}

	/**
	 * Stores the caller's object by reference, so later changes the caller makes to info show
	 * through here.
	 */
	public void setPersistentData(ApplianceSessionInfo info)
	{
		m_ApplianceSessionInfo = info;
	}

	public void setSingleCursorMouseRelative(boolean set)
	{
		m_bSingleCursorMouseRelative = set;
	}

	public boolean isSingleCursorMouseRelative()
	{
		return m_bSingleCursorMouseRelative;
	}

	/**
	 * Registers a listener to be notified when the session is closing.
	 * Makes no attempt to prevent duplication.
	 * @param notify
	 */
	public final void setNotifyOnClosing(InterfaceNotifyOnClosing notify)
	{
		m_vectorWindowClosingListeners.add(notify);
	}

	/**
	 * Vector.remove(Object) drops only the first matching registration, so a listener added twice
	 * stays registered once.
	 */
	public final void removeNotifyOnClosing(InterfaceNotifyOnClosing notify)
    {
		m_vectorWindowClosingListeners.remove(notify);
    }

	/**
	 * Calls listeners in registration order, re-reading the size on each pass; a nonzero
	 * PanelToolbar.abortFlag stops the loop after the current listener.
	 */
	public final void allNotifyOnClosing()
	{
		if (m_vectorWindowClosingListeners.size() > 0)
		{
			for (int i = 0; i < m_vectorWindowClosingListeners.size(); i++)
			{
				InterfaceNotifyOnClosing notify = (InterfaceNotifyOnClosing)m_vectorWindowClosingListeners.get(i);
				notify.applianceSessionClosing();
				if (PanelToolbar.abortFlag != 0)
				{
					break;
				}
			}
		}
	}

	/**
	 * Removes entries from the front while the loop index rises, stops early on a nonzero
	 * abortFlag, and then discards the vector.
	 */
	protected final void removeAllNotifyOnClosing()
    {
		for (int i = 0; i < m_vectorWindowClosingListeners.size(); i++)
		{
			m_vectorWindowClosingListeners.remove(0);
			if (PanelToolbar.abortFlag != 0)
			{
				break;
			}
		}
		// From here on the vector is null, so setNotifyOnClosing, removeNotifyOnClosing and
		// allNotifyOnClosing must not be called afterwards.
		m_vectorWindowClosingListeners = null;
    }

	/**
	 * Builds and shows the dialog on first use. With abortFlag at zero the method returns there;
	 * otherwise, and on every later call, the existing dialog is brought to the front.
	 */
	public void displayManualVideoAdjustDlg()
    {
		if (null == m_dlgManualVideoAdjust)
        {
			// getApplianceWindow must return a Frame here, or the cast throws ClassCastException.
			m_dlgManualVideoAdjust = new JDialogManualVideoAdjust((Frame)getApplianceWindow(), this, m_strVideoAdjustDialogTitle);
			m_dlgManualVideoAdjust.initDialogManualVideoAdjust();
			m_dlgManualVideoAdjust.setVisible(true);
			if (PanelToolbar.abortFlag == 0)
			{
				return;
			}
        }
		Trace.logInfo("VideoViewerTrace",  "(ApplianceSession displayVideoAdjustmentsDlg) m_dlgManualVideoAdjust != null, bringing dialog to foreground");
		m_dlgManualVideoAdjust.toFront();
    }

    /**
     * Clears the reference so the next displayManualVideoAdjustDlg builds a fresh dialog, then
     * tells the application window; unlike closeDlgManualVideoAdjust it neither hides nor disposes
     * the dialog.
     */
    public void closingManualVideoAdjustDlg()
    {
		Trace.logInfo("VideoViewerTrace",  "(ApplianceSession closingManualVideoAdjustDlg)");
    	m_dlgManualVideoAdjust = null;
        getApplianceWindow().notifyManualVideoAdjustDialogClosed();
    }

    public boolean isManualVideoAdjustDlgDisplayed()
    {
        return m_dlgManualVideoAdjust != null;
    }

    protected JDialogManualVideoAdjust getManualVideoAdjustDlg()
    {
        return m_dlgManualVideoAdjust;
    }

    /**
     * Does not notify the application window, unlike closingManualVideoAdjustDlg; with no dialog
     * open it does nothing.
     */
    public void closeDlgManualVideoAdjust()
    {
        // we're going to go through the clean shutdown
        // of the dialog and dispose of the window
        if (m_dlgManualVideoAdjust != null)
        {
            // make the dialog invisible!
            m_dlgManualVideoAdjust.setVisible(false);
            // here is the method that dispose's the dialog!
            m_dlgManualVideoAdjust.dispose();
            // make sure our dialog variable is nulled out!
            m_dlgManualVideoAdjust = null;
        }
    }

	/**
	 * Exit chosen by the user. A locked session without reserve mode asks for confirmation first;
	 * the end of the session is logged before it is terminated.
	 */
	public void quitSession()
	{
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.quitSession");
		// Only a locked session outside reserve mode needs confirmation; all other sessions go
		// straight to logging and termination.
		if (isLockedMode() && !isReserveModeActive())
		{
			ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");
			// The application window is cast to Component as the dialog parent, so it must be one.
			int nResponse = JOptionPane.showConfirmDialog((Component) getApplianceWindow(),
					resources.getString("PanelToolbarNormal_DO_YOU_WANT_TO_CLOSE_THIS_SESSION_LOCK_WARNING"),
					resources.getString("PanelToolbarNormal_CLOSE_SESSION_REQUESTED"), JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			// Any answer other than Yes, including closing the dialog, leaves the session running
			// and logs nothing.
			if (nResponse != JOptionPane.YES_OPTION)
			{
				return;
			}
		}
		// Event 1 is logged before terminateSession runs, in the same three-detail form as the
		// event 0 the constructor logs.
		logEventSession(1);
		terminateSession();
	}

	/**
	 * Sends the keystrokes of a macro chosen from the toolbar or its menu.
	 */
	public void sendMacro(KeyboardMacro macro)
	{
		// macro must not be null, since its name is read for the trace before the keystrokes are
		// sent.
		Trace.logInfo("VideoViewerTrace", "ApplianceSession.sendMacro " + macro.getName());
		cmdSendMacroKeystrokes(macro);
	}

	private void processFinally()
    {
		m_viewer = null;
		m_strWindowTitle = null;
		m_dlgManualVideoAdjust = null;
    }
}
