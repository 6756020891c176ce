package com.valtarex.avworks.nmm.avr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Close button of the RIP firmware upgrade dialog.
 */
class JDialogToolsUpgradeRipFirmware$4 implements ActionListener
{
    private final JDialogToolsUpgradeRipFirmware dialog;

    JDialogToolsUpgradeRipFirmware$4(JDialogToolsUpgradeRipFirmware dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        JDialogToolsUpgradeRipFirmware.accessClose(dialog, e);
    }
}
