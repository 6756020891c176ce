/*
 * Holds the client table: one row per local drive, built once in the constructor from
 * media.localDrives in index order, so the table and the drive list share row numbers. Each row
 * stores a Map Boolean, a ReadOnly Boolean, a JLabel with name, icon and type, and the LocalDrive
 * itself in slot 4. Checking Map calls session.mapDrive; unchecking asks for confirmation, then
 * calls unmapDrive. ReadOnly edits that are not allowed are refused with a dialog. The frame
 * replaces the whole model whenever the drive list changes.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.awt.Cursor;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class JFrameVirtualMedia$TableModelClient extends AbstractTableModel
{
	private final JFrameVirtualMedia media;

	/**
	 * There are only three names, so JTable sees three columns while each row holds five slots;
	 * slot 3 stays null, and slot 4 is reached only through getLocalDrive.
	 */
	private String[] columnNames = { "Map", "ReadOnly", "Text" };

	private Object[][] rows;

	public JFrameVirtualMedia$TableModelClient(JFrameVirtualMedia media)
	{
        boolean dummyLoop = true;
        this.media = media;
        do
        {
            // With zero drives, rows is empty and getRowCount returns 0.
            int nDrives = media.localDrives.getNumberLocalDrives();
            rows = new Object[nDrives][5];

            for(int nRow = 0; nRow < nDrives; ++nRow)
			{
				LocalDrive localDrive = media.localDrives.getLocalDriveByIndex(nRow);

				int nImage = 0;
			    String strTemp = "";

				int nType = localDrive.getType();
				// The type picks the icon and description: 2 and 5 use icon 1, 1 and 6 use icon 0,
				// 3 uses icon 2. Any other type keeps icon 0 and an empty description, giving a
				// label such as "name - ".
				checkBoxClientSelect: {
			        if(nType == 2)
			        {
				        nImage = 1;
                        strTemp = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_COMPACT_DISK");
            			if (!JFrameVirtualMedia.debugFlag)
            			    break checkBoxClientSelect;
            		}
    	            if(nType == 1)
    				{
	    		        nImage = 0;
                        strTemp = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_FLOPPY");
            			if (!JFrameVirtualMedia.debugFlag)
            			    break checkBoxClientSelect;
    				}
    	            if(nType == 3)
    				{
	    		        nImage = 2;
    			        strTemp = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_REMOVABLE_DISK");
            			if (!JFrameVirtualMedia.debugFlag)
            			    break checkBoxClientSelect;
    				}
    	            if(nType == 5)
    				{
                        nImage = 1;
                        strTemp = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_ISO_IMAGE_FILE");
                        if (!JFrameVirtualMedia.debugFlag)
                            break checkBoxClientSelect;
    		        }
    	            if(nType == 6)
    				{
	    		        nImage = 0;
                        strTemp = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_FLOPPY_IMAGE_FILE");
    				}
            	}
                Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.TableModelClient nRow="
                                            + nRow + " isMapped=" + localDrive.isMapped()
                                            + " isReadOnly=" + localDrive.isReadOnly()
                                            + " name=" + localDrive.getName());
	            // These flags are copied once; later changes to the drive show only after
	            // setValueAt or a rebuilt model.
	            rows[nRow][0] = new Boolean(localDrive.isMapped());
	            rows[nRow][1] = new Boolean(localDrive.isReadOnly());
	            rows[nRow][2] = new JLabel(localDrive.getName() + " - " + strTemp, Icons.getIcon(nImage), JLabel.LEFT);
	            rows[nRow][4] = localDrive;
                // With debugFlag set, only row 0 is filled, leaving the other rows null.
                if (JFrameVirtualMedia.debugFlag)
                    break;
			}
            break;
        } while(dummyLoop);
    }

	public int getColumnCount()
	{
  		return columnNames.length;
	}

	public int getRowCount()
	{
  		return rows.length;
	}

	public String getColumnName(int col)
	{
  		return columnNames[col];
	}

	public Object getValueAt(int row, int col)
	{
  		return rows[row][col];
	}

	/**
	 * Reads the class from row 0, so at least one row is needed.
	 */
	public Class getColumnClass(int col)
	{
  		return getValueAt(0, col).getClass();
	}

	/**
	 * Map is always editable and Text never is. ReadOnly is editable only when the drive is not
	 * already read-only and its Map cell is unchecked; otherwise false is returned at once and a
	 * dialog explaining why is queued.
	 */
	public boolean isCellEditable(final int row, int col)
	{
	    boolean bEditable = false;
	    do
	    {
	        if(col == 0)
	        {
	            bEditable = true;
	            break;
	        }
	        if(col == 1)
	        {
      			// Combines the live drive flag with this model's Map cell, not the drive's own
      			// mapped state.
      			if(media.localDrives.getLocalDriveByIndex(row).isReadOnly()
                        || ((Boolean)rows[row][0]).booleanValue())
      			{
      				// The dialog is queued on the event thread so this query returns without
      				// waiting for the user.
      				SwingUtilities.invokeLater(new Runnable()
      				{
      					public void run()
      					{
						    String strTemp = "";
                            LocalDrive localDrive = media.localDrives.getLocalDriveByIndex(row);
                            int nDriveType = localDrive.getType();

                            // With debugFlag false, a CD type or floppy image shows its message
                            // and returns. Other drives get the mapped message or, failing that,
                            // the administrator message through the final dialog.
                            if(nDriveType == 2 || nDriveType == 5)
                            {
            					strTemp = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_CDS_ALWAYS_READ_ONLY");
       	    	    			if (!JFrameVirtualMedia.debugFlag) {
          	                        JOptionPane.showMessageDialog(media, strTemp, JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED"), JOptionPane.INFORMATION_MESSAGE);
       	    	    			    return;
       	    	    			}
  							}
                            if(nDriveType == 6)
                            {
             					strTemp = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_FLOPPY_IMAGE_ALWAYS_READ_ONLY");
       	    	    			if (!JFrameVirtualMedia.debugFlag) {
          	                        JOptionPane.showMessageDialog(media, strTemp, JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED"), JOptionPane.INFORMATION_MESSAGE);
       	    	    			    return;
       	    	    			}
                            }
  							if(localDrive.isMapped())
  							{
  								strTemp = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_READ_ONLY_STATUS_CANNOT_BE_CHANGED_WHILE_DRIVE_IS_MAPPED");
       	    	    			if (JFrameVirtualMedia.debugFlag)
        	                        strTemp = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_ALL_DRIVES_HAVE_BEEN_SET_TO_READ_ONLY_BY_ADMINISTRATOR");
  							}
  							else
								strTemp = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_ALL_DRIVES_HAVE_BEEN_SET_TO_READ_ONLY_BY_ADMINISTRATOR");

                            JOptionPane.showMessageDialog(media, strTemp, JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_READ_ONLY_CANNOT_BE_CHANGED"), JOptionPane.INFORMATION_MESSAGE);
      					}
      				});
      			}
      			else
      				bEditable = true;
	        }
        } while(false);

	    return bEditable;
	}

	/**
	 * Stores and repaints the new value first. For the Map column, a true value then starts
	 * mapping and a false one starts the unmap dialog. Other columns, such as ReadOnly set by
	 * setReadOnly or the editor, are only stored.
	 */
	public void setValueAt(Object value, int row, int col)
	{
		rows[row][col] = value;
		fireTableCellUpdated(row, col);
		if(col == 0)
		{
            if(((Boolean) value).booleanValue())
            {
				// The wait cursor covers the mapping call and is restored afterwards whether or
				// not mapping worked.
				media.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				LocalDrive localDrive = media.localDrives.getLocalDriveByIndex(row);
				if(localDrive != null)
				{
					int nDriveNumber = localDrive.getDriveNumber();

					Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.TableModelClient.setValueAt mapping nDriveNumber="
									+ nDriveNumber + " drive name=" 
                                    + localDrive.getName() + " drive description=" 
									+ localDrive.getDescription());

                    // The read-only flag sent is this model's ReadOnly cell, so the session
                    // receives the user's choice in the table.
                    if(media.session.mapDrive(nDriveNumber, isDriveReadOnly(row)))
					{
				        // col + 1 is the ReadOnly cell, repainted so its box reflects the drive
				        // now being mapped.
				        fireTableCellUpdated(row, col + 1);
        				if (JFrameVirtualMedia.debugFlag)
                            uncheckMappedDrive(row);
                    }
                    else
						uncheckMappedDrive(row);
				}
				media.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                if (!JFrameVirtualMedia.debugFlag)
                    return;
			}
			// With debugFlag false, reaching here means the Map box was unchecked; argument 0 of
			// the message is the row's label text.
			Object messageArg[] =
			{
				((JLabel)rows[row][2]).getText()
			};

			String message = MessageFormat.format(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_UNMAP_DRIVE_CONFIRM"), messageArg);

			int confirmUnmap = JOptionPane.showConfirmDialog(media,
															message,
															JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_UNMAP_DRIVE_CONFIRM_TITLE"),
															JOptionPane.YES_NO_OPTION);

			if(confirmUnmap == JOptionPane.YES_OPTION)
			{
				media.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The drive number is passed as the drive to unmap, as mapDrive above is given.
				media.session.unmapDrive(media.localDrives.getLocalDriveByIndex(row).getDriveNumber());
                fireTableCellUpdated(row, col + 1);
				media.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		        if (!JFrameVirtualMedia.debugFlag)
		            return;
			}
			// The user declined, so the Map box is set back to checked.
			rows[row][col] = new Boolean(true);
			fireTableCellUpdated(row, col);
    	}
	}

	/**
	 * Also called from listenerDiskMapping when the session reports a drive unmapped.
	 */
	public void uncheckMappedDrive(int nRow)
	{
		Trace.logInfo( "VirtualMedia", "JFrameVirtualMedia.uncheckMappedDrive nRow=" + nRow);
		rows[nRow][0] = new Boolean(false);
		fireTableCellUpdated(nRow, 0);
	}

	/**
	 * Reads the table cell, so it reflects the user's choice rather than the LocalDrive's own
	 * flag.
	 */
	public boolean isDriveReadOnly(int nRow)
	{
        boolean bReadOnly = ((Boolean)rows[nRow][1]).booleanValue();
        return bReadOnly;
    }

	public LocalDrive getLocalDrive(int nRow)
	{
		LocalDrive localDrive = (LocalDrive)rows[nRow][4];
		return localDrive;
	}
}
