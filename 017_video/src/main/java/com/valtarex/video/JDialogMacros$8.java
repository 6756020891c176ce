/*
 * Forwards selection changes of the macro list to jListMacros_valueChanged, which refreshes button
 * enablement unless a deletion is in progress.
 */
package com.valtarex.video;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class JDialogMacros$8 implements ListSelectionListener
{
    private final JDialogMacros dialog;

    JDialogMacros$8(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        dialog.jListMacros_valueChanged(e);
    }
}
