/*
 * Runnable wrapping the owner panel's launchInteractiveSession, so the launch can be handed to a
 * thread or queue.
 */
package com.valtarex.video;

class JPanelApplianceThumbnailTitle$3 implements Runnable {
    private final JPanelApplianceThumbnailTitle owner;
    
    JPanelApplianceThumbnailTitle$3(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle) {
        owner = panelapplianceThumbnailTitle;
    }
    
    public void run() {
        owner.launchInteractiveSession();
    }
}
