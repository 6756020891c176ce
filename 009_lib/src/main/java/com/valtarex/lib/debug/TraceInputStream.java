/*
 * Wraps another InputStream and, when Trace.isStreamLogged accepts the name and source, copies
 * each byte read into a file named by Trace.getFullStreamName plus .istream. Reads, skips, mark
 * and reset all go to the wrapped stream first; the wrapper only adds logging. After mark,
 * pendingBytes counts the bytes delivered, and after reset that many re-read bytes are left out of
 * the log, so with JDialogTraceSettings.reversed false data read twice is logged once. Skipped
 * bytes are written as filler so log offsets follow stream offsets. A failed log write closes the
 * log, and later calls pass data through untraced.
 */
package com.valtarex.lib.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Input Stream to wrap an InputStream. When the stream is selected for tracing,
 *     the bytes read are also written into a corresponding log file.
 */
public class TraceInputStream extends InputStream
{

	static final byte[] fillPattern;

    /**
     * The wrapped stream, that is the constructor's inputStream argument, not its source argument.
     */
    InputStream source = null;

    /**
     * Null when the stream is not traced or after the log was closed; each logging step checks it.
     */
    FileOutputStream logStream = null;

    String logName;

    /**
     * While marked, the bytes read or skipped since mark; after reset, how many of those are still
     * to be re-read without logging.
     */
    private long pendingBytes = 0;

    /**
     * True from mark until reset.
     */
    private boolean marked = false;

    static
    {
        // Filler written to the log for skipped bytes
        fillPattern = new byte[1024];
        Arrays.fill(fillPattern, (byte) 0x55);
    }

    public TraceInputStream(String name, Object source, InputStream inputStream)
    {
        this.source = inputStream;
        
        // The constructor's source argument is used only to build the stream name.
        if(Trace.isStreamLogged(name, source) )
        {
            logName = Trace.getFullStreamName(name, source) + ".istream";

            try
            {
                // Creates the file, replacing any file of that name; if opening fails logStream
                // stays null and the wrapper only passes data through.
                logStream = new FileOutputStream(logName);
                Trace.logInfo("TraceInputStream:<init>", "Opened Log: "
                        + logName);
            }
            catch (IOException e)
            {
                Trace.logError("TraceInputStream:<init>", "Could Not Open Log: "
                        + logName, e);
            }
        }
    }

    public int available() throws IOException
    {
        return source.available();
    }

    public void close() throws IOException
    {
        // First try to close the original stream
        try
        {
            // The finally block closes the log even when closing the wrapped stream throws; that
            // exception still propagates afterwards.
            source.close();
        }
        finally
        {
            // Next try to close the log stream
            if( logStream != null )
            {
                try
                {
                    logStream.close();
                    logStream = null;
                    Trace.logInfo("TraceInputStream:close", "Closed Log: "
                            + logName);
                }
                catch (IOException e)
                {
                    Trace.logError("TraceInputStream:close",
                            "Could Not Close Log: " + logName, e);
                }
            }
        }       
    }

    public void mark(int readlimit)
    {
        source.mark(readlimit);
        marked = true;
        // A new mark discards the count from any earlier mark.
        pendingBytes = 0;
    }

    public boolean markSupported()
    {
        return source.markSupported();
    }
 
    public int read() throws IOException
    {
        int data = source.read();
        
		if ((logStream != null) && (data != -1)) {
			
			// After reset, each re-read byte counts pendingBytes down and is returned without
			// being logged again.
			if( ! marked && pendingBytes > 0 )
			{
			    pendingBytes--;
			    if( ! JDialogTraceSettings.reversed )
				return data;
			}
			
			if( marked )
			{
			    // While marked, each byte is logged and counted.
			    pendingBytes++;
			}
			
			try
			{
			    logStream.write(data);
			}
			catch(IOException e)
			{
			    Trace.logError("TraceInputStream:read", "Error Writing to Log: " + logName, e);
			    try
			    {
			        logStream.close();
			        logStream = null;
			        Trace.logInfo("TraceInputStream:read", "Closed Log: " + logName);
			    }
			    catch(IOException f)
			    {
			        Trace.logError("TraceInputStream:read", "Could Not Close Log: " + logName, f);
			    }
			}
			
		}
        
        return data;
    }

	public int read(byte[] buffer) throws IOException {
        
        int length = source.read(buffer);
        
		if ((logStream != null) && (length != -1)) {
			
			// The whole buffer lies inside the range already logged: count it down and return.
			if( ! marked && pendingBytes > length )
			{
			    pendingBytes -= length;
			    if( ! JDialogTraceSettings.reversed )
				return length;
			}
			
			if( marked )
			{
			    pendingBytes += length;
			}
			
			int skip = length;
			int offset = 0;
			
			// Example: mark, read 10 (logged, pendingBytes 10), reset, read 4 (pendingBytes 6,
			// nothing logged), then read 8: skip becomes 2 and offset 6, so only the 2 new bytes
			// are logged and pendingBytes drops to 0.
			if( ! marked )
			{
			    skip -= pendingBytes;
			    offset += ( length - skip );
			    pendingBytes = 0;
			}
			
			try
			{
			    logStream.write(buffer, offset, skip);
			}
			catch(IOException e)
			{
			    Trace.logError("TraceInputStream:read", "Error Writing to Log: " + logName, e);
			    try
			    {
			        logStream.close();
			        logStream = null;
			        Trace.logInfo("TraceInputStream:read", "Closed Log: " + logName);
			    }
			    catch(IOException f)
			    {
			        Trace.logError("TraceInputStream:read", "Could Not Close Log: " + logName, f);
			    }
			}
			
		}
        
        return length;
    }

	public int read(byte[] buffer, int bufferOffset, int length)
			throws IOException {
        
        int readLength = source.read(buffer, bufferOffset, length);
        
		if ((logStream != null) && (readLength != -1)) {
			
			if( ! marked && pendingBytes > readLength )
			{
			    pendingBytes -= readLength;
			    if( ! JDialogTraceSettings.reversed )
				return readLength;
			}
			
			if( marked )
			{
			    pendingBytes += readLength;
			}
			
			int skip = readLength;
			// Starts from the caller's bufferOffset so the logged slice stays inside the region
			// just filled.
			int offset = bufferOffset;
			
			if( ! marked )
			{
			    skip -= pendingBytes;
			    offset += ( readLength - skip );
			    pendingBytes = 0;
			}
			
			try
			{
			    logStream.write(buffer, offset, skip);
			}
			catch(IOException e)
			{
			    Trace.logError("TraceInputStream:read", "Error Writing to Log: " + logName, e);
			    try
			    {
			        logStream.close();
			        logStream = null;
			        Trace.logInfo("TraceInputStream:read", "Closed Log: " + logName);
			    }
			    catch(IOException f)
			    {
			        Trace.logError("TraceInputStream:read", "Could Not Close Log: " + logName, f);
			    }
			}
			
		}
        
        return readLength;
    }

    public void reset() throws IOException
    {
        source.reset();
        // pendingBytes is kept so the following reads can leave the re-read bytes out of the log.
        marked = false;
    }

    public long skip(long skipSize) throws IOException
    {
        boolean reversed = JDialogTraceSettings.reversed;
        
        long skipped = source.skip(skipSize);
        
        // Nothing is logged when the wrapped stream skipped nothing.
        if( (skipped > 0) && (logStream != null) )
        {

			if( ! marked && pendingBytes > skipped )
			{
				pendingBytes -= skipped;
			    if( ! reversed )
				return skipped;
			}
			
            long skip = 0;
            if( marked )
            {
                pendingBytes += skipped;
                if( reversed )
                {
                    skip = skipped;
                }
                else
                {
                    skip = skipped;
                }
            }
            else
            {
                // Outside a mark, only the skipped bytes beyond the pending count get filler.
                skip = skipped - pendingBytes;
                pendingBytes = 0;
            }
            
            try
            {
                // Filler is written in 1024-byte blocks: skipping 2500 bytes writes two full
                // blocks and then 452 bytes.
                while( skip > fillPattern.length )
                {
                    logStream.write(fillPattern);
                    skip -= fillPattern.length;
                }
                // skip is at most 1024 here, so the int cast keeps its value.
                logStream.write(fillPattern, 0, (int) skip);
            }
            catch(IOException e)
            {
                Trace.logError("TraceInputStream:skip", "Error Writing to Log: " + logName, e);
                try
                {
                    logStream.close();
                    logStream = null;
                    Trace.logInfo("TraceInputStream:skip", "Closed Log: " + logName);
                }
                catch(IOException f)
                {
                    Trace.logError("TraceInputStream:skip", "Could Not Close Log: " + logName, f);
                }
            }
            
        }
        
        return skipped;
    }

}
