/*
 * Groups the constants for terminal emulation: cursor move directions, the states of an
 * escape-sequence parser and the character display attributes. The class has only static final
 * fields and is visible only inside its package.
 */
package com.valtarex.telnet;

//+-------------------------------------------------------------------------
//  Contents:   TerminalEmulationAttributes class definition
//							
//-------------------------------------------------------------------------
class TerminalEmulationAttributes
{
	//
	//  -- Cursor Position Info
	//
	static final int CURSOR_POS_LEFT	= 1;
	static final int CURSOR_POS_RIGHT	= 2;
	static final int CURSOR_POS_UP		= 3;
	static final int CURSOR_POS_DOWN	= 4;

	//
	//
	// -- Parsing States ...
	static final int STATE_CHARACTER = 1;           // Character we received

	// escape left brack states
	static final int STATE_ESCAPE  = 2;
	static final int STATE_ESCAPE_BRACKET  = 3;
	static final int STATE_ESCAPE_O  = 4;
	static final int STATE_ESCAPE_POUND = 5;
	static final int STATE_ESCAPE_BRACE = 6;

	// left brack param states
	static final int STATE_ESCAPE_BRACKET_PARAMETER   = 7;
	static final int STATE_ESCAPE_BRACKET_PARAM_SEMICOLON = 8;
	static final int STATE_ESCAPE_BRACKET_QUESTIONMARK = 9;
	static final int STATE_ESCAPE_BRACKET_EXCLAMATION = 10;
	static final int STATE_ESCAPE_BRACKET_GREATER	= 12;

	static final int STATE_ESCAPE_G = 13;
	static final int STATE_ESCAPE_EQUALS = 14;

	static final int STATE_CONTROL = 11;

	// deadwood site states
	static final int STATE_AT = 15;
	static final int STATE_AT_A = 16;
	static final int STATE_AT_A_AT =17;

	// -- Color/Character Attributes  ...
	static final byte ATTRIBUTE_OFF = 0;             // Attributes ...
	static final byte ATTRIBUTE_BOLD = 1;
	static final byte ATTRIBUTE_UNDERSCORE = 4;
	static final byte ATTRIBUTE_BLINK = 5;
	static final byte ATTRIBUTE_REVERSE_VIDEO = 7;

};
