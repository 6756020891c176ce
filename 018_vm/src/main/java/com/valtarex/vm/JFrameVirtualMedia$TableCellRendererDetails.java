/*
 * Renders the details table, whose cells are all JLabels stored in TableModelDetails; each is
 * restyled with selection colours and returned directly, and a non-label value yields null.
 */
package com.valtarex.vm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JFrameVirtualMedia$TableCellRendererDetails implements TableCellRenderer
{
	private final JFrameVirtualMedia media;

	public JFrameVirtualMedia$TableCellRendererDetails(JFrameVirtualMedia media)
	{
		this.media = media;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													boolean hasFocus, int row, int column)
  	{
		if(value instanceof JLabel)
		{
			JLabel label = (JLabel)value;
			
			// Opaque is set so the background colour is actually painted behind the text.
			label.setOpaque(true);
			label.setBackground(isSelected ? Color.blue : Color.white);
			label.setForeground(isSelected ? Color.white : Color.blue);
			label.setIconTextGap(5);
			return label;
		}
		else
    		return null;
	}
}
