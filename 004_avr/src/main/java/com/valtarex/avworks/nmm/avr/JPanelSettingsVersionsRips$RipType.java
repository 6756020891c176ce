package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.gui.renderers.NameValue;

//
// A row of the RIP upgrade table (below MIB 2.0): a RIP type and the firmware version the
// appliance holds for it.
//
class JPanelSettingsVersionsRips$RipType
{
   private final JPanelSettingsVersionsRips panel;
   private NameValue type;
   private String availableVers;

   JPanelSettingsVersionsRips$RipType(JPanelSettingsVersionsRips panel, NameValue type, String availableVers)
   {
      this.panel = panel;
      this.type = type;
      this.availableVers = availableVers;
   }

   NameValue getType() { return type; }
   String getAvailableVers() { return availableVers; }

   public String toString()
   {
      return type + ": " + availableVers;
   }
}
