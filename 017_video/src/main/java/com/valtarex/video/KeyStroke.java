package com.valtarex.video;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

/**
 * One keystroke of a macro or of a key setting: a stroke type (0 press only, 1 release only,
 * 2 press and then release), the USB code of the key and the label shown for it.
 * <p>
 * The "standard selection" keys are the keys a user can pick as the single cursor terminate key
 * or the menu activation key. They are stored as their scan code (the Windows virtual key code
 * that the native single cursor hook watches for), and shown and sent as a tap of the key.
 */
public class KeyStroke
{
	static final ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	/** Scan codes of the standard selection keys; STANDARD_USB_CODES holds their USB codes. */
	static final int[] STANDARD_SCAN_CODES = { 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79,
		0x7A, 0x7B, 0x2C, 0x91, 0x13, 0x2D, 0x24, 0x21, 0x2E, 0x23, 0x22 };

	static final int[] STANDARD_USB_CODES = { 58, 59, 60, 61, 62, 63, 64, 65, 66, 67,
		68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78 };

	static final String[] STANDARD_LABEL_KEYS = { "KeyboardMacro_KEYCAP_F1", "KeyboardMacro_KEYCAP_F2",
		"KeyboardMacro_KEYCAP_F3", "KeyboardMacro_KEYCAP_F4", "KeyboardMacro_KEYCAP_F5", "KeyboardMacro_KEYCAP_F6",
		"KeyboardMacro_KEYCAP_F7", "KeyboardMacro_KEYCAP_F8", "KeyboardMacro_KEYCAP_F9", "KeyboardMacro_KEYCAP_F10",
		"KeyboardMacro_KEYCAP_F11", "KeyboardMacro_KEYCAP_F12", "KeyboardMacro_KEYCAP_PRTSCN",
		"KeyboardMacro_KEYCAP_SCROLL_LOCK", "KeyboardMacro_KEYCAP_PAUSE", "KeyboardMacro_KEYCAP_INSERT",
		"KeyboardMacro_KEYCAP_HOME", "KeyboardMacro_KEYCAP_PAGE_UP", "KeyboardMacro_KEYCAP_DEL",
		"KeyboardMacro_KEYCAP_END", "KeyboardMacro_KEYCAP_PAGE_DOWN" };

	private int strokeType;
	private int usbCode;
	private String label;

	public KeyStroke(int nStrokeType, int nUsbCode, String szLabel)
	{
		strokeType = nStrokeType;
		usbCode = nUsbCode;
		label = szLabel;
	}

	public KeyStroke(KeyStroke keyStroke)
	{
		this(keyStroke.strokeType, keyStroke.usbCode, keyStroke.label);
	}

	public final int getStrokeType()
	{
		return strokeType;
	}

	public final int getUsbCode()
	{
		return usbCode;
	}

	public final String getLabel()
	{
		return label;
	}

	/**
	 * "code,type,label", the triple that KeyboardMacro reads back from its storage string.
	 */
	public String getStorageString()
	{
		return usbCode + "," + strokeType + "," + label;
	}

	/**
	 * The label; a press or a release alone is marked as such.
	 */
	public String toString()
	{
		if (strokeType == 0)
			return label + " " + resources.getString("KeyStroke_Press");
		if (strokeType == 1)
			return label + " " + resources.getString("KeyStroke_Release");
		return label;
	}

	/**
	 * The standard selection key with the given scan code, as a tap of the key.
	 */
	public static KeyStroke getStandardSelectionKeyStrokeFromScanCode(int nScanCode) throws ExceptionRequestFailed
	{
		for (int i = 0; i < STANDARD_SCAN_CODES.length; i++)
		{
			if (STANDARD_SCAN_CODES[i] == nScanCode)
				return new KeyStroke(2, STANDARD_USB_CODES[i], resources.getString(STANDARD_LABEL_KEYS[i]));
		}
		throw new ExceptionRequestFailed("No standard selection key for scan code " + nScanCode);
	}

	/**
	 * The scan code of a standard selection key, found by its USB code; -1 for any other key.
	 */
	public static int getScanCodeForStandardSelectionKeyStroke(KeyStroke keyStroke)
	{
		for (int i = 0; i < STANDARD_USB_CODES.length; i++)
		{
			if (STANDARD_USB_CODES[i] == keyStroke.getUsbCode())
				return STANDARD_SCAN_CODES[i];
		}
		return -1;
	}

	/**
	 * Every standard selection key, in the order they are offered to the user.
	 */
	public static KeyStroke[] getStandardSelectionKeyStrokes()
	{
		KeyStroke[] keyStrokes = new KeyStroke[STANDARD_SCAN_CODES.length];
		for (int i = 0; i < keyStrokes.length; i++)
			keyStrokes[i] = new KeyStroke(2, STANDARD_USB_CODES[i], resources.getString(STANDARD_LABEL_KEYS[i]));
		return keyStrokes;
	}
}
