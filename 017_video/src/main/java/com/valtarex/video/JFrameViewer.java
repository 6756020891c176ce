package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.OS;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * The normal window of a video session: the video panel in a scroll pane, with the auto-hiding
 * toolbar (PanelToolbarNormal) floating over its top edge. The window follows the size of the
 * video pane; in auto scale mode a user resize picks the pane size instead (see
 * ApplianceComponentListener). JFrameFullScreen is the same window covering the screen; the two
 * replace each other when full screen is toggled.
 */
public class JFrameViewer extends JFrame implements InterfaceViewWindow, InterfaceNativeKeyEventListener
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	ApplianceSession session;

	JPanelAppliance videoPanel;

	private JPanel centerPanel;

	private JScrollPane scrollPane;

	private PanelToolbarNormal toolbar;

	private String sessionName;

	private boolean skipWindowsMessages;

	private boolean fullScreen;

	private String helpPath;

	private DSKeyListener keyListener;

	private Win32Library win32Library;

	private boolean win32LibLoaded = false;

	private int hwnd = 0;

	private GraphicsConfiguration graphicsConfiguration;

	private Point lastLocation;

	/** Set while the Linux/Solaris resize handling waits for the frame size to settle. */
	private boolean settlingSize = false;

	/** One-shot: the next settled auto scale resize takes the stored pane size. */
	private boolean usePanedSizeOnce = false;

	/** The frame size set by the last initWindow. */
	private Dimension frameSize = new Dimension();

	private boolean inInitWindow = false;

	/** Set while this window is being replaced by its full screen or normal counterpart. */
	private boolean replacingWindow = false;

	private boolean resizingVideoWindow = false;

	boolean throttleScalingActive = false;

	private boolean scalingDone = true;

	private boolean busy = false;

	boolean cursorDeactivated = false;

	boolean windowDeactivatedRecently = false;

	private boolean keyboardHookSet = false;

	private boolean singleCursorActive = false;

	private boolean sessionTerminated = false;

	private boolean terminated = false;

	private boolean altPressed = false;

	private boolean ctrlPressed = false;

	public JFrameViewer(ApplianceSession session, String sessionName, boolean skipWindowsMessages)
	{
		this(session, sessionName, skipWindowsMessages, false);
	}

	/**
	 * @param bFullScreen true for the undecorated window that covers the screen
	 */
	protected JFrameViewer(ApplianceSession session, String sessionName, boolean skipWindowsMessages, boolean bFullScreen)
	{
		Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer constructor) fullScreen=" + bFullScreen);
		this.session = session;
		this.sessionName = sessionName;
		this.skipWindowsMessages = skipWindowsMessages;
		this.fullScreen = bFullScreen;

		try
		{
			win32Library = new Win32Library();
			Win32Library.initLib();
		}
		catch (UnsatisfiedLinkError e)
		{
			Trace.logError("VideoViewerTrace.JFrameViewer", e.getMessage(), e);
		}
		win32LibLoaded = Win32Library.isWin32LibLoaded();

		// As for the command panel window, the name given here is the help location of the session.
		helpPath = sessionName;

		this.session.registerWindow(this);
		setTitle(getTitleText());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		if (fullScreen)
		{
			setUndecorated(true);
		}

		setupPanes();
		createToolbar();

		ApplianceSessionInfo info = this.session.getPersistentData();
		initWindow(this.session, 0, 0, info.getPanedWidth(), info.getPanedHeight(), info.getVideoWidth(),
				info.getVideoHeight(), info.getDecimationFactor());

		graphicsConfiguration = getGraphicsConfiguration();
		lastLocation = getLocation();
	}

	private void setupPanes()
	{
		try
		{
			Image img = new ImageIcon(JFrameViewer.class.getResource("images/connectvideo16.gif")).getImage();
			setIconImage(img);
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace.JFrameViewer", e.getMessage(), e);
		}

		// on Linux use the panel that does not keep its own image buffer
		if (OS.isLinux())
		{
			videoPanel = new JPanelApplianceNonBuffered(session);
		}
		else
		{
			videoPanel = new JPanelAppliance(session);
		}
		videoPanel.setFocusable(true);

		// The pane is centred when the window is larger than the video, as in full screen mode.
		centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setBackground(Color.black);
		centerPanel.add(videoPanel);

		scrollPane = new JScrollPane(centerPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(null);
		getContentPane().add(BorderLayout.CENTER, scrollPane);

		// Java key events are used when no native library delivers the keys.
		if (!(win32LibLoaded || LinuxLibrary.isLibraryLoaded() || SolarisLibrary.isLibraryLoaded()))
		{
			keyListener = new DSKeyListener(session);
			videoPanel.addKeyListener(keyListener);
		}
		ClickFocusListener clickFocusListener = new ClickFocusListener(this);
		videoPanel.addMouseListener(clickFocusListener);
		centerPanel.addMouseListener(clickFocusListener);

		// F10 and a lone Alt belong to the remote computer, not to the Swing menu handling.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), "noOp");
		getRootPane().getActionMap().put("noOp", new NoOpAction(this));

		addWindowListener(new ApplianceWindowListener(this));
		addComponentListener(new ApplianceComponentListener(this));
	}

	private void createToolbar()
	{
		ApplianceSessionInfo info = session.getPersistentDataReference();
		int nNativeMode = (win32LibLoaded && !skipWindowsMessages) ? 1 : 0;
		// Made before the window is sized and shown (its resize handling moves the toolbar), so
		// the width is that of the video the window is about to get.
		int nWidth = fullScreen ? getGraphicsConfiguration().getBounds().width : Math.min(
				info.getPanedWidth() / Math.max(1, info.getDecimationFactor()), getUsableScreenBounds().width);
		toolbar = new PanelToolbarNormal(0, 0, nWidth, this, nNativeMode, videoPanel, helpPath, session,
				info.isPinPushed(), false, fullScreen, info.getToolbarHideDelay());
		getLayeredPane().add(toolbar, JLayeredPane.PALETTE_LAYER);
		toolbar.initToolbar(session);
	}

	/**
	 * The session title, followed while single cursor mode is on by the key that ends it.
	 */
	String getTitleText()
	{
		String szTitle = session.getTitle();
		if (szTitle == null || szTitle.length() == 0)
		{
			szTitle = resources.getString("JFrameViewer_Video_Session_Viewer");
		}
		if (singleCursorActive)
		{
			KeyStroke terminateKey = new KeyStroke(2, 67, resources.getString("KeyboardMacro_KEYCAP_F10"));
			try
			{
				terminateKey = session.getPersistentDataReference().getSingleCursorTerminateKey();
			}
			catch (ExceptionRequestFailed e)
			{
				Trace.logError("VideoViewerTrace.JFrameViewer", e.getMessage(), e);
			}
			szTitle += MessageFormat.format(resources.getString("JFrameViewer_Single_Mouse_Caption_Addition"),
					new Object[] { terminateKey.toString() });
		}
		return szTitle;
	}

	// ========================================================================================
	// Sizing
	// ========================================================================================

	public void initWindow(final ApplianceSession session, final int nClientX, final int nClientY, final short nBitmapWidth,
			final short nBitmapHeight, final short nVideoWidth, final short nVideoHeight, final int nDecimationFactor)
	{
		initWindow(nBitmapWidth, nBitmapHeight, nVideoWidth, nVideoHeight, nDecimationFactor, true);
	}

	/**
	 * Sizes the window for a bitmap of the given size shown at 1/decimation, and sets the video
	 * panel up for it. Runs on the event thread; a call made while one runs is dropped.
	 */
	private void initWindow(final int nBitmapWidth, final int nBitmapHeight, final int nVideoWidth, final int nVideoHeight,
			final int nDecimationFactor, final boolean bEraseImage)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						initWindow(nBitmapWidth, nBitmapHeight, nVideoWidth, nVideoHeight, nDecimationFactor, bEraseImage);
					}
				});
			}
			catch (Exception e)
			{
				Trace.logError("VideoViewerTrace.JFrameViewer", e.getMessage(), e);
			}
			return;
		}
		if (inInitWindow)
		{
			Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer initWindow) already in initWindow");
			return;
		}
		Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer initWindow) nBitmapWidth:" + nBitmapWidth + " nBitmapHeight:"
				+ nBitmapHeight + " nDecimationFactor:" + nDecimationFactor);
		inInitWindow = true;
		try
		{
			int nDecimation = nDecimationFactor < 1 ? 1 : nDecimationFactor;
			boolean bWasVisible = isVisible();
			if (!bWasVisible)
			{
				pack();
			}
			Dimension panelSize = new Dimension(nBitmapWidth / nDecimation, nBitmapHeight / nDecimation);
			Rectangle screen = getUsableScreenBounds();
			if (fullScreen)
			{
				setBounds(getGraphicsConfiguration().getBounds());
			}
			else
			{
				Insets insets = getInsets();
				Insets paneInsets = scrollPane.getInsets();
				int nWidth = Math.min(panelSize.width + insets.left + insets.right + paneInsets.left + paneInsets.right, screen.width);
				int nHeight = Math.min(panelSize.height + insets.top + insets.bottom + paneInsets.top + paneInsets.bottom, screen.height);
				setExtendedState(NORMAL);
				setSize(nWidth, nHeight);
			}
			frameSize = getSize();

			videoPanel.initPanelAppliance(session, 0, 0, nBitmapWidth, nBitmapHeight, nVideoWidth, nVideoHeight, nDecimation, true,
					bEraseImage);
			videoPanel.setPreferredSize(panelSize);
			videoPanel.setMinimumSize(panelSize);
			centerPanel.revalidate();
			validate();

			if (toolbar != null)
			{
				toolbar.setLocationOnParentResize(getLayeredPane().getWidth());
			}
			if (!bWasVisible)
			{
				setVisible(true);
				videoPanel.requestFocusInWindow();
			}
		}
		finally
		{
			inInitWindow = false;
		}
		scalingDone = true;
		try
		{
			session.cmdRefreshPane();
		}
		catch (IOException e)
		{
			Trace.logError("VideoViewerTrace.JFrameViewer", e.getMessage(), e);
		}
	}

	private Rectangle getUsableScreenBounds()
	{
		GraphicsConfiguration gc = getGraphicsConfiguration();
		Rectangle bounds = gc.getBounds();
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		return new Rectangle(bounds.x + screenInsets.left, bounds.y + screenInsets.top,
				bounds.width - screenInsets.left - screenInsets.right, bounds.height - screenInsets.top - screenInsets.bottom);
	}

	public void resizeVideoWindow(int nWidth, int nHeight)
	{
		resizeVideoWindow(nWidth, nHeight, true);
	}

	/**
	 * Stores the new pane size and sizes the window and panel for it; the flag chooses whether
	 * the picture is erased.
	 */
	public void resizeVideoWindow(int nWidth, int nHeight, boolean bEraseImage)
	{
		Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer resizeVideoWindow) nWidth:" + nWidth + " nHeight:" + nHeight);
		setResizingVideoWindow(true);
		ApplianceSessionInfo info = session.getPersistentData();
		try
		{
			info.setPanedWidth((short) nWidth);
			info.setPanedHeight((short) nHeight);
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace.JFrameViewer", e.getMessage(), e);
		}
		session.setPersistentData(info);
		initWindow(nWidth, nHeight, info.getVideoWidth(), info.getVideoHeight(), info.getDecimationFactor(), bEraseImage);
		setResizingVideoWindow(false);
	}

	private void setResizingVideoWindow(boolean bResizing)
	{
		resizingVideoWindow = bResizing;
	}

	/**
	 * Ignores video while the appliance changes the pane size, until the resized video arrived
	 * or two seconds passed (ThrottleScalingTask), then asks for a refresh.
	 */
	private void throttleScaling(boolean bAutoScale)
	{
		if (throttleScalingActive)
		{
			return;
		}
		throttleScalingActive = true;
		scalingDone = false;
		setBusy(true);
		videoPanel.ignoreVideoData(true);
		new Thread(new ThrottleScalingTask(this), "ThrottleScaling").start();
	}

	boolean isScalingDone()
	{
		return scalingDone;
	}

	/**
	 * A wait cursor over the window while it is busy.
	 */
	void setBusy(boolean bBusy)
	{
		busy = bBusy;
		setCursor(Cursor.getPredefinedCursor(bBusy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	public static Dimension getNextResolution(Dimension resolution)
	{
		return JFrameViewerCmdPanel.getNextResolution(resolution);
	}

	// ========================================================================================
	// InterfaceViewWindow
	// ========================================================================================

	public final JPanelAppliance getPanelAppliance()
	{
		return videoPanel;
	}

	public int getBitmapWidth()
	{
		return videoPanel.getBitmapWidth();
	}

	public int getBitmapHeight()
	{
		return videoPanel.getBitmapHeight();
	}

	public int getPixelArrayWidth()
	{
		return videoPanel.getPixelArrayWidth();
	}

	public void initToolbar(ApplianceSession session)
	{
		if (toolbar != null)
		{
			toolbar.initToolbar(session);
		}
	}

	public void mouseAlign()
	{
		try
		{
			session.cmdMouseAlign();
		}
		catch (IOException e)
		{
			Trace.logError("VideoViewerTrace.JFrameViewer", "mouseAlign error", e);
		}
	}

	public void repaintAppliance()
	{
		repaint();
	}

	public Component getViewComponent()
	{
		return this;
	}

	public Frame getFrameWindow()
	{
		return this;
	}

	public void bringWindowToTop()
	{
		if (getState() == ICONIFIED)
		{
			setState(NORMAL);
		}
		toFront();
		videoPanel.setVideoQueueSleepTimeActivated();
	}

	/**
	 * Without scaling controls (a shared session the user does not control) the window keeps a
	 * fixed size; auto or full scale is then reset to 640x480.
	 */
	public void enableScalingControls(boolean bEnable)
	{
		Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer enableScalingControls) bEnable=" + bEnable);
		ApplianceSessionInfo info = session.getPersistentData();
		if (!bEnable && (info.isAutoScale() || info.isFullScale()))
		{
			new Thread(new ScalingResetTask(this), "ScalingReset").start();
		}
		if (toolbar != null)
		{
			toolbar.notifyEnableScalingChanged();
		}
	}

	/**
	 * Single cursor mode needs the native Windows library; elsewhere nothing happens.
	 */
	public void activateSingleCursorMode(boolean bActivate)
	{
		if (!Win32Library.isWin32LibLoaded())
		{
			return;
		}
		if (bActivate)
		{
			ApplianceSessionInfo info = session.getPersistentData();
			KeyStroke terminateKey = new KeyStroke(2, 67, resources.getString("KeyboardMacro_KEYCAP_F10"));
			try
			{
				terminateKey = info.getSingleCursorTerminateKey();
			}
			catch (ExceptionRequestFailed e)
			{
				Trace.logError("VideoViewerTrace.JFrameViewer", e.getMessage(), e);
			}
			singleCursorActive = true;
			setTitle(getTitleText());
			Rectangle region = videoPanel.getBounds();
			Point corner = region.getLocation();
			SwingUtilities.convertPointToScreen(corner, videoPanel.getParent());
			win32Library.setSingleMouseMode(KeyStroke.getScanCodeForStandardSelectionKeyStroke(terminateKey), this, corner.x, corner.y,
					region.width / info.getDecimationFactor(), region.height / info.getDecimationFactor());
			videoPanel.initSingleCursor();
			mouseAlign();
			return;
		}
		if (singleCursorActive)
		{
			win32Library.resetSingleMouseMode();
			notifySingleCursorDeactivated();
		}
	}

	public boolean isSingleCursorActive()
	{
		return singleCursorActive;
	}

	/**
	 * Called back by the native single cursor hook once the terminate key was pressed.
	 */
	public void notifySingleCursorDeactivated()
	{
		singleCursorActive = false;
		cursorDeactivated = true;
		SwingUtilities.invokeLater(new CursorDeactivatedTask(this));
	}

	public boolean activateMenu()
	{
		return toolbar != null && toolbar.activateMenu();
	}

	/**
	 * Shows the connection type on the toolbar: active (0 and 1), shared (3 and 4), exclusive (2)
	 * or display only (5 passive and 6 stealth).
	 */
	public void setConnectionType(int nConnectionType)
	{
		if (toolbar == null)
		{
			return;
		}
		switch (nConnectionType)
		{
		case 2:
			toolbar.setConnectionStatus(2);
			break;
		case 3:
		case 4:
			toolbar.setConnectionStatus(1);
			break;
		case 5:
		case 6:
			toolbar.setConnectionStatus(3);
			break;
		default:
			toolbar.setConnectionStatus(0);
			break;
		}
	}

	public void notifyLockedModeChanged()
	{
		if (toolbar != null)
		{
			toolbar.notifyLockedOrReserveModeChanged();
		}
	}

	public void notifyReserveModeChanged()
	{
		if (toolbar != null)
		{
			toolbar.notifyLockedOrReserveModeChanged();
		}
	}

	public void notifyManualVideoAdjustDialogClosed()
	{
		if (toolbar != null)
		{
			toolbar.notifyManualVideoAdjustDialogClosed();
		}
	}

	public void notifyVmAvailableChanged()
	{
		if (toolbar != null)
		{
			toolbar.notifyVmAvailableChanged();
		}
	}

	/**
	 * After the session options changed: the toolbar takes the new hide delay.
	 */
	public void notifyCurrentDesktopChanged()
	{
		if (toolbar != null)
		{
			toolbar.setToolbarHideTimeout(session.getPersistentDataReference().getToolbarHideDelay());
		}
	}

	/**
	 * Replaces this window by its full screen counterpart, or the full screen window by a normal
	 * one. The session moves to the new window and this one closes without ending the session.
	 */
	public void fullScreenToggle()
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new FullScreenToggleTask(this));
			return;
		}
		if (replacingWindow || terminated)
		{
			return;
		}
		Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer fullScreenToggle) fullScreen=" + fullScreen);
		replacingWindow = true;
		InterfaceViewWindow newWindow = fullScreen ? new JFrameViewer(session, sessionName, skipWindowsMessages)
				: new JFrameFullScreen(session, sessionName, skipWindowsMessages);
		session.setApplianceWindow(newWindow);
		newWindow.getPanelAppliance().setPPPConnection(session.isPPPConnection());
		newWindow.setConnectionType(session.getConnectionType());
		closeWindow();
		try
		{
			session.cmdRefreshPane();
		}
		catch (IOException e)
		{
			Trace.logError("VideoViewerTrace.JFrameViewer", e.getMessage(), e);
		}
	}

	boolean isFullScreen()
	{
		return fullScreen;
	}

	/**
	 * Closes the window at the end of the session.
	 */
	public void terminate()
	{
		closeWindow();
		terminated = true;
	}

	private void closeWindow()
	{
		if (toolbar != null)
		{
			toolbar.closeAllMenus();
		}
		setVisible(false);
		dispose();
		// as JFrameViewerCmdPanel does: the panel's video thread ("Check Video") ends with it
		videoPanel.terminatePanelAppliance();
	}

	/**
	 * The user closed the window: the session ends as if Exit had been chosen.
	 */
	private void terminateSession()
	{
		Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer terminateSession)");
		if (sessionTerminated)
		{
			return;
		}
		activateSingleCursorMode(false);
		session.quitSession();
		if (!session.isSessionRunning())
		{
			sessionTerminated = true;
		}
	}

	// ========================================================================================
	// InterfaceNativeKeyEventListener: keys from a native keyboard hook, as scan codes
	// ========================================================================================

	public void notifyKeyPressedLinux(short sScanCode, int nKeyState)
	{
		session.cmdNumLockSet((nKeyState & 0x0001) != 0);
		session.cmdCapsLockSet((nKeyState & 0x0002) != 0);
		notifyKeyPressed(sScanCode);
	}

	public void notifyKeyPressed(short sScanCode)
	{
		if (sScanCode == 56 || sScanCode == 105)
		{
			altPressed = true;
		}
		if (sScanCode == 29 || sScanCode == 101)
		{
			ctrlPressed = true;
		}
		session.cmdScanCodeKeyPressed(sScanCode);
	}

	/**
	 * After Alt+Tab or Alt+Esc the local system may have switched windows, so Alt is synchronised
	 * half a second later (KeyReleaseTask); after Ctrl+Esc the remote Ctrl is released.
	 */
	public void notifyKeyReleased(short sScanCode)
	{
		session.cmdScanKeyReleased(sScanCode);
		if (altPressed && (sScanCode == 15 || sScanCode == 1))
		{
			new Thread(new KeyReleaseTask(this)).start();
		}
		if (ctrlPressed && sScanCode == 1)
		{
			new Thread(new ReleaseCommandKeyTask(this)).start();
		}
		if (sScanCode == 56 || sScanCode == 105)
		{
			altPressed = false;
		}
		if (sScanCode == 29 || sScanCode == 101)
		{
			ctrlPressed = false;
		}
	}

	public void addNotify()
	{
		super.addNotify();
		if (win32LibLoaded)
		{
			try
			{
				hwnd = win32Library.getHWND(this);
				if (!skipWindowsMessages)
				{
					win32Library.setMouseWheelHook(hwnd, this);
				}
			}
			catch (Exception e)
			{
				Trace.logError("VideoViewerTrace.JFrameViewer", e.getMessage(), e);
			}
			return;
		}
		if (LinuxLibrary.isLibraryLoaded() || SolarisLibrary.isLibraryLoaded())
		{
			NativeValtarexLibrary.registerNativeKeyListener(this, this);
		}
	}

	public void removeNotify()
	{
		if (win32LibLoaded)
		{
			try
			{
				if (keyboardHookSet)
				{
					win32Library.resetLowLevelKeyboardHook();
					keyboardHookSet = false;
				}
				if (!skipWindowsMessages)
				{
					win32Library.resetMouseWheelHook(hwnd, this);
				}
			}
			catch (Exception e)
			{
				Trace.logError("VideoViewerTrace.JFrameViewer", e.getMessage(), e);
			}
		}
		else if (LinuxLibrary.isLibraryLoaded() || SolarisLibrary.isLibraryLoaded())
		{
			NativeValtarexLibrary.unregisterNativeKeyListener(this, this);
		}
		super.removeNotify();
	}

	/**
	 * Window events: closing ends the session; activation gives the video panel the keyboard (and
	 * on Windows installs the low-level keyboard hook); deactivation lets go of a held Alt.
	 */
	static class ApplianceWindowListener extends WindowAdapter
	{
		private final JFrameViewer viewer;

		ApplianceWindowListener(JFrameViewer viewer)
		{
			this.viewer = viewer;
		}

		public void windowClosing(WindowEvent e)
		{
			viewer.terminateSession();
		}

		public void windowActivated(WindowEvent e)
		{
			viewer.windowDeactivatedRecently = false;
			viewer.videoPanel.requestFocusInWindow();
			viewer.videoPanel.setVideoQueueSleepTimeActivated();
			if (viewer.win32LibLoaded && !viewer.keyboardHookSet)
			{
				new Thread(new KeyboardHookInstaller(this)).start();
			}
		}

		public void windowDeactivated(WindowEvent e)
		{
			viewer.windowDeactivatedRecently = true;
			viewer.videoPanel.setVideoQueueSleepTimeDeactivated();
			if (viewer.keyListener != null)
			{
				viewer.keyListener.listeningWindowDeactivated();
			}
			if (viewer.altPressed)
			{
				viewer.altPressed = false;
				new Thread(new KeyTapTask(viewer)).start();
			}
		}

		static JFrameViewer getViewer(ApplianceWindowListener listener)
		{
			return listener.viewer;
		}
	}

	// ========================================================================================
	// Accessors for ApplianceComponentListener and KeyboardHookInstaller
	// ========================================================================================

	static JPanelAppliance getVideoPanel(JFrameViewer viewer)
	{
		return viewer.videoPanel;
	}

	static void callSetResizingVideoWindow(JFrameViewer viewer, boolean bResizing)
	{
		viewer.setResizingVideoWindow(bResizing);
	}

	static ApplianceSession getSession(JFrameViewer viewer)
	{
		return viewer.session;
	}

	static Win32Library getWin32Library(JFrameViewer viewer)
	{
		return viewer.win32Library;
	}

	static boolean isThrottleScalingActive(JFrameViewer viewer)
	{
		return viewer.throttleScalingActive;
	}

	static boolean setKeyboardHookSet(JFrameViewer viewer, boolean bHookSet)
	{
		return viewer.keyboardHookSet = bHookSet;
	}

	static int getHwnd(JFrameViewer viewer)
	{
		return viewer.hwnd;
	}

	static GraphicsConfiguration readGraphicsConfiguration(JFrameViewer viewer)
	{
		return viewer.graphicsConfiguration;
	}

	static GraphicsConfiguration assignGraphicsConfiguration(JFrameViewer viewer, GraphicsConfiguration gc)
	{
		return viewer.graphicsConfiguration = gc;
	}

	static Point setLastLocation(JFrameViewer viewer, Point location)
	{
		return viewer.lastLocation = location;
	}

	static boolean isSettlingSize(JFrameViewer viewer)
	{
		return viewer.settlingSize;
	}

	static boolean setSettlingSize(JFrameViewer viewer, boolean bSettling)
	{
		return viewer.settlingSize = bSettling;
	}

	static JScrollPane getScrollPane(JFrameViewer viewer)
	{
		return viewer.scrollPane;
	}

	static PanelToolbarNormal getToolbar(JFrameViewer viewer)
	{
		return viewer.toolbar;
	}

	static JLayeredPane callGetLayeredPane(JFrameViewer viewer)
	{
		return viewer.getLayeredPane();
	}

	static boolean isUsePanedSizeOnce(JFrameViewer viewer)
	{
		return viewer.usePanedSizeOnce;
	}

	static boolean setUsePanedSizeOnce(JFrameViewer viewer, boolean bUse)
	{
		return viewer.usePanedSizeOnce = bUse;
	}

	static void callThrottleScaling(JFrameViewer viewer, boolean bAutoScale)
	{
		viewer.throttleScaling(bAutoScale);
	}

	static Dimension getFrameSize(JFrameViewer viewer)
	{
		return viewer.frameSize;
	}

	static boolean isInInitWindow(JFrameViewer viewer)
	{
		return viewer.inInitWindow;
	}

	static boolean isReplacingWindowOrFullScreen(JFrameViewer viewer)
	{
		return viewer.replacingWindow || viewer.fullScreen;
	}
}
