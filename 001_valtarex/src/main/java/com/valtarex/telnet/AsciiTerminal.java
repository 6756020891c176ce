package com.valtarex.telnet;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Toolkit;

/**
 * Plain ASCII (TTY) terminal emulation: handles the basic control codes and
 * printable characters, without escape sequences.
 */
class AsciiTerminal implements TerminalEmulator
{
    public static final String CNAME = "AsciiTerminal";

    static ResourceManager res = ResourceManager.getManager("com.valtarex.telnet.Res");
    VideoTerminal m_videoTerminal = null;
    String m_szTerminalId = res.getString("AsciiTerminal_TTY");

	AsciiTerminal(VideoTerminal videoTerminal)
    {
        super();
        m_videoTerminal = videoTerminal;
        
    }



  	/**
  	*	this will take a byte string and process control codes and copy to
    *	character buffer and handle moving occurence to the cursor position
    */
    public void decode(byte [] byData)
    {
    	// Bytes are signed, so values 128 to 255 arrive negative and fall outside the printable
    	// range check below. Those bytes are ignored.
    	for(int n=0; n<byData.length; n++)
		{
			switch(byData[n])
            {
                case 7: // BEL
                    Toolkit tk = Toolkit.getDefaultToolkit();
                    tk.beep();
                    break;

                // The first argument to moveCursor selects a direction. These calls use 1 for
                // left, 2 for right and 4 for down, and the second argument gives the distance.
                case 8: m_videoTerminal.moveCursor(1, 1, true);  break; // BS: cursor left

                case 9: m_videoTerminal.moveCursor(2, 4, true); break; // HT: cursor right 4

                case 10: m_videoTerminal.moveCursor(4, 1, true);  break; // LF: cursor down

                case 13: // CR
                    // Carriage return moves to column 0 and stays on the same row.
                    m_videoTerminal.m_pCurrentCursorPos.setLocation(0, m_videoTerminal.m_pCurrentCursorPos.y);

                    // handle inbound set newline mode
                    if(m_videoTerminal.m_tspTerminal.getInboundNewLineMode())
						m_videoTerminal.moveCursor(4, 1, true);  break;

                default:
                    if ((byData[n] >= 32) && (byData[n] <= 126))
                    {
                        // copy the current character into the correct character buffer position
                        m_videoTerminal.writeToTerminalBuffer(byData[n]);

                        // move the cursor right
                        m_videoTerminal.moveCursor(2, 1, true);
                    }
           }
        }
        // The repaint is flagged once per buffer, not once per byte.
        if(m_videoTerminal != null && m_videoTerminal.m_threadRepaintTimer != null)
        {
            // flag the repaint thread so that he will repaint the window before the next refresh routine
			m_videoTerminal.m_threadRepaintTimer.m_bRepaint = true;
		}
    }



  	/**
  	*	this method will get the escape encoded value for the passed in KeyCode
    */
    public byte [] encode(int nVTKeyCode)
    {
    	// A zero-length array, never null, signals that the key sends nothing.
    	byte [] abyEncodedVal = new byte[0];
        switch (nVTKeyCode)
        {
        case 256:
        case 257:
        case 258:
        case 259:
        case 260:
        case 512:
        case 513:
        case 514:
        case 515:
        case 1281:
        case 1282:
        case 1283:
        case 1284:
        case 1285:
        case 1286:
        case 1287:
        case 1288:
        case 1289:
        case 1290:
        case 1291:
        case 1292:
         	// keys without a TTY encoding send nothing
								break;

        // Keys 768 to 772 map to the keypad's own characters /, *, -, + and .
        case 768:             abyEncodedVal = new byte[1];
        											    abyEncodedVal[0] = 0x2f;
																break;
        case 769:             abyEncodedVal = new byte[1];
        											    abyEncodedVal[0] = 0x2a;
																break;
        case 770:             abyEncodedVal = new byte[1];
        											    abyEncodedVal[0] = 0x2d;
																break;
        case 771:             abyEncodedVal = new byte[1];
        											    abyEncodedVal[0] = 0x2b;
																break;
        case 772:            abyEncodedVal = new byte[1];
        											    abyEncodedVal[0] = 0x2e;
																break;

        // Enter sends CR, followed by LF when outbound newline mode is on.
        case 13:         abyEncodedVal = new byte[1];

																// handle outbound newline mode
																if(m_videoTerminal.m_tspTerminal.getOutboundNewLineMode())
																{
																	abyEncodedVal = new byte[2];
        											    		abyEncodedVal[0] = (byte)nVTKeyCode;
																	abyEncodedVal[1] = 0x0a;
																}
																else
																{
																	abyEncodedVal = new byte[1];
        											    		abyEncodedVal[0] = (byte)nVTKeyCode;
																}
        											    break;
        // Keys 1024 to 1033 are keypad digits. They send ASCII '0' through '9' (48 to 57).
        case 1024:           abyEncodedVal = new byte[1];
    	        											abyEncodedVal[0] = (byte)48;
																break;
        case 1025:          	abyEncodedVal = new byte[1];
    	        										    abyEncodedVal[0] = (byte)49;
																break;
        case 1026:          	abyEncodedVal = new byte[1];
    	        										    abyEncodedVal[0] = (byte)50;
																break;
        case 1027:          	abyEncodedVal = new byte[1];
    	        										    abyEncodedVal[0] = (byte)51;
																break;
        case 1028:          	abyEncodedVal = new byte[1];
    	        										    abyEncodedVal[0] = (byte)52;
																break;
        case 1029:          	abyEncodedVal = new byte[1];
    	        										    abyEncodedVal[0] = (byte)53;
																break;
        case 1030:          	abyEncodedVal = new byte[1];
    	        										    abyEncodedVal[0] = (byte)54;
																break;
        case 1031:          	abyEncodedVal = new byte[1];
    	        										    abyEncodedVal[0] = (byte)55;
																break;
        case 1032:          	abyEncodedVal = new byte[1];
    	        										    abyEncodedVal[0] = (byte)56;
																break;
        case 1033:          	abyEncodedVal = new byte[1];
    	        										    abyEncodedVal[0] = (byte)57;
																break;
        // Cases 0x5b, 0x7e and 0x3f break only when Ctrl is held. Otherwise control falls through
        // to the next Ctrl check, which also fails, and ends at default, which sends the key's own
        // byte.
        case 0x5b:
            // if this is ctrl + [, send ESC; otherwise fall through to the plain character
        	if(m_videoTerminal.m_kb.m_inputEvent.isControlDown())
        	{
        	abyEncodedVal = new byte[1];
    	    abyEncodedVal[0] = (byte)27;
        	break;
        	}
        case 0x7e:
            // if this is ctrl + tilde, send CTRL ^
            if(m_videoTerminal.m_kb.m_inputEvent.isControlDown())
            {
            	abyEncodedVal = new byte[1];
            	abyEncodedVal[0] = (byte)30;
            	break;
            }

        case 0x3f:
            // if this is ctrl + questionmark, send CTRL ?
            if(m_videoTerminal.m_kb.m_inputEvent.isControlDown())
            {
            	abyEncodedVal = new byte[1];
            	abyEncodedVal[0] = (byte)31;
            	break;
            }

        // The key code is cast to a byte, so only its low 8 bits are sent.
        default:                 					abyEncodedVal = new byte[1];
        											abyEncodedVal[0] = (byte)nVTKeyCode;
        }

        return abyEncodedVal;
    }


    public String getTerminalType()
    {
        return m_szTerminalId;
    }
}
