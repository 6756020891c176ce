package com.valtarex.vm;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the radio-button and browse-button cells of JFrameVM_Simple: the cell's own button is
 * put under the mouse, so the click reaches it, and editing ends once the button has acted.
 */
public class TableCellEditDevice extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	private Object value;

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		this.value = value;
		if(value instanceof AbstractButton)
		{
			AbstractButton button = (AbstractButton)value;
			button.removeActionListener(this);
			button.addActionListener(this);
		}
		return (Component)value;
	}

	public Object getCellEditorValue()
	{
		return value;
	}

	public void actionPerformed(ActionEvent e)
	{
		fireEditingStopped();
	}
}
