package com.valtarex.lib.gui;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface is used to allow a currently running instance of an
 * application to manage subsequent (i.e. duplicate) instances of the
 * application.  This interface says two things:
 * <ol>
 * <li value="1">The current app instance is still alive.</li>
 * <li>The current app instance can bring itself to the front
 * of the desktop.</li>
 * </ol>
 */
public interface InterfaceShowDuplicateApp extends Remote
{
	/**
	 * Returns true whenever the call reaches the instance, so a RemoteException, including a read
	 * timeout, is the only sign that the instance is gone.
	 */
	boolean isAlive() throws RemoteException;
	/**
	 * Called by a starting duplicate so that the running instance raises its own window.
	 */
	void show() throws RemoteException;
    /**
     * Invoke the getProperty method to see the jre nl properties of a running instance.
     * 
     * @param requestedConfigProperty name of the system property
     * @return property value
     * */
    public String getProperty(String requestedConfigProperty) throws RemoteException;
	
} // end of interface InterfaceShowDuplicateApp
