/*
 * Opens the help topic for contents and index, using the toolbar's help context.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToolbarNormal$32 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$32(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        // The topic key is a fixed string, so every press opens the same entry.
        Help.launchHelp(PanelToolbarNormal.getHelpContext(panel), "IDH_HELP_CONTENTS_AND_INDEX");
    }
}
