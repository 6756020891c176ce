/*
 * Performs a unit's default action. The handler is found in NmmDb by the item's NMM ID, and
 * performAction gets the unit ID, the explorer's parameters for that unit and the item. A request
 * failure is only logged. Any other exception is logged with its cause and reported to the user
 * through a localized message.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.ActionItem;
import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;

class LaunchDefaultActionTask implements Runnable
{
	private final JFrameExplorer explorer;
	private final ActionItem item;
	private final UnitInfo info;

	LaunchDefaultActionTask(JFrameExplorer explorer, ActionItem item, UnitInfo info)
	{
		this.explorer = explorer;
		this.item = item;
		this.info = info;
	}

	public void run()
	{
		try {
			InterfaceAVWorksNMM nmm = NmmDb.getNmm(item.getNmmID());
			// Action parameters are built by the explorer for this specific unit.
			nmm.performAction(info.getID(), explorer.getActionParameters(info), item);
		} catch (ExceptionRequestFailed err) {
			Trace.logError("JFrameExplorer:launchDefaultActionForUnit", "The peformAction method failed for NMM ID=" + item.getNmmID() + " " +
			"Unit ID=" + info.getID() + " " + "Action name=" + item.getText());
		} catch (Exception err) {
			// This branch also receives any lookup failure thrown by NmmDb.getNmm.
			Trace.logError("JFrameExplorer:launchDefaultActionForUnit", "Failed to launch the default action for NMM ID=" + item.getNmmID() + " " +
			"Unit ID=" + info.getID() + " " + "Action name=" + item.getText(), err);
			String str = explorer.resourceManager.getString("JFrameExplorer_Could_Not_Execute_Default_Action");
			Message.show(explorer, str);
		}
	}
}
