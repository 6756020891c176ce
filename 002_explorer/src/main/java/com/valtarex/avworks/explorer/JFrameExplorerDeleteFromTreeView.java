/*
 * Deletes the item selected in the explorer's group tree, choosing the action by the selected
 * node's type. Server types (6), custom field 1 values (9) and custom field 2 values (11) are
 * confirmed with the user, removed from UnitsDb and then from the unit list model. The units that
 * model returns are broadcast as modified, and the view is refreshed. Folders (14) are deleted by
 * FOLDER ID and their node is removed from the tree model. Request failures and missing values are
 * shown as localized messages.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.avworks.services.UnitsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class JFrameExplorerDeleteFromTreeView implements Runnable {
    private final JFrameExplorer
            explorer;

    JFrameExplorerDeleteFromTreeView(JFrameExplorer explorer) {
        this.explorer = explorer;
    }

    public void run() {
        try {
            // With no selected node there is nothing to delete, so the run only logs and returns.
            GspTreeNodeInfo gspTreeNodeInfo = JFrameExplorer.getSelectedNodeInfo(explorer);
            if (gspTreeNodeInfo == null) {
                Trace.logError("JFrameExplorer:deleteFromTreeView", "a node is not selected");
                return;
            }
            DefaultMutableTreeNode defaultMutableTreeNode = null;
            DefaultTreeModel defaultTreeModel = null;
            // The selected node and the tree model are read under the explorer's tree-model lock.
            // The folder branch removes exactly this captured node later, even after the
            // confirmation dialog has been shown.
            synchronized (JFrameExplorer.getTreeModelLock(explorer)) {
                defaultMutableTreeNode = (DefaultMutableTreeNode) explorer.groupTree
                        .getLastSelectedPathComponent();
                defaultTreeModel = (DefaultTreeModel) explorer.groupTree.getModel();
            }
            switch (gspTreeNodeInfo.getType()) {
                case 6: {
                    // Each branch returns without changes if the user declines the confirmation.
                    if (!JFrameExplorer.confirmDeleteServerType(explorer, gspTreeNodeInfo.getName()))
                        return;
                    JFrameExplorer.setBusyCursor(explorer);
                    // The database delete comes first. If it throws ExceptionRequestFailed, the
                    // list model is never touched and the catch below restores the cursor.
                    UnitsDb.deleteServerType(gspTreeNodeInfo.getName());
                    // The list model returns the units it changed. They feed the units-modified
                    // event so listeners learn which units lost this server type.
                    UnitInfo[] units = explorer.unitListModel
                            .deleteServerType(gspTreeNodeInfo.getName());
                    JFrameExplorer.restoreCursor(explorer);
                    AVWorksEventBroadcaster.fireDatabaseUnitsModifiedEvent(units);
                    AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
                    JFrameExplorer.refreshAfterDelete(explorer);
                    return;
                }
                // Same order as the server-type branch: confirm, delete in UnitsDb, update the
                // list model, restore the cursor, fire both events, refresh.
                case 9: {
                    if (!JFrameExplorer.confirmDeleteCustomField1Value(explorer, gspTreeNodeInfo.getName()))
                        return;
                    JFrameExplorer.setBusyCursor(explorer);
                    UnitsDb.deleteCustomField1Value(gspTreeNodeInfo.getName());
                    UnitInfo[] units = explorer.unitListModel
                            .deleteCustomField1Value(gspTreeNodeInfo.getName());
                    JFrameExplorer.restoreCursor(explorer);
                    AVWorksEventBroadcaster.fireDatabaseUnitsModifiedEvent(units);
                    AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
                    JFrameExplorer.refreshAfterDelete(explorer);
                    return;
                }
                case 11: {
                    // A custom field 2 value is named only within its parent custom field 1 value,
                    // which the node stores under "Custom Field 1 Value". Both names are passed to
                    // the confirm, database and model calls.
                    String string = (String) gspTreeNodeInfo.getValue("Custom Field 1 Value");
                    if (!JFrameExplorer.confirmDeleteCustomField2Value(explorer, string, gspTreeNodeInfo.getName()))
                        return;
                    JFrameExplorer.setBusyCursor(explorer);
                    UnitsDb.deleteCustomField2Value(string, gspTreeNodeInfo.getName());
                    UnitInfo[] units = explorer.unitListModel.deleteCustomField2Value(string,
                            gspTreeNodeInfo.getName());
                    JFrameExplorer.restoreCursor(explorer);
                    AVWorksEventBroadcaster.fireDatabaseUnitsModifiedEvent(units);
                    AVWorksEventBroadcaster.fireDatabaseModifiedEvent();
                    JFrameExplorer.refreshAfterDelete(explorer);
                    return;
                }
                case 14: {
                    // The folder's key is the "FOLDER ID" value, while the display name is used
                    // only in the confirmation.
                    String string = (String) gspTreeNodeInfo.getValue("FOLDER ID");
                    if (!JFrameExplorer.confirmDeleteFolder(explorer, string, gspTreeNodeInfo.getName()))
                        return;
                    JFrameExplorer.setBusyCursor(explorer);
                    UnitsDb.deleteFolder(string);
                    synchronized (JFrameExplorer.getTreeModelLock(explorer)) {
                        // Tree model changes go through the same lock used to read the selection.
                        defaultTreeModel.removeNodeFromParent(defaultMutableTreeNode);
                    }
                    JFrameExplorer.restoreCursor(explorer);
                    // After removing the folder node, a new selection is made. With the root
                    // hidden, row 0 is selected if any row exists. With a visible root, row 1 is
                    // selected if at least two rows exist. When
                    // AbstractTableModelUnitList.singleIteration is true, the hidden-root path
                    // also goes on to the row-1 check.
                    if (explorer.groupTree.isRootVisible() == false) {
                        if (explorer.groupTree.getRowCount() < 1)
                            break;
                        explorer.groupTree.addSelectionRow(0);
                        if (!AbstractTableModelUnitList.singleIteration) break;
                    }
                    if (explorer.groupTree.getRowCount() < 2) break;
                    explorer.groupTree.addSelectionRow(1);
                    break;
                }
                default: {
                    // Any other node type cannot be deleted here, so the run only logs and
                    // returns.
                    Trace.logInfo("JFrameExplorer:deleteFromTreeView",
                            "node type not valid for delete");
                    return;
                }
            }
            return;
        } catch (ExceptionRequestFailed e) {
            String string = JFrameExplorer.resourceManager.getString("JFrameExplorer_Delete_was");
            Message.show(explorer, string);
            JFrameExplorer.restoreCursor(explorer);
            return;
        } catch (ExceptionNoValue e) {
            String string = JFrameExplorer.resourceManager.getString("JFrameExplorer_Delete_was1");
            Message.show(explorer, string);
            JFrameExplorer.restoreCursor(explorer);
            return;
        } 
    }
}
