/*
 * Combo box whose constructors all call init, which installs its own editor and renderer, links
 * the editor's action to the default button and colors both parts. setEditable and setEnabled
 * recolor them after each state change.
 */
package com.valtarex.lib.gui.components;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.UIManager;

public class JComboBoxValtarex extends JComboBox {
  public JComboBoxValtarex(ComboBoxModel model) {
    super(model);
    init();
  }
  
  public JComboBoxValtarex(Object[] items) {
    super(items);
    init();
  }
  
  public JComboBoxValtarex(Vector items) {
    super(items);
    init();
  }
  
  public JComboBoxValtarex() {
    init();
  }
  
  public void setEditable(boolean editable) {
    super.setEditable(editable);
    updateBackgroundColor();
  }
  
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    updateBackgroundColor();
  }
  
  /**
   * Disabled uses the control color, enabled and editable the text field background, enabled and
   * read-only the combo box background; the cast needs the renderer that init installs.
   */
  protected void updateBackgroundColor() {
    String str = "control";
    if (isEnabled())
      if (isEditable()) {
        str = "TextField.background";
      } else {
        str = "ComboBox.background";
      }  
    getEditor().getEditorComponent().setBackground(UIManager.getColor(str));
    ((JComboBoxValtarex$ListCellRendererValtarex)getRenderer()).setBackgroundColor(UIManager.getColor(str));
  }
  
  private void init() {
    JComboBoxValtarex$MyComboBoxEditor myComboBoxEditor = new JComboBoxValtarex$MyComboBoxEditor(this, this);
    setEditor(myComboBoxEditor);
    // The renderer has to be in place before updateBackgroundColor, which casts it.
    setRenderer(new JComboBoxValtarex$ListCellRendererValtarex(this));
    updateBackgroundColor();
    myComboBoxEditor.addActionListener(new JComboBoxValtarex$1(this));
  }
}
