package com.valtarex.telnet;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Point;
import java.awt.Toolkit;

/**
 * Decoder and encoder for the DEC VT100 terminal type. All screen, cursor and parser state lives
 * in the shared VideoTerminal, so this class keeps no state of its own apart from the terminal
 * type string.
 */
class Vt100PlusTerminal implements TerminalEmulator {

	public static final String CNAME = "Vt100PlusTerminal";

	static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

	VideoTerminal m_videoTerminal = null;

	String m_szTerminalType = res.getString("Vt100PlusTerminal_DEC_VT100");

	/**
	 * The VideoTerminal passed in is used on every decode and encode call, and decode reads its
	 * fields before any null check.
	 */
	Vt100PlusTerminal(VideoTerminal videoTerminal) {
		m_videoTerminal = videoTerminal;
	}


	/**
	 * Parses bytes from the host and updates the screen through m_videoTerminal. The parser state
	 * is stored in m_nReceiveState on the VideoTerminal, not in a local, so an escape sequence
	 * split across two decode calls picks up where it stopped. An empty array changes nothing
	 * except the repaint flag.
	 */
	public void decode(byte[] byData) {
		// moveCursor directions: 1 = left, 2 = right, 3 = up, 4 = down.
		for (int nDataCnt = 0; nDataCnt < byData.length; ++nDataCnt) {
			// Any state without its own case (normally 1) handles ordinary characters and control codes.
			// State 2 represents an Escape Sequence.  An Escape Sequence always starts with the character 0x1B (Escape).
			// State 3 represents a VT100 Escape Sequence.  A VT100 Escape Sequence always starts with the characters 0x1B 0x5B (Escape [).
			// State 4 represents a VT100 Arrow Key Escape Sequence.  A VT100 Arrow Key Escape Sequence contains no parameters and always starts with the characters 0x1B 0x4F (Escape O).
			// State 5 represents a "Filling Screen with E's" Escape Sequence.  A "Filling Screen with E's" Escape Sequence contains no parameters and always starts with the characters 0x1B 0x23 (Escape #).
			// State 6 represents a "Designating a Character Set" Escape Sequence.  A "Designating a Character Set" Escape Sequence contains no parameters and always starts with the characters 0x1B 0x28 (Escape (). State 10 consumes the designator after 0x1B 0x29 (Escape )), which selects the G1 set.
			// State 7 represents a VT100 Escape Sequence containing at least one parameter.
			// State 8 represents a VT100 Escape Sequence containing at least one parameter and whose previous character was a ';'.
			switch( m_videoTerminal.m_nReceiveState ) {
				// Plain text and C0 controls. A byte from 0 to 31 with no case here, and 127, is
				// dropped without moving the cursor.
				default:
					switch( byData[nDataCnt] ) {
						case (byte)0xC4:
							if( !m_videoTerminal.m_bG0CharacterSet ) {
								m_videoTerminal.writeToTerminalBuffer((byte)0xAF);	// Character 175
								m_videoTerminal.moveCursor(2, 1, true);
							}
							else {
								// Wraps before writing when the cursor is already past the last
								// column. The printable bytes further down make the same check.
								if( m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols )
									m_videoTerminal.isWrapped();
								m_videoTerminal.writeToTerminalBuffer(byData[nDataCnt]);
								m_videoTerminal.moveCursor(2, 1, true);
							}
							break;
						case (byte)0xDA:
						case (byte)0xBF:
						case (byte)0xB3:
							if( !m_videoTerminal.m_bG0CharacterSet ) {
								m_videoTerminal.writeToTerminalBuffer((byte)0x7C);	// Character 124
								m_videoTerminal.moveCursor(2, 1, true);
							}
							else {
								if( m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols )
									m_videoTerminal.isWrapped();
								m_videoTerminal.writeToTerminalBuffer(byData[nDataCnt]);
								m_videoTerminal.moveCursor(2, 1, true);
							}
							break;
						case (byte)0xC3:
						case (byte)0xC0:
							if( !m_videoTerminal.m_bG0CharacterSet ) {
								m_videoTerminal.writeToTerminalBuffer((byte)0x20);	// Character  32
								m_videoTerminal.moveCursor(2, 1, true);
							}
							else {
								if( m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols )
									m_videoTerminal.isWrapped();
								m_videoTerminal.writeToTerminalBuffer(byData[nDataCnt]);
								m_videoTerminal.moveCursor(2, 1, true);
							}
							break;
						// With Inbound New Line Mode on, CR also moves down one line, so a CR LF
						// pair from the host advances two lines.
						case 0x0D:	// CR (Carriage Return)
							m_videoTerminal.m_pCurrentCursorPos.setLocation(0,m_videoTerminal.m_pCurrentCursorPos.y);
							// Check the state of the Inbound New Line Mode.
							if(m_videoTerminal.m_tspTerminal.getInboundNewLineMode() == true)
								m_videoTerminal.moveCursor(4, 1, true);
							break;
						case 0x0A:	// LF (Line Feed or New Line)
						case 0x0B:  // VT (Vertical Tabulation)
							m_videoTerminal.moveCursor(4, 1, true);
							break;
						case 0x0C:	// FF (Form Feed)
							m_videoTerminal.eraseScreen(2);	// The FF clears the screen and moves the cursor to the top left corner.
							m_videoTerminal.m_pCurrentCursorPos.setLocation(0,0);
							break;
						case 0x08:	// BS (Backspace)
							// Move the cursor 1 column to the left
							m_videoTerminal.moveCursor(1, 1, true);
							break;
						case 0x1B:	// ESC (Escape)
							// Change state to '2' which is a store Escape sequence in progress.
							m_videoTerminal.m_nReceiveState = 2;
							break;
						case 0x07:	// BEL (Beep, Bell)
							Toolkit tk = Toolkit.getDefaultToolkit();
							tk.beep();
							break;
						case 0x09:	// HT (Horizontal Tabulation, Tab)
							// The cursor keeps its row and only the column jumps to the next tab
							// stop after the current column.
							Point pNewCursorPos = new Point(m_videoTerminal.getNextTabStop(m_videoTerminal.m_pCurrentCursorPos.getLocation().x), m_videoTerminal.m_pCurrentCursorPos.getLocation().y);
							m_videoTerminal.setCursorPos(pNewCursorPos);
							break;
						case 0x71:
							if( !m_videoTerminal.m_bG0CharacterSet ) {
								m_videoTerminal.writeToTerminalBuffer((byte)0xAF);	// Character 175
								m_videoTerminal.moveCursor(2, 1, true);
							}
							else {
								if( m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols )
									m_videoTerminal.isWrapped();
								m_videoTerminal.writeToTerminalBuffer(byData[nDataCnt]);
								m_videoTerminal.moveCursor(2, 1, true);
							}
							break;
						case 0x78:
							if( !m_videoTerminal.m_bG0CharacterSet ) {
								m_videoTerminal.writeToTerminalBuffer((byte)0x7C);	// Character 124
								m_videoTerminal.moveCursor(2, 1, true);
							}
							else {
								if( m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols )
									m_videoTerminal.isWrapped();
								m_videoTerminal.writeToTerminalBuffer(byData[nDataCnt]);
								m_videoTerminal.moveCursor(2, 1, true);
							}
							break;
						case 0x6C:
						case 0x6D:
							if( !m_videoTerminal.m_bG0CharacterSet ) {
								m_videoTerminal.writeToTerminalBuffer((byte)0x3C);	// Character 60
								m_videoTerminal.moveCursor(2, 1, true);
							}
							else {
								if( m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols )
									m_videoTerminal.isWrapped();
								m_videoTerminal.writeToTerminalBuffer(byData[nDataCnt]);
								m_videoTerminal.moveCursor(2, 1, true);
							}
							break;
						case 0x6A:
						case 0x6B:
							if( !m_videoTerminal.m_bG0CharacterSet ) {
								m_videoTerminal.writeToTerminalBuffer((byte)0x3E);	// Character 62
								m_videoTerminal.moveCursor(2, 1, true);
							}
							else {
								if( m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols )
									m_videoTerminal.isWrapped();
								m_videoTerminal.writeToTerminalBuffer(byData[nDataCnt]);
								m_videoTerminal.moveCursor(2, 1, true);
							}
							break;
						case 0x76:
							if( !m_videoTerminal.m_bG0CharacterSet ) {
								m_videoTerminal.writeToTerminalBuffer((byte)0xA5);	// Character 165
								m_videoTerminal.moveCursor(2, 1, true);
							}
							else {
								if( m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols )
									m_videoTerminal.isWrapped();
								m_videoTerminal.writeToTerminalBuffer(byData[nDataCnt]);
								m_videoTerminal.moveCursor(2, 1, true);
							}
							break;
						case 0x0F: // Maps the G0 character set into the GL memory area.
							m_videoTerminal.m_bG0CharacterSet = true;
							break;
						case 0x0E: //Maps the G1 character set into the GL memory area.
							m_videoTerminal.m_bG0CharacterSet = false;
							break;
						// Java bytes are signed, so 0x80 to 0xFF arrive as -128 to -1. The "< 0"
						// test lets those high bytes print, while 127 (DEL) is excluded by "<
						// 127".
						default:
							// this is either an alphanumeric or a graphic character
							// IF the bytes received are > 31 and < 127 OR < 0
							//  the < 0 case will occur since java always interprets a byte as -128 to 127
							//  as a result all bytes received above 127 will come through as negative values.
							if ((byData[nDataCnt] > 31 && byData[nDataCnt] < 127) || byData[nDataCnt] < 0) {
								if( m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols )
									m_videoTerminal.isWrapped();
								m_videoTerminal.writeToTerminalBuffer(byData[nDataCnt]);
								m_videoTerminal.moveCursor(2, 1, true);
							}
							break;
					}
					break;
				// Exactly one byte after ESC is read here. It either picks a longer sequence type
				// (states 3 to 6) or runs a one-byte command and goes back to state 1. An unknown
				// byte is thrown away and the state is reset.
				case 2:
					switch( byData[nDataCnt] ) {
						case 0x23:	// # (The character 0x23 is the only character which identifies a "Fill Screen with E's" Escape Sequence)
							m_videoTerminal.m_nReceiveState = 5;
							break;
						case 0x5B:	// [ (The character 0x5B is the only character which identifies a VT100 Escape Sequence)
							m_videoTerminal.m_nReceiveState = 3;
							break;
						case 0x4F:	// O (The character 0x4F is the only character which identifies a VT100 Arrow Key Escape Sequence)
							m_videoTerminal.m_nReceiveState = 4;
							break;
						case 0x28:	// ( (The character 0x28 is the only character which identifies a "Designate G0 Character Set" Escape Sequence)
							m_videoTerminal.m_nReceiveState = 6;
							break;
						case 0x29:	// ) (The character 0x29 is the only character which identifies a "Designate G1 Character Set" Escape Sequence)
							m_videoTerminal.m_nReceiveState = 10;
							break;
						case 0x44:	// D (Index)
							m_videoTerminal.moveCursor(4, 1, true);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x4D:	// M (Reverse Index)
							m_videoTerminal.cursorIndexRev(1);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x45:	// E (New Line)
							m_videoTerminal.moveCursor(4, 1, true);
							m_videoTerminal.m_pCurrentCursorPos.setLocation(0,m_videoTerminal.m_pCurrentCursorPos.y);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x48:	// H (Horizontal Tabulation Set)
							m_videoTerminal.setTabStop(m_videoTerminal.m_pCurrentCursorPos.getLocation().x);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x3D:	// = (Application keypad mode, ignored)
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x3E:	// > (Numeric keypad mode, ignored)
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x37:	// 7 (Save Cursor)
							// Save the cursor position.
							m_videoTerminal.m_pSavedCursorPos.setLocation(m_videoTerminal.m_pCurrentCursorPos);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x38:	// 8 (Restore Cursor)
							// Restore the cursor position.
							m_videoTerminal.m_pCurrentCursorPos.setLocation(m_videoTerminal.m_pSavedCursorPos);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x63:	// c (Reset, ignored)
							m_videoTerminal.m_nReceiveState = 1;
							break;
						default:
							// Assume the state as been taken care of and reset the state of the terminal to '1'.
							m_videoTerminal.m_nReceiveState = 1;
							break;
					}
					break;
				// This is the first byte after "ESC [". A final letter with no parameters acts
				// with a count of 1 or its default. A digit, '?' or ';' starts collecting a
				// parameter in m_szVT100Parameter and moves to state 7.
				case 3:
					switch( byData[nDataCnt] ) {
						case 0x41:	// A
							m_videoTerminal.moveCursor(3, 1, false);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x42:	// B
							m_videoTerminal.moveCursor(4, 1, false);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x43:	// C
							m_videoTerminal.moveCursor(2, 1, false);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x44:	// D
							m_videoTerminal.moveCursor(1, 1, false);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x48:	// H (Cursor Home)
						case 0x66:	// f (Cursor Home)
							m_videoTerminal.m_pCurrentCursorPos.setLocation(0,0);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x4A:	// J (Erase from Cursor to End of Screen)
							m_videoTerminal.eraseFromCursorToEndOfScreen();
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x4B:	// K

							// Erase to End of Line from Cursor Position
							m_videoTerminal.eraseFromCursorToEndOfLine();
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x63:	// c (WHAT ARE YOU)
							m_videoTerminal.processWhatAreYou();
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x67:	// g (Clear Tabs, ignored without parameter)
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x6D:	// m (Character Attributes)
							m_videoTerminal.processCharacterAttributes();
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x71:	// q (Programmable LEDs)
							m_videoTerminal.processProgrammableLEDs();
							m_videoTerminal.m_nReceiveState = 1;
							break;
						// '?' is stored as the first character of the parameter string, the same
						// way a digit would be. A leading ';' stores the omitted first parameter
						// as its default 0.
						case 0x3B:	// ; (Parameter Separator)
							m_videoTerminal.m_avVT100Parameters.add("0");
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 8;
							break;
						case 0x3F:	// ? (Sequence Private)
							m_videoTerminal.m_szVT100Parameter = (new Character((char)byData[nDataCnt])).toString();
							m_videoTerminal.m_nReceiveState = 7;
							break;
						case 0x30:	// &HEX30
						case 0x31:	// &HEX31
						case 0x32:	// &HEX32
						case 0x33:	// &HEX33
						case 0x34:	// &HEX34
						case 0x35:	// &HEX35
						case 0x36:	// &HEX36
						case 0x37:	// &HEX37
						case 0x38:	// &HEX38
						case 0x39:	// &HEX39
							// Start of a parameter
							m_videoTerminal.m_szVT100Parameter = (new Character((char)byData[nDataCnt])).toString();
							m_videoTerminal.m_nReceiveState = 7;
							break;
						case 0x3A:
						case 0x3C:
						case 0x3D:
						case 0x3E:
						case 0x40:
						default:
							// Assume the state as been taken care of and reset the state of the terminal to '1'.
							m_videoTerminal.m_nReceiveState = 1;
							break;
					}
					break;
				// This is the byte after "ESC O". Only A to D move the cursor, by one cell with
				// wrap turned off.
				case 4:
					switch( byData[nDataCnt] ) {
						case 0x41:	// A
							m_videoTerminal.moveCursor(3, 1, false);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x42:	// B
							m_videoTerminal.moveCursor(4, 1, false);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x43:	// C
							m_videoTerminal.moveCursor(2, 1, false);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x44:	// D
							m_videoTerminal.moveCursor(1, 1, false);
							m_videoTerminal.m_nReceiveState = 1;
							break;
					}
					// State 1 is set here no matter what the byte was, so an unknown byte after
					// "ESC O" is consumed and ends the sequence.
					m_videoTerminal.m_nReceiveState = 1;
					break;
				case 5:
					switch( byData[nDataCnt] ) {
						case 0x38:	// 8 (Fill Screen with E's)
							m_videoTerminal.fillScreenWithEs();
							break;
					}
					// Only "ESC # 8" does anything. Any other byte after '#' is consumed and
					// ignored.
					m_videoTerminal.m_nReceiveState = 1;
					break;
				case 6:
					switch( byData[nDataCnt] ) {
						case 0x42:	// B
							m_videoTerminal.m_bG0CharacterSet = true;
							break;
						case 0x30:	// 0
							m_videoTerminal.m_bG0CharacterSet = false;
							break;
					}
					// "ESC ( B" selects G0 and "ESC ( 0" selects G1. Any other designator byte is
					// consumed and ignored.
					m_videoTerminal.m_nReceiveState = 1;
					break;
				// State 10 consumes the designator of "ESC )" without changing the active set.
				case 10:
					m_videoTerminal.m_nReceiveState = 1;
					break;
				// State 7 is designed to be used for standard Escape sequence which contains parameters.
				case 7:
					// Collects a parameter until a final byte arrives. Each digit is appended to
					// m_szVT100Parameter. For example, "ESC [ 1 2" leaves "12".
					switch( byData[nDataCnt] ) {
						case 0x30:	// &HEX0
						case 0x31:	// &HEX1
						case 0x32:	// &HEX2
						case 0x33:	// &HEX3
						case 0x34:	// &HEX4
						case 0x35:	// &HEX5
						case 0x36:	// &HEX6
						case 0x37:	// &HEX7
						case 0x38:	// &HEX8
						case 0x39:	// &HEX9
							m_videoTerminal.m_szVT100Parameter = (new StringBuffer()).append(m_videoTerminal.m_szVT100Parameter).append((new Character((char)byData[nDataCnt])).toString()).toString();
							break;
						// The finished parameter is pushed onto m_avVT100Parameters and collection
						// starts again in state 8. For example, "ESC [ 12 ; 5 H" pushes "12" here
						// and "5" at the H, giving ["12", "5"].
						case 0x3B:	// ; (Parameter Separator)
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 8;
							break;
						case 0x41:	// A
							// A to D, J and K use only the current parameter string as a number
							// and do not read the vector. For example, "ESC [ 5 A" moves up five
							// rows.
							m_videoTerminal.moveCursor(3, Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 1), false);
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						case 0x42:	// B
							m_videoTerminal.moveCursor(4, Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 1), false);
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						case 0x43:	// C
							m_videoTerminal.moveCursor(2, Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 1), false);
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						case 0x44:	// D
							m_videoTerminal.moveCursor(1, Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 1), false);
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						case 0x48:	// H
						case 0x66:	// f
							// The last parameter has no ';' after it, so it is pushed here before
							// the handler reads the vector. The vector is cleared afterwards so
							// the next sequence starts empty. The h, l, m, q, r and y cases follow
							// the same order.
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processCursorAddressing();
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x4A:	// J
							m_videoTerminal.eraseScreen(Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 0));
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						case 0x4B:	// K
							m_videoTerminal.eraseLine(Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 0));
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						case 0x63:	// c
							m_videoTerminal.processWhatAreYou();
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						case 0x67:	// g
							m_videoTerminal.processClearTabs();
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						case 0x68:	// h
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processModes(true);
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x6C:	// l
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processModes(false);
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x6D:	// m
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processCharacterAttributes();
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x6E:	// n
							m_videoTerminal.processDeviceStatusReport();
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						case 0x71:	// q
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processProgrammableLEDs();
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x72:	// r
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processScrollingRegion();
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x79:	// y
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processInvokeTests();
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 0x3A:	// :
						case 0x3C:	// <
						case 0x3D:	// =
						case 0x3E:	// >
						// Any byte without a case cancels the whole sequence, including parameters
						// already pushed, and parsing restarts as plain text with the next byte.
						default:	// Safety net
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 1;
							break;
					}
					break;
				// This is the byte right after a ';'. A digit or '?' starts the next parameter.
				// Anything else, including a final letter right after ';' as in "ESC [ 1 ; H",
				// drops the whole sequence.
				case 8:
					switch( byData[nDataCnt] ) {
						case 0x3F:	// ? (Private Sequence Indicator)
						case 0x30:	// '0'
						case 0x31:	// '1'
						case 0x32:	// '2'
						case 0x33:	// '3'
						case 0x34:	// '4'
						case 0x35:	// '5'
						case 0x36:	// '6'
						case 0x37:	// '7'
						case 0x38:	// '8'
						case 0x39:	// '9'
							// Set the current parameter
							m_videoTerminal.m_szVT100Parameter = (new Character((char)byData[nDataCnt])).toString();
							// Change to sate '7' which is "Next Character is a part of the Parameter"
							m_videoTerminal.m_nReceiveState = 7;
							break;
						default:	// Safety Net
							// Reset after finding the first character that is neither a digit nor '?'
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 1;
							break;
					}
					break;
			}
		}
		// Check is the Video Thread, if it does than have the Video Thread Repaint.
		if( m_videoTerminal != null && m_videoTerminal.m_threadRepaintTimer != null ) {
			// Repaint is requested once per decode call, after the whole buffer has been handled,
			// rather than once per byte.
			m_videoTerminal.m_threadRepaintTimer.m_bRepaint = true;
		}
	}


	/**
	 * Turns a key code into the bytes to send to the host. Every case assigns the result, so the
	 * initial empty array is only a placeholder.
	 */
	public byte[] encode(int nVTKeyCode) {
		byte[] abyEncodedVal = new byte[0];
		switch( nVTKeyCode ) {
			case 0x00000200:	// Left Arrow
				// A setting of 1 sends cursor keys as "ESC [ x". Any other setting sends "ESC O
				// x", where x is A for up, B for down, C for right and D for left.
				if( m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1 ) {
					abyEncodedVal = new byte[3]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'['; abyEncodedVal[2] = (byte)'D';
				}
				else {
					abyEncodedVal = new byte[3]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'O'; abyEncodedVal[2] = (byte)'D';
				}
				break;
			case 0x00000201:	// Right Arrow
				if( m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1 ) {
					abyEncodedVal = new byte[3]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'['; abyEncodedVal[2] = (byte)'C';
				}
				else {
					abyEncodedVal = new byte[3]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'O'; abyEncodedVal[2] = (byte)'C';
				}
				break;
			case 0x00000202:	// Up Arrow
				if( m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1 ) {
					abyEncodedVal = new byte[3]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'['; abyEncodedVal[2] = (byte)'A';
				}
				else {
					abyEncodedVal = new byte[3]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'O'; abyEncodedVal[2] = (byte)'A';
				}
				break;
			case 0x00000203:	// Down Arrow
				if( m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1 ) {
					abyEncodedVal = new byte[3]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'['; abyEncodedVal[2] = (byte)'B';
				}
				else {
					abyEncodedVal = new byte[3]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'O'; abyEncodedVal[2] = (byte)'B';
				}
				break;
			case 0x0000007F:	// PF1
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'-';
				break;
			case 0x00000100:	// PF2
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'+';
				break;
			case 0x00000101:	// PF3
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'h';
				break;
			case 0x00000102:	// PF4
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'k';
				break;
			case 0x00000103:	// Gold '?' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = 0x3F;
				break;
			case 0x00000104:	// Gold ',' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = 0x2F;
				break;
			case 0x00000300:	// /
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x2F;
				break;
			case 0x00000301:	// *
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x2A;
				break;
			case 0x00000302:	// -
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x2D;
				break;
			case 0x00000303:	// +
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x2B;
				break;
			case 0x00000304:	// .
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x2E;
				break;
			case 0x00000400:	// 0
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x30;
				break;
			case 0x00000401:	// 1
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x31;
				break;
			case 0x00000402:	// 2
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x32;
				break;
			case 0x00000403:	// 3
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x33;
				break;
			case 0x00000404:	// 4
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x34;
				break;
			case 0x00000405:	// 5
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x35;
				break;
			case 0x00000406:	// 6
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x36;
				break;
			case 0x00000407:	// 7
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x37;
				break;
			case 0x00000408:	// 8
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x38;
				break;
			case 0x00000409:	// 9
				abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x39;
				break;
			// With Outbound New Line Mode on, Enter sends CR LF (2 bytes). Otherwise it sends CR
			// alone.
			case 0x0000000D:	// Enter
				if( m_videoTerminal.m_tspTerminal.getOutboundNewLineMode() == true ) {
					abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x0D; abyEncodedVal[1] = (byte)0x0A;
				}
				else {
					abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x0D;
				}
				break;
			case 0x00000501:	// Gold '1' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'1';
				break;
			case 0x00000502:	// Gold '2' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'2';
				break;
			case 0x00000503:	// Gold '3' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'3';
				break;
			case 0x00000504:	// Gold '4' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'4';
				break;
			case 0x00000505:	// Gold '5' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'5';
				break;
			case 0x00000506:	// Gold '6' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'6';
				break;
			case 0x00000507:	// Gold '7' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'7';
				break;
			case 0x00000508:	// Gold '8' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'8';
				break;
			case 0x00000509:	// Gold '9' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'9';
				break;
			case 0x0000050A:	// Gold '0' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'0';
				break;
			case 0x0000050B:	// Gold '!' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'!';
				break;
			case 0x0000050C:	// Gold '@' key
				abyEncodedVal = new byte[2]; abyEncodedVal[0] = (byte)0x1B; abyEncodedVal[1] = (byte)'@';
				break;
			// These three checks need the Ctrl state from the keyboard's last input event, so the
			// key code alone is not enough.
			default:
				// Ctrl+[ sends ESC, Ctrl+~ sends RS and Ctrl+? sends US; any other key code is sent as a single byte.
				if( nVTKeyCode == 0x5B && m_videoTerminal.m_kb.m_inputEvent.isControlDown() ) {
					abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x1B;
				}
				else if( nVTKeyCode == 0x7E && m_videoTerminal.m_kb.m_inputEvent.isControlDown() ) {
					abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x1E;
				}
				else if( nVTKeyCode == 0x3F && m_videoTerminal.m_kb.m_inputEvent.isControlDown() ) {
					abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)0x1F;
				}
				else {
					// The cast keeps only the low 8 bits. For example, a key code of 0x141 would
					// be sent as 0x41.
					abyEncodedVal = new byte[1]; abyEncodedVal[0] = (byte)nVTKeyCode;
				}
				break;
		}
		return abyEncodedVal;
	}


	/**
	 * Returns the type string loaded from the resource bundle when this object was created.
	 */
	public String getTerminalType() {
		return m_szTerminalType;
	}


}
