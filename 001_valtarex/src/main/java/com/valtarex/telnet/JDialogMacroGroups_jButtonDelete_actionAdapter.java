package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Function     : forwards the "Delete" button action to the Macro Groups dialog
 *
**/
class JDialogMacroGroups_jButtonDelete_actionAdapter implements ActionListener 
{
    /**
     * Adapter that forwards a Delete button click to the macro groups dialog; the event is not
     * passed on.
     */
    JDialogMacroGroups adaptee;
    JDialogMacroGroups_jButtonDelete_actionAdapter(JDialogMacroGroups adaptee) 
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jButtonDelete_actionPerformed();
    }
}
