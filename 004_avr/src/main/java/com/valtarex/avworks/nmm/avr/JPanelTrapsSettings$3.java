package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.gui.renderers.CheckableItem;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Toggles the trap that is clicked, as the space bar does ($1).
 */
class JPanelTrapsSettings$3
    extends MouseAdapter
{
    JPanelTrapsSettings$3( JPanelTrapsSettings panel)
    {
        this.panel = panel;
    }

    public void mouseClicked(MouseEvent e)
    {
        int i = panel.trapList.locationToIndex(e.getPoint());
        if (i >= 0 && panel.trapList.getCellBounds(i, i).contains(e.getPoint()))
        {
            CheckableItem curVal = (CheckableItem)panel.trapList.getModel().getElementAt(i);
            curVal.setSelected(!curVal.isSelected());
            Rectangle r = panel.trapList.getCellBounds(i, i);
            panel.trapList.repaint(r);
            panel.setIsModified(true);
        }
    }

    private final JPanelTrapsSettings panel;
}
