/*
 * Runs a database export for the explorer window: shows the busy cursor, builds a DBaseFileExport
 * around the explorer and calls export, and logs any exception through Trace.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;

class JFrameExplorerDatabaseExportAction implements Runnable {
    private final JFrameExplorer
            explorer;

    JFrameExplorerDatabaseExportAction(JFrameExplorer explorer) {
        this.explorer = explorer;
    }

    public void run() {
        try {
            JFrameExplorer.setBusyCursor(explorer);
            DBaseFileExport dBaseFileExport = new DBaseFileExport(explorer);
            dBaseFileExport.export();
            return;
        } catch (Exception e) {
            Trace.logError("JFrameExplorer:doActionDatabaseExport",
                    "Invalid parameter in constructor.",
                    e);
            return;
		} finally {
			// The finally block runs on success and on failure alike, so the busy cursor set at
			// the start is always undone.
			JFrameExplorer.restoreCursor(explorer);
		}
    }
}
