package com.valtarex.video;

//
// Repaints the panel once a second while video information is being fetched,
// adding one more waiting dot each time.
//

public class JPanelAppliance$ThreadProgramStartup extends Thread {

    private final JPanelAppliance panel;

    /**
     * The thread starts itself from the constructor. panel.session must be non-null when run
     * begins.
     */
    public JPanelAppliance$ThreadProgramStartup(JPanelAppliance window) {
        super();
        panel = window;

        start();

    }

    public void run() {

        while (true) {
            // Stops when the session ends, after 20 dots (about 20 seconds), or when the reason is
            // no longer 1000. On exit it clears panel.startupThread.
            if ((!panel.session.isSessionRunning()) || (panel.waitDotCount >= 20) || (panel.videoStoppedReason != 1000))
                break;

            panel.waitDotCount++;

            panel.updateDirtyRegion(0, 0, panel.bitmapWidth, panel.bitmapHeight);
            panel.repaint();

            try {
                sleep(1000);
            } catch (InterruptedException ex) {
            }
        }

        // terminate thread
        panel.startupThread = null;
    }

}
