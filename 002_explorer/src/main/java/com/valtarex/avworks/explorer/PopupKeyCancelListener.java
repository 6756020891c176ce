/*
 * Key listener that hides the explorer's popup when Escape is typed, detaches itself from the
 * explorer, restores the saved status-bar text and consumes the event. Other keys pass through
 * untouched.
 */
package com.valtarex.avworks.explorer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Special key listener that cancels the popup menu
 */
class PopupKeyCancelListener extends KeyAdapter
{
	private final JFrameExplorer explorer;
	private final JFrameExplorer.JPopupMenuKeyListener listener;

    PopupKeyCancelListener(JFrameExplorer explorer, JFrameExplorer.JPopupMenuKeyListener listener)
    {
    	this.explorer = explorer;
    	this.listener = listener;
    }
    public void keyTyped(KeyEvent e)
    {
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
        {
            listener.setVisible(false);
            // After removal, this listener no longer reacts to Escape on the explorer.
            explorer.removeKeyListener(this);
            explorer.statusLabel.setText(explorer.savedStatusText);
            e.consume();
        }
    }
 }
