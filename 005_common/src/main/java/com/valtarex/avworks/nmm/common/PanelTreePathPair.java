package com.valtarex.avworks.nmm.common;

import com.valtarex.avworks.services.InterfaceAmpPanel;

import javax.swing.tree.TreePath;

/**
 * A page of the management panel with its place in the page tree.
 */
public class PanelTreePathPair
{
	private JPanelAmpPanel panel;
	private TreePath treePath;

	public PanelTreePathPair(JPanelAmpPanel panel, TreePath treePath)
	{
		this.panel = panel;
		this.treePath = treePath;
	}

	public InterfaceAmpPanel getPanel()
	{
		return panel;
	}

	public JPanelAmpPanel getAmpPanel()
	{
		return panel;
	}

	public TreePath getTreePath()
	{
		return treePath;
	}
}
