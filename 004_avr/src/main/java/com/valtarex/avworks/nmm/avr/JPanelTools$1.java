package com.valtarex.avworks.nmm.avr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Read configuration button: reads the appliance's configuration file to a local file.
 */
class JPanelTools$1
    implements ActionListener
{
    JPanelTools$1( JPanelTools panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        panel.controller.readConfigFileAction(e);
    }

    private final JPanelTools panel;
}
