/*
 * Tracks focus on the explorer's unit table for type-to-select. Both focus events clear the
 * explorer's typed text. Gaining focus creates a new typing-timeout checker and keeps it in a
 * field. Losing focus tells that checker the list no longer has focus, so focusGained must run
 * before focusLost.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class JFrameExplorerUnitListFocusListener implements FocusListener {
    /**
     * Holds the checker created on the latest focusGained. Each gain replaces it, and focusLost
     * signals whichever one is current.
     */
    private JFrameExplorer$ThreadCheckListTypingTimeout
            threadCheckTimeout;

    private final JFrameExplorer
            explorer;

    JFrameExplorerUnitListFocusListener(JFrameExplorer explorer) {
        this.explorer = explorer;
    }

    public void focusGained(FocusEvent event) {
        Trace.logInfo("JFrameExplorer:UnitListFocusListener", "jTableUnitList focusGained");
        // Clearing the typed text means a search never carries over from an earlier focus period.
        JFrameExplorer.setTypedText(explorer, "");
        this.threadCheckTimeout = new JFrameExplorer$ThreadCheckListTypingTimeout(explorer, null);
    }

    public void focusLost(FocusEvent event) {
        Trace.logInfo("JFrameExplorer:UnitListFocusListener", "jTableUnitList focusLost");
        JFrameExplorer.setTypedText(explorer, "");
        // The checker is not replaced here. It only receives setListIsFocus(false), and the next
        // focusGained creates a new one.
        this.threadCheckTimeout.setListIsFocus(false);
    }
}
