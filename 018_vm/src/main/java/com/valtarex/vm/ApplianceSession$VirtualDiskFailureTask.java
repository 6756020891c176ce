/*
 * Shows a warning dialog on the session's parent window saying that a virtual disk could not be
 * mapped.
 */
package com.valtarex.vm;

import javax.swing.JOptionPane;

class ApplianceSession$VirtualDiskFailureTask implements Runnable {
    private final ApplianceSession session;

    ApplianceSession$VirtualDiskFailureTask(ApplianceSession session1) {
        session = session1;
    }

    public void run() {
        // The final 2 is JOptionPane's warning-message type.
        JOptionPane.showMessageDialog(ApplianceSession.getParent(session), ApplianceSession.a.getString("ApplianceSession_FAILURE_VIRTUAL_DISK_INFO"), ApplianceSession.a.getString("ApplianceSession_DRIVE_COULD_NOT_BE_MAPPED"), 2);
    }
}
