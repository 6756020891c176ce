/*
 * Holds the terminal-emulation settings of one telnet session and converts them to and from a
 * comma-separated string for storage. The string constructor reads eleven fields by position, and
 * getFormattedStringForDB writes the same eleven in the same order, so its output can be parsed
 * back into an equal object. An empty or unparsable string falls back to setDefaultProperties. The
 * setters store values without range checks. equals compares the eleven serialized settings one by
 * one; the macro group list is neither serialized nor compared.
 */
package com.valtarex.telnet;

import java.awt.Dimension;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class encapsulates the terminal properties/preferences of a given telnet
 * session.
 */
public class TelnetSessionPropertiesTerminal {
	
	/**
	 * Loaded once when the class is first initialized, so a missing bundle makes class
	 * initialization fail.
	 */
	static ResourceBundle res =	ResourceBundle.getBundle("com.valtarex.telnet.Res");
	
	// Terminal size in columns and rows
	private Dimension m_dTerminalSize;

	/**
	 * The limits and the standard sizes; the constructors and setters store whatever width and
	 * height they are given.
	 */
	public static final int MAX_NUMBER_COLUMNS = 132;
	public static final int MAX_NUMBER_ROWS    = 48;

	public static final int NUMBER_ROWS_24    = 24;
	public static final int NUMBER_ROWS_48    = 48;
	public static final int NUMBER_COLUMNS_80  = 80;
	public static final int NUMBER_COLUMNS_132 = 132;

	// One of the MODE_ constants below
	private int m_nTerminalMode;

	/**
	 * Valid values for m_nTerminalMode are 1 to 10; parsing accepts any integer, and the default
	 * is MODE_VT102 (4).
	 */
	public static final int MODE_VT100 = 1;
	public static final int MODE_ASCII = 2; // Basic ASCII
	public static final int MODE_VT100Plus = 3;
	public static final int MODE_VT102 = 4;
	public static final int MODE_VT220 = 5; // DEC Vt220 terminal emulation
	public static final int MODE_VT320 = 6; // DEC Vt320 terminal emulation
	public static final int MODE_WYSE50 = 7;
	public static final int MODE_IBM3151 = 8;
	public static final int MODE_IBM5250 = 9; 
	public static final int MODE_VT52 = 10;

	// Terminal type name; an empty ID is stored as "null"
	private String m_szTerminalID;

	// In lines
	private int m_nHistoryBufferSize;

	public static final int MAX_HISTORY_BUFFER_SIZE = 1000;

	// terminal emulation preferences
	private boolean m_bInboundNewLineMode;
	private boolean m_bOutboundNewLineMode;
	private boolean m_bAutoLineWrap;
	private boolean m_bLocalEcho;
	private boolean m_bStrip8thBit;

	/**
	 * Holds ARROW_KEYS_VT100 or ARROW_KEYS_ANSI; the default is 1, which is ARROW_KEYS_VT100.
	 */
	private int m_nVT100ArrowKeys;
	public static final int ARROW_KEYS_VT100 = 1;
	public static final int ARROW_KEYS_ANSI = 2;

	// macro group names
	String[] m_szaMacroGroups = {""};
	/**
	 * Starts with one empty group name; neither constructor nor getFormattedStringForDB touches
	 * the macro group fields.
	 */
	int m_nMacroGroups = 0;

	

	/**
	 * Matches the number of comma-separated fields read and written and the number of settings
	 * compared in equals.
	 */
	public static final int TOTAL_NUMBER_TERMINAL_PROPERTIES = 11;

	/**
	 * Stores each argument as given; the Dimension reference is kept, so later changes the caller
	 * makes to it show up here.
	 */
	public TelnetSessionPropertiesTerminal(
		Dimension dTerminalSize,
		int nTerminalMode,
		String szTerminalID,
		int nHistoryBufferSize,
		boolean bInboundNewLineMode,
		boolean bOutboundNewLineMode,
		boolean bAutoLineWrap,
		boolean bLocalEcho,
		boolean bStrip8thBit,
		int nVT100ArrowKeys) {
		
		m_dTerminalSize      = dTerminalSize;
		m_nTerminalMode      = nTerminalMode;
		m_szTerminalID       = szTerminalID;
		m_nHistoryBufferSize = nHistoryBufferSize;
		m_bInboundNewLineMode  = bInboundNewLineMode;
		m_bOutboundNewLineMode = bOutboundNewLineMode;
		m_bAutoLineWrap      = bAutoLineWrap;
		m_bLocalEcho         = bLocalEcho;
		m_bStrip8thBit       = bStrip8thBit;
		m_nVT100ArrowKeys    = nVT100ArrowKeys;
	}

	// TSP Format:
	// ColumnSize,RowSize,TerminalMode,TermID,
	// HistoryBufferSize,InboundNLMode,OutboundNLMode,
	// AutoLineWrap,LocalEcho,Strip8thBit,
	// VT100ArrowKeys
	public TelnetSessionPropertiesTerminal(String szTerminalProperties) {
		// A null or empty string yields the defaults: 80x24, VT102, "ansi" and so on.
		if (szTerminalProperties == null
			|| szTerminalProperties.length() == 0) {
			setDefaultProperties();
			return;
		}

		// StringTokenizer never returns empty tokens, so the trailing comma that
		// getFormattedStringForDB appends adds no token, and an empty field between two commas is
		// skipped rather than read.
		StringTokenizer stProperties =
			new StringTokenizer(szTerminalProperties, ",");
		int nToken = 0;
		String szToken = null;

		int nNumCols = 0;

		try {
			while (stProperties.hasMoreTokens()) {
				szToken = stProperties.nextToken();
				szToken = szToken.trim();

				// The post-increment makes nToken the position of the current token; tokens past
				// position 10 fall to default and are ignored.
				switch (nToken++) {
					case 0 :
						// The column count is held until the row token arrives so the Dimension is
						// built in one step, e.g. "80,24" gives Dimension(80, 24).
						nNumCols = Integer.parseInt(szToken);
						break;
					case 1 :
						m_dTerminalSize =
							new Dimension(
								nNumCols,
								Integer.parseInt(szToken));
						break;
					case 2 :
						m_nTerminalMode = Integer.parseInt(szToken);
						break;
					case 3 :
						// Reverses the writer's mapping of an empty ID to "null", so an empty ID
						// survives a round trip.
						if (szToken.equals("null")) {
							m_szTerminalID = "";
						} else {
							m_szTerminalID = szToken;
						}
						break;
					case 4 :
						m_nHistoryBufferSize =
							Integer.parseInt(szToken);
						break;
					case 5 :
						// Boolean.valueOf yields true only for "true" in any letter case; any
						// other text gives false without an exception.
						m_bInboundNewLineMode =
							Boolean.valueOf(szToken).booleanValue();
						break;
					case 6 :
						m_bOutboundNewLineMode =
							Boolean.valueOf(szToken).booleanValue();
						break;
					case 7 :
						m_bAutoLineWrap =
							Boolean.valueOf(szToken).booleanValue();
						break;
					case 8 :
						m_bLocalEcho =
							Boolean.valueOf(szToken).booleanValue();
						break;
					case 9 :
						m_bStrip8thBit =
							Boolean.valueOf(szToken).booleanValue();
						break;
					case 10 :
						m_nVT100ArrowKeys =
							Integer.parseInt(szToken);
						break;
					default :
						break;
				}
			}

		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			setDefaultProperties();
		}

	} // end telnetsessionpropertiesterminal( szproperties )

	/**
	 * Defaults: 80 columns by 24 rows, VT102, terminal ID "ansi", 256 history lines, line wrap on,
	 * echo, both newline modes and bit stripping off, VT100 arrow keys.
	 */
	private void setDefaultProperties() {
		m_dTerminalSize       = new Dimension(80, 24);
		m_nTerminalMode       = MODE_VT102;
		m_szTerminalID        = "ansi";
		m_nHistoryBufferSize  = 256;
		m_bInboundNewLineMode = false;
		m_bOutboundNewLineMode= false;
		m_bAutoLineWrap       = true;
		m_bLocalEcho          = false;
		m_bStrip8thBit        = false;
		m_nVT100ArrowKeys     = 1;
	}

	// TSP Format:
	// ColumnSize,RowSize,TerminalMode,TermID,
	// HistoryBufferSize,InboundNLMode,OutboundNLMode,
	// AutoLineWrap,LocalEcho,Strip8thBit,
	// VT100ArrowKeys,
	public String getFormattedStringForDB() {
		StringBuffer szProperties= new StringBuffer();
		szProperties.append(
			Integer.toString(m_dTerminalSize.width));
		szProperties.append(",");
		szProperties.append(
			Integer.toString(m_dTerminalSize.height));
		szProperties.append(",");
		szProperties.append(Integer.toString(m_nTerminalMode));
		szProperties.append(",");
		// An empty ID would leave two adjacent commas, which the tokenizer skips, shifting every
		// later field; writing "null" keeps the position.
		if (m_szTerminalID.equals("")) {
			szProperties.append("null");
		} else {
			szProperties.append(m_szTerminalID);
		}
		szProperties.append(",");
		szProperties.append(Integer.toString(m_nHistoryBufferSize));
		szProperties.append(",");
		szProperties.append(m_bInboundNewLineMode);
		szProperties.append(",");
		szProperties.append(m_bOutboundNewLineMode);
		szProperties.append(",");
		szProperties.append(m_bAutoLineWrap);
		szProperties.append(",");
		szProperties.append(m_bLocalEcho);
		szProperties.append(",");
		szProperties.append(m_bStrip8thBit);
		szProperties.append(",");
		szProperties.append(Integer.toString(m_nVT100ArrowKeys));
		// The trailing comma is dropped again by the tokenizer when parsing.
		szProperties.append(",");

		return szProperties.toString();

	}

	//
	// get and set methods
	//

	public Dimension getTerminalSize() {
		// Returns the held Dimension itself, so changing it changes this object's size.
		return m_dTerminalSize;
	}

	public void setTerminalSize(int width, int height) {
		// Replaces the size with a new Dimension, unlike the overload below, which keeps the
		// caller's object.
		m_dTerminalSize= new Dimension(width, height);
	}

	public void setTerminalSize(Dimension d) {
		m_dTerminalSize= d;
	}

	public int getTerminalMode() {
		return m_nTerminalMode;
	}

	public void setTerminalMode(int nMode) {
		m_nTerminalMode= nMode;
	}

	public String getTerminalID() {
		return m_szTerminalID;
	}

	public void setTerminalID(String szTerminalID) {
		m_szTerminalID= szTerminalID;
	}

	public int getHistoryBufferSize() {
		return m_nHistoryBufferSize;
	}

	public void setHistoryBufferSize(int nLines) {
		m_nHistoryBufferSize= nLines;
	}

	public boolean getInboundNewLineMode() {
		return m_bInboundNewLineMode;
	}

	public void setInboundNewLineMode(boolean bInNewLineMode) {
		m_bInboundNewLineMode= bInNewLineMode;
	}

	public boolean getOutboundNewLineMode() {
		return m_bOutboundNewLineMode;
	}

	public void setOutboundNewLineMode(boolean bOutNewLineMode) {
		m_bOutboundNewLineMode= bOutNewLineMode;
	}

	public boolean getAutoLineWrap() {
		return m_bAutoLineWrap;
	}

	public void setAutoLineWrap(boolean bWrap) {
		m_bAutoLineWrap= bWrap;
	}

	public boolean getLocalEcho() {
		return m_bLocalEcho;
	}

	public void setLocalEcho(boolean bEcho) {
		m_bLocalEcho= bEcho;
	}

	public String[] getMacroGroups() {
		// Returns the held array, not a copy.
		return m_szaMacroGroups;
	}

	public void setMacroGroups(String[] szaMacroGroups) {
		m_szaMacroGroups= szaMacroGroups;
	}

	public boolean getStrip8thBit() {
		return m_bStrip8thBit;
	}

	public void setStrip8thBit(boolean bStrip8thBit) {
		m_bStrip8thBit= bStrip8thBit;
	}

	public int getVT100ArrowKeys() {
		return m_nVT100ArrowKeys;
	}

	public void setVT100ArrowKeys(int nVT100ArrowKeys) {
		m_nVT100ArrowKeys= nVT100ArrowKeys;
	}

	/**
	 * <b>equals.</b><br>
	 * Description: Compares TSPTerminal properties. <br>
	 * @param tspTerminal  - The TSPTerminal object to compare against.
	 * @return true if the two objects are considered equivalent,
	 */
	public boolean equals(TelnetSessionPropertiesTerminal tspTerminal) {
		// check if terminal size is equivalent
		Dimension dmThis = m_dTerminalSize;
		// Compares settings in a fixed order and returns false at the first difference;
		// tspTerminal must not be null, and macro groups are not compared.
		Dimension dmCompare = tspTerminal.getTerminalSize();

		if (dmThis.height != dmCompare.height) {
			return false;
		}

		if (dmThis.width != dmCompare.width) {
			return false;
		}

		if (m_nTerminalMode != tspTerminal.getTerminalMode()) {
			return false;
		}

		// String.equals, so terminal IDs differing only in letter case count as different.
		if (!m_szTerminalID.equals(tspTerminal.getTerminalID())) {
			return false;
		}

		if (m_nHistoryBufferSize
			!= tspTerminal.getHistoryBufferSize()) {
			return false;
		}

		if (m_bInboundNewLineMode
			!= tspTerminal.getInboundNewLineMode()) {
			return false;
		}

		if (m_bOutboundNewLineMode
			!= tspTerminal.getOutboundNewLineMode()) {
			return false;
		}

		if (m_bAutoLineWrap != tspTerminal.getAutoLineWrap()) {
			return false;
		}

		if (m_bLocalEcho != tspTerminal.getLocalEcho()) {
			return false;
		}

		if (m_bStrip8thBit != tspTerminal.getStrip8thBit()) {
			return false;
		}

		if (m_nVT100ArrowKeys != tspTerminal.getVT100ArrowKeys()) {
			return false;
		}

		return true;
	}

} // end class TelnetSessionPropertiesTerminal
