/*
 * Opens the macro groups dialog as a modal window over the appliance window, with the session and
 * the toolbar's help context.
 */
package com.valtarex.video;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToolbarNormal$41 implements ActionListener
{
    
    private final PanelToolbarNormal panel;

    PanelToolbarNormal$41(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        JDialogMacroGroups dialogMacroGroups = new JDialogMacroGroups((Frame)panel.session.getApplianceWindow(), panel.session, PanelToolbarNormal.getHelpContext(panel));
        // Modality must be set before setVisible. Once it is, this listener does not continue
        // until the dialog is closed.
        dialogMacroGroups.setModal(true);
        dialogMacroGroups.setVisible(true);
    }
}
