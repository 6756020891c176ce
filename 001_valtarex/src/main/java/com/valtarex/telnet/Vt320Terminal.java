/*
 * Runs a VT100-style receive state machine and the matching key encoder for a terminal screen.
 * decode takes host bytes one at a time through a receive state kept on the shared VideoTerminal.
 * It turns control bytes and ESC and ESC [ sequences into cursor moves, erases, mode changes and
 * character-set switches, and writes printable bytes into the screen buffer. The state, the
 * partial parameter string and the parameter vector all live on VideoTerminal, so a sequence split
 * across two decode calls resumes where it stopped. encode maps a key code to the bytes sent to
 * the host, using the terminal's arrow-key and newline settings and the keyboard's control
 * modifier.
 */
package com.valtarex.telnet;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Point;
import java.awt.Toolkit;

////////////////////////////////////////////////////////////////////////
///
///  class Vt320Terminal
///
/// Class to handle VT100 and TERM control sequences for Terminal Emulation
/// 
////////////////////////////////////////////////////////////////////////

class Vt320Terminal implements TerminalEmulator {

  /**
   * Shared by every instance; its only use here is the lookup that sets the terminal type name
   * when an instance is created.
   */
  static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

  /**
   * Holds all screen, cursor and parser state this class reads and writes. It is set once by the
   * constructor, and decode and encode dereference it with no null check.
   */
  VideoTerminal m_videoTerminal = null;
  public  static final String CNAME = "Vt320Terminal";
  /**
   * Looked up once per instance from the resource bundle and returned unchanged by
   * getTerminalType.
   */
  String m_szTerminalType = res.getString("Vt320Terminal_DEC_VT320");

  ////////////////////////////////////////////////////////////////////////
  /// CONSTRUCTORS
  ////////////////////////////////////////////////////////////////////////
  Vt320Terminal(VideoTerminal vt)
  {
    // Keeps the reference rather than a copy, so every state change decode makes is seen by
    // anything else holding the same VideoTerminal.
    m_videoTerminal = vt;
  }

  ////////////////////////////////////////////////////////////////////////
  /// PUBLIC METHODS
  ////////////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////////////
  /**
   * This routine parses an array of bytes from the application 
   *  being executed in the terminal.
   * @param byData array of bytes to be parsed
   * NOTE: Cursor directions passed to moveCursor are
   * 1 = left, 2 = right, 3 = up, 4 = down.
   */
  public void decode( byte[] byData )
  {
    int nLoop=0;

    // Each byte causes exactly one transition of m_nReceiveState. Escape and control sequences are
    // therefore recognised byte by byte, and no byte is ever looked at twice.
    for (nLoop=0;nLoop<byData.length;nLoop++) 
      {
        // This is used as a Jump Table.
        switch (m_videoTerminal.m_nReceiveState) {

          // State 2 is entered right after an ESC byte, and this one byte picks the action. Most
          // choices return to plain text (state 1). '[', 'O', '#', '(' and ')' instead move to a
          // state that reads further bytes.
          case 0x02: // VT100_RECEIVING_ESCAPE_SEQUENCE
            switch(byData[nLoop]) 
              {
                // Reverse Index
                case 'M':
                  // ESC M calls the reverse index with a count of one and then returns to text.
                  m_videoTerminal.cursorIndexRev(1);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // Tab Set
                case 'H':
                  // ESC H sets a tab stop at the current column. getLocation returns a copy of the
                  // point, and only its x is used.
                  m_videoTerminal.setTabStop(m_videoTerminal.m_pCurrentCursorPos.getLocation().x);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // Single Shift of G3 Character Set for Next Character
                case 'O':
                  // ESC O hands the next byte to state 4, which reads it as a cursor letter A to
                  // D.
                  m_videoTerminal.m_nReceiveState = 4;
                  break;

                // Reset 
                case 'c':
                  // NOT IMPLEMENTED
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // 1 - Lock function keys on keypad
                // 2 - Unlock function keys on keypad
                case '=':
                case '>':
                  // ESC = and ESC > are consumed with no effect; the byte is not printed.
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                case '[':
                  // ESC [ starts a control sequence. State 3 decides whether parameters follow or
                  // the next byte is already the final command letter.
                  m_videoTerminal.m_nReceiveState = 3;
                  break;

                case '#':
                  // the next character selects the line attribute / test
                  m_videoTerminal.m_nReceiveState = 5;
                  break;
                case '(':
                  // ESC ( hands the next byte to state 6, which selects the G0 character set.
                  m_videoTerminal.m_nReceiveState = 6;
                  break;
                case ')':
                  // G1 designation: takes effect only on shift out
                  m_videoTerminal.m_nReceiveState = 0x0b;
                  break;
                case '7':
                  // ESC 7 copies the coordinates into the saved point. A later cursor move does
                  // not change the saved position because setLocation copies values, not the
                  // reference.
                  m_videoTerminal.m_pSavedCursorPos.setLocation(m_videoTerminal.m_pCurrentCursorPos);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;
                case '8':
                  // ESC 8 copies the saved coordinates back into the current cursor point.
                  m_videoTerminal.m_pCurrentCursorPos.setLocation(m_videoTerminal.m_pSavedCursorPos);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;
                // Index
                case 'D':
                  // ESC D moves down one row with true as the third argument, the same call a line
                  // feed makes.
                  m_videoTerminal.moveCursor(4, 1, true);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;
                // Next Line
                case 'E':
                  m_videoTerminal.moveCursor(4, 1, true);
                  // The down move comes first, and y is read after it. The cursor therefore lands
                  // in column 0 of the new row. Doing these in the other order would return to the
                  // old row.
                  m_videoTerminal.m_pCurrentCursorPos.setLocation(0, m_videoTerminal.m_pCurrentCursorPos.y);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;
                default:
                  // Any other byte after ESC ends the sequence silently and is not written to the
                  // screen.
                  m_videoTerminal.m_nReceiveState = 1;
                  break;
              }
            break;

          // State 6 reads the single byte after ESC (. 'B' selects ASCII, '0' selects graphics,
          // and anything else leaves the flag as it is.
          case 0x06: // VT100_CHAR_SET_CHANGE
            switch(byData[nLoop]) 
              {
                // ascii character set 
                case 'B':
                  m_videoTerminal.m_bG0CharacterSet = true;
                  break;

                // special graphics and line drawing set
                case '0':
                  m_videoTerminal.m_bG0CharacterSet = false;
                  break;

                default:
                  break;
              }
            // Exactly one byte follows ESC (, so the parser always returns to plain text here.
            m_videoTerminal.m_nReceiveState = 1;
            break;

          case 0x0b: // ESC ) - the designator is consumed without changing the active set
            // Consumes the one byte after ESC ) and goes straight back to text.
            m_videoTerminal.m_nReceiveState = 1;
            break;

          // State 3 reads the first byte after ESC [. A delimiter, digit or '?' starts parameter
          // collection. Any other byte is treated as a final letter with no parameters, so the
          // counting commands below use a fixed count of one.
          case 0x03: // VT100_RECEIVING_BRACKET
            // A leading delimiter stores the omitted first parameter as its default 0
            if (byData[nLoop]==(byte)';')
              {
                // Example: ESC [ ; 5 H stores "0" here. The '5' is then collected in state 7, and
                // 'H' pushes it, giving the vector ["0","5"].
                m_videoTerminal.m_avVT100Parameters.add("0");
                m_videoTerminal.m_szVT100Parameter="";
                m_videoTerminal.m_nReceiveState = 8;
                break;
              }
            // A digit or question mark
            if (Character.isDigit((char)byData[nLoop]) ||
                (byData[nLoop]==(byte)'?'))
              {
                // Starts a new parameter string with this byte. A leading '?' stays in the string,
                // so ESC [ ? 2 5 builds "?25". parseParameter later skips the '?' when it reads a
                // count.
                m_videoTerminal.m_szVT100Parameter=new Character((char)byData[nLoop]).toString();
                m_videoTerminal.m_nReceiveState = 7;
                break;
              }
            switch(byData[nLoop]) 
              {
                case '!':
                  // ESC [ ! enters state 10, which discards bytes until 'p' or 'c'.
                  m_videoTerminal.m_nReceiveState = 10;
                  break;

                case '>':
                  // ESC [ > enters state 12, which discards bytes until 'c'.
                  m_videoTerminal.m_nReceiveState = 12;
                  break;

                case '?':
                  m_videoTerminal.m_nReceiveState = 9;
                  break;

                // VT100 Cursor Up
                case 'A':
                  // With no parameter the count is fixed at one, and false is passed as the third
                  // argument, as in every ESC [ cursor move.
                  m_videoTerminal.moveCursor(3, 1, false);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // VT100 Cursor Down
                case 'B':
                  m_videoTerminal.moveCursor(4, 1, false);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // VT100 Cursor Forward
                case 'C':
                  m_videoTerminal.moveCursor(2, 1, false);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // VT100 Cursor Backward
                case 'D':
                  m_videoTerminal.moveCursor(1, 1, false);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // VT100 Set Cursor Pos X,Y
                // NOTE! - fall through case - safe because same action
                case 'f':
                case 'H':
                  // With no parameters, H and f send the cursor to column 0, row 0 directly,
                  // without calling processCursorAddressing.
                  m_videoTerminal.m_pCurrentCursorPos.setLocation(0,0);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // VT100 Erase From Cursor to End of Screen
                case 'J':
                  // The no-parameter J form calls the dedicated erase method rather than
                  // eraseScreen with a code.
                  m_videoTerminal.eraseFromCursorToEndOfScreen();
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // VT100 Erase From Cursor to End of Line
                case 'K':
                  m_videoTerminal.eraseFromCursorToEndOfLine();
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // VT100 Identify Terminal
                case 'c':
                  // ESC [ c with no parameters triggers the terminal identification reply.
                  m_videoTerminal.processWhatAreYou();
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // Colors, Underline, etc.
                case 'm':
                  // ESC [ m with no parameters calls processCharacterAttributes without adding
                  // anything to the parameter vector first.
                  m_videoTerminal.processCharacterAttributes();
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // Clear Tab at cursor
                case 'g':
                  m_videoTerminal.clearTabStop(m_videoTerminal.m_pCurrentCursorPos.getLocation().x);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                case 'P':
                  // The no-parameter P, M and L forms each act on exactly one character or line.
                  m_videoTerminal.deleteCharacters(1);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                case 'M':
                  m_videoTerminal.deleteLines(1);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                case 'L':
                  m_videoTerminal.insertLines(1);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                case 'q':
                  // ESC [ q with no parameters calls the LED handler without pushing a parameter.
                  m_videoTerminal.processProgrammableLEDs();
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                default:
                  // An unrecognised final byte ends the sequence and is not printed.
                  m_videoTerminal.m_nReceiveState = 1;
                  break;
              }
            break;

      // State 4 reads the byte after ESC O. A to D move the cursor by one with false, just like
      // the ESC [ letters.
      case 0x04: // VT100_RECEIVING_O
            switch(byData[nLoop]) {
                // VT100 Cursor Up
                case 'A':
                  m_videoTerminal.moveCursor(3, 1, false);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // VT100 Cursor Down
                case 'B':
                  m_videoTerminal.moveCursor(4, 1, false);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // VT100 Cursor Forward
                case 'C':
                  m_videoTerminal.moveCursor(2, 1, false);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // VT100 Cursor Backward
                case 'D':
                  m_videoTerminal.moveCursor(1, 1, false);
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

              }
            // The state returns to text after this single byte whether or not it matched a letter,
            // so an unknown byte after ESC O is dropped.
            m_videoTerminal.m_nReceiveState = 1;
            break;

      // State 5 reads the byte after ESC #.
      case 0x05: // VT100_RECEIVING_HASH
            switch(byData[nLoop]) {
             // VT100 Screen Alignment Test
             case '8':
               // ESC # 8 fills the screen through fillScreenWithEs.
               m_videoTerminal.fillScreenWithEs();
               break;
             default:
               break;
            }
            m_videoTerminal.m_nReceiveState = 1;
            break;

      // State 7 collects one numeric parameter. Digits are appended, ';' closes the parameter, and
      // any other byte is the final command letter.
      case 0x07: // VT100_RECEIVING_PARAMETERS    
            if (Character.isDigit((char)byData[nLoop]))
              {
                // Example: for ESC [ 1 2 A, state 3 stores "1" and this line makes it "12", so the
                // cursor moves up twelve rows.
                m_videoTerminal.m_szVT100Parameter =  m_videoTerminal.m_szVT100Parameter +
                  (new Character((char)byData[nLoop])).toString();
                break;
              }
            else if (byData[nLoop]==(byte)';')
              {
                // ';' moves the finished string into the vector and waits in state 8 for the next
                // parameter. Example: ESC [ 1 0 ; 5 H leaves ["10"] here.
                m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                m_videoTerminal.m_szVT100Parameter="";
                m_videoTerminal.m_nReceiveState = 8;
                break;
              }
            switch(byData[nLoop]) {


            // for insert character
            case '@':
               // ESC [ 4 @ inserts four characters. The count comes only from the current string,
               // not from the vector.
               m_videoTerminal.insertCharacters(parseParameter(m_videoTerminal.m_szVT100Parameter));
               m_videoTerminal.m_nReceiveState = 1;
               m_videoTerminal.m_szVT100Parameter="";
               break;
                // VT100 Cursor Up
                case 'A':
                  // Single-count commands read just the last collected string. Example: ESC [ 5 A
                  // passes 5 to moveCursor and moves the cursor up five rows.
                  m_videoTerminal.moveCursor(3, parseParameter(m_videoTerminal.m_szVT100Parameter), false);
                  m_videoTerminal.m_nReceiveState = 1;
                  m_videoTerminal.m_szVT100Parameter="";
                break;

                // VT100 Cursor Down
                case 'B':
                  m_videoTerminal.moveCursor(4, parseParameter(m_videoTerminal.m_szVT100Parameter), false);
                  m_videoTerminal.m_nReceiveState = 1;
                  m_videoTerminal.m_szVT100Parameter="";
                  break;

                // VT100 Cursor Forward
                case 'C':
                  m_videoTerminal.moveCursor(2, parseParameter(m_videoTerminal.m_szVT100Parameter), false);
                  m_videoTerminal.m_nReceiveState = 1;
                  m_videoTerminal.m_szVT100Parameter="";
                  break;

                // VT100 Cursor Backward
                case 'D':
                  m_videoTerminal.moveCursor(1, parseParameter(m_videoTerminal.m_szVT100Parameter), false);
                  m_videoTerminal.m_nReceiveState = 1;
                  m_videoTerminal.m_szVT100Parameter="";
                  break;



                // VT100 Set Cursor Pos X,Y
                // NOTE! - fall through case - safe because same action
                case 'f':
                case 'H':
                  // The last parameter must be pushed before the call so processCursorAddressing
                  // sees all of them. Example: ESC [ 1 0 ; 5 H hands it ["10","5"]. The vector is
                  // then emptied so the next sequence starts fresh.
                  m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                    m_videoTerminal.processCursorAddressing();
                    m_videoTerminal.m_avVT100Parameters.removeAllElements();
                    m_videoTerminal.m_szVT100Parameter="";
                    m_videoTerminal.m_nReceiveState = 1;
                  break;

                // VT100 Erase in Display
                case 'J':
                   // ESC [ 2 J calls eraseScreen(2), the same call a form feed makes. An empty
                   // parameter parses to 0.
                   m_videoTerminal.eraseScreen(parseParameter(m_videoTerminal.m_szVT100Parameter));
                   m_videoTerminal.m_nReceiveState = 1;
                   m_videoTerminal.m_szVT100Parameter="";
                   break;

                // VT100 Erase in Line
                case 'K':
                   // The parsed number is passed to eraseLine as its mode; ESC [ K alone is
                   // handled in state 3 instead.
                   m_videoTerminal.eraseLine(parseParameter(m_videoTerminal.m_szVT100Parameter));
                   m_videoTerminal.m_nReceiveState = 1;
                   m_videoTerminal.m_szVT100Parameter="";
                   break;

                // VT100 Identify Terminal
                case 'c':
                   // ESC [ with parameters then c also sends the identification reply; the
                   // collected string is discarded.
                   m_videoTerminal.processWhatAreYou();
                   m_videoTerminal.m_nReceiveState = 1;
                   m_videoTerminal.m_szVT100Parameter="";
                  break;

                // Set Mode
                case 'h':
                  // Example: ESC [ ? 2 5 h pushes "?25" and calls processModes(true). The vector
                  // is cleared afterwards, so modes do not carry over into the next sequence.
                  m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                    m_videoTerminal.processModes(true);
                    m_videoTerminal.m_avVT100Parameters.removeAllElements();
                    m_videoTerminal.m_szVT100Parameter="";
                    m_videoTerminal.m_nReceiveState = 1;
                  break;

                // Reset Mode
                case 'l':
                  m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                    // The same flow as set mode, with false. ESC [ ? 2 5 l hands ["?25"] to
                    // processModes(false).
                    m_videoTerminal.processModes(false);
                    m_videoTerminal.m_avVT100Parameters.removeAllElements();
                    m_videoTerminal.m_szVT100Parameter="";
                    m_videoTerminal.m_nReceiveState = 1;
                  break;

                // Colors, Underline, etc.
                case 'm':
                  // Example: ESC [ 1 ; 3 1 m builds ["1","31"] before processCharacterAttributes
                  // reads the vector.
                  m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                  m_videoTerminal.processCharacterAttributes();
                  m_videoTerminal.m_avVT100Parameters.removeAllElements();
                  m_videoTerminal.m_szVT100Parameter="";
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                // Set Scrolling Region
                case 'r':
                  // Example: ESC [ 5 ; 2 0 r gives processScrollingRegion the vector ["5","20"].
                  m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                    m_videoTerminal.processScrollingRegion();
                    m_videoTerminal.m_avVT100Parameters.removeAllElements();
                    m_videoTerminal.m_szVT100Parameter="";
                    m_videoTerminal.m_nReceiveState = 1;
                  break;

                case 'n':
                  // Nothing is pushed to the vector here, and the parameter string is reset only
                  // after the call returns.
                  m_videoTerminal.processDeviceStatusReport();
                    m_videoTerminal.m_szVT100Parameter="";
                    m_videoTerminal.m_nReceiveState = 1;
                  break;

                //Clear Tabs
                case 'g':
                  // As with 'n', the string is cleared only after processClearTabs returns, and
                  // nothing is pushed.
                  m_videoTerminal.processClearTabs();
                  m_videoTerminal.m_szVT100Parameter="";
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                case 'X':
                  // ESC [ 3 X erases three characters; the count is parsed from the current
                  // string.
                  m_videoTerminal.eraseCharacters(parseParameter(m_videoTerminal.m_szVT100Parameter));
                  m_videoTerminal.m_nReceiveState = 1;
                  m_videoTerminal.m_szVT100Parameter="";
                  break;

                case 'P':
                  // ESC [ 2 P deletes two characters at the cursor.
                  m_videoTerminal.deleteCharacters(parseParameter(m_videoTerminal.m_szVT100Parameter));
                  m_videoTerminal.m_nReceiveState = 1;
                  m_videoTerminal.m_szVT100Parameter="";
                  break;

                case 'M':
                  // ESC [ 3 M deletes three lines; with no number the state 3 branch uses one
                  // instead.
                  m_videoTerminal.deleteLines(parseParameter(m_videoTerminal.m_szVT100Parameter));
                  m_videoTerminal.m_nReceiveState = 1;
                  m_videoTerminal.m_szVT100Parameter="";
                  break;

                case 'L':
                  // ESC [ 3 L inserts three lines.
                  m_videoTerminal.insertLines(parseParameter(m_videoTerminal.m_szVT100Parameter));
                  m_videoTerminal.m_nReceiveState = 1;
                  m_videoTerminal.m_szVT100Parameter="";
                  break;

                case 'q':
                  m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                  // The final parameter is pushed so the LED handler sees every value, and the
                  // vector is emptied afterwards.
                  m_videoTerminal.processProgrammableLEDs();
                  m_videoTerminal.m_avVT100Parameters.removeAllElements();
                  m_videoTerminal.m_szVT100Parameter="";
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                case 'y':
                  m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                  // ESC [ 2 ; 1 y hands ["2","1"] to processInvokeTests.
                  m_videoTerminal.processInvokeTests();
                  m_videoTerminal.m_avVT100Parameters.removeAllElements();
                  m_videoTerminal.m_szVT100Parameter="";
                  m_videoTerminal.m_nReceiveState = 1;
                  break;

                default:
                  // An unknown final letter discards every collected parameter, so nothing leaks
                  // into the next sequence.
                  m_videoTerminal.m_avVT100Parameters.removeAllElements();
                  m_videoTerminal.m_szVT100Parameter="";
                  m_videoTerminal.m_nReceiveState = 1;
                  break;
              }
          break;

        // State 8 follows a ';'. Only a digit or '?' continues the sequence.
        case 0x08: // VT100_RECEIVING_DELIMETER
            if (Character.isDigit((char)byData[nLoop]) ||
                (byData[nLoop]==(byte)'?'))
              {
                // Starts the next parameter and goes back to state 7 to collect the rest of its
                // digits.
                m_videoTerminal.m_szVT100Parameter=(new Character((char)byData[nLoop])).toString();
                m_videoTerminal.m_nReceiveState=7;
                break;
              }
            // Any other byte aborts the sequence and is dropped. Example: in ESC [ 1 ; H the 'H'
            // arrives here, the vector ["1"] is cleared, and the cursor does not move.
            m_videoTerminal.m_avVT100Parameters.removeAllElements();
            m_videoTerminal.m_szVT100Parameter = "";
            m_videoTerminal.m_nReceiveState = 1;
            break;



      // State 10 swallows every byte, including digits, until 'p' or 'c' returns to text.
      case 0x0a: // after ESC [ !
            // ignore everything until 'p' or 'c'
            switch(byData[nLoop]) {
              case 'p':
              case 'c':
                m_videoTerminal.m_nReceiveState = 1;
                break;
              default:
                break;
            }
            break;

        // State 12 swallows every byte until 'c'.
        case 0x0c: // after ESC [ >
            // ignore everything until 'c'
            if (byData[nLoop]==(byte)'c')
              m_videoTerminal.m_nReceiveState = 1;
            break;

          // State 1, and any state value not listed above, is plain text. Control bytes act here,
          // and printable bytes are written at the cursor.
          case 0x01: // VT100_RECEIVING_CHARACTER
          default:
            switch(byData[nLoop]) 
              {
                // Line drawing bytes; replaced while the special graphics set is active
                case (byte)0xC4:
                  if (!m_videoTerminal.m_bG0CharacterSet)
                    {
                      m_videoTerminal.writeToTerminalBuffer((byte)0xAF);
                      m_videoTerminal.moveCursor(2,1,true);
                      // continue skips the printable write at the bottom of the loop, so the
                      // substitute is the only thing written for this byte.
                      continue;
                    }
                  // intentional fall-through
                case (byte)0xB3:
                case (byte)0xBF:
                case (byte)0xDA:
                  if (!m_videoTerminal.m_bG0CharacterSet)
                    {
                      m_videoTerminal.writeToTerminalBuffer((byte)'|');
                      m_videoTerminal.moveCursor(2,1,true);
                      continue;
                    }
                  // intentional fall-through
                case (byte)0xC0:
                case (byte)0xC3:
                  if (!m_videoTerminal.m_bG0CharacterSet)
                    {
                      m_videoTerminal.writeToTerminalBuffer((byte)' ');
                      m_videoTerminal.moveCursor(2,1,true);
                      continue;
                    }
                  break;

                // ESCAPE AS CHARACTER
                case 0x1B:
                  // ESC only changes state. 0x1B is outside the printable range, so nothing is
                  // written for it.
                  m_videoTerminal.m_nReceiveState = 2;
                  break;

                // BELL
                case 0x07:
                  // BEL sounds the platform beep through AWT and writes nothing.
                  Toolkit tk = Toolkit.getDefaultToolkit();
                  tk.beep();
                  break;

                // CARRIAGE RETURN
                case 0x0D:
                  // bump text to start of line (case of inbound new line is disabled)
                  m_videoTerminal.m_pCurrentCursorPos.setLocation(0,m_videoTerminal.m_pCurrentCursorPos.y);
                  // case if inbound newline is enabled
                  if (m_videoTerminal.m_tspTerminal.getInboundNewLineMode())
                    m_videoTerminal.moveCursor(4,1,true);
                  break;

                // SHIFT IN - G0 Char Set set to ASCII
                case 0x0F:
                  // SI switches back to ASCII; later letters such as 'q' print as themselves.
                  m_videoTerminal.m_bG0CharacterSet = true;
                  break;

                // BACKSPACE
                case 0x08:
                  // Backspace moves the cursor one column left with true as the third argument.
                  m_videoTerminal.moveCursor(1,1,true);
                  break;

                // TAB
                case 0x09:
                  // The next tab stop is found from the current column, the row is kept, and
                  // setCursorPos places the cursor there.
                  Point pTabStop = new Point(m_videoTerminal.getNextTabStop(m_videoTerminal.m_pCurrentCursorPos.getLocation().x),m_videoTerminal.m_pCurrentCursorPos.getLocation().y);
                  m_videoTerminal.setCursorPos(pTabStop);

                  break;

                // LINEFEED
                case 0x0b: // Vertical Tab
                case 0x0a: // INTENTIONAL FALL THROUGH
                  // moves characters up OR moves CURSOR down
                  m_videoTerminal.moveCursor(4,1,true);
                  break;

                // CLEAR SCREEN
                case 0x0c:
                  // Form feed erases with code 2, the same call ESC [ 2 J makes, then homes the
                  // cursor to 0,0.
                  m_videoTerminal.eraseScreen(2);
                  m_videoTerminal.m_pCurrentCursorPos.setLocation(0,0);
                  break;

                // SHIFT OUT - G0 Char Set set to special graphics
                case 0x0E:
                  // SO switches to graphics, so the letters below print as line-drawing
                  // substitutes until SI.
                  m_videoTerminal.m_bG0CharacterSet = false;
                  break;

                // DEC Alternate Character Set Characters
                case 'q': // HORIZONTAL LINE
                  // Example: with graphics active, 'q' writes 0xAF and skips the normal write.
                  // With ASCII active, it falls through every check to the break and is then
                  // written as 'q' by the printable test.
                  if (!m_videoTerminal.m_bG0CharacterSet)
                    {
                      m_videoTerminal.writeToTerminalBuffer((byte)0xAF);
                      m_videoTerminal.moveCursor(2,1,true);
                      continue;
                    }
                  // intentional fall-through
                case 'x': // VERTICAL LINE
                  // With graphics active, 'x' becomes '|'; otherwise control falls to the next
                  // check.
                  if (!m_videoTerminal.m_bG0CharacterSet)
                    {
                      m_videoTerminal.writeToTerminalBuffer((byte)'|');
                      m_videoTerminal.moveCursor(2,1,true);
                      continue;
                    }
                  // intentional fall-through
                case 'l': // UPPER LEFT CORNER
                case 'm': // LOWER LEFT CORNER
                  // With graphics active, 'l' and 'm' become '<'.
                  if (!m_videoTerminal.m_bG0CharacterSet)
                    {
                      m_videoTerminal.writeToTerminalBuffer((byte)'<');
                      m_videoTerminal.moveCursor(2,1,true);
                      continue;
                    }
                  // intentional fall-through
                case 'j': // LOWER RIGHT CORNER
                case 'k': // UPPER RIGHT CORNER
                  // With graphics active, 'j' and 'k' become '>'.
                  if (!m_videoTerminal.m_bG0CharacterSet)
                    {
                      m_videoTerminal.writeToTerminalBuffer((byte)'>');
                      m_videoTerminal.moveCursor(2,1,true);
                      continue;
                    }
                  // intentional fall-through
                case 'v': // T TERMINATION CHARACTER - DOWN
                  if (!m_videoTerminal.m_bG0CharacterSet)
                    {
                      // With graphics active, 'v' writes 0xA5. This is the last check in the
                      // chain, so with ASCII active the byte falls to the printable write.
                      m_videoTerminal.writeToTerminalBuffer((byte)0xA5);
                      m_videoTerminal.moveCursor(2,1,true);
                      continue;
                    }
                  break;

                default:
                  break;
              }

            // WRITE CHARACTERS TO TERMINAL BUFFER
            if ((byData[nLoop] >= (byte)' ' && byData[nLoop] <= (byte)'~') ||
                byData[nLoop]<0)
              {  // printable chars and bytes above 0x7F
                // When the cursor is at or past the last column, isWrapped is called before the
                // write. The byte goes wherever the cursor is after that call.
                if (this.m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols)
                  {
                    m_videoTerminal.isWrapped();
                  }
                // Write first, then advance one column with true, so consecutive characters fill
                // left to right.
                m_videoTerminal.writeToTerminalBuffer(byData[nLoop]);
                m_videoTerminal.moveCursor(2,1,true);
              }
            break;

      }

      }

    // The repaint flag is set once, after the whole buffer has been processed. The null checks let
    // decode finish when no repaint timer exists.
    if ((m_videoTerminal != null) && (m_videoTerminal.m_threadRepaintTimer != null))
      m_videoTerminal.m_threadRepaintTimer.m_bRepaint = true;
  }


  ///////////////////////////////////////////////////////////////////////
  /**
   * encode converts the received key codes into the byte
   * sequences sent to the host.
   *
   * NOTE: Codes must return 0 length byte array and not null.
   */
  public byte[] encode(int nVTKeyCode) 
  {
    // Codes that match a case but set nothing return this zero-length array. An example is 259,
    // 260 or 1285 pressed without control.
    byte[] abyEncodedVal = new byte[0];
    switch (nVTKeyCode)
      {
      case 514: // arrow up
         // When getVT100ArrowKeys returns 1 the key sends ESC [ A and returns at once. Any other
         // value sends ESC O A.
         if (m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1)
           {
             // CASE - VT100/ANSI Mode
             abyEncodedVal    = new byte[3];
             abyEncodedVal[0] = 0x1B;      // escape
             abyEncodedVal[1] = (byte)'['; // [
             abyEncodedVal[2] = (byte)'A'; // A
             return abyEncodedVal;
           }
         // CASE - application cursor keys
         abyEncodedVal = new byte[3];
         abyEncodedVal[0] = 0x1B;      // escape
         abyEncodedVal[1] = (byte)'O'; // O
         abyEncodedVal[2] = (byte)'A'; // A
        break;

      case 515: // arrow down
        // The same choice as arrow up: ESC [ B when the setting is 1, else ESC O B.
        if (m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() ==1)
          {
            // CASE - VT100/ANSI Mode
            abyEncodedVal = new byte[3];
            abyEncodedVal[0] = 0x1B;      // escape
            abyEncodedVal[1] = (byte)'['; // [
            abyEncodedVal[2] = (byte)'B'; // B
            return abyEncodedVal;
          }
        //  CASE application cursor keys
        abyEncodedVal = new byte[3];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'O'; // O
        abyEncodedVal[2] = (byte)'B'; // B
        break;
      case 513: // arrow right
        // The same choice: ESC [ C when the setting is 1, else ESC O C.
        if (m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() ==1)
          {
            // CASE - VT100/ANSI Mode
            abyEncodedVal = new byte[3];
            abyEncodedVal[0] = 0x1B;      // escape
            abyEncodedVal[1] = (byte)'['; // [
            abyEncodedVal[2] = (byte)'C'; // C
            return abyEncodedVal;
          }
        //  CASE application cursor keys
        abyEncodedVal = new byte[3];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'O'; // O
        abyEncodedVal[2] = (byte)'C'; // C

        break;
      case 512: // arrow left
        // The same choice: ESC [ D when the setting is 1, else ESC O D.
        if (m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() ==1)
          {
            // CASE - VT100/ANSI Mode
            abyEncodedVal = new byte[3];
            abyEncodedVal[0] = 0x1B;      // escape
            abyEncodedVal[1] = (byte)'['; // [
            abyEncodedVal[2] = (byte)'D'; // D
            return abyEncodedVal;
          }
        //  CASE application cursor keys
        abyEncodedVal = new byte[3];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'O'; // O
        abyEncodedVal[2] = (byte)'D'; // D

        break;
      case 1281: // PF1
        // PF1 to PF4 always use the ESC O prefix, whatever the arrow-key setting.
        abyEncodedVal    = new byte[3];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'O'; // O
        abyEncodedVal[2] = (byte)'P'; // P
        break;                        // shift and control are not handled
      case 1282: // PF2
        abyEncodedVal = new byte[3];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'O'; // O
        abyEncodedVal[2] = (byte)'Q'; // Q
        break;                        // shift and control are not handled
      case 1283: // PF3
        abyEncodedVal = new byte[3];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'O'; // O
        abyEncodedVal[2] = (byte)'R'; // R
        break;                        // shift and control are not handled
      case 1284: // PF4
        abyEncodedVal = new byte[3];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'O'; // O
        abyEncodedVal[2] = (byte)'S'; // S
        break;                        // shift and control are not handled
      case 259:
      case 260:
      // These three codes produce ESC [ 2 5 ~ only while control is held; otherwise the empty
      // array is returned.
      case 1285:
        // only sent together with control
        if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
          {
            abyEncodedVal = new byte[5];
            abyEncodedVal[0] = 0x1B;      // escape
            abyEncodedVal[1] = (byte)'['; // [
            abyEncodedVal[2] = (byte)'2'; // 2
            abyEncodedVal[3] = (byte)'5'; // 5
            abyEncodedVal[4] = (byte)'~'; // ~            
          }
        break;
      case 256:
        // Code 256 always sends ESC [ 1 ~; 257 and 258 below follow the same pattern with 2 and 5.
        abyEncodedVal = new byte[4];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'['; // [
        abyEncodedVal[2] = (byte)'1'; // 1
        abyEncodedVal[3] = (byte)'~'; // ~            
        break;
      case 257:
        abyEncodedVal = new byte[4];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'['; // [
        abyEncodedVal[2] = (byte)'2'; // 2
        abyEncodedVal[3] = (byte)'~'; // ~            
        break;
      case 258:
        abyEncodedVal = new byte[4];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'['; // [
        abyEncodedVal[2] = (byte)'5'; // 5
        abyEncodedVal[3] = (byte)'~'; // ~            
        break;
      case 127: // DEL
        // DEL is sent as the single byte 0x7F.
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)0x7f; 
        break;
      case 0x0D: // CARRIAGE RETURN 
        // CASE - Outbound New Line Mode; append a line feed to CR.
        if (m_videoTerminal.m_tspTerminal.getOutboundNewLineMode())
          {
            byte[] abyTiny = new byte[2];
            abyTiny[0] = (byte)0x0D;
            abyTiny[1] = (byte)0x0A;
            abyEncodedVal = abyTiny;
            return abyEncodedVal;
          }

        // Without that mode, only CR (13) is sent.
        abyEncodedVal    = new byte[1];
        abyEncodedVal[0] = (byte)nVTKeyCode;
        break;
      case '[':
        // Ctrl+[ sends ESC. Without control, the break is skipped and execution falls into the
        // following checks, which also fail, so default sends '[' itself.
        if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
          {
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x1B; // ESC
            break;
          }
      case '~':
       // Ctrl+~ sends RS. Without control, execution falls through to default and sends '~'.
       if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
          {
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x1E; // RS
            break;
          }
      case '?':
       // Ctrl+? sends US. Without control, default sends '?'.
       if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
          {
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x1F; // US
            break;
          }
      default:
        // Any unmatched code is sent as its low eight bits. 'a' (97) becomes 0x61, and a code such
        // as 300 becomes 44.
        abyEncodedVal    = new byte[1];
        abyEncodedVal[0] = (byte)nVTKeyCode; 
      break;
      // The cases after default are still matched by their value, because Java picks a case label
      // before considering default. Only the fall-through from '?' reaches default.
      case 770: // keypad minus
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'-'; 
        break;
      case 771: // keypad plus
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'+'; 
        break;
      case 772: // keypad decimal
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'.'; 
        break;
      case 768: // keypad slash
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'/'; 
        break;
      case 769: // keypad asterisk
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'*'; 
        break;
      case 1024: // keypad 0
        // Keypad digits 1024 to 1033 send the plain ASCII digits '0' to '9'; no keypad-specific
        // sequence is produced.
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'0'; 
        break;
      case 1025:
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'1'; 
        break;
      case 1026:
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'2'; 
        break;
      case 1027:
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'3'; 
        break;
      case 1028:
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'4'; 
        break;
      case 1029:
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'5'; 
        break;
      case 1030:
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'6'; 
        break;
      case 1031:
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'7'; 
        break;
      case 1032:
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'8'; 
        break;
      case 1033: // keypad 9
        abyEncodedVal = new byte[1];
        abyEncodedVal[0] = (byte)'9'; 
        break;
      case 1286:
        // With control held, 1286 sends ESC [ 2 6 ~; without it, ESC [ 1 7 ~.
        if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
          {
            abyEncodedVal = new byte[5];
            abyEncodedVal[0] = 0x1B;      // escape
            abyEncodedVal[1] = (byte)'['; // [
            abyEncodedVal[2] = (byte)'2'; // 2
            abyEncodedVal[3] = (byte)'6'; // 6
            abyEncodedVal[4] = (byte)'~'; // ~
            break;
          }
        abyEncodedVal = new byte[5];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'['; // [
        abyEncodedVal[2] = (byte)'1'; // 1
        abyEncodedVal[3] = (byte)'7'; // 7
        abyEncodedVal[4] = (byte)'~'; // ~
        break;
      case 1287:
        // With control held, 1287 sends ESC [ 2 8 ~; without it, ESC [ 1 8 ~.
        if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
          {
            abyEncodedVal = new byte[5];
            abyEncodedVal[0] = 0x1B;      // escape
            abyEncodedVal[1] = (byte)'['; // [
            abyEncodedVal[2] = (byte)'2'; // 2
            abyEncodedVal[3] = (byte)'8'; // 8
            abyEncodedVal[4] = (byte)'~'; // ~
            break;
          }
        abyEncodedVal = new byte[5];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'['; // [
        abyEncodedVal[2] = (byte)'1'; // 1
        abyEncodedVal[3] = (byte)'8'; // 8
        abyEncodedVal[4] = (byte)'~'; // ~
        break;
      case 1288:
        // With control held, 1288 sends ESC [ 2 9 ~; without it, ESC [ 1 9 ~.
        if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
          {
            abyEncodedVal = new byte[5];
            abyEncodedVal[0] = 0x1B;      // escape
            abyEncodedVal[1] = (byte)'['; // [
            abyEncodedVal[2] = (byte)'2'; // 2
            abyEncodedVal[3] = (byte)'9'; // 9
            abyEncodedVal[4] = (byte)'~'; // ~
            break;
          }
        abyEncodedVal = new byte[5];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'['; // [
        abyEncodedVal[2] = (byte)'1'; // 1
        abyEncodedVal[3] = (byte)'9'; // 9
        abyEncodedVal[4] = (byte)'~'; // ~
        break;
      case 1289:
        // With control held, 1289 sends ESC [ 3 1 ~; without it, ESC [ 2 0 ~. The digits skip 30
        // and 22 in the two series.
        if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
          {
            abyEncodedVal = new byte[5];
            abyEncodedVal[0] = 0x1B;      // escape
            abyEncodedVal[1] = (byte)'['; // [
            abyEncodedVal[2] = (byte)'3'; // 3
            abyEncodedVal[3] = (byte)'1'; // 1
            abyEncodedVal[4] = (byte)'~'; // ~
            break;
          }
        abyEncodedVal = new byte[5];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'['; // [
        abyEncodedVal[2] = (byte)'2'; // 2
        abyEncodedVal[3] = (byte)'0'; // 0
        abyEncodedVal[4] = (byte)'~'; // ~
        break;
      case 1290:
        // With control held, 1290 sends ESC [ 3 2 ~; without it, ESC [ 2 1 ~.
        if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
          {
            abyEncodedVal = new byte[5];
            abyEncodedVal[0] = 0x1B;      // escape
            abyEncodedVal[1] = (byte)'['; // [
            abyEncodedVal[2] = (byte)'3'; // 3
            abyEncodedVal[3] = (byte)'2'; // 2
            abyEncodedVal[4] = (byte)'~'; // ~
            break;
          }
        abyEncodedVal = new byte[5];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'['; // [
        abyEncodedVal[2] = (byte)'2'; // 2
        abyEncodedVal[3] = (byte)'1'; // 1
        abyEncodedVal[4] = (byte)'~'; // ~
        break;
      case 1291:
        // With control held, 1291 sends ESC [ 3 3 ~; without it, ESC [ 2 3 ~.
        if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
          {
            abyEncodedVal = new byte[5];
            abyEncodedVal[0] = 0x1B;      // escape
            abyEncodedVal[1] = (byte)'['; // [
            abyEncodedVal[2] = (byte)'3'; // 3
            abyEncodedVal[3] = (byte)'3'; // 3
            abyEncodedVal[4] = (byte)'~'; // ~
            break;
          }
        abyEncodedVal = new byte[5];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'['; // [
        abyEncodedVal[2] = (byte)'2'; // 2
        abyEncodedVal[3] = (byte)'3'; // 3
        abyEncodedVal[4] = (byte)'~'; // ~
        break;
      case 1292:
        // With control held, 1292 sends ESC [ 3 4 ~; without it, ESC [ 2 4 ~.
        if (m_videoTerminal.m_kb.m_inputEvent.isControlDown())
          {
            abyEncodedVal = new byte[5];
            abyEncodedVal[0] = 0x1B;      // escape
            abyEncodedVal[1] = (byte)'['; // [
            abyEncodedVal[2] = (byte)'3'; // 3
            abyEncodedVal[3] = (byte)'4'; // 4
            abyEncodedVal[4] = (byte)'~'; // ~
            break;
          }
        abyEncodedVal = new byte[5];
        abyEncodedVal[0] = 0x1B;      // escape
        abyEncodedVal[1] = (byte)'['; // [
        abyEncodedVal[2] = (byte)'2'; // 2
        abyEncodedVal[3] = (byte)'4'; // 4
        abyEncodedVal[4] = (byte)'~'; // ~
        break;
      }
    // Every path yields an array and none yields null; arrow keys and CR in new-line mode return
    // early with their own arrays.
    return abyEncodedVal;
  }

  ///////////////////////////////////////////////////////////////////////
  /**
   * Returns the name of this terminal type.
   */
  public String getTerminalType()
  {
    // Returns the name read from resources at construction.
    return m_szTerminalType;
  }

  ///////////////////////////////////////////////////////////////////////
  /**
   * Converts the decimal digits of a numeric parameter into an int,
   * ignoring other characters and saturating at Integer.MAX_VALUE.
   */
  private static int parseParameter(String szParam)
  {
    // A long accumulator lets each step multiply by ten without int overflow before the clamp.
    long lValue = 0;
    for (int i = 0; i < szParam.length(); i++)
      {
        char c = szParam.charAt(i);
        // Characters other than digits, such as the leading '?' of a private mode, are skipped.
        // "?25" therefore gives 25, and an empty string gives 0.
        if (c < '0' || c > '9')
          continue;
        // The value is clamped after every digit. "99999999999" reaches 2147483647 and stays
        // there, and lValue * 10 never exceeds the long range.
        lValue = Math.min(lValue * 10 + (c - '0'), (long)Integer.MAX_VALUE);
      }
    // The narrowing cast cannot alter the value because lValue never exceeds Integer.MAX_VALUE.
    return (int)lValue;
  }


}
