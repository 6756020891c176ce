package com.valtarex.lib.gui.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default cell renderer that never draws the focus border around the cell.
 */
public class TableCellRendererNoFocus extends DefaultTableCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
												   boolean hasFocus, int row, int column)
	{
		return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
	}
}
