/*
 * Forwards each action event to the dialog's create handler and passes the ActionEvent through
 * unchanged, unlike the argument-less cancel, edit, help and OK handlers.
 */
package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros_jButtonCreate_actionAdapter implements ActionListener {
  JDialogMacros adaptee;

  JDialogMacros_jButtonCreate_actionAdapter(JDialogMacros adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCreate_actionPerformed(e);
  }
}
