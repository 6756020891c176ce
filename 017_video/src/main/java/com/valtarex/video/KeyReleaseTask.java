/*
 * After a half-second pause, sends two presses and one release of key code 226 to the session, but
 * only if the window was deactivated recently.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

class KeyReleaseTask implements Runnable
{
	private final JFrameViewer viewer;
	
	KeyReleaseTask(JFrameViewer viewer)
	{
		this.viewer = viewer;
	}
	
	@Override
	public void run()
	{
		try
		{
			Thread.sleep(500);

		}
		catch (InterruptedException e)
		{
			// nothing
		}

		Trace
				.logInfo("VideoViewerTrace.JFrameViewer",
						"JFrameViewer.notifyKeyReleased Check if window deactivated recently.");
		if (viewer.windowDeactivatedRecently)
		{
			viewer.session.cmdKeyPressed(226, true);
			viewer.session.cmdKeyPressed(226, true);
			viewer.session.cmdKeyReleased(226, true);
			
		}

		// Cleared whether or not any keys were sent.
		viewer.windowDeactivatedRecently = false;
	}
}
