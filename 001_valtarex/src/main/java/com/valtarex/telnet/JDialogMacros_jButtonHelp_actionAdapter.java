/*
 * Routes each action event to the dialog's help handler, discarding the event because that handler
 * takes no arguments at all.
 */
package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros_jButtonHelp_actionAdapter implements ActionListener {
  JDialogMacros adaptee;

  JDialogMacros_jButtonHelp_actionAdapter(JDialogMacros adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonHelp_actionPerformed();
  }
}
