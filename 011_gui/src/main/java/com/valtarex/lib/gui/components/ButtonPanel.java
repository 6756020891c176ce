/*
 * Sizes a panel's buttons to one common size, made from the largest preferred width and the
 * largest preferred height among them, then invalidates the panel so its layout is redone;
 * non-button children are marked null in the component array so the second pass skips them.
 */
package com.valtarex.lib.gui.components;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

public class ButtonPanel {
  public static void equalize(JPanel panel) {
    boolean flag = JTextFieldValtarex.flag;
    Component[] components = panel.getComponents();
    int i = 0;
    int j = 0;
    for (int index = 0; index < components.length; index++) {
      if (components[index] instanceof AbstractButton) {
        Dimension dimension = ((AbstractButton)components[index]).getPreferredSize();
        if (dimension.width > i)
          i = dimension.width; 
        if (dimension.height > j)
          j = dimension.height; 
        if (flag)
          components[index] = null; 
      } else {
        components[index] = null;
      } 
      if (flag)
        break; 
    } 
    // Skipped when no button was found or the sizes are zero; buttons of 80x25 and 60x30 both
    // become 80x30, set as preferred and minimum size.
    if (i > 0 && j > 0) {
      Dimension dimension = new Dimension(i, j);
      for (int index = 0; index < components.length; 
        index++) {
        if (components[index] != null) {
          AbstractButton abstractButton = (AbstractButton)components[index];
          abstractButton.setPreferredSize(dimension);
          abstractButton.setMinimumSize(dimension);
        } 
        if (flag)
          break; 
      } 
    } 
    panel.invalidate();
  }
}
