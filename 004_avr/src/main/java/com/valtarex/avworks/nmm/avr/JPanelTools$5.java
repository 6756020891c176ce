package com.valtarex.avworks.nmm.avr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Write user database button: writes a local user database file to the appliance.
 */
class JPanelTools$5
    implements ActionListener
{
    JPanelTools$5( JPanelTools panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        panel.controller.writeUserDatabaseAction(e);
    }

    private final JPanelTools panel;
}
