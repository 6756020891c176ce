/*
 * Handles the normal-window-mode button by logging the press and toggling full screen on a new
 * thread.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToolbarNormal$49 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$49(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        Trace.logInfo("VideoViewerTrace", "PanelToolbarNormal Normal Window Mode button pressed, returning to normal window mode");
        // The toggle runs on its own thread, so actionPerformed returns at once and does not wait
        // for the mode change.
        Thread t = new Thread(new PanelToolbarNormal$49$1(this));
        t.start();
    }


    /**
     * Static accessor that lets the nested task reach this listener's private panel.
     */
    static PanelToolbarNormal getPanel(PanelToolbarNormal$49 listener)
    {
        return listener.panel;
    }
}
