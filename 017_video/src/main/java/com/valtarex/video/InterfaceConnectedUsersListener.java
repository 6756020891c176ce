package com.valtarex.video;

/**
 * Told the users connected to the appliance each time the session receives the list.
 */
interface InterfaceConnectedUsersListener
{
	public void connectedUsersResponse(int nUsers, String[] aszUsers);
}
