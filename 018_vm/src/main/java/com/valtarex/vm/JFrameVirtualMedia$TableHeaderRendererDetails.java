/*
 * Paints the details table headers with one shared label returned for every column. It takes its
 * text from resources by column index, gives each header a raised bevel border and ignores the
 * value argument.
 */
package com.valtarex.vm;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JFrameVirtualMedia$TableHeaderRendererDetails extends JLabel implements TableCellRenderer
{
	private final JFrameVirtualMedia media;

	public JFrameVirtualMedia$TableHeaderRendererDetails(JFrameVirtualMedia media)
	{
		super();
        this.media = media;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													boolean hasFocus, int row, int column)
  	{
        boolean dummyLoop = true;

	    // Indexes 0 to 4 follow the TableModelDetails column order TargetDrive, MappedTo,
	    // ReadBytes, WriteBytes, Duration; any other index leaves the text from the previous
	    // header painted.
	    do
	    {
    		// Only one branch can match a given column, so the debugFlag breaks only cut the
    		// checks short.
    		if(column == 0)
    		{
	    	    setText(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_TARGET_DRIVE"));
	    		setBorder(BorderFactory.createRaisedBevelBorder());
        	    if (JFrameVirtualMedia.debugFlag)
        	        break;
    		}
    		if(column == 1)
    		{
	    	    setText(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_MAPPED_TO"));
	    		setBorder(BorderFactory.createRaisedBevelBorder());
                if (JFrameVirtualMedia.debugFlag)
                    break;
    		}
    		if(column == 2)
    		{
	    	    setText(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_READ_BYTES"));
	    		setBorder(BorderFactory.createRaisedBevelBorder());
                if (JFrameVirtualMedia.debugFlag)
                    break;
    		}
    		if(column == 3)
    		{
	    	    setText(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_WRITE_BYTES"));
	    		setBorder(BorderFactory.createRaisedBevelBorder());
                if (JFrameVirtualMedia.debugFlag)
                    break;
    		}
    		if(column == 4)
    		{
	    	    setText(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_DURATION"));
	    		setBorder(BorderFactory.createRaisedBevelBorder());
    		}
    	    break;
    	} while(dummyLoop);
    		
    	return this;
	}
}
