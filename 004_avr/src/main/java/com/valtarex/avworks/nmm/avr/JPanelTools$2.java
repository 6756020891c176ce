package com.valtarex.avworks.nmm.avr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Read user database button: reads the appliance's user database to a local file.
 */
class JPanelTools$2
    implements ActionListener
{
    JPanelTools$2( JPanelTools panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        panel.controller.readUserDatabaseAction(e);
    }

    private final JPanelTools panel;
}
