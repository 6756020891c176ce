package com.valtarex.telnet;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Point;
import java.awt.Toolkit;

class Vt100Terminal implements TerminalEmulator
{
	/* ************** DESCRIPTION  ***********
	*
	* internal VT100Terminal:
	*	provides the functionality of the VT100 terminal.
	*/


	/*******************
	* Function: Vt100Terminal()
	* Description:
	*    This is the constructor for the class
	* Arguments:
	*    IN VideoTerminal videoTerminal;
	* Notes:
	********************/
	Vt100Terminal(VideoTerminal videoTerminal)
	{
		// set the video terminal in the class
		m_videoTerminal = videoTerminal;
	}	/* end Vt100Terminal() */


	public void decode(byte[] byData)
	{
		// The receive state lives on the video terminal, not in a local variable. An escape
		// sequence split across two calls therefore resumes where the previous buffer left off.
		for(int nIndex = 0; nIndex < byData.length; nIndex++)
		{
			// States: 1 or any unlisted value is normal text, 2 follows ESC, 3 follows ESC [, 4
			// follows ESC O, 5 follows ESC #, 6 follows ESC ( or ESC ), 7 collects digits of a
			// parameter, 8 follows a ';' separator.
			switch(m_videoTerminal.m_nReceiveState)
			{
				case 2:					// process an escape sequence
					switch(byData[nIndex])
					{
						case '#':		// escape character sequence #8 - processScreenAlignmentDisplay
							m_videoTerminal.m_nReceiveState = 5;
							break;
						case '(':		// ESC ( - Designate G0 character set
							m_videoTerminal.m_nReceiveState = 6;
							break;
						case ')':		// ESC ) - Designate G1 character set, takes effect on shift out
							m_videoTerminal.m_nReceiveState = 10;
							break;
						case '7':		// ESC 7 - Save cursor
							m_videoTerminal.m_pSavedCursorPos.setLocation(m_videoTerminal.m_pCurrentCursorPos);
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case '8':		// ESC 8 - Restore cursor
							m_videoTerminal.m_pCurrentCursorPos.setLocation(m_videoTerminal.m_pSavedCursorPos);
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case '=':		// ESC =  Enter Application Keypad Mode
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case '>':		// ESC >  Exit Application Keypad Mode
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 'D':		// On Esc D line feed occurs, in a sense
							m_videoTerminal.moveCursor(4, 1, true);
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 'E':		// On Esc E carriage return followed by line feed occurs
							m_videoTerminal.moveCursor(4, 1, true);
							m_videoTerminal.m_pCurrentCursorPos.setLocation(0, m_videoTerminal.m_pCurrentCursorPos.y);
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 'H':		// On Esc H a horizontal tab stop is set at present cursor position
							m_videoTerminal.setTabStop(m_videoTerminal.m_pCurrentCursorPos.getLocation().x);
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 'M':		// On Esc M reverse an index
							m_videoTerminal.cursorIndexRev(1);
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 'O':		// escape character sequence [ or O - cursor movement
							m_videoTerminal.m_nReceiveState = 4;
							break;
						case '[':		// escape character sequence [ or O - cursor movement
							m_videoTerminal.m_nReceiveState = 3;
							break;
						case 'c':		// escape character sequence c - reset device
							// the reset itself is not performed,
							// only the state is set back to normal
							m_videoTerminal.m_nReceiveState = 1;
							break;
						default:
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
					} /* end switch */
					break;
				case 3:					// to handle certain VT100 sequences: cursor addressing, set graphic rendition
					// The first parameter character is kept as the start of the parameter string.
					// Because '?' is tested here, the '?' case in the switch below is never
					// reached.
					if(Character.isDigit((char) byData[nIndex])
							|| (byData[nIndex] == '?'))
					{
						m_videoTerminal.m_szVT100Parameter = new Character((char) byData[nIndex]).toString();
						m_videoTerminal.m_nReceiveState = 7;
					}
					else
					{
						switch(byData[nIndex])
						{
							case '?':
								m_videoTerminal.m_nReceiveState = 9;
								break;
							case ';':	// the first parameter is omitted: store its default 0 and read the next one
								m_videoTerminal.m_avVT100Parameters.add("0");
								m_videoTerminal.m_szVT100Parameter = "";
								m_videoTerminal.m_nReceiveState = 8;
								break;
							case 'A': // cursor up
								m_videoTerminal.moveCursor(3, 1, false);
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'B': // cursor down
								m_videoTerminal.moveCursor(4, 1, false);
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'C': // cursor right
								m_videoTerminal.moveCursor(2, 1, false);
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'D': // cursor left
								m_videoTerminal.moveCursor(1, 1, false);
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'H':
							case 'f':
								// set the cursor position back to 0,0
								m_videoTerminal.m_pCurrentCursorPos.setLocation(0, 0);
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'J':
								m_videoTerminal.eraseFromCursorToEndOfScreen();
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'K':
								m_videoTerminal.eraseFromCursorToEndOfLine();
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								break;

							case 'c':
								m_videoTerminal.processWhatAreYou();
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'g':
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'm':
								m_videoTerminal.processCharacterAttributes();
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'q':
								m_videoTerminal.processProgrammableLEDs();
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								break;
							default:
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
						} /* end switch */
					} /* end if-else */
					break;
				// Any byte ends this state, including letters other than A to D.
				case 4:					// cursor movement
					switch(byData[nIndex])
					{
						case 'A': // cursor up
							m_videoTerminal.moveCursor(3, 1, false);
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 'B': // cursor down
							m_videoTerminal.moveCursor(4, 1, false);
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 'C': // cursor right
							m_videoTerminal.moveCursor(2, 1, false);
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
						case 'D': // cursor left
							m_videoTerminal.moveCursor(1, 1, false);
							// now reset the state to take no further action
							m_videoTerminal.m_nReceiveState = 1;
							break;
					}

					// reset the state back to normal
					m_videoTerminal.m_nReceiveState = 1;
					break;
				case 5:					// ESC #8 - processScreenAlignmentDisplay
					switch(byData[nIndex])
					{
						case '8':
							m_videoTerminal.fillScreenWithEs();
							break;
					}
					// reset the state back to normal
					m_videoTerminal.m_nReceiveState = 1;
					break;
				case 6:					// ESC ( - Designate G0 character set
					switch(byData[nIndex])
					{
						case 'B':		// ASCII
							m_videoTerminal.m_bG0CharacterSet = true;
							break;
						case '0':		// DEC special character and line drawing set
							m_videoTerminal.m_bG0CharacterSet = false;
							break;
						default:		// other character sets are ignored

					} /* end switch */
					// reset the state back to normal
					m_videoTerminal.m_nReceiveState = 1;
					break;
				case 10:				// ESC ) - the designator is consumed without changing the active set
					m_videoTerminal.m_nReceiveState = 1;
					break;
				case 7:		// process ESC [,
					// Only digits extend the parameter. For example, ESC [ 1 2 A gathers "12" and
					// moves the cursor up 12 rows.
					if(Character.isDigit((char) byData[nIndex]))
					{
						m_videoTerminal.m_szVT100Parameter =
								m_videoTerminal.m_szVT100Parameter + new Character((char) byData[nIndex]).toString();
					}
					else
					{
						switch(byData[nIndex])
						{
							case ';':	// the character is a parameter separator: store the parameter
									// read so far and go on reading the next one.
								m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
								m_videoTerminal.m_szVT100Parameter = "";
								m_videoTerminal.m_nReceiveState = 8;
								break;
							case 'A':		// cursor up
								// A parameter that is not a number, as in ESC [ ? A, is replaced
								// by the default value. The same holds for the J and K cases
								// below.
								m_videoTerminal.moveCursor(3, parseParameter(m_videoTerminal.m_szVT100Parameter, 1), false);
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								m_videoTerminal.m_szVT100Parameter = "";
								break;
							case 'B':		// cursor down
								m_videoTerminal.moveCursor(4, parseParameter(m_videoTerminal.m_szVT100Parameter, 1), false);
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								m_videoTerminal.m_szVT100Parameter = "";
								break;
							case 'C':		// cursor right
								m_videoTerminal.moveCursor(2, parseParameter(m_videoTerminal.m_szVT100Parameter, 1), false);
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								m_videoTerminal.m_szVT100Parameter = "";
								break;
							case 'D':		// cursor left
								m_videoTerminal.moveCursor(1, parseParameter(m_videoTerminal.m_szVT100Parameter, 1), false);
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								m_videoTerminal.m_szVT100Parameter = "";
								break;
							case 'H':		// cursor addressing
							case 'f':		// cursor addressing
								// The last parameter has no trailing ';', so it is added here
								// before the list is read. The list is then cleared so that the
								// next sequence starts empty.
								m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
								m_videoTerminal.processCursorAddressing();
								m_videoTerminal.m_avVT100Parameters.removeAllElements();
								// now reset the state to take no further action
								m_videoTerminal.m_szVT100Parameter = "";
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'J':
								m_videoTerminal.eraseScreen(parseParameter(m_videoTerminal.m_szVT100Parameter, 0));
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								m_videoTerminal.m_szVT100Parameter = "";
								break;
							case 'K':
								m_videoTerminal.eraseLine(parseParameter(m_videoTerminal.m_szVT100Parameter, 0));
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								m_videoTerminal.m_szVT100Parameter = "";
								break;
							case 'c':
								m_videoTerminal.processWhatAreYou();
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								m_videoTerminal.m_szVT100Parameter = "";
								break;
							case 'g':			// clear the tabs
								m_videoTerminal.processClearTabs();
								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								m_videoTerminal.m_szVT100Parameter = "";
								break;
							case 'h':			// set various modes
								m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
								m_videoTerminal.processModes(true);
								m_videoTerminal.m_avVT100Parameters.removeAllElements();
								// now reset the state to take no further action
								m_videoTerminal.m_szVT100Parameter = "";
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'l':			// reset various modes
								m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
								m_videoTerminal.processModes(false);
								m_videoTerminal.m_avVT100Parameters.removeAllElements();
								// now reset the state to take no further action
								m_videoTerminal.m_szVT100Parameter = "";
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'm':		// select character attributes
								m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
								m_videoTerminal.processCharacterAttributes();
								m_videoTerminal.m_avVT100Parameters.removeAllElements();
								// now reset the state to take no further action
								m_videoTerminal.m_szVT100Parameter = "";
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'n':		// device status report
								m_videoTerminal.processDeviceStatusReport();

								// now reset the state to take no further action
								m_videoTerminal.m_nReceiveState = 1;
								m_videoTerminal.m_szVT100Parameter = "";
								break;
							case 'q':
								m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
								m_videoTerminal.processProgrammableLEDs();
								m_videoTerminal.m_avVT100Parameters.removeAllElements();
								// now reset the state to take no further action
								m_videoTerminal.m_szVT100Parameter = "";
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'r':		// Set scrolling Region(x;y) within which we move a scrolling region
								m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
								m_videoTerminal.processScrollingRegion();
								m_videoTerminal.m_avVT100Parameters.removeAllElements();
								// now reset the state to take no further action
								m_videoTerminal.m_szVT100Parameter = "";
								m_videoTerminal.m_nReceiveState = 1;
								break;
							case 'y':		// select test(s) to be invoked
								m_videoTerminal.m_avVT100Parameters.add(m_videoTerminal.m_szVT100Parameter);
								m_videoTerminal.processInvokeTests();
								m_videoTerminal.m_avVT100Parameters.removeAllElements();
								// now reset the state to take no further action
								m_videoTerminal.m_szVT100Parameter = "";
								m_videoTerminal.m_nReceiveState = 1;
								break;
							// For an unknown final byte, any stored parameters are discarded so
							// that they cannot leak into the next sequence.
							default:
								m_videoTerminal.m_avVT100Parameters.removeAllElements();
								// now reset the state to take no further action
								m_videoTerminal.m_szVT100Parameter = "";
								m_videoTerminal.m_nReceiveState = 1;
						} /* end switch */
					} /* end if-else */
					break;

				// Unlike state 3, a ';' here does not start a parameter. Two separators in a row
				// therefore abort the whole sequence.
				case 8:		// process the next parameter after a ';' in the ESC [ sequence
					if(Character.isDigit((char) byData[nIndex])
							|| (byData[nIndex] == '?'))
					{
						m_videoTerminal.m_szVT100Parameter = new Character((char) byData[nIndex]).toString();
						m_videoTerminal.m_nReceiveState = 7;
					}
					else
					{
						// Any other byte cancels the sequence and drops the parameters gathered so
						// far.
						m_videoTerminal.m_avVT100Parameters.removeAllElements();
						m_videoTerminal.m_szVT100Parameter = "";
						// now reset the state to take no further action
						m_videoTerminal.m_nReceiveState = 1;
					} /* end if-else */
					break;
				default:			// character - sequences
					switch(byData[nIndex])
					{
					case -60:	//8-bit character
						if(!m_videoTerminal.m_bG0CharacterSet)
						{
							m_videoTerminal.writeToTerminalBuffer((byte) -81);
							m_videoTerminal.moveCursor(2, 1, true);
							// Control does not fall through here: continue skips the printable
							// check below and goes straight to the next input byte, so the
							// character is never written twice.
							continue;
						}
					// With the G0 set active, the case above falls through into this one, so each
					// line-drawing check below runs in turn until a break or continue is reached.
					case -77:	//8-bit character
					case -65:	//8-bit character
					case -38:	//8-bit character
						if(!m_videoTerminal.m_bG0CharacterSet)
						{
							m_videoTerminal.writeToTerminalBuffer((byte) 124);
							m_videoTerminal.moveCursor(2, 1, true);
							continue;
						}
					// This is the last check in the chain. When the G0 set is active, every byte
					// from the cases above reaches the break below and is then written by the
					// printable-range check after the switch, because it is negative.
					case -64:	//8-bit character
					case -61:	//8-bit character
						if(!m_videoTerminal.m_bG0CharacterSet)
						{
							m_videoTerminal.writeToTerminalBuffer((byte) 32);
							m_videoTerminal.moveCursor(2, 1, true);
							continue;
						}
						// with the G0 character set the character is displayed as received
						break;
					case 7:
						// Sound the beep for the user
						Toolkit tk = Toolkit.getDefaultToolkit();
						tk.beep();
						break;
					case 8:		// backspace
						m_videoTerminal.moveCursor(1, 1, true);
						break;
					case 9:		// horizontal tab
						Point pTabStop = new Point(
								m_videoTerminal.getNextTabStop(m_videoTerminal.m_pCurrentCursorPos.getLocation().x),
								m_videoTerminal.m_pCurrentCursorPos.getLocation().y);
						m_videoTerminal.setCursorPos(pTabStop);
						break;
					case 10:	// line feed or new line
					case 11:
						m_videoTerminal.moveCursor(4, 1, true);
						break;
					case 12:	// CL (Clear Screen) - CTRL l
						m_videoTerminal.eraseScreen(2);
						m_videoTerminal.m_pCurrentCursorPos.setLocation(0, 0);
						break;
					case 13:	// carriage return process
						// Set the new cursor loc
						m_videoTerminal.m_pCurrentCursorPos.setLocation(0, m_videoTerminal.m_pCurrentCursorPos.y);
						// In inbound new-line mode a received CR also acts as a line feed, so the
						// host can send a bare CR to start a new line.
						if(m_videoTerminal.m_tspTerminal.getInboundNewLineMode())
							m_videoTerminal.moveCursor(4, 1, true);
						break;
					case 14:	// shift out
						m_videoTerminal.m_bG0CharacterSet = false;
						break;
					case 15:	// shift in
						m_videoTerminal.m_bG0CharacterSet = true;
						break;
					case 27:	// escape sequence
						m_videoTerminal.m_nReceiveState = 2;
						break;
					case 113:	// line drawing character
						if(!m_videoTerminal.m_bG0CharacterSet)
						{
							m_videoTerminal.writeToTerminalBuffer((byte) -81);
							m_videoTerminal.moveCursor(2, 1, true);
							continue;
						}
					case 120:	// line drawing character
						if(!m_videoTerminal.m_bG0CharacterSet)
						{
							m_videoTerminal.writeToTerminalBuffer((byte) 124);
							m_videoTerminal.moveCursor(2, 1, true);
							continue;
						}
					case 108:	// line drawing character
					case 109:	// line drawing character
						if(!m_videoTerminal.m_bG0CharacterSet)
						{
							m_videoTerminal.writeToTerminalBuffer((byte) 60);
							m_videoTerminal.moveCursor(2, 1, true);
							continue;
						}
					case 106:	// line drawing character
					case 107:	// line drawing character
						if(!m_videoTerminal.m_bG0CharacterSet)
						{
							m_videoTerminal.writeToTerminalBuffer((byte) 62);
							m_videoTerminal.moveCursor(2, 1, true);
							continue;
						}
					// Cases 113 to 107 fall through to here when the G0 set is active. The write
					// below then handles all of them, so the original byte is shown unchanged.
					case 118:	// line drawing character
						if(!m_videoTerminal.m_bG0CharacterSet)
						{
							m_videoTerminal.writeToTerminalBuffer((byte) -91);
							m_videoTerminal.moveCursor(2, 1, true);
							continue;
						}
						// with the G0 character set the character is written as received
						if(m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols)
							m_videoTerminal.isWrapped();
						m_videoTerminal.writeToTerminalBuffer(byData[nIndex]);
						m_videoTerminal.moveCursor(2, 1, true);
						continue;
					}
					// Negative bytes are the high half (0x80 to 0xFF) read as signed Java bytes,
					// so they are displayed together with the printable ASCII range 32 to 126.
					// Other control bytes are dropped here.
					if((byData[nIndex] >= 32 && byData[nIndex] <= 126) || byData[nIndex] < 0)
					{
						// Display this character on the screen
						if(m_videoTerminal.m_pCurrentCursorPos.x >= m_videoTerminal.m_nNumCols)
							m_videoTerminal.isWrapped();
						m_videoTerminal.writeToTerminalBuffer(byData[nIndex]);
						m_videoTerminal.moveCursor(2, 1, true);
					}
					break;

			} /* end switch */
		} /* end for */

		// The repaint flag is set once per buffer rather than once per byte, so a burst of data
		// causes a single repaint request.
		if(m_videoTerminal != null && m_videoTerminal.m_threadRepaintTimer != null)
			// attract the attention of the thread running.
			m_videoTerminal.m_threadRepaintTimer.m_bRepaint = true;

	} /* end decode */

	/**
	 * Maps a key code to the bytes sent to the host. Codes that match no case are sent as their
	 * low byte, and codes in the "send nothing" group return an empty array, never null.
	 */
	public byte[] encode(int nVTKeyCode)
	{
		byte[] abyEncodedVal = new byte[0];

		switch(nVTKeyCode)
		{
			case 768:	// keypad operator keys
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
			case 256:	// keys that send nothing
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
				break;
			case 1024:	// keypad digits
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

			case 513:	// cursor right
				// An arrow-key setting of 1 sends the CSI form, ESC [ followed by a letter. Any
				// other value sends the SS3 form, ESC O followed by a letter. For example, cursor
				// up is ESC [ A or ESC O A.
				if(m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1)
				{
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = 0x1B;
					abyEncodedVal[1] = 0x5B;
					abyEncodedVal[2] = 0x43;
				}
				else
				{
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = 0x1B;
					abyEncodedVal[1] = 0x4F;
					abyEncodedVal[2] = 0x43;
				}
				break;
			case 512:	// cursor left
				if(m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1)
				{
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = 0x1B;
					abyEncodedVal[1] = 0x5B;
					abyEncodedVal[2] = 0x44;
				}
				else
				{
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = 0x1B;
					abyEncodedVal[1] = 0x4F;
					abyEncodedVal[2] = 0x44;
				}
				break;
			case 514:	// cursor up
				if(m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1)
				{
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = 0x1B;
					abyEncodedVal[1] = 0x5B;
					abyEncodedVal[2] = 0x41;
				}
				else
				{
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = 0x1B;
					abyEncodedVal[1] = 0x4F;
					abyEncodedVal[2] = 0x41;
				}
				break;
			case 515:	// cursor down
				if(m_videoTerminal.m_tspTerminal.getVT100ArrowKeys() == 1)
				{
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = 0x1B;
					abyEncodedVal[1] = 0x5B;
					abyEncodedVal[2] = 0x42;
				}
				else
				{
					abyEncodedVal = new byte[3];
					abyEncodedVal[0] = 0x1B;
					abyEncodedVal[1] = 0x4F;
					abyEncodedVal[2] = 0x42;
				}
				break;
			case 1281:	// function keys PF1 - PF4
				abyEncodedVal = new byte[3];
				abyEncodedVal[0] = 0x1B;
				abyEncodedVal[1] = 0x4F;
				abyEncodedVal[2] = 0x50;
				break;
			case 1282:
				abyEncodedVal = new byte[3];
				abyEncodedVal[0] = 0x1B;
				abyEncodedVal[1] = 0x4F;
				abyEncodedVal[2] = 0x51;
				break;
			case 1283:
				abyEncodedVal = new byte[3];
				abyEncodedVal[0] = 0x1B;
				abyEncodedVal[1] = 0x4F;
				abyEncodedVal[2] = 0x52;
				break;
			case 1284:
				abyEncodedVal = new byte[3];
				abyEncodedVal[0] = 0x1B;
				abyEncodedVal[1] = 0x4F;
				abyEncodedVal[2] = 0x53;
				break;
			// Without Ctrl, this case falls through the next two checks to default and sends the
			// key code itself. With Ctrl, '[' sends ESC, '~' sends 0x1E and '?' sends 0x1F.
			case 91:	// '['
				if(m_videoTerminal.m_kb.m_inputEvent.isControlDown())
				{
					// ctrl - [
					abyEncodedVal = new byte[1];
					abyEncodedVal[0] = 0x1B;
					break;
				}
				// without ctrl the key is sent as typed
			case 126:	// '~'
				if(m_videoTerminal.m_kb.m_inputEvent.isControlDown())
				{
					// ctrl - ~
					abyEncodedVal = new byte[1];
					abyEncodedVal[0] = 0x1E;
					break;
				}
			case 63:	// '?'
				if(m_videoTerminal.m_kb.m_inputEvent.isControlDown())
				{
					// ctrl - ?
					abyEncodedVal = new byte[1];
					abyEncodedVal[0] = 0x1F;
					break;
				}
			// The cases placed after default are still matched by their value. The position of
			// default only matters for the fall-through from the cases above it.
			default:
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = (byte) nVTKeyCode;
				break;
			case 127:	// delete
				abyEncodedVal = new byte[1];
				abyEncodedVal[0] = 0x7F;
				break;
			case 13:	// carriage return
				// In outbound new-line mode Enter sends CR LF, and otherwise it sends CR alone.
				if(m_videoTerminal.m_tspTerminal.getOutboundNewLineMode())
				{
					abyEncodedVal = new byte[2];
					abyEncodedVal[0] = (byte) nVTKeyCode;
					// a line feed is sent after the carriage return
					abyEncodedVal[1] = 0x0A;

				}
				else
				{
					abyEncodedVal = new byte[1];
					abyEncodedVal[0] = (byte) nVTKeyCode;
				}
				break;
		} /* end switch */

		return abyEncodedVal;
	}

	public String getTerminalType()
	{
		return m_szTerminalType;
	}

	static int parseParameter(String szParameter, int nDefault)
	{
		try
		{
			return Integer.parseInt(szParameter);
		}
		catch(NumberFormatException e)
		{
			return nDefault;
		}
	}

	public static final String CNAME = "Vt100Terminal";
	static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");

	/*
	*	The video terminal this emulator writes to
	*/
	VideoTerminal m_videoTerminal = null;


	/**
	 * The terminal type name is read from the resource bundle when the object is created, so it
	 * can vary with the bundle.
	 */
	String m_szTerminalType = res.getString("Vt100Terminal_DEC_VT100");

} /* end VT100Terminal */
