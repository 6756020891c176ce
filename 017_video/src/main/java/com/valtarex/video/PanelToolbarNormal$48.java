/*
 * Sends one stored keyboard macro through the session when its toolbar or menu item is chosen.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelToolbarNormal$48 implements ActionListener
{
    
    private final PanelToolbarNormal panel;

    /**
     * Each listener is fixed to one macro when it is built. Choosing that item always sends that
     * same macro.
     */
    private final KeyboardMacro macro;


    PanelToolbarNormal$48(PanelToolbarNormal panel, KeyboardMacro macro)
    {
        this.panel = panel;
        this.macro = macro;
    }


    public void actionPerformed(ActionEvent e)
    {
        panel.session.cmdSendMacroKeystrokes(macro);
    }
}
