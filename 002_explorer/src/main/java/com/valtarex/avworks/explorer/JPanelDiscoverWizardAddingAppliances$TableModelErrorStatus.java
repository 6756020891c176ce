package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksBranding;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table of the appliances that were not added: each row holds a name (or address) and
 * its status. The column names are the ones the adding page looks the columns up by.
 */
class JPanelDiscoverWizardAddingAppliances$TableModelErrorStatus extends AbstractTableModel
{
	private final JPanelDiscoverWizardAddingAppliances panel;
	private final String[][] rows;
	private final String[] columnNames;

	JPanelDiscoverWizardAddingAppliances$TableModelErrorStatus(JPanelDiscoverWizardAddingAppliances panel, String[][] rows)
	{
		this.panel = panel;
		this.rows = (rows == null) ? new String[0][] : rows;
		this.columnNames = new String[] { AVWorksBranding.getServerName(true),
			JPanelDiscoverWizardAddingAppliances.resources.getString("JPanelDiscoverWizardAddingAppliances_Status") };
	}

	public int getRowCount()
	{
		return rows.length;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Object getValueAt(int row, int column)
	{
		if (rows[row] == null || column >= rows[row].length)
		{
			return "";
		}
		return rows[row][column];
	}

	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}
