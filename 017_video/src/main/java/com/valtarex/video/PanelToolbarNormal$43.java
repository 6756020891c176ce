/*
 * Toolbar action that asks the session to refresh the remote screen. An I/O failure is logged
 * under a fixed label.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

class PanelToolbarNormal$43 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$43(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        try
        {
            panel.session.cmdRefreshPane();
        }
        catch(IOException e1)
        {
            // This label marks entries from the toolbar button, as distinct from the refresh menu
            // item.
            Trace.logError("VideoViewerTrace", "Refresh Screen button", e1);
        }
    }
}
