/*
 * Item listener for the keyboard/mouse encryption check boxes: after each change it asks the panel
 * whether any level is still selected, marking the panel modified if so and otherwise re-selecting
 * the box that was just cleared.
 */
package com.valtarex.avworks.nmm.avr;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

class JPanelSessionsSettings$EncryptionLevelItemListener implements ItemListener
{
    private final JPanelSessionsSettings settings;

    JPanelSessionsSettings$EncryptionLevelItemListener (final JPanelSessionsSettings settings)
    {
    	this.settings = settings;
    }
    public void itemStateChanged(ItemEvent e)
    {
        boolean complete = AmpControllerAvr.interactiveMode;
        if(JPanelSessionsSettings.accessCheckKBMEncryptionSelection(settings))
        {
            settings.setIsModified(true);
            return;
        }
        // If the user tries to deselect an item, re-select it.
        JCheckBox temp = (JCheckBox)e.getItem();
        temp.setSelected(true);
    }
}
