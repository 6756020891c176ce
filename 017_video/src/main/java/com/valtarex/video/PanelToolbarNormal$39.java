/*
 * Opens the modal connected-users dialog over the appliance window. On Linux or Solaris in
 * full-screen mode, it first starts a helper message-dialog task on its own thread.
 */
package com.valtarex.video;

import com.valtarex.lib.util.OS;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToolbarNormal$39 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$39(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        // Both conditions must hold: the operating system is Linux or Solaris and the toolbar is
        // in full-screen mode.
        if((OS.isLinux() || OS.isSolaris()) && PanelToolbarNormal.isFullScreenMode(panel))
        {
            // The helper runs on its own thread, so it proceeds alongside the modal dialog opened
            // below.
            Thread t = new Thread(new PanelToolbarNormal$39$1(this));
            t.start();
        }
        JDialogConnectedUsers panelConnectedUsers = new JDialogConnectedUsers((Frame)panel.session.getApplianceWindow(), panel.session, PanelToolbarNormal.getHelpContext(panel));
        // The appliance window is cast to Frame, so it must be a Frame here.
        panelConnectedUsers.setModal(true);
        panelConnectedUsers.setVisible(true);
    }
}
