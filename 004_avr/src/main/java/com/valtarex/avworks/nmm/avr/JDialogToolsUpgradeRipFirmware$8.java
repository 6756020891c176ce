package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.gui.renderers.NameValue;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a value of the RIP type table (a NameValue by its name) without the focus border.
 */
class JDialogToolsUpgradeRipFirmware$8 extends DefaultTableCellRenderer
{
    private final JDialogToolsUpgradeRipFirmware dialog;

    JDialogToolsUpgradeRipFirmware$8(JDialogToolsUpgradeRipFirmware dialog)
    {
        this.dialog = dialog;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        if (value instanceof NameValue)
        {
            value = ((NameValue)value).getName();
        }
        return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
    }
}
