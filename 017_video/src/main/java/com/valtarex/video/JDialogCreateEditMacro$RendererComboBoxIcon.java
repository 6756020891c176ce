/*
 * Renders list or combo cells whose values are JLabels. It copies each label's text and icon into
 * this one reused label and colours selected cells white on blue.
 */
package com.valtarex.video;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JDialogCreateEditMacro$RendererComboBoxIcon extends JLabel implements ListCellRenderer
		{
		private JDialogCreateEditMacro owner;
		public JDialogCreateEditMacro$RendererComboBoxIcon(JDialogCreateEditMacro owner)
			{
			super();
			this.owner = owner;
			// JLabel is transparent by default; without this the background colour would not be
			// painted.
			setOpaque(true);
			}
		
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus)
			{
			// Any other value type leaves the text, icon and colours of the previously rendered
			// cell in place.
			if( value instanceof JLabel )
				{
				JLabel label = (JLabel)value;
			
				setText(label.getText());
				setIcon(label.getIcon());
				
				setBackground( 
					isSelected ? Color.blue : Color.white);
				setForeground( 
					isSelected ? Color.white : Color.black );
					repaint();
				} // if( value instanceof JLabel )
			return this;
			} // getListCellRendererComponent
		}
