package com.valtarex.lib.gui.propsheet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The internally used window listener for JDialogPropertySheet.
 */
class JDialogPropertySheetWindowListener extends WindowAdapter   {
  private final JDialogPropertySheet owner;

  /**
   * Constructor that takes in the parent window. 
   * @param owner the parent property sheet.
   */
  JDialogPropertySheetWindowListener(JDialogPropertySheet owner) {
    this.owner = owner;
  }
  
  /**
   * Only the closing event is forwarded; the other window events keep WindowAdapter's empty
   * bodies, so the owner decides what closing does.
   */
  public void windowClosing(WindowEvent e) {
    owner.this_windowClosing(e);
  }
}
