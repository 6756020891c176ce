package com.valtarex.avworks.nmm.avr;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The sharing options can be changed only while sharing is enabled; marks the page modified.
 */
class JPanelSessionsSettings$ShareModeL implements ItemListener
{
    private final JPanelSessionsSettings settings;

    JPanelSessionsSettings$ShareModeL (final JPanelSessionsSettings settings)
    {
        this.settings = settings;
    }

    public void itemStateChanged(ItemEvent e)
    {
        boolean sharing = settings.sharingEnabled.isSelected();
        settings.autoSharing.setEnabled(sharing);
        settings.exclusiveSessionsAllowed.setEnabled(sharing);
        settings.stealthSessionsAllowed.setEnabled(sharing);
        settings.inputControlTimeoutCombo.setEnabled(sharing);
        settings.setIsModified(true);
    }
}
