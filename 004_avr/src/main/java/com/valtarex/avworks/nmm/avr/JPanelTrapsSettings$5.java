package com.valtarex.avworks.nmm.avr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Disable all button: clears every trap.
 */
class JPanelTrapsSettings$5
    implements ActionListener
{
    JPanelTrapsSettings$5( JPanelTrapsSettings panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        JPanelTrapsSettings.callSetCheckBoxSelections(panel, false);
    }

    private final JPanelTrapsSettings panel;
}
