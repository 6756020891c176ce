/*
 * Another Runnable that only calls the owner's launchInteractiveSession, for places that need a
 * task object.
 */
package com.valtarex.video;

class JPanelApplianceThumbnailTitle$8 implements Runnable {
    private final JPanelApplianceThumbnailTitle owner;
    
    JPanelApplianceThumbnailTitle$8(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle) {
        owner = panelapplianceThumbnailTitle;
    }
    
    public void run() {
        owner.launchInteractiveSession();
    }
}
