package com.valtarex.ssh2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.telnet.TelnetSessionPropertiesTerminal;
import com.valtarex.telnet.VideoTerminal;
import com.mindbright.ssh2.SSH2SessionChannel;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * Connects a VideoTerminal to an SSH2 session channel. The Tx thread copies terminal input to the
 * channel's stdin. The Rx thread reads the channel's stdout, strips telnet commands out of it and
 * writes the remaining display bytes to the terminal. The outer thread only follows changes in
 * terminal size.
 */
public class ThreadSSH extends ThreadContinuous
{
	// Data Members

	/** Socket device the thread is connected to (for an SSH channel, one writing to its stdin). */
	private Socket m_socketDevice = null;

	/** Trace context name. */
	final static String TRACE_CONTEXT = "ThreadSSH";

	/** Video terminal to be used. */
	VideoTerminal m_vt = null;

	/** Socket transmit thread. */
	ThreadTx m_threadTx;

	/** Socket receive thread. */
	ThreadRx m_threadRx;

	/** Maximum time to wait for threads to shut down in milliseconds. */
	private static final int SHUTDOWN_WAIT_TIMEOUT = 8000;

	/** ByteArrayOutputStream for holding display data. */
	ByteArrayOutputStream m_bosDisplay = new ByteArrayOutputStream();

	/** ByteArrayOutputStream for holding telnet command data. */
	ByteArrayOutputStream m_bosTelnetCommand = new ByteArrayOutputStream();

	/** Byte value indicating end of sub negotion. */
	private final static int TELNET_END_SUBNEGOTIATION = 240;

	/** Byte value indicating NOP. */
	private final static int TELNET_NOP = 241;

	/** Byte value indicating data mark (DM). */
	private final static int TELNET_DATA_MARK = 242;

	/** Byte value indicating break (BRK). */
	private final static int TELNET_BREAK = 243;

	/** Byte value indicating interrup process (IP). */
	private final static int TELNET_INTERRUPT_PROCESS = 244;

	/** Byte value indicating abort output (AO). */
	private final static int TELNET_ABORT_OUTPUT = 245;

	/** Byte value indicating are you there (AYT). */
	private final static int TELNET_ARE_YOU_THERE = 246;

	/** Byte value indicating erase character (EC). */
	private final static int TELNET_ERASE_CHARACTER = 247;

	/** Byte value indicating erase line (EL). */
	private final static int TELNET_ERASE_LINE = 248;

	/** Byte value indicating "GOAHEAD". */
	private final static int TELNET_GO_AHEAD = 249;

	/** Byte value indicating begin sub negotiation. */
	private final static int TELNET_BEGIN_SUBNEGOTIATION = 250;

	/** Byte value telnet WILL. */
	private final static int TELNET_WILL = 251;

	/** Byte value telnet WONT. */
	private final static int TELNET_WONT = 252;

	/** Byte value telnet DO. */
	private final static int TELNET_DO = 253;

	/** Byte value telnet DONT. */
	private final static int TELNET_DONT = 254;

	/** Byte value telnet interrupt command. */
	private final static int TELNET_IAC = 255;

	/** Byte value telnet ECHO option. */
	private final static int TELNET_OPTION_ECHO = 1;

	/** Byte value telnet SUPPRESS_GO_AHEAD option. */
	private final static int TELNET_OPTION_SUPPRESS_GO_AHEAD = 3;

	/** Byte value telnet NAWS option. */
	private final static int TELNET_OPTION_NAWS = 31;

	/** Byte value telnet TERMINAL-TYPE option. */
	private final static int TELNET_OPTION_TERMINAL_TYPE = 24;

	/** Current state of socket decoding. */
	private int m_nDecodeState = STATE_DATA;

	/** Decoding State : Reading Data */
	private final static int STATE_DATA = 1;

	/** Decoding State : Decoding a Telnet Command */
	private final static int STATE_DECODE_TELNET_CMD = 2;

	/** TRUE if NAWS option is enabled and NAWS subnegotiations should be sent. */
	boolean m_bNaws = false;

	/** Current terminal dimension. */
	Dimension m_dTerminalSize;

	/** TRUE if we have an established TERMINAL-TYPE option sequence and the TERMINAL-TYPE sub negotiations should be sent. */
	boolean m_bTerminalType = false;

	/** String contining terminal identification. */
	String m_szTerminalId = "";

	/**
	 * Set by the Tx or Rx thread on a write error, a read error, end of stream or a channel that
	 * is no longer open. It is never cleared, and wasConnectionLost() reports it.
	 */
	boolean m_bConnectionLost = false;

	SSH2SessionChannel m_SSH2Session;

	public ThreadSSH(Socket socket, VideoTerminal vt)
	{
		super(1000);

		m_vt = vt;

		// Get the terminal session properties stored in the VideoTerminal
		// object so we can we can get the TERMINAL ID (ie VT100)
		TelnetSessionPropertiesTerminal tspt = m_vt.getTelnetSessionPropertiesTerminal();

		// Set the terminal size to the current window size.
		m_dTerminalSize = tspt.getTerminalSize();

		// Save the terminal id "VT100", "XTERMC", etc...
		m_szTerminalId = tspt.getTerminalID();

		m_socketDevice = socket;

		Trace.logInfo(TRACE_CONTEXT, "Creating and starting Tx Thread");
		m_threadTx = new ThreadTx();
		m_threadTx.setName("SSH TX Thread");
		m_threadTx.start();

		Trace.logInfo(TRACE_CONTEXT, "Creating and starting Rx Thread");
		m_threadRx = new ThreadRx();
		m_threadRx.setName("SSH RX Thread");
		m_threadRx.start();

	}

	public ThreadSSH(Socket socket, VideoTerminal vt, SSH2SessionChannel ssh2)
	{
		super(1000);

		m_SSH2Session = ssh2;

		// The telnet replies lock this socket and write to its output stream, which is the
		// channel's stdin, where the Tx thread writes.
		m_socketDevice = new Socket()
		{
			public OutputStream getOutputStream()
			{
				return m_SSH2Session.getStdIn();
			}
		};

		m_vt = vt;

		// Get the terminal session properties stored in the VideoTerminal
		// object so we can we can get the TERMINAL ID (ie VT100)
		TelnetSessionPropertiesTerminal tspt = m_vt.getTelnetSessionPropertiesTerminal();

		Trace.logInfo(TRACE_CONTEXT, "ThreadSSH videoterminal ref=" + m_vt + ", and the Terminal Session Properties ref=" + tspt + ", socket = " + socket + ", SSH2SessionChannel=" + ssh2);

		// Set the terminal size to the current window size.
		m_dTerminalSize = tspt.getTerminalSize();

		// Save the terminal id "VT100", "XTERMC", etc...
		m_szTerminalId = tspt.getTerminalID();

		Trace.logInfo(TRACE_CONTEXT, "Creating and starting Tx Thread");
		m_threadTx = new ThreadTx();
		m_threadTx.setName("SSH TX Thread");
		m_threadTx.start();

		Trace.logInfo(TRACE_CONTEXT, "Creating and starting Rx Thread");
		m_threadRx = new ThreadRx();
		m_threadRx.setName("SSH RX Thread");
		m_threadRx.start();

	}

	/**
	 * @see com.valtarex.lib.util.ThreadContinuous#performTask()
	 */
	protected void performTask()
	{
		// If the screen dimension has been changed, remember the new size.
		TelnetSessionPropertiesTerminal tspt = m_vt.getTelnetSessionPropertiesTerminal();
		Dimension d = tspt.getTerminalSize();
		// Only the new size is recorded here. A NAWS subnegotiation carries this size only when
		// sendNaws() is next called during option negotiation.
		if (!d.equals(m_dTerminalSize))
		{
			m_dTerminalSize = d;
		}
	}

	/**
	 * @see com.valtarex.lib.util.ThreadContinuous#cleanup()
	 */
	protected void cleanup()
	{
		try
		{
			Trace.logInfo(TRACE_CONTEXT, "Thread Cleanup");

			Trace.logInfo(TRACE_CONTEXT, "Stopping Transmit Thread");
			// The Tx thread is stopped before the socket is closed, so it is not writing terminal
			// input while the connection goes away. The Rx thread is stopped last.
			m_threadTx.stopThreadAndWait(SHUTDOWN_WAIT_TIMEOUT);
			if (m_socketDevice != null)
			{
				Trace.logInfo(TRACE_CONTEXT, "Closing TCP connection");
				m_socketDevice.close();
				Trace.logInfo(TRACE_CONTEXT, "TCP connection closed");
			}
			else
			{
				Trace.logInfo(TRACE_CONTEXT, "No TCP connection to close");
				m_socketDevice = null;
			}

			Trace.logInfo(TRACE_CONTEXT, "Stopping Receive Thread");
			m_threadRx.stopThreadAndWait(SHUTDOWN_WAIT_TIMEOUT);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * @return TRUE if connection was lost.
	 */
	public boolean wasConnectionLost()
	{
		return m_bConnectionLost;
	}

	private void sendNaws()
	{
		// If we havn't received a WILL NAWS response, do not send NAWS subnegotiations.
		if (m_bNaws == false)
			return;

		try
		{
			Trace.logInfo(TRACE_CONTEXT, "Send NAWS SB " + m_dTerminalSize.width + " " + m_dTerminalSize.height + " IAC SE");

			ByteArrayOutputStream basNaws = new ByteArrayOutputStream();
			DataOutputStream dosNaws = new DataOutputStream(basNaws);

			dosNaws.writeByte(TELNET_IAC);
			dosNaws.writeByte(TELNET_BEGIN_SUBNEGOTIATION);
			dosNaws.writeByte(TELNET_OPTION_NAWS);
			// Each dimension is written as two big-endian bytes. For example, 80 columns by 24
			// rows gives 00 50 00 18 between the option byte and IAC SE.
			dosNaws.writeShort(m_dTerminalSize.width);
			dosNaws.writeShort(m_dTerminalSize.height);
			dosNaws.writeByte(TELNET_IAC);
			dosNaws.writeByte(TELNET_END_SUBNEGOTIATION);

			// All command writes lock the socket, so a whole command sequence from one sender is
			// not interleaved with another sender's bytes.
			synchronized (m_socketDevice)
			{
				byte[] abyNaws = basNaws.toByteArray();
				OutputStream osDevice = m_socketDevice.getOutputStream();
				osDevice.write(abyNaws);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			Trace.logError(TRACE_CONTEXT, "*** Exception sending NAWS Subnegotiation");
		}
	}

	/**
	 * Sends the two bytes IAC BRK. Unlike NAWS and TERMINAL-TYPE, no negotiated option is checked
	 * first.
	 */
	public void sendBreak()
	{
		try
		{
			Trace.logInfo(TRACE_CONTEXT, "IAC Break Issued ");

			ByteArrayOutputStream basBreak = new ByteArrayOutputStream();
			DataOutputStream dosBreak = new DataOutputStream(basBreak);
			dosBreak.writeByte(TELNET_IAC);
			dosBreak.writeByte(TELNET_BREAK);

			synchronized (m_socketDevice)
			{
				byte[] abyBreak = basBreak.toByteArray();
				OutputStream osDevice = m_socketDevice.getOutputStream();
				osDevice.write(abyBreak);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			Trace.logError(TRACE_CONTEXT, "*** Exception sending IAC Break");
		}
	}

	private void sendTerminalType()
	{
		// If we havn't received a complete WILL, DO, TERMINAL-TYPE sequence, do not send TERMINAL-TYPE subnegotiations.
		if (m_bTerminalType == false)
			return;

		try
		{
			Trace.logInfo(TRACE_CONTEXT, "Send TERMINAL-TYPE Subnegotiation");

			ByteArrayOutputStream basNaws = new ByteArrayOutputStream();
			DataOutputStream dosNaws = new DataOutputStream(basNaws);

			dosNaws.writeByte(TELNET_IAC);
			dosNaws.writeByte(TELNET_BEGIN_SUBNEGOTIATION);
			dosNaws.writeByte(TELNET_OPTION_TERMINAL_TYPE);
			// Zero is the IS code, meaning the bytes that follow are our terminal type. writeBytes
			// keeps only the low byte of each char, so "VT100" becomes 5 bytes.
			dosNaws.writeByte(0);
			dosNaws.writeBytes(m_szTerminalId);
			dosNaws.writeByte(TELNET_IAC);
			dosNaws.writeByte(TELNET_END_SUBNEGOTIATION);

			synchronized (m_socketDevice)
			{
				byte[] abyNaws = basNaws.toByteArray();
				OutputStream osDevice = m_socketDevice.getOutputStream();
				osDevice.write(abyNaws);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			Trace.logError(TRACE_CONTEXT, "*** Exception sending TERMINAL-TYPE Subnegotiation");
		}
	}

	class ThreadTx extends ThreadContinuous
	{

		// Constructor/Destructor

		ThreadTx()
		{
			super(0);
			Trace.logInfo(TRACE_CONTEXT, "Tx Thread Started");
		}

		// Methods

		/**
		 * @see com.valtarex.lib.util.ThreadContinuous#performTask()
		 */
		protected void performTask()
		{
			// An empty array means the terminal has nothing to send on this pass.
			byte[] byTxData = m_vt.read();

			// Write only if we have something to write.
			if (byTxData.length != 0)
			{
				try
				{
					synchronized (new Object())
					{
						OutputStream osDevice = m_SSH2Session.getStdIn();
						osDevice.write(byTxData);
					}
				}
				catch (IOException ex)
				{
					Trace.logError(TRACE_CONTEXT, "*** TxThread Error Sending:" + ex.getMessage());
					m_bConnectionLost = true;
					ex.printStackTrace();
				}
			}
		}

		/**
		 * @see com.valtarex.lib.util.ThreadContinuous#cleanup()
		 */
		protected void cleanup()
		{
			try
			{
				Trace.logInfo(TRACE_CONTEXT, "Tx Thread Cleanup");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

	}

	class ThreadRx extends ThreadContinuous
	{
		// Constructor/Destructor

		ThreadRx()
		{
			super(10); // Sleep for duration to allow IO events to bubble up
			Trace.logInfo(TRACE_CONTEXT, "Rx Thread Started");
		}

		// Methods

		/**
		 * @see com.valtarex.lib.util.ThreadContinuous#performTask()
		 */
		protected void performTask()
		{
			// Once the connection is marked lost, each later pass returns at once without touching
			// the channel.
			if (m_bConnectionLost)
			{
				return;
			}
			InputStream isDevice = null;
			int openStatus = 0;
			openStatus = m_SSH2Session.openStatus();

			// Any open status other than 1 is treated as a closed channel. The loss is flagged and
			// this thread stops.
			if(openStatus == 1)
			{
				// Channel is open, go on reading.
			} else {
				m_bConnectionLost = true;
				stopThread();
				return;
			}
			try
			{
				isDevice = m_SSH2Session.getStdOut();

				// When nothing is buffered, one byte is requested, so read() waits for data rather
				// than the loop spinning on empty reads.
				int nAvailable = isDevice.available();
				if (nAvailable == 0)
				{
					nAvailable = 1;
				}

				byte[] byRxBuffer = new byte[nAvailable];
				int nRead = 0;
				try
				{
					nRead = isDevice.read(byRxBuffer);
				}
				catch (IOException ex1)
				{
					m_bConnectionLost = true;
					ex1.printStackTrace();
				}
				// A return of -1 is end of stream: the peer closed the channel.
				if (nRead == -1)
				{
					Trace.logInfo(TRACE_CONTEXT, "Rx Thread read END OF STREAM");
					m_bConnectionLost = true;
					stopThread();
					return;
				}
				if (nRead > 0)
				{
					for (int n = 0; n < nRead; n++)
					{
						switch (m_nDecodeState)
						{
							case STATE_DATA :
								// Java bytes are signed, so -1 here is 0xFF, the IAC byte. It
								// starts a telnet command, and the bytes after it go to
								// decodeTelnetCommand instead of to the display.
								if (byRxBuffer[n] == -1)
								{
									m_nDecodeState = STATE_DECODE_TELNET_CMD;
								}
								else
								{
									m_bosDisplay.write(byRxBuffer[n]);
								}
								break;
							case STATE_DECODE_TELNET_CMD :
								decodeTelnetCommand(byRxBuffer[n]);
								break;
						}
					}

					// Write the data from the byte array output stream to the terminal.
					byte[] byDisplayData = m_bosDisplay.toByteArray();
					// Display bytes collected from this read are flushed to the terminal once per
					// read, and the buffer is emptied for the next pass.
					m_vt.write(byDisplayData);
					m_bosDisplay.reset();
				}
				else
				{
					Trace.logInfo(TRACE_CONTEXT, "Rx Thread read NO DATA " + nRead);
				}
			}

			catch (SocketException ex)
			{
				Trace.logInfo(TRACE_CONTEXT, "*** Rx Thread Socket Exception:" + ex.getMessage());
				m_bConnectionLost = true;
				ex.printStackTrace();
			}
			catch (InterruptedIOException ex)
			{
				Trace.logInfo(TRACE_CONTEXT, "*** Rx Thread InterruptedIOException:" + ex.getMessage());
				m_bConnectionLost = true;
				ex.printStackTrace();
			}
			catch (IOException ex)
			{
				Trace.logInfo(TRACE_CONTEXT, "*** Rx Thread IO Exception::" + ex.getMessage());
				m_bConnectionLost = true;
				ex.printStackTrace();
			}
			catch (Exception ex)
			{
				m_bConnectionLost = true;
				ex.printStackTrace();
				Trace.logError(TRACE_CONTEXT, "*** Rx Thread Error Exception:" + ex.getMessage());
				Trace.logError(TRACE_CONTEXT, "*** Rx Thread Error Exception:" + ex);
				return;
			}
		}

		/**
		 * @see com.valtarex.lib.util.ThreadContinuous#cleanup()
		 */
		protected void cleanup()
		{
			try
			{
				Trace.logInfo(TRACE_CONTEXT, "Rx Thread Cleanup");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		/**
		 * Called once for each byte that follows an IAC. Bytes accumulate in m_bosTelnetCommand
		 * until a handler recognizes a complete command, resets the buffer and returns to
		 * STATE_DATA. Until then the decoder stays in command state.
		 */
		private void decodeTelnetCommand(byte byData)
		{
			m_bosTelnetCommand.write(byData);
			byte[] abyTelnetCommand = m_bosTelnetCommand.toByteArray();

			// The buffer never holds the leading IAC, so index 0 is the command byte. Masking with
			// 0xFF gives 0..255, so it can match the 240..255 constants.
			int nTelnetCommand = abyTelnetCommand[0] & 0xFF;
			switch (nTelnetCommand)
			{
				case TELNET_BEGIN_SUBNEGOTIATION :
					processSubNegotiation(abyTelnetCommand);
					break;
				case TELNET_WILL :
					processWillCommand(abyTelnetCommand);
					break;
				case TELNET_WONT :
					processWontCommand(abyTelnetCommand);
					break;
				case TELNET_DO :
					processDoCommand(abyTelnetCommand);
					break;
				case TELNET_DONT :
					processDontCommand(abyTelnetCommand);
					break;
				// IAC IAC stands for one literal 0xFF data byte, so a single 0xFF goes to the
				// display.
				case TELNET_IAC : // Real IAC, just write one out to display.
					m_bosDisplay.write(byData);
					m_bosTelnetCommand.reset();
					m_nDecodeState = STATE_DATA;
					break;
				default :
					// Commands other than WILL, WONT, DO, DONT and SB are complete at one byte
					// (for example NOP or AYT). They are only logged, and decoding returns to
					// data.
					if (abyTelnetCommand.length == 1)
					{
						Trace.logInfo(TRACE_CONTEXT, "Rcvd Telnet Command " + nTelnetCommand);

						m_bosTelnetCommand.reset();
						m_nDecodeState = STATE_DATA;
					}
					break;
			}
		}

		private void processSubNegotiation(byte[] abyTelnetCommand)
		{
			// Five bytes is the shortest complete subnegotiation: SB, option, one byte of data,
			// IAC, SE. For example, SB 24 1 IAC SE asks for our terminal type. A shorter buffer,
			// or one that does not end in IAC SE, is left to keep collecting bytes.
			if (abyTelnetCommand.length >= 5)
			{
				int nNextLastByte = abyTelnetCommand[abyTelnetCommand.length - 2] & 0xFF;
				int nLastByte = abyTelnetCommand[abyTelnetCommand.length - 1] & 0xFF;

				if (nNextLastByte == TELNET_IAC && nLastByte == TELNET_END_SUBNEGOTIATION)
				{
					Trace.logInfo(TRACE_CONTEXT, "Rcvd Full SUBNEGOTIATION");

					// For now, we only support single byte sub-negotiations


					int nOption = (int) abyTelnetCommand[1];
					switch (nOption)
					{
						case TELNET_OPTION_TERMINAL_TYPE :
							Trace.logInfo(TRACE_CONTEXT, "Rcvd SUBNEGOTIATION TERMINAL_TYPE");

							// Verify first byte after option is '1', indicating it's a "SEND"
				 		int nIsSend = (int) abyTelnetCommand[2];
							// A value of 1 is SEND, so a TERMINAL-TYPE request gets a reply only
							// if TERMINAL-TYPE was accepted earlier in negotiation.
							if (nIsSend == 1)
							{
								sendTerminalType();
							}
							break;
						case TELNET_OPTION_NAWS :
							Trace.logInfo(TRACE_CONTEXT, "Rcvd SUBNEGOTIATION NAWS");
						
							// Ignore NAWS subnegotiation from the device.
							break;
						default :
							// Ignore unknown subnegotiations.
							Trace.logInfo(TRACE_CONTEXT, "Rcvd SUBNEGOTIATION " + nOption);
							break;
					}

					// Reset to start of buffer and start looking for more Subnegotiations..
					m_bosTelnetCommand.reset();
					m_nDecodeState = STATE_DATA;
				}
			}
		}

		private void processWillCommand(byte[] abyTelnetCommand)
		{
			// WILL is complete once the option byte arrives, giving two bytes: command and option.
			// Until then nothing is done.
			if (abyTelnetCommand.length == 2)
			{
				int nTelnetOption = abyTelnetCommand[1] & 0xFF;
				switch (nTelnetOption)
				{
					case TELNET_OPTION_ECHO :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WILL ECHO");
						sendDo(abyTelnetCommand[1]);
						return; // There is no DO DON'T response given WILL XXX
					case TELNET_OPTION_SUPPRESS_GO_AHEAD :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WILL SUPPRESS-GO-AHEAD");
						sendDo(abyTelnetCommand[1]);
						return; // There is no DO DON'T response given WILL XXX
					// These small option codes have the same value as a byte or an int, so the
					// casts do not change which cases match.
					case (byte) 0 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WILL TRANSMIT-BINARY");
						break;
					case (byte) 5 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WILL STATUS");
						break;
					case (byte) 24 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WILL TERMINAL-TYPE");
						// With an empty terminal ID, TERMINAL-TYPE is refused with DONT rather
						// than accepted.
						if (m_szTerminalId.length() != 0)
						{
							// The flag is set so that a later SB TERMINAL-TYPE SEND from the peer
							// is answered.
							m_bTerminalType = true; // Terminal type exchange has been initiated
							sendDo(abyTelnetCommand[1]);
							return;
						}

						// There is no data in the TERMINAL ID string, so we will treat it like we are not able to handle TERMINAL-TYPE.
						m_bTerminalType = false;
						break;
					case (byte) 31 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WILL NAWS");
						// The flag must be set before sendNaws(), which returns without sending
						// anything while m_bNaws is false.
						m_bNaws = true; // NAWS has been agreed to...
						sendDo(abyTelnetCommand[1]);
						sendNaws();
						return;
				case (byte)32:
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WILL TERMINAL-SPEED");
				 	break;
				case (byte)33:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd WILL TOGGLE-FLOW-CONTROL");
					break;
				case (byte)35:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd WILL X-DISPLAY-LOCATION");
					break;
				case (byte)36:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd WILL ENVIRONMENT OPTION");
					break;
				case (byte)37:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd WILL AUTHENTICATION");
					break;
					default :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WILL UNKNOWN OPTION(" + Byte.toString(abyTelnetCommand[1]) + ")");
						break;
				}
				// Every option not accepted above is refused with IAC DONT. sendDont also resets
				// the decoder to data.
				sendDont(abyTelnetCommand[1]);
			}
		}

		private void processDoCommand(byte[] abyTelnetCommand)
		{
			if (abyTelnetCommand.length == 2)
			{
				int nTelnetOption = abyTelnetCommand[1] & 0xFF;
				switch (nTelnetOption)
				{
					case TELNET_OPTION_ECHO :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO ECHO");
						break;
					case TELNET_OPTION_SUPPRESS_GO_AHEAD :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO SUPRESS-GO-AHEAD");
						break;
					case (byte) 0 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO TRANSMIT-BINARY");
						break;
					case (byte) 5 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO STATUS");
						break;
					case (byte) 24 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO TERMINAL-TYPE");
						if (m_szTerminalId.length() != 0)
						{
							// We were able to fill in the TERMINAL ID, so we will assume we can support.
							m_bTerminalType = true;
							// Accepting DO TERMINAL-TYPE means we will answer later SEND
							// subnegotiations with m_szTerminalId.
							sendWill(abyTelnetCommand[1]);
							return;
						}

						// There is no data in the TERMINAL ID string, so we will treat it like we are not able to handle TERMINAL-TYPE.
						m_bTerminalType = false;
						break;
					case (byte) 31 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO NAWS");
						// Set before sendNaws() for the same reason as with WILL NAWS: the window
						// size is sent only while the flag is true.
						m_bNaws = true;
						sendWill(abyTelnetCommand[1]);
						sendNaws();
						return;
				case (byte)32:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd DO TERMINAL-SPEED");
					break;
				case (byte)33:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd DO TOGGLE-FLOW-CONTROL");
					break;
				case (byte)35:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd DO X-DISPLAY-LOCATION");
					break;
				case (byte)36:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd DO ENVIRONMENT OPTION");
					break;
				case (byte)37:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd DO AUTHENTICATION");
					break;
					default :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO UNKNOWN OPTION(" + Byte.toString(abyTelnetCommand[1]) + ")");
						break;
				}
				// Any option requested by DO and not accepted above is refused with IAC WONT.
				// sendWont also resets the decoder to data.
				sendWont(abyTelnetCommand[1]);
			}
		}

		private void processWontCommand(byte[] abyTelnetCommand)
		{
			if (abyTelnetCommand.length == 2)
			{
				int nTelnetOption = abyTelnetCommand[1] & 0xFF;
				switch (nTelnetOption)
				{
					case TELNET_OPTION_ECHO :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WON'T ECHO");
						break;
					case TELNET_OPTION_SUPPRESS_GO_AHEAD :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WON'T SUPRESS-GO-AHEAD");
						break;
					case (byte) 0 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WON'T TRANSMIT-BINARY");
						break;
					case (byte) 5 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WON'T STATUS");
						break;
					case (byte) 24 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WON'T TERMINAL-TYPE");
						// After this, SEND subnegotiations for the terminal type get no reply.
						m_bTerminalType = false;
						break;
					case (byte) 31 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WON'T NAWS");
						// Clearing the flag stops later sendNaws() calls from sending anything.
						m_bNaws = false;
						break;
				case (byte)32:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd WON'T TERMINAL-SPEED");
					break;
				case (byte)33:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd WON'T TOGGLE-FLOW-CONTROL");
					break;
				case (byte)35:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd WON'T X-DISPLAY-LOCATION");
					break;
				case (byte)36:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd WON'T ENVIRONMENT OPTION");
				break;
				case (byte)37:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd WON'T AUTHENTICATION");
				break;
					default :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd WON'T UNKNOWN OPTION(" + Byte.toString(abyTelnetCommand[1]) + ")");
						break;
				}

				// Reset back to data mode for future reads.
				m_bosTelnetCommand.reset();
				m_nDecodeState = STATE_DATA;
			}
		}

		private void processDontCommand(byte[] abyTelnetCommand)
		{
			if (abyTelnetCommand.length == 2)
			{
				// DONT needs no reply, so the decoder is only reset after logging.
				int nTelnetOption = abyTelnetCommand[1] & 0xFF;
				switch (nTelnetOption)
				{
					case TELNET_OPTION_ECHO :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO'NT ECHO");
						break;
					case TELNET_OPTION_SUPPRESS_GO_AHEAD :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO'NT SUPRESS-GO-AHEAD");
						break;
					case (byte) 0 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO'NT TRANSMIT-BINARY");
						break;
					case (byte) 5 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO'NT STATUS");
						break;
					case (byte) 24 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO'NT TERMINAL-TYPE");
						m_bTerminalType = false;
						break;
					case (byte) 31 :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO'NT NAWS");
						m_bNaws = false;
						break;
				case (byte)32:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd DO'NT TERMINAL-SPEED");
					break;
				case (byte)33:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd DO'NT TOGGLE-FLOW-CONTROL");
					break;
				case (byte)35:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd DO'NT X-DISPLAY-LOCATION");
					break;
				case (byte)36:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd DO'NT ENVIRONMENT OPTION");
				break;
				case (byte)37:
					Trace.logInfo(TRACE_CONTEXT, "Rcvd DO'NT AUTHENTICATION");
				break;
					default :
						Trace.logInfo(TRACE_CONTEXT, "Rcvd DO'NT UNKNOWN OPTION(" + Byte.toString(abyTelnetCommand[1]) + ")");
						break;
				}

				// Reset back to data mode for future reads.
				m_bosTelnetCommand.reset();
				m_nDecodeState = STATE_DATA;
			}
		}

		private void sendDo(byte byOption)
		{
			// Sending a reply ends the command being decoded. The buffer is cleared and the next
			// received byte is treated as data.
			m_bosTelnetCommand.reset();
			m_nDecodeState = STATE_DATA;

			try
			{
				synchronized (m_socketDevice)
				{
					Trace.logInfo(TRACE_CONTEXT, "Send DO");
					// Replies are always three bytes: IAC, the verb and the option byte copied
					// from the received command.
					byte[] abyDo = new byte[3];
					abyDo[0] = (byte) TELNET_IAC;
					abyDo[1] = (byte) TELNET_DO;
					abyDo[2] = byOption;
					OutputStream osDevice = m_socketDevice.getOutputStream();
					osDevice.write(abyDo);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Trace.logError(TRACE_CONTEXT, "*** Exception sending DO");
			}
		}

		private void sendDont(byte byOption)
		{
			m_bosTelnetCommand.reset();
			m_nDecodeState = STATE_DATA;

			try
			{
				synchronized (m_socketDevice)
				{
					Trace.logInfo(TRACE_CONTEXT, "Send DON'T");
					byte[] abyWont = new byte[3];
					abyWont[0] = (byte) TELNET_IAC;
					abyWont[1] = (byte) TELNET_DONT;
					abyWont[2] = byOption;
					OutputStream osDevice = m_socketDevice.getOutputStream();
					osDevice.write(abyWont);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Trace.logError(TRACE_CONTEXT, "*** Exception sending DON'T");
			}
		}

		private void sendWont(byte byOption)
		{
			m_bosTelnetCommand.reset();
			m_nDecodeState = STATE_DATA;

			try
			{
				synchronized (m_socketDevice)
				{
					Trace.logInfo(TRACE_CONTEXT, "Send WON'T");
					byte[] abyWont = new byte[3];
					abyWont[0] = (byte) TELNET_IAC;
					abyWont[1] = (byte) TELNET_WONT;
					abyWont[2] = byOption;
					OutputStream osDevice = m_socketDevice.getOutputStream();
					osDevice.write(abyWont);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Trace.logError(TRACE_CONTEXT, "*** Exception sending WON'T");
			}
		}

		private void sendWill(byte byOption)
		{
			m_bosTelnetCommand.reset();
			m_nDecodeState = STATE_DATA;

			try
			{
				synchronized (m_socketDevice)
				{
					Trace.logInfo(TRACE_CONTEXT, "Send WILL");
					byte[] abyWill = new byte[3];
					abyWill[0] = (byte) TELNET_IAC;
					abyWill[1] = (byte) TELNET_WILL;
					abyWill[2] = byOption;
					OutputStream osDevice = m_socketDevice.getOutputStream();
					osDevice.write(abyWill);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Trace.logError(TRACE_CONTEXT, "*** Exception sending WILL");
			}
		}

	}

}
