/*
 * Passes window closing, opening and activation events to the owning frame, ignoring events from
 * any other window the adapter is registered on.
 */
package com.valtarex.telnet;

/**
 * 
 * @see com.valtarex.telnet.JFrameTelnet
 */

class JFrameTelnet$SymWindow extends java.awt.event.WindowAdapter
{
    private final JFrameTelnet frame;
    
    JFrameTelnet$SymWindow(JFrameTelnet frame)
    {
        this.frame = frame;
    }
    
    public void windowClosing(java.awt.event.WindowEvent event)
    {
        Object obj = event.getSource();
        if (obj == frame)
            frame.JFrameTelnet_windowClosing(event);
    }
    
    public void windowOpened(java.awt.event.WindowEvent event)
    {
        Object obj = event.getSource();
        if (obj == frame)
            frame.JFrameTelnet_windowOpened(event);
    }
    
    /**
     * Activation calls the same opened handler as windowOpened, so that handler runs each time the
     * frame is activated, not just once.
     */
    public void windowActivated(java.awt.event.WindowEvent event)
    {
        Object obj = event.getSource();
        if (obj == frame)
            frame.JFrameTelnet_windowOpened(event);
    }
}
