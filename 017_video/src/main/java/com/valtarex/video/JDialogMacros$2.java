/*
 * Forwards Help button clicks to jButtonHelp_actionPerformed; jbInit registers it only when the
 * dialog has a non-empty help path.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros$2 implements ActionListener
{
    private final JDialogMacros dialog;

    JDialogMacros$2(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.jButtonHelp_actionPerformed(e);
    }
}
