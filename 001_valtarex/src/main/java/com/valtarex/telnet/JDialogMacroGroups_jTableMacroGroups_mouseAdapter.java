package com.valtarex.telnet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/*
 * Function     : forwards mouse clicks on the Macro Groups table to the dialog
**/
class JDialogMacroGroups_jTableMacroGroups_mouseAdapter extends MouseAdapter 
{
    JDialogMacroGroups adaptee;

    JDialogMacroGroups_jTableMacroGroups_mouseAdapter(JDialogMacroGroups adaptee) 
    {
        this.adaptee = adaptee;
    }

    /**
     * Only clicks are forwarded, each with its event; other mouse events are ignored.
     */
    public void mouseClicked( MouseEvent e ){ adaptee.jTableMacroGroups_mouseClicked( e );}
}
