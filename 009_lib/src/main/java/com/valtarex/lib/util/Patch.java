package com.valtarex.lib.util;

import java.awt.Dialog;

/**
 * Work-arounds for AWT/Swing behaviour.
 */
public class Patch
{
	/**
	 * A dialog made non-resizable after it was packed keeps the size computed for the resizable
	 * frame decorations. This packs it again with the decorations it has at the end, so the
	 * content fits exactly. Resizable dialogs are left alone.
	 */
	public void fixNonResizableDlg(Dialog dlg)
	{
		if (dlg != null && !dlg.isResizable())
		{
			dlg.pack();
		}
	}
}
