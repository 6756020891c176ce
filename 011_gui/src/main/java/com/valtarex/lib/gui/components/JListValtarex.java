package com.valtarex.lib.gui.components;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * The list used by the suite's dialogs and wizard pages; its callers fill its DefaultListModel.
 */
public class JListValtarex extends JList
{
	public JListValtarex()
	{
		super(new DefaultListModel());
	}
}
