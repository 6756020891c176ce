/*
 * Relays each Cancel button action event, unchanged, to the owning property sheet's handler.
 */
package com.valtarex.lib.gui.propsheet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogPropertySheetCancelListener implements ActionListener {
  /**
   * Must be non-null, because it is dereferenced on every event.
   */
  private final JDialogPropertySheet owner;

  JDialogPropertySheetCancelListener(JDialogPropertySheet owner) {
    this.owner = owner;
  }
  
  public void actionPerformed(ActionEvent e) {
    owner.jButtonCancel_actionPerformed(e);
  }
}
