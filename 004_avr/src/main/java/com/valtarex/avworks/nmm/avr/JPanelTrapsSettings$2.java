package com.valtarex.avworks.nmm.avr;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * When the trap list gets the focus with nothing selected, its first trap is selected, so that
 * the space bar ($1) has an item to toggle.
 */
class JPanelTrapsSettings$2
    extends FocusAdapter
{
    JPanelTrapsSettings$2( JPanelTrapsSettings panel)
    {
        this.panel = panel;
    }

    public void focusGained(FocusEvent e)
    {
        if (panel.trapList.getSelectedIndex() < 0 && panel.trapList.getModel().getSize() > 0)
        {
            panel.trapList.setSelectedIndex(0);
        }
    }

    private final JPanelTrapsSettings panel;
}
