/*
 * Wraps a container in one GridBagLayout and one shared GridBagConstraints, so each add only sets
 * the row, width and optionally the column on that shared object. For a JDialog, the layout and
 * the children go to its content pane. Defaults are no fill, west anchor and insets of 4,4,0,4.
 * The three-argument add keeps whatever gridx the previous call left.
 */
package com.valtarex.ssh2.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;

public final class AWTGridBagContainer 
{
    private Container container;
	private GridBagLayout grid = new GridBagLayout();
    private GridBagConstraints gridc = new GridBagConstraints();

	public AWTGridBagContainer(Container container)
	{
		this.container = container;
		if (container instanceof JDialog) {
		  JDialog jd = (JDialog) container;
		  jd.getContentPane().setLayout(grid);
		}
		else
		  container.setLayout(grid);
            
        gridc.fill = GridBagConstraints.NONE;
        gridc.anchor = GridBagConstraints.WEST;
		gridc.insets = new Insets(4,4,0,4);
	}

    public GridBagConstraints getConstraints()
    {
        return gridc;
    }

	public GridBagLayout getLayout()
	{
		return grid;
	}

	public void add(Component comp, int gridx, int gridy, int gridwidth)
	{
		gridc.gridx = gridx;
		add(comp, gridy, gridwidth);
	}

    public void add(Component comp, int gridy, int gridwidth)
    {
        gridc.gridy = gridy;
        gridc.gridwidth = gridwidth;
        // GridBagLayout stores a copy of the constraints, so the next add can change gridc without
        // moving components already placed.
        grid.setConstraints(comp, gridc);

		if (container instanceof JDialog) {
		  JDialog jd = (JDialog) container;
		  jd.getContentPane().add(comp);
		}
		else
                container.add(comp);
	}

}
