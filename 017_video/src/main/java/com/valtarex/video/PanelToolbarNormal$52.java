/*
 * Sets the status button's icon and tooltip for one connection-status index from 0 to 6. Icons are
 * loaded as resources relative to the Icons class, and tooltip text comes from the shared resource
 * manager. Every case except 0 also refreshes the toolbar's status display. An index outside 0 to
 * 6 matches no case and changes nothing.
 */
package com.valtarex.video;

import javax.swing.ImageIcon;

class PanelToolbarNormal$52 implements Runnable
{
    
    private final PanelToolbarNormal panel;

    /**
     * Connection-status selector, from 0 (cleared) to 6 (stealth).
     */
    private final int index;


    PanelToolbarNormal$52(PanelToolbarNormal panel, int index)
    {
        this.panel = panel;
        this.index = index;
    }


    public void run()
    {
        // a non-zero flag carries each case on into the following ones
        int i = PanelToolbar.abortFlag;
        // With abortFlag at 0, each case stops after its own work. For example, index 4 shows the
        // secondary-sharing icon and stops. With a non-zero flag, index 4 continues through 5 and
        // 6 and ends on the stealth icon and tooltip.
        switch(index)
        {
        case 0:
            // The Icons class object is looked up once and cached in a shared static field, so
            // later cases reuse it. Index 0 sets a clear icon and an empty tooltip and does not
            // refresh the status display.
            panel.auxButton1.setIcon(new ImageIcon((PanelToolbarNormal.iconsClass != null ? PanelToolbarNormal.iconsClass : (PanelToolbarNormal.iconsClass = PanelToolbarNormal.classForName("com.valtarex.video.Icons"))).getResource("images/clear.gif")));
            panel.auxButton1.setToolTipText("");
            if(i == 0)
                break;

        case 1:
            panel.auxButton1.setIcon(new ImageIcon((PanelToolbarNormal.iconsClass != null ? PanelToolbarNormal.iconsClass : (PanelToolbarNormal.iconsClass = PanelToolbarNormal.classForName("com.valtarex.video.Icons"))).getResource("images/connection_active.gif")));
            panel.auxButton1.setToolTipText(PanelToolbarNormal.resourceManager2.getString("PanelToolbarNormal_Active_Connection"));
            // Each status case from 1 to 6 refreshes the display right after changing the button,
            // so a fall-through run refreshes it once per case it passes.
            PanelToolbarNormal.refreshStatusDisplay(panel);
            if(i == 0)
                break;

        case 2:
            panel.auxButton1.setIcon(new ImageIcon((PanelToolbarNormal.iconsClass != null ? PanelToolbarNormal.iconsClass : (PanelToolbarNormal.iconsClass = PanelToolbarNormal.classForName("com.valtarex.video.Icons"))).getResource("images/connection_exclusive.gif")));
            panel.auxButton1.setToolTipText(PanelToolbarNormal.resourceManager2.getString("PanelToolbarNormal_Exclusive_Mode"));
            PanelToolbarNormal.refreshStatusDisplay(panel);
            if(i == 0)
                break;

        case 3:
            panel.auxButton1.setIcon(new ImageIcon((PanelToolbarNormal.iconsClass != null ? PanelToolbarNormal.iconsClass : (PanelToolbarNormal.iconsClass = PanelToolbarNormal.classForName("com.valtarex.video.Icons"))).getResource("images/connection_active_sharing_primary.gif")));
            panel.auxButton1.setToolTipText(PanelToolbarNormal.resourceManager2.getString("PanelToolbarNormal_Active_Sharing_Primary_User"));
            PanelToolbarNormal.refreshStatusDisplay(panel);
            if(i == 0)
                break;

        case 4:
            panel.auxButton1.setIcon(new ImageIcon((PanelToolbarNormal.iconsClass != null ? PanelToolbarNormal.iconsClass : (PanelToolbarNormal.iconsClass = PanelToolbarNormal.classForName("com.valtarex.video.Icons"))).getResource("images/connection_active_sharing_secondary.gif")));
            panel.auxButton1.setToolTipText(PanelToolbarNormal.resourceManager2.getString("PanelToolbarNormal_Active_Sharing_Secondary_User"));
            PanelToolbarNormal.refreshStatusDisplay(panel);
            if(i == 0)
                break;

        case 5:
            panel.auxButton1.setIcon(new ImageIcon((PanelToolbarNormal.iconsClass != null ? PanelToolbarNormal.iconsClass : (PanelToolbarNormal.iconsClass = PanelToolbarNormal.classForName("com.valtarex.video.Icons"))).getResource("images/connection_passive.gif")));
            panel.auxButton1.setToolTipText(PanelToolbarNormal.resourceManager2.getString("PanelToolbarNormal_Passive_Sharing"));
            PanelToolbarNormal.refreshStatusDisplay(panel);
            if(i == 0)
                break;

        case 6:
            panel.auxButton1.setIcon(new ImageIcon((PanelToolbarNormal.iconsClass != null ? PanelToolbarNormal.iconsClass : (PanelToolbarNormal.iconsClass = PanelToolbarNormal.classForName("com.valtarex.video.Icons"))).getResource("images/connection_stealth.gif")));
            panel.auxButton1.setToolTipText(PanelToolbarNormal.resourceManager2.getString("PanelToolbarNormal_Stealth_Connection"));
            PanelToolbarNormal.refreshStatusDisplay(panel);
            // The last case ends with an unconditional break, so the flag has no further effect.
            break;
        }
    }
}
