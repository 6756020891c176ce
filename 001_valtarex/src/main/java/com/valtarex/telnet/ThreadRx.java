package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;

/**
 * This is the auxiliary thread to ThreadTelnet. It is created and started in
 * the ThreadTelnet constructor and is stopped in ThreadTelnet.cleanup().
 */
class ThreadRx extends ThreadContinuous
{
	// Parent
	private final ThreadTelnet telnet;
	
	/***********************************************************************
	 * Constructor
	 **********************************************************************/
	ThreadRx(ThreadTelnet telnet)
	{
		// Receive/Telnet thread, call performTask approx every 10 mS
		super(10);

		// Store the parent
		this.telnet = telnet;
		
		// This runs during construction, before the thread is started.
		Trace.logInfo("ThreadTelnet", "Rx Thread Started");
	}

	/**************************************************************************
	 * Execute the Telnet receive or Telnet command state machine
	 *************************************************************************/
	protected void performTask()
	{
		// The flag is read once per call so one pass through the buffer sees a single value.
		final int debugFlag = VideoTerminal.debugFlag;

		// The filtered data is written to the VT once per read.

		if(telnet.connectionLost) return;

		try
		{
			InputStream inputStream = telnet.socket.getInputStream();
			// available() returns the number of bytes readable without blocking. When it is 0, the
			// buffer is sized to 1 so the read blocks until at least one byte arrives instead of
			// spinning.
			int bytesAvailable = inputStream.available();
			
			// Read at least one byte, blocking until data arrives
			if(bytesAvailable == 0)
			{
				bytesAvailable = 1;
			}
			
			byte[] readBuffer = new byte[bytesAvailable];
			
			// read may fill fewer bytes than the buffer holds.
			int bytesRead = inputStream.read(readBuffer);

			// -1 means the server closed the stream. The session is marked lost and this thread
			// stops.
			if(bytesRead == -1)
			{
				// Receive the socket shutdown sequence
				Trace.logInfo("ThreadTelnet", "Rx Thread read END OF STREAM");
				telnet.connectionLost = true;
				stopThread();
				return;
			}
			else if(bytesRead <= 0)
			{
				Trace.logInfo("ThreadTelnet", "Rx Thread read NO DATA " + bytesRead);
				return;
			}
			
			// Filter Telnet Commands
			for(int i = 0; i < bytesRead; i++)
			{
				// Parser state lives on the parent, so a command split across two reads is resumed
				// on the next call.
				switch(telnet.telnetState)
				{
				// Pass data bytes until a command start is found
					case 1:
						// 0xFF as a signed byte is -1, the IAC byte. It is not copied to the
						// output. The bytes after it go to the command decoder.
						if(readBuffer[i] == -1)
						{
							// Found a Telnet command start
							telnet.telnetState = 2;
							if(debugFlag == 0) break;
						}

						// No command start found
						telnet.rawInput.write(readBuffer[i]);

						if(debugFlag != 0)
						{
							decodeTelnetCommand(readBuffer[i]);
						}
						break;

				// Process pending command
					case 2:
						decodeTelnetCommand(readBuffer[i]);
						break;
				}

				// With the debug flag set, only the first byte of each read is processed.
				if(debugFlag != 0) break;
			}

			// Extract the filtered stream with no Telnet commands
			byte[] baTmp = telnet.rawInput.toByteArray();
			
			// Write data out
			telnet.terminal.write(baTmp);
			
			// Delete what was sent
			telnet.rawInput.reset();

		}
		catch (SocketException e)
		{
			// A socket exception, including the one caused by closing the socket in cleanup, marks
			// the connection lost. After that, performTask returns immediately.
			Trace.logInfo("ThreadTelnet", "*** Rx Thread Socket Exception:" + e.getMessage());
			telnet.connectionLost = true;
		}
		catch (InterruptedIOException e)
		{
			// Ignored
		}
		catch (IOException e)
		{
			Trace.logError("ThreadTelnet", "*** Rx Thread IO Exception:" + e.getMessage());
		}
		catch(Exception e)
		{
			Trace.logError("ThreadTelnet", "*** Rx Thread Error Exception:" + e.getMessage());
			Trace.logError("ThreadTelnet", "*** Rx Thread Error Exception:" + e);
			e.printStackTrace();
		}
	}

	/**************************************************************************
	 * Thread cleanup. Stop all services of this thread
	 *************************************************************************/
	protected void cleanup()
	{
		try
		{
			Trace.logInfo("ThreadTelnet", "Rx Thread Cleanup");
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**************************************************************************
	 * Telnet command decoding
	 *************************************************************************/
	private void decodeTelnetCommand(byte b)
	{
		// The command buffer holds the bytes after IAC. Its first byte selects the command type,
		// and the bytes accumulate until the handler sees a complete command.
		final int debugFlag = VideoTerminal.debugFlag;

		// Save the command in this decoder buffer
		telnet.commandBuffer.write(b);
		byte[] baTmp = telnet.commandBuffer.toByteArray();

		int command = baTmp[0] & 0xff;
		switch(command)
		{
			// IAC IAC is an escaped data byte. One 0xFF is passed to the terminal and parsing
			// returns to plain data.
			case 0xFF: // Echo IAC to output stream as one byte
				telnet.rawInput.write(b);
				telnet.commandBuffer.reset();
				telnet.telnetState = 1;
				return;
			default:
				// Any other unlisted command byte is complete on its own. Longer buffers never
				// reach this point because their first byte is one of the listed cases.
				if(baTmp.length != 1) return;

				// The command is 1 byte long
				Trace.logInfo("ThreadTelnet", "Rcvd Telnet Command " + command);
				telnet.commandBuffer.reset();
				telnet.telnetState = 1;
				if(debugFlag == 0) return;
			case 0xFA: // Subnegotiation
				// This is called once per byte. The handler ignores the buffer until it ends with
				// IAC SE.
				processSubNegotiation(baTmp);
				if(debugFlag == 0) return;
			case 0xFB: // WILL
				// WILL, DO, WONT and DONT are each called per byte and act only once the buffer
				// holds exactly the command and the option, which is 2 bytes.
				processWillCommand(baTmp);
				if(debugFlag == 0) return;
			case 0xFD: // DO
				processDoCommand(baTmp);
				if(debugFlag == 0) return;
			case 0xFC: // WONT
				processWontCommand(baTmp);
				if(debugFlag == 0) return;
			case 0xFE: // DONT
				processDontCommand(baTmp);
				if(debugFlag == 0) return;
				telnet.rawInput.write(b);
		}
	}


	/**************************************************************************
	 * Subnegotiation processing.
	 *
	 * IAC SB <subnegotiation data> IAC SE
	 *************************************************************************/
	private void processSubNegotiation(byte[] source)
	{
		// The buffer here starts at SB, so the shortest accepted form is SB, option, one data
		// byte, IAC, SE, which is 5 bytes.
		final int debugFlag = VideoTerminal.debugFlag;

		// Force a long enough command
		if(source.length < 5) return;

		// Check for IAC SE (Subnegotiation end)
		if(((source[source.length - 2] & 0xff) != 0xFF) || ((source[source.length - 1] & 0xff) != 0xF0))
			return;

		Trace.logInfo("ThreadTelnet", "Rcvd Full SUBNEGOTIATION");

		// source[1] is the option code because source[0] is SB.
		switch(source[1])
		{
			// A TERMINAL-TYPE SEND is answered only if terminalTypeEnabled was set during earlier
			// WILL or DO handling.
			case 0x18: // TERMINAL-TYPE
				Trace.logInfo("ThreadTelnet", "Rcvd SUBNEGOTIATION TERMINAL_TYPE");

				// Check if it is a terminal type request
				if(source[2] == 1) // SEND
				{
					// Respond to this supported Telnet Subnegotiation
					telnet.sendTerminalType();
					if(debugFlag == 0) break;
				}
				else
				{
					break;
				}
			case 0x1F: // NAWS
				Trace.logInfo("ThreadTelnet", "Rcvd SUBNEGOTIATION NAWS");

				// Ignore the NAWS request since it was already sent
				// when the Telnet server positively replied with WILL NAWS
				if(debugFlag == 0) break;

			default:
				Trace.logInfo("ThreadTelnet", "Rcvd SUBNEGOTIATION " + source[1]);
				break;
		}

		// Always clear the command buffer
		telnet.commandBuffer.reset();

		// Reset the filter state
		telnet.telnetState = 1;
	}

	/**************************************************************************
	 * Telnet processing for WILL COMMANDS
	 *************************************************************************/
	private void processWillCommand(byte[] source)
	{
		// The answers are: DO for ECHO, SUPPRESS-GO-AHEAD, NAWS, and TERMINAL-TYPE when an ID
		// exists. Every other option falls through to DONT.
		final int debugFlag = VideoTerminal.debugFlag;

		// Force a long enough command
		if(source.length != 2) return;

		// Process the received Telnet command
		switch(source[1] & 0xff)
		{
			case 0: // TRANSMIT-BINARY
				Trace.logInfo("ThreadTelnet", "Rcvd WILL TRANSMIT-BINARY");
				if(debugFlag == 0) break;
			case 1: // ECHO
				Trace.logInfo("ThreadTelnet", "Rcvd WILL ECHO");
				// The send helpers also reset the command buffer and the parser state, so the
				// return skips the reset done at the end.
				sendDo(source[1]);
				return;
			case 3: // SUPRESS-GO-AHEAD
				Trace.logInfo("ThreadTelnet", "Rcvd WILL SUPPRESS-GO-AHEAD");
				sendDo(source[1]);
				return;
			case 5: // STATUS
				Trace.logInfo("ThreadTelnet", "Rcvd WILL STATUS");
				if(debugFlag == 0) break;
			case 24: // TERMINAL-TYPE
				Trace.logInfo("ThreadTelnet", "Rcvd WILL TERMINAL-TYPE");
				
				// Refuse subnegotiation if no terminal-id is set
				if(telnet.terminalId.length() != 0)
				{
					telnet.terminalTypeEnabled = true;
					sendDo(source[1]);
					return;
				}
				
				telnet.terminalTypeEnabled = false;
				if(debugFlag == 0) break;
			case 31: // NAWS
				Trace.logInfo("ThreadTelnet", "Rcvd WILL NAWS");
				// The flag is set before sendNaws because sendNaws does nothing while it is false.
				// The current size is pushed right after agreement.
				telnet.nawsEnabled = true;
				sendDo(source[1]);
				telnet.sendNaws();
				return;

			case 32: // TERMINAL-SPEED
				Trace.logInfo("ThreadTelnet", "Rcvd WILL TERMINAL-SPEED");
				if(debugFlag == 0) break;
			case 33: // TOGGLE-FLOW-CONTROL
				Trace.logInfo("ThreadTelnet", "Rcvd WILL TOGGLE-FLOW-CONTROL");
				if(debugFlag == 0) break;
			case 35: // X-DISPLAY-LOCATION
				Trace.logInfo("ThreadTelnet", "Rcvd WILL X-DISPLAY-LOCATION");
				if(debugFlag == 0) break;
			case 36: // Environment option
				Trace.logInfo("ThreadTelnet", "Rcvd WILL ENVIRONMENT OPTION");
				if(debugFlag == 0) break;
			case 37: // Authentication
				Trace.logInfo("ThreadTelnet", "Rcvd WILL AUTHENTICATION");
				if(debugFlag == 0) break;

			default:
				Trace.logInfo("ThreadTelnet", "Rcvd WILL UNKNOWN OPTION(" + Byte.toString(source[1]) + ")");
				break;
		}

		// If the device doesn't support this option, we respond with DONT
		sendDont(source[1]);
	}

	/**************************************************************************
	 * Telnet processing for DO COMMANDS
	 *************************************************************************/
	private void processDoCommand(byte[] source)
	{
		// The answers are: WILL for NAWS, and for TERMINAL-TYPE when an ID exists. All other
		// options get WONT.
		final int debugFlag = VideoTerminal.debugFlag;

		// Force a long enough command
		if(source.length != 2) return;

		// Process the received Telnet command
		switch(source[1] & 0xff)
		{
			case 0: // TRANSMIT-BINARY
				Trace.logInfo("ThreadTelnet", "Rcvd DO TRANSMIT-BINARY");
				if(debugFlag == 0) break;
			case 1: // ECHO
				Trace.logInfo("ThreadTelnet", "Rcvd DO ECHO");
				if(debugFlag == 0) break;
			case 3: // SUPRESS-GO-AHEAD
				Trace.logInfo("ThreadTelnet", "Rcvd DO SUPRESS-GO-AHEAD");
				if(debugFlag == 0) break;
			case 5: // STATUS
				Trace.logInfo("ThreadTelnet", "Rcvd DO STATUS");
				if(debugFlag == 0) break;
			case 24: // TERMINAL-TYPE
				Trace.logInfo("ThreadTelnet", "Rcvd DO TERMINAL-TYPE");
				
				// Refuse subnegotiation if no terminal-id is set
				if(telnet.terminalId.length() != 0)
				{
					telnet.terminalTypeEnabled = true;
					sendWill(source[1]);
					return;
				}
				
				telnet.terminalTypeEnabled = false;
				if(debugFlag == 0) break;
			case 31: // NAWS
				Trace.logInfo("ThreadTelnet", "Rcvd DO NAWS");
				// The flag is set before sendNaws so the initial size goes out right after the
				// WILL.
				telnet.nawsEnabled = true;
				sendWill(source[1]);
				telnet.sendNaws();
				return;

			case 32: // TERMINAL-SPEED
				Trace.logInfo("ThreadTelnet", "Rcvd DO TERMINAL-SPEED");
				if(debugFlag == 0) break;
			case 33: // TOGGLE-FLOW-CONTROL
				Trace.logInfo("ThreadTelnet", "Rcvd DO TOGGLE-FLOW-CONTROL");
				if(debugFlag == 0) break;
			case 35: // X-DISPLAY-LOCATION
				Trace.logInfo("ThreadTelnet", "Rcvd DO X-DISPLAY-LOCATION");
				if(debugFlag == 0) break;
			case 36: // Environment option
				Trace.logInfo("ThreadTelnet", "Rcvd DO ENVIRONMENT OPTION");
				if(debugFlag == 0) break;
			case 37: // Authentication
				Trace.logInfo("ThreadTelnet", "Rcvd DO AUTHENTICATION");
				if(debugFlag == 0) break;

			default:
				Trace.logInfo("ThreadTelnet", "Rcvd DO UNKNOWN OPTION(" + Byte.toString(source[1]) + ")");
				break;
		}

		// If the device does not support this option, respond with WON'T
		sendWont(source[1]);
	}

	/**************************************************************************
	 * Telnet processing for WON'T COMMANDS
	 *************************************************************************/
	private void processWontCommand(byte[] source)
	{
		// WONT is never answered. It only disables NAWS or terminal-type when they are named.
		final int debugFlag = VideoTerminal.debugFlag;

		// Force a long enough command
		if(source.length != 2) return;

		// Process the received Telnet command
		switch(source[1] & 0xff)
		{
			case 0: // TRANSMIT-BINARY
				Trace.logInfo("ThreadTelnet", "Rcvd WON'T TRANSMIT-BINARY");
				if(debugFlag == 0) break;
			case 1: // ECHO
				Trace.logInfo("ThreadTelnet", "Rcvd WON'T ECHO");
				if(debugFlag == 0) break;
			case 3: // SUPRESS-GO-AHEAD
				Trace.logInfo("ThreadTelnet", "Rcvd WON'T SUPRESS-GO-AHEAD");
				if(debugFlag == 0) break;
			case 5: // STATUS
				Trace.logInfo("ThreadTelnet", "Rcvd WON'T STATUS");
				if(debugFlag == 0) break;
			case 24: // TERMINAL-TYPE
				Trace.logInfo("ThreadTelnet", "Rcvd WON'T TERMINAL-TYPE");
				telnet.terminalTypeEnabled = false;
				if(debugFlag == 0) break;
			case 31: // NAWS
				Trace.logInfo("ThreadTelnet", "Rcvd WON'T NAWS");
				telnet.nawsEnabled = false;
				if(debugFlag == 0) break;
			case 32: // TERMINAL-SPEED
				Trace.logInfo("ThreadTelnet", "Rcvd WON'T TERMINAL-SPEED");
				if(debugFlag == 0) break;
			case 33: // TOGGLE-FLOW-CONTROL
				Trace.logInfo("ThreadTelnet", "Rcvd WON'T TOGGLE-FLOW-CONTROL");
				if(debugFlag == 0) break;
			case 35: // X-DISPLAY-LOCATION
				Trace.logInfo("ThreadTelnet", "Rcvd WON'T X-DISPLAY-LOCATION");
				if(debugFlag == 0) break;
			case 36: // Environment option
				Trace.logInfo("ThreadTelnet", "Rcvd WON'T ENVIRONMENT OPTION");
				if(debugFlag == 0) break;
			case 37: // Authentication
				Trace.logInfo("ThreadTelnet", "Rcvd WON'T AUTHENTICATION");
				if(debugFlag == 0) break;

			// There is no response to DONT or WONT
			default:
				Trace.logInfo("ThreadTelnet", "Rcvd WON'T UNKNOWN OPTION(" + Byte.toString(source[1]) + ")");
				break;
		}

		// Reset the command buffer to receive a new command
		telnet.commandBuffer.reset();
		// Returning to plain-data state is required here because no send helper runs to do it.
		telnet.telnetState = 1;
	}

	/**************************************************************************
	 * Telnet processing for DO'NT COMMANDS
	 *************************************************************************/
	private void processDontCommand(byte[] source)
	{
		// DONT is never answered. It only disables NAWS or terminal-type when they are named.
		final int debugFlag = VideoTerminal.debugFlag;

		// Force a long enough command
		if(source.length != 2) return;

		// Process the received Telnet command
		switch(source[1] & 0xff)
		{
			case 0: // TRANSMIT-BINARY
				Trace.logInfo("ThreadTelnet", "Rcvd DO'NT TRANSMIT-BINARY");
				if(debugFlag == 0) break;
			case 1: // ECHO
				Trace.logInfo("ThreadTelnet", "Rcvd DO'NT ECHO");
				if(debugFlag == 0) break;
			case 3: // SUPRESS-GO-AHEAD
				Trace.logInfo("ThreadTelnet", "Rcvd DO'NT SUPRESS-GO-AHEAD");
				if(debugFlag == 0) break;
			case 5: // STATUS
				Trace.logInfo("ThreadTelnet", "Rcvd DO'NT STATUS");
				if(debugFlag == 0) break;
			case 24: // TERMINAL-TYPE
				Trace.logInfo("ThreadTelnet", "Rcvd DO'NT TERMINAL-TYPE");
				telnet.terminalTypeEnabled = false;
				if(debugFlag == 0) break;
			case 31: // NAWS
				Trace.logInfo("ThreadTelnet", "Rcvd DO'NT NAWS");
				telnet.nawsEnabled = false;
				if(debugFlag == 0) break;
			case 32: // TERMINAL-SPEED
				Trace.logInfo("ThreadTelnet", "Rcvd DO'NT TERMINAL-SPEED");
				if(debugFlag == 0) break;
			case 33: // TOGGLE-FLOW-CONTROL
				Trace.logInfo("ThreadTelnet", "Rcvd DO'NT TOGGLE-FLOW-CONTROL");
				if(debugFlag == 0) break;
			case 35: // X-DISPLAY-LOCATION
				Trace.logInfo("ThreadTelnet", "Rcvd DO'NT X-DISPLAY-LOCATION");
				if(debugFlag == 0) break;
			case 36: // Environment option
				Trace.logInfo("ThreadTelnet", "Rcvd DO'NT ENVIRONMENT OPTION");
				if(debugFlag == 0) break;
			case 37: // Authentication
				Trace.logInfo("ThreadTelnet", "Rcvd DO'NT AUTHENTICATION");
				if(debugFlag == 0) break;

			// There is no response to DONT or WONT
			default:
				Trace.logInfo("ThreadTelnet", "Rcvd DO'NT UNKNOWN OPTION(" + Byte.toString(source[1]) + ")");
				break;
		}

		// Reset the command buffer to receive a new command
		telnet.commandBuffer.reset();
		telnet.telnetState = 1;
	}

	/**************************************************************************
	 * Functions to send the commands
	 *************************************************************************/

	private void sendDo(byte option)
	{
		// The parser is reset before the reply goes out, so the next received byte is treated as
		// data.
		telnet.commandBuffer.reset();
		telnet.telnetState = 1;
		
		try
		{
			// Prevent sending other messages until after this
			synchronized(telnet.socket)
			{
				Trace.logInfo("ThreadTelnet", "Send DO");
				byte[] buffer = new byte[3];
				buffer[0] = (byte) 0xff;
				buffer[1] = (byte) 0xFD;
				buffer[2] = option;

				// The 3 bytes are IAC, DO, option, written in one call while the socket lock is
				// held.
				telnet.socket.getOutputStream().write(buffer);
			}
		}
		catch (java.lang.Exception e)
		{
			Trace.logError("ThreadTelnet", "*** Exception sending DO");
		}
	}

	/**
	 * This sends IAC DONT option and resets the parser first.
	 */
	private void sendDont(byte option)
	{
		telnet.commandBuffer.reset();
		telnet.telnetState = 1;

		try
		{
			// Prevent sending other messages until after this
			synchronized(telnet.socket)
			{
				Trace.logInfo("ThreadTelnet", "Send DON'T");
				byte[] buffer = new byte[3];
				buffer[0] = (byte) 0xff;
				buffer[1] = (byte) 0xFE;
				buffer[2] = option;

				telnet.socket.getOutputStream().write(buffer);
			}
		}
		catch (java.lang.Exception e)
		{
			Trace.logError("ThreadTelnet", "*** Exception sending DON'T");
		}
	}

	/**
	 * This sends IAC WONT option and resets the parser first.
	 */
	private void sendWont(byte option)
	{
		telnet.commandBuffer.reset();
		telnet.telnetState = 1;

		try
		{
			// Prevent sending other messages until after this
			synchronized(telnet.socket)
			{
				Trace.logInfo("ThreadTelnet", "Send WON'T");
				byte[] buffer = new byte[3];
				buffer[0] = (byte) 0xff;
				buffer[1] = (byte) 0xFC;
				buffer[2] = option;

				telnet.socket.getOutputStream().write(buffer);
			}
		}
		catch (java.lang.Exception e)
		{
			Trace.logError("ThreadTelnet", "*** Exception sending WON'T");
		}
	}

	/**
	 * This sends IAC WILL option and resets the parser first.
	 */
	private void sendWill(byte option)
	{
		telnet.commandBuffer.reset();
		telnet.telnetState = 1;

		try
		{
			// Prevent sending other messages until after this
			synchronized(telnet.socket)
			{
				Trace.logInfo("ThreadTelnet", "Send WILL");
				byte[] buffer = new byte[3];
				buffer[0] = (byte) 0xff;
				buffer[1] = (byte) 0xFB;
				buffer[2] = option;
				telnet.socket.getOutputStream().write(buffer);
			}
		}
		catch (java.lang.Exception e)
		{
			Trace.logError("ThreadTelnet", "*** Exception sending WILL");
		}
	}
}
