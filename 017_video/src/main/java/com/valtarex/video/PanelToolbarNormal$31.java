/*
 * Shows the about dialog for the current session, with the video panel's queue sleep time turned
 * off before the dialog and back on after it.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToolbarNormal$31 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$31(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        (PanelToolbarNormal.getVideoPanel(panel)).setVideoQueueSleepTimeDeactivated();
        JDialogAbout dialog = new JDialogAbout(panel.parentFrame, "", true, panel.session);
        // The reactivation on the next line runs only once this call returns.
        dialog.setVisible(true);
        (PanelToolbarNormal.getVideoPanel(panel)).setVideoQueueSleepTimeActivated();
    }
}
