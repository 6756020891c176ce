package com.valtarex.avworks.nmm.avr;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click in the first column of the RIP type table checks or unchecks that type; the Upgrade
 * button follows.
 */
class JDialogToolsUpgradeRipFirmware$7 extends MouseAdapter
{
    private final JDialogToolsUpgradeRipFirmware dialog;

    JDialogToolsUpgradeRipFirmware$7(JDialogToolsUpgradeRipFirmware dialog)
    {
        this.dialog = dialog;
    }

    public void mouseClicked(MouseEvent e)
    {
        int row = dialog.ripTable.rowAtPoint(e.getPoint());
        int column = dialog.ripTable.columnAtPoint(e.getPoint());
        JDialogToolsUpgradeRipFirmware$RipType[] ripTypes = JDialogToolsUpgradeRipFirmware.accessRipTypes(dialog);
        if (row >= 0 && row < ripTypes.length && dialog.ripTable.convertColumnIndexToModel(column) == 0)
        {
            ripTypes[row].setSelected(!ripTypes[row].isSelected());
            JDialogToolsUpgradeRipFirmware.accessTableModel(dialog).fireTableRowsUpdated(row, row);
            dialog.setUpgradeButtonState();
        }
    }
}
