/*
 * Forwards Copy button clicks to jButtonCopy_actionPerformed, which opens the copy dialog and
 * refills the list when it is accepted.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros$7 implements ActionListener
{
    private final JDialogMacros dialog;

    JDialogMacros$7(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.jButtonCopy_actionPerformed(e);
    }
}
