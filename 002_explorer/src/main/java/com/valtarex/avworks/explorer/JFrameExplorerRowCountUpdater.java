package com.valtarex.avworks.explorer;

/**
 * Sets the explorer's status label to the unit table's row count followed by a localized suffix.
 * For example, 12 rows gives "12" plus the JFrameExplorer_Object_s_ text.
 */
class JFrameExplorerRowCountUpdater implements Runnable {
    private final JFrameExplorer
            explorer;

    JFrameExplorerRowCountUpdater(JFrameExplorer explorer) {
        this.explorer = explorer;
    }

    public void run() {
        explorer.statusLabel.setText(
                explorer.unitTable.getRowCount() +
                        JFrameExplorer.resourceManager.getString("JFrameExplorer_Object_s_"));
    }
}
