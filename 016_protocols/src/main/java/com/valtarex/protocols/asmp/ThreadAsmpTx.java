package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnOctetString;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class handles transmitting over the ASMP socket.
 *
 * The call for transmitting a request is request(). Requests are
 * queued up in a BlockingQueue which is emptied in a thread.
 *
 * @see ThreadAsmpSession
 */
public class ThreadAsmpTx extends ThreadContinuous
{
    //
    // Class Constants.
    //
    private final static long MSGLOOP_SLEEP_TIME = 5; // Single Thread Loop Delay
    private final static long QUEUE_WAIT_TIME = 1000; // 1sec

    //
    // Class Variables.
    //
    private BlockingQueue m_queueTx = new BlockingQueue();
    private boolean m_bConnected = true;
    private OutputStream m_osAppliance = null;

	/**
	 * Constructor for the class: ThreadAsmpTx
	 *
	 * @param osAppliance stream to the remote appliance
	 */
	ThreadAsmpTx(OutputStream osAppliance)
	{
		super(MSGLOOP_SLEEP_TIME);

		Trace.logInfo( "ASMP:Tx", "ASMP Tx Thread Started" );

		// Set the thread name before starting.
		this.setName("ASMP Tx Thread"); // Set the thread name before starting.

		// Keep the stream to the appliance.
		m_osAppliance = osAppliance;
    }

	/**
	 * Queues a request for transmission
	 *
	 * @param arTx request to send
	 *
	 * @throws IOException if the connection has been lost
	 */
	void request(AsmpRequest arTx) throws IOException
	{
		// Once a write has failed m_bConnected stays false, so every later request is refused with
		// IOException rather than queued.
		if(m_bConnected)
	    {
			m_queueTx.add(arTx);
	    }
		else
			throw new IOException();

	}

    /**
	 * Thread Perform Task Override for the class ThreadAsmpTx.
	 * Sends one queued request.
	 */
	protected void performTask()
	{
		AsmpRequest arTx = null;
		byte[] byData = null;

		try
		{
			try
			{
				// Wait for Request
				arTx = (AsmpRequest) m_queueTx.remove(QUEUE_WAIT_TIME);

				// Build the Asmp Transaction
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				// Write the message header.
				dos.writeByte(0x01);                 // Start of Header.
				dos.writeBytes("ASMP");              // ASMP Signature.
				// writeShort keeps only the low 16 bits, so sequence 65536 goes out as 0.
				dos.writeShort(arTx.getSequence());  // Message Sequence Number.
				dos.writeByte(arTx.getCommandID());  // Request ID.

				// Write the message body.
		        byte[] abyTxData = arTx.getData();
				// A 10-byte payload gives a 4+1+4+2+1+10+1 frame of 23 bytes total? Header is
				// 1+4+2+1+4 = 12, plus 10 data and 1 terminator, 23 bytes.
				dos.writeInt(abyTxData.length);
				dos.write(abyTxData);

				// Write the end-of-packet.
		        dos.writeByte(0x0D);

				// The whole frame is built in memory first so it goes out in a single write.
				byData = baos.toByteArray();

				AsnOctetString aos = new AsnOctetString(abyTxData);
				Trace.logInfo( "ASMP:Tx", "RecordData=" + aos.getStringValue() );

				if(m_osAppliance == null)
					throw new IOException("Connection lost");

				m_osAppliance.write(byData);
				m_osAppliance.flush();
			}

			catch(ExceptionInvalidArgument ex)
			{
                Trace.logError( "ASMP:Tx", ex.getMessage() );
        	}
			catch(ExceptionNoValue ex)
			{
				// Do Nothing
			}
   		}

		catch(IOException ex)
    	{
			Trace.logError( "ASMP:Tx", "Caught IOException" + ex.getMessage() );
			// After a write failure the stream is dropped, but the thread is not stopped and keeps
			// polling the queue.
			m_osAppliance = null;
			m_bConnected = false;
		}
	}

	/**
	 * Thread Clean Up Override for the class ThreadAsmpTx.
	 */
	protected void cleanup()
	{
		try
		{
			Trace.logInfo( "ASMP:Tx", "ASMP Tx Thread Cleanup" );
		}
		catch (Exception ex)
		{
			// Do Nothing
		}
	}
}
