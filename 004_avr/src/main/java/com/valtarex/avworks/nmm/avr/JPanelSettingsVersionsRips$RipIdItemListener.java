package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.gui.renderers.NameValue;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//
// This class' itemListener is notified whenever the rip id selection
// changes in the combo box.
//
class JPanelSettingsVersionsRips$RipIdItemListener
      implements ItemListener
{
   private final JPanelSettingsVersionsRips panel;

   /**
    * Keeps the panel so selection changes can update its fields and buttons.
    */
   JPanelSettingsVersionsRips$RipIdItemListener(JPanelSettingsVersionsRips rips) {
      panel = rips;
   }

   public void itemStateChanged (ItemEvent e)
   {
      boolean interactiveMode = AmpControllerAvr.interactiveMode;
      // The flag skips exactly one event. It is set by reloadRips right before it changes the
      // selection itself.
      if (panel.ignoreSelection)
      {
         panel.ignoreSelection = false;
         if (!interactiveMode)
             return;
      }

      panel.selectedComboIndex = panel.ripIdCombo.getSelectedIndex();
      // When the RIP selection changes we clear any previous
      // status line message about any RIP upgrade.
      panel.showStatusMsgs("","");
      panel.loadFirmwareButton.setEnabled(true);
      // This runs before the null check. When nothing is selected, selectedComboIndex is -1, so
      // the fields are just blanked.
      panel.showSelectedItemInfo(false,false);

      JPanelSettingsVersionsRips$Rip selectedRip = panel.getSelectedRipFromPortRipTable();
      if (selectedRip == null)
      {
         panel.resetRipButton.setVisible(false);
         return;
      }
      if (panel.resetButtonAvailable)
      {
         panel.resetRipButton.setVisible (true);

         // Whether the RIP may be reset depends on its type.
         NameValue nvRipType = selectedRip.getType();
         // The visible button is still disabled unless the RIP type allows a reset.
         panel.enableResetRipButton (nvRipType);
      }

   }

}
