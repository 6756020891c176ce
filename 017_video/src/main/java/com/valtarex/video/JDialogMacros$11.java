/*
 * Forwards clicks on the Global view radio to jRadioButtonViewGlobal_actionPerformed, which
 * refills the list with global macros only.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros$11 implements ActionListener
{
    private final JDialogMacros dialog;

    JDialogMacros$11(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.jRadioButtonViewGlobal_actionPerformed(e);
    }
}
