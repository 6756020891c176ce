/*
 * Forwards the action to the toolbar's shared command handler for this panel.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToolbarNormal$46 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$46(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        PanelToolbarNormal.handleToolbarCommand(panel);
    }
}
