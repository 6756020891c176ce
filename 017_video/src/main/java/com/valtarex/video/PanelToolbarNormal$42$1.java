/*
 * Task run on another thread that logs a trace line and creates a message dialog through its
 * two-argument constructor.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

class PanelToolbarNormal$42$1 implements Runnable
{
    
    private final PanelToolbarNormal$42 owner;

    
    PanelToolbarNormal$42$1(PanelToolbarNormal$42 owner)
    {
        this.owner = owner;
    }


    public void run()
    {
        Trace.logInfo("VideoViewerTrace", "Display message");
        JDialogMessage dialogMessage = new JDialogMessage(null, false);
        // The dialog is made non-modal, hidden and disposed within this run, so nothing is left
        // open afterwards.
        dialogMessage.setModal(false);
        dialogMessage.setVisible(false);
        dialogMessage.dispose();
    }
}
