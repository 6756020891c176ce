/*
 * Routes each action event to the dialog's edit handler; the event object is discarded because the
 * handler takes no parameters.
 */
package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros_jButtonEdit_actionAdapter implements ActionListener {
  JDialogMacros adaptee;

  JDialogMacros_jButtonEdit_actionAdapter(JDialogMacros adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonEdit_actionPerformed();
  }
}
