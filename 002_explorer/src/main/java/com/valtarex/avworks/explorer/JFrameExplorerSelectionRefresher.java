package com.valtarex.avworks.explorer;

/**
 * Sends a delete to the part of the explorer that has focus. If the group tree is focused, the
 * tree delete runs and the method stops. Otherwise, or also when
 * AbstractTableModelUnitList.singleIteration is true, the unit list delete runs.
 */
class JFrameExplorerSelectionRefresher implements Runnable {
    private final JFrameExplorer
            explorer;

    JFrameExplorerSelectionRefresher(JFrameExplorer explorer) {
        this.explorer = explorer;
    }

    public void run() {
        if (JFrameExplorer.getFocusedComponent(explorer) == explorer.groupTree) {
            JFrameExplorer.deleteFromTreeView(explorer);
            if (!AbstractTableModelUnitList.singleIteration) return;
        }
        JFrameExplorer.deleteFromUnitList(explorer);
    }
}
