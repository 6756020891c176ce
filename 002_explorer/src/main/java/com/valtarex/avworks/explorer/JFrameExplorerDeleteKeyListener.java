/*
 * Starts a delete in the explorer when the Delete key is pressed with no modifier held.
 */
package com.valtarex.avworks.explorer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JFrameExplorerDeleteKeyListener extends KeyAdapter {
    private final JFrameExplorer explorer;


    JFrameExplorerDeleteKeyListener(JFrameExplorer explorer) {
        this.explorer = explorer;
    }

    public void keyPressed(final KeyEvent keyevent) {
        // Ctrl, Alt or Shift held together with Delete is ignored, so only a bare Delete key
        // reaches deleteFromView.
        if (keyevent.isControlDown() == false &&
                keyevent.isAltDown() == false &&
                keyevent.isShiftDown() == false) {
            if (keyevent.getKeyCode() == KeyEvent.VK_DELETE) {
                JFrameExplorer.deleteFromView(explorer);
            }
        }
    }
}
