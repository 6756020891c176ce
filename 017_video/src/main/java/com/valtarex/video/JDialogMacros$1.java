/*
 * Forwards Close button clicks to jButtonClose_actionPerformed on the JDialogMacros it holds;
 * jbInit registers it on closeButton.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros$1 implements ActionListener
{
    private final JDialogMacros dialog;

    JDialogMacros$1(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.jButtonClose_actionPerformed(e);
    }
}
