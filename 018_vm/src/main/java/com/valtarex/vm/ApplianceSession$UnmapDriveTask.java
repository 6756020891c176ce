package com.valtarex.vm;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

// Unmaps the local drive mapped to a remote drive and
// optionally ejects the CD.
class ApplianceSession$UnmapDriveTask implements Runnable {

    private final short remoteDrive;
	private final ApplianceSession session;
    ApplianceSession$UnmapDriveTask(ApplianceSession session1, short bRemoteDrive) {
    	session = session1;
        remoteDrive = bRemoteDrive;
    }

    public void run() {

	// A local drive must be mapped to remoteDrive. A null result throws NullPointerException on
	// the next line.
	LocalDrive lParentDriveEntry = ApplianceSession.getLocalDrives(session).getRemoteDriveToLocalDriveMapping(remoteDrive);
	
	session.unmapDrive(lParentDriveEntry.getDriveNumber());
			
	// type 2 is a CD drive
	if(lParentDriveEntry.getType() == 2)
	{
		// Ejecting happens only when EjectCdWhenUnmapped is set, default false. Eject failures are
		// ignored, and the unmap still stands.
		if(OptionsFile.getBoolean("EjectCdWhenUnmapped", false)) 
		{
			try
			{
				ApplianceSession.getNativeLibrary(session).ejectCd(lParentDriveEntry.getName());
			}
			catch (ExceptionRequestFailed e)
			{
				// ignore any errors from trying to eject a CD
			}
		}
	}
    }
}
