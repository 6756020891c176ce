/*
 * Combo box editor field: when an action fires while the popup is open, it closes the popup
 * instead of firing the action.
 */
package com.valtarex.lib.gui.components;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class JComboBoxValtarex$MyTextField extends JTextField {
  private JComboBox comboBox;
  
  private final JComboBoxValtarex combo;
  
  public JComboBoxValtarex$MyTextField(JComboBoxValtarex owner, String text, int columns, JComboBox box) {
    super(text, columns);
    this.combo = owner;
    this.comboBox = box;
    // super.setBorder goes around the empty override below to take the border of the combo box's
    // current editor; later setBorder calls are ignored.
    super.setBorder(((JComponent)box.getEditor().getEditorComponent()).getBorder());
  }
  
  public void fireActionPerformed() {
    if (this.combo.isPopupVisible()) {
      this.combo.hidePopup();
      if (!JTextFieldValtarex.flag)
        return; 
    } 
    super.fireActionPerformed();
  }
  
  public void setBorder(Border border) {}
}
