package com.valtarex.video;

/**
 * Receives the keys that a native keyboard hook reports, as scan codes. The Linux hook also
 * reports the lock key state (bit 0 Num Lock, bit 1 Caps Lock) with each press.
 */
interface InterfaceNativeKeyEventListener
{
	public void notifyKeyPressed(short sScanCode);
	public void notifyKeyReleased(short sScanCode);
	public void notifyKeyPressedLinux(short sScanCode, int nKeyState);
}
