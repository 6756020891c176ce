/*
 * Action listener that passes every action event to
 * JDialogConnectedUsers.jButtonOK_actionPerformed, which only hides that dialog and does not
 * dispose it.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogConnectedUsers$1 implements ActionListener {
    private final JDialogConnectedUsers dialog;
    
    JDialogConnectedUsers$1(final JDialogConnectedUsers dialogConnectedUsers) {
        this.dialog = dialogConnectedUsers;
    }
    
    public void actionPerformed(final ActionEvent actionEvent) {
        this.dialog.jButtonOK_actionPerformed(actionEvent);
    }
}
