/*
 * Switches the appliance window into single-cursor mode, first hiding the toolbar unless it is
 * locked in place.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * the 'Single Cursor' button
 */
class PanelToolbarNormal$45 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$45(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        // A locked toolbar stays visible, and single-cursor mode is still turned on.
        if(!panel.lockedInPlace)
            panel.hideToolbar(true);
        panel.session.getApplianceWindow().activateSingleCursorMode(true);
    }
}
