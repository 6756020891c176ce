package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Function     : forwards the "Remove" button action to the Macro Groups dialog
 *
**/
class JDialogMacroGroups_jButtonRemove_actionAdapter implements ActionListener 
{
    /**
     * Adapter that forwards a Remove button click, with its event, to the macro groups dialog.
     */
    JDialogMacroGroups adaptee;
    JDialogMacroGroups_jButtonRemove_actionAdapter(JDialogMacroGroups adaptee) 
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) 
    {
        adaptee.jButtonRemove_actionPerformed(e);
    }
}
