/*
 * Worker thread that drains the owning queue's event vector and forwards each event to the queue's
 * listener. The vector is both lock and wait condition: producers add to it and call notifyAll,
 * and pause, restart and stop notify on it too. Each pass waits while paused, then removes events
 * one by one from index 0 and calls the listener outside the lock, then waits for the next notify.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

class KeyEventQueue$KeyEventProcessorThread extends Thread {
    private final KeyEventQueue queue;
    
    KeyEventQueue$KeyEventProcessorThread(KeyEventQueue queue) {
        // The pre-increment gives the first thread the number 1; threadId keeps the same number
        // for trace lines.
        super((new StringBuilder("AVWorks Key Event Thread(")).append(++KeyEventQueue.threadCount).append(")").toString());
        stopRequested = false;
        paused = false;
        this.queue = queue;
        threadId = KeyEventQueue.threadCount;
    }
    
    public void run() {
        int abort = PanelToolbar.abortFlag;
        Trace.logInfo("KeyEventQueue", (new StringBuilder("Key Event Thread(")).append(threadId).append(") started.").toString());
        try {
        	do  {
                if(stopRequested) {
                    break;
                }
                // Loops while paused, so the thread stays idle until restartThread or stopThread
                // changes the condition.
                synchronized(queue.events) {
                    do {
                        if(!(paused) || stopRequested) {
                            break;
                        }
                        try {
                            queue.events.wait();
                        } catch(InterruptedException interruptedexception) {
                            if(abort != 0) {
                                break;
                            }
                        }
                    } while(true);
                }
                if(stopRequested) {
                    break;
                }
                // The size is read without the lock, so the logged count can differ from what gets
                // processed.
                Trace.logInfo("KeyEventQueue", (new StringBuilder("About to process ")).append(queue.events.size()).append(" events.").toString());
                do {
                    KeyEventQueue$AVWorksKeyEvent avworkskeyevent;
                    // Check, read and removal happen under the lock, so index 0 stays this element.
                    synchronized(queue.events) {
                        if(queue.events.size() <= 0) {
                            break;
                        }
                        avworkskeyevent = (KeyEventQueue$AVWorksKeyEvent)queue.events.elementAt(0);
                        queue.events.remove(0);
                    }
                    // Events with a key state go to notifyKeyPressedLinux; other presses go to
                    // notifyKeyPressed and releases to notifyKeyReleased.
                    if(avworkskeyevent.pressed) {
                        if(avworkskeyevent.hasKeyState) {
                            queue.listener.notifyKeyPressedLinux(avworkskeyevent.scanCode, avworkskeyevent.keyState);
                            if(abort == 0) {
		                        continue;
                            }
                        }
                        queue.listener.notifyKeyPressed(avworkskeyevent.scanCode);
                        if(abort != 0) {
                            queue.listener.notifyKeyReleased(avworkskeyevent.scanCode);
                        }
                    } else {
                        queue.listener.notifyKeyReleased(avworkskeyevent.scanCode);
                    }
                } while(abort == 0);
                // Once drained, the thread sleeps until a producer or control call notifies; an
                // interrupt here leaves the loop through the catch below.
                synchronized(queue.events) {
                    queue.events.wait();
                }
            }while(abort == 0);
        } catch(InterruptedException interruptedexception1) {
            Trace.logInfo("KeyEventQueue", (new StringBuilder("  Key Event Thread(")).append(threadId).append(") was interrupted.").toString());
        }
        Trace.logInfo("KeyEventQueue", (new StringBuilder("  Key Event Thread(")).append(threadId).append(") has stopped.").toString());
    }
    
    /**
     * The flag is set before the notify so a woken thread sees it; a thread busy forwarding events
     * stops only after the current batch is drained.
     */
    public void stopThread() {
        stopRequested = true;
        synchronized(queue.events) {
            queue.events.notifyAll();
        }
    }

    /**
     * Pausing and clearing under one lock keeps any event queued before the pause from being
     * delivered afterwards.
     */
    public void pauseThreadAndClearQueue() {
        Trace.logInfo("KeyEventQueue", " called pauseThreadAndClearQueue");
        synchronized(queue.events) {
            paused = true;
            queue.events.removeAllElements();
            queue.events.notifyAll();
        }
    }

    /**
     * Restart also empties the vector, so keys queued before the restart are discarded instead of
     * replayed late.
     */
    public void restartThread() {
        Trace.logInfo("KeyEventQueue", " called restartThread");
        Trace.logInfo("KeyEventQueue", (new StringBuilder("    key event queue size: ")).append(queue.events.size()).toString());
        synchronized(queue.events) {
            paused =  false;
            queue.events.removeAllElements();
            queue.events.notifyAll();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    private boolean stopRequested;
    private boolean paused;
    int threadId;
}
