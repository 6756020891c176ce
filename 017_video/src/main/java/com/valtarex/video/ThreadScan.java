/*
 * Runs a thread that cycles through the frame's thumbnail panels and connects to each server in
 * turn. A login dialog may appear only on the first pass, when login status is 1 or 2. The thread
 * stays connected for viewTimePerServer seconds, disconnects, waits timeBetweenServers seconds,
 * then moves to the next index. It reads and writes the frame's panels, credentials and toolbar,
 * and polls the frame's alive, closing and pause flags. When the loop ends, it terminates and
 * clears every panel and disposes the frame.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.dialogs.JDialogLogin;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.CachedCredentials;
import com.valtarex.lib.util.UsernamePassword;

import java.text.MessageFormat;

class ThreadScan
	extends Thread
{
	/**
	 * Parent frame; set to null once run has disposed it.
	 */
	JFrameThumbnail frame;
	/**
	 * True from the start of run until its last line.
	 */
	boolean running;
	/**
	 * Cleared at the top of each pass; while the scan is paused and this is set, the panel
	 * reconnects once.
	 */
	boolean reconnectPending;
	/**
	 * Index into frame.thumbnailPanels of the panel being scanned; wraps to 0 after the last
	 * panel.
	 */
	int serverIndex;

	public ThreadScan(JFrameThumbnail parentFrame)
	{
		super("Scan Mode Thread");
		frame = parentFrame;
		// The thread starts as soon as it is built, after frame is assigned.
		start();
	}

	public void run()
	{
		// PanelToolbar.abortFlag is read only once, so later changes are not seen; while it is
		// nonzero, most loops below stop after one iteration.
		int abortFlag = PanelToolbar.abortFlag;
		running = true;
		boolean firstTry = true;
		AVSPStatus loginStatus = new AVSPStatus();

		while (frame.isAlive() && !frame.isClosing())
		{
			boolean loginCancelled = false;
			boolean scanned = false;
			reconnectPending = false;
			final DSPath dsPathInteractiveSession = frame
					.thumbnailPanels[serverIndex].getDSPathInteractiveSession();

			// only scan servers with thumbnails enabled and no interactive viewer session running
			if (frame.thumbnailPanels[serverIndex].isScanEnabled() && dsPathInteractiveSession == null)
			{
				while (true)
				{
					Trace.logInfo("ThreadScan",
							"JFrameThumbnail.threadScan connecting to appliance");

					// Connects the panel and records the outcome in loginStatus, which the retry
					// check below reads.
					frame.thumbnailPanels[serverIndex].connectAppliance(true, loginStatus);

					// during the first pass, let the user retry a login that failed with status 1 or 2
					if (firstTry == false
							|| (loginStatus.getLoginStatus() != 2 && loginStatus.getLoginStatus() != 1))
					{
						break;
					}

					try
					{
						// Serializes the message and login dialogs with any other code that locks
						// the same object.
						synchronized (JFrameThumbnail.dialogLock)
						{

							if ( frame.thumbnailPanels[serverIndex].getFirstDSPath().getUCC() )
							{
								String msg = MessageFormat
										.format(JFrameThumbnail.resourceManager
												.getString("JFrameThumbnail_Invalid_Server_Credentials"),
												new Object[] { frame.thumbnailPanels[serverIndex]
														.getServerName() });
								Message.show(frame, msg);
							}
							JDialogLogin jdLogin = new JDialogLogin(frame,
									JFrameThumbnail.resourceManager
											.getString("JFrameThumbnail_Login"), frame
											.thumbnailPanels[serverIndex].getUserCredentials());
							jdLogin.setModal(true);
							jdLogin.setVisible(true);
							
							if (jdLogin.wasOkPressed())
							{
								// save user name and password and update all panels for specified IP
								UsernamePassword loginCredentials = frame.thumbnailPanels[serverIndex]
										.getUserCredentials();
								String vmmIPAddress = frame.thumbnailPanels[serverIndex].getIPAddress();
								frame.credentials = loginCredentials;
								if (frame.thumbnailPanels[serverIndex].getFirstDSPath().getUCC())
									CachedCredentials.setCredentials(frame.credentials);

								// Copies the new credentials to every panel with the same IP
								// address; for example, two panels on one appliance both receive
								// them.
								for (int i = 0; i < frame.thumbnailPanels.length; i++)
								{
									if (frame.thumbnailPanels[i].getIPAddress().compareTo(vmmIPAddress) == 0)
									{
										frame.thumbnailPanels[i].setUserCredentials(loginCredentials, true);
									}
									if ( abortFlag != 0 )
									{
										break;
									}
								}

								if ( abortFlag != 0 )
								{
									loginCancelled = true;
								}
							}
							else
							{
								loginCancelled = true;
							}
						}
					}
					catch (ExceptionConstructorFailed ex)
					{
						Trace.logError("ThreadScan", ex.getMessage(), ex);
					}

					if (loginCancelled)
					{
						break;
					}
				}

				if (!loginCancelled)
				{
					try
					{
						// viewTimePerServer is the number of seconds to remain connected to server
						Trace.logInfo("ThreadScan",
								"JFrameThumbnail.threadScan starting time per server seconds: "
										+ frame.viewTimePerServer);
						// Each iteration sleeps about one second, so a viewTimePerServer of 10
						// keeps the connection for roughly ten seconds.
						for (int x = 0; x < frame.viewTimePerServer; x++)
						{
							boolean alive = frame.isAlive();
							if (alive)
							{
								Thread.sleep(1000);
							}
							if (!alive || abortFlag != 0)
							{
								Trace.logInfo("ThreadScan",
										"JFrameThumbnail.threadScan JFrameThumbnail is not alive");
								if (abortFlag == 0)
								{
									break;
								}
							}
							// a paused scan does not count down the view time
							if (frame.isScanPaused())
							{
								if (reconnectPending)
								{
									frame.thumbnailPanels[serverIndex].connectAppliance(true, loginStatus);
									reconnectPending = false;
								}
								// Cancels the loop increment, so time spent paused does not count
								// toward the view time.
								x--;
							}
							
							if (abortFlag != 0)
							{
								break;
							}
						}
						Trace.logInfo("ThreadScan",
								"JFrameThumbnail.threadScan ending time per server seconds: "
										+ frame.viewTimePerServer);
					}
					catch (InterruptedException e)
					{
					}

					// Disconnects only if the thumbnail connection is still up.
					if (frame.thumbnailPanels[serverIndex].isConnectedForThumbnail())
					{
						Trace.logInfo("ThreadScan",
								"JFrameThumbnail.threadScan disconnecting appliance");
						frame.thumbnailPanels[serverIndex].disconnect();
					}
				}

				try
				{
					Trace.logInfo("ThreadScan",
							"JFrameThumbnail.threadScan starting time between servers seconds: "
									+ frame.timeBetweenServers);
					// The limit is re-read through the getter on every iteration, while the log
					// lines print the field.
					for (int x = 0; x < frame.getTimeBetweenServers(); x++)
					{
						boolean alive = frame.isAlive();
						if (alive)
						{
							Thread.sleep(1000);
						}
						if (!alive || abortFlag != 0)
						{
							Trace.logInfo("ThreadScan",
									"JFrameThumbnail.threadScan JFrameThumbnail is not alive");
							if (abortFlag == 0)
							{
								break;
							}
						}
						// As above, a paused scan keeps the same count.
						if (frame.isScanPaused()) x--;
						
						if (abortFlag != 0)
						{
							break;
						}
					}
					Trace.logInfo("ThreadScan",
							"JFrameThumbnail.threadScan ending time between servers seconds: "
									+ frame.timeBetweenServers);
					scanned = true;
				}
				catch (InterruptedException e)
				{
					// An interruption marks the server as scanned only when abortFlag is zero.
					scanned = abortFlag == 0;
				}
			}

			if (!scanned)
			{
				Trace.logInfo("ThreadScan", "JFrameThumbnail.threadScan did not scan, isScanEnabled:"
						+ frame.thumbnailPanels[serverIndex].isScanEnabled()
						+ " isThisDeviceIDSessionRunning:" + (dsPathInteractiveSession != null));
			}

			// With 3 panels, index 2 becomes 3, which is at least 3, so it wraps to 0 and firstTry
			// is cleared; later passes skip the login dialog.
			boolean wrapped = ++serverIndex >= frame.thumbnailPanels.length;
			if (wrapped)
			{
				serverIndex = 0;
				firstTry = false;
			}
			// The 100 ms pause is skipped on wrap-around unless abortFlag is nonzero.
			if (!wrapped || abortFlag != 0)
			{
				// short pause before moving to the next server
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}
			
			if ( abortFlag != 0 )
			{
				break;
			}
		}
		
		// tell all the thumbnails that they should prepare to exit
		for (int panelIndex = 0; panelIndex < frame.thumbnailPanels.length; panelIndex++)
		{
			// Null entries are skipped, and every slot is then cleared.
			if (frame.thumbnailPanels[panelIndex] != null)
			{
				frame.thumbnailPanels[panelIndex].terminateThumbnail();
			}
			frame.thumbnailPanels[panelIndex] = null;
			
			if ( abortFlag != 0 )
			{
				break;
			}
		}
		frame.getContentPane().removeAll();
		frame.toolbar = null;
		frame.dispose();
		// The frame reference is dropped only after it has been disposed.
		frame = null;
		
		Trace.logInfo("ThreadScan", "JFrameThumbnail.threadScan leaving threadScan");
		running = false;
	}
}
