package com.valtarex.avworks.nmm.avr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Reboot button: asks the user, then reboots the appliance.
 */
class JPanelTools$3
    implements ActionListener
{
    JPanelTools$3( JPanelTools panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        panel.controller.rebootAction(e);
    }

    private final JPanelTools panel;
}
