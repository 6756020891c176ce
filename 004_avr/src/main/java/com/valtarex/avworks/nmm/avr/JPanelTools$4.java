package com.valtarex.avworks.nmm.avr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Write configuration button: writes a local configuration file to the appliance.
 */
class JPanelTools$4
    implements ActionListener
{
    JPanelTools$4( JPanelTools panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        panel.controller.writeConfigFileAction(e);
    }

    private final JPanelTools panel;
}
