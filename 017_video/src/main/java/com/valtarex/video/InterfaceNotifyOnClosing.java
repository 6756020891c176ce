package com.valtarex.video;

/**
 * Told when its appliance session is closing, before the session window is terminated.
 */
interface InterfaceNotifyOnClosing
{
	public void applianceSessionClosing();
}
