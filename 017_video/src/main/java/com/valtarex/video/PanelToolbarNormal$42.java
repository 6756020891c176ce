/*
 * Opens the manual video adjustment dialog through the session. The video queue sleep time is
 * turned off for the duration, and the toolbar's video-adjust button is disabled first.
 */
package com.valtarex.video;

import com.valtarex.lib.util.OS;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToolbarNormal$42 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$42(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        (PanelToolbarNormal.getVideoPanel(panel)).setVideoQueueSleepTimeDeactivated();
        // A negative index means there is no video-adjust button in toolbarButtons. This listener
        // does not re-enable the button.
        if(PanelToolbarNormal.getVideoAdjustButtonIndex(panel) >= 0)
            panel.toolbarButtons[PanelToolbarNormal.getVideoAdjustButtonIndex(panel)].setEnabled(false);
        if(OS.isLinux() || OS.isSolaris())
            if(PanelToolbarNormal.isFullScreenMode(panel))
            {
                // On Linux or Solaris in full screen, the helper task starts before the adjust
                // dialog, so the two run at the same time.
                Thread t = new Thread(new PanelToolbarNormal$42$1(this));
                t.start();
            }
        // The sleep-time reactivation below waits until this call returns.
        panel.session.displayManualVideoAdjustDlg();
        (PanelToolbarNormal.getVideoPanel(panel)).setVideoQueueSleepTimeActivated();
    }
}
