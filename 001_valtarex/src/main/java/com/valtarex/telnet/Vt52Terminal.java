/*
 * Translates between a byte stream and a VT52-style display. decode walks inbound bytes through a
 * small state machine kept in the shared VideoTerminal, and each byte moves its cursor, erases,
 * beeps or writes a character. encode turns a key code into the bytes to send back. The receive
 * state lives on the VideoTerminal rather than here, so an escape sequence split across two decode
 * calls resumes where the previous buffer stopped. Both directions consult the terminal's
 * newline-mode settings, and encode reads modifier state from the keyboard's stored input event
 * for some keys.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Toolkit;

//=============================================================================

/**
 * <code>Vt52Terminal</code> implements the VT52 specific terminal emulation
 * codes.
 */
class Vt52Terminal implements TerminalEmulator
{
    public static final    String          CNAME               = "Vt52Terminal";

    /**
     * Shared by all instances and loaded once when the class initializes; used here only to look
     * up the terminal-type label.
     */
    static ResourceManager          res             = ResourceManager.getManager("com.valtarex.telnet.Res");

    /**
     * Holds every piece of state decode and encode touch: receive state, cursor position, column
     * count, newline modes and keyboard event; this class keeps none of its own besides the type
     * label.
     */
    VideoTerminal m_videoTerminal = null;

    /** Holds terminal type */
    String  m_szTerminalType    = res.getString( "Vt52Terminal_DEC_VT52" );

    //========================================================================

    /**
     * Construct the VT52 terminal emulator.
     */
    Vt52Terminal( VideoTerminal vt )
    {
        // No null check is made; decode with any non-empty buffer dereferences this reference, so
        // a null terminal fails there with NullPointerException.
        m_videoTerminal     = vt;
    }

    //========================================================================

    /**
     * Decodes the inbound terminal data.
     *
     * @param   byData          byte array to decode from.
     */
    public  void    decode( byte byData[] )
    {
        // Each byte is handled once against the current receive state, and a state change takes
        // effect for the next byte, so a sequence may straddle buffers.
        for (int n = 0; n < byData.length; n++)
        {
            // State 2 means the previous byte was ESC; states 3 and 4 await the row and column
            // bytes of ESC Y; every other state value, including 1, is treated as plain text.
            switch (m_videoTerminal.m_nReceiveState)
            {
                // Text mode: control characters act on the cursor or screen, and displayable bytes
                // are written.
                default:
                    switch (byData[n])
                    {
                        // ESC draws nothing; the next byte is read as a VT52 command letter.
                        case 0x1b:
                            m_videoTerminal.m_nReceiveState = 2;    // escape sequence follows
                            break;
                        // BEL sounds the platform beep through AWT; cursor and buffer are
                        // untouched.
                        case 0x07:
                            Toolkit tk = Toolkit.getDefaultToolkit();
                            tk.beep();

                            break;
                        // Backspace makes the same cursor call as ESC D and does not erase the
                        // cell.
                        case 0x08:
                            m_videoTerminal.moveCursor( 1, 1, true );   // left
                            break;
                        // Line feed and vertical tab are handled alike, with the same call as ESC
                        // B.
                        case 0x0A:
                        case 0x0B:
                            m_videoTerminal.moveCursor( 4, 1, true );   // down
                            break;
                        // Form feed erases with mode 2 and then sets the cursor to column 0, row 0
                        // explicitly, so the home does not depend on what the erase does to the
                        // cursor.
                        case 0x0C:
                            m_videoTerminal.eraseScreen( 2 );
                            m_videoTerminal.m_pCurrentCursorPos.setLocation( 0, 0 );
                            break;
                        // Carriage return keeps the row and sets the column to 0; with inbound
                        // newline mode on it also makes the line-feed move, so a lone CR starts a
                        // new line.
                        case 0x0D:
                            m_videoTerminal.m_pCurrentCursorPos.setLocation( 0, m_videoTerminal.m_pCurrentCursorPos.y );
                            // treat CR as CR+LF if LNM is set
                            if(m_videoTerminal.m_tspTerminal.getInboundNewLineMode())
                            {
                                m_videoTerminal.moveCursor( 4, 1, true );
                            }
                            break;
                        // Tab passes a fixed argument of 4 with the same direction code as ESC C,
                        // with no tab-stop lookup.
                        case 0x09:
                            m_videoTerminal.moveCursor( 2, 4, true );   // right
                            break;
                        default:
                            // Printable ASCII 0x20 to 0x7E and any byte with the high bit set
                            // (negative as a Java byte, e.g. 0xE9 is -23) are written; other
                            // control bytes land here and are dropped.
                            if ((byData[n] >= 0x20 && byData[n] <= 0x7e ) || byData[n] < 0)
                            {
                                // isWrapped is invoked before the write when the column is at or
                                // past m_nNumCols, e.g. column 80 on an 80-column screen.
                                if (m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols)
                                {
                                    m_videoTerminal.isWrapped();
                                }
                                // Writes first and then advances one cell, so the character lands
                                // at the position held before the move.
                                m_videoTerminal.writeToTerminalBuffer( byData[n] );
                                m_videoTerminal.moveCursor( 2, 1, true );
                            }
                            break;
                    }
                    break;

                case    2:
                    switch (byData[n])
                    {
                        // ESC = and ESC > (the keypad mode switches) are accepted and ignored; the
                        // state still returns to text below.
                        case 0x3d:
                            break;
                        case 0x3e:
                            break;
                        case 0x41:
                            m_videoTerminal.moveCursor( 3, 1, true );   // up
                            break;
                        case 0x42:
                            m_videoTerminal.moveCursor( 4, 1, true );
                            break;
                        case 0x43:
                            m_videoTerminal.moveCursor( 2, 1, true );
                            break;
                        case 0x44:
                            m_videoTerminal.moveCursor( 1, 1, true );
                            break;
                        // ESC H homes the cursor by setting the position directly rather than
                        // through moveCursor.
                        case 0x48:
                            m_videoTerminal.m_pCurrentCursorPos.setLocation( 0, 0 );
                            break;
                        case 0x49:
                            m_videoTerminal.moveCursor( 3, 1, true );
                            break;
                        case 0x4a:
                            m_videoTerminal.eraseFromCursorToEndOfScreen();
                            break;
                        case 0x4b:
                            m_videoTerminal.eraseFromCursorToEndOfLine();
                            break;
                        // ESC Y needs two more bytes, so the state becomes 3 and continue jumps to
                        // the next byte, skipping the reset to state 1 below.
                        case 0x59:
                            m_videoTerminal.m_nReceiveState = 3;    // row byte follows
                            continue;
                    }

                    // Any other byte after ESC, known or not, ends the sequence and returns to
                    // text mode, so an unknown code consumes only itself.
                    m_videoTerminal.m_nReceiveState = 1; // for now, always
                    break;

                case    3:
                    // The row byte is offset by 0x20 and masked with 0xff to read it unsigned, so
                    // 0x25 gives row 5 and 0xA0 gives 128 rather than a negative row.
                    m_videoTerminal.m_pCurrentCursorPos.setLocation( m_videoTerminal.m_pCurrentCursorPos.x, (byData[n] & 0xff) - 0x20 );
                    m_videoTerminal.m_nReceiveState = 4;    // column byte follows
                    break;

                case    4:
                    // The column byte uses the same offset and keeps the row set in state 3, then
                    // text mode resumes; ESC Y 0x2A 0x30 puts the cursor at row 10, column 16.
                    m_videoTerminal.m_pCurrentCursorPos.setLocation( (byData[n] & 0xff) - 0x20, m_videoTerminal.m_pCurrentCursorPos.y );
                    m_videoTerminal.m_nReceiveState = 1;
                    break;
            }
        }   // for

        //
        //  Need to force a repaint.
        //
        if (m_videoTerminal != null
        && m_videoTerminal.m_threadRepaintTimer != null)
        {
            // Repaint is requested once per buffer rather than per byte; this call only sets the
            // flag on the timer object and paints nothing itself.
            m_videoTerminal.m_threadRepaintTimer.m_bRepaint = true;
        }
    }   //  decode()

    //========================================================================

    /**
     * Encodes the outbound terminal data.
     *
     * @param   nVTKeyCode      the keycode to encode
     * @return  byte array of encoded key(s).
     */
    public  byte[]  encode( int nVTKeyCode )
    {
        // Starts empty, so any key not given bytes below returns a zero-length array rather than
        // null.
        byte    abyEncodedVal[] = new byte[0];

        //
        // Encode the virtual keycodes
        //
        switch (nVTKeyCode)
        {
            // Key code 127 is sent as the single DEL byte 0x7F.
            case 127:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = (byte) 0x7f;
                break;

            // Return sends CR alone, or CR LF (0x0D 0x0A) when outbound newline mode is on.
            case 13:
                if(m_videoTerminal.m_tspTerminal.getOutboundNewLineMode())
                {
                    abyEncodedVal = new byte[2];
                    abyEncodedVal[0] = (byte) nVTKeyCode;
                    abyEncodedVal[1] = 0x0A;
                }
                else
                {
                    abyEncodedVal = new byte[1];
                    abyEncodedVal[0] = (byte) nVTKeyCode;
                }
                break;

            // keys that send nothing
            case 256:
            case 257:
            case 258:
            case 259:
            case 260:
            case 1034:
            case 1285:
            case 1286:
            case 1287:
            case 1288:
            case 1289:
            case 1290:
            case 1291:
            case 1292:
                break;

            // Codes 514, 515, 513 and 512 send ESC A, ESC B, ESC C and ESC D, the same sequences
            // decode handles.
            case 514:
                abyEncodedVal = new byte[2];
                abyEncodedVal[0] = 0x1b;
                abyEncodedVal[1] = 0x41;
                break;

            case 515:
                abyEncodedVal = new byte[2];
                abyEncodedVal[0] = 0x1B;
                abyEncodedVal[1] = 0x42;
                break;

            case 513:
                abyEncodedVal = new byte[2];
                abyEncodedVal[0] = 0x1b;
                abyEncodedVal[1] = 0x43;
                break;

            case 512:
                abyEncodedVal = new byte[2];
                abyEncodedVal[0] = 0x1b;
                abyEncodedVal[1] = 0x44;
                break;

            // shifted keys send ESC P through ESC S
            case 1281:
                // Without Shift these four codes leave the empty array, so unshifted they send
                // nothing.
                if (m_videoTerminal.m_kb.m_inputEvent.isShiftDown())
                {
                    abyEncodedVal = new byte[2];
                    abyEncodedVal[0] = 0x1b;
                    abyEncodedVal[1] = 0x50;
                }
                break;

            case 1282:
                if (m_videoTerminal.m_kb.m_inputEvent.isShiftDown())
                {
                    abyEncodedVal = new byte[2];
                    abyEncodedVal[0] = 0x1b;
                    abyEncodedVal[1] = 0x51;
                }
                break;

            case 1283:
                if (m_videoTerminal.m_kb.m_inputEvent.isShiftDown())
                {
                    abyEncodedVal = new byte[2];
                    abyEncodedVal[0] = 0x1b;
                    abyEncodedVal[1] = 0x52;
                }
                break;

            case 1284:
                if (m_videoTerminal.m_kb.m_inputEvent.isShiftDown())
                {
                    abyEncodedVal = new byte[2];
                    abyEncodedVal[0] = 0x1b;
                    abyEncodedVal[1] = 0x53;
                }
                break;


            // Codes 1024 through 1033 send the ASCII digits: code minus 1024 plus 0x30, e.g. 1027
            // sends 0x33, the digit 3.
            case 1024:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x30;
                break;

            case 1025:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x31;
                break;

            case 1026:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x32;
                break;

            case 1027:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x33;
                break;

            case 1028:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x34;
                break;

            case 1029:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x35;
                break;

            case 1030:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x36;
                break;

            case 1031:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x37;
                break;

            case 1032:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x38;
                break;

            case 1033:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x39;
                break;


            // Codes 768 through 772 send '/', '*', '-', '+' and '.' in that order.
            case 768:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x2F;
                break;

            case 769:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x2A;
                break;

            case 770:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x2D;
                break;

            case 771:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x2B;
                break;

            case 772:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = 0x2E;
                break;


                // Control Keys
            case 32:
                // Code 32 with Control sends NUL. Each break sits inside its if, so without
                // Control the cases fall through. Every later test reads the same event and also
                // fails, and default sends the code itself; 32 alone sends 0x20.
                if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
                {
                    abyEncodedVal = new byte[1];
                    abyEncodedVal[0] = 0x00;
                    break;
                }

            // With Control, 91 sends ESC (0x1B), 126 sends 0x1E and 63 sends 0x1F.
            case 91:
                if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
                {
                    abyEncodedVal = new byte[1];
                    abyEncodedVal[0] = 0x1B;
                    break;
                }

            case 126:
                if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
                {
                    abyEncodedVal = new byte[1];
                    abyEncodedVal[0] = 0x1E;
                    break;
                }

            case 63:
                if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
                {
                    abyEncodedVal = new byte[1];
                    abyEncodedVal[0] = 0x1F;
                    break;
                }
            // Every other code is sent as one byte; the cast keeps the low 8 bits, so 300 would go
            // out as 0x2C.
            default:
                abyEncodedVal = new byte[1];
                abyEncodedVal[0] = (byte) nVTKeyCode;
        }   // switch

        return abyEncodedVal;
    }   //  encode()

    //=========================================================================

    /**
     * Set the attributes of the text going to the screen.
     */
    private void    processCharacterAttributes()
    {

        try
        {
            // An empty parameter list resets the attributes to 0, the same result as an explicit
            // parameter 0.
            if (m_videoTerminal.m_avVT100Parameters.size() == 0)
            {
                m_videoTerminal.m_byCurrentAttributes = 0;
                Trace.logInfo( "VideoTerminal", "Current attributes=0" );
                return;
            }

            // Parameters are applied in order, so a 0 clears anything set earlier in the list;
            // other known values are ORed in, e.g. 1 then 4 gives 5.
            for (int nIndex = 0; nIndex < m_videoTerminal.m_avVT100Parameters.size(); nIndex++)
            {
                // Elements must be Strings; any other type throws ClassCastException, which the
                // catch below does not handle.
                String  szParam = (String) m_videoTerminal.m_avVT100Parameters.get( nIndex );
                // Byte.parseByte accepts only -128 to 127, so text like "300" throws
                // NumberFormatException and ends the loop with earlier parameters already applied.
                byte    byParam = Byte.parseByte( szParam );

                switch (byParam)
                {
                    case    0 :
                        m_videoTerminal.m_byCurrentAttributes = 0x00;
                        break;
                    case    1 :                     //   Bold On
                        m_videoTerminal.m_byCurrentAttributes |= 1;
                        break;
                    case    4 :                     //   Underline On
                        m_videoTerminal.m_byCurrentAttributes |= 4;
                        break;
                    case    5 :                     //   Blink Mode
                        m_videoTerminal.m_byCurrentAttributes |= 5;
                        break;
                    case    7 :                     //   Inverse
                        m_videoTerminal.m_byCurrentAttributes |= 7;
                        break;
                    default   :
                        Trace.logInfo( "VideoTerminal",
                                        "Received unknown character attribute=" + szParam );
                        break;
                }   // switch
            }   // for
        }
        catch (NumberFormatException ex)
        {
            Trace.logError( "VideoTerminal",
                            "*** Exception processing Character Attributes " +
                            "VT100 Control Sequence" );

        }
        // Runs after both a completed loop and a caught exception, logging the resulting attribute
        // byte.
        Trace.logError( "VideoTerminal",
                        "Current attributes=" + Byte.toString( m_videoTerminal.m_byCurrentAttributes ) );
    }   //  processCharacterAttributes()

    //========================================================================

    /**
     * Returns the terminal type this instance of the terminal emulator
     * supports.
     *
     * @return  a String containing the terminal type.  i.e. VT100, ANSI, etc.
     */
    public  String  getTerminalType()
    {
        // Returns the label fetched from the resource manager when the instance was created, not a
        // fixed literal.
        return m_szTerminalType;
    }   //  getTerminalType()
}   //  class Vt52Terminal
//=============================================================================
