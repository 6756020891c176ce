/*
 * Forwards each action event it receives to the dialog's cancel handler, dropping the event itself
 * because that handler takes no arguments.
 */
package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros_jButtonCancel_actionAdapter implements ActionListener {
  JDialogMacros adaptee;

  JDialogMacros_jButtonCancel_actionAdapter(JDialogMacros adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCancel_actionPerformed();
  }
}
