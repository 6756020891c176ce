package com.valtarex.avworks.explorer;

import java.awt.event.KeyEvent;

/**
 * Key handling shared by the dialogs of this package.
 */
class TableUtils
{
	/**
	 * True for a bare Escape, which closes a dialog.
	 */
	static boolean closeDialogKeyPressed(KeyEvent e)
	{
		return e.getKeyCode() == KeyEvent.VK_ESCAPE
			&& !e.isControlDown() && !e.isAltDown() && !e.isShiftDown();
	}
}
