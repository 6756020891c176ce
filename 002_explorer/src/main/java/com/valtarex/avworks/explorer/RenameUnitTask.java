/*
 * Renames the one selected unit. Multi-row selections are rejected; otherwise the unit rename
 * dialog opens with the current name. When the dialog reports a rename, the new name is set on the
 * UnitInfo and the change is broadcast. Any exception, including one from an empty selection, is
 * caught and logged.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;

class RenameUnitTask implements Runnable
{
	private final JFrameExplorer explorer;

	RenameUnitTask(JFrameExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void run()
	{
		try
		{
			int units[] = explorer.unitTable.getSelectedRows();

			if (units.length > 1)
			{
				// More than one unit is selected,
				Trace.logInfo("JFrameExplorer:renameSelectedUnit", "cannot perform action, more than one unit selected");
				return;
			}

			// With no selection, units is empty, so units[0] throws and the catch below logs it.
			UnitInfo unitSelected = explorer.unitListModel.getRow(units[0]);
			JDialogRename nameDlg = new JDialogRename(
				explorer, JDialogRename.KIND_UNIT, unitSelected.getName(),
				unitSelected, "", "");
			nameDlg.setLocationRelativeTo(explorer);
			nameDlg.setVisible(true);
			if (nameDlg.renamed == true)
			{
				// The name is updated locally before the broadcast so listeners see the new value.
				unitSelected.setName(nameDlg.newName);
				AVWorksEventBroadcaster.fireApplianceOrServerModifiedEvent(unitSelected);
			}
		} catch (Exception e)
		{
			Trace.logError("JFrameExplorer:renameSelectedUnit", "failed to launch JDialogRename");
		}
	}
}
