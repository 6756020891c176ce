package com.valtarex.avworks.nmm.avr;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listens to the Enabled boxes of the timeouts (and to the other boxes of the page): the timeout
 * combos follow their boxes and the page is marked modified.
 */
class JPanelSessionsSettings$EnableItemL implements ItemListener
{
    private final JPanelSessionsSettings settings;

    JPanelSessionsSettings$EnableItemL (final JPanelSessionsSettings settings)
    {
        this.settings = settings;
    }

    public void itemStateChanged(ItemEvent e)
    {
        JPanelSessionsSettings.accessSetFieldAccess(settings);
        settings.setIsModified(true);
    }
}
