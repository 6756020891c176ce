/*
 * Forwards Edit button clicks to jButtonEdit_actionPerformed, which edits the selected macro and
 * reloads it from persistent data.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros$5 implements ActionListener
{
    private final JDialogMacros dialog;

    JDialogMacros$5(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.jButtonEdit_actionPerformed(e);
    }
}
