/*
 * Runs a Telnet client session over an already connected socket, joining it to a VideoTerminal
 * through three ThreadContinuous loops. A transmit thread copies bytes taken from the terminal to
 * the socket. A receive thread reads socket bytes, strips Telnet commands with a two-state
 * decoder, answers option negotiation and passes the remaining data to the terminal. The outer
 * object's own performTask watches the terminal size and reports changes with NAWS. Every write to
 * the socket, from any of these paths and from sendBreak, is made while holding the socket's
 * monitor, so multi-byte sequences never interleave. The constructor starts the two workers;
 * cleanup stops transmit, closes the socket, then stops receive; wasConnectionLost reports whether
 * a failed write, end of stream or socket error ended the link.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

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
 * Owns the socket for the whole session: the constructor hands it to the two worker threads, and
 * cleanup is the only place it is closed.
 */
public class ThreadTelnet extends ThreadContinuous
  {
    /**
     * Shared by all threads. Besides carrying the data, it is the lock object every writer
     * synchronizes on, so a three-byte negotiation reply from the receive thread cannot land in
     * the middle of a block of terminal data or a NAWS report.
     */
    private Socket m_socketDevice = null;
    static final String TRACE_CONTEXT = "ThreadTelnet";
    /**
     * Supplies outgoing bytes through read on the transmit thread, receives decoded incoming bytes
     * through write on the receive thread, and provides the terminal size and id.
     */
    VideoTerminal m_vt = null;
    /**
     * Both worker threads are started in the constructor and stopped in cleanup, the transmit
     * thread first.
     */
    ThreadTx m_threadTx;
    ThreadRx m_threadRx;
    /**
    *   Time to wait for Tx and Rx threads to terminate when the Telnet
    *   session is cleaned up and shut down.
    */
    private static final int SHUTDOWN_WAIT_TIMEOUT = 8000;   // in ms
    // Output stream to collect data which does not include Telnet Commands
    ByteArrayOutputStream m_bosDisplay = new ByteArrayOutputStream();
    // Output stream to collect a telnet command while in process of decoding
    ByteArrayOutputStream m_bosTelnetCommand = new ByteArrayOutputStream();
    // Telnet defined constants
    private static final int TELNET_END_SUBNEGOTIATION   = 240;
    private static final int TELNET_NOP                  = 241;
    private static final int TELNET_DATA_MARK            = 242;
    private static final int TELNET_BREAK                = 243;
    private static final int TELNET_INTERRUPT_PROCESS    = 244;
    private static final int TELNET_ABORT_OUTPUT         = 245;
    private static final int TELNET_ARE_YOU_THERE        = 246;
    private static final int TELNET_ERASE_CHARACTER      = 247;
    private static final int TELNET_ERASE_LINE           = 248;
    private static final int TELNET_GO_AHEAD             = 249;
    private static final int TELNET_BEGIN_SUBNEGOTIATION = 250;
    private static final int TELNET_WILL                 = 251;
    private static final int TELNET_WONT                 = 252;
    private static final int TELNET_DO                   = 253;
    private static final int TELNET_DONT                 = 254;
    /**
     * IAC is the escape byte that starts every command. As a Java byte it is the signed value -1,
     * which is why the code casts it when comparing bytes and masks received bytes with 0xFF
     * before switching on them.
     */
    private static final int TELNET_IAC                  = 255;

    /**
     * Option codes as they appear in the byte after WILL, WONT, DO or DONT, and after SB in a
     * subnegotiation.
     */
    private static final int TELNET_OPTION_ECHO          = 1;
    private static final int TELNET_OPTION_SUPPRESS_GO_AHEAD
                                                         = 3;
    private static final int TELNET_OPTION_NAWS          = 31;
    private static final int TELNET_OPTION_TERMINAL_TYPE = 24;
    /**
     * Only two states exist. STATE_DATA copies bytes to the display buffer, and
     * STATE_DECODE_TELNET_CMD routes each byte to decodeTelnetCommand until a handler resets it.
     * The value persists between receive passes.
     */
    private int m_nDecodeState = STATE_DATA;
    private static final int STATE_DATA = 1;
    private static final int STATE_DECODE_TELNET_CMD = 2;
    // NAWS parameters
    boolean m_bNaws = false;
    /**
     * Holds the size read at construction, later replaced by each changed size; performTask
     * compares the terminal's current size against it, and sendNaws encodes it.
     */
    Dimension m_dTerminalSize;
    // TERMINAL_TYPE parameters
    boolean m_bTerminalType = false;
    /**
     * An empty id makes the receive thread refuse the terminal-type option, so the id is then
     * never sent.
     */
    String m_szTerminalId = "";
    /**
     * Set by the transmit thread on a write failure and by the receive thread on end of stream or
     * a SocketException. It is never cleared, and once it is set the receive thread's performTask
     * returns without reading.
     */
    boolean m_bConnectionLost = false;

    /**
     * Every field the worker threads use (terminal, size, id, socket) is assigned before either
     * thread starts, because the receive thread may call sendNaws or sendTerminalType as soon as
     * the host begins negotiating.
     */
    public ThreadTelnet( Socket socket, VideoTerminal vt )
      {
        super(  1000 );
        m_vt = vt;    // save pointer to videoterminal
        // get initial terminal size
        TelnetSessionPropertiesTerminal tspt = m_vt.getTelnetSessionPropertiesTerminal();
        m_dTerminalSize = tspt.getTerminalSize();
        // get terminal type from Telnet Session Properties
        m_szTerminalId = tspt.getTerminalID();
        m_socketDevice = socket;
        // create and start new tx thread
        Trace.logInfo( TRACE_CONTEXT, "Creating and starting Tx Thread" );
        m_threadTx = new ThreadTx();
        m_threadTx.start();
        // create and start new rx thread
        Trace.logInfo( TRACE_CONTEXT, "Creating and starting Rx Thread" );
        m_threadRx = new ThreadRx();
        m_threadRx.start();
      }

    /**
     * Moves data outward: each pass takes whatever bytes m_vt.read returns and writes them to the
     * socket unchanged.
     */
    class ThreadTx extends ThreadContinuous
      {
        ThreadTx()
          {
            super( 0 );
            Trace.logInfo( TRACE_CONTEXT, "Tx Thread Started" );
          }

        protected void performTask()
          {
            // An empty array means there is nothing to send on this pass, so nothing is written
            // and the socket lock is not taken.
            byte [] byTxData = m_vt.read();
            if( byTxData.length != 0 )
              {
                try
                  {
                    // Holding the socket lock keeps this block whole with respect to negotiation
                    // replies, NAWS reports and breaks written from other threads.
                    synchronized( m_socketDevice )
                      {
                        OutputStream osDevice
                          =  m_socketDevice.getOutputStream();
                        Trace.logInfo(  TRACE_CONTEXT,
                                        "Tx Thread writing VT Data "
                                            + byTxData.length + " bytes" );
                        osDevice.write( byTxData );
                      }
                  }
                catch( IOException ex )
                  {
                    Trace.logError( TRACE_CONTEXT,
                                    "*** TxThread Error Sending:"
                                        + ex.getMessage() );
                    // The failure is only recorded, not rethrown, and this thread is not stopped
                    // here.
                    m_bConnectionLost = true;
                  }
              }
          }

        protected void cleanup()
          {
            try
              {
                Trace.logInfo( TRACE_CONTEXT, "Tx Thread Cleanup" );
              }
            catch( Exception ex )
              {}
          }
      }   // end ThreadTx

    /**
     * Reads from the socket and runs the decoder. The decode state and both byte buffers live in
     * the outer object and survive between passes, so a command split across two reads is finished
     * on the next pass.
     */
    class ThreadRx extends ThreadContinuous
      {
        ThreadRx()
          {
            super( 10 );
            Trace.logInfo( TRACE_CONTEXT, "Rx Thread Started" );
          }

        protected void performTask()
          {
            // After the connection is lost, return without touching the socket, which cleanup may
            // already have closed.
            if( m_bConnectionLost == true )
              return;
            try
              {
                InputStream isDevice = m_socketDevice.getInputStream();
                // available() can be 0 while data is still on its way. Asking for one byte then
                // makes read block until a byte arrives, the stream ends, or a socket read timeout
                // raises InterruptedIOException.
                int nAvailable = isDevice.available();    // num bytes available
                if( nAvailable == 0 )
                  nAvailable = 1;   // always try to read a minimum of one byte
                // Example: with 37 bytes already buffered the array is 37 long, though read may
                // still return fewer; with none buffered it is 1 long.
                byte[] byRxBuffer = new byte[nAvailable];
                int nRead = isDevice.read( byRxBuffer );
                // A return of -1 means the host closed its side of the connection.
                if( nRead == -1 )
                  // nothing was read, end of stream
                  {
                  Trace.logInfo( TRACE_CONTEXT,
                                 "Rx Thread read END OF STREAM" );
                  // end of stream, the connection is lost
                  m_bConnectionLost = true;
                  // The thread stops itself from inside its own pass, and the connection flag also
                  // makes any further pass return early.
                  stopThread();   // stop thread to prevent further errors
                  return;
                  }
                // Any other non-positive count is logged, and the pass ends without passing
                // anything to the terminal.
                if( nRead <= 0 )
                  // nothing was read
                  {
                    Trace.logInfo(  TRACE_CONTEXT,
                                    "Rx Thread read NO DATA " + nRead );
                    return;
                  }
                for( int n = 0; n < nRead; n++ )
                  {
                    // Each byte is handled by the current state. The state changes only at the IAC
                    // test below and in the command handlers, so one buffer can hold data, a
                    // complete command and the start of another.
                    switch( m_nDecodeState )
                      {
                        case STATE_DATA:
                          // The IAC byte itself is dropped here, and only the bytes after it are
                          // collected in m_bosTelnetCommand. Both sides of the comparison are the
                          // signed value -1.
                          if( byRxBuffer[n]
                                  == ( byte )TELNET_IAC )
                              m_nDecodeState = STATE_DECODE_TELNET_CMD;
                          else
                              m_bosDisplay.write( byRxBuffer[n] );
                          break;
                        case STATE_DECODE_TELNET_CMD:
                          decodeTelnetCommand( byRxBuffer[n] );
                          break;
                      }   // end switch
                  }     // end for loop
                // write decoded device data to VT
                byte[] byDisplayData = m_bosDisplay.toByteArray();
                // send received data to VT
                m_vt.write( byDisplayData );
                // clear the display out stream
                m_bosDisplay.reset();
              }
            catch( SocketException ex )
              {
                // SocketException is caught before IOException because it is a subclass of it. A
                // read that is blocked when cleanup closes the socket ends up here, and this
                // branch marks the connection lost.
                Trace.logInfo(  TRACE_CONTEXT,
                                "*** Rx Thread Socket Exception:"
                                    + ex.getMessage() );
                m_bConnectionLost = true;
              }
            catch( InterruptedIOException ex )
              {
                // socket timed out on reading.  No problem, ignore
              }
            catch( IOException ex )
              {
                // Other I/O errors are only logged. The connection is not marked lost, so the next
                // pass reads again.
                Trace.logError( TRACE_CONTEXT,
                                "*** Rx Thread IO Exception:"
                                    + ex.getMessage() );
              }
            catch( Exception ex )
              {
                Trace.logError( TRACE_CONTEXT,
                                "*** Rx Thread Error Exception:"
                                    + ex.getMessage() );
                Trace.logError( TRACE_CONTEXT,
                                "*** Rx Thread Error Exception:" + ex );
                ex.printStackTrace();
              }
          }   // end performTask

        protected void cleanup()
          {
            try
              {
                Trace.logInfo( TRACE_CONTEXT, "Rx Thread Cleanup" );
              }
            catch( Exception ex )
              {}
          }     // end cleanup

        // decode telnet option and act accordingly
        private void decodeTelnetCommand( byte byData )
          {
                // Every byte after IAC is appended here, and every return to STATE_DATA empties
                // the buffer. Element 0 is therefore always the command code, and later elements
                // are its option and parameters.
                m_bosTelnetCommand.write( byData );    // accumulate the command
                byte[] abyTelnetCommand = m_bosTelnetCommand.toByteArray();
                // Masking turns the signed byte into 0..255 so it can match the int constants. For
                // example, 0xFB arrives as -5 and becomes 251, WILL.
                int nTelnetCommand
                  = ( 0x000000FF & ( ( int ) abyTelnetCommand[0] ) );
                switch(  nTelnetCommand )
                  {
                    // IAC IAC stands for one literal 0xFF data byte, which is forwarded to the
                    // display instead of being treated as a command.
                    case TELNET_IAC:  // send escaped IAC to VT
                        m_bosDisplay.write( byData );
                        // reset to get ready for next command
                        m_bosTelnetCommand.reset();
                        m_nDecodeState = STATE_DATA;
                        break;
                    // A subnegotiation is re-examined on each new byte until it ends with IAC SE.
                    // Meanwhile the bytes inside it, including any IAC, stay in the command
                    // buffer.
                    case TELNET_BEGIN_SUBNEGOTIATION:
                        processSubNegotiation( abyTelnetCommand );
                        break;
                    // Each of the four negotiation verbs needs one option byte. On the first call
                    // their handlers see a length of 1 and do nothing, so the decoder stays in
                    // command state.
                    case TELNET_DO:
                        processDoCommand( abyTelnetCommand );
                        break;
                    case TELNET_WILL:
                        processWillCommand( abyTelnetCommand );
                        break;
                    case TELNET_WONT:
                        processWontCommand( abyTelnetCommand  );
                        break;
                    case TELNET_DONT:
                        processDontCommand( abyTelnetCommand  );
                        break;
                    // Any other code is complete on its own. Example: in FF F1, the FF switches to
                    // command state, then F1 gives a one-byte buffer holding 241, which is logged
                    // and cleared.
                    default:    // should be a standard telnet command
                        if( abyTelnetCommand.length == 1 )
                          // we have one full command
                          {
                            Trace.logInfo( TRACE_CONTEXT,
                                           "Rcvd Telnet Command "
                                                + nTelnetCommand );
                            // reset to get ready for next command
                            m_bosTelnetCommand.reset();
                            m_nDecodeState = STATE_DATA;
                          }
                  }   // end switch
          }   // end decodeTelnetCommand

        /**
         * Expects the buffer to hold SB, option, parameters, IAC, SE. Anything shorter than five
         * bytes or not ending in IAC SE is treated as incomplete and left for the next byte.
         * Example for FF FA 18 01 FF F0: after the FF the buffer grows to FA, then FA 18, FA 18 01
         * and FA 18 01 FF, each too short. F0 makes five bytes ending FF F0, and option 24 with
         * parameter 1 calls sendTerminalType.
         */
        private void processSubNegotiation
          (  byte[] abyTelnetCommand )
          {
            if( abyTelnetCommand.length < 5 )
              // too short to hold a full subnegotiation
              return;
            // Both end bytes are masked so they compare against 255 and 240 as ints.
            int nNextLastByte
              = abyTelnetCommand[abyTelnetCommand.length - 2] & 0xFF;
            int nLastByte
              = abyTelnetCommand[abyTelnetCommand.length - 1] & 0xFF;
            if(  ( nNextLastByte != TELNET_IAC )
                  || ( nLastByte != TELNET_END_SUBNEGOTIATION ) )
              // we didn't receive the full negotiation yet
              return;
            else
              // we received a full Subnegotiation
              {
                Trace.logInfo( TRACE_CONTEXT, "Rcvd Full SUBNEGOTIATION" );
                // check for specific subnegotiations
                int nOption = abyTelnetCommand[1];
                switch( nOption )
                  {
                    case TELNET_OPTION_NAWS:
                        Trace.logInfo(  TRACE_CONTEXT,
                                        "Rcvd SUBNEGOTIATION NAWS" );
                        break;
                    case TELNET_OPTION_TERMINAL_TYPE:
                        Trace.logInfo(  TRACE_CONTEXT,
                                        "Rcvd SUBNEGOTIATION TERMINAL_TYPE" );
                        // Parameter 1 is the host asking for our type; other values are ignored.
                        int nIsSend = abyTelnetCommand[2];
                        if( nIsSend == 1 )
                            // Host sent a 'Send' to us.  Send our terminal Id.
                            sendTerminalType();
                        break;
                    default:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd SUBNEGOTIATION " + nOption );
                      break;
                  }   // end switch
                // reset to get ready for next command
                m_bosTelnetCommand.reset();
                m_nDecodeState = STATE_DATA;
              }   // end else for received subnegotiation commands
          }   // end processSubNegotiation

        /**
         * Answers the host offering an option. DO is returned for ECHO, SUPPRESS-GO-AHEAD, NAWS,
         * and TERMINAL-TYPE when a terminal id is set; DONT is returned for every other option.
         * The send method also clears the command buffer and the decode state, so this handler
         * does not reset them itself.
         */
        private void processWillCommand
          (  byte[] abyTelnetCommand )
          {
            // With only the WILL byte received so far, the length is 1 and the decoder keeps
            // waiting for the option byte.
            if( abyTelnetCommand.length == 2 )
              // we received a full Telnet Command
              {
                int nTelnetOption = abyTelnetCommand[1] & 0xFF;
                boolean bDo = false;
                switch( nTelnetOption )
                  {
                    case 0:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WILL TRANSMIT-BINARY" );
                      break;
                    case 1:
                      Trace.logInfo( TRACE_CONTEXT, "Rcvd WILL ECHO" );
                      bDo = true;
                      break;
                    case 3:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WILL SUPPRESS-GO-AHEAD" );
                      bDo = true;
                      break;
                    case 5:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WILL STATUS" );
                      break;
                    case TELNET_OPTION_NAWS:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WILL NAWS" );
                      // NAWS returns early after its own DO, so the common reply below does not
                      // send a second answer. sendNaws then reports the current size because
                      // m_bNaws is now true.
                      m_bNaws = true;
                      sendDo( abyTelnetCommand[1] );
                      // report our current window size right away
                      sendNaws();
                      return;
                    case TELNET_OPTION_TERMINAL_TYPE:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WILL TERMINAL-TYPE" );
                      // send DO only if user gave us a terminal id
                      if( m_szTerminalId.length() != 0 )
                        {
                          // The flag lets sendTerminalType answer the host's later SEND request.
                          m_bTerminalType = true;
                          bDo = true;
                        }
                      else
                        // don't inform host of our terminal type
                        {
                          m_bTerminalType = false;
                        }
                      break;
                    case 32:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WILL TERMINAL-SPEED" );
                      break;
                    case 33:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WILL TOGGLE-FLOW-CONTROL" );
                      break;
                    case 35:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WILL X-DISPLAY-LOCATION" );
                      break;
                    case 36:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WILL ENVIRONMENT OPTION" );
                      break;
                    case 37:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WILL AUTHENTICATION" );
                      break;
                    default:
                      Trace.logInfo( TRACE_CONTEXT,
                                      "Rcvd WILL UNKNOWN OPTION("
                                          + Byte.toString(
                                                abyTelnetCommand[1] )
                                          + ")" );
                      break;
                  }
                // Example: FF FB 01 is answered with DO ECHO, FF FD 01, and FF FB 05 is answered
                // with DONT, FF FE 05.
                if( bDo == true )
                  sendDo( abyTelnetCommand[1] );
                else
                  sendDont( abyTelnetCommand[1] );
              }
          }   // end processWillCommand Command

        /**
         * Answers the host asking us to enable an option. WILL is returned only for NAWS and, when
         * a terminal id is set, TERMINAL-TYPE; every other option, ECHO and SUPPRESS-GO-AHEAD
         * included, gets WONT. As in processWillCommand, the send method resets the decoder.
         */
        private void processDoCommand
          (  byte[] abyTelnetCommand )
          {
            if( abyTelnetCommand.length == 2 )
              // we received a full Telnet Command
              {
                int nTelnetOption = abyTelnetCommand[1] & 0xFF;
                boolean bWill = false;
                switch( nTelnetOption )
                  {
                    case 0:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO TRANSMIT-BINARY" );
                      break;
                    case 1:
                      Trace.logInfo( TRACE_CONTEXT, "Rcvd DO ECHO" );
                      break;
                    case 3:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO SUPRESS-GO-AHEAD");
                      break;
                    case 5:
                      Trace.logInfo( TRACE_CONTEXT, "Rcvd DO STATUS" );
                      break;
                    case TELNET_OPTION_NAWS:
                      Trace.logInfo( TRACE_CONTEXT, "Rcvd DO NAWS" );
                      // As on the WILL path, agreeing to NAWS is followed at once by a size
                      // report, and the return skips the common reply.
                      m_bNaws = true;
                      sendWill( abyTelnetCommand[1] );
                      // report our current window size right away
                      sendNaws();
                      return;
                    case TELNET_OPTION_TERMINAL_TYPE:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO TERMINAL-TYPE" );
                      // send WILL only if user gave us a terminal id
                      if( m_szTerminalId.length() != 0 )
                        {
                          m_bTerminalType = true;
                          bWill = true;
                        }
                      else
                        // don't inform host of our terminal type
                        {
                          m_bTerminalType = false;
                        }
                      break;
                    case 32:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO TERMINAL-SPEED" );
                      break;
                    case 33:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO TOGGLE-FLOW-CONTROL" );
                      break;
                    case 35:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO X-DISPLAY-LOCATION" );
                      break;
                    case 36:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO ENVIRONMENT OPTION" );
                      break;
                    case 37:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO AUTHENTICATION" );
                      break;
                    default:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO UNKNOWN OPTION("
                                          + Byte.toString(
                                                abyTelnetCommand[1] )
                                          + ")" );
                      break;
                  }
                // Example: FF FD 18 with an id set is answered with FF FB 18; with an empty id it
                // is answered with FF FC 18.
                if( bWill == true )
                  sendWill( abyTelnetCommand[1] );
                else
                  sendWont( abyTelnetCommand[1] );
              }
          }   // end processDoCommand Command

        /**
         * Refusals need no reply, so this handler resets the decoder itself once the option byte
         * arrives. It only clears the NAWS or terminal-type flag, so later size changes and SEND
         * requests are no longer answered.
         */
        private void processWontCommand
          (  byte[] abyTelnetCommand )
          {
            if( abyTelnetCommand.length == 2 )
              // we received a full Telnet Command
              {
                int nTelnetOption = abyTelnetCommand[1] & 0xFF;
                switch( nTelnetOption )
                  {
                    case 0:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WON'T TRANSMIT-BINARY" );
                      break;
                    case 1:
                      Trace.logInfo( TRACE_CONTEXT, "Rcvd WON'T ECHO" );
                      break;
                    case 3:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WON'T SUPRESS-GO-AHEAD");
                      break;
                    case 5:
                      Trace.logInfo( TRACE_CONTEXT, "Rcvd WON'T STATUS" );
                      break;
                    case TELNET_OPTION_NAWS:
                      Trace.logInfo( TRACE_CONTEXT, "Rcvd WON'T NAWS" );
                      m_bNaws = false;
                      break;
                    case TELNET_OPTION_TERMINAL_TYPE:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WON'T TERMINAL-TYPE" );
                      m_bTerminalType = false;
                      break;
                    case 32:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WON'T TERMINAL-SPEED" );
                      break;
                    case 33:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WON'T TOGGLE-FLOW-CONTROL" );
                      break;
                    case 35:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WON'T X-DISPLAY-LOCATION" );
                      break;
                    case 36:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WON'T ENVIRONMENT OPTION" );
                      break;
                    case 37:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WON'T AUTHENTICATION" );
                      break;
                    default:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd WON'T UNKNOWN OPTION("
                                          + Byte.toString(
                                                abyTelnetCommand[1] )
                                          + ")" );
                      break;
                  }
                // reset to get ready for next command
                m_bosTelnetCommand.reset();
                m_nDecodeState = STATE_DATA;
              }
          }   // end processWontCommand Command

        /**
         * Mirrors processWontCommand for the host forbidding an option: no reply is sent, the NAWS
         * and terminal-type flags are cleared, and the decoder is reset here.
         */
        private void processDontCommand
          (  byte[] abyTelnetCommand )
          {
            if( abyTelnetCommand.length == 2 )
              // we received a full Telnet Command
              {
                int nTelnetOption = abyTelnetCommand[1] & 0xFF;
                switch( nTelnetOption )
                  {
                    case 0:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO'NT TRANSMIT-BINARY" );
                      break;
                    case 1:
                      Trace.logInfo( TRACE_CONTEXT, "Rcvd DO'NT ECHO" );
                      break;
                    case 3:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO'NT SUPRESS-GO-AHEAD");
                      break;
                    case 5:
                      Trace.logInfo( TRACE_CONTEXT, "Rcvd DO'NT STATUS" );
                      break;
                    case TELNET_OPTION_NAWS:
                      Trace.logInfo( TRACE_CONTEXT, "Rcvd DO'NT NAWS" );
                      m_bNaws = false;
                      break;
                    case TELNET_OPTION_TERMINAL_TYPE:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO'NT TERMINAL-TYPE" );
                      m_bTerminalType = false;
                      break;
                    case 32:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO'NT TERMINAL-SPEED" );
                      break;
                    case 33:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO'NT TOGGLE-FLOW-CONTROL" );
                      break;
                    case 35:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO'NT X-DISPLAY-LOCATION" );
                      break;
                    case 36:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO'NT ENVIRONMENT OPTION" );
                      break;
                    case 37:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO'NT AUTHENTICATION" );
                      break;
                    default:
                      Trace.logInfo(  TRACE_CONTEXT,
                                      "Rcvd DO'NT UNKNOWN OPTION("
                                          + Byte.toString(
                                                abyTelnetCommand[1] )
                                          + ")" );
                      break;
                  }
                // reset to get ready for next command
                m_bosTelnetCommand.reset();
                m_nDecodeState = STATE_DATA;
              }
          }   // end processDontCommand Command

        /**
         * Clears the command buffer and returns the decoder to data state before writing, so the
         * decoder is reset even if the write fails. The reply is the three bytes IAC DO option.
         */
        private void sendDo( byte byOption )
          {
            // reset to get ready for next command
            m_bosTelnetCommand.reset();
            m_nDecodeState = STATE_DATA;
            try
              {
                synchronized( m_socketDevice )
                  {
                    Trace.logInfo( TRACE_CONTEXT, "Send DO" );
                    byte[ ] abyDo
                      = {
                            ( byte ) TELNET_IAC, ( byte ) TELNET_DO, byOption };
                    OutputStream osDevice =  m_socketDevice.getOutputStream();
                    osDevice.write( abyDo );
                  }
              }
            catch( Exception ex )
              {
                Trace.logError( TRACE_CONTEXT, "*** Exception sending DO" );
              }
          }   // end sendDo

        /**
         * Same pattern as sendDo but with DONT; processWillCommand uses it to refuse an offer.
         */
        private void sendDont( byte byOption )
          {
            // reset to get ready for next command
            m_bosTelnetCommand.reset();
            m_nDecodeState = STATE_DATA;
            try
              {
                synchronized( m_socketDevice )
                  {
                    Trace.logInfo( TRACE_CONTEXT, "Send DON'T" );
                    byte[ ] abyWont
                      = {
                            ( byte ) TELNET_IAC, ( byte ) TELNET_DONT, byOption };
                    OutputStream osDevice =  m_socketDevice.getOutputStream();
                    osDevice.write( abyWont );
                  }
              }
            catch( Exception ex )
              {
                Trace.logError( TRACE_CONTEXT, "*** Exception sending DON'T" );
              }
          }   // end sendDont

        /**
         * Same pattern but with WONT; processDoCommand uses it to refuse a request.
         */
        private void sendWont( byte byOption )
          {
            // reset to get ready for next command
            m_bosTelnetCommand.reset();
            m_nDecodeState = STATE_DATA;
            try
              {
                synchronized( m_socketDevice )
                  {
                    Trace.logInfo( TRACE_CONTEXT, "Send WON'T" );
                    byte[ ] abyWont
                      = { ( byte ) TELNET_IAC, ( byte ) TELNET_WONT, byOption };
                    OutputStream osDevice =  m_socketDevice.getOutputStream();
                    osDevice.write( abyWont );
                  }
              }
            catch( Exception ex )
              {
                Trace.logError( TRACE_CONTEXT, "*** Exception sending WON'T" );
              }
          }   // end sendWont

        /**
         * Same pattern but with WILL. The NAWS path calls it right before sendNaws on the same
         * thread, so the agreement reaches the host ahead of the size report.
         */
        private void sendWill( byte byOption )
          {
            // reset to get ready for next command
            m_bosTelnetCommand.reset();
            m_nDecodeState = STATE_DATA;
            try
              {
                synchronized( m_socketDevice )
                  {
                    Trace.logInfo( TRACE_CONTEXT, "Send WILL" );
                    byte[ ] abyWill
                      = { ( byte ) TELNET_IAC, ( byte ) TELNET_WILL, byOption };
                    OutputStream osDevice =  m_socketDevice.getOutputStream();
                    osDevice.write( abyWill );
                  }
              }
            catch( Exception ex )
              {
                Trace.logError( TRACE_CONTEXT, "*** Exception sending WILL" );
              }
          }   // end sendWill
      }   // end ThreadRx

    /**
     * Polls the terminal for its current size and compares it with the last size seen.
     * m_dTerminalSize is updated even when NAWS is not agreed, so sendNaws, which returns early in
     * that case, still reports the newest size once the host agrees.
     */
    protected void performTask()
      {
        // check for change in screen size
        TelnetSessionPropertiesTerminal tspt
          =  m_vt.getTelnetSessionPropertiesTerminal();
        Dimension d = tspt.getTerminalSize();
        // Dimension.equals compares both width and height, so a change in either one triggers a
        // report.
        if( d.equals( m_dTerminalSize ) == false )
          // terminal size changed, send NAWS Subnegotiation to Host
          {
            m_dTerminalSize = d;
            sendNaws();
          }
      }   // end performTask

    /**
     * Shutdown order matters: the socket is closed only after the transmit thread stops, and the
     * receive thread is stopped only after the close. Any exception along the way is swallowed.
     */
    protected void cleanup()
      {
       try
        {
          Trace.logInfo( TRACE_CONTEXT, "Thread Cleanup" );
          Trace.logInfo( TRACE_CONTEXT, "Stopping Transmit Thread");
          // stop tx thread prior to socket shutdown, so we don't
          // cause socket error on tx thread when socket closed
          m_threadTx.stopThreadAndWait( SHUTDOWN_WAIT_TIMEOUT );
          if( m_socketDevice != null )
           {
            Trace.logInfo( TRACE_CONTEXT, "Closing TCP connection" );
            // Closing before the receive thread is stopped releases a read blocked in it, since a
            // closed socket makes that read throw SocketException.
            m_socketDevice.close();
            Trace.logInfo( TRACE_CONTEXT, "TCP connection closed" );
           }
          else
           {
            Trace.logInfo( TRACE_CONTEXT, "No TCP connection to close" );
            m_socketDevice = null;
           }
          Trace.logInfo( TRACE_CONTEXT, "Stopping Receive Thread");
          m_threadRx.stopThreadAndWait( SHUTDOWN_WAIT_TIMEOUT );
        }
       catch( Exception ex )
        {}
      }

    // reports whether the connection to the device was lost
    public boolean wasConnectionLost ()
    {
    		return m_bConnectionLost;
    }
    
    /**
     * Builds IAC SB NAWS width height IAC SE with DataOutputStream, which writes each size as two
     * big-endian bytes. For 80 columns by 24 rows the nine bytes are FF FA 1F 00 50 00 18 FF F0.
     * It is called from both the receive thread and the outer performTask.
     */
    private void sendNaws()
      {
        // Nothing is sent until the host has agreed to NAWS through WILL or DO, and nothing is
        // sent again after a WONT or DONT.
        if( m_bNaws == false )
          return;
        try
          {
            Trace.logInfo( TRACE_CONTEXT,
                           "Send NAWS SB " + m_dTerminalSize.width
                               + " " + m_dTerminalSize.height + " IAC SE" );
        // Prepare the information to send
            ByteArrayOutputStream basNaws = new ByteArrayOutputStream();
            DataOutputStream dosNaws = new DataOutputStream( basNaws );
            dosNaws.writeByte( TELNET_IAC );
            dosNaws.writeByte( TELNET_BEGIN_SUBNEGOTIATION );
            dosNaws.writeByte( TELNET_OPTION_NAWS );
            // writeShort keeps only the low 16 bits of each value.
            dosNaws.writeShort( m_dTerminalSize.width );
            dosNaws.writeShort( m_dTerminalSize.height );
            dosNaws.writeByte( TELNET_IAC );
            dosNaws.writeByte( TELNET_END_SUBNEGOTIATION );
            // send the NAWS subnegotiation
            synchronized( m_socketDevice )
              {
                // The whole report is built before the lock is taken and is written in a single
                // call.
                byte [] abyNaws = basNaws.toByteArray();
                OutputStream osDevice =  m_socketDevice.getOutputStream();
                osDevice.write( abyNaws );
              }
          }       // end try
        catch( IOException ex )
          {
            Trace.logError( TRACE_CONTEXT,
                            "*** Exception sending NAWS Subnegotiation" );
          }
      }   // end sendNaws

	/**
	 * Writes the two-byte IAC BRK, FF F3, under the socket lock. It does not check any negotiated
	 * flag, and failures are only logged.
	 */
	public void sendBreak()
	{
        try
          {
            Trace.logInfo( TRACE_CONTEXT,
                           "IAC Break Issued " );
        // Prepare the information to send
            ByteArrayOutputStream basBreak = new ByteArrayOutputStream();
            DataOutputStream dosBreak = new DataOutputStream( basBreak );
            dosBreak.writeByte( TELNET_IAC );
            dosBreak.writeByte( TELNET_BREAK );
             
            // send the Break command
            synchronized( m_socketDevice )
              {
                byte [] abyBreak = basBreak.toByteArray();
                OutputStream osDevice =  m_socketDevice.getOutputStream();
                osDevice.write( abyBreak );
              }
          }       // end try
        catch( IOException ex )
          {
            Trace.logError( TRACE_CONTEXT,
                            "*** Exception sending IAC Break" );
          }
	}   
	
    /**
     * Answers the host's SEND request with IAC SB TERMINAL-TYPE IS id IAC SE, but only after
     * terminal-type was agreed, which in turn required a non-empty id. writeBytes keeps the low
     * eight bits of each character, so a four-character ASCII id gives ten bytes: FF FA 18 00, the
     * four id bytes, then FF F0. It runs on the receive thread while that thread is still decoding
     * the request.
     */
    private void sendTerminalType()
      {
        if( m_bTerminalType == false )
          // terminal type negotiation was not agreed
          return;
        try
          {
            Trace.logInfo( TRACE_CONTEXT,
                           "Send TERMINAL-TYPE Subnegotiation" );
        // Prepare the information to send
            ByteArrayOutputStream basNaws = new ByteArrayOutputStream();
            DataOutputStream dosNaws = new DataOutputStream( basNaws );
            dosNaws.writeByte( TELNET_IAC );
            dosNaws.writeByte( TELNET_BEGIN_SUBNEGOTIATION );
            dosNaws.writeByte( TELNET_OPTION_TERMINAL_TYPE );
            dosNaws.writeByte( 0 );   // send 'IS' command
            dosNaws.writeBytes( m_szTerminalId );
            dosNaws.writeByte( TELNET_IAC );
            dosNaws.writeByte( TELNET_END_SUBNEGOTIATION );
            // send the TERMINAL-TYPE subnegotiation
            synchronized( m_socketDevice )
              {
                byte [] abyNaws = basNaws.toByteArray();
                OutputStream osDevice =  m_socketDevice.getOutputStream();
                osDevice.write( abyNaws );
              }
          }       // end try
        catch( IOException ex )
          {
            Trace.logError( TRACE_CONTEXT,
                            "*** Exception sending TERMINAL-TYPE Subnegotiation" );
          }
      }   // end sendTerminalType
  }   // end ThreadTelnet
