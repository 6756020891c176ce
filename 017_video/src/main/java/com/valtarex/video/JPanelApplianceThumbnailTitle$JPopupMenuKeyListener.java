/*
 * Popup menu that detaches its key listener when it closes. Hiding a visible popup clears the
 * selected item and removes the stored key adapter from both the invoker and the owner's popup
 * invoker, so typed keys stop reaching menu actions. setKeyAdapter must first receive the same
 * adapter that was added to those components.
 */
package com.valtarex.video;

import java.awt.event.KeyAdapter;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JPopupMenu;

class JPanelApplianceThumbnailTitle$JPopupMenuKeyListener extends JPopupMenu {
    private final JPanelApplianceThumbnailTitle owner;
    
    private JPanelApplianceThumbnailTitle$JPopupMenuKeyListener(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle) {
        owner = panelapplianceThumbnailTitle;
    }
    
    public void setVisible(boolean flag) {
        // Cleanup runs only on a change from shown to hidden, so repeated hide calls leave
        // listeners alone.
        if (!(flag) && isVisible()) {
            ((DefaultSingleSelectionModel)getSelectionModel()).clearSelection();
            getInvoker().removeKeyListener(keyAdapter);
            JPanelApplianceThumbnailTitle.getPopupInvoker(owner).removeKeyListener(keyAdapter);
        }
        super.setVisible(flag);
    }
    
    public void setKeyAdapter(KeyAdapter keyadapter) {
        keyAdapter = keyadapter;
    }
    
    // Lets the outer class reach the private constructor.
    JPanelApplianceThumbnailTitle$JPopupMenuKeyListener(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle, JPanelApplianceThumbnailTitle$1 ignored) {
        this(panelapplianceThumbnailTitle);
    }
    
    KeyAdapter keyAdapter;
}
