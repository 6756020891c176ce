/*
 * Builds, sends and reads the binary request/reply messages exchanged over the SSLSocket given to
 * the constructor. Each send method first encodes its fields into a memory buffer so the total
 * length is known. It then writes STX, a 4-byte big-endian total length, a 4-byte message ID, the
 * fields and ETX to the socket. Each read method starts an inner reader thread on the same socket
 * and waits on a private lock object, for up to READ_TIMEOUT milliseconds, for that thread to
 * parse the reply. The reader publishes its outcome through public fields and wakes the caller
 * from cleanup(). A send is meant to precede its matching read, since the reader consumes whatever
 * arrives next on the socket.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

public class CpsAuthMsg
{
	public static final String					CNAME = "CpsAuthMsg";
	
	static ResourceManager 						res = ResourceManager.getManager("com.valtarex.telnet.Res");
	
	// constants for message encoding
	private static final int					STX = 0x02;
	private static final int					ETX = 0x03;
	/**
	 * Message IDs pair each request with its reply (1 with 2, 3 with 4), and each reader rejects
	 * any reply whose ID is not the one it expects.
	 */
	private static final int					MSG_ID_AUTH_REQUEST = 1;
	private static final int					MSG_ID_AUTH_REQUEST_REPLY = 2;
	private static final int					MSG_ID_TELNET_CONNECT_REQUEST = 3;
	private static final int					MSG_ID_TELNET_CONNECT_REQUEST_REPLY = 4;
	/**
	 * Field IDs only have meaning within one message type, so the random number IDs below reuse
	 * the values 2 and 3 that the username and password use in the authentication request.
	 */
	private static final int					FIELD_ID_PORT_NUMBER = 1;
	private static final int					FIELD_ID_USERNAME = 2;
	private static final int					FIELD_ID_PASSWORD = 3;
	private static final int					FIELD_ID_DEVICE_RANDOM_NUMBER = 2;
	private static final int					FIELD_ID_CLIENT_RANDOM_NUMBER = 3;
	private static final int					FIELD_ID_RESULT_CODE = 1;
	/**
	 * Written as a 4-byte int in place of a field ID; the end of the field list is found only by
	 * reading this value.
	 */
	private static final int					FIELD_TERMINATOR = -1;
	/**
	 * All lengths are in bytes. A field's length word counts its own 4-byte ID and 4-byte length
	 * as well as its data, so a field carrying one int is 4 + 4 + 4 = 12.
	 */
	private static final int					LENGTH_FIELD_ID = 4;
	private static final int					LENGTH_FIELD_LENGTH = 4;
	private static final int					LENGTH_RESULT_CODE = 4;
	private static final int					LENGTH_PORT_NUMBER = 4;
	private static final int					LENGTH_FIELD_TERMINATOR = 4;
	private static final int					LENGTH_STX = 1;
	private static final int					LENGTH_MESSAGE_LENGTH = 4;
	private static final int					LENGTH_ETX = 1;
	private static final int					LENGTH_MSG_ID = 4;
	private static final int					LENGTH_CLIENT_RANDOM_NUMBER = 4;
	private static final int					LENGTH_DEVICE_RANDOM_NUMBER = 4;

	// Result code values
	public static final int						RESULT_SUCCESS = 0;
	/**
	 * Values that can appear in a reply's result code field; the read methods return the received
	 * value unchanged, so callers compare it against these.
	 */
	public static final int						RESULT_PORT_IN_USE = 1;
	public static final int						RESULT_INVALID_PORT_NUMBER = 2;
	public static final int						RESULT_SECURITY_HANDSHAKE_FAILED = 3;
	public static final int						RESULT_ACCESS_DENIED = 4;
	public static final int						RESULT_INVALID_MSG_FORMAT = 5;
	public static final int						RESULT_INVALID_LOGIN = 6;
	public static final int						RESULT_MODE_NOT_SSL = 7;
	public static final int						RESULT_SERIAL_PORT_CONNECT_FAILURE = 8;
	
	// time to wait for reply message
	private static final int					READ_TIMEOUT = 45000;
	
	// maximum length for the expected reply message
	private static final int 					MAX_REPLY_LENGTH = 128;
	
	/**
	 * Shared by both send methods and by the inner reader threads, which reach it through the
	 * enclosing instance.
	 */
	private SSLSocket							m_ssls = null;

	public CpsAuthMsg(SSLSocket ssls)
	{
		m_ssls = ssls;
	}

	/**
	 * Encodes the port, username and password fields and writes them as a MSG_ID_AUTH_REQUEST
	 * message. Example with a 5-byte username and a 6-byte password: the fields are 12 + 13 + 14
	 * bytes, plus 4 for the terminator, giving 43; the total length written is 1 + 4 + 4 + 43 + 1
	 * = 53.
	 */
	public void sendSSLModeRequest(int nNodePhysicalPort,
								   String szUsername, 
								   String szPassword) throws SSLException,
								   							 ExceptionRequestFailed
	{
		DataOutputStream 		dosSocket;
    	BufferedOutputStream 	bosSocket;
    	DataOutputStream 		dos;
    	ByteArrayOutputStream	baos;
    	byte[]					abyMsg;
    	byte[]					abyUsername;
    	byte[]					abyPassword;
		
    	Trace.logInfo(CNAME + ".sendSSLModeRequest()", "entered");
    	
		try
		{
	    	// write our message to a buffer - we need to do this so we can
	    	// know the length of the message and fields
	    	baos = new ByteArrayOutputStream();
	    	dos = new DataOutputStream(baos);
	    	
	    	// port number field
	    	Trace.logInfo(CNAME + ".sendSSLModeRequest()", "encoding port number field value=" + nNodePhysicalPort);
	    	dos.writeInt(FIELD_ID_PORT_NUMBER);
	    	dos.writeInt(LENGTH_FIELD_ID + LENGTH_FIELD_LENGTH + LENGTH_PORT_NUMBER);
	    	dos.writeInt(nNodePhysicalPort);
	    	
	    	// username field
	    	Trace.logInfo(CNAME + ".sendSSLModeRequest()", "encoding username field");
	    	// getBytes() uses the platform default charset. No terminator is added to the string,
	    	// because the field length carries its size.
	    	abyUsername = szUsername.getBytes();
	    	dos.writeInt(FIELD_ID_USERNAME);
	    	dos.writeInt(LENGTH_FIELD_ID + LENGTH_FIELD_LENGTH + abyUsername.length);
	    	dos.write(abyUsername);
	    	
	    	// password field
	    	Trace.logInfo(CNAME + ".sendSSLModeRequest()", "encoding password field");
	    	abyPassword = szPassword.getBytes();
	    	dos.writeInt(FIELD_ID_PASSWORD);
	    	dos.writeInt(LENGTH_FIELD_ID + LENGTH_FIELD_LENGTH + abyPassword.length);
	    	dos.write(abyPassword);
	    	
	    	// field terminator
	    	dos.writeInt(FIELD_TERMINATOR);
	    	
	    	// get outputstream on socket
	    	Trace.logInfo(CNAME + ".sendSSLModeRequest()",
	    				  "Getting DataOutputStream on SSL socket");
	    	dosSocket = new DataOutputStream(m_ssls.getOutputStream());
	    	// The header and body are written through dosSocket, which is the stream this buffered
	    	// stream wraps; flushing bosSocket at the end also flushes the underlying socket
	    	// stream.
	    	bosSocket = new BufferedOutputStream(dosSocket);
	    	
	    	// write the header
	    	abyMsg = baos.toByteArray(); 
	    	Trace.logInfo(CNAME + ".sendSSLModeRequest()",
	    				  "Writing authentication request message to socket");
	    	dosSocket.writeByte(STX);
	    	// The total length counts the STX, the length word itself, the ID and the ETX as well
	    	// as the encoded fields.
	    	dosSocket.writeInt(LENGTH_STX + LENGTH_MESSAGE_LENGTH +
	    					   LENGTH_MSG_ID + abyMsg.length + LENGTH_ETX);
	    	dosSocket.writeInt(MSG_ID_AUTH_REQUEST);
	    	dosSocket.write(abyMsg);
	    	dosSocket.writeByte(ETX);
	    	bosSocket.flush();
		}
		catch(SSLException ex)
		{
			// SSLException extends IOException, so this catch has to come before the IOException
			// catch. It rethrows a new SSLException that carries only the message.
			throw new SSLException(ex.getMessage());
		}
		catch(IOException ex)
		{
			Trace.logError(CNAME + ".sendSSLModeRequest()",
						   "Caught IOException " + ex.getMessage());
			// Any other I/O failure reaches the caller as ExceptionRequestFailed.
			throw new ExceptionRequestFailed(ex.getMessage());
		}
	}

	/**
	 * Sends a MSG_ID_TELNET_CONNECT_REQUEST with three fixed 12-byte int fields. The body is 3 *
	 * 12 + 4 = 40 bytes, so the total length written is 1 + 4 + 4 + 40 + 1 = 50.
	 */
	public void sendDSSSLModeRequest(int nNodePhysicalPort,
								   	 int nClientRandomNumber, 
								   	 int nDeviceRandomNumber) throws SSLException,
								   							 		 ExceptionRequestFailed
	{
		DataOutputStream 		dosSocket;
    	BufferedOutputStream 	bosSocket;
    	DataOutputStream 		dos;
    	ByteArrayOutputStream	baos;
    	byte[]					abyMsg;
		
    	Trace.logInfo(CNAME + ".sendDSSSLModeRequest()", "entered");
    	
		try
		{
	    	// write our message to a buffer - we need to do this so we can
	    	// know the length of the message and fields
	    	baos = new ByteArrayOutputStream();
	    	dos = new DataOutputStream(baos);
	    	
	    	// port number field
	    	Trace.logInfo(CNAME + ".sendDSSSLModeRequest()", "encoding port number field value=" + nNodePhysicalPort);
	    	dos.writeInt(FIELD_ID_PORT_NUMBER);
	    	dos.writeInt(LENGTH_FIELD_ID + LENGTH_FIELD_LENGTH + LENGTH_PORT_NUMBER);
	    	dos.writeInt(nNodePhysicalPort);
	    	
	    	// device random number field
	    	Trace.logInfo(CNAME + ".sendDSSSLModeRequest()", "encoding device random number field value=" + nDeviceRandomNumber);
	    	// The device random number field is written before the client field, although the
	    	// parameters list the client number first.
	    	dos.writeInt(FIELD_ID_DEVICE_RANDOM_NUMBER);
	    	dos.writeInt(LENGTH_FIELD_ID + LENGTH_FIELD_LENGTH + LENGTH_DEVICE_RANDOM_NUMBER);
	    	dos.writeInt(nDeviceRandomNumber);

	    	// client random number field
	    	Trace.logInfo(CNAME + ".sendDSSSLModeRequest()", "encoding client random number field value=" + nClientRandomNumber);
	    	dos.writeInt(FIELD_ID_CLIENT_RANDOM_NUMBER);
	    	dos.writeInt(LENGTH_FIELD_ID + LENGTH_FIELD_LENGTH + LENGTH_CLIENT_RANDOM_NUMBER);
	    	dos.writeInt(nClientRandomNumber);
	    	
	    	// field terminator
	    	dos.writeInt(FIELD_TERMINATOR);
	    	
	    	// get outputstream on socket
	    	Trace.logInfo(CNAME + ".sendDSSSLModeRequest()",
	    				  "Getting DataOutputStream on SSL socket");
	    	dosSocket = new DataOutputStream(m_ssls.getOutputStream());
	    	bosSocket = new BufferedOutputStream(dosSocket);
	    	
	    	// write the header
	    	abyMsg = baos.toByteArray(); 
	    	Trace.logInfo(CNAME + ".sendDSSSLModeRequest()",
	    				  "Writing TELNET connect message to socket");
	    	dosSocket.writeByte(STX);
	    	dosSocket.writeInt(LENGTH_STX + LENGTH_MESSAGE_LENGTH +
	    					   LENGTH_MSG_ID + abyMsg.length + LENGTH_ETX);
	    	dosSocket.writeInt(MSG_ID_TELNET_CONNECT_REQUEST);
	    	dosSocket.write(abyMsg);
	    	dosSocket.writeByte(ETX);
	    	bosSocket.flush();
		}
		catch(SSLException ex)
		{
			throw new SSLException(ex.getMessage());
		}
		catch(IOException ex)
		{
			Trace.logError(CNAME + ".sendDSSSLModeRequest()",
						   "Caught IOException " + ex.getMessage());
			throw new ExceptionRequestFailed(ex.getMessage());
		}
	}

	/**
	 * Returns the result code from an authentication reply, or throws ExceptionRequestFailed if no
	 * result code field was parsed before the wait ended.
	 */
	public int readSSLModeReply() throws ExceptionRequestFailed
	{
		ThreadReadSSLModeReply	trsslmr;
		Object 					objectNotify = new Object();
		
		// The lock is taken before the reader starts. The reader's cleanup() must own the same
		// monitor to notify, so it blocks until wait() releases the monitor, and the notification
		// cannot fire before the caller is waiting.
		synchronized(objectNotify)
		{
			trsslmr = new ThreadReadSSLModeReply(objectNotify);
			trsslmr.start();
		
			try
			{
				// Returns either when notified or when 45000 ms have passed; the code does not
				// distinguish the two cases.
				objectNotify.wait(READ_TIMEOUT);
				Trace.logInfo(CNAME + ".readSSLModeReply()", "back from wait() call");
				// Only the flag decides the outcome. A reply whose result code field was parsed
				// counts as valid even if its ETX was wrong or a later read failed.
				if(trsslmr.m_bResultCode == false)
				{
					Trace.logInfo(CNAME + ".readSSLModeReply()",
							  	  "did not receive a valid reply");
					throw new ExceptionRequestFailed("did not receive a valid reply");
				}
				else
				{
					Trace.logInfo(CNAME + ".readSSLModeReply()",
								  "returning result code=" + trsslmr.m_nResult);
					return(trsslmr.m_nResult);
				}
			}
			catch(InterruptedException ex)
			{
				Trace.logError(CNAME + ".readSSLModeReply()",
						   	   "caught InterruptedExcepiton() " + ex.getMessage());
				// An interrupt during the wait is reported the same way as a missing reply.
				throw new ExceptionRequestFailed("interrupted while waiting for reply");
			}
		}
	}

	/**
	 * Same wait-and-check sequence as readSSLModeReply, but it uses the reader that expects a
	 * MSG_ID_TELNET_CONNECT_REQUEST_REPLY.
	 */
	public int readDSSSLModeReply() throws ExceptionRequestFailed
	{
		ThreadReadDSSSLModeReply	trdssslmr;
		Object 						objectNotify = new Object();
		
		synchronized(objectNotify)
		{
			trdssslmr = new ThreadReadDSSSLModeReply(objectNotify);
			trdssslmr.start();
		
			try
			{
				objectNotify.wait(READ_TIMEOUT);
				Trace.logInfo(CNAME + ".readDSSSLModeReply()", "back from wait() call");
				if(trdssslmr.m_bResultCode == false)
				{
					Trace.logInfo(CNAME + ".readDSSSLModeReply()",
								  "did not receive a valid reply");
					throw new ExceptionRequestFailed("did not receive a valid reply");
				}
				else
				{
					Trace.logInfo(CNAME + ".readDSSSLModeReply()",
								  "returning result code=" + trdssslmr.m_nResult);
					return(trdssslmr.m_nResult);
				}
			}
			catch(InterruptedException ex)
			{
				Trace.logError(CNAME + ".readDSSSLModeReply()",
						   	   "caught InterruptedExcepiton() " + ex.getMessage());
				throw new ExceptionRequestFailed("interrupted while waiting for reply");
			}
		}
	}

	/**
	 * Parses one authentication reply from the socket on its own thread and then signals the
	 * waiting readSSLModeReply call.
	 */
	private class ThreadReadSSLModeReply extends ThreadContinuous
	{
		/**
		 * Written by the reader thread and read by the caller after wait() returns. m_nResult
		 * stays -1 and m_bResultCode stays false until a result code field is decoded.
		 */
		public int			m_nResult = -1;
		public boolean		m_bResultCode = false;
		private Object		m_objectNotify;
		
		public ThreadReadSSLModeReply(Object objectNotify)
		{
			super(0);
			
			// object to notify when the thread finishes
			m_objectNotify = objectNotify;
		}

		/**
		 * Reads and checks the header in order (STX, length, message ID), then decodes fields
		 * until the terminator and finally checks the ETX. Any header check that fails stops the
		 * thread without setting a result.
		 */
		public void performTask()
		{
			DataInputStream 	dis;
			int 				nStx;
			int 				nMsgLength;
			int 				nMsgId;
			int 				nFieldId;
			int 				nFieldLength;
			int 				nEtx;
			byte[]				byFieldData;
			
			try
			{
				Trace.logInfo("ThreadReadSSLModeReply.performTask()",
						      "Getting DataInputStream on SSL socket");
				dis = new DataInputStream(m_ssls.getInputStream());
				Trace.logInfo("ThreadReadSSLModeReply.performTask()",
						      "Successfully got a DataInputStream on SSL socket");

				// readUnsignedByte yields 0 to 255; end of stream or a socket error throws, which
				// the catch below logs.
				nStx = dis.readUnsignedByte();
				if(nStx != STX)
				{
					Trace.logInfo("ThreadReadSSLModeReply.performTask()",
					      		  "reply was missing the STX");
					stopThread();
					return;
				}
				nMsgLength = dis.readInt();
				// The length must be between 1 and MAX_REPLY_LENGTH (128). The same bound later
				// limits how large a discarded field can be.
				if((nMsgLength <= 0) || (nMsgLength > MAX_REPLY_LENGTH))
				{
					Trace.logInfo("ThreadReadSSLModeReply.performTask()",
					      		  "reply contained invalid length=" + nMsgLength);
					stopThread();
					return;
				}
				Trace.logInfo("ThreadReadSSLModeReply.performTask()",
		  		      		  "reply message length=" + nMsgLength);
				nMsgId = dis.readInt();
				if(nMsgId != MSG_ID_AUTH_REQUEST_REPLY)
				{
					Trace.logInfo("ThreadReadSSLModeReply.performTask()",
				      			  "reply contained invalid message ID=" + nMsgId);
					stopThread();
					return;
				}

				Trace.logInfo("ThreadReadSSLModeReply.performTask()",
	  		      		 	  "reply message ID=" + nMsgId);
				
				Trace.logInfo("ThreadReadReply.performTask()", "decoding fields in reply");
				// The loop ends only on the terminator, an early return on a bad field length, or
				// an exception from the stream.
				while(true)
				{
					nFieldId = dis.readInt();

					// check for terminator
					if(nFieldId == FIELD_TERMINATOR)
					{
						Trace.logInfo("ThreadReadSSLModeReply.performTask()",
			      			  		"received field terminator");
						break;
					}
					
					// process the various fields we might get
					switch(nFieldId)
					{
						// The declared field length is read but not checked; exactly one 4-byte
						// int is taken as the result value.
						case FIELD_ID_RESULT_CODE:
							Trace.logInfo("ThreadReadSSLModeReply.performTask()",
		      			  				  "received result code field");
							
							// get length and reply value
							nFieldLength = dis.readInt();
							m_nResult = dis.readInt();
							m_bResultCode = true;
							Trace.logInfo("ThreadReadSSLModeReply.performTask()",
		      			  				  "result code=" + m_nResult);
							break;
							
						default:

							// unknown field - discard
								Trace.logInfo("ThreadReadSSLModeReply.performTask()",
		      			  				      "received uknown field ID=" + nFieldId);
							nFieldLength = dis.readInt();
							// Rejecting negative lengths and lengths above nMsgLength keeps the
							// discard buffer at 128 bytes or less, and avoids a
							// NegativeArraySizeException.
							if((nFieldLength < 0) || (nFieldLength > nMsgLength))
							{
								Trace.logInfo("ThreadReadSSLModeReply.performTask()",
											  "reply contained invalid field length=" + nFieldLength);
								stopThread();
								return;
							}
							byFieldData = new byte[nFieldLength];
							dis.readFully(byFieldData);
							break;
					}
				}

				// next should be our ETX
				nEtx = dis.readUnsignedByte();
				// A wrong ETX is only logged; a result code already decoded is still reported to
				// the caller.
				if(nEtx != ETX)
				{
						Trace.logInfo("ThreadReadSSLModeReply.performTask()",
									  "missing ETX");
				}


				if(m_bResultCode == false)
				{
					Trace.logInfo("ThreadReadSSLModeReply.performTask()",
								  "reply was missing the result code");
				}
			}
			catch(Exception ex)
			{
				// Errors such as end of stream are logged here, and the thread then falls through
				// to stopThread like every other path.
				Trace.logInfo("ThreadReadSSLModeReply.performTask()",
							  "caught an exception " + ex);
			}

			stopThread();
		}

		/**
		 * Wakes the caller that is waiting in readSSLModeReply. notify() needs the monitor, so it
		 * synchronizes on the same lock object the caller waits on.
		 */
		public void cleanup()
		{
			synchronized(m_objectNotify)
			{
				m_objectNotify.notify();
			}
		}
	}

	/**
	 * Same parsing as ThreadReadSSLModeReply, except that it accepts only
	 * MSG_ID_TELNET_CONNECT_REQUEST_REPLY and logs caught exceptions as errors.
	 */
	private class ThreadReadDSSSLModeReply extends ThreadContinuous
	{
		public int			m_nResult = -1;
		public boolean		m_bResultCode = false;
		private Object		m_objectNotify;
		
		public ThreadReadDSSSLModeReply(Object objectNotify)
		{
			super(0);
			
			// object to notify when the thread finishes
			m_objectNotify = objectNotify;
		}

		public void performTask()
		{
			DataInputStream 	dis;
			int 				nStx;
			int 				nMsgLength;
			int 				nMsgId;
			int 				nFieldId;
			int 				nFieldLength;
			int 				nEtx;
			byte[]				byFieldData;
			
			try
			{
				Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
						      "Getting DataInputStream on SSL socket");
				dis = new DataInputStream(m_ssls.getInputStream());
				Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
						      "Successfully got a DataInputStream on SSL socket");

				nStx = dis.readUnsignedByte();
				if(nStx != STX)
				{
					Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
					      		  "reply was missing the STX");
					stopThread();
					return;
				}
				nMsgLength = dis.readInt();
				if((nMsgLength <= 0) || (nMsgLength > MAX_REPLY_LENGTH))
				{
					Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
					      		  "reply contained invalid length=" + nMsgLength);
					stopThread();
					return;
				}
				Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
		  		      		  "reply message length=" + nMsgLength);
				nMsgId = dis.readInt();
				if(nMsgId != MSG_ID_TELNET_CONNECT_REQUEST_REPLY)
				{
					Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
				      			  "reply contained invalid message ID=" + nMsgId);
					stopThread();
					return;
				}

				Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
	  		      		 	  "reply message ID=" + nMsgId);
				
				Trace.logInfo("ThreadReadDSSSLModeReply.performTask()", "decoding fields in reply");
				while(true)
				{
					nFieldId = dis.readInt();

					// check for terminator
					if(nFieldId == FIELD_TERMINATOR)
					{
						Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
			      			  		"received field terminator");
						break;
					}
					
					// process the various fields we might get
					switch(nFieldId)
					{
						case FIELD_ID_RESULT_CODE:
							Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
		      			  				  "received result code field");
							
							// get length and reply value
							nFieldLength = dis.readInt();
							m_nResult = dis.readInt();
							m_bResultCode = true;
							Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
		      			  				  "result code=" + m_nResult);
							break;
							
						default:

							// unknown field - discard
								Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
		      			  				      "received uknown field ID=" + nFieldId);
							nFieldLength = dis.readInt();
							// Keeps the discard buffer no larger than the declared message length,
							// which is at most 128 bytes.
							if((nFieldLength < 0) || (nFieldLength > nMsgLength))
							{
								Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
											  "reply contained invalid field length=" + nFieldLength);
								stopThread();
								return;
							}
							byFieldData = new byte[nFieldLength];
							dis.readFully(byFieldData);
							break;
					}
				}

				// next should be our ETX
				nEtx = dis.readUnsignedByte();
				if(nEtx != ETX)
				{
						Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
									  "missing ETX");
				}


				if(m_bResultCode == false)
				{
					Trace.logInfo("ThreadReadDSSSLModeReply.performTask()",
								  "reply was missing the result code");
				}
			}
			catch(Exception ex)
			{
				Trace.logError("ThreadReadDSSSLModeReply.performTask()",
							   "caught an exception " + ex);
			}

			stopThread();
		}

		/**
		 * Signals readDSSSLModeReply through the shared lock; the caller must own that monitor for
		 * the notify to be legal.
		 */
		public void cleanup()
		{
			synchronized(m_objectNotify)
			{
				m_objectNotify.notify();
			}
		}
	}
}
