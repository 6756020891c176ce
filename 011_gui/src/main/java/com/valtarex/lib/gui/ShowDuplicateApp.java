package com.valtarex.lib.gui;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionUserCancelled;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Frame;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JFrame;

/**
 * This class implements the work needed to bring the previously active duplicate
 * instance of an application to the front of the desktop and close the most
 * recent starting up instance.  Running instances are found through the
 * RMI registry on the local host.
 */
public class ShowDuplicateApp extends UnicastRemoteObject implements InterfaceShowDuplicateApp
{
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.lib.util.Res");
	private Registry m_registry;
	private InterfaceShowDuplicateApp m_existingApp = null;
	private JFrame m_frame;
	private String m_registeredName;
	
	/**
	 * Constructor for the ShowDuplicateApp class.  If another instance of the
	 * application is running for the same user, it is brought to the front when
	 * it runs on the same DISPLAY, otherwise an error popup is shown; then this
	 * process exits.  If no other instance runs, this one is registered with RMI.
	 */
	public ShowDuplicateApp(String a_ApplicationName, JFrame a_Frame) throws RemoteException
	{
		// Exporting happens here, so this object can be bound into the registry.
		super();
		int n=LaunchBrowserHelp.flag;
		
		m_frame = a_Frame;
		
		// The registry must be set before the lookup in checkForApp.
		initializeRegistry();

		// The key is scoped to application and user, e.g. "Editor:u1", so other users can run
		// their own instance.
		String instanceName = a_ApplicationName + ":" + System.getProperty("user.name");

		// A binding left by a dead process fails isAlive, counts as not running, and is
		// overwritten by rebind below.
		if (checkForApp(instanceName))
		{
			boolean showError = true;
			// A display that cannot be read on either side counts as the same; a remote failure
			// counts as different.
			if (isSameDisplay(instanceName))
			{
				Trace.logInfo("ShowDuplicateApp", "Another instance of the " + instanceName + " application is already running on " + 
								"the same DISPLAY.  Will attempt to bring it to " + "the front, then exit.");
				showExisting(instanceName);
				if(n==0){
					showError = false;
				}
				else
					JDialogCentered.e++;
			}
			if (showError)
			{
				Trace.logInfo("ShowDuplicateApp", "Another instance of the " + instanceName + " application is already running on " + 
								"a different DISPLAY.  This is not allowed. " + "Will show error popup, then exit.");
				Message.show(a_Frame, resources.getString("ShowDuplicateApp_App_Already_Running"));
			}
			// The process exits whether or not the existing window came forward.
			System.exit(1);
			if(n==0){
				return;
			}
		}
		
		Trace.logInfo("ShowDuplicateApp", "This is the only (" + instanceName + ") running--registering it with RMI.");
		// A failed registration is only logged; this instance still starts.
		registerWithRmi(instanceName);
	} 
	
	/**
	 * Constructor for the ShowDuplicateApp class that is given the actual application
	 * name.  If another instance of the application is running for the same user,
	 * it is brought to the front when it runs on the same DISPLAY; then the process
	 * exits if a_ExitOnDuplicate is set, otherwise ExceptionUserCancelled is thrown.
	 * This instance is not registered with RMI.
	 */
	public ShowDuplicateApp(String a_ApplicationName, boolean a_ExitOnDuplicate) throws RemoteException, ExceptionUserCancelled
	{
		// This form only detects a running instance and never registers itself.
		super();
		int n=LaunchBrowserHelp.flag;
		
		initializeRegistry();

		String instanceName = a_ApplicationName + ":" + System.getProperty("user.name");
		
		if (checkForApp(instanceName))
		{
			boolean showError = true;
			if (isSameDisplay(instanceName))
			{
				Trace.logInfo("ShowDuplicateApp", "Another instance of the " + instanceName + " application is already running on " + 
								"the same DISPLAY.  Will attempt to bring it to " + "the front, then exit.");
				showExisting(instanceName);
				if(n==0){
					showError = false;}
			}
			if (showError)
			{
				Trace.logInfo("ShowDuplicateApp", "Another instance of the " + instanceName + " application is already running on " + 
								"a different DISPLAY.  This is not allowed. " + "Will show error popup, then exit.");
				resources.getString("ShowDuplicateApp_App_Already_Running");
			}
			
			if (a_ExitOnDuplicate)
			{
				System.exit(1);
				if(n==0){
					return;
					}
			}
			// Lets the caller abort its own start instead of exiting.
			throw new ExceptionUserCancelled();
		}
	} 
	
	/**
	 * Called remotely to verify that the client is properly communicating with the
	 * currently running instance.  It simply returns "true."
	 */
	public boolean isAlive() throws RemoteException
	{
		// Answering at all is the proof of life; there is no other check.
		Trace.logInfo("ShowDuplicateApp:isAlive", "Process is alive.");
		return true;
	} 
	
	/**
	 * Attempt to bring the window to the front and stop any iconification, if necessary.
	 */
	public void show() throws RemoteException
	{
		int n=LaunchBrowserHelp.flag;
		
		Trace.logInfo("ShowDuplicateApp:show", "show() was invoked on existing application frame.");
		// For a missing or hidden frame the call does nothing and returns normally.
		if (m_frame != null && m_frame.isVisible())
		{
			// make sure any "iconify" requests are cancelled
			if (m_frame.getState() == Frame.ICONIFIED)
			{
				// restore the frame if it was minimized
				m_frame.setState(Frame.NORMAL);
				if(n!=0){
					m_frame.show();
				}
			}
			else
				m_frame.show();
			
			// Focus is requested after the frame is restored or shown.
			m_frame.requestFocus();
		}
	} 
	
	/**
     * Used to invoke System.getProperty() on the running instance of the app.  So far, we are using this
     * to compare DISPLAY values of the running instance with this instance's DISPLAY.
	 */
	public String getProperty(String a_RequestedConfigProperty) throws RemoteException
	{
		// Any system property of this JVM can be read by callers of the registry binding.
		return System.getProperty(a_RequestedConfigProperty);
	} 
	
	/**
	 * Unregister the application from the RMI registry if it was registered.
	 */
	public void Unregister()
	{
		// When nothing was registered, this only logs.
		Trace.logInfo("ShowDuplicateApp:show", "Unregister the app: " + m_registeredName);
		try
		{
			// was the app registered?
			if (m_registeredName != null && m_registry != null)
			{
				// The name must match the string built at registration for unbind to find it.
				String url = buildUrl("localhost", 1099, m_registeredName);
				m_registry.unbind(url);
				Trace.logInfo("ShowDuplicateApp:registerWithRmi", "Application (" + m_registeredName + ") has been unregistered with RMI registry.");
			}
		}
		catch (Exception e)
		{
			Trace.logError("ShowDuplicateApp:registerWithRmi", "Exception: " + e.getMessage() + " trying to unregister application" + " (" + 
							m_registeredName + ") with RMI registry.", e);
		}
	} 
	
	/**
	 * Initialize the rmi registry.  The registry is created on port 1099; if
	 * that fails, it is assumed to exist already and is obtained instead.
	 * RMI calls use a socket timeout of 5 seconds.
	 */
	private void initializeRegistry() throws RemoteException
	{
		// Client sockets get a 5000 ms read timeout, so a hung instance fails isAlive instead of
		// blocking startup.
		TimeoutFactory factory = new TimeoutFactory(5);

		// check to see if the registry already exists on this machine
		try
		{
			// The first instance hosts the registry in its own JVM; a later one gets an exception
			// here because the port is in use.
			m_registry = LocateRegistry.createRegistry(1099, factory, factory);
		}
		catch (RemoteException e)
		{
			Trace.logInfo("ShowDuplicateApp:initializeRegistry", "RemoteException: " + e.getMessage() + ".  Failed to create registry on this host and port=" + 
							1099 + "; assuming it already exists.");

			// the check failed, so obtain the registry
			try
			{
				// getRegistry only builds a stub without contacting the port, so connection
				// failures appear later, in lookup.
				m_registry = LocateRegistry.getRegistry("localhost", 1099, factory);
			}
			catch (RemoteException remE)
			{
				Trace.logError("ShowDuplicateApp:initializeRegistry", "RemoteException: " + remE.getMessage() + "; failed to get registry on this host and port=" + 
								1099 + ".", remE);
				throw remE;
			}
		}
	} // end of initializeRegistry()
	
	/**
	 * Determine if the application is already running.
	 */
	private boolean checkForApp(String a_RegistrationName)
	{
		int n=LaunchBrowserHelp.flag;
		boolean rc = false;

		m_existingApp = (InterfaceShowDuplicateApp) lookup(a_RegistrationName);

		if (m_existingApp == null)
		{
			Trace.logInfo("ShowDuplicateApp:checkForApp", "Unable to find application (" + a_RegistrationName + ") using RMI registry on this host" + " and port="
							+ 1099 + ".");
			return rc;
		}

		Trace.logInfo("ShowDuplicateApp:checkForApp", "Found application (" + a_RegistrationName + ") using RMI registry.  Checking if it's running...");
		try
		{
			// A RemoteException, including a timeout, leaves rc false.
			rc = m_existingApp.isAlive();
		}
		catch (RemoteException e)
		{
			Trace.logInfo("ShowDuplicateApp:checkForApp", "RemoteException:  [" + e.getMessage() + "].  Unable to talk to application (" + a_RegistrationName
							+ ").  Assuming it's not running.");
		}
		return rc;
	} // end of checkForApp(String a_RegistrationName)
	
	/**
	 * Ask the existing instance of the application to bring its frame to the front.
	 */
	private void showExisting(String a_RegistrationName)
	{
		try
		{
			// attempt to bring the existing frame to the front
			m_existingApp.show();
		}
		catch (RemoteException remE)
		{
			Trace.logError("ShowDuplicateApp:showExisting", "RemoteException: " + remE.getMessage() + " calling remote show method of existing " + 
							"application (" + a_RegistrationName + ").", remE);
		}
	}
	
	/**
	 * Checks whether the existing app instance runs on the same display as
	 * this one.  If either display is unknown, the displays are treated as the same.
	 * 
	 * @return true if this display is the same display as the display in use
	 *      by the existing app instance
	 */
	private boolean isSameDisplay(String a_RegistrationName)
	{
		int n=LaunchBrowserHelp.flag;
		String currentDisplay, existingDisplay;
		boolean rc = false;

		// go get the existing property...
		try
		{
			currentDisplay = System.getProperty("lax.nl.env.DISPLAY");
			existingDisplay = m_existingApp.getProperty("lax.nl.env.DISPLAY");
			if (currentDisplay == null || existingDisplay == null || currentDisplay.equals(existingDisplay))
			{
				rc = true;
			}
			else
				rc = false;
			Trace.logInfo("ShowDuplicateApp:isSameDisplay", "isSameDisplay returning (" + rc + "). " + "Current DISPLAY=" + currentDisplay + ", Existing DISPLAY=" + 
							existingDisplay);
		}
		catch (RemoteException remE)
		{
			Trace.logError("ShowDuplicateApp:isSameDisplay", "RemoteException: " + remE.getMessage() + " calling remote getProperty method for property=" + 
							"lax.nl.env.DISPLAY of existing application (" + a_RegistrationName + ").", remE);
		}

		return rc;
	} // end of isSameDisplay()
	
	/**
	 * Register the name of the current app so later instances can determine
	 * that it is running.
	 */
	private boolean registerWithRmi(String a_RegistrationName)
	{
		boolean registered;

		try
		{
			// register this app
			String url = buildUrl("localhost", 1099, a_RegistrationName);
			m_registry.rebind(url, this);
			Trace.logInfo("ShowDuplicateApp:registerWithRmi", "Application (" + a_RegistrationName + ") has been registered with RMI registry.");
			m_registeredName = a_RegistrationName;
			registered = true;
		}
		catch (Exception e)
		{
			Trace.logError("ShowDuplicateApp:registerWithRmi", "Exception: " + e.getMessage() + " trying to register application" + " (" + 
							a_RegistrationName + ") with RMI registry.  WARNING: " + "This application instance will be allowed to start, " + 
							"but duplicate application checking will not work " + "properly with it (i.e., if a another instance of " + 
							"the application is started, it will also be allowed " + "to start.", e);

			// allow this instance to run even though we don't register it
			registered = false;
		}

		return registered;
	} // end of registerWithRmi(String a_RegistrationName)
	
	/**
	 * Lookup the rmi registration based on the name URL.
	 * 
	 * @param a_RegistrationName the registration name (note--this will be 
	 *      decorated by a few things like host and port to create the
	 *      URL used to lookup the application)
	 */
	private Remote lookup(String a_RegistrationName)
	{
		Object rc = null;

		// build the fully qualified name
		String url = buildUrl("localhost", 1099, a_RegistrationName);

		try
		{
			rc = m_registry.lookup(url);
		}
		catch (Exception e)
		{
			rc = null;
			Trace.logInfo("ShowDuplicateApp:lookup", "Exception: " + e.getMessage() + " from m_rmiRegistry.lookup for " + "name (" + url + ").");
		}

		return (Remote) rc;
	} // end of lookup(String a_RegistrationName)
	
	
	/**
	 * Private method used to build a 'url' for registering and looking up an
	 * application using the rmi registry.
	 * 
	 * @return the built URL
	 */
	private String buildUrl(String a_Host, int a_Port, String a_RegistryName)
	{
		// be sure we have legitimate parameter values
		if (a_Host == null || a_Host.trim().length() == 0)
			a_Host = "localhost";

		// Zero or a negative port falls back to 1099.
		if (a_Port <= 0)
			a_Port = 1099;

		String url;
		url = "rmi://" + a_Host + ":" + a_Port + "/" + a_RegistryName;

		return url;
	} 
}// end of class ShowDuplicateApp
