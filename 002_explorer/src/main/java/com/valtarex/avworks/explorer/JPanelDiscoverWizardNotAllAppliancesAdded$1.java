/*
 * Runnable that prepares the not-all-added page: it sets the wizard buttons and the default
 * button, then shows the component stored under the ErrorComponent wizard value in the page's
 * scroll pane, or hides the pane when none is stored.
 */
package com.valtarex.avworks.explorer;

import java.awt.Component;

class JPanelDiscoverWizardNotAllAppliancesAdded$1 implements Runnable {
	private final JPanelDiscoverWizardNotAllAppliancesAdded panel;

	JPanelDiscoverWizardNotAllAppliancesAdded$1(
			JPanelDiscoverWizardNotAllAppliancesAdded panel) {
		this.panel = panel;
	}

	public void run() {
		// update the wizard buttons
		JPanelDiscoverWizardNotAllAppliancesAdded.getWizard(panel).setWizardButtons(24);

		// set the default button
		JPanelDiscoverWizardNotAllAppliancesAdded.getWizard(panel).setDefaultButton(16);

		Component errorComponent = (Component) JPanelDiscoverWizardNotAllAppliancesAdded.getWizard(panel)
				.getValue("ErrorComponent");
		// When no component is stored the pane is hidden, so the page shows no error area.
		if (errorComponent == null) {
			panel.errorScrollPane.setVisible(false);
			if (!AbstractTableModelUnitList.singleIteration) {
				return;
			}
		}

		// show the error component
		panel.errorScrollPane.setViewportView(errorComponent);
		panel.errorScrollPane.setVisible(true);
	}
}
