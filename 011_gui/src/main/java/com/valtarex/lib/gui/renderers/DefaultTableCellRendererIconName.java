package com.valtarex.lib.gui.renderers;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table renderer for TableCellIconName cells: the name as text and the icon
 * loaded from its class resource path. Other values are shown as text.
 */
public class DefaultTableCellRendererIconName extends DefaultTableCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
												   boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setIcon(null);
		if (value instanceof TableCellIconName)
		{
			TableCellIconName cell = (TableCellIconName)value;
			setText(cell.getName());
			// A missing or empty resource path leaves the cell without an icon.
			try
			{
				setIcon(new ImageIcon(getClass().getResource(cell.getIcon())));
			}
			catch (Exception e)
			{
			}
		}
		return this;
	}
}
