/*
 * Handles the exit menu item by ending the session. When the session is locked and reserve mode is
 * not active, it first asks the user to confirm the close.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class PanelToolbarNormal$4 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$4(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        Trace.logInfo("VideoViewerTrace", "PanelToolbarNormal exit menu item action listener");
        // Both conditions must hold for the warning to appear; otherwise the session closes
        // without a prompt.
        if(panel.session.isLockedMode() && !panel.session.isReserveModeActive())
        {
            String msg = PanelToolbarNormal.resourceManager2.getString("PanelToolbarNormal_DO_YOU_WANT_TO_CLOSE_THIS_SESSION_LOCK_WARNING");
            // The prompt uses option type 0 (YES_NO) and message type 3 (QUESTION).
            int response = JOptionPane.showConfirmDialog(panel.parentFrame, msg, PanelToolbarNormal.resourceManager2.getString("PanelToolbarNormal_CLOSE_SESSION_REQUESTED"), 0, 3);
            // Any reply other than YES, including closing the dialog (-1), leaves the session
            // open.
            if(response != 0)
                return;
        }
        // The session event is logged with code 1 before termination, so it is recorded while the
        // session still exists.
        panel.session.logEventSession(1);
        Trace.logInfo("VideoViewerTrace", "PanelToolbarNormal menu exit pressed, terminating session");
        panel.session.terminateSession();
    }
}
