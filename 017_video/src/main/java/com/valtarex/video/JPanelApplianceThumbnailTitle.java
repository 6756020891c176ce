package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.gui.dialogs.JDialogLogin;
import com.valtarex.lib.util.OS;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.UsernamePassword;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * One server of the scan window: a title bar (the server name and a LED for the connection
 * state) over a thumbnail of its video. While the scan is at this server it holds a read-only
 * video session to it (this panel is that session's window); a double click or the popup menu
 * opens an interactive session, and the popup menu also turns scanning of the server on or off
 * and sets the credentials.
 */
public class JPanelApplianceThumbnailTitle extends JPanel implements InterfaceViewWindow
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	/** LED states. */
	static final int LED_CONNECTING = 2, LED_CONNECTED = 3, LED_LOGIN_FAILED = 4, LED_OFF = 5;

	private JFrameThumbnail frame;

	private DSPath[] paths;

	private String[] pathArguments;

	private UsernamePassword credentials;

	private boolean scanEnabled = true;

	private boolean userCancelled = false;

	private JPanelApplianceThumbnailTitle$SessionAuth sessionAuth;

	private JLabel nameLabel = new JLabel();

	private JPanelApplianceThumbnailTitle$JLed led;

	private JPanelAppliance appliancePanel;

	private ApplianceSessionAVSP session = null;

	private int thumbnailWidth;

	private int thumbnailHeight;

	private Component popupInvoker;

	/**
	 * @param paths the routes to the server; the first one is used
	 * @param pathArguments the same routes as given on the command line
	 */
	public JPanelApplianceThumbnailTitle(JFrameThumbnail frame, DSPath[] paths, String[] pathArguments,
			UsernamePassword credentials, int nThumbnailWidth, int nThumbnailHeight)
	{
		super(new BorderLayout());
		this.frame = frame;
		this.paths = paths;
		this.pathArguments = pathArguments;
		this.credentials = new UsernamePassword(credentials);
		this.sessionAuth = new JPanelApplianceThumbnailTitle$SessionAuth(this, null);
		setBorder(BorderFactory.createLineBorder(Color.gray));

		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 1));
		titlePanel.setBackground(Color.white);
		led = new JPanelApplianceThumbnailTitle$JLed(this, 0, 0);
		nameLabel.setText(getServerName());
		titlePanel.add(led);
		titlePanel.add(nameLabel);
		add(titlePanel, BorderLayout.NORTH);

		appliancePanel = OS.isLinux() ? new JPanelApplianceNonBuffered(true) : new JPanelAppliance(true);
		appliancePanel.setBackground(Color.black);
		add(appliancePanel, BorderLayout.CENTER);

		titlePanel.addMouseListener(new JPanelApplianceThumbnailTitle$1(this));
		appliancePanel.addMouseListener(new JPanelApplianceThumbnailTitle$2(this));
		setThumbnailSize(nThumbnailWidth, nThumbnailHeight);
	}

	void setThumbnailSize(int nWidth, int nHeight)
	{
		thumbnailWidth = nWidth;
		thumbnailHeight = nHeight;
		Dimension size = new Dimension(nWidth, nHeight);
		appliancePanel.setPreferredSize(size);
		appliancePanel.setMinimumSize(size);
		revalidate();
	}

	public String getServerName()
	{
		return paths[0].getServerName();
	}

	public String getIPAddress()
	{
		return paths[0].getIPAddress();
	}

	public DSPath getFirstDSPath()
	{
		return paths[0];
	}

	/**
	 * The path of the interactive session running for this server, or null.
	 */
	public DSPath getDSPathInteractiveSession()
	{
		for (int i = 0; i < paths.length; i++)
		{
			if (SessionManager.getSessionFromPath(paths[i]) != null
					|| (paths[i].getDeviceID().length() > 0 && SessionManager.isThisDeviceIDSessionRunning(paths[i].getDeviceID(), false)))
			{
				return paths[i];
			}
		}
		return null;
	}

	public boolean isScanEnabled()
	{
		return scanEnabled;
	}

	/**
	 * A server not scanned is shown greyed, and a running thumbnail session to it ends.
	 */
	public void setScanEnabled(boolean bEnabled)
	{
		scanEnabled = bEnabled;
		nameLabel.setEnabled(bEnabled);
		if (!bEnabled && isConnectedForThumbnail())
		{
			disconnect();
		}
	}

	public UsernamePassword getUserCredentials()
	{
		return credentials;
	}

	/**
	 * Takes new credentials; with bLoginAgain the failed-login LED is cleared so the next scan
	 * logs in with them.
	 */
	public void setUserCredentials(UsernamePassword newCredentials, boolean bLoginAgain)
	{
		credentials = new UsernamePassword(newCredentials);
		if (bLoginAgain && led.getLedState() == LED_LOGIN_FAILED)
		{
			led.setLedState(LED_OFF);
		}
	}

	public boolean isConnectedForThumbnail()
	{
		ApplianceSessionAVSP s = session;
		return s != null && s.isSessionRunning();
	}

	/**
	 * Logs in to the server and starts the read-only thumbnail session. The login answer is left
	 * in loginStatus (1 and 2: refused credentials). A login that is not for the scan (false)
	 * shows the elapsed time dialog, whose cancel button ends it.
	 */
	public void connectAppliance(boolean bThumbnail, AVSPStatus loginStatus)
	{
		DSPath path = paths[0];
		Properties launchProperties = frame.getViewer().getLaunchProperties();
		loginStatus.setLoginStatus((byte) -1);
		led.setLedState(LED_CONNECTING);
		JPanelApplianceThumbnailTitle$ThreadCheckUserCancel cancelThread = null;
		if (!bThumbnail)
		{
			JDialogElapsedTime dialog = new ElapsedTimeDialog(frame, resources.getString("JPanelApplianceThumbnailTitle_Connecting_Title"),
					MessageFormat.format(resources.getString("JPanelApplianceThumbnailTitle_Connecting_Message"), new Object[] { getServerName() }));
			cancelThread = new JPanelApplianceThumbnailTitle$ThreadCheckUserCancel(this, (InterfaceElapsedTimeDialog) dialog, null);
			cancelThread.start();
		}
		Socket socket = null;
		Socket videoSocket = null;
		try
		{
			socket = videoViewer.openSocket(path, null, false, launchProperties.getProperty("conn", "AVSP-SSL").equalsIgnoreCase("AVSP-SSL"));
			JPanelApplianceThumbnailTitle$SessionAuth.setSocket(sessionAuth, socket);
			DataInputStreamEndian dis = new DataInputStreamEndian(new BufferedInputStream(socket.getInputStream()), socket);
			DataOutputStreamEndian dos = new DataOutputStreamEndian(new BufferedOutputStream(socket.getOutputStream()));
			DSConnect.dsConnectApplianceAVSP(dos, dis, path, credentials.getUsername(), credentials.getPassword(), videoViewer.MODE_SCAN,
					loginStatus);
			if (loginStatus.getLoginStatus() != videoViewer.LOGIN_OK)
			{
				Trace.logInfo("VideoViewerTrace", "JPanelApplianceThumbnailTitle login status " + loginStatus.getLoginStatus());
				socket.close();
				led.setLedState(LED_LOGIN_FAILED);
				return;
			}
			DataInputStreamEndian disVideo = dis;
			DataOutputStreamEndian dosVideo = dos;
			if (loginStatus.isVideoSocketUsed())
			{
				videoSocket = videoViewer.openSocket(path, null, true, loginStatus.isVideoEncrypted());
				disVideo = new DataInputStreamEndian(new BufferedInputStream(videoSocket.getInputStream()), videoSocket);
				dosVideo = new DataOutputStreamEndian(new BufferedOutputStream(videoSocket.getOutputStream()));
				if (!DSConnect.dsConnectVideoAVSP(dosVideo, disVideo, loginStatus.getClientRandom(), loginStatus.getApplianceRandom()))
				{
					throw new java.io.IOException("video connection refused");
				}
			}
			session = new ApplianceSessionAVSP(this, thumbnailWidth, thumbnailHeight, 1, frame.getViewer().getInterfaceViewer(path, true), null,
					path, dis, dos, disVideo, dosVideo, false, false, getServerName(), false, path.isPPPEnabled(), false, false,
					frame.getViewer().getApplicationCode(), true);
			led.setLedState(LED_CONNECTED);
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace", "JPanelApplianceThumbnailTitle.connectAppliance " + e.getMessage(), e);
			try
			{
				if (socket != null)
					socket.close();
				if (videoSocket != null)
					videoSocket.close();
			}
			catch (java.io.IOException ex)
			{
			}
			led.setLedState(LED_LOGIN_FAILED, e.getMessage());
		}
		finally
		{
			if (cancelThread != null)
			{
				cancelThread.dialog.setVisible(false);
				cancelThread.dialog.dispose();
			}
		}
	}

	/**
	 * Ends the thumbnail session; the last picture stays.
	 */
	public void disconnect()
	{
		ApplianceSessionAVSP s = session;
		if (s != null)
		{
			s.terminateSession();
		}
		session = null;
		led.setLedState(LED_OFF);
	}

	/**
	 * The scan window is closing.
	 */
	public void terminateThumbnail()
	{
		disconnect();
		appliancePanel.terminatePanelAppliance();
	}

	/**
	 * Opens an interactive viewer for this server with the scan's arguments.
	 */
	public void launchInteractiveSession()
	{
		if (isConnectedForThumbnail())
		{
			disconnect();
		}
		Properties launchProperties = frame.getViewer().getLaunchProperties();
		Vector args = new Vector();
		args.add("title=" + MessageFormat.format(resources.getString("JPanelApplianceThumbnailTitle_Session_Title"),
				new Object[] { getServerName() }));
		args.add("user=" + credentials.getUsername());
		args.add("password=" + credentials.getPassword());
		String[] copied = { "ifaceviewer3", "conn", "helpurl", "application_name" };
		for (int i = 0; i < copied.length; i++)
		{
			if (launchProperties.getProperty(copied[i]) != null)
			{
				args.add(copied[i] + "=" + launchProperties.getProperty(copied[i]));
			}
		}
		for (int i = 0; i < pathArguments.length; i++)
		{
			args.add("path=" + pathArguments[i]);
		}
		videoViewer.launch((String[]) args.toArray(new String[args.size()]), null);
	}

	// ========================================================================================
	// Mouse and popup menu
	// ========================================================================================

	void appliancePanel_mousePressed(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			createAndShowPopupMenu(this, e);
		}
		else if (e.getClickCount() == 2)
		{
			new Thread(new JPanelApplianceThumbnailTitle$3(this)).start();
		}
	}

	void appliancePanel_mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			createAndShowPopupMenu(this, e);
		}
	}

	/**
	 * The server's popup menu: interactive session, scan enable and credentials, also reachable
	 * by their mnemonics.
	 */
	static void createAndShowPopupMenu(JPanelApplianceThumbnailTitle owner, MouseEvent e)
	{
		JPanelApplianceThumbnailTitle$JPopupMenuKeyListener popup = new JPanelApplianceThumbnailTitle$JPopupMenuKeyListener(owner, null);
		JMenuItem interactiveItem = new JMenuItem(resources.getString("JPanelApplianceThumbnailTitle_View_Interactive_Session_Menu_Item"));
		interactiveItem.addActionListener(new JPanelApplianceThumbnailTitle$5(owner));
		popup.add(interactiveItem);
		JCheckBoxMenuItem enableItem = new JCheckBoxMenuItem(resources.getString("JPanelApplianceThumbnailTitle_Enable_Menu_Item"),
				owner.isScanEnabled());
		enableItem.addActionListener(new JPanelApplianceThumbnailTitle$6(owner, enableItem));
		popup.add(enableItem);
		JMenuItem credentialsItem = new JMenuItem(resources.getString("JPanelApplianceThumbnailTitle_Credentials_Menu_Item"));
		credentialsItem.addActionListener(new JPanelApplianceThumbnailTitle$7(owner));
		popup.add(credentialsItem);

		owner.popupInvoker = e.getComponent();
		JPanelApplianceThumbnailTitle$4 keyAdapter = new JPanelApplianceThumbnailTitle$4(owner, popup, enableItem);
		popup.setKeyAdapter(keyAdapter);
		owner.popupInvoker.addKeyListener(keyAdapter);
		popup.show(e.getComponent(), e.getX(), e.getY());
	}

	void jMenuItemInteractiveSession_actionPerformed(ActionEvent e)
	{
		new Thread(new JPanelApplianceThumbnailTitle$8(this)).start();
	}

	void jMenuItemSetCredentials_actionPerformed(ActionEvent e)
	{
		try
		{
			UsernamePassword edited = new UsernamePassword(credentials);
			JDialogLogin dialog = new JDialogLogin(frame, resources.getString("JPanelApplianceThumbnailTitle_Credentials_Title"), edited);
			dialog.setModal(true);
			dialog.setVisible(true);
			if (dialog.wasOkPressed())
			{
				setUserCredentials(edited, true);
			}
		}
		catch (ExceptionConstructorFailed ex)
		{
			Trace.logError("VideoViewerTrace", ex.getMessage(), ex);
		}
	}

	// Accessors used by the nested classes of this panel
	static Component getPopupInvoker(JPanelApplianceThumbnailTitle owner)
	{
		return owner.popupInvoker;
	}

	static JPanelApplianceThumbnailTitle$SessionAuth getSessionAuth(JPanelApplianceThumbnailTitle owner)
	{
		return owner.sessionAuth;
	}

	static boolean isUserCancelled(JPanelApplianceThumbnailTitle owner)
	{
		return owner.userCancelled;
	}

	static void setUserCancelled(JPanelApplianceThumbnailTitle owner, boolean bCancelled)
	{
		owner.userCancelled = bCancelled;
	}

	/**
	 * The library's elapsed time dialog, offering what the connection dialogs of this package
	 * offer.
	 */
	static class ElapsedTimeDialog extends JDialogElapsedTime implements InterfaceElapsedTimeDialog
	{
		ElapsedTimeDialog(Frame frame, String szTitle, String szMessage)
		{
			super(frame, szTitle, szMessage);
		}
	}

	// ========================================================================================
	// InterfaceViewWindow: the window of the thumbnail session
	// ========================================================================================

	public JPanelAppliance getPanelAppliance()
	{
		return appliancePanel;
	}

	public int getBitmapWidth()
	{
		return appliancePanel.getBitmapWidth();
	}

	public int getBitmapHeight()
	{
		return appliancePanel.getBitmapHeight();
	}

	public int getPixelArrayWidth()
	{
		return appliancePanel.getPixelArrayWidth();
	}

	public void initWindow(ApplianceSession app, int nClientX, int nClientY, short nBitmapWidth, short nBitmapHeight,
			short nVideoWidth, short nVideoHeight, int nDecimationFactor)
	{
		appliancePanel.initPanelAppliance(app, nClientX, nClientY, nBitmapWidth, nBitmapHeight, nVideoWidth, nVideoHeight,
				nDecimationFactor < 1 ? 1 : nDecimationFactor, false);
	}

	public void initToolbar(ApplianceSession applianceSession)
	{
	}

	public void mouseAlign()
	{
	}

	public void repaintAppliance()
	{
		appliancePanel.repaint();
	}

	/**
	 * The thumbnail session ended.
	 */
	public void terminate()
	{
		session = null;
		if (led.getLedState() == LED_CONNECTED || led.getLedState() == LED_CONNECTING)
		{
			led.setLedState(LED_OFF);
		}
	}

	public void bringWindowToTop()
	{
		frame.toFront();
	}

	public Component getViewComponent()
	{
		return this;
	}

	public void enableScalingControls(boolean bEnable)
	{
	}

	public void activateSingleCursorMode(boolean bActivate)
	{
	}

	public void resizeVideoWindow(int nWidth, int nHeight)
	{
		resizeVideoWindow(nWidth, nHeight, true);
	}

	/**
	 * The thumbnail shows video of the given size, scaled down to the thumbnail.
	 */
	public void resizeVideoWindow(int nWidth, int nHeight, boolean bEraseImage)
	{
		ApplianceSession s = session != null ? session : appliancePanel.getApplianceSession();
		if (s == null)
		{
			return;
		}
		int nDecimation = Math.max(1, Math.max(nWidth / Math.max(1, thumbnailWidth), nHeight / Math.max(1, thumbnailHeight)));
		ApplianceSessionInfo info = s.getPersistentDataReference();
		appliancePanel.initPanelAppliance(s, 0, 0, nWidth, nHeight, info.getVideoWidth(), info.getVideoHeight(), nDecimation, false,
				bEraseImage);
		try
		{
			s.cmdRefreshPane();
		}
		catch (java.io.IOException e)
		{
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
		}
	}

	public Frame getFrameWindow()
	{
		return frame;
	}

	public void fullScreenToggle()
	{
	}

	public boolean activateMenu()
	{
		return false;
	}

	public boolean isSingleCursorActive()
	{
		return false;
	}

	public void setConnectionType(int nConnectionType)
	{
	}

	public void notifyLockedModeChanged()
	{
	}

	public void notifyReserveModeChanged()
	{
	}

	public void notifyManualVideoAdjustDialogClosed()
	{
	}

	public void notifyVmAvailableChanged()
	{
	}
}
