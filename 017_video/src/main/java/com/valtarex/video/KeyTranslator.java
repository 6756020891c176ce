package com.valtarex.video;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.HashMap;

/**
 * Translates Java key events of the view component into USB HID usage codes. The key location
 * tells the left and right modifier keys apart and picks the keypad codes for keys typed on the
 * numeric keypad.
 */
class KeyTranslator
{
	private static final HashMap VK_TO_USB = new HashMap();

	private static final HashMap NUMPAD_VK_TO_USB = new HashMap();

	private static void put(HashMap map, int nVirtualKey, int nUsbCode)
	{
		map.put(new Integer(nVirtualKey), new Integer(nUsbCode));
	}

	static
	{
		for (int i = 0; i < 26; i++)
			put(VK_TO_USB, KeyEvent.VK_A + i, 4 + i);
		for (int i = 0; i < 9; i++)
			put(VK_TO_USB, KeyEvent.VK_1 + i, 30 + i);
		put(VK_TO_USB, KeyEvent.VK_0, 39);
		for (int i = 0; i < 12; i++)
			put(VK_TO_USB, KeyEvent.VK_F1 + i, 58 + i);
		for (int i = 0; i < 12; i++)
			put(VK_TO_USB, KeyEvent.VK_F13 + i, 104 + i);
		int[][] pairs = { { KeyEvent.VK_ENTER, 40 }, { KeyEvent.VK_ESCAPE, 41 }, { KeyEvent.VK_BACK_SPACE, 42 },
			{ KeyEvent.VK_TAB, 43 }, { KeyEvent.VK_SPACE, 44 }, { KeyEvent.VK_MINUS, 45 }, { KeyEvent.VK_EQUALS, 46 },
			{ KeyEvent.VK_OPEN_BRACKET, 47 }, { KeyEvent.VK_CLOSE_BRACKET, 48 }, { KeyEvent.VK_BACK_SLASH, 49 },
			{ KeyEvent.VK_SEMICOLON, 51 }, { KeyEvent.VK_QUOTE, 52 }, { KeyEvent.VK_BACK_QUOTE, 53 },
			{ KeyEvent.VK_COMMA, 54 }, { KeyEvent.VK_PERIOD, 55 }, { KeyEvent.VK_SLASH, 56 }, { KeyEvent.VK_CAPS_LOCK, 57 },
			{ KeyEvent.VK_PRINTSCREEN, 70 }, { KeyEvent.VK_SCROLL_LOCK, 71 }, { KeyEvent.VK_PAUSE, 72 },
			{ KeyEvent.VK_INSERT, 73 }, { KeyEvent.VK_HOME, 74 }, { KeyEvent.VK_PAGE_UP, 75 }, { KeyEvent.VK_DELETE, 76 },
			{ KeyEvent.VK_END, 77 }, { KeyEvent.VK_PAGE_DOWN, 78 }, { KeyEvent.VK_RIGHT, 79 }, { KeyEvent.VK_LEFT, 80 },
			{ KeyEvent.VK_DOWN, 81 }, { KeyEvent.VK_UP, 82 }, { KeyEvent.VK_NUM_LOCK, 83 }, { KeyEvent.VK_DIVIDE, 84 },
			{ KeyEvent.VK_MULTIPLY, 85 }, { KeyEvent.VK_SUBTRACT, 86 }, { KeyEvent.VK_ADD, 87 },
			{ KeyEvent.VK_NUMPAD1, 89 }, { KeyEvent.VK_NUMPAD2, 90 }, { KeyEvent.VK_NUMPAD3, 91 },
			{ KeyEvent.VK_NUMPAD4, 92 }, { KeyEvent.VK_NUMPAD5, 93 }, { KeyEvent.VK_NUMPAD6, 94 },
			{ KeyEvent.VK_NUMPAD7, 95 }, { KeyEvent.VK_NUMPAD8, 96 }, { KeyEvent.VK_NUMPAD9, 97 },
			{ KeyEvent.VK_NUMPAD0, 98 }, { KeyEvent.VK_DECIMAL, 99 }, { KeyEvent.VK_SEPARATOR, 99 },
			{ KeyEvent.VK_LESS, 100 }, { KeyEvent.VK_CONTEXT_MENU, 101 }, { KeyEvent.VK_CONTROL, 224 },
			{ KeyEvent.VK_SHIFT, 225 }, { KeyEvent.VK_ALT, 226 }, { KeyEvent.VK_WINDOWS, 227 }, { KeyEvent.VK_META, 227 },
			{ KeyEvent.VK_ALT_GRAPH, 230 }, { KeyEvent.VK_KP_UP, 96 }, { KeyEvent.VK_KP_DOWN, 90 },
			{ KeyEvent.VK_KP_LEFT, 92 }, { KeyEvent.VK_KP_RIGHT, 94 } };
		for (int i = 0; i < pairs.length; i++)
			put(VK_TO_USB, pairs[i][0], pairs[i][1]);
		// Keys typed on the keypad with Num Lock off arrive as navigation keys.
		int[][] numpad = { { KeyEvent.VK_ENTER, 88 }, { KeyEvent.VK_HOME, 95 }, { KeyEvent.VK_UP, 96 },
			{ KeyEvent.VK_PAGE_UP, 97 }, { KeyEvent.VK_LEFT, 92 }, { KeyEvent.VK_BEGIN, 93 }, { KeyEvent.VK_CLEAR, 93 },
			{ KeyEvent.VK_RIGHT, 94 }, { KeyEvent.VK_END, 89 }, { KeyEvent.VK_DOWN, 90 }, { KeyEvent.VK_PAGE_DOWN, 91 },
			{ KeyEvent.VK_INSERT, 98 }, { KeyEvent.VK_DELETE, 99 } };
		for (int i = 0; i < numpad.length; i++)
			put(NUMPAD_VK_TO_USB, numpad[i][0], numpad[i][1]);
	}

	private Component viewComponent;

	KeyTranslator(Component viewComponent)
	{
		this.viewComponent = viewComponent;
	}

	/**
	 * @param nKeyCode the Java virtual key code
	 * @param cKeyChar the key character (not used for the translation)
	 * @param nKeyLocation the key location of the event
	 * @return the USB code, or -1 for a key without one
	 */
	int translateJavaKeyToUSB(int nKeyCode, char cKeyChar, int nKeyLocation)
	{
		Integer usbCode = null;
		if (nKeyLocation == KeyEvent.KEY_LOCATION_NUMPAD)
			usbCode = (Integer) NUMPAD_VK_TO_USB.get(new Integer(nKeyCode));
		if (usbCode == null)
			usbCode = (Integer) VK_TO_USB.get(new Integer(nKeyCode));
		if (usbCode == null)
			return -1;
		int nUsbCode = usbCode.intValue();
		// The right-hand modifiers are four codes above the left-hand ones.
		if (nKeyLocation == KeyEvent.KEY_LOCATION_RIGHT && nUsbCode >= 224 && nUsbCode <= 227)
			nUsbCode += 4;
		return nUsbCode;
	}
}
