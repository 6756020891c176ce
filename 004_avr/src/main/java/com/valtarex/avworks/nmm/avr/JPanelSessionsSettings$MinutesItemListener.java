package com.valtarex.avworks.nmm.avr;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Marks the page modified when a session or preemption timeout is chosen.
 */
class JPanelSessionsSettings$MinutesItemListener implements ItemListener
{
    private final JPanelSessionsSettings settings;

    JPanelSessionsSettings$MinutesItemListener (final JPanelSessionsSettings settings)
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
