package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream over a file that advances a progress dialog by the bytes read and aborts when its
 * cancel button is pressed.
 */
public class InputStreamProgressMonitoring extends InputStream
{
    protected JDialogProgress progress;
    protected BufferedInputStream in;

    public InputStreamProgressMonitoring(File file, JDialogProgress progress)
        throws ExceptionConstructorFailed
    {
        try
        {
            this.progress = progress;
            this.progress.setRange(0, (int)file.length());
            this.in = new BufferedInputStream(new FileInputStream(file));
        }
        catch (FileNotFoundException e)
        {
            Trace.logError("Progress Monitor Input Stream", e.getMessage(), e);
            throw new ExceptionConstructorFailed(e.getMessage());
        }
    }

    public int read(byte b[]) throws IOException
    {
        return read(b, 0, b.length);
    }

    public int read(byte b[], int off, int len) throws IOException
    {
        // Cancelling surfaces as an IOException so that the copy loop reading here stops.
        if (progress.checkCancelButton() == true)
            throw new IOException("User canceled operation.");
        int count = in.read(b, off, len);
        if (count > 0)
            progress.offsetValue(count);
        return count;
    }

    public int read() throws IOException
    {
        int b = in.read();
        if (b != -1)
            progress.offsetValue(1);
        return b;
    }

    public int available() throws IOException
    {
        return in.available();
    }

    public void close() throws IOException
    {
        in.close();
    }
}
