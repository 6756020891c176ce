package com.valtarex.video;

/**
 * Translates the key scan codes that the native keyboard hooks report into USB HID usage codes.
 * Codes 1 to 88 are the PC scan codes of the main, function and keypad keys; the extended keys
 * come as codes 89 and up (Home 89 ... Menu 109).
 */
class DSKeyTranslator
{
	private static final int[] SCAN_CODE_TO_USB = new int[110];

	static
	{
		int[][] pairs = {
			{ 1, 41 }, { 2, 30 }, { 3, 31 }, { 4, 32 }, { 5, 33 }, { 6, 34 }, { 7, 35 }, { 8, 36 }, { 9, 37 }, { 10, 38 },
			{ 11, 39 }, { 12, 45 }, { 13, 46 }, { 14, 42 }, { 15, 43 }, { 16, 20 }, { 17, 26 }, { 18, 8 }, { 19, 21 },
			{ 20, 23 }, { 21, 28 }, { 22, 24 }, { 23, 12 }, { 24, 18 }, { 25, 19 }, { 26, 47 }, { 27, 48 }, { 28, 40 },
			{ 29, 224 }, { 30, 4 }, { 31, 22 }, { 32, 7 }, { 33, 9 }, { 34, 10 }, { 35, 11 }, { 36, 13 }, { 37, 14 },
			{ 38, 15 }, { 39, 51 }, { 40, 52 }, { 41, 53 }, { 42, 225 }, { 43, 49 }, { 44, 29 }, { 45, 27 }, { 46, 6 },
			{ 47, 25 }, { 48, 5 }, { 49, 17 }, { 50, 16 }, { 51, 54 }, { 52, 55 }, { 53, 56 }, { 54, 229 }, { 55, 85 },
			{ 56, 226 }, { 57, 44 }, { 58, 57 }, { 59, 58 }, { 60, 59 }, { 61, 60 }, { 62, 61 }, { 63, 62 }, { 64, 63 },
			{ 65, 64 }, { 66, 65 }, { 67, 66 }, { 68, 67 }, { 69, 83 }, { 70, 71 }, { 71, 95 }, { 72, 96 }, { 73, 97 },
			{ 74, 86 }, { 75, 92 }, { 76, 93 }, { 77, 94 }, { 78, 87 }, { 79, 89 }, { 80, 90 }, { 81, 91 }, { 82, 98 },
			{ 83, 99 }, { 86, 100 }, { 87, 68 }, { 88, 69 }, { 89, 74 }, { 90, 82 }, { 91, 75 }, { 92, 80 }, { 94, 79 },
			{ 95, 77 }, { 96, 81 }, { 97, 78 }, { 98, 73 }, { 99, 76 }, { 100, 88 }, { 101, 228 }, { 102, 72 },
			{ 103, 70 }, { 104, 84 }, { 105, 230 }, { 107, 227 }, { 108, 231 }, { 109, 101 } };
		for (int i = 0; i < SCAN_CODE_TO_USB.length; i++)
			SCAN_CODE_TO_USB[i] = -1;
		for (int i = 0; i < pairs.length; i++)
			SCAN_CODE_TO_USB[pairs[i][0]] = pairs[i][1];
	}

	DSKeyTranslator()
	{
	}

	/**
	 * @return the USB code of the key, or -1 for a scan code with no key
	 */
	int translateKeyScanCodeToUSB(int nScanCode)
	{
		if (nScanCode < 0 || nScanCode >= SCAN_CODE_TO_USB.length)
			return -1;
		return SCAN_CODE_TO_USB[nScanCode];
	}
}
