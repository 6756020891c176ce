package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.lib.debug.Trace;

/**
 * Makes a folder shown in the explorer: tells the listeners that the folder changed in the given
 * file space.
 */
class SetFileSpaceThread extends Thread
{
	private int fileSpaceID;
	private int folderID;

	SetFileSpaceThread(int fileSpaceID, int folderID)
	{
		super("SetFileSpaceThread");
		this.fileSpaceID = fileSpaceID;
		this.folderID = folderID;
	}

	public void run()
	{
		Trace.logInfo("SetFileSpaceThread", "folder " + folderID + " in file space " + fileSpaceID);
		AVWorksEventBroadcaster.fireDatabaseFolderModifiedEvent(Integer.toString(folderID));
	}
}
