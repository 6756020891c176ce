package com.valtarex.avworks.nmm.avr;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the RIP firmware upgrade dialog stops its polling.
 */
class JDialogToolsUpgradeRipFirmware$6 extends WindowAdapter
{
    private final JDialogToolsUpgradeRipFirmware dialog;

    JDialogToolsUpgradeRipFirmware$6(JDialogToolsUpgradeRipFirmware dialog)
    {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e)
    {
        JDialogToolsUpgradeRipFirmware.accessWindowClosing(dialog, e);
    }
}
