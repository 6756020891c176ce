package com.valtarex.avworks.nmm.avr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enable all button: selects every trap.
 */
class JPanelTrapsSettings$4
    implements ActionListener
{
    JPanelTrapsSettings$4( JPanelTrapsSettings panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        JPanelTrapsSettings.callSetCheckBoxSelections(panel, true);
    }

    private final JPanelTrapsSettings panel;
}
