package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Function     : This brings up the Macro Group Help file if you hit "Help"
 *
**/
class JDialogMacroGroups_jButtonHelp_actionAdapter implements ActionListener 
{
    /**
     * Adapter that forwards a Help button click to the macro groups dialog; the event is not
     * passed on.
     */
    JDialogMacroGroups adaptee;
    JDialogMacroGroups_jButtonHelp_actionAdapter(JDialogMacroGroups adaptee) 
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) 
    {
        adaptee.jButtonHelp_actionPerformed();
    }
}
