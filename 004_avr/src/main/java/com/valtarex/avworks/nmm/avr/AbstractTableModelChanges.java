package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.util.ResourceManager;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the changes the resync wizard found between the appliance and the database. Each change
 * is a line "<RIP or server>: <change>", shown in two columns split at the first colon.
 */
public class AbstractTableModelChanges extends AbstractTableModel
{
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    private String[] changes;

    private String[] columnNames = {
        resourceManager.getString("AbstractTableModelChanges_Item"),
        resourceManager.getString("AbstractTableModelChanges_Change")
    };

    public AbstractTableModelChanges(String[] changes)
    {
        this.changes = (changes == null) ? new String[0] : changes;
    }

    public int getRowCount()
    {
        return changes.length;
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col)
    {
        String line = changes[row];
        int index = line.indexOf(':');
        if (index == -1)
        {
            return (col == 1) ? line.trim() : "";
        }
        return (col == 0) ? line.substring(0, index).trim() : line.substring(index + 1).trim();
    }
}
