package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.NoSuchElementException;

// this class implements the SNMP service
// it will continue running until the shutdown method is invoked

public class ThreadSnmpService
{
	// UDP receive buffer size
	public static final int MAX_DATAGRAM = 8192;

	// shutdown wait timeout - if shutdown doesn't happen within
	// this timeout, it is abandonded and we go on - should never
	// happen - only when in trouble
	private static final int SHUTDOWN_WAIT_TIMEOUT = 8000;
	private static final int SHUTDOWN_WAIT_TIMEOUT_SHORT = 1000;

	public static final int SNMP_REQUEST_PORT = 161;
	public static final int SNMP_TRAP_PORT = 162;

	private static final long QUEUE_WAIT_TIME = 1000;

	// single instance of main class object
	private static ThreadSnmpService m_tssInstance = new ThreadSnmpService();

	// thread which handles the request requests
	// everything is driven from this thread using a blocking queue
	private static MainThread m_mainThread;

	// socket used to send SNMP requests and receive SNMP responses
	private static DatagramSocket m_socketSnmpRqst;

	private ThreadSnmpService()
	{
	}


	public static ThreadSnmpService getInstance()
	{
		return m_tssInstance;
	}


	/**
	 * Calling this twice is harmless: a thread already running is kept. If the socket cannot be
	 * created, SocketException propagates and the service stays stopped.
	 */
	public static synchronized void startup() throws SocketException
	{
		getInstance();

		if (m_mainThread == null)
		{
			getInstance();
			m_mainThread = new MainThread();
		}
	}


	public static synchronized void shutdown()
	{
		getInstance();

		if (m_mainThread != null)
		{
			getInstance();
			// Keep a reference and clear the field before stopping, so new request() calls report
			// "not running" straight away while the thread shuts down.
			MainThread mainThreadTemp = m_mainThread;
			getInstance();
			m_mainThread = null;

			try
			{
				// Errors while stopping are ignored, so shutdown always returns with the service
				// marked as stopped.
				mainThreadTemp.stopThreadAndWait(SHUTDOWN_WAIT_TIMEOUT);
			}
			catch (Exception ex)
			{
			}
		}
	}


	// process a snmp request - returns response info - set up varbindlist
	// errorstatus and errorindex
	// returns false when the service is not running or on timeout - response info not set
	public boolean request(SnmpRequest rqst)
	{
		getInstance();
		// Copy the field to a local first, so a concurrent shutdown() that nulls it cannot land
		// between the null check and the call.
		MainThread mainThread = m_mainThread;

		if (mainThread == null)
		{
			// not running
			rqst.setErrorStatus(101);
			return false;
		}

		return mainThread.request(rqst);
	}


	// main thread handles requests, responses, and timeout-retries
	private static class MainThread extends ThreadContinuous
	{
		// requests waiting for responses
		BlockingQueue m_queueRequests;

		// thread to transmit request
		TxThread m_threadTx;

		// thread to receive responses
		RxThread m_threadRx;


		private MainThread() throws SocketException
		{
			super(0L);
			// The socket is created before the tx and rx threads start because both use it. It is
			// static and shared, so a later startup replaces it.
			m_socketSnmpRqst = new DatagramSocket();
			m_queueRequests = new BlockingQueue();

			// start tx thread
			m_threadTx = new TxThread();
			m_threadTx.setPriority(Thread.MIN_PRIORITY);
			m_threadTx.setDaemon(true);
			m_threadTx.setName("SNMP Service Tx Thread");
			// The threads are daemons, so they do not keep the JVM alive if shutdown() is never
			// called.
			m_threadTx.start();

			// start rx thread
			m_threadRx = new RxThread();
			m_threadRx.setPriority(Thread.MIN_PRIORITY);
			m_threadRx.setDaemon(true);
			m_threadRx.setName("SNMP Service Rx Thread");
			m_threadRx.start();

			// start snmp service thread
			setPriority(Thread.MIN_PRIORITY);
			setDaemon(true);
			setName("SNMP Service Main Thread");
			start();

			Trace.logInfo("SNMP:Main", "SNMP main thread started");
		}


		// take next snmp response from the receive queue
		// and notify the waiting requestor
		protected void performTask()
		{
			try
			{
				Assert.isNotEventDispatchThread();

				// take next response from queue
				// waits at most QUEUE_WAIT_TIME for one to arrive
				GetResponse resp = m_threadRx.remove();

				Trace.logInfo("SNMP:Main", "Processing response " + resp.getRequestId() + " from Rx queue");

				// notify requestor
				notifyRequestor(resp);
			}
			catch (ExceptionNoValue ex)
			{
				// nothing there now - just keep going
			}
			catch (InterruptedException e)
			{
				Trace.logError("SNMP:Main", "SNMP main thread - InterruptedException");
				// Only this pass of the task ends here. The thread itself is not stopped by this
				// return.
				return;
			}
		}


		// find request in request queue and notify requestor
		// a response whose request is no longer in the queue is dropped
		private void notifyRequestor(GetResponse resp)
		{
			synchronized (m_queueRequests)
			{
				for (int n = 0; n < m_queueRequests.size(); n++)
				{
					SnmpRequest rqst = (SnmpRequest)m_queueRequests.elementAt(n);

					// Replies are matched by request id alone. The first queued request with that
					// id gets the response.
					if (rqst.getRequestId() == resp.getRequestId())
					{
						// notify() needs the request's monitor. The response is also set under the
						// lock the waiter holds while checking isResponseAvailable(), so it cannot
						// be missed between the check and the wait.
						synchronized (rqst)
						{
							rqst.setResponse(resp);
							rqst.notify();
						}

						return;
					}
				}
			}
		}


		public boolean request(SnmpRequest rqst)
		{
			Assert.isNotEventDispatchThread();

			// The request is queued before its first transmit, so a reply that arrives quickly can
			// still be matched by notifyRequestor. The same request object stays queued across all
			// retries.
			m_queueRequests.add(rqst);

			int nTry = 0;

			while (true)
			{
				if (nTry > 0)
				{
					Trace.logInfo(
						"SNMP:Main",
						"SNMP Request " + rqst.getRequestId() + " RETRY=" + nTry);
				}

				// give request to tx thread to transmit it
				m_threadTx.addRequest(rqst);

				try
				{
					// wait until request completes or timeout
					synchronized (rqst)
					{
						Trace.logInfo(
							"SNMP:Main",
							"SNMP waiting for request " + rqst.getRequestId());
						// wait() can return on timeout as well as on notify, so the response flag
						// is checked afterwards. A timeout of 0 makes Java wait until notified. A
						// negative timeout throws IllegalArgumentException, which is caught below
						// and consumes a try. Without a reply, the caller can block for up to
						// (retries + 1) * timeout.
						if (!rqst.isResponseAvailable())
						{
							rqst.wait(rqst.getTimeout());
						}

						if (rqst.isResponseAvailable())
						{
							// success - processing is complete
							m_queueRequests.removeElement(rqst);
							Trace.logInfo("SNMP:Main",
								"SNMP Request " + rqst.getRequestId() +
								" Successful.  ErrorStatus=" + rqst.getErrorStatus() +
								" ErrorIndex=" + rqst.getErrorIndex());
							return true;
						}

						Trace.logInfo(
							"SNMP:Main",
							"SNMP Request " + rqst.getRequestId() + " TIMED OUT");
					}
				}
				catch (InterruptedException ex)
				{
					Trace.logError("SNMP:Main", "SNMP waiting for request - InterruptedException");
				}
				catch (IllegalArgumentException ex)
				{
					Trace.logError("SNMP:Main", "SNMP waiting for request - IllegalArgumentException");
				}
				catch (IllegalMonitorStateException ex)
				{
					Trace.logError("SNMP:Main", "SNMP waiting for request - IllegalMonitorStateException");
				}

				// too many timouts
				if (nTry++ >= rqst.getRetries()) break;
			}

			//Remove it from the queue right away before throwing away the reference
			m_queueRequests.removeElement(rqst);

			Trace.logError("SNMP:Main", "SNMP Request " + rqst.getRequestId() + " Exceeded MAX RETRIES ERROR=TIMEOUT");

			// The request is marked with error status 100 after the final failed try.
			rqst.setErrorStatus(100);

			return false;
		}


		// stop threads in reverse order
		protected void cleanup()
		{
			try
			{
				Assert.isNotEventDispatchThread();

				Trace.logInfo("SNMP:Main", "SNMP main thread cleanup");

				// stop tx thread
				Trace.logInfo("SNMP:Main", "Stopping SNMP Transmit Thread");
				// The tx thread stops before the socket closes, so it does not send on a closed
				// socket.
				m_threadTx.stopThreadAndWait(SHUTDOWN_WAIT_TIMEOUT);

				// close socket - wait for rx thread to stop
				Trace.logInfo("SNMP:Main", "Closing Socket");
				// Closing the shared socket makes the rx thread's blocking receive() fail. Only
				// then can the rx thread stop, which is why it is given the short timeout.
				m_socketSnmpRqst.close();

				Trace.logInfo("SNMP:Main", "Stopping SNMP Receive Thread");
				m_threadRx.stopThreadAndWait(SHUTDOWN_WAIT_TIMEOUT_SHORT);
			}
			catch (Exception ex)
			{
			}
		}
	}

	private static class TxThread extends ThreadContinuous
	{
		BlockingQueue m_queueTx;


		TxThread()
		{
			super(0L);
			m_queueTx = new BlockingQueue();

			Trace.logInfo("SNMP:Tx", "SNMP transmit thread started");
		}


		public synchronized void addRequest(SnmpRequest rqst)
		{
			// synchronized serialises concurrent callers adding to the tx queue.
			Trace.logInfo("SNMP:Tx", "SNMP Request " + rqst.getRequestId() + " added to Tx queue");
			m_queueTx.add(rqst);
		}


		protected void performTask()
		{
			try
			{
				Assert.isNotEventDispatchThread();

				// wait for next request to send
				//
				// wait with a timeout - a request added while this thread
				// was calling remove() would not wake it, so poll instead

				SnmpRequest rqst = (SnmpRequest)m_queueTx.remove(QUEUE_WAIT_TIME);

				Trace.logInfo("SNMP:Tx",
							  "Processing SNMP request " + rqst.getRequestId() + " from Tx Queue");

				// construct SNMP message to send
				AsnSequence asnseqMessage = new AsnSequence();
				// The version field is written as 0 in every request.
				asnseqMessage.add(new AsnInteger32(0)); // SNMP version
				asnseqMessage.add(new AsnOctetString(rqst.getCommunity()));

				Integer nRqstId = new Integer(rqst.getRequestId());
				AsnSequence asnseqGetRqstPdu = new AsnSequence(rqst.getRequestType());
				asnseqGetRqstPdu.add(new AsnInteger32(nRqstId.intValue()));
				// Error status and index are always 0 in a request. The agent fills them in its
				// response.
				asnseqGetRqstPdu.add(new AsnInteger32(0)); // error-status
				asnseqGetRqstPdu.add(new AsnInteger32(0)); // error-index
				asnseqMessage.add(asnseqGetRqstPdu);

				AsnSequence asnseqVarBindList = new AsnSequence();
				asnseqGetRqstPdu.add(asnseqVarBindList);

				VarBindList vblist = rqst.getVarBindList();

				for (int n = 0; n < vblist.size(); n++)
				{
					AsnSequence asnseqVarBind = new AsnSequence();
					asnseqVarBindList.add(asnseqVarBind);

					VarBind vb = vblist.varbindAt(n);
					asnseqVarBind.add(vb.getOidName());
					asnseqVarBind.add(vb.getAsnObject());
				}

				// encode the message to get it ready to send
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream doutPdu = new DataOutputStream(out);

				// The message is written as tag, then length of the value field, then value.
				// Encoding the length needs the full value size, so every varbind must be added
				// before this point.
				asnseqMessage.encodeTag(doutPdu);
				AsnSequence.encodeLength(doutPdu, asnseqMessage.getSizeOfValueField());
				asnseqMessage.encodeValue(doutPdu);
				byte[] abyPdu = out.toByteArray();

				DatagramPacket pkt = new DatagramPacket(
					abyPdu,
					abyPdu.length,
					rqst.getAddress(),
					SNMP_REQUEST_PORT);

				Trace.logInfo("SNMP:Tx",
							  "Sending SNMP datagram packet for Request " + rqst.getRequestId());

				// transmit it
				m_socketSnmpRqst.send(pkt);
			}
			catch (ExceptionNoValue e)
			{
				// no requests pending
			}
			catch (IOException ex)
			{
				Trace.logError("SNMP:Tx", "Error - IOException:" + ex.getMessage());
			}
			catch (ExceptionSnmpInvalidMessage ex)
			{
				Trace.logError("SNMP:Tx", "Error - ExceptionSnmpInvalidMessage:" + ex.getMessage());
			}
			catch (ExceptionInvalidIndex ex)
			{
				Trace.logError("SNMP:Tx", "Error - ExceptionInvalidIndex:" + ex.getMessage());
			}
			catch (ExceptionInvalidArgument ex)
			{
				Trace.logError("SNMP:Tx", "Error - ExceptionInvalidArgument:" + ex.getMessage());
			}
			catch (Exception ex)
			{
				Trace.logError("SNMP:Tx", "Error - Exception:" + ex.getMessage());
			}
		}


		protected void cleanup()
		{
			try
			{
				Trace.logInfo("SNMP:Tx", "SNMP TX thread cleanup");
			}
			catch (Exception ex)
			{
			}
		}
	}

	// thread to receive packets
	// keeps listening and puts decoded responses on the receive queue
	// for the main thread
	private static class RxThread extends ThreadContinuous
	{
		BlockingQueue m_queueRx;


		RxThread()
		{
			super(0L);
			m_queueRx = new BlockingQueue();

			Trace.logInfo("SNMP:Rx", "SNMP RX thread started");
		}


		public GetResponse remove() throws InterruptedException, ExceptionNoValue
		{
			try
			{
				return (GetResponse)m_queueRx.remove(QUEUE_WAIT_TIME);
			}
			catch (ExceptionInvalidArgument ex)
			{
				Trace.logError("SNMP:Rx", "Queue error - ExceptionInvalidArgument:" + ex.getMessage());
				throw new ExceptionNoValue();
			}
		}


		protected void performTask()
		{
			try
			{
				Assert.isNotEventDispatchThread();

				// wait for response
				byte[] byPktData = new byte[MAX_DATAGRAM];

				DatagramPacket pkt = new DatagramPacket(byPktData, MAX_DATAGRAM);
				m_socketSnmpRqst.receive(pkt);

				Trace.logInfo("SNMP:Rx", "SNMP RX Received datagram packet");

				// getData() returns the whole buffer, not only the received bytes. Decoding relies
				// on the encoded length, so trailing zero bytes are not read.
				byte[] byData = pkt.getData();
				ByteArrayInputStream in = new ByteArrayInputStream(byData);
				DataInputStream dinPdu = new DataInputStream(in);

				// read header of SNMP message from UDP packet
				int nTag = AsnObject.decodeTag(dinPdu);

				// 48 = SEQUENCE tag
				if (nTag != 48)
				{
					Trace.logError("SNMP:Rx", "Error - INVALID SNMP MESSAGE != SEQUENCE");
					return;
				}

				// The outer length bounds how much of the stream the message decode consumes.
				int nValueLen = AsnObject.decodeLength(dinPdu);

				// decode SNMP message
				AsnSequence asnseqMessage = new AsnSequence();
				asnseqMessage.decodeValue(dinPdu, nValueLen);

				AsnInteger32 asnintVersion = (AsnInteger32)asnseqMessage.asnobjectAt(0, 2);

				AsnOctetString asnstrCommunity = (AsnOctetString)asnseqMessage.asnobjectAt(1, 4);

				AsnSequence asnseqResponse = (AsnSequence)asnseqMessage.asnobjectAt(2, 162);
				AsnInteger32 asnintRequestId = (AsnInteger32)asnseqResponse.asnobjectAt(0, 2);
				AsnInteger32 asnintErrorStatus = (AsnInteger32)asnseqResponse.asnobjectAt(1, 2);
				AsnInteger32 asnintErrorIndex = (AsnInteger32)asnseqResponse.asnobjectAt(2, 2);

				AsnSequence asnseqVarBindList = (AsnSequence)asnseqResponse.asnobjectAt(3, 48);

				VarBindList vblist = new VarBindList();

				for (int n = 0; n < asnseqVarBindList.size(); n++)
				{
					AsnSequence asnseqVarBind = (AsnSequence)asnseqVarBindList.asnobjectAt(n, 48);
					AsnObjectIdentifier asnoidName =
						(AsnObjectIdentifier)asnseqVarBind.asnobjectAt(0, 6);
					// Tag 0 is passed for the value because a varbind value may be of any type.
					AsnObject asnobjValue = asnseqVarBind.asnobjectAt(1, 0);

					VarBind vb = new VarBind(asnoidName, asnobjValue);
					vblist.addVarBind(vb);
				}

				// Error status and index come from the agent as received. The main thread pairs
				// the response with its request by id.
				GetResponse resp = new GetResponse(vblist,
												   asnintRequestId.getIntegerValue(),
												   asnintErrorStatus.getIntegerValue(),
												   asnintErrorIndex.getIntegerValue());

				Trace.logInfo("SNMP:Rx",
							  "SNMP request " + resp.getRequestId() + " ready in receive queue");

				// queue up the response
				m_queueRx.add(resp);
			}
			catch (ExceptionSnmpInvalidMessage ex)
			{
				Trace.logError("SNMP:Rx", "Error - ExceptionSnmpInvalidMessage:" + ex.getMessage());
			}
			catch (NoSuchElementException ex)
			{
				Trace.logError("SNMP:Rx", "Error - NoSuchElementException:" + ex.getMessage());
			}
			catch (IOException ex)
			{
				Trace.logError("SNMP:Rx", "Error - IOException:" + ex.getMessage());
			}
			catch (Exception ex)
			{
				Trace.logError("SNMP:Rx", "Error - Exception:" + ex.getMessage());
			}
		}


		protected void cleanup()
		{
			try
			{
				Trace.logInfo("SNMP:Rx", "SNMP RX thread cleanup");
			}
			catch (Exception ex)
			{
			}
		}
	}
}
