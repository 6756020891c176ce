/*
 * Deletes the rows selected in the explorer's unit table in the way the current view type calls
 * for. It removes units, removes them from the view, deletes them from the database, or detaches
 * them from the selected tree node. The choice depends on the view type and, for view types 3 and
 * 4, on the type of the selected group-tree node. The unit table is refreshed afterwards unless a
 * request fails, in which case a message is shown instead.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;

class JFrameExplorerDeleteFromUnitList implements Runnable {
    private final JFrameExplorer
            explorer;

    JFrameExplorerDeleteFromUnitList(JFrameExplorer explorer) {
        this.explorer = explorer;
    }

    public void run() {
        // The static flag is read once, so every case below sees the same value for this run.
        boolean singleIteration = AbstractTableModelUnitList.singleIteration;
        try {
            GspTreeNodeInfo gspTreeNodeInfo = null;
            // A tree node is looked up only while the group selector pane is visible, and
            // otherwise stays null. The null checks below depend on this.
            if (explorer.groupSelectorPane.isVisible())
                gspTreeNodeInfo = JFrameExplorer.getSelectedNodeInfo(explorer);

            // With nothing selected there is nothing to delete, and the refresh is skipped too.
            if (explorer.unitTable.getSelectedRows().length == 0) {
                Trace.logInfo("JFrameExplorer:deleteFromUnitList",
                        "unit list has focus, no rows selected");
                return;
            } else {
                UnitInfo[] units = (UnitInfo[]) explorer.unitListModel.getSelectedUnits()
                        .toArray(new UnitInfo[0]);
                // Each break guarded by !singleIteration is taken when the flag is false. When it
                // is true, control falls through into the next case's actions.
                switch (JFrameExplorer.getCurrentViewType(explorer)) {
                    case 1:
                        JFrameExplorer.removeUnits(explorer, units);
                        if (!singleIteration) break;
                    case 2:
                        JFrameExplorer.removeUnitsFromView(explorer, units);
                        if (!singleIteration) break;
                    case 3:
                        // In view type 3, units are deleted from the database when the group
                        // selector is hidden or the selected node is of type 8.
                        if (!explorer.groupSelectorPane.isVisible() || (gspTreeNodeInfo != null && gspTreeNodeInfo.getType() == 8)) {
                            JFrameExplorer.deleteUnitsFromDatabase(explorer, units);
                            if (!singleIteration) break;
                        }
                        // Otherwise, units are detached from the node only when it has type 10 or
                        // 11. Any other state leaves the switch with no change.
                        if (!explorer.groupSelectorPane.isVisible() || gspTreeNodeInfo == null
                                || (gspTreeNodeInfo.getType() != 10 && gspTreeNodeInfo.getType() != 11)) {
                            break;
                        }
                        JFrameExplorer.removeUnitsFromNode(explorer, units, gspTreeNodeInfo);
                        if (!singleIteration) break;
                    case 4:
                        // In view type 4, a node of type 13 means a database delete, and a node of
                        // type 14 means detaching the units from that node.
                        if (gspTreeNodeInfo != null && gspTreeNodeInfo.getType() == 13) {
                            JFrameExplorer.deleteUnitsFromDatabase(explorer, units);
                            if (!singleIteration) break;
                        }
                        if (gspTreeNodeInfo == null || gspTreeNodeInfo.getType() != 14) {
                            break;
                        }
                        JFrameExplorer.removeUnitsFromNode(explorer, units, gspTreeNodeInfo);
                        if (!singleIteration) break;
                    // An unknown view type is only logged, and the table is still refreshed below.
                    default: {
                        Trace.logInfo("JFrameExplorer:deleteFromUnitList",
                                "unit list has focus, unrecognized view for delete");
                    }
                }
                // The refresh runs after every handled view type, so the table shows the rows that
                // remain.
                JFrameExplorer.refreshUnitTable(explorer, explorer.unitTable);
                return;
            }
        } catch (ExceptionRequestFailed e) {
            String string = JFrameExplorer.resourceManager.getString("JFrameExplorer_Delete_was");
            Message.show(explorer, string);
            JFrameExplorer.restoreCursor(explorer);
            return;
        } 
    }
}
