package com.valtarex.telnet;

import java.util.StringTokenizer;

/**
 * <p><i>TelnetSessionPropertiesLogging contains the properties which determine
 * how logging is performed by the telnet application.</i></p>
 *
 */
public class TelnetSessionPropertiesLogging {

	/**
	 * <p><i>m_bLogging indicates whether session activity is being logged</i></p>
	 */
	private boolean m_bLogging;

	/**
	 * <p><i>m_szLogFileDirectory contains the directory path to the log file</i></p>
	 */
	private String m_szLogFileDirectory = "";

	/**
	 * <p><i>TelnetSessionPropertiesLogging constructor may be used to supply
	 * all properties.</i></p>
	 *
	 * <p>Note that invalid parameters are NOT adjusted to default values.</p>
	 *
	 * @param bLogging indicates that session activity should be logged
	 * @param szLogFileDirectory is the directory for the log file
	 */
	public TelnetSessionPropertiesLogging(boolean bLogging, String szLogFileDirectory) {
		m_bLogging = bLogging;
		m_szLogFileDirectory = szLogFileDirectory;
	} // end of constructor

	/**
	 * <p>TelnetSessionPropertiesLogging constructor may be used when the logging properties have been serialized to a string</p>
	 * @param szLoggingProperties is a comma-delimited set of values that represent logging properties
	 */
	public TelnetSessionPropertiesLogging(String szLoggingProperties) {
		// Null or empty input falls back to defaults: logging off and the user's home directory.
		if ((szLoggingProperties == null) || (szLoggingProperties.length() == 0)) {
			//		There are no properties. Set defaults and return
			setDefaultProperties();
			return;
		} // end of if (szLoggingProperties == null ...

		// Parse the logging properties
		StringTokenizer stProperties = new StringTokenizer(szLoggingProperties, ",");
		int nToken = 0;
		String szToken = null;
		int nNumCols = 0;

		// Nothing in this loop throws NumberFormatException, so the catch cannot reset to
		// defaults; an unparsable flag simply becomes false via Boolean.valueOf.
		try {
			while (stProperties.hasMoreTokens()) {
				szToken = stProperties.nextToken();
				szToken = szToken.trim();
				// Set the property based on its position in the string
				switch (nToken++) {
					case 0: // logging
						{
							// Boolean.valueOf is case-insensitive and treats anything other than
							// "true" as false, e.g. "yes" gives false.
							m_bLogging = Boolean.valueOf(szToken).booleanValue();
							break;
						}

					// If only one token is present, the directory keeps its field initializer
					// value of "" rather than the user.home default.
					case 1: // log file directory
						{
							m_szLogFileDirectory = szToken;
							break;
						}
				} // end of switch (nToken++)
			}
		} catch (NumberFormatException ex) {
			// If here, there was a parsing exception. Set default properties
			setDefaultProperties();
		}

	} // end of constructor

	private void setDefaultProperties() {
		m_bLogging = false;
		m_szLogFileDirectory = System.getProperty("user.home");
	}

	/**
	 * Produces the same "flag,directory" form the string constructor parses, e.g. true and "/logs"
	 * give "true,/logs".
	 */
	public String getFormattedStringForDB() {
		StringBuffer szProperties = new StringBuffer();

		// All values are appended to the return string, delimited by a comma		
		szProperties.append(m_bLogging);
		szProperties.append(",");
		szProperties.append(m_szLogFileDirectory);

		// Return the properties to store in the database
		return (szProperties.toString());
	} // end of getFormattedStringForDB()

	/**
	 * <p>Returns indication of whether session activity should be logged to a file.
	 * @return boolean indicating whether logging is enabled or not
	 */
	public boolean getLogging() {
		return (m_bLogging);
	} // end of getLogging

	/**
	 * <p>Returns the current log file directory.
	 * @return String containing the log file directory
	 */
	public String getLogFileDirectory() {
		return (m_szLogFileDirectory);
	} // end of getLogFileDirectory()

	/**
	 * <p><i>Sets the logging property. If true, this causes session
	 * activity to be logged.</i></p>
	 *
	 * @param bLogging a boolean. If true, enables logging of activity to a file. If false, logging is turned off.
	 */
	public void setLogging(boolean bLogging) {
		m_bLogging = bLogging;
	} // end of setLogging

	/**
	 * <p><i>Sets the log file directory property</i></p>
	 *
	 * @param szLogFileDirectory contains the directory where log files should be stored
	 */
	public void setLogFileDirectory(String szLogFileDirectory) {
		m_szLogFileDirectory = szLogFileDirectory;
	} // end of setLogFileDirectory()

	/**
	 * <p><i>This object defines an equality operator</i></p>
	 *
	 * @return a boolean value indicating whether all fields of two objects are the same.
	 */
	public boolean equals(TelnetSessionPropertiesLogging tspTerminal) {
		// Test all properties. As soon as a discrepancy is found, return false.
		if (m_bLogging != tspTerminal.getLogging())
			return (false);

		if (!m_szLogFileDirectory.equals(tspTerminal.getLogFileDirectory()))
			return (false);

		// If here, all properties matched, so the objects must be the same
		return (true);
	} // end of boolean equals()
} // end of class TelnetSessionPropertiesLogging
