/*
 * Saves the database for the explorer window: shows the busy cursor, builds a DBaseFileSave around
 * the explorer and calls save, logs any exception, and restores the cursor in the finally block on
 * every path.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;

class JFrameExplorerDatabaseSaveAction implements Runnable {
    private final JFrameExplorer
            explorer;

    JFrameExplorerDatabaseSaveAction(JFrameExplorer explorer) {
        this.explorer = explorer;
    }

    public void run() {
        try {
            JFrameExplorer.setBusyCursor(explorer);
            DBaseFileSave dBaseFileSave = new DBaseFileSave(explorer);
            dBaseFileSave.save();
            return;
        } catch (Exception e) {
            Trace.logError("JFrameExplorer:doActionDatabaseSave",
                    "Invalid parameter in constructor.");
            return;
		} finally {
			JFrameExplorer.restoreCursor(explorer);
		}
    }
}
