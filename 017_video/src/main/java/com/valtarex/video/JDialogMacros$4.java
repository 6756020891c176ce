/*
 * Forwards Create button clicks to jButtonCreate_actionPerformed, which opens the create dialog
 * and appends an accepted macro.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros$4 implements ActionListener
{
    private final JDialogMacros dialog;

    JDialogMacros$4(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.jButtonCreate_actionPerformed(e);
    }
}
