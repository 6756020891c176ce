/*
 * Queued key event holding a scan code, a pressed or released flag and an optional key state;
 * hasKeyState decides which listener call the worker thread uses.
 */
package com.valtarex.video;

class KeyEventQueue$AVWorksKeyEvent {
    private final KeyEventQueue queue;
    
    /**
     * The form without a key state is replayed through the plain pressed or released calls.
     */
    KeyEventQueue$AVWorksKeyEvent(KeyEventQueue queue, short s, boolean flag) {
        this.queue = queue;
        keyState = 0;
        hasKeyState = false;
        scanCode = s;
        pressed = flag;
    }
    
    KeyEventQueue$AVWorksKeyEvent(KeyEventQueue queue, short s, boolean flag, int i, boolean withKeyState) {
        this.queue = queue;
        keyState = 0;
        hasKeyState = false;
        scanCode = s;
        pressed = flag;
        keyState = i;
        hasKeyState = withKeyState;
    }
    
    short scanCode;
    int keyState;
    boolean pressed;
    boolean hasKeyState;
}
