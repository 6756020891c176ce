/*
 * Forwards the Cancel button's action to JDialogMacroGroups.jButtonCancel_actionPerformed, which
 * receives no event argument.
 */
package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Function     : closes Macro Groups dialog box.
 *
**/
class JDialogMacroGroups_jButtonCancel_actionAdapter implements ActionListener 
{
    JDialogMacroGroups adaptee;
    JDialogMacroGroups_jButtonCancel_actionAdapter(JDialogMacroGroups adaptee) 
    {
        this.adaptee = adaptee;
    }

   public void actionPerformed( ActionEvent e )
   {
        adaptee.jButtonCancel_actionPerformed();
   }

}
