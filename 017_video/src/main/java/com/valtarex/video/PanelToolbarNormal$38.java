/*
 * Saves the video panel's picture to a file, with a wait cursor shown while the save runs.
 */
package com.valtarex.video;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToolbarNormal$38 implements ActionListener
{
    
    private final PanelToolbarNormal panel;


    PanelToolbarNormal$38(PanelToolbarNormal panel)
    {
        this.panel = panel;
    }


    public void actionPerformed(ActionEvent e)
    {
        (PanelToolbarNormal.getVideoPanel(panel)).requestDefaultFocus();
        // The wait cursor (3) stays up until captureToFile returns, and the default cursor (0) is
        // then restored.
        panel.setCursor(Cursor.getPredefinedCursor(3));
        GuiUtils guiUtils = new GuiUtils();
        guiUtils.captureToFile(PanelToolbarNormal.getVideoPanel(panel));
        panel.setCursor(Cursor.getPredefinedCursor(0));
    }
}
