/*
 * Emulates a VT220-style terminal on top of a VideoTerminal that owns all screen state. decode
 * walks the server's bytes one at a time through a small state machine. Its state, cursor points,
 * tab stops, parameter text and parameter list all live on the VideoTerminal, so an escape
 * sequence split across two calls resumes where it stopped. Printable bytes are written at the
 * cursor and advance it, while control bytes and completed sequences call the VideoTerminal's
 * editing methods; a repaint flag is raised once after each buffer. encode goes the other way,
 * turning a key code into the bytes to send, and reads the VideoTerminal's settings and current
 * keyboard event to choose among variants.
 */
package com.valtarex.telnet;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Point;
import java.awt.Toolkit;

/**
 * Keeps no parser state of its own: everything decode changes sits on m_videoTerminal, so
 * consecutive calls on the same VideoTerminal continue one stream.
 */
public class Vt220Terminal implements TerminalEmulator {
	public static final String CNAME = "Vt220Terminal";

	/**
	 * One resource manager shared by every instance, used in this class only to look up the
	 * terminal type text.
	 */
	static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

	/**
	 * Set once by the constructor; decode and encode reach into its fields directly rather than
	 * through accessors.
	 */
	VideoTerminal m_videoTerminal = null;
	/**
	 * Filled from the resource bundle when each instance is built and returned unchanged by
	 * getTerminalType.
	 */
	String m_szTerminalType = res.getString("Vt220Terminal_DEC_VT220");

	/**
	 * The VideoTerminal given here must not be null: decode reads it for every byte and encode
	 * reads it for several key codes, with no check in either.
	 */
	Vt220Terminal(VideoTerminal vt) {
		m_videoTerminal = vt;
	}

	/**
	 * decode the given byte array from the server (outbound data) and modify the background
	 * bitmap accordingly
	 *
	 * @param byData The byte array to decode.
	 */
	public void decode(byte[] byData) {
		// Each byte is handled under the state left by the previous byte, and state 1 (normal) or
		// any value without its own case takes the default branch at the bottom. For example ESC [
		// 2 J moves the state 1 → 2 → 3 → 7, and the 'J' erases with parameter "2" and resets to
		// 1. An empty array changes no state but still raises the repaint flag after the loop.
		for (int n = 0; n < byData.length; n++) {
			switch (m_videoTerminal.m_nReceiveState) {
				// Reached from the Escape byte in normal state. Most bytes here complete a
				// two-byte command and return to 1, while '#', '(', ')', 'O' and '[' move to a
				// state that waits for more input.
				case 2: {
					// Escape
					switch (byData[n]) {
						case '#': {
							m_videoTerminal.m_nReceiveState = 5;
							break;
						}
						case '(': {
							m_videoTerminal.m_nReceiveState = 6;
							break;
						}
						case ')': {
							// G1 designation: takes effect only on shift out
							m_videoTerminal.m_nReceiveState = 11;
							break;
						}
						case '7': {
							// Point.setLocation copies the coordinates, so the saved point stays a
							// separate object and later cursor moves do not alter it; ESC 8 copies
							// it back the same way.
							m_videoTerminal.m_pSavedCursorPos.setLocation(
								m_videoTerminal.m_pCurrentCursorPos);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case '8': {
							// Restores the coordinates last copied by ESC 7, as they were saved,
							// without comparing them to the current screen size.
							m_videoTerminal.m_pCurrentCursorPos.setLocation(
								m_videoTerminal.m_pSavedCursorPos);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						// These two only reset the state; no keypad flag is changed, so encode's
						// keypad output is the same either way.
						case '=': {
							// Keypad Application Mode
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case '>': {
							// Keypad Numeric Mode
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'D': {
							// Same downward move, with true as the third argument, that the Line
							// Feed byte uses in normal state.
							m_videoTerminal.moveCursor(4, 1, true);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'E': {
							// Moves down first and only then sets the column to 0, so the column
							// reset keeps whatever row moveCursor left.
							m_videoTerminal.moveCursor(4, 1, true);
							m_videoTerminal.m_pCurrentCursorPos.setLocation(
								0,
								m_videoTerminal.m_pCurrentCursorPos.y);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'H': {
							// Records a tab stop at the current column, which the Tab byte later
							// finds through getNextTabStop.
							m_videoTerminal.setTabStop(m_videoTerminal.m_pCurrentCursorPos.getLocation().x);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'M': {
							m_videoTerminal.cursorIndexRev(1);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'O': {
							// Leads to state 4, which reads one more byte for the cursor-key
							// commands.
							m_videoTerminal.m_nReceiveState = 4;
							break;
						}
						case '[': {
							// Leads to state 3, where the control sequence's parameters and final
							// byte are read.
							m_videoTerminal.m_nReceiveState = 3;
							break;
						}
						case 'c': {
							// Accepted, but it only returns to normal: no screen or mode reset
							// happens here.
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						default: {
							// Any other byte after ESC ends the sequence and is discarded rather
							// than printed.
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
					}
					break;
				}
				// A digit or '?' here opens a parameter sequence (state 7), and a ';' stores the
				// omitted first parameter as its default 0 (state 8). Any other byte is a final
				// byte with an implied count of 1, or a prefix such as '!' or '>'.
				case 3: {
					// Escape + '['
					if (!Character.isDigit((char)byData[n])
						&& (byData[n] != '?')
						&& (byData[n] != ';')) {
						// Commands here use the no-argument editor calls where one exists: a bare
						// ESC [ J or ESC [ K calls eraseFromCursorToEndOfScreen or
						// eraseFromCursorToEndOfLine, while the same final byte with a parameter
						// goes through eraseScreen or eraseLine in state 7.
						switch (byData[n]) {
							case '!': {
								// '!' waits in state 10 for the rest of the sequence, which makes
								// no screen change.
								m_videoTerminal.m_nReceiveState = 10;
								break;
							}
							case '>': {
								// '>' waits in state 12, which swallows every byte until a 'c'
								// arrives.
								m_videoTerminal.m_nReceiveState = 12;
								break;
							}
							case '?': {
								m_videoTerminal.m_nReceiveState = 9;
								break;
							}
							case 'A': {
								// Cursor Up
								m_videoTerminal.moveCursor(3, 1, false);
								// Switch to Normal state...
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'B': {
								// Cursor Down
								m_videoTerminal.moveCursor(4, 1, false);
								// Switch to Normal state...
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'C': {
								// Cursor Forward
								m_videoTerminal.moveCursor(2, 1, false);
								// Switch to Normal state...
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'D': {
								// Cursor Backward
								m_videoTerminal.moveCursor(1, 1, false);
								// Switch to Normal state...
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'H': // Cursor Home
							case 'f': // Direct Cursor Address
							{
								// Without parameters both final bytes home to the top-left corner
								// directly, skipping processCursorAddressing.
								m_videoTerminal.m_pCurrentCursorPos.setLocation(0, 0);
								// Switch to Normal state...
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'J': {
								m_videoTerminal.eraseFromCursorToEndOfScreen();
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'K': // Erase in Line
							{
								m_videoTerminal.eraseFromCursorToEndOfLine();
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'L': // Insert Lines
							{
								m_videoTerminal.insertLines(1);
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'M': // Delete Lines
							{
								m_videoTerminal.deleteLines(1);
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'P': // Delete Characters
							{
								m_videoTerminal.deleteCharacters(1);
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'c': // Send Device Attributes Response
							{
								// Same handler that state 7 calls for a 'c' that follows a
								// parameter.
								m_videoTerminal.processWhatAreYou();
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'g': // Clear Tab
							{
								// Clears only the stop at the current column; a 'g' with a
								// parameter goes through processClearTabs instead.
								m_videoTerminal.clearTabStop(
									m_videoTerminal.m_pCurrentCursorPos.getLocation().x);
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'm': // Character Attributes
							{
								// Called without adding anything to m_avVT100Parameters, unlike
								// the 'm' with parameters in state 7.
								m_videoTerminal.processCharacterAttributes();
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							case 'q': {
								// Called without adding anything to the parameter list, which is
								// also not cleared afterwards.
								m_videoTerminal.processProgrammableLEDs();
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
							default: {
								// An unknown final byte ends the sequence with no effect.
								m_videoTerminal.m_nReceiveState = 1;
								break;
							}
						}
						// This break leaves state 3, so the checks below run only for ';', a digit
						// or '?'.
						break;
					}
					// For example ESC [ ; 5 H reaches processCursorAddressing with the list "0",
					// "5".
					if (byData[n] == ';') {
						m_videoTerminal.m_avVT100Parameters.add("0");
						m_videoTerminal.m_szVT100Parameter = "";
						m_videoTerminal.m_nReceiveState = 8;
						break;
					}
					// First char of a VT100 parameter sequence
					m_videoTerminal.m_szVT100Parameter = new Character((char)byData[n]).toString();
					m_videoTerminal.m_nReceiveState = 7;
					break;
				}
				case 7: {
					// In the middle of a VT100 parameter sequence
					if (Character.isDigit((char)byData[n])) {
						m_videoTerminal.m_szVT100Parameter =
							new StringBuffer().append(m_videoTerminal.m_szVT100Parameter).append(
								new Character((char)byData[n]).toString()).toString();
						break;
					}
					switch (byData[n]) {
						// ';' closes the current parameter into the list and waits in state 8 for
						// the next one.
						case ';': {
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 8;
							break;
						}
						case '@': // Insert Characters
						{
							// The count is parsed from the accumulated text with Integer.parseInt.
							m_videoTerminal.insertCharacters(
								Integer.parseInt(m_videoTerminal.m_szVT100Parameter));
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						// Cursor moves take their count from Vt100Terminal.parseParameter with 1
						// as the second argument; only the text is used, and the parameter list is
						// not touched.
						case 'A': {
							// Cursor Up
							m_videoTerminal.moveCursor(
								3,
								Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 1),
								false);
							// Switch to Normal state...
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'B': {
							// Cursor Down
							m_videoTerminal.moveCursor(
								4,
								Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 1),
								false);
							// Switch to Normal state...
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'C': {
							// Cursor Forward
							m_videoTerminal.moveCursor(
								2,
								Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 1),
								false);
							// Switch to Normal state...
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'D': {
							// Cursor Backward
							m_videoTerminal.moveCursor(
								1,
								Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 1),
								false);
							// Switch to Normal state...
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'H': // Cursor Home
						case 'f': // Direct Cursor Address
						{
							// Direct cursor addressing
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processCursorAddressing();
							// Switch to Normal state...
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'J': // Erase in Display
						{
							// Erases pass 0 as parseParameter's second argument, while the Form
							// Feed byte in normal state calls eraseScreen(2) directly.
							m_videoTerminal.eraseScreen(
								Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 0));
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'K': // Erase in Line
						{
							m_videoTerminal.eraseLine(
								Vt100Terminal.parseParameter(m_videoTerminal.m_szVT100Parameter, 0));
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'L': // Insert Lines
						{
							// Line and character edits parse the text with Integer.parseInt,
							// unlike the cursor moves, which go through parseParameter.
							m_videoTerminal.insertLines(
								Integer.parseInt(m_videoTerminal.m_szVT100Parameter));
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'M': // Delete Lines
						{
							m_videoTerminal.deleteLines(
								Integer.parseInt(m_videoTerminal.m_szVT100Parameter));
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'P': // Delete Characters
						{
							m_videoTerminal.deleteCharacters(
								Integer.parseInt(m_videoTerminal.m_szVT100Parameter));
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'X': // Erase Characters
						{
							m_videoTerminal.eraseCharacters(
								Integer.parseInt(m_videoTerminal.m_szVT100Parameter));
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'c': // Send Device Attributes Response
						{
							m_videoTerminal.processWhatAreYou();
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'g': // Clear Tab
						{
							// Which stops to clear is decided entirely by processClearTabs;
							// nothing from this method is passed to it.
							m_videoTerminal.processClearTabs();
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'm': // Character Attributes
						{
							// Several attributes arrive as separate list entries, e.g. ESC [ 1 ; 4
							// m gives "1", "4".
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processCharacterAttributes();
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							// Switch to Normal state...
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'q': {
							// Load LEDs mode command request
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processProgrammableLEDs();
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							// Switch to Normal state...
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'h': {
							// Set Mode
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							// processModes gets true for 'h' and false for 'l'; the mode numbers
							// come from the list.
							m_videoTerminal.processModes(true);
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							// Switch to Normal state...
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'l': {
							// Reset Mode
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processModes(false);
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							// Switch to Normal state...
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'n': {
							// Device Status Report
							m_videoTerminal.processDeviceStatusReport();
							m_videoTerminal.m_nReceiveState = 1;
							m_videoTerminal.m_szVT100Parameter = "";
							break;
						}
						case 'r': {
							// Set Scrolling Region
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processScrollingRegion();
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							// Switch to Normal state...
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'y': {
							// Invoke Confidence Tests
							m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
							m_videoTerminal.processInvokeTests();
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							// Switch to Normal state...
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						default: {
							// For an unknown final byte both the list and the text are cleared, so
							// nothing carries into the next sequence.
							m_videoTerminal.m_avVT100Parameters.removeAllElements();
							m_videoTerminal.m_szVT100Parameter = "";
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
					}
					break;
				}
				case 8: {
					// Has gotten at least one semicolon
					if (Character.isDigit((char)byData[n]) || (byData[n] == '?')) {
						// First char of a VT100 parameter sequence
						m_videoTerminal.m_szVT100Parameter = new Character((char)byData[n]).toString();
						m_videoTerminal.m_nReceiveState = 7;
						break;
					}
					// Any other byte abandons the whole sequence, including a final byte right
					// after ';'. In ESC [ 5 ; H the 'H' clears the list holding "5", and no
					// command runs.
					m_videoTerminal.m_avVT100Parameters.removeAllElements();
					m_videoTerminal.m_szVT100Parameter = "";
					m_videoTerminal.m_nReceiveState = 1;
					break;
				}
				case 4: {
					// Cursor Keys
					switch (byData[n]) {
						case 'A': // Cursor Up
						{
							m_videoTerminal.moveCursor(3, 1, false);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'B': // Cursor Down
						{
							m_videoTerminal.moveCursor(4, 1, false);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'C': // Cursor Forward
						{
							m_videoTerminal.moveCursor(2, 1, false);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
						case 'D': // Cursor Backward
						{
							m_videoTerminal.moveCursor(1, 1, false);
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
					}
					// Returns to normal for every byte, so any byte other than A–D after ESC O is
					// discarded.
					m_videoTerminal.m_nReceiveState = 1;
					break;
				}
				case 6: {
					// Any designator other than 'B' or '0' leaves m_bG0CharacterSet as it was, but
					// it still ends the sequence.
					switch (byData[n]) {
						case 'B': {
							// Similar to ASCII set
							m_videoTerminal.m_bG0CharacterSet = true;
							break;
						}
						case '0': {
							// Graphics
							m_videoTerminal.m_bG0CharacterSet = false;
							break;
						}
					}
					m_videoTerminal.m_nReceiveState = 1;
					break;
				}
				case 11: {
					// ESC ) - the designator is consumed without changing the active set
					m_videoTerminal.m_nReceiveState = 1;
					break;
				}
				case 5: {
					// Only '8' acts; any other byte after ESC # is consumed.
					switch (byData[n]) {
						case '8': {
							m_videoTerminal.fillScreenWithEs();
							break;
						}
						default:
					}
					m_videoTerminal.m_nReceiveState = 1;
					break;
				}
				default: {
					switch (byData[n]) {
						case 0x07: {
							// Bell
							Toolkit tk = Toolkit.getDefaultToolkit();
							tk.beep();
							break;
						}
						case 0x08: {
							// Backspace
							m_videoTerminal.moveCursor(1, 1, true);
							break;
						}
						case 0x09: {
							// Tab
							Point pTabStop =
								new Point(
									m_videoTerminal.getNextTabStop(
										m_videoTerminal.m_pCurrentCursorPos.getLocation().x),
									m_videoTerminal.m_pCurrentCursorPos.getLocation().y);
							// Set new cursor position...
							m_videoTerminal.setCursorPos(pTabStop);

							break;
						}
						case 0x0A:
						case 0x0B: {
							// Line Feed (same as Vertical Tab)
							m_videoTerminal.moveCursor(4, 1, true);
							break;
						}
						case 0x0C: {
							// Form Feed
							m_videoTerminal.eraseScreen(2);
							m_videoTerminal.m_pCurrentCursorPos.setLocation(0, 0);
							break;
						}
						case 0x0D: {
							// Carriage Return
							m_videoTerminal.m_pCurrentCursorPos.setLocation(
								0,
								m_videoTerminal.m_pCurrentCursorPos.y);
							// With inbound new-line mode on, a CR also moves down one line, so a
							// CR followed by an LF moves down twice.
							if (m_videoTerminal.m_tspTerminal.getInboundNewLineMode())
								m_videoTerminal.moveCursor(4, 1, true);
							break;
						}
						case 0x0E: {
							// Shift Out
							m_videoTerminal.m_bG0CharacterSet = false;
							break;
						}
						case 0x0F: {
							// Shift In
							m_videoTerminal.m_bG0CharacterSet = true;
							break;
						}
						case 0x1B: {
							// Escape
							m_videoTerminal.m_nReceiveState = 2;
							break;
						}
						// The cases from here to 0x76 form two fall-through chains. Each case
						// replaces its byte only while the graphics set is active. Otherwise it
						// falls through the following cases, whose checks also fail, to a block
						// that prints the byte unchanged. With m_bG0CharacterSet true, 0xC4 passes
						// the checks under 0xB3 and 0xC0 and is written as itself.
						case (byte)0xC4: {
							// Box-drawing bytes are replaced while the graphics set is active
							if (!m_videoTerminal.m_bG0CharacterSet) {
								if (m_videoTerminal.m_bInsertMode)
									m_videoTerminal.insertMode();
								// When insert mode is on, insertMode runs before the replacement
								// byte is written.
								m_videoTerminal.writeToTerminalBuffer((byte)0xAF);
								m_videoTerminal.moveCursor(2, 1, true);
								break;
							}
						}
						// Reached directly for these three bytes, or by fall-through from 0xC4
						// when the ASCII-like set is active.
						case (byte)0xB3:
						case (byte)0xBF:
						case (byte)0xDA: {
							if (!m_videoTerminal.m_bG0CharacterSet) {
								if (m_videoTerminal.m_bInsertMode)
									m_videoTerminal.insertMode();
								// Print '|'
								m_videoTerminal.writeToTerminalBuffer((byte)0x7C);
								m_videoTerminal.moveCursor(2, 1, true);
								break;
							}
						}
						case (byte)0xC0:
						case (byte)0xC3: {
							if (!m_videoTerminal.m_bG0CharacterSet) {
								if (m_videoTerminal.m_bInsertMode)
									m_videoTerminal.insertMode();
								// Print ' '
								m_videoTerminal.writeToTerminalBuffer((byte)0x20);
								m_videoTerminal.moveCursor(2, 1, true);
								break;
							}
							// Not in the graphics set: print the byte itself
							if (m_videoTerminal.m_bInsertMode)
								m_videoTerminal.insertMode();
							// When the cursor is at or past the column count, isWrapped runs
							// before the write; with 80 columns, a byte arriving at x = 80
							// triggers it.
							if (m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols) {
								m_videoTerminal.isWrapped();
							}
							m_videoTerminal.writeToTerminalBuffer(byData[n]);
							m_videoTerminal.moveCursor(2, 1, true);
							break;
						}
						// Second chain: with the graphics set active these bytes print the
						// replacements below; with the ASCII-like set they fall through to the
						// block under 0x76 and print as themselves.
						case 0x71: {
							if (!m_videoTerminal.m_bG0CharacterSet) {
								m_videoTerminal.writeToTerminalBuffer((byte)0xAF);
								m_videoTerminal.moveCursor(2, 1, true);
								break;
							}
						}
						case 0x78: {
							if (!m_videoTerminal.m_bG0CharacterSet) {
								m_videoTerminal.writeToTerminalBuffer((byte)0x7C);
								m_videoTerminal.moveCursor(2, 1, true);
								break;
							}
						}
						case 0x6c:
						case 0x6d: {
							if (!m_videoTerminal.m_bG0CharacterSet) {
								// replace with '<'
								m_videoTerminal.writeToTerminalBuffer((byte)0x3C);
								m_videoTerminal.moveCursor(2, 1, true);
								break;
							}
						}
						case 0x6a:
						case 0x6b: {
							if (!m_videoTerminal.m_bG0CharacterSet) {
								// replace with '>'
								m_videoTerminal.writeToTerminalBuffer((byte)0x3E);
								m_videoTerminal.moveCursor(2, 1, true);
								break;
							}
						}
						case 0x76: {
							if (!m_videoTerminal.m_bG0CharacterSet) {
								m_videoTerminal.writeToTerminalBuffer((byte)0xA5);
								m_videoTerminal.moveCursor(2, 1, true);
								break;
							}
							// Not in the graphics set: print the character itself
							if (m_videoTerminal.m_bInsertMode)
								m_videoTerminal.insertMode();
							if (m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols) {
								m_videoTerminal.isWrapped();
							}
							m_videoTerminal.writeToTerminalBuffer(byData[n]);
							m_videoTerminal.moveCursor(2, 1, true);
							break;
						}
						default: {
							// Bytes are signed, so this drops controls and 0x7F but prints high
							// bytes. 0x7F is above 0x7E and not negative, so it is skipped, while
							// (byte)0xE9 is -23 and reaches the write.
							if (((byData[n] < 0x20) || (byData[n] > 0x7E)) && (byData[n] >= 0)) {
								break;
							}
							// insertMode, the wrap check, the write and the one-column advance run
							// in the same order as in the other print blocks.
							if (m_videoTerminal.m_bInsertMode)
								m_videoTerminal.insertMode();
							if (m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols) {
								m_videoTerminal.isWrapped();
							}
							m_videoTerminal.writeToTerminalBuffer(byData[n]);
							m_videoTerminal.moveCursor(2, 1, true);
							break;
						}
					}
					break;
				}
				// Every byte before the terminator is consumed here without being printed.
				case 10: {
					// Escape + '[' + '!': wait for 'p' (or 'c' below)
					switch (byData[n]) {
						case 'p': {
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
					}
				}
				// Stays in state 12, swallowing bytes, until a 'c' arrives.
				case 12: {
					switch (byData[n]) {
						case 'c': {
							m_videoTerminal.m_nReceiveState = 1;
							break;
						}
					}
					break;
				}
			}
		}
		// Give a signal to the repaint thread that the background
		// bitmap should be repainted
		if ((m_videoTerminal != null) && (m_videoTerminal.m_threadRepaintTimer != null))
			m_videoTerminal.m_threadRepaintTimer.m_bRepaint = true;
	}

	/**
	 * encode the given virtual terminal key code into an array of bytes to be sent to the server.
	 *
	 * @param nVTKeyCode	Value of the key that was pressed
	 *
	 * @return	byte array with the 'value' that the given key would be for this terminal type.
	 *			The buffer is then sent to the server. If no value is needed for the
	 *			given key (for example, an unknown 'meta' key on the keyboard), return a zero-length
	 *			array of bytes. DO NOT RETURN NULL.
	 */
	public byte[] encode(int nVTKeyCode) {
		// Stays empty only for codes 256–260 and for 1285 without CTRL; every other code reaches a
		// branch that replaces it, so the method never returns null.
		byte[] abyEncodedVal = new byte[0];
		switch (nVTKeyCode) {
			// With outbound new-line mode on, Enter goes out as the key code followed by 0x0A, so
			// 13 becomes 0x0D 0x0A; otherwise it is the single byte 0x0D.
			case 13: {
				if (m_videoTerminal.m_tspTerminal.getOutboundNewLineMode()) {
					abyEncodedVal = new byte[2];
					abyEncodedVal[0] = (byte)nVTKeyCode;
					abyEncodedVal[1] = (byte)0x0a;
				} else {
					abyEncodedVal = new byte[1];
					abyEncodedVal[0] = (byte)nVTKeyCode;
				}
				break;
			}
			// The CTRL cases for 91, 126 and 63 fall through into each other. With CTRL up, 91
			// fails its own test and those of 126 and 63 and lands in default, which sends the
			// byte 91 itself. With CTRL down each sends its own control byte and breaks.
			case 91: {
				// With CTRL held, '[' sends ESC
				if (m_videoTerminal.m_kb.m_inputEvent.isControlDown()) {
					abyEncodedVal = new byte[1];
					abyEncodedVal[0] = 0x1b;
					break;
				}
			}
			case 126: {
				// With CTRL held, '~' sends RS
				if (m_videoTerminal.m_kb.m_inputEvent.isControlDown()) {
					abyEncodedVal = new byte[1];
					abyEncodedVal[0] = 0x1e;
					break;
				}
			}
			case 63: {
				// With CTRL held, '?' sends US
				if (m_videoTerminal.m_kb.m_inputEvent.isControlDown()) {
					abyEncodedVal = new byte[1];
					abyEncodedVal[0] = 0x1f;
					break;
				}
			}
			// Sends the low 8 bits of the key code as one byte, e.g. 65 → 0x41 and 300 → 0x2C. Its
			// position among the labels matters only for the fall-through from 63; matching does
			// not depend on label order.
			default: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)nVTKeyCode;
				break;
			}
			// Sends 0x7F, the same byte the default branch would produce for 127.
			case 127: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x7F;

				break;
			}
			case 256:
			case 257:
			case 258:
			case 259:
			case 260: {
				// Nothing is sent for these keys
				break;
			}
			case 514: // Cursor Up (VT100)
			{
				// A setting of exactly 1 selects the form with 0x5B as the middle byte, and any
				// other value selects 0x4F. Both forms start with 0x1B.
				if (m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1) {
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x41;
				} else {
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x4F;
					abyEncodedVal[2] = (byte)0x41;
				}
				break;
			}
			// Same two-way choice as Cursor Up; the four arrow keys differ only in their last
			// byte.
			case 515: // Cursor Down (VT100)
			{
				if (m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1) {
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x42;
				} else {
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x4F;
					abyEncodedVal[2] = (byte)0x42;
				}
				break;
			}
			case 513: // Cursor Right (VT100)
			{
				if (m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1) {
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x43;
				} else {
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x4F;
					abyEncodedVal[2] = (byte)0x43;
				}
				break;
			}
			case 512: // Cursor Left (VT100)
			{
				if (m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1) {
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x44;
				} else {
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x4F;
					abyEncodedVal[2] = (byte)0x44;
				}
				break;
			}
			// PF1–PF4 always use the 0x4F middle byte regardless of getVT100ArrowKeys, and their
			// last byte rises by one from PF1 to PF4.
			case 1281: // PF1
			{
				abyEncodedVal = new byte[3];
				abyEncodedVal[0] = (byte)0x1B;
				abyEncodedVal[1] = (byte)0x4F;
				abyEncodedVal[2] = (byte)0x50;
				break;
			}
			case 1282: // PF2
			{
				abyEncodedVal = new byte[3];
				abyEncodedVal[0] = (byte)0x1B;
				abyEncodedVal[1] = (byte)0x4F;
				abyEncodedVal[2] = (byte)0x51;
				break;
			}
			case 1283: // PF3
			{
				abyEncodedVal = new byte[3];
				abyEncodedVal[0] = (byte)0x1B;
				abyEncodedVal[1] = (byte)0x4F;
				abyEncodedVal[2] = (byte)0x52;
				break;
			}
			case 1284: // PF4
			{
				abyEncodedVal = new byte[3];
				abyEncodedVal[0] = (byte)0x1B;
				abyEncodedVal[1] = (byte)0x4F;
				abyEncodedVal[2] = (byte)0x53;
				break;
			}
			// Codes 768–772 each map to one fixed byte, whatever modifiers are held.
			case 768: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x2F;
				break;
			}
			case 769: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x2A;
				break;
			}
			case 770: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x2D;
				break;
			}
			case 771: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x2B;
				break;
			}
			case 772: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x2E;
				break;
			}
			// Codes 1024–1033 map in order to the bytes 0x30–0x39: code 1024+k sends 0x30+k, so
			// 1027 sends 0x33.
			case 1024: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x30;
				break;
			}
			case 1025: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x31;
				break;
			}
			case 1026: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x32;
				break;
			}
			case 1027: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x33;
				break;
			}
			case 1028: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x34;
				break;
			}
			case 1029: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x35;
				break;
			}
			case 1030: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x36;
				break;
			}
			case 1031: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x37;
				break;
			}
			case 1032: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x38;
				break;
			}
			case 1033: {
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte)0x39;
				break;
			}
			// Without CTRL this key leaves the array empty, so nothing is sent.
			case 1285: {
				// Only sent with CTRL held
				if (m_videoTerminal.m_kb.m_inputEvent.isControlDown()) {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x32;
					abyEncodedVal[3] = (byte)0x35;
					abyEncodedVal[4] = (byte)0x7E;
				}
				break;
			}
			// For 1286–1292, CTRL picks one of two five-byte sequences that share the first two
			// bytes and the last byte and differ only in the middle two.
			case 1286: {
				if (m_videoTerminal.m_kb.m_inputEvent.isControlDown()) {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x32;
					abyEncodedVal[3] = (byte)0x36;
					abyEncodedVal[4] = (byte)0x7E;
				} else {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x31;
					abyEncodedVal[3] = (byte)0x37;
					abyEncodedVal[4] = (byte)0x7E;
				}
				break;
			}
			case 1287: {
				if (m_videoTerminal.m_kb.m_inputEvent.isControlDown()) {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x32;
					abyEncodedVal[3] = (byte)0x38;
					abyEncodedVal[4] = (byte)0x7E;
				} else {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x31;
					abyEncodedVal[3] = (byte)0x38;
					abyEncodedVal[4] = (byte)0x7E;
				}
				break;
			}
			case 1288: {
				if (m_videoTerminal.m_kb.m_inputEvent.isControlDown()) {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x32;
					abyEncodedVal[3] = (byte)0x39;
					abyEncodedVal[4] = (byte)0x7E;
				} else {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x31;
					abyEncodedVal[3] = (byte)0x39;
					abyEncodedVal[4] = (byte)0x7E;
				}
				break;
			}
			case 1289: {
				if (m_videoTerminal.m_kb.m_inputEvent.isControlDown()) {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x33;
					abyEncodedVal[3] = (byte)0x31;
					abyEncodedVal[4] = (byte)0x7E;
				} else {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x32;
					abyEncodedVal[3] = (byte)0x30;
					abyEncodedVal[4] = (byte)0x7E;
				}
				break;
			}
			case 1290: {
				if (m_videoTerminal.m_kb.m_inputEvent.isControlDown()) {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x33;
					abyEncodedVal[3] = (byte)0x32;
					abyEncodedVal[4] = (byte)0x7E;
				} else {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x32;
					abyEncodedVal[3] = (byte)0x31;
					abyEncodedVal[4] = (byte)0x7E;
				}
				break;
			}
			case 1291: {
				if (m_videoTerminal.m_kb.m_inputEvent.isControlDown()) {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x33;
					abyEncodedVal[3] = (byte)0x33;
					abyEncodedVal[4] = (byte)0x7E;
				} else {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x32;
					abyEncodedVal[3] = (byte)0x33;
					abyEncodedVal[4] = (byte)0x7E;
				}
				break;
			}
			case 1292: {
				if (m_videoTerminal.m_kb.m_inputEvent.isControlDown()) {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x33;
					abyEncodedVal[3] = (byte)0x34;
					abyEncodedVal[4] = (byte)0x7E;
				} else {
					abyEncodedVal = new byte[5];
					abyEncodedVal[0] = (byte)0x1B;
					abyEncodedVal[1] = (byte)0x5B;
					abyEncodedVal[2] = (byte)0x32;
					abyEncodedVal[3] = (byte)0x34;
					abyEncodedVal[4] = (byte)0x7E;
				}
				break;
			}
		}
		return abyEncodedVal;
	}

	/**
	 * return a string describing the terminal mode
	 *
	 * @return	The terminal type.
	 */
	public String getTerminalType() {
		// Returns the text loaded from the resource bundle when this instance was built.
		return m_szTerminalType;
	}
}
