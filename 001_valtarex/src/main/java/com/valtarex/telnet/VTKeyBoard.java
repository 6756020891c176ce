/*
 * Turns AWT key events into integer key codes and queues them in a fixed 128-slot buffer that a
 * terminal thread drains with read(). keyPressed handles Enter, navigation, arrow and function
 * keys and, on Macintosh, Escape, after first checking for a macro bound to the key, which hands
 * the macro's keystrokes to the VideoTerminal instead. keyTyped queues numeric keypad codes and
 * the character value of other typed keys. Each handler appends under the buffer's lock and then
 * notifies m_bKeyNotice, on which read() waits up to 500 ms before copying out and emptying the
 * buffer.
 */
package com.valtarex.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.OS;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

//+-------------------------------------------------------------------------
//  Contents:   VTKeyBoard class definition
//								
//-------------------------------------------------------------------------

public class VTKeyBoard implements KeyListener
{
   final String TRACE_CONTEXT = "VTKeyBoard";	

	// The Keyboard Buffer holds the translated keyboard input
	// to be sent to the remote host
	public static final int KEYBOARD_BUFFER_SIZE = 128;
	/**
	 * Shared between the AWT event thread, which appends, and the thread calling read(), which
	 * empties it; every access goes through its monitor.
	 */
	int m_anKeyBoardBuffer[] = new int[KEYBOARD_BUFFER_SIZE];
	// The keyboard Buffer Index reflects the # of characters in the keyboard buffer.
	int m_nKeyBoardBufferIndex = 0;

	/**
	 * Holds the latest event seen by either handler.
	 */
	InputEvent m_inputEvent = null;


	
	/**
	 * Supplies the frame window's macro table and group and receives macro keystrokes.
	 */
	VideoTerminal m_vt;

	/**
	 * Used only as a monitor for the wait in read() and the notify from the key handlers.
	 */
	Boolean m_bKeyNotice;

	//
	// VTKeyBoard
	//
	//-----------------------------------
	public VTKeyBoard( final VideoTerminal vt )
	//-----------------------------------
	{
		m_vt       = vt;
		// new Boolean creates a separate object, so this lock is not shared with other code that
		// uses Boolean.TRUE.
		m_bKeyNotice = new Boolean( true );
      m_nKeyBoardBufferIndex = 0;
	}

   //-----------------------------------
   //
   // KeyPressed
   //
   //-----------------------------------	
   // maps action keys (view list below)
   // _UP, _DOWN, _LEFT, _RIGHT, _F1, _F2, ... _F12
   // _PAGE_UP, _PAGE_DOWN, _END, _HOME, _INSERT, _ENTER
	public void keyPressed( final KeyEvent EventKeyPressed  )
	{       		
 		int nKeyCode = 0;
		int nKeyChar = 0;
		int nModifiers = 0;		

      // When all 128 slots are full the key is dropped and the event is left unconsumed until
      // read() empties the buffer.
      if( m_nKeyBoardBufferIndex == m_anKeyBoardBuffer.length ) {
			return;
		}
	
      m_inputEvent = (InputEvent)EventKeyPressed;
		
		nKeyCode   = EventKeyPressed.getKeyCode();
		nKeyChar   = (int)EventKeyPressed.getKeyChar();
		nModifiers = EventKeyPressed.getModifiers();
      
      Trace.logInfo( TRACE_CONTEXT, "keyPressed() KeyCode = " + nKeyCode +
         "\nkeyPressed() KeyChar = " + nKeyChar +
         "\nkeyPressed() Modifiers = " + nModifiers );
		
		//
		//  check for Macro Keystrokes
		//
		if (m_vt.m_FrameWnd.m_atmmd != null)		
		{
			Macro m;
			// A macro matching the key code, modifiers and the frame's current macro group takes
			// the place of the normal mapping below.
			m =  m_vt.m_FrameWnd.m_atmmd.getMacro(nKeyCode, nModifiers,
										 m_vt.m_FrameWnd.m_szMacroGroup);
			if (m != null)
			{
				try
				{
					String szKeyStrokes = null;
					szKeyStrokes = m_vt.m_FrameWnd.parseKeystrokes(m.m_szKeystrokes);
					// On failure nothing is queued and the event is not consumed.
					if(szKeyStrokes == null)
					{
						//
						//  String is null, meaning that there was an error
						//			
						return;
					}
					else
					{
						//
						//  Key string is ok
						//	
						m_vt.m_abyMacroString = szKeyStrokes.getBytes();	
					}					
				}
				catch (Exception ex)
				{
					Trace.logError(TRACE_CONTEXT + ".keyPressed()", "failed to map Java key to virtual key " + ex.getMessage());
					return;
				}

				// The macro bytes are handed over through m_abyMacroString and the m_bMacro flag,
				// not through the keyboard buffer.
				if(m_vt.m_abyMacroString != null)
				{
					m_vt.m_bMacro = true;
				}
				return;
			}
		}

		// The numbers assigned below are the codes read() returns, paired in the trace messages
		// with their names; keys not listed return here, so ordinary characters arrive through
		// keyTyped instead.
		switch( nKeyCode )
		{
		case KeyEvent.VK_ENTER:
			Trace.logInfo( "VTKeyboard", "VK_ENTER = VTKEY_ENTER" );
			nKeyCode = 13;
			break;
			
		case KeyEvent.VK_INSERT:
			Trace.logInfo( "VTKeyboard", "VK_INSERT = VTKEY_INSERT" );
			nKeyCode = 256;
			break;
			
		case KeyEvent.VK_HOME:
			Trace.logInfo( "VTKeyboard", "VK_HOME = VTKEY_HOME" );
			nKeyCode = 257;
			break;
			
		case KeyEvent.VK_END:
			Trace.logInfo( "VTKeyboard", "VK_END = VTKEY_END" );
			nKeyCode = 258;
			break;
			
		case KeyEvent.VK_PAGE_UP:
			Trace.logInfo( "VTKeyboard", "VK_PAGE_UP = VTKEY_PAGE_UP" );
			nKeyCode = 259;
			break;
		
		case KeyEvent.VK_PAGE_DOWN:
			Trace.logInfo( "VTKeyboard", "VK_PAGE_DOWN = VTKEY_PAGE_DOWN" );
			nKeyCode = 260;
			break;

		case KeyEvent.VK_UP:
			Trace.logInfo( "VTKeyboard", "VK_UP = VTKEY_UP_ARROW" );
			nKeyCode = 514;
			break;
		
		case KeyEvent.VK_DOWN:
			Trace.logInfo( "VTKeyboard", "VK_DOWN = VTKEY_DOWN_ARROW" );
			nKeyCode = 515;
			break;
			
		case KeyEvent.VK_LEFT:
			Trace.logInfo( "VTKeyboard", "VK_LEFT = VTKEY_LEFT_ARROW" );
			nKeyCode = 512;
			break;
			
		// Modifier keys queue nothing; their state arrives in the modifiers of later events.
		case KeyEvent.VK_SHIFT:
		case KeyEvent.VK_CONTROL:
		case KeyEvent.VK_ALT:
			return;

		case KeyEvent.VK_RIGHT:
			Trace.logInfo( "VTKeyboard", "VK_RIGHT = VTKEY_RIGHT_ARROW" );
			nKeyCode = 513;
			break;

		case KeyEvent.VK_F1:
			Trace.logInfo( "VTKeyboard", "VK_F1 = VTKEY_F1" );
			nKeyCode = 1281;
			break;
			
		case KeyEvent.VK_F2:
			Trace.logInfo( "VTKeyboard", "VK_F2 = VTKEY_F2" );
			nKeyCode = 1282;
			break;

		case KeyEvent.VK_F3:
			Trace.logInfo( "VTKeyboard", "VK_F3 = VTKEY_F3" );
			nKeyCode = 1283;
			break;

		case KeyEvent.VK_F4:
			Trace.logInfo( "VTKeyboard", "VK_F4 = VTKEY_F4" );
			nKeyCode = 1284;
			break;

		case KeyEvent.VK_F5:
			Trace.logInfo( "VTKeyboard", "VK_F5 = VTKEY_F5" );
			nKeyCode = 1285;
			break;

		case KeyEvent.VK_F6:
			Trace.logInfo( "VTKeyboard", "VK_F6 = VTKEY_F6" );
			nKeyCode = 1286;
			break;

		case KeyEvent.VK_F7:
			Trace.logInfo( "VTKeyboard", "VK_F7 = VTKEY_F7" );
			nKeyCode = 1287;
			break;

		case KeyEvent.VK_F8:
			Trace.logInfo( "VTKeyboard", "VK_F8 = VTKEY_F8" );
			nKeyCode = 1288;
			break;

		case KeyEvent.VK_F9:
			Trace.logInfo( "VTKeyboard", "VK_F9 = VTKEY_F9" );
			nKeyCode = 1289;
			break;

		case KeyEvent.VK_F10:
			Trace.logInfo( "VTKeyboard", "VK_F10 = VTKEY_F10" );
			nKeyCode = 1290;
			break;

		case KeyEvent.VK_F11:
			Trace.logInfo( "VTKeyboard", "VK_F11 = VTKEY_F11" );
			nKeyCode = 1291;
			break;

		case KeyEvent.VK_F12:
			Trace.logInfo( "VTKeyboard", "VK_F12 = VTKEY_F12" );
			nKeyCode = 1292;
			break;

		case KeyEvent.VK_ESCAPE:
			// Escape is only forwarded on Macintosh
			if( OS.isMacIntosh() )
			{
				nKeyCode = 27;
				break;
			}
			return;

		case KeyEvent.VK_CAPS_LOCK:
			return;

		default:
			return;
		}

		synchronized (m_anKeyBoardBuffer)
		{
         // The index is read and advanced under the lock so read() never copies a half-written
         // slot; consume stops other listeners from handling the key.
         m_anKeyBoardBuffer[m_nKeyBoardBufferIndex++] = nKeyCode;
		   EventKeyPressed.consume();
		}

		synchronized( m_bKeyNotice )
		{
			// notify needs the monitor held; if no reader is waiting the notify is lost, but
			// read() checks the index before waiting, so the key is still returned.
			m_bKeyNotice.notify();
		}
	}
	
	//-----------------------------------
   //
   // keyReleased
   //
   //-----------------------------------	
	public void keyReleased(KeyEvent keyEvent)
	{
	
	
	}

	//-----------------------------------
   //
   // keyTyped
   //
   //-----------------------------------	
	// maps numeric keypad keys and passes all other
	// typed characters on as their character value
	public void keyTyped(KeyEvent EventKeyTyped)
	{

		int nKeyCode = 0;
		int nKeyChar = 0;
		int nModifiers = 0;		
		
		if( m_nKeyBoardBufferIndex == m_anKeyBoardBuffer.length ) {
			return;
		}
		
		m_inputEvent = (InputEvent)EventKeyTyped;

		nKeyCode   = EventKeyTyped.getKeyCode();
		nKeyChar   = (int)EventKeyTyped.getKeyChar();
		nModifiers = EventKeyTyped.getModifiers();		
		
		Trace.logInfo( TRACE_CONTEXT, "keyTyped() KeyCode = " + nKeyCode +
         "\nkeyTyped() KeyChar = " + nKeyChar +
         "\nkeyTyped() Modifiers = " + nModifiers );
		
      // Maps numeric keypad keys to their own codes; other keys fall to default and are queued as
      // their character.
      switch( nKeyCode )
      {
		case KeyEvent.VK_NUMPAD0:
			Trace.logInfo( "VTKeyboard", "VK_NUMPAD0 = VTKEY_AUX_0" );
			nKeyCode = 1024;
			break;
		
		case KeyEvent.VK_NUMPAD1:
			Trace.logInfo( "VTKeyboard", "VK_NUMPAD1 = VTKEY_AUX_1" );
			nKeyCode = 1025;
			break;
		
		case KeyEvent.VK_NUMPAD2:
			Trace.logInfo( "VTKeyboard", "VK_NUMPAD2 = VTKEY_AUX_2" );
			nKeyCode = 1026;
			break;
		
		case KeyEvent.VK_NUMPAD3:
			Trace.logInfo( "VTKeyboard", "VK_NUMPAD3 = VTKEY_AUX_3" );
			nKeyCode = 1027;
			break;

		case KeyEvent.VK_NUMPAD4:
			Trace.logInfo( "VTKeyboard", "VK_NUMPAD4 = VTKEY_AUX_4" );
			nKeyCode = 1028;
			break;
		
		case KeyEvent.VK_NUMPAD5:
			Trace.logInfo( "VTKeyboard", "VK_NUMPAD5 = VTKEY_AUX_5" );
			nKeyCode = 1029;
			break;
			
		case KeyEvent.VK_NUMPAD6:
			Trace.logInfo( "VTKeyboard", "VK_NUMPAD6 = VTKEY_AUX_6" );
			nKeyCode = 1030;
			break;

		case KeyEvent.VK_NUMPAD7:
			Trace.logInfo( "VTKeyboard", "VK_NUMPAD7 = VTKEY_AUX_7" );
			nKeyCode = 1031;
			break;
		
		case KeyEvent.VK_NUMPAD8:
			Trace.logInfo( "VTKeyboard", "VK_NUMPAD8 = VTKEY_AUX_8" );
			nKeyCode = 1032;
			break;
			
		case KeyEvent.VK_NUMPAD9:
			Trace.logInfo( "VTKeyboard", "VK_NUMPAD9 = VTKEY_AUX_9" );
			nKeyCode = 1033;
			break;
		
		case KeyEvent.VK_DECIMAL:
			Trace.logInfo( "VTKeyboard", "VK_DECIMAL = VTKEY_AUX_DECIMAL" );
			nKeyCode = 772;
			break;

		case KeyEvent.VK_NUM_LOCK:
			Trace.logInfo( "VTKeyboard", "VK_NUM_LOCK = VTKEY_NUMLOCK" );
			nKeyCode = 1034;
			break;
		
		case KeyEvent.VK_DIVIDE:
			Trace.logInfo( "VTKeyboard", "VK_DIVIDE = VTKEY_AUX_DIVIDE" );
			nKeyCode = 768;
			break;
			
		case KeyEvent.VK_MULTIPLY:
			Trace.logInfo( "VTKeyboard", "VK_MULTIPLY = VTKEY_AUX_MULTIPLY" );
			nKeyCode = 769;
			break;

		case KeyEvent.VK_SUBTRACT:
			Trace.logInfo( "VTKeyboard", "VK_SUBTRACT = VTKEY_AUX_SUBTRACT" );
			nKeyCode = 770;
			break;
			
		case KeyEvent.VK_ADD:
			Trace.logInfo( "VTKeyboard", "VK_DIVIDE = VTKEY_AUX_ADD" );
			nKeyCode = 771;
			break;

		case KeyEvent.VK_ENTER:
		// Enter is dropped here because keyPressed already queued 13 for it, so it is sent once.
		case 13:
			return;
			
		case KeyEvent.VK_CANCEL:
			Trace.logInfo( "VTKeyboard", "VK_CANCEL = VTKEY_BREAK" );
			nKeyCode = 1536;
			break;
		
		case KeyEvent.VK_SHIFT:
		case KeyEvent.VK_CONTROL:
		case KeyEvent.VK_ALT:
			return;

		case KeyEvent.VK_CAPS_LOCK:
			return;
		
		default:
			
			//
			// A key code of 0 with a line feed character is not sent on;
			// any other key is sent as its character value
			//
			if (nKeyCode == 0 && nKeyChar == 10)
				return;	
			else
				nKeyCode = (int)EventKeyTyped.getKeyChar();
			// For example, typing "a" reaches default and queues 97, its char value.
			break;
		}

      synchronized( m_anKeyBoardBuffer ) 
      {
      	// Same locked append as in keyPressed.
      	m_anKeyBoardBuffer[m_nKeyBoardBufferIndex++] = nKeyCode;
      	EventKeyTyped.consume( );
      }

      synchronized( m_bKeyNotice ) 
		{
			m_bKeyNotice.notify( );
		}

	}

	/************************************************
	* Method: read()
	* usage: 
	* Waits up to 500 ms for keyboard input and
	* returns the buffered key codes, emptying
	* the buffer
	*
	* Return: int[]
	************************************************/
	public int[] read( )
	{
		// wait releases m_bKeyNotice while waiting, which lets the key handlers take it to notify.
		synchronized( m_bKeyNotice )
		{
			// Waits only when the buffer is empty; after the timeout, an early wakeup or an
			// interrupt the buffer may still be empty, and an empty array is returned.
			if (m_nKeyBoardBufferIndex == 0)
			{
				try
				{
					m_bKeyNotice.wait( 500 );
				}
				catch( InterruptedException e1 )
				{
					// Catching InterruptedException clears the thread's interrupt status; the
					// method still returns whatever is buffered.
					Trace.logError( "VTKey", "***** Exception Interrupted thrown"
						+ e1.getMessage() );
				}
				catch( Exception e2 )
				{
					Trace.logError( "VTKey", "***** Exception thrown" 
						+ e2.getMessage() );
				}
			}
			// Locks are always taken as m_bKeyNotice then m_anKeyBoardBuffer, and the handlers
			// never hold both at once, so the nesting cannot deadlock.
			synchronized( m_anKeyBoardBuffer ) 
			{
				// Copies exactly the filled slots, e.g. three queued keys give an array of length
				// 3, and the index is reset so later keys fill from slot 0.
				int[] anKeysPressed = new int[ m_nKeyBoardBufferIndex ];
				System.arraycopy( m_anKeyBoardBuffer, 0, anKeysPressed, 0, m_nKeyBoardBufferIndex );
				m_nKeyBoardBufferIndex = 0;
				return anKeysPressed;
			}
		}
	}	
};
