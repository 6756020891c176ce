/*
 * A dialog that wraps a Book in a preview canvas, with Next, Previous and Close buttons below it.
 * The dialog listens to all three buttons itself: Next and Previous call canvas.flipPage with +1
 * and -1, and Close hides the dialog. One constructor builds a Book from a single Printable, page
 * format and page count, while the other takes a Book that is already prepared. Both reach
 * layoutUI, which creates the canvas that actionPerformed relies on.
 */
package com.valtarex.telnet;

import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The print preview dialog
 */
public class JDialogPrintPreview extends javax.swing.JDialog 
	implements  java.awt.event.ActionListener {
 
    /**
     * Looks up the title and button labels by key.
     */
    static ResourceManager resources = ResourceManager.getManager("com.valtarex.telnet.Res");

    // the controls 
    private JButton nextButton;
    private JButton previousButton;
    private JButton closeButton;
    /**
     * Assigned in layoutUI, and button events use it.
     */
    private JDialogPrintPreview$PrintPreviewCanvas canvas;
 
    /**
     *  Constructor
     */
    public JDialogPrintPreview(Printable p, PageFormat pf, int pages) {
        Book book = new Book();
        this.setTitle(resources.getString("JDialogPrintPreview_Print_Preview"));        
        // Adds `pages` entries that share one Printable and PageFormat, so the same Printable is
        // asked for page index 0 through pages - 1.
        book.append(p, pf, pages);
        layoutUI(book);
    }
    
    /**
     *  Constructor using a prepared Book
     */
    public JDialogPrintPreview(Book b) {
        // Unlike the other constructor, this path sets no title.
        layoutUI(b); 
    }

    /**
     * Layout the user interface
     */
    public void layoutUI(Book book) {
        // The size is fixed at 640x480, and the canvas takes the centre region, so the page is
        // scaled to whatever space the button row leaves.
        this.setSize(640, 480);
        Container contentPane = this.getContentPane();
        canvas = new JDialogPrintPreview$PrintPreviewCanvas(this, book);
        contentPane.add(canvas, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel();
        nextButton = new JButton(resources.getString("JDialogPrintPreview_Next"));
        buttonPanel.add(nextButton);
        nextButton.addActionListener(this);
        
        previousButton = new JButton(resources.getString("JDialogPrintPreview_Previous"));
        buttonPanel.add(previousButton);
        previousButton.addActionListener(this);
        
        closeButton = new JButton(resources.getString("JDialogPrintPreview_Close"));
        buttonPanel.add(closeButton);
        closeButton.addActionListener(this);
        
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
    }
    
    /**
     * Callback for button actions
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if(src == nextButton) {
            canvas.flipPage(1);
        } else if(src == previousButton) {
            canvas.flipPage(-1);
        } else if(src == closeButton) {
            // Hiding rather than disposing keeps the dialog and its current page index, so it can
            // be shown again.
            this.setVisible(false);
        }
    }
}
