/*
 * Runnable run after a single cursor is deactivated: it restores the stored local cursor type on
 * the video panel, refreshes the window title, and asks the session to realign the mouse.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;

class CursorDeactivatedTask implements Runnable
{
	private final JFrameViewer viewer;
	
	CursorDeactivatedTask(JFrameViewer viewer)
	{
		this.viewer = viewer;
	}

	@Override
	public void run()
	{
		ApplianceSessionInfo ss = viewer.session.getPersistentDataReference();
		viewer.videoPanel.setLocalCursorType(ss.getLocalCursorType());
		viewer.setTitle(viewer.getTitleText());
		try
		{
			viewer.session.cmdMouseAlign();
		}
		catch (IOException e)
		{
			Trace.logError("VideoViewerTrace.JFrameViewer", e.getMessage(), e);
		}
		Trace.logInfo("VideoViewerTrace.JFrameViewer", "JFrameViewer.notifySingleCursorDeactivated returned from cmdMouseAlign");
		// Cleared last, even when cmdMouseAlign fails, because the IOException is only logged.
		viewer.cursorDeactivated = false;
	}
}
