package com.valtarex.lib.gui.components;

import javax.swing.JTree;

/**
 * The tree used by the suite's views.
 */
public class JTreeValtarex extends JTree
{
	public JTreeValtarex()
	{
		super();
	}
}
