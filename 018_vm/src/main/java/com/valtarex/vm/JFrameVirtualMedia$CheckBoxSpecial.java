/*
 * Builds the check box that the client table paints for each Boolean cell, so the Map and ReadOnly
 * columns show custom icons and selection colours. The table row picks the local drive from
 * media.localDrives. In the ReadOnly column (index 1) the box is disabled when the drive's
 * read-only state cannot be changed, and a tooltip gives the reason. An exception while
 * configuring is logged, and the partly set box is still returned to the renderer.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

class JFrameVirtualMedia$CheckBoxSpecial extends JCheckBox
{
	private final JFrameVirtualMedia media;

	public JFrameVirtualMedia$CheckBoxSpecial(JFrameVirtualMedia media, int nRow, int nColumn, Boolean check, boolean isSelected)
	{
		super();
        boolean dummyLoop = true;
        this.media = media;
    	setHorizontalAlignment(JCheckBox.CENTER);
    	setBackground(isSelected ? Color.blue : Color.white);
    	setForeground(isSelected ? Color.white : Color.blue);
    	try
    	{
    		// The table row is used directly as the local drive index, which holds because
    		// TableModelClient builds its rows in localDrives order.
    		LocalDrive localDrive = media.localDrives.getLocalDriveByIndex(nRow);

            // The do-while runs once and serves as a breakable block: a null drive skips the icons
            // and the selected state, leaving a plain box.
            do
            {
                if(localDrive == null)
                    break;
                int nType = localDrive.getType();
	    		// iconsClass is looked up once and cached in the static field; the four icons
	    		// cover unchecked, checked, disabled unchecked and disabled checked.
	    		setIcon(new ImageIcon((JFrameVirtualMedia.iconsClass == null ? (JFrameVirtualMedia.iconsClass = JFrameVirtualMedia.classForName("com.valtarex.vm.Icons")) : JFrameVirtualMedia.iconsClass).getResource("images/check_box_not_selected.gif")));
	    		setSelectedIcon(new ImageIcon((JFrameVirtualMedia.iconsClass == null ? (JFrameVirtualMedia.iconsClass = JFrameVirtualMedia.classForName("com.valtarex.vm.Icons")) : JFrameVirtualMedia.iconsClass).getResource("images/check_box_selected_enabled.gif")));
	    		setDisabledIcon(new ImageIcon((JFrameVirtualMedia.iconsClass == null ? (JFrameVirtualMedia.iconsClass = JFrameVirtualMedia.classForName("com.valtarex.vm.Icons")) : JFrameVirtualMedia.iconsClass).getResource("images/disabled_not_selected_checkbox.gif")));
	    		setDisabledSelectedIcon(new ImageIcon((JFrameVirtualMedia.iconsClass == null ? (JFrameVirtualMedia.iconsClass = JFrameVirtualMedia.classForName("com.valtarex.vm.Icons")) : JFrameVirtualMedia.iconsClass).getResource("images/check_box_selected_disabled.gif")));
      			if(nColumn == 1)
      			{
      				// drive types 2 (CD-ROM), 5 (CD-ROM image) and 6 (floppy image) are always read only
      				boolean bEnabled =	!media.localDrives.getReadOnly() && !localDrive.isMapped()
                            && !(nType == 2 || nType == 5 || nType == 6);
      				// Example: a mapped removable drive (type 3) gets bEnabled false through
      				// isMapped, so the box is greyed and the mapped tooltip is chosen.
      				setEnabled(bEnabled);
      				// With debugFlag false the first matching reason ends the block, in the order
      				// CD types, floppy image, mapped, administrator; with it set, each later match
      				// overwrites the tooltip.
      				toolTipSelect:
      				{
	      				if(bEnabled)
	      				{
	    	    			setToolTipText("");
	    	    			if (!JFrameVirtualMedia.debugFlag)
	    	    			    break toolTipSelect;
	      				}
	    				if(nType == 2 || nType == 5)
	    				{
	    					setToolTipText(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_CDS_ALWAYS_READ_ONLY"));
	    	    			if (!JFrameVirtualMedia.debugFlag)
	    	    				break toolTipSelect;
	    				}
	    				if(nType == 6)
	    				{
	    					setToolTipText(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_FLOPPY_IMAGE_ALWAYS_READ_ONLY"));
	    	    			if (!JFrameVirtualMedia.debugFlag)
	    	    				break toolTipSelect;
	    				}
	    				if(localDrive.isMapped())
	    				{
	    					setToolTipText(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_READ_ONLY_STATUS_CANNOT_BE_CHANGED_WHILE_DRIVE_IS_MAPPED"));
	       	    			if (!JFrameVirtualMedia.debugFlag)
	       	    				break toolTipSelect;
	    				}
	    				if(media.localDrives.getReadOnly())
	    					setToolTipText(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_ALL_DRIVES_HAVE_BEEN_SET_TO_READ_ONLY_BY_ADMINISTRATOR"));
      				}
      			}
      			// Unboxes check; the renderer only creates this box for non-null Boolean values.
      			setSelected(check);
                break;
            } while(dummyLoop);
    	}
    	catch(Exception e)
    	{
    		// classForName throws an Error, which this catch does not take.
    		Trace.logError( "VirtualMedia", e.getMessage(), e);
    	}
	}
}
