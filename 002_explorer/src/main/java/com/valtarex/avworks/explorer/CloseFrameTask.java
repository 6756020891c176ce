/*
 * Shuts the explorer down. It first claims the close under the explorer's close lock, so only one
 * request proceeds. It then asks the window manager to close all windows, detaches the explorer's
 * event listener and waits for registered windows to disappear. Finally it shuts down the service
 * API, disposes the frame and exits the JVM. If closeAllWindows returns false, the action is ended
 * and the close flag is cleared so a later request can try again.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.AVWorksService;
import com.valtarex.avworks.services.AVWorksWindowManager;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

class CloseFrameTask implements Runnable
{
	private final JFrameExplorer explorer;

	CloseFrameTask(JFrameExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void run()
	{
		// The check and the set happen under one lock, so two concurrent close requests cannot
		// both pass.
		synchronized( explorer.getCloseLock() )
		{
			if (explorer.isCloseRequested())
			{
				// Already active, don't allow a second close request
				Trace.logInfo("JFrameExplorer:doActionCloseFrame", "Already flagged to close, will ignore this request to close");
				return;
			}
			Trace.logInfo("JFrameExplorer:doActionCloseFrame", "Setting flag to indicate close is now active");
			explorer.setCloseRequested(true);
		}

		Trace.logInfo("JFrameExplorer:doActionCloseFrame", "Starting close process");
		explorer.beginAction();
		Trace.logInfo("JFrameExplorer", "About to make call to close all open windows");
		if (AVWorksWindowManager.closeAllWindows() == false)
		{
            explorer.endAction();
            explorer.setCloseRequested(false);
			return;
		}
		try
		{
			// A failure to remove the listener is ignored and shutdown continues.
			AVWorksEventBroadcaster.removeListener(explorer.getEventListener());
		} catch (ExceptionInvalidArgument e)
		{
		}

		// Wait up to about 8 seconds for the registered windows to close
		Trace.logInfo("JFrameExplorer", "Entering timed loop to wait for windows to close");
		int iPtr = 0;
		// 800 passes of a 10 ms sleep bound the wait to roughly 8 seconds plus polling time. The
		// loop stops early once no registered windows remain.
		while (iPtr < 800)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e) {}

			if (AVWorksWindowManager.getRegisteredWindows(true).length == 0)
			{
				break;
			}
			iPtr++;
            // With singleIteration set, only one poll is made.
            if(AbstractTableModelUnitList.singleIteration == true)
            {
            	break;
            }

        }
		Trace.logInfo("JFrameExplorer", "Done waiting for all windows to close");

		Trace.logInfo("JFrameExplorer", "About to make call to shutdown the AVWorksServices API");
		AVWorksService.shutdown();
		Trace.logInfo("JFrameExplorer", "The AVWorksService was shutdown");

        explorer.setVisible(false);
        explorer.dispose();
        explorer.setActiveFrame(null);

		Trace.logInfo("JFrameExplorer", "About to call System.exit");
        // Exit status 0 ends the process, so nothing after this call runs.
        System.exit(0);
    }
}
