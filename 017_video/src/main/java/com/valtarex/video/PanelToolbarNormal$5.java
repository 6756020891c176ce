/*
 * Handles the refresh menu item by logging the press and sending a refresh-pane command to the
 * session.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

class PanelToolbarNormal$5 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$5(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        Trace.logInfo("VideoViewerTrace", "PanelToolbarNormal refresh menu item action listener");
        try
        {
            // This is the same session command as the toolbar's refresh button. Only the trace
            // text differs, so logs show which control was used.
            panel.session.cmdRefreshPane();
        }
        catch(IOException ioe)
        {
            Trace.logError("VideoViewerTrace", "refresh error", ioe);
        }
    }
}
