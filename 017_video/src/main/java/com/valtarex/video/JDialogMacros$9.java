/*
 * Forwards clicks on the All view radio to jRadioButtonViewAll_actionPerformed, which refills the
 * list with both local and global macros.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDialogMacros$9 implements ActionListener
{
    private final JDialogMacros dialog;

    JDialogMacros$9(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.jRadioButtonViewAll_actionPerformed(e);
    }
}
