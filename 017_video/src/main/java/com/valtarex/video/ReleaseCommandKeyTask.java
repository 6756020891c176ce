/*
 * Runnable that sends a single release of key code 224 to the viewer's session.
 */
package com.valtarex.video;

class ReleaseCommandKeyTask implements Runnable
{
	private final JFrameViewer viewer;
	
	ReleaseCommandKeyTask(JFrameViewer viewer)
	{
		this.viewer = viewer;
	}
	
	@Override
	public void run()
	{
		viewer.session.cmdKeyReleased(224, true);
	}
}
