/*
 * Refreshes the details table while the session runs. Every 100 ms it queues a task on the event
 * thread that reads bytes read, bytes written and duration for each mapped remote drive and writes
 * them into that row's labels. The thread is started by init and ends when isSessionRunning turns
 * false.
 */
package com.valtarex.vm;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class JFrameVirtualMedia$ThreadUpdate extends Thread
{
	private final JFrameVirtualMedia media;

	JFrameVirtualMedia$ThreadUpdate(JFrameVirtualMedia media)
 	{
 		super();
        this.media = media;
    }

    public void run()
 	{
        boolean dummyLoop = true;

        do
        {
 			while(media.session.isSessionRunning())
            {
 				// The inner loop runs ten ticks, about a second, and the outer loop restarts it,
 				// so ticks continue for as long as the session runs.
 				int nCountDown = 10;

                while(media.session.isSessionRunning())
    			{
    			    // Post-decrement gives nCounter 10 down to 1; the eleventh pass sees 0 and
    			    // leaves.
    			    int nCounter = nCountDown--;
                    if(nCounter <= 0)
                        break;
					try
					{
						Thread.sleep(100);
					}
					catch(InterruptedException e) {}
	    	    	final JFrameVirtualMedia$TableModelDetails modelDetails = (JFrameVirtualMedia$TableModelDetails)media.detailsTable.getModel();
					// The labels are changed and the cells reported on the event thread, so
					// painting never sees a label between changes.
					SwingUtilities.invokeLater(new Runnable()
					{
					public void run()
					{
					// The session counters are read on the event thread, inside the queued task.
					for(int nRow = 0; nRow < media.session.getNumberRemoteDrives(); ++nRow)
					{
						if(media.localDrives.getRemoteDriveToLocalDriveMapping(nRow) != null)
						{
	              			int nDuration = media.session.getDuration(nRow);
	              			long bytesRead = media.session.getBytesRead(nRow);
           					long bytesWritten = media.session.getBytesWritten(nRow);
	      					JLabel labelReadBytes = (JLabel)modelDetails.getValueAt(nRow, 2);
           					// Example: 2,345,678 bytes gives 2 and 345678 / 1000 = 345, shown as
           					// "2.345M"; the thousands part is not padded, so 1,050,000 shows as
           					// "1.50M". Below 1,000,000 the raw count is shown.
           					if(bytesRead >= 1000000)
           					{
           						labelReadBytes.setText("" + bytesRead / 1000000 + "." + bytesRead % 1000000 / 1000 + "M");
	           					if (JFrameVirtualMedia.debugFlag)
	           					    labelReadBytes.setText("" + bytesRead);
           					}
           					else
           						labelReadBytes.setText("" + bytesRead);
           					modelDetails.fireTableCellUpdated(nRow, 2);
	      					JLabel labelWriteBytes = (JLabel)modelDetails.getValueAt(nRow, 3);
           					if(bytesWritten >= 1000000)
           					{
           						labelWriteBytes.setText("" + bytesWritten / 1000000 + "." + bytesWritten % 1000000 / 1000 + "M");
	           					if (JFrameVirtualMedia.debugFlag)
	           					    labelWriteBytes.setText("" + bytesWritten);
           					}
           					else
           						labelWriteBytes.setText("" + bytesWritten);
           					modelDetails.fireTableCellUpdated(nRow, 3);
			      			JLabel labelDuration = (JLabel)modelDetails.getValueAt(nRow, 4);
           					// timeFormat turns the duration in seconds into two-digit hour, minute
           					// and second fields.
           					labelDuration.setText(media.timeFormat(nDuration));
           					modelDetails.fireTableCellUpdated(nRow, 4);
						}
           				if (JFrameVirtualMedia.debugFlag)
           				    break;
           			}
					}
					});
           			if (JFrameVirtualMedia.debugFlag)
           			    break;
				}
    			if (JFrameVirtualMedia.debugFlag)
    			    break;
			}
            break;
		} while(dummyLoop);
	}
}
