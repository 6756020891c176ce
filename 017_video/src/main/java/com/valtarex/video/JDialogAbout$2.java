/*
 * Action listener that passes every action event to JDialogAbout.jButtonOK_actionPerformed, which
 * hides and disposes that dialog.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogAbout$2 implements ActionListener {
    private final JDialogAbout dialog;
    
    JDialogAbout$2(final JDialogAbout dialogAbout) {
        this.dialog = dialogAbout;
    }
    
    public void actionPerformed(final ActionEvent actionEvent) {
        this.dialog.jButtonOK_actionPerformed(actionEvent);
    }
}
