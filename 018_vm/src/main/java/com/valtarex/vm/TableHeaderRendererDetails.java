package com.valtarex.vm;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Header of the details table of JFrameVM_Simple; the text of each column comes from the resources
 * by the column's name (Target, MappedTo, ReadBytes, WriteBytes).
 */
public class TableHeaderRendererDetails extends JLabel implements TableCellRenderer
{
	public TableHeaderRendererDetails()
	{
		super();
		setBorder(BorderFactory.createRaisedBevelBorder());
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													boolean hasFocus, int row, int column)
	{
		setText(abstractJFrameVM.resources.getString("TableHeaderRendererDetails_" + table.getColumnName(column)));
		setHorizontalAlignment(column == 1 ? JLabel.LEFT : JLabel.CENTER);
		return this;
	}
}
