/*
 * Mirrors every character written through a wrapped Writer into a side log file named
 * Trace.getFullStreamName plus ".writer", opened only when Trace.isStreamLogged accepts the name
 * and owner. Each of the five write overloads sends its data to the wrapped writer first, then the
 * same range to the log. A failed log write is reported through Trace, the log is closed and set
 * to null, and the wrapped writer is unaffected.
 */
package com.valtarex.lib.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class TraceWriter extends Writer
{
	Writer wrapped       = null;
	/**
	 * Stays null when logging is off or the file failed to open, and each method checks it before
	 * touching the log.
	 */
	FileWriter logWriter = null;
	String logName;
	
	public TraceWriter(String name,Object owner,Writer wrapped)
	{
		this.wrapped = wrapped;
		if(Trace.isStreamLogged(name,owner))
		{
			logName = Trace.getFullStreamName(name,owner) + ".writer";
			try
			{
				logWriter = new FileWriter(logName);
				Trace.logInfo("TraceWriter:<init>","Opened Log: " + logName);
			}
			catch(IOException e)
			{
				Trace.logError("TraceWriter:<init>","Could Not Open Log: " + logName,e);
			}
		}
	}
	
  /**
   * Only the wrapped writer is flushed; FileWriter buffers internally, so logged text may not
   * reach the file until close() runs.
   */
  public void flush() throws IOException
  {	wrapped.flush();}
  
  public void close() throws IOException
  {
  		try 
  		{ 
  			// The finally block closes the log even if this call throws, and the wrapped writer's
  			// exception still propagates to the caller.
  			wrapped.close();
  		}
  		finally
  		{
  			if(logWriter != null)
			{
				try 
				{
				  logWriter.close();
				  logWriter = null;
				  Trace.logInfo("TraceWriter:close","Closed Log: " + logName);
				}
				catch(IOException e)
				{
				  Trace.logError("TraceWriter:close","Could Not Close Log: " + logName,e);
				}
  			}
		}
  }
  
  public void write(int c) throws IOException
  {
  	// If the wrapped write throws, the character is not logged, so the log only holds text the
  	// target accepted.
  	wrapped.write(c);
	if(logWriter != null)
	{
		try { logWriter.write(c); }
		catch(IOException e)
		{
		  Trace.logError("TraceWriter:write","Error Writing to Log: " + logName,e);
		  try 
		  {
		  	// Log errors are swallowed rather than rethrown; nulling logWriter makes every later
		  	// write go to the wrapped writer alone.
		  	logWriter.close();
		  	logWriter = null;
		  	Trace.logInfo("TraceWriter:write","Closed Log: " + logName);
		  }
		  catch(IOException ex)
		  {
		  	Trace.logError("TraceWriter:write","Could Not Close Log: " + logName,ex);
		  }
		}
	}
  }
  
  public void write(char[] cbuf) throws IOException
  {
  	wrapped.write(cbuf);
	if(logWriter != null)
	{
		try { logWriter.write(cbuf); }
		catch(IOException e)
		{
		  Trace.logError("TraceWriter:write","Error Writing to Log: " + logName,e);
		  try 
		  {
		  	logWriter.close();
		  	logWriter = null;
		  	Trace.logInfo("TraceWriter:write","Closed Log: " + logName);
		  }
		  catch(IOException ex)
		  {
		  	Trace.logError("TraceWriter:write","Could Not Close Log: " + logName,ex);
		  }
		}
	}
  }
  
  public void write(char[] cbuf,int off,int len) throws IOException
  {
  	wrapped.write(cbuf,off,len);
	if(logWriter != null)
	{
		try { logWriter.write(cbuf,off,len); }
		catch(IOException e)
		{
		  Trace.logError("TraceWriter:write","Error Writing to Log: " + logName,e);
		  try 
		  {
		  	logWriter.close();
		  	logWriter = null;
		  	Trace.logInfo("TraceWriter:write","Closed Log: " + logName);
		  }
		  catch(IOException ex)
		  {
		  	Trace.logError("TraceWriter:write","Could Not Close Log: " + logName,ex);
		  }
		}
	}
  }
  
  public void write(String str) throws IOException
  {
  	wrapped.write(str);
	if(logWriter != null)
	{
		try { logWriter.write(str); }
		catch(IOException e)
		{
		  Trace.logError("TraceWriter:write","Error Writing to Log: " + logName,e);
		  try 
		  {
		  	logWriter.close();
		  	logWriter = null;
		  	Trace.logInfo("TraceWriter:write","Closed Log: " + logName);
		  }
		  catch(IOException ex)
		  {
		  	Trace.logError("TraceWriter:write","Could Not Close Log: " + logName,ex);
		  }
		}
	}
  }
  
  public void write(String str,int off,int len) throws IOException
  {	
  	wrapped.write(str,off,len);
	if(logWriter != null)
	{
		// The same off and len go to both writers, so off 2 and len 3 on "abcdef" sends "cde" to
		// each.
		try { logWriter.write(str,off,len); }
		catch(IOException e)
		{
		  Trace.logError("TraceWriter:write","Error Writing to Log: " + logName,e);
		  try 
		  {
		  	logWriter.close();
		  	logWriter = null;
		  	Trace.logInfo("TraceWriter:write","Closed Log: " + logName);
		  }
		  catch(IOException ex)
		  {
		  	Trace.logError("TraceWriter:write","Could Not Close Log: " + logName,ex);
		  }
		}
	}
  }
}
