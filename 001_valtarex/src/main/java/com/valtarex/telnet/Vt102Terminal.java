/*
 * Turns bytes read from a telnet connection into screen changes, and key codes into the bytes sent
 * back, following DEC VT102 control sequences. decode runs a byte-at-a-time state machine. Its
 * state, cursor points, parameter buffers and character-set flag all live on the shared
 * VideoTerminal, so a sequence split across two reads resumes where it stopped. Printable bytes
 * and recognised commands go to VideoTerminal drawing and cursor routines, and after each block a
 * repaint flag on its timer is raised. encode maps keyboard codes to host bytes, reading new-line
 * mode, arrow-key mode and the Control modifier from the same VideoTerminal.
 */
package com.valtarex.telnet;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Point;
import java.awt.Toolkit;

/**
 * Keeps no parsing state of its own: every value that decode and encode read or change belongs to
 * the VideoTerminal passed to the constructor, so a sequence in progress survives between decode
 * calls.
 */
class Vt102Terminal implements TerminalEmulator
{
  
   /**
    * Holds the simple class name as a string constant.
    */
   public final static String CNAME = "Vt102Terminal";
   /**
    * Contains all resources needed for localization
    */
   static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

   /**
    * Reference to routines which repaint display
    */
   VideoTerminal m_videoTerminal = null;
   
   /**
    * Field contains information about type of terminal
    */
   String m_szTerminalType = null;
   
   /**
    * Vt102Terminal constructor
    */
   Vt102Terminal(VideoTerminal vt){
      // decode dereferences this reference for every byte, so it must be non-null before any
      // non-empty block is decoded; an empty block only reaches the null-guarded repaint step.
      m_videoTerminal = vt;
      // The label comes from the localised resources under the key Vt102Terminal_DEC_VT102, so its
      // text follows the resource bundle rather than being fixed in code.
      m_szTerminalType = res.getString("Vt102Terminal_DEC_VT102");
   }
   
  /**
   * This method decodes incoming bytes
   * @param byData byte[] - data which are read from net
   */
   public void decode(byte[] byData) 
   {
      // Cursor directions passed to moveCursor: 1 left, 2 right, 3 up, 4 down
      for(int n = 0 ; n < byData.length ; n++){
         
         // The receive state is read afresh for each byte. State 2 follows ESC, 3 follows ESC [, 4
         // follows ESC O, 5 follows ESC #, 6 follows ESC ( and 10 follows ESC ). State 7 collects
         // a parameter and 8 waits after a ';'. Every other value, 1 included, treats the byte as
         // text or a control character.
         switch(m_videoTerminal.m_nReceiveState){
            
            //----------------------------------------------------------------
            // We got escape character so here we are waiting for next character
            // and then we evaluate character sequence
            //----------------------------------------------------------------
            case 2:
               // The byte after ESC either selects a sub-state that needs more bytes, or is acted
               // on at once and returns the parser to state 1.
               switch(byData[n]){
                  //----------------------------------------------------------------
                  // The DEC Private
                  //----------------------------------------------------------------
                  case (byte)'#':
                     // ESC # needs one more byte, which is read in state 5.
                     m_videoTerminal.m_nReceiveState = 5;
                     break;
                  // Change character sets
                  case (byte)'(':
                     // The designator byte after ESC ( is read in state 6, and the one after ESC )
                     // in state 10.
                     m_videoTerminal.m_nReceiveState = 6;
                     break;
                  case (byte)')':
                     m_videoTerminal.m_nReceiveState = 10;
                     break;
                  // Save cursor position
                  case (byte)'7':
                     // Point.setLocation copies the coordinates, so the saved and current points
                     // stay separate objects. Later cursor moves leave the saved position alone
                     // until ESC 8 copies it back.
                     m_videoTerminal.m_pSavedCursorPos.setLocation(m_videoTerminal.m_pCurrentCursorPos);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  // Restore cursor position
                  case (byte)'8':
                     m_videoTerminal.m_pCurrentCursorPos.setLocation(m_videoTerminal.m_pSavedCursorPos);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'=': // Enter alternate keypad mode.
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'>': // Exit alternate keypad mode.
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  //----------------------------------------------------------------
                  // Move cursor one line down
                  //----------------------------------------------------------------
                  case (byte)'D':
                     // ESC D moves down one row with the third argument true, as the text-state
                     // line feed does; the CSI cursor keys pass false.
                     m_videoTerminal.moveCursor(4, 1, true);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;

                  case (byte)'E': // Next Line
                     // The move happens before the column is reset, so the y read on the next line
                     // is the row after the move; ESC E thus acts as line feed plus carriage
                     // return.
                     m_videoTerminal.moveCursor(4, 1, true);
                     m_videoTerminal.m_pCurrentCursorPos.setLocation(0, m_videoTerminal.m_pCurrentCursorPos.y);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;

                  case (byte)'H': // Set tab stop
                     // Records a tab stop at the current column. The tab character in the text
                     // state jumps to the next such stop through getNextTabStop, and ESC [ g
                     // removes the stop at the cursor.
                     m_videoTerminal.setTabStop(m_videoTerminal.m_pCurrentCursorPos.getLocation().x);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;

                  //----------------------------------------------------------------
                  // Move cursor one line up, possibly scrolling in reverse direction
                  //----------------------------------------------------------------
                  case (byte)'M':
                     // ESC M is handed to cursorIndexRev with a count of 1 rather than to
                     // moveCursor.
                     m_videoTerminal.cursorIndexRev(1);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'O':
                     // ESC O followed by A to D moves the cursor; that byte is handled in state 4.
                     m_videoTerminal.m_nReceiveState = 4;
                     break;
                  //----------------------------------------------------------------
                  // Screen Editing
                  //----------------------------------------------------------------
                  case (byte)'[':
                     // ESC [ starts a control sequence whose optional numeric parameters are
                     // collected in states 3, 7 and 8.
                     m_videoTerminal.m_nReceiveState = 3;
                     break;
                  case (byte)'c': // Full Reset
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  default:
                     // Any other byte after ESC is consumed with no effect, and text handling
                     // resumes with the next byte.
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
               }
               break;
           
            //----------------------------------------------------------------
            // Here we got part of escape sequence
            //----------------------------------------------------------------
            case 3:
               //------------------------------
               //If there was a digit or '?' then get ready for parameter input.
               //A leading ';' stores the omitted first parameter as its default 0.
               //------------------------------
               if(byData[n] == (byte)';')
               {
                  // Example: for ESC [ ; 5 H, "0" is stored here and state 8 follows. There '5'
                  // starts a new parameter, and H in state 7 adds "5", so processCursorAddressing
                  // is called with the vector ["0", "5"].
                  m_videoTerminal.m_avVT100Parameters.add("0");
                  m_videoTerminal.m_szVT100Parameter = "";
                  m_videoTerminal.m_nReceiveState = 8;
                  break;
               }
               // The first digit or '?' replaces any leftover parameter string. For ESC [ ? 2 5 h
               // the string becomes "?" here and grows to "?25" in state 7.
               if(Character.isDigit((char)byData[n]) ||
                  (byData[n] == (byte)'?'))
               {
                  m_videoTerminal.m_szVT100Parameter = (new Character((char)byData[n])).toString();
                  m_videoTerminal.m_nReceiveState = 7;
                  break;
               }

               switch(byData[n]){
                  case (byte)'?':
                     m_videoTerminal.m_nReceiveState = 9;
                     break;
                  // Without a parameter each cursor key moves one cell. The direction codes follow
                  // the mapping at the top of decode, so A is up, B down, C right and D left.
                  case (byte)'A':
                     m_videoTerminal.moveCursor(3, 1, false);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'B':
                     m_videoTerminal.moveCursor(4, 1, false);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'C':
                     m_videoTerminal.moveCursor(2, 1, false);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'D':
                     m_videoTerminal.moveCursor(1, 1, false);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  //------------------------------
                  // Cursor to home position
                  //------------------------------
                  case (byte)'H':
                  case (byte)'f':
                     // With no parameters there is nothing to address, so both H and f set the
                     // home position 0,0 directly instead of calling processCursorAddressing.
                     m_videoTerminal.m_pCurrentCursorPos.setLocation(0,0);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'J':
                     // Parameterless J and K erase from the cursor onward; with a parameter they
                     // go to eraseScreen and eraseLine in state 7 instead.
                     m_videoTerminal.eraseFromCursorToEndOfScreen();
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'K':
                     m_videoTerminal.eraseFromCursorToEndOfLine();
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'L':
                     // Parameterless L and M insert or delete a single line; state 7 passes the
                     // parsed count instead.
                     m_videoTerminal.insertLines(1);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'M':
                     m_videoTerminal.deleteLines(1);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  //------------------------------
                  // Delete a character
                  //------------------------------
                  case (byte)'P':
                     m_videoTerminal.deleteCharacters(1);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  //------------------------------
                  // Identify terminal
                  //------------------------------
                  case (byte)'c':
                     // A bare ESC [ c is handled by processWhatAreYou, as the parameterised form
                     // is in state 7.
                     m_videoTerminal.processWhatAreYou();
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  //------------------------------
                  // Clear tab stop at cursor
                  //------------------------------
                  case (byte)'g':
                     // Without a parameter only the stop at the cursor column is removed; with a
                     // parameter, g goes to processClearTabs in state 7.
                     m_videoTerminal.clearTabStop(m_videoTerminal.m_pCurrentCursorPos.getLocation().x);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'m':
                     // Unlike the parameterised m and q in state 7, nothing is added to
                     // m_avVT100Parameters before these calls.
                     m_videoTerminal.processCharacterAttributes();
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'q':
                     m_videoTerminal.processProgrammableLEDs();
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  default:
                  //------------------------------
                  // Command not recognized return to receiving state
                  //------------------------------
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
               }
               break;

            //----------------------------------------------------------------
            // Cursor movement after ESC O
            //----------------------------------------------------------------
            case 4:
               // ESC O A to D moves the cursor one cell in the same directions as ESC [ A to D.
               switch(byData[n]){
                  case (byte)'A':
                     m_videoTerminal.moveCursor(3, 1, false);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'B':
                     m_videoTerminal.moveCursor(4, 1, false);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'C':
                     m_videoTerminal.moveCursor(2, 1, false);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  case (byte)'D':
                     m_videoTerminal.moveCursor(1, 1, false);
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  default:
                     break;
               }
               // Set after the inner switch, so an unrecognised byte after ESC O also ends the
               // sequence and is dropped.
               m_videoTerminal.m_nReceiveState = 1;
               break;

            //----------------------------------------------------------------
            // Entering, reading or leaving the DEC Private Part of the escape control code
            //----------------------------------------------------------------
            case 5:
               switch(byData[n]){
                  case (byte)'8':
                     // ESC # 8 fills the screen through fillScreenWithEs; any other byte after ESC
                     // # is ignored.
                     m_videoTerminal.fillScreenWithEs();
                     break;
                  default:
                     break;
               }
               // Exactly one byte is read after ESC #, whatever its value.
               m_videoTerminal.m_nReceiveState = 1;
               break;

            //----------------------------------------------------------------
            // Selecting character set 0 or 1 as active character set
            //----------------------------------------------------------------
            case 6:
               // Designating a character set to G0 with '(' only toggles m_bG0CharacterSet, which
               // the text state reads when mapping graphics bytes. A G1 designation with ')' is
               // consumed in state 10 and takes effect only when SO selects G1.
               switch(byData[n])
               {
                  case (byte)'0':
                     //----------------------------------------------------------------
                     // Select special graphics character set
                     //----------------------------------------------------------------
                     m_videoTerminal.m_bG0CharacterSet = false;
                     break;
                  case (byte)'B':
                     //----------------------------------------------------------------
                     // Select USASCII character set as active
                     //----------------------------------------------------------------
                     m_videoTerminal.m_bG0CharacterSet = true;
                     break;
                  default:
                     break;
               }
               // Any designator other than '0' or 'B' leaves m_bG0CharacterSet as it was; either
               // way, one byte ends the sequence.
               m_videoTerminal.m_nReceiveState = 1;
               break;

            //----------------------------------------------------------------
            // Character set designated for G1, consumed without changing the active set
            //----------------------------------------------------------------
            case 10:
               // Exactly one designator byte is swallowed here, so it is not printed as text.
               m_videoTerminal.m_nReceiveState = 1;
               break;

            //----------------------------------------------------------------
            // Collecting parameter digits
            //----------------------------------------------------------------
            case 7:
               //Get Parameter
               if(Character.isDigit((char)byData[n]))
               {
                  // Digits are appended one at a time, so ESC [ 1 2 A builds "1" in state 3 and
                  // "12" here before A uses it.
                  StringBuffer buffer = new StringBuffer();
                  m_videoTerminal.m_szVT100Parameter =  buffer.append(m_videoTerminal.m_szVT100Parameter).append((new Character((char)byData[n])).toString()).toString();
                  break;
               }
               switch(byData[n]){
                  //------------------------------
                  // Parameter separator
                  //------------------------------
                  case (byte)';':
                     // The finished parameter is pushed, and state 8 waits for the next one.
                     // Example: ESC [ 1 2 ; 4 0 H pushes "12" here and builds "40" after the ';'.
                     // H then pushes "40", leaving ["12", "40"] for processCursorAddressing.
                     m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                     m_videoTerminal.m_szVT100Parameter = "";
                     m_videoTerminal.m_nReceiveState = 8;
                     break;
                  //number followed by 'A,B,C,D'
                  case (byte)'A':
                     // A to D take their count from the parameter string through
                     // Vt100Terminal.parseParameter with 1 as the second argument. For example,
                     // ESC [ 5 C passes parseParameter("5", 1) as the distance to the right.
                     m_videoTerminal.moveCursor(3, Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 1), false);
                     m_videoTerminal.m_nReceiveState = 1;
                     m_videoTerminal.m_szVT100Parameter = "";
                     break;
                  case (byte)'B':
                     m_videoTerminal.moveCursor(4, Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 1), false);
                     m_videoTerminal.m_nReceiveState = 1;
                     m_videoTerminal.m_szVT100Parameter = "";
                     break;
                  case (byte)'C':
                     m_videoTerminal.moveCursor(2, Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 1), false);
                     m_videoTerminal.m_nReceiveState = 1;
                     m_videoTerminal.m_szVT100Parameter = "";
                     break;
                  case (byte)'D':
                     m_videoTerminal.moveCursor(1, Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 1), false);
                     m_videoTerminal.m_nReceiveState = 1;
                     m_videoTerminal.m_szVT100Parameter = "";
                     break;
                  //------------------------------
                  // Move cursor to specified location
                  //------------------------------
                  case (byte)'H':
                  // H and f push the last parameter so the vector holds every value of the
                  // sequence, then call processCursorAddressing. Afterwards they empty the vector,
                  // so nothing carries into the next sequence.
                  case (byte)'f':
                     //Add parameter to array
                     m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                     //Process cursor addressing
                     m_videoTerminal.processCursorAddressing();
                     //Clean up
                     m_videoTerminal.m_avVT100Parameters.removeAllElements();
                     m_videoTerminal.m_szVT100Parameter = "";
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  //------------------------------
                  //  For parameters followed by a 'J'
                  //------------------------------
                  case (byte)'J':
                     // J and K pass their parameter through parseParameter with 0 as the second
                     // argument. For example, ESC [ 2 J calls eraseScreen with parseParameter("2",
                     // 0), the same eraseScreen that form feed calls with 2.
                     m_videoTerminal.eraseScreen(Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 0));
                     m_videoTerminal.m_nReceiveState = 1;
                     m_videoTerminal.m_szVT100Parameter = "";
                     break;
                  //------------------------------
                  // For parameters followed by a 'K'
                  //------------------------------
                  case (byte)'K':
                     m_videoTerminal.eraseLine(Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 0));
                     m_videoTerminal.m_nReceiveState = 1;
                     m_videoTerminal.m_szVT100Parameter = "";
                     break;
                  //------------------------------
                  // to process parameters followed by 'L'
                  //------------------------------
                  case (byte)'L':
                     // L, M and P parse the count directly with Integer.parseInt, with no default
                     // value, so ESC [ 3 L calls insertLines(3).
                     m_videoTerminal.insertLines(Integer.parseInt(m_videoTerminal.m_szVT100Parameter));
                     m_videoTerminal.m_nReceiveState = 1;
                     m_videoTerminal.m_szVT100Parameter = "";
                     break;
                  //------------------------------
                  // to process parameters followed by 'M'
                  //------------------------------
                  case (byte)'M':
                     m_videoTerminal.deleteLines(Integer.parseInt(m_videoTerminal.m_szVT100Parameter));
                     m_videoTerminal.m_nReceiveState = 1;
                     m_videoTerminal.m_szVT100Parameter = "";
                     break;
                  //------------------------------
                  // Delete characters
                  //------------------------------
                  case (byte)'P':
                     m_videoTerminal.deleteCharacters(Integer.parseInt(m_videoTerminal.m_szVT100Parameter));
                     m_videoTerminal.m_nReceiveState = 1;
                     m_videoTerminal.m_szVT100Parameter = "";
                     break;
                  //------------------------------
                  // Identify terminal
                  //------------------------------
                  case (byte)'c':
                     // The parameter string is discarded after processWhatAreYou runs.
                     m_videoTerminal.processWhatAreYou();
                     m_videoTerminal.m_nReceiveState = 1;
                     m_videoTerminal.m_szVT100Parameter = "";
                     break;
                  //------------------------------
                  // Clear tabs
                  //------------------------------
                  case (byte)'g':
                     m_videoTerminal.processClearTabs();
                     m_videoTerminal.m_nReceiveState = 1;
                     m_videoTerminal.m_szVT100Parameter = "";
                     break;
                  //------------------------------
                  // Set VT100 mode
                  //------------------------------
                  case (byte)'h':
                     // Set and reset share one path that differs only in the flag given to
                     // processModes. A '?' prefix stays in the pushed string: ESC [ ? 2 5 l pushes
                     // "?25" and calls processModes(false).
                     m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                     m_videoTerminal.processModes(true);
                     m_videoTerminal.m_avVT100Parameters.removeAllElements();
                     m_videoTerminal.m_szVT100Parameter = "";
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  //------------------------------
                  // Reset VT100 mode
                  //------------------------------
                  case (byte)'l':
                     m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                     m_videoTerminal.processModes(false);
                     m_videoTerminal.m_avVT100Parameters.removeAllElements();
                     m_videoTerminal.m_szVT100Parameter = "";
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  //------------------------------
                  // Character attributes
                  //------------------------------
                  case (byte)'m':
                     // m pushes its final value and passes the whole list. So ESC [ 1 ; 4 m hands
                     // ["1", "4"] to processCharacterAttributes before the vector is emptied.
                     m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                     m_videoTerminal.processCharacterAttributes();
                     m_videoTerminal.m_avVT100Parameters.removeAllElements();
                     m_videoTerminal.m_szVT100Parameter = "";
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  //------------------------------
                  // Device reports
                  //------------------------------
                  case (byte)'n':
                     m_videoTerminal.processDeviceStatusReport();
                     m_videoTerminal.m_nReceiveState = 1;
                     m_videoTerminal.m_szVT100Parameter = "";
                     break;
                  //------------------------------
                  // Programmable LEDs
                  //------------------------------
                  case (byte)'q':
                     // q follows the same push, call and clear pattern as m.
                     m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                     m_videoTerminal.processProgrammableLEDs();
                     m_videoTerminal.m_avVT100Parameters.removeAllElements();
                     m_videoTerminal.m_szVT100Parameter = "";
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  //------------------------------
                  // Defining of scrolling region on screen
                  //------------------------------
                  case (byte)'r':
                     // Example: ESC [ 5 ; 2 0 r gives ["5", "20"] to processScrollingRegion.
                     m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                     m_videoTerminal.processScrollingRegion();
                     m_videoTerminal.m_avVT100Parameters.removeAllElements();
                     m_videoTerminal.m_szVT100Parameter = "";
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  //------------------------------
                  // Invoking self tests
                  //------------------------------
                  case (byte)'y':
                     // y follows the same pattern, with processInvokeTests as the handler.
                     m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
                     m_videoTerminal.processInvokeTests();
                     m_videoTerminal.m_avVT100Parameters.removeAllElements();
                     m_videoTerminal.m_szVT100Parameter = "";
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
                  default:
                  //------------------------------
                  // Command not recognized return to receiving state
                  //------------------------------
                     m_videoTerminal.m_avVT100Parameters.removeAllElements();
                     m_videoTerminal.m_szVT100Parameter = "";
                     m_videoTerminal.m_nReceiveState = 1;
                     break;
               }
               break;

            //----------------------------------------------------------------
            // Waiting for the start of the next parameter after ';'
            //----------------------------------------------------------------
            case 8:
               // Only a digit or '?' may start the next parameter. Anything else, a final letter
               // included, abandons the sequence: ESC [ 1 ; H empties the list here and drops H,
               // so the cursor does not move.
               if(!Character.isDigit((char)byData[n]) && byData[n] != (byte)'?')
               {
                  m_videoTerminal.m_avVT100Parameters.removeAllElements();
                  m_videoTerminal.m_szVT100Parameter = "";
                  m_videoTerminal.m_nReceiveState = 1;
                  break;
               }
               // The byte seeds a fresh parameter string, and state 7 appends further digits to
               // it.
               m_videoTerminal.m_szVT100Parameter = (new Character((char)byData[n])).toString();
               m_videoTerminal.m_nReceiveState = 7;
               break;

            //----------------------------------------------------------------
            // In receive state we are working with incoming characters
            //----------------------------------------------------------------
            default:
               // Text state. The cases rely on fall-through: each graphics case writes its
               // replacement only when m_bG0CharacterSet is false. When it is true, control falls
               // through the following checks, which fail for the same reason, until it reaches a
               // break or the plain write.
               switch(byData[n])
               {
                  //----------------------------------------------------------------
                  // Line drawing characters, replaced when not in the G0 set
                  //----------------------------------------------------------------
                  case (byte)0xc4:
                     // With G0 inactive, byte 0xc4 is drawn as 0xaf, bytes 0xb3, 0xbf and 0xda as
                     // '|', and 0xc0 and 0xc3 as a space. Each is followed by a move one cell
                     // right.
                     if(!m_videoTerminal.m_bG0CharacterSet){
                        m_videoTerminal.writeToTerminalBuffer((byte)0xaf);
                        m_videoTerminal.moveCursor(2, 1, true);
                        continue;
                     }
                  // When G0 is active these bytes reach the break. Being at or above 0x80, they
                  // are negative as Java bytes, so the negative-byte branch after this switch
                  // writes them unchanged.
                  case (byte)0xb3:
                  case (byte)0xbf:
                  case (byte)0xda:
                     if(!m_videoTerminal.m_bG0CharacterSet){
                        m_videoTerminal.writeToTerminalBuffer((byte)'|');
                        m_videoTerminal.moveCursor(2, 1, true);
                        continue;
                     }
                  case (byte)0xc0:
                  case (byte)0xc3:
                     if(!m_videoTerminal.m_bG0CharacterSet){
                        m_videoTerminal.writeToTerminalBuffer((byte)' ');
                        m_videoTerminal.moveCursor(2, 1, true);
                        continue;
                     }
                     break;
                  //----------------------------------------------------------------
                  // NUL ends processing of this block
                  //----------------------------------------------------------------
                  case 0:
                     // Returning here skips the rest of the block and also the repaint flag set
                     // after the loop.
                     return;
                  //----------------------------------------------------------------
                  // Check for bell character
                  //----------------------------------------------------------------
                  case 0x07:
                  {
                     // BEL sounds the platform beep and writes nothing.
                     Toolkit tk = Toolkit.getDefaultToolkit();
                     tk.beep();
                     continue;
                  }
                  //----------------------------------------------------------------
                  // Backspace
                  //----------------------------------------------------------------
                  case 0x08:
                     // Backspace is a one-cell move left through moveCursor; no byte is written.
                     m_videoTerminal.moveCursor(1, 1, true);
                     continue;
                  //----------------------------------------------------------------
                  // Check for tab character
                  //----------------------------------------------------------------
                  case 0x09:
                  {
                     // The row stays the same, and only the column jumps to the value
                     // getNextTabStop returns for the current column. getLocation gives a copy, so
                     // the current point changes only through setCursorPos.
                     Point pTabStop = new Point(m_videoTerminal.getNextTabStop(m_videoTerminal.m_pCurrentCursorPos.getLocation().x),
                     m_videoTerminal.m_pCurrentCursorPos.getLocation().y);
                     m_videoTerminal.setCursorPos(pTabStop);
                     continue;
                  }
                  //----------------------------------------------------------------
                  // Handle line feed events, also <VT>
                  //----------------------------------------------------------------
                  case 0x0a:
                  case 0x0b:
                     // LF and VT both move down one row with the third argument true. The column
                     // is kept; CR handles the return to column 0.
                     m_videoTerminal.moveCursor(4, 1, true);
                     continue;
                  //----------------------------------------------------------------
                  // Form feed clears the screen
                  //----------------------------------------------------------------
                  case 0x0c:
                     // Form feed erases with eraseScreen(2), the same value ESC [ 2 J passes, then
                     // homes the cursor to 0,0.
                     m_videoTerminal.eraseScreen(2);
                     m_videoTerminal.m_pCurrentCursorPos.setLocation(0, 0);
                     continue;
                  //----------------------------------------------------------------
                  // Carriage return handling
                  //----------------------------------------------------------------
                  case 0x0d:
                     // CR always returns to column 0. In inbound new-line mode it also moves down
                     // one row, so a host sending CR alone still advances lines.
                     m_videoTerminal.m_pCurrentCursorPos.setLocation(0, m_videoTerminal.m_pCurrentCursorPos.y);
                     if(m_videoTerminal.m_tspTerminal.getInboundNewLineMode()){
                        m_videoTerminal.moveCursor(4, 1, true);
                     }
                     continue;
                  //----------------------------------------------------------------
                  // Switch to G1 character set <SO>
                  //----------------------------------------------------------------
                  case 0x0e:
                     // SO and SI write the same flag that ESC ( 0 and ESC ( B set, so whichever
                     // came last decides how the graphics cases are drawn.
                     m_videoTerminal.m_bG0CharacterSet = false;
                     continue;
                  //----------------------------------------------------------------
                  // Switch to G0 character set <SI>
                  //----------------------------------------------------------------
                  case 0x0f:
                     m_videoTerminal.m_bG0CharacterSet = true;
                     continue;
                  //----------------------------------------------------------------
                  // Check for escape character
                  //----------------------------------------------------------------
                  case 0x1b:
                     // The ESC byte itself is not drawn; the next byte is read in state 2.
                     m_videoTerminal.m_nReceiveState = 2;
                     continue;
                  //----------------------------------------------------------------
                  // Special graphics characters, replaced when not in the G0 set
                  //----------------------------------------------------------------
                  case (byte)'q':
                     // With G0 inactive, q is drawn as 0xaf, x as '|', l and m as '<', j and k as
                     // '>', and v as 0xa5. With G0 active, these letters fall through to the plain
                     // write after the v case.
                     if(!m_videoTerminal.m_bG0CharacterSet){
                        m_videoTerminal.writeToTerminalBuffer((byte)0xaf);
                        m_videoTerminal.moveCursor(2, 1, true);
                        continue;
                     }
                  case (byte)'x':
                     if(!m_videoTerminal.m_bG0CharacterSet){
                        m_videoTerminal.writeToTerminalBuffer((byte)'|');
                        m_videoTerminal.moveCursor(2, 1, true);
                        continue;
                     }
                  case (byte)'l':
                  case (byte)'m':
                     if(!m_videoTerminal.m_bG0CharacterSet){
                        m_videoTerminal.writeToTerminalBuffer((byte)'<');
                        m_videoTerminal.moveCursor(2, 1, true);
                        continue;
                     }
                  case (byte)'j':
                  case (byte)'k':
                     if(!m_videoTerminal.m_bG0CharacterSet){
                        m_videoTerminal.writeToTerminalBuffer((byte)'>');
                        m_videoTerminal.moveCursor(2, 1, true);
                        continue;
                     }
                  case (byte)'v':
                     if(!m_videoTerminal.m_bG0CharacterSet){
                        m_videoTerminal.writeToTerminalBuffer((byte)0xa5);
                        m_videoTerminal.moveCursor(2, 1, true);
                        continue;
                     }
                     // Reached only for a graphics letter while G0 is active. When the column has
                     // reached m_nNumCols, isWrapped is called before writing, as for other
                     // printable bytes.
                     if (m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols)
                     {
                        m_videoTerminal.isWrapped();
                     }
                     m_videoTerminal.writeToTerminalBuffer(byData[n]);
                     m_videoTerminal.moveCursor(2, 1, true);
                     continue;
                  default:
                     // Any byte not listed falls to the checks after this switch. Printable ASCII
                     // is written and negative bytes are written; the remaining control bytes,
                     // such as 0x01 or 0x7f, are dropped.
                     break;
               }
               //----------------------------------------------------------------
               // If the char is not a control character then write it out to board
               //----------------------------------------------------------------
               if((byData[n] >= (byte)' ') && (byData[n] <= (byte)'~'))
               {
                  // When the column is at or beyond m_nNumCols, isWrapped is called first; then
                  // the byte is written and the cursor moves right.
                  if (m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols)
                  {
                     m_videoTerminal.isWrapped();
                  }
 
                  m_videoTerminal.writeToTerminalBuffer(byData[n]);
                  m_videoTerminal.moveCursor(2, 1, true);
               }
               else if (byData[n] < 0){
                  // Bytes 0x80 to 0xFF are negative as Java bytes and are written unchanged; this
                  // path does not call isWrapped.
                  m_videoTerminal.writeToTerminalBuffer(byData[n]);
                  m_videoTerminal.moveCursor(2, 1, true);
               }
               break;

         }

      }

      // Raised once per decoded block rather than once per byte. The guard leaves the flag
      // untouched when the VideoTerminal or its timer is absent.
      if (m_videoTerminal != null && m_videoTerminal.m_threadRepaintTimer != null){
         m_videoTerminal.m_threadRepaintTimer.m_bRepaint = true;
      }
   }

  /**
    * This method encodes a key code into the bytes sent to the host.
    *
    * @param nVTKeyCode int - key code
    * @return byte[] - array of encoded data
    */
   public byte[] encode(int nVTKeyCode){
      // Starts as an empty array, so key codes that set nothing return zero bytes.
      byte[] abyEncodedVal = new byte[0];
      switch(nVTKeyCode){
         //----------------------------------------------------------------
         // Return, followed by line feed in outbound new line mode
         //----------------------------------------------------------------
         case 13:
            // Return sends CR alone, or CR followed by LF (0x0a) when outbound new-line mode is
            // on.
            if(m_videoTerminal.m_tspTerminal.getOutboundNewLineMode()){
               abyEncodedVal = new byte[2];
               abyEncodedVal[0] = (byte)nVTKeyCode;
               abyEncodedVal[1] = 0x0a;
               break;
            }
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)nVTKeyCode;
            break;
         //----------------------------------------------------------------
         // Control combinations, otherwise sent as plain characters
         //----------------------------------------------------------------
         case 91:
            // 91, 126 and 63 give ESC, 0x1e and 0x1f when Control is held. Without Control, each
            // case falls through to the next check and then to default, which sends the key code
            // itself; for example, 91 without Control yields [0x5b].
            if(m_videoTerminal.m_kb.m_inputEvent.isControlDown()){
               abyEncodedVal = new byte[1];
               abyEncodedVal[0] = 0x1b;
               break;
            }
         case 126:
            if(m_videoTerminal.m_kb.m_inputEvent.isControlDown()){
               abyEncodedVal = new byte[1];
               abyEncodedVal[0] = 0x1e;
               break;
            }
         case 63:
            if(m_videoTerminal.m_kb.m_inputEvent.isControlDown()){
               abyEncodedVal = new byte[1];
               abyEncodedVal[0] = 0x1f;
               break;
            }
         // default must stay directly after case 63, since the Control checks reach it by
         // fall-through in source order. Unlisted key codes are cast to byte, keeping the low
         // eight bits; for example, 97 yields 0x61.
         default:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)nVTKeyCode;
            break;
         case 127:
            abyEncodedVal = new byte[1];
            // 127 sends 0x7f, the same value default would give.
            abyEncodedVal[0] = 0x7f;
            break;
         //----------------------------------------------------------------
         // Keys that send nothing
         //----------------------------------------------------------------
         case 256:
         case 257:
         case 258:
         case 259:
         case 260:
         case 1285:
         case 1286:
         case 1287:
         case 1288:
         case 1289:
         case 1290:
         case 1291:
         case 1292:
            // Codes 256 to 260 and 1285 to 1292 leave the empty array in place, so encode returns
            // zero bytes for them.
            break;
         //----------------------------------------------------------------
         // Arrow keys
         //----------------------------------------------------------------
         case 512:
            // Arrow keys send ESC [ when getVT100ArrowKeys returns 1, and ESC O otherwise. The
            // final byte is D, C, A or B for 512, 513, 514 and 515; decode moves the cursor left,
            // right, up and down for those letters.
            if (m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1){
               abyEncodedVal = new byte[3];
               abyEncodedVal[0] = 0x1b; // ESC
               abyEncodedVal[1] = 0x5b; // [
               abyEncodedVal[2] = 0x44; // D
               break;
            }
            abyEncodedVal = new byte[3];
            abyEncodedVal[0] = 0x1b; // ESC
            abyEncodedVal[1] = 0x4f; // O
            abyEncodedVal[2] = 0x44; // D
            break;
         case 513:
            if (m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1){
               abyEncodedVal = new byte[3];
               abyEncodedVal[0] = 0x1b; // ESC
               abyEncodedVal[1] = 0x5b; // [
               abyEncodedVal[2] = 0x43; // C
               break;
            }
            abyEncodedVal = new byte[3];
            abyEncodedVal[0] = 0x1b; // ESC
            abyEncodedVal[1] = 0x4f; // O
            abyEncodedVal[2] = 0x43; // C
            break;
         case 514:
            if (m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1){
               abyEncodedVal = new byte[3];
               abyEncodedVal[0] = 0x1b; // ESC
               abyEncodedVal[1] = 0x5b; // [
               abyEncodedVal[2] = 0x41; // A
               break;
            }
            abyEncodedVal = new byte[3];
            abyEncodedVal[0] = 0x1b; // ESC
            abyEncodedVal[1] = 0x4f; // O
            abyEncodedVal[2] = 0x41; // A
            break;
         case 515:
            if (m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1){
               abyEncodedVal = new byte[3];
               abyEncodedVal[0] = 0x1b; // ESC
               abyEncodedVal[1] = 0x5b; // [
               abyEncodedVal[2] = 0x42; // B
               break;
            }
            abyEncodedVal = new byte[3];
            abyEncodedVal[0] = 0x1b; // ESC
            abyEncodedVal[1] = 0x4f; // O
            abyEncodedVal[2] = 0x42; // B
            break;
         //----------------------------------------------------------------
         // Numeric key pad values from here
         //----------------------------------------------------------------
         case 768:
            // Keypad codes send plain characters: 768 to 772 give '/', '*', '-', '+' and '.', and
            // 1024 to 1033 give '0' to '9'. decode ignores ESC = and ESC >, so these values do not
            // change with keypad mode.
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x2f;
            break;
         case 769:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x2a;
            break;
         case 770:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x2d;
            break;
         case 771:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x2b;
            break;
         case 772:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x2e;
            break;
         case 1024:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x30;
            break;
         case 1025:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x31;
            break;
         case 1026:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x32;
            break;
         case 1027:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x33;
            break;
         case 1028:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x34;
            break;
         case 1029:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x35;
            break;
         case 1030:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x36;
            break;
         case 1031:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x37;
            break;
         case 1032:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x38;
            break;
         case 1033:
            abyEncodedVal = new byte[1];
            abyEncodedVal[0] = (byte)0x39;
            break;
         //----------------------------------------------------------------
         // Function keys F1-F4 as ESC O P..S
         //----------------------------------------------------------------
         case 1281:
            // 1281 to 1284 send ESC O followed by P, Q, R or S.
            abyEncodedVal = new byte[3];
            abyEncodedVal[0] = (byte)0x1b;
            abyEncodedVal[1] = (byte)0x4f;
            abyEncodedVal[2] = (byte)0x50;
            break;
         case 1282:
            abyEncodedVal = new byte[3];
            abyEncodedVal[0] = (byte)0x1b;
            abyEncodedVal[1] = (byte)0x4f;
            abyEncodedVal[2] = (byte)0x51;
            break;
         case 1283:
            abyEncodedVal = new byte[3];
            abyEncodedVal[0] = (byte)0x1b;
            abyEncodedVal[1] = (byte)0x4f;
            abyEncodedVal[2] = (byte)0x52;
            break;
         case 1284:
            abyEncodedVal = new byte[3];
            abyEncodedVal[0] = (byte)0x1b;
            abyEncodedVal[1] = (byte)0x4f;
            abyEncodedVal[2] = (byte)0x53;
            break;
      }
      return abyEncodedVal;
      
   }
   /**
    * @return String - terminal type in localized format
    */
   public String getTerminalType(){
      // Returns the label read in the constructor, which nothing in this class changes afterwards.
      return m_szTerminalType;
   }
}
