/*
 * Header renderer that draws each column title as a margin-free button with text on the left. When
 * the table is sortable, the column the sortable model reports as sorted gets the icon chosen by
 * isAscending and other columns get none. A single instance paints the header cells, so each call
 * resets the text and, for sortable tables, the icon.
 */
package com.valtarex.lib.gui.components;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JTableValtarex$JButtonHeaderRenderer extends JButton implements TableCellRenderer {
  private SortArrowIcon ascendingIcon;
  
  private SortArrowIcon descendingIcon;
  
  private final JTableValtarex owner;
  
  public JTableValtarex$JButtonHeaderRenderer(JTableValtarex table) {
    this.owner = table;
    setMargin(new Insets(0, 0, 0, 0));
    setHorizontalTextPosition(2);
    setHorizontalAlignment(2);
    try {
      this.ascendingIcon = new SortArrowIcon(2);
      this.descendingIcon = new SortArrowIcon(1);
    } catch (Exception exception) {
      // If icon creation fails the fields stay null, so the sorted column shows no icon.
      Trace.logError("AbstractTableModelUnitList:JButtonHeaderRenderer", "failed to load sort order icons");
    } 
  }
  
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    boolean flag = JTextFieldValtarex.flag;
    if (value != null) {
      setText(value.toString());
      if (flag)
        setText(""); 
    } else {
      setText("");
    } 
    if (this.owner.isSortable()) {
      InterfaceSortableTableModel interfaceSortableTableModel = this.owner.getSortableModel();
      if (interfaceSortableTableModel != null && column == interfaceSortableTableModel.getSortColumn()) {
        setIcon(interfaceSortableTableModel.isAscending() ? this.ascendingIcon : this.descendingIcon);
        if (!flag)
          return this; 
      } 
      setIcon(null);
    } 
    return this;
  }
}
