package com.valtarex.avworks.nmm.avr;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//
// Marks the page modified when the automatic upgrade box changes.
//
class JPanelSettingsVersionsRips$EnableItemL
      implements ItemListener
{
   private final JPanelSettingsVersionsRips panel;

   JPanelSettingsVersionsRips$EnableItemL(JPanelSettingsVersionsRips rips) {
      panel = rips;
   }

   public void itemStateChanged (ItemEvent e)
   {
      panel.setIsModified(true);
   }
}
