package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.AVWorksEventBroadcaster;
import com.valtarex.avworks.services.UnitInfo;
import com.valtarex.avworks.services.UnitsDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Renames a group tree node (folder, custom field 1, server type or custom field 2), updates the
 * affected table rows, then rebuilds the node in the tree.
 */
class RenameTreeNodeTask implements Runnable
{
	private final JFrameExplorer explorer;

	RenameTreeNodeTask(JFrameExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void run()
	{
		try
		{
			GspTreeNodeInfo nodeInfo = explorer.getSelectedTreeNodeInfo();

			if (nodeInfo == null)
			{
				Trace.logInfo( "JFrameExplorer:renameSelectedTreeNode", "tree has focus but a tree node is not selected, doing nothing");
				return;
			}

			DefaultMutableTreeNode selectedNode = null;

			// The tree is read and changed under the group tree lock.
			synchronized (explorer.getGroupTreeLock()){
				selectedNode = (DefaultMutableTreeNode)explorer.groupTree.getLastSelectedPathComponent();
			}

			JDialogRename renDialog = null;

			switch (nodeInfo.getType()) {
				case 14: // folder
				{
					String parent = (String)nodeInfo.getValue("FOLDER ID");
					String grandparent = null;
					try {
						// A folder rename needs the parent folder id; if it can't be looked up the
						// user is told and nothing is renamed.
						grandparent = UnitsDb.getParentFolder(parent);
					} catch (ExceptionRequestFailed err) {
						Trace.logError( "JFrameExplorer:renameSelectedTreeNode", "call to UnitsDb.getParentFolder failed");
						String str = explorer.resourceManager.getString("JFrameExplorer_Could_not_execute_the2");
						Message.show(explorer, str);
						return;
					}
					renDialog = new JDialogRename(explorer, JDialogRename.KIND_FOLDER, nodeInfo.getName(), null, parent, grandparent);
				}
				break;

				case 9:{ // custom field 1
					renDialog = new JDialogRename(
						explorer, JDialogRename.KIND_CUSTOM_FIELD_1, nodeInfo.getName(), null, "", "");
				}
				break;

				case 6: // server type
					renDialog = new JDialogRename(explorer, JDialogRename.KIND_SERVER_TYPE,
						nodeInfo.getName(), null, "", "");
					break;

				case 11: // custom field 2
					String parentName = (String)nodeInfo.getValue("Custom Field 1 Value");
					// Custom field 2 values are not unique, so the custom field 1 value is passed
					// to identify the node.
					renDialog = new JDialogRename(explorer, parentName, nodeInfo.getName());
					break;

				// Other node types return before a dialog exists, so renDialog is non-null below.
				default:
					Trace.logInfo( "JFrameExplorer:renameSelectedTreeNode", "node type not valid for rename");
					return;
			}


			renDialog.setLocationRelativeTo(explorer);
			renDialog.setVisible(true);

			if (renDialog.renamed == true)
			{
				UnitInfo affectedUnits[] = null;
				// There are different things that need to happen based on the selected node type
				switch (nodeInfo.getType()) {
					case 14:
						// Nothing to rename in the table model for a folder
						break;

					case 9:
						// All units/Clusters with this Custom1 value need to be modified in the
						// table model AND in the database
						affectedUnits = explorer.unitListModel.renameCustomField1(nodeInfo.getName(), renDialog.newName);
						break;

					case 6:
						// All servers with this server type need to be modified in the table
						// model AND in the database
						affectedUnits = explorer.unitListModel.renameServerType(nodeInfo.getName(), renDialog.newName);
						break;

					case 11:
						// All units/servers with this Custom2 value need to be modified in the
						// table model AND in the database.  Since custom2 is not unique we just look at
						// both name and parent name.
						String parentName = (String)nodeInfo.getValue("Custom Field 1 Value");
						affectedUnits = explorer.unitListModel.renameCustomField2(parentName, nodeInfo.getName(), renDialog.newName);
						break;

					default:
						break;
				}
				synchronized (explorer.getGroupTreeLock()){
					// Now set the new name in the group tree
					explorer.groupTree.removeTreeSelectionListener(explorer.getTreeSelectionListener());

					nodeInfo.setName(renDialog.newName);
					DefaultTreeModel dtm = (DefaultTreeModel) explorer.groupTree.getModel();

					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selectedNode.getParent();
					TreePath tp = new TreePath(selectedNode.getPath());
					// Expansion is read before removal because removing the node loses that state;
					// it is restored on the new path.
					boolean pathIsExpanded = explorer.groupTree.isExpanded(tp);

					dtm.removeNodeFromParent( selectedNode );

					// Now insert the updated node back into the tree
					explorer.reinsertNode(parent, selectedNode);

					TreeNode[] tnArray = selectedNode.getPath();
					TreePath treePath = new TreePath(tnArray);
					explorer.groupTree.setSelectionPath(treePath);

					if ( pathIsExpanded ) {
						explorer.groupTree.expandPath(treePath);
					}

					// Children of types 11 and 10 carry their parent's custom field 1 value, so it
					// must follow the rename.
					if( nodeInfo.getType() == 9 )
					{
						// Since the Cust1 name changed the nodes below it
						// need to be reparented.
						Enumeration nodes = selectedNode.children();
						while ( nodes.hasMoreElements() )
						{
							DefaultMutableTreeNode targetNode =
								(DefaultMutableTreeNode) nodes.nextElement();

							Object obj = targetNode.getUserObject();
							if (( obj != null )&&( obj instanceof GspTreeNodeInfo ))
							{
								GspTreeNodeInfo targetInfo = (GspTreeNodeInfo)obj;
								if( targetInfo.getType() == 11 ||
									targetInfo.getType() == 10 )
								{
									targetInfo.putValue("Custom Field 1 Value", nodeInfo.getName());
								}

								// With singleIteration set, only the first child holding node info
								// is updated.
								if (AbstractTableModelUnitList.singleIteration)
	                            {
									break;
	                            }
							}
						}
					}

					explorer.updateTreeState();

					explorer.groupTree.addTreeSelectionListener(explorer.getTreeSelectionListener());
				}
				// Now cause all affected items to be updated in the database, once the tree holds
				// the renamed node
				AVWorksEventBroadcaster.fireDatabaseUnitsModifiedEvent(affectedUnits);
				// Refreshed outside the lock, after the listener is back.
				explorer.refreshTree(explorer.groupTree);
			}
		}
		catch (Exception e)
		{
			Trace.logError("JFrameExplorer:renameSelectedTreeNode", "failed to launch JDialogRename");
			// the tree selection listener is put back whatever failed
			explorer.groupTree.removeTreeSelectionListener(explorer.getTreeSelectionListener());
			explorer.groupTree.addTreeSelectionListener(explorer.getTreeSelectionListener());
		}
	}
}
