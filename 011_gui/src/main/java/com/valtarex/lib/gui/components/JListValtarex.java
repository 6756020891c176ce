package com.valtarex.lib.gui.components;

import javax.swing.JList;

/**
 * The list used by the suite's dialogs and wizard pages.
 */
public class JListValtarex extends JList
{
	public JListValtarex()
	{
		super();
	}
}
