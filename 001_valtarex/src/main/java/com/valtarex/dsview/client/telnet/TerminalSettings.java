package com.valtarex.dsview.client.telnet;

/**
 * Terminal type and size that SerialSSH2Client asks the SSH server for (pty request, TERM and
 * window change).
 */
class TerminalSettings
{
	private final String m_szType;
	private final int m_nWidth;
	private final int m_nHeight;

	/**
	 * @param szType terminal type, e.g. "vt100"
	 * @param nWidth columns
	 * @param nHeight rows
	 */
	TerminalSettings(String szType, int nWidth, int nHeight)
	{
		m_szType = szType;
		m_nWidth = nWidth;
		m_nHeight = nHeight;
	}

	String getType()
	{
		return m_szType;
	}

	int getWidth()
	{
		return m_nWidth;
	}

	int getHeight()
	{
		return m_nHeight;
	}
}
