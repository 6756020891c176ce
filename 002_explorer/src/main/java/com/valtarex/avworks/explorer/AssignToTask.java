/*
 * Opens the assign-to dialog for exactly one selected row of the explorer's unit table and, when
 * the dialog reports an assignment, broadcasts that the unit and the database changed. The work
 * runs between explorer.beginAction and endAction. The finally block also clears the explorer's
 * assign-to running flag, so every exit path resets that state, including the early returns for
 * zero or several selected rows.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

class AssignToTask implements Runnable
{
	/**
	 * Frame whose unit table, list model and action state this task reads and updates.
	 */
	private final JFrameExplorer explorer;

	AssignToTask(JFrameExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void run()
	{
		int assignMode;
		String[] selectedNodeLocation;

		try
		{
			explorer.beginAction();

			// getSelectedRows returns row indexes, and only a selection of exactly one index gets
			// past the checks below.
			int units[] = explorer.unitTable.getSelectedRows();
			if (units.length > 1)
			{
				// More than one unit is selected,
				Trace.logError("JFrameExplorer:doActionAssignTo", "cannot perform action, more than one unit selected");
				return;
			} else if (units.length == 0)
			{
				// No unit is selected
				Trace.logError("JFrameExplorer:doActionAssignTo", "cannot perform action, no unit is selected");
				return;
			}

			// By this point we know only one unit is selected
			UnitInfo unit = explorer.unitListModel.getRow(units[0]);

            // Define the location of the selected unit.
            selectedNodeLocation = new String[2];
            // The location passed to the dialog is taken from columns 0 and 2 of the current
            // selection.
            selectedNodeLocation[0] = explorer.getColumnValue(0, true);
            selectedNodeLocation[1] = explorer.getColumnValue(2, true);

            // View mode 4 uses assign mode 3, all other view modes use assign mode 1
            if (explorer.getViewMode() == 4)
            {
                assignMode = 3;
            } else
            {
                assignMode = 1;
                // Even outside view mode 4, a set singleIteration flag forces assign mode 3.
                if (AbstractTableModelUnitList.singleIteration)
                {
                    assignMode = 3;
                }
			}

			try
			{
				JDialogAssignTo assignToDlg;
				UnitInfo[] selectedUnit = new UnitInfo[1];
				selectedUnit[0] = unit;
				assignToDlg = new JDialogAssignTo(explorer, selectedNodeLocation, assignMode,
                       selectedUnit);
				assignToDlg.setLocationRelativeTo(explorer);
				assignToDlg.setVisible(true);
				// assigned is read as soon as setVisible returns, and the two events fire only
				// when it is true at that point.
				if (assignToDlg.assigned == true)
                {
                    // fire event indicating appliance has been modified
                    AVWorksEventBroadcaster.fireApplianceOrServerModifiedEvent(unit);
					AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
                }
            } catch (ExceptionConstructorFailed e)
			{
				Trace.logError("JFrameExplorer", "failed to launch JDialogAssignTo");
			} catch (ArrayIndexOutOfBoundsException e)
			{
				Trace.logError("JFrameExplorer", "Failed to read selected unit from table model");
			}

        } finally
        {
            // Runs after the early returns too, so the explorer's assign-to flag never stays set.
            explorer.setAssignToRunning(false);
            explorer.endAction();
		}
	}
}
