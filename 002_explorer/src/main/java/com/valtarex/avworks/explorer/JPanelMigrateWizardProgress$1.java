package com.valtarex.avworks.explorer;

import javax.swing.SwingUtilities;

/**
 * Queued when the progress page becomes active: lets the page paint its progress bar, then queues
 * the migration itself on the event thread.
 */
class JPanelMigrateWizardProgress$1 implements Runnable
{
	private final JPanelMigrateWizardProgress panel;

	JPanelMigrateWizardProgress$1(JPanelMigrateWizardProgress panel)
	{
		this.panel = panel;
	}

	static JPanelMigrateWizardProgress getPanel(JPanelMigrateWizardProgress$1 outer)
	{
		return outer.panel;
	}

	public void run()
	{
		panel.repaint();
		SwingUtilities.invokeLater(new JPanelMigrateWizardProgress$1$1(this));
	}
}
