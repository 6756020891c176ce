/*
 * Action bound to Tab that moves keyboard focus to the component after the table instead of moving
 * between cells.
 */
package com.valtarex.lib.gui.components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;

class JTableValtarex$1 extends AbstractAction {
  private final JTableValtarex table;
  
  JTableValtarex$1(JTableValtarex owner) {
    this.table = owner;
  }
  
  public void actionPerformed(ActionEvent event) {
    FocusManager.getCurrentKeyboardFocusManager().focusNextComponent(this.table);
  }
}
