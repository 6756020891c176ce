/*
 * Holds the details table: one row per remote drive reported by media.session, with every cell a
 * JLabel and no cell editable. The constructor waits for the session, then fills each row as
 * unmapped. listenerDiskMapping later calls setRow to rebuild a row when mapping changes, and
 * ThreadUpdate changes the counter labels in columns 2 to 4 in place.
 */
package com.valtarex.vm;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

public class JFrameVirtualMedia$TableModelDetails extends AbstractTableModel
{
	private final JFrameVirtualMedia media;

	private String[] columnNames = { "TargetDrive", "MappedTo", "ReadBytes", "WriteBytes", "Duration" };

	private Object[][] rows;

	public JFrameVirtualMedia$TableModelDetails(JFrameVirtualMedia media)
	{
		super();
        this.media = media;
		// wait until the session has been initialized
        while(!media.session.hasSessionBeenInitialized())
        {
            try
            {
                // Polls every 50 ms because the remote drive count is only available once the
                // session is initialized, and the calling thread blocks meanwhile. With debugFlag
                // false, an interrupt is swallowed and polling goes on.
                Thread.sleep(50);
            }
            catch(InterruptedException e)
            {
                if (JFrameVirtualMedia.debugFlag)
                    break;
            }
        }
        int nDrives = media.session.getNumberRemoteDrives();
        rows = new Object[nDrives][5];

        final int INITIAL_DRIVE_TYPE = 0;
        final int INITIAL_VALUE = 0;
        final int INITIAL_DURATION = 0;

        // Every row starts unmapped; with debugFlag set, only row 0 is filled.
        for(int nRow = 0; nRow < nDrives; ++nRow) {
            boolean bMapped = false;
            setRow(nRow, bMapped);
            if (JFrameVirtualMedia.debugFlag)
                break;
        }
	}

	public int getColumnCount()
	{
  		return columnNames.length;
	}

	public int getRowCount()
	{
  		return rows.length;
	}

	public String getColumnName(int col) {
                return columnNames[col];
	}

    public Object getValueAt(int row, int col)
    {
  		return rows[row][col];
	}

	public Class getColumnClass(int col)
    {
  		// Reads row 0, so at least one remote drive is needed; every column reports JLabel.
  		return getValueAt(0, col).getClass();
	}

	public boolean isCellEditable(int row, int col)
	{
  		return false;
	}

	/**
	 * Ignored because cells are never editable; content changes go through setRow or by changing
	 * the labels.
	 */
	public void setValueAt(Object value, int row, int col)
	{
	}

	/**
	 * Rebuilds one row. Column 0 names the remote type. For a mapped row, columns 1 to 4 show the
	 * local drive and zeroed counters; otherwise they show a not-mapped text and blank counters.
	 */
	public void setRow(int nRow, boolean bMapped)
	{
		int nImage = 0;
		String strRemoteDriveType = "";
        String strLocalDriveType = "";

        remoteTypeSelect:
	    {
            // Remote types 2, 1 and 4 give virtual CD, virtual floppy and generic; any other type
            // leaves column 0 empty.
            if(media.session.getRemoteDriveType(nRow) == 2)
    		{
	    		strRemoteDriveType = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_VIRTUAL_CD");
       	    	if (!JFrameVirtualMedia.debugFlag)
       	    	    break remoteTypeSelect;
    		}

            if(media.session.getRemoteDriveType(nRow) == 1)
            {
                strRemoteDriveType = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_VIRTUAL_FLOPPY");
                if (!JFrameVirtualMedia.debugFlag)
                    break remoteTypeSelect;
            }

            if(media.session.getRemoteDriveType(nRow) == 4)
				strRemoteDriveType = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_GENERIC");
        }
		
        rows[nRow][0] = new JLabel(strRemoteDriveType);
   	    mappedSelect:
   	    {
    		if(bMapped)
    		{
    			// For a mapped row the local mapping must already exist, since the result is used
    			// without a check.
    			LocalDrive localDrive = media.localDrives.getRemoteDriveToLocalDriveMapping(nRow);
    			int nType = localDrive.getType();

    			// Here type 3 is described as a hard disk and type 4 as generic, both with icon 2.
    			localTypeSelect: {
	    			if(nType == 2)
	    			{
	    				nImage = 1;
	    				strLocalDriveType = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_COMPACT_DISK");
	       	    	    if (!JFrameVirtualMedia.debugFlag)
	       	    	        break localTypeSelect;
	    			}
	    			if(nType == 1)
	    			{
						nImage = 0;
	    				strLocalDriveType = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_FLOPPY");
                        if (!JFrameVirtualMedia.debugFlag)
                            break localTypeSelect;
	    			}
	    			if(nType == 3)
	    			{
						nImage = 2;
			        	strLocalDriveType = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_HARD_DISK");
                        if (!JFrameVirtualMedia.debugFlag)
                            break localTypeSelect;
	    			}
	    			if(nType == 4)
	    			{
						nImage = 2;
			        	strLocalDriveType = JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_GENERIC");
	    			}
    			}
                rows[nRow][1] = new JLabel(localDrive.getName() + " - " + strLocalDriveType, Icons.getIcon(nImage), JLabel.LEFT);
				// Counters start at "0" and the duration at a resource text; ThreadUpdate
				// overwrites them while the drive stays mapped.
				rows[nRow][2] = new JLabel("0");
				rows[nRow][3] = new JLabel("0");
				rows[nRow][4] = new JLabel(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_ZERO_ZERO_ZERO"));
    		    if (!JFrameVirtualMedia.debugFlag)
    		        break mappedSelect;
    		}
			// With debugFlag false, this is reached only for unmapped rows; ThreadUpdate skips
			// rows without a mapping, so these stay blank.
			rows[nRow][1] = new JLabel(JFrameVirtualMedia.resources.getString("JFrameVirtualMedia_NOT_MAPPED"));
			rows[nRow][2] = new JLabel("");
			rows[nRow][3] = new JLabel("");
			rows[nRow][4] = new JLabel("");
    	}
    		
    	// Column 0 is replaced but not reported here.
    	fireTableCellUpdated(nRow, 1);
    	fireTableCellUpdated(nRow, 2);
    	fireTableCellUpdated(nRow, 3);
    	fireTableCellUpdated(nRow, 4);
	}
}
