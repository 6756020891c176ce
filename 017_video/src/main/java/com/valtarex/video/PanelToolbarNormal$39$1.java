/*
 * Task run on another thread that logs a trace line and creates a message dialog through its
 * two-argument constructor.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

class PanelToolbarNormal$39$1 implements Runnable
{
    
    private final PanelToolbarNormal$39 owner;

    
    PanelToolbarNormal$39$1(PanelToolbarNormal$39 owner)
    {
        this.owner = owner;
    }


    public void run()
    {
        Trace.logInfo("VideoViewerTrace", "Display message");
        JDialogMessage dialogMessage = new JDialogMessage(null, false);
        // The dialog is set non-modal, then hidden and disposed before run ends, so it does not
        // stay on screen.
        dialogMessage.setModal(false);
        dialogMessage.setVisible(false);
        dialogMessage.dispose();
    }
}
