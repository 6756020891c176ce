package com.valtarex.telnet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * This class provides a printable implementation of a single line of text.
 * <p>
 */
public class PrintHistoryBuffer implements Printable
{

	private String text;

	private float scale;
	private TextLayout layout;

	/**
	 * This method constructs an instance to print the specified text.
	 * 
	 * @param text the text to print
	 */

	public PrintHistoryBuffer(String text)
	{
		this.text = text;
	}

	/**
	 * This method returns the page count neccessary to print this line of text.
	 * 
	 * @param g2d the graphics context in use
	 * @param pf the PageFormat to layout to
	 */
	public int getPageCount(Graphics2D g2d, PageFormat pf)
	{
		// Empty text yields zero pages, so print answers NO_SUCH_PAGE for every index and layout
		// is never built.
		if (text.equals(""))
			return 0;
		layoutPages(g2d, pf);
		float advance = layout.getAdvance() * scale;
		// Pages needed to hold the scaled line, rounded up. With advance 500, scale 7.2 and width
		// 468: 3600 / 468 = 7.69, so 8 pages.
		return (int) Math.ceil(advance / pf.getImageableWidth());
	}

	/**
	 * This method prints this component
	 * <p>
	 * 
	 * @param graphics the graphics context in use
	 * @param pf the PageFormat to layout to
	 * @param pageIndex the page currently being printed
	 */
	public int print(Graphics graphics, PageFormat pf, int pageIndex)
			throws PrinterException
	{
		Graphics2D g2d = (Graphics2D) graphics;

		g2d.setPaint(Color.black);

		if (pageIndex >= getPageCount(g2d, pf))
			return Printable.NO_SUCH_PAGE;

		g2d.translate(pf.getImageableX(), pf.getImageableY());
		drawPage(g2d, pf, pageIndex);

		return Printable.PAGE_EXISTS;
	}

	/**
	 * This method lays out the text and scales it to the imageable height of
	 * the page.
	 * 
	 * @param g2d the graphics context in use
	 * @param pf the PageFormat to layout to
	 */
	public void layoutPages(Graphics2D g2d, PageFormat pf)
	{
		if (text.equals(""))
			return;
		FontRenderContext frc = g2d.getFontRenderContext();
		Font f = new Font("Serif", Font.PLAIN, 72);
		layout = new TextLayout(text, f, frc);
		float height = layout.getAscent() + layout.getDescent();
		// Scale so the full glyph height fills the page height. With height 90 and imageable
		// height 648 the scale is 7.2.
		scale = (float) pf.getImageableHeight() / height;
	}

	/**
	 * This method draws the part of the text that falls on the given page.
	 * 
	 * @param g2d the graphics context in use
	 * @param pf the PageFormat to layout to
	 * @param pageIndex the page currently being printed
	 */
	public void drawPage(Graphics2D g2d, PageFormat pf, int pageIndex)
	{
		if (text.equals(""))
			return;
		layoutPages(g2d, pf);
		// The clip is set before the shift and scale so it stays one page in page coordinates.
		g2d.clip(new Rectangle2D.Double(0, 0, pf.getImageableWidth(), pf
				.getImageableHeight()));
		// Shift left one page width per index, so each page shows the next slice of the line.
		g2d.translate(-pageIndex * pf.getImageableWidth(), 0);
		g2d.scale(scale, scale);

		// Move down by the ascent so the tops of the glyphs sit at y = 0 instead of above the
		// page.
		AffineTransform identity = AffineTransform.getTranslateInstance(0, layout
				.getAscent());
		Shape textOutline = layout.getOutline(identity);

		g2d.draw(textOutline);
	}
}
