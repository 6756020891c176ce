package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.util.ResourceManager;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the versions and hardware pages: one row for each component of the appliance,
 * with its description and its version. The versions page keeps the rows it read in its field
 * rows, which the model shows; the hardware page hands its rows over with setRows.
 */
public class VersionsTableModel extends AbstractTableModel
{
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    private String[] columnNames = {
        resources.getString("VersionsTableModel_Description"),
        resources.getString("VersionsTableModel_Version")
    };

    private JPanelVersionsSettings panel = null;
    private Object[][] rows = new Object[0][0];

    public VersionsTableModel()
    {
    }

    public VersionsTableModel(JPanelVersionsSettings panel)
    {
        this.panel = panel;
    }

    public void setRows(Object[][] rows)
    {
        this.rows = rows;
    }

    private Object[][] getRows()
    {
        return (panel != null) ? panel.rows : rows;
    }

    public int getRowCount()
    {
        return getRows().length;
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
        Object value = getRows()[row][col];
        return (value == null) ? "" : value.toString();
    }
}
