package com.valtarex.avworks.nmm.avr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Upgrade appliance firmware button.
 */
class JPanelTools$6
    implements ActionListener
{
    JPanelTools$6( JPanelTools panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        panel.controller.upgradeApplianceFirmwareAction(e);
    }

    private final JPanelTools panel;
}
