package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JDialogCentered;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A single checkbox is reused to paint every list cell. Each call must reset all state it sets, or
 * values leak from one row to the next.
 */
public class ListCellRendererCheckBox
    extends        JCheckBox
    implements     ListCellRenderer
{
    protected static final Border defaultBorder = new EmptyBorder (1, 1, 1, 1);

    public ListCellRendererCheckBox()
    {
        super();
        setOpaque (true);
        setBorder (defaultBorder);
        setBorderPaintedFlat (true);
        setHorizontalAlignment (LEFT);
        setVerticalAlignment (CENTER);
    }

    public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
    	// The shared counter is read once, so the whole call sees one value even if another
    	// renderer changes it.
    	int _exception_ = NameValue.check;
        setComponentOrientation (list.getComponentOrientation());
        setIcon (null);
        // The next line overrides this one. The border ends up depending only on focus, not on
        // selection.
        setBorder (isSelected ? UIManager.getBorder ("List.focusCellHighlightBorder") : defaultBorder);
        setBorder (cellHasFocus ? UIManager.getBorder ("List.focusCellHighlightBorder") : defaultBorder);
        setEnabled (list.isEnabled());
        // Any other value, including null, leaves the previous checked state in place. Only the
        // text is updated.
        if (value != null && value instanceof CheckableItem) {
        	CheckableItem item = (CheckableItem)value;
        	setSelected (item.isSelected());
        	// A nonzero counter increments JDialogCentered.e, which the table checkbox renderer
        	// later feeds back into NameValue.check.
        	if (_exception_ != 0) {
        		JDialogCentered.e++;
        		Trace.logInfo ("ListCellRendererCheckBox:getTableCellRendererComponent", "Value object passed is either null or of unsupported type.");
        	}
        } else {
        	Trace.logInfo ("ListCellRendererCheckBox:getTableCellRendererComponent", "Value object passed is either null or of unsupported type.");
        }
        setFont (list.getFont());
        setText (value != null ? value.toString() : "");

        // While the counter is nonzero, selected rows fall through and are painted with the normal
        // list colours.
        if (isSelected) {
        	setBackground (list.getSelectionBackground());
        	setForeground (list.getSelectionForeground());
        	if (_exception_ == 0) return this;
        }
        setBackground (list.getBackground());
        setForeground (list.getForeground());

        return this;
    }

    // Layout and repaint requests are ignored for this renderer.

    public void validate()               {}
    public void revalidate()             {}
    public void repaint (long tm, int x, int y, int width, int height) {}
    public void repaint (Rectangle r)    {}
}
