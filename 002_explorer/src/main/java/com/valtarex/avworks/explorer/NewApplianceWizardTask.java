/*
 * Starts the new-appliance wizard over the explorer's active frame, within a begin/end action
 * pair. Any exception shows a localized error, and the finally block ends the action and clears
 * the busy state on every path.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.lib.gui.dialogs.Message;

class NewApplianceWizardTask implements Runnable
{
	private final JFrameExplorer explorer;

	NewApplianceWizardTask(JFrameExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void run()
	{
		try
		{
			explorer.beginAction();
			NewApplianceWizard.showWizard(explorer.getActiveFrame());
			explorer.setBusy(false);
        } catch (Exception e)
		{
			String msg = explorer.resourceManager.getString("JFrameExplorer_Could_not_start_the10");
			Message.show(explorer, msg);
		} finally
        {
			explorer.endAction();
			explorer.setBusy(false);
		}
	}

}
