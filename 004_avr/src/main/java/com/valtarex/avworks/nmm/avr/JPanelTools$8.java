package com.valtarex.avworks.nmm.avr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Send certificate button.
 */
class JPanelTools$8
    implements ActionListener
{
    JPanelTools$8( JPanelTools panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        panel.controller.SendCertificate(e);
    }

    private final JPanelTools panel;
}
