/*
 * Action listener that hands credential menu clicks to jMenuItemSetCredentials_actionPerformed;
 * typing the credentials mnemonic in the popup calls the same method with a null event.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JPanelApplianceThumbnailTitle$7 implements ActionListener {
    private final JPanelApplianceThumbnailTitle owner;
    
    JPanelApplianceThumbnailTitle$7(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle) {
        owner = panelapplianceThumbnailTitle;
    }
    
    public void actionPerformed(ActionEvent actionEvent) {
        owner.jMenuItemSetCredentials_actionPerformed(actionEvent);
    }
}
