package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that draws a connection path as a blue link with an icon, and underlines it
 * while the mouse is over its text.
 */
public class DefaultTableCellRendererConnectionPath extends DefaultTableCellRenderer
{
    //use the AVR bundle.
    static ResourceManager resourceManager = ResourceManager.getManager("com.valtarex.avworks.nmm.avr.Res");

    private Point mouseOverPoint = new Point(-1, -1);
    private int mouseOverRow = -1;
    private int mouseOverCol = -1;
    private int cellRow = 0;
    private int cellCol = 0;
    /**
     * This flag is static, so it is shared by every instance of this renderer.
     */
    private static boolean mouseOverCellText = false;   
    private ImageIcon connectionIcon = null;
    
    public DefaultTableCellRendererConnectionPath()
    {
        super();
        setForeground(Color.blue);
        setFont(this.getFont().deriveFont(Font.PLAIN));
        connectionIcon = AVWorksBranding.getImage("videoApplicationIcon", null);
    }
    
    /**
     * Returns a reference to this object with text that will be a link representation.
     * 
     * @param table
     * @param value
     * @param isSelected
     * @param hasFocus
     * @param row
     * @param column
     * @return this renderer
     */
    public Component getTableCellRendererComponent(JTable table, Object value, 
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Outside interactive mode a String value is finished here; in interactive mode it falls
        // through to the code below, which sets the same text again.
        if(value instanceof String)
        {
            String val = (String)value;
            setText(val);
            if(!AmpControllerAvr.interactiveMode)
            {
                setIcon(connectionIcon);
                cellRow = row;
                cellCol = column;
                return this;
            }
        }

        if(value instanceof ServersSettingsConnectionPathInfo)
        {
            String val = "";
            setText(((ServersSettingsConnectionPathInfo)value).toString());
            if(AmpControllerAvr.interactiveMode) setText(value.toString());
        }
        else
        {
            // A null value throws a NullPointerException here.
            setText(value.toString());
        }
        
        setIcon(connectionIcon);
        cellRow = row;
        cellCol = column;
        return this;
    }
    
    /**
     * Paints the receiver
     * 
     * @param g1
     *            The Graphics to paint with
     */
    public void paintComponent(Graphics g1)
    {
        // The bounds are those of the cell currently being stamped by the table, and
        // cellRow/cellCol identify that cell.
        super.paintComponent(g1);
        FontMetrics fm = getFontMetrics(getFont());
        
        // Get dimensions of this table cell
        Rectangle b = getBounds();
        
        // Get the text being displayed
        String s = getText();
        
        // The text starts after the icon plus 5 pixels of gap. getIcon() is null if the branding
        // image is missing, and this line would then throw a NullPointerException.
        int x = 5 + getIcon().getIconWidth();
        int y = b.y;
        int h = fm.getHeight() + 2; // Include padding around text
        int w = x + fm.stringWidth(getText());
        
        // Create rectangle for 'bounding box' of text
        Rectangle textRect = new Rectangle(0, y, w, h-y + b.y);

        // Draw a line under the text if the mouse cursor is
        // over the text of this cell
        if (getText().length() > 0 && (cellRow == mouseOverRow)
                && (cellCol == mouseOverCol)
                && (textRect.contains(mouseOverPoint)))
        {
            g1.drawLine(x, textRect.height-3, w, textRect.height-3);
            
            ///Create tool tip
            setToolTipText(AVWorksBranding.getString("ConnectVideoTip", 
                    resourceManager.getString("DefaultTableCellRendererConnectionPath_Connect_Video_Tooltip")));
            
            // The flag is only ever set to true here; clearing it is left to callers.
            setMouseOverCellText(true);
        }
        
    }

    /**
     * Sets the mouseOverRow and mouseOverCol attributes of the receiver
     * 
     * @param iRow
     *            The new mouseOverRowCol value
     * @param iCol
     *            The new mouseOverRowCol value
     */
    public void setMouseOverRowCol(int iRow, int iCol)
    {
        mouseOverRow = iRow;
        mouseOverCol = iCol;
    }
    
    /**
     * 
     * Sets the mouseOverRowCol attribute of the receiver
     * 
     * @param iRow
     *            The new mouseOverRowCol value
     * @param iCol
     *            The new mouseOverRowCol value
     * @param mouseOverPoint
     *            The new mouseOverPoint value
     */
    public void setMouseOverRowCol(int iRow, int iCol, Point mouseOverPoint)
    {
        mouseOverRow = iRow;
        mouseOverCol = iCol;
        this.mouseOverPoint = mouseOverPoint;
    }
    
    /**
     * Gets the mouseOverCellText attribute of this class
     * 
     * @return The mouseOverCellText value
     */
    public static boolean isMouseOverCellText()
    {
        return mouseOverCellText;
    }
    
    /**
     * Sets the mouseOverCellText attribute of this class
     * 
     * @param b
     *            The new mouseOverCellText value
     */
     public static void setMouseOverCellText(boolean b)
     {
         mouseOverCellText = b;
     }
    
 
}
