/*
 * JTable configured by a feature bit mask, in which bit 0 asks for sorting through a sortable
 * model found in the chain of wrapped table models. Each constructor sets last-column auto
 * resizing, stores the features and then calls enableAvctStdTableFeatures. That method installs
 * the button header renderer, Tab and Shift+Tab focus moves out of the table, a fixed column order
 * and, for sortable tables, cell renderers. Sort queries and requests go to the model found by
 * getSortableModel.
 */
package com.valtarex.lib.gui.components;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.renderers.DefaultTableCellRendererIconName;
import com.valtarex.lib.util.StringUtilities;

import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class JTableValtarex extends JTable {
  private int tableFeatures;
  
  static Class tableCellIconNameClass;
  
  public JTableValtarex() {
    this(0);
  }
  
  public JTableValtarex(int features) {
    // Mode 3 is JTable.AUTO_RESIZE_LAST_COLUMN; features must be stored before enabling, because
    // enableAvctStdTableFeatures checks isSortable.
    super.setAutoResizeMode(3);
    setAvctStdTableFeatures(features);
    enableAvctStdTableFeatures();
  }
  
  public JTableValtarex(TableModel model) {
    this(model, 0);
  }
  
  public JTableValtarex(TableModel model, int features) {
    super(model);
    super.setAutoResizeMode(3);
    setAvctStdTableFeatures(features);
    enableAvctStdTableFeatures();
  }
  
  public JTableValtarex(Object[][] rowData, Object[] columnNames) {
    this(rowData, columnNames, 0);
  }
  
  public JTableValtarex(Object[][] rowData, Object[] columnNames, int features) {
    super(rowData, columnNames);
    super.setAutoResizeMode(3);
    setAvctStdTableFeatures(features);
    enableAvctStdTableFeatures();
  }
  
  // Escape and Enter without modifiers are left to the enclosing dialog.
  protected boolean processKeyBinding(KeyStroke keyStroke, KeyEvent event, int condition, boolean pressed) {
    // Returning false reports the key as unhandled, so JTable's own Enter and Escape bindings do
    // not run; with Ctrl or Alt held, the normal bindings apply.
    int i = event.getKeyCode();
    if (!event.isControlDown() && !event.isAltDown() && (i == 27 || i == 10))
      return false; 
    return super.processKeyBinding(keyStroke, event, condition, pressed);
  }
  
  public boolean isFocusTraversable() {
    return (getRowSelectionAllowed() && getModel() != null && 
      getModel().getRowCount() > 0);
  }
  
  /**
   * Zero is accepted and negatives are logged and rejected; the value replaces all feature bits,
   * and bit 0 also calls setSortable(true).
   */
  public void setAvctStdTableFeatures(int features) throws IllegalArgumentException {
    if (features <= -1) {
      Trace.logError("JTableValtarex", "setAvctStdTableFeatures() argument was less than zero");
      throw new IllegalArgumentException();
    } 
    this.tableFeatures = features;
    if ((features & 0x1) != 0)
      setSortable(true); 
  }
  
  public final boolean enableAvctStdTableFeatures() {
    boolean flag = JTextFieldValtarex.flag;
    getTableHeader().setDefaultRenderer(new JTableValtarex$JButtonHeaderRenderer(this));
    // Condition 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Tab (key 9) and Shift+Tab (modifier 1)
    // leave the table even while a cell editor inside it has focus.
    InputMap inputMap = getInputMap(1);
    ActionMap actionMap = getActionMap();
    inputMap.put(KeyStroke.getKeyStroke(9, 0), "focusNextComponent");
    actionMap.put("focusNextComponent", new JTableValtarex$1(this));
    inputMap.put(KeyStroke.getKeyStroke(9, 1), "focusPreviousComponent");
    actionMap.put("focusPreviousComponent", new JTableValtarex$2(this));
    boolean reorderable = false;
    getTableHeader().setReorderingAllowed(reorderable);
    if (isSortable()) {
      setDefaultRenderer((tableCellIconNameClass == null) ? (tableCellIconNameClass = class$("com.valtarex.lib.gui.renderers.TableCellIconName")) : tableCellIconNameClass, new DefaultTableCellRendererIconName());
      DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
      int column = 0;
      // One left-aligning renderer is shared and registered for each column's class; columns of
      // the same class register it again.
      while (column < getModel().getColumnCount()) {
        defaultTableCellRenderer.setHorizontalAlignment(2);
        setDefaultRenderer(getColumnClass(column), defaultTableCellRenderer);
        column++;
        if (flag)
          break; 
      } 
      return true;
    } 
    if (JDialogCentered.e != 0)
      JTextFieldValtarex.flag = !flag; 
    return false;
  }
  
  /**
   * Needs both bit 0 and a reachable sortable model, so setting a model without a sortable wrapper
   * turns sorting off.
   */
  public boolean isSortable() {
    return (((this.tableFeatures & 0x1) != 0 && 
      getSortableModel() != null) ? true : false);
  }
  
  public void setSortable(boolean sortable) {
    if (sortable) {
      if (getSortableModel() == null)
        new TableModelColumnSorted(this); 
      this.tableFeatures |= 0x1;
      if (!JTextFieldValtarex.flag)
        return; 
    } 
    // Clears bit 0 and keeps the other bits, e.g. features 3 become 2.
    this.tableFeatures &= 0xFFFFFFFE;
  }
  
  public void setInitialSortColumn(int column) {}
  
  public boolean getNextSortDirection() {
    InterfaceSortableTableModel interfaceSortableTableModel = getSortableModel();
    return (interfaceSortableTableModel != null) ? (
      !interfaceSortableTableModel.isAscending()) : true;
  }
  
  public void setNextSortDirection(boolean ascending) {}
  
  public int getLastClickedColumnNum() {
    InterfaceSortableTableModel interfaceSortableTableModel = getSortableModel();
    return (interfaceSortableTableModel != null) ? interfaceSortableTableModel.getSortColumn() : -1;
  }
  
  public void doInitialColumnSorting() {}
  
  public void doInitialColumnSorting(int column) {}
  
  public boolean sortTableData(int column) {
    InterfaceSortableTableModel interfaceSortableTableModel = getSortableModel();
    if (interfaceSortableTableModel != null)
      interfaceSortableTableModel.sort(column); 
    // Returns true even when there was no sortable model and nothing was sorted.
    return true;
  }
  
  public int mapIndex(int index) {
    // Out-of-range indexes such as -1 come back unchanged, as do all indexes when the table's
    // direct model is not a wrapper; only that outermost model is asked to map.
    if (index >= 0 && index < getRowCount()) {
      TableModel tableModel = getModel();
      if (tableModel instanceof InterfaceTableModelWrapper)
        return ((InterfaceTableModelWrapper)tableModel).mapIndex(index); 
    } 
    return index;
  }
  
  public String toString() {
    return StringUtilities.toSystemString(this);
  }
  
  /** Walks the chain of wrapped models and returns the first sortable one, if any. */
  InterfaceSortableTableModel getSortableModel() {
    TableModel tableModel = getModel();
    // The walk ends at the first model that is not a wrapper, so a sortable model is found only if
    // it also implements InterfaceTableModelWrapper.
    while (tableModel instanceof InterfaceTableModelWrapper) {
      if (tableModel instanceof InterfaceSortableTableModel)
        return (InterfaceSortableTableModel)tableModel; 
      tableModel = ((InterfaceTableModelWrapper)tableModel).getNestedModel();
      if (JTextFieldValtarex.flag)
        break; 
    } 
    return null;
  }
  
  /**
   * Loads a class by name for the cached renderer lookup and turns ClassNotFoundException into
   * NoClassDefFoundError with the original as its cause.
   */
  static Class class$(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException classNotFoundException) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
    } 
  }
}
