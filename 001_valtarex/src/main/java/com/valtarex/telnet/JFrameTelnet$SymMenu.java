/*
 * Forwards menu-selection events for the frame's macros menu to its menuSelected handler; deselect
 * and cancel events are ignored.
 */
package com.valtarex.telnet;

/**
 * 
 * @see com.valtarex.telnet.JFrameTelnet
 */

class JFrameTelnet$SymMenu implements javax.swing.event.MenuListener
{
    private final JFrameTelnet frame;
    
    JFrameTelnet$SymMenu(JFrameTelnet frame)
    {
        this.frame = frame;
    }
    
    public void menuDeselected(javax.swing.event.MenuEvent event)
    {
    }
    
    public void menuSelected(javax.swing.event.MenuEvent event)
    {
        Object obj = event.getSource();
        // Any other menu this listener is added to is ignored.
        if (obj == frame.jMenuMacros)
            frame.JMenuMacros_menuSelected(event);
    }
    
    public void menuCanceled(javax.swing.event.MenuEvent event)
    {
    }
}
