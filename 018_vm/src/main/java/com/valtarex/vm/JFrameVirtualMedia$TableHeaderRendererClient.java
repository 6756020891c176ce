/*
 * Paints the client table headers with one shared label that returns itself for every column. The
 * column index alone picks the resource text, so the value passed in is ignored. Columns 0 and 1
 * are centred, and all three get a raised bevel border.
 */
package com.valtarex.vm;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JFrameVirtualMedia$TableHeaderRendererClient extends JLabel implements TableCellRenderer
{
	private final JFrameVirtualMedia media;

	public JFrameVirtualMedia$TableHeaderRendererClient(JFrameVirtualMedia media)
	{
		super();
        this.media = media;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													boolean hasFocus, int row, int column)
  	{
        boolean dummyLoop = true;

	    // The do-while runs once; since column holds one value, only one branch can match, and the
	    // debugFlag breaks merely end the block early.
	    do
	    {
    		if(column == 0)
    		{
	    	    setText(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_MAPPED"));
    			setHorizontalAlignment(JLabel.CENTER);
	    		setBorder(BorderFactory.createRaisedBevelBorder());
        	    if (JFrameVirtualMedia.debugFlag)
        	        break;
    		}
    		if(column == 1)
    		{
	    	    setText(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_READ_ONLY"));
    			setHorizontalAlignment(JLabel.CENTER);
	    		setBorder(BorderFactory.createRaisedBevelBorder());
                if (JFrameVirtualMedia.debugFlag)
                    break;
    		}
    		// The Text header sets no alignment, so it keeps whatever the shared label last had,
    		// which is CENTER once column 0 or 1 has been painted.
    		if(column == 2)
    		{
	    	    setText(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_DRIVE"));
	    		setBorder(BorderFactory.createRaisedBevelBorder());
    		}
            break;
    	} while(dummyLoop);
    		
    	return this;
  	}
}
