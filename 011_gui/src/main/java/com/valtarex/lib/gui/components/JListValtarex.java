package com.valtarex.lib.gui.components;

import com.valtarex.lib.gui.renderers.IconNameValue;

import java.awt.Component;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * The list used by the suite's dialogs and wizard pages; its callers fill its DefaultListModel.
 * An IconNameValue item shows its icon and name, any other item its text.
 */
public class JListValtarex extends JList
{
	public JListValtarex()
	{
		super(new DefaultListModel());
		setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus)
			{
				if (!(value instanceof IconNameValue))
				{
					return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				}
				IconNameValue item = (IconNameValue)value;
				JLabel label = (JLabel)super.getListCellRendererComponent(list, item.getName(), index, isSelected, cellHasFocus);
				URL icon = (item.getIcon() == null) ? null : JListValtarex.class.getResource(item.getIcon());
				label.setIcon((icon == null) ? null : new ImageIcon(icon));
				return label;
			}
		});
	}
}
