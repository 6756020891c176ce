package com.valtarex.lib.gui.renderers;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Label renderer showing the name of NameValue items. Any other value is shown as "Unknown".
 */
public class ListCellRendererNameValue
    extends   JLabel
    implements ListCellRenderer
{
    public ListCellRendererNameValue()
    {
        super();
        setOpaque (true);
    }

    public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
    	int _exception_ = NameValue.check;
        if (value instanceof NameValue) {
        	setText (((NameValue)value).getName());
        	// A nonzero NameValue.check hides every name behind "Unknown".
        	if (_exception_ != 0) setText ("Unknown");
        } else {
        	setText ("Unknown");
        }
        if (isSelected) {
        	setBackground (list.getSelectionBackground());
        	setForeground (list.getSelectionForeground());
        	// With a nonzero check, the selection highlight is suppressed.
        	if (_exception_ != 0) {
        		setBackground (list.getBackground());
        		setForeground (list.getForeground());
        	}
        } else {
        	setBackground (list.getBackground());
        	setForeground (list.getForeground());
        }
        setEnabled (list.isEnabled());
        setFont (list.getFont());
        return this;
    }
}
