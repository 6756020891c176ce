package com.valtarex.avworks.nmm.avr;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Marks the page modified when a RIP is assigned to another switch in the editor combo.
 */
class JPanelSettingsCascadeSwitches$CellRendererItemListener implements ItemListener {
	private final JPanelSettingsCascadeSwitches panel;

	JPanelSettingsCascadeSwitches$CellRendererItemListener(JPanelSettingsCascadeSwitches switchesPanel) {
		super();
		panel = switchesPanel;
	}

	public void itemStateChanged(final ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			panel.setIsModified(true);
		}
	}
}
