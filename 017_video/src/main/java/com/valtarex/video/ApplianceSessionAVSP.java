/*
 * Runs one remote keyboard, video and mouse session with an appliance over two socket pairs. The
 * keyboard/mouse channel carries input, most commands and their replies, and the video channel
 * carries video packets and their confirms. Each channel has an input thread and an output thread
 * that move fixed buffers between the socket and queues, and the buffers are taken from and
 * returned to a pool for that channel. The session's own thread dispatches keyboard/mouse replies
 * to the response methods, a video thread decodes AVC and DVC packets into the appliance panel,
 * and a heartbeat thread sends confirms and keep-alives. Most public cmd methods turn UI calls
 * into queued commands and return early once teardown has begun. When the dispatch loop ends,
 * processFinally stops the threads, closes the streams, drops all state and removes the session.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.lib.util.OS;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * One session runs as its own thread, since the constructors call setPriority and start on this,
 * and its run method is the keyboard/mouse dispatch loop. The inner thread classes read and write
 * this object's fields, queues and locks directly.
 */
public class ApplianceSessionAVSP extends ApplianceSession
{
	/*
	 * Resource Manager
	 */
	static final ResourceManager R = ResourceManager
			.getManager( "com.valtarex.video.Res" );

	/**
	 * Window that shows the video. It is set through setApplianceWindow, which also rebuilds the
	 * Java key translator, and processFinally sets it to null near the end of teardown.
	 */
	private InterfaceViewWindow m_applianceWindow;

	private ThreadVideoProcess m_threadVideoProcess;

	private ThreadDSDataInput m_threadKMInput;

	private ThreadDSDataOutput m_threadKMOutput;

	/**
	 * Replies from the keyboard/mouse socket. ThreadDSDataInput fills it and run drains it.
	 */
	private DSQueue m_queueInputKM;

	/**
	 * Outgoing keyboard, mouse and command packets. Its put also stamps the send time that the
	 * heartbeat checks.
	 */
	private DSQueueKMOutput m_queueOutputKM;

	private ThreadDSDataInput m_threadVideoInput;

	private ThreadDSDataOutput m_threadVideoOutput;

	/**
	 * Packets from the video socket, with room for 150. ThreadVideoProcess drains it.
	 */
	private DSQueue m_queueInputVideo;

	/**
	 * Outgoing video confirms. These are the only packets the session writes to the video socket.
	 */
	private DSQueue m_queueOutputVideo;

	/**
	 * Pool of free buffers for the keyboard/mouse channel. A command takes one, and a handled
	 * reply or a written packet gives one back.
	 */
	private DSQueueAvailable m_queueAvailableKM;

	/**
	 * Pool of free buffers for the video channel, used by the video input thread and by every
	 * confirm sent.
	 */
	private DSQueueAvailable m_queueAvailableVideo;

	private DSPacketIO m_dsPacketIOKM;

	private DSPacketIO m_dsPacketIOVideo;

	/**
	 * Wrapper reused for each reply in run. Only the dispatch thread touches it.
	 */
	private PacketProtocolAVSP m_receivedPacketAVSP;

	private PacketProtocolAVSP m_keyboardPacketAVSP;

	private PacketProtocolAVSP m_videoCommandPacketAVSP;

	private PacketProtocolAVSP m_generalCommandPacketAVSP;

	/**
	 * Wrapper reused for confirms sent from the video thread. The heartbeat builds its own wrapper
	 * instead of sharing this one.
	 */
	private PacketProtocolAVSP m_videoAckPacketAVSP;

	private PacketVideoAVC m_receivedPacketAVC;

	private PacketVideoDVC m_receivedPacketDVC15;

	private PacketVideoDVC m_receivedPacketDVC7;

	/**
	 * Type byte of the last DVC packet, which picks the decoder that getDvcCurrentPixel and
	 * setDvcCurrentPixel use. It stays 0 until a DVC packet arrives, and 0 selects the 15-bit
	 * decoder.
	 */
	private int m_dvcVideoMode;

	private DvcCommand15 m_dvcCommand15;

	private DvcCommand7 m_dvcCommand7;

	private ThreadDSSendHeartbeat m_threadDSSendHeartbeat;

	private DataOutputStreamEndian m_dosApplianceKM;

	private DataInputStreamEndian m_disApplianceKM;

	private DataOutputStreamEndian m_dosApplianceVideo;

	private DataInputStreamEndian m_disApplianceVideo;

	/**
	 * Time the video thread last took a packet. The heartbeat sends a confirm for any unconfirmed
	 * packets once more than a second has passed since then.
	 */
	private long m_lTimeLastVideoPacketReceived;

	/**
	 * Time of the last put on the keyboard/mouse output queue. It is read and written only through
	 * the synchronized accessors, because the heartbeat reads it from another thread.
	 */
	private long m_lTimeLastKMPacketTransmitted;

	/**
	 * Mouse packets queued but not yet acknowledged, guarded by m_oUnacknowledgedMouseLock. At 50,
	 * new mouse commands are dropped until responseMouseAck lowers the count.
	 */
	private int m_nUnacknowledgedMousePacketCount = 0;

	private Object m_oUnacknowledgedMouseLock = new Object();

	private boolean m_bRunIOQueue;

	private Object m_oQueueLock = new Object();

	private boolean m_bRunSession;

	private Object m_oSessionLock = new Object();

	/**
	 * Number of AVC packets after which responseVideoAVC sends a confirm. setVideoThrottleType
	 * changes it, and both constructors reset it to 48.
	 */
	private int m_nVideoAckValue = 48;

	/**
	 * Lock states as last known on the appliance. Each keyboard status reply sets them, and each
	 * toggle sent by a cmd...LockSet method sets them too. Those methods compare against these
	 * fields, so a toggle goes out only when the wanted state differs.
	 */
	private boolean m_bNumLockAppliance = false;

	private boolean m_bCapsLockAppliance = false;

	private boolean m_bScrollLockAppliance = false;

	private boolean m_bKanaLockAppliance = false;

	private boolean m_bInitialKBMouseStatusReceived = false;

	/**
	 * While true, a network failure shows the error dialog. It is cleared once the dialog is
	 * shown, and also when the user or the appliance ends the session, so those endings close
	 * quietly.
	 */
	private boolean m_bNetworkErrorPending = true;

	/**
	 * Whether an appliance-initiated disconnect shows the reason notice. The first constructor
	 * leaves it true, and the second takes it from its caller.
	 */
	private boolean m_bShowDisconnectNotification = true;

	/**
	 * Set by cmdStartVideo and cmdFullScale. Until then, an input resolution notice is processed
	 * even when it repeats the stored size and mode.
	 */
	private boolean m_bDisplayAreaSet = false;

	/**
	 * Lets processFinally tear down only once; a later call returns at once.
	 */
	private boolean m_bProcessFinallyDone = false;

	private DSKeyTranslator m_keyTranslator = new DSKeyTranslator();

	protected KeyTranslator m_javaKeyTranslator;

	/**
	 * Decode target for one AVC tile, reused for every AVC packet by the video thread.
	 */
	private byte[] m_pixelBuffer = new byte[3072];

	private String m_szApplianceName;

	/**
	 * Becomes 1 after an AVC packet and 2 after a DVC frame start.
	 * responseVideoControlDisplayResolution uses it to decide whether a later notice resizes the
	 * window.
	 */
	private int m_nVideoEncodingType = 1;

	private int m_nColorDepth = 0;

	private int m_nProtocolMajorVersion = 0;

	private int m_nProtocolMinorVersion = 0;

	/**
	 * Set by user input and by most commands. ThreadInactivityTimeout clears it each second that
	 * it finds it set.
	 */
	private boolean m_bActivityOccurred = false;

	private ThreadInactivityTimeout m_threadInactivityTimeout = null;

	/**
	 * True while a DVC frame is open on the panel. A packet's DVC commands are decoded only while
	 * it is true.
	 */
	private boolean m_bDvcFrameInProgress = false;

	/**
	 * False until the first display resolution notice that passes the sanity check. After that,
	 * input resolution changes restart video rather than run initVideo.
	 */
	private boolean m_bFirstResolutionNoticeReceived = false;

	/**
	 * Together with the pending and last positions below, this holds the mouse throttle state
	 * shared by cmdMouse, cmdMouseRelative and the one-shot pending mouse thread.
	 */
	private long m_lLastMouseTime = 0;

	private long m_lPendingMouseTime = 0;

	private int m_nPendingMouseX = 0;

	private int m_nPendingMouseY = 0;

	private int m_nLastMouseX = 0;

	private int m_nLastMouseY = 0;

	/**
	 * Non-null while a pending mouse thread sleeps. The thread clears it on waking, so the next
	 * held-back move starts a new one.
	 */
	private Thread m_threadPendingMouse = null;

	/**
	 * Minimum milliseconds between plain mouse moves, set by setMouseThrottle. A value of 0 turns
	 * the throttle off.
	 */
	private int m_nMouseThrottleInterval = 0;

	/**
	 * Listeners told about each connected users reply. processFinally removes them all.
	 */
	private Vector m_connectedUsersListeners = new Vector();

	/**
	 * Set by initPixelArray. While it is false, setAVCPixels initializes the decoders first.
	 */
	private boolean m_bPixelArrayInitialized = false;

	private JDialogPreemptWarning m_dlgPreemptWarning = null;

	private JDialogPreemptionRequestCancelled m_dlgPreemptionRequestCancelled = null;

	/**
	 * Read-only sessions are not registered with SessionManager and never take the video size as
	 * pane size. They also end at once on a preemption warning and ignore disconnect cancels.
	 */
	private boolean m_bReadOnlyConnection = false;

	/**
	 * False while a disconnect notice is on screen. processFinally waits at its end until this is
	 * true again.
	 */
	private boolean m_bDisconnectMessageCleared = true;

	private JDialogShareResponse m_dlgShareResponse = null;

	/**
	 * True while a share dialog waits for an answer. The share thread polls it, and
	 * answerShareRequest or a cancel with reason 2 or 3 clears it.
	 */
	private boolean m_bShareRequestPending = false;

	private String m_szShareRequestUsername;

	private boolean m_bFrameStarted = false;

	/** The id of the share request being asked about, and whether its answer must carry it. */
	private boolean m_bShareRequestIncludeId = false;

	private short m_sShareRequestId = 0;

	/** The network error dialog while it is shown, and the error it reports (0: connection lost). */
	private JDialogNetworkError m_NetErrorDlg = null;

	private int m_NetErrorCode = 0;

	/** Video message types, byte 5 of a packet on the video channel. */
	static final byte VIDEO_AVC = (byte) 0x81;

	static final byte VIDEO_DVC7 = (byte) 0x82;

	static final byte VIDEO_DVC15 = (byte) 0x83;

	static final byte VIDEO_TEMPORARY_STOP = (byte) 0x85;

	public ApplianceSessionAVSP (
			InterfaceViewer3 iFaceViewer,
			SessionStatus sessionStatus,
			DSPath dsPath,
			String szApplianceIP,
			DataInputStreamEndian disApplianceKM,
			DataOutputStreamEndian dosApplianceKM,
			DataInputStreamEndian disApplianceVideo,
			DataOutputStreamEndian dosApplianceVideo,
			String szApplianceName,
			boolean bConnectionShared,
			boolean bPPPConnection,
			boolean bStealthConnection,
			boolean bPassiveConnection,
			int nConnectionType,
			int nClientRandomNum,
			int nApplianceRandomNum )
	{
		// Both constructors pass the literal 2 and the connection type to the base session. This
		// one passes the given appliance address, while the second constructor passes an empty
		// string.
		super( "ApplianceSessionAVSP", iFaceViewer, sessionStatus, dsPath,
				szApplianceIP, 2, nConnectionType,
				szApplianceName );
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
				"constructor szApplianceIP: " + dsPath.getIPAddress() );
		// Starts this session's video packet counts from zero so that the first confirm carries
		// only packets from this connection.
		clearTotalVideoPacketsReceived();

		m_nVideoAckValue = 48;

		m_nUnacknowledgedMousePacketCount = 0;

		m_bFrameStarted = false;

		m_disApplianceKM = disApplianceKM;

		m_dosApplianceKM = dosApplianceKM;

		m_disApplianceVideo = disApplianceVideo;

		m_dosApplianceVideo = dosApplianceVideo;

		m_szApplianceName = szApplianceName;

		setConnectionSharedAtLaunch( bConnectionShared );

		setScalingControlsEnabled( !bConnectionShared );

		setPPPConnection( bPPPConnection );

		setStealthConnection( bStealthConnection );

		setPassiveConnection( bPassiveConnection );

		m_nClientRandom = nClientRandomNum;
		m_nApplianceRandom = nApplianceRandomNum;

		// Order matters here. The queues and decoders from initQueues and the window must both
		// exist before initVideoDecodePackets hands the decoders the window's panel. start comes
		// last so that run finds everything built.
		try
		{
			initQueues();

			// With a toolbar, the plain viewer window is built. Otherwise the persistent data is
			// first switched to full scale, auto scale off and decimation 1, and then the command
			// panel window is built.
			if (dsPath.showToolbar())
			{
				setApplianceWindow( new JFrameViewer( this, szApplianceName,
						false ) );
			} else
			{
				this.setFullScreenMode();
				setApplianceWindow( new JFrameViewerCmdPanel( this,
						szApplianceName, false ) );
			}
			initVideoDecodePackets();

			m_applianceWindow
					.getPanelAppliance().setPPPConnection( isPPPConnection() );

			// The session is itself a thread, and start runs the dispatch loop in run at normal
			// priority.
			this.setPriority( Thread.NORM_PRIORITY );
			this.start();
		} catch (IOException e)
		{
			// A failure here leaves the session unstarted. I/O and null pointer errors show the
			// user a message, while any other exception is only logged.
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", e
					.getMessage(), e );

			Message.show( null,
					R.getString( "ApplianceSessionAVSP_appliance_session_cant_start" ) );
		} catch (NullPointerException e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", e
					.getMessage(), e );

			Message.show( null,
					R.getString( "ApplianceSessionAVSP_appliance_session_cant_start" ) );
		} catch (Exception e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", e
					.getMessage(), e );
		}

	}

	public ApplianceSessionAVSP (
			InterfaceViewWindow applianceWindow,
			int nPanedWidth,
			int nPanedHeight,
			int nDecimationFactor,
			InterfaceViewer3 iFaceViewer,
			SessionStatus sessionStatus,
			DSPath dsPath,
			DataInputStreamEndian disApplianceKM,
			DataOutputStreamEndian dosApplianceKM,
			DataInputStreamEndian disApplianceVideo,
			DataOutputStreamEndian dosApplianceVideo,
			boolean bNetworkErrorPending,
			boolean bShowDisconnectNotification,
			String szApplianceName,
			boolean bConnectionShared,
			boolean bPPPConnection,
			boolean bStealthConnection,
			boolean bPassiveConnection,
			int nConnectionType,
			boolean bReadOnlyConnection )
	{
		// This constructor takes over a window that already exists and carries over the pane size,
		// decimation and notice flags from its caller. The base session gets an empty address.
		super( "ApplianceSessionAVSP", iFaceViewer, sessionStatus, dsPath, "",
				2, nConnectionType, szApplianceName );
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
				"constructor szApplianceIP: " + dsPath.getIPAddress() );

		clearTotalVideoPacketsReceived();
		m_nVideoAckValue = 48;

		m_nUnacknowledgedMousePacketCount = 0;

		m_bFrameStarted = false;

		m_disApplianceKM = disApplianceKM;

		m_dosApplianceKM = dosApplianceKM;

		m_disApplianceVideo = disApplianceVideo;

		m_dosApplianceVideo = dosApplianceVideo;

		m_bNetworkErrorPending = bNetworkErrorPending;

		m_bShowDisconnectNotification = bShowDisconnectNotification;

		m_bReadOnlyConnection = bReadOnlyConnection;

		m_szApplianceName = szApplianceName;

		setConnectionSharedAtLaunch( bConnectionShared );

		setScalingControlsEnabled( !bConnectionShared );

		setPPPConnection( bPPPConnection );

		setStealthConnection( bStealthConnection );

		setPassiveConnection( bPassiveConnection );

		try
		{
			// Pane size and decimation are stored before the queues start so that later start
			// video and resolution handling read them. If storing fails, the failure is logged and
			// construction goes on.
			getPersistentDataReference().setPanedWidth( ( short ) nPanedWidth,
					true );
			getPersistentDataReference().setPanedHeight( ( short ) nPanedHeight,
					true );
			getPersistentDataReference().setDecimationFactor( nDecimationFactor,
					true );
		} catch (Exception e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP",
					"Failed to set width, height, decimation factor during init",
					e );
		}
		try
		{
			initQueues();

			setApplianceWindow( applianceWindow );

			// A window taken over without a session is bound to this one, while a window that
			// already has a session keeps it.
			if (getApplianceWindow().getPanelAppliance().getApplianceSession() == null)
			{
				getApplianceWindow().getPanelAppliance().setApplianceSession(
						this );
			}

			initVideoDecodePackets();

			this.setPriority( Thread.NORM_PRIORITY );
			this.start();
		} catch (IOException e)
		{
			// Only I/O failures are caught here, so any other exception reaches the caller.
			Message.show( null,
					R.getString( "ApplianceSessionAVSP_appliance_session_cant_start" ) );
		}
	}

	public boolean useJavaKeyCodes ()
	{
		return false;
	}

	/**
	 * Forwards a panel video configuration change to all three decoders, so whichever encoding
	 * arrives next renders with the new settings.
	 */
	public void videoConfigChanged ( JPanelAppliance panel )
	{
		m_receivedPacketAVC.videoConfigChanged( panel );
		m_receivedPacketDVC7.videoConfigChanged( panel );
		m_receivedPacketDVC15.videoConfigChanged( panel );
	}

	private void initVideoDecodePackets ()
	{
		// Needs the decoders from initQueues and a window, which is why both constructors call it
		// after those two steps.
		m_receivedPacketAVC.setRenderPanel( m_applianceWindow
				.getPanelAppliance() );
		m_receivedPacketDVC15.setRenderPanel( m_applianceWindow
				.getPanelAppliance() );
		m_receivedPacketDVC7.setRenderPanel( m_applianceWindow
				.getPanelAppliance() );
	}

	private void initQueues () throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "initQueues" );
		// Queue capacities are 20 for keyboard/mouse input, 20 for its output, 150 for video input
		// and 10 for video output.
		m_queueInputKM = new DSQueue( 20 );

		m_queueOutputKM = new DSQueueKMOutput( 20 );

		m_queueInputVideo = new DSQueue( 150 );

		m_queueOutputVideo = new DSQueue( 10 );

		// Each pool holds the capacities of its two queues plus 10 buffers: 20 + 20 + 10 = 50 for
		// keyboard/mouse and 150 + 10 + 10 = 170 for video. Both pools are filled up front, so
		// getData has buffers from the first packet on.
		m_queueAvailableKM = new DSQueueAvailable( m_queueInputKM
				.getSize()
				+ m_queueOutputKM.getSize() + 10 );

		for (int i = 0; i < m_queueAvailableKM.getSize(); i++)
		{
			m_queueAvailableKM.put( new DSData( 8, 6 ) );
		}

		m_queueAvailableVideo = new DSQueueAvailable( m_queueInputVideo
				.getSize()
				+ m_queueOutputVideo.getSize() + 10 );

		for (int i = 0; i < m_queueAvailableVideo.getSize(); i++)
		{
			m_queueAvailableVideo.put( new DSData( 8, 6 ) );
		}

		m_receivedPacketAVSP = new PacketProtocolAVSP();

		m_keyboardPacketAVSP = new PacketProtocolAVSP();

		m_videoCommandPacketAVSP = new PacketProtocolAVSP();

		m_generalCommandPacketAVSP = new PacketProtocolAVSP();

		m_videoAckPacketAVSP = new PacketProtocolAVSP();

		m_dvcCommand15 = new DvcCommand15();

		m_dvcCommand7 = new DvcCommand7();

		m_receivedPacketAVC = new PacketVideoAVC( 8, 16, 6, 2 );

		// On Linux the DVC decoders are PacketVideoDvcNB, and elsewhere they are PacketVideoDVC.
		// Both are driven through the same PacketVideoDVC calls for the 7-bit and 15-bit streams.
		if (OS.isLinux())
		{
			m_receivedPacketDVC15 = new PacketVideoDvcNB( 8, 16, 6, 2 );
			m_receivedPacketDVC7 = new PacketVideoDvcNB( 8, 16, 6, 2 );
		} else
		{
			m_receivedPacketDVC15 = new PacketVideoDVC( 8, 16, 6, 2 );
			m_receivedPacketDVC7 = new PacketVideoDVC( 8, 16, 6, 2 );
		}
		// Both flags are set before the thread starts. The session flag keeps every loop running,
		// and the queue flag lets the cmd methods queue packets. setRunSession(true) also
		// registers a session that is not read-only with SessionManager.
		setRunSession( true );

		setRunIOQueue( true );
	}

	/**
	 * Copies asiData into the persistent data when it is given, then pushes the persistent data to
	 * the panel if a window and panel exist. Passing null only refreshes the panel.
	 */
	public void setPersistentData ( ApplianceSessionInfo asiData )
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
				"ApplianceSessionAVSP.setPersistentData" );
		if (asiData != null)
		{
			try
			{
				getPersistentDataReference().setAll( asiData );
			} catch (Exception e)
			{
				Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", e
						.toString(), e );
			}
		}
		if (m_applianceWindow != null)
		{
			JPanelAppliance p = m_applianceWindow.getPanelAppliance();

			if (p != null)
			{
				p.setSessionInfo( getPersistentDataReference() );
			}
		}
	}

	/**
	 * Maps a throttle type to how many AVC packets may arrive between confirms: 1 gives 24, 2
	 * gives 7, 3 gives 4, and 0 or 4 give 48. Any other type is logged and sent as 0 with 48.
	 */
	public void setVideoThrottleType ( int nType )
	{
		int nVideoAck = 48;

		switch (nType)
		{
		case 1:
			nVideoAck = 24;
			break;
		case 2:
			nVideoAck = 7;
			break;
		case 3:
			nVideoAck = 4;
			break;
		case 0:
		case 4:
			nVideoAck = 48;
			break;
		default:
			Trace
					.logInfo(
							"VideoViewerTrace.ApplianceSessionAVSP",
							"Unexpected video throttle ("
									+ nType
									+ ") replaced with default value." );
			nType = 0;
			nVideoAck = 48;
			break;
		}

		try
		{
			Trace
					.logInfo(
							"VideoViewerTrace.ApplianceSessionAVSP",
							"Setting video ACK value to: " + nType + ", (acknowledge every " + nVideoAck + " packets)." );
			// The new ack count applies only after cmdThrottleVideo returns. If queuing throws,
			// the count becomes 3 instead. When teardown has begun, cmdThrottleVideo returns
			// without sending, and the count is still updated.
			cmdThrottleVideo( nType );
			m_nVideoAckValue = nVideoAck;
		} catch (IOException e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP",
					"Error while sendig video throttle command.", e );
			m_nVideoAckValue = 3;
		}

	}

	public void setPersistentMacroData ( ApplianceSessionInfo asiData )
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
				"setPersistentMacroData" );
		setPersistentData( asiData );
	}

	/**
	 * Ignores asiData and only pushes the current persistent data to the panel. Unlike
	 * setPersistentData, it needs a window to be set.
	 */
	public void setGlobalMacroData ( ApplianceSessionInfo asiData )
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
				"setGlobalMacroData" );
		JPanelAppliance p = m_applianceWindow.getPanelAppliance();

		if (p != null)
		{
			p.setSessionInfo( getPersistentDataReference() );
		}
	}

	/**
	 * The Java key translator is rebuilt for the new window's view component each time the window
	 * changes.
	 */
	public final void setApplianceWindow ( InterfaceViewWindow iFrameAppliance )
	{
		m_applianceWindow = iFrameAppliance;
		m_javaKeyTranslator = new KeyTranslator( m_applianceWindow
				.getViewComponent() );
	}

	public final InterfaceViewWindow getApplianceWindow ()
	{
		return m_applianceWindow;
	}

	//CHECKSTYLE:OFF
	public void run ()
	{
		try
		{
			// Both DSPacketIO objects draw buffers from their channel's pool. Each I/O thread
			// starts itself in its constructor, so from here on reads fill m_queueInputKM and
			// m_queueInputVideo.
			m_dsPacketIOKM = new DSPacketIO( m_disApplianceKM,
					m_dosApplianceKM, m_queueAvailableKM );

			m_dsPacketIOVideo = new DSPacketIO( m_disApplianceVideo,
					m_dosApplianceVideo, m_queueAvailableVideo );

			m_threadKMInput = new ThreadDSDataInput( m_queueInputKM,
					m_dsPacketIOKM );

			m_threadKMOutput = new ThreadDSDataOutput( m_queueOutputKM,
					m_dsPacketIOKM );

			m_threadVideoInput = new ThreadDSDataInput( m_queueInputVideo,
					m_dsPacketIOVideo );

			m_threadVideoOutput = new ThreadDSDataOutput(
					m_queueOutputVideo, m_dsPacketIOVideo );

			// The first packet queued is command 1024, the same command the heartbeat later sends
			// as a keep-alive.
			DSData dsPacket = m_queueAvailableKM.getData();

			m_generalCommandPacketAVSP.setCommand( dsPacket, ( short ) 1024 );

			m_queueOutputKM.put( m_generalCommandPacketAVSP.getData() );

			// The heartbeat and video threads also start when constructed. The video thread is
			// created last, after the keyboard status request has been queued.
			m_threadDSSendHeartbeat = new ThreadDSSendHeartbeat();

			// The video receive time starts at now, so the heartbeat's confirm check cannot fire
			// within the first second.
			m_lTimeLastVideoPacketReceived = System.currentTimeMillis();
			m_lTimeLastKMPacketTransmitted = 0;

			// Asks for the keyboard status. The reply sets the four lock states and marks the
			// initial status as received.
			cmdKBStatusRequest();

			m_threadVideoProcess = new ThreadVideoProcess();

			// Dispatch loop: it handles every queued reply and then blocks until more data
			// arrives. The session flag is checked again each time the wait returns, so the loop
			// ends after terminateSession clears it.
			while (isSessionRunning())
			{
				while (m_queueInputKM.hasData())
				{
					m_receivedPacketAVSP.setData( ( DSData ) m_queueInputKM.get() );

					// Each handler is expected to give its buffer back to m_queueAvailableKM. The
					// default case gives it back itself after logging and dumping the header.
					switch (m_receivedPacketAVSP.getPacketType())
					{
					case -31712:
						responseUserPrivilegeParameters( m_receivedPacketAVSP );
						break;
					case -31725:
						responseReserve( m_receivedPacketAVSP );
						break;
					case -31724:
						responseVmAvailable( m_receivedPacketAVSP );
						break;
					case -31726:
						responseLocked( m_receivedPacketAVSP );
						break;
					case -31727:
						responseExclusiveMode( m_receivedPacketAVSP );
						break;
					case -31728:
						responseSharedUsers( m_receivedPacketAVSP );
						break;
					case -31998:
						responseProtcolVersion( m_receivedPacketAVSP );
						break;
					case -31744:
						responseUserShareRequest( m_receivedPacketAVSP, false );
						break;
					case -31743:
						responseUserShareRequest( m_receivedPacketAVSP, true );
						break;
					case -31996:
						responseUserCancelDisconnect( m_receivedPacketAVSP );
						break;
					case -31997:
						responseUserDisconnectWithTimeout( m_receivedPacketAVSP );
						break;
					case -31999:
						responseUserDisconnect( m_receivedPacketAVSP );
						break;
					case -32252:
						responseVideoControlColorDepth( m_receivedPacketAVSP );
						break;
					case -32253:
						responseVideoControlEnableScaling( m_receivedPacketAVSP );
						break;
					case -32254:
						responseVideoControl( m_receivedPacketAVSP );
						break;
					case -32251:
						responseVideoControlDisplayResolutionNotAttained( m_receivedPacketAVSP );
						break;
					case -32255:
						responseVideoControlDisplayResolution( m_receivedPacketAVSP );
						break;
					// Both input resolution types go to the same handler. Only -32250 also updates
					// the stored video mode.
					case -32250:
					case -32256:
						responseVideoControlInputResolution( m_receivedPacketAVSP,
								m_receivedPacketAVSP.getPacketType() == -32250 );
						break;
					case -32512:
						responseKBMouseStatus( m_receivedPacketAVSP );
						break;
					case -32510:
						responseMouseAcc( m_receivedPacketAVSP );
						break;
					case -32511:
						responseMouseAck( m_receivedPacketAVSP );
						break;
					default:
						Trace.logError(
								"VideoViewerTrace.ApplianceSessionAVSP",
								"run Unknown packet type: "
										+ m_receivedPacketAVSP.getPacketType()
										+ " packet header len:"
										+ m_receivedPacketAVSP.getHeaderLength()
										+ " packet len:"
										+ m_receivedPacketAVSP.getPacketLength() );

						m_receivedPacketAVSP.dumpPacketHeader();
						m_queueAvailableKM.put( m_receivedPacketAVSP.getData() );
						break;
					}

				}

				m_queueInputKM.waitForData();
			}
		} catch (IOException e)
		{
			// An I/O error from a handler ends the loop, and the finally block then tears the
			// session down either way.
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP",
					"run IOException: " + e.getMessage(), e );
		} finally
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
					"calling processFinally for KM queue" );
			processFinally();
		}
		
	}
//CHECKSTYLE:ON

	private void processFinally ()
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "processFinally" );
		// The first call claims teardown by setting the flag, and any later call returns here
		// without doing anything.
		if ( !m_bProcessFinallyDone )
		{
			m_bProcessFinallyDone = true;
		}
		else
		{
			return;
		}

		closeDlgManualVideoAdjust();

		try
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "run sending cmdStopVideo" );
			// Queues the stop video command while the run queue flag still allows it. The 100 ms
			// pause comes before that flag is cleared below.
			cmdStopVideo();

			try
			{
				this.sleep( 100 );
			} catch (InterruptedException e)
			{
			}

			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
					"run resetting the run queues flag" );
			// From here the cmd methods return without queuing, and readDSData returns null on its
			// next call instead of reading.
			setRunIOQueue( false );

			m_dsPacketIOVideo.setRunPacketIO( false );
			m_dsPacketIOKM.setRunPacketIO( false );

			// Each interrupt sits in its own try block, so a thread field that is still null, such
			// as the inactivity or pending mouse thread, does not stop the remaining threads from
			// being interrupted.
			try
			{
				m_threadKMInput.interrupt();
			} catch (Exception e)
			{
			}
			try
			{
				m_threadKMOutput.interrupt();
			} catch (Exception e)
			{
			}
			try
			{
				m_threadVideoInput.interrupt();
			} catch (Exception e)
			{
			}
			try
			{
				m_threadVideoOutput.interrupt();
			} catch (Exception e)
			{
			}
			try
			{
				m_threadVideoProcess.interrupt();
			} catch (Exception e)
			{
			}
			try
			{
				m_threadDSSendHeartbeat.interrupt();
			} catch (Exception e)
			{
			}
			try
			{
				m_threadInactivityTimeout.interrupt();
			} catch (Exception e)
			{
			}
			try
			{
				m_threadPendingMouse.interrupt();
			} catch (Exception e)
			{
			}

			try
			{
				// Gives the interrupted threads 400 ms before their sockets and streams are closed
				// below.
				this.sleep( 400 );
			} catch (InterruptedException e)
			{
			}

		} catch (IOException e)
		{
			Trace.logError(
					"VideoViewerTrace.ApplianceSessionAVSP",
					"run IOException: "
							+ e.getMessage(), e );
		}

		// Each socket is closed before its streams, and every close is caught on its own, so one
		// failure does not skip the rest.
		try
		{
			Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "run closing m_disApplianceKM.socket" );
			m_disApplianceKM.getSocket().close();
		} catch (Exception e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP",
					"Closing m_disApplianceKM", e );
		}

		try
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",  "run closing m_disApplianceKM" );
			m_disApplianceKM.close();
		} catch (Exception e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP",
					"Closing m_disApplianceKM", e );
		}

		try
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
					"run closing m_dosApplianceKM" );
			m_dosApplianceKM.close();
		} catch (Exception e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP",
					"Closing m_dosApplianceKM", e );
		}

		try
		{
			Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "run closing m_disApplianceVideo.socket" );
			m_disApplianceVideo.getSocket().close();
		} catch (Exception e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP",
					"Closing m_disApplianceVideo.socket", e );
		}

		try
		{
			Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "run closing m_disApplianceVideo" );
			m_disApplianceVideo.close();
		} catch (Exception e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP",
					"Closing m_disApplianceVideo", e );
		}

		try
		{
			Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP",  "run closing m_dosApplianceVideo" );
			m_dosApplianceVideo.close();
		} catch (Exception e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP",
					"Closing m_dosApplianceVideo", e );
		}

		// Tells closing listeners first, then closes the window and waits 200 ms before the
		// reference is dropped.
		allNotifyOnClosing();

		m_applianceWindow.terminate();

		try
		{
			sleep( 200 );
		} catch (InterruptedException e1)
		{
		}

		m_applianceWindow = null;
		m_threadKMInput = null;
		m_threadKMOutput = null;
		m_queueInputKM = null;
		m_queueOutputKM = null;
		m_threadVideoInput = null;
		m_threadVideoOutput = null;

		// Each queue is emptied before its field is cleared. The buffers taken out are dropped
		// rather than returned to a pool, since the pools are emptied too.
		while (m_queueInputVideo.hasData())
		{
			try
			{
				DSData dsData = m_queueInputVideo.getData();
				dsData = null;
			} catch (Exception e)
			{
			}
		}

		m_queueInputVideo = null;

		while (m_queueOutputVideo.hasData())
		{
			try
			{
				DSData dsData = m_queueOutputVideo.getData();
				dsData = null;
			} catch (Exception e)
			{
			}
		}

		m_queueOutputVideo = null;

		while (m_queueAvailableKM.hasData())
		{
			try
			{
				DSData dsData = m_queueAvailableKM.getData();
				dsData = null;
			} catch (Exception e)
			{
			}
		}

		m_queueAvailableKM = null;

		while (m_queueAvailableVideo.hasData())
		{
			try
			{
				DSData dsData = m_queueAvailableVideo.getData();
				dsData = null;
			} catch (Exception e)
			{
			}
		}

		m_connectedUsersListeners.removeAllElements();
		m_queueAvailableVideo = null;
		m_dsPacketIOKM = null;
		m_dsPacketIOVideo = null;
		m_receivedPacketAVSP = null;
		m_keyboardPacketAVSP = null;
		m_videoCommandPacketAVSP = null;
		m_generalCommandPacketAVSP = null;
		m_videoAckPacketAVSP = null;
		m_receivedPacketAVC = null;
		m_receivedPacketDVC15 = null;
		m_receivedPacketDVC7 = null;
		m_dvcCommand15 = null;
		m_dvcCommand7 = null;
		m_threadDSSendHeartbeat = null;

		getPersistentDataReference().terminate();

		setPersistentData( null );

		m_dosApplianceKM = null;

		m_disApplianceKM = null;

		m_dosApplianceVideo = null;

		m_disApplianceVideo = null;

		removeAllNotifyOnClosing();

		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
				"About to leave processFinally m_bDisconnectMessageCleared=" + m_bDisconnectMessageCleared );

		// Polls every 100 ms while a disconnect notice from ThreadNotifyUserOfPendingDisconnect is
		// still on screen. That thread sets the flag back in its finally block, so removal waits
		// for the user.
		while (m_bDisconnectMessageCleared != true)
		{
			try
			{
				Thread.sleep( 100 );
			} catch (InterruptedException e)
			{
			}
		}

		try
		{
			// Removal from SessionManager comes last, after the streams are closed and any notice
			// has been dismissed.
			SessionManager.removeSession( this );
		} catch (Exception e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
		}

		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "Leaving processFinally" );
	}

	/**
	 * The run queue flag has its own lock. initQueues sets it, processFinally clears it, and most
	 * cmd methods check it before taking a buffer.
	 */
	private void setRunIOQueue ( boolean bRunIOQueue )
	{
		synchronized (m_oQueueLock)
		{
			m_bRunIOQueue = bRunIOQueue;
		}
	}

	private boolean isRunIOQueueSet ()
	{
		boolean bRetVal;

		synchronized (m_oQueueLock)
		{
			bRetVal = m_bRunIOQueue;
		}

		return bRetVal;
	}

	/**
	 * Clearing the flag ends every loop that tests isSessionRunning: dispatch, both I/O threads,
	 * heartbeat, video and inactivity. Setting it registers a session that is not read-only with
	 * SessionManager.
	 */
	private void setRunSession ( boolean bRunSession )
	{
		synchronized (m_oSessionLock)
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "setRunSession bRunSession: " + bRunSession );
			m_bRunSession = bRunSession;

			if ( bRunSession && ! m_bReadOnlyConnection )
			{
				SessionManager.addSession( this );
			}
		}
	}

	/**
	 * Ends the session deliberately. The inactivity thread is stopped and the network error flag
	 * cleared first, and once the session flag is clear, networkFailure ignores the socket errors
	 * that follow.
	 */
	public final void terminateSession ()
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "terminateSession" );
		
		if ( m_threadInactivityTimeout != null )
		{
			m_threadInactivityTimeout.interrupt();
			m_threadInactivityTimeout = null;
		}

		m_bNetworkErrorPending = false;
		setRunSession( false );
	}

	public final boolean isSessionRunning ()
	{
		boolean bRetVal;

		synchronized (m_oSessionLock)
		{
			bRetVal = m_bRunSession;
		}

		return bRetVal;
	}

	public int getVideoEncodingType ()
	{
		return m_nVideoEncodingType;
	}

	public int getColorDepth ()
	{
		return m_nColorDepth;
	}

	public float getProtocolVersion ()
	{
		// The minor number is read as tenths, so major 2 and minor 5 give 2.5. A minor of 10 or
		// more spills into the whole part, so 2 and 12 give 3.2.
		return m_nProtocolMajorVersion + m_nProtocolMinorVersion / 10.0f;
	}

	public String getProtocolType ()
	{
		return "AVSP";
	}

	public void registerConnectedUsersListener (
			InterfaceConnectedUsersListener connectedUsersListener )
	{
		m_connectedUsersListeners.add( connectedUsersListener );
	}

	public void unregisterConnectedUsersListener (
			InterfaceConnectedUsersListener connectedUsersListener )
	{
		m_connectedUsersListeners.remove( connectedUsersListener );
	}

	/**
	 * Power actions go to the viewer interface with this path's device id, and nothing happens
	 * when no viewer interface is set.
	 */
	public void setPowerOn ()
	{
		if (getIFaceViewer() != null)
		{
			getIFaceViewer().powerOn( m_DSPath.getDeviceID() );
		}
	}

	public void setPowerOff ()
	{
		if (getIFaceViewer() != null)
		{
			getIFaceViewer().powerOff( m_DSPath.getDeviceID() );
		}
	}

	public void setPowerCycle ()
	{
		if (getIFaceViewer() != null)
		{
			getIFaceViewer().powerCycle( m_DSPath.getDeviceID() );
		}
	}

	/**
	 * Returns 0 when no viewer interface is set; otherwise it returns what the viewer reports for
	 * this device.
	 */
	public int getPowerState ()
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
				"getPowerState " + "m_iFaceViewer=" + getIFaceViewer()
						+ " tdid=" + m_DSPath.getDeviceID() );
		if (getIFaceViewer() != null)
		{
			return getIFaceViewer().getPowerState(
					m_DSPath.getDeviceID() );
		}
		return 0;
	}

	/**
	 * Used by the first constructor when there is no toolbar. It turns full scale on, auto scale
	 * off and decimation to 1, then writes the result back through setPersistentData.
	 */
	private void setFullScreenMode ()
	{
		ApplianceSessionInfo asi = getPersistentData();
		asi.setFullScale( true );

		asi.setAutoScale( false );
		asi.setDecimationFactor( 1 );

		setPersistentData( asi );
	}

	/**
	 * Synchronized on the session because the dispatch thread sets this flag while other threads
	 * read it.
	 */
	private synchronized void setInitialKBMouseStatusReceived ()
	{
		m_bInitialKBMouseStatusReceived = true;
	}

	public final synchronized boolean isInitialKBMouseStatusReceived ()
	{
		return m_bInitialKBMouseStatusReceived;
	}

	/**
	 * These time accessors lock the session object, because the video thread and the
	 * keyboard/mouse output queue write the times while the heartbeat reads them.
	 */
	private final synchronized long getLastVideoPacketReceivedTime ()
	{
		return m_lTimeLastVideoPacketReceived;
	}

	private final synchronized void setLastVideoPacketReceivedTime (
			long lTimeLastVideoPacketReceived )
	{
		m_lTimeLastVideoPacketReceived = lTimeLastVideoPacketReceived;
	}

	private final synchronized long getLastKMPacketSentTime ()
	{
		return m_lTimeLastKMPacketTransmitted;
	}

	private final synchronized void setLastKMPacketSentTime (
			long lTimeLastKMPacketSent )
	{
		m_lTimeLastKMPacketTransmitted = lTimeLastKMPacketSent;
	}

	/**
	 * Hands every queued input video buffer back to the video pool, then looks again after 100 ms
	 * and repeats until the queue is empty after a pause. The flushed packets are neither decoded
	 * nor confirmed.
	 */
	public void flushInputQueue ()
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "flushInputQueue"   );

		try
		{
			sleep( 100 );
		} catch (InterruptedException e)
		{
		}

		boolean bDone = false;

		while (bDone == false)
		{
			while (m_queueInputVideo.hasData())
			{
				m_queueAvailableVideo.put( m_queueInputVideo.get() );
			}

			try
			{
				sleep( 100 );
			} catch (InterruptedException e)
			{
			}

			bDone = ! m_queueInputVideo.hasData();
		}
	}

	/**
	 * Shows the network error dialog at most once for each time the pending flag is set, because
	 * the flag is cleared before the dialog thread starts. The dialog runs on its own thread, so
	 * the failing I/O thread goes straight on to terminateSession.
	 */
	private synchronized void displayNetworkErrorTerminationMessage ()
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
				"displayNetworkErrorTerminationMessage" );
		if (m_bNetworkErrorPending)
		{
			m_bNetworkErrorPending = false;
			Thread netDrop = new Thread( new Runnable() {

				public void run ()
				{
					getApplianceWindow().activateSingleCursorMode( false );
					if ( m_NetErrorDlg == null )
						m_NetErrorDlg = new JDialogNetworkError( ( Frame ) getApplianceWindow(), getApplianceName(), m_NetErrorCode );

					m_NetErrorDlg.setVisible( true );
					m_NetErrorDlg = null;

				}
			} );
			netDrop.start();
		}
	}

	private void incrementUnacknowledgedMousePacketCount ()
	{
		synchronized (m_oUnacknowledgedMouseLock)
		{
			m_nUnacknowledgedMousePacketCount++;
		}
	}

	private int getUnacknowledgeMousePacketCount ()
	{
		int nRetVal = 0;

		synchronized (m_oUnacknowledgedMouseLock)
		{
			nRetVal = m_nUnacknowledgedMousePacketCount;
		}

		return nRetVal;
	}

	/**
	 * Subtracts the acknowledged count and floors the result at 0. For example, 10 outstanding
	 * minus an ack of 12 gives 0, not -2.
	 */
	private void decrementUnacknowledgedMousePacketCount ( int nAcknowledgedPackets )
	{
		synchronized (m_oUnacknowledgedMouseLock)
		{
			m_nUnacknowledgedMousePacketCount -= nAcknowledgedPackets;

			if (m_nUnacknowledgedMousePacketCount < 0)
			{
				m_nUnacknowledgedMousePacketCount = 0;
			}
		}
	}

	/**
	 * Sends an absolute mouse position with buttons and scroll, subject to the outstanding limit,
	 * pane scaling and the move throttle.
	 */
	private void cmdMouse ( boolean bButton0, boolean bButton1, boolean bButton2,
			boolean bButton3, boolean bButton4, boolean bButton5, boolean bButton6, int nXPosition,
			int nYPosition, int nScrollDirection ) throws IOException
	{
		// Once teardown has begun, the event is dropped without being sent.
		if ( !isRunIOQueueSet() )
		{
			return;
		}

		// Outstanding mouse packets are capped at 50. Further moves and clicks are dropped, not
		// delayed, until acks arrive.
		if ( getUnacknowledgeMousePacketCount() >= 50 )
		{
			Trace
					.logInfo("VideoViewerTrace.ApplianceSessionAVSP",
							"cmdMouse UnacknowledgeMousePacketCount >= 50, ignoring cmdMouse" );
			return;
		}

		int nX = nXPosition;
		int nY = nYPosition;

		// A scaled pane maps panel coordinates to appliance video coordinates with integer math.
		// For a 1280x1024 video shown at 640x512, the point (100, 50) becomes (1280*100/640,
		// 1024*50/512) = (200, 100).
		if ( getPersistentDataReference().isPaneScaled() )
		{
			nX = getPersistentDataReference().getVideoWidth() * nXPosition
					/ getPersistentDataReference().getPanedWidth();
			nY = getPersistentDataReference().getVideoHeight() * nYPosition
					/ getPersistentDataReference().getPanedHeight();
		}

		// A plain move, with no button and no scroll, that comes within the interval since the
		// last sent move is held back. Only its position is kept, overwriting any earlier held
		// move. A button, a scroll or a move after the interval goes out at once.
		if ( m_nMouseThrottleInterval > 0 )
		{
			long lTime = System.currentTimeMillis();

			if ( lTime - m_lLastMouseTime < m_nMouseThrottleInterval
					&& ( bButton0 == false ) && ( bButton1 == false )
					&& ( bButton2 == false ) && ( bButton3 == false )
					&& ( bButton4 == false ) && ( bButton5 == false )
					&& ( bButton6 == false ) && nScrollDirection == 0 )
			{
				m_lPendingMouseTime = lTime;
				m_nPendingMouseX = nX;
				m_nPendingMouseY = nY;
				// Only one pending thread exists at a time. Later moves just update the pending
				// position that it reads when it wakes.
				if ( m_threadPendingMouse == null )
				{
					m_threadPendingMouse = new Thread(
							new Runnable()
							{

								public void run ()
								{
									try
									{
										Thread
												.sleep( m_nMouseThrottleInterval );
									} catch (Exception e)
									{
									}
									// The thread reference is cleared before sending, so a move
									// arriving during the send starts a new pending thread. The
									// send is skipped when the held position equals the last one
									// sent, for example after a click already sent it.
									m_threadPendingMouse = null;

									// send the last position held back by the throttle
									if ( m_nPendingMouseX != m_nLastMouseX
											|| m_nPendingMouseY != m_nLastMouseY )
									{
										try
										{
											DSData dsPacketMouse = m_queueAvailableKM.getData();

											PacketProtocolAVSP dsCommandPacketMouse = new PacketProtocolAVSP(
													dsPacketMouse );

											// The held move goes out with no buttons and no
											// scroll, and it counts toward the outstanding limit
											// like any other mouse packet.
											dsCommandPacketMouse.setCmdMouseData( dsPacketMouse, false,
													false, false, false, false, ( short ) 0,
													( short ) m_nPendingMouseX, ( short ) m_nPendingMouseY );

											m_queueOutputKM.put( dsCommandPacketMouse.getData() );
											incrementUnacknowledgedMousePacketCount();

											m_lLastMouseTime = System.currentTimeMillis();
											m_nLastMouseX = m_nPendingMouseX;
											m_nLastMouseY = m_nPendingMouseY;
										} catch (Exception e)
										{
										}
									}
								}
							} );

					m_threadPendingMouse.start();
				}
				return;
			} else
			{
				// Records this send as the last one, so the next throttle window starts now and
				// the pending thread can tell whether its position was already sent.
				m_lLastMouseTime = lTime;
				m_nLastMouseX = nX;
				m_nLastMouseY = nY;
			}
		}

		DSData dsPacketMouse = m_queueAvailableKM.getData();

		PacketProtocolAVSP dsCommandPacketMouse = new PacketProtocolAVSP(
				dsPacketMouse );

		// Only buttons 0 to 4 go into the packet, and the scroll direction and coordinates are
		// narrowed to short.
		dsCommandPacketMouse.setCmdMouseData( dsPacketMouse, bButton0, bButton1,
				bButton2, bButton3, bButton4, ( short ) nScrollDirection,
				( short ) nX, ( short ) nY );

		// The outstanding count goes up only after the packet is queued, and responseMouseAck
		// brings it back down.
		m_queueOutputKM.put( dsCommandPacketMouse.getData() );
		incrementUnacknowledgedMousePacketCount();

	}

	private void cmdMouseRelative ( boolean bButton0, boolean bButton1, boolean bButton2,
			boolean bButton3, boolean bButton4, boolean bButton5, boolean bButton6, int nXOffset,
			int nYOffset, int nScrollDirection ) throws IOException
	{
		if ( !isRunIOQueueSet() )
		{
			return;
		}

		if ( getUnacknowledgeMousePacketCount() >= 50 )
		{
			Trace
					.logInfo("VideoViewerTrace.ApplianceSessionAVSP",
							"cmdMouseRelative UnacknowledgeMousePacketCount >= 50, ignoring cmdMouse" );
			return;
		}

		// Throttled relative moves add up instead of replacing each other. Offsets (3, 1) and then
		// (2, -1) within one interval leave (5, 0), which the pending thread sends once.
		if ( m_nMouseThrottleInterval > 0 )
		{
			long lTime = System.currentTimeMillis();

			if ( lTime - m_lLastMouseTime < m_nMouseThrottleInterval
					&& ( bButton0 == false ) && ( bButton1 == false )
					&& ( bButton2 == false ) && ( bButton3 == false )
					&& ( bButton4 == false ) && ( bButton5 == false )
					&& ( bButton6 == false ) && nScrollDirection == 0 )
			{
				m_lPendingMouseTime = lTime;
				m_nPendingMouseX += nXOffset;
				m_nPendingMouseY += nYOffset;
				if ( m_threadPendingMouse == null )
				{
					m_threadPendingMouse = new Thread(
							new Runnable()
							{

								public void run ()
								{
									try
									{
										Thread
												.sleep( m_nMouseThrottleInterval );
									} catch (Exception e)
									{
									}
									m_threadPendingMouse = null;

									// send the movement accumulated while throttled
									try
									{
										DSData dsPacketMouse = m_queueAvailableKM.getData();

										PacketProtocolAVSP dsCommandPacketMouse = new PacketProtocolAVSP(
												dsPacketMouse );

										dsCommandPacketMouse.setCmdMouseDataRelative( dsPacketMouse,
												false, false, false, false, false, ( short ) 0,
												( short ) m_nPendingMouseX, ( short ) m_nPendingMouseY );

										m_queueOutputKM.put( dsCommandPacketMouse.getData() );
										incrementUnacknowledgedMousePacketCount();
									} catch (Exception e)
									{
									}

									// The sums are reset after the send, so offsets that arrive
									// afterwards start a new total.
									m_nPendingMouseX = 0;
									m_nPendingMouseY = 0;
								}
							} );

					m_threadPendingMouse.start();
				}
				return;
			}
		}

		DSData dsPacketMouse = m_queueAvailableKM.getData();

		PacketProtocolAVSP dsCommandPacketMouse = new PacketProtocolAVSP(
				dsPacketMouse );

		dsCommandPacketMouse.setCmdMouseDataRelative( dsPacketMouse, bButton0,
				bButton1, bButton2, bButton3, bButton4, ( short ) nScrollDirection,
				( short ) nXOffset, ( short ) nYOffset );

		m_queueOutputKM.put( dsCommandPacketMouse.getData() );
		incrementUnacknowledgedMousePacketCount();

	}

	/**
	 * The public mouse entry points mark activity for the inactivity timer before any of the rules
	 * above apply. The wheel char is passed through as the scroll direction.
	 */
	public void cmdMouseMoved ( boolean bButton0, boolean bButton1, boolean bButton2,
			boolean bButton3, boolean bButton4, boolean bButton5, boolean bButton6, int nX, int nY,
			char cWheel ) throws IOException
	{
		m_bActivityOccurred = true;
		cmdMouse( bButton0, bButton1, bButton2, bButton3, bButton4, bButton5,
				bButton6, nX, nY, cWheel );
	}

	public void cmdMouseMovedRelative ( boolean bButton0, boolean bButton1,
			boolean bButton2, boolean bButton3, boolean bButton4, boolean bButton5,
			boolean bButton6, int nX, int nY, char cWheel ) throws IOException
	{
		m_bActivityOccurred = true;
		cmdMouseRelative( bButton0, bButton1, bButton2, bButton3, bButton4,
				bButton5, bButton6, nX, nY, cWheel );
	}

	/**
	 * Sends one USB key event on the keyboard/mouse channel. A non-macro press of the configured
	 * menu activation key first leaves single cursor mode, and the key is swallowed when
	 * activateMenu returns true. If reading that key fails, the keystroke is sent as normal.
	 */
	private void cmdKey ( int nUSBKeyCode, boolean bKeyPressed, boolean bMacroKey )
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
						"cmdKey" + " nUsbKeyCode: " + nUSBKeyCode
						+ " bKeyPressed:" + bKeyPressed + " bMacroKey:"
						+ bMacroKey);

		if ( ! isRunIOQueueSet() )
		{
			return;
		}

		if ( ! bMacroKey )
		{
			//Check to make sure the keystroke wasn't a menu activation key sequence.
			try
			{
				KeyStroke menuKey = getPersistentDataReference().getMenuActivationKey();

				if ( menuKey != null && menuKey.getUsbCode() == nUSBKeyCode && bKeyPressed )
				{
					
					getApplianceWindow().activateSingleCursorMode( false );
					
					if ( getApplianceWindow().activateMenu() )
					{
						return;
					}	
				}
			} catch ( ExceptionRequestFailed e )
			{
				//Something failed.  Just pass through and we'll send the keystroke.
			}
		
		}
		
		try
		{
			DSData dsPacketKeyboard = m_queueAvailableKM.getData();

			m_keyboardPacketAVSP.setKeyboardData( dsPacketKeyboard );

			// setKeyboardCommand returns false for a code it cannot encode. The buffer then goes
			// straight back to the pool and nothing is sent.
			if ( m_keyboardPacketAVSP.setKeyboardCommand( bKeyPressed, nUSBKeyCode ) )
			{
				m_queueOutputKM.put( m_keyboardPacketAVSP.getData() );

				// Each encodable macro key event is followed by a 60 ms pause. A macro of ten
				// strokes that each press and release therefore takes at least 20 × 60 = 1200 ms
				// to queue.
				if ( bMacroKey )
				{
					try
					{
						Thread.sleep( 60 );
					} catch (InterruptedException e)
					{
					}
				}
			} else
			{
				m_queueAvailableKM.put( dsPacketKeyboard );
				Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
						"cmdKey unknown keystroke nUsbKeyCode: " + nUSBKeyCode );
			}
		} catch (IOException e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", 
					"cmdKey IOException: " + e.getMessage(), e );
		}

	}

	/**
	 * Scan codes are translated by DSKeyTranslator. A result of -1 means there is no USB code, and
	 * nothing is sent.
	 */
	public void cmdScanCodeKeyPressed ( int nScanCode )
	{
		m_bActivityOccurred = true;

		int nUSBKeyCode = m_keyTranslator.translateKeyScanCodeToUSB( nScanCode );

		if ( nUSBKeyCode != -1 )
		{
			cmdKey( nUSBKeyCode, true, false );
		}
	}

	public void cmdKeyPressed ( int nKeyCode )
	{
		cmdKeyPressed( nKeyCode, false );
	}

	/**
	 * The code is already taken as a USB code, and 0 is skipped.
	 */
	public void cmdKeyPressed ( int nKeyCode, boolean isMacroKey )
	{
		m_bActivityOccurred = true;

		if ( nKeyCode != 0 )
		{
			cmdKey( nKeyCode, true, isMacroKey );
		}

	}

	/**
	 * Java key events are translated by the window's KeyTranslator, which also receives the
	 * character and the modifiers. A result of -1 sends nothing.
	 */
	public void cmdKeyPressed ( int nKeyCode, char nKeyChar, int nKeyModifiers )
	{
		m_bActivityOccurred = true;
		int nUSBKeyCode = m_javaKeyTranslator.translateJavaKeyToUSB( nKeyCode,
				nKeyChar, nKeyModifiers );

		if ( nUSBKeyCode != -1 )
		{
			cmdKey( nUSBKeyCode, true, false );
		}
	}

	public void cmdScanKeyReleased ( int nScanCode )
	{
		m_bActivityOccurred = true;

		int nUSBKeyCode = m_keyTranslator.translateKeyScanCodeToUSB( nScanCode );

		if ( nUSBKeyCode != -1 )
		{
			cmdKey( nUSBKeyCode, false, false );
		}
	}

	public void cmdKeyReleased ( int nKeyCode )
	{
		cmdKeyReleased( nKeyCode, false );
	}

	public void cmdKeyReleased ( int nKeyCode, boolean isMacroKey )
	{
		m_bActivityOccurred = true;

		if ( nKeyCode != 0 )
		{
			cmdKey( nKeyCode, false, isMacroKey );
		}
	}

	public void cmdKeyReleased ( int nKeyCode, char nKeyChar, int nKeyModifiers )
	{
		m_bActivityOccurred = true;
		int nUSBKeyCode = m_javaKeyTranslator.translateJavaKeyToUSB( nKeyCode,
				nKeyChar, nKeyModifiers );

		if ( nUSBKeyCode != -1 )
		{
			cmdKey( nUSBKeyCode, false, false );
		}
	}

	public void cmdSendKeystrokes ( KeyStroke[] keystrokes )
	{
		cmdSendKeystrokes( keystrokes, false );
	}

	/**
	 * Stroke type 0 sends a press, 1 sends a release, and 2 sends a press and then a release of
	 * the same code. Other types send nothing.
	 */
	private void cmdSendKeystrokes ( KeyStroke[] keystrokes, boolean isMacroKey )
	{
		m_bActivityOccurred = true;
		for ( int i = 0; i < keystrokes.length; i++ )
		{
			if ( keystrokes[i].getStrokeType() == 0
					|| keystrokes[i].getStrokeType() == 2 )
			{
				cmdKeyPressed( keystrokes[i].getUsbCode(), isMacroKey );
			}

			if ( keystrokes[i].getStrokeType() == 1
					|| keystrokes[i].getStrokeType() == 2 )
			{
				cmdKeyReleased( keystrokes[i].getUsbCode(), isMacroKey );
			}

		}

	}

	public void cmdSendMacroKeystrokes ( KeyboardMacro macro )
	{
		m_bActivityOccurred = true;
		cmdSendKeystrokes( macro.getKeyStrokes(), true );

	}

	/**
	 * A toggle is sent only when the request differs from the tracked state, so asking for on
	 * while the appliance is already on sends nothing. The tracked state is set to the request at
	 * once, and the next keyboard status reply overwrites it.
	 */
	public void cmdNumLockSet ( boolean bLock )
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
						"cmdNumLockSet bLock:" + bLock + " m_bNumLockAppliance:"
						+ m_bNumLockAppliance);
		m_bActivityOccurred = true;

		if ( bLock != m_bNumLockAppliance )
		{
			cmdKeyPressed( 83, true );
			cmdKeyReleased( 83, true );
			m_bNumLockAppliance = bLock;
		}
	}

	public void cmdScrollLockSet ( boolean bLock )
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
						"cmdScrollLockSet bLock:" + bLock + " m_bScrollLockAppliance:"
						+ m_bScrollLockAppliance  );
		m_bActivityOccurred = true;

		if ( bLock != m_bScrollLockAppliance )
		{
			cmdKeyPressed( 71, true );
			cmdKeyReleased( 71, true );
			m_bScrollLockAppliance = bLock;
		}
	}

	public void cmdCapsLockSet ( boolean bLock )
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
					"cmdCapsLockSet bLock:" + bLock + " m_bCapsLockAppliance:"
					+ m_bCapsLockAppliance  );

		if ( bLock != m_bCapsLockAppliance )
		{
			cmdKeyPressed( 57, true );
			cmdKeyReleased( 57, true );
			m_bCapsLockAppliance = bLock;
		}
		m_bActivityOccurred = true;
	}

	/**
	 * Unlike the other three lock setters, this one does not log and does not mark activity.
	 */
	public void cmdKanaLockSet ( boolean bLock )
	{
		if ( bLock != m_bKanaLockAppliance )
		{
			cmdKeyPressed( 146, true );
			cmdKeyReleased( 146, true );
			m_bKanaLockAppliance = bLock;
		}
	}

	/**
	 * Sends command 514 with no argument. Like most commands here, it goes on the keyboard/mouse
	 * channel in a new wrapper around a pooled buffer.
	 */
	public void cmdMouseAlign () throws IOException
	{
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "cmdMouseAlign" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		Trace
				.logInfo("VideoViewerTrace.ApplianceSessionAVSP",
						"cmdMouseAlign about to set m_bActivityOccurred true" );
		m_bActivityOccurred = true;

		DSData dsPacket = m_queueAvailableKM.getData();

		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				 	   "cmdMouseAlign got DSData from m_queueAvailableKM"  );

		PacketProtocolAVSP dsCommandPacketLocal = new PacketProtocolAVSP(
				dsPacket );

		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "cmdMouseAlign created a new PacketProtocolAVSP" );

		dsCommandPacketLocal.setCommand( dsPacket, ( short ) 514 );

		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
						"cmdMouseAlign set the command in dsPacketMouse"  );

		m_queueOutputKM.put( dsCommandPacketLocal.getData() );

		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "cmdMouseAlign output the command to m_queueOutputKM" );
		
	}

	public void cmdMouseReenable ( boolean bEnable ) throws IOException
	{
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "cmdMouseReenable" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacket = m_queueAvailableKM.getData();

		PacketProtocolAVSP dsCommandPacketLocal = new PacketProtocolAVSP(
				dsPacket );

		dsCommandPacketLocal.setCommand( dsPacket,
				( short ) 518, ( byte ) ( bEnable ? 1 : 0 ) );

		m_queueOutputKM.put( dsCommandPacketLocal.getData() );
	}

	public void cmdPS2Reset () throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "cmdPS2Reset" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacket = m_queueAvailableKM.getData();

		PacketProtocolAVSP dsCommandPacketLocal = new PacketProtocolAVSP(
				dsPacket );

		dsCommandPacketLocal.setCommand( dsPacket, ( short ) 515 );

		m_queueOutputKM.put( dsCommandPacketLocal.getData() );
	}

	/**
	 * Does not mark activity. run calls it once at start so the lock states are known before any
	 * toggle is sent.
	 */
	public void cmdKBStatusRequest () throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "cmdKBStatusRequest" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		DSData dsPacket = m_queueAvailableKM.getData();

		PacketProtocolAVSP dsCommandPacketLocal = new PacketProtocolAVSP(
				dsPacket );

		dsCommandPacketLocal.setCommand( dsPacket, ( short ) 516 );

		m_queueOutputKM.put( dsCommandPacketLocal.getData() );
	}

	public void cmdKBScanSet ( int nSet ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "cmdKBScanSet" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		DSData dsPacket = m_queueAvailableKM.getData();

		PacketProtocolAVSP dsCommandPacketLocal = new PacketProtocolAVSP(
				dsPacket );

		dsCommandPacketLocal.setCommand( dsPacket,
				( short ) 519, ( byte ) nSet );

		m_queueOutputKM.put( dsCommandPacketLocal.getData() );
	}

	/**
	 * UI values 0, 4, 5 and 6 become settings 0, 1, 2 and 3 of command 522, and responseMouseAcc
	 * maps the appliance's reply back the same way.
	 */
	public void cmdMouseAcceleration ( int nAcceleration ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "cmdKBScanSet" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		DSData dsPacket = m_queueAvailableKM.getData();

		PacketProtocolAVSP dsCommandPacketLocal = new PacketProtocolAVSP(
				dsPacket );

		switch ( nAcceleration )
		{
			case 0:
				dsCommandPacketLocal.setCommand( dsPacket,
						( short ) 522, ( byte ) 0 );
				break;
			case 4:
				dsCommandPacketLocal.setCommand( dsPacket,
						( short ) 522, ( byte ) 1 );
				break;
			case 5:
				dsCommandPacketLocal.setCommand( dsPacket,
						( short ) 522, ( byte ) 2 );
				break;
			case 6:
				dsCommandPacketLocal.setCommand( dsPacket,
						( short ) 522, ( byte ) 3 );
				break;
		}

		m_queueOutputKM.put( dsCommandPacketLocal.getData() );
	}

	/**
	 * With focus off and the Linux or Solaris native library loaded, the native key listener on
	 * the view component is stopped while command 520 is queued. The finally block restarts it
	 * even if queuing throws.
	 */
	public void cmdFocusControl ( boolean bOn ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "cmdFocusControl" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		InterfaceNativeKeyEventListener eventListener = null;

		try
		{
			if ( !bOn
					&& ( LinuxLibrary.isLibraryLoaded() || SolarisLibrary
							.isLibraryLoaded() ) )
			{
				if ( m_applianceWindow != null )
				{
					Component comp = m_applianceWindow.getViewComponent();

					if ( comp instanceof InterfaceNativeKeyEventListener )
					{
						eventListener = ( InterfaceNativeKeyEventListener ) comp;

						if ( LinuxLibrary.isLibraryLoaded() )
						{
							LinuxLibrary.stopKeyListener( eventListener );
						} else
						{
							SolarisLibrary.stopKeyListener( eventListener );
						}
					}
				}
			}

			DSData dsPacket = m_queueAvailableKM.getData();

			PacketProtocolAVSP dsCommandPacketLocal = new PacketProtocolAVSP(
					dsPacket );

			dsCommandPacketLocal.setCommand( dsPacket,
					( short ) 520, ( byte ) ( bOn ? 1 : 0 ) );

			m_queueOutputKM.put( dsCommandPacketLocal.getData() );
		} finally
		{
			if ( eventListener != null )
			{
				if ( LinuxLibrary.isLibraryLoaded() )
				{
					LinuxLibrary.startKeyListener( eventListener );
				} else
				{
					SolarisLibrary.startKeyListener( eventListener );
				}
			}
		}
	}

	/**
	 * Command 782 with argument 0. processFinally sends it first during teardown.
	 */
	public void cmdStopVideo () throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "cmdStopVideo" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCommand( dsPacketVideo,
				( short ) 782, ( byte ) ( false ? 1 : 0 ) );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	/**
	 * Asks the appliance to use the pane size as the display area. Connection types 5 and 6 send
	 * nothing, but the display area still counts as set, so later repeated input resolution
	 * notices are ignored.
	 */
	public void cmdStartVideo () throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdStartVideo PaneScaled Width:" + getPersistentDataReference().getPanedWidth()
				+ " Height:" + getPersistentDataReference().getPanedHeight() + " DecimationFactor:"
				+ getPersistentDataReference().getDecimationFactor() );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bDisplayAreaSet = true;

		if (   m_nConnectionType == 5
			|| m_nConnectionType == 6)
		{
			return;
		}

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCmdSetDisplayArea( dsPacketVideo,
				getPersistentDataReference().getPanedWidth(), getPersistentDataReference()
						.getPanedHeight() );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	/**
	 * Marks the display area as set, like cmdStartVideo, but sends command 772 with no size.
	 */
	public void cmdFullScale () throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "cmdFullScale" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bDisplayAreaSet = true;
		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCommand( dsPacketVideo, ( short ) 772 );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	public void cmdVideoGetInputResolution () throws IOException
	{
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "cmdVideoGetInputResolution" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCommand( dsPacketVideo, ( short ) 771 );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	/**
	 * Command 769. responseVideoControlDisplayResolution sends it after resizing the window.
	 */
	public void cmdRefreshPane () throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "cmdRefreshPane" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCommand( dsPacketVideo, ( short ) 769 );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	public void cmdAutoAdjustVideo () throws IOException
	{
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "cmdAutoAdjustVideo" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCommand( dsPacketVideo, ( short ) 774 );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );

		m_bActivityOccurred = true;
	}

	/**
	 * Sends command 1026 with the throttle type as its byte. setVideoThrottleType and initVideo
	 * call it.
	 */
	public void cmdThrottleVideo ( int nThrottleValue ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdThrottleVideo nThrottleValue:" + nThrottleValue  );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		DSData dsPacketGeneral = m_queueAvailableKM.getData();

		m_generalCommandPacketAVSP.setCommand( dsPacketGeneral,
				( short ) 1026, ( byte ) nThrottleValue );

		m_queueOutputKM.put( m_generalCommandPacketAVSP.getData() );
	}

	/**
	 * Unlike the other commands, this one has no run queue check. It is sent when a second
	 * preemption warning arrives while one is already open.
	 */
	public void cmdRejectPreemptionRequest () throws IOException
	{
		Trace
				.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "cmdRejectPreemptionRequest" );

		DSData dsPacketGeneral = m_queueAvailableKM.getData();

		m_generalCommandPacketAVSP.setCmdPreemptionRejectionResponse( dsPacketGeneral );

		m_queueOutputKM.put( m_generalCommandPacketAVSP.getData() );
	}

	public void cmdVideoGetColorDepth () throws IOException
	{
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "cmdVideoGetColorDepth" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacketGeneral = m_queueAvailableKM.getData();

		m_generalCommandPacketAVSP.setCommand( dsPacketGeneral,
				( short ) 1027, ( byte ) 1 );

		m_queueOutputKM.put( m_generalCommandPacketAVSP.getData() );
	}

	/**
	 * Index 3 is sent with 0 in the bits field, and any other index with 1. The index is stored at
	 * once, then a color depth query asks the appliance for the value it actually took, and that
	 * reply overwrites the stored index.
	 */
	public void cmdVideoSetColorDepth ( int nColorDepthIndex, boolean bBackgroundRefresh )
			throws IOException
	{
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "cmdVideoSetColorDepth" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		int nNumBits = 1;

		if ( nColorDepthIndex == 3 )
		{
			nNumBits = 0;
		}
		DSData dsPacketGeneral = m_queueAvailableKM.getData();

		m_generalCommandPacketAVSP.setCmdSetColorDepth( dsPacketGeneral,
				( byte ) nColorDepthIndex, ( byte ) nNumBits, bBackgroundRefresh ? ( byte ) 1
						: ( byte ) 0 );

		m_queueOutputKM.put( m_generalCommandPacketAVSP.getData() );
		m_nColorDepth = nColorDepthIndex;

		cmdVideoGetColorDepth();
	}

	public void cmdVideoTestPattern ( boolean bTestPattern ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdVideoTestPattern bPatternOn:" + bTestPattern  );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCommand( dsPacketVideo,
				( short ) 775,
				( byte ) ( bTestPattern ? 1 : 0 ) );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	public void cmdVideoWidth ( int nWidth ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdVideoWidth nWidth:" + nWidth  );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCmdVideoControl( dsPacketVideo,
				( short ) 776, ( short ) nWidth );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	public void cmdVideoFine ( int nFine ) throws IOException
	{
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdVideoFine nFine:" + nFine  );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCmdVideoControl( dsPacketVideo,
				( short ) 777, ( short ) nFine );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	public void cmdVideoHorzCapture ( int nCapture ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdVideoHorzCapture nCapture:" + nCapture  );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCmdVideoControl( dsPacketVideo,
				( short ) 779, ( short ) nCapture );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	public void cmdVideoVertCapture ( int nCapture ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdVideoVertCapture nCapture:" + nCapture  );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCmdVideoControl( dsPacketVideo,
				( short ) 778, ( short ) nCapture );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	public void cmdVideoContrast ( int nContrast ) throws IOException
	{
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdVideoContrast nContrast:" + nContrast  );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCmdVideoControl( dsPacketVideo,
				( short ) 781, ( short ) nContrast );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	/**
	 * Sends every video setting in one command. initVideo uses it when parameters were saved with
	 * a non-zero mode, and values are narrowed to short, with bits per pixel narrowed to byte.
	 */
	public void cmdVideoParameters ( int nVideoMode, int nXResolution,
			int nYResolution, boolean bFullScaleMode, int nNoiseThreshold,
			int nPriorityPixelThreshold, int nCaptureWidth, int nPixelFineAdjust,
			int nCaptureVertPosition, int nCaptureHorzPosition, int nBrightness, int nContrast,
			int nBitsPerPixel, boolean bColorEnable ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdVideoParameters" +  " nVideoMode=" + nVideoMode + " nXResolution="
					+ nXResolution + " nYResolution=" + nYResolution + " bFullScaleMode="
					+ bFullScaleMode + " nNoiseThreshold=" + nNoiseThreshold + " nPriorityPixelThreshold="
					+ nPriorityPixelThreshold + " nCaptureWidth=" + nCaptureWidth + " nPixelFineAdjust="
					+ nPixelFineAdjust + " nCaptureVertPosition=" + nCaptureVertPosition + " nCaptureHorzPosition="
					+ nCaptureHorzPosition + " nBrightness=" + nBrightness + " nContrast=" + nContrast
					+ " nBitsPerPixel=" + nBitsPerPixel + " bColorEnable=" + bColorEnable );
		if ( !isRunIOQueueSet() )
		{
			return;
		}

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCmdVideoParameters( dsPacketVideo,
				( short ) nVideoMode, ( short ) nXResolution, ( short ) nYResolution,
				bFullScaleMode, ( short ) nNoiseThreshold, ( short ) nPriorityPixelThreshold,
				( short ) nCaptureWidth, ( short ) nPixelFineAdjust,
				( short ) nCaptureVertPosition, ( short ) nCaptureHorzPosition, ( short ) nBrightness,
				( short ) nContrast, ( byte ) nBitsPerPixel, bColorEnable );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	public void cmdVideoBrightness ( int nBrightness ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdVideoBrightness nBrightness:" + nBrightness  );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCmdVideoControl( dsPacketVideo,
				( short ) 780, ( short ) nBrightness );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	public void cmdVideoNoiseThreshold ( int nThreshold ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdVideoNoiseThreshold nThreshold:" + nThreshold );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCmdVideoControl( dsPacketVideo,
				( short ) 773, ( short ) nThreshold );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	public void cmdVideoPriorityThreshold ( int nThreshold ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdVideoPriorityThreshold nThreshold:" + nThreshold  );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCmdVideoControl( dsPacketVideo,
				( short ) 783, ( short ) nThreshold );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	public void cmdVideoSetup () throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "cmdVideoSetup" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		DSData dsPacketVideo = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCommand( dsPacketVideo, ( short ) 768 );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	/**
	 * Command 1041. The reply reaches responseSharedUsers and, through it, the registered
	 * listeners.
	 */
	public void cmdGetConnectedUsers () throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "cmdGetConnectedUsers" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		m_bActivityOccurred = true;

		DSData dsPacket = m_queueAvailableKM.getData();

		PacketProtocolAVSP packetKM = new PacketProtocolAVSP();

		packetKM.setCommand( dsPacket, ( short ) 1041 );

		m_queueOutputKM.put( packetKM.getData() );
	}

	/**
	 * Command 1044, with argument 1 for exclusive mode. The appliance answers through
	 * responseExclusiveMode.
	 */
	public void cmdExclusiveMode ( boolean bExclusiveMode ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"cmdExclusiveMode bExclusiveMode=" + bExclusiveMode );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		DSData dsPacket = m_queueAvailableKM.getData();

		m_videoCommandPacketAVSP.setCommand( dsPacket,
				( short ) 1044, bExclusiveMode ? ( byte ) 1
						: ( byte ) 0 );

		m_queueOutputKM.put( m_videoCommandPacketAVSP.getData() );
	}

	/**
	 * Decodes one AVC packet into the shared tile buffer and paints it as a 64 by 16 block at the
	 * packet's position. Confirms are batched: with the default ack value of 48, the 48th packet
	 * since the last confirm sends one with count 48 and resets the count. The packet's buffer
	 * then goes back to the video pool.
	 */
	private void responseVideoAVC ( PacketVideoAVC videoPacket )
	{
		try
		{
			m_nVideoEncodingType = 1;

			videoPacket.decodePixels( m_pixelBuffer );

			try
			{
				m_applianceWindow
						.getPanelAppliance()
						.setPixels(
								videoPacket.getXLocation(),
								videoPacket.getYLocation(),
								64, 16,
								m_pixelBuffer );
			} catch (Exception e)
			{
				Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
			}

			incrementTotalVideoPacketsReceived();

			if ( getTotalVideoPacketsReceivedSinceLastConfirm() >= m_nVideoAckValue )
			{
				try
				{
					DSData dsPacketVideo = m_queueAvailableVideo.getData();

					m_videoAckPacketAVSP.setCmdVideoConfirm( dsPacketVideo,
							( byte ) getTotalVideoPacketsReceivedSinceLastConfirm() );

					m_queueOutputVideo.put( m_videoAckPacketAVSP.getData() );

					clearTotalVideoPacketsReceivedSinceLastConfirm();
				} catch (IOException e)
				{
					Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
				}
			}

			m_queueAvailableVideo.put( videoPacket.getData() );

		} catch (Exception e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", "Exception in responseVideo: " + e.getMessage(), e );

		}
	}

	/**
	 * Handles one 7-bit DVC packet. A start of frame opens a frame on the panel and resets the
	 * pixel position, and the packet's commands are then decoded until a 0 command. An end of
	 * frame closes the frame. Unlike AVC, every packet is confirmed at once with whatever count
	 * has built up.
	 */
	private void responseVideoDVC7 ( PacketVideoDVC videoPacket )
	{
		if ( videoPacket.isStartOfFrame() )
		{
			// A new frame start while a frame is still open is only logged, and the new frame
			// replaces the open one.
			if ( m_bDvcFrameInProgress == true )
			{
				Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
						"responseVideoDVC7 frame start received without an End of Frame" );
			}
			m_nVideoEncodingType = 2;

			try
			{
				m_bDvcFrameInProgress = getApplianceWindow().getPanelAppliance()
						.setDvcStartOfFrame(
								videoPacket.getVideoXResolution(),
								videoPacket.getVideoYResolution(),
								getPersistentDataReference().getDecimationFactor() );
			} catch (Exception e)
			{
				// If the panel is not ready, the call is retried up to 10 times at 100 ms
				// intervals, about one second in all. If every retry fails, the frame flag keeps
				// its earlier value.
				Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );

				boolean bGoodObject = false;
				int nLoopCount = 10;

				while ( bGoodObject == false && nLoopCount-- > 0 )
				{

					try
					{
						Thread.sleep( 100 );
					} catch (InterruptedException ex)
					{
					}

					try
					{
						m_bDvcFrameInProgress = getApplianceWindow()
								.getPanelAppliance().setDvcStartOfFrame(
										videoPacket.getVideoXResolution(),
										videoPacket.getVideoYResolution(),
										getPersistentDataReference().getDecimationFactor() );
						bGoodObject = true;
					} catch (Exception ex)
					{
						Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP",
								"looping to wait for appliance window " + ex.getMessage(),
								ex );
					}
				}
			}

			// The pixel position restarts at 0 on every frame start, even when opening the frame
			// failed.
			setDvcCurrentPixel( 0 );
		}

		try
		{
			if ( m_bDvcFrameInProgress == true )
			{
				boolean bStop = false;

				while ( bStop == false )
				{
					// The loop ends on a 0 command, whether the decoder returns one or it is set
					// after an index error that also abandons the frame.
					videoPacket.getNextCommand( m_dvcCommand7, videoPacket.isEndOfFrame() );

					if ( m_dvcCommand7.getCommand() != 0 )
					{
						try
						{
							m_receivedPacketDVC7.setDvcVideo( m_dvcCommand7 );
						} catch (ArrayIndexOutOfBoundsException e)
						{
							Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", "responseVideoDVC7 ArrayIndexOutOfBoundsException", e );

							m_bDvcFrameInProgress = false;
							m_dvcCommand7.setCommand( 0 );

						}
					}

					if (m_dvcCommand7.getCommand() == 0)
					{
						bStop = true;
					}
				}
			}
		} catch (ExceptionRequestFailed e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", 
					"processCmdVideoDVC7 ExceptionRequestFailed in processing DVC command",
							e );
			m_bDvcFrameInProgress = false;
		}

		incrementTotalVideoPacketsReceived();

		// End of frame is read before the buffer goes back to the pool, because once returned the
		// buffer can be refilled by the input thread.
		boolean bEndOfFrame = videoPacket.isEndOfFrame();

		m_queueAvailableVideo.put( videoPacket.getData() );

		if ( bEndOfFrame )
		{
			try
			{
				getApplianceWindow().getPanelAppliance().dvcEndOfFrame();
			} catch (Exception e)
			{
				Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );

				boolean bGoodObject = false;
				int nLoopCount = 10;

				while ( bGoodObject == false && nLoopCount-- > 0 )
				{

					try
					{
						Thread.sleep( 100 );
					} catch (InterruptedException ex)
					{
					}

					try
					{
						getApplianceWindow().getPanelAppliance().dvcEndOfFrame();
						bGoodObject = true;
					} catch (Exception ex)
					{
						Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", "looping to wait for appliance window "
										+ ex.getMessage(), ex );
					}
				}

			}

			// The frame counts as closed after the end call, even if every retry of that call
			// failed.
			m_bDvcFrameInProgress = false;
		}

		try
		{
			DSData dsPacketVideo = m_queueAvailableVideo.getData();

			m_videoAckPacketAVSP.setData( dsPacketVideo );

			m_videoAckPacketAVSP.setCmdVideoConfirm( dsPacketVideo,
					( byte ) this.getTotalVideoPacketsReceivedSinceLastConfirm() );

			m_queueOutputVideo.put( m_videoAckPacketAVSP.getData() );

			clearTotalVideoPacketsReceivedSinceLastConfirm();
		} catch (IOException e)
		{
			Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
		}
	}

	/**
	 * Same steps as responseVideoDVC7, with the 15-bit command object and decoder. A frame start
	 * here also sets m_bFrameStarted.
	 */
	private void responseVideoDVC15 ( PacketVideoDVC videoPacket )
	{
		if ( videoPacket.isStartOfFrame() )
		{
			m_bFrameStarted = true;

			if ( m_bDvcFrameInProgress == true )
			{
				Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "responseVideoDVC15 frame start received without an End of Frame" );
			}
			m_nVideoEncodingType = 2;

			try
			{
				m_bDvcFrameInProgress = getApplianceWindow().getPanelAppliance().setDvcStartOfFrame(
								videoPacket.getVideoXResolution(),
								videoPacket.getVideoYResolution(),
								getPersistentDataReference().getDecimationFactor() );
			} catch (Exception e)
			{
				Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );

				boolean bGoodObject = false;
				int nLoopCount = 10;

				while ( bGoodObject == false && nLoopCount-- > 0 )
				{

					try
					{
						Thread.sleep( 100 );
					} catch (InterruptedException ex)
					{
					}

					try
					{
						m_bDvcFrameInProgress = getApplianceWindow()
								.getPanelAppliance().setDvcStartOfFrame(
										videoPacket.getVideoXResolution(),
										videoPacket.getVideoYResolution(),
										getPersistentDataReference().getDecimationFactor() );
						bGoodObject = true;
					} catch (Exception ex)
					{
						Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", "looping to wait for appliance window "
										+ ex.getMessage(), ex );
					}
				}

			}

			setDvcCurrentPixel( 0 );
		}

		try
		{
			if ( m_bDvcFrameInProgress == true )
			{
				boolean bStop = false;

				while ( bStop == false )
				{
					videoPacket.getNextCommand( m_dvcCommand15, videoPacket.isEndOfFrame() );

					if ( m_dvcCommand15.getCommand() != 0 )
					{
						try
						{
							m_receivedPacketDVC15.setDvcVideo( m_dvcCommand15 );
						} catch (ArrayIndexOutOfBoundsException e)
						{
							Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", "responseVideoDVC15 ArrayIndexOutOfBoundsException", e );
							m_bDvcFrameInProgress = false;
							m_dvcCommand15.setCommand( 0 );

						}
					}

					if (m_dvcCommand15.getCommand() == 0)
					{
						bStop = true;
					}
				}
			}
		} catch (ExceptionRequestFailed e)
		{
			Trace.logError("VideoViewerTrace.ApplianceSessionAVSP",
					"processCmdVideoDVC15 ExceptionRequestFailed in processing DVC command",
					e);
			m_bDvcFrameInProgress = false;
		}

		incrementTotalVideoPacketsReceived();

		boolean bEndOfFrame = videoPacket.isEndOfFrame();

		m_queueAvailableVideo.put( videoPacket.getData() );

		if ( bEndOfFrame )
		{
			try
			{
				getApplianceWindow().getPanelAppliance().dvcEndOfFrame();
			} catch (Exception e)
			{
				Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );

				boolean bGoodObject = false;
				int nLoopCount = 10;

				while ( bGoodObject == false && nLoopCount-- > 0 )
				{

					try
					{
						Thread.sleep( 100 );
					} catch (InterruptedException ex)
					{
					}

					try
					{
						getApplianceWindow().getPanelAppliance().dvcEndOfFrame();
						bGoodObject = true;
					} catch (Exception ex)
					{
						Trace.logError("VideoViewerTrace.ApplianceSessionAVSP",
								"looping to wait for appliance window "
										+ ex.getMessage(), ex );
					}
				}

			}

			m_bDvcFrameInProgress = false;
		}

		try
		{
			DSData dsPacketVideo = m_queueAvailableVideo.getData();

			m_videoAckPacketAVSP.setData( dsPacketVideo );

			m_videoAckPacketAVSP.setCmdVideoConfirm( dsPacketVideo,
					( byte ) this.getTotalVideoPacketsReceivedSinceLastConfirm() );

			m_queueOutputVideo.put( m_videoAckPacketAVSP.getData() );

			clearTotalVideoPacketsReceivedSinceLastConfirm();
		} catch (IOException e)
		{
			Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
		}
	}
	
	/**
	 * The reason is read before the buffer goes back to the pool. The panel is then told that
	 * video stopped, and the packet is counted and confirmed like a DVC packet.
	 */
	private void responseVideoTemporaryStop (PacketProtocolAVSP packet)
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "responseVideoTemporaryStop" );
		
		byte nReason = packet.getReason();
		m_queueAvailableVideo.put( packet.getData() );
		
		getApplianceWindow().getPanelAppliance().videoTemporarilyStopped(nReason);

		incrementTotalVideoPacketsReceived();
		try
		{
			DSData dsPacketVideo = m_queueAvailableVideo.getData();

			m_videoAckPacketAVSP.setData( dsPacketVideo );

			m_videoAckPacketAVSP.setCmdVideoConfirm( dsPacketVideo,
					( byte ) this.getTotalVideoPacketsReceivedSinceLastConfirm() );

			m_queueOutputVideo.put( m_videoAckPacketAVSP.getData() );

			clearTotalVideoPacketsReceivedSinceLastConfirm();
		} catch (IOException e)
		{
			Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
		}
	}

	/**
	 * Copies the four LED states the appliance reports into the tracked lock states that the lock
	 * setters compare against. The buffer goes back even if reading fails.
	 */
	private void responseKBMouseStatus ( PacketProtocolAVSP packet )
	{
		try
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "responseKBMouseStatus" );
			setInitialKBMouseStatusReceived();

			m_bScrollLockAppliance = packet.isLEDStatusScrollLock();
			m_bNumLockAppliance = packet.isLEDStatusNumLock();
			m_bCapsLockAppliance = packet.isLEDStatusCapsLock();
			m_bKanaLockAppliance = packet.isLEDStatusKanaLock();
		} catch (Exception e)
		{
			Trace.logError("VideoViewerTrace.ApplianceSessionAVSP",
					("Exception in responseKBMouseStatus " + e.getMessage()), e );
		}

		m_queueAvailableKM.put( packet.getData() );
	}

	/**
	 * Handles an input resolution notice and gives the buffer back before returning early in two
	 * cases: when the notice repeats the stored width, height and mode after a display area was
	 * set, or when it fails the 2400 by 2400 sanity check. Otherwise the new size is stored, along
	 * with the mode for type -32250, and passed to the panel.
	 */
	private void responseVideoControlInputResolution (
			PacketProtocolAVSP packet,
			boolean bIncludeVideoMode )
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "responseVideoControlInputResolution" );
		try
		{
			if ( packet.getXResolution() == getPersistentDataReference().getVideoWidth()
					&& packet.getYResolution() == getPersistentDataReference().getVideoHeight()
					&& packet.getVideoMode() == getPersistentDataReference().getVideoMode()
					&& m_bDisplayAreaSet )
			{
				m_queueAvailableKM.put( packet.getData() );
				return;
			}

			if ( packet.isVideoResolutionSane( 2400, 2400 ) == false )
			{
				m_queueAvailableKM.put( packet.getData() );
				return;
			}

			ApplianceSessionInfo asiData = getPersistentData();

			// If reading the packet fails, sX and sY stay 0, and a full-scale pane is then set to
			// 0 by 0.
			short sX = 0;
			short sY = 0;

			try
			{
				sX = packet.getXResolution();
				sY = packet.getYResolution();
				asiData.setVideoHeight( sY );
				asiData.setVideoWidth( sX );

				if ( bIncludeVideoMode )
				{
					asiData.setVideoMode( packet.getVideoMode() );
					Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "responseVideoControlInputResolution video mode:"
							+ packet.getVideoMode() );
				}

				getApplianceWindow().getPanelAppliance().setVideoWidthAndHeight(
						packet.getXResolution(), packet.getYResolution() );
			} catch (Exception e)
			{
				Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", e.toString(), e );
			}

			// In full scale and when not read-only, the pane takes the video size, so a 1600x1200
			// input gives a 1600x1200 pane.
			if ( asiData.isFullScale() && ! m_bReadOnlyConnection )
			{
				try
				{
					asiData.setPanedWidth( sX );
					asiData.setPanedHeight( sY );
				} catch (Exception e)
				{
					Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP",e.toString(), e );
				}
			}

			Trace
					.logInfo(
							"VideoViewerTrace.ApplianceSessionAVSP",
							" responseVideoControlInputResolution m_sessionInfo m_sVideoHeight:" 
							+ getPersistentDataReference().getVideoHeight()
							+ " m_sVideoWidth:"
							+ getPersistentDataReference().getVideoWidth()
							+ "m__sessionInfo m_sPanedHeight:"
							+ getPersistentDataReference().getPanedHeight()
							+ " m_sPanedWidth:"
							+ getPersistentDataReference().getPanedWidth() );

			setPersistentData( asiData );

			m_queueAvailableKM.put( packet.getData() );

			// After the first display resolution notice, video restarts and the mouse is
			// realigned. Before it, a session not shared at launch runs initVideo, while a shared
			// one waits for the display resolution path.
			if ( m_bFirstResolutionNoticeReceived )
			{
				cmdStartVideo();
				cmdMouseAlign();
				return;
			}

			if ( ! isConnectionSharedAtLaunch() )
			{
				initVideo();
			}
		} catch (IOException e)
		{
			Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.toString(), e );
		}

	}

	/**
	 * Stores the appliance's maximum output size when it passes the 3200 by 2400 check. The first
	 * such notice starts video on a session shared at launch with display area, color depth query
	 * and setup. Later notices resize and refresh when the encoding is AVC or the window is full
	 * screen. The buffer goes back in every case.
	 */
	private void responseVideoControlDisplayResolution ( PacketProtocolAVSP packet )
	{
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "responseVideoControlDisplayResolution" );

		try
		{
			if ( packet.isMaxDisplayResponseSane( 3200, 2400 ) )
			{
				try
				{
					short sX = packet.getXResolution();
					short sY = packet.getYResolution();

					Trace
							.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
									"responseVideoControlDisplayResolution sX="
											+ sX + " sY=" + sY );

					getPersistentDataReference().setMaxOutputHeight( sY, true );
					getPersistentDataReference().setMaxOutputWidth( sX, true );

					if ( ! m_bFirstResolutionNoticeReceived )
					{
						Trace
								.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
										"responseVideoControlDisplayResolution !m_bFirstResolutionNoticeReceived" );
						if (isConnectionSharedAtLaunch())
						{
							Trace
									.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
											"responseVideoControlDisplayResolution shared connection at launch" );
							cmdStartVideo();
							cmdVideoGetColorDepth();
							cmdVideoSetup();
						} else
						{
							Trace
									.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
											"responseVideoControlDisplayResolution no shared connection at launch" );
						}
					} else if ( getVideoEncodingType() == 1 )
					{
						getApplianceWindow().resizeVideoWindow( sX, sY );
						cmdRefreshPane();
					} else if ( getApplianceWindow() instanceof JFrameFullScreen )
					{
						getApplianceWindow().resizeVideoWindow( sX, sY );
						cmdRefreshPane();
					}

					m_bFirstResolutionNoticeReceived = true;
				} catch (Exception e)
				{
					Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.toString(), e );
				}
			}
		} catch (Exception e)
		{
			Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.toString(), e );
		}

		m_queueAvailableKM.put( packet.getData() );
	}

	/**
	 * The appliance could not show the requested size. JFrameViewer.getNextResolution picks
	 * another size, starting from the packet's size or from the pane size if reading fails. The
	 * pane is set to that size and video is restarted, so each further notice steps again.
	 */
	private void responseVideoControlDisplayResolutionNotAttained (
			PacketProtocolAVSP packet )
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"responseVideoControlDisplayResolutionNotAttained"  );

		short sX;
		short sY;

		sX = getPersistentDataReference().getPanedWidth();
		sY = getPersistentDataReference().getPanedHeight();

		try
		{
			sX = packet.getXResolution();
			sY = packet.getYResolution();
		} catch (Exception e)
		{
			Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
		}

		m_queueAvailableKM.put( packet.getData() );

		Dimension d = new Dimension( sX, sY );
		Dimension next = JFrameViewer.getNextResolution( d );
		try
		{
			getPersistentDataReference().setPanedWidth( ( short ) next.width,
					true );
			getPersistentDataReference().setPanedHeight( ( short ) next.height,
					true );
		} catch (Exception e)
		{
			Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
		}

		try
		{
			cmdStartVideo();
		} catch (IOException e)
		{
			Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
		}

	}

	/**
	 * Color depth comes first: a saved depth with its background refresh, otherwise 9 on PPP,
	 * otherwise 15, and the chosen value is stored. Saved parameters with a non-zero mode go out
	 * in one command, mode 0 sends them one by one, and unsaved ones trigger a query and setup.
	 * Every path sends the throttle and aligns the mouse last.
	 */
	private void initVideo () throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "initVideo" );

		byte nColorDepth = 15;
		boolean bBackgroundRefresh = false;

		if ( getPersistentDataReference().wasColorDepthSaved() )
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "initVideo color depth was saved" );
			nColorDepth = getPersistentDataReference().getColorDepth();
			bBackgroundRefresh = getPersistentDataReference().isBackgroundRefresh();
		} else if ( isPPPConnection() )
		{

			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
						"initVideo PPP connection, using 9 bit color depth" );
			nColorDepth = 9;
			getPersistentDataReference().setColorDepth( nColorDepth );
		} else
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "initVideo using default color depth" );
			getPersistentDataReference().setColorDepth( nColorDepth );
		}
		m_nColorDepth = nColorDepth;

		cmdVideoSetColorDepth( nColorDepth, bBackgroundRefresh );

		if ( getPersistentDataReference().wereVideoParametersSaved() )
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "initVideo video parameters were saved" );
			if ( getPersistentDataReference().getVideoMode() != 0 )
			{
				Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "initVideo video mode != 0, calling cmdVideoParameters" );
				
				// Integer ratio of pane width to height. A 1280 by 1024 pane gives 1 and passes,
				// while 640 by 1024 gives 0 and 3000 by 1000 gives 3, and both of those reset the
				// pane to 1024 by 768 with decimation 1.
				int ratio = getPersistentDataReference().getPanedWidth()
						/ getPersistentDataReference().getPanedHeight();

				if (ratio < 1 || ratio > 2)
				{
					Trace
							.logInfo(
									"VideoViewerTrace.ApplianceSessionAVSP",
									"ApplianceSessionAVSP.initVideo the video with or height parameters are messed up, "
									+ " probably as a result of scan closed and not having access to the database. "
									+ "Restoring default width, height and decimation factor of 1024x768, 1" );

					getPersistentDataReference().setPanedWidth( ( short ) 1024 );
					getPersistentDataReference().setPanedHeight( ( short ) 768 );
					getPersistentDataReference().setDecimationFactor( 1 );

					// A failure to save the reset values is ignored, and the new values are still
					// used below.
					try
					{
						getPersistentDataReference().setAll();
					} catch (ExceptionRequestFailed e1)
					{
						
					}

					getApplianceWindow().resizeVideoWindow( 1024, 768 );
					cmdStartVideo();
				} else
				{
					// Full scale is sent only when the session is not read-only, and color is
					// enabled unless the stored depth is 3. This path neither resizes the window
					// nor sends cmdStartVideo.
					cmdVideoParameters(
							getPersistentDataReference().getVideoMode(),
							getPersistentDataReference().getPanedWidth(), 
							getPersistentDataReference().getPanedHeight(), 
							getPersistentDataReference().isFullScale() && !m_bReadOnlyConnection,
							getPersistentDataReference().getNoiseThreshold(), 
							getPersistentDataReference().getPriorityPixelThreshold(), 
							getPersistentDataReference().getCaptureWidth(),
							getPersistentDataReference().getPixelFineAdjust(), 
							getPersistentDataReference().getCaptureVertPosition(), 
							getPersistentDataReference().getCaptureHorzPosition(), 
							getPersistentDataReference().getBrightness(), 
							getPersistentDataReference().getContrast(), 
							getPersistentDataReference().getColorDepth(), 
							getPersistentDataReference().getColorDepth() != 3);
				}

				cmdThrottleVideo( getPersistentDataReference().getThrottleType() );
				cmdMouseAlign();
				return;
			} else
			{
				Trace
						.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
								"initVideo video mode == 0, sending individual video parameters" );
				cmdVideoBrightness( getPersistentDataReference().getBrightness() );
				cmdVideoContrast( getPersistentDataReference().getContrast() );
				cmdVideoHorzCapture( getPersistentDataReference()
						.getCaptureHorzPosition() );
				cmdVideoVertCapture( getPersistentDataReference()
						.getCaptureVertPosition() );
				cmdVideoWidth( getPersistentDataReference().getCaptureWidth() );
				cmdVideoFine( getPersistentDataReference().getPixelFineAdjust() );
				cmdVideoNoiseThreshold( getPersistentDataReference().getNoiseThreshold() );
				cmdVideoPriorityThreshold( getPersistentDataReference()
						.getPriorityPixelThreshold() );

				getApplianceWindow().resizeVideoWindow(
						getPersistentDataReference().getPanedWidth(), 
						getPersistentDataReference().getPanedHeight() );
				
				cmdStartVideo();

				cmdThrottleVideo( getPersistentDataReference().getThrottleType() );
				cmdMouseAlign();
				return;
			}
		} else
		{
			// On PPP, unsaved parameters start from a 640 by 480 pane, which the resize and start
			// video below then use.
			if ( isPPPConnection() )
			{
				Trace
						.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
								"initVideo video parameters not saved, is PPP connection setting resolution to 640x480" );

				try
				{
					getPersistentDataReference().setPanedWidth( ( short ) 640 );
					getPersistentDataReference().setPanedHeight( ( short ) 480 );
				} catch (Exception e)
				{
					Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
				}
			}

			cmdVideoGetColorDepth();

			cmdVideoSetup();
		}

		getApplianceWindow().resizeVideoWindow(
				getPersistentDataReference().getPanedWidth(), 
				getPersistentDataReference().getPanedHeight() );

		cmdStartVideo();

		cmdThrottleVideo( getPersistentDataReference().getThrottleType() );
		cmdMouseAlign();
	}

	/**
	 * All values are read before the buffer goes back to the pool. They are saved as the session's
	 * video parameters and marked saved, so the next initVideo reuses them, and they are shown in
	 * the manual adjust dialog if it is open.
	 */
	private void responseVideoControl ( PacketProtocolAVSP packet )
			throws IOException
	{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "(responseVideoSetupResp)" );

		ApplianceSessionInfo asiData = getPersistentData();

		short nBrightness = packet.getBrightness();
		short nContrast = packet.getContrast();
		short nHorzCapturePosition = packet.getHorizontalPosition();
		short nVertCapturePosition = packet.getVerticalPosition();
		short nCaptureWidth = packet.getWidth();
		short nPixelFine = packet.getFine();
		short nNoiseThreshold = packet.getNoiseThreshold();
		short nPriorityPixelThreshold = packet.getPriorityThreshold();
		short nXResolution = packet.getHorizontalResolution();
		short nYResolution = packet.getVerticalResolution();

		m_queueAvailableKM.put( packet.getData() );

		asiData.setBrightness( nBrightness );
		asiData.setContrast( nContrast );
		asiData.setCaptureHorzPosition( nHorzCapturePosition );
		asiData.setCaptureVertPosition( nVertCapturePosition );
		asiData.setCaptureWidth( nCaptureWidth );
		asiData.setPixelFineAdjust( nPixelFine );
		asiData.setNoiseThreshold( nNoiseThreshold );
		asiData.setPriorityPixelThreshold( nPriorityPixelThreshold );
		asiData.setVideoParametersSaved( true );

		try
		{
			getPersistentDataReference().setAll( asiData );
		} catch (Exception e)
		{
			Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
		}

		if ( isManualVideoAdjustDlgDisplayed() == true )
		{
			getManualVideoAdjustDlg().UpdateDisplay( nBrightness, nContrast,
							nHorzCapturePosition, nVertCapturePosition,
							nCaptureWidth, nPixelFine, nXResolution,
							nYResolution, nNoiseThreshold,
							nPriorityPixelThreshold );
		}
	}

	/**
	 * Records whether the appliance allows scaling and updates the window's controls. It then asks
	 * for the connected users, whose reply uses this flag to pick the connection type.
	 */
	private void responseVideoControlEnableScaling ( PacketProtocolAVSP packet )
			throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "(responseVideoControlEnableScaling)" );

		boolean bScalingEnabled = packet.getEnableScaling();

		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"(responseVideoControlEnableScaling)   bScalingEnabled="  + bScalingEnabled );

		m_queueAvailableKM.put( packet.getData() );

		setScalingControlsEnabled( bScalingEnabled );

		getApplianceWindow().enableScalingControls( bScalingEnabled );

		// to get number of shared users when enabling scaling
		cmdGetConnectedUsers();
	}

	/**
	 * Stores the depth and background refresh the appliance reports and marks the depth as saved,
	 * which makes initVideo reuse them on the next start.
	 */
	private void responseVideoControlColorDepth ( PacketProtocolAVSP packet )
			throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "(responseVideoControlColorDepth)" );
		m_nColorDepth = packet.getColorDepth();
		boolean bBackgroundRefresh = packet.getBackgroundRefresh();

		m_queueAvailableKM.put( packet.getData() );

		ApplianceSessionInfo asiData = getPersistentData();

		asiData.setColorDepth( ( byte ) m_nColorDepth );
		asiData.setColorDepthSaved( true );
		asiData.setBackgroundRefresh( bBackgroundRefresh );
		
		try
		{
			getPersistentDataReference().setAll( asiData );
		} catch (Exception e)
		{
			Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
		}

	}

	/**
	 * The appliance is ending the session. The network error flag is cleared so the coming socket
	 * failure ends quietly, and if notices are enabled, a notice thread shows the reason and then
	 * ends the session itself.
	 */
	private void responseUserDisconnect ( PacketProtocolAVSP packet )
			throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "(responseUserDisconnect)" );
		byte nReason = packet.getReason();

		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"(responseUserDisconnect) nReason=" + nReason );

		m_queueAvailableKM.put( packet.getData() );

		m_applianceWindow.activateSingleCursorMode( false );
		
		m_bNetworkErrorPending = false;

		if ( m_bShowDisconnectNotification )
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
					"(responseUserDisconnect calling ThreadNotifyUserOfPendingDisconnect)"  );
			new ThreadNotifyUserOfPendingDisconnect( getApplianceName(), nReason );
		}
	}

	/**
	 * A preemption warning with a timeout. Read-only sessions simply end, and if a warning is
	 * already open, the new request is rejected. Otherwise any cancelled-request dialog is hidden,
	 * the native key listener is stopped when a native library is loaded and the frame implements
	 * it, and the warning dialog is shown.
	 */
	private void responseUserDisconnectWithTimeout ( PacketProtocolAVSP packet )
			throws IOException
	{
		Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "(responseUserDisconnectWithTimeout)" );
		boolean bUserCanRejectPreemption = packet.canUserRejectPreemption();

		String szUserRequestingPreemption = packet.getUserRequestingPreemption();

		int nTimeout = packet.getPreemptionTimeout();

		m_queueAvailableKM.put( packet.getData() );

		if ( m_bReadOnlyConnection )
		{
			m_bNetworkErrorPending = false;
			terminateSession();
			return;
		}

		if ( m_dlgPreemptWarning != null )
		{
			cmdRejectPreemptionRequest();
			return;
		}

		Component f = ( Component ) getApplianceWindow();

		// Walks up the parents until it reaches a Frame or null, so the dialog gets a null parent
		// when no Frame contains the window.
		while ( !( f == null ) && !( f instanceof Frame ))
		{
			f = f.getParent();
		}

		if ( m_dlgPreemptionRequestCancelled != null )
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
					"(responseUserDisconnectWithTimeout m_dlgPreemptionRequestCancelled != null, setting it not visible)");
			m_dlgPreemptionRequestCancelled.setVisible( false );
		}

		if ( LinuxLibrary.isLibraryLoaded() || SolarisLibrary.isLibraryLoaded() )
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
					"(responseUserDisconnectWithTimeout) LinuxLibrary is loaded" );
			if ( f instanceof InterfaceNativeKeyEventListener )
			{
				Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
						"(responseUserDisconnectWithTimeout) stopping Linux key listener" );

				if ( LinuxLibrary.isLibraryLoaded() )
				{
					LinuxLibrary
							.stopKeyListener( ( InterfaceNativeKeyEventListener ) f );
				} else
				{
					SolarisLibrary
							.stopKeyListener( ( InterfaceNativeKeyEventListener ) f );
				}
			}
		}

			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
					"(responseUserDisconnectWithTimeout) bringing up preempt warning dialog" );
		
		
		m_dlgPreemptWarning = new JDialogPreemptWarning( ( Frame ) f,
				bUserCanRejectPreemption, szUserRequestingPreemption,
				nTimeout, this );
		m_dlgPreemptWarning.setVisible( true );

	}

	/**
	 * Reason 0 closes the warning and, after one second, shows a cancelled notice for 2 s before
	 * disconnecting. Reason 1 shows the same notice at once, without disconnecting. Reason 2
	 * closes an open share dialog and ends the pending share, and reason 3 does the same and then
	 * shows the network error dialog.
	 */
	private void responseUserCancelDisconnect ( PacketProtocolAVSP packet )
			throws IOException
	{
		byte nCancelReason = packet.getCancelReason();

		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"(responseUserCancelDisconnect) bCancelReason=" + nCancelReason );

		m_queueAvailableKM.put( packet.getData() );

		if ( m_bReadOnlyConnection )
		{
			return;
		}

		switch ( nCancelReason )
		{
		case 0:

			if ( m_dlgPreemptWarning != null )
			{
				Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
						"(responseUserCancelDisconnect) closing m_dlgPreemptWarning" );
				m_dlgPreemptWarning.setVisible( false );
			}

			if ( m_dlgPreemptionRequestCancelled == null )
			{
				Thread netDrop = new Thread( new Runnable() {

					public void run ()
					{

						try
						{
							Thread.sleep( 1000 );
						} catch (InterruptedException ex)
						{
						}

						Component f = ( Component ) getApplianceWindow();

						while ( ( f != null )
								&& ( f instanceof Frame == false ) )
						{
							f = f.getParent();
						}

						JDialogPreemptionRequestCancelled dlgCancelled = new JDialogPreemptionRequestCancelled(
										( Frame ) f );

						dlgCancelled.setVisible( true );

						try
						{
							Thread.sleep( 2000 );
						} catch (InterruptedException ex)
						{
						}

						dlgCancelled.dispose();

						disconnect();

					}

				} );

				netDrop.start();
			}
			break;

		case 1:

			if ( m_dlgPreemptWarning != null )
			{
				Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
						"(responseUserCancelDisconnect) closing m_dlgPreemptWarning"  );
				m_dlgPreemptWarning.setVisible( false );
			}

			if ( m_dlgPreemptionRequestCancelled == null )
			{
				Thread netDrop = new Thread( new Runnable() {

					public void run ()
					{
						Component f = ( Component ) getApplianceWindow();

						while ( ( f != null )
								&& ( f instanceof Frame == false ) )
						{
							f = f.getParent();
						}

						JDialogPreemptionRequestCancelled dlgCancelled = new JDialogPreemptionRequestCancelled(
								( Frame ) f );

						dlgCancelled.setVisible( true );

						try
						{
							Thread.sleep( 2000 );
						} catch (InterruptedException ex)
						{
						}

						dlgCancelled.dispose();

					}

				} );

				netDrop.start();
			}
			break;

		case 2:
			if ( m_dlgShareResponse != null )
			{
				try
				{	
					m_dlgShareResponse.setVisible( false );
				} catch (Exception e)
				{
				}
				m_dlgShareResponse = null;
				m_bShareRequestPending = false;
			}
			break;

		case 3:
		{
			if ( m_dlgShareResponse != null )
			{
				Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
						"(responseUserCancelDisconnect) closing m_dlgShareResponse" );
				try
				{	
					m_dlgShareResponse.setVisible( false );
				} catch (Exception e)
				{
				}
				m_dlgShareResponse = null;
				m_bShareRequestPending = false;
			}
			
			Thread dialogThread = new Thread( new Runnable() {

				public void run ()
				{
					getApplianceWindow().activateSingleCursorMode( false );
					if ( m_NetErrorDlg == null )
						m_NetErrorDlg = new JDialogNetworkError( ( Frame ) getApplianceWindow(), getApplianceName(), m_NetErrorCode );

					m_NetErrorDlg.setVisible( true );
					m_NetErrorDlg = null;

				}
			} );

			dialogThread.start();
			break;
		}
		}
	}

	/**
	 * Clears the warning field so that the next preemption warning is shown rather than rejected.
	 */
	public void closingPreemptWarningDlg ()
	{
		m_dlgPreemptWarning = null;
	}

	/**
	 * A share request from another user. While one is pending, the new one is answered at once
	 * with 1. Otherwise its id is stored, and a thread shows the share dialog and polls every 500
	 * ms until answerShareRequest clears the pending flag or the timeout passes, which
	 * auto-accepts it.
	 */
	private void responseUserShareRequest ( PacketProtocolAVSP packet,
			final boolean bIncludeShareId ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "resopnseUserShareRequest" );

		if ( !isRunIOQueueSet() )
		{
			return;
		}

		final short sShareId = packet.getShareRequestId();
		final byte nTimeout = packet.getShareRequestTimeout();
		final String szUsername = packet.getShareRequestUsername();

		m_queueAvailableKM.put( packet.getData() );

		if ( m_bShareRequestPending == true )
		{
			respondToShareRequest( bIncludeShareId, sShareId, 1 );
			return;
		}

		m_bShareRequestPending = true;
		m_bShareRequestIncludeId = bIncludeShareId;
		m_sShareRequestId = sShareId;

		getApplianceWindow().activateSingleCursorMode( false );

		Thread shareThread = new Thread( new Runnable() {

			public void run ()
			{
				m_szShareRequestUsername = szUsername;

				if ( m_dlgShareResponse != null )
				{
					try
					{
						m_dlgShareResponse.setVisible( false );
					} catch (Exception e)
					{
					}
					m_dlgShareResponse = null;
				}

				m_dlgShareResponse = new JDialogShareResponse(
						getApplianceWindow(), m_szShareRequestUsername,
						nTimeout );

				m_dlgShareResponse.setVisible( true );

				long lTimeStarted = System.currentTimeMillis();
				long lTimeNow;

				while ( ( m_bShareRequestPending == true )
						&& ( lTimeNow = System.currentTimeMillis() ) - lTimeStarted < nTimeout * 1000L )
				{
					try
					{
						Thread.sleep( 500 );
						// Time left is shown in whole seconds. With a 30 s timeout, 12.4 s in
						// shows 30 - 12 = 18, using the time read before the sleep.
						m_dlgShareResponse.updateTimeLeft( ( int ) ( nTimeout - ( lTimeNow - lTimeStarted ) / 1000 ) );

					} catch (InterruptedException e)
					{
					}
				}

				// The flag is still set only if no answer came in time, so the dialog is closed
				// and the request answered on the user's behalf.
				if ( m_bShareRequestPending == true )
				{
					if ( m_dlgShareResponse != null )
					{
						try
						{
							m_dlgShareResponse.setVisible( false );
						} catch (Exception e)
						{
						}
						m_dlgShareResponse = null;
					}

					m_bShareRequestPending = false;

					respondToShareRequest( bIncludeShareId, sShareId,
							PacketProtocolAVSP.DISCONNECT_REQUEST_RESPONSE_SHARE_AUTO_ACCEPT );
				}
			}
		} );

		shareThread.start();
	}

	/**
	 * The user's answer from the share dialog; it stops the share thread's wait. Sharing answers
	 * mark the connection shared at once.
	 */
	void answerShareRequest ( int nShare )
	{
		// An answer that arrives after a timeout or cancel is ignored. Answers 2 and 3 mark the
		// connection shared with type 3 before the reply goes out.
		if ( !m_bShareRequestPending )
		{
			return;
		}
		m_bShareRequestPending = false;
		m_dlgShareResponse = null;
		if ( nShare == 2 || nShare == 3 )
		{
			setConnectionShared( true );
			setConnectionType( 3 );
		}
		respondToShareRequest( m_bShareRequestIncludeId, m_sShareRequestId, nShare );
	}

	/**
	 * With an id, the reply is command 1043 carrying the answer, a 0 byte and the id. Without one,
	 * it is command 1040 carrying only the answer. Failures are logged rather than raised.
	 */
	private void respondToShareRequest ( boolean bIncludeShareId,
			short sShareId, int nShare )
	{
		try
		{
			DSData dsPacketKM = m_queueAvailableKM.getData();

			PacketProtocolAVSP packetAVSP = new PacketProtocolAVSP();

			if ( bIncludeShareId )
			{
				Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
								"resopnseUserShareRequest sending CMD_USER_SHARE_REQUEST_WITH_ID nShare="
										+ nShare );

				packetAVSP.setCommand( dsPacketKM, ( short ) 1043,
						( byte ) nShare, ( byte ) 0, sShareId );

			} else
			{
				Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
								"resopnseUserShareRequest sending CMD_USER_SHARE_REQUEST nShare="
										+ nShare );

				packetAVSP.setCommand( dsPacketKM,
						( short ) 1040,
						( byte ) nShare );
			}

			m_queueOutputKM.put( packetAVSP.getData() );
		} catch (IOException e)
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
		}
	}

	/**
	 * Reads the count and names before the buffer goes back, tells each listener, and marks the
	 * connection shared when more than one user is on. Unless the type is 5, 6 or 2, it becomes 3
	 * with several users or 1 when alone, if scaling controls are enabled, and 4 if they are not.
	 */
	private void responseSharedUsers ( PacketProtocolAVSP packet )
			throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "(responseSharedUsers)" );

		byte nUsers = packet.getNumberOfUsers();

		String[] szUsers = packet.getUsers( getApplication() );

		m_queueAvailableKM.put( packet.getData() );

		for ( int i = 0; i < m_connectedUsersListeners.size(); i++ )
		{
			( ( InterfaceConnectedUsersListener ) m_connectedUsersListeners
					.get( i ) ).connectedUsersResponse( nUsers, szUsers );
		}

		setConnectionShared( nUsers > 1 );

		if ( m_nConnectionType != 5
				&& m_nConnectionType != 6
				&& m_nConnectionType != 2 )
		{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
					"responseSharedUsers connection type not passive stealth or exclusive"  );

			if ( this.areScalingControlsEnabled() )
			{
				Trace
						.logInfo(
								"VideoViewerTrace.ApplianceSessionAVSP",
								"responseSharedUsers scaling controls enabled, number of users="
										+ nUsers );

				if ( nUsers > 1 )
				{
					setConnectionType( 3 );
				} else
				{
					setConnectionType( 1 );
				}
			} else
			{
				Trace
						.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
								"responseSharedUsers scaling controls not enabled, still a secondary shared user" );
				setConnectionType( 4 );
			}
		}
	}

	private void responseExclusiveMode ( PacketProtocolAVSP packet )
			throws IOException
	{
		boolean bExclusiveMode = packet.isExclusiveModeActive();

		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
				"(responseExclusiveMode bExclusiveMode=" + bExclusiveMode );

		m_queueAvailableKM.put( packet.getData() );

		if ( bExclusiveMode )
		{
			setConnectionType( 2 );
			setConnectionShared( false );
		} else
		{
			setConnectionType( 1 );
		}
	}

	/**
	 * Only the low bit of the status counts, so 3 sets locked mode and 2 clears it. The window is
	 * told only after the buffer goes back.
	 */
	private void responseLocked ( PacketProtocolAVSP packet ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "responseLocked" );

		int nStatus = packet.getLockedStatus();

		setLockedMode( ( nStatus & 1 ) == 1 );

		m_queueAvailableKM.put( packet.getData() );

		getApplianceWindow().notifyLockedModeChanged();

	}

	private void responseReserve ( PacketProtocolAVSP packet ) throws IOException
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "responseReserve" );

		int nStatus = packet.getReserveStatus();

		setReserveMode( ( nStatus & 1 ) == 1 );

		m_queueAvailableKM.put( packet.getData() );

		getApplianceWindow().notifyReserveModeChanged();

	}

	private void responseVmAvailable ( PacketProtocolAVSP packet )
			throws IOException
	{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
					"responseVmAvailable " + packet.getVmAvailableStatus() );

		int nStatus = packet.getVmAvailableStatus();

		setVirtualMediaAvailableForTD( ( nStatus & 1 ) == 1 );

		m_queueAvailableKM.put( packet.getData() );

		getApplianceWindow().notifyVmAvailableChanged();

	}

	/**
	 * Keys "3", "2", "1" and "4" set exclusive mode availability, reserve mode, the right to
	 * launch virtual media, and virtual media encryption. Their values are cast to Boolean, and
	 * any other key is ignored.
	 */
	private void responseUserPrivilegeParameters ( PacketProtocolAVSP packet )
			throws IOException
	{
		Properties userPriviledges = packet.getUserPrivilegeProperties();

		m_queueAvailableKM.put( packet.getData() );

		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "User Priviledges"
				+ userPriviledges.toString() );

		Enumeration keys = userPriviledges.keys();
		String key = "";
		while ( keys.hasMoreElements() )
		{
			key = ( String ) keys.nextElement();
			if ( key.equalsIgnoreCase( new String( "3" ) ) )
			{
				setExclusiveModeAvailable( ( Boolean ) userPriviledges.get( key ) );
			} else if ( key.equalsIgnoreCase( new String( "2" ) ) )
			{
				setReserveMode( ( Boolean ) userPriviledges.get( key ) );
			} else if ( key.equalsIgnoreCase( new String( "1" ) ) )
			{
				setUserHasRightsToLaunchVirtualMedia( ( Boolean ) userPriviledges.get( key ) );
			} else if ( key.equalsIgnoreCase( new String( "4" ) ) )
			{
				setEncryptVirtualMedia( ( Boolean ) userPriviledges.get( key ) );
			}
		}

		userPriviledges.clear();
	}

	/**
	 * Stores the major and minor numbers that getProtocolVersion combines.
	 */
	private void responseProtcolVersion ( PacketProtocolAVSP packet )
			throws IOException
	{
		m_nProtocolMajorVersion = packet.getProtocolMajorVersion();
		m_nProtocolMinorVersion = packet.getProtocolMinorVersion();

		m_queueAvailableKM.put( packet.getData() );
	}

	public void initPixelArray ()
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "(initPixelArray) no parameters"  );

		initPixelArray( getApplianceWindow().getPanelAppliance()
				.getCurrentBitmapWidth(), getApplianceWindow()
				.getPanelAppliance().getCurrentImageType() );
	}

	/**
	 * Sets all three decoders to the given bitmap width and image type. The no-argument form reads
	 * both from the panel, and setAVCPixels calls it on first use.
	 */
	public void initPixelArray ( int nWidth, int nImageType )
	{
			Trace.logInfo("VideoViewerTrace.ApplianceSessionAVSP", "(initPixelArray) nWidth="  + nWidth );

		m_receivedPacketAVC.initPixelArray( nWidth, nImageType );
		m_receivedPacketDVC15.initPixelArray( nWidth, nImageType );
		m_receivedPacketDVC7.initPixelArray( nWidth, nImageType );

		m_bPixelArrayInitialized = true;
	}

	public void setAVCPixels ( int nX, int nY, int nWidth, int nHeight,
			byte[] abPixels )
	{
		if ( m_bPixelArrayInitialized == false )
		{
			initPixelArray();
		}

		m_receivedPacketAVC.setPixels( nX, nY, nWidth, nHeight, abPixels );
	}

	/**
	 * VIDEO_DVC7 is 0x82, which is -126 as a signed byte, the value ThreadVideoProcess stores. Any
	 * other mode, including 0 before the first DVC packet, uses the 15-bit decoder.
	 */
	public int getDvcCurrentPixel ()
	{
		if (m_dvcVideoMode == -126)
		{
			return m_receivedPacketDVC7.getDvcCurrentPixel();
		} else
		{
			return m_receivedPacketDVC15.getDvcCurrentPixel();
		}
	}

	public void setDvcCurrentPixel ( int nPixel )
	{
		if (m_dvcVideoMode == -126)
		{
			m_receivedPacketDVC7.setDvcCurrentPixel( nPixel );
		} else
		{
			m_receivedPacketDVC15.setDvcCurrentPixel( nPixel );
		}
	}

	/**
	 * Lowers the outstanding mouse count by the ack count, which lets cmdMouse send again once the
	 * count is below 50.
	 */
	private void responseMouseAck ( PacketProtocolAVSP packet )
			throws IOException
	{
		decrementUnacknowledgedMousePacketCount( packet.getAckCount() );
		m_queueAvailableKM.put( packet.getData() );
	}

	private void responseMouseAcc ( PacketProtocolAVSP packet )
			throws IOException
	{
		// Maps the appliance setting back to the UI value, the inverse of cmdMouseAcceleration: 0
		// to 0, 2 to 5, 3 to 6, anything else to 4. Only a JFrameViewerCmdPanel shows the value;
		// for other window types the buffer is just returned.
		if ( !( m_applianceWindow instanceof JFrameViewerCmdPanel ) )
		{
			m_queueAvailableKM.put( packet.getData() );
			return;
		}
		switch ( packet.getAccSetting() )
		{
		case 0:
			m_queueAvailableKM.put( packet.getData() );
			( ( JFrameViewerCmdPanel ) m_applianceWindow )
					.updateMouseAcceleration( 0 );
			break;
		case 2:
			m_queueAvailableKM.put( packet.getData() );
			( ( JFrameViewerCmdPanel ) m_applianceWindow )
					.updateMouseAcceleration( 5 );
			break;
		default:
			m_queueAvailableKM.put( packet.getData() );
			( ( JFrameViewerCmdPanel ) m_applianceWindow )
					.updateMouseAcceleration( 4 );
			break;
		case 3:
			m_queueAvailableKM.put( packet.getData() );
			( ( JFrameViewerCmdPanel ) m_applianceWindow )
					.updateMouseAcceleration( 6 );
			break;
		}
	}

	public void displayManualVideoAdjustDlg ()
	{
		super.displayManualVideoAdjustDlg();
	}

	/**
	 * Starts a new inactivity thread that counts from now. terminateSession interrupts the thread
	 * stored last.
	 */
	public void enableInactivityTimeout ( int nMinutes )
	{
			Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", 
				"enableInactivityTimeout nMinutes=" + nMinutes  );
		m_bActivityOccurred = false;

		m_threadInactivityTimeout = new ThreadInactivityTimeout( nMinutes );
		m_threadInactivityTimeout.start();
	}

	/**
	 * A value of 0 or less turns the throttle off. With 50, at most one plain move goes out per 50
	 * ms, and the newest held move is sent when the interval ends.
	 */
	public void setMouseThrottle ( int nMillis )
	{
		m_nMouseThrottleInterval = nMillis;
	}


	/**
	 * Ends the session on the user's behalf, without the network error message.
	 */
	private void disconnect ()
	{
		Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "disconnect" );
		terminateSession();
	}

	/**
	 * Reads whole packets from a socket into buffers taken from a pool, and writes buffers out and
	 * returns them to that pool. Every packet starts with an 8-byte header whose bytes 6 and 7 hold
	 * the total packet length.
	 */
	class DSPacketIO
	{
		private DataInputStreamEndian m_input;

		private DataOutputStreamEndian m_output;

		private DSQueueAvailable m_queue;

		private boolean m_bRunPacketIO = true;

		private Object m_oLock = new Object();

		DSPacketIO ( DataInputStreamEndian input, DataOutputStreamEndian output,
				DSQueueAvailable queue )
		{
			m_input = input;
			m_output = output;
			m_queue = queue;
		}

		/**
		 * Returns a filled buffer, or null when the stream ended or reading was stopped; on those
		 * paths the buffer goes back to the pool.
		 */
		DSData readDSData () throws IOException
		{
			// A pool buffer is taken first and given back on every early exit, so a stop or an end
			// of stream does not keep it.
			DSData data = m_queue.getData();
			byte[] abData = data.getData();
			int nHeaderLength = 8;
			int nOffset = 0;

			if ( !isRunPacketIOSet() )
			{
				m_queue.put( data );
				return null;
			}

			// A read may return fewer bytes than asked, so this loops until all 8 header bytes are
			// in. A negative count means end of stream.
			while (nOffset < nHeaderLength)
			{
				int i = m_input.read( abData, nOffset, nHeaderLength - nOffset );
				if (i < 0)
				{
					Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "(readDSData) read error:" + i );
					m_queue.put( data );
					return null;
				}
				nOffset += i;
			}

			debugPulse.writeParallelPort( ( byte ) 4 );

			// The body is read into the same array right after the header.
			int nLength = ( data.getPacketLength() & 0xffff ) - nHeaderLength;
			// The length field is masked to the range 0 to 65535, so a field of 16 leaves an
			// 8-byte body. A field under 8, or one larger than the buffer, throws, and the input
			// thread treats that as a network failure.
			if (nLength < 0 || nLength + nHeaderLength > abData.length)
			{
				m_queue.put( data );
				throw new IOException( "Bad packet length " + ( nLength + nHeaderLength ) );
			}

			nOffset = 0;
			while (nOffset < nLength)
			{
				int i = m_input.read( abData, nHeaderLength + nOffset, nLength - nOffset );
				if (i < 0)
				{
					Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP", "(readDSData) read error:" + i );
					m_queue.put( data );
					return null;
				}
				nOffset += i;
			}

			// The used length covers the whole packet, header included, and writeDSData later
			// writes exactly that many bytes.
			data.setUsedLength( nLength + nHeaderLength );
			return data;
		}

		/**
		 * Writes only the used length, then returns the buffer to the pool.
		 */
		void writeDSData ( DSData data ) throws IOException
		{
			// After the write, the buffer belongs to the pool again, so callers must not use it.
			m_output.write( data.getData(), 0, data.getUsedLength() );
			m_output.flush();
			debugPulse.writeParallelPort( ( byte ) 2 );
			m_queue.put( data );
		}

		protected void setRunPacketIO ( boolean bRunPacketIO )
		{
			synchronized (m_oLock)
			{
				m_bRunPacketIO = bRunPacketIO;
			}
		}

		private boolean isRunPacketIOSet ()
		{
			synchronized (m_oLock)
			{
				return m_bRunPacketIO;
			}
		}
	}

	/**
	 * Keyboard/mouse output queue that records the time of each put; the heartbeat thread reads it
	 * to decide when a keep-alive is due.
	 */
	class DSQueueKMOutput extends DSQueue
	{
		DSQueueKMOutput ( int nSize )
		{
			super( nSize );
		}

		/**
		 * Every put stamps the send time, so any queued command, not only the keep-alive, pushes
		 * the next keep-alive back by 5 s.
		 */
		public void put ( Object data )
		{
			super.put( data );
			setLastKMPacketSentTime( System.currentTimeMillis() );
		}
	}

	/**
	 * The end of a session that the network, not the user, caused: the network error message is
	 * shown once and the session ends.
	 */
	private void networkFailure ( Exception e )
	{
		// Only the first failure while the session runs has an effect. Failures after
		// terminateSession, such as those caused by closing the sockets, are ignored.
		if (isSessionRunning())
		{
			Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", "network failure " + e.getMessage(), e );
			displayNetworkErrorTerminationMessage();
			terminateSession();
		}
	}

	/**
	 * Reads packets from one socket and queues them until the session ends. The thread starts
	 * itself.
	 */
	class ThreadDSDataInput extends Thread
	{
		private DSQueue m_queue;

		private DSPacketIO m_packetIO;

		ThreadDSDataInput ( DSQueue queue, DSPacketIO packetIO )
		{
			super( "ThreadDSDataInput" );
			m_queue = queue;
			m_packetIO = packetIO;
			// MAX_PRIORITY / 2 is 10 / 2 = 5, the same as normal priority.
			setPriority( Thread.MAX_PRIORITY / 2 );
			start();
		}

		public void run ()
		{
			try
			{
				while (isSessionRunning())
				{
					// A null read, from end of stream or from reading being stopped, is turned
					// into an IOException so that both end the same way, through networkFailure.
					DSData data = m_packetIO.readDSData();
					if (data == null)
					{
						throw new IOException( "connection closed" );
					}
					m_queue.put( data );
				}
			} catch (Exception e)
			{
				networkFailure( e );
			}
		}
	}

	/**
	 * Writes every queued packet to one socket, then waits for more, until the session ends. The
	 * thread starts itself.
	 */
	class ThreadDSDataOutput extends Thread
	{
		private DSQueue m_queue;

		private DSPacketIO m_packetIO;

		ThreadDSDataOutput ( DSQueue queue, DSPacketIO packetIO )
		{
			super( "ThreadDSDataOutput" );
			m_queue = queue;
			m_packetIO = packetIO;
			setPriority( Thread.MAX_PRIORITY / 2 );
			start();
		}

		public void run ()
		{
			try
			{
				while (isSessionRunning())
				{
					while (m_queue.hasData())
					{
						// writeDSData gives each buffer back to the pool after writing it.
						m_packetIO.writeDSData( m_queue.getData() );
					}
					m_queue.waitForData();
				}
			} catch (Exception e)
			{
				networkFailure( e );
			}
		}
	}

	/**
	 * Every 100 ms: confirms video packets once no video arrived for a second, and sends command
	 * 1024 as a keep-alive when no keyboard or mouse packet went out for 5 seconds. A clock that
	 * went backwards resets both times so both fire at once. The thread starts itself.
	 */
	class ThreadDSSendHeartbeat extends Thread
	{
		ThreadDSSendHeartbeat ()
		{
			super( "ThreadDSSendHeartbeat" );
			setPriority( Thread.MIN_PRIORITY );
			start();
		}

		public void run ()
		{
			while (isSessionRunning())
			{
				long lCurrentTime = System.currentTimeMillis();

				if (lCurrentTime < getLastVideoPacketReceivedTime() || lCurrentTime < getLastKMPacketSentTime())
				{
					Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", "SYSTEM TIME BUG HAS OCCURRED CurrentSystemTime:"
							+ lCurrentTime + " LastVideoPacketReceivedTime:" + getLastVideoPacketReceivedTime()
							+ " LastKMPacketSentTime:" + getLastKMPacketSentTime() );
					// Going back 1001 and 5001 ms puts both times just past the 1000 and 5000 ms
					// thresholds checked below.
					setLastVideoPacketReceivedTime( lCurrentTime - 1001 );
					setLastKMPacketSentTime( lCurrentTime - 5001 );
				}

				try
				{
					// Confirms only packets not yet confirmed, and only while commands may still
					// be queued. Setting the receive time to now means the next such confirm comes
					// at least a second later.
					if (lCurrentTime - getLastVideoPacketReceivedTime() > 1000
							&& getTotalVideoPacketsReceivedSinceLastConfirm() > 0 && isRunIOQueueSet())
					{
						DSData dsPacketVideo = m_queueAvailableVideo.getData();
						PacketProtocolAVSP packetConfirm = new PacketProtocolAVSP();
						packetConfirm.setCmdVideoConfirm( dsPacketVideo,
								( byte ) getTotalVideoPacketsReceivedSinceLastConfirm() );
						m_queueOutputVideo.put( packetConfirm.getData() );
						clearTotalVideoPacketsReceivedSinceLastConfirm();
						setLastVideoPacketReceivedTime( lCurrentTime );
					}

					// The keep-alive put goes through DSQueueKMOutput, which stamps the time, so
					// keep-alives repeat about every 5 s while nothing else is sent.
					if (lCurrentTime - getLastKMPacketSentTime() > 5000 && isRunIOQueueSet())
					{
						DSData dsPacket = m_queueAvailableKM.getData();
						PacketProtocolAVSP packetHeartbeat = new PacketProtocolAVSP();
						packetHeartbeat.setCommand( dsPacket, ( short ) 1024 );
						m_queueOutputKM.put( packetHeartbeat.getData() );
					}
				} catch (Exception e)
				{
					Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", "(ThreadDSSendHeartbeat run) " + e.getMessage(), e );
				}

				try
				{
					sleep( 100 );
				} catch (InterruptedException e)
				{
				}
			}
		}
	}

	/**
	 * Hands each packet of the video channel to the decoder its video message type (byte 5)
	 * names: AVC tiles, 7-bit or 15-bit DVC, or a temporary stop of the video. The thread starts
	 * itself.
	 */
	class ThreadVideoProcess extends Thread
	{
		ThreadVideoProcess ()
		{
			super( "ThreadVideoProcess" );
			start();
		}

		public void run ()
		{
			PacketProtocolAVSP packetVideo = new PacketProtocolAVSP();

			while (isSessionRunning())
			{
				// The null check ends the loop once processFinally has cleared the queue field.
				while (m_queueInputVideo != null && m_queueInputVideo.hasData())
				{
					DSData dsData = ( DSData ) m_queueInputVideo.get();
					// Every packet taken, whatever its type, updates the receive time that the
					// heartbeat checks.
					setLastVideoPacketReceivedTime( System.currentTimeMillis() );

					try
					{
						packetVideo.setData( dsData );
						byte nType = packetVideo.getPacketTypeVideo();

						switch (nType)
						{
						case VIDEO_AVC:
							m_receivedPacketAVC.setData( dsData );
							responseVideoAVC( m_receivedPacketAVC );
							break;
						case VIDEO_DVC7:
							// Storing the type, -126 here and -125 for DVC15, selects the decoder
							// used by the pixel accessors.
							m_dvcVideoMode = nType;
							m_receivedPacketDVC7.setData( dsData );
							m_receivedPacketDVC7.checkDVCStartOfFrame();
							responseVideoDVC7( m_receivedPacketDVC7 );
							break;
						case VIDEO_DVC15:
							m_dvcVideoMode = nType;
							m_receivedPacketDVC15.setData( dsData );
							m_receivedPacketDVC15.checkDVCStartOfFrame();
							responseVideoDVC15( m_receivedPacketDVC15 );
							break;
						case VIDEO_TEMPORARY_STOP:
							responseVideoTemporaryStop( new PacketProtocolAVSP( dsData ) );
							break;
						default:
							Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP",
									"(ThreadVideoProcess) Unknown video packet type: " + nType );
							packetVideo.dumpPacketHeader();
							m_queueAvailableVideo.put( dsData );
							break;
						}
					} catch (Exception e)
					{
						Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", "(ThreadVideoProcess) " + e.getMessage(), e );
					}
				}

				if (m_queueInputVideo == null)
				{
					break;
				}
				m_queueInputVideo.waitForData();
			}
		}
	}

	/**
	 * Counts the minutes without keyboard, mouse or video command activity. Once the interval is
	 * reached the user is asked whether to stay connected; any answer but OK ends the session. The
	 * caller starts the thread; interrupting it while it sleeps ends it.
	 */
	class ThreadInactivityTimeout extends Thread
	{
		private int m_nTimeoutMinutes;

		ThreadInactivityTimeout ( int nTimeoutMinutes )
		{
			super( "ThreadInactivityTimeout" );
			m_nTimeoutMinutes = nTimeoutMinutes;
		}

		public void run ()
		{
			int nSecondsInactive = 0;

			while (isSessionRunning())
			{
				try
				{
					sleep( 1000 );
				} catch (InterruptedException e)
				{
					return;
				}

				// Any activity within the last second restarts the count at zero.
				if (m_bActivityOccurred)
				{
					m_bActivityOccurred = false;
					nSecondsInactive = 0;
					continue;
				}

				// Counts quiet seconds, so a 5 minute timeout asks the user after 300 seconds
				// without activity.
				if (++nSecondsInactive < m_nTimeoutMinutes * 60)
				{
					continue;
				}

				// The modal dialog blocks this thread while it is shown. OK restarts the count,
				// and any other outcome logs the timeout and ends the session.
				getApplianceWindow().activateSingleCursorMode( false );
				getApplianceWindow().bringWindowToTop();
				Frame parent = null;
				if (getApplianceWindow() instanceof Frame)
				{
					parent = ( Frame ) getApplianceWindow();
				}
				JDialogInactivityTimeout dialog = new JDialogInactivityTimeout( parent, getTitle(), m_nTimeoutMinutes );
				dialog.setModal( true );
				dialog.setVisible( true );
				if (!dialog.wasOKButtonPressed())
				{
					Trace.logInfo( "VideoViewerTrace.ApplianceSessionAVSP",
							"(ThreadInactivityTimeout) session timed out, calling terminateSession" );
					logEventSession( 1, "inactivity" );
					terminateSession();
					return;
				}
				nSecondsInactive = 0;
				m_bActivityOccurred = false;
			}
		}
	}

	/**
	 * Tells the user that the appliance is ending the session and why, then ends it. Teardown waits
	 * in processFinally until the message is dismissed. The thread starts itself.
	 */
	class ThreadNotifyUserOfPendingDisconnect extends Thread
	{
		private String m_szApplianceName;

		private byte m_nReason;

		ThreadNotifyUserOfPendingDisconnect ( String szApplianceName, byte nReason )
		{
			super( "ThreadNotifyUserOfPendingDisconnect" );
			m_szApplianceName = szApplianceName;
			m_nReason = nReason;
			// The flag is cleared before the thread starts, so processFinally blocks at its wait
			// until the notice has been dismissed.
			m_bDisconnectMessageCleared = false;
			start();
		}

		public void run ()
		{
			try
			{
				// The reason byte picks a resource key, so reason 3 looks up
				// ApplianceSessionAVSP_Disconnect_Reason_3. If the lookup returns null or text
				// that still contains the key, the unknown-reason text is used instead, and the
				// appliance name fills placeholder {0}.
				String szKey = "ApplianceSessionAVSP_Disconnect_Reason_" + m_nReason;
				String szReason = R.getString( szKey );
				if (szReason == null || szReason.indexOf( szKey ) >= 0)
				{
					szReason = R.getString( "ApplianceSessionAVSP_Disconnect_Reason_Unknown" );
				}
				Component parent = ( Component ) getApplianceWindow();
				Message.show( parent, java.text.MessageFormat.format( szReason, new Object[] { m_szApplianceName } ) );
			} catch (Exception e)
			{
				Trace.logError( "VideoViewerTrace.ApplianceSessionAVSP", e.getMessage(), e );
			} finally
			{
				// The flag is set in finally, so a failed message still lets teardown go on, and
				// the session ends only after it is set.
				m_bDisconnectMessageCleared = true;
			}
			terminateSession();
		}
	}
}
