/*
 * Waits half a second, then unconditionally sends two presses and one release of key code 226.
 */
package com.valtarex.video;

class KeyTapTask implements Runnable
{
	private final JFrameViewer viewer;
	
	KeyTapTask(JFrameViewer viewer)
	{
		this.viewer = viewer;
	}
	
	@Override
	public void run()
	{
		try
		{
			// An interrupt just ends the wait early.
			Thread.sleep(500);

		}
		catch (InterruptedException e)
		{
			// nothing
		}
		
		viewer.session.cmdKeyPressed(226, true);
		viewer.session.cmdKeyPressed(226, true);
		viewer.session.cmdKeyReleased(226, true);
		
	}
}
