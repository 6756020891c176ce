package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Function     : Create Macro Group dialog will pop up when this button is hit
 *
**/
class JDialogMacroGroups_jButtonCreate_actionAdapter implements ActionListener 
{
    /**
     * Adapter that forwards a Create button click, with its event, to the macro groups dialog.
     */
    JDialogMacroGroups adaptee;
    JDialogMacroGroups_jButtonCreate_actionAdapter( JDialogMacroGroups adaptee )
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed( ActionEvent e )
    {
        adaptee.jButtonCreate_actionPerformed( e );
    }
}
