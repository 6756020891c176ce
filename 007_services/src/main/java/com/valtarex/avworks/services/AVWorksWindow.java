package com.valtarex.avworks.services;

import java.awt.Frame;
import java.awt.Window;

/**
 * AVWorksWindow maintains information regarding a single window that can be given focus.
 * This is used by AVWorksWindowManager.
 */
public class AVWorksWindow 
{
    private String      windowID;
    private String      windowName;
    private int         windowType;
    private Window      window;

    /**
     * Constructor.
     * 
     * @param windowID
     *            The String-based ID assigned to the window. This is application-specific.
     * @param windowName
     *            The descriptive name of the window, typically used in the window title.
     * @param windowType
     *            The type of the window. This is application-specific.
     * @param window
     *            The AWT/Swing Window instance.
     */
    public AVWorksWindow(String windowID, String windowName,int windowType,Window window)
    {
	this.windowID   = windowID;
	this.windowName = windowName;
	this.windowType = windowType;
	this.window     = window;
    }

    /**
     * Retrieves the AWT/Swing Window instance.
     * 
     * @return The AWT/Swing Window instance
     */
    public Window getWindow()
    {
    	return window;
    }

    /**
     * Retrieves the window type.
     * 
     * @return the window type
     */
    public int getWindowType()
    {
    	return windowType;
    }
    
    /**
     * Returns the application-specific window ID.
     * 
     * @return The application-specific window ID
     */
    public String getWindowID()
    {
	return windowID;
    }
    
    /**
     * Returns the name of the window, typically used in the
     * associated window's title.
     * 
     * @return The name of the window
     */
    public String getWindowName()
    {
    	return windowName;
    }
    
    /**
     * Sets the name of the window.
     * 
     * @param newWindowName
     *            The name of the window
     */
    public void setWindowName(String newWindowName)
    {
	windowName = newWindowName;
    }

    /**
     * Forces the window to become visible and then gives it focus.
     */
    public void showWindow()
    {
	// A null window has nothing to raise, so the call does nothing rather than failing.
	if (window == null) return;

	// if window is Frame and it is iconified then expand it.
	if (window instanceof java.awt.Frame)
	{
	    Frame frame = (Frame) window;
	    // A minimized frame is restored first, because bringing it to the front and focusing it
	    // would otherwise leave it iconified on the taskbar.
	    if (frame.getState() == Frame.ICONIFIED)
	    {
		frame.setState(Frame.NORMAL);
	    }
	    // Frames are raised and focused through the Frame reference here; non-frame windows such
	    // as dialogs fall through to the plain Window calls below.
	    frame.toFront();
	    frame.requestFocus();
	    if (!AVWorksBranding.debugBreak) return;
	}

	// bring the window to the front
	window.toFront();
	// try to request focus for the window
	window.requestFocus();
    }


}
