package com.valtarex.video;

/**
 * The full screen window of a video session: a JFrameViewer without decorations that covers the
 * screen, its toolbar showing the buttons back to the normal window and to close the session.
 */
public class JFrameFullScreen extends JFrameViewer
{
	public JFrameFullScreen(ApplianceSession session, String sessionName, boolean skipWindowsMessages)
	{
		super(session, sessionName, skipWindowsMessages, true);
	}
}
