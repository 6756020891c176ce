package com.valtarex.avworks.nmm.avr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Marks the page modified when a timeout is typed into one of the combos.
 */
class JPanelSessionsSettings$TimeoutKeyListener extends KeyAdapter
{
    private final JPanelSessionsSettings settings;

    JPanelSessionsSettings$TimeoutKeyListener (final JPanelSessionsSettings settings)
    {
        this.settings = settings;
    }

    public void keyTyped(KeyEvent e)
    {
        settings.setIsModified(true);
    }
}
