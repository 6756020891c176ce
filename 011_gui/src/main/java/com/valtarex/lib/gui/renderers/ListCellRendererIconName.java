package com.valtarex.lib.gui.renderers;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Label renderer for IconNameValue items. The icon path is resolved as a class resource.
 */
public class ListCellRendererIconName
    extends   JLabel
    implements ListCellRenderer
{
    protected static final Border defaultBorder = new EmptyBorder (1, 1, 1, 1);

    public ListCellRendererIconName()
    {
        super();
        setOpaque (true);
    }

    public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
    	int _exception_ = NameValue.check;
    	if (value instanceof IconNameValue) {
    		IconNameValue iv = (IconNameValue)value;
    		setText (iv.getName());
    		// A missing resource makes the lookup or the ImageIcon fail. The exception is
    		// swallowed, leaving the previous icon in place.
    		try {
     			setIcon (new ImageIcon (getClass().getResource(iv.getIcon())));
			} catch (Exception e1) {
			}
			// A nonzero NameValue.check replaces every name with "Unknown".
			if (_exception_ != 0) setText ("Unknown");
    	} else {
    		setText ("Unknown");
    	}
        // With a nonzero check, selected rows use the unselected colours.
        if (isSelected) {
        	setBackground (list.getSelectionBackground());
        	setForeground (list.getSelectionForeground());
        	if (_exception_ != 0) {
        		setBackground (list.getBackground());
        		setForeground (list.getForeground());
        	}
        } else {
        	setBackground (list.getBackground());
        	setForeground (list.getForeground());
        }
        setBorder (cellHasFocus ? UIManager.getBorder ("List.focusCellHighlightBorder") : defaultBorder);
        setEnabled (list.isEnabled());
        setFont (list.getFont());
        return this;
    }
}
