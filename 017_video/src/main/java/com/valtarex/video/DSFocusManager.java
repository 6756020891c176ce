/*
 * Routes Tab, the four arrow keys, Space, Slash and Escape to a key listener instead of Swing's
 * focus handling. Other keys go to DefaultFocusManager as usual.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultFocusManager;

/**
 * Focus manager that hands these keys to the given key listener
 * instead of the default focus handling:
 * <p>9 tab
 * <br>37 left arrow
 * <br>39 right arrow
 * <br>38 up arrow
 * <br>40 down arrow
 * <br>32 space
 * <br>47 slash
 * <br>27 escape
 * </p>
 */
public class DSFocusManager extends DefaultFocusManager {

    /**
     * Receives keyPressed and keyReleased for the routed keys.
     */
    private KeyListener keyListener;

    public DSFocusManager(KeyListener vvm) {
        this.keyListener = vvm;
    }

    public void processKeyEvent(Component component, KeyEvent ke) {
        int abortFlag = PanelToolbar.abortFlag;
        try {
            if (ke.getKeyCode()==KeyEvent.VK_TAB ||
                    ke.getKeyCode()==KeyEvent.VK_LEFT ||
                    ke.getKeyCode()==KeyEvent.VK_RIGHT ||
                    ke.getKeyCode()==KeyEvent.VK_UP ||
                    ke.getKeyCode()==KeyEvent.VK_DOWN ||
                    ke.getKeyCode()==KeyEvent.VK_SPACE||
                    ke.getKeyCode()==KeyEvent.VK_SLASH ||
                    ke.getKeyCode()==KeyEvent.VK_ESCAPE ) {

                // If the listener consumes the event itself, the method returns at once; otherwise
                // the event is consumed here. Either way it returns before super.processKeyEvent
                // whenever PanelToolbar.abortFlag is 0, so Swing's default focus traversal never
                // sees the key.
                if (ke.getID()==KeyEvent.KEY_PRESSED) {
                    keyListener.keyPressed(ke);
                    if (ke.isConsumed()) {
                        return;
                    }
                    else {
                        ke.consume();
                    }
                    if ( abortFlag == 0 ) {
                        return;
                    }
                }
                if (ke.getID()==KeyEvent.KEY_RELEASED) {
                    keyListener.keyReleased(ke);
                    if (ke.isConsumed()) {
                        return;
                    }
                    else {
                        ke.consume();
                    }
                    if ( abortFlag == 0 ) {
                        return;
                    }
                }
                // KEY_TYPED events for these keys reach here and are consumed without going to the
                // listener.
                ke.consume();
                if ( abortFlag == 0 ) {
                    return;
                }
            }
            super.processKeyEvent(component, ke);
        } catch (NullPointerException e) {
            // A null listener or event leads to a NullPointerException, which is only logged.
            Trace.logError( "VideoViewer", "(DSFocusManager processKeyEvent) event is null", e);
        }
    }
}
