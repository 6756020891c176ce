package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Function     : This saves your Macro Group information and closes the Macro Group Dialog box.
 *
**/
class JDialogMacroGroups_jButtonOk_actionAdapter implements ActionListener 
{
    /**
     * Adapter that forwards an Ok button click, with its event, to the macro groups dialog.
     */
    JDialogMacroGroups adaptee;
    JDialogMacroGroups_jButtonOk_actionAdapter(JDialogMacroGroups adaptee) 
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) 
    {
        adaptee.jButtonOk_actionPerformed(e);
    }
}
