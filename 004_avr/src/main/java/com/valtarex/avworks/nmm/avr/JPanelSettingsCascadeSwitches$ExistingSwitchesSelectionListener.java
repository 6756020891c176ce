/*
 * Keeps the cascade-switch panel's Modify and Delete buttons in step with the existing-switches
 * table. With no row selected both are disabled, one row enables both, and several rows leave only
 * Delete enabled.
 */
package com.valtarex.avworks.nmm.avr;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class JPanelSettingsCascadeSwitches$ExistingSwitchesSelectionListener implements ListSelectionListener {
	/**
	 * Panel whose table is read and whose buttons are toggled; the listener reaches its
	 * package-visible fields directly.
	 */
	private final JPanelSettingsCascadeSwitches panel;

	JPanelSettingsCascadeSwitches$ExistingSwitchesSelectionListener(JPanelSettingsCascadeSwitches switchesPanel)
	
	{
		super();
		panel = switchesPanel;
	}
	
	public void valueChanged(final ListSelectionEvent e) {
		boolean interactiveMode = AmpControllerAvr.interactiveMode;
		final int numSelectedRows = panel.existingTable.getSelectedRowCount();
		if (numSelectedRows == 0) {
			panel.modifyButton.setEnabled(false);
			panel.deleteButton.setEnabled(false);
			if (!interactiveMode) {
				return;
			}
		}
		if (numSelectedRows == 1) {
			panel.modifyButton.setEnabled(true);
			panel.deleteButton.setEnabled(true);
			if (!interactiveMode) {
				return;
			}
		}
		if (numSelectedRows > 1) {
			panel.modifyButton.setEnabled(false);
			panel.deleteButton.setEnabled(true);
		}
	}
}
