/*
 * Builds and shows the property sheet for the single selected unit. General, network and
 * information tabs are always added. A connections tab is added only for units that are not
 * appliances, and a Telnet tab only when the unit supports Telnet. The work runs between
 * beginAction and endAction, and the finally block also clears the explorer's properties-running
 * flag, so early returns and failures reset it too.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.gui.propsheet.JDialogPropertySheet;

class ViewPropertiesTask implements Runnable
{
	private final JFrameExplorer explorer;

	ViewPropertiesTask(JFrameExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void run()
	{
		explorer.beginAction();
		try
		{
			// ****************************************
			// Dialog  PROPERTIES SHEET
			// ****************************************
			int units[] = explorer.unitTable.getSelectedRows();
			if (units.length > 1)
			{
				// More than one unit is selected,
				Trace.logError("JFrameExplorer:doActionViewProperties", "cannot perform action, more than one unit selected");
				return;
			}
			// An empty selection makes units[0] throw ArrayIndexOutOfBoundsException, which is
			// only logged below, with no message to the user.
			UnitInfo unit = explorer.unitListModel.getRow(units[0]);

			Trace.logInfo("JFrameExplorer:doActionViewProperties", "Creating the Properties dialog");
			JDialogPropertySheet dlgPage = new JDialogPropertySheet(explorer, explorer.resourceManager.getString("JFrameExplorer_Properties"));
			// The location holds columns 0, 1 and 2 of the current selection, in that order, for
			// the general tab.
			String[] location = new String[3];

			location[0] = explorer.getColumnValue(0, true);
			location[1] = explorer.getColumnValue(1, true);
			location[2] = explorer.getColumnValue(2, true);

            Trace.logInfo("JFrameExplorer:doActionViewProperties", "Creating the General tab");
            dlgPage.addPage(new JPanelPropertiesGeneralTab(dlgPage, unit, location));

            Trace.logInfo("JFrameExplorer:doActionViewProperties", "Creating the Network tab");
            dlgPage.addPage(new JPanelPropertiesNetworkTab(dlgPage, unit));

            Trace.logInfo("JFrameExplorer:doActionViewProperties", "Creating the Information tab");
            dlgPage.addPage(new JPanelPropertiesInformationTab(dlgPage, unit));

            if(!unit.isAppliance())
            {
                Trace.logInfo("JFrameExplorer:doActionViewProperties", "Creating the Connections tab");
                dlgPage.addPage(new JPanelPropertiesConnectionsTab(dlgPage, unit));
            }

            // This trace line runs even when no Telnet tab is added.
            Trace.logInfo("JFrameExplorer:doActionViewProperties", "Creating the Telnet tab");
            if(unit.isPropertySupported("Telnet"))
            {
                dlgPage.addPage(new JPanelPropertiesTelnetTab(dlgPage, unit));
            }

			explorer.showPropertySheet(dlgPage);

		} catch (ArrayIndexOutOfBoundsException e)
		{
			Trace.logError("JFrameExplorer", "Failed to read selected unit from table model");
		} catch (Exception e)
		{
			Trace.logError("JFrameExplorer:doActionViewProperties", "Could not create the Property Sheet dialog");
			String msg = explorer.resourceManager.getString("JFrameExplorer_Could_not_execute_the_Props_fn");
			Message.show(explorer, msg);
		} finally
		{
            explorer.setPropertiesRunning(false);
            explorer.endAction();
		}
	}
}
