package com.valtarex.lib.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 *  An extremely simple class that draws the sort arrow icon for a
 *  table's column.
 *
 */
public class SortArrowIcon implements Icon {

	protected int direction;
	protected int width = 8;
	protected int height = 8;

	public SortArrowIcon(int direction) {
		this.direction = direction;
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}

	/**
	 * The arrow is drawn with the host component's background brightened and darkened, giving an
	 * etched look instead of a fixed colour.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color bg = c.getBackground();
		Color light = bg.brighter();
		Color shade = bg.darker();

		int w = width, h = height;
		// With the 8 pixel default, m is 4, so the tip or the apex sits at the horizontal centre.
		int m = w / 2;

		// direction 1: arrow pointing down
		if (direction == 1) {
			g.setColor(shade);
			g.drawLine(x, y, x + w, y);
			g.drawLine(x, y, x + m, y + h);
			g.setColor(light);
			g.drawLine(x + w, y, x + m, y + h);
		}

		// direction 2: arrow pointing up
		if (direction == 2) {
			g.setColor(shade);
			g.drawLine(x + m, y, x, y + h);
			g.setColor(light);
			g.drawLine(x, y + h, x + w, y + h);
			g.drawLine(x + m, y, x + w, y + h);

		}
	}

}
