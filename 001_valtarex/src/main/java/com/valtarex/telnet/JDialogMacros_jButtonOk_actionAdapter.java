/*
 * Relays each action event to the dialog's OK handler; the event is not passed on because that
 * handler accepts no parameters.
 */
package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros_jButtonOk_actionAdapter implements ActionListener {
  JDialogMacros adaptee;

  JDialogMacros_jButtonOk_actionAdapter(JDialogMacros adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonOk_actionPerformed();
  }
}
