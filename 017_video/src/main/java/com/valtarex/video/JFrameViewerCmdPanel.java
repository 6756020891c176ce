package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.OS;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * This class implements a Swing Jframe for our Application.
 */
@SuppressWarnings("deprecation")
public class JFrameViewerCmdPanel extends JFrame implements InterfaceViewWindow, InterfaceNativeKeyEventListener
{

	/**
	 * Resource manager for internationalisation
	 */
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	/**
	 * Session information.
	 */
	private ApplianceSession session;

	/**
	 * panel containing the video image display
	 */
	private JPanelAppliance appliancePanel;

	/**
	 *	Scroll Pane containing the video image display
	 */
	private JScrollPane scrollPane;

	/**
	 * Frame size.
	 */
	private Dimension frameSize;

	/**
	 * South panel containing button panel.
	 */
	JPanel southPanel = new JPanel();

	/**
	 * Command buttons panel.
	 */
	private PanelCommandButtons commandButtons;

	/**
	 * Button panel.
	 */
	JPanel buttonsPanel = new JPanel();

	/**
	 * Command buttons panel height.
	 */
	private int panelHeight = 0;

	/**
	 * Command buttons panel width.
	 */
	private int panelWidth = 0;

	/**
	 * Flag to indicate initial KB/Mouse status not yet received.
	 */
	private boolean waitingForInitialKbMouseStatus = true;

	/**
	 * Native library object.
	 */
	private Win32Library win32Library;

	/**
	 * Flag to indicate if win32lib was loaded.
	 */
	private boolean win32LibLoaded = false;

	/**
	 * HWND of this window.
	 */
	private int hwnd = 0;

	/**
	 * Flag to indicate the frame is initialised.
	 */
	private boolean initialized = false;

	/**
	 * Flag to indicate alt key is pressed.
	 */
	private boolean altPressed = false;

	/**
	 * Flag to indicate if a pair of Alt key pressed/released has been generated within this Alt key session
	 */
	private boolean altReleaseSent = false;

	/**
	 * Flag to indicate ctrl key is pressed.
	 */
	private boolean ctrlPressed = false;

	/**
	 * Flag to indicate if a Ctrl key release has been generated within this ctrl key session
	 */
	private boolean ctrlReleaseSent = false;

	/**
	 * Flag to indicate button Ctrl is pressed.
	 */
	private boolean ctrlButtonState = false;

	/**
	 * Flag to indicate button Alt is pressed.
	 */
	private boolean altButtonState = false;

	/**
	 * Flag to indicate button Sys Rq is pressed.
	 */
	private boolean sysReqButtonState = false;

	/**
	 * Scancode of last key on button pressed/released.
	 */
	private short lastScanCode = 0;

	/**
	 * Vector of pressed keys so a release without a previous press can be detected.
	 */
	protected Vector pressedKeys = new Vector();

	/**
	 * Flag set while generating a missing key press in response to a key release - for Linux keyboard handling only.
	 */
	boolean generatingMissingKeyPress = false;


	/**
	 * Session name
	 */
	private String sessionName;

	/*
	 * Flag indicating if window can be resized by user while  in auto scale mode.
	 */
	private boolean scalingControlsEnabled = true;

	/*
	 * Flag indicating that we are in the init window method.
	 */
	private boolean inInitWindow = false;

	/*
	 * Flag indicating that we are resizing the window.
	 */
	private boolean resizingVideoWindow = false;

	/*
	 * Saved app title so it can be restored after single cursor mode deactivated
	 */
	private String savedTitle;

	/*
	 * Flag indicating throttle scaling active - used to block further requests to start this thread if one is already active.
	 */
	private boolean throttleScalingActive = false;

	/*
	 * Flag indicating if scaled video received - used to ensure scaled video received before additional rescaling attempts are made.
	 */
	private boolean windowReady = false;

	/*
	 * Flag indicating if window can be resized.
	 */
	private boolean sizeLocked = false;

	/*
	 * Flag indicating if single cursor mode active.
	 */
	private boolean singleCursorActive = false;

	/*
	 * Flag indicating session viewer terminated.
	 */
	private boolean sessionTerminated = false;

	/*
	 * Windows keys allowed flag
	 */
	private boolean windowsKeysAllowed = false;

	/*
	 * Terminated flag set when window has been completely closed.
	 */
	protected boolean terminated = false;

	/*
	 * Flag to indicate user has changed locked mode.
	 */
	private boolean pendingLock = false;

	/*
	 * Flag indicating user requested to skip native windows processing of messages.
	 */
	private boolean skipWindowsMessages = false;

	/*
	 * Graphics configuration of graphics card hosting session window
	 */
	private GraphicsConfiguration graphicsConfiguration;

	private JPanel extraPanel;

	/**
	 * Constructor
	 *
	 * @param session session
	 * @param sessionName session name
	 * @param skipWindowsMessages true to skip native windows processing of messages
	 */
	public JFrameViewerCmdPanel(ApplianceSession session, String sessionName, boolean skipWindowsMessages)
	{
		Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel constructor)");

		this.skipWindowsMessages = skipWindowsMessages;

		try
		{
			win32Library = new Win32Library();
			win32Library.initLib();
		}
		catch (UnsatisfiedLinkError ex)
		{
			Trace.logError("VideoViewerTrace",ex.getMessage(),ex);
			if(OS.isLinux())
			{
				boolean isLoaded = LinuxLibrary.isLibraryLoaded();
				Trace.logInfo("VideoViewerTrace","Was Linux native library loaded? " + (isLoaded ? "YES" : "NO"));
			}
			else if(OS.isSolaris())
			{
				boolean isLoaded = SolarisLibrary.isLibraryLoaded();
				Trace.logInfo("VideoViewerTrace","Was Solaris native library loaded? " + (isLoaded ? "YES" : "NO"));
			}
		}

		// Read after the try block, so a failed initLib still leaves an accurate flag.
		win32LibLoaded = Win32Library.isWin32LibLoaded();  // returns true if native library loaded

		// Save session
		this.session = session;
		this.sessionName = sessionName;
		this.session.registerWindow(this);

		Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel constructor) after registerWindow");

		if (this.session.getTitle() == null || this.session.getTitle().length() == 0)
		{
			setTitle(resources.getString("JFrameViewerCmdPanel_Video_Session_Viewer"));
		}
		else
		{
			setTitle(this.session.getTitle());
		}

		// Setup window layout
		setupPanes();

		// Activate key and mouse listeners when no native library handles them.
		if (!(win32LibLoaded || LinuxLibrary.isLibraryLoaded() || SolarisLibrary.isLibraryLoaded()))
		{
			DSKeyListener listener = new DSKeyListener(this.session);

			Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel constructor) adding key listener:" + listener);

			appliancePanel.addKeyListener(listener);
			// Attach mouse listener to appliance panel to obtain focus when pane clicked
			appliancePanel.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent me)
				{
					appliancePanel.requestFocus();
				}
			});

		}

		// Initialize window
		ApplianceSessionInfo appl_info = this.session.getPersistentData();

		initWindow(this.session, 0, 0, appl_info.getPanedWidth(), appl_info.getPanedHeight(),
						   appl_info.getVideoWidth(), appl_info.getVideoHeight(), appl_info.getDecimationFactor());

		// Cleared before setKeyboardLocks so that call, and the thread started below, can send the
		// lock states.
		waitingForInitialKbMouseStatus = false;

		setKeyboardLocks();


		class DisableWindowsKeysThread extends Thread  {

			DisableWindowsKeysThread() {
				this.start();
			}

			public void run(){
				if(win32LibLoaded)
				    win32Library.suppressWindowsKeys();
			}
		}

		// Suppressing the Windows keys runs on its own thread so the constructor does not wait on
		// the native call. It only happens when the Win32 library loaded.
		new DisableWindowsKeysThread();

		graphicsConfiguration = getGraphicsConfiguration();

		// Query the initial lock key states on another thread
		new ThreadWaitForInitialKBMouseStatus();

	}

	/**
	 * Thread that synchronizes the lock keys once the initial keyboard status is no longer pending.
	 */
	private class ThreadWaitForInitialKBMouseStatus extends Thread {

		private ThreadWaitForInitialKBMouseStatus(){
			this.start();
		}

		public void run(){
			if(waitingForInitialKbMouseStatus == false)
			{
				setKeyboardLocks();
			}
		}
	}

	/**
	 * Closes the session when the window is closed.
	 */
	private class ApplianceWindowListener extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			terminateSession();
		}
	}

	/**
	 * Tracks the graphics configuration of the screen hosting the window.
	 */
	private class ApplianceComponentListener extends ComponentAdapter {
		public void componentMoved(ComponentEvent e) {
			graphicsConfiguration = getGraphicsConfiguration();
		}
	}


	/**
	 * Initialization
	 */
	protected void initialize() {
	}

	/**
	 * Set up control layout
	 */
	private void setupPanes()
	{

		try
		{
			Image img = new ImageIcon(ownClass().getResource("images/connectvideo16.gif")).getImage();
			setIconImage(img);

		}
		catch (Exception ex)
		{
			Trace.logError("VideoViewerTrace",ex.getMessage(),ex);
		}

		// on Linux use panel that does not have buffering enabled
		if ( OS.isLinux())
		{
		    appliancePanel = new JPanelApplianceNonBuffered(session);	// Application panel
		}
		else
		{
		    appliancePanel = new JPanelAppliance(session);	// Application panel
		}

		// hwnd is still 0 at this point, because addNotify assigns it only once the frame is
		// displayable.
		commandButtons = new PanelCommandButtons(this, hwnd,appliancePanel,session,sessionName); // command buttons

		GridBagLayout buttonGridBag = new GridBagLayout();
		GridBagLayout southGridBag = new GridBagLayout();

		// Add the buttonspanel to the south grid bag
		buttonsPanel.setBorder(BorderFactory.createEtchedBorder());
		buttonsPanel.setLayout(buttonGridBag);
		buttonsPanel.add(commandButtons, new GridBagConstraints(0, 1, 1, 1, 1.0, .01,
																GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
																0, 0));

		// Create the main south bag layout
		southPanel.setLayout(southGridBag);
		southPanel.add(
			buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, .01,
												 GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
												 0, 0));

		// Panel height is read after the buttons are built. initWindow, inquireNewSize and
		// setNewSize all subtract it from the frame height.
		panelHeight = commandButtons.getPanelHeight();
		panelWidth = commandButtons.getPanelWidth();

		// put it in a scroll pane
		scrollPane = new JScrollPane(appliancePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		getContentPane().add(BorderLayout.CENTER, scrollPane);

		getContentPane().add(BorderLayout.SOUTH, southPanel);

		scrollPane.setVisible(true);

		// Register listeners
		addWindowListener(new ApplianceWindowListener());
		addComponentListener(new ApplianceComponentListener());

		frameSize = new Dimension(getSize());

		// Do the jbInit
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace","jbInit error",e);
		}

		initialize();
	}

	/**
	 * Implementation of jbInit
	 *
	 * @throws Exception Thrown in case of an error
	 */
	private void jbInit()
	  throws Exception
	{

		scrollPane.setBorder(null);

		if(win32LibLoaded)
		{
			try
			{
				// On Windows the frame starts at the top-left of the desktop work area, so it is
				// not placed under the taskbar.
				Point location = win32Library.getDesktopWorkArea().getLocation();
				Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel jbInit) windows client location:" + location.getX() + ", " + location.getY() );
				setLocation(location);
			}
			catch(ExceptionRequestFailed ex)
			{
				Trace.logError("VideoViewerTrace",ex.getMessage(),ex);
			}
		}

        ApplianceSessionInfo appl_info = session.getPersistentData();
		commandButtons.setMouseAcceleration(appl_info.getMouseScaleType());
		session.cmdMouseAcceleration(appl_info.getMouseScaleType());

	}


	/**
	 * This method initializes the VM transmission window.
	 *
	 * @param session Session information for this session
	 * @param nClientX Ignored
	 * @param nClientY Ignored
	 * @param nBitmapWidth Bitmap width
	 * @param nBitmapHeight Bitmap height
	 * @param nPixelArrayWidth Pixel array width, which is the row pitch in bytes
	 * @param nPixelArrayHeight Pixel array height
	 * @param nDecimationFactor Decimation factor. This is how much the image is reduced to insure
	 *							that it will be visible on the screen.
	 */
	public void initWindow(ApplianceSession session, int nClientX, int nClientY, short nBitmapWidth, short nBitmapHeight,
						   short nPixelArrayWidth, short nPixelArrayHeight, int nDecimationFactor)
	{
		initWindow(session, nClientX, nClientY, nBitmapWidth, nBitmapHeight,
						   nPixelArrayWidth, nPixelArrayHeight, nDecimationFactor,true);

	}


	/**
	 * This method initializes the VM transmission window.
	 *
	 * @param session Ignored, the window's own session is used
	 * @param nClientX Ignored
	 * @param nClientY Ignored
	 * @param nBitmapWidth Bitmap width
	 * @param nBitmapHeight Bitmap height
	 * @param nPixelArrayWidth Pixel array width, which is the row pitch in bytes
	 * @param nPixelArrayHeight Pixel array height
	 * @param nDecimationFactor Decimation factor. This is how much the image is reduced to insure
	 *							that it will be visible on the screen.
	 * @param bAutoscaleEnabled Auto scale enabled
	 */
	public void initWindow(ApplianceSession session, int nClientX, int nClientY, short nBitmapWidth, short nBitmapHeight,
						   short nPixelArrayWidth, short nPixelArrayHeight, int nDecimationFactor, boolean bAutoscaleEnabled)
	{

		// Re-entry guard. A second call while one is running is dropped, along with its
		// parameters, and is not queued. resizeVideoWindow relies on this: it calls initWindow
		// while the flag is clear.
		if(inInitWindow)
		{
		    Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel initWindow) already in initWindow not using these parameters, nBitmapWidth:" + nBitmapWidth +
					 " nBitmapHeight:" + nBitmapHeight + " nDecimationFactor:" + nDecimationFactor);
			return;
		}

		Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel initWindow) nBitmapWidth:" + nBitmapWidth +
					 " nBitmapHeight:" + nBitmapHeight + " nDecimationFactor:" + nDecimationFactor);

		boolean bGetSmallerRes = false;

		inInitWindow = true;

		boolean bWasVisible = isVisible();

		if (bWasVisible == false)
			pack();

		Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel initWindow) isVisible: " + isVisible());

		Insets iContent = getInsets();
		Insets iPane = scrollPane.getInsets();

		// Frame size is the scaled bitmap plus frame insets, scroll pane insets and the button
		// panel height. For example, a 1024x768 bitmap with decimation 2, frame insets 4/4/30/4
		// and no pane insets gives 520 x (384+34+panelHeight). A decimation factor of zero throws
		// ArithmeticException here.
		frameSize = new Dimension(nBitmapWidth / nDecimationFactor + iContent.left + iContent.right +
						iPane.left + iPane.right, nBitmapHeight / nDecimationFactor + iContent.top +
						iContent.bottom + iPane.top + iPane.bottom + panelHeight);

		// On Windows use the desktop work area as the available screen size
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// If the work-area query fails, the full screen size from Toolkit is kept.
		if(win32LibLoaded)
		{
			try
			{
				Rectangle rect = win32Library.getDesktopWorkArea();
				screenSize = new Dimension((int)rect.getWidth(), (int)rect.getHeight());

				Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel initWindow) windows client size:" + screenSize.getWidth() + ", " + screenSize.getHeight() );
			}
			catch(ExceptionRequestFailed ex)
			{
				Trace.logError("VideoViewerTrace",ex.getMessage(),ex);
			}

		}

		// don't let it be too big!

		boolean fullyFits = true;
		if (frameSize.getWidth() > screenSize.getWidth())
		{
			frameSize = new Dimension((int)screenSize.getWidth(), (int)frameSize.getHeight());
			fullyFits = false;
		}
		if (frameSize.getHeight() > screenSize.getHeight())
		{
			frameSize = new Dimension((int)frameSize.getWidth(), (int)screenSize.getHeight());
			fullyFits = false;
		}

		ApplianceSessionInfo appl_info = this.session.getPersistentData();

		if(!fullyFits && appl_info.isAutoScale())
		{
			Dimension displayRes = new Dimension(nBitmapWidth, nBitmapHeight);
			// Each pass steps down one resolution. Once the width reaches 640 the resolution stays
			// at 640x480, so the loop stops there even if 640x480 plus the decorations cannot fit
			// the screen.
			do
			{
				// get next smallest resolution
				displayRes = getNextSmallerResolution(displayRes);
				nBitmapWidth = (short)displayRes.getWidth();
				nBitmapHeight = (short)displayRes.getHeight();
				// revise frame size
				frameSize = new Dimension(nBitmapWidth / nDecimationFactor + iContent.left + iContent.right +
					iPane.left + iPane.right, nBitmapHeight / nDecimationFactor + iContent.top +
					iContent.bottom + iPane.top + iPane.bottom + panelHeight);
			}
			while(nBitmapWidth > 640 && ((frameSize.getWidth() > screenSize.getWidth()) || (frameSize.getHeight() > screenSize.getHeight())));
			Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel initWindow) frame will not fit on desktop, next smallest resolution: " +
							   displayRes.getWidth() + " x " + displayRes.getHeight());
			try
			{
				// The smaller resolution is saved so later sessions start at a size that fits.
				// cmdStartVideo is then called instead of a refresh to ask for video at the new
				// size.
				appl_info.setPanedWidth((short)displayRes.getWidth());
				appl_info.setPanedHeight((short)displayRes.getHeight());

				this.session.setPersistentData(appl_info);
				bGetSmallerRes = true;
			}
			catch (Exception ex)
			{
			    Trace.logError("VideoViewerTrace", ex.getMessage(), ex);
			}
		}

		setSize((int)frameSize.getWidth(), (int)frameSize.getHeight());

		validate();

		appliancePanel.initPanelAppliance(this.session, nClientX, nClientY, nBitmapWidth, nBitmapHeight, nPixelArrayWidth,
										  nPixelArrayHeight, nDecimationFactor, true,bAutoscaleEnabled);
		appliancePanel.setPreferredSize(new Dimension(nBitmapWidth,nBitmapHeight));
		appliancePanel.revalidate();

		scrollPane.setVisible(true);

		appliancePanel.setVisible(true);

		buttonsPanel.setPreferredSize(new Dimension(panelWidth, panelHeight));
		buttonsPanel.revalidate();

		Trace.logInfo("VideoViewerTrace",
			"(JFrameViewerCmdPanel initWindow) m_sizeFrame width:" + frameSize.getWidth() +
			" Height:" + frameSize.getHeight() + " appliance panel width:" + appliancePanel.getWidth() +
			" Height:" + appliancePanel.getHeight() + " scroll pane width:" +
			scrollPane.getWidth() + " Height:" + scrollPane.getHeight());

		// if window wasn't visible, now make it so
		if (!bWasVisible)
			setVisible(true);

		initialized = true;

		// Clear the guard before the video commands below, so that a callback from them can start
		// a new initWindow.
		inInitWindow = false;

		windowReady = true;
		toFront();
		if(bGetSmallerRes)
		{
			try
			{
				this.session.cmdStartVideo();
			}
			catch(IOException e)
			{
			}
		}
		else
		{
			try
			{
				this.session.cmdRefreshPane();
			}
			catch(IOException e)
			{
			}
		}

	}

	/**
	 * Get the next lower resolution - this is an assumption based on knowledge of the video resolutions that can be expected
	 */

	public static Dimension getNextSmallerResolution(Dimension in_out)
	{

		Dimension newRes = null;
		Dimension oldRes = null;

		int width = (int)in_out.getWidth();

		// Widths above 1024 map to 1024x768, and anything at or below 704 maps to 640x480. All
		// results keep a 4:3 ratio, and only the width is examined.
		if(width > 1024)
		{
			newRes = new Dimension(1024, 768);
		}
		else if(width > 960)
		{
			newRes = new Dimension(960, 720);
		}
		else if(width > 896)
		{
			newRes = new Dimension(896, 672);
		}
		else if(width > 832)
		{
			newRes = new Dimension(832, 624);
		}
		else if(width > 768)
		{
			newRes = new Dimension(768, 576);
		}
		else if(width > 704)
		{
			newRes = new Dimension(704, 528);
		}
		else
		{
		    newRes = new Dimension(640, 480);
		}

		return newRes;

	}

	/**
	 * Get the next higher resolution - this is an assumption based on knowledge of the video resolutions that can be expected
	 */

	public static Dimension getNextLargerResolution(Dimension in_out)
	{

		Dimension newRes = null;
		Dimension oldRes = null;

		int width = (int)in_out.getWidth();

		// Widths of 960 or more map to 1024x768. Only the width is examined.
		if(width < 640)
		{
			newRes = new Dimension(640, 480);
		}
		else if(width < 704)
		{
			newRes = new Dimension(704, 528);
		}
		else if(width < 768)
		{
			newRes = new Dimension(768, 576);
		}
		else if(width < 832)
		{
			newRes = new Dimension(832, 624);
		}
		else if(width < 896)
		{
			newRes = new Dimension(896, 672);
		}
		else if(width < 960)
		{
			newRes = new Dimension(960, 720);
		}
		else
		{
		    newRes = new Dimension(1024, 768);
		}

		return newRes;
	}

    public static Dimension getNextResolution(Dimension in_out)
	{
		// Below 832 the next resolution is larger. At 832 and above it is smaller, so repeated
		// calls cycle between the two ends of the list.
		if((int)in_out.getWidth() < 832)
		{
		    return getNextLargerResolution(in_out);
		}
		else
		{
		    return getNextSmallerResolution(in_out);
		}

	}

    public void enableScalingControls(boolean bEnable)
    {
		Trace.logInfo("VideoViewerTrace","(JFrameViewerCmdPanel enableScalingControls) bEnable="+bEnable);

        scalingControlsEnabled = bEnable;

        ApplianceSessionInfo appl_info = session.getPersistentData();

        // The resizable setting is applied only in auto-scale mode. The flag is stored either way.
        if(appl_info.isAutoScale())
        {
			setResizable(scalingControlsEnabled);
        }

    }


	/**
	 * Checks to see if single cursor is active.
	 *
	 * @return true if single cursor is active; false otherwise
	 */
	public boolean isSingleCursorActive()
	{
		return singleCursorActive;
	}

	/**
	 * Enables / disables single cursor mode.
	 *
	 * @param bActivate True to enable single cursor mode; false to disable single cursor mode
	 */
	public void activateSingleCursorMode(boolean bActivate)
	{
		if (Win32Library.isWin32LibLoaded())
		{
			if (bActivate)
			{

				ApplianceSessionInfo applicationSessionInfo = session.getPersistentData();

				savedTitle = getTitle();  // can't just try to reconstruct the name as it will have changed

				// Ctrl+C labelled F10 is the fallback terminate key, used if the stored key cannot
				// be read.
				KeyStroke kstkScanCode = new KeyStroke(KeyEvent.CTRL_MASK, KeyEvent.VK_C, resources.getString("JFrameViewerCmdPanel_KEYCAP_F10"));
				try
				{
					kstkScanCode = applicationSessionInfo.getSingleCursorTerminateKey();
				}
				catch(ExceptionRequestFailed ex)
				{
					Trace.logError("VideoViewerTrace",ex.getMessage(),ex);
				}
				Object[] args =
						new Object[]{kstkScanCode.toString()};
				String sSingleMouseCaptionAddition = MessageFormat.format(resources.getString("JFrameViewerCmdPanel_Single_Mouse_Caption_Addition"), args);
				setTitle(savedTitle + sSingleMouseCaptionAddition);

				Rectangle rMouseRegion = appliancePanel.getBounds();  // panel region not bitmap region - note getWidth return a double!
				Point ptMouseRegionUpperLeftCorner = rMouseRegion.getLocation();
				SwingUtilities.convertPointToScreen(ptMouseRegionUpperLeftCorner, appliancePanel.getParent());

				// The mouse region is sent to native code in screen coordinates, with its size
				// divided by the decimation factor.
				win32Library.setSingleMouseMode(KeyStroke.getScanCodeForStandardSelectionKeyStroke(kstkScanCode),
												 this,
												 ptMouseRegionUpperLeftCorner.x,
												 ptMouseRegionUpperLeftCorner.y,
												 (int) rMouseRegion.getWidth() / applicationSessionInfo.getDecimationFactor(),
												 (int) rMouseRegion.getHeight() / applicationSessionInfo.getDecimationFactor());

				appliancePanel.initSingleCursor();

				// ensure mouse position is aligned with video cursor position
				try
				{
					session.cmdMouseAlign();
				}
				catch (IOException ex)
				{
					Trace.logError("VideoViewerTrace",ex.getMessage(),ex);
				}

				singleCursorActive = true;
				return;

			}
			// Deactivation does nothing unless single cursor mode is active.
			// notifySingleCursorDeactivated is called directly to restore the title and cursor.
			if(singleCursorActive)
			{
				win32Library.resetSingleMouseMode();
				notifySingleCursorDeactivated();  // doing this means you don't rely on the native library to send the message
			}
		}
	}

	/**
	 * Sets states of alt button.
	 *
	 * @param state New state of alt button
	 */
	public void activateAltButtonState(boolean state)
	{
		altButtonState = state;
	}

	/**
	 * Sets states of ctrl button.
	 *
	 * @param state New state of ctrl button
	 */
	public void activateCtrlButtonState(boolean state)
	{
		ctrlButtonState = state;
	}

	/**
	 * Sets states of sys req button.
	 *
	 * @param state New state of sys req button
	 */
	public void activateSysReqButtonState(boolean state)
	{
		sysReqButtonState = state;
	}

	/**
	 * Initialize the tool bar.
	 */
	public void initToolbar(ApplianceSession session)
	{
	}

	/**
	 * Accessor for the appliance panel
	 *
	 * @return The appliance panel or null if not available yet
	 */
	public final JPanelAppliance getPanelAppliance()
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

	/**
	 * Align the video display's notion of the current mouse postion with the
	 * actual mouse position.
	 */
	public void mouseAlign()
	{
		try
		{
			session.cmdMouseAlign();
		}
		catch (IOException ex)
		{
			Trace.logError("VideoViewerTrace","mouseAlign error",ex);
		}
	}

	/**
	 * Set the connection type
	 *
	 * @param type Connection type.
	 */
	public void setConnectionType(int type)
	{
		// We are not currently displaying this
	}

	public void notifyLockedModeChanged()
	{
   		// we are not displaying a lock button
	}

	public void notifyReserveModeChanged()
	{
   		// we are not displaying a reservation button
	}

	public void notifyManualVideoAdjustDialogClosed()
	{
   		// we are not displaying an adjustment settings button
	}

	public void notifyVmAvailableChanged()
	{
	}

	public void updateMouseAcceleration(int scaleType)
	{
		commandButtons.setMouseAcceleration(scaleType);

		ApplianceSessionInfo appl_info = session.getPersistentData();

		appl_info.setMouseScaleType(scaleType);
		appl_info.setMouseXGain(1.0);
		appl_info.setMouseYGain(1.0);
		session.setPersistentData(appl_info);

	}

	public void terminate()
	{
		this.setVisible(false);
		dispose();
		terminated = true;
	}

	/**
	 * Runs only once, because later calls return at the sessionTerminated check. Failures from the
	 * session or the panel are swallowed so cleanup continues.
	 */
	private void terminateSession() {

		Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel.terminate)");

		// only terminate the session once
		if (sessionTerminated)
		{
			return;
		}
		sessionTerminated = true;

		activateSingleCursorMode(false);  // in case it was still active

		try
		{
			session.terminateSession();
		}
		catch(Exception e)  // just get everything
		{
		}

		if(appliancePanel != null)
		{

			try
			{
			    appliancePanel.terminatePanelAppliance();
			}
			catch(Exception e)  // just get everything
			{
			}
		}

		if(isVisible())
		{
			setVisible(false);
		}

		// Clean up to help WeakReferences clean up
		appliancePanel = null;
		scrollPane = null;
		frameSize = null;
	}


	/**
	 * Repaint the window.
	 */
	public void repaintAppliance()
	{
		repaint();
	}

	/**
	 * Bring the window to the top without further disturbing it.
	 */
	public void bringWindowToTop()
	{
		if (getState() == ICONIFIED)
			setState(NORMAL);
		toFront();
		appliancePanel.setVideoQueueSleepTimeActivated();
	}

	/**
	 * Request toggling of full screen
	 */
	public void fullScreenToggle()
	{}

	/**
	 * Activate the menu.
	 *
	 * @return true
	 */
	public boolean activateMenu()
	{
		return true;
	}

	/**
	 * Make the persistent data reflect the auto scale window state.
	 */

	void setPersistentDataForAutoScale(boolean bAutoScale)
	{
		try
		{
			ApplianceSessionInfo appl_info = session.getPersistentData();

			appl_info.setAutoScale(bAutoScale);
			appl_info.setFullScale(false);

			session.setPersistentData(appl_info);
		}
		catch (Exception ex)
		{
			Trace.logError("VideoViewerTrace",ex.getMessage(),ex);
		}

	}

	void setMouseAcceleration(int scaleType)
	{

		try
		{
			session.cmdMouseAcceleration(scaleType);

		    ApplianceSessionInfo appl_info = session.getPersistentData();

			appl_info.setMouseScaleType(scaleType);
			appl_info.setMouseXGain(1.0);
			appl_info.setMouseYGain(1.0);
			session.setPersistentData(appl_info);
		}
		catch (Exception ex)
		{
			Trace.logError("VideoViewerTrace",ex.getMessage(),ex);
		}
	}

	/**
	 * Make the persistent data reflect the auto scale window state and size.
	 */
	void setPersistentDataForAutoScale(boolean bAutoScale, int nWidth, int nHeight)
	{
		try
		{
		    ApplianceSessionInfo appl_info = session.getPersistentData();

			appl_info.setAutoScale(bAutoScale);
			appl_info.setFullScale(false);
			appl_info.setPanedWidth((short)nWidth);
			appl_info.setPanedHeight((short)nHeight);
			// Without auto scaling, the decimation factor is forced to 1 so video is shown
			// unreduced.
			if(!bAutoScale)  // if not auto scaling use decimation factor of 1
			    appl_info.setDecimationFactor(1);

			session.setPersistentData(appl_info);
		}
		catch (Exception ex)
		{
			Trace.logError("VideoViewerTrace",ex.getMessage(),ex);
		}

	}

	/**
	 * Requests video again after the scaled video has arrived or a delay has passed.
	 * @param autoScale true if auto scaling
	 */
	private void throttleScaling(final boolean autoScale)
	{
		Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel.throttleScaling)");

		if(throttleScalingActive)
		{
			Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel.throttleScaling) exiting because throttle scaling already active");
			return;  // return if already executing this code
		}
		throttleScalingActive = true;
		// For encoding type 1, incoming video is ignored while scaling is throttled.
		if(session.getVideoEncodingType() == 1)
			appliancePanel.ignoreVideoData(true);

		// Disable resizing while auto scaling
		if(autoScale)
		{
			Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel.throttleScaling) bAutoScale true, disabling resizing");
			setResizable(false);
		}

		// start a thread which starts off a request after a delay
        windowReady = false;
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Wait up to five one-second polls for scaled video or a user resize, then
					// request video anyway. If a resize started meanwhile, skip the request and
					// let the resize drive it.
					int nLoop = 0;
					while(nLoop < 5)
					{
						// if window is ready or is being resized - then stop trying to throttle the scaling
						if(windowReady || resizingVideoWindow)
						{
							break;
						}
						Thread.sleep(1000);
						nLoop++;
					}

					if(!resizingVideoWindow)
					{
                        try
						{
							session.cmdStartVideo();
						}
						catch(IOException e)
						{
							Trace.logError("VideoViewerTrace", e.getMessage(), e);
						}
					}
				}
				catch(InterruptedException ie)
				{
					Trace.logError("VideoViewerTrace", ie.getMessage(), ie);
				}
				if(autoScale)
				{
					setResizable(true);
				}
				// Cleared on every path, including an interrupt, so a later throttleScaling call
				// can start another thread.
				throttleScalingActive = false;
			}
		});
		thread.start();

	}

	private void setScaling(boolean autoScale, int width, int height)
	{
		ApplianceSessionInfo appl_info = session.getPersistentData();

        // Throttle only when the requested size differs from the stored one or full scale is off.
        // Otherwise the direct cmdStartVideo below is the only request.
        if((appl_info.isFullScale() == false) || (appl_info.getPanedHeight() != height) || (appl_info.getPanedWidth() != width))
		{
			throttleScaling(autoScale);
		}

		setPersistentDataForAutoScale(autoScale, width, height);

		try
		{
			session.cmdStartVideo();
		}
		catch(IOException e) {
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
		}
	}

	public void resizeVideoWindow(int nWidth, int nHeight)
	{
		resizeVideoWindow(nWidth,nHeight,true);
	}

	/**
	 * Sets window to scaled " 640x480, 704x528, 768x576, 832x624, 896x672, 960x720, 1024x768"
	 * @param nWidth target width
	 * @param nHeight target height
	 * @param bAutoScale auto scale enabled
	 */
	public void resizeVideoWindow(int nWidth, int nHeight, boolean bAutoScale)
	{

		// This flag tells a running throttle thread to stop waiting and not to request video
		// itself.
		resizingVideoWindow = true;   // set flag to indicate resize taking place

		Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPane resizeVideoWindow) nWidth:" + nWidth + " nHeight:" + nHeight);

		ApplianceSessionInfo appl_info = session.getPersistentData();

		// On Linux and Solaris the frame is packed first so the insets used by initWindow are
		// current.
		if (LinuxLibrary.isLibraryLoaded() || SolarisLibrary.isLibraryLoaded())
		{
			pack();
		}

		try
		{
			appl_info.setPanedWidth((short)nWidth);
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace", "(JFrameViewerCmdPane rescaleVideo) setPanedWidth error", e);
		}
		try
		{
			appl_info.setPanedHeight((short)nHeight);
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace", "(JFrameViewerCmdPane rescaleVideo) setPanedHeight error", e);
		}

		session.setPersistentData(appl_info);

		// set the window size to the right size  - this will resize the panel too
		initWindow(session,0,0,(short)nWidth,(short)nHeight,
				   appl_info.getVideoWidth(),appl_info.getVideoHeight(),appl_info.getDecimationFactor(),bAutoScale );

		resizingVideoWindow = false;  // set flag to indicate resize complete
	}

	public Frame getFrameWindow()
	{
		return this;
	}

	public void setSize(int width, int height)
	{
		// Clearing the extended state un-maximizes the frame, so the explicit size takes effect.
		setExtendedState(0);  // don't allow it to be maximized
		super.setSize(width, height);
		Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPane setSize() ) width:"+width+" height:"+height);
	}

	/**
	 * Sends the local lock key states to the session.
	 */
	void setKeyboardLocks()
	{
		// Does nothing until the constructor has cleared waitingForInitialKbMouseStatus. On Linux
		// and Solaris without the Win32 library, lock states are not sent here. There,
		// notifyKeyPressedLinux reports Num Lock and Caps Lock with each key press.
		if(waitingForInitialKbMouseStatus == false)
		{
			if(win32LibLoaded)
			{
				try
				{
					session.cmdCapsLockSet(win32Library.isCapsLockSet());
				}
				catch(ExceptionRequestFailed ex)
				{
					Trace.logError("VideoViewerTrace",
						"(JFrameViewerCmdPanel setKeyboardLocks)" + ex.getMessage(), ex) ;
				}
			}
			else
			{
				if(OS.isLinux() == false && OS.isSolaris() == false) {
					try {
						session.cmdCapsLockSet(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
					} catch (UnsupportedOperationException ex) {
						Trace.logError("VideoViewerTrace", "getLockingKeyState caps lock error", ex);
					}
				}
			}
			if(win32LibLoaded)
			{
				try
				{
					session.cmdNumLockSet(win32Library.isNumLockSet());
				}
				catch(ExceptionRequestFailed ex)
				{
					Trace.logError("VideoViewerTrace",
						"(JFrameViewerCmdPanel setKeyboardLocks)" + ex.getMessage(), ex);
				}
			}
			else
			{
				if(OS.isLinux() == false && OS.isSolaris() == false) {
					try {
						session.cmdNumLockSet(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_NUM_LOCK));
					} catch (UnsupportedOperationException ex) {
						Trace.logError("VideoViewerTrace", "getLockingKeyState num-lock error", ex);
					}
				}
			}
			if(win32LibLoaded)
			{
				try
				{
					session.cmdScrollLockSet(win32Library.isScrollLockSet());
				}
				catch(ExceptionRequestFailed ex)
				{
					Trace.logError("VideoViewerTrace",
						"(JFrameViewerCmdPanel setKeyboardLocks)" + ex.getMessage(), ex);
				}
			}
			else
			{
				if(OS.isLinux() == false && OS.isSolaris() == false) {
					try {
						session.cmdScrollLockSet(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_SCROLL_LOCK));
					} catch (UnsupportedOperationException ex) {
						Trace.logError("VideoViewerTrace", "getLockingKeyState scroll lock error", ex);
					}
				}
			}
			if(win32LibLoaded)
			{
				try
				{
					session.cmdKanaLockSet(win32Library.isKanaLockSet());
				}
				catch(ExceptionRequestFailed ex)
				{
					Trace.logError("VideoViewerTrace",
						"(JFrameViewerCmdPanel setKeyboardLocks)" + ex.getMessage(), ex);
				}
			}
			else
			{
				if(OS.isLinux() == false && OS.isSolaris() == false) {
					try
					{
						session.cmdKanaLockSet(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_KANA_LOCK));
					}
					catch(UnsupportedOperationException ex) {
						Trace.logInfo("VideoViewerTrace", "getLockingKeyState kana lock error");
					}
				}
			}
		}
		else
		Trace.logInfo("VideoViewerTrace", "setKeyboardLocks: m_bWaitingForInitialKBMouseStatus true");
	}

	// =============================================
	// InterfaceNativeKeyListener implementation
	// =============================================

	public void notifyMouseWheel(short sX, short sY, long nAmount, long nFlags)
	{
		if(this.appliancePanel != null)
			appliancePanel.mouseScrollNotify(sX, sY, nAmount, nFlags);
	}

	public void notifyKeyPressedLinux(short sScanCode, int nKeyState)
	{

		Trace.logInfo("VideoViewerTrace","JFrameCmdPanel.notifyKeyPressedLinux sScanCode:" + sScanCode + " nKeyState=" + nKeyState);
		// Bit 0 of nKeyState is Num Lock and bit 1 is Caps Lock. Both are pushed to the session
		// before every Linux key press.
		boolean isNumLock  = (nKeyState & 0x0001) != 0;
		boolean isCapsLock = (nKeyState & 0x0002) != 0;
		session.cmdNumLockSet(isNumLock);
		session.cmdCapsLockSet(isCapsLock);
		notifyKeyPressed(sScanCode);
	}

	public void notifyKeyPressed(short sScanCode)
	{
		if(SolarisLibrary.isLibraryLoaded())
		{
			Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyKeyPressed Solaris KeyPress sScanCode:" + sScanCode);
			// On Solaris, scan codes arrive one lower than the session expects, so one is added.
			// Codes 83 and 57 (after the shift) get a release straight after their press, and a
			// press before their release. Every other path in this method is skipped.
			session.cmdKeyPressed(sScanCode + 1);
			if((sScanCode + 1 == 83) || (sScanCode + 1 == 57))
			{
				session.cmdKeyReleased(sScanCode + 1);
			}
			return;
		}

		// When Windows keys are not allowed, scan codes 107 and 108 are dropped on Windows, for
		// both press and release.
		if (windowsKeysAllowed == false && (sScanCode == 107 || sScanCode == 108) && OS.isWindows())
		{
			return;
		}

		Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyKeyPressed sScanCode:" + sScanCode);

		// On Linux remember the pressed keys so a release without a previous press can be detected
		if(LinuxLibrary.isLibraryLoaded() && generatingMissingKeyPress == false)  // we don't save presses we are generating artificially because we assume it gets released
		{
			pressedKeys.addElement(new Short(sScanCode));   // we remove this key from the vector on release
		}

		if(windowsKeysAllowed == false)
		{
			if(sScanCode == 56 || sScanCode == 105)   // alt
			{
				Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyKeyPressed ALT key pressed");
				altPressed = true;
				altReleaseSent = false;
			}
			else
			if(sScanCode == 29 || sScanCode == 101)  // ctrl
			{
				Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyKeyPressed CTRL key pressed");
				ctrlPressed = true;
				ctrlReleaseSent = false;
			}
		}

		// Button-held Ctrl or Alt is injected as a virtual key press before the real key, but only
		// when the physical Ctrl or Alt is not down. lastScanCode records the key that must
		// release it.
		if (ctrlButtonState && !ctrlPressed && !altPressed)
		{
			session.cmdKeyPressed(  java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.CHAR_UNDEFINED, java.awt.event.KeyEvent.KEY_LOCATION_LEFT);
			lastScanCode = sScanCode;
		}
		if (altButtonState && !ctrlPressed && !altPressed)
		{
			session.cmdKeyPressed(  java.awt.event.KeyEvent.VK_ALT, java.awt.event.KeyEvent.CHAR_UNDEFINED, java.awt.event.KeyEvent.KEY_LOCATION_LEFT);
			lastScanCode = sScanCode;
		}
		if (sysReqButtonState)
		{
			session.cmdKeyPressed(java.awt.event.KeyEvent.VK_PRINTSCREEN, java.awt.event.KeyEvent.CHAR_UNDEFINED, java.awt.event.KeyEvent.KEY_LOCATION_LEFT);
			lastScanCode = sScanCode;
		}
		session.cmdScanCodeKeyPressed(sScanCode);
	}

	public void notifyKeyReleased(short sScanCode)
	{

		if(SolarisLibrary.isLibraryLoaded())
		{
			Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyKeyReleased Solaris KeyRelease sScanCode:" + sScanCode);

			if((sScanCode + 1 == 83) || (sScanCode + 1 == 57))
			{
				session.cmdKeyPressed(sScanCode + 1);  // do the same on press
			}

			session.cmdKeyReleased(sScanCode + 1);
			return;
		}

		if (windowsKeysAllowed == false && (sScanCode == 107 || sScanCode == 108) && OS.isWindows())
		{
			return;
		}

		Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyKeyReleased sScanCode:" + sScanCode);

		// On Linux a release without a previous press gets a generated press first

		if(LinuxLibrary.isLibraryLoaded())
		{
			// Only the first matching entry is removed, so two presses of the same scan code need
			// two releases to clear.
			Short key = getKeyPressForScanCode(sScanCode);  // look for a matching press for this release
			if(key == null)     // , generate a press for this key
			{
				Trace.logInfo("VideoViewerTrace","Generating missing key press for sScanCode:" + sScanCode);
				// Set around the recursive call so that notifyKeyPressed skips recording this
				// artificial press.
				generatingMissingKeyPress = true;   // flag to prevent further processing on faked press
				notifyKeyPressed(sScanCode);
				generatingMissingKeyPress = false;  // reset so presses behave as normal
			} else
			{
				pressedKeys.removeElement(key); // remove the key from the pressed keys queue
			}
		}

		// now continue as normal

		if(windowsKeysAllowed == false)
		{
			if(sScanCode == 56 || sScanCode == 105)  // alt
			{
				altPressed = false;
				Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyKeyReleased ALT key released");
				altReleaseSent = false;
			}
			else
			if(sScanCode == 29 || sScanCode == 101)  // ctrl
			{
				ctrlPressed = false;
				Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyKeyReleased CTRL key released");
				ctrlReleaseSent = false;
			}

			// With Alt held, Tab or Esc release is swallowed, and Alt is sent as release, press,
			// release, at most once per Alt session. The ordinary scan code release is not sent
			// for these keys.
			if(altPressed && (sScanCode == 15 || sScanCode == 1))   // tab or esc
			{
			    Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyKeyReleased TAB or ESC key released with ALT down");

				if(!altReleaseSent)
				{

					Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyKeyReleased sending ALT key released then pressed/released pair");

					// send the keys on another thread
					class KeyReleasedThread extends Thread {
						KeyReleasedThread(){
							 this.start();
						}
						public void run(){
							// 18 is the Java VK_ALT value. It is sent on a separate thread so the
							// native key callback is not blocked.
							session.cmdKeyReleased(18);
							session.cmdKeyPressed(18);
							session.cmdKeyReleased(18);
						}
					}

					new KeyReleasedThread();

					altReleaseSent = true;
				}

				return;
			}
			else
			if(ctrlPressed && (sScanCode == 1))  // esc with ctrl down
			{
			    Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyKeyReleased ESC key released with CTRL down");

				if(!ctrlReleaseSent)
				{
					Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyKeyReleased sending CTRL key released");

					// send the keys on another thread
					class KeyReleaseThread extends Thread {
						KeyReleaseThread(){
							 this.start();
						}
						public void run(){
							session.cmdKeyReleased(java.awt.event.KeyEvent.VK_CONTROL);
						}
					}

					new KeyReleaseThread();

					ctrlReleaseSent = true;
				}
				return;
			}
		}

		// Generate virtual keys as needed that correspond with buttons generated keys - must use java VK values - these will be equivalent to the the native ones
		session.cmdScanKeyReleased(sScanCode);

		// Release order is SysRq, Ctrl, Alt. lastScanCode is only cleared by the last button still
		// active, so the later checks still match the same key.
		if (sysReqButtonState && sScanCode == lastScanCode)
		{
			session.cmdKeyReleased( java.awt.event.KeyEvent.VK_PRINTSCREEN, java.awt.event.KeyEvent.CHAR_UNDEFINED, java.awt.event.KeyEvent.KEY_LOCATION_LEFT);
			if ( !altButtonState && !ctrlButtonState)
			{
				lastScanCode = 0;
			}
		}

		if (ctrlButtonState && sScanCode == lastScanCode)
		{
			session.cmdKeyReleased( java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.CHAR_UNDEFINED, java.awt.event.KeyEvent.KEY_LOCATION_LEFT);
			if (!altButtonState)
			{
				lastScanCode = 0;
			}
		}
		if (altButtonState && sScanCode == lastScanCode)
		{
			session.cmdKeyReleased( java.awt.event.KeyEvent.VK_ALT, java.awt.event.KeyEvent.CHAR_UNDEFINED, java.awt.event.KeyEvent.KEY_LOCATION_LEFT);
			lastScanCode = 0;
		}

	}

	public void notifySingleCursorMouseMoved(short sMouseEvents, int nX, int nY, short sWheel)
	{
		appliancePanel.singleCursorModeMouseNotify(sMouseEvents, sWheel, nX, nY);
	}

	public void notifySingleCursorDeactivated()
	{
		Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifySingleCursorDeactivated");
		ApplianceSessionInfo applicationSessionInfo = session.getPersistentData();
		appliancePanel.setLocalCursorType(applicationSessionInfo.getLocalCursorType());

		setTitle(savedTitle);

		try
		{
			session.cmdMouseAlign();
		}
		catch (IOException ex)
		{
			Trace.logError("VideoViewerTrace",ex.getMessage(),ex);
		}

		singleCursorActive = false;
	}

	public void notifyMouseXButtonPressed(short sMouseEvents, int nX, int nY)
	{
		Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyMouseXButtonPressed");
		appliancePanel.mouseXButtonNotify(sMouseEvents, (short) 0, nX, nY);
	}

	public void notifyMaximizeButtonPressed()
	{
		Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.notifyMaximizeButtonPressed");

        if (getExtendedState() == MAXIMIZED_BOTH)
        {
            setExtendedState(JFrame.NORMAL );
            return;
        }
        setExtendedState(MAXIMIZED_BOTH);

	}

	public void listeningWindowDeactivated()
	{
		Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.listeningWindowDeactivated");

		// If the window loses focus with Alt down, no Alt release arrives from the listener. The
		// same release, press, release sequence is sent here so the remote side does not keep Alt
		// held.
		if(altPressed)
		{
			altPressed = false;

			// We are probably running a lost focus on ALT - Tab case where no alt key released is generated by the key listener
			if(!altReleaseSent )
			{

				Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel.listeningWindowDeactivated sending ALT key released then pressed/released pair");

				session.cmdKeyReleased(18);
				session.cmdKeyPressed(18);
				session.cmdKeyReleased(18);
				altReleaseSent = true;
			}

		}

	}

	/**
	 * Adds the notification peer for this window to a native container window.
	 */
	public void addNotify()
	{

		super.addNotify();

		// If win native library is loaded, set up the mouse wheel hook
		if (win32LibLoaded)
		{
			try
			{
				hwnd = win32Library.getHWND(this);
				setMouseWheelHook(hwnd, this);
				if(skipWindowsMessages == false)
				{
					win32Library.processWindowsMessages(true);
				}
				// On Windows the native hooks replace the Linux and Solaris key listener below, so
				// return here even on failure.
				return;
			}
			catch (Exception ex)
			{
				Trace.logError("VideoViewerTrace", "JFrameViewerCmdPanel.addNotify exception on setMouseWheelHook " + ex.getMessage(), ex);
				return;
			}
		}

		if (LinuxLibrary.isLibraryLoaded() || SolarisLibrary.isLibraryLoaded())
		{
			// Made visible before registering, because the native key listener is attached to a
			// shown window.
			setVisible(true);
         	NativeValtarexLibrary.registerNativeKeyListener(this,this);
		}

	}

	/**
	 * Removes the notification peer for this window from a native container window.
	 */
	public void removeNotify()
	{
		if (win32LibLoaded)
		{
			try
			{
				// remove the hook by the HWND it corresponds to
				resetMouseWheelHook(hwnd, this);
			}
			catch (Exception ex)
			{
				Trace.logError("VideoViewerTrace", "JFrameViewerCmdPanel.removeNotify exception on removeMouseWheelHook " + ex.getMessage(), ex);
			}
		}
		else if (LinuxLibrary.isLibraryLoaded())
		{
        	LinuxLibrary.unregisterNativeKeyListener(this,this);
		}
		else if (SolarisLibrary.isLibraryLoaded())
		{
        	SolarisLibrary.unregisterNativeKeyListener(this,this);
		}

		super.removeNotify();
	}

	/**
	 * Inquires new size of main window
	 * @param nNewSize requested frame size
	 * @return the new size which includes window header dimensions, insets dimensions and panel dimensions
	 */
	public Dimension inquireNewSize(Dimension nNewSize)
	{
		Insets iContent = getInsets();
		Insets iPane = scrollPane.getInsets();

		// Subtracting and then re-adding the same insets and panel height returns the requested
		// size unchanged. Only the logged inner size differs.
		int nX = (int)nNewSize.getWidth() - iContent.left - iContent.right - iPane.left - iPane.right;
		int nY = (int)nNewSize.getHeight()- iContent.top - iContent.bottom - iPane.top - iPane.bottom - panelHeight;

		Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel inquireNewSize) nX:" + nX + " nY:" + nY);

		Dimension sizeFrame = new Dimension(nX + iContent.left + iContent.right + iPane.left + iPane.right, nY + iContent.top + iContent.bottom + iPane.top + iPane.bottom + panelHeight);

		Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel inquireNewSize) returning X: " + sizeFrame.getWidth() + " Y:" + sizeFrame.getHeight());

		return sizeFrame;
	}

	/**
	 * Sets the new bounds of the window.
	 * @param rNewBounds new window bounds
	 */
	public void setNewSize(Rectangle rNewBounds)
	{

		Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel setNewSize) rNewBounds:" + rNewBounds.getLocation().getX() + " " + rNewBounds.getLocation().getY() +
					 " " + rNewBounds.getWidth() + " " + rNewBounds.getHeight());

		Insets iContent = getInsets();
		Insets iPane = scrollPane.getInsets();

		int nX = (int)rNewBounds.getWidth() - iContent.left - iContent.right - iPane.left - iPane.right;
		int nY = (int)rNewBounds.getHeight()- iContent.top - iContent.bottom - iPane.top - iPane.bottom - panelHeight;

		boolean fSetSize = true;

		Trace.logInfo("VideoViewerTrace", "(JFrameViewerCmdPanel setNewSize) nX:" + nX + " nY:" + nY);

		setBounds( rNewBounds );

		if(this.getState() == ICONIFIED)  // if minimised then restore
			setState(NORMAL);
		toFront();
	}

	/*
	 * Removes the mouse wheel hook unless windows message processing is skipped
	 */
	private void resetMouseWheelHook(int hWindow, JFrameViewerCmdPanel jFrameViewerCmdPanel) {
		if(skipWindowsMessages == false)
		{
			win32Library.resetMouseWheelHook(hWindow, jFrameViewerCmdPanel);
		}
	}

	/*
	 * Installs the mouse wheel hook unless windows message processing is skipped
	 */
	private void setMouseWheelHook(int hWindow, JFrameViewerCmdPanel jFrameViewerCmdPanel) {
		if(skipWindowsMessages == false)
		{
			win32Library.setMouseWheelHook(hWindow, jFrameViewerCmdPanel);
		}
	}

	Short getKeyPressForScanCode(short sScanCode)
	{
		Short key = null;

		for(int i=0;i<pressedKeys.size();i++)
		{
			Short keyPress = (Short)(pressedKeys.elementAt(i));
			short sKeyPressForRelease = keyPress.shortValue();
			if(sKeyPressForRelease == sScanCode)
			{
				key = keyPress;
				break;
			}
		}

		return key;
	}

	public void modalDialogActivated()
	{
		Trace.logInfo("VideoViewerTrace","JFrameViewerCmdPanel:modalDialogActivated");

		// The native key listener is stopped around the focus command and then restarted.
		if(session != null)
		{
			if(LinuxLibrary.isLibraryLoaded())
			{
				LinuxLibrary.stopKeyListener(this);
			}
			else if(SolarisLibrary.isLibraryLoaded())
			{
				SolarisLibrary.stopKeyListener(this);
			}
			try {
				session.cmdFocusControl(false);
			} catch (IOException e) {
				Trace.logError("VideoViewerTrace",e.getMessage(),e);
			}
			if(LinuxLibrary.isLibraryLoaded())
			{
				LinuxLibrary.startKeyListener(this);  // restart listener
			}
			else if(SolarisLibrary.isLibraryLoaded())
			{
				SolarisLibrary.startKeyListener(this);
			}
		}
	}

	public java.awt.Component getViewComponent() {
		return this;
	}

	static Class ownClass;

	/**
	 * Locates this class for loading resources from the current package.
	 */
	static Class ownClass()
	{
	   // Loaded lazily without synchronization. Concurrent first calls may each load the class,
	   // with the same result.
	   if (ownClass == null)
		   ownClass = loadClass("com.valtarex.video.JFrameViewerCmdPanel");
	   return ownClass;
	}
	static Class loadClass(String className) {
	try {
		return Class.forName(className);
	}
	catch (ClassNotFoundException code) {
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(code);
	}

	}
}
