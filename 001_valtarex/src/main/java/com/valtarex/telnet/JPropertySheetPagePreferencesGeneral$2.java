/*
 * Enables the Apply button of the owning preferences page's property sheet whenever its attached
 * component fires an action, marking the page as changed.
 */
package com.valtarex.telnet;

/**
 * 
 * @see com.valtarex.telnet.JPropertySheetPagePreferencesGeneral
 */

class JPropertySheetPagePreferencesGeneral$2 implements java.awt.event.ActionListener
{
    private final JPropertySheetPagePreferencesGeneral owner;
    
    JPropertySheetPagePreferencesGeneral$2(JPropertySheetPagePreferencesGeneral owner)
    {
        this.owner = owner;
    }
    
    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.propertySheet.setApplyButtonEnabled(true);
    }
}
