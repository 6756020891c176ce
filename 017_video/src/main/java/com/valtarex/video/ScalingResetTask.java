/*
 * Marks the viewer busy, reloads the session's persistent data, waits 1.5 seconds, then applies
 * 640 by 480 scaling through GuiUtils and clears busy.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

class ScalingResetTask implements Runnable
{
	private final JFrameViewer viewer;
	
	ScalingResetTask(JFrameViewer viewer)
	{
		this.viewer = viewer;
	}
	
	@Override
	public void run()
	{
		viewer.setBusy(true);
		viewer.session.getPersistentData();
		try
		{
			// An interrupt is ignored, so the wait may end early.
			Thread.sleep(1500);
		}
		catch (InterruptedException ex)
		{
			// Nothing
		}
		Trace.logInfo("VideoViewerTrace.JFrameViewer", "Resetting the Frame to the Minimum size that it can be outside of Auto and Full");
		GuiUtils guiUtils = new GuiUtils();
		guiUtils.setScaling(viewer.session, false, 640, 480);
		viewer.setBusy(false);
	}
}
