/*
 * Forwards Run button clicks to jButtonRun_actionPerformed, which sends the selected macro's
 * keystrokes through the session.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros$3 implements ActionListener
{
    private final JDialogMacros dialog;

    JDialogMacros$3(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.jButtonRun_actionPerformed(e);
    }
}
