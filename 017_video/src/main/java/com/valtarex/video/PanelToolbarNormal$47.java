/*
 * Opens the power control dialog as a modal window over the appliance window, for the current
 * session.
 */
package com.valtarex.video;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToolbarNormal$47 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$47(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        JDialogPowerControl dialogPowerControl = new JDialogPowerControl((Frame)panel.session.getApplianceWindow(), panel.session);
        // With modality set first, the setVisible call below blocks this listener until the dialog
        // closes.
        dialogPowerControl.setModal(true);
        dialogPowerControl.setVisible(true);
    }
}
