/*
 * Key listener that passes every typed key to JDialogAbout.this_keyTyped, which closes that dialog
 * on Esc.
 */
package com.valtarex.video;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JDialogAbout$1 extends KeyAdapter {
    private final JDialogAbout dialog;
    
    JDialogAbout$1(final JDialogAbout dialogAbout) {
        this.dialog = dialogAbout;
    }
    
    public void keyTyped(final KeyEvent keyEvent) {
        this.dialog.this_keyTyped(keyEvent);
    }
}
