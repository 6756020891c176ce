/*
 * Relays each key-press event it receives to the owner's jTabbedPane_keyPressed handler; released
 * and typed keys keep KeyAdapter's empty defaults.
 */
package com.valtarex.lib.gui.propsheet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JDialogPropertySheetKeyListener extends KeyAdapter {
  private final JDialogPropertySheet owner;

  JDialogPropertySheetKeyListener(JDialogPropertySheet owner) {
    this.owner = owner;
  }
   
  public void keyPressed(KeyEvent e) {
    owner.jTabbedPane_keyPressed(e);
  }
}
