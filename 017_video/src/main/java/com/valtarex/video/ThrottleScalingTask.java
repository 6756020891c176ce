/*
 * Waits for scaling to finish, then clears the throttle flag, resumes video data and refreshes the
 * pane.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.OS;

import java.io.IOException;

class ThrottleScalingTask implements Runnable
{
	private final JFrameViewer viewer;
	
	ThrottleScalingTask(JFrameViewer viewer)
	{
		this.viewer = viewer;
	}
	
	@Override
	public void run()
	{
		// wait...
		int iterations = 20; // delays for a max of 2 seconds
		// Linux and Solaris get 30 polls of 100 ms, a 3 second cap.
		if (OS.isLinux() || OS.isSolaris())
		{
			iterations = 30;
		}
		int i = iterations;
		while (!viewer.isScalingDone() && i-- > 0)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException ex)
			{
				// An interrupt ends the wait only when the toolbar abort flag is nonzero;
				// otherwise polling continues.
				if (PanelToolbar.abortFlag != 0)
				{
					break;
				}
			}
		}
		Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer.throttleScaling) out of loop");
		viewer.throttleScalingActive = false;
		Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer.throttleScaling) m_bThrottleScalingActive = false");
		viewer.videoPanel.ignoreVideoData(false);
		try
		{
			Trace.logInfo("VideoViewerTrace.JFrameViewer", "(JFrameViewer throttleScaling) calling cmdRefreshPane");
			viewer.session.cmdRefreshPane();
			// Reached only if cmdRefreshPane returns without an IOException.
			viewer.setBusy(false);
		}
		catch (IOException e)
		{
			// nothing
		}
	}
}
