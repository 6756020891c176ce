package com.valtarex.avworks.nmm.avr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Help button of the RIP firmware upgrade dialog.
 */
class JDialogToolsUpgradeRipFirmware$5 implements ActionListener
{
    private final JDialogToolsUpgradeRipFirmware dialog;

    JDialogToolsUpgradeRipFirmware$5(JDialogToolsUpgradeRipFirmware dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        JDialogToolsUpgradeRipFirmware.accessHelp(dialog, e);
    }
}
