/*
 * Task run on another thread that logs a trace line and builds a message dialog with the
 * virtual-media full-screen text and the session's device ID.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

class PanelToolbarNormal$33 implements Runnable
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$33(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void run()
    {
        Trace.logInfo("VideoViewerTrace", "Display message of Virtual Media");
        JDialogMessage dialogMessage = new JDialogMessage(null, PanelToolbarNormal.resourceManager2.getString("PanelToolbarNormal_VIRTUAL_MEDIA_FULL_SCREEN"), panel.session.getDeviceID(), false, "");
        // The dialog is made non-modal, then hidden and disposed within this same run, so it is
        // never left showing.
        dialogMessage.setModal(false);
        dialogMessage.setVisible(false);
        dialogMessage.dispose();
    }
}
