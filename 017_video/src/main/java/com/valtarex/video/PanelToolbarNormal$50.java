/*
 * Handles the toolbar's close button by logging the press and ending the session at once.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * The Close button
 */
class PanelToolbarNormal$50 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$50(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        Trace.logInfo("VideoViewerTrace", "PanelToolbarNormal close button pressed, terminating session");
        // Unlike the exit menu item, this button never asks for confirmation, even when the
        // session is locked.
        panel.session.terminateSession();
    }
}
