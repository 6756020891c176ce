/*
 * Holds an image together with its style, position and x/y offsets, all fixed at construction and
 * read through getters. The shorter constructor sets both offsets to zero.
 */
package com.valtarex.lib.gui.panels;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Manages information associated with an Image to be drawn in the background
 * of a JPanel.
 */
public class BackgroundImage
{
    private int style; 		
    private int position; 
    private Image image;
    private int xOff;        
    private int yOff;         
    
    public BackgroundImage(ImageIcon image, int style, int position, int xOff, int yOff)
    { 
        // The AWT Image is taken from the icon once. A null icon throws a NullPointerException
        // here.
        this.image = image.getImage();
        this.style = style; 
	   this.position = position;
        this.xOff = xOff;
        this.yOff = yOff;
    }

    public BackgroundImage(ImageIcon image, int style, int position)
    {
        this.image = image.getImage();
        this.style = style;
	   this.position = position;
        this.xOff = 0;
        this.yOff = 0;
    }

    public Image getImage()
    {
        return this.image;
    }

    public int getStyle()
    {
        return this.style;
    }
    
    public int getPosition()
    {
        return this.position;
    }

    public int getXOff()
    {
        return this.xOff;
    }

    public int getYOff()
    {
        return this.yOff;
    }
}
