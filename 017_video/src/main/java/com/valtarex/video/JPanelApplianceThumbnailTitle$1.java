/*
 * Forwards mouse presses and releases to the owning title panel's appliancePanel handlers, so a
 * component can carry this listener while the panel keeps the handling logic.
 */
package com.valtarex.video;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class JPanelApplianceThumbnailTitle$1 extends MouseAdapter {
    private final JPanelApplianceThumbnailTitle owner;
    
    JPanelApplianceThumbnailTitle$1(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle) {
        owner = panelapplianceThumbnailTitle;
    }
    
    public void mousePressed(MouseEvent mouseEvent) {
        owner.appliancePanel_mousePressed(mouseEvent);
    }
    
    public void mouseReleased(MouseEvent mouseEvent) {
        owner.appliancePanel_mouseReleased(mouseEvent);
    }
}
