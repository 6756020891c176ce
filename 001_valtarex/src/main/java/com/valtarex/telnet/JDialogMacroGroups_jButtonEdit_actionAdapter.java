package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Function     : This Macro Group dialog will pop up when you press "Edit"
 *
**/
class JDialogMacroGroups_jButtonEdit_actionAdapter implements ActionListener 
{
    /**
     * Adapter that forwards an Edit button click, with its event, to the macro groups dialog.
     */
    JDialogMacroGroups adaptee;
    JDialogMacroGroups_jButtonEdit_actionAdapter(JDialogMacroGroups adaptee) 
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jButtonEdit_actionPerformed(e);
    }
}
