/*
 * Forwards Delete button clicks to jButtonDelete_actionPerformed, which asks for confirmation and
 * then deletes the selected macro on a background thread.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros$6 implements ActionListener
{
    private final JDialogMacros dialog;

    JDialogMacros$6(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.jButtonDelete_actionPerformed(e);
    }
}
