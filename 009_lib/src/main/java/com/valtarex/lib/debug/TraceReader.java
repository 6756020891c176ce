package com.valtarex.lib.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

/**
 * Copies characters read from a wrapped reader into a log file, trying to log each character once
 * even when mark() and reset() replay data.
 */
public class TraceReader extends Reader
{
	/**
	 * This buffer contains only uppercase 'U'.  It is used by the
	 * <b>skip()</b> method to feed fake data to the log file.
	 */
	final static char[] fillBuffer = new char[1024];
	static {Arrays.fill(fillBuffer,'U');}
	
	Reader wrapped = null;
	FileWriter logWriter = null;
	String logName;
	
	/**
	 * This effectively tracks the read-ahead buffer's view of what
	 * the application thought it was doing.  Any time we move backward
	 * toward the mark, we decrement this. 
	 */
	private long readSinceMark = 0;
	/**
	 * To make the mark()/reset() methods work, we have to remember 
	 * if mark() has been called.
	 */
	private boolean marked = false;
	
	public TraceReader(String name,Object owner,Reader wrapped)
	{
		this.wrapped = wrapped;
		if(Trace.isStreamLogged(name,owner))
		{
			logName = Trace.getFullStreamName(name,owner) + ".reader";
			try
			{
				logWriter = new FileWriter(logName);
				Trace.logInfo("TraceReader:<init>","Opened Log: " + logName);
			}
			catch(IOException e)
			{
				Trace.logError("TraceReader:<init>","Could Not Open Log: " + logName,e);
			}
		}
	}
	
  public void close() throws IOException
  {
	try { wrapped.close(); }
	finally
	{
      if(logWriter != null)
      {
        try
		{
	      logWriter.close();
	      logWriter = null;
		  Trace.logInfo("TraceReader:close","Closed Log: " + logName);
		}
		catch(IOException e)
		{
		  Trace.logError("TraceReader:close","Could Not Close Log: " + logName,e);
		}
  	  }
	}
  }
	
  public boolean ready() throws IOException
  {	return wrapped.ready(); }
  
  public void mark(int readAheadLimit) throws IOException
  {	
	wrapped.mark(readAheadLimit);
	marked = true;
	readSinceMark = 0;
  }
  
  public boolean markSupported()
  {	return wrapped.markSupported(); }
  
  public int read() throws IOException
  {
  	int ret = wrapped.read();
  	if((logWriter != null) && (ret != -1))
  	{
		// After reset(), readSinceMark counts characters being re-read; these were already logged,
		// so they are consumed without writing them again.
		if((!marked) && (readSinceMark > 0))
		{
		  readSinceMark--;
		  if(!JDialogTraceSettings.reversed) return ret;
		}
		// While marked, every character read counts toward what a later reset() would replay.
		if(marked) readSinceMark++;
		try { logWriter.write(ret); }
		catch(IOException e)
		{
		  Trace.logError("TraceReader:read","Error Writing to Log: " + logName,e);
		  try 
		  {
		  	logWriter.close();
		  	logWriter = null;
		  	Trace.logInfo("TraceReader:read","Closed Log: " + logName);
		  }
		  catch(IOException ex)
		  {
		  	Trace.logError("TraceReader:read","Could Not Close Log: " + logName,ex);
		  }
		}
  	}
  	return ret;
  }
  
  public int read(char[] cbuf) throws IOException
  {
	int ret = wrapped.read(cbuf);
	if((logWriter != null) && (ret != -1))
	{
		// Only a read that stays wholly within the replayed region is skipped; a read crossing its
		// end falls through to log the new tail.
		if((!marked) && (readSinceMark > ret))
		{
		  readSinceMark -= ret;
		  if(!JDialogTraceSettings.reversed) return ret;
		}
		if(marked) readSinceMark += ret;
		// If we aren't Marked, then we may be backtracking in the read()
		// buffer, so, Normal feed to log might not apply.
		int length      = ret;
		int start       = 0;
		if(!marked)
		{
			// Calculate amount backtracked.
			length = (int)(length - readSinceMark);
			// Thus the start offset for the write will be the 
			// amount of data we are skipping.
			start += ret - length;
			// We have completed the backtrack, so, zero it out.
			readSinceMark = 0;
		}
		try { logWriter.write(cbuf,start,length); }
		catch(IOException e)
		{
		  Trace.logError("TraceReader:read","Error Writing to Log: " + logName,e);
		  try 
		  {
		  	logWriter.close();
		  	logWriter = null;
		  	Trace.logInfo("TraceReader:read","Closed Log: " + logName);
		  }
		  catch(IOException ex)
		  {
		  	Trace.logError("TraceReader:read","Could Not Close Log: " + logName,ex);
		  }
		}
	}
	return ret;
  }
  
  public int read(char[] cbuf,int off,int len) throws IOException
  {
  	int ret = wrapped.read(cbuf,off,len);
	if((logWriter != null) && (ret != -1))
	{
		if((!marked) && (readSinceMark > ret))
		{
		  readSinceMark -= ret;
		  if(!JDialogTraceSettings.reversed) return ret;
		}
		if(marked) readSinceMark += ret;
		// If we aren't Marked, then we may be backtracking in the read()
		// buffer, so, Normal feed to log might not apply.
		int length      = ret;
		// Same arithmetic as read(char[]), offset by off: off 5, readSinceMark 3, ret 10 logs
		// cbuf[8..15).
		int start       = off;
		if(!marked)
		{
			// Calculate amount backtracked.
			length = (int)(length - readSinceMark);
			// Thus the start offset for the write will be the 
			// amount of data we are skipping PLUS the starting offset.
			start += ret - length;
			// We have completed the backtrack, so, zero it out.
			readSinceMark = 0;
		}
		try { logWriter.write(cbuf,start,length); }
		catch(IOException e)
		{
		  Trace.logError("TraceReader:read","Error Writing to Log: " + logName,e);
		  try 
		  {
		  	logWriter.close();
		  	logWriter = null;
		  	Trace.logInfo("TraceReader:read","Closed Log: " + logName);
		  }
		  catch(IOException ex)
		  {
		  	Trace.logError("TraceReader:read","Could Not Close Log: " + logName,ex);
		  }
		}
	}
	return ret;
  }
  
  public void reset() throws IOException
  {	
  	wrapped.reset();
  	// readSinceMark is kept, so the following reads know how much is being replayed.
  	marked = false;
  }
  
  public long skip(long n) throws IOException
  {
  	boolean reversed = JDialogTraceSettings.reversed;
  	long ret = wrapped.skip(n);
  	// Skipped characters are not available, so the log gets 'U' filler of the same count to keep
  	// its offsets aligned with the stream.
  	if((ret > 0) && (logWriter != null))
  	{
		if((!marked) && (readSinceMark > ret))
		{
		  readSinceMark -= ret;
		  if(!reversed) return ret;
		}
		// If we are marked, always skip ALL data that would be
		// logged. Otherwise we can have a keyhole in the log file
	    // We can't just pump the real data because we don't have it.
		// so, fill with junk.
		long length = ret;
		if(marked)
		{
		  readSinceMark += ret;
		}
		else
		{
		  // Calculate amount backtracked.
		  length -= readSinceMark;
		  readSinceMark = 0;
		}
		try 
		{ 
		  // Filler is written in fillBuffer-sized chunks; the remainder after the loop is under
		  // 1024 and fits the int cast.
		  while(length > fillBuffer.length)
		  {
			logWriter.write(fillBuffer);
			length -= fillBuffer.length;
		  }
		  logWriter.write(fillBuffer,0,(int)length);
		}
		catch(IOException e)
		{
		  Trace.logError("TraceReader:skip","Error Writing to Log: " + logName,e);
		  try 
		  {
		  	logWriter.close();
		  	logWriter = null;
		  	Trace.logInfo("TraceReader:skip","Closed Log: " + logName);
		  }
		  catch(IOException ex)
		  {
		  	Trace.logError("TraceReader:skip","Could Not Close Log: " + logName,ex);
		  }
		}
  	}
  	return ret;
  }
}
