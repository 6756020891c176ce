package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnOctetString;

import java.io.DataInputStream;
import java.util.ResourceBundle;

/**
 * This class receives the ASMP messages from the remote appliance. It
 * works closely with ThreadAsmpSession, which takes the received messages
 * out of this thread's queue and is notified when the connection is lost.
 *
 * @see ThreadAsmpSession
 */
public class ThreadAsmpRx extends ThreadContinuous
{
	public final static long MSGLOOP_SLEEP_TIME = 5; // Single Thread Loop Delay
	private final static long MSGLOOP_MAX_ITERATIONS = 100; // 500ms
	private final static long QUEUE_WAIT_TIME = 1000; // 1sec
	//
	// State Machine States
	//
	private final static int STATE_WAITING_SOH = 0;
	private final static int STATE_WAITING_SIGNATURE = 1;
	private final static int STATE_WAITING_SEQUENCE = 2;
	private final static int STATE_WAITING_COMMAND_ID = 3;
	private final static int STATE_WAITING_RECORD_LENGTH = 4;
	private final static int STATE_WAITING_DATA = 5;
	private final static int STATE_WAITING_TERMINATOR = 6;
	//
	// Class Variables
	//
	private int m_nState = STATE_WAITING_SOH;
	private BlockingQueue m_queueRx = new BlockingQueue();
	private DataInputStream m_disAppliance = null;
	private boolean m_bConnected = false;
	//
	// Helper Classes
	//
	private ThreadAsmpSession m_asmpsession = null;
	static ResourceBundle res = ResourceBundle.getBundle("com.valtarex.protocols.asmp.Res");

	/**
	 * Constructor for the class: ThreadAsmpRx
	 *
	 * @param asmpsession session to notify about connection changes
	 * @param dis stream from the remote appliance
	 */
	ThreadAsmpRx(ThreadAsmpSession asmpsession, DataInputStream dis)
	{
		// Passes MSGLOOP_SLEEP_TIME (5 ms) as the delay between performTask calls.
		super(MSGLOOP_SLEEP_TIME);

		// Log the thread start.
		Trace.logInfo( "ASMP:Rx", "ASMP Rx Thread Started" );

		// Set the thread name before starting.
		this.setName("ASMP Rx Thread"); // Set the thread name before starting.

		m_disAppliance = dis;
		m_asmpsession = asmpsession;

		// Set the Connection to TRUE.
		m_bConnected = true;
	}

	/**
	 * Method for granting access to received records
	 *
	 * @return the next received request
	 *
	 * @throws ExceptionNoValue if no request arrived in time
	 */
	AsmpRequest remove() throws ExceptionNoValue
	{
		try
		{
			// Waits up to QUEUE_WAIT_TIME (1000 ms) for a record.
			return (AsmpRequest)m_queueRx.remove(QUEUE_WAIT_TIME);
		}
		catch(ExceptionInvalidArgument ex)
		{
			// ExceptionInvalidArgument from the queue is logged and reported to callers as no
			// value, the same as a timeout.
			Trace.logError( "ASMP:Rx", ex.getMessage(), ex);
			throw new ExceptionNoValue();
		}
	}

	/**
	 * Thread Perform Task Override for the class ThreadAsmpRx.
	 * Reads one ASMP record and enqueues it.
	 */
	protected void performTask()
	{
		try
		{
			//
			// Wait for ASMP record start byte.
			//

			Trace.logInfo( "ASMP:Rx", "Waiting for SOH" );

			// readByte blocks until a byte arrives; end of stream throws EOFException, which the
			// catch below treats as a lost connection.
			byte bySoh = m_disAppliance.readByte();

			// A non-SOH byte is dropped and the next call reads again, so the reader
			// resynchronises one byte at a time on the next 0x01.
			if (bySoh == 0x01)
			{
				Trace.logInfo( "ASMP:Rx", "Received SOH" );
			}
			else
			{
				// Anything other than SOH is ignored.
				return;
			}

			//
			// Wait for ASMP record signature "ASMP".
			//

			Trace.logInfo( "ASMP:Rx", "Waiting for Signature" );

			byte[] abySignature = new byte[4];
			int nSignatureLength = abySignature.length;
			m_disAppliance.readFully(abySignature, 0, nSignatureLength);
			// Decoded with the platform default charset; the comparison below ignores case, so
			// "asmp" is accepted too.
			String szSignature = new String(abySignature);

			Trace.logInfo( "ASMP:Rx", "Received Signature=" + szSignature);

			if (szSignature.equalsIgnoreCase("ASMP")==false)
			{
				Trace.logError( "ASMP:Rx", "ASMP SIGNATURE INVALID" );
				return;
			}

			//
			// Wait for ASMP record sequence number.
			//

			Trace.logInfo( "ASMP:Rx", "Waiting for Sequence Number" );

			// Sequence is read as an unsigned 16-bit big-endian value, range 0 to 65535, matching
			// writeShort on the transmit side.
			int nSequence = m_disAppliance.readUnsignedShort();

			Trace.logInfo( "ASMP:Rx", "Sequence Number=" + nSequence );

			//
			// Wait for ASMP record command ID.
			//

			Trace.logInfo( "ASMP:Rx", "Waiting for Request ID" );

			int nRequestID = m_disAppliance.readUnsignedByte();

			Trace.logInfo( "ASMP:Rx", "Request ID=" + nRequestID );

			//
			// Wait for ASMP record length.
			//

			Trace.logInfo( "ASMP:Rx", "Waiting for Record Length" );

			// Length is a signed 32-bit big-endian int; only the upper bound is checked below.
			int nRecLen = m_disAppliance.readInt();

			Trace.logInfo( "ASMP:Rx", "Record Length=" + nRecLen );

			//
			// Is the ASMP record data length beyond the max length of 256kb?
			//

			if (nRecLen > (1024*256))
			{
				Trace.logError( "ASMP:Rx", "ASMP LENGTH TOO BIG" );
				return;
			}

			//
			// Wait for ASMP record data.
			//

			Trace.logInfo( "ASMP:Rx", "Waiting for Record Data" );

			// A negative length passes the size check and makes this allocation throw, which the
			// catch handles as a lost connection.
			byte[] abyRxData = new byte[nRecLen];

			// Zero length is allowed and yields an empty data array.
			m_disAppliance.readFully(abyRxData, 0, nRecLen);

			Trace.logInfo( "ASMP:Rx", "Received Record Data" );

			//
			// Wait for ASMP record end-of-packet marker (0x0D).
			//

			Trace.logInfo( "ASMP:Rx", "Waiting for Terminator" );

			byte byTerminator = m_disAppliance.readByte();

			// On a wrong terminator the already read record is discarded and not queued.
			if (byTerminator != 0x0D)
			{
				Trace.logError( "ASMP:Rx", "INVALID TERMINATOR=" + byTerminator );
				return;
			}
			else
			{
				Trace.logInfo( "ASMP:Rx", "Received Terminator" );
			}

			//
			// We have received a complete ASMP message, so enqueue it.
			//

			AsmpRequest arRx = new AsmpRequest(abyRxData, nRequestID, nSequence);

			AsnOctetString aos = new AsnOctetString(abyRxData);
			Trace.logInfo( "ASMP:Rx", "RecordData=" + aos.getStringValue() );

			// Only records that passed every check reach the queue that remove() drains.
			m_queueRx.add(arRx);
		}
		catch(Exception ex)
		{
			// Any exception, including EOF or a read error part way through a record, lands here.
			Trace.logInfo("ASMP:Rx", "Connection lost. Reason=" + ex.getMessage());

			//
			// Notify the observer that our connection to
			// the remote appliance has been lost.
			//
			m_asmpsession.notifyObserverConnectionLost(res.getString("IDS_Connection_Lost"));

			//
			// If this is an SSL connection and we're still supporting
			// backwards compatibility, but we haven't completed the
			// session setup yet, then let the thread stay alive.
			//
			if (m_asmpsession.isSslConnection() &&
				m_asmpsession.isBackwardCompatible() &&
				!m_asmpsession.isSessionSetupComplete())
			{
				return; // Leave the thread active.
			}

			// Clearing the stream and flag before stopThread makes isConnected report false from
			// here on.
			m_disAppliance = null;
			m_bConnected = false;
			this.stopThread();
		}
	}

	/**
	 * Thread Clean Up Override for the class ThreadAsmpRx.
	 */
	protected void cleanup()
	{
		try
		{
			Trace.logInfo( "ASMP:Rx", "ASMP Rx Thread Cleanup" );
		}
		catch (Exception ex)
		{
			// Do Nothing
		}
	}

	/**
	 * Public Method for the class: IsConnected
	 *
	 * @return boolean
	 */
	public boolean isConnected()
	{
		return m_bConnected;
	}
}
