/*
 * Runs the action bound to an explorer action button. It looks up the handler through NmmDb by the
 * action item's NMM ID and calls performAction with the button's unit ID, parameters and action
 * item. Lookup failures (ExceptionNoValue) and request failures are only traced. Any other
 * exception is traced and also shown to the user as a localized message naming the action.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;

import java.text.MessageFormat;

class LaunchActionTask implements Runnable
{
	private final JFrameExplorer.AbstractActionTaskButton button;

	LaunchActionTask(JFrameExplorer.AbstractActionTaskButton button)
	{
		this.button = button;
	}

	public void run()
	{
		InterfaceAVWorksNMM nmm;

		// Newlines in the action text are replaced by spaces so the log entry stays on one line.
		String str = new StringBuffer().append("about to launch ")
			.append(button.getActionItem().getText().replace('\n', ' ')).toString();
		Trace.logInfo("AbstractActionTaskButton:actionPerformed", str);

		nmm = null;
		try
		{
			nmm = NmmDb.getNmm(button.getActionItem().getNmmID());
			nmm.performAction(
				button.getUnitId(),
				button.getActionParams(),
				button.getActionItem());
		} catch (ExceptionNoValue err)
		{
			Trace.logError(
				"AbstractActionTaskButton:actionPerformed",
				"The NMM class was not found for the action",
				err);
		} catch (ExceptionRequestFailed err)
		{
			Trace.logError(
				"AbstractActionTaskButton:actionPerformed",
				"The performAction method failed for NMM class="
					+ nmm.getClass().getName()
					+ " "
					+ "Action ID="
					+ button.getActionItem().getActionID());
		} catch (Exception err)
		{
			Trace.logError("AbstractActionTaskButton:actionPerformed",
				"The performAction method failed for NMM class="
					+ nmm.getClass().getName()
					+ " "
					+ "Action ID="
					+ button.getActionItem().getActionID(),
				err);
			// The resource string is used as a MessageFormat pattern, and argument 0 is the action
			// text with newlines flattened, so "Reboot\nUnit" is inserted as "Reboot Unit".
			String msg = JFrameExplorer.resourceManager.getString("JFrameExplorer_Could_Not_Execute_Function");

			String buttonAction = button.getActionItem().getText().replace('\n', ' ');
			Object[] buttonObject = new Object[1];
			buttonObject[0] = buttonAction;
			msg = MessageFormat.format(msg, buttonObject);
			Message.show(button.getOwnerFrame(), msg);
		}

	}
}
