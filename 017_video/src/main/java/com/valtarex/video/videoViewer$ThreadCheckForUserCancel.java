/*
 * Runs a background thread during a viewer login and polls an elapsed-time dialog every 10 ms for
 * a user cancel or a timeout. The constructor builds the dialog into the viewer's shared
 * elapsedTimeDialog field and starts the thread itself. On a cancel or timeout it closes the login
 * input's socket, if there is one, and disables the cancel button; on a timeout it also closes the
 * dialog and shows an error. The loop reads and writes the viewer's userCancelled flag and reads
 * applianceSessionRunning, so other code ending the session also ends this thread.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JDialogElapsedTime;
import com.valtarex.lib.gui.dialogs.Message;

import java.text.MessageFormat;

class videoViewer$ThreadCheckForUserCancel extends Thread{
	int timeout = 0;
	boolean timedOut = false;
	String applianceName = "";
	private final videoViewer viewer;
	/**
	 * The dialog is assigned before start is called, so run never sees an unset elapsedTimeDialog
	 * from this constructor; a timeout of 0 turns the timeout check off.
	 */
	public videoViewer$ThreadCheckForUserCancel( videoViewer viewer, String applianceName, int timeout) {
		this.viewer = viewer;
		this.applianceName = applianceName;
		Object values[] = {applianceName};
		String msgStr = MessageFormat.format(videoViewer.localization.getString("videoViewer_ElapsedTime_Msg"), values);
		viewer.elapsedTimeDialog = new JDialogElapsedTime(null, videoViewer.localization.getString("videoViewer_ElapsedTime_Title"), msgStr);
		viewer.elapsedTimeDialog.setEnableCancelButton(true);
		this.timeout = timeout;
		this.start();
	}
	public void run() 
	{
		try
		{			
			
			while(true)
	
			{
				try
				{ 
					this.sleep(10);
				}
				catch(InterruptedException ie)
				{}
	
				//check if the user cancelled
				if(!viewer.userCancelled)
				{
					viewer.userCancelled = viewer.elapsedTimeDialog.checkCancelButton();
	
					// The timeout applies only while a login is in progress and timeout is
					// nonzero, and it is compared against the dialog's own elapsed time.
					if((videoViewer.isLoginInProgress(viewer))&&(timeout !=0) && (viewer.elapsedTimeDialog.getDialogTime() >= timeout))
					{
						if (videoViewer.getLoginInput(viewer) != null)
							videoViewer.getLoginInput(viewer).getSocket().close();
						viewer.elapsedTimeDialog.setEnableCancelButton(false);
						timedOut = true;
						videoViewer.callCloseElapsedTimeDialog(viewer);
						Object values[] = {applianceName};
						Message.show(null,MessageFormat.format(videoViewer.localization.getString("videoViewer_Time_Time_Out_Error"),values));
					}
					// Evaluated in the same pass as the timeout check, so a cancel read in this
					// iteration closes the socket right away.
					if(viewer.userCancelled)
					{
						if ((videoViewer.getLoginInput(viewer) != null)&&(videoViewer.isLoginInProgress(viewer)))
							videoViewer.getLoginInput(viewer).getSocket().close();
						viewer.elapsedTimeDialog.setEnableCancelButton(false);
						Trace.logInfo("VideoViewerTrace","(videoViewer ThreadCheckForUserCancel) user cancelled from elapsed dialog");
					}
						
				}
	
				// Checked every pass, even after userCancelled was already set earlier, so a
				// closed dialog, a cancel, a running session or a timeout each stops polling.
				if(!viewer.elapsedTimeDialog.isDisplayable() || viewer.userCancelled || viewer.applianceSessionRunning || timedOut)
				{
					break;
				}
	
			}
		}
		catch(Exception e)
		{
			// Any exception, including one from closing the socket, ends the loop; it is only
			// logged, and the final trace line below still runs.
			Trace.logError("VideoViewerTrace", "Exception in ThreadCheckForUserCancel: "+e.getMessage());
		}

		Trace.logInfo("VideoViewerTrace", "Leaving ThreadCheckForUserCancel m_bUserCancelled:"+viewer.userCancelled+" m_bApplianceSessionRunning:"+viewer.applianceSessionRunning);
	}
}
