/*
 * Adds a folder beneath the selected group-tree node, when that node is a type 12 or type 14 node.
 * It reads the parent's FOLDER ID, opens JDialogNewFolder for it, and if a folder was created,
 * inserts a type 14 node with the new name and ID under the selected node. Failures are logged and
 * reported to the user, and the busy cursor is cleared in the finally block.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.Message;

import javax.swing.tree.DefaultMutableTreeNode;

class JFrameExplorerNewFolderAction implements Runnable {
    private final JFrameExplorer
            explorer;

    JFrameExplorerNewFolderAction(JFrameExplorer explorer) {
        this.explorer = explorer;
    }

    public void run() {
        try {
            JFrameExplorer.setBusyCursor(explorer);
            GspTreeNodeInfo gspTreeNodeInfo = JFrameExplorer.getSelectedNodeInfo(explorer);
            // Both early returns still pass through the finally block, so the cursor is restored.
            if (gspTreeNodeInfo == null) return;
            if (gspTreeNodeInfo.getType() != 12 && gspTreeNodeInfo.getType() != 14) {
                return;
            }
            // FOLDER ID is stored as a string and parsed here. A missing or non-numeric value
            // throws, which lands in the catch and shows the could-not-add message.
            int n = Integer.parseInt((String) gspTreeNodeInfo.getValue("FOLDER ID"));

            JDialogNewFolder jDialogNewFolder = new JDialogNewFolder(explorer, n);
            jDialogNewFolder.setLocationRelativeTo(explorer);
            jDialogNewFolder.setVisible(true);
            // A node is added only when the dialog was not canceled and reports that a folder was
            // actually created.
            if (!jDialogNewFolder.wasCanceled() && jDialogNewFolder.wasNewFolderAdded()) {
                synchronized (JFrameExplorer.getTreeModelLock(explorer)) {
                    gspTreeNodeInfo = new GspTreeNodeInfo(14, jDialogNewFolder.getNewFolderName());
						// The ID is stored as a string, because this action and the tree delete
						// read FOLDER ID back as a String. For example, ID 7 is stored as "7".
						gspTreeNodeInfo.putValue("FOLDER ID",  "" + jDialogNewFolder.getNewFolderID());
					DefaultMutableTreeNode newFolderNode = new DefaultMutableTreeNode(gspTreeNodeInfo);
					// The parent is read again from the tree's current selection under the
					// tree-model lock, not taken from the node info fetched before the dialog.
					DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode) explorer.groupTree.getLastSelectedPathComponent();
					JFrameExplorer.addTreeNode(explorer, defaultMutableTreeNode, newFolderNode);
				}
            }
            return;
        } catch (Exception e) {
            Trace.logError("JFrameExplorer:doActionNewFolder",
                    "Failed to launch JDialogNewFolder");
            String string = JFrameExplorer.resourceManager.getString("JFrameExplorer_Could_not_add_a_new");
            Message.show(explorer, string);
        } finally {
			JFrameExplorer.restoreCursor(explorer);
		}
    }
}
