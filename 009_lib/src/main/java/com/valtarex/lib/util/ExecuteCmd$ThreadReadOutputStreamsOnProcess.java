package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.InputStream;

class ExecuteCmd$ThreadReadOutputStreamsOnProcess extends ThreadContinuous
{
	InputStream stdout;
	InputStream stderr;
	
	private boolean logOutput = true;

	/**
	 * Creates a thread that reads stdout and stderr of the given process.
	 * @throws ExceptionConstructorFailed if the streams of the process cannot be obtained
	 */
	public ExecuteCmd$ThreadReadOutputStreamsOnProcess(Process process, boolean logOutput) throws ExceptionConstructorFailed
	{
		// The constructor argument 5 is passed on to ThreadContinuous.
		super(5L);
		this.logOutput = logOutput;
		
		try
		{
			//Setup the streams to capture stderr and stdout in
			stdout = process.getInputStream();
			stderr = process.getErrorStream();
		}
		catch(Exception e)
		{
			throw new ExceptionConstructorFailed();
		}
	}

	public void performTask() 
	{
		try
		{
			// available() makes the read non-blocking, so the loop can still stop when stopThread
			// is called.
			if (stdout.available()!=0)
			{
				byte buffer[] = new byte[stdout.available()];
				// A single read may return fewer bytes than requested; the rest of the buffer
				// stays zero-filled.
				stdout.read(buffer);
				if (logOutput)
				{
					// Decoded with the platform default charset.
					String output = new String(buffer);
					Trace.logInfo("ExecuteCmd", "stdout:" + output);
				}
			}
		}
		catch (Exception e)
		{				
		}
		try
		{
			if (stderr.available()!=0)
			{
				byte buffer[] = new byte[stderr.available()];
				stderr.read(buffer);
				if (logOutput)
				{
					String error = new String(buffer);
					Trace.logInfo("ExecuteCmd", "stderr:" + error);
				}
			}
		}
		catch (Exception e)
		{
			
		}
	}

	protected void cleanup() 
	{
		Trace.logInfo("ExecuteCmd", "ThreadReadOutputStreamsOnProcess stopped");
	}
}
