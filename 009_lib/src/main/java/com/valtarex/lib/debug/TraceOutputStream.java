/*
 * Tees bytes written to a wrapped output stream into a side log file, opened only when
 * Trace.isStreamLogged accepts the name and owner. Every write reaches the wrapped stream first,
 * then the log. A log failure is reported through Trace, the log is closed and dropped, and the
 * wrapped stream carries on alone.
 */
package com.valtarex.lib.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TraceOutputStream extends OutputStream
{
	OutputStream wrapped    = null;
	FileOutputStream logStream = null;
	String logName;
	
	public TraceOutputStream(String name,Object owner,OutputStream wrapped)
	{
		// If the log cannot be opened, logStream stays null and the object acts as a plain
		// pass-through.
		this.wrapped = wrapped;
		if(Trace.isStreamLogged(name,owner))
		{
			logName = Trace.getFullStreamName(name,owner) + ".ostream";
			try
			{
				logStream = new FileOutputStream(logName);
				Trace.logInfo("TraceOutputStream:<init>","Opened Log: " + logName);
			}
			catch(IOException e)
			{
				Trace.logError("TraceOutputStream:<init>","Could Not Open Log: " + logName,e);
			}
		}
	}
	
  public void flush() throws IOException
  {	wrapped.flush();}
  
  public void close() throws IOException
  {
  		// The finally block closes the log even when closing the wrapped stream throws, and that
  		// exception still reaches the caller.
  		try { wrapped.close(); }
  		finally
  		{
			if(logStream != null)
			{
				try 
				{
				  logStream.close();
				  // Nulling the field makes a repeated close() or a later write skip the log.
				  logStream = null;
				  Trace.logInfo("TraceOutputStream:close", "Closed Log: " + logName);
				}
				catch(IOException e)
				{
				  Trace.logError("TraceOutputStream:close", "Could Not Close Log: " + logName,e);
				}
			}
  		}
  }
  
  public void write(int b) throws IOException
  {
  		// Writing the wrapped stream first means a byte it rejects is never logged.
  		wrapped.write(b);
		if(logStream != null)
		{
			try { logStream.write(b); }
			catch(IOException e)
			{
			  Trace.logError("TraceOutputStream:write", "Error Writing to Log: " + logName,e);
			  try 
			  {
			  	// The log error is swallowed, never rethrown; closing and nulling stops later
			  	// writes from retrying it.
			  	logStream.close();
			  	logStream = null;
			  	Trace.logInfo("TraceOutputStream:write", "Closed Log: " + logName);
			  }
			  catch(IOException ex)
			  {
			  	Trace.logError("TraceOutputStream:write", "Could Not Close Log: " + logName,ex);
			  }
			}
		}
  }
  
  public void write(byte[] b) throws IOException
  {
  		wrapped.write(b);
		if(logStream != null)
		{
			try { logStream.write(b); }
			catch(IOException e)
			{
			  Trace.logError("TraceOutputStream:write", "Error Writing to Log: " + logName,e);
			  try 
			  {
			  	logStream.close();
			  	logStream = null;
			  	Trace.logInfo("TraceOutputStream:write", "Closed Log: " + logName);
			  }
			  catch(IOException ex)
			  {
			  	Trace.logError("TraceOutputStream:write", "Could Not Close Log: " + logName,ex);
			  }
			}
		}
  }
  
  public void write(byte[] b,int off,int len) throws IOException
  {
  		wrapped.write(b,off,len);
		if(logStream != null)
		{
			try { logStream.write(b,off,len); }
			catch(IOException e)
			{
			  Trace.logError("TraceOutputStream:write", "Error Writing to Log: " + logName,e);
			  try 
			  {
			  	logStream.close();
			  	logStream = null;
			  	Trace.logInfo("TraceOutputStream:write", "Closed Log: " + logName);
			  }
			  catch(IOException ex)
			  {
			  	Trace.logError("TraceOutputStream:write", "Could Not Close Log: " + logName,ex);
			  }
			}
		}
  }
}
