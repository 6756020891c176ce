/*
 * Action bound to Shift+Tab that moves keyboard focus to the component before the table instead of
 * moving between cells.
 */
package com.valtarex.lib.gui.components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;

class JTableValtarex$2 extends AbstractAction {
  private final JTableValtarex table;
  
  JTableValtarex$2(JTableValtarex owner) {
    this.table = owner;
  }
  
  public void actionPerformed(ActionEvent event) {
    FocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(this.table);
  }
}
