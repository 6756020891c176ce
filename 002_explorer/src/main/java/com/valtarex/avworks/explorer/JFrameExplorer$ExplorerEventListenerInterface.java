package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.InterfaceAVWorksEventBroadcasterListener;
import com.valtarex.avworks.services.ServerInfo;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.avworks.services.UnitsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.StringUtilities;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Receives database events and applies them to the owning explorer window's tree, table, menus and
 * status bar. Each handler locks the units database while it reads and applies data, so those
 * updates do not interleave with other holders of that lock.
 */
class JFrameExplorer$ExplorerEventListenerInterface implements InterfaceAVWorksEventBroadcasterListener {
  private final JFrameExplorer explorer;

  JFrameExplorer$ExplorerEventListenerInterface(JFrameExplorer explorer) {
    this.explorer = explorer;
  }

  /** the explorer of this listener, for the Runnables queued by it */
  static JFrameExplorer getExplorer(JFrameExplorer$ExplorerEventListenerInterface listener) {
    return listener.explorer;
  }

  /**
   * Synchronized, so only one event is applied at a time per listener. Every case except 5 is
   * wrapped in beginApplyInfo/endApplyInfo. endApplyInfo is not in a finally block, so an
   * unchecked exception from a handler skips it. Only ExceptionRequestFailed is caught inside the
   * handlers.
   */
  public synchronized void doHandleEvent(Object objEvent, int iEventId) {
    Trace.logInfo("ExplorerEventListenerInterface:doHandleEvent", "Received event ID=" + iEventId + ":" + objEvent);

    switch (iEventId) {
    case 5:
      handleDatabaseLoadedEvent(objEvent);
      break;
    case 7:
    case 9:
      explorer.beginApplyInfo();
      handleUnitsAddedEvent(objEvent);
      explorer.endApplyInfo();
      break;
    case 2:
    case 3:
    case 11:
      explorer.beginApplyInfo();
      handleUnitsModifiedEvent(objEvent);
      explorer.endApplyInfo();
      break;
    case 6:
    case 8:
      explorer.beginApplyInfo();
      handleUnitsDeletedEvent(objEvent);
      explorer.endApplyInfo();
      break;
    case 12:
      explorer.beginApplyInfo();
      handleFolderModifiedEvent(objEvent);
      explorer.endApplyInfo();
      break;
    case 4:
      explorer.beginApplyInfo();
      handleCustomFieldLabelsModifiedEvent(objEvent);
      explorer.endApplyInfo();
      break;
    case 13:
      explorer.beginApplyInfo();
      handleServersMergedEvent(objEvent);
      explorer.endApplyInfo();
      break;
    default:
      Trace.logInfo("ExplorerEventListenerInterface:doHandleEvent", "Unrecognized event ID will be ignored");
      break;
    }
  }

  /**
   * This method helps update Units Explorers when one of the custom field titles is updated by the user
   */
  private void handleCustomFieldLabelsModifiedEvent(Object objEvent) {
    Trace.logInfo("handleCustomFieldLabelsModifiedEvent", "Handling Custom Labels Modified event");
    if (objEvent == null) {
      Trace.logInfo("handleCustomFieldLabelsModifiedEvent", "The event object is null, was expecting int[]");
      return;
    }
    if (!(objEvent instanceof int[])) {
      Trace.logInfo("handleCustomFieldLabelsModifiedEvent", "Incorrect event object, was expecting int[]");
      return;
    }

    // The headers are rebuilt before the flags are read, so column titles refresh for any label
    // change, even when no flag is set.
    int[] indexArray = (int[]) objEvent;
    try {
      boolean isCustomField1Modified = false;
      boolean isCustomField2Modified = false;
      boolean isAssignToModified = false;
      Trace.logInfo("handleCustomFieldLabelsModifiedEvent", "Updating the custom field labels cache");
      // Nothing in the selection listener reacts to the header swap, because it is detached first.
      // The selection is saved beforehand and reapplied after setColumnHeaders.
      synchronized (explorer.getUnitsDb()) {
        // refresh the custom labels
        explorer.refreshCustomFieldLabels();

        // Update the headers in the table model
        String[] headers = new String[5];
        headers[0] = JFrameExplorer.resourceManager.getString("JFrameExplorer_Name");
        headers[1] = JFrameExplorer.resourceManager.getString("JFrameExplorer_Type");
        headers[2] = explorer.getActualVisibleLabelCustomField(0, true);
        headers[3] = explorer.getActualVisibleLabelCustomField(1, true);
        headers[4] = explorer.getActualVisibleLabelCustomField(2, true);

        // Save the selection so that it can be restored after the table changes.
        List selectedUnits = explorer.unitListModel.getSelectedUnits();
        Trace.logInfo("handleCustomFieldLabelsModifiedEvent", "Updating the headers in the table model");

        // Remove the listener from the table selection model so that the call to set
        // the column headers will not cause an attempt to configure the actions for the
        // space area
        explorer.unitTable.getSelectionModel().removeListSelectionListener(explorer.dataSelectionListener);

        // set the new column headers and restore the selection
        explorer.unitListModel.setColumnHeaders(headers);
        // selectUnits runs while the selection listener is still detached, so restoring the
        // selection does not trigger the action configuration either.
        explorer.unitListModel.selectUnits(selectedUnits);

        // Re-install the listener removed above
        explorer.unitTable.getSelectionModel().addListSelectionListener(explorer.dataSelectionListener);
      }

      // Figure out which custom fields have changed
      for (int i = 0; i < indexArray.length; i++) {
        // The values 1, 2 and 3 in the event array select custom field 1, custom field 2 and the
        // assign-to label. Other values are ignored, and duplicates only set the same flag again.
        // An empty array changes only the table headers.
        if (indexArray[i] == 1)
          isCustomField1Modified = true;
        if (indexArray[i] == 2)
          isCustomField2Modified = true;
        if (indexArray[i] == 3)
          isAssignToModified = true;
      }

      // If Custom Field 1 has been modified, update the labels of the Custom Field 1 selector.
      if (isCustomField1Modified) {
        Trace.logInfo("handleCustomFieldLabelsModifiedEvent", "Updating the Custom Field 1 selector button");

        // This needs to be executed in the event dispatch thread, so we call invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // Update the Custom Field label on the Element 1 selection dropdown in the Units Menu Item and Units
            // Navigation Button
            explorer.updateVisibleLabelCustomField1Value();
          }
        });

        // The strings are read on this thread and captured as finals, so the Runnable queued to
        // the event thread only touches Swing components.
        final String viewStatusLabel = JFrameExplorer.resourceManager.getString("JFrameExplorer_MenuStatus_View_CF1");
        final String customField1Display = explorer.getActualVisibleLabelCustomField(0, false);
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // Update the View Menu Item and the Custom field 1 label.
            explorer.unitViewMenu.setText(viewStatusLabel);
            explorer.actionViewGroupCustomField1.putValue(Action.NAME, customField1Display);
          }
        });
      }

      // Update the status bar text of the assign actions
      if (isCustomField1Modified || isAssignToModified) {
        final String statusBarLabel = JFrameExplorer.resourceManager.getString("JFrameExplorer_MenuStatus_Edit_AssignTo");
        final String customField1Label = explorer.getActualVisibleLabelCustomField(0, true);
        final String customField3Label = explorer.getActualVisibleLabelCustomField(2, true);
        final String serverTermSingular = BrandingInfo.getServerNameSingular();
        final String applianceTermSingular = BrandingInfo.getApplianceNameSingular();
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // The placeholders are replaced case-insensitively. The server label gets YY replaced
            // by the appliance term. The client label takes that result and also replaces XX with
            // the server term. Each label then replaces ZZ with its own custom field label, custom
            // field 1 for the server action and custom field 3 for the client action.
            String assignToServerStatusBarLabel = statusBarLabel.replaceAll("(?i)YY", applianceTermSingular);
            String assignToClientStatusBarLabel = assignToServerStatusBarLabel.replaceAll("(?i)XX", serverTermSingular);
            ((CustomToggleButton) explorer.actionAssignToServer.getValue(CustomToggleButton.RESERVED_CUSTOMTOGGLEBUTTON)).setStatusBarField(
                assignToServerStatusBarLabel.replaceAll("(?i)ZZ", customField1Label));
            ((CustomToggleButton) explorer.actionAssignToClient.getValue(CustomToggleButton.RESERVED_CUSTOMTOGGLEBUTTON)).setStatusBarField(
                assignToClientStatusBarLabel.replaceAll("(?i)ZZ", customField3Label));
          }
        });
      }

      // If the tree is grouped by custom field, update the labels in the tree
      if (explorer.viewType == 3 && (isCustomField1Modified || isCustomField2Modified)) {
        // Labels in the tree only depend on custom fields 1 and 2, so an assign-to change alone
        // skips this step. The tree root is locked so this update does not overlap updateTreeView.
        synchronized (explorer.rootNode) {
          Trace.logInfo("handleCustomFieldLabelsModifiedEvent", "Updating the Custom Field Labels in the tree");
          // Modify the custom field labels in the tree
          explorer.updateCustomFieldLabelsInTree(isCustomField1Modified, isCustomField2Modified);
          // Update the status bar value
          explorer.updateStatusBarLabels();
        }
      }

    } catch (ExceptionRequestFailed rx) {
      String msgErr = JFrameExplorer.resourceManager.getString("JFrameExplorer_Could_not_update_the");
      Message.show(explorer, msgErr);
    }
  }

  /**
   * message that a new unit has been added to the database
   * 
   * @param objEvent object data passed from the AVWorks daemon
   */
  private void handleUnitsAddedEvent(Object objEvent) {
    // A wrong payload type makes the cast throw ClassCastException, which is not caught here and
    // reaches doHandleEvent.
    Trace.logInfo("handleDatabaseModifiedEvent", "Handling Unit Added event");
    try {
      UnitInfo[] unitArray = (UnitInfo[]) objEvent;
      Trace.logInfo("JFrameExplorer.handleUnitsAddedEvent", "Adding units " + StringUtilities.arrayToString(unitArray));
      synchronized (explorer.getUnitsDb()) {
        // The tree is refreshed only while the group pane is shown and the view type is not 4. The
        // table is always updated.
        if(explorer.groupSelectorPane.isVisible() && explorer.viewType != 4)
          updateTreeView();
        explorer.unitListModel.addUnits(unitArray);
        explorer.enableDisableActions();
        explorer.updateStatusBarUnitCount();
      }
    } catch (ExceptionRequestFailed rx) {
      String msg = JFrameExplorer.resourceManager.getString("JFrameExplorer_Could_Not_Update_View");
      Message.show(explorer, msg);
    }
  }

  /**
   * message that a unit has been modified in the database
   * 
   * @param objEvent object data passed from the AVWorks daemon
   */
  private void handleUnitsModifiedEvent(Object objEvent) {
    Trace.logInfo("handleUnitsModifiedEvent", "Handling Units Modified event");
    try {
      UnitInfo[] unitArray = (UnitInfo[]) objEvent;

      synchronized (explorer.getUnitsDb()) {
        // The column header mode depends on the selected tree node, so it is recomputed after the
        // tree refresh, which may change the selection.
        if(explorer.groupSelectorPane.isVisible()){
          if (explorer.viewType != 4)
            updateTreeView();
          GspTreeNodeInfo selectedNodeInfo = explorer.getSelectedNodeInfo();
          explorer.unitListModel.setColumnHeaderMode(explorer.getTableColumnHeaders(selectedNodeInfo));
        }
        explorer.unitListModel.updateUnits(unitArray);
      }
    } catch (ExceptionRequestFailed rx) {
      String msg = JFrameExplorer.resourceManager.getString("JFrameExplorer_Could_Not_Update_View");
      Message.show(explorer, msg);
    }
  }

  /**
   * message that a unit has been deleted from the database
   * 
   * @param objEvent object data passed from the AVWorks daemon
   */
  private void handleUnitsDeletedEvent(Object objEvent) {
    Trace.logInfo("handleUnitsDeletedEvent", "Handling Unit Deleted event");
    try {
      UnitInfo[] unitArray = (UnitInfo[]) objEvent;

      synchronized (explorer.getUnitsDb()) {
        // The tree refresh is skipped in view type 4, and the table rows are then removed
        // regardless of the view.
        if(explorer.groupSelectorPane.isVisible()
            && explorer.viewType != 4)
          updateTreeView();
        explorer.unitListModel.deleteUnits(unitArray);
        explorer.enableDisableActions();
        explorer.updateStatusBarUnitCount();
      }
    } catch (ExceptionRequestFailed rx) {
      String msg = JFrameExplorer.resourceManager.getString("JFrameExplorer_Could_Not_Update_View");
      Message.show(explorer, msg);
    }
  }

  /**
   * method handles the message that several servers (units) have been merged together
   * into a new server in the database. The merged units are removed from the table in case
   * they have not been removed yet.
   */
  private void handleServersMergedEvent(Object objEvent) {
    Trace.logInfo("handleServersMergedEvent", "Handling Servers Merged event");
    try {
      // The map keys must be ServerInfo objects, since they are copied into a ServerInfo array.
      // The values are not used. A key of any other type makes toArray throw ArrayStoreException.
      Map unitIdsMap = (Map) objEvent;
      synchronized (explorer.getUnitsDb()) {
        if(explorer.groupSelectorPane.isVisible()
            && explorer.viewType != 4)
          updateTreeView();

        //first get the units that were merged and remove them from our table
        Set unitInfoSet = unitIdsMap.keySet();
        ServerInfo[] unitArray = (ServerInfo[])unitInfoSet.toArray(new ServerInfo[unitInfoSet.size()]);
        explorer.unitListModel.deleteUnits(unitArray);

        explorer.enableDisableActions();
        explorer.updateStatusBarUnitCount();
      }
    } catch (ExceptionRequestFailed rx) {
      String msg = JFrameExplorer.resourceManager.getString("JFrameExplorer_Could_Not_Update_View");
      Message.show(explorer, msg);
    }
  }

  /**
   * message that a folder has been modified in the database
   * 
   * @param objEvent object data passed from the AVWorks daemon
   */
  private void handleFolderModifiedEvent(Object objEvent) {
    Trace.logInfo("handleUnitsModifiedEvent", "Handling Units Modified event");
    try {
      // A null payload throws NullPointerException here, before any lock is taken.
      objEvent.toString();
      synchronized (explorer.getUnitsDb()) {
        if(explorer.groupSelectorPane.isVisible()){
          // Unlike the unit handlers, this one refreshes the tree only when the view type is 4.
          if (explorer.viewType == 4)
            updateTreeView();
          GspTreeNodeInfo selectedNodeInfo = explorer.getSelectedNodeInfo();
          // The filters and headers are reapplied for the current selection, so the table reflects
          // the changed folder.
          explorer.unitListModel.setFiltersAndHeaders(explorer.getLogicalFilter(), explorer.getDatabaseFilter(selectedNodeInfo), explorer.getTableColumnHeaders(selectedNodeInfo));
        }
      }
    } catch (ExceptionRequestFailed rx) {
      String msg = JFrameExplorer.resourceManager.getString("JFrameExplorer_Could_Not_Update_View");
      Message.show(explorer, msg);
    }
  }

  /***
   * During Initialization, the database loaded event is produced. When we receive it, we
   * have to install new products, set the title bar, and enable the toolbar buttons.
   * @param objEvent  object event info
   */
  private void handleDatabaseLoadedEvent(Object objEvent) {
    try {
      Trace.logInfo("handleDatabaseLoadedEvent", "Handling Database Loaded event");

      // The wait cursor is reset in the finally block on every exit path, including the early
      // return when refreshGroups fails.
      explorer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      synchronized (explorer.getUnitsDb()) {
        Trace.logInfo("JFrameExplorer.handleDatabaseLoadedEvent", "Initializing database");
        // Bail out here if the groups could not be refreshed.
        if (!explorer.refreshGroups()) {
          // When the groups cannot be refreshed, the handler leaves after queuing a restart
          // warning. The products, custom fields, table data and view mode are then left
          // untouched.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              Message.show(
                explorer,
                JFrameExplorer.resourceManager.getString("JFrameExplorer_Warning_Restart_Needed"));
            }
          });

          return;
        }
        Trace.logInfo("JFrameExplorer.handleDatabaseLoadedEvent", "database was initialized -- installing new products");
        // Products are installed and made interoperable before the NMM setup that follows.
        InstallNewProducts.install();
        explorer.updateProductsForInteroperability();
        Trace.logInfo("JFrameExplorer.handleDatabaseLoadedEvent", "products installed -- initializing NMM's");
        explorer.installNmmsWithMethod2();
        Trace.logInfo("JFrameExplorer.handleDatabaseLoadedEvent", "NMM's initialized -- updating custom fields");

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // Update the panels that uses custom fields
            explorer.updateCustomFieldsInPanels();

            // Update the Custom Field label on the Element 1 selection dropdown in the Units Menu Item and Units
            // Navigation Button

            explorer.updateVisibleLabelCustomField1Value();

            // Update the View Menu Item to what it used to be.
            explorer.unitViewMenu.setText(JFrameExplorer.resourceManager.getString("JFrameExplorer_MenuStatus_View_CF1"));
            explorer.actionViewGroupCustomField1.putValue(Action.NAME, explorer.getActualVisibleLabelCustomField(0, false));
          }
        });

        // Remove the listener from the table selection model so that the call to set
        // the column headers will not cause an attempt to configure the actions for the
        // space area
        explorer.unitTable.getSelectionModel().removeListSelectionListener(explorer.dataSelectionListener);

        // The labels are refreshed before the headers are built, because the headers read the
        // cached labels.
        explorer.refreshCustomFieldLabels();

        String[] headers = new String[5];
        headers[0] = JFrameExplorer.resourceManager.getString("JFrameExplorer_Name");
        headers[1] = JFrameExplorer.resourceManager.getString("JFrameExplorer_Type");
        headers[2] = explorer.getActualVisibleLabelCustomField(0, true);
        headers[3] = explorer.getActualVisibleLabelCustomField(1, true);
        headers[4] = explorer.getActualVisibleLabelCustomField(2, true);
        explorer.unitListModel.setColumnHeaders(headers);
        // The table is filled with every unit while the selection listener is detached. That
        // listener is not re-added here.
        explorer.unitListModel.setTableData(UnitsDb.getAllUnits());
      }
      // The view type is set outside the database lock. updateViewMode then runs later on the
      // event thread.
      explorer.viewType = explorer.getDefaultViewType();
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          explorer.updateViewMode();
          explorer.updateStatusBarLabels();
        }
      });
    } catch (ExceptionRequestFailed rx) {
      String msg = JFrameExplorer.resourceManager.getString("JFrameExplorer_Could_Not_Update_View");
      Message.show(explorer, msg);
    } finally {
      explorer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Rebuilds the group nodes for view types 1, 2 and 3, then restores or replaces the tree
   * selection. The selection listener is detached for the whole refresh and re-added on both the
   * success and failure paths. Any exception is logged and rethrown as ExceptionRequestFailed.
   */
  private void updateTreeView() throws ExceptionRequestFailed {
    synchronized (explorer.rootNode) {
      explorer.groupTree.removeTreeSelectionListener(explorer.treeSelectionListener);

      DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) explorer.groupTree.getLastSelectedPathComponent();
      try {
        // Update View inside the group TreeNodes with info from the database if
        // differences exist

        switch (explorer.viewType) {
        case 1:
          updateApplianceTreeNodes();
          break;
        case 2:
          updateServerTreeNodes();
          break;
        case 3:
          updateCustomField1TreeNodes();
          break;
        default:
          break;
        }
        // preserve the selected node if it still exists in the tree, after the refresh
        boolean foundSelected = false;
        if (selectedNode != null) {
          Enumeration enumeration = explorer.rootNode.breadthFirstEnumeration();
          while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
            // Nodes are compared by identity. A node removed and recreated with the same name
            // counts as gone, so the fallback selection is used instead.
            if (selectedNode == node) {
              TreePath treePath = new TreePath(node.getPath());
              explorer.groupTree.setSelectionPath(treePath);
              foundSelected = true;
              break;
            }
          }
        }

        // if the selected node was not preserved, select the first row below the root
        if (!foundSelected) {
          // The first row below the root is row 0 when the root is hidden and row 1 when it is
          // shown. A tree with no such row is left unselected.
          if (!explorer.groupTree.isRootVisible()) {
            if (explorer.groupTree.getRowCount() >= 1)
              explorer.groupTree.addSelectionRow(0);
          } else if (explorer.groupTree.getRowCount() >= 2) {
            explorer.groupTree.addSelectionRow(1);
          }
        }

        explorer.updateStatusBarLabels();
        // Add the Tree Selection Listener
        explorer.groupTree.addTreeSelectionListener(explorer.treeSelectionListener);

      } catch (Exception e) {
        Trace.logError("ExplorerEventListenerInterface:updateTreeView", "Caught an exception message=" + e.getMessage());
        // Add the Tree Selection Listener
        explorer.groupTree.addTreeSelectionListener(explorer.treeSelectionListener);
        throw new ExceptionRequestFailed();
      }
    }
  }

  /**
   * Syncs type-3 nodes with the database's unique appliance types. Nodes whose name is no longer
   * listed are removed, and missing types are added under the root. Example: tree {A, B} and
   * database {B, C} removes A and adds C.
   */
  private void updateApplianceTreeNodes() throws ExceptionRequestFailed {
    String[] values = UnitsDb.getUniqueApplianceTypes();
    Vector presentValues = new Vector();
    Vector toBeDeletedNodes = new Vector();

    // The walk is breadth-first over the whole tree, so type-3 nodes at any depth are checked. New
    // nodes are added only under the root.
    Enumeration enumeration = explorer.rootNode.breadthFirstEnumeration();
    while (enumeration.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
      Object objNode = node.getUserObject();
      if (objNode != null && objNode instanceof GspTreeNodeInfo) {
        GspTreeNodeInfo groupNodeInfo = (GspTreeNodeInfo) objNode;
        if(groupNodeInfo.getType() != 3)
          continue;

        String applianceType = groupNodeInfo.getName();

        boolean found = false;
        for (int i = 0; i < values.length; i++) {
          String applianceUniqueType = values[i];
          if (applianceType.equals(applianceUniqueType)) {
            found = true;
            break;
          }
        }
        if (found == false) {
          // Appliance Type not found in database file , must be updated from the tree
          toBeDeletedNodes.addElement(node);
        } else {
          // Appliance Type exists
          presentValues.addElement(applianceType);
        }
      }
    }

    // If the value of a folder is not found within the database, remove it
    DefaultTreeModel model = (DefaultTreeModel) explorer.groupTree.getModel();
    // Removals are collected first and applied afterward. Removing nodes during the enumeration
    // would change the tree being walked.
    while (!toBeDeletedNodes.isEmpty()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) toBeDeletedNodes.remove(0);
      model.removeNodeFromParent(node);
    }

    for (int i = 0; i < values.length; i++) {
      String applianceUniqueType = values[i];
      boolean found = false;
      for (int j = 0; j < presentValues.size(); j++) {
        String applianceType = (String) presentValues.elementAt(j);
        if (applianceUniqueType.equals(applianceType)) {
          found = true;
          break;
        }
      }
      if (found == false) {
        GspTreeNodeInfo groupNodeInfo = new GspTreeNodeInfo(3, applianceUniqueType);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(groupNodeInfo);

        explorer.insertNode(explorer.rootNode, node);
      }
    }
  }

  /**
   * The same sync as for appliances, applied to type-6 nodes and the unique server types.
   */
  private void updateServerTreeNodes() throws ExceptionRequestFailed {
    String[] values = UnitsDb.getUniqueServerTypes();
    Vector presentValues = new Vector();
    Vector toBeDeletedNodes = new Vector();

    Enumeration enumeration = explorer.rootNode.breadthFirstEnumeration();
    while (enumeration.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
      Object objNode = node.getUserObject();
      if (objNode != null && objNode instanceof GspTreeNodeInfo) {
        GspTreeNodeInfo groupNodeInfo = (GspTreeNodeInfo) objNode;
        if(groupNodeInfo.getType() != 6)
          continue;
        String uniqueType = groupNodeInfo.getName();

        boolean found = false;
        for (int i = 0; i < values.length; i++) {
          String uniqueTypeTmp = values[i];
          if (uniqueType.equals(uniqueTypeTmp)) {
            found = true;
            break;
          }
        }
        if (found == false) {
          // Unit Type not found in database file , must be updated from the tree
          toBeDeletedNodes.addElement(node);
        } else {
          // Unit Type exists
          presentValues.addElement(uniqueType);
        }
      }
    }

    // If the value of a folder is not found within the database, remove it
    DefaultTreeModel model = (DefaultTreeModel) explorer.groupTree.getModel();
    while (!toBeDeletedNodes.isEmpty()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) toBeDeletedNodes.remove(0);
      model.removeNodeFromParent(node);
    }

    for (int i = 0; i < values.length; i++) {
      String uniqueTypeTmp = values[i];
      boolean found = false;
      for (int j = 0; j < presentValues.size(); j++) {
        String uniqueType = (String) presentValues.elementAt(j);
        if (uniqueTypeTmp.equals(uniqueType)) {
          found = true;
          break;
        }
      }
      if (found == false) {
        GspTreeNodeInfo groupNodeInfo = new GspTreeNodeInfo(6, uniqueTypeTmp);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(groupNodeInfo);

        explorer.insertNode(explorer.rootNode, node);
      }
    }
  }

  /**
   * Syncs the direct children of the root with the unique custom field 1 values, using type-9
   * nodes. Each new value node gets an "All" child of type 10 before the custom field 2 values are
   * synced beneath it.
   */
  private void updateCustomField1TreeNodes() throws ExceptionRequestFailed {
    String[] values = UnitsDb.getUniqueCustomField1Values();
    Vector presentValues = new Vector();
    Vector toBeDeletedNodes = new Vector();

    // Only direct children are scanned here, unlike the breadth-first walk used for appliance and
    // server types.
    Enumeration enumeration = explorer.rootNode.children();
    while (enumeration.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
      Object objNode = node.getUserObject();
      if (objNode != null && objNode instanceof GspTreeNodeInfo) {
        GspTreeNodeInfo groupNodeInfo = (GspTreeNodeInfo) objNode;
        if(groupNodeInfo.getType() != 9)
          continue;
        String customField1Value = groupNodeInfo.getName();

        boolean found = false;
        for (int i = 0; i < values.length; i++) {
          String applianceUniqueType = values[i];
          if (customField1Value.equals(applianceUniqueType)) {
            found = true;
            break;
          }
        }
        if (found == false) {
          // Custom Field 1 value not found in database file , must be removed from the tree
          toBeDeletedNodes.addElement(node);
        } else {
          // Custom Field 1 value exists
          presentValues.addElement(customField1Value);
        }
      }
    }

    // If the Custom Field Value is not found within the database, remove it
    DefaultTreeModel model = (DefaultTreeModel) explorer.groupTree.getModel();
    while (!toBeDeletedNodes.isEmpty()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) toBeDeletedNodes.remove(0);
      model.removeNodeFromParent(node);
    }

    for (int i = 0; i < values.length; i++) {
      String customField1Value = values[i];
      boolean found = false;
      for (int j = 0; j < presentValues.size(); j++) {
        String cFValue = (String) presentValues.elementAt(j);
        if (customField1Value.equals(cFValue)) {
          found = true;
          break;
        }
      }
      if (found == false) {
        GspTreeNodeInfo customField1NodeInfo =
          new GspTreeNodeInfo(9, customField1Value);
        DefaultMutableTreeNode customField1Node = new DefaultMutableTreeNode(customField1NodeInfo);
        explorer.insertNode(explorer.rootNode, customField1Node);

        // Now insert the "<All> <Custom Field 2>" node
        String customField2Name = explorer.getActualVisibleLabelCustomField(1, false);
        String allCustomField2Name = JFrameExplorer.resourceManager.getString("JFrameExplorer_All") + " " + customField2Name;
        GspTreeNodeInfo allCustomField2NodeInfo =
          new GspTreeNodeInfo(10, allCustomField2Name);

        // use the CUSTOM_FIELD1 Value to uniquely identify the <All> CustomField2 node
        allCustomField2NodeInfo.putValue("Custom Field 1 Value", customField1Value);

        // Add the "<All> <Custom Field 2>" to the Custom Field 1 Node
        DefaultMutableTreeNode allCustomField2Node = new DefaultMutableTreeNode(allCustomField2NodeInfo);
        // The child is added with add() rather than through the model. No separate insert event is
        // fired for it; the parent is inserted via insertNode just before.
        customField1Node.add(allCustomField2Node);
      }
    }
    // Refresh Custom Field 2 Tree Nodes
    updateCustomField2TreeNodes();
  }

  /**
   * For each type-9 child of the root, syncs its type-11 children with the custom field 2 values
   * found under that custom field 1 value. Type-10 "All" nodes are left alone.
   */
  private void updateCustomField2TreeNodes() throws ExceptionRequestFailed {
    Enumeration customField1Enumeration = explorer.rootNode.children();
    while (customField1Enumeration.hasMoreElements()) {
      DefaultMutableTreeNode customField1Node = (DefaultMutableTreeNode) customField1Enumeration.nextElement();
      Object customField1Object = customField1Node.getUserObject();
      if (customField1Object != null && customField1Object instanceof GspTreeNodeInfo) {
        GspTreeNodeInfo customField1NodeInfo = (GspTreeNodeInfo) customField1Object;
        // Process only Nodes of type Custom Field 1 Value
        if(customField1NodeInfo.getType() != 9)
          continue;
        String customField1Value = customField1NodeInfo.getName();

        // Get the list of values of Custom Field 2 within the context of this Custom Field 1 Value
        String[] values = UnitsDb.getUniqueCustomField2Values(customField1Value);

        Vector presentValues = new Vector();
        Vector toBeDeletedNodes = new Vector();

        Enumeration customField2Enumeration = customField1Node.children();
        while (customField2Enumeration.hasMoreElements()) {
          DefaultMutableTreeNode customField2Node = (DefaultMutableTreeNode) customField2Enumeration.nextElement();
          Object objNode = customField2Node.getUserObject();
          if (objNode != null && objNode instanceof GspTreeNodeInfo) {
            GspTreeNodeInfo groupNodeInfo = (GspTreeNodeInfo) objNode;
            // Process only nodes of type Custom Field 2 Value
            if(groupNodeInfo.getType() != 11)
              continue;
            String customField2Value = groupNodeInfo.getName();

            boolean found = false;
            for (int i = 0; i < values.length; i++) {
              String appUniqueType = values[i];
              if (customField2Value.equals(appUniqueType)) {
                found = true;
                break;
              }
            }
            if (found == false) {
              // Custom Field 2 value not found in database file , must be removed from the tree
              toBeDeletedNodes.addElement(customField2Node);
            } else {
              // Custom Field 2 value exists
              presentValues.addElement(customField2Value);
            }
          }
        }

        // If the Custom Field Value is not found within the database, remove it
        DefaultTreeModel model = (DefaultTreeModel) explorer.groupTree.getModel();
        while (!toBeDeletedNodes.isEmpty()) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) toBeDeletedNodes.remove(0);
          model.removeNodeFromParent(node);
        }

        for (int i = 0; i < values.length; i++) {
          String customField2Value = values[i];
          boolean found = false;
          for (int j = 0; j < presentValues.size(); j++) {
            String cFValue = (String) presentValues.elementAt(j);
            if (customField2Value.equals(cFValue)) {
              found = true;
              break;
            }
          }
          if (found == false) {
            // Add Custom Field 2 Node with the value customField2Value
            GspTreeNodeInfo customField2NodeInfo =
              new GspTreeNodeInfo(11, customField2Value);
            // Each custom field 2 node records its parent custom field 1 value, because the same
            // custom field 2 value can appear under several parents.
            customField2NodeInfo.putValue("Custom Field 1 Value", customField1Value);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(customField2NodeInfo);

            // Insert node as children of the Custom Field 1 Node
            explorer.insertNode(customField1Node, node);
          }
        }
      }
    }
  }

}
