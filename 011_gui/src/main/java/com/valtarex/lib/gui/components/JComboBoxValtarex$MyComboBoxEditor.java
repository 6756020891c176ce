/*
 * Combo box editor that uses a JComboBoxValtarex$MyTextField as its text field and selects all of
 * its text whenever a new item is shown, so typing replaces the value.
 */
package com.valtarex.lib.gui.components;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class JComboBoxValtarex$MyComboBoxEditor extends BasicComboBoxEditor {
  private final JComboBoxValtarex combo;
  
  public JComboBoxValtarex$MyComboBoxEditor(JComboBoxValtarex comboBox, JComboBox box) {
    this.combo = comboBox;
    this.editor = new JComboBoxValtarex$MyTextField(comboBox, "", 9, box);
  }
  
  public void setItem(Object item) {
    super.setItem(item);
    this.editor.selectAll();
  }
}
