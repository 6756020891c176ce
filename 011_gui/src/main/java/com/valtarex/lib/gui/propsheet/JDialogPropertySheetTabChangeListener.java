/*
 * Relays each ChangeEvent it receives, unchanged, to the owner's jTabbedPane_stateChanged handler.
 */
package com.valtarex.lib.gui.propsheet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class JDialogPropertySheetTabChangeListener implements ChangeListener {
  /**
   * Must be non-null, because it is dereferenced on every event.
   */
  private final JDialogPropertySheet owner;

  JDialogPropertySheetTabChangeListener(JDialogPropertySheet owner) {
    this.owner = owner;
  }
  
  public void stateChanged(ChangeEvent e) {
    owner.jTabbedPane_stateChanged(e);
  }
}
