/*
 * Opens the macros dialog as a modal window owned by the appliance window, passing the session and
 * the toolbar's help context.
 */
package com.valtarex.video;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToolbarNormal$40 implements ActionListener
{
    
    private final PanelToolbarNormal panel;

    PanelToolbarNormal$40(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        JDialogMacros dialogProfiles = new JDialogMacros((Frame)panel.session.getApplianceWindow(), panel.session, PanelToolbarNormal.getHelpContext(panel));
        // Modality is set before the dialog is shown, so setVisible blocks until the user closes
        // it.
        dialogProfiles.setModal(true);
        dialogProfiles.setVisible(true);
    }
}
