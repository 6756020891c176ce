/*
 * Toolbar action that asks the session to adjust the video automatically. If the command fails
 * with an I/O error, a fixed message is logged.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

class PanelToolbarNormal$36 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$36(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        try
        {
            panel.session.cmdAutoAdjustVideo();
        }
        catch(IOException e1)
        {
            // The fixed text gives the log entry a searchable label. The exception is still
            // attached to the entry.
            Trace.logError("VideoViewerTrace", "Automatic video adjust error", e1);
        }
    }
}
