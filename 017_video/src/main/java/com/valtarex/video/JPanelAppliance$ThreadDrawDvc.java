package com.valtarex.video;

//
// Thread for drawing the received video to the screen  
//

public class JPanelAppliance$ThreadDrawDvc extends Thread {

    boolean stopRequested = false;

    private final JPanelAppliance panel;

    /*
        * builds the thread that periodically draws the
        * video for PPP connections.
    */
    public JPanelAppliance$ThreadDrawDvc(JPanelAppliance window) {
        super();
        panel = window;
        stopRequested = false;
    }

    /*
        * sleeps and draws the component video window.
    */
    public void run() {

        // draw until a stop is requested
        while (!stopRequested) {

            // check the sleep timer
            try {
                sleep(30);
            } catch (InterruptedException e) {
            }

            if (!stopRequested) {
                panel.drawDvc();
            }

        }

    }

}
