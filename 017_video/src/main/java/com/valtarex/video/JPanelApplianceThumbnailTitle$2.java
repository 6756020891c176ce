/*
 * Same forwarding as the first mouse adapter: presses and releases go to the owner's
 * appliancePanel_mousePressed and appliancePanel_mouseReleased, so another component shares that
 * handling.
 */
package com.valtarex.video;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class JPanelApplianceThumbnailTitle$2 extends MouseAdapter {
    private final JPanelApplianceThumbnailTitle owner;
    
    JPanelApplianceThumbnailTitle$2(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle) {
        owner = panelapplianceThumbnailTitle;
    }
    
    public void mousePressed(MouseEvent mouseEvent) {
        owner.appliancePanel_mousePressed(mouseEvent);
    }
    
    public void mouseReleased(MouseEvent mouseEvent) {
        owner.appliancePanel_mouseReleased(mouseEvent);
    }
}
