/*
 * Paints one tab of a tab strip as a Swing component. paintComponent splits the area into an
 * 18-pixel left cap, a middle band and an 18-pixel right cap, all 33 pixels tall. It fills the
 * band in horizontal stripes and centres the label in it, then draws each cap as a staircase of
 * filled rectangles. The cap shape chosen depends on whether this tab is selected and on the
 * neighbours given to setNextPrev. Every drawing method shares the six colour fields and the same
 * row layout, so the caps and the band line up.
 */
package com.valtarex.lib.gui.panels;

import com.valtarex.lib.gui.dialogs.JDialogCentered;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * isSelected and getText, used throughout painting, come from the superclass.
 */
public class TabSelector extends
		ButtonSelector
{
	// Constructor
	TabSelector(int nBsId, String name, Color colorGray, Color colorWhite,
			Color colorDark, Color colorMain, Color colorHighlight,
			Color colorShadow)
	{
		super(nBsId, name);
		this.colorGray = colorGray;
		this.colorWhite = colorWhite;
		this.colorDark = colorDark;
		this.colorMain = colorMain;
		this.colorHighlight = colorHighlight;
		this.colorShadow = colorShadow;
	}

	// Keep track of the prev and next selectors for drawing purposes
	public void setNextPrev(TabSelector prev, TabSelector next)
	{
		// prev and next stay null until this is called, and a null neighbour makes that side draw
		// its outer-edge cap, so without this call every tab draws as both first and last.
		this.prev = prev;
		this.next = next;
	}

	// Override to do our custom rendering
	protected void paintComponent(Graphics g)
	{
		// Only the width is used: every part is drawn 33 pixels tall from the top, whatever the
		// component's height.
		Dimension size = getSize();
		Rectangle rc = new Rectangle(size);
		Rectangle rcLeft = new Rectangle(rc.x, rc.y, 18, 33);
		Rectangle rcRight = new Rectangle(rc.x + rc.width - 18, rc.y,
				18, 33);
		// The middle width is the total width minus both caps, so at the 59-pixel minimum width it
		// is 59 - 36 = 23.
		Rectangle rcMiddle = new Rectangle(rc.x + 18, rc.y, rc.width
				- 18 - 18, 33);

		// The band is painted before the text so the label lands on top of it, while the caps sit
		// in separate columns and never overlap the band.
		drawMiddle(g, rcMiddle);
		drawText(g, rcMiddle);

		drawTabLeftSide(g, rcLeft);
		drawTabRightSide(g, rcRight);
	}

	// Compute the preferred size
	public Dimension getPreferredSize()
	{
		FontMetrics fm = getFontMetrics(getFont());
		Graphics g = getGraphics();

		Rectangle2D rect = fm.getStringBounds(getText(), g);
		// The width is 23 + text width + 5 + 18, so a label 40 pixels wide gives 86. The height is
		// fixed at 33 to match the painted parts.
		return new Dimension(23 + (int) rect.getWidth() + 5 + 18, 33);
	}

	// Return Our minimum size
	public Dimension getMinimumSize()
	{
		// A width of 59 leaves a 23-pixel middle band between the two 18-pixel caps.
		return new Dimension(59, 33);
	}

	// Draw our text
	private void drawText(Graphics g, Rectangle rcMiddle)
	{
		FontMetrics fm = getFontMetrics(getFont());

		Rectangle rcIcon = new Rectangle();
		Rectangle rcText = new Rectangle();
		// With no icon, layoutCompoundLabel centres the text rectangle horizontally in rcMiddle
		// and returns the label, shortened with an ellipsis if it does not fit. That returned
		// string, not getText(), is what gets drawn.
		String name = SwingUtilities.layoutCompoundLabel(fm, getText(), null,
				SwingConstants.BOTTOM, SwingConstants.CENTER,
				SwingConstants.CENTER, SwingConstants.CENTER, rcMiddle, rcIcon,
				rcText, 0);

		// Selected tabs draw their label in colorWhite, unselected ones in colorGray.
		if (isSelected())
		{
			g.setColor(colorWhite);
			if (EventTrappingPanel.c!=0)
			{
				g.setColor(colorGray);
			}
		}
		else
		{
			g.setColor(colorGray);
		}

		g.drawString(name, rcText.x, rcText.y);
	}

	// Draw our middle part of the Tab
	public void drawMiddle(Graphics g, Rectangle rcMiddle)
	{
		// The selected look is one solid colorMain block over rows 0–29 plus the 3-row dark strip
		// at rows 30–32.
		if (isSelected())
		{
			// This Tab is Selected, just draw a red rectangle
			g.setColor(colorMain);
			g.fillRect(rcMiddle.x + 0, rcMiddle.y + 0, rcMiddle.width,
					30);

			// and draw the dark border underneath
			g.setColor(colorDark);
			g.fillRect(rcMiddle.x + 0, rcMiddle.y + 30, rcMiddle.width,
					3);

			if (EventTrappingPanel.c == 0)
			{
				return;
			}
		}
		// This Tab is not selected

		// Draw the highlight at the top
		g.setColor(colorHighlight);
		// The unselected band runs, from top to bottom: rows 0–1 highlight, rows 2–18 dark, row 19
		// shadow, rows 20–29 main and rows 30–32 dark. Every cap method reuses these row
		// boundaries so its edges meet the band.
		g.fillRect(rcMiddle.x + 0, rcMiddle.y + 0,
				rcMiddle.width, 2);

		// Draw dark part
		g.setColor(colorDark);
		g
				.fillRect(rcMiddle.x + 0, rcMiddle.y + 2,
						rcMiddle.width, 17);

		// Draw dark border part at bottom
		g.fillRect(rcMiddle.x + 0, rcMiddle.y + 30, rcMiddle.width,
				3);

		// Draw shadow part
		g.setColor(colorShadow);
		g.fillRect(rcMiddle.x + 0, rcMiddle.y + 19,
				rcMiddle.width, 1);

		// Draw main red part
		g.setColor(colorMain);
		g
				.fillRect(rcMiddle.x + 0, rcMiddle.y + 20,
						rcMiddle.width, 10);
	}

	// Draw the Tab left border
	public void drawTabLeftSide(Graphics g, Rectangle rcLeft)
	{
		// The suffix letters of the cap methods name the tab left and right of this boundary: S
		// for selected, N for not selected, _ for no tab. The cases are checked in this order: for
		// a first tab _S or _N; otherwise NS if this tab is selected, then SN if prev is, then NN.
		int trapState=EventTrappingPanel.c;
		// Decide which of different types of tabs we have
		if (prev == null)
		{
			if (isSelected())
			{
				drawLeftSide_S(g, rcLeft);
				if (trapState==0)
				{
					return;
				}
			}
			drawLeftSide_N(g, rcLeft);
			if (trapState==0)
			{
				return;
			}
		}

		if (isSelected())
		{
			drawLeftSideNS(g, rcLeft);
			if (trapState==0)
			{
				return;
			}
		}
		if (prev.isSelected())
		{
			drawLeftSideSN(g, rcLeft);
			if (trapState==0)
			{
				return;
			}
		}
		drawLeftSideNN(g, rcLeft);
	}

	// Draw the Tab right border
	public void drawTabRightSide(Graphics g, Rectangle rcRight)
	{
		// The right cap uses the same scheme with this tab on the left: for a last tab S_ or N_;
		// otherwise SN if this tab is selected, then NS if next is, then NN.
		int trapState=EventTrappingPanel.c;
		if (next == null)
		{
			if (isSelected())
			{
				drawRightSideS_(g, rcRight);
				if (trapState==0)
				{
					return;
				}
			}
			drawRightSideN_(g, rcRight);
			if (trapState==0)
			{
				return;
			}
		}

		if (isSelected())
		{
			drawRightSideSN(g, rcRight);
			if (trapState==0)
			{
				return;
			}
		}
		if (next.isSelected())
		{
			drawRightSideNS(g, rcRight);
			if (trapState==0)
			{
				return;
			}
		}
		drawRightSideNN(g, rcRight);
	}

	// Draw the right border when this is the last selected tab
	public void drawRightSideS_(Graphics g, Rectangle rc)
	{
		// For a selected last tab, the colorMain columns start lower step by step from left to
		// right, for example column 9 covers rows 7–29 and column 13 rows 17–29. Every column
		// stops at row 29.
		g.setColor(colorMain);
		g.fillRect(rc.x + 0, rc.y + 0, 2, 30);
		g.fillRect(rc.x + 2, rc.y + 1, 2, 29);
		g.fillRect(rc.x + 4, rc.y + 2, 2, 28);

		g.fillRect(rc.x + 6, rc.y + 3, 1, 27);
		g.fillRect(rc.x + 7, rc.y + 4, 1, 26);

		g.fillRect(rc.x + 8, rc.y + 5, 1, 25);
		g.fillRect(rc.x + 9, rc.y + 7, 1, 23);

		g.fillRect(rc.x + 10, rc.y + 9, 1, 21);
		g.fillRect(rc.x + 11, rc.y + 11, 1, 19);
		g.fillRect(rc.x + 12, rc.y + 14, 1, 16);
		g.fillRect(rc.x + 13, rc.y + 17, 1, 13);
		g.fillRect(rc.x + 14, rc.y + 19, 4, 11);

		g.setColor(colorDark);
		// All ten cap methods draw this same full-width dark strip at rows 30–32, which matches
		// drawMiddle's bottom border.
		g.fillRect(rc.x + 0, rc.y + 30, 18, 3);

		g.setColor(colorShadow);
		g.fillRect(rc.x + 15, rc.y + 19, 3, 1);
	}

	public void drawRightSideSN(Graphics g, Rectangle rc)
	{
		g.setColor(colorMain);
		// For a selected tab followed by an unselected one, the first 8 columns are full-height
		// main. The columns after them start lower and lower, down to row 11 at column 17.
		g.fillRect(rc.x + 0, rc.y + 0, 8, 30);
		g.fillRect(rc.x + 8, rc.y + 1, 2, 29);
		g.fillRect(rc.x + 10, rc.y + 2, 2, 28);
		g.fillRect(rc.x + 12, rc.y + 3, 1, 27);
		g.fillRect(rc.x + 13, rc.y + 4, 1, 26);
		g.fillRect(rc.x + 14, rc.y + 5, 1, 25);
		g.fillRect(rc.x + 15, rc.y + 6, 1, 24);
		g.fillRect(rc.x + 16, rc.y + 8, 1, 22);
		g.fillRect(rc.x + 17, rc.y + 11, 1, 19);

		g.setColor(colorDark);
		g.fillRect(rc.x + 0, rc.y + 30, 18, 3);
	}

	public void drawRightSideNS(Graphics g, Rectangle rc)
	{
		g.setColor(colorMain);
		// For an unselected tab before a selected one, rows 20–29 keep the main stripe, and
		// columns 16–17 also take main upward to rows 18 and 14. Dark and shadow staircases over
		// columns 12–17 meet that edge.
		g.fillRect(rc.x + 0, rc.y + 20, 18, 10);
		g.fillRect(rc.x + 16, rc.y + 18, 1, 2);
		g.fillRect(rc.x + 17, rc.y + 14, 1, 6);

		g.setColor(colorHighlight);
		g.fillRect(rc.x + 0, rc.y + 0, 6, 1);
		g.fillRect(rc.x + 0, rc.y + 1, 7, 1);

		g.setColor(colorDark);
		g.fillRect(rc.x + 0, rc.y + 2, 12, 17);
		g.fillRect(rc.x + 6, rc.y + 0, 2, 1);
		g.fillRect(rc.x + 7, rc.y + 1, 3, 1);
		g.fillRect(rc.x + 12, rc.y + 3, 1, 16);
		g.fillRect(rc.x + 13, rc.y + 4, 1, 15);
		g.fillRect(rc.x + 14, rc.y + 5, 1, 14);
		g.fillRect(rc.x + 15, rc.y + 6, 1, 12);
		g.fillRect(rc.x + 16, rc.y + 8, 1, 7);
		g.fillRect(rc.x + 0, rc.y + 30, 18, 3);

		g.setColor(colorShadow);
		g.fillRect(rc.x + 0, rc.y + 19, 16, 1);
		g.fillRect(rc.x + 15, rc.y + 18, 1, 2);
		g.fillRect(rc.x + 16, rc.y + 15, 1, 3);
		g.fillRect(rc.x + 17, rc.y + 11, 1, 4);
	}

	public void drawRightSideNN(Graphics g, Rectangle rc)
	{
		g.setColor(colorMain);
		// When neither tab is selected, the band's stripes continue across the cap. The dark
		// region ends in a staircase over columns 11–17 (column 17 covers rows 11–18), above a
		// full-width shadow at row 19.
		g.fillRect(rc.x + 0, rc.y + 20, 18, 10);
		g.setColor(colorHighlight);

		g.fillRect(rc.x + 0, rc.y + 0, 9, 2);
		g.fillRect(rc.x + 9, rc.y + 1, 2, 1);

		g.setColor(colorDark);
		g.fillRect(rc.x + 0, rc.y + 2, 11, 17);

		g.fillRect(rc.x + 11, rc.y + 1, 1, 18);
		g.fillRect(rc.x + 12, rc.y + 2, 1, 17);

		g.fillRect(rc.x + 13, rc.y + 4, 1, 15);
		g.fillRect(rc.x + 14, rc.y + 5, 1, 14);
		g.fillRect(rc.x + 15, rc.y + 6, 1, 13);
		g.fillRect(rc.x + 16, rc.y + 8, 1, 11);
		g.fillRect(rc.x + 17, rc.y + 11, 1, 8);
		g.fillRect(rc.x + 0, rc.y + 30, 18, 3);

		g.setColor(colorShadow);
		g.fillRect(rc.x + 0, rc.y + 19, 18, 1);
	}

	public void drawRightSideN_(Graphics g, Rectangle rc)
	{
		g.setColor(colorMain);
		// For an unselected last tab, the dark columns shrink downward to column 13 (rows 17–18),
		// closing the dark stripe with a slope. Columns 14–17 are left unpainted above row 19.
		g.fillRect(rc.x + 0, rc.y + 20, 18, 10);
		g.setColor(colorHighlight);
		g.fillRect(rc.x + 0, rc.y + 0, 1, 2);
		g.setColor(colorDark);

		g.fillRect(rc.x + 0, rc.y + 2, 1, 17);
		g.fillRect(rc.x + 1, rc.y + 0, 1, 19);
		g.fillRect(rc.x + 2, rc.y + 1, 2, 18);
		g.fillRect(rc.x + 4, rc.y + 2, 2, 17);
		g.fillRect(rc.x + 6, rc.y + 3, 1, 16);
		g.fillRect(rc.x + 7, rc.y + 4, 1, 15);
		g.fillRect(rc.x + 8, rc.y + 5, 1, 14);
		g.fillRect(rc.x + 9, rc.y + 7, 1, 12);
		g.fillRect(rc.x + 10, rc.y + 9, 1, 10);
		g.fillRect(rc.x + 11, rc.y + 11, 1, 8);
		g.fillRect(rc.x + 12, rc.y + 14, 1, 5);
		g.fillRect(rc.x + 13, rc.y + 17, 1, 2);

		g.fillRect(rc.x + 0, rc.y + 30, 18, 3);

		g.setColor(colorShadow);
		g.fillRect(rc.x + 0, rc.y + 19, 18, 1);
	}

	public void drawLeftSide_S(Graphics g, Rectangle rc)
	{
		// For a selected first tab, the main area's top edge slopes from column 16 at row 0 down
		// to column 3 at row 19. Columns 0–2 get only the row-19 shadow and the rows 20–29 fill
		// beneath it.
		g.setColor(colorMain);

		g.fillRect(rc.x + 0, rc.y + 20, 18, 10);

		// Draw Us selected
		g.fillRect(rc.x + 3, rc.y + 19, 15, 1);
		g.fillRect(rc.x + 4, rc.y + 17, 14, 2);
		g.fillRect(rc.x + 5, rc.y + 14, 13, 3);
		g.fillRect(rc.x + 6, rc.y + 11, 12, 3);
		g.fillRect(rc.x + 7, rc.y + 9, 11, 2);
		g.fillRect(rc.x + 8, rc.y + 7, 10, 2);
		g.fillRect(rc.x + 9, rc.y + 5, 9, 2);
		g.fillRect(rc.x + 10, rc.y + 4, 8, 1);
		g.fillRect(rc.x + 11, rc.y + 3, 7, 1);
		g.fillRect(rc.x + 12, rc.y + 2, 6, 1);
		g.fillRect(rc.x + 14, rc.y + 1, 4, 1);
		g.fillRect(rc.x + 16, rc.y + 0, 2, 1);

		g.setColor(colorDark);
		g.fillRect(rc.x + 0, rc.y + 30, 18, 3);

		g.setColor(colorShadow);
		g.fillRect(rc.x + 0, rc.y + 19, 3, 1);
	}

	public void drawLeftSideSN(Graphics g, Rectangle rc)
	{
		int trapState=EventTrappingPanel.c;
		// For a selected previous tab and an unselected this one, main fills column 0 from row 14,
		// column 1 from row 17 and column 2 from row 19. The highlight and dark staircases of this
		// tab start to their right.
		g.setColor(colorMain);

		g.fillRect(rc.x + 0, rc.y + 14, 1, 16);
		g.fillRect(rc.x + 1, rc.y + 17, 1, 13);
		g.fillRect(rc.x + 2, rc.y + 19, 1, 11);

		g.fillRect(rc.x + 3, rc.y + 20, 15, 10);

		g.setColor(colorHighlight);

		g.fillRect(rc.x + 2, rc.y + 9, 1, 1);
		g.fillRect(rc.x + 3, rc.y + 7, 1, 2);
		g.fillRect(rc.x + 4, rc.y + 5, 1, 3);
		g.fillRect(rc.x + 5, rc.y + 4, 1, 3);
		g.fillRect(rc.x + 6, rc.y + 3, 1, 3);
		g.fillRect(rc.x + 7, rc.y + 3, 1, 2);
		g.fillRect(rc.x + 8, rc.y + 2, 2, 2);
		g.fillRect(rc.x + 10, rc.y + 1, 4, 2);
		g.fillRect(rc.x + 13, rc.y + 0, 5, 2);

		g.setColor(colorDark);

		g.fillRect(rc.x + 1, rc.y + 12, 1, 2);
		g.fillRect(rc.x + 2, rc.y + 10, 1, 7);
		g.fillRect(rc.x + 3, rc.y + 9, 1, 10);
		g.fillRect(rc.x + 4, rc.y + 8, 1, 11);
		g.fillRect(rc.x + 5, rc.y + 7, 1, 12);
		g.fillRect(rc.x + 6, rc.y + 6, 1, 13);
		g.fillRect(rc.x + 7, rc.y + 5, 1, 14);
		g.fillRect(rc.x + 8, rc.y + 4, 2, 15);

		g.fillRect(rc.x + 10, rc.y + 3, 4, 16);
		g.fillRect(rc.x + 14, rc.y + 2, 4, 17);

		g.fillRect(rc.x + 0, rc.y + 30, 18, 3);

		g.setColor(colorShadow);

		g.fillRect(rc.x + 0, rc.y + 13, 1, 1);
		g.fillRect(rc.x + 1, rc.y + 11, 1, 1);
		g.fillRect(rc.x + 1, rc.y + 14, 1, 3);
		g.fillRect(rc.x + 2, rc.y + 17, 1, 2);
		g.fillRect(rc.x + 3, rc.y + 19, 15, 1);
		if (trapState != 0)
		{
			JDialogCentered.e++;
		}
	}

	public void drawLeftSideNS(Graphics g, Rectangle rc)
	{
		// For this tab selected after an unselected one, the main columns rise from row 11 at
		// column 0 to row 0 from column 9 onward. No highlight or dark stripes are drawn, since a
		// selected band is solid.
		g.setColor(colorMain);
		g.fillRect(rc.x + 0, rc.y + 11, 1, 19);
		g.fillRect(rc.x + 1, rc.y + 8, 1, 22);
		g.fillRect(rc.x + 2, rc.y + 5, 1, 25);
		g.fillRect(rc.x + 3, rc.y + 4, 1, 26);
		g.fillRect(rc.x + 4, rc.y + 3, 1, 27);
		g.fillRect(rc.x + 5, rc.y + 2, 1, 28);
		g.fillRect(rc.x + 6, rc.y + 1, 3, 29);
		g.fillRect(rc.x + 9, rc.y + 0, 9, 30);

		g.setColor(colorDark);
		g.fillRect(rc.x + 0, rc.y + 30, 18, 3);

		g.setColor(colorShadow);
		g.fillRect(rc.x + 0, rc.y + 10, 1, 1);
	}

	public void drawLeftSideNN(Graphics g, Rectangle rc)
	{
		int trapState=EventTrappingPanel.c;
		// This uses the same highlight and dark staircase as drawLeftSideSN, but column 0 gets
		// dark at rows 14–18 and row 19 gets a full-width shadow, instead of main along the left
		// edge.
		g.setColor(colorMain);
		g.fillRect(rc.x + 0, rc.y + 20, 18, 10);

		g.setColor(colorHighlight);
		g.fillRect(rc.x + 2, rc.y + 9, 1, 1);
		g.fillRect(rc.x + 3, rc.y + 7, 1, 2);
		g.fillRect(rc.x + 4, rc.y + 5, 1, 3);
		g.fillRect(rc.x + 5, rc.y + 4, 1, 3);
		g.fillRect(rc.x + 6, rc.y + 3, 1, 3);
		g.fillRect(rc.x + 7, rc.y + 3, 1, 2);
		g.fillRect(rc.x + 8, rc.y + 2, 2, 2);
		g.fillRect(rc.x + 10, rc.y + 1, 4, 2);
		g.fillRect(rc.x + 13, rc.y + 0, 5, 2);

		g.setColor(colorDark);
		g.fillRect(rc.x + 0, rc.y + 14, 1, 5);
		g.fillRect(rc.x + 1, rc.y + 17, 1, 2);
		g.fillRect(rc.x + 1, rc.y + 12, 1, 2);
		g.fillRect(rc.x + 2, rc.y + 10, 1, 7);
		g.fillRect(rc.x + 3, rc.y + 9, 1, 10);
		g.fillRect(rc.x + 4, rc.y + 8, 1, 11);
		g.fillRect(rc.x + 5, rc.y + 7, 1, 12);
		g.fillRect(rc.x + 6, rc.y + 6, 1, 13);
		g.fillRect(rc.x + 7, rc.y + 5, 1, 14);
		g.fillRect(rc.x + 8, rc.y + 4, 2, 15);
		g.fillRect(rc.x + 10, rc.y + 3, 4, 16);
		g.fillRect(rc.x + 14, rc.y + 2, 4, 17);
		g.fillRect(rc.x + 0, rc.y + 30, 18, 3);

		g.setColor(colorShadow);
		g.fillRect(rc.x + 0, rc.y + 13, 1, 1);
		g.fillRect(rc.x + 1, rc.y + 11, 1, 1);
		g.fillRect(rc.x + 1, rc.y + 14, 1, 3);
		g.fillRect(rc.x + 2, rc.y + 17, 1, 2);
		g.fillRect(rc.x + 0, rc.y + 19, 18, 1);

		if (JDialogCentered.e != 0)
		{
			EventTrappingPanel.c=(++trapState);
		}
	}

	public void drawLeftSide_N(Graphics g, Rectangle rc)
	{
		// For an unselected first tab, the highlight and dark steps slope from column 4 at row 17
		// up to column 16 at row 0. Columns 0–3 stay unpainted above the full-width shadow at row
		// 19.
		g.setColor(colorMain);
		g.fillRect(rc.x + 0, rc.y + 20, 18, 10);

		// Draw highlight part
		g.setColor(colorHighlight);

		g.fillRect(rc.x + 4, rc.y + 17, 1, 2);
		g.fillRect(rc.x + 5, rc.y + 14, 1, 3);
		g.fillRect(rc.x + 6, rc.y + 11, 1, 3);
		g.fillRect(rc.x + 7, rc.y + 9, 1, 2);
		g.fillRect(rc.x + 8, rc.y + 7, 1, 2);
		g.fillRect(rc.x + 9, rc.y + 5, 1, 3);
		g.fillRect(rc.x + 10, rc.y + 4, 1, 2);
		g.fillRect(rc.x + 11, rc.y + 3, 1, 2);
		g.fillRect(rc.x + 12, rc.y + 2, 2, 2);
		g.fillRect(rc.x + 14, rc.y + 1, 2, 2);
		g.fillRect(rc.x + 16, rc.y + 0, 2, 2);

		// Draw dark part
		g.setColor(colorDark);

		g.fillRect(rc.x + 5, rc.y + 17, 1, 2);
		g.fillRect(rc.x + 6, rc.y + 14, 1, 5);
		g.fillRect(rc.x + 7, rc.y + 11, 1, 8);
		g.fillRect(rc.x + 8, rc.y + 9, 1, 10);
		g.fillRect(rc.x + 9, rc.y + 8, 1, 11);
		g.fillRect(rc.x + 10, rc.y + 6, 1, 13);
		g.fillRect(rc.x + 11, rc.y + 5, 1, 14);
		g.fillRect(rc.x + 12, rc.y + 4, 2, 15);
		g.fillRect(rc.x + 14, rc.y + 3, 2, 16);
		g.fillRect(rc.x + 16, rc.y + 2, 2, 17);
		g.fillRect(rc.x + 0, rc.y + 30, 18, 3);

		g.setColor(colorShadow);
		g.fillRect(rc.x + 0, rc.y + 19, 18, 1);
	}

	/**
	 * null means there is no tab on that side. These are set only through setNextPrev.
	 */
	private TabSelector prev = null, next = null; // Tab To left and to right

	/**
	 * These defaults are overwritten by the only constructor, which assigns all six colours from
	 * its arguments.
	 */
	Color colorGray = new Color(0xC0, 0xC0, 0xC0);
	Color colorWhite = new Color(0xFF, 0xFF, 0xFF);
	Color colorDark = new Color(0x80, 0x00, 0x00);
	Color colorMain = new Color(0xDC, 0x00, 0x00);
	Color colorHighlight = new Color(0xFF, 0x00, 0x00);
	Color colorShadow = new Color(0x5C, 0x00, 0x00);

}
