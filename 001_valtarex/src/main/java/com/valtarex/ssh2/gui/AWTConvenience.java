package com.valtarex.ssh2.gui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Small AWT helpers for the SSH2 dialogs.
 */
public final class AWTConvenience
{
	private AWTConvenience()
	{
	}

	/**
	 * Centres the dialog over its owner when the owner is showing, otherwise on the screen, and
	 * keeps it on the screen.
	 */
	public static void placeDialog(Dialog dialog)
	{
		Dimension dScreen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dDialog = dialog.getSize();
		Window owner = dialog.getOwner();
		Rectangle rArea = (owner != null && owner.isShowing()) ? owner.getBounds() : new Rectangle(dScreen);
		int x = rArea.x + (rArea.width - dDialog.width) / 2;
		int y = rArea.y + (rArea.height - dDialog.height) / 2;
		x = Math.max(0, Math.min(x, dScreen.width - dDialog.width));
		y = Math.max(0, Math.min(y, dScreen.height - dDialog.height));
		dialog.setLocation(x, y);
	}
}
