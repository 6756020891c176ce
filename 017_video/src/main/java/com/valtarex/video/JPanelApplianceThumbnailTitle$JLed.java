/*
 * Status indicator label placed at a fixed spot on the title panel. It records an integer state
 * and, for each state, sets an online or offline icon, a tooltip and its visibility. Callers may
 * pass their own tooltip text; otherwise a resource string for the state is used. It starts hidden
 * with state 0, and getLedState returns the last stored code.
 */
package com.valtarex.video;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class JPanelApplianceThumbnailTitle$JLed extends JLabel {
    private final JPanelApplianceThumbnailTitle owner;
    
    public JPanelApplianceThumbnailTitle$JLed(JPanelApplianceThumbnailTitle panelapplianceThumbnailTitle, int i, int j) {
        ledState = 0;
        owner = panelapplianceThumbnailTitle;
        // The icon's size becomes the label's bounds, so the label fits the image at (i, j)
        // without a layout manager.
        ImageIcon imageicon = new ImageIcon(JPanelApplianceThumbnailTitle.class.getResource("images/riponline.gif"));
        setIcon(imageicon);
        setBounds(i, j, imageicon.getIconWidth(), imageicon.getIconHeight());
        // Hidden until setLedState selects a visible state.
        setVisible(false);
    }
    
    public void setLedState(int i) {
        // A null tooltip makes each state fall back to its default resource text.
        setLedState(i, null);
    }
    
    public void setLedState(int i, String s) {
        int abort = PanelToolbar.abortFlag;
        switch (i) {
        // Codes not listed, such as 0 or 1, store 0 and hide the label without touching the
        // tooltip.
        default:
            ledState = 0;
            setVisible(false);
            if (abort == 0)
                break;
        // State 2 shows the label with the connecting text and keeps the icon set by the
        // constructor or an earlier state.
        case 2:
            new ImageIcon(JPanelApplianceThumbnailTitle.class.getResource("images/riponline.gif"));
            if (s != null) {
                setToolTipText(s);
                if (abort != 0)
                    setToolTipText(JPanelApplianceThumbnailTitle.resources.getString("JPanelApplianceThumbnailTitle_Thumbnail_Connecting"));
            } else {
                setToolTipText(JPanelApplianceThumbnailTitle.resources.getString("JPanelApplianceThumbnailTitle_Thumbnail_Connecting"));
            }
            ledState = 2;
            setVisible(true);
            if (abort == 0)
                break;
        // State 3 shows the online icon with the connected text; state 8 uses the same icon with
        // the disconnecting text.
        case 3:
            setIcon(new ImageIcon(JPanelApplianceThumbnailTitle.class.getResource("images/riponline.gif")));
            if (s != null) {
                setToolTipText(s);
                if (abort != 0)
                    setToolTipText(JPanelApplianceThumbnailTitle.resources.getString("JPanelApplianceThumbnailTitle_Thumbnail_Connected"));
            } else {
                setToolTipText(JPanelApplianceThumbnailTitle.resources.getString("JPanelApplianceThumbnailTitle_Thumbnail_Connected"));
            }
            ledState = 3;
            setVisible(true);
            if (abort == 0)
                break;
        case 8:
            setIcon(new ImageIcon(JPanelApplianceThumbnailTitle.class.getResource("images/riponline.gif")));
            if (s != null) {
                setToolTipText(s);
                if (abort != 0)
                    setToolTipText(JPanelApplianceThumbnailTitle.resources.getString("JPanelApplianceThumbnailTitle_Thumbnail_Disconnecting"));
            } else {
                setToolTipText(JPanelApplianceThumbnailTitle.resources.getString("JPanelApplianceThumbnailTitle_Thumbnail_Disconnecting"));
            }
            ledState = 8;
            setVisible(true);
            if (abort == 0)
                break;
        // State 4 is the only case that switches to the offline icon, paired with the login failed
        // text.
        case 4:
            setIcon(new ImageIcon(JPanelApplianceThumbnailTitle.class.getResource("images/ripoffline.gif")));
            if (s != null) {
                setToolTipText(s);
                if (abort != 0)
                    setToolTipText(JPanelApplianceThumbnailTitle.resources.getString("JPanelApplianceThumbnailTitle_Thumbnail_Login_Failed"));
            } else {
                setToolTipText(JPanelApplianceThumbnailTitle.resources.getString("JPanelApplianceThumbnailTitle_Thumbnail_Login_Failed"));
            }
            ledState = 4;
            setVisible(true);
            if (abort == 0)
                break;
        // State 5 hides the label and clears the tooltip whatever s holds.
        case 5:
            ledState = 5;
            setVisible(false);
            setToolTipText(null);
            if (abort == 0)
                break;
        // State 6 hides the label but still keeps a tooltip passed by the caller, so s is not
        // lost.
        case 6:
            setVisible(false);
            if (s != null) {
                setToolTipText(s);
                if (abort != 0)
                    setToolTipText(null);
            } else {
                setToolTipText(null);
            }
            ledState = 6;
            if (abort == 0)
                break;
        case 7:
            setVisible(false);
            if (s != null) {
                setToolTipText(s);
                if (abort != 0)
                    setToolTipText("");
            } else {
                setToolTipText("");
            }
            ledState = 6;
            break;
        }
        // Repaints after every call so icon, tooltip and visibility changes show at once.
        repaint();
    }
    
    public int getLedState() {
        return ledState;
    }
    
    private int ledState;
}
