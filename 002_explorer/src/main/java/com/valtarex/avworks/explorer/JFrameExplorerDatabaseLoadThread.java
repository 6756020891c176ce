/*
 * Loads the database on its own named thread. It shows the busy cursor, logs the start, builds a
 * DBaseFileLoad around the explorer and calls load. Any exception is logged rather than rethrown.
 */
package com.valtarex.avworks.explorer;

import com.valtarex.lib.debug.Trace;

import java.awt.Cursor;

class JFrameExplorerDatabaseLoadThread extends Thread {
    private final JFrameExplorer
            explorer;

    JFrameExplorerDatabaseLoadThread(JFrameExplorer explorer, String string) {
        // The string argument becomes the Thread name.
        super(string);
        this.explorer = explorer;
    }

    public void run() {
        try {
            JFrameExplorer.setBusyCursor(explorer);
            Trace.logInfo("JFrameExplorer.doActionDatabaseLoad", "Database Load starting");
            DBaseFileLoad dBaseFileLoad = new DBaseFileLoad(explorer);
            dBaseFileLoad.load();
            return;
        } catch (Exception e) {
            Trace.logError("JFrameExplorer:doActionDatabaseLoad", "Unable to load database", e);
            return;
        } finally {
            // Cursor.getPredefinedCursor(0) is Cursor.DEFAULT_CURSOR, set straight on the frame in
            // the finally block, so the cursor is reset whether load succeeds or throws.
            explorer.setCursor(Cursor.getPredefinedCursor(0));
        }
    }
}
