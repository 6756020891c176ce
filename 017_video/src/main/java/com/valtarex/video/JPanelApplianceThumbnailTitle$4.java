/*
 * Key listener for the title panel's popup menu that turns typed characters into menu actions.
 * Each character is upper-cased and compared with the first character of a resource mnemonic for
 * the interactive session, scan enable or credentials entry. On a match it hides the popup,
 * consumes the event and calls the owner method behind that entry. Escape only hides the popup and
 * returns focus to the panel.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;

class JPanelApplianceThumbnailTitle$4 extends KeyAdapter {
    private final JPanelApplianceThumbnailTitle owner;
    
    JPanelApplianceThumbnailTitle$4(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle, JPanelApplianceThumbnailTitle$JPopupMenuKeyListener panelapplianceThumbnailTitle$JPopupMenuKeyListener, JCheckBoxMenuItem jcheckboxmenuitem) {
        owner = panelapplianceThumbnailTitle;
        popupMenuKeyListener = panelapplianceThumbnailTitle$JPopupMenuKeyListener;
        item = jcheckboxmenuitem;
    }
    
    public void keyTyped(KeyEvent keyEvent) {
        int abort = PanelToolbar.abortFlag;
        Trace.logInfo("VideoViewerTrace", "JPanelApplianceThumbnailTitle.createAndShowPopupMenu keyTyped: " + keyEvent.getKeyChar());
        if (keyEvent.getKeyChar() == '\033') {
            popupMenuKeyListener.setVisible(false);
            keyEvent.consume();
            owner.requestFocus();
            if (abort == 0)
                return;
        }
        char c = keyEvent.getKeyChar();
        char ac[] = new char[] { c };
        String s = new String(ac);
        // Only the typed side is upper-cased, so a lower-case key matches an upper-case mnemonic,
        // but a mnemonic stored in lower case would never match a letter.
        s = s.toUpperCase();
        if (s.charAt(0) == JPanelApplianceThumbnailTitle.resources.getString("JPanelApplianceThumbnailTitle_View_Interactive_Session_Menu_Mnemonic").charAt(0)) {
            popupMenuKeyListener.setVisible(false);
            owner.jMenuItemInteractiveSession_actionPerformed(null);
            keyEvent.consume();
            if (abort == 0)
                return;
        }
        if (s.charAt(0) == JPanelApplianceThumbnailTitle.resources.getString("JPanelApplianceThumbnailTitle_Enable_Menu_Mnemonic").charAt(0)) {
            // When the enable item is disabled the key is left unconsumed and the popup stays
            // open.
            if (!item.isEnabled())
                return;
            // Flips the owner's current scan state instead of reading the check box selection.
            owner.setScanEnabled(!owner.isScanEnabled());
            popupMenuKeyListener.setVisible(false);
            keyEvent.consume();
            owner.requestFocus();
            if (abort == 0)
                return;
        }
        if (s.charAt(0) == JPanelApplianceThumbnailTitle.resources.getString("JPanelApplianceThumbnailTitle_Credentials_Menu_Mnemonic").charAt(0)) {
            popupMenuKeyListener.setVisible(false);
            keyEvent.consume();
            // The popup is already closed while this handler runs; focus returns to the panel only
            // after it returns.
            owner.jMenuItemSetCredentials_actionPerformed(null);
            owner.requestFocus();
        }
    }
    private final JPanelApplianceThumbnailTitle$JPopupMenuKeyListener popupMenuKeyListener;
    private final JCheckBoxMenuItem item;
}
