package com.valtarex.vm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cells of the floppy and CD/DVD tables of JFrameVM_Simple hold their own components (radio
 * button, label, browse button); each is drawn as it is. Empty cells draw blank.
 */
public class TableCellRendererClient implements TableCellRenderer
{
	private final JLabel empty = new JLabel();

	public TableCellRendererClient()
	{
		empty.setOpaque(true);
		empty.setBackground(Color.white);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													boolean hasFocus, int row, int column)
	{
		if(value instanceof Component)
			return (Component)value;
		return empty;
	}
}
