/*
 * Runs on the event thread after a background delete: recomputes button state, clears the deleting
 * flag and puts back the default cursor.
 */
package com.valtarex.video;

import java.awt.Cursor;

class JDialogMacros$12$1 implements Runnable
{
    private final JDialogMacros dialog;

    JDialogMacros$12$1(JDialogMacros dialogmacros)
    {
        super();
        dialog = dialogmacros;
    }

    public void run()
    {
      dialog.setButtonState();
      dialog.deleting = false;
      dialog.setCursor(  Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
    }
}
