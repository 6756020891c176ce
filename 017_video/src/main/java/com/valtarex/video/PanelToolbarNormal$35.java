/*
 * Toolbar action that sends a mouse-align command through the session. An I/O failure is logged
 * with its own message and is not shown to the user.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

class PanelToolbarNormal$35 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$35(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // The command runs on the calling event thread, and this call does not return until
            // the session method does.
            panel.session.cmdMouseAlign();
        }
        catch(IOException e1)
        {
            Trace.logError("VideoViewerTrace", e1.getMessage(), e1);
        }
    }
}
