package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.DataInputStream;
import java.io.IOException;

class CpsAuthMsg$ThreadReadDSSSLModeReply extends ThreadContinuous
{
	private Object lock;
	private final CpsAuthMsg owner;
	
	public int resultCode;

	public boolean resultReceived;
	
	public CpsAuthMsg$ThreadReadDSSSLModeReply (CpsAuthMsg owner, Object lock)
    {

		// The 0L argument is passed to ThreadContinuous; its meaning is defined there.
		super(0L);
        this.owner = owner;
		// -1 is only a placeholder; callers must check resultReceived before trusting resultCode.
		this.resultCode = -1;
		this.resultReceived = false;
		this.lock = lock;
	}
	
	public void performTask()
	{
        try {
			// set up input stream to listen for SSL mode reply
			Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "Getting DataInputStream on SSL socket");
			DataInputStream i = new DataInputStream(CpsAuthMsg.getSocket(this.owner).getInputStream());
			Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "Successfully got a DataInputStream on SSL socket");
			
			// unpacking connect reply message.
			int ret = i.readUnsignedByte(); // read STX
			if (ret == CpsAuthMsg.STX)
			{
				int length = i.readInt(); // read length field
				// The reply must declare 1..128 bytes; this bound also caps how large an unknown
				// field can be.
				if (length > 0 && length <= 128)
				{
					Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "reply message length="+length);
					int reqId = i.readInt(); // read request ID field
					// Only message ID 4 is accepted; anything else leaves resultReceived false.
					if (reqId == 4) // random number SSL mode reply
					{
						Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "reply message ID="+reqId);
						// decode the fields in the message
						Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "decoding fields in reply");
						boolean foundFT = false;
						// The loop has no count limit; it ends only on a -1 field ID or on a read
						// exception such as end of stream.
						while (!foundFT)
						{
						   int fieldId = i.readInt();
						   if (fieldId == -1) // field terminator
						   {
							    // break out of loop
							   foundFT = true;
							   Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "received field terminator");
						   }
						   else if (fieldId == 1) // result code field
						   {
						     // get the result code
						     int l = i.readInt(); // read the length of the field contents
						     this.resultCode = i.readInt(); // read the result code
						     this.resultReceived = true;
						     Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "result code="+this.resultCode);
						   }
						   else
						   {
						      // unknown field ID - get rid of it
                              Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "received uknown field ID=" + fieldId);
                              int l = i.readInt(); // read the length of the field contents
                              // A negative or oversized length would allocate a bad buffer or
                              // desynchronise the stream, so the read is aborted instead.
                              if (l < 0 || l > length)
                              {
                                  throw new IOException("invalid field length=" + l);
                              }
							  byte recvBuffer[] = new byte[l];
							  i.readFully(recvBuffer); //wait and empty the stream of the rest of the field
						   }
						}
						// make sure the next up byte is the end-of-text character
						ret = i.readUnsignedByte();
						// A missing ETX is only logged; a result code already read still counts.
						if (ret != CpsAuthMsg.ETX)
						{
						  Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "missing ETX");
						}
						if (!this.resultReceived)
           				{
                            Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "reply was missing the result code");
           				}
					}
					else
					{
						Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "reply contained invalid message ID="+reqId);	
					}
				}
				else
				{
					Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "reply contained invalid length="+length);
				}
			}
			else
			{
				Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "reply was missing the STX");
			}
        } catch (Exception e) {
        	Trace.logError("ThreadReadDSSSLModeReply.performTask()", "caught an exception "+ e);
        }
        // stopThread leads to cleanup(), which wakes the caller; without it the caller would wait
        // the full timeout.
        stopThread();
	}
	
    /**
     * Override the cleanup method to set lock to notify
     */
    public void cleanup()
    {
        // notify must be called while holding the caller's lock; the caller releases it only while
        // inside wait().
        synchronized(this.lock)
        {
            this.lock.notify();
        }
    }
}
