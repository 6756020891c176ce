/*
 * Forwards clicks on the Local view radio to jRadioButtonViewLocal_actionPerformed, which refills
 * the list with local macros only.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros$10 implements ActionListener
{
    private final JDialogMacros dialog;

    JDialogMacros$10(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.jRadioButtonViewLocal_actionPerformed(e);
    }
}
