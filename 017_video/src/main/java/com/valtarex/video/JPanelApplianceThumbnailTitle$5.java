/*
 * Action listener for the interactive session menu item that passes the click to
 * jMenuItemInteractiveSession_actionPerformed; the popup key listener reaches the same handler
 * with a null event.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JPanelApplianceThumbnailTitle$5 implements ActionListener {
    private final JPanelApplianceThumbnailTitle owner;
    
    JPanelApplianceThumbnailTitle$5(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle) {
        owner = panelapplianceThumbnailTitle;
    }
    
    public void actionPerformed(ActionEvent actionEvent) {
        owner.jMenuItemInteractiveSession_actionPerformed(actionEvent);
    }
}
