/*
 * Sends action events from the page's normal background and normal text color buttons to their
 * handlers on the owning preferences page.
 */
package com.valtarex.telnet;

/**
 * 
 * @see com.valtarex.telnet.JPropertySheetPagePreferencesGeneral
 */

class JPropertySheetPagePreferencesGeneral$SymAction implements java.awt.event.ActionListener
{
    private final JPropertySheetPagePreferencesGeneral owner;
    
    JPropertySheetPagePreferencesGeneral$SymAction(JPropertySheetPagePreferencesGeneral owner)
    {
        this.owner = owner;
    }
    
    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        Object obj = event.getSource();
        if (obj == owner.normalBackgroundButton)
        {
            owner.JButtonNormalBackgroundColor_actionPerformed(event);
            // With debug flag 0 the method stops after the background handler; otherwise it also
            // tests the text button, which matters only if both fields hold one component.
            if (VideoTerminal.debugFlag == 0)
                return;
        }
        if (obj == owner.normalTextButton)
            owner.JButtonNormalTextColor_actionPerformed(event);
    }
}
