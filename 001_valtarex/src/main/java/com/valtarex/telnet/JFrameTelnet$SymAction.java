/*
 * Routes action events from the frame's toolbar buttons and menu items to handler methods on the
 * JFrameTelnet passed to the constructor. It finds the handler by comparing the event source by
 * identity with each component field in turn. A button and its matching menu item share one
 * handler, so Copy, Copy Screen, Copy Buffer, Print Screen and Paste Screen behave the same from
 * either place.
 */
package com.valtarex.telnet;

/**
 * 
 * @see com.valtarex.telnet.JFrameTelnet
 */

class JFrameTelnet$SymAction implements java.awt.event.ActionListener
{
    /**
     * Frame whose component fields are compared with the event source and whose handlers are
     * called; it is set once in the constructor.
     */
    private final JFrameTelnet frame;
    
    JFrameTelnet$SymAction(JFrameTelnet frame)
    {
        this.frame = frame;
    }
    
    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        // The debug flag is read once per event. When it is 0, the method returns after the first
        // matching handler; otherwise it goes on testing the later sources. Each later test fails
        // unless two fields hold the same component, so the two paths differ only in that case.
        int i = VideoTerminal.debugFlag;
        Object obj = event.getSource();
        if (obj == frame.jButtonCopy)
        {
            // The copy handler takes no event argument, and the button and the menu item both
            // reach it.
            frame.JButtonCopy_actionPerformed();
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemCopy)
        {
            frame.JButtonCopy_actionPerformed();
            if (i == 0)
                return;
        }
        if (obj == frame.jButtonCopyScreen)
        {
            // Copy Screen passes the event to its handler, unlike Copy and Copy Buffer.
            frame.JButtonCopyScreen_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemCopyScreen)
        {
            frame.JButtonCopyScreen_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jButtonCopyBuffer)
        {
            frame.JButtonCopyBuffer_actionPerformed();
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemCopyBuffer)
        {
            frame.JButtonCopyBuffer_actionPerformed();
            if (i == 0)
                return;
        }
        if (obj == frame.jButtonPrintScreen)
        {
            frame.JButtonPrintScreen_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemPrintScreen)
        {
            frame.JButtonPrintScreen_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jButtonPasteScreen)
        {
            frame.JButtonPasteScreen_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemPasteScreen)
        {
            frame.JButtonPasteScreen_actionPerformed(event);
            if (i == 0)
                return;
        }
        // From here on, each source calls a handler of its own name, even where a menu item and a
        // button share a purpose, as with session properties and help.
        if (obj == frame.jMenuItemPreferences)
        {
            frame.JMenuItemPreferences_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemStartStopLogging)
        {
            frame.JMenuItemStartStopLogging_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemPauseResumeLogging)
        {
            frame.JMenuItemPauseResumeLogging_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemSessionProperties)
        {
            frame.JMenuItemSessionProperties_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemExit)
        {
            frame.JMenuItemExit_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jButtonSessionProperties)
        {
            frame.JButtonSessionProperties_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemHelpTopics)
        {
            frame.JMenuItemHelpTopics_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jButtonHelp)
        {
            frame.JButtonHelp_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemHelpAbout)
        {
            frame.JMenuItemHelpAbout_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemMacros)
        {
            frame.JMenuItemMacros_actionPerformed(event);
            if (i == 0)
                return;
        }
        if (obj == frame.jMenuItemGroups)
        {
            frame.JMenuItemGroups_actionPerformed(event);
            if (i == 0)
                return;
        }
        // The restore button is the last case, so no return follows; its handler, like the copy
        // handlers, takes no event.
        if (obj == frame.jButtonRestore)
            frame.JButtonRestore_actionPerformed();
    }
}
