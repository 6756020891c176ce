package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;
import java.awt.Window;
import java.awt.peer.WindowPeer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * C based native Solaris Library wrapper Java class for key capture and passthru functionality
 * 
 */
public class SolarisLibrary
		extends NativeValtarexLibrary
{
	/**
	 * Translator from native Solaris key codes to Java KeyEvent key codes
	 */
	protected NativeKeyTranslator keyTranslator;
	
	/**
	 * Table of running key event queues keyed by their key event listeners
	 */
	protected static Hashtable keyQueues = new Hashtable();
	
	/**
	 * Library load status
	 */
	protected static boolean libraryLoaded = false;

	/**
	 * Constructor
	 */
	public SolarisLibrary()
	{
		// The static flag is shared by every instance, so the libraries are loaded at most once
		// per class loader; a failed load leaves it false and the next constructor tries again.
		if ( !libraryLoaded )
		{
			try
			{
				Trace.logInfo("Solaris Library", "java.library.path=" + System.getProperty("java.library.path"));

				// optional library
				try
				{
					// jawt is loaded first and its absence is ignored, so a missing jawt never
					// stops avctSolaris from loading.
					System.loadLibrary("jawt");
				}
				catch (UnsatisfiedLinkError e)
				{
				}

				// required library
				System.loadLibrary("avctSolaris");
				// Set only after avctSolaris loads, so isLibraryLoaded reports the required
				// library alone.
				libraryLoaded = true;
				Trace.logInfo("Solaris Library", " Solaris shared library has been loaded.");
			}
			catch (UnsatisfiedLinkError ex)
			{
				Trace.logError("Solaris Library", " Solaris shared library has failed to load. Error="
						+ ex.getMessage(), ex);
				libraryLoaded = false;
			}
		}

		// The translator is created even when loading failed, so getKeyTranslatorImpl never
		// returns null.
		keyTranslator = new SolarisKeyTranslator();
	}

	// native method declarations
	public static native void registerKeyEventHandler(Component comp, InterfaceNativeKeyEventListener listener);

	/**
	 * The window-ID overload returns a boolean; its result is ignored by the caller here.
	 */
	public static native boolean registerKeyEventHandler(long nativeWindow, InterfaceNativeKeyEventListener listener);

	public static native void unregisterKeyEventHandler(Component comp, InterfaceNativeKeyEventListener listener);

	public static native void unregisterKeyEventHandler(long nativeWindow, InterfaceNativeKeyEventListener listener);

	public static native void KeyboardPassThru(Component comp, boolean KeyboardPassThru);

	public static native void KeyboardPassThru(long nativeWindow, boolean KeyboardPassThru);

	
	
	
	/**
	 * @see com.valtarex.video.NativeValtarexLibrary#registerNativeKeyListenerImpl(com.valtarex.video.InterfaceNativeKeyEventListener,
	 *      java.awt.Component)
	 */
	public void registerNativeKeyListenerImpl(InterfaceNativeKeyEventListener listener, Component peerComp)
	{
		Trace.logInfo("KeyEventQueue", " register native key event listener.");

		// create an event queue to hand the native method callbacks
		final KeyEventQueue queue = new KeyEventQueue(getInstance(), listener);
		// The queue thread is started before any native registration, so native callbacks that
		// arrive early already have a running processor.
		queue.startProcessorThread();
		
		// Registering the same listener twice replaces the stored queue, and the earlier queue's
		// thread is left running with no entry to stop it.
		keyQueues.put(listener,	queue);

		// get the peer X window ID
		final long peerWindowID = getPeerWindowID(peerComp);
		Trace.logInfo("NativeValtarexLibrary", "XAWT Peer window ID: " + peerWindowID);

		// register to capture keys in a separate thread
		final Component component = peerComp;
		// Native registration runs off the calling thread, so this method returns before capture
		// is active.
		Thread t = new Thread("AvctKeyEventThread")
		{
			public void run()
			{
				// A positive ID means the X11 content window was found; -1 from getPeerWindowID
				// falls through to the component overload.
				if (peerWindowID > 0)
				{
					registerKeyEventHandler(peerWindowID, queue);
					
					// With abortFlag zero, a window-ID registration returns early; otherwise the
					// component overload is also registered.
					if ( PanelToolbar.abortFlag == 0 )
					{
						return;
					}
				}

				registerKeyEventHandler(component, queue);
			}
		};
		t.start();
	}

	/**
	 * Utility method to obtain the xwindow in the xawt.
	 * 
	 * @return xwindow or -1 if an error occurred.
	 */
	long getPeerWindowID(Component comp)
	{
		long xawtWindow = -1;
		// Throws NullPointerException if the component has no window ancestor or its window has no
		// peer yet, so call only after the window is displayed.
		Window w = comp instanceof Window ? (Window) comp : SwingUtilities.getWindowAncestor(comp);
		WindowPeer wp = (WindowPeer) w.getPeer();

		// Call the following method to get the id of the physical X window
		Class xcompClass = null;
		Method meth = null;

		try
		{
			// Reflection keeps this class loadable on runtimes without this internal peer class;
			// ClassNotFoundException then yields -1.
			xcompClass = Class.forName("sun.awt.X11ComponentPeer");
			if (xcompClass != null && xcompClass.isInstance(wp))
			{
				try
				{
					meth = xcompClass.getMethod("getContentWindow", null);
					// The invoked method returns a Long that is unboxed here; any failure leaves
					// the result at -1.
					xawtWindow = ((Long) meth.invoke(wp, null)).longValue();
				}
				catch (NoSuchMethodException e)
				{
					Trace.logError("SolarisLibrary", e.getMessage(), e);
				}
				catch (IllegalAccessException e)
				{
					Trace.logError("SolarisLibrary", e.getMessage(), e);
				}
				catch (InvocationTargetException e)
				{
					Trace.logError("SolarisLibrary", e.getMessage(), e);
					
					if ( PanelToolbar.abortFlag != 0 )
					{
						Trace.logInfo("NativeValtarexLibrary", " Peer component is not an instance of a X11ComponentPeer");
					}
				}
			}
			else
			{
				Trace.logInfo("NativeValtarexLibrary", " Peer component is not an instance of a X11ComponentPeer");
			}
		}
		catch (ClassNotFoundException e)
		{
			Trace.logInfo("NativeValtarexLibrary", "Did not find Java 1.5 X11 peer component class.");
		}

		Trace.logInfo("NativeValtarexLibrary", "XAWT Peer window ID: " + xawtWindow);

		return xawtWindow;
	}

	/**
	 * @see com.valtarex.video.NativeValtarexLibrary#unregisterNativeKeyListenerImpl(com.valtarex.video.InterfaceNativeKeyEventListener,
	 *      java.awt.Component)
	 */
	public void unregisterNativeKeyListenerImpl(InterfaceNativeKeyEventListener listener, Component peerComp)
	{
		Trace.logInfo("KeyEventQueue", " unregister native key event listener for peer component: "
				+ peerComp);

		KeyEventQueue queue = (KeyEventQueue) keyQueues.get(listener);
		if (queue != null)
		{
			// The peer ID is looked up again rather than remembered, so the window must still have
			// a peer when unregistering.
			final long peerWindowID = getPeerWindowID(peerComp);
			if (peerWindowID > 0)
			{
				unregisterKeyEventHandler(peerWindowID, queue);
				
				if ( PanelToolbar.abortFlag != 0 )
				{
					unregisterKeyEventHandler(peerComp, queue);
				}
			}
			else
			{
				unregisterKeyEventHandler(peerComp, queue);
			}

			// The thread is stopped and the entry removed only after the native handlers are
			// unregistered, so no callback reaches a stopped queue.
			queue.stopProcessorThread();
			keyQueues.remove(listener);
		}
	}

	/**
	 * @see com.valtarex.video.NativeValtarexLibrary#setNativeKeyboardPassThru(boolean, java.awt.Component)
	 */
	public void setNativeKeyboardPassThru(boolean enable, Component c)
	{
		Trace.logInfo("setNativeKeyboardPassThru", " set native Keyboard passthru to:" + enable
				+ " Peer Component: " + c);

		// Errors raised by the native calls are logged and swallowed, so the caller is never told
		// pass-through failed.
		final long peerWindowID = getPeerWindowID(c);
		try
		{
			if (peerWindowID > 0)
			{
				KeyboardPassThru(peerWindowID, enable);
				
				if ( PanelToolbar.abortFlag != 0 )
				{
					KeyboardPassThru(c, enable);
				}
			}
			else
			{
				KeyboardPassThru(c, enable);
			}
		}
		catch (Exception e)
		{
			Trace.logInfo("NativeValtarexLibrary", "Exception:" + e.getMessage());
		}

	}

	/**
	 * Stops processing of key events and erases any existing queued events from the thread event queue
	 */
	public static void stopKeyListener(InterfaceNativeKeyEventListener listener)
	{
		// Unknown listeners are ignored; the queue and its thread stay registered and can be
		// resumed with startKeyListener.
		KeyEventQueue queue = (KeyEventQueue) keyQueues.get(listener);
		if (queue != null)
		{
			queue.pauseThreadAndClearQueue();
		}
	}

	/**
	 * Starts processing of new queued key events
	 */
	public static void startKeyListener(InterfaceNativeKeyEventListener listener)
	{
		KeyEventQueue queue = (KeyEventQueue) keyQueues.get(listener);
		if (queue != null)
		{
			queue.restartThread();
		}
	}

	/**
	 * @return true if the Solaris library was loaded
	 */
	public static boolean isLibraryLoaded()
	{
		return libraryLoaded;
	}
	
	/**
	 * @see com.valtarex.video.NativeValtarexLibrary#isLibraryLoadedImpl()
	 */
	public boolean isLibraryLoadedImpl()
	{
		return libraryLoaded;
	}

	// @see com.valtarex.video.NativeValtarexLibrary#setEnableLoggingImpl(boolean)
	public void setEnableLoggingImpl(boolean enable)
	{
		// functionality not implemented
	}

	/**
	 * @see com.valtarex.video.NativeValtarexLibrary#getKeyTranslatorImpl()
	 */
	public NativeKeyTranslator getKeyTranslatorImpl()
	{
		return keyTranslator;
	}
}
