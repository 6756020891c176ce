/*
 * Renders every client table cell. JLabel values from the Text column are restyled with selection
 * colours and returned as they are. Boolean values from Map and ReadOnly become a fresh
 * CheckBoxSpecial on each call, and anything else yields null.
 */
package com.valtarex.vm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JFrameVirtualMedia$TableCellRendererClient implements TableCellRenderer
{
	private final JFrameVirtualMedia media;

	public JFrameVirtualMedia$TableCellRendererClient(JFrameVirtualMedia media)
	{
		this.media = media;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													boolean hasFocus, int row, int column)
  	{
		if(value instanceof JLabel)
  		{
			// The label is the object stored in the model, so styling it changes that stored cell.
			JLabel label = (JLabel)value;
			
			label.setOpaque(true);
			label.setBackground(isSelected ? Color.blue : Color.white);
			label.setForeground(isSelected ? Color.white : Color.blue);
			label.setIconTextGap(5);
			return label;
  		}
  		
  		if(value instanceof Boolean)
  		{
  			Boolean bChecked = (Boolean)value;
  			
  			return new JFrameVirtualMedia$CheckBoxSpecial(media, row, column, bChecked, isSelected);
  		}
  		
    	return null;
  	}
}
