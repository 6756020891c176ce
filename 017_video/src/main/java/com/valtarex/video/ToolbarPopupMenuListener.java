package com.valtarex.video;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Added to a toolbar popup so the toolbar's menu-down state follows the popup: true on show,
 * false on hide or cancel. The shown popup takes the focus so the arrow keys work in it.
 */
class ToolbarPopupMenuListener implements PopupMenuListener
{
	private final PanelToolbar toolbar;

	ToolbarPopupMenuListener(PanelToolbar toolbar)
	{
		this.toolbar = toolbar;
	}

	public void popupMenuCanceled(PopupMenuEvent e)
	{
		toolbar.setMenuDown(false);
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		toolbar.setMenuDown(false);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		toolbar.setMenuDown(true);
		((JPopupMenu) e.getSource()).requestFocus();
	}
}
