/*
 * When the combo box editor fires an action, such as Enter in its text field, clicks the root
 * pane's default button if there is one, holding it pressed for 20 milliseconds.
 */
package com.valtarex.lib.gui.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class JComboBoxValtarex$1 implements ActionListener {
  private final JComboBoxValtarex combo;
  
  JComboBoxValtarex$1(JComboBoxValtarex comboBox) {
    this.combo = comboBox;
  }
  
  public void actionPerformed(ActionEvent event) {
    JButton jButton = this.combo.getRootPane().getDefaultButton();
    if (jButton != null)
      jButton.doClick(20); 
  }
}
