/*
 * Key listener for the trap list: typing a space flips the checked state of the selected item,
 * repaints only that item's cell and marks the panel modified. When nothing is selected the index
 * is -1 and the key is ignored.
 */
package com.valtarex.avworks.nmm.avr;

import com.valtarex.lib.gui.renderers.CheckableItem;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JPanelTrapsSettings$1
    extends KeyAdapter
{
    JPanelTrapsSettings$1( JPanelTrapsSettings panel)
    {
        this.panel = panel;
    }

    public void keyTyped(KeyEvent e)
    {
        char ch = e.getKeyChar();
        if (ch == ' ')
        {
            int i = panel.trapList.getSelectedIndex();
            if (i >= 0)
            {
                CheckableItem curVal = (CheckableItem)panel.trapList.getModel().getElementAt(i);
                curVal.setSelected(!curVal.isSelected());
                Rectangle r = panel.trapList.getCellBounds(i, i);
                panel.trapList.repaint(r);
                panel.setIsModified(true);
            }
        }
    }

    private final JPanelTrapsSettings panel;
}
