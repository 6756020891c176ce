/*
 * Wraps the viewer's full-screen toggle as a Runnable so it can be scheduled.
 */
package com.valtarex.video;

class FullScreenToggleTask implements Runnable
{
	private final JFrameViewer viewer;
	
	FullScreenToggleTask(JFrameViewer viewer)
	{
		this.viewer = viewer;
	}
	
	@Override
	public void run()
	{
		viewer.fullScreenToggle();
	}
}
