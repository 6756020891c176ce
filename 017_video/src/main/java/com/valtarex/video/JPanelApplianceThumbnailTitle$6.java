/*
 * Action listener for the scan check box item: Swing flips a check box item's selection before
 * firing its action, so the new selected state goes straight to the owner's setScanEnabled.
 */
package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

class JPanelApplianceThumbnailTitle$6 implements ActionListener {
    private final JPanelApplianceThumbnailTitle owner;
    
    JPanelApplianceThumbnailTitle$6(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle, JCheckBoxMenuItem jcheckboxmenuitem) {
        owner = panelapplianceThumbnailTitle;
        item = jcheckboxmenuitem;
    }
    
    public void actionPerformed(ActionEvent actionEvent) {
        owner.setScanEnabled(item.isSelected());
    }
    private final JCheckBoxMenuItem item;
}
