package com.valtarex.telnet;

/**
 * One terminal emulation (TTY, VT52, VT100, VT100+, VT102, VT220, VT320) of the VideoTerminal.
 */
interface TerminalEmulator
{
	/** Interprets bytes received from the host and draws them on the VideoTerminal. */
	public void decode(byte[] byData);

	/** Returns the bytes to send to the host for a VTKeyCodes key code. */
	public byte[] encode(int nVTKeyCode);

	/** Returns the terminal type name of this emulation. */
	public String getTerminalType();
}
