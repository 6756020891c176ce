/*
 * Loads the Linux native libraries and connects AWT components to native key event handlers. Each
 * registered listener gets a KeyEventQueue, kept in a static table keyed by the listener, whose
 * processor thread is started before the native handler is registered and stopped at
 * unregistration. Native calls use the X window ID from getPeerWindowID when it is positive and
 * fall back to the Component overloads otherwise. stopKeyListener and startKeyListener act on a
 * queue only while its listener is in the table.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;
import java.awt.Window;
import java.awt.peer.WindowPeer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

public class LinuxLibrary extends NativeValtarexLibrary
{
	protected NativeKeyTranslator keyTranslator;
	/**
	 * Shared by all instances and maps each registered listener to its queue, so a listener
	 * registered twice keeps only the latest queue in the table.
	 */
	protected static Hashtable keyListenerQueues = new Hashtable();
	/**
	 * Static, so once loading succeeds later instances skip it; after a failure each new instance
	 * tries again.
	 */
	protected static boolean libraryLoaded = false;

	public LinuxLibrary()
	{
		super();
		if (!libraryLoaded)
		{
			try
			{
				Trace.logInfo("Solaris Library", "java.library.path=" + System.getProperty("java.library.path"));
				// A JAWT load failure is only logged; the avctLinux load below still runs and
				// alone decides libraryLoaded.
				try
				{
					System.loadLibrary("jawt");
				}
				catch (UnsatisfiedLinkError e1)
				{
					Trace.logError("JAWT", " JAWT library failed to load.", e1);
				}
				System.loadLibrary("avctLinux");
				libraryLoaded = true;
				Trace.logInfo("Linux Library",  " Linux shared library has been loaded.");
			}
			catch (UnsatisfiedLinkError e)
			{
				Trace.logError("Linux Library", " Linux shared library has failed to load.", e);
				libraryLoaded = false;
			}
		}
		// The translator is created whether or not the libraries loaded.
		keyTranslator = new LinuxKeyTranslator();
	}

	public static native void registerKeyEventHandler(java.awt.Component xComponent,
	                                                  InterfaceNativeKeyEventListener l);
	public static native boolean registerKeyEventHandler(long windowID, InterfaceNativeKeyEventListener l);
	public static native void unregisterKeyEventHandler(java.awt.Component xComponent,
	                                                    InterfaceNativeKeyEventListener l);
	public static native void unregisterKeyEventHandler(long windowID, InterfaceNativeKeyEventListener l);
	public static native void KeyboardPassThru(java.awt.Component xComponent, boolean set);
	public static native void KeyboardPassThru(long windowID, boolean set);

	@Override
	public void registerNativeKeyListenerImpl(InterfaceNativeKeyEventListener l, java.awt.Component c)
	{
		Trace.logInfo("KeyEventQueue", " register native key event listener.");

		// start the queue's processor thread for the callbacks
		KeyEventQueue keyEventQueue = new KeyEventQueue(getInstance(),l);
		keyEventQueue.startProcessorThread();
		// Stored before native registration starts, so that stopKeyListener, startKeyListener and
		// unregistration can find the queue.
		keyListenerQueues.put(l, keyEventQueue);
		// Computed on the calling thread; the worker thread below only makes the native call.
		final long peerWindowID = getPeerWindowID(c);
		Trace.logInfo("NativeValtarexLibrary", "XAWT Peer window ID: " + peerWindowID);

		// Register the native key event handler on its own thread,
		// by peer window ID when one is known, else by component.
		Thread registerThread = new Thread("AvctKeyEventThread" )
		{
			@Override
			public void run()
			{
				if( peerWindowID > 0 )
				{
					registerKeyEventHandler(peerWindowID, keyEventQueue);
					// When abortFlag is 0, a positive window ID means the Component overload is
					// not called.
					if (PanelToolbar.abortFlag==0) return;
				}
				registerKeyEventHandler(c, keyEventQueue);
			}
		};
		registerThread.start();
	}

	long getPeerWindowID(final java.awt.Component c)
	{
		// Stays -1 unless the reflective call succeeds, which makes callers use the
		// Component-based native methods.
		long peerWindowID = -1L;

		Window w = null;
		if( c instanceof Window )
		{
			w = (Window)c;
		}
		else
		{
			// A component that is not itself a window is resolved to the window containing it.
			w = SwingUtilities.getWindowAncestor( c );
		}

		final WindowPeer peer =  (WindowPeer) w.getPeer();
		final Object peerComponent = peer;

		// Get the X11ComponentPeer class and invoke its method getContentWindow()
		// to obtain the X window ID. If that is not possible, -1 is returned and
		// callers use the component based native methods instead.
		try
		{
			// Looked up by name so the code still runs where this class is absent;
			// ClassNotFoundException just leaves the ID at -1.
			final Class class1 = Class.forName("sun.awt.X11ComponentPeer");
			if (class1 != null && class1.isInstance(peerComponent))
			{
				try
				{
					Method method = class1.getMethod("getContentWindow", null);
					final Object rval = method.invoke(peerComponent, null);
					// Invoked with no arguments on the peer instance, and the result is unboxed
					// from Long.
					peerWindowID = ((Long)rval).longValue();
				}
				catch (NoSuchMethodException e)
				{
					Trace.logError("LinuxLibrary", e.getMessage(), e );
				}
				catch (IllegalAccessException e)
				{
					Trace.logError("LinuxLibrary", e.getMessage(), e );
				}
				catch (InvocationTargetException e)
				{
					Trace.logError("LinuxLibrary", e.getMessage(), e );
					if (PanelToolbar.abortFlag!=0) Trace.logInfo("NativeValtarexLibrary", " Peer component is not an instance of a X11ComponentPeer");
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

		Trace.logInfo("NativeValtarexLibrary", "XAWT Peer window ID: " + peerWindowID);
		return peerWindowID;
	}

	@Override
	public void unregisterNativeKeyListenerImpl(InterfaceNativeKeyEventListener l, java.awt.Component c)
	{
		Trace.logInfo("KeyEventQueue", " unregister native key event listener for peer component: " + c);
		// A listener that was never registered, or was already unregistered, finds no queue, and
		// nothing happens.
		KeyEventQueue queue = (KeyEventQueue)keyListenerQueues.get(l);
		if (queue != null)
		{
			final long peerWindowID = getPeerWindowID(c);
			if( peerWindowID > 0 )
			{
				unregisterKeyEventHandler(peerWindowID, queue);
				if (PanelToolbar.abortFlag!=0) unregisterKeyEventHandler(c, queue);
			}
			else
			{
				unregisterKeyEventHandler(c, queue);
			}
			// The queue's thread is stopped only after the native handler is removed, and the
			// table entry is dropped last.
			queue.stopProcessorThread();
			keyListenerQueues.remove(l);
		}
	}

	public void setNativeKeyboardPassThru(boolean set, java.awt.Component c)
	{
		Trace.logInfo("setNativeKeyboardPassThru", " set native Keyboard passthru to:" + set + " Peer Component: " + c);
		//call native method, if the component is peer-less, the native method KeyboardPassThru(Component c, boolean set) is used
		final long peerWindowID = getPeerWindowID(c);
		try
		{
			if( peerWindowID > 0 )
			{
				KeyboardPassThru(peerWindowID, set);
				if (PanelToolbar.abortFlag==0) return;
			}
			KeyboardPassThru(c, set);
		}
		catch (Exception e)
		{
			Trace.logInfo("NativeValtarexLibrary", "Exception:" + e.getMessage());
		}
	}

	public static void stopKeyListener(InterfaceNativeKeyEventListener l)
	{
		KeyEventQueue queue = (KeyEventQueue)keyListenerQueues.get(l);
		if (queue != null)
		{
			// Pauses rather than stops the thread, so startKeyListener can resume the same queue.
			queue.pauseThreadAndClearQueue();
		}
	}

	public static void startKeyListener(InterfaceNativeKeyEventListener l)
	{
		KeyEventQueue queue = (KeyEventQueue)keyListenerQueues.get(l);
		if (queue != null)
		{
			queue.restartThread();
		}
	}

	@Override
	public void setEnableLoggingImpl(boolean set)
	{
	}

	@Override
	public boolean isLibraryLoadedImpl()
	{
		// This method and the static isLibraryLoaded both read the same static flag.
		return libraryLoaded;
	}

	public static boolean isLibraryLoaded()
	{
		return libraryLoaded;
	}

	@Override
	public NativeKeyTranslator getKeyTranslatorImpl()
	{
		return keyTranslator;
	}

}
