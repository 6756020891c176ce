package com.valtarex.avworks.nmm.avr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Upgrade RIP firmware button.
 */
class JPanelTools$7
    implements ActionListener
{
    JPanelTools$7( JPanelTools panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        panel.controller.jButtonRipFirmware_actionPerformed(e);
    }

    private final JPanelTools panel;
}
