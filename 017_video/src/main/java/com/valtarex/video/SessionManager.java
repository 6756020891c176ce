package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.interfaces.InterfaceVmSession;
import com.valtarex.lib.util.ClassLoading;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 *
 * This class manages multiple video session instances.
 * 
 **/
public class SessionManager 
{
    /**
     * Instance field, but the communicator thread and session list are static, so only the
     * instance whose constructor last ran owns the listening socket the communicator accepts on.
     */
    private ServerSocket m_serverSocket = null;
    private static Thread m_threadCommunicator = null;
    /** The socket the running communicator accepts on, closed by stopCommunicator. */
    private static ServerSocket m_serverSocketCommunicator = null;
    /**
     * Shared by every SessionManager instance; addSession and removeSession rely on Vector's own
     * per-call locking, while the loops below index it without holding a lock across iterations.
     */
    private static final Vector m_vectorSessions = new Vector(1);
    private static String m_szSessionID = "";
    private static String m_szPathTcpPortFile = "";
    private static File m_objectTcpPortFile;
    
	/**
	 * Requires a non-empty session ID and port file path, and throws ExceptionRequestFailed
	 * otherwise. A second call with the same ID and path, compared without regard to case, returns
	 * early while the communicator is still running.
	 */
	public SessionManager(String szSessionID, String szPathTcpPortFile) throws ExceptionRequestFailed
	{
	    if ((szSessionID == null) 
	    		|| (szSessionID.length() == 0)
	    		|| (szPathTcpPortFile == null) 
	    		|| (szPathTcpPortFile.length() == 0))
	        throw new ExceptionRequestFailed("szSessionID or szPathTcpPortFile not specified");

	    // If the communicator thread is already running, no need to do anything
	    if ((m_threadCommunicator != null) 
	    		&& szSessionID.equalsIgnoreCase(m_szSessionID) 
				&& szPathTcpPortFile.equalsIgnoreCase(m_szPathTcpPortFile))
	        return;
	    
	    // Update the session parameters
	    m_szSessionID = szSessionID;
	    // These statics are overwritten before the socket is opened, so a later failure still
	    // leaves the new ID and path in place for any thread already comparing against them.
	    m_szPathTcpPortFile = szPathTcpPortFile;
	    
	    // Keep trying random port numbers until a server socket can be opened
	    Random random = new Random();
	    // Cleared first so the loop always binds a fresh socket, even if a previous instance had
	    // one.
	    m_serverSocket = null;
	    // Loops until a bind succeeds. Ports in use, or ports needing privilege, throw IOException
	    // and another random port is tried. Only a nonzero PanelToolbar.m_iAbort ends the loop
	    // without a socket.
	    while (m_serverSocket == null)
		{
			// Program the server to listen on a new TCP Port that is not well-known
			int iRandomServerPort = random.nextInt(65535);
			// nextInt(65535) yields 0..65534. A draw of 0 asks the OS for any free port, which is
			// why the port written to the file is taken from getLocalPort rather than from this
			// value.
			try
			{				
				// Set up a server socket to receive connections
				m_serverSocket = new ServerSocket(iRandomServerPort);
		    	// If abort is set right after a successful bind, the socket is kept and the port
		    	// file is still written.
		    	if (PanelToolbar.m_iAbort != 0)
		    		break;
			}
			catch (IOException ioEx)
			{
		    	// If abort is set while binds keep failing, m_serverSocket stays null, so
		    	// getLocalPort below throws and the constructor reports ExceptionRequestFailed.
		    	if (PanelToolbar.m_iAbort != 0)
		    		break;
			}
		}
	    
		// Save the TCP Port number to a file
    	m_objectTcpPortFile = new File(m_szPathTcpPortFile);
		// The port file is only valid while this JVM runs, so it is removed at exit to keep
		// clients from connecting to a stale port.
		m_objectTcpPortFile.deleteOnExit();
		try
		{
			FileOutputStream fosTcpPortFile = new FileOutputStream(m_objectTcpPortFile);
			DataOutputStream dosTcpPortFile = new DataOutputStream(fosTcpPortFile);
			// This is the actual bound port, which can differ from the drawn value when the draw
			// was 0.
			int iRandomServerPortCheck = m_serverSocket.getLocalPort();
			Trace.logInfo("VideoViewerTrace", "SessionManager saving listening port of " + iRandomServerPortCheck + " to " + m_szPathTcpPortFile);
			// writeInt stores the port as 4 big-endian bytes. For example, port 51234 is written
			// as 00 00 C8 22, and readers must use readInt or the same byte order.
			dosTcpPortFile.writeInt(iRandomServerPortCheck);
			dosTcpPortFile.flush();
			dosTcpPortFile.close();
			
			// Read the port back to make sure the file is readable
			FileInputStream fosTcpPortFileCheck = new FileInputStream(m_objectTcpPortFile);
			DataInputStream dosTcpPortFileCheck = new DataInputStream(fosTcpPortFileCheck);
			// The value read back is discarded; reaching this line only shows the file exists and
			// holds at least 4 bytes.
			dosTcpPortFileCheck.readInt();
		}
		catch (Exception ex)
		{
			// Any failure here, including a null socket or a write error, is reported with this
			// same message.
			throw(new ExceptionRequestFailed("FileNotFoundException thrown for TcpPortFile"));
		}

	    // Start a communication thread
	    sessionRunningCommunicator();
	}
	
	/**
	 *
	 * Start session management communication thread that
	 * allows other applications to determine if a session
	 * is in progress.
	 * 
	 **/
	public void sessionRunningCommunicator()
	{
	    // Start a thread to do communication regarding currently running sessions
	    m_threadCommunicator = new Thread(new CommunicatorRunnable(this));
	    m_serverSocketCommunicator = m_serverSocket;
	    // A new thread replaces the static reference, so an older communicator sees it is no
	    // longer current and leaves its accept loop after its next accepted connection.
	    m_threadCommunicator.start();
	}
	
	/**
	 * 
	 * Creates a launch thread that launches a new video viewer session.
	 * 
	 * @param as_SessionAttributes - The array of session attributes
	 * 
	 **/
	private void launchViewer(final String[] as_SessionAttributes)
	{
	    // The abort flag is read once on entry, so a change made after this line is not seen by
	    // this call.
	    int iAbort = PanelToolbar.m_iAbort;

		// See if the new session already exists
		boolean iCreateSession = true;
		// Only attributes that begin with exactly "tdid=" take part in the duplicate check; the
		// rest of the string is the device ID. Matching is case-sensitive here but
		// case-insensitive in the session lookup.
		String sSearchTarget = "tdid=";
		for (int i = 0; i < as_SessionAttributes.length; i++)
		{
			if (as_SessionAttributes[i].startsWith(sSearchTarget)
					&& isThisDeviceIDSessionRunning(as_SessionAttributes[i].substring(sSearchTarget.length()), true))
		    {
				// An existing session for that device is brought to the front, and no second
				// viewer is launched.
				iCreateSession = false;
	    		break;
		    }
		    if (iAbort != 0)
		    	break;
		}

	    if (iCreateSession)
	    {
            // Start the viewer session in its own thread
	        new Thread(new ViewerLaunchRunnable(this, as_SessionAttributes)).start();
	    }
	}
	
	/**
	 * 
	 * @return Returns true if the communicator thread is running.
	 * 
	 **/
	public boolean isSessionManagerRunning()
	{
	    // This goes false once stopCommunicator runs or the communicator thread exits.
	    return (m_threadCommunicator != null);
	}
	
	/**
	 * 
	 * Stops the session management communication thread.
	 * 
	 **/
	public static void stopCommunicator()
	{
	    // The static is cleared before interrupting, so the run loop's identity check fails. A
	    // thread blocked in ServerSocket.accept is not woken by interrupt: closing its socket
	    // ends the accept.
	    Thread threadCommunicatorTemp = m_threadCommunicator;
	    m_threadCommunicator = null;
	    if (threadCommunicatorTemp != null)
	    {
	        // Interrupt the communicator thread
	        threadCommunicatorTemp.interrupt();
	        try
	        {
	            m_serverSocketCommunicator.close();
	        }
	        catch (IOException e)
	        {
	        }
	    }
	}
	
	/**
	 * 
	 * @param ob_SessionHandle - The newly added session handle to track
	 * 
	 **/
	public static void addSession(Object ob_SessionHandle)
	{
		// Duplicates are not rejected. Adding the same handle twice counts it twice.
		m_vectorSessions.add(ob_SessionHandle);
	    Trace.logInfo("VideoViewerTrace", "SessionManager added session to m_vectorSessions m_vectorSessions.size=" + m_vectorSessions.size());
	}
	
	/**
	 * 
	 * @param ob_SessionHandle - The session handle to remove from the list of tracked sessions
	 * 
	 **/
	public static void removeSession(Object ob_SessionHandle)
	{
	    // Only the first equal element is removed; an absent handle leaves the list unchanged.
	    m_vectorSessions.remove(ob_SessionHandle);
	    Trace.logInfo("VideoViewerTrace", "SessionManager just removed session from m_vectorSessions m_vectorSessions.size=" + m_vectorSessions.size());
	    // With the last session gone no other start is handed to this process, which may end.
	    if (m_vectorSessions.isEmpty())
	        stopCommunicator();
	}
	
	/**
	 * 
	 * @return Returns the number of current sessions.
	 * 
	 **/
	public static synchronized int getNumSessionsInProgress()
    {
	    Trace.logInfo("VideoViewerTrace", "(SessionManager.getNumSessionsInProgress)");
	    return m_vectorSessions.size();
    }
    
    /**
     * 
     * @return Returns true if any sessions are running.
     * 
     **/
    public static boolean isAnySessionRunning()
    {
    	Trace.logInfo("VideoViewerTrace", "(SessionManager.isAnySessionRunning)");
    	if (m_vectorSessions.size() > 0)
    		return true;
    	else
    		return false;
    }	

    /**
     * 
     * @param sz_DeviceID - The specified session Device ID to bring to the front.
     * 
     **/
    public static void bringSessionToForeground(String sz_DeviceID)
    {
    	int iAbort = PanelToolbar.m_iAbort;
    	Trace.logInfo("VideoViewerTrace", "(SessionManager.bringSessionToForeground) szDeviceID=" + sz_DeviceID);
		String szUniqueID = "";
		// The loop runs by index over the shared list without a lock, so a concurrent remove can
		// shift elements and make this scan skip one.
		for (int i = 0; i < m_vectorSessions.size(); i++)
		{
		    Object objectSession = m_vectorSessions.get(i);
		    // Only video ApplianceSession entries are matched here; VM sessions and thumbnails are
		    // skipped.
		    if (objectSession instanceof ApplianceSession)
		    {
		        ApplianceSession objectVideoSession = (ApplianceSession)objectSession;
		        // Try to get the session device ID
		        if ((objectVideoSession.getDeviceID() != null) 
		        		&& (objectVideoSession.getDeviceID().length() > 0))
		        {
		            if (objectVideoSession.getDeviceID().equalsIgnoreCase(sz_DeviceID))
		            {
		                Trace.logInfo("VideoViewerTrace", "(SessionManager.bringSessionToForeground) session found, calling bringWindowToTop");
		            	objectVideoSession.getApplianceWindow().bringWindowToTop();
	            		break;
		            }
		        }
		        // Else get the unique identifier
		        else
		        {
		            Trace.logInfo("VideoViewerTrace", "(SessionManager.bringSessionToForeground) getDeviceID null or zero length");
		            DSPath objectSessionPath = objectVideoSession.m_DSPath;
			        if (objectSessionPath.getPortNumber() != 0)
			        {
				        szUniqueID = objectSessionPath.getIPAddress() + objectSessionPath.getPortNumber() + objectSessionPath.getCascadeChannel();
			        }
			        else
			        {
				        // A port number of 0 means no port path, so the RIP id stands in for the
				        // port.
				        szUniqueID = objectSessionPath.getIPAddress() + objectSessionPath.getRIPId() + objectSessionPath.getCascadeChannel();
			        }
			        Trace.logInfo("VideoViewerTrace", "(SessionManager.bringSessionToForeground) szUniqueID=" + szUniqueID);
		            if (szUniqueID.equalsIgnoreCase(sz_DeviceID))
		            {
		                Trace.logInfo("VideoViewerTrace", "(SessionManager.bringSessionToForeground) session found, calling bringWindowToTop");
		            	objectVideoSession.getApplianceWindow().bringWindowToTop();
	            		break;
		            }
		        }
		    }
		    if (iAbort != 0)
		    	break;
		}
    }

    /**
     * 
     * @param sz_DeviceID - The specified session Device ID to bring to the front.
     * @return Returns true if the specified session exists.
     * 
     **/
    public static boolean isThisDeviceIDSessionRunning(String sz_DeviceID, boolean b_BringToFront)
    {
    	// This method matches sessions the same way as bringSessionToForeground, but it also
    	// reports whether a match was found and brings the window forward only on request.
    	int iAbort = PanelToolbar.m_iAbort;
    	Trace.logInfo("VideoViewerTrace", "(SessionManager.isThisDeviceIDSessionRunning) szDeviceID=" + sz_DeviceID + " bBringToFront=" + b_BringToFront);
		boolean bSessionRunning = false;
		String szUniqueID = "";
		for (int i = 0; i < m_vectorSessions.size(); i++)
		{
		    Object objectSession = m_vectorSessions.get(i);
		    if (objectSession instanceof ApplianceSession)
		    {
		        ApplianceSession objectVideoSession = (ApplianceSession)objectSession;
		        // Try to get the session device ID
		        if ((objectVideoSession.getDeviceID() != null) 
		        		&& (objectVideoSession.getDeviceID().length() > 0))
		        {
		            if (objectVideoSession.getDeviceID().equalsIgnoreCase(sz_DeviceID))
		            {
		                Trace.logInfo("VideoViewerTrace", "(SessionManager.isThisDeviceIDSessionRunning) found szDeviceID");
		                bSessionRunning = true;
		                if (b_BringToFront)
		                {
		                    Trace.logInfo("VideoViewerTrace", "(SessionManager.isThisDeviceIDSessionRunning) found szDeviceID, calling bringWindowToTop");
		            	    objectVideoSession.getApplianceWindow().bringWindowToTop();
		            	}
		                break;
		            }
		        }
		        // Else get the unique identifier for the device for this session
		        else
		        {
			        DSPath objectSessionPath = objectVideoSession.m_DSPath;
			        if (objectSessionPath.getPortNumber() != 0)
			        {
				        szUniqueID = objectSessionPath.getIPAddress() + objectSessionPath.getPortNumber() + objectSessionPath.getCascadeChannel();
			        }
			        else
			        {
				        szUniqueID = objectSessionPath.getIPAddress() + objectSessionPath.getRIPId() + objectSessionPath.getCascadeChannel();
			        }
			        Trace.logInfo("VideoViewerTrace", "(SessionManager.isThisDeviceIDSessionRunning) szUniqueID=" + szUniqueID);
			        if (szUniqueID.equalsIgnoreCase(sz_DeviceID))
			        {
			            Trace.logInfo("VideoViewerTrace", "(SessionManager.isThisDeviceIDSessionRunning) szUniqueID=szDeviceID");
			            bSessionRunning = true;
			            if (b_BringToFront)
			            {
			                Trace.logInfo("VideoViewerTrace", "(SessionManager.isThisDeviceIDSessionRunning) szUniqueID=szDeviceID, calling bringWindowToTop");
			                objectVideoSession.getApplianceWindow().bringWindowToTop();
			            }
			            break;
			        }
		        }
		    }
		    if (iAbort != 0)
		    	break;
		}
		return bSessionRunning;
    }
   
    /**
     * 
     * Returns the frame of the session matching the specified device ID.
     * 
     * @param sz_DeviceID - The specified session Device ID to bring to the front.
     * 
     **/
    public static java.awt.Frame getFrameForSession(String sz_DeviceID, boolean b_BringToFront)
    {
    	java.awt.Frame frameSessionFrame = null;
    	Trace.logInfo("VideoViewerTrace", "(SessionManager.getFrameForSession) szDeviceID=" + sz_DeviceID + " bBringToFront=" + b_BringToFront);
		String szUniqueID = "";
		for (int i = 0; i < m_vectorSessions.size(); i++)
		{
		    Object objectSession = m_vectorSessions.get(i);
		    if (objectSession instanceof ApplianceSession)
		    {
		        ApplianceSession objectVideoSession = (ApplianceSession)objectSession;
		        // Try to get the session device ID
		        if ((objectVideoSession.getDeviceID() != null) 
		        		&& (objectVideoSession.getDeviceID().length() > 0))
		        {
		            if (objectVideoSession.getDeviceID().equalsIgnoreCase(sz_DeviceID))
		            {
		            	try
		            	{
			            	// The cast to Frame can fail. That exception, or any thrown by
			            	// bringWindowToTop, ends the search and returns whatever was assigned,
			            	// which may be null.
			            	frameSessionFrame = (java.awt.Frame)objectVideoSession.getApplianceWindow();
			            	if (b_BringToFront)
			            	{
			            		objectVideoSession.getApplianceWindow().bringWindowToTop();
			            	}
			            	break;
		            	}
		            	catch (Exception e)
		            	{
		            		break;
		            	}
		            }
		        }
		        // Else get the unique identifier
		        else
		        {
		            DSPath objectSessionPath = objectVideoSession.m_DSPath;
			        if (objectSessionPath.getPortNumber() != 0)
			        {
				        szUniqueID = objectSessionPath.getIPAddress() + objectSessionPath.getPortNumber() + objectSessionPath.getCascadeChannel();
			        }
			        else
			        {
				        szUniqueID = objectSessionPath.getIPAddress() + objectSessionPath.getRIPId() + objectSessionPath.getCascadeChannel();
			        }
		            if (szUniqueID.equalsIgnoreCase(sz_DeviceID))
		            {
		            	try
		            	{
			            	frameSessionFrame = (java.awt.Frame)objectVideoSession.getApplianceWindow();
			            	if (b_BringToFront)
			            	{
			            		objectVideoSession.getApplianceWindow().bringWindowToTop();
			            	}
			            	break;
		            	}
		            	catch (Exception e)
		            	{
		            		break;
		            	}
		            }
		        }
		    }
		}
		return frameSessionFrame;
    }
    
    /**
     * 
     * Looks for a vm session that matches the specified session Device ID.
     * 
     * @param sz_DeviceID - The specified session Device ID to bring to the front.
     * @return Returns true if the specified session exists.
     * 
     **/
    public static boolean isThisVMDeviceIDSessionRunning(String sz_DeviceID, boolean b_BringToFront)
    {
    	// Unlike the searches above, this loop never reads the abort flag, so it runs to the end
    	// of the list.
    	int iAbort = PanelToolbar.m_iAbort;
    	Class classVM = null;
    	Trace.logInfo("VideoViewerTrace", "(SessionManager.isThisVMDeviceIDSessionRunning) szDeviceID=" + sz_DeviceID + " bBringToFront=" + b_BringToFront);
		boolean bSessionRunning = false;
		try
		{
	    	// The VM session class is loaded by name so this method works when that module is not
	    	// on the classpath; if it is absent, no VM session can be running.
	    	classVM = ClassLoading.forName("com.valtarex.vm.ApplianceSession");
		    Trace.logInfo("VideoViewerTrace", "(SessionManager.isThisVMDeviceIDSessionRunning) classVM=" + classVM.toString());
		}
		catch (ClassNotFoundException ec)
		{
		    Trace.logError("VideoViewerTrace", ec.getMessage(), ec);
			return false;
		}
		for (int i = 0; i < m_vectorSessions.size(); i++)
		{
		    Object objectSession = m_vectorSessions.get(i);
		    Trace.logInfo("VideoViewerTrace", "(SessionManager.isThisVMDeviceIDSessionRunning) object=" + objectSession.toString());
		    if (classVM.isInstance(objectSession))
		    {
		        Trace.logInfo("VideoViewerTrace", "(SessionManager.isThisVMDeviceIDSessionRunning) object is instance of class object");
		        // This assumes the VM ApplianceSession class implements InterfaceVmSession, or the
		        // cast throws. A null device ID there would throw as well.
		        InterfaceVmSession objectVideoSession = (InterfaceVmSession)objectSession;
	            if (objectVideoSession.getDeviceID().equalsIgnoreCase(sz_DeviceID))
	            {
		            bSessionRunning = true;
		            Trace.logInfo("VideoViewerTrace", "(SessionManager.isThisVMDeviceIDSessionRunning) getDeviceID == szDeviceID");
	                if (b_BringToFront)
	                {
	                    Trace.logInfo("VideoViewerTrace", "(SessionManager.isThisVMDeviceIDSessionRunning) getDeviceID == szDeviceID, bringing to front");
	            	    objectVideoSession.toFront();
	            	}
	                break;
	            }
		    }
		    if (iAbort != 0)
		    	break;
		}
		return bSessionRunning;
    }
    
    /**
     * 
     * @param objectDSPath - A video object DSPath attribute that describe a hardware device/video connection
     *                       and corresponds to a video object DSPath attribute on the connect request.
     * @return Returns the specified video viewer instance.
     * 
     **/
    public static ApplianceSession getSessionFromPath(DSPath objectDSPath)
    {
        ApplianceSession objectVideoSession = null;
		for (Enumeration e = m_vectorSessions.elements(); e.hasMoreElements() ;)
		{
		    Object objectSession = e.nextElement();
		    if (objectSession instanceof ApplianceSession)
		    {
		        objectVideoSession = (ApplianceSession)objectSession;
            	// Paths are compared by their toString output and are case-sensitive, unlike the
            	// device-ID lookups.
            	if (objectVideoSession.m_DSPath.toString().compareTo(objectDSPath.toString()) == 0)
    		    {
    		        Trace.logInfo("VideoViewerTrace", "(SessionManager getSessionFromPath) Session already running for path: " + objectDSPath.toString());
    		        return objectVideoSession;
    		    }
		    }
		    if (PanelToolbar.m_iAbort != 0)
		    	break;
		}
		Trace.logInfo("VideoViewerTrace", "(SessionManager getSessionFromPath) No session already running for path: " + objectDSPath.toString());
		return null;
    }
	    
	/**
	 * 
	 * Loop through the list of sessions and disconnect them and remove them from the list.
	 * 
	 **/
	public static void closeAllSessions()
	{
	    int iAbort = PanelToolbar.m_iAbort;
	    Trace.logInfo("VideoViewerTrace", "(SessionManager closeAllSessions)");

	    // Sessions are snapshotted first because the terminators may call removeSession and would
	    // shift the shared list during iteration.
	    Vector vectorSessionsCopy = new Vector();
		Object objectSession = new Object();
		for (int i = 0; i < m_vectorSessions.size(); i++)
		{
		    objectSession = m_vectorSessions.get(i);
		    Trace.logInfo("VideoViewerTrace", "(SessionManager closeAllSessions) adding object to vectorSessionsCopy object=" + objectSession.toString());
		    vectorSessionsCopy.add(objectSession);
	    	if (iAbort != 0)
	    		break;
		}
		Trace.logInfo("VideoViewerTrace", "(SessionManager closeAllSessions) vectorSessionsCopy.size=" + vectorSessionsCopy.size());

		// Being sure classes exist before we check if they implement
		Class classVM = null;
		Class classFrameThumbnail = null;
		try
		{
	    	classVM = ClassLoading.forName("com.valtarex.vm.ApplianceSession");
		    Trace.logInfo("VideoViewerTrace", "(SessionManager closeAllSessions) classVM=" + classVM.toString());
		}
		catch (ClassNotFoundException ec)
		{
		    Trace.logError("VideoViewerTrace", ec.getMessage(), ec);
		}
		try
		{
	    	classFrameThumbnail = ClassLoading.forName("com.valtarex.video.JFrameThumbnail");
		    Trace.logInfo("VideoViewerTrace", "(SessionManager closeAllSessions) classFrameThumbnail=" + classFrameThumbnail.toString());
		}
		catch (ClassNotFoundException ec)
		{
		    Trace.logError("VideoViewerTrace", ec.getMessage(), ec);
		}

		for (int i = 0; i < vectorSessionsCopy.size(); i++)
		{
		    Object object = vectorSessionsCopy.get(i);
		    Trace.logInfo("VideoViewerTrace", "(SessionManager closeAllSessions) object=" + object.toString() +  " class=" + object.getClass().toString());
		    // The VM check must come before ApplianceSession because the two classes share a
		    // simple name across packages, and each element matches only one branch.
		    if ((classVM != null) && classVM.isInstance(object))
		    {
		        Trace.logInfo("VideoViewerTrace", "(SessionManager closeAllSessions) object isInstance(objectClassVM), calling terminate");
		        objectSession = object;
		        InterfaceVmSession objectVideoSession = (InterfaceVmSession)objectSession;
		        // Run in its own thread so we don't block on the terminate() call
		        new Thread(new VmSessionTerminator(objectVideoSession)).start();
		    	if (iAbort != 0)
		    		break;
		    }
			else if (object instanceof ApplianceSession)
			{
		        Trace.logInfo("VideoViewerTrace", "(SessionManager closeAllSessions) object instanceof(ApplianceSession), calling terminateSession");
		        objectSession = object;
		        ApplianceSession objectVideoSession = (ApplianceSession)objectSession;
		        // Run in its own thread so we don't block on the terminateSession() call
		        new Thread(new ApplianceSessionTerminator(objectVideoSession)).start();
		    	if (iAbort != 0)
		    		break;
		    }
		    else if ((classFrameThumbnail != null) && classFrameThumbnail.isInstance(object))
		    {
		        Trace.logInfo("VideoViewerTrace", "(SessionManager closeAllSessions) object isInstance(objectClassFrameThumbnail), dispatching WindowEvent");
		        objectSession = object;
		        Window windowThumbNail = (Window)objectSession;
			    // Dispatching WINDOW_CLOSING runs the window's own close listeners instead of
			    // disposing of it directly.
			    new Thread(new WindowCloser(windowThumbNail)).start();
		    	if (iAbort != 0)
		    		break;
		    }
		    if (iAbort != 0)
		    	break;
		}
	}

	private static class CommunicatorRunnable implements Runnable
	{
		private final SessionManager m_sessionManager;
		CommunicatorRunnable(SessionManager sessionManager)
		{
			this.m_sessionManager = sessionManager;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() 
		{
		    int iAbort = PanelToolbar.m_iAbort;
			try
			{				
			    // Accept incoming connections
			    while (SessionManager.m_threadCommunicator == Thread.currentThread())
			    {		        
		              Socket sClient = m_sessionManager.m_serverSocket.accept();
		              Trace.logInfo("VideoViewerTrace", "(SessionManager.SessionRunningCommunicator) socket accepted, port=" + sClient.getLocalPort());
			          Thread threadClientConnectionHandler = new Thread(new ClientConnectionRunnable(this, sClient));
			          // Only handle connections coming from the local host
			          InetAddress iaccessClient = sClient.getInetAddress();
			          String szIpAddress = iaccessClient.getHostAddress();
			          // Only IPv4 loopback is accepted. An IPv6 loopback client (::1) is dropped.
			          if (szIpAddress.equalsIgnoreCase("127.0.0.1"))		        	  
			          {
			              threadClientConnectionHandler.start();				        
			              // On abort, the socket is closed under the handler it was just passed
			              // to, and its read then fails.
			              if (iAbort != 0)
			            	  sClient.close();
			          }
			          else
			          {
			              sClient.close();
			          }
			          
			    	  if (iAbort != 0)
			    		  break;
			    }
			
			    // Close the receive socket connection
			    m_sessionManager.m_serverSocket.close();	        
			}
			catch (Exception e)
			{
			    Trace.logError("VideoViewerTrace", e.getMessage(), e);
			}

			// Just in case, force the thread to NULL so we know we are no longer running (unless
			// a newer communicator has taken over)
			if (SessionManager.m_threadCommunicator == Thread.currentThread())
				SessionManager.m_threadCommunicator = null;		
		}
	}

	private static class ClientConnectionRunnable implements Runnable
	{
		private final Socket m_socket;
		private final CommunicatorRunnable m_communicatorRunnable;
		ClientConnectionRunnable(CommunicatorRunnable communicatorRunnable, Socket sClient)
		{
			this.m_communicatorRunnable = communicatorRunnable;
			this.m_socket = sClient;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run()
		{
		    String [] aszAttributeStrings = null;
			try
			{
		          // Set the socket read timeout
		          m_socket.setSoTimeout(1000);
		          
		    	  // Use a buffered reader to speed up the receive
		          byte baRecvBuffer[] = new byte[2000];
		    	  BufferedInputStream reader = new BufferedInputStream(m_socket.getInputStream());
		    	  BufferedOutputStream writer = new BufferedOutputStream(m_socket.getOutputStream());
		    	  // One read of at most 2000 bytes is taken as the whole request, so a request
		    	  // split across TCP segments or longer than that is truncated. A read of -1 makes
		    	  // the String constructor throw.
		    	  int iBytesRead = reader.read(baRecvBuffer);
		    	  Trace.logInfo("VideoViewerTrace", "(SessionManager.SessionRunningCommunicator) socket read bytes=" + iBytesRead);
		    	  String szRecv = new String(baRecvBuffer,0,iBytesRead);
		    	  Trace.logInfo("VideoViewerTrace", "(SessionManager.SessionRunningCommunicator) szRecv=" + szRecv);
		          // Is the received string a launch session request?
			      if (szRecv.startsWith(SessionManager.m_szSessionID + "DSVIEW LAUNCH SESSION "))
			      {
			          // It is a launch session request from session manager
			          Trace.logInfo("VideoViewerTrace", "(SessionManager.SessionRunningCommunicator) szRecv == SESSION_RUNNING_LAUNCH_SESSION + deviceID szRecv=" + szRecv);
			          // We are starting a new instance of videoViewer
			          String szCommandLine = szRecv.substring((SessionManager.m_szSessionID + "DSVIEW LAUNCH SESSION ").length());
			          Trace.logInfo("VideoViewerTrace", "(SessionManager.SessionRunningCommunicator) szCommandLine=" + szCommandLine);
			          // Parse the command line into the lines
				      char [] achNewLine = new char[1];
				      achNewLine[0] = '\n';
				      String szNewLine = new String(achNewLine);
				      // Attributes are newline-separated. A trailing "\n" yields no empty last
				      // element, because split drops trailing empty strings.
				      aszAttributeStrings = szCommandLine.split(szNewLine);
			          // Respond to the client the we are indeed launching the session
			          writer.write((SessionManager.m_szSessionID + "DSVIEW SESSION LAUNCHING").getBytes());
			          writer.flush();
			          // Create a session
			          m_communicatorRunnable.m_sessionManager.launchViewer(aszAttributeStrings);
			      }
				  else if (szRecv.equalsIgnoreCase(SessionManager.m_szSessionID + "CLOSE OPEN SESSIONS"))
				  {
					  Trace.logInfo("VideoViewerTrace", "(SessionManager.SessionRunningCommunicator) closing all sessions");
					  SessionManager.closeAllSessions();
				  }
				  else
				  {
					  Trace.logInfo("VideoViewerTrace", "(SessionManager.SessionRunningCommunicator) unknown szRecv");
				  }
			}
		    catch (Exception e)
		    {
		    	Trace.logError("VideoViewerTrace", e.getMessage(), e);
		    }
		    // Make sure the socket is closed before we leave this run() method
		    try
		    {
			      // The socket is always closed here, after any reply has been flushed.
			      m_socket.close();
			} 
		    catch (IOException e)
			{
		    	// Eat the exception because we don't care if it was not closed 
			}
		}
	}

	private static class ViewerLaunchRunnable implements Runnable
	{
		private final SessionManager m_sessionManager;
		private final String [] m_szCommandLine;
		ViewerLaunchRunnable(SessionManager sessionManager, String [] aszAttributeStrings)
		{
			this.m_sessionManager = sessionManager;
			this.m_szCommandLine = aszAttributeStrings;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() 
		{
		    Trace.logInfo("VideoViewerTrace", "(SessionManager.launchViewer) starting a new video viewer session");
			videoViewer.launch(m_szCommandLine, null);
		}
	}

	private static class VmSessionTerminator implements Runnable
	{
		private final InterfaceVmSession m_objectVideoSession;
		VmSessionTerminator(InterfaceVmSession objectVideoSession)
		{
			this.m_objectVideoSession = objectVideoSession;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() 
		{
	        // The event is logged before termination, so it is recorded even if terminate blocks
	        // or fails.
	        m_objectVideoSession.logEventSession(1);
	        m_objectVideoSession.terminate();
		}
	}

	private static class ApplianceSessionTerminator implements Runnable
	{
		private final ApplianceSession m_applianceSession;
		ApplianceSessionTerminator(ApplianceSession videoSession)
		{
			this.m_applianceSession = videoSession;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() 
		{
	        m_applianceSession.logEventSession(1);
	        m_applianceSession.terminateSession();
		}
	}

	private static class WindowCloser implements Runnable
	{
		private final Window m_windowThumbNail;
		WindowCloser(Window windowThumbNail)
		{
			this.m_windowThumbNail = windowThumbNail;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() 
		{
	        m_windowThumbNail.dispatchEvent(new WindowEvent(m_windowThumbNail, WindowEvent.WINDOW_CLOSING));
		}
	}
}
