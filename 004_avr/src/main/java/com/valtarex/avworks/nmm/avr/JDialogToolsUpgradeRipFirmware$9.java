package com.valtarex.avworks.nmm.avr;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the RIP firmware upgrade dialog: one row per RIP type, with the columns the
 * dialog shows for the appliance's MIB version (type, version available below 2.0, upgrade
 * status, last status).
 */
class JDialogToolsUpgradeRipFirmware$9 extends AbstractTableModel
{
    private final JDialogToolsUpgradeRipFirmware dialog;

    JDialogToolsUpgradeRipFirmware$9(JDialogToolsUpgradeRipFirmware dialog)
    {
        this.dialog = dialog;
    }

    public int getRowCount()
    {
        return JDialogToolsUpgradeRipFirmware.accessRipTypes(dialog).length;
    }

    public int getColumnCount()
    {
        return JDialogToolsUpgradeRipFirmware.accessVisibleColumns(dialog).length;
    }

    public String getColumnName(int column)
    {
        return JDialogToolsUpgradeRipFirmware.accessVisibleColumns(dialog)[column];
    }

    public Object getValueAt(int row, int column)
    {
        JDialogToolsUpgradeRipFirmware$RipType ripType = JDialogToolsUpgradeRipFirmware.accessRipTypes(dialog)[row];
        // Without the version column the later columns move one to the left.
        if (column > 0 && getColumnCount() == 3)
        {
            column++;
        }
        switch (column)
        {
            case 0:
                return ripType.getType();
            case 1:
                return ripType.getVersionAvailable();
            case 2:
                return ripType.getUpgradeStatus();
            default:
                return ripType.getLastStatus();
        }
    }
}
