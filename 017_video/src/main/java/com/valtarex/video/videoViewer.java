package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.gui.dialogs.JDialogLogin;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.ClassLoading;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.UsernamePassword;
import com.valtarex.protocols.socket.SSLHelper;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

/**
 * Start of the video viewer, for the command line (main), for the Explorer's plug-ins (launch,
 * and com.valtarex.avworks.services.InterfaceViewer.main) and for the single-instance messages of
 * SessionManager.
 * <p>
 * The arguments are key=value pairs: title, user, password, ifaceviewer3 (the InterfaceViewer3
 * class that stores preferences and logs events; without it they are kept in files of the user's
 * home folder), conn (AVSP or AVSP-SSL), helpurl, application_name, mode=scan, tdid, and one or
 * more path=a:IP,... connection paths (see DSPath).
 * <p>
 * One viewer runs per user: the first start listens for the others through SessionManager; a
 * later start, even in another process, hands its arguments over and ends. Once its last session
 * ends the first stops listening, and a process of its own ends with its last window.
 * <p>
 * A session connects to the appliance (through APCP when the path has e:1, else to TCP port
 * 2068), logs in over AVSP (a refused login is asked for again, the connection mode when the server is in use), opens
 * the video socket and starts ApplianceSessionAVSP. In scan mode a JFrameThumbnail scans the
 * servers of all paths.
 */
public class videoViewer
{
	static ResourceManager localization = ResourceManager.getManager("com.valtarex.video.Res");

	/** Appliance port of a session that does not go through APCP. */
	static final int AVSP_TCP_PORT = 2068;

	/** Login answers (AVSPStatus.getLoginStatus). */
	static final byte LOGIN_OK = 0;

	static final byte LOGIN_BAD_USER = 1;

	static final byte LOGIN_BAD_PASSWORD = 2;

	static final byte LOGIN_SERVER_IN_USE = 3;

	static final byte LOGIN_SHARE_REJECTED = 4;

	static final byte LOGIN_PREEMPT_REJECTED = 5;

	/** Connection modes sent with the login (JDialogConnectionMode's choice; 4 is passive sharing). */
	static final byte MODE_NORMAL = 0, MODE_SHARE = 1, MODE_PREEMPT = 2, MODE_STEALTH = 3, MODE_SHARE_PASSIVE = 4;

	/** Connection mode of the read-only sessions of a scan. */
	static final byte MODE_SCAN = 5;

	private static SessionManager s_sessionManager = null;

	JDialogElapsedTime elapsedTimeDialog;

	boolean userCancelled = false;

	boolean applianceSessionRunning = false;

	/** True while the login waits for the appliance; the cancel thread then closes its socket. */
	private boolean loginInProgress = false;

	private DataInputStreamEndian loginInput = null;

	private Frame parentFrame;

	private Properties launchProperties = new Properties();

	private Vector paths = new Vector();

	private InterfaceViewer3 interfaceViewer = null;

	private String ifaceViewerName = "";

	videoViewer(Frame parentFrame)
	{
		this.parentFrame = parentFrame;
	}

	public static void main(String[] args)
	{
		// Tracing as set in trace.properties of the working folder (none without it).
		Trace.startLogging(null);
		launch(args, null);
	}

	/**
	 * Starts a session (or a scan) for the arguments, or hands them to the viewer already running
	 * for this user.
	 */
	public static void launch(String[] args, Frame parentFrame)
	{
		String[] arguments = joinQuotedArguments(args);
		if (handOverToRunningViewer(arguments))
		{
			return;
		}
		new videoViewer(parentFrame).start(arguments);
		// a start that opened no session leaves nothing to hand later starts to
		if (!SessionManager.isAnySessionRunning())
		{
			SessionManager.stopCommunicator();
		}
	}

	/**
	 * Arguments split at spaces inside a quoted value ("title=\"My server\"" given as two
	 * arguments) are put together again.
	 */
	static String[] joinQuotedArguments(String[] args)
	{
		Vector joined = new Vector();
		String szCurrent = null;
		for (int i = 0; i < args.length; i++)
		{
			if (args[i] == null || args[i].length() == 0)
				continue;
			if (szCurrent != null && countQuotes(szCurrent) % 2 == 1)
			{
				szCurrent = szCurrent + " " + args[i];
				joined.setElementAt(szCurrent, joined.size() - 1);
			}
			else
			{
				szCurrent = args[i];
				joined.add(szCurrent);
			}
		}
		return (String[]) joined.toArray(new String[joined.size()]);
	}

	private static int countQuotes(String sz)
	{
		int n = 0;
		for (int i = 0; i < sz.length(); i++)
			if (sz.charAt(i) == '"')
				n++;
		return n;
	}

	// ========================================================================================
	// Single instance
	// ========================================================================================

	static String getSessionID()
	{
		return "videoViewer:" + System.getProperty("user.name") + ":";
	}

	static String getTcpPortFile()
	{
		return System.getProperty("java.io.tmpdir") + File.separator + "videoViewer-" + System.getProperty("user.name") + ".port";
	}

	/**
	 * In a process without a running SessionManager: when the port file names a viewer that
	 * answers, the arguments are sent to it and true is returned; otherwise this process starts
	 * its own SessionManager.
	 */
	static synchronized boolean handOverToRunningViewer(String[] args)
	{
		if (s_sessionManager != null && s_sessionManager.isSessionManagerRunning())
		{
			return false;
		}
		File portFile = new File(getTcpPortFile());
		if (portFile.exists())
		{
			Socket socket = null;
			try
			{
				DataInputStream dis = new DataInputStream(new FileInputStream(portFile));
				int nPort = dis.readInt();
				dis.close();
				socket = new Socket(InetAddress.getByName("127.0.0.1"), nPort);
				socket.setSoTimeout(5000);
				StringBuffer sbRequest = new StringBuffer(getSessionID() + "DSVIEW LAUNCH SESSION ");
				for (int i = 0; i < args.length; i++)
				{
					sbRequest.append(args[i]).append('\n');
				}
				OutputStream os = socket.getOutputStream();
				os.write(sbRequest.toString().getBytes());
				os.flush();
				byte[] abReply = new byte[200];
				InputStream is = socket.getInputStream();
				int nRead = is.read(abReply);
				if (nRead > 0 && new String(abReply, 0, nRead).startsWith(getSessionID() + "DSVIEW SESSION LAUNCHING"))
				{
					Trace.logInfo("VideoViewerTrace", "videoViewer handed the launch over to the running viewer on port " + nPort);
					return true;
				}
			}
			catch (Exception e)
			{
				Trace.logInfo("VideoViewerTrace", "videoViewer no running viewer answered: " + e.getMessage());
			}
			finally
			{
				try
				{
					if (socket != null)
						socket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		try
		{
			s_sessionManager = new SessionManager(getSessionID(), getTcpPortFile());
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
		}
		return false;
	}

	// ========================================================================================
	// Start
	// ========================================================================================

	/**
	 * Reads the key=value arguments; the value of each "path" is kept in order.
	 */
	void parseArguments(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			int nEquals = args[i].indexOf('=');
			if (nEquals <= 0)
			{
				Trace.logInfo("VideoViewerTrace", "videoViewer ignoring argument " + args[i]);
				continue;
			}
			String szKey = args[i].substring(0, nEquals).trim().toLowerCase();
			String szValue = args[i].substring(nEquals + 1).trim();
			if (szKey.equals("path"))
			{
				paths.add(szValue);
				launchProperties.setProperty(szKey, szValue);
				continue;
			}
			if (szValue.length() >= 2 && szValue.startsWith("\"") && szValue.endsWith("\""))
			{
				szValue = szValue.substring(1, szValue.length() - 1);
			}
			launchProperties.setProperty(szKey, szValue);
		}
	}

	private String getArgument(String szKey, String szDefault)
	{
		return launchProperties.getProperty(szKey, szDefault);
	}

	void start(String[] args)
	{
		Trace.logInfo("VideoViewerTrace", "videoViewer.start arguments=" + args.length);
		parseArguments(args);
		loadInterfaceViewer();

		if (paths.size() == 0)
		{
			Message.show(parentFrame, localization.getString("videoViewer_No_Path"));
			return;
		}

		DSPath[] dsPaths = new DSPath[paths.size()];
		for (int i = 0; i < dsPaths.length; i++)
		{
			try
			{
				dsPaths[i] = new DSPath((String) paths.get(i), ifaceViewerName);
			}
			catch (ExceptionRequestFailed e)
			{
				// DSPath has told the user what is wrong with the path.
				Trace.logError("VideoViewerTrace", e.getMessage(), e);
				return;
			}
		}

		if ("scan".equalsIgnoreCase(getArgument("mode", "")))
		{
			new JFrameThumbnail(getArgument("title", localization.getString("videoViewer_Scan_Title")), dsPaths,
					(String[]) paths.toArray(new String[paths.size()]), this);
			return;
		}

		// Each path is another route to the same server; the first that connects is used.
		for (int i = 0; i < dsPaths.length && !userCancelled; i++)
		{
			if (connectSession(dsPaths[i]))
			{
				return;
			}
		}
	}

	/**
	 * The InterfaceViewer3 named by ifaceviewer3, or command-line storage when none is named or
	 * it cannot be created.
	 */
	private void loadInterfaceViewer()
	{
		ifaceViewerName = getArgument("ifaceviewer3", "");
		if (ifaceViewerName.length() > 0)
		{
			try
			{
				interfaceViewer = (InterfaceViewer3) ClassLoading.forName(ifaceViewerName).newInstance();
				interfaceViewer.init(launchProperties);
			}
			catch (Exception e)
			{
				Trace.logError("VideoViewerTrace", "videoViewer cannot use " + ifaceViewerName, e);
				interfaceViewer = null;
			}
		}
	}

	/**
	 * The loaded InterfaceViewer3; without one, command-line storage for the path's server, in
	 * files of the folder .videoViewer in the user's home folder.
	 */
	InterfaceViewer3 getInterfaceViewer(DSPath path)
	{
		return getInterfaceViewer(path, false);
	}

	/**
	 * As getInterfaceViewer(path); the command-line storage of the scan's sessions is kept in
	 * the sub-folder "scan", so their thumbnail pane size does not become the size of a normal
	 * session.
	 */
	InterfaceViewer3 getInterfaceViewer(DSPath path, boolean bScan)
	{
		if (interfaceViewer != null)
		{
			return interfaceViewer;
		}
		File folder = new File(System.getProperty("user.home"), bScan ? ".videoViewer" + File.separator + "scan" : ".videoViewer");
		folder.mkdirs();
		return new PersistentStorage(path.getIPAddress(), path.getPortNumber(), getArgument("user", ""), 0, "",
				folder.getPath() + File.separator);
	}

	Properties getLaunchProperties()
	{
		return launchProperties;
	}

	/**
	 * The session status the viewer's host gives for this device, when it manages the connection
	 * (it names an address); null for a direct connection. A host that refuses the session makes
	 * this throw.
	 */
	SessionStatus getManagedSessionStatus(DSPath path) throws ExceptionRequestFailed
	{
		SessionStatus status = getInterfaceViewer(path).startSession(path.getDeviceID(), 2);
		if (status == null)
		{
			return null;
		}
		if (status.getSessionStatusCode() != 0)
		{
			throw new ExceptionRequestFailed("session refused, status " + status.getSessionStatusCode());
		}
		return status.getIpAddress() == null ? null : status;
	}

	/**
	 * Connects and logs in over one path and starts the session. Returns true when the session
	 * runs or one for this server already ran (it is brought to the front).
	 */
	boolean connectSession(DSPath path)
	{
		Trace.logInfo("VideoViewerTrace", "videoViewer.connectSession " + path);
		if ((path.getDeviceID().length() > 0 && SessionManager.isThisDeviceIDSessionRunning(path.getDeviceID(), true))
				|| SessionManager.getSessionFromPath(path) != null)
		{
			return true;
		}

		String szServerName = path.getServerName();
		SessionStatus status;
		try
		{
			status = getManagedSessionStatus(path);
		}
		catch (ExceptionRequestFailed e)
		{
			Message.show(parentFrame, MessageFormat.format(localization.getString("videoViewer_Session_Refused"), new Object[] { szServerName }));
			return false;
		}

		AVSPStatus loginStatus;
		Socket kmSocket = null;
		Socket videoSocket = null;
		try
		{
			// as scan mode does, a refused user name or password is asked for again; Cancel ends the attempt
			while (true)
			{
				new videoViewer$ThreadCheckForUserCancel(this, szServerName, path.getLoginTimeOut());
				elapsedTimeDialog.setVisible(true);
				loginStatus = new AVSPStatus();
				kmSocket = login(path, status, MODE_NORMAL, loginStatus, null);
				if (loginStatus.getLoginStatus() != LOGIN_BAD_USER && loginStatus.getLoginStatus() != LOGIN_BAD_PASSWORD)
					break;
				kmSocket.close();
				closeElapsedTimeDialog();
				if (path.getUCC())
					showLoginError("videoViewer_Login_Refused", szServerName);
				UsernamePassword credentials = new UsernamePassword(getArgument("user", ""), getArgument("password", ""));
				JDialogLogin jdLogin = new JDialogLogin(parentFrame, localization.getString("JFrameThumbnail_Login"), credentials);
				jdLogin.setModal(true);
				jdLogin.setVisible(true);
				jdLogin.dispose();
				if (!jdLogin.wasOkPressed())
				{
					userCancelled = true;
					return false;
				}
				launchProperties.setProperty("user", credentials.getUsername());
				launchProperties.setProperty("password", credentials.getPassword());
				if (path.getUCC())
					CachedCredentials.setCredentials(credentials);
			}

			if (loginStatus.getLoginStatus() == LOGIN_SERVER_IN_USE)
			{
				kmSocket.close();
				kmSocket = null;
				closeElapsedTimeDialog();
				JDialogConnectionMode dlgMode = new JDialogConnectionMode(parentFrame, loginStatus.isSharingAvailable(),
						loginStatus.isPreemptionAvailable(), loginStatus.isStealthModeAvailable(), loginStatus.isSharingAvailable(),
						szServerName, loginStatus.getUserName(), getArgument("helpurl", ""));
				dlgMode.setModal(true);
				dlgMode.setVisible(true);
				if (!dlgMode.wasOkPressed())
				{
					return false;
				}
				byte nMode = (byte) dlgMode.getConnectionMode();
				if (nMode == MODE_SHARE && dlgMode.wasPassiveShareSet())
				{
					nMode = MODE_SHARE_PASSIVE;
				}
				InterfaceElapsedTimeDialog waitDialog = null;
				if (nMode == MODE_PREEMPT)
				{
					waitDialog = new JDialogWaitingForPreemption(parentFrame, szServerName,
							loginStatus.doesPreemptedUserHaveRightToRejectPreemption(), loginStatus.getPreemptionTimeout());
				}
				else if (nMode == MODE_SHARE || nMode == MODE_SHARE_PASSIVE)
				{
					waitDialog = new JDialogWaitingForShareRequest(parentFrame, szServerName, loginStatus.getShareRequestTimeout());
				}
				loginStatus = new AVSPStatus();
				kmSocket = login(path, status, nMode, loginStatus, waitDialog);
			}

			switch (loginStatus.getLoginStatus())
			{
			case LOGIN_OK:
				break;
			case LOGIN_BAD_USER:
			case LOGIN_BAD_PASSWORD:
				showLoginError("videoViewer_Login_Refused", szServerName);
				return false;
			case LOGIN_SHARE_REJECTED:
				showLoginError("videoViewer_Share_Rejected", szServerName);
				return false;
			case LOGIN_PREEMPT_REJECTED:
				showLoginError("videoViewer_Preemption_Rejected", szServerName);
				return false;
			default:
				if (!userCancelled)
				{
					showLoginError("videoViewer_Login_Failed", szServerName);
				}
				return false;
			}

			DataInputStreamEndian disKM = loginInput;
			DataOutputStreamEndian dosKM = new DataOutputStreamEndian(new BufferedOutputStream(kmSocket.getOutputStream()));
			DataInputStreamEndian disVideo = null;
			DataOutputStreamEndian dosVideo = null;
			if (loginStatus.isVideoSocketUsed())
			{
				videoSocket = openSocket(path, status, true, loginStatus.isVideoEncrypted() || path.isVideoEncryptionEnabled());
				disVideo = new DataInputStreamEndian(new BufferedInputStream(videoSocket.getInputStream()), videoSocket);
				dosVideo = new DataOutputStreamEndian(new BufferedOutputStream(videoSocket.getOutputStream()));
				if (!DSConnect.dsConnectVideoAVSP(dosVideo, disVideo, loginStatus.getClientRandom(), loginStatus.getApplianceRandom()))
				{
					throw new IOException("video connection refused");
				}
			}
			else
			{
				disVideo = disKM;
				dosVideo = dosKM;
			}

			loginInProgress = false;
			closeElapsedTimeDialog();

			String szTitle = getArgument("title", MessageFormat.format(localization.getString("videoViewer_Default_Title"),
					new Object[] { szServerName }));
			ApplianceSessionAVSP session = new ApplianceSessionAVSP(getInterfaceViewer(path), status, path, szTitle, disKM, dosKM,
					disVideo, dosVideo, launchProperties.getProperty("helpurl"), loginStatus.isSharedSession(), path.isPPPEnabled(),
					loginStatus.isStealthSession(), loginStatus.isPassiveSession(), getApplicationCode(),
					loginStatus.getClientRandom(), loginStatus.getApplianceRandom());
			session.setLaunchProperties(launchProperties);
			if (loginStatus.isStealthSession())
			{
				session.setConnectionType(6);
			}
			else if (loginStatus.isPassiveSession())
			{
				session.setConnectionType(5);
			}
			applianceSessionRunning = true;
			return true;
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace", "videoViewer.connectSession " + e.getMessage(), e);
			closeSocket(kmSocket);
			closeSocket(videoSocket);
			if (!userCancelled)
			{
				showLoginError("videoViewer_Connect_Failed", szServerName);
			}
			return false;
		}
		finally
		{
			loginInProgress = false;
			closeElapsedTimeDialog();
		}
	}

	/**
	 * The application code of the sessions: 0 for avworks (the only application_name the
	 * Explorer gives), which selects the standard macros and toolbar.
	 */
	int getApplicationCode()
	{
		return 0;
	}

	private void showLoginError(String szKey, String szServerName)
	{
		closeElapsedTimeDialog();
		Message.show(parentFrame, MessageFormat.format(localization.getString(szKey), new Object[] { szServerName }));
	}

	private static void closeSocket(Socket socket)
	{
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Opens the keyboard/mouse socket and logs in with the given connection mode; the answer is
	 * left in loginStatus. While a wait dialog is shown, its cancel button closes the socket.
	 */
	private Socket login(DSPath path, SessionStatus status, byte nMode, AVSPStatus loginStatus,
			final InterfaceElapsedTimeDialog waitDialog) throws IOException, ExceptionRequestFailed
	{
		Socket socket = openSocket(path, status, false, getArgument("conn", "AVSP-SSL").equalsIgnoreCase("AVSP-SSL"));
		loginInput = new DataInputStreamEndian(new BufferedInputStream(socket.getInputStream()), socket);
		DataOutputStreamEndian dos = new DataOutputStreamEndian(new BufferedOutputStream(socket.getOutputStream()));
		loginInProgress = true;
		if (waitDialog != null)
		{
			waitDialog.setVisible(true);
			final Socket loginSocket = socket;
			new Thread(new Runnable()
			{
				public void run()
				{
					while (waitDialog.isDisplayable())
					{
						if (waitDialog.checkCancelButton())
						{
							userCancelled = true;
							closeSocket(loginSocket);
							break;
						}
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
						}
					}
				}
			}, "WaitDialogCancel").start();
		}
		try
		{
			DSConnect.dsConnectApplianceAVSP(dos, loginInput, path, getArgument("user", ""), getArgument("password", ""), nMode,
					loginStatus);
		}
		finally
		{
			if (waitDialog != null)
			{
				waitDialog.setVisible(false);
				waitDialog.dispose();
			}
		}
		Trace.logInfo("VideoViewerTrace", "videoViewer login status=" + loginStatus.getLoginStatus() + " mode=" + nMode);
		return socket;
	}

	/**
	 * A socket to the appliance: through the connection the viewer's host manages when there is
	 * one, else to the path's address, by APCP when the path asks for it (e:1) or to the AVSP
	 * port. SSL is layered over it when asked for.
	 */
	static Socket openSocket(DSPath path, SessionStatus status, boolean bVideo, boolean bSSL) throws IOException,
			ExceptionRequestFailed
	{
		Socket socket = null;
		if (status != null)
		{
			String szAddress = status.getIpAddress().getHostAddress();
			if (path.hasApcp())
			{
				socket = viewerHelper.doApcp(szAddress, status, 4, bVideo);
			}
			if (bSSL)
			{
				return viewerHelper.connectSSLSession(socket, status, bVideo, path.hasApcp());
			}
			if (socket == null)
			{
				socket = viewerHelper.ProxySelectorOffSocket(szAddress, bVideo ? status.getPortVideo() : status.getPort());
			}
			return socket;
		}
		if (path.hasApcp())
		{
			socket = viewerHelper.doApcp(path.getIPAddress(), bVideo);
		}
		else
		{
			socket = viewerHelper.ProxySelectorOffSocket(path.getIPAddress(), AVSP_TCP_PORT);
		}
		socket.setTcpNoDelay(true);
		if (bSSL)
		{
			socket = SSLHelper.createSSLSocket(socket, path.getIPAddress(), socket.getPort(), 30000, null, SSLHelper.getSSLSocketFactory());
		}
		return socket;
	}

	private void closeElapsedTimeDialog()
	{
		if (elapsedTimeDialog != null)
		{
			elapsedTimeDialog.setVisible(false);
			elapsedTimeDialog.dispose();
		}
	}

	// Accessors used by videoViewer$ThreadCheckForUserCancel
	static boolean isLoginInProgress(videoViewer viewer)
	{
		return viewer.loginInProgress;
	}

	static DataInputStreamEndian getLoginInput(videoViewer viewer)
	{
		return viewer.loginInput;
	}

	static void callCloseElapsedTimeDialog(videoViewer viewer)
	{
		viewer.closeElapsedTimeDialog();
	}
}
