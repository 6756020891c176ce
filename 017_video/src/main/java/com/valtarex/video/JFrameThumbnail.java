package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.UsernamePassword;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The scan window: one thumbnail per server, which a ThreadScan visits in turn, staying
 * viewTimePerServer seconds with each and waiting timeBetweenServers seconds before the next. The
 * toolbar (PanelToolbarThumbnail) pauses the scan, sets these times and the thumbnail size, and
 * opens interactive sessions.
 */
public class JFrameThumbnail extends JFrame
{
	static final ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.video.Res");

	/** Keeps the login dialogs of different threads from showing at once. */
	static final Object dialogLock = new Object();

	/** Thumbnail size codes and their sizes. */
	static final int SIZE_320x240 = 11, SIZE_160x120 = 8, SIZE_80x60 = 5, SIZE_40x30 = 2;

	static ThreadScan threadScan;

	JPanelApplianceThumbnailTitle[] thumbnailPanels;

	UsernamePassword credentials;

	int viewTimePerServer;

	int timeBetweenServers;

	PanelToolbarThumbnail toolbar;

	private videoViewer viewer;

	private ApplianceSessionInfo sessionInfo;

	private JPanel thumbnailsPanel;

	private boolean alive = true;

	private boolean closing = false;

	private boolean scanPaused = false;

	private int thumbnailSize = SIZE_160x120;

	/**
	 * @param dsPaths the servers to scan
	 * @param pathArguments the same paths as given on the command line
	 * @param viewer the start that gives the arguments and the preference storage
	 */
	public JFrameThumbnail(String szTitle, DSPath[] dsPaths, String[] pathArguments, videoViewer viewer)
	{
		super(szTitle);
		this.viewer = viewer;
		this.credentials = new UsernamePassword(viewer.getLaunchProperties().getProperty("user", ""),
				viewer.getLaunchProperties().getProperty("password", ""));
		this.sessionInfo = new ApplianceSessionInfo(viewer.getInterfaceViewer(dsPaths[0]));
		viewTimePerServer = sessionInfo.getThumbnailViewTimePerServer();
		timeBetweenServers = sessionInfo.getThumbnailTimeBetweenServers();
		try
		{
			Image img = new ImageIcon(JFrameThumbnail.class.getResource("images/connectvideo16.gif")).getImage();
			setIconImage(img);
		}
		catch (Exception e)
		{
			Trace.logError("VideoViewerTrace", e.getMessage(), e);
		}

		thumbnailPanels = new JPanelApplianceThumbnailTitle[dsPaths.length];
		int nColumns = (int) Math.ceil(Math.sqrt(dsPaths.length));
		thumbnailsPanel = new JPanel(new GridLayout(0, nColumns, 4, 4));
		thumbnailsPanel.setBackground(Color.darkGray);
		for (int i = 0; i < dsPaths.length; i++)
		{
			thumbnailPanels[i] = new JPanelApplianceThumbnailTitle(this, new DSPath[] { dsPaths[i] }, new String[] { pathArguments[i] },
					credentials, getThumbnailWidth(thumbnailSize), getThumbnailHeight(thumbnailSize));
			thumbnailsPanel.add(thumbnailPanels[i]);
		}
		JPanel holder = new JPanel(new BorderLayout());
		holder.setBorder(javax.swing.BorderFactory.createEmptyBorder(28, 4, 4, 4));
		holder.add(thumbnailsPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(holder), BorderLayout.CENTER);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
		pack();
		setSize(Math.max(getWidth(), 480), getHeight());

		toolbar = new PanelToolbarThumbnail(0, 0, getLayeredPane().getWidth(), this, thumbnailPanels,
				viewer.getLaunchProperties().getProperty("helpurl", ""), true, false, 3, 1);
		getLayeredPane().add(toolbar, JLayeredPane.PALETTE_LAYER);
		toolbar.initToolbar(null);
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				if (toolbar != null)
					toolbar.setLocationOnParentResize(getLayeredPane().getWidth());
			}
		});

		viewer.getInterfaceViewer(dsPaths[0]).registerWindow(this, szTitle, 8);
		SessionManager.addSession(this);
		setVisible(true);
		threadScan = new ThreadScan(this);
	}

	videoViewer getViewer()
	{
		return viewer;
	}

	/**
	 * The window closes; the scan thread ends the thumbnail sessions and disposes of it.
	 */
	void close()
	{
		Trace.logInfo("VideoViewerTrace", "JFrameThumbnail closing");
		closing = true;
		alive = false;
		SessionManager.removeSession(this);
		setVisible(false);
	}

	public boolean isAlive()
	{
		return alive;
	}

	public boolean isClosing()
	{
		return closing;
	}

	public boolean isScanPaused()
	{
		return scanPaused;
	}

	public void pauseScan(boolean bPause)
	{
		scanPaused = bPause;
	}

	public int getViewTimePerServer()
	{
		return viewTimePerServer;
	}

	public int getTimeBetweenServers()
	{
		return timeBetweenServers;
	}

	/**
	 * Shows the scan preferences and keeps the times chosen.
	 */
	public void setPreferences()
	{
		JDialogThumbnailOptions dialog = new JDialogThumbnailOptions(this, "", true, sessionInfo, viewer.getLaunchProperties().getProperty("helpurl", ""));
		dialog.setVisible(true);
		if (dialog.wasOKPressed())
		{
			viewTimePerServer = dialog.getViewTimePerServer();
			timeBetweenServers = dialog.getTimeBetweenServers();
			try
			{
				sessionInfo.setThumbnailViewTimePerServer(viewTimePerServer);
				sessionInfo.setThumbnailTimeBetweenServers(timeBetweenServers);
				sessionInfo.setAll();
			}
			catch (ExceptionRequestFailed e)
			{
				Trace.logError("VideoViewerTrace", e.getMessage(), e);
			}
		}
	}

	public int getThumbnailSize()
	{
		return thumbnailSize;
	}

	/**
	 * Resizes every thumbnail: code 11 is 320x240, 8 is 160x120, 5 is 80x60 and 2 is 40x30.
	 */
	public void sizeThumbnails(int nSizeCode)
	{
		thumbnailSize = nSizeCode;
		for (int i = 0; i < thumbnailPanels.length; i++)
		{
			if (thumbnailPanels[i] != null)
				thumbnailPanels[i].setThumbnailSize(getThumbnailWidth(nSizeCode), getThumbnailHeight(nSizeCode));
		}
		pack();
		setSize(Math.max(getWidth(), 480), getHeight());
	}

	static int getThumbnailWidth(int nSizeCode)
	{
		switch (nSizeCode)
		{
		case SIZE_320x240:
			return 320;
		case SIZE_80x60:
			return 80;
		case SIZE_40x30:
			return 40;
		default:
			return 160;
		}
	}

	static int getThumbnailHeight(int nSizeCode)
	{
		return getThumbnailWidth(nSizeCode) * 3 / 4;
	}
}
