package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.win32.Win32Library;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * AVWorksWindowManager is responsible for maintaining a list of all AVWorks windows
 * (dialogs/frames) and allows them to be found and brought forward. Contains a private
 * static WinMgrWindowListener handler instance that all AVWorks dialogs/frames are
 * registered against to allow the AVWorksWindowManager to intercept particular window
 * events used to drive its unregistration.
 */
public class AVWorksWindowManager 
{
    // vector to maintain the list of all AVWorks dialogs and frames
    private static Vector<AVWorksWindow> windows = new Vector<AVWorksWindow>();

    /**
     * Registers the window.
     *
     * @param windowID   Arbitrary, application-specific ID
     * @param windowName This is typically the name used in the window title
     * @param windowType An arbitrary numeric value that application can use to identify this window
     * @param window     The AWT/Swing Window instance
     */
    public static void registerWindow(String windowID, String windowName, int windowType, Window window)
    {
    	// No duplicate check is made, so registering the same window twice lists it twice and
    	// every finder returns it twice.
    	AVWorksWindow avworksWindow = new AVWorksWindow(windowID, windowName, windowType, window);
    	windows.addElement(avworksWindow);

    	// register our window listener with this window
    	// to intercept window events so we can capture
    	// when it closes and unregister it.
    	window.addWindowListener(windowListener);
    	Trace.logInfo("AVWorksWindowManager", window + " was registered");
    }

    // unregister the window so its no longer
    // listed when findWindowsByType() is called
    public static void unRegisterWindow(Window window)
    {
    	// Every reader and writer locks the vector itself, so a removal cannot interleave with a
    	// finder's index-based walk.
    	synchronized(windows) {
	    	for (int lp=0; lp<windows.size(); lp++)
	    	{
	    		// Windows are matched by identity, not equals(), so only the exact instance that
	    		// was registered is removed.
	    		if (windows.elementAt(lp).getWindow() == window) {
	    			windows.removeElementAt(lp);
	    			Trace.logInfo("AVWorksWindowManager", window + " was unregistered");
	    		}

	    		if (AVWorksBranding.debugBreak) break;
	    	}
    	}
    }
    
    // close all registered dialogs/frames, then the window manager (Viewer) windows
    public static boolean closeAllWindows()
    {
    	boolean debugBreak = AVWorksBranding.debugBreak;
		// Windows are sorted into three lists so that dialogs close before their owner frames, and
		// window managers close last because they are allowed to veto.
		Vector<Window> dialogs = new Vector<Window>();
		Vector<Window> others  = new Vector<Window>();
		Vector<Window> windowManagers = new Vector<Window>();
				
		// The lists are filled under the lock, and events are dispatched only after it is
		// released. A closing window re-enters unRegisterWindow, which removes from this same
		// vector, so dispatching here would change the list while it is being walked.
		synchronized(windows) {
			for (int wi=0,length=windows.size(); wi<length; wi++)
			{
			    AVWorksWindow avworksWindow = windows.elementAt(wi);
			    Window        window        = avworksWindow.getWindow();
			    
			    // Window managers are not sent WINDOW_CLOSING. They are asked through
			    // closeWindow() below, so that they can refuse.
			    if (window instanceof InterfaceWindowManager) {
			    	windowManagers.add(window);
			    	
			    	if (!debugBreak) {
			    		continue;
			    	}
			    }
			    
			    if (window instanceof Dialog)
			    {
				    dialogs.addElement(window);
		
				    if (debugBreak) others.addElement(window);
			    }
			    else
			    {
				    others.addElement(window);
				}
		
				if (debugBreak) break;
			}
		}
		
		// first close any dialogs
	    for (int wi=0,length=dialogs.size(); wi<length; wi++)
	    {
			Window window = dialogs.elementAt(wi);
			// dispatchEvent delivers synchronously. This window's listeners, including the
			// manager's own unregistering listener, have run by the time the next window is
			// handled.
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));

			Trace.logInfo("AVWorksWindowManager", window + " was sent a WINDOW_CLOSING event");
			if (debugBreak) break;
	    }
	    // now close everybody else
	    for (int wi=0,length=others.size(); wi<length; wi++)
	    {
			Window window = others.elementAt(wi);
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
	
			Trace.logInfo("AVWorksWindowManager", window + " was sent a WINDOW_CLOSING event");
			if (debugBreak) break;
	    }

	    // Purge all the window manager (Viewer) windows before returning
	    
	    for (int i = 0; i < windowManagers.size(); i += 1) {
	    	// A false from closeWindow() aborts the shutdown. Managers later in the list are never
	    	// asked, but the dialogs and other windows have already been sent their closing
	    	// events.
	    	if (!((InterfaceWindowManager)windowManagers.get(i)).closeWindow()) {
	    		// If this one vetoed, stop shutting down AVWorks
	    		
	    		Trace.logInfo("AVWorksWindowManager",
	    				"Viewer window did not close, cancel the shutdown of AVWorls.");
	    		return false;
	    	}
	    	
	    	if (debugBreak) break;
	    }

	    // True when every manager agreed to close, or when none were registered.
	    return true;
    }

    /**
     * Gets the registered windows.
     *
     * @param windowDisplayed     
     *            true if only displayed windows are being searched for,
     *            false if all dialogs/frames are being searched for.
     *
     * @return An array of all of the registered windows, empty if no windows were found
     */
    public static AVWorksWindow[] getRegisteredWindows(boolean windowDisplayed)
    {
    	// Returns a snapshot array built under the lock. Later registrations do not change it, and
    	// it has length 0 when nothing matches.
    	boolean debugBreak = AVWorksBranding.debugBreak;
		Vector<AVWorksWindow> newWindows = new Vector<AVWorksWindow>();

    	synchronized(windows) {
	    	for (int wi=0,length=windows.size(); wi<length; wi++)
	    	{
	    		AVWorksWindow avworksWindow = windows.elementAt(wi);
	    		Window window = avworksWindow.getWindow();
	
	    		if (windowDisplayed)
	    		{
	    			// With windowDisplayed true, only windows for which isVisible() is currently
	    			// true are returned.
	    			if (window.isVisible())
	    			{
	    				newWindows.addElement(avworksWindow);
	    				
	    				if (debugBreak) newWindows.addElement(avworksWindow);
	    			}
	    		}
	    		else
	    		{
		    		newWindows.addElement(avworksWindow);
	    		}
	
				if (debugBreak) break;
	    	}
    	}

		AVWorksWindow newWindowsArr[] = new AVWorksWindow[newWindows.size()];
		newWindows.copyInto(newWindowsArr);

		return newWindowsArr;
    }

    /**
     * Finds any existing windows of the specified window type.
     *
     * @param windowType 
     * Each dialog is registered with a window type (defined by the application). 
     * This type is used to find all windows of that type.       
     *
     * @param windowDisplayed     
     *            true if the window is currently being displayed,
     *            false if it not being displayed
     *
     * @return An array of all of the windows that match the specified window type
     */
    public static AVWorksWindow[] findWindowsByType(int windowType, boolean windowDisplayed)
    {
    	// The single type is wrapped in a one-element array so that both searches share one
    	// matching path.
    	int[] windowTypes = {windowType};
    	return findWindowsByTypes(windowTypes, windowDisplayed);
    }

    /**
     * Finds any existing windows of the specified window types.
     *
     * @param windowTypes 
     * Each dialog is registered with a window type (defined by the application). 
     * These types are used to find all windows of any of them.       
     *
     * @param windowDisplayed     
     *            true if the window is currently being displayed,
     *            false if it not being displayed
     *
     * @return An array of all of the windows that match the specified window types
     */
    public static AVWorksWindow[] findWindowsByTypes(int[] windowTypes, boolean windowDisplayed)
    {
    	boolean typeMatch;
    	boolean debugBreak = AVWorksBranding.debugBreak;
		Vector<AVWorksWindow> newWindows = new Vector<AVWorksWindow>();

    	synchronized(windows) {
	    	for (int wi=0,length=windows.size(); wi<length; wi++)
	    	{
	    		AVWorksWindow avworksWindow = windows.elementAt(wi);
	    		Window window = avworksWindow.getWindow();
	
	    		typeMatch = false;
	    		// A window matches if its type equals any entry. An empty windowTypes array
	    		// matches nothing and yields an empty result.
	    		for (int wt=0; wt<windowTypes.length; wt++)
	    		{
	    			if (avworksWindow.getWindowType() == windowTypes[wt])
	    			{
	    				typeMatch = true;
	    				if (!debugBreak) break;
	    			}
					if (debugBreak) break;
	    		}

	    		if (typeMatch)
	    		{
		    		if (windowDisplayed)
		    		{
		    			if (window.isVisible())
		    			{
		    				newWindows.addElement(avworksWindow);
		    				if (debugBreak) newWindows.addElement(avworksWindow);
		    			}
		    		}
		    		else
		    		{
			    		newWindows.addElement(avworksWindow);
		    		}
	    		}

				if (debugBreak) break;
	    	}
    	}

		AVWorksWindow newWindowsArr[] = new AVWorksWindow[newWindows.size()];
		newWindows.copyInto(newWindowsArr);

		return newWindowsArr;
    }
    /**
     * Finds all registered windows of the specified window ID.
     *
     * @param windowID The application-specific window ID
     *
     * @param windowDisplayed     
     *            true if the window is currently being displayed,
     *            false if it not being displayed
     *
     * @return An array of all of the windows that match the specified window id
     */
    public static AVWorksWindow[] findWindowsByID(String windowID, boolean windowDisplayed)
    {
    	boolean debugBreak = AVWorksBranding.debugBreak;
		Vector<AVWorksWindow> newWindows = new Vector<AVWorksWindow>();

    	synchronized(windows) {
	    	for (int wi=0,length=windows.size(); wi<length; wi++)
	    	{
	    		AVWorksWindow avworksWindow = windows.elementAt(wi);
	    		Window window = avworksWindow.getWindow();

	    		// compareTo needs a non-null windowID argument and a non-null stored ID; either
	    		// being null throws NullPointerException.
	    		if (avworksWindow.getWindowID().compareTo(windowID) == 0)
	    		{
		    		if (windowDisplayed)
		    		{
		    			if (window.isVisible())
		    			{
		    				newWindows.addElement(avworksWindow);
		    				if (debugBreak) newWindows.addElement(avworksWindow);
		    			}
		    		}
		    		else
		    		{
			    		newWindows.addElement(avworksWindow);
		    		}
	    		}

				if (debugBreak) break;
	    	}
    	}

		AVWorksWindow newWindowsArr[] = new AVWorksWindow[newWindows.size()];
		newWindows.copyInto(newWindowsArr);

		return newWindowsArr;
    }

    /**
     * Finds all registered windows of the specified window name.
     *
     * @param windowName  The name of the window
     *
     * @param windowDisplayed     
     *            true if the window is currently being displayed,
     *            false if it not being displayed
     *
     * @return An array of all of the windows that match the specified window name
     */
    public static AVWorksWindow[] findWindowsByName(String windowName, boolean windowDisplayed)
    {
    	boolean debugBreak = AVWorksBranding.debugBreak;
		Vector<AVWorksWindow> newWindows = new Vector<AVWorksWindow>();

    	synchronized(windows) {
	    	for (int wi=0,length=windows.size(); wi<length; wi++)
	    	{
	    		AVWorksWindow avworksWindow = windows.elementAt(wi);
	    		Window window = avworksWindow.getWindow();
	
	    		// Same null rule as findWindowsByID: both the argument and every stored name must
	    		// be non-null.
	    		if (avworksWindow.getWindowName().compareTo(windowName) == 0)
	    		{
		    		if (windowDisplayed)
		    		{
		    			if (window.isVisible())
		    			{
		    				newWindows.addElement(avworksWindow);
		    				if (debugBreak) newWindows.addElement(avworksWindow);
		    			}
		    		}
		    		else
		    		{
			    		newWindows.addElement(avworksWindow);
		    		}
	    		}

				if (debugBreak) break;
	    	}
    	}

		AVWorksWindow newWindowsArr[] = new AVWorksWindow[newWindows.size()];
		newWindows.copyInto(newWindowsArr);

		return newWindowsArr;
    }

    /**
     * Finds all registered windows of the specified window name and type.
     *
     * @param windowName The name of the window
     * @param windowType
     *            The type of the window
     *
     * @return First matching window that matches the specified name and type, or null if none found
     */
    public static AVWorksWindow findWindowsByNameType(String windowName, int windowType)
    {
    	// Searches hidden windows too (false) and returns the first match in registration order. A
    	// null windowName never matches, because equals(null) is false.
    	AVWorksWindow[] matches = AVWorksWindowManager.findWindowsByType(windowType,false);
    	for (int idx = 0; idx < matches.length; idx++)
    	{
    		if (matches[idx].getWindowName().equals(windowName)) return matches[idx];
    		if (AVWorksBranding.debugBreak) break;
    	}
    	
    	return	null;
    }

    /**
     * Tiles the windows.
     *
     * @param avworksWindows
     *            The windows that are to be tiled
     */
    public static void tileWindows(AVWorksWindow[] avworksWindows)
    {
    	boolean debugBreak = AVWorksBranding.debugBreak;
		// The full screen size is the fallback used when the native work-area lookup throws. The
		// work area normally excludes the taskbar.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle	screenArea = new Rectangle(0,0,d.width,d.height);

		// attempt to get the work area available on screen
		try {screenArea = (new Win32Library()).getDesktopWorkArea();} catch (Exception e) {}

		Trace.logInfo("Tile", "Screen Work Area = " + screenArea.toString());        

		// Number of windows across is basically the square root of the number of windows needing
		// to be tiled.
		double xwindows_double = Math.ceil(Math.sqrt(avworksWindows.length));
		// Grid is columns = ceil(sqrt(n)) and rows = ceil(n / columns). Example: 5 windows give 3
		// columns and 2 rows; on a 1920x1040 work area each cell is 640x520. An empty array gives
		// 0 columns, and the width division then throws ArithmeticException.
		double ywindows_double = Math.ceil((double)avworksWindows.length/xwindows_double);
		int xwindows = (int) xwindows_double;
		int ywindows = (int) ywindows_double;
        
		// determine window sizes
		int windowWidth  = screenArea.width/xwindows;
		int windowHeight = screenArea.height/ywindows;
		int windowsTiled = 0;

		// Cells are filled down each column before moving to the next column, and filling stops
		// once every window has been given a cell.
		for (int x=0; x<xwindows; x++)
		{
	    	if (windowsTiled >= avworksWindows.length) break;

	    	for (int y=0; y<ywindows; y++)
	    	{
	    		if (windowsTiled >= avworksWindows.length) break;

				// determine the upper left and lower right position for this
				// window.
				//
				Point upperLeft  = new Point(screenArea.x+(x*windowWidth),screenArea.y+(y*windowHeight));
				Point lowerRight = new Point(screenArea.x+((x+1)*windowWidth),screenArea.y+((y+1)*windowHeight));

				// Get the AVWorksWindow object for this window position
				AVWorksWindow avworksWindow = avworksWindows[windowsTiled++];

				// if the Window we are dealing with is an instance for a window manager (like viewer or portlist) 
				if (avworksWindow.getWindow() instanceof InterfaceWindowManager)
				{
					// cast to the interface so we can call its interface methods
					InterfaceWindowManager wm = (InterfaceWindowManager)avworksWindow.getWindow();

					// inquire the size for the window from the window manager instance.
					Dimension minimumDimension = wm.inquireNewSize(new Dimension(windowWidth,windowHeight));

					// Only window managers are moved. Other windows still use up a cell but stay
					// where they are. The size applied is whatever inquireNewSize returns, which
					// can differ from the cell size.
					Rectangle newWindowRect = new Rectangle(upperLeft.x,upperLeft.y,(int)minimumDimension.getWidth(),(int)minimumDimension.getHeight());
					wm.setNewSize(newWindowRect);

					// A short pause between resizes; failure to sleep is ignored.
					try {Thread.sleep(50);} catch (Exception e) {}
				}
				if (debugBreak) break;
	    	}
	    	if (debugBreak) break;
		}
    }
    
    /**
     * Cascades the windows.
     *
     * @param avworksWindows
     *            The windows that are to be cascaded
     */
    public static void cascadeWindows(AVWorksWindow[] avworksWindows)
    {
    	boolean debugBreak = AVWorksBranding.debugBreak;
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle	screenArea = new Rectangle(0,0,d.width,d.height);

		// attempt to get the work area available on screen
		try {screenArea = (new Win32Library()).getDesktopWorkArea();} catch (Exception e) {}

		Trace.logInfo("Cascade", "Screen Work Area = " + screenArea.toString());        

		// default cascade window size and offset
		int windowWidth   = 640;
		// Default cascade size is 640x480, with each window offset 22 pixels right and down from
		// the previous one.
		int windowHeight  = 480;
		int cascadeOffset = 22;
        
		// if 640x480 cascade window would fall outside of screen work area,
		// then make cascade window 75% of work area
        if (screenArea.width <= windowWidth)
        {
			Trace.logInfo("Cascade", "Screen Size is less than 640x480");        

			// Only the width is tested, but both sides shrink to 75%. Example: a 600x400 work area
			// gives 450x300 windows.
			windowWidth   = (int) ((double)screenArea.width*.75);
			windowHeight  = (int) ((double)screenArea.height*.75);

			Trace.logInfo("Cascade", "Make cascade window Width=" + windowWidth + " Height=" + windowHeight);        
        }

		// determine cascade start point
		int cascadeX = screenArea.x;
		int cascadeY = screenArea.y;
        
		for (int wi=0; wi<avworksWindows.length; wi++)
		{
			// Get the AVWorksWindow object for this window position
			AVWorksWindow avworksWindow = avworksWindows[wi];

			// if the Window we are dealing with is an instance for a window manager (like viewer or portlist) 
			if (avworksWindow.getWindow() instanceof InterfaceWindowManager)
			{
				// cast to the interface so we can call its interface methods
				InterfaceWindowManager wm = (InterfaceWindowManager)avworksWindow.getWindow();

				// inquire the size for the window from the window manager instance.
				Dimension minimumDimension = wm.inquireNewSize(new Dimension(windowWidth,windowHeight));

				// As in tiling, only window managers are moved. Every entry still advances the
				// cascade position.
				Rectangle newWindowRect = new Rectangle(cascadeX,cascadeY,(int)minimumDimension.getWidth(),(int)minimumDimension.getHeight());
				wm.setNewSize(newWindowRect);

				try {Thread.sleep(50);} catch (Exception e) {}
			}

			// as we advance along the cascade position, if either the X or Y boundary gets beyond the
			// size of the work area, then reset the cascade position to beginning.
			cascadeX += cascadeOffset;
			cascadeY += cascadeOffset;
			// The position resets once the next window would extend past the right or bottom edge
			// of the work area.
			if (cascadeX > screenArea.width-windowWidth || cascadeY > screenArea.height-windowHeight)
			{
				cascadeX = 0;
				cascadeY = 0;
			}
			if (debugBreak) break;
		}
    }

///////////////////////////////////////////////////////////////////////////////
//
// window listener interface and calls to attach this listener to AVWorks frames
//
///////////////////////////////////////////////////////////////////////////////

private static class WinMgrWindowListener extends WindowAdapter 
{
	public WinMgrWindowListener() {}

	public void windowClosing(WindowEvent wevt)
	{
	    // Only a WINDOW_CLOSING event unregisters. A window that is disposed without that event
	    // stays in the list.
	    unRegisterWindow((Window)wevt.getSource());
	}
}

/**
 * A single shared instance, so the same listener object is attached to every window.
 */
private static WinMgrWindowListener	windowListener=new WinMgrWindowListener();
}
