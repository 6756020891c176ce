/*
 * Installs a low-level keyboard hook for the viewer behind a window listener, run as a Runnable,
 * and stores the Win32 library call's result as the viewer's keyboard-hook-set state.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

class KeyboardHookInstaller implements Runnable {
    private final JFrameViewer.ApplianceWindowListener listener;

    KeyboardHookInstaller(final JFrameViewer.ApplianceWindowListener listener) {
        this.listener = listener;
    }

    public void run() {
        Trace.logInfo("VideoViewerTrace.JFrameViewer", "JFrameViewer.windowActivated about to setLowLevelKeyboardHook");

        // The hook targets the viewer's native window handle, with false as the second argument.
        JFrameViewer.setKeyboardHookSet(JFrameViewer.ApplianceWindowListener.getViewer(listener),
            JFrameViewer.getWin32Library(JFrameViewer.ApplianceWindowListener.getViewer(listener))
                .setLowLevelKeyboardHook(JFrameViewer.getHwnd(JFrameViewer.ApplianceWindowListener.getViewer(listener)),
                    false));

        Trace.logInfo("VideoViewerTrace.JFrameViewer", "JFrameViewer.windowActivated returned from setLowLevelKeyboardHook");
    }
}
