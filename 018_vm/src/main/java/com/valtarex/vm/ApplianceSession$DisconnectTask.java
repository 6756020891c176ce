/*
 * Turns a disconnect reason byte into a trace entry, an event logged through the session and, for
 * five of the six listed reasons, a modal dialog for the user. The constructor stores the session
 * and the reason. run() picks localized text from the resource bundle held in ApplianceSession.a
 * and records the event. It then shows the text while a disconnect-message flag on the session is
 * raised. A reason with no case label takes the default branch, which logs nothing and shows
 * nothing.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.video.SessionManager;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

// Logs the disconnect reason for the session and informs
// the user of the disconnection.
class ApplianceSession$DisconnectTask implements Runnable {
    ApplianceSession$DisconnectTask(ApplianceSession session1, byte disconnectReason1) {
        session = session1;
        disconnectReason = disconnectReason1;
    }

    /**
     * message starts empty and only the case branches fill it, so the length test after the switch
     * decides whether any dialog appears.
     */
    public void run() {
		String message = "";

		// The byte is widened to int for the switch, so only the listed small values match; any
		// other value, including a negative one, goes to default.
		switch (disconnectReason) {
	        case 4: // PACKET_DISCONNECT_REASON_CHANNEL_PREEMPTED_BY_LOCAL_USER
		    {
	    		Trace.logInfo("VirtualMedia", "VirtualMedia.applianceSession.responseDisconnect bDisconnectReason=PACKET_DISCONNECT_REASON_CHANNEL_PREEMPTED_BY_LOCAL_USER");
				// The preempted case passes 3 and a fixed, untranslated detail string to
				// logEventSession, while every other case passes 2 and a localized reason.
				message = ApplianceSession.a.getString("ApplianceSession_DISCONNECT_PREEMPTED_BY_LOCAL_USER");
				session.logEventSession(3, "Other User");
	            break;
	        } 
	        case 2: // PACKET_DISCONNECT_REASON_APPLIANCE_REBOOT
		    {
		    	Trace.logInfo("VirtualMedia", "VirtualMedia.applianceSession.responseDisconnect bDisconnectReason=PACKET_DISCONNECT_REASON_APPLIANCE_REBOOT");
		    	// The reboot pattern is formatted with one argument, the appliance name from
		    	// BrandNaming, before it becomes the message.
		    	Object args[] = 
		    	{ 
		    		BrandNaming.getApplianceName(true) 	
		    	};
		        message = MessageFormat.format(ApplianceSession.a.getString("ApplianceSession_DISCONNECT_REBOOT"), args);
	            session.logEventSession(2, ApplianceSession.a.getString("ApplianceSession_Terminate_Reason_Appliance_Reboot")); 				
	            break;
		    } 
	        case 0: // PACKET_DISCONNECT_REASON_ADMINISTRATOR
	        {
	    		Trace.logInfo("VirtualMedia", "VirtualMedia.applianceSession.responseDisconnect bDisconnectReason=PACKET_DISCONNECT_REASON_ADMINISTRATOR");
		        message = ApplianceSession.a.getString("ApplianceSession_DISCONNECT_ADMINISTRATOR");
	            session.logEventSession(2, ApplianceSession.a.getString("ApplianceSession_Terminate_Reason_Admin_Terminated"));
				break;
	        }
	        case 3: // PACKET_DISCONNECT_REASON_DSRIQ_UPGRADE
	        {
	    		Trace.logInfo("VirtualMedia", "VirtualMedia.applianceSession.responseDisconnect bDisconnectReason=PACKET_DISCONNECT_REASON_DSRIQ_UPGRADE");
		        message = ApplianceSession.a.getString("ApplianceSession_DISCONNECT_DSRIQ_UPGRADE");
	            session.logEventSession(2, ApplianceSession.a.getString("ApplianceSession_Terminate_Reason_Dsriq_Upgrading")); 				
            	break;
	        }
	        case 1: // PACKET_DISCONNECT_REASON_IDLE_TIMEOUT
	        {
	    		Trace.logInfo("VirtualMedia", "VirtualMedia.applianceSession.responseDisconnect bDisconnectReason=PACKET_DISCONNECT_REASON_IDLE_TIMEOUT");
		        message = ApplianceSession.a.getString("ApplianceSession_DISCONNECT_IDLE_TIMEOUT");
	            session.logEventSession(2, ApplianceSession.a.getString("ApplianceSession_Terminate_Reason_Idle_Timeout")); 				
            	break;
	        }
	          case 6: // PACKET_DISCONNECT_REASON_KVM_LOCK_KVM_CLOSED
	    		{
	    			Trace.logInfo("VirtualMedia", "VirtualMedia.applianceSession.responseDisconnect bDisconnectReason=PACKET_DISCONNECT_REASON_KVM_LOCK_KVM_CLOSED");
	    			// no message is displayed for this reason
		   		message = "";
				session.logEventSession(2, ApplianceSession.a.getString("ApplianceSession_Terminate_Reason_KVM_LOCK_KVM_CLOSED")); 									
	             break;
	    		} 
	    	default: 
	            break;
		}

	// The KVM-closed case and the default case leave message empty, so they end here without a
	// dialog.
	if(message.length() > 0)		
	{
		Trace.logInfo("VirtualMedia", "VirtualMedia.applianceSession.responseDisconnect going to display message box to inform user of disconnection");
		Object[] args = {
		    message
		};
				
		MessageFormat.format(ApplianceSession.a.getString("ApplianceSession_DISCONNECTED"), args);	
		// flag is set while the disconnect message box is shown
		ApplianceSession.setDisconnectMessageShown(session, true);
		// showMessageDialog blocks until the user closes it, so the flag raised just before stays
		// true while the dialog is open. The parent frame is looked up by the session's device ID,
		// and the final 1 is JOptionPane's information-message type.
		JOptionPane.showMessageDialog(SessionManager.getFrameForSession(session.getDeviceID(),true), message, ApplianceSession.a.getString("ApplianceSession_DISCONNECT_TITLE"), 1);
		ApplianceSession.setDisconnectMessageShown(session, false);			
		Trace.logInfo("VirtualMedia", "VirtualMedia.applianceSession.responseDisconnect returned fromy message box to inform user of disconnection");
	}

	}

		/**
		 * Session that receives the event log entry and supplies the device ID for the dialog's
		 * parent frame.
		 */
		private final ApplianceSession session;

    	/**
    	 * Reason code matched against the case labels in run().
    	 */
    	private final byte disconnectReason;
}
