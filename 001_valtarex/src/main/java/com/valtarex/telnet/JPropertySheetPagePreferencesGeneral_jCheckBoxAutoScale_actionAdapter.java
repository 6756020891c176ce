/*
 * Forwards action events from the auto scale check box, where jbInit registers this adapter, to
 * the page's jCheckBoxAutoScale_actionPerformed handler.
 */
package com.valtarex.telnet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JPropertySheetPagePreferencesGeneral_jCheckBoxAutoScale_actionAdapter implements ActionListener  {
   JPropertySheetPagePreferencesGeneral adaptee;

   JPropertySheetPagePreferencesGeneral_jCheckBoxAutoScale_actionAdapter(JPropertySheetPagePreferencesGeneral adaptee) {
     this.adaptee = adaptee;
   }
   public void actionPerformed(ActionEvent e) {
     adaptee.jCheckBoxAutoScale_actionPerformed(e);
   }
}
