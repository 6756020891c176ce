package com.valtarex.lib.gui.panels;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Panel whose preferred size is kept within its minimum and maximum sizes.
 */
public class JPanelSizeConstrained extends JPanel
{
	public JPanelSizeConstrained()
	{
		super();
	}

	public Dimension getPreferredSize()
	{
		Dimension preferred = super.getPreferredSize();
		Dimension min = getMinimumSize();
		Dimension max = getMaximumSize();
		return new Dimension(Math.min(Math.max(preferred.width, min.width), max.width),
							 Math.min(Math.max(preferred.height, min.height), max.height));
	}
}
