/*
 * Shows the toolbar's video dialog with the video panel's queue sleep time turned off until the
 * dialog call returns.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToolbarNormal$44 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$44(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        (PanelToolbarNormal.getVideoPanel(panel)).setVideoQueueSleepTimeDeactivated();
        // Reactivation happens only after showVideoDialog returns. An exception thrown here would
        // skip it.
        PanelToolbarNormal.showVideoDialog(panel);
        (PanelToolbarNormal.getVideoPanel(panel)).setVideoQueueSleepTimeActivated();
    }
}
