/*
 * Shows one page of a Book at a time, scaled to fit the panel without distorting its aspect ratio
 * and centred in the spare space, with a white page and a black border drawn before the page's
 * Printable renders on top. flipPage moves the current page index, which paintComponent reads, and
 * then asks for a repaint.
 */
package com.valtarex.telnet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;

class JDialogPrintPreview$PrintPreviewCanvas extends JPanel {

    private Book book;
    /**
     * Starts at 0 and only flipPage changes it, always to a value from 0 to getNumberOfPages() -
     * 1.
     */
    private int pageIndex;
    private final JDialogPrintPreview dialog;

    public JDialogPrintPreview$PrintPreviewCanvas(JDialogPrintPreview dialog, Book book) {
        this.dialog = dialog;
        this.book = book;
        pageIndex = 0;
    }

    public void paintComponent(Graphics g) {

        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;

        PageFormat pf = book.getPageFormat(pageIndex);
        double pageWidth = pf.getWidth();
        double pageHeight = pf.getHeight();

        // Subtracting 1 keeps the border's right and bottom edges on the last pixel row and column
        // instead of just outside the panel.
        double screenWidth = getWidth() - 1;
        double screenHeight = getHeight() - 1;
        double xOffset = 0;
        double yOffset = 0;
        double xScale;
        double yScale;
        // The ratio whose side is tighter sets the scale, so the page fits both ways. For a
        // 612x792 page in a 639x479 area, 0.77 < 1.33, so yScale = 479/792 ≈ 0.605, the page
        // becomes about 370 wide, and xOffset ≈ 134.5 centres it.
        if (pageWidth / pageHeight < screenWidth / screenHeight) {
            yScale = screenHeight / pageHeight;
            xScale = yScale;
            xOffset = 0.5 * (screenWidth - xScale * pageWidth);              
        } else {
            xScale = screenWidth / pageWidth;
            yScale = xScale;
            yOffset = 0.5 * (screenHeight - yScale * pageHeight);
        }
        // Translating before scaling keeps the offsets in screen pixels rather than page units.
        g2.translate((float) xOffset, (float) yOffset);
        g2.scale((float) xScale, (float) yScale); 
        Rectangle2D.Double page = new Rectangle2D.Double(0, 0, 
        pageWidth, pageHeight);
        g2.setPaint(Color.white);
        g2.fill(page);
        g2.setPaint(Color.black);
        g2.draw(page);
        Printable printable = book.getPrintable(pageIndex);

        try {
            // The Printable draws in page coordinates because g2 already holds the translate and
            // scale.
            printable.print(g2, pf, pageIndex);
        } catch (PrinterException exception) {
            // cross out the page when it cannot be rendered
            g2.draw(new Line2D.Double(0, 0, pageWidth, pageHeight));
            g2.draw(new Line2D.Double(0, pageHeight, pageWidth, 0));
        }
    }

    public void flipPage(int by) {
        int newIndex = pageIndex + by;
        // A step that would leave the book's range is ignored, so Next on the last page does
        // nothing.
        if (0 <= newIndex && 
        newIndex < book.getNumberOfPages()) {
            pageIndex = newIndex;
            repaint();
        }
    }
}
