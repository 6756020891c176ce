/*
 * List cell renderer whose unselected cells take the color given to setBackgroundColor, while
 * selected cells keep the selection colors from BasicComboBoxRenderer.
 */
package com.valtarex.lib.gui.components;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class JComboBoxValtarex$ListCellRendererValtarex extends BasicComboBoxRenderer {
  Color backgroundColor;
  
  private final JComboBoxValtarex combo;
  
  public JComboBoxValtarex$ListCellRendererValtarex(JComboBoxValtarex comboBox) {
    this.combo = comboBox;
  }
  
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // JComboBoxValtarex sets this color in updateBackgroundColor, so the list matches the editor
    // field.
    if (!isSelected)
      component.setBackground(this.backgroundColor); 
    return component;
  }
  
  public void setBackgroundColor(Color color) {
    this.backgroundColor = color;
  }
}
