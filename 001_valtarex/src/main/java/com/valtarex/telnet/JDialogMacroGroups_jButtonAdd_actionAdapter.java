package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Function     : forwards the "Add" button action to the Macro Groups dialog
 *
**/
class JDialogMacroGroups_jButtonAdd_actionAdapter implements ActionListener 
{
    /**
     * Adapter that forwards an Add button click, with its event, to the macro groups dialog.
     */
    JDialogMacroGroups adaptee;
    JDialogMacroGroups_jButtonAdd_actionAdapter(JDialogMacroGroups adaptee) 
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed( ActionEvent e )
    {
        adaptee.jButtonAdd_actionPerformed( e );
    }
}
