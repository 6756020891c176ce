/*
 * Writes through a buffer to a file or to another stream and reports each written byte count to a
 * JDialogProgress. Both constructors set the progress range to the expected total before any write
 * happens. The array writes first ask the dialog whether cancel was pressed, and abort with an
 * IOException if so. flush and close pass straight to the buffered stream.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamProgressMonitoring extends OutputStream
{
    protected JDialogProgress progress;
    protected BufferedOutputStream out;

    public OutputStreamProgressMonitoring(File file, long totalBytesToProcess, JDialogProgress progress)
        throws ExceptionConstructorFailed
    {
        try
        {
            this.progress = progress; 
            // The byte counts passed to offsetValue on each write are measured against this
            // 0-to-total range.
            this.progress.setRange(0, (int)totalBytesToProcess);
            this.out = new BufferedOutputStream(new FileOutputStream(file));            
        }
       catch (FileNotFoundException e)
        {
            Trace.logError("Progress Monitor Input Stream", e.getMessage(), e);
            // A missing or unopenable file surfaces as ExceptionConstructorFailed carrying the
            // same message.
            throw new ExceptionConstructorFailed(e.getMessage());
        }
    }
    
    public OutputStreamProgressMonitoring(OutputStream out, int totalBytesToProcess, JDialogProgress progress)
        throws ExceptionConstructorFailed
    {
        this.progress = progress; 
        this.progress.setRange(0, totalBytesToProcess);
        // A stream that is already buffered is used as is, so the data is not buffered twice.
        if (out instanceof BufferedOutputStream)
            this.out = (BufferedOutputStream)out;
        else
            this.out = new BufferedOutputStream(out);
    }
    
    public void write(byte b[]) throws IOException
    { 
        // Cancellation is checked before counting, so a canceled block is neither counted nor
        // written.
        if (progress.checkCancelButton() == true)
            throw new IOException("User canceled operation.");
        progress.offsetValue(b.length);
        out.write(b);
    }

    public void write(byte b[], int off, int len) throws IOException
    {
        if (progress.checkCancelButton() == true)
            throw new IOException("User canceled operation.");
        // len is counted rather than b.length, because only that slice of the array is written.
        progress.offsetValue(len);
        out.write(b, off, len);
    }

    public void write(int b) throws IOException
    {
        progress.offsetValue(1);
        out.write(b);
    }
    
    public void flush() throws IOException
    {
        out.flush();
    }
    
	public void close() throws IOException
	{
        out.close();
	}
}
