/*
 * Buffers native key events and delivers them from a background thread to another listener. It is
 * itself a key event listener: unless the worker is paused, each notify call appends an event to a
 * shared vector and wakes the worker, which replays the events to the wrapped listener in arrival
 * order. startProcessorThread must run before any notify, pause or restart call, since those use
 * the worker reference directly.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.util.Vector;

public class KeyEventQueue implements InterfaceNativeKeyEventListener {

    public KeyEventQueue(NativeValtarexLibrary nativeLibrary, InterfaceNativeKeyEventListener interfacenativekeyeventlistener) {
        events = new Vector();
        processorThread = null;
        listener = interfacenativekeyeventlistener;
        library = nativeLibrary;
    }
    
    public void startProcessorThread() {
        Trace.logInfo("KeyEventQueue", "Starting thread to listen for native key events.");
        // A running worker is told to stop before it is replaced, so the old one ends rather than
        // competing for events.
        if(processorThread != null) {
            processorThread.stopThread();
        }
        processorThread = new KeyEventQueue$KeyEventProcessorThread(this);
        processorThread.start();
    }
    
    public void stopProcessorThread() {
        Trace.logInfo("KeyEventQueue", "Stopping the thread that listens for native key events.");
        processorThread.stopThread();
        processorThread = null;
    }
    
    public void notifyKeyPressedLinux(short scanCode, int i) {
        Trace.logInfo("videoviewertrace", "KeyEventQueue notifyKeyPressedLinux sScanCode:" + scanCode + " nKeyState=" + i);
        // Keys that arrive while the worker is paused are dropped, not buffered.
        if(processorThread.isPaused()) {
            return;
        }
        synchronized(events) {
            // The key state form tells the worker to replay this event through
            // notifyKeyPressedLinux.
            events.addElement(new KeyEventQueue$AVWorksKeyEvent(this, scanCode, true, i, true));
            events.notifyAll();
        }
    }
    
    public void notifyKeyPressed(short scanCode) {
        if(processorThread.isPaused()) {
            return;
        }
        synchronized(events) {
            events.addElement(new KeyEventQueue$AVWorksKeyEvent(this, scanCode, true));
            events.notifyAll();
        }
    }
    
    public synchronized void notifyKeyReleased(short scanCode) {
        if(processorThread.isPaused()) {
            return;
        }
        synchronized(events) {
            events.addElement(new KeyEventQueue$AVWorksKeyEvent(this, scanCode, false));
            events.notifyAll();
        }
    }
    
    public void pauseThreadAndClearQueue() {
        processorThread.pauseThreadAndClearQueue();
    }
    
    public void restartThread() {
        processorThread.restartThread();
    }
    
    protected InterfaceNativeKeyEventListener listener;
    protected Vector events;
    protected KeyEventQueue$KeyEventProcessorThread processorThread;
    protected NativeValtarexLibrary library;
    /**
     * Shared by all instances; each new worker increments it to build its thread name.
     */
    static int threadCount = 0;
}
