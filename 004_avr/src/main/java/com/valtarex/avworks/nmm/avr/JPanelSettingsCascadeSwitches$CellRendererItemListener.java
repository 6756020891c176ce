package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.ConnectionPath;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * When a RIP is assigned to another switch (or none) in the editor combo, moves the RIP to the
 * chosen switch's attached RIPs, as the add wizard's switch page does, and marks the page modified.
 */
class JPanelSettingsCascadeSwitches$CellRendererItemListener implements ItemListener {
	private final JPanelSettingsCascadeSwitches panel;

	JPanelSettingsCascadeSwitches$CellRendererItemListener(JPanelSettingsCascadeSwitches switchesPanel) {
		super();
		panel = switchesPanel;
	}

	public void itemStateChanged(final ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			final int row = panel.assignTable.mapIndex(panel.assignTable.getEditingRow());
			if (row >= 0) {
				final String ripID = panel.assignSwitchesModel.getTableData()[row].getRipID();
				final Vector switches = panel.existingSwitchesModel.getTableData();
				for (int i = 0; i < switches.size(); i++) {
					final AvrSwitchInfo info = (AvrSwitchInfo) switches.elementAt(i);
					if (info.isRipAttached(ripID)) {
						info.deleteAttachedRip(ripID);
					}
					if (ConnectionPath.parseSwitchName(info.getSwitchName()).equals(e.getItem())) {
						info.addAttachedRip(ripID);
					}
				}
			}
			panel.setIsModified(true);
		}
	}
}
