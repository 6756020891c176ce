/*
 * Passes a combo box's popup-will-become-visible event on to that combo box's own
 * PopupMenuWillBecomeVisible method and ignores hiding and cancelling.
 */
package com.valtarex.video;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class JDialogCreateEditMacro$JComboBoxSunKeys$1 implements PopupMenuListener {
    private final JDialogCreateEditMacro macro;
    private final JDialogCreateEditMacro$JComboBoxSunKeys comboBoxSunKeys;

    JDialogCreateEditMacro$JComboBoxSunKeys$1(JDialogCreateEditMacro$JComboBoxSunKeys comboBoxSunKeys, JDialogCreateEditMacro macro) {
        this.comboBoxSunKeys = comboBoxSunKeys;
        this.macro = macro;
    }
    public void popupMenuWillBecomeVisible(final PopupMenuEvent popupMenuEvent) {
        this.comboBoxSunKeys.PopupMenuWillBecomeVisible(popupMenuEvent);
    }
    
    /**
     * Hiding and cancelling need no handling here, so both methods stay empty.
     */
    public void popupMenuWillBecomeInvisible(final PopupMenuEvent popupMenuEvent) {
    }
    
    public void popupMenuCanceled(final PopupMenuEvent popupMenuEvent) {
    }
}
