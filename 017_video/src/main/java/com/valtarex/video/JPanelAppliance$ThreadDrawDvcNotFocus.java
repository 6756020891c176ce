package com.valtarex.video;

//
// Thread for drawing the received video to the screen when the panel does not have
// focus
//

class JPanelAppliance$ThreadDrawDvcNotFocus extends Thread {

    private final JPanelAppliance panel;

    /*
        * builds the thread that draws the video once
        * after a delay.
    */
    public JPanelAppliance$ThreadDrawDvcNotFocus(JPanelAppliance window) {
        super();
        panel = window;
    }

    /*
        * sleeps and draws the component video window.
    */
    public void run() {

        try {
            sleep(400);
        } catch (InterruptedException bd) {
        }

        // Cleared before drawing, so focusGained no longer forces a draw; this thread draws
        // exactly once after 400 ms.
        panel.drawDvcNotFocusThread = null;

        // go draw the desired images
        panel.drawDvc();
    }

}
