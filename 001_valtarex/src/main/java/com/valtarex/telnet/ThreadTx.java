package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is the auxiliary thread to ThreadTelnet.
 * 
 * It is created and started in the ThreadTelnet constructor and is
 * stopped in ThreadTelnet.cleanup().
 */
class ThreadTx extends ThreadContinuous
{
	// Parent
	private final ThreadTelnet telnet;
	
	/**************************************************************************
	 * Constructor
	 *************************************************************************/
	ThreadTx(ThreadTelnet telnet)
	{
		// A period of 0 is used because the pacing comes from terminal.read, which may block until
		// there is input.
		super(0); // call performTask as fast as possible
	
		// Store the parent thread
		this.telnet = telnet;

		Trace.logInfo("ThreadTelnet", "Tx Thread Started");
	}

	/**************************************************************************
	 * Read data from the VideoTerminal and transmit it to the Telnet server.
	 *************************************************************************/
	protected void performTask()
	{
		// Get the data to send from the VT; this call may block
		byte[] ba = telnet.terminal.read();
		// An empty array means nothing to send, and the socket is not touched.
		if(ba.length != 0)
		{
			try
			{
				// Prevent sending other messages until after this
				synchronized(telnet.socket)
				{
					// The socket lock keeps terminal data from splitting a negotiation reply or
					// subnegotiation written by another thread.
					OutputStream outputStream = telnet.socket.getOutputStream();
					Trace.logInfo("ThreadTelnet", "Tx Thread writing VT Data (" + ba.length + " bytes)");
					outputStream.write(ba);
				}
			}
			catch (IOException e)
			{
				Trace.logError("ThreadTelnet", "*** TxThread Error Sending:" + e.getMessage());
				// A failed write marks the session lost, but this thread keeps running until
				// cleanup stops it.
				telnet.connectionLost = true;
			}
		}
	}

	/**************************************************************************
	 * Thread cleanup.
	 *************************************************************************/
	protected void cleanup()
	{
		try
		{
			Trace.logInfo("ThreadTelnet", "Tx Thread Cleanup");
		}
		catch(Exception e)
		{
			return;
		}
	}
}
