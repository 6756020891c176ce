/*
 * Enables the owning preferences page's Apply button on any action from the component this
 * listener is attached to, so a changed setting can be applied.
 */
package com.valtarex.telnet;

/**
 * 
 * @see com.valtarex.telnet.JPropertySheetPagePreferencesGeneral
 */

class JPropertySheetPagePreferencesGeneral$1 implements java.awt.event.ActionListener
{
    private final JPropertySheetPagePreferencesGeneral owner;
    
    JPropertySheetPagePreferencesGeneral$1(JPropertySheetPagePreferencesGeneral owner)
    {
        this.owner = owner;
    }
    
    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.propertySheet.setApplyButtonEnabled(true);
    }
}
