/*
 * Relays each mouse click it receives to the dialog's table click handler with the MouseEvent; the
 * other inherited MouseAdapter callbacks stay empty.
 */
package com.valtarex.telnet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class JDialogMacros_jTableMacros_mouseAdapter extends MouseAdapter {
  JDialogMacros adaptee;

  JDialogMacros_jTableMacros_mouseAdapter(JDialogMacros adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.jTableMacros_mouseClicked(e);
  }
}
