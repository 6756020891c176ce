package com.valtarex.vm;

import com.valtarex.lib.gui.dialogs.Message;

import java.text.MessageFormat;

// Unmaps the affected local drive after a mapping error and
// displays an error message dialog.
class ApplianceSession$MappingErrorTask implements Runnable {
    private final int errorCode;
	private final short remoteDrive;
	private final ApplianceSession session;
    ApplianceSession$MappingErrorTask(ApplianceSession sess, int errorCode1, short remoteDrive1) {
        session = sess;
    	errorCode = errorCode1;
        remoteDrive = remoteDrive1;
    }

    /**
     * Codes 5, 4, 8 and 2 unmap the drive and show a message. Code 6 only unmaps. Code -1 unmaps
     * and shows a message. Codes 1, 3, 7 and others do neither.
     */
    public void run() {
        String errorMessage = "";
        switch(errorCode) {
        case 1:
        case 3:
        case 7:
            break;
        case 5:
        	// Find the local drive that associated with the remote drive
        	// that just failed to map
        	LocalDrive driveToRemove = ApplianceSession.getLocalDrives(session).getRemoteDriveToLocalDriveMapping(remoteDrive);
        	// If a local drive was mapped to the remote drive that 
        	// just failed to map, then unmap that local drive
        	if(driveToRemove != null)
        	{
        	    // Unmapped before the message is built. Code 5 shows its message even when no
        	    // local drive is found.
        	    session.unmapDrive(driveToRemove.getDriveNumber());
        	}

			errorMessage = ApplianceSession.a.getString("ApplianceSession_MAPPING_FAILED_DRIVE_ALREADY_ATTACHED");

            break;
        case 2:
        	// Find the local drive that associated with the remote drive
        	// that just failed to map
        	driveToRemove = ApplianceSession.getLocalDrives(session).getRemoteDriveToLocalDriveMapping(remoteDrive);
        	// If a local drive was mapped to the remote drive that 
        	// just failed to map, then unmap that local drive
        	if(driveToRemove != null)
        	{
        	    session.unmapDrive(driveToRemove.getDriveNumber());
            	// Retrieve the drive name from the local drive structure for
            	// the local drive to remove
                Object args[] = {
                    driveToRemove.getName()
                };
                errorMessage = MessageFormat.format(ApplianceSession.a.getString("ApplianceSession_READ_FAILED"), args);
                // When JFrameVirtualMedia.H is true, the message without the drive name replaces
                // the named one.
                if(JFrameVirtualMedia.H)
                {
                	errorMessage = ApplianceSession.a.getString("ApplianceSession_READ_FAILED_UNKNOWN_DRIVE");
                }
        	} else {
        		// we were unable to recover the local drive information,
        		// show the default error message
        		errorMessage = ApplianceSession.a.getString("ApplianceSession_READ_FAILED_UNKNOWN_DRIVE");
        	}
            break;
        case 4:
        	errorMessage = ApplianceSession.a.getString("ApplianceSession_MAPPING_FAILED_USB_NOT_CONNECTED");
        	driveToRemove = ApplianceSession.getLocalDrives(session).getRemoteDriveToLocalDriveMapping(remoteDrive);
        	// If a local drive was mapped to the remote drive that 
        	// just failed to map, then unmap that local drive
        	if(driveToRemove != null)
        	{
        	    session.unmapDrive(driveToRemove.getDriveNumber());
        	}
            break;
        case 8:
        	errorMessage = ApplianceSession.a.getString("ApplianceSession_MAPPING_FAILED");
        	driveToRemove = ApplianceSession.getLocalDrives(session).getRemoteDriveToLocalDriveMapping(remoteDrive);
        	// If a local drive was mapped to the remote drive that 
        	// just failed to map, then unmap that local drive
        	if(driveToRemove != null)
        	{
        	    session.unmapDrive(driveToRemove.getDriveNumber());
        	}
            break;
        // Code 6 unmaps quietly; errorMessage stays empty.
        case 6:
        	driveToRemove = ApplianceSession.getLocalDrives(session).getRemoteDriveToLocalDriveMapping(remoteDrive);
        	// If a local drive was mapped to the remote drive that 
        	// just failed to map, then unmap that local drive
        	if(driveToRemove != null)
        	{
        	    session.unmapDrive(driveToRemove.getDriveNumber());
        	}
            break;
        case -1:
        	driveToRemove = ApplianceSession.getLocalDrives(session).getRemoteDriveToLocalDriveMapping(remoteDrive);
        	// If a local drive was mapped to the remote drive that 
        	// just failed to map, then unmap that local drive
        	if(driveToRemove != null)
        	{
        	    session.unmapDrive(driveToRemove.getDriveNumber());
	        	// Retrieve the drive name from the local drive structure for
	        	// the local drive to remove
	            Object args[] = {
	                driveToRemove.getName()
	            };
	            errorMessage = MessageFormat.format(ApplianceSession.a.getString("ApplianceSession_UNKNOWN_DEVICE_ERROR"), args);
                // When JFrameVirtualMedia.H is true, the message without the drive name is used.
                if(JFrameVirtualMedia.H)
                {
                	errorMessage = ApplianceSession.a.getString("ApplianceSession_UNKNOWN_DEVICE_ERROR_UNKNOWN_DRIVE");
                }
        	} else {
        		// we were unable to recover the local drive information,
        		// show the default error message
        		errorMessage = ApplianceSession.a.getString("ApplianceSession_UNKNOWN_DEVICE_ERROR_UNKNOWN_DRIVE");
        	}
            break;
        default:
            break;
        }
        // An empty message means no dialog.
        if(errorMessage.length() > 0)
        {
            Message.show(ApplianceSession.getParent(session), errorMessage);
        }
    }
    }
