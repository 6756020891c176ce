package com.valtarex.video;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Shared by the macro items of the toolbar's Macros menu: each item carries its macro in the
 * "macro" client property, and choosing it sends that macro through the toolbar's session.
 */
class MenuMacroActionListener implements ActionListener
{
	private final PanelToolbarNormal toolbar;

	/**
	 * The second argument is not used.
	 */
	MenuMacroActionListener(PanelToolbarNormal toolbar, Object unused)
	{
		this.toolbar = toolbar;
	}

	public void actionPerformed(ActionEvent e)
	{
		KeyboardMacro macro = (KeyboardMacro) ((JComponent) e.getSource()).getClientProperty("macro");
		if (macro != null)
		{
			toolbar.session.sendMacro(macro);
		}
	}
}
