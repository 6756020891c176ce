package com.valtarex.vm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Every cell of the details table of JFrameVM_Simple is a JLabel; it is drawn on white. Other
 * values draw blank.
 */
public class TableCellRendererDetails implements TableCellRenderer
{
	private final JLabel empty = new JLabel();

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													boolean hasFocus, int row, int column)
	{
		JLabel label = value instanceof JLabel ? (JLabel)value : empty;
		label.setOpaque(true);
		label.setBackground(Color.white);
		label.setIconTextGap(5);
		return label;
	}
}
