package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

/**
 * Runnable that installs the low-level keyboard hook for the viewer owning the given window
 * listener, and stores the value returned on that viewer.
 */
class KeyboardHookInstaller implements Runnable {
    private final JFrameViewer.ApplianceWindowListener listener;

    KeyboardHookInstaller(final JFrameViewer.ApplianceWindowListener listener) {
        this.listener = listener;
    }

    public void run() {
        Trace.logInfo("VideoViewerTrace.JFrameViewer", "JFrameViewer.windowActivated about to setLowLevelKeyboardHook");

        JFrameViewer._access$1502(JFrameViewer.ApplianceWindowListener._access$1400(listener),
            JFrameViewer._access$800(JFrameViewer.ApplianceWindowListener._access$1400(listener))
                .setLowLevelKeyboardHook(JFrameViewer._access$1600(JFrameViewer.ApplianceWindowListener._access$1400(listener)),
                    false));

        Trace.logInfo("VideoViewerTrace.JFrameViewer", "JFrameViewer.windowActivated returned from setLowLevelKeyboardHook");
    }
}
