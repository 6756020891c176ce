package com.valtarex.avworks.nmm.avr;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Marks the page modified when a login timeout is chosen.
 */
class JPanelSessionsSettings$LoginTimeoutL implements ItemListener
{
    private final JPanelSessionsSettings settings;

    JPanelSessionsSettings$LoginTimeoutL (final JPanelSessionsSettings settings)
    {
        this.settings = settings;
    }

    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            settings.setIsModified(true);
        }
    }
}
