package com.valtarex.avworks.nmm.avr;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A combo box that shows a table cell (as its renderer) or edits it (given to a DefaultCellEditor);
 * its items are the names of the cascade switches a RIP can be assigned to.
 */
public class JComboBoxCellRenderer extends JComboBox implements TableCellRenderer
{
    public JComboBoxCellRenderer()
    {
        super();
    }

    /**
     * Replaces the items of the combo box; the first becomes selected. No item event is fired, so
     * the listeners only hear of the user's choices.
     */
    public void addItems(String[] items)
    {
        setModel(new DefaultComboBoxModel(items));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        setSelectedItem(value);
        return this;
    }
}
